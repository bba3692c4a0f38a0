/*
 * Asks at startup whether sound should be on. onShow localizes the prompt, sets soft keys, and
 * makes "enable_sound" the primary command and "disable_sound" the other two. A press in phase 1
 * with event state 1 sets soundOn: true for keys 32 or 16, false for 64. The matching commands do
 * the same, and each of these saves settings before the base handler runs.
 */
package unnamed;

public final class SoundPromptScreen extends BaseScreen implements Displayable
{
    public SoundPromptScreen(final ScreenManager screenManager) {
        super(screenManager);
        super.paused = true;
        Storage.getText(76, null);
    }

    @Override
    public final void onShow() {
        final Widget promptText = (Widget)this.itemsByName.get("soundprompt_text");
        promptText.text = Storage.getText(230, null);
        promptText.layout();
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
    public final boolean handleKey(final InputEvent event) {
        if (super.phase != 1) {
            return false;
        }
        // The choice is stored and saved before the base handler sees the key, and the base
        // handling still runs afterwards.
        if (event.state == 1) {
            if (event.key == 32 || event.key == 16) {
                this.handler.game.settings.soundOn = true;
                this.handler.game.saveSettings();
            }
            else if (event.key == 64) {
                this.handler.game.settings.soundOn = false;
                this.handler.game.saveSettings();
            }
        }
        return super.handleKey(event);
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        // Enabling and disabling write soundOn directly and save through the game, then fall
        // through to the base handler.
        if (command.equals("enable_sound")) {
            this.handler.game.settings.soundOn = true;
            this.handler.game.saveSettings();
        }
        else if (command.equals("disable_sound")) {
            this.handler.game.settings.soundOn = false;
            this.handler.game.saveSettings();
        }
        else if (item != null) {
            item.name.equals("frame");
        }
        return super.handleCommand(item, command);
    }

    public final void paint(final Graphics2 g, final int offsetX, final int offsetY, final int opacity) {
        super.paint(g, offsetX, offsetY, opacity);
    }
}
