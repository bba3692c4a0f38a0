package unnamed;

public final class LanguageScreen extends BaseScreen implements Displayable
{
    private boolean isFirstRun;

    public LanguageScreen(final ScreenManager screenManager) {
        super(screenManager);
        super.paused = true;
    }

    public final boolean isInteractive() {
        return true;
    }

    public final void onShow() {
        if (this.focusedWidget != null) {
            this.focusedWidget.clearFocus();
        }
        ((Widget)this.itemsByName.get("Polski")).text = Storage.getText(280, null);
        ((Widget)this.itemsByName.get("Pycck$")).text = Storage.getText(281, null);
        ((Widget)this.itemsByName.get("LANGUAGE")).text = Storage.getText(85, null);
        this.focusedWidget = (Widget)this.itemsByName.get("btn_polish");
        this.focusedWidget.propagateFocus();
        if (this.handler.game.getState() != 1) {
            this.isFirstRun = true;
            this.setSoftKeys(0, 2);
        }
        else {
            this.isFirstRun = false;
            this.setSoftKeys(0, 11);
        }
        super.onShow();
    }

    public final void update(final int n) {
        super.update(n);
        final Widget widget = (Widget)this.itemsByName.get("centerbox");
        for (int i = 1; i < widget.children.size(); ++i) {
            final Widget widget2 = (Widget)widget.children.elementAt(i);
            if (widget2.properties.containsKey("fillrect")) {
                final Widget widget3 = (Widget)widget2.properties.get("fillrect");
                widget3.visible = widget3.focused;
            }
        }
    }

    @Override
    public final boolean handleKey(final InputEvent inputEvent) {
        if (super.phase != 1) {
            return false;
        }
        boolean b = super.handleKey(inputEvent);
        if (!b && (inputEvent.key == 64 || inputEvent.key == 524288) && inputEvent.state == 1 && this.isFirstRun) {
            this.handler.popMenu();
            b = true;
        }
        return b;
    }

    @Override
    public final boolean handleCommand(final Widget widget, final String s) {
        if (s.startsWith("setlang")) {
            int n;
            if (s.endsWith("russian")) {
                n = 1;
            }
            else {
                int n2 = 0;
                s.endsWith("polish");
                n = n2;
            }
            Storage.setLocaleIndex(n);
            this.handler.game.settings.language = n;
            this.handler.game.settings.save();
            this.onShow();
            if (this.focusedWidget != null) {
                this.focusedWidget.clearFocus();
            }
            if (!this.isFirstRun) {
                this.handler.game.settings.save();
                this.handler.current_menu = null;
                this.handler.requestScreen("frontend");
            }
            else {
                this.handler.popMenu();
            }
            return true;
        }
        return super.handleCommand(widget, s);
    }
}
