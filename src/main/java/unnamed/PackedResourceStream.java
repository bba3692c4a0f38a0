/*
 * Reads numbered resources packed into shared data files, exposing each as an InputStream bounded
 * to its size. A lazily loaded index maps each id to a data file (block and variant) and a byte
 * offset; the constructor opens or reuses an underlying stream and skips to that offset. Closing
 * hands the underlying stream to one static cache, so a later resource further ahead in the same
 * file is reached by skipping instead of reopening. Static helpers load raw bytes, decoded images
 * and a palette-patched image.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;

public final class PackedResourceStream extends InputStream {
    private static boolean indexLoaded = false;
    private static int blockCount;
    private static int offsetBytes;
    private static int variantCount;
    private static int[] blockLastIds;
    private static int[][] blockEnds;
    private static int entryCount;
    private static boolean[][] variantPresent;
    private static int[] entryOffsets;
    private static int[][] variantOffsets = null;
    // Stream left open by the last closed instance, reused for sequential reads.
    private static InputStream cachedStream = null;
    /**
     * Block, variant and absolute file position of the cached stream, checked before reuse.
     */
    private static int cachedBlock = -1;
    private static int cachedPosition = -1;
    private static int cachedVariant = -1;
    private InputStream stream;
    private int offset;
    private int position = 0;
    private int size;
    private int variant;
    private int block;
    private String path;
    private static final byte[] PALETTE_TAG = new byte[]{80, 76, 84, 69};

    /**
     * Reads byteCount bytes, least significant first: bytes 0x34, 0x12 give 0x1234. A -1 at end of
     * stream is masked to 255.
     */
    private static int readLittleEndian(InputStream in, int byteCount) throws IOException {
        int value = 0;

        int shift;
        for(shift = 0; shift < byteCount << 3; shift += 8) {
            value |= (255 & in.read()) << shift;
        }

        return value;
    }

    /**
     * Layout: 1-byte header, 2-byte block count, 1-byte offset width, 1-byte variant count; per
     * block a 2-byte last id, variantCount + 1 end offsets and one further offset read past; then
     * a 2-byte entry count and, per entry, variant flags, an offset and one offset per present
     * variant. Offsets use the offset width.
     */
    private static void loadIndex() {
        InputStream in = SDKMIDlet.instance.getClass().getResourceAsStream("/" + Storage.resourcePrefix + "index");

        try {
            int header = readLittleEndian(in, 1);
            blockCount = readLittleEndian(in, 2);
            offsetBytes = readLittleEndian(in, 1);
            variantCount = readLittleEndian(in, 1);
            blockLastIds = new int[blockCount];
            blockEnds = new int[blockCount][variantCount + 1];

            for(int blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
                blockLastIds[blockIndex] = readLittleEndian(in, 2);

                for(int column = 0; column < variantCount + 1; ++column) {
                    blockEnds[blockIndex][column] = readLittleEndian(in, offsetBytes);
                }

                int skipped = readLittleEndian(in, offsetBytes);
            }

            entryCount = readLittleEndian(in, 2);
            // Flag bytes round up, so 9 variants need 2 bytes.
            int flagBytes = variantCount / 8;
            if (variantCount % 8 > 0) {
                ++flagBytes;
            }

            variantPresent = new boolean[entryCount][variantCount];
            entryOffsets = new int[entryCount];
            variantOffsets = new int[entryCount][];

            for(int entry = 0; entry < entryCount; ++entry) {
                int flags = readLittleEndian(in, flagBytes);
                int presentCount = 0;

                for(int variantIndex = 0; variantIndex < variantCount; ++variantIndex) {
                    if (variantPresent[entry][variantIndex] = (flags & 1 << variantIndex) != 0) {
                        ++presentCount;
                    }
                }

                entryOffsets[entry] = readLittleEndian(in, offsetBytes);
                variantOffsets[entry] = new int[presentCount];
                int next = 0;

                for(int variantIndex = 0; variantIndex < variantCount; ++variantIndex) {
                    if (variantPresent[entry][variantIndex]) {
                        variantOffsets[entry][next++] = readLittleEndian(in, offsetBytes);
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }

        // Set even after a read error, so the index is never reread and tables may stay partly
        // filled.
        indexLoaded = true;
    }

    /**
     * Reads the whole resource with one read call; an IOException gives null.
     */
    public static byte[] loadBytes(int id) {
        try {
            PackedResourceStream resource = new PackedResourceStream(id);
            byte[] bytes = new byte[resource.size];
            resource.read(bytes);
            resource.close();
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    // Returns block, offset, size and variant of a resource.
    private static int[] locate(int id) {
        int entryOffset = entryOffsets[id];
        int blockIndex = 0;

        // Picks the block whose last id is at least id while the previous block's is below it,
        // else block 0; with last ids {9, 20}, id 15 gives block 1 and id 4 gives block 0.
        int i;
        for(i = 0; i < blockCount; ++i) {
            if (blockLastIds[i] >= id && i > 0 && blockLastIds[i - 1] < id) {
                blockIndex = i;
                break;
            }
        }

        // A block's last entry runs to the block's first end offset, others to the next entry's
        // offset; the final entry with neither gets size 0.
        int entrySize = 0;
        if (id == blockLastIds[blockIndex]) {
            entrySize = blockEnds[blockIndex][0] - entryOffset;
        } else {
            int nextId = id + 1;
            if (nextId < entryCount) {
                entrySize = entryOffsets[nextId] - entryOffset;
            }
        }

        return new int[]{blockIndex, entryOffset, entrySize, 0};
    }

    /**
     * Loads the index on first construction.
     */
    public PackedResourceStream(int id) throws IOException {
        if (!indexLoaded) {
            loadIndex();
        }

        int[] location = locate(id);
        this.block = location[0];
        this.offset = location[1];
        this.size = location[2];
        this.variant = location[3];

        this.path = "/" + Storage.resourcePrefix + "df" + this.block + "_" + this.variant;
        // Reuse needs the same file and a cached position not past this offset, since the gap can
        // only be skipped forward; cached at 500 with offset 800 skips 300 bytes.
        if (cachedStream != null && this.block == cachedBlock && this.variant == cachedVariant && cachedPosition <= this.offset) {
            this.stream = cachedStream;
            cachedStream = null;
            Storage.skipBytes(this.stream, this.offset - cachedPosition);
        } else {
            this.stream = SDKMIDlet.instance.getClass().getResourceAsStream(this.path);
            if (this.offset > 0) {
                Storage.skipBytes(this.stream, this.offset);
            }
        }

        this.position = 0;
    }

    /**
     * Does not close its own stream: it becomes the cached stream, recorded at offset + position,
     * and any other previously cached stream is closed.
     */
    public final void close() throws IOException {
        if (cachedStream != null && cachedStream != this.stream) {
            cachedStream.close();
        }

        cachedStream = this.stream;
        cachedBlock = this.block;
        cachedPosition = this.offset + this.position;
        cachedVariant = this.variant;
    }

    /**
     * Ends at the resource's size, not the file's end.
     */
    public final int read() throws IOException {
        if (this.position >= this.size) {
            return -1;
        }
        ++this.position;
        return this.stream.read();
    }

    public final int read(byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }

    /**
     * Clamps len to the bytes left: size 10, position 8, len 5 reads 2.
     */
    public final int read(byte[] buffer, int off, int len) throws IOException {
        if (this.position >= this.size) {
            return -1;
        } else {
            if (this.position + len > this.size) {
                len = this.size - this.position;
            }

            int read;
            if ((read = Storage.readBytes(this.stream, buffer, off, len)) != -1) {
                this.position += read;
            }

            return read;
        }
    }

    public final int available() {
        return this.size - this.position;
    }

    /**
     * Skips in the underlying stream without clamping to size.
     */
    public final long skip(long n) throws IOException {
        long skipped = Storage.skipBytes(this.stream, n);
        if (skipped > 0L) {
            this.position = (int)(this.position + skipped);
        }

        return skipped;
    }

    /**
     * Reopens the data file and skips back to the resource start rather than relying on mark
     * support.
     */
    public final void reset() throws IOException {
        this.stream.close();
        this.stream = SDKMIDlet.instance.getClass().getResourceAsStream(this.path);
        Storage.skipBytes(this.stream, this.offset);
        this.position = 0;
    }

    // Builds images from resource 96, writing each given palette resource over its palette chunk.
    private static Bitmap[] loadImages(int id, int[] paletteIds) {
        try {
            PackedResourceStream base = new PackedResourceStream(96);
            byte[] imageData = new byte[base.size];
            base.read(imageData);
            base.close();
            Bitmap[] images = new Bitmap[paletteIds.length];

            // Only the first -1 slot gets the unpatched image, built before any palette writes;
            // other -1 slots stay null.
            for(int i = 0; i < images.length; ++i) {
                if (paletteIds[i] == -1) {
                    images[i] = Storage.createImageFromBytes(imageData, imageData.length);
                    break;
                }
            }

            for(int i = 0; i < images.length; ++i) {
                if (paletteIds[i] != -1) {
                    PackedResourceStream paletteStream = new PackedResourceStream(paletteIds[i]);
                    byte[] palette = new byte[paletteStream.size];
                    paletteStream.read(palette);
                    paletteStream.close();
                    int tagPos = 0;

                    // Scans for the four-byte PALETTE_TAG.
                    while(tagPos < imageData.length - 4 && (imageData[tagPos] != PALETTE_TAG[0] || imageData[tagPos + 1] != PALETTE_TAG[1] || imageData[tagPos + 2] != PALETTE_TAG[2] || imageData[tagPos + 3] != PALETTE_TAG[3])) {
                        ++tagPos;
                    }

                    // The copy starts four bytes before the tag; imageData is patched in place, so
                    // each later image starts from the previous patch.
                    System.arraycopy(palette, 0, imageData, tagPos - 4, palette.length);
                    images[i] = Storage.createImageFromBytes(imageData, imageData.length);
                }
            }

            return images;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes straight from the bounded stream; any Throwable, out-of-memory included, gives null.
     */
    public static Bitmap loadImage(int id) {
        try {
            PackedResourceStream resource = new PackedResourceStream(id);
            Bitmap image = Storage.createImageFromStream(resource);
            resource.close();
            return image;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Element 0 is resource 96 with palette resource 97 written in.
     */
    public static Bitmap loadRecoloredImage() {
        return loadImages(96, new int[]{97})[0];
    }
}
