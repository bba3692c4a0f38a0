/*
 * Runs the main menu and its exit prompt. onShow localizes the button labels and prompt texts and
 * sets the menu soft keys and commands. It focuses "newgame_btn" only when nothing is focused yet.
 * Each update highlights the focused button and, when a "scroll_mask" exists, scrolls the
 * "buttons" column to keep focus visible and shows the arrows. Commands switch soft keys and
 * command sets between the menu and the exit prompt, start play, or stop the MIDlet. loadFonts
 * caches the "fnt_med_green" font once.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class MainMenuScreen extends BaseScreen implements Displayable
{
    public MainMenuScreen(final ScreenManager screenManager) {
        super(screenManager);
    }

    @Override
    public final void onShow() {
        this.setButtonText("newgame_btn", 133);
        this.setButtonText("moregames_btn", 107);
        this.setButtonText("options_btn", 131);
        this.setButtonText("helpabout_btn", 79);
        this.setButtonText("highscore_btn", 80);
        this.setButtonText("exit_btn", 70);
        final Widget exitPromptText = (Widget)this.itemsByName.get("exit_prompt_text");
        exitPromptText.text = Storage.getText(71, null);
        exitPromptText.layout();
        ((Widget)this.itemsByName.get("EXIT GAME?")).text = Storage.getText(70, null);
        super.paused = true;
        this.setSoftKeys(0, 3);
        // Menu state: the primary command is play, and both others open the exit prompt.
        this.setCommand("play", "show exitprompt", "show exitprompt");
        if (this.itemsByName.containsKey("title")) {
            final Widget title = (Widget)this.itemsByName.get("title");
            title.text = Storage.getText(261, null);
            title.layout();
        }
        // Existing focus is kept across re-shows, so returning to the menu keeps the last focused
        // button.
        if (this.focusedWidget == null) {
            this.focusedWidget = (Widget)this.itemsByName.get("newgame_btn");
            this.focusedWidget.propagateFocus();
        }
        if (this.itemsByName.containsKey("t3subtitle")) {
            final Widget subtitle = (Widget)this.itemsByName.get("t3subtitle");
            subtitle.frame = (short)(this.handler.game.settings.language + 1);
        }
        if (this.itemsByName.containsKey("three")) {
            final Widget three = (Widget)this.itemsByName.get("three");
            three.visible = true;
        }
        super.onShow();
    }

    @Override
    public final void update(final int dt) {
        super.update(dt);
        final Widget buttons = (Widget)this.itemsByName.get("buttons");
        for (int i = 0; i < buttons.children.size(); ++i) {
            final Widget fillRect = (Widget)((Widget)buttons.children.elementAt(i)).properties.get("fillrect");
            // The highlight rectangle of each button is visible only while it is focused.
            fillRect.visible = fillRect.focused;
        }
        if (this.itemsByName.containsKey("scroll_mask")) {
            final Widget scrollMask = (Widget)this.itemsByName.get("scroll_mask");
            final Widget upArrow = (Widget)this.itemsByName.get("up_triangle");
            final Widget downArrow = (Widget)this.itemsByName.get("down_triangle");
            // Each arrow shows only when the column extends past that edge of the mask.
            upArrow.visible = (buttons.posY < 0);
            downArrow.visible = (buttons.posY + buttons.getHeight() > scrollMask.getHeight());
            // keep the focused button inside the visible area
            if (this.focusedWidget.posY + buttons.posY < 0) {
                // Puts the focused button's top at half its height; for example, posY 80 and
                // height 20 give buttons.posY -70, so its top lands at row 10.
                buttons.posY = (short)(-this.focusedWidget.posY + this.focusedWidget.getHeight() / 2);
            }
            else if (this.focusedWidget.posY + this.focusedWidget.getHeight() / 2 + buttons.posY >= scrollMask.getHeight()) {
                // Puts the button's middle on the mask's last row; for example, mask 100, posY 120
                // and height 20 give 100-120-10-1 = -31, so the middle lands at 120+10-31 = 99.
                buttons.posY = (short)(scrollMask.getHeight() - this.focusedWidget.posY - this.focusedWidget.getHeight() / 2 - 1);
            }
        }
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        if (super.phase != 1) {
            return false;
        }
        boolean handled = super.handleKey(event);
        // Only an unhandled press of key 64 opens the exit prompt; if the prompt is already
        // visible, the key is still consumed.
        if (event.key == 64 && event.state == 1 && !handled) {
            final Widget exitPrompt = (Widget)this.itemsByName.get("exitprompt");
            if (!exitPrompt.visible) {
                super.pushWidget(exitPrompt);
                this.setSoftKeys(0, 1);
                this.setCommand("exit", "hide exitprompt", "hide exitprompt");
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        if (command.equals("play")) {
            // A negative lastUnlocked sets it to 0 and starts level 0 directly; later plays then
            // go to the hub.
            if (this.handler.game.highScores.lastUnlocked >= 0) {
                this.handler.requestScreen("hub");
            }
            else {
                this.handler.game.highScores.lastUnlocked = 0;
                this.handler.game.setLevel(0);
                this.handler.game.startLevel();
            }
        }
        else if (command.equals("exit")) {
            SDKMIDlet.stopRunning();
        }
        else if (command.equals("show exitprompt")) {
            // Exit-prompt state: the primary command exits, and both others hide the prompt.
            this.setSoftKeys(0, 1);
            this.setCommand("exit", "hide exitprompt", "hide exitprompt");
        }
        else if (command.equals("hide exitprompt")) {
            this.setSoftKeys(0, 3);
            this.setCommand("play", "show exitprompt", "show exitprompt");
        }
        // Every command, handled above or not, is also passed to the base handler, whose result is
        // returned.
        return super.handleCommand(item, command);
    }

    @Override
    public final void loadFonts() {
        // The font bytes and sprite are loaded only when the cache lacks the key; later calls do
        // nothing.
        if (!this.handler.image_cache.containsKey("fnt_med_green")) {
            final byte[] bytes = PackedResourceStream.loadBytes(93);
            final Bitmap sprite = PackedResourceStream.loadImage(94);
            this.handler.image_cache.put("fnt_med_green", new CacheEntry(new FontHandle(Storage.packFontData(sprite, bytes)), sprite));
        }
    }

    /**
     * Sets the text of the named button's first child; names missing from itemsByName are skipped
     * silently.
     */
    private void setButtonText(final String buttonName, final int textId) {
        if (this.itemsByName.containsKey(buttonName)) {
            final Widget label = (Widget)((Widget)this.itemsByName.get(buttonName)).children.elementAt(0);
            label.text = Storage.getText(textId, null);
        }
    }
}
