/*
 * Compact text kept as a byte array: type 0 stores two big-endian bytes a character, other types
 * one byte, and one-byte values above 127 are mapped through Storage.getHighCharEntry when shown
 * or widened. offset and length_ select the characters within data. append and format build new
 * texts through copyChars, widening to type 0 when mixed types can't share a one-byte form.
 */
package unnamed;

public final class RichText {
    byte[] data;
    int offset;
    short length_;
    /**
     * Low seven bits are the type; the capacity constructor also sets bit 128.
     */
    byte flags;

    /**
     * Copies count characters and returns bytes written: 2 each for destination type 0, else 1.
     * Bytes go raw when types match or a type 1 source goes to another one-byte type; otherwise
     * each source byte becomes two big-endian bytes, values over 127 mapped first. Three
     * characters into type 0 write 6 bytes.
     */
    private static int copyChars(byte[] src, int srcPos, byte[] dest, int destPos, short count, int srcType, int destType) {
        int byteCount = destType == 0 ? count << 1 : count;

        if (srcType != destType && (srcType != 1 || destType == 0)) {
            for(int i = srcPos; i < srcPos + count; ++i) {
                short ch;
                if ((ch = (short)(src[i] & 255)) > 127) {
                    ch = Storage.getHighCharEntry(ch);
                }

                dest[destPos++] = (byte)(ch >> 8);
                dest[destPos++] = (byte)ch;
            }
        } else {
            System.arraycopy(src, srcPos, dest, destPos, byteCount);
        }

        return byteCount;
    }

    public RichText() {
    }

    /**
     * Type 1; each char keeps only its low 8 bits.
     */
    public RichText(String text) {
        this.flags = 1;
        this.offset = 0;
        this.length_ = (short)text.length();
        this.data = new byte[this.length_];

        for(int i = 0; i < this.length_; ++i) {
            this.data[i] = (byte)text.charAt(i);
        }

    }

    /**
     * Empty text with room for capacity characters; type 0 doubles the bytes, so 100 gives 200.
     */
    public RichText(int capacity, int type) {
        this.flags = (byte)(128 | type);
        this.data = new byte[capacity * (type == 0 ? 2 : 1)];
        this.offset = 0;
        this.length_ = 0;
    }

    /**
     * Type 0 reads two bytes at offset + 2 * index, so 0x00, 0x41 gives 65; other types return the
     * unsigned byte.
     */
    final short charAt(int index) {
        if ((this.flags & 127) == 0) {
            int pos = this.offset + (index << 1);
            return (short)((255 & this.data[pos]) << 8 | 255 & this.data[pos + 1]);
        }
        return (short)(255 & this.data[this.offset + index]);
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer(this.length_);

        for(int i = 0; i < this.length_; ++i) {
            short ch;
            // One-byte characters above 127 are mapped; type 0 characters are used as stored.
            buffer.append((ch = this.charAt(i)) <= 127 || (this.flags & 127) == 0 ? (char)ch : (char)Storage.getHighCharEntry(ch));
        }

        return buffer.toString();
    }

    public final int length() {
        return this.length_;
    }

    public final int getType() {
        return this.flags & 127;
    }

    // This text followed by the other; two bytes a character when their types differ.
    public final RichText append(RichText other) {
        byte type = (byte)(this.flags & 127);
        byte otherType = (byte)(other.flags & 127);
        RichText result = new RichText();
        // Keeps this type when the other matches or is type 1, else falls back to two-byte type 0.
        result.flags = otherType == type || otherType == 1 ? type : 0;
        // + binds before <<, so the whole combined length is doubled for type 0.
        result.data = new byte[this.length_ + other.length_ << (result.flags == 0 ? 1 : 0)];
        int pos = copyChars(this.data, this.offset, result.data, 0, this.length_, type, result.flags);
        copyChars(other.data, other.offset, result.data, pos, other.length_, otherType, result.flags);
        result.length_ = (short)(this.length_ + other.length_);
        return result;
    }

