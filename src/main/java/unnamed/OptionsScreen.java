/*
 * Options menu for sound, vibration, language and a progress reset. onShow localizes the labels,
 * shows the current toggle states, sets back soft keys, and focuses "sound_btn" only when nothing
 * is focused. The two toggle commands flip the setting, give feedback, refresh the labels and
 * return without reaching the base handler. Other commands adjust soft keys or commands or open
 * the language screen, then also go to the base handler. The reset command clears high scores and
 * saves both stores.
 */
package unnamed;

public final class OptionsScreen extends BaseScreen implements Displayable
{
    public OptionsScreen(final ScreenManager screenManager) {
        super(screenManager);
    }

    public final void onShow() {
        ((Widget)this.itemsByName.get("OPTIONS")).text = Storage.getText(131, null);
        this.refreshToggles();
        ((Widget)this.itemsByName.get("RESET GAME")).text = Storage.getText(156, null);
        ((Widget)this.itemsByName.get("RESET GAME?")).text = Storage.getText(156, null);
        final Widget resetPromptText = (Widget)this.itemsByName.get("reset_prompt_text");
        resetPromptText.text = Storage.getText(158, null);
        resetPromptText.layout();
        Widget languageLabel;
        // "LANGUAGE" may be absent from the layout, so it is null-checked, unlike the other
        // labels.
        if ((languageLabel = (Widget)this.itemsByName.get("LANGUAGE")) != null) {
            languageLabel.text = Storage.getText(85, null);
        }
        this.setSoftKeys(0, 2);
        this.setCommand("none", "back", "back");
        if (this.focusedWidget == null) {
            this.focusedWidget = (Widget)this.itemsByName.get("sound_btn");
            this.focusedWidget.propagateFocus();
        }
        super.paused = true;
        super.onShow();
    }

    @Override
    public final void update(final int dt) {
        super.update(dt);
        final Widget buttons = (Widget)this.itemsByName.get("buttons");
        for (int i = 0; i < buttons.children.size(); ++i) {
            final Widget fillRect = (Widget)((Widget)buttons.children.elementAt(i)).properties.get("fillrect");
            fillRect.visible = fillRect.focused;
        }
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        if (super.phase != 1) {
            return false;
        }
        boolean handled = super.handleKey(event);
        // An unhandled press of key 64 pops back to the previous menu.
        if (!handled && event.key == 64 && event.state == 1) {
            this.handler.popMenu();
            handled = true;
        }
        return handled;
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        if (command.equals("toggle sound")) {
            this.handler.game.settings.toggleSound();
            // Feedback follows the new state: sound 101 plays when sound is turned on, and any
            // sound stops when it is turned off.
            if (this.handler.game.settings.soundOn) {
                this.handler.game.playSound(101);
            }
            else {
                this.handler.game.stopSound();
            }
            this.refreshToggles();
            // Returning here keeps toggle commands from reaching the base handler.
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
        if (command.equals("show language")) {
            this.handler.requestScreen("language");
        }
        else if (command.equals("show resetprompt")) {
            this.setSoftKeys(0, 1);
            // Prompt state: the primary command string names both reset and hiding the prompt; the
            // other two only hide it.
            this.setCommand("reset,hide resetprompt", "hide resetprompt", "hide resetprompt");
        }
        else if (command.equals("hide resetprompt")) {
            this.setSoftKeys(0, 2);
            this.setCommand("none", "back", "back");
        }
        else if (command.equals("reset")) {
            // Clears unlock progress and top scores, saves them, and sets vibration back to on;
            // the sound setting is kept and only its feedback is replayed.
            this.handler.game.highScores.reset();
            this.handler.game.highScores.clearTopScores();
            this.handler.game.highScores.save();
            this.handler.game.settings.vibrationOn = true;
            this.handler.game.settings.save();
            if (this.handler.game.settings.soundOn) {
                this.handler.game.playSound(101);
            }
            else {
                this.handler.game.stopSound();
            }
            this.refreshToggles();
            this.setCommand("none", "back", "back");
        }
        return super.handleCommand(item, command);
    }

    /**
     * Chooses the on or off text for each toggle from the current settings: 229 or 228 for sound,
     * 250 or 249 for vibration.
     */
    private void refreshToggles() {
        final SettingsStore settings = this.handler.game.settings;
        ((Widget)this.itemsByName.get("SOUND")).text = Storage.getText(settings.soundOn ? 229 : 228, null);
        ((Widget)this.itemsByName.get("VIBRATION")).text = Storage.getText(settings.vibrationOn ? 250 : 249, null);
    }
}
