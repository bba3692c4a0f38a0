package unnamed;

import java.util.Vector;

public final class SoundPromptScreen extends BaseScreen implements Displayable
{
    public SoundPromptScreen(final ScreenManager screenManager) {
        super(screenManager);
        super.paused = true;
        new Vector();
        final int[] labelMap = { 4, 1, 2, 8, 1, 8 };
        Storage.getText(76, null);
    }

    @Override
    public final void onShow() {
        final Widget widget = (Widget)this.itemsByName.get("soundprompt_text");
        widget.text = Storage.getText(230, null);
        widget.layout();
        ((Widget)this.itemsByName.get("SOUND")).text = Storage.getText(227, null);
        this.setSoftKeys(0, 1);
        this.setCommand("enable_sound", "disable_sound", "disable_sound");
        super.onShow();
    }

    @Override
    public final boolean isInteractive() {
        return false;
    }

    @Override
    public final boolean handleKey(final InputEvent inputEvent) {
        if (super.phase != 1) {
            return false;
        }
        if (inputEvent.state == 1) {
            if (inputEvent.key == 32 || inputEvent.key == 16) {
                this.handler.game.settings.soundOn = true;
                this.handler.game.saveSettings();
            }
            else if (inputEvent.key == 64) {
                this.handler.game.settings.soundOn = false;
                this.handler.game.saveSettings();
            }
        }
        return super.handleKey(inputEvent);
    }

    @Override
    public final boolean handleCommand(final Widget widget, final String s) {
        if (s.equals("enable_sound")) {
            this.handler.game.settings.soundOn = true;
            this.handler.game.saveSettings();
        }
        else if (s.equals("disable_sound")) {
            this.handler.game.settings.soundOn = false;
            this.handler.game.saveSettings();
        }
        else if (widget != null) {
            widget.name.equals("frame");
        }
        return super.handleCommand(widget, s);
    }

    public final void paint(final Graphics2 g, final int n, final int n2, final int n3) {
        super.paint(g, n, n2, n3);
    }
}
