package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A sprite sheet: a png and its frame data (.pck): the count of frame sequences and the frame
 * count of each (frameIndices; a menu widget's frame steps by frameIndices[0]), then the frame
 * count and, per frame, its rectangle in the png (x, y, width, height), all big-endian shorts
 * after the two leading bytes.
 */
public final class PackedImage {
    public Bitmap bitmap;
    public short[] frameIndices;
    public short[] frameX;
    public short[] frameY;
    public short[] frameWidths;
    public short[] frameHeights;

    public PackedImage(int imageId, int frameDataId) {
        bitmap = PackedResourceStream.loadImage(imageId);
        try {
            DataInputStream data = new DataInputStream(new PackedResourceStream(frameDataId));
            frameIndices = new short[data.readUnsignedByte()];
            for (int i = 0; i < frameIndices.length; i++) {
                frameIndices[i] = (short) data.readUnsignedByte();
            }
            int count = data.readUnsignedShort();
            frameX = new short[count];
            frameY = new short[count];
            frameWidths = new short[count];
            frameHeights = new short[count];
            for (int i = 0; i < count; i++) {
                frameX[i] = data.readShort();
                frameY[i] = data.readShort();
                frameWidths[i] = data.readShort();
                frameHeights[i] = data.readShort();
            }
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Draws a frame at (x + dx, y + dy) with a MIDP anchor; a negative transform draws it as it is. */
    public final void draw(Graphics2 g, int x, int y, int dx, int dy, int frame, int anchor, int transform) {
        if (frame >= 0 && frame < frameWidths.length) {
            g.drawRegion(bitmap, frameX[frame], frameY[frame], frameWidths[frame], frameHeights[frame],
                    transform < 0 ? 0 : transform, x + dx, y + dy, anchor);
        }
    }
}
