package unnamed;

import javax.microedition.lcdui.Graphics;

/** Wraps the MIDP graphics of the frame (or of a mutable image) being drawn. */
public final class Graphics2 {
    public Graphics g;

    public final void setGraphics(Graphics g) {
        this.g = g;
    }

    public final void setColor(int color) {
        g.setColor(color);
    }

    public final void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public final int getClipX() {
        return g.getClipX();
    }

    public final int getClipY() {
        return g.getClipY();
    }

    public final int getClipWidth() {
        return g.getClipWidth();
    }

    public final int getClipHeight() {
        return g.getClipHeight();
    }

    public final void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    /** Draws a region of the bitmap with a MIDP transform (Sprite.TRANS_*) at an anchor point. */
    public final void drawRegion(Bitmap bitmap, int srcX, int srcY, int width, int height, int transform,
                                 int x, int y, int anchor) {
        if (width > 0 && height > 0) {
            g.drawRegion(bitmap.image, srcX, srcY, width, height, transform, x, y, anchor);
        }
    }
}
