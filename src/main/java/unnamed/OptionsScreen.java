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
        final Widget widget = (Widget)this.itemsByName.get("reset_prompt_text");
        widget.text = Storage.getText(158, null);
        widget.layout();
        Widget widget2;
        if ((widget2 = (Widget)this.itemsByName.get("LANGUAGE")) != null) {
            widget2.text = Storage.getText(85, null);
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
    public final void update(final int n) {
        super.update(n);
        final Widget widget = (Widget)this.itemsByName.get("buttons");
        for (int i = 0; i < widget.children.size(); ++i) {
            final Widget widget2 = (Widget)((Widget)widget.children.elementAt(i)).properties.get("fillrect");
            widget2.visible = widget2.focused;
        }
    }

    @Override
    public final boolean handleKey(final InputEvent inputEvent) {
        if (super.phase != 1) {
            return false;
        }
        boolean b = super.handleKey(inputEvent);
        if (!b && inputEvent.key == 64 && inputEvent.state == 1) {
            this.handler.popMenu();
            b = true;
        }
        return b;
    }

    @Override
    public final boolean handleCommand(final Widget widget, final String s) {
        if (s.equals("toggle sound")) {
            this.handler.game.settings.toggleSound();
            if (this.handler.game.settings.soundOn) {
                this.handler.game.playSound(101);
            }
            else {
                this.handler.game.stopSound();
            }
            this.refreshToggles();
            return true;
        }
        if (s.equals("toggle vibration")) {
            this.handler.game.settings.toggleVibration();
            if (this.handler.game.settings.vibrationOn) {
                this.handler.game.vibrate();
            }
            this.refreshToggles();
            return true;
        }
        if (s.equals("show language")) {
            this.handler.requestScreen("language");
        }
        else if (s.equals("show resetprompt")) {
            this.setSoftKeys(0, 1);
            this.setCommand("reset,hide resetprompt", "hide resetprompt", "hide resetprompt");
        }
        else if (s.equals("hide resetprompt")) {
            this.setSoftKeys(0, 2);
            this.setCommand("none", "back", "back");
        }
        else if (s.equals("reset")) {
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
        return super.handleCommand(widget, s);
    }

    private void refreshToggles() {
        final SettingsStore settings = this.handler.game.settings;
        ((Widget)this.itemsByName.get("SOUND")).text = Storage.getText(settings.soundOn ? 229 : 228, null);
        ((Widget)this.itemsByName.get("VIBRATION")).text = Storage.getText(settings.vibrationOn ? 250 : 249, null);
    }
}
