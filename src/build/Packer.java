import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Builds the game's data at build time from the readable sources in the data directory (args[0])
 * into the output directory (args[1]): the pack (index, df0_0) from manifest.txt, the string
 * pages (t, t_pl, t_ru) from text/pl.txt and text/ru.txt, and the charmap.
 */
public class Packer {
    static Path src;
    static TreeMap<Integer, byte[]> pack = new TreeMap<>();
    static TreeMap<String, Integer> names = new TreeMap<>();
    // menu attribute schema: type names, attributes (name, type, default), layout shorthands
    static List<String> types = new ArrayList<>();
    static Map<String, Integer> attrIndex = new HashMap<>();
    static List<String[]> attrs = new ArrayList<>();
    static Map<String, String> macros = new HashMap<>();
    // font (cells of 11 rows): each glyph's rectangle in the atlas, aliases, atlas pixels
    static TreeMap<Integer, int[]> glyphs = new TreeMap<>();
    static Map<Integer, Integer> alias = new HashMap<>();
    static byte[] atlas;
    static int atlasH;

    public static void main(String[] args) throws Exception {
        src = Paths.get(args[0]);
        Path out = Files.createDirectories(Paths.get(args[1]));
        byte[] schema = schema();
        readFont();
        int namesId = -1;
        int next = 105;
        for (String line : lines("manifest.txt")) {
            List<String> fields = tokens(line);
            String kind = fields.get(1);
            List<String> params = fields.subList(3, fields.size());
            List<byte[]> data = new ArrayList<>();
            String ext = "";
            if (kind.equals("names")) {
                data.add(new byte[0]);
            } else if (kind.equals("bin")) {
                data.add(bin(params.get(0)));
            } else if (kind.equals("schema")) {
                data.add(schema);
            } else if (kind.equals("menu")) {
                data.add(menu(params.get(0)));
                ext = ".bin";
            } else if (kind.equals("png")) {
                int[] wh = size(params.get(0));
                data.add(png(wh[0], wh[1], new byte[wh[0] * wh[1]], new int[]{hex(params.get(1))}, false));
                ext = ".png";
            } else if (kind.equals("sprite")) {
                data.addAll(sprite(params));
                ext = ".png .pck";
            } else if (kind.equals("font")) {
                data.add(rff());
                data.add(png(256, atlasH, atlas, new int[]{0, hex(params.get(0))}, true));
                if (params.size() > 1) {
                    data.add(chunk("PLTE", rgb(new int[]{0, hex(params.get(1))})));
                }
                ext = ".rff .png";
            } else if (kind.equals("midi")) {
                data.add(midi(params));
            } else {
                throw new IOException("unknown kind: " + line);
            }
            int id = fields.get(0).equals("+") ? next : Integer.parseInt(fields.get(0));
            while (fields.get(0).equals("+") && pack.subMap(id, id + data.size()).size() > 0) {
                id++;
            }
            next = fields.get(0).equals("+") ? id + data.size() : next;
            namesId = kind.equals("names") ? id : namesId;
            String[] exts = ext.split(" ");
            for (int i = 0; i < data.size(); i++) {
                if (pack.put(id + i, data.get(i)) != null) {
                    throw new IOException("pack id used twice: " + (id + i));
                }
                if (!fields.get(2).equals("-") && i < exts.length) {
                    names.put(fields.get(2) + exts[i], id + i);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeShort(names.size());
        for (Map.Entry<String, Integer> e : names.entrySet()) {
            d.writeUTF(e.getKey());
            d.writeShort(e.getValue());
        }
        pack.put(namesId, bytes.toByteArray());
        writePack(out);
        writeTexts(out);
    }

    // The lines of a source file that are neither blank nor '#' comments.
    static List<String> lines(String file) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(src.resolve(file))) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    static List<String> tokens(String line) {
        return tokens(line, true);
    }

    // White-space separated tokens; double quotes group words and are removed; with comments,
    // a '#' that starts a token ends the line.
    static List<String> tokens(String line, boolean comments) {
        List<String> result = new ArrayList<>();
        StringBuilder token = null;
        boolean quoted = false;
        for (char c : (line + " ").toCharArray()) {
            if (c == '#' && comments && !quoted && token == null) {
                break;
            } else if (c == '"' || quoted || !Character.isWhitespace(c)) {
                token = token == null ? new StringBuilder() : token;
                quoted ^= c == '"';
                if (c != '"') {
                    token.append(c);
                }
            } else if (token != null) {
                result.add(token.toString());
                token = null;
            }
        }
        return result;
    }

    static int hex(String digits) {
        return Integer.parseInt(digits, 16);
    }

    static int[] size(String text) {
        String[] parts = text.split("x");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    // "bin": numbers big-endian as DataOutputStream writes them, in the type last named (u8 s8
    // u16 s16 s32, u8 at first); "utf" writes the next token with writeUTF.
    static byte[] bin(String file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        String type = "byte";
        String last = "";
        for (String line : lines(file)) {
            for (String token : tokens(line)) {
                if (last.equals("utf") || !token.matches("utf|[us](8|16|32)")) {
                    value(d, last.equals("utf") ? "string" : type, token);
                } else if (!token.equals("utf")) {
                    type = token.endsWith("8") ? "byte" : token.endsWith("16") ? "short" : "int";
                }
                last = last.equals("utf") ? "" : token;
            }
        }
        return bytes.toByteArray();
    }

    // schema.txt: "attribute type default" lines and "$shorthand = text" lines for the layouts.
    // The schema entry (ScreenManager.loadConstants): type names, then each attribute's name,
    // type index and default value.
    static byte[] schema() throws IOException {
        for (String line : lines("schema.txt")) {
            List<String> fields = tokens(line);
            if (fields.get(0).startsWith("$")) {
                macros.put(fields.get(0).substring(1), line.substring(line.indexOf('=') + 1).trim());
            } else {
                if (!types.contains(fields.get(1))) {
                    types.add(fields.get(1));
                }
                attrIndex.put(fields.get(0), attrs.size());
                attrs.add(new String[]{fields.get(0), fields.get(1), fields.get(2)});
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        varint(d, types.size());
        for (String type : types) {
            d.writeUTF(type);
        }
        varint(d, attrs.size());
        for (String[] attr : attrs) {
            d.writeUTF(attr[0]);
            d.writeByte(types.indexOf(attr[1]));
            value(d, attr[1], attr[2]);
        }
        return bytes.toByteArray();
    }

    // 7 bits a byte, low group first, high bit while more follow; -1 takes five bytes.
    static void varint(DataOutputStream d, int v) throws IOException {
        for (; (v & ~0x7f) != 0; v >>>= 7) {
            d.writeByte(v & 0x7f | 0x80);
        }
        d.writeByte(v);
    }

    static void value(DataOutputStream d, String type, String v) throws IOException {
        if (type.equals("string")) {
            d.writeUTF(v);
        } else if (type.equals("bool")) {
            d.writeBoolean(v.equals("1") || v.equals("true"));
        } else if (type.equals("byte")) {
            d.writeByte(Integer.decode(v));
        } else if (type.equals("short")) {
            d.writeShort(Integer.decode(v));
        } else if (type.equals("int")) {
            d.writeInt(Integer.decode(v));
        } else {
            throw new IOException("unknown type " + type);
        }
    }

    // A widget of a layout: its indentation, attribute values and children.
    static class Node {
        int indent;
        Map<String, String> values = new LinkedHashMap<>();
        List<Node> kids = new ArrayList<>();
    }

    // A layout: "width height", then one widget a line ("name attribute=value ..."), children
    // indented under their parent; "$shorthand" is replaced by its text from schema.txt.
    static byte[] menu(String file) throws IOException {
        Node root = new Node();
        root.indent = -1;
        List<Node> stack = new ArrayList<>(List.of(root));
        List<String> all = lines(file);
        for (String line : all.subList(1, all.size())) {
            Matcher matcher = Pattern.compile("\\$(\\w+)").matcher(line);
            StringBuilder expanded = new StringBuilder();
            while (matcher.find()) {
                if (!macros.containsKey(matcher.group(1))) {
                    throw new IOException(file + ": unknown $" + matcher.group(1));
                }
                matcher.appendReplacement(expanded, Matcher.quoteReplacement(macros.get(matcher.group(1))));
            }
            List<String> fields = tokens(matcher.appendTail(expanded).toString());
            Node node = new Node();
            node.indent = line.length() - line.stripLeading().length();
            node.values.put("name", fields.get(0));
            for (String kv : fields.subList(1, fields.size())) {
                String key = kv.substring(0, kv.indexOf('='));
                node.values.remove(key);
                node.values.put(key, kv.substring(key.length() + 1));
            }
            while (stack.get(stack.size() - 1).indent >= node.indent) {
                stack.remove(stack.size() - 1);
            }
            stack.get(stack.size() - 1).kids.add(node);
            stack.add(node);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        for (String v : tokens(all.get(0))) {
            varint(d, Integer.parseInt(v));
        }
        widgets(d, root.kids, file);
        return bytes.toByteArray();
    }

    // ScreenManager.readMenuItem: per widget its (attribute index, value) pairs, -1, children.
    static void widgets(DataOutputStream d, List<Node> list, String file) throws IOException {
        varint(d, list.size());
        for (Node node : list) {
            for (Map.Entry<String, String> e : node.values.entrySet()) {
                Integer index = attrIndex.get(e.getKey());
                if (index == null) {
                    throw new IOException(file + ": unknown attribute " + e.getKey());
                }
                varint(d, index);
                value(d, attrs.get(index)[1], e.getValue());
            }
            varint(d, -1);
            widgets(d, node.kids, file);
        }
    }

    // Pixel art: "[section] c=rrggbb ..." starts a section (its colours); ":R x y ..." (or
    // "= ...") starts a block of glyphs or frames whose first row is cell row R; each following
    // line holds one row of every glyph of the block, '.' clear, any other character its colour;
    // ';' starts a comment line. Returns the blocks of the section, their head lines in heads.
    static List<List<String[]>> art(String file, String section, List<String> heads, List<Integer> pal)
            throws IOException {
        List<List<String[]>> blocks = new ArrayList<>();
        String current = "";
        for (String line : Files.readAllLines(src.resolve(file))) {
            List<String> fields = tokens(line, false);
            if (fields.isEmpty() || line.startsWith(";")) {
                continue;
            } else if (line.startsWith("[")) {
                current = fields.get(0).substring(1, fields.get(0).length() - 1);
                for (String colour : fields.subList(1, fields.size())) {
                    if (current.equals(section)) {
                        pal.add(colour.charAt(0) << 24 | hex(colour.substring(2)));
                    }
                }
            } else if (current.equals(section) && (line.startsWith(":") || line.startsWith("="))) {
                heads.add(line);
                blocks.add(new ArrayList<>());
            } else if (current.equals(section)) {
                blocks.get(blocks.size() - 1).add(fields.toArray(new String[0]));
            }
        }
        return blocks;
    }

    // font.txt: the glyphs of every font (a head token of two or more characters is a hex code),
    // and "= Xy" lines that give X the glyph of y. The glyphs go into an atlas 256 pixels wide,
    // in rows one cell high.
    static void readFont() throws IOException {
        List<String> heads = new ArrayList<>();
        List<List<String[]>> blocks = art("font.txt", "", heads, new ArrayList<>());
        atlas = new byte[256 * 256];
        int x = 0;
        int y = 0;
        for (int i = 0; i < blocks.size(); i++) {
            List<String> fields = tokens(heads.get(i), false);
            List<String[]> rows = blocks.get(i);
            for (int glyph = 1; glyph < fields.size(); glyph++) {
                String name = fields.get(glyph);
                if (heads.get(i).startsWith("=")) {
                    alias.put((int) name.charAt(0), (int) name.charAt(1));
                    continue;
                }
                int w = rows.get(0)[glyph - 1].length();
                int top = Integer.parseInt(fields.get(0).substring(1));
                if (x + w > 256) {
                    x = 0;
                    y += 11;
                }
                for (int row = 0; row < rows.size(); row++) {
                    if (rows.get(row).length != fields.size() - 1 || rows.get(row)[glyph - 1].length() != w || row + top > 10) {
                        throw new IOException("font.txt: rows of " + heads.get(i));
                    }
                    for (int col = 0; col < w; col++) {
                        atlas[(y + row) * 256 + x + col] = (byte) (rows.get(row)[glyph - 1].charAt(col) == '.' ? 0 : 1);
                    }
                }
                // src x, src y, x offset, y offset (drawn at pen y + 11 - y offset - height), w, h
                glyphs.put(name.length() == 1 ? name.charAt(0) : hex(name), new int[]{x, y, 0, 11 - top - rows.size(), w, rows.size()});
                x += w;
            }
        }
        atlasH = y + 11;
    }

    // .rff (Storage.packFontData): flag 0, header (pen right, lines down, 0, cell height, line
    // gap 1, missing width 4, spacing 1), glyph and rectangle counts, sorted keys, record
    // offsets, records (width, one rectangle).
    static byte[] rff() throws IOException {
        TreeMap<Integer, Integer> keys = new TreeMap<>(alias);
        for (int code : glyphs.keySet()) {
            keys.put(code, code);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.write(new byte[]{0, 1, 2, 0, 11, 1, 4, 1});
        d.writeShort(keys.size());
        d.writeShort(keys.size());
        for (int k : keys.keySet()) {
            d.writeShort(k);
        }
        for (int i = 0; i < keys.size(); i++) {
            d.writeShort(i * 8);
        }
        for (int code : keys.values()) {
            d.write(new byte[]{(byte) glyphs.get(code)[4], 1});
            for (int v : glyphs.get(code)) {
                d.write(v);
            }
        }
        return bytes.toByteArray();
    }

    // A sprite: "N WxH rrggbb..." (N plain frames in those colours in turn) or "FILE SECTION" (pixel-art frames), laid out
    // left to right: its png and its frame data (PackedImage: one sequence stepping by 1, frame
    // count, x y width height of each frame).
    static List<byte[]> sprite(List<String> params) throws IOException {
        List<String[]> frames = new ArrayList<>();
        List<Integer> pal = new ArrayList<>();
        StringBuilder letters = new StringBuilder(".");
        if (params.size() > 2) {
            // plain frames in the colours given, in turn
            int[] wh = size(params.get(1));
            for (int i = 0; i < Integer.parseInt(params.get(0)); i++) {
                String[] frame = new String[wh[1]];
                Arrays.fill(frame, String.valueOf((char) ('a' + i % (params.size() - 2))).repeat(wh[0]));
                frames.add(frame);
            }
            for (int c = 2; c < params.size(); c++) {
                pal.add('a' + c - 2 << 24 | hex(params.get(c)));
            }
        } else {
            for (List<String[]> block : art(params.get(0), params.get(1), new ArrayList<>(), pal)) {
                for (int i = 0; i < block.get(0).length; i++) {
                    String[] frame = new String[block.size()];
                    for (int y = 0; y < frame.length; y++) {
                        frame[y] = block.get(y)[i];
                    }
                    frames.add(frame);
                }
            }
        }
        int w = 0;
        int h = 0;
        for (String[] frame : frames) {
            w += frame[0].length();
            h = Math.max(h, frame.length);
        }
        int[] colours = new int[pal.size() + 1];
        for (int p = 0; p < pal.size(); p++) {
            colours[p + 1] = pal.get(p) & 0xffffff;
            letters.append((char) (pal.get(p) >>> 24));
        }
        byte[] pixels = new byte[w * h];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.write(new byte[]{1, 1});
        d.writeShort(frames.size());
        int x = 0;
        for (String[] frame : frames) {
            for (int y = 0; y < frame.length; y++) {
                for (int i = 0; i < frame[y].length(); i++) {
                    pixels[y * w + x + i] = (byte) letters.indexOf(frame[y].substring(i, i + 1));
                }
            }
            for (int v : new int[]{x, 0, frame[0].length(), frame.length}) {
                d.writeShort(v);
            }
            x += frame[0].length();
        }
        return List.of(png(w, h, pixels, colours, true), bytes.toByteArray());
    }

    // An 8-bit indexed-colour png; with clear, colour 0 is transparent (tRNS).
    static byte[] png(int w, int h, byte[] pixels, int[] palette, boolean clear) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                zip.write(0);
                zip.write(pixels, y * w, w);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        bytes.write(chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 3, 0, 0, 0}).array()));
        bytes.write(chunk("PLTE", rgb(palette)));
        bytes.write(clear ? chunk("tRNS", new byte[1]) : new byte[0]);
        bytes.write(chunk("IDAT", raw.toByteArray()));
        bytes.write(chunk("IEND", new byte[0]));
        return bytes.toByteArray();
    }

    static byte[] rgb(int[] colours) {
        ByteBuffer buffer = ByteBuffer.allocate(colours.length * 4);
        for (int colour : colours) {
            buffer.putInt(colour << 8);
        }
        byte[] result = new byte[colours.length * 3];
        for (int i = 0; i < result.length; i++) {
            result[i] = buffer.get(i / 3 * 4 + i % 3);
        }
        return result;
    }

    // A png chunk: length, type, data, CRC of type and data.
    static byte[] chunk(String type, byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length + 12);
        buffer.putInt(data.length).put(type.getBytes()).put(data);
        CRC32 crc = new CRC32();
        crc.update(buffer.array(), 4, data.length + 4);
        return buffer.putInt((int) crc.getValue()).array();
    }

    // "midi MS N1 N2 ...": a standard MIDI file (format 0, 480 ticks to the beat at 120 beats a
    // minute, so MS milliseconds are MS ticks) playing the notes (MIDI numbers, 0 a rest) in turn.
    static byte[] midi(List<String> params) throws IOException {
        int length = Integer.parseInt(params.get(0));
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int rest = 0;
        for (String token : params.subList(1, params.size())) {
            int note = Integer.parseInt(token);
            if (note > 0) {
                writeDelta(track, rest);
                track.write(new byte[]{(byte) 0x90, (byte) note, 100});
                writeDelta(track, length);
                track.write(new byte[]{(byte) 0x80, (byte) note, 0});
                rest = 0;
            } else {
                rest += length;
            }
        }
        writeDelta(track, rest);
        track.write(new byte[]{(byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeBytes("MThd");
        d.writeInt(6);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(480);
        d.writeBytes("MTrk");
        d.writeInt(track.size());
        track.writeTo(d);
        return bytes.toByteArray();
    }

    // A MIDI variable-length number: 7 bits a byte, high group first.
    static void writeDelta(ByteArrayOutputStream out, int value) {
        for (int shift = 21; shift > 0; shift -= 7) {
            if (value >> shift != 0) {
                out.write(value >> shift & 0x7f | 0x80);
            }
        }
        out.write(value & 0x7f);
    }

    // index and df0_0 (PackedResourceStream.loadIndex), little-endian: header 0, one block, 4-byte
    // offsets, no variants; the block's last id, its end, a skipped offset; the entry count and
    // each entry's offset in df0_0. Ids are dense: an unused one is an empty entry.
    static void writePack(Path out) throws IOException {
        int count = pack.lastKey() + 1;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteBuffer index = ByteBuffer.allocate(17 + count * 4).order(ByteOrder.LITTLE_ENDIAN);
        index.put(new byte[]{0, 1, 0, 4, 0}).putShort((short) (count - 1));
        int[] offsets = new int[count];
        for (int id = 0; id < count; id++) {
            offsets[id] = data.size();
            data.write(pack.getOrDefault(id, new byte[0]));
        }
        index.putInt(data.size()).putInt(0).putShort((short) count);
        for (int offset : offsets) {
            index.putInt(offset);
        }
        Files.write(out.resolve("index"), index.array());
        Files.write(out.resolve("df0_0"), data.toByteArray());
    }

    // text/<locale>.txt: "id text" lines (the text may be quoted). The header "t" (Storage.
    // parseTextHeader): version 1, all of a locale's pages in one file, charsets 2 and 3, page 0
    // empty, 2 locales, 3 slots, 3 pages; per locale its code, charset and fallback; per page its
    // slot (0x40: the same for every locale), string count and byte size in each locale. Page 1
    // holds ids 0-279 in the locale's charset; page 2 ids 280-281 in UTF-16, only in t_pl.
    // charmap: per charset, the Unicode of bytes 0x80-0xff.
    static void writeTexts(Path out) throws IOException {
        String[] codes = {"pl", "ru"};
        Charset[] charsets = {Charset.forName("ISO-8859-2"), Charset.forName("windows-1251")};
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(header);
        head.write(new byte[]{1, 0, 0, 0, 12, 0, 0, 2, 2, 2});
        byte[][] pages = new byte[3][];
        DataOutputStream charmap = new DataOutputStream(Files.newOutputStream(out.resolve("charmap")));
        for (int locale = 0; locale < 2; locale++) {
            Map<Integer, String> texts = new HashMap<>();
            for (String line : lines("text/" + codes[locale] + ".txt")) {
                String[] parts = line.trim().split(" ", 2);
                texts.put(Integer.parseInt(parts[0]), parts[1].trim().replaceAll("^\"(.*)\"$", "$1"));
            }
            for (int page = locale == 0 ? 2 : 1; page > 0; page--) {
                List<byte[]> strings = new ArrayList<>();
                for (int id = page == 1 ? 0 : 280; id < (page == 1 ? 280 : 282); id++) {
                    String text = texts.getOrDefault(id, "");
                    for (char c : text.toCharArray()) {
                        if (!glyphs.containsKey((int) c) && !alias.containsKey((int) c)) {
                            throw new IOException(codes[locale] + " " + id + ": no glyph for '" + c + "'");
                        }
                    }
                    if (page == 1 && !charsets[locale].newEncoder().canEncode(text)) {
                        throw new IOException(codes[locale] + " " + id + ": not in " + charsets[locale]);
                    }
                    strings.add(text.getBytes(page == 1 ? charsets[locale] : Charset.forName("UTF-16BE")));
                }
                pages[page == 1 ? locale : 2] = page(strings);
            }
            head.write((codes[locale] + "   ").getBytes());
            head.write(new byte[]{(byte) (locale + 2), 0});
            for (int code = 128; code < 256; code++) {
                charmap.writeShort(new String(new byte[]{(byte) code}, charsets[locale]).charAt(0));
            }
        }
        charmap.close();
        head.write(1);
        head.writeShort(280);
        head.writeShort(pages[0].length - 562);
        head.writeShort(pages[1].length - 562);
        head.write(0x42);
        head.writeShort(2);
        head.writeShort(pages[2].length - 6);
        head.writeShort(pages[2].length - 6);
        Files.write(out.resolve("t"), header.toByteArray());
        Files.write(out.resolve("t_pl"), pages[0]);
        Files.write(out.resolve("t_pl"), pages[2], StandardOpenOption.APPEND);
        Files.write(out.resolve("t_ru"), pages[1]);
    }

    // A string page: count + 1 big-endian byte offsets, then the bytes.
    static byte[] page(List<byte[]> strings) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        int offset = 0;
        d.writeShort(0);
        for (byte[] string : strings) {
            d.writeShort(offset += string.length);
        }
        for (byte[] string : strings) {
            d.write(string);
        }
        return bytes.toByteArray();
    }
}
