/*
 * Goes through a first start step by step: the language screen in Polish, the logos, and the sound
 * prompt declined with the right soft key. Then it checks the main menu's state, its Polish label,
 * and focus moving from new game to more games.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartChoosesTheLanguageThenShowsLogosAndTheSoundPromptBeforeTheMainMenu() {
        Game game = Phone.start();
        Phone.waitFor("language");
        assertEquals("Polski", Phone.text("Polski"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("frontend");
        assertTrue(Phone.widget("logo_ea").visible);
        Phone.waitFor("soundprompt", 20000);
        // The right soft key declines the sound, unlike the FIRE that Phone.toMainMenu uses.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("main");
        assertEquals(2, game.getState());
        assertFalse(game.settings.soundOn);
        assertEquals("NOWA GRA", String.valueOf(((Widget) Phone.widget("newgame_btn").children.elementAt(0)).text));
        assertTrue(Phone.widget("newgame_btn").focused);
        Phone.press(Phone.DOWN);
        assertTrue(Phone.widget("moregames_btn").focused);
    }
}
