package unnamed;

import javax.microedition.lcdui.Image;

/** Wraps a MIDP image. */
public final class Bitmap {
    public Image image;

    public final void setImage(Image image) {
        this.image = image;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    /** Graphics that draw into this image; the image must be mutable. */
    public final Graphics2 getGraphics() {
        Graphics2 graphics = new Graphics2();
        graphics.setGraphics(image.getGraphics());
        return graphics;
    }
}
