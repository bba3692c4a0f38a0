/*
 * Pause menu with two modes chosen by game state 3. In state 3, onShow leaves paused as it is, and
 * resume and restart go straight to the engine through onStart and restart. In any other state the
 * screen pauses, and those actions play sound 101 and pop the menu; restart also sets
 * requestPending on the GameScreenManager. onShow focuses "btn_resume" if nothing is focused,
 * localizes every label and prompt, and shows "bg_scroller" only when not paused. The prompt
 * commands swap soft keys and command sets. Each update highlights the focused entry and scrolls
 * "centerbox" inside "scroll_mask".
 */
package unnamed;

public final class PauseScreen extends BaseScreen implements Displayable
{
    public PauseScreen(final ScreenManager screenManager) {
        super(screenManager);
    }

    public final void clearFocus() {
        // With focus cleared, the next onShow focuses "btn_resume" again.
        this.focusedWidget = null;
    }

    public final void onShow() {
        if (this.focusedWidget == null) {
            this.focusedWidget = (Widget)this.itemsByName.get("btn_resume");
            this.focusedWidget.propagateFocus();
        }
        if (this.handler.game.getState() != 3) {
            super.paused = true;
        }
        this.setButtonText("btn_resume", 161);
        this.setButtonText("btn_restart", 159);
        this.setButtonText("btn_sound", 227);
        this.setButtonText("btn_vibration", 248);
        this.setButtonText("btn_help", 79);
        this.setButtonText("btn_exit", 154);
        ((Widget)this.itemsByName.get("PAUSED")).text = Storage.getText(132, null);
        final Widget restartText = (Widget)this.itemsByName.get("restart_text");
        restartText.text = Storage.getText(160, null);
        restartText.layout();
        ((Widget)this.itemsByName.get("RESTART?")).text = Storage.getText(159, null);
        ((Widget)this.itemsByName.get("QUIT")).text = Storage.getText(154, null);
        final Widget quitText = (Widget)this.itemsByName.get("quit_text");
        quitText.text = Storage.getText(155, null);
        quitText.layout();
        if (this.itemsByName.containsKey("bg_scroller")) {
            ((Widget)this.itemsByName.get("bg_scroller")).visible = !super.paused;
        }
        this.refreshToggles();
        // Resume state: all three soft commands map to "none" or "resume".
        this.setSoftKeys(0, 1);
        this.setCommand("none", "resume", "resume");
        super.onShow();
    }

