/*
 * Walks the game's front end by pressing phone keys in the emulator, starting from the main menu
 * that Phone.toMainMenu reaches with the sound turned on. The tests run in name order and share
 * one static Game, so each one leaves the game at the main menu and later tests rely on earlier
 * settings: h expects the language that d saves and the vibration that c turns back on. Checks
 * read the game's fields and reload its stores to prove that each choice was written. The z test
 * ends the MIDlet, so it has to run last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ea.sdk.SDKMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The front-end jobs, each driven from the main menu with the phone keys and back to it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    /**
     * Set once by start and shared by every test; it is never rebuilt.
     */
    private static Game game;

    @BeforeClass
    public static void start() {
        game = Phone.toMainMenu();
    }

    /** Moves the main menu's focus to the button and selects it. */
    private static void open(String button, String screen) {
        // Focus only moves down, up to six steps from where it is now. If the button is still not
        // focused, FIRE selects whatever is focused and waitFor fails after eight seconds.
        for (int i = 0; i < 6 && !Phone.widget(button).focused; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(screen);
    }

    private static void back() {
        // Every screen opened here returns to the main menu on the right soft key.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("main");
    }

    private static String text(int id) {
        return Storage.getText(id, null).toString();
    }

    @Test
    public void a_soundPromptAnsweredWithFireTurnsTheSoundOn() {
        // Phone.toMainMenu answered the sound prompt with FIRE, so the sound is on. getState is 2
        // here, the same value StartTest sees once the main menu shows.
        assertTrue(game.settings.soundOn);
        assertEquals(2, game.getState());
    }

    @Test
    public void b_mainMenuOpensItsScreensAndAsksBeforeExit() {
        open("options_btn", "options");
        back();
        open("helpabout_btn", "helpabout");
        back();
        open("highscore_btn", "highscores");
        back();
        // On the main menu the right soft key asks before exiting, and a second right soft key
        // closes the prompt without stopping the MIDlet. Confirming with FIRE is left to the z
        // test.
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Phone.widget("exitprompt").visible);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(Phone.widget("exitprompt").visible);
        assertTrue(SDKMIDlet.isRunning());
    }

    @Test
    public void c_optionsToggleSoundAndVibrationAndResetTheGame() {
        open("options_btn", "options");
        // The options screen opens with focus on the sound item, so FIRE toggles the sound and the
        // label switches between the two texts.
        Phone.press(Phone.FIRE);
        assertFalse(game.settings.soundOn);
        assertEquals(text(228), Phone.text("SOUND"));
        Phone.press(Phone.FIRE);
        assertTrue(game.settings.soundOn);
        assertEquals(text(229), Phone.text("SOUND"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse(game.settings.vibrationOn);
        assertEquals(text(249), Phone.text("VIBRATION"));
        Phone.press(Phone.FIRE);
        assertTrue(game.settings.vibrationOn);

        // Puts non-zero progress and a score in place so the reset can be seen to clear them. Two
        // DOWN presses from vibration reach the reset item.
        game.highScores.lastUnlocked = 4;
        game.highScores.topScores[0][0] = 777;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.widget("resetprompt").visible);
        Phone.press(Phone.FIRE);
        assertEquals(-1, game.highScores.lastUnlocked);
        assertEquals(0, game.highScores.topScores[0][0]);
        // A fresh HighScores loaded from storage shows that the reset was saved, not just applied
        // in memory.
        HighScores saved = new HighScores(game);
        saved.load();
        assertEquals(-1, saved.lastUnlocked);
        back();
    }

    @Test
    public void d_languageChangesEveryTextAndIsSaved() {
        open("options_btn", "options");
        // The options screen is opened again, so focus starts at the top. Two DOWN presses reach
        // the language item, and one DOWN on the language screen picks index 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("language");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("options");
        assertEquals("НАСТРОЙКИ", Phone.text("OPTIONS"));
        assertEquals(1, game.settings.language);
        SettingsStore saved = new SettingsStore();
        saved.load();
        assertEquals(1, saved.language);
        back();
        // The main menu is rebuilt after the change, so its button label comes out in Russian too.
        assertEquals("НОВАЯ ИГРА", String.valueOf(((Widget) Phone.widget("newgame_btn").children.elementAt(0)).text));
    }

    @Test
    public void e_helpScrollsAndTogglesToAboutWithTheVersion() {
        open("helpabout_btn", "helpabout");
        Widget textBox = Phone.widget("textbox");
        assertEquals(0, textBox.scrollOffset);
        // Holding DOWN scrolls the text up, which makes the offset negative.
        Phone.hold(Phone.DOWN, 600);
        assertTrue(textBox.scrollOffset < 0);
        // RIGHT switches the same text box to the about text. The small-font line ends with the
        // version, and the scroll goes back to 0.
        Phone.press(Phone.RIGHT);
        assertEquals(text(17), Phone.text("HELP/ABOUT"));
        assertTrue(Phone.text("fnt_sml").endsWith("1.0.0"));
        assertEquals(0, textBox.scrollOffset);
        back();
    }

    @Test
    public void f_highScoresBrowseTheLevelsAndReset() {
        // Set before the screen opens so that the second level's group is built with this score as
        // its first entry.
        game.highScores.topScores[1][0] = 900;
        open("highscore_btn", "highscores");
        Widget first = Phone.widget("Scores group 1");
        Widget second = Phone.widget("Scores group 2");
        assertEquals(text(180), levelName(first));
        // No left arrow is shown on the first level.
        assertFalse(Phone.widget("arrow_l").visible);
        Phone.press(Phone.RIGHT);
        assertTrue(second.visible);
        assertEquals(text(181), levelName(second));
        assertEquals("1. 900", String.valueOf(((Widget) ((Widget) second.properties.get("scores")).children.elementAt(0)).text));
        assertTrue(Phone.widget("arrow_r").visible);
        // After seven more presses the right arrow is hidden, so browsing has reached the last
        // level.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertFalse(Phone.widget("arrow_r").visible);
        // The left soft key asks before resetting, and FIRE confirms the reset, which clears the
        // score set above.
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.widget("reset_scores_prompt").visible);
        Phone.press(Phone.FIRE);
        assertEquals(0, game.highScores.topScores[1][0]);
        back();
    }

    private static String levelName(Widget group) {
        // The level name lies two widgets deep: the group's "level mask" property, then that
        // widget's "LEVEL NAME" property.
        return String.valueOf(((Widget) ((Widget) group.properties.get("level mask")).properties.get("LEVEL NAME")).text);
    }

    @Test
    public void g_moreGamesOpensTheCatalogueUntilAKey() {
        open("moregames_btn", "moregames");
        // Any key closes the catalogue and returns straight to the main menu, so this test waits
        // for it instead of calling back.
        assertTrue(game.catalog.isOpen());
        Phone.press(Phone.FIRE);
        Phone.waitFor("main");
        assertFalse(game.catalog.isOpen());
    }

    @Test
    public void h_settingsProgressAndScoresAreReadAtTheNextStart() {
        // The resets in c and f left zeros, so 4321 becomes level 3's top score. A second Game
        // started on the same canvas must read it, with the language from d and the vibration from
        // c.
        game.highScores.insertScore(3, 4321);
        game.highScores.lastUnlocked = 3;
        game.highScores.save();
        Game next = new Game(GameCanvas.getInstance());
        next.start();
        assertEquals(1, next.settings.language);
        assertTrue(next.settings.vibrationOn);
        assertEquals(3, next.highScores.lastUnlocked);
        assertEquals(4321, next.highScores.topScores[3][0]);
    }

    @Test
    public void i_theSoundWrapperPlaysASoundAndNoneWhileTheSoundIsDisabled() {
        SoundSystem player = SoundSystem.getInstance();
        // SoundPlayer passes the play through to the shared SoundSystem, whose currentSound
        // records the id.
        new SoundPlayer(game).play(99);
        assertEquals(99, player.currentSound);
        player.stopCurrent();
        player.enable(false);
        player.start(99);
        assertEquals(-1, player.currentSound);
        // The sound is enabled again because SoundSystem is a single instance that later code
        // keeps using.
        player.enable(true);
    }

    @Test
    public void i_menuCommandsSetPauseAndSelectWithoutAFocus() {
        // A command run with a null focus widget still works. ScreenManager.paused is static, so
        // it is cleared by hand before going back.
        game.screens.runCommands(Phone.screen(), null, "set pause");
        Phone.waitFor("pause");
        assertTrue(ScreenManager.paused);
        ScreenManager.paused = false;
        back();

        // The options menu is loaded but not shown, and select still sets focus on the named item.
        Screen options = game.screens.loadMenu("options");
        game.screens.runCommands(options, null, "select sound_btn");
        assertTrue(((Widget) options.itemsByName.get("sound_btn")).focused);

        // A screen whose one item is null must reach phase 1, the phase waitFor treats as ready,
        // without failing.
        Screen empty = new Screen(game.screens);
        empty.items = new Widget[1];
        empty.update(83);
        assertEquals(1, empty.phase);
    }

    @Test
    public void j_layoutMeasuresAnchoredChildrenAndWrapsTextWithoutAParentWidth() {
        // Box's own y of 50 does not enter its measured height. Top is 40 high and foot spans 10
        // to 15, so the height is top's 40.
        Widget box = new Widget("box");
        box.applyAttribute(new Attribute("y", 50));
        Widget top = new Widget("top");
        top.applyAttribute(new Attribute("width", 10));
        top.applyAttribute(new Attribute("height", 40));
        Widget foot = new Widget("foot");
        foot.applyAttribute(new Attribute("y", 10));
        foot.applyAttribute(new Attribute("width", 10));
        foot.applyAttribute(new Attribute("height", 5));
        foot.applyAttribute(new Attribute("anchor", 32));
        box.children.addElement(top);
        box.children.addElement(foot);
        box.layout();
        assertEquals(40, box.getHeight());

        Widget note = new Widget("note");
        note.type = Widget.Multiline;
        note.screen = Phone.screen();
        // The font is borrowed from a widget on the current screen. The holder has no width
        // attribute, and its layout must still produce text offsets.
        note.font = Phone.widget("exit_prompt_text").font;
        note.text = new RichText("ab cd");
        note.parent = new Widget("holder");
        note.parent.children.addElement(note);
        note.parent.layout();
        assertEquals(1, note.textOffsets[0]);
    }

    @Test
    public void z_exitEndsTheMidletAfterTheConfirmation() {
        // From the main menu the right soft key opens the exit prompt and FIRE confirms it. The
        // MIDlet must then stop within three seconds.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the end", 3000, new Phone.Condition() {
            public boolean holds() {
                return !SDKMIDlet.isRunning();
            }
        });
    }
}
