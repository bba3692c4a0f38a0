package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class LogoScreen extends BaseScreen implements Displayable
{
    private int timeout;
    private int elapsed;
    private short logoDuration;

    public LogoScreen(final ScreenManager screenManager) {
        super(screenManager);
        this.elapsed = -1;
        this.logoDuration = 3000;
        this.timeout = 12000;
    }

    @Override
    public final void update(final int n) {
        // ignore large frame gaps so the logos are not skipped
        final int n2 = (n > 300) ? 0 : n;
        super.update(n2);
        if (this.elapsed < 0) {
            this.elapsed = 0;
        }
        else {
            this.elapsed += n2;
        }
        final Widget widget = (Widget)this.itemsByName.get("logo_ea");
        final Widget widget2 = (Widget)this.itemsByName.get("logo_hasbro");
        final Widget widget3 = (Widget)this.itemsByName.get("logo_splash");
        widget.visible = (this.elapsed <= this.logoDuration);
        widget2.visible = (this.elapsed > this.logoDuration && this.elapsed <= 2 * this.logoDuration);
        widget3.visible = (this.elapsed > 2 * this.logoDuration);
        if (super.phase == 1 && this.elapsed > this.timeout) {
            if (((GameScreenManager)super.handler).game.getState() == 1) {
                super.handler.current_menu = null;
                super.handler.requestScreen("soundprompt");
            }
        }
    }

    @Override
    public final boolean handleKey(final InputEvent inputEvent) {
        return false;
    }

    @Override
    public final void onShow() {
        int n = super.handler.game.settings.language;
        final String property = SDKMIDlet.getProperty("Force-Locale");
        if (property != null) {
            if (property.equals("ru")) {
                n = 1;
            }
            else if (property.equals("pl")) {
                n = 0;
            }
        }
        if (this.itemsByName.containsKey("t3subtitle")) {
            final Widget widget = (Widget)this.itemsByName.get("t3subtitle");
            widget.frame = (short)(n + 1);
        }
        if (this.itemsByName.containsKey("three")) {
            final Widget widget2 = (Widget)this.itemsByName.get("three");
            widget2.visible = true;
        }
        if (this.itemsByName.containsKey("teeem")) {
            final Widget widget3 = (Widget)this.itemsByName.get("teeem");
            widget3.frame = 1;
            widget3.visible = super.handler.game.teemVisible;
        }
    }

    @Override
    public final void loadFonts() {
    }
}
