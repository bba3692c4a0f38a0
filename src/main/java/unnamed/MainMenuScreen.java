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
        final Widget widget = (Widget)this.itemsByName.get("exit_prompt_text");
        widget.text = Storage.getText(71, null);
        widget.layout();
        ((Widget)this.itemsByName.get("EXIT GAME?")).text = Storage.getText(70, null);
        super.paused = true;
        this.setSoftKeys(0, 3);
        this.setCommand("play", "show exitprompt", "show exitprompt");
        if (this.itemsByName.containsKey("title")) {
            final Widget widget2 = (Widget)this.itemsByName.get("title");
            widget2.text = Storage.getText(261, null);
            widget2.layout();
        }
        if (this.focusedWidget == null) {
            this.focusedWidget = (Widget)this.itemsByName.get("newgame_btn");
            this.focusedWidget.propagateFocus();
        }
        if (this.itemsByName.containsKey("t3subtitle")) {
            final Widget widget3 = (Widget)this.itemsByName.get("t3subtitle");
            widget3.frame = (short)(this.handler.game.settings.language + 1);
        }
        if (this.itemsByName.containsKey("three")) {
            final Widget widget4 = (Widget)this.itemsByName.get("three");
            widget4.visible = true;
        }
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
        if (this.itemsByName.containsKey("scroll_mask")) {
            final Screen screen = this;
            final Widget widget3 = (Widget)screen.itemsByName.get("buttons");
            final Widget widget4 = (Widget)screen.itemsByName.get("scroll_mask");
            final Widget widget5 = (Widget)screen.itemsByName.get("up_triangle");
            final Widget widget6 = (Widget)screen.itemsByName.get("down_triangle");
            widget5.visible = (widget3.posY < 0);
            widget6.visible = (widget3.posY + widget3.getHeight() > widget4.getHeight());
            // keep the focused button inside the visible area
            if (screen.focusedWidget.posY + widget3.posY < 0) {
                widget3.posY = (short)(-screen.focusedWidget.posY + screen.focusedWidget.getHeight() / 2);
            }
            else if (screen.focusedWidget.posY + screen.focusedWidget.getHeight() / 2 + widget3.posY >= widget4.getHeight()) {
                widget3.posY = (short)(widget4.getHeight() - screen.focusedWidget.posY - screen.focusedWidget.getHeight() / 2 - 1);
            }
        }
    }

    @Override
    public final boolean handleKey(final InputEvent inputEvent) {
        if (super.phase != 1) {
            return false;
        }
        boolean b = super.handleKey(inputEvent);
        if (inputEvent.key == 64 && inputEvent.state == 1 && !b) {
            final Widget widget = (Widget)this.itemsByName.get("exitprompt");
            if (!widget.visible) {
                super.pushWidget(widget);
                this.setSoftKeys(0, 1);
                this.setCommand("exit", "hide exitprompt", "hide exitprompt");
            }
            b = true;
        }
        return b;
    }

    @Override
    public final boolean handleCommand(final Widget widget, final String s) {
        if (s.equals("play")) {
            if (this.handler.game.highScores.lastId >= 0) {
                this.handler.requestScreen("hub");
            }
            else {
                this.handler.game.highScores.lastId = 0;
                this.handler.game.setLevel(0);
                this.handler.game.startLevel();
            }
        }
        else if (s.equals("exit")) {
            SDKMIDlet.stopRunning();
        }
        else if (s.equals("show exitprompt")) {
            this.setSoftKeys(0, 1);
            this.setCommand("exit", "hide exitprompt", "hide exitprompt");
        }
        else if (s.equals("hide exitprompt")) {
            this.setSoftKeys(0, 3);
            this.setCommand("play", "show exitprompt", "show exitprompt");
        }
        return super.handleCommand(widget, s);
    }

    @Override
    public final void loadFonts() {
        if (!this.handler.image_cache.containsKey("fnt_med_green")) {
            final byte[] bytes = PackedResourceStream.loadBytes(93);
            final Bitmap sprite = PackedResourceStream.loadImage(94);
            this.handler.image_cache.put("fnt_med_green", new CacheEntry(new FontHandle(Storage.packFontData(sprite, bytes)), sprite));
        }
    }

    private void setButtonText(final String s, final int n) {
        if (this.itemsByName.containsKey(s)) {
            final Widget element = (Widget)((Widget)this.itemsByName.get(s)).children.elementAt(0);
            element.text = Storage.getText(n, null);
        }
    }
}
