package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the outside more-games catalogue service, which is not part of this program.
 * It opens when asked, shows one line of text over the screen and closes after a key.
 */
public final class GameCatalog {
    private boolean open;
    private boolean closing;
    private Object[] images;

    public boolean isAvailable() {
        return true;
    }

    /** The font images the catalogue would draw with. */
    public void setImages(Object[] images) {
        this.images = images;
    }

    /** Opens the catalogue on the given page. */
    public void open(String page) {
        open = true;
        closing = false;
    }

    public void handleKey(int key) {
        closing = true;
    }

    public boolean isOpen() {
        return open;
    }

    /** The step of each frame while it is open: it closes once a key has been pressed. */
    public void update() {
        if (closing) {
            open = false;
        }
    }

    public void paint(Graphics2 graphics) {
        Graphics g = graphics.g;
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
        g.setColor(0xffffff);
        g.setFont(Font.getDefaultFont());
        g.drawString("More games: catalogue offline", 2, 40, Graphics.TOP | Graphics.LEFT);
    }
}
