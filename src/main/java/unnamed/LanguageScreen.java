/*
 * Lets the player pick one of two languages, either on first run or from a menu. onShow relabels
 * the entries in the current locale and always moves focus to "btn_polish". It also records in
 * openedFromOptions whether game state was anything but 1. That flag sets the soft keys and the
 * way out. When it is set, back keys and a choice pop the menu. When it is clear, back keys are
 * not taken here, and a choice clears the current menu and requests "frontend".
 */
package unnamed;

public final class LanguageScreen extends BaseScreen implements Displayable
{
    /**
     * Recomputed on every onShow from the game state; true for any state other than 1.
     */
    private boolean openedFromOptions;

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
            this.openedFromOptions = true;
            this.setSoftKeys(0, 2);
        }
        else {
            this.openedFromOptions = false;
            this.setSoftKeys(0, 11);
        }
        super.onShow();
    }

    public final void update(final int dt) {
        super.update(dt);
        final Widget centerBox = (Widget)this.itemsByName.get("centerbox");
        // Starts at 1, so the first child of "centerbox" never has its highlight toggled; children
        // without a "fillrect" are skipped.
        for (int i = 1; i < centerBox.children.size(); ++i) {
            final Widget entry = (Widget)centerBox.children.elementAt(i);
            if (entry.properties.containsKey("fillrect")) {
                final Widget fillRect = (Widget)entry.properties.get("fillrect");
                fillRect.visible = fillRect.focused;
            }
        }
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        if (super.phase != 1) {
            return false;
        }
        boolean handled = super.handleKey(event);
        if (!handled && (event.key == 64 || event.key == 524288) && event.state == 1 && this.openedFromOptions) {
            this.handler.popMenu();
            handled = true;
        }
        return handled;
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        if (command.startsWith("setlang")) {
            int language;
            // Any setlang command that does not end in "russian" selects locale index 0.
            if (command.endsWith("russian")) {
                language = 1;
            }
            else {
                language = 0;
            }
            Storage.setLocaleIndex(language);
            this.handler.game.settings.language = language;
            this.handler.game.settings.save();
            // Re-running onShow relabels the widgets in the newly set locale before the screen
            // leaves.
            this.onShow();
            if (this.focusedWidget != null) {
                this.focusedWidget.clearFocus();
            }
            if (!this.openedFromOptions) {
                this.handler.game.settings.save();
                this.handler.current_menu = null;
                this.handler.requestScreen("frontend");
            }
            else {
                this.handler.popMenu();
            }
            return true;
        }
        return super.handleCommand(item, command);
    }
}
