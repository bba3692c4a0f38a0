/*
 * Runs the startup logo sequence on its own clock, then hands over to the sound prompt. Each
 * update adds the frame step, counting any step above 300 as 0. The first logo shows while elapsed
 * is at most logoDuration, the second up to twice that, and the splash after. Once elapsed passes
 * timeout in phase 1 with game state 1, the screen clears the current menu and requests
 * "soundprompt". Keys are ignored throughout.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class LogoScreen extends BaseScreen implements Displayable
{
    private int timeout;
    private int elapsed;
    private short logoDuration;

    public LogoScreen(final ScreenManager screenManager) {
        super(screenManager);
        // -1 marks the first update, which only sets elapsed to 0, so that frame's step is not
        // counted.
        this.elapsed = -1;
        this.logoDuration = 3000;
        this.timeout = 12000;
    }

    @Override
    public final void update(final int dt) {
        // ignore large frame gaps so the logos are not skipped
        final int step = (dt > 300) ? 0 : dt;
        super.update(step);
        if (this.elapsed < 0) {
            this.elapsed = 0;
        }
        else {
            this.elapsed += step;
        }
        final Widget eaLogo = (Widget)this.itemsByName.get("logo_ea");
        final Widget hasbroLogo = (Widget)this.itemsByName.get("logo_hasbro");
        final Widget splash = (Widget)this.itemsByName.get("logo_splash");
        eaLogo.visible = (this.elapsed <= this.logoDuration);
        // With logoDuration 3000, the first logo shows for 0 to 3000, the second for 3001 to 6000,
        // and the splash above 6000 until the 12000 timeout.
        hasbroLogo.visible = (this.elapsed > this.logoDuration && this.elapsed <= 2 * this.logoDuration);
        splash.visible = (this.elapsed > 2 * this.logoDuration);
        if (super.phase == 1 && this.elapsed > this.timeout) {
            if (super.handler.game.getState() == 1) {
                super.handler.current_menu = null;
                super.handler.requestScreen("soundprompt");
            }
        }
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        return false;
    }

    @Override
    public final void onShow() {
        int language = super.handler.game.settings.language;
        // A "Force-Locale" value of "ru" or "pl" overrides the saved language for the subtitle;
        // any other value leaves it.
        final String forcedLocale = SDKMIDlet.getProperty("Force-Locale");
        if (forcedLocale != null) {
            if (forcedLocale.equals("ru")) {
                language = 1;
            }
            else if (forcedLocale.equals("pl")) {
                language = 0;
            }
        }
        if (this.itemsByName.containsKey("t3subtitle")) {
            final Widget subtitle = (Widget)this.itemsByName.get("t3subtitle");
            // The frame is the language index plus 1, so index 0 shows frame 1 and index 1 shows
            // frame 2.
            subtitle.frame = (short)(language + 1);
        }
        if (this.itemsByName.containsKey("three")) {
            final Widget three = (Widget)this.itemsByName.get("three");
            three.visible = true;
        }
        if (this.itemsByName.containsKey("teeem")) {
            final Widget teem = (Widget)this.itemsByName.get("teeem");
            teem.frame = 1;
            teem.visible = super.handler.game.teemVisible;
        }
    }

    @Override
    public final void loadFonts() {
    }
}