    private void setButtonText(final String buttonName, final int textId) {
        if (this.itemsByName.containsKey(buttonName)) {
            final Widget label = (Widget)((Widget)this.itemsByName.get(buttonName)).children.elementAt(0);
            label.text = Storage.getText(textId, null);
        }
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        if (super.phase != 1) {
            return false;
        }
        boolean handled = super.handleKey(event);
        // An unhandled press of key 64 or 524288 acts as resume and is always consumed.
        if (!handled && (event.key == 64 || event.key == 524288) && event.state == 1) {
            if (this.handler.game.getState() == 3) {
                this.handler.game.getEngine().onStart();
            }
            else {
                // Only this key path checks soundOn before sound 101; the resume command below
                // plays it regardless.
                if (this.handler.game.settings.soundOn) {
                    this.handler.game.playSound(101);
                }
                this.handler.popMenu();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public final boolean isInteractive() {
        return false;
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        if (command.equals("exit")) {
            if (this.handler.game.getState() != 3) {
                this.handler.game.playSound(101);
            }
            // Sets exit code 2, then asks the GameScreenManager to restart the game; the command
            // returns without reaching the base handler.
            this.handler.game.setExitCode(2);
            ((GameScreenManager)this.handler).restartGame();
            return true;
        }
        if (command.equals("resume")) {
            if (this.handler.game.getState() == 3) {
                this.handler.game.getEngine().onStart();
            }
            else {
                this.handler.game.playSound(101);
                this.handler.popMenu();
            }
            return true;
        }
        if (command.equals("restart")) {
            if (this.handler.game.getState() == 3) {
                this.handler.game.getEngine().restart();
            }
            else {
                ((GameScreenManager)this.handler).requestPending = true;
                this.handler.game.playSound(101);
                this.handler.popMenu();
            }
        }
        else {
            if (command.equals("toggle sound")) {
                this.handler.game.settings.toggleSound();
                // Sound 104 plays after the toggle, whichever way it went.
                this.handler.game.playSound(104);
                this.refreshToggles();
                return true;
            }
            if (command.equals("toggle vibration")) {
                this.handler.game.settings.toggleVibration();
                if (this.handler.game.settings.vibrationOn) {
                    this.handler.game.vibrate();
                }
                this.refreshToggles();
                return true;
            }
            if (command.equals("show restartprompt")) {
                this.setSoftKeys(0, 1);
                this.setCommand("restart", "hide restartprompt", "hide restartprompt");
            }
            else if (command.equals("show quitprompt")) {
                this.setSoftKeys(0, 1);
                this.setCommand("exit", "hide quitprompt", "hide quitprompt");
            }
            else if (command.equals("hide restartprompt") || command.equals("hide quitprompt")) {
                // Both hide commands restore the resume soft keys and command set.
                this.setSoftKeys(0, 1);
                this.setCommand("none", "resume", "resume");
            }
        }
        return super.handleCommand(item, command);
    }

    private void refreshToggles() {
        final SettingsStore settings = this.handler.game.settings;
        // Uses the labels "Sound" and "Vibration"; either may be missing, so each is null-checked.
        final Widget soundLabel = (Widget)this.itemsByName.get("Sound");
        if (soundLabel != null) {
            soundLabel.text = Storage.getText(settings.soundOn ? 229 : 228, null);
        }
        final Widget vibrationLabel = (Widget)this.itemsByName.get("Vibration");
        if (vibrationLabel != null) {
            vibrationLabel.text = Storage.getText(settings.vibrationOn ? 250 : 249, null);
        }
    }

    @Override
    public final void update(final int dt) {
        super.update(dt);
        final Widget centerBox = (Widget)this.itemsByName.get("centerbox");
        // Starts at 0 and skips entries without a "fillrect", so non-button children are left
        // alone.
        for (int i = 0; i < centerBox.children.size(); ++i) {
            final Widget entry = (Widget)centerBox.children.elementAt(i);
            if (entry.properties.containsKey("fillrect")) {
                final Widget fillRect = (Widget)entry.properties.get("fillrect");
                fillRect.visible = fillRect.focused;
            }
        }
        if (this.itemsByName.containsKey("scroll_mask")) {
            final Widget scrollMask = (Widget)this.itemsByName.get("scroll_mask");
            final Widget upArrow = (Widget)this.itemsByName.get("up_triangle");
            final Widget downArrow = (Widget)this.itemsByName.get("down_triangle");
            upArrow.visible = (centerBox.posY < 0);
            downArrow.visible = (centerBox.posY + centerBox.getHeight() > scrollMask.getHeight());
            // keep the focused entry inside the visible area
            if (this.focusedWidget.posY + centerBox.posY < 0) {
                // Puts the focused entry's top at half its height within the mask; for example,
                // posY 60 and height 30 give centerbox.posY -45, so its top lands at row 15.
                centerBox.posY = (short)(-this.focusedWidget.posY + this.focusedWidget.getHeight() / 2);
            }
            else if (this.focusedWidget.posY + this.focusedWidget.getHeight() / 2 + centerBox.posY >= scrollMask.getHeight()) {
                // Puts the focused entry's middle on the mask's last row, at its height minus 1.
                centerBox.posY = (short)(scrollMask.getHeight() - this.focusedWidget.posY - this.focusedWidget.getHeight() / 2 - 1);
            }
        }
    }
}
