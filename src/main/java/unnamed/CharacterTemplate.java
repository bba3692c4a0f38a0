package unnamed;

import java.util.Vector;

/** The sprite sheets (parts) that draw one kind of character, the first part its body. */
public final class CharacterTemplate {
    public final int id;
    private final Vector parts = new Vector();

    public CharacterTemplate(int id) {
        this.id = id;
    }

    public final void addPart(String name, PackedImage part) {
        parts.addElement(part);
    }

    /** Draws a frame of a part centred at (x, y) with the anchor; flip is a MIDP transform. */
    public final void drawFrame(Graphics2 g, int part, int frame, int x, int y, int anchor, int flip) {
        ((PackedImage) parts.elementAt(part)).draw(g, x, y, 0, 0, frame, anchor, flip);
    }
}
