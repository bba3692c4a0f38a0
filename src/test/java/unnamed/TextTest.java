/*
 * Checks Storage's line breaking and width measuring against the game's small font, and its string
 * lookup by locale. It also covers parsing a string header, expanding \0 arguments in RichText,
 * and picking a locale from microedition.locale. The font is loaded once before all tests, and the
 * header test puts back the real strings and the previous locale when it ends.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ea.sdk.SDKMIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text layout with the game's font, and the strings of each locale. */
public class TextTest {

    @BeforeClass
    public static void start() {
        Phone.start();
        // Packs the small font's image and metrics into Storage, so that measuring and line
        // breaking use real glyph widths.
        Bitmap image = PackedResourceStream.loadImage(Game.resourceId("fnt_sml.png"));
        Storage.setFontData(Storage.packFontData(image, PackedResourceStream.loadBytes(Game.resourceId("fnt_sml.rff"))));
    }

    private static short[] lines(String text, String fits) {
        // Lays out text in the width that fits measures to. For "aaa bbb ccc" in the width of "aaa
        // bbb ", the break falls after the last space, so the second line starts at 8.
        return Storage.layoutLines(new RichText(text), Storage.measureText(new RichText(fits)));
    }

    @Test
    public void linesBreakAfterTheLastSpaceThatFitsAtABarOrInsideAWordTooLong() {
        // line count, starts of the lines, text length, '|'
        assertArrayEquals(new short[] {2, 0, 8, 11, '|'}, lines("aaa bbb ccc", "aaa bbb "));
        // A bar forces a break, and the next line starts after it, at 3. A word wider than the
        // line is cut at the width, at 4.
        assertArrayEquals(new short[] {2, 0, 3, 5, '|'}, lines("ab|cd", "ab cd"));
        assertArrayEquals(new short[] {2, 0, 4, 8, '|'}, lines("abcdefgh", "abcd"));
        // measureRange from index 4 for 3 characters covers exactly "bbb".
        assertEquals(Storage.measureText(new RichText("bbb")), Storage.measureRange(new RichText("aaa bbb"), 4, 3));
    }

    @Test
    public void stringsFollowTheLocaleExceptTheLanguageNames() {
        assertEquals("NOWA GRA", Storage.getText(133, null).toString());
        // The language names stay the same in every locale, so id 281 is Russian even in Polish.
        assertEquals("Русский", Storage.getText(281, null).toString());
        Storage.setLocaleIndex(1);
        assertEquals("НОВАЯ ИГРА", Storage.getText(133, null).toString());
        assertEquals("Polski", Storage.getText(280, null).toString());
        // Index 2 is refused and the locale stays at 1.
        assertFalse(Storage.setLocaleIndex(2));
        assertEquals(1, Storage.getLocaleIndex());
        Storage.setLocaleIndex(0);
        assertEquals("ZDROWIE", Storage.getText(77, null).toString());
    }

    @Test
    public void stringsOfPageZeroInTheHeaderFollowTheLocale() {
        // page 0 with one string; locales "aa" and "bb", UTF-16, each with its page-0 offsets
        byte[] header = {1, 0, 0, 0, 0, 0, 1, 2, 0, 0,
            'a', 'a', ' ', ' ', ' ', 0, 0, 0, 0, 0, 2,
            'b', 'b', ' ', ' ', ' ', 0, 0, 0, 2, 0, 4,
            0, 'A', 0, 'B'};
        int locale = Storage.getLocaleIndex();
        try {
            Storage.parseTextHeader(header);
            Storage.setLocaleIndex(1);
            assertEquals("B", Storage.getText(0, null).toString());
            Storage.setLocaleIndex(0);
            assertEquals("A", Storage.getText(0, null).toString());
        } finally {
            // Reloads the real strings and the saved locale so that later tests do not see this
            // test's header.
            Storage.init(SDKMIDlet.instance);
            Storage.setLocaleIndex(locale);
        }
    }

    @Test
    public void formatPutsTheArgumentForBackslashZeroAndKeepsOtherEscapes() {
        assertEquals("Wave 3 of 5", new RichText("Wave \\0 of 5").format(new RichText("3")).toString());
        // Only \0 takes the argument. \1 and \: stay as they are, while the double backslash comes
        // out as one.
        assertEquals("Time\\: \\1 3, a \\ b", new RichText("Time\\: \\1 \\0, a \\\\ b").format(new RichText("3")).toString());
        // With a null argument, \0 is left in place.
        assertEquals("Score \\0", new RichText("Score \\0").format(null).toString());
    }

    @Test
    public void theDeviceLocaleChoosesTheStartingLocale() {
        System.setProperty("microedition.locale", "ru-RU");
        assertEquals(1, Storage.selectLocale(0));
        System.setProperty("microedition.locale", "pl");
        assertEquals(0, Storage.selectLocale(1));
        System.setProperty("microedition.locale", "de-DE");
        // A device locale that matches none gives -1.
        assertEquals(-1, Storage.selectLocale(0));
    }
}