    // Replaces "\<digit>" with the matching argument; "\\" stands for a backslash; other escapes stay as written.
    public final RichText format(RichText args) {
        // Only one argument slot exists, so only \0 is substituted; a null args leaves every
        // escape as written.
        RichText[] cArgs = {args};
        byte srcType = (byte)(this.flags & 127);
        RichText result;
        (result = new RichText()).flags = srcType;
        result.offset = 0;
        // Each substitution replaces a two-character escape, so the size estimate grows by the
        // argument length minus 2, floored at 0; the buffer is still grown below when needed.
        int extra = 0;

        int i;
        for(i = 0; i < cArgs.length; ++i) {
            if (cArgs[i] != null) {
                extra += cArgs[i].length_ - 2;
                byte argType;
                if ((argType = (byte)(cArgs[i].flags & 127)) != result.flags && argType != 1) {
                    result.flags = 0;
                }
            }
        }

        int dstShift = result.flags == 0 ? 1 : 0;
        if (extra < 0) {
            extra = 0;
        }

        // "Hi \0!" (6 characters) with argument "Bob" sizes 7 bytes and yields "Hi Bob!".
        result.data = new byte[this.length_ + extra << dstShift];
        int outPos = 0;
        int segmentStart = 0;
        int srcShift = srcType == 0 ? 1 : 0;

        int index;
        for(index = 0; index < this.length_; ++index) {
            int pos = this.offset + (index << srcShift);
            short ch;
            ch = (short)(srcType == 0 ? ((255 & this.data[pos]) << 8 | 255 & this.data[pos + 1]) : 255 & this.data[pos]);
            if (ch != 92) {
                continue;
            }

            // Flushes the characters since the last segment start before handling the escape.
            short count = (short)(index - segmentStart);
            if (outPos + (count << dstShift) > result.data.length) {
                byte[] grown = new byte[outPos + (count << dstShift)];
                System.arraycopy(result.data, 0, grown, 0, outPos);
                result.data = grown;
            }

            outPos += copyChars(this.data, this.offset + (segmentStart << srcShift), result.data, outPos, count, srcType, result.flags);
            // The next segment restarts at the backslash, so an unknown escape or a trailing
            // backslash is copied as written.
            segmentStart = index++;
            if (index < this.length_) {
                int nextPos = pos + (1 << srcShift);
                ch = (short)(srcType == 0 ? ((255 & this.data[nextPos]) << 8 | 255 & this.data[nextPos + 1]) : 255 & this.data[nextPos]);
                // For \\ the segment restarts at the second backslash and the loop's increment
                // steps past it, so one backslash is output.
                if (ch == 92) {
                    segmentStart = index;
                } else if (ch >= 48 && ch < 48 + cArgs.length && cArgs[ch - 48] != null) {
                    int argIndex = ch - 48;
                    if (outPos + (cArgs[argIndex].length_ << dstShift) > result.data.length) {
                        byte[] grown = new byte[outPos + (cArgs[argIndex].length_ << dstShift)];
                        System.arraycopy(result.data, 0, grown, 0, outPos);
                        result.data = grown;
                    }

                    outPos += copyChars(cArgs[argIndex].data, cArgs[argIndex].offset, result.data, outPos, cArgs[argIndex].length_, (byte)(cArgs[argIndex].flags & 127), result.flags);
                    // Resume after the digit so the escape itself is not copied.
                    segmentStart = index + 1;
                }
            }
        }

        int remaining = this.length_ - segmentStart;
        short tailCount = (short)remaining;
        if (outPos + (tailCount << dstShift) > result.data.length) {
            byte[] grown = new byte[outPos + (tailCount << dstShift)];
            System.arraycopy(result.data, 0, grown, 0, outPos);
            result.data = grown;
        }

        // Trims data to the bytes actually written.
        if ((outPos += copyChars(this.data, this.offset + (segmentStart << srcShift), result.data, outPos, tailCount, srcType, result.flags)) < result.data.length) {
            byte[] trimmed = new byte[outPos];
            System.arraycopy(result.data, 0, trimmed, 0, outPos);
            result.data = trimmed;
        }

        // Character count is bytes written divided by bytes per character.
        result.length_ = (short)(outPos >> dstShift);
        return result;
    }
}
