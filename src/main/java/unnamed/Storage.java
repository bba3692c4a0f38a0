/*
 * Renders text with a bitmap font and stores small byte blobs for a MIDlet, keeping all state in
 * static fields. packFontData turns raw font bytes into an eight-slot array that setFontData
 * installs. drawText, drawWrappedLines, layoutLines and measureText then map each character
 * through getGlyphIndex to a glyph record and width, and draw regions of the font image through
 * the graphics given to setGraphics. A separate paged string store is described by parseTextHeader,
 * which needs setMidlet first; loadPage streams its pages in, and setLocaleIndex reloads them
 * when the locale changes. saveRecord and loadRecord pack id-tagged entries into ten records of
 * one record store.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final public class Storage
{
    /**
     * Alignment bits for the align argument. drawTextRun shifts left by the whole or half measured
     * width for HORIZONTAL_FULL or HORIZONTAL_HALF, and shifts by the base or row height for
     * VERTICAL_CENTER or VERTICAL_HALF. drawWrappedLines consumes HORIZONTAL_CENTER and
     * VERTICAL_HALF itself.
     */
    static int FLAG_VERTICAL_FULL = 0x10;
    static int FLAG_VERTICAL_HALF = 0x20;
    private static int FLAG_VERTICAL_CENTER = 0x40;
    static int FLAG_HORIZONTAL_HALF = 0x1;

    static int FLAG_HORIZONTAL_CENTER = 0x2;
    static int FLAG_HORIZONTAL_RIGHT = 0x4;
    static int FLAG_HORIZONTAL_FULL = 0x8;

    private static String localeName = null;

    /**
     * The array last passed to setFontData, or null after setFontData(null); loadCharMap checks it
     * before remapping high characters.
     */
    private static Object fontData;

    private static Object fontImage;
    /**
     * Twelve bytes. The code reads [2] as base height; [3] and [4] are added into the row height;
     * [5] is the width of a missing glyph; [6] is spacing added to every width; [7] is the
     * drawRegion transform; [8] is the pen direction; [9] is the line-stacking direction; [10]
     * holds flags; [11] is the charset whose high-character mapping is applied.
     */
    private static byte fontHeader[];
    /**
     * Sorted character codes, one per glyph, searched by binarySearch with unsigned comparison.
     */
    private static short charMapKeys[];
    /**
     * Direct table indexed by character code that gives a position in recordOffsets; entries 128 to
     * 255 are rewritten by updateHighChars.
     */
    private static short charTable[];
    /**
     * Offset of each glyph's record in glyphRecords, with a trailing -1 sentinel that a failed
     * search lands on.
     */
    private static short recordOffsets[];
    /**
     * Glyph records: a width byte, a rectangle count, then six bytes per rectangle.
     */
    private static byte glyphRecords[];

    /**
     * Scratch buffer reused by every layoutLines call and grown by 50 entries at a time; callers
     * always get a trimmed copy.
     */
    private static short lineBreaks[];

    /**
     * 128 charmap codes for characters 128 to 255 of the current charset, filled by loadCharMap.
     */
    private static short highCharMap[];

    /**
     * Indexed by physical page slot, not by logical page; several logical pages can share a slot,
     * and pageLoadedIds says which one the slot currently holds.
     */
    private static byte slotBytes[][];
    private static short slotOffsets[][];

    private static byte pageSlots[];  // low 6 bits of the page header byte
    private static byte pageFlags[];   // top 2 bits of the page header byte

    /**
     * 0 means each locale's pages are concatenated in one resource, and 1 means one resource per
     * page; set by parseTextHeader.
     */
    private static byte storageMode;

    // per-locale byte size of each string page
    private static short pageByteSizes[][];
    /**
     * Entry count of each logical page; its offset table holds count + 1 shorts.
     */
    private static short pageStringCounts[];
    /**
     * Largest byte size, over all locales, of any page mapped to a slot; it sizes that slot's
     * slotBytes buffer.
     */
    private static short slotMaxBytes[];
    /**
     * Largest count + 1 of any page mapped to a slot; it sizes slotOffsets.
     */
    private static short slotMaxOffsets[];
    /**
     * Logical page currently held in each slot, stored as a byte.
     */
    private static byte pageLoadedIds[];

    /**
     * Charset number per locale; a value above 1 requires a charmap block from loadCharMap.
     */
    private static byte localeCharsets[];

    /**
     * Bit i set means the charmap resource contains a block for charset i; loadCharMap counts
     * these bits to find the block.
     */
    private static int charsetMask;

    static String[] localeCodes;
    private static byte localeFallback[];

    /**
     * Index into every per-locale array; changed only through setLocaleIndex.
     */
    private static byte currentLocale = 0;

    /**
     * Shared scratch arrays: cursorPos is the pen position while drawing, glyphOffsetsTemp holds
     * the four candidate glyph offsets chosen by sx and sy, and readBuffer holds two stream bytes
     * for readShort.
     */
    private static int cursorPos[] = new int[2];
    private static int glyphOffsetsTemp[] = new int[4];
    private static byte readBuffer[] = new byte[2];

    private static Graphics2 graphics;

    /**
     * While true, loadPage rereads a page even if it is already loaded; setLocaleIndex sets it
     * around its reload loop.
     */
    private static boolean reloadingPages = false;

    /**
     * Used to open resources and app properties; parseTextHeader returns 0 while it is null.
     */
    static MIDlet midlet;

    /**
     * Cursor state set by openRecord and consumed right after by saveRecord or loadRecord: target
     * record id, entry id, offset of the entry, and whether it was found.
     */
    private static RecordStore recordStore = null;
    private static byte[] recordData = null;
    private static int recordOffset = -1;
    private static int recordId = -1;
    private static int entryId = -1;
    private static boolean recordFound = false;
    /**
     * Zero-length payload used to pad the store with empty records until the target id exists.
     */
    private static final byte[] emptyRecord = new byte[0];

    /**
     * Inserted after the leading slash of every resource path that loadPage and loadCharMap open.
     */
    static String resourcePrefix = "";

    /**
     * Input layout: a flag byte (0x80 rectangle, 0x40 extended), seven header bytes, glyph count,
     * rectangle count, the glyph key shorts, the glyph offset shorts, then glyphCount * 2 +
     * rectCount * 6 bytes of glyph data. For example, 10 glyphs and 2 rectangles give 32 data bytes.
     * Slot 2 of the result gets keys (charMapKeys), slot 3 the 256-entry table (charTable),
     * slot 4 offsets (recordOffsets) and slot 5 the data bytes (glyphRecords).
     */
    public static Object packFontData(Bitmap image, byte[] data)
    {
        boolean rectangleFont = (data[0] & 0x80) != 0;
        boolean extendedFont = (data[0] & 0x40) != 0;

        int offset = 1;
        byte[] header = new byte[12];
        // Input bytes 1 to 7 become header[0..6]. Header[7] is zeroed so drawRegion uses no
        // transform, and bytes 0 and 1 are copied into [8] and [9] as pen and line directions.
        System.arraycopy(data, offset, header, 0, 7);
        offset += 7;

        header[7] = 0;
        header[8] = header[0];
        header[9] = header[1];

        // The value 2 sets the bit that drawTextRun reads as flipX; 0x80 records the extended
        // flag.
        if (rectangleFont)
            header[10] = 2;
        else
            header[10] = 1;
        if (extendedFont)
            header[10] |= 0x80;

        // All shorts are big-endian, read by readShort.
        short glyphCount = readShort(data, offset);
        offset += 2;
        short rectCount = readShort(data, offset);
        offset += 2;

        //Load glyph array
        short[] keys = new short[glyphCount];
        for (int i = 0; i < glyphCount; i++)
        {
            keys[i] = readShort(data, offset);
            offset += 2;
        }

        // One extra slot for the sentinel; a failed binarySearch returns glyphCount, which indexes
        // it. For example, with 3 glyphs a miss returns 3 and recordOffsets[3] is -1.
        short[] offsets = new short[glyphCount + 1];
        for (int i = 0; i < glyphCount; i++)
        {
            offsets[i] = readShort(data, offset);
            offset += 2;
        }

        //Add sentinel index
        offsets[offsets.length - 1] = -1;

        int rectBytes = rectCount * 6;
        byte[] records = new byte[glyphCount * 2 + rectBytes];

        System.arraycopy(data, offset, records, 0, records.length);

        // Only codes 0 to 127 are resolved here, and a missing ASCII code gets glyphCount and so
        // the sentinel. Entries 128 to 255 stay 0 until updateHighChars fills them.
        short[] table = new short[256];
        //Read only ASCII char table
        for (short i = 0; i < 128; i++)
            table[i] = (short) binarySearch(keys, i, 0, glyphCount - 1);

        // Marks charset 1 as the applied high mapping, so setFontData remaps only when the current
        // locale uses a charset above 1.
        header[11] = 1;
        // Slot 5 is never filled, so slot 6 of the returned array is null; slot 7 holds a marker.
        Object[] parts = new Object[6];
        parts[0] = header;
        parts[1] = keys;
        parts[2] = table;
        parts[3] = offsets;
        parts[4] = records;

        // layout: image, header, glyph keys, char map, glyph indexes, glyph data, unused, marker
        return new Object[]{image, parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], new Integer(-1)};
    }

    public static long skipBytes(InputStream stream, long bytes) throws IOException
    {
        // InputStream.skip may skip fewer bytes than asked, so it is repeated (a byte is read
        // where it skips none) until all are skipped or the stream ends; the real count is returned.
        long skipped = 0;
        while (skipped < bytes)
        {
            long count = stream.skip(bytes - skipped);
            if (count <= 0)
            {
                if (stream.read() < 0) break;
                count = 1;
            }
            skipped += count;
        }
        return skipped;
    }

    /**
     * All font fields are cleared first, so passing null uninstalls the font and leaves fontData
     * null.
     */
    public static void setFontData(Object o)
    {
        fontData = null;
        fontHeader = null;
        fontImage = null;
        charMapKeys = null;
        charTable = null;
        recordOffsets = null;
        glyphRecords = null;
        if (o != null)
        {
            fontHeader = (byte[]) ((Object[]) o)[1];
            fontImage = ((Object[]) o)[0];
            ((Integer) ((Object[]) o)[7]).intValue();
            charMapKeys = (short[]) ((Object[]) o)[2];
            charTable = (short[]) ((Object[]) o)[3];
            recordOffsets = (short[]) ((Object[]) o)[4];
            glyphRecords = (byte[]) ((Object[]) o)[5];

            //update high char map.
            if (localeCharsets != null && fontHeader[11] != localeCharsets[currentLocale] && localeCharsets[currentLocale] > 1)
                updateHighChars();
        }
        fontData = o;
    }

    public static Object getFontData()
    {
        return fontData;
    }

    public static int getBaseHeight()
    {
        return fontHeader[2];
    }

    public static int getRowHeight()
    {
        // Unsigned [3] and [4] plus signed [2]; for example, 8 + 2 + 1 gives 11.
        return (fontHeader[3] & 0xff) + (fontHeader[4] & 0xff) + fontHeader[2];
    }

    public static void drawText(RichText sb, int x, int y, int align)
    {
        drawTextRun(sb, 0, sb.length(), x, y, align);
    }

    /**
     * Direction 1 moves the pen right, 4 left, 2 down and 8 up; any other value leaves the pen
     * where it is.
     */
    private static void advanceCursor(int pos[], int delta)
    {
        if (fontHeader[8] == 1)
        {
            pos[0] += delta;
        }
        else if (fontHeader[8] == 4)
        {
            pos[0] -= delta;
        }
        else if (fontHeader[8] == 2)
        {
            pos[1] += delta;
        }
        else if (fontHeader[8] == 8)
        {
            pos[1] -= delta;
        }
    }

    /**
     * Draws count characters starting at index. The alignment shift is computed along the text
     * axis and then rotated into screen x and y according to the direction. Each glyph is drawn as
     * one or more rectangles cut from fontImage, and the pen advances by the glyph width after
     * each character.
     */
    private static void drawTextRun(RichText sb, int index, int count, int x, int y, int align)
    {
        int subwidth, subheight, x0, y0;
        int baseHeight = fontHeader[3] & 0xff;
        int rowHeight = getRowHeight();
        byte direction = fontHeader[8];
        byte baseDirection = fontHeader[9];
        boolean flipX = ((fontHeader[10] & 2) != 0);

        int type;
        int deltaY = 0;
        int deltaX = 0;

        // Horizontal alignment measures the same range, so right alignment puts the end of the run
        // at x.
        if ((align & FLAG_HORIZONTAL_FULL) != 0)
        {
            deltaX -= measureRange(sb, index, count);
        }
        else if ((align & FLAG_HORIZONTAL_HALF) != 0)
        {
            deltaX -= measureRange(sb, index, count) >> 1;
        }

        if ((align & FLAG_VERTICAL_CENTER) != 0)
        {
            deltaY -= baseHeight;
        }
        else if ((align & FLAG_VERTICAL_HALF) != 0)
        {
            deltaY -= rowHeight;
        }

        // Rotates the shift into screen axes; for direction 2 the along-text shift becomes y and
        // the base-height shift becomes negative x.
        if (direction == 1)
        {
            x += deltaX;
            y += deltaY;
        }
        else if (direction == 4)
        {
            x -= deltaX;
            y -= deltaY;
        }
        else if (direction == 2)
        {
            x -= deltaY;
            y += deltaX;
        }
        else if (direction == 8)
        {
            x -= deltaY;
            y -= deltaX;

        }
        cursorPos[0] = x;
        cursorPos[1] = y;

        type = sb.getType();
        short glyph;
        int advance;

        byte sx, sy;

        // indexes into glyphOffsetsTemp selecting the x and y offset for the text direction
        sx = (byte) ((direction & 5) != 0 ? (direction & 4) >> 1 : ((baseDirection & 1) << 1) + ((~baseDirection & 2) >> 1));
        sy = (byte) ((direction & 0xa) != 0 ? (direction & 8) >> 2 : (baseDirection & 2) + (~baseDirection & 1));

        // The missing-glyph box changes the colour, so the caller's colour is saved and restored
        // after the loop.
        int prevColor = graphics.g.getColor();
        for (int j = index; j < index + count; j++)
        {
            // A soft hyphen (0xad) inside the run is neither drawn nor advanced over; it is drawn
            // only as the run's last character.
            if ((sb.charAt(j) != 0xad) || j == index + count - 1)
            {
                glyph = getGlyphIndex(sb.charAt(j), type);
                advance = getCharWidth(glyph);
                // With no glyph, getCharWidth gives the default width in fontHeader[5]. A space
                // then just advances, and any other character gets a green box crossed in red, one
                // row high.
                if (glyph == -1)
                {
                    // missing glyph: draw a crossed box
                    if (sb.charAt(j) != 0x20)
                    {
                        Storage.graphics.setColor(0x00ff00);
                        Storage.graphics.fillRect(cursorPos[0], cursorPos[1], advance, rowHeight);
                        Storage.graphics.setColor(0xff0000);
                        Storage.graphics.drawLine(cursorPos[0], cursorPos[1],
                                          cursorPos[0] + advance, cursorPos[1] + rowHeight);
                        Storage.graphics.drawLine(cursorPos[0], cursorPos[1] + rowHeight,
                                          cursorPos[0] + advance, cursorPos[1]);
                    }
                    advanceCursor(cursorPos, advance);
                    continue;
                }

                // The width byte sits at glyph and the rectangle count at glyph + 1; each
                // rectangle is source x, source y (unsigned), signed x and y offsets, then width
                // and height. A record at 40 with two rectangles spans bytes 40 to 53.
                short cursor = (short) (glyph + 1);

                int rectCount = glyphRecords[cursor++] & 0xff;

                //Draw each glyph rectangle
                for (int k = 0; k < rectCount; k++)
                {
                    if (!flipX)
                    {
                        int srcX = glyphRecords[cursor++] & 0xff;
                        int srcY = glyphRecords[cursor++] & 0xff;
                        x0 = glyphRecords[cursor++];
                        y0 = glyphRecords[cursor++];
                        subwidth = (glyphRecords[cursor++] & 0xff);
                        subheight = (glyphRecords[cursor++] & 0xff);

                        // Four candidate placements, two for each axis; sx and sy choose the one
                        // that fits the pen and line directions.
                        glyphOffsetsTemp[0] = x0;
                        glyphOffsetsTemp[1] = y0 - baseHeight;
                        glyphOffsetsTemp[2] = -x0 - subwidth;
                        glyphOffsetsTemp[3] = baseHeight - y0 - subheight;

                        Storage.graphics.drawRegion((Bitmap) fontImage, srcX, srcY,
                                                        subwidth, subheight, fontHeader[7], cursorPos[0]
                                + glyphOffsetsTemp[sx], cursorPos[1]
                                + glyphOffsetsTemp[sy], 0);
                    }
                }
                advanceCursor(cursorPos, advance);
            }
        }
        graphics.setColor(prevColor);
    }

    /**
     * lines comes from layoutLines: line i runs from lines[i] up to lines[i + 1]. For "ab cd" it
     * is [2, 0, 3, 5, '|'], and the code draws "ab" and "cd" with the trailing space dropped.
     */
    public static void drawWrappedLines(RichText sb, short lines[], int lineCount,
                                        int x, int y, int align)
    {
        int rowHeight = getRowHeight();

        int deltaX = 0, deltaY = 0;
        int deltaHalf = 0;
        // Shifts the whole block back along the stacking axis by half, or for VERTICAL_HALF all,
        // of lines times row height minus fontHeader[2]. For example, 3 lines of height 11 with
        // [2] = 1 give (33 - 1) >> 1 = 16. The bit is then cleared so drawTextRun does not apply
        // its own vertical shift for each line.
        if ((align & FLAG_HORIZONTAL_CENTER) != 0)
        {
            deltaHalf = ((lines[0] * rowHeight) - fontHeader[2]) >> 1;
            align ^= FLAG_HORIZONTAL_CENTER;
        }
        else if ((align & FLAG_VERTICAL_HALF) != 0)
        {
            deltaHalf = ((lines[0] * rowHeight) - fontHeader[2]);
            align ^= FLAG_VERTICAL_HALF;

        }
        align |= FLAG_VERTICAL_FULL;

        // fontHeader[9] sets where the next line goes: 1 right, 4 left, 2 down, any other value
        // up.
        if (fontHeader[9] == 1)
        {
            x -= deltaHalf;
            deltaX = rowHeight;
        }
        else if (fontHeader[9] == 4)
        {
            x += deltaHalf;
            deltaX = -rowHeight;
        }
        else if (fontHeader[9] == 2)
        {
            y -= deltaHalf;
            deltaY = rowHeight;
        }
        else
        {
            y += deltaHalf;
            deltaY = -rowHeight;
        }


        // The '|' that layoutLines stores after the final end index.
        short discardCode = lines[(lines[0] & 0xffff) + 2];
        short discardChar;

        int lineAdvance;
        int lineIndex;
        for (int i = 1; i < lineCount + 1; i++)
        {
            lineIndex = lines[i] & 0xffff;
            lineAdvance = lines[i + 1] & 0xffff;
            lineAdvance -= lineIndex;

            // A line that ends in a forced '|' break or a space is drawn without that last
            // character.
            discardChar = sb.charAt((lines[i + 1] & 0xffff) - 1);
            if ((discardChar == discardCode) || discardChar == 0x20) lineAdvance--;

            drawTextRun(sb, lineIndex, lineAdvance, x, y, align);

            x += deltaX;
            y += deltaY;

        }
    }

    /**
     * Every width includes the spacing in fontHeader[6]; index -1 means a missing glyph and uses
     * fontHeader[5].
     */
    private static int getCharWidth(short glyph)
    {
        int spacing = (fontHeader[6] & 0xff);
        if (glyph == -1) return spacing + (fontHeader[5] & 0xff);
        else return spacing + (glyphRecords[glyph & 0xffff] & 0xff);
    }

    /**
     * charset is the buffer's type. With 0 the full sorted key table is searched, and a miss
     * falls on the -1 sentinel. Otherwise the code indexes charTable directly, so it must be
     * below the table length (256 for packFontData output). Codes from 0x80 up resolve only when
     * the type equals the current locale's charset.
     */
    private static short getGlyphIndex(short code, int charset)
    {
        short glyphIndex = 0;
        if (charset == 0)
        {
            //Full locale set
            glyphIndex = recordOffsets[binarySearch(charMapKeys, code, 0, charMapKeys.length-1)];
        }
        else
        {
            if (code >= 0x80 && charset != localeCharsets[currentLocale])
            {
                //Out of locale character
                return -1;
            }

            glyphIndex = recordOffsets[charTable[code] & 0xffff];

        }
        return glyphIndex;
    }

    // Returns [lineCount, 0, line starts..., text length, '|']
    public static short[] layoutLines(RichText sb, int lineWidth)
    {
        int stringLength = sb.length();
        int i;
        int cursorX = 0, spaceAdvance = 0, prevSpaceIndex = -1;

        int charWidth;
        if (lineBreaks == null) lineBreaks = new short[50];

        short[] lineArray = lineBreaks;

        int type = sb.getType();
        short code;

        lineArray[1] = 0;
        int out = 2;
        for (i = 0; i < stringLength; i++)
        {
            code = sb.charAt(i);
            // Grows the buffer before writing, keeping room for the final length and '|' entries.
            if (out + 3 >= lineArray.length)
            {
                lineBreaks = new short[lineArray.length + 50];
                System.arraycopy(lineArray, 0, lineBreaks, 0, lineArray.length);
                lineArray = lineBreaks;
            }
            if (code == '|')
            {
                lineArray[out++] = (short) (i + 1);
                cursorX = 0;
                spaceAdvance = 0;
                prevSpaceIndex = -1;
            }
            else
            {
                charWidth = getCharWidth(getGlyphIndex(code, type));
                cursorX += charWidth;
                spaceAdvance += charWidth;
                // With lineWidth 15 and all widths 5, "ab cd" overflows at 'c' (width 20). The
                // break goes after the space at 2, so 3 is stored, and the new line starts with
                // the width of "c" carried in spaceAdvance.
                if (cursorX > lineWidth)
                {
                    if (prevSpaceIndex == -1)
                    {
                        //No spaces to break line, the word is too long
                        lineArray[out++] = (short) i;
                        // The character that overflowed starts the new line, so its width is the
                        // new line's width.
                        cursorX = charWidth;
                        spaceAdvance = 0;
                    }
                    else
                    {
                        lineArray[out++] = (short) (prevSpaceIndex + 1);
                        // If the character that overflowed is itself a space or soft hyphen, it
                        // becomes the next break point.
                        if (code == 0x20 || code == 0xad)
                        {
                            prevSpaceIndex = i;
                        }
                        else
                        {
                            prevSpaceIndex = -1;
                        }
                        cursorX = spaceAdvance;
                        spaceAdvance = 0;
                    }
                }
                else if (code == 0x20 || code == 0xad)
                {
                    prevSpaceIndex = i;
                    spaceAdvance = 0;
                }
            }
        }

        // lineArray[0] is the number of line starts, counting the 0 at [1].
        lineArray[0] = (short) (out - 1);
        lineArray[out] = (short) stringLength;
        lineArray[out + 1] = '|';
        // Copied so that the next call, which reuses lineBreaks, cannot change the array returned
        // here.
        lineArray = new short[out + 2];
        System.arraycopy(lineBreaks, 0, lineArray, 0, lineArray.length);

        return lineArray;
    }

    public static int measureText(RichText sb)
    {
        return measureRange(sb, 0, sb.length());
    }

    /**
     * Sums getCharWidth over the range, so each missing glyph adds the default width plus spacing.
     */
    public static int measureRange(RichText sb, int index, int count)
    {
        int out = 0;

        int type = sb.getType();

        short glyph;
        for (int j = index; j < index + count; j++)
        {
            glyph = getGlyphIndex(sb.charAt(j), type);

            out += getCharWidth(glyph);
        }
        return out;
    }


    /**
     * The argument indexes per-page arrays as a logical page. True only when that page's slot has
     * a buffer and was last filled with this page.
     */
    public static boolean isPageLoaded(int page)
    {
        byte slot = pageSlots[page];
        if (slotBytes[slot] == null || pageLoadedIds[slot] != page)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the page's entry count. It reads count + 1 offset shorts, then the page's bytes for
     * the chosen locale, into the page's slot. An IOException is ignored, and the count is still
     * returned.
     */
    public static int loadPage(int page)
    {
        if (isPageLoaded(page) && !reloadingPages) return pageStringCounts[page];

        InputStream stream = null;
        try
        {
            byte locale = currentLocale;
            //pages flagged as locale independent are read from the first locale
            if ((pageFlags[page] & 64) != 0) locale = 0;
            if (storageMode == 0)
            {
                //All pages are in a single file
                stream = midlet.getClass().getResourceAsStream("/" + resourcePrefix + "t_" + localeCodes[locale]);
                // Starts at 1 because page 0 is held in the header. Each earlier page is (count +
                // 1) shorts plus its byte size, so a page with count 4 and 100 bytes skips 110
                // bytes. Flagged pages are absent from other locales' files and are not skipped
                // there.
                for (int i = 1; i < page; i++)
                {
                    //skip the preceding pages stored in this file
                    if ((pageFlags[i] & 64) != 0 && locale != 0) continue;
                    long skip = ((pageStringCounts[i] + 1) << 1) + (pageByteSizes[locale][i] & 0xffff);
                    skipBytes(stream, skip);
                }
            }
            else if (storageMode == 1)
            {
                //One file per page
                stream = midlet.getClass().getResourceAsStream("/" + resourcePrefix + "t_" + localeCodes[locale] + page);
            }

            byte slot = pageSlots[page];
            // Allocated once per slot at the largest size of any page sharing it, and reused by
            // later pages.
            if (slotOffsets[slot] == null) slotOffsets[slot] = new short[slotMaxOffsets[slot]];

            for (int j = 0; j < pageStringCounts[page] + 1; j++)
            {
                readBuffer[0] = (byte) stream.read();
                readBuffer[1] = (byte) stream.read();
                slotOffsets[slot][j] = readShort(readBuffer, 0);
            }

            if (slotBytes[slot] == null)
            {
                slotBytes[slot] = new byte[slotMaxBytes[slot] & 0xffff];
            }

            readBytes(stream, slotBytes[slot], 0, pageByteSizes[locale][page] & 0xffff);
            pageLoadedIds[slot] = (byte) page;
            stream.close();

        }
        catch (IOException e)
        {
        }

        return pageStringCounts[page];
    }

    /**
     * Layout: a version byte that must be 1 (otherwise 0 is returned), storage mode, a 3-byte
     * charset mask, the page-0 entry count, locale count, slot count - 1 and page count - 1. Then
     * comes each locale's entry, then the page-0 strings, then one header per page. Returns the
     * locale count.
     */
    public static int parseTextHeader(byte[] header)
    {
        if (midlet == null) return 0;
        //Version
        int srcOffset = 0;
        byte version = header[srcOffset++];

        if (version != 1)
        {
            return 0;
        }
        storageMode = header[srcOffset++];
        int charsets = header[srcOffset++] & 0xff;

        charsets <<= 8;
        charsets |= header[srcOffset++] & 0xff;
        charsets <<= 8;
        charsets |= header[srcOffset++] & 0xff;

        charsetMask = charsets;

        //store first glyph page
        int firstPageCount = readShort(header, srcOffset);
        srcOffset += 2;

        byte numLocales = header[srcOffset++];

        int slotCount = header[srcOffset++] + 1;
        int pageCount = header[srcOffset++] + 1;

        localeCharsets = new byte[numLocales];
        localeCodes = new String[numLocales];
        localeFallback = new byte[numLocales];

        //initialize page data
        pageStringCounts = new short[pageCount];
        pageFlags = new byte[pageCount];
        pageSlots = new byte[pageCount];
        pageByteSizes = new short[numLocales][pageCount];
        slotMaxBytes = new short[pageCount];
        slotMaxOffsets = new short[pageCount];
        pageLoadedIds = new byte[pageCount];
        slotBytes = new byte[slotCount][];
        slotOffsets = new short[slotCount][];

        pageStringCounts[0] = (short) firstPageCount;

        short firstPageOffsets = (short) (firstPageCount + 1);

        for (int localeIndex = 0; localeIndex < numLocales; localeIndex++)
        {
            // Each locale entry is a 5-byte code trimmed of padding, a charset byte, a fallback
            // byte, and page 0's count + 1 offsets when page 0 is not empty.
            localeCodes[localeIndex] = new String(header, srcOffset, 5).trim();
            srcOffset += 5;

            localeCharsets[localeIndex] = (byte) header[srcOffset++];
            localeFallback[localeIndex] = (byte) header[srcOffset++];
            if (firstPageCount > 0)
            {
                // Offsets for every locale share one array, with locale k starting at k * (count +
                // 1); with 2 locales and a count of 3 it holds 8 shorts.
                if (slotOffsets[0] == null) slotOffsets[0] = new short[numLocales * firstPageOffsets];
                for (int j = 0; j < firstPageOffsets; j++)
                {
                    slotOffsets[0][localeIndex * firstPageOffsets + j] = (short) readShort(header, srcOffset);
                    srcOffset += 2;
                }
            }
        }

        if (firstPageCount > 0)
        {
            // The last offset of the last locale gives the total byte size of the page-0 strings,
            // copied straight from the header.
            short totalSize = slotOffsets[0][numLocales * firstPageOffsets - 1];
            slotBytes[0] = new byte[totalSize];
            System.arraycopy(header, srcOffset, slotBytes[0], 0,
                             totalSize);

            srcOffset += totalSize;
        }

        //read header for the rest of string pages
        for (int i = 1; i < pageCount; i++)
        {
            // Each later page has one byte (top two bits are flags, low six are its slot), its
            // count, then one byte-size short per locale.
            pageFlags[i] = (byte) (header[srcOffset] & 0xc0);
            pageSlots[i] = (byte) (header[srcOffset] & 0x3f);
            srcOffset++;

            //read total strings in page
            pageStringCounts[i] = (short) (readShort(header, srcOffset));
            srcOffset += 2;
            if (pageStringCounts[i] + 1 > slotMaxOffsets[pageSlots[i]])
                slotMaxOffsets[pageSlots[i]] = (short) (pageStringCounts[i] + 1);

            //find the maximum page size in bytes
            for (int localeIndex = 0; localeIndex < numLocales; localeIndex++)
            {
                pageByteSizes[localeIndex][i] = (short) (readShort(header, srcOffset));
                if ((pageByteSizes[localeIndex][i] & 0xffff) > (slotMaxBytes[pageSlots[i]] & 0xffff))
                    slotMaxBytes[pageSlots[i]] = (pageByteSizes[localeIndex][i]);

                srcOffset += 2;
            }
        }

        // The charmap for the starting locale is loaded now, because setLocaleIndex loads it only
        // on a change.
        if (localeCharsets[currentLocale] > 1)
        {
            loadCharMap(localeCharsets[currentLocale]);
        }

        return numLocales;
    }


    /**
     * Finds the page by running totals of entry counts: with counts [3, 5], code 4 falls in page 1
     * at index 4 - 3 = 1. The buffer is then pointed at that entry's byte range in the page's
     * slot. The page must already be loaded by loadPage. A code at or past the total leaves
     * page at -1.
     */
    public static RichText getLoadedText(int id, RichText sb)
    {
        int page = -1;
        int last = 0;
        for (int i = 0; i < pageStringCounts.length; i++)
        {
            last += pageStringCounts[i];
            if (id < last)
            {
                page = i;
                break;
            }
        }

        int index = id - (last - pageStringCounts[page]);
        // page 0 holds the offsets of every locale, those of locale k from k * (count + 1)
        if (page == 0) index += currentLocale * (pageStringCounts[0] + 1);
        byte slot = pageSlots[page];

        if (sb == null) sb = new RichText();

        sb.data = slotBytes[slot];
        sb.offset = slotOffsets[slot][index] & 0xffff;
        sb.length_ = (short) ((slotOffsets[slot][index + 1] & 0xffff) - (slotOffsets[slot][index] & 0xffff));

        byte locale = localeCharsets[currentLocale];
        //If the page is not locale specific
        if ((pageFlags[page] & ~63) != 0) locale = 0;
        if (locale == 0) sb.length_ >>= 1;
        sb.flags = locale;
        return sb;
    }

    public static int getLocaleIndex()
    {
        return currentLocale;
    }

    /**
     * An index out of range leaves the locale unchanged and returns false. With localeCodes null
     * nothing changes, and true comes back only when idx already equals the current locale.
     */
    public static boolean setLocaleIndex(int idx)
    {
        byte lastLocale = currentLocale;
        boolean out = true;

        if (localeCodes != null)
        {
            if (idx >= 0 && idx < localeCodes.length) currentLocale = (byte) idx;
            else out = false;
        }

        if (currentLocale != lastLocale)
        {
            //Reload the loaded locale specific pages for the new locale
            reloadingPages = true;
            // Only pages already in memory and not flagged locale-independent are reread;
            // reloadingPages makes loadPage skip its already-loaded shortcut.
            for (int pageIndex = 1; pageIndex < pageSlots.length; pageIndex++)
            {
                if (isPageLoaded(pageIndex) && (pageFlags[pageIndex] & 64) == 0)
                    loadPage(pageIndex);
            }
            reloadingPages = false;
            // The charmap is reloaded only when the charset actually changes and needs one.
            if (localeCharsets[currentLocale] != localeCharsets[lastLocale] && localeCharsets[currentLocale] > 1)
            {
                loadCharMap(localeCharsets[currentLocale]);
            }
        }
        if (currentLocale != idx) out = false;
        return out;
    }

    public static void setMidlet(MIDlet mid)
    {
        midlet = mid;
    }

    /**
     * The Force-Locale app property chooses a mode. If it is missing or shorter than 2 characters,
     * the device locale is detected. "menu" detects too, but returns -1 - i, so index 2 comes back
     * as -3. "auto-xx" detects, then prefix-matches xx. Any other value prefix-matches first, then
     * falls back to detection. defaultValue survives only when no prefix matches and it is not -1.
     */
    public static int selectLocale(int defaultValue)
    {
        //Only one locale available
        if (localeCodes.length == 1) return 0;

        String forcedLocale = Storage.midlet.getAppProperty("Force-Locale");
        int detectionMode = 2; //default
        String[] locales = new String[localeCodes.length];
        System.arraycopy(localeCodes, 0, locales, 0, locales.length);

        int localeSelection = defaultValue;

        if (forcedLocale == null) { detectionMode = 2; }
        else
        {
            //Trim and force lower case
            forcedLocale = forcedLocale.toLowerCase().trim();
            if (forcedLocale.length() < 2) detectionMode = 2; //default
            else if ((forcedLocale.equals("menu"))) detectionMode = 1;
            else if (forcedLocale.startsWith("auto-"))
            {
                detectionMode = 3;
                forcedLocale = forcedLocale.substring(5);
            }
            else detectionMode = 4;
        }

        //Truncate a locale name to 2 chars if no other locale shares that prefix
        for (int i = 0; i < locales.length; i++)
        {
            if (locales[i].length() <= 2) continue;
            String shortLocale = locales[i].substring(0, 2);
            boolean isUnique = true;
            for (int j = 0; j < locales.length; j++)
            {
                if (i != j && locales[j].startsWith(shortLocale))
                {
                    isUnique = false;
                    break;
                }
            }
            if (isUnique)
                locales[i] = shortLocale;
        }

        if (detectionMode == 2 || detectionMode == 3 || detectionMode == 1)
        {
            localeSelection = detectLocale(locales);
            if (detectionMode == 1 && localeSelection >= 0)
                localeSelection = -1 - localeSelection;
        }

        if (detectionMode == 4 || (detectionMode == 3 && localeSelection == -1))
        {
            for (int i = 0; i < locales.length; i++)
            {
                if (forcedLocale.startsWith(locales[i]))
                {
                    localeSelection = i;
                    break;
                }
            }
        }

        if (detectionMode == 4 && localeSelection == -1)
        {
            localeSelection = detectLocale(locales);
        }

        return localeSelection;
    }

    /**
     * Sets the MIDlet, reads the string header "t" with parseTextHeader and selects the starting
     * locale: the Force-Locale property or the device locale, else the first one.
     */
    public static void init(MIDlet mid)
    {
        setMidlet(mid);
        try
        {
            InputStream stream = mid.getClass().getResourceAsStream("/" + resourcePrefix + "t");
            java.io.ByteArrayOutputStream header = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int count;
            while ((count = stream.read(buffer)) > 0)
            {
                header.write(buffer, 0, count);
            }
            stream.close();
            parseTextHeader(header.toByteArray());
        }
        catch (IOException e)
        {
        }
        int locale = selectLocale(0);
        setLocaleIndex(locale < -1 ? -1 - locale : Math.max(locale, 0));
    }

    /**
     * Points the buffer (a new one when null) at string id of the current locale, loading the
     * page that holds it first.
     */
    public static RichText getText(int id, RichText sb)
    {
        int last = 0;
        for (int page = 0; page < pageStringCounts.length; page++)
        {
            last += pageStringCounts[page];
            if (id < last)
            {
                // page 0 is held in the header
                if (page > 0) loadPage(page);
                break;
            }
        }
        return getLoadedText(id, sb);
    }

    /**
     * Empties the entry at the position; loadRecord then returns no data for it.
     */
    public static void delete(int pos)
    {
        saveRecord(pos, emptyRecord);
    }

    /**
     * Makes the frame's graphics the text target and clears the frame to black.
     */
    public static void prepareFrame(Graphics2 g)
    {
        setGraphics(g);
        g.setColor(0);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    public static void setGraphics(Graphics2 g)
    {
        graphics = g;
    }

    /**
     * Each entry is an id byte, a 2-byte big-endian size and the data, so pack must fit in 16
     * bits. Position 23 maps to record 4 with id 2. Any exception closes the store and gives false.
     */
    public static boolean saveRecord(int pos, byte[] data)
    {
        try
        {
            openRecord(pos, true);

            // The record had no data, so a record holding only this entry is written.
            if (recordData == null)
            {
                recordData = new byte[data.length + 3];
                recordData[0] = (byte) entryId;
                recordData[1] = (byte) (data.length >> 8);
                recordData[2] = (byte) (data.length);
                System.arraycopy(data, 0, recordData, 3, data.length);
                writeRecord(recordId, recordData, recordData.length);
            }
            else
            {
                int currentLength = 0;
                // When openRecord found nothing, recordOffset equals the data length and the
                // current size stays 0.
                if (recordOffset < recordData.length)
                {
                    currentLength = ((recordData[recordOffset + 1] & 0xff) << 8) | (recordData[recordOffset + 2] & 0xff);
                }

                //Same size: overwrite in place
                if (currentLength == data.length)
                {
                    recordOffset += 3;
                    System.arraycopy(data, 0, recordData, recordOffset, data.length);
                    writeRecord(recordId, recordData, recordData.length);
                }
                else if (currentLength > data.length)
                {
                    //Shrinking mode
                    recordOffset++;
                    recordData[recordOffset++] = (byte) (data.length >> 8);
                    recordData[recordOffset++] = (byte) (data.length);
                    System.arraycopy(data, 0, recordData, recordOffset, data.length);
                    System.arraycopy(recordData, recordOffset + currentLength,
                                     recordData, recordOffset + data.length,
                                     recordData.length - recordOffset - currentLength);
                    writeRecord(recordId, recordData, recordData.length - currentLength + data.length);
                }
                else
                {
                    //rebuild mode, enlarge the byte array within the record data
                    int newLength = recordData.length + data.length-currentLength;
                    if (!recordFound) newLength+=3;
                    byte[] newData = new byte[newLength];
                    System.arraycopy(recordData, 0, newData, 0, recordOffset);

                    //Add the entry
                    newData[recordOffset++] = (byte) entryId;
                    newData[recordOffset++] = (byte) (data.length >> 8);
                    newData[recordOffset++] = (byte) (data.length);
                    System.arraycopy(data, 0, newData, recordOffset, data.length);

                    if (recordFound)
                        System.arraycopy(
                                recordData, recordOffset + currentLength,
                                newData, recordOffset + data.length,
                                recordData.length - (recordOffset + currentLength));

                    writeRecord(recordId, newData, newData.length);
                }
            }
            recordStore.closeRecordStore();
            return true;

        }
        catch (Exception e)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch (Exception closed)
            {
            }
        }
        return false;
    }

    /**
     * Returns a copy of the entry's data, or null when the record or id is missing or any
     * exception occurs.
     */
    public static byte[] loadRecord(int pos)
    {
        try
        {
            byte[] resultData = null;
            openRecord(pos, false);
            if (recordFound)
            {
                int size = ((recordData[recordOffset + 1] & 0xff) << 8) | (recordData[recordOffset + 2] & 0xff);
                resultData = new byte[size];
                System.arraycopy(recordData, recordOffset + 3, resultData, 0, size);
                recordStore.closeRecordStore();
                return resultData;
            }

            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    // Entries are stored as [id][size hi][size lo][data...] inside record (pos % 10) + 1
    private static void openRecord(int pos, boolean create) throws RecordStoreException
    {
        recordFound = true;
        recordId = (pos % 10) + 1;
        entryId = (byte) (pos / 10);
        // The store "sdk" is created if absent. In create mode, empty records are added until
        // getNumRecords reaches recordId.
        recordStore = RecordStore.openRecordStore("sdk", true);
        recordOffset = 0;
        int numRecords;
        //Ensure availability
        if (create)
        {
            for (int record = (numRecords = recordStore.getNumRecords()) + 1;
                    record <= recordId; record++)
            {
                recordStore.addRecord(emptyRecord, 0, 0);
            }
        }
        else
        {
            numRecords = recordStore.getNumRecords();
            if (numRecords < recordId)
            {
                recordFound = false;
                return;
            }
        }

        recordData = recordStore.getRecord(recordId);

        // The record holds no data, so recordFound is false and saveRecord starts the record
        // afresh.
        if (recordData == null)
        {
            recordFound = false;
            return;
        }

        //Find ID in record
        while (recordOffset < recordData.length && recordData[recordOffset] != entryId)
        {
            recordOffset += ((recordData[recordOffset + 1] & 0xff) << 8) | (recordData[recordOffset + 2] & 0xff);
            recordOffset += 3;
        }
        recordFound = recordOffset < recordData.length;
    }

    /**
     * size lets a shrunken record be written from a prefix of the old buffer.
     */
    private static void writeRecord(int recordId, byte[] data, int size) throws RecordStoreException
    {
        recordStore.setRecord(recordId, data, 0, size);
    }

    /**
     * Big-endian signed short; bytes 0x01 and 0x2C give 300.
     */
    static short readShort(byte[] data, int pos)
    {
        return (short) ((data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff));
    }

    static short getHighCharEntry(short code)
    {
        // Valid for codes 128 to 255, which map to highCharMap 0 to 127.
        return highCharMap[(code - 128)];
    }

    private static byte detectLocale(String[] locales)
    {
        byte out = -1;

        // Reads the standard MIDP locale property.
        String localeName = System.getProperty("microedition.locale");
        if (localeName != null)
        {
            localeName = localeName.toLowerCase().trim();
            int length = localeName.length();
            if (length < 2) return -1;

            for (int i = 0; i < locales.length; i++)
            {
                // If a candidate is longer than the device locale and starts with it, the match is
                // ambiguous and -1 is returned. Otherwise the first candidate that is a prefix of
                // the device locale wins; the scan stops at whichever case comes first.
                if (locales[i].length() > length && locales[i].startsWith(localeName))
                {
                    out = -1;
                    break;
                }
                else if (localeName.startsWith(locales[i]))
                {
                    out = (byte) i;
                    break;
                }
            }
        }
        return out;
    }

    // Returns array.length when the code is not found
    private static int binarySearch(short[] array, int code, int l, int r)
    {
        int low = l, high = r;
        while (low <= high)
        {
            int m = (low + high) >> 1;
            int key = (array[m] & 0xffff);
            if (code == key)
            {
                return m;
            }
            else if (code < key)
            {
                high = m - 1;
            }
            else
            {
                low = m + 1;
            }
        }
        return array.length;
    }

    /**
     * Reads the 128-short block for charset charsetId from the "charmap" resource. The block index is
     * the number of mask bits set from 1 to charsetId - 1, and each block is 256 bytes: with bits 1
     * and 3 set and charsetId 4, 512 bytes are skipped.
     */
    private static void loadCharMap(byte charsetId)
    {
        // index of the charmap block: charsets below this one present in the mask
        int block = 0;
        for (int i = 1; i < charsetId; i++)
        {
            if ((charsetMask & (1 << i)) != 0)
            {
                block++;
            }
        }
        if (highCharMap == null)
        {
            highCharMap = new short[128];
        }

        InputStream stream = null;

        try
        {
            stream = midlet.getClass().getResourceAsStream("/" + resourcePrefix + "charmap");
            long skip = block << 8;
            skipBytes(stream, skip);

            for (int i = 0; i < 128; i++)
            {
                readBuffer[0] = (byte) stream.read();
                readBuffer[1] = (byte) stream.read();
                highCharMap[i] = readShort(readBuffer, 0);
            }
            stream.close();
        }
        catch (IOException e)
        {
        }


        // The installed font is remapped at once, unless bit 4 of fontHeader[10] is set.
        if (fontData != null && (fontHeader[10] & 4) == 0)
        {
            updateHighChars();
        }
    }

    /**
     * Each charmap code for characters 128 to 255 is looked up in the font's sorted keys, and a
     * miss falls on the -1 sentinel. The result is written into the installed font's own
     * charTable. Recording the charsetId in header[11] lets setFontData skip a repeat remap.
     */
    private static void updateHighChars()
    {
        //map the 8-bit chars through the loaded charmap
        for (short i = 128; i < 128 + 128; i++)
        {
            charTable[i] = (short) binarySearch(
                    charMapKeys, getHighCharEntry(i), 0, charMapKeys.length - 1);
        }
        fontHeader[11] = localeCharsets[currentLocale];
    }

    /**
     * Wraps MIDP images in Bitmap; a blank image of a given size is mutable, while ones decoded
     * from bytes, a path or a stream are immutable.
     */
    public static Bitmap createImage(int w, int h)
    {
        Bitmap image = new Bitmap();
        image.setImage(Image.createImage(w, h));
        return image;
    }

    public static Bitmap createImageFromBytes(byte[] data, int length)
    {
        Bitmap image = new Bitmap();
        image.setImage(Image.createImage(data, 0, length));
        return image;
    }

    public static Bitmap createImageFromPath(String path) throws IOException
    {
        Bitmap image = new Bitmap();
        image.setImage(Image.createImage(path));
        return image;
    }

    public static Bitmap createImageFromStream(InputStream in) throws IOException
    {
        Bitmap image = new Bitmap();
        image.setImage(Image.createImage(in));
        return image;
    }

    static Graphics2 newGraphics()
    {
        return new Graphics2();
    }

    /**
     * Reads until len bytes are read or the stream ends, since one read may return fewer; -1 when
     * it ends before any.
     */
    public static int readBytes(InputStream stream, byte[] b, int off, int len)
            throws IOException
    {
        int total = 0;
        while (total < len)
        {
            int count = stream.read(b, off + total, len - total);
            if (count < 0) return total == 0 ? -1 : total;
            total += count;
        }
        return total;
    }

    /**
     * Only static members, so instances are never needed.
     */
    private Storage()
    {
    }

    /**
     * The platform request is made first; the app is then stopped and destroyed even if that
     * request throws, because each step has its own catch.
     */
    public static void openPlatformUrl(String url)
    {
        try
        {
            midlet.platformRequest(url);
        }
        catch (Exception e1)
        {
        }
        try
        {
            SDKMIDlet.stopRunning();
            midlet.notifyDestroyed();
        }
        catch (Exception e)
        {
        }
    }
}
