package unnamed;

public final class PauseScreen extends BaseScreen implements Displayable
{
    public PauseScreen(final ScreenManager screenManager) {
        super(screenManager);
    }

    public final void clearFocus() {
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
        final Widget widget = (Widget)this.itemsByName.get("restart_text");
        widget.text = Storage.getText(160, null);
        widget.layout();
        ((Widget)this.itemsByName.get("RESTART?")).text = Storage.getText(159, null);
        ((Widget)this.itemsByName.get("QUIT")).text = Storage.getText(154, null);
        final Widget widget2 = (Widget)this.itemsByName.get("quit_text");
        widget2.text = Storage.getText(155, null);
        widget2.layout();
        if (this.itemsByName.containsKey("bg_scroller")) {
            ((Widget)this.itemsByName.get("bg_scroller")).visible = !super.paused;
        }
        this.refreshToggles();
        this.setSoftKeys(0, 1);
        this.setCommand("none", "resume", "resume");
        super.onShow();
    }

    private void setButtonText(final String s, final int n) {
        if (this.itemsByName.containsKey(s)) {
            final Widget element = (Widget)((Widget)this.itemsByName.get(s)).children.elementAt(0);
            element.text = Storage.getText(n, null);
        }
    }

    @Override
    public final boolean handleKey(final InputEvent inputEvent) {
        if (super.phase != 1) {
            return false;
        }
        boolean b = super.handleKey(inputEvent);
        if (!b && (inputEvent.key == 64 || inputEvent.key == 524288) && inputEvent.state == 1) {
            if (this.handler.game.getState() == 3) {
                this.handler.game.getEngine().onStart();
            }
            else {
                if (this.handler.game.settings.soundOn) {
                    this.handler.game.playSound(101);
                }
                this.handler.popMenu();
            }
            b = true;
        }
        return b;
    }

    @Override
    public final boolean isInteractive() {
        return false;
    }

    @Override
    public final boolean handleCommand(final Widget widget, final String s) {
        if (s.equals("exit")) {
            if (this.handler.game.getState() != 3) {
                this.handler.game.playSound(101);
            }
            this.handler.game.setExitCode(2);
            ((GameScreenManager)this.handler).restartGame();
            return true;
        }
        if (s.equals("resume")) {
            if (this.handler.game.getState() == 3) {
                this.handler.game.getEngine().onStart();
            }
            else {
                this.handler.game.playSound(101);
                this.handler.popMenu();
            }
            return true;
        }
        if (s.equals("restart")) {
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
            if (s.equals("toggle sound")) {
                this.handler.game.settings.toggleSound();
                this.handler.game.playSound(104);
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
            if (s.equals("show restartprompt")) {
                this.setSoftKeys(0, 1);
                this.setCommand("restart", "hide restartprompt", "hide restartprompt");
            }
            else if (s.equals("show quitprompt")) {
                this.setSoftKeys(0, 1);
                this.setCommand("exit", "hide quitprompt", "hide quitprompt");
            }
            else if (s.equals("hide restartprompt") || s.equals("hide quitprompt")) {
                this.setSoftKeys(0, 1);
                this.setCommand("none", "resume", "resume");
            }
        }
        return super.handleCommand(widget, s);
    }

    private void refreshToggles() {
        final SettingsStore settings = this.handler.game.settings;
        final Widget widget = (Widget)this.itemsByName.get("Sound");
        if (widget != null) {
            widget.text = Storage.getText(settings.soundOn ? 229 : 228, null);
        }
        final Widget widget2 = (Widget)this.itemsByName.get("Vibration");
        if (widget2 != null) {
            widget2.text = Storage.getText(settings.vibrationOn ? 250 : 249, null);
        }
    }

    @Override
    public final void update(final int n) {
        super.update(n);
        final Widget widget = (Widget)this.itemsByName.get("centerbox");
        for (int i = 0; i < widget.children.size(); ++i) {
            final Widget widget2 = (Widget)widget.children.elementAt(i);
            if (widget2.properties.containsKey("fillrect")) {
                final Widget widget3 = (Widget)widget2.properties.get("fillrect");
                widget3.visible = widget3.focused;
            }
        }
        if (this.itemsByName.containsKey("scroll_mask")) {
            final Screen screen = this;
            final Widget widget4 = (Widget)screen.itemsByName.get("centerbox");
            final Widget widget5 = (Widget)screen.itemsByName.get("scroll_mask");
            final Widget widget6 = (Widget)screen.itemsByName.get("up_triangle");
            final Widget widget7 = (Widget)screen.itemsByName.get("down_triangle");
            widget6.visible = (widget4.posY < 0);
            widget7.visible = (widget4.posY + widget4.getHeight() > widget5.getHeight());
            // keep the focused entry inside the visible area
            if (screen.focusedWidget.posY + widget4.posY < 0) {
                widget4.posY = (short)(-screen.focusedWidget.posY + screen.focusedWidget.getHeight() / 2);
            }
            else if (screen.focusedWidget.posY + screen.focusedWidget.getHeight() / 2 + widget4.posY >= widget5.getHeight()) {
                widget4.posY = (short)(widget5.getHeight() - screen.focusedWidget.posY - screen.focusedWidget.getHeight() / 2 - 1);
            }
        }
    }
}
