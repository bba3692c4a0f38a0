package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The table of world-object looks, read from the pack: for each object type drawn, its
 * rectangle (x, y, width, height) in the level's object image (pack id 8).
 */
public final class Navigator {
    private final short[][] definitions = new short[256][];

    public Navigator(int id) {
        try {
            DataInputStream data = new DataInputStream(new PackedResourceStream(id));
            for (int count = data.readUnsignedByte(); count > 0; count--) {
                short[] look = new short[4];
                int type = data.readUnsignedByte();
                for (int i = 0; i < 4; i++) {
                    look[i] = data.readShort();
                }
                definitions[type] = look;
            }
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The look of an object type, or null when it is not drawn. */
    public final short[] definition(int type) {
        return definitions[type];
    }
}
