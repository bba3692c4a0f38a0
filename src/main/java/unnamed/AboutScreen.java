package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class AboutScreen extends BaseScreen implements Displayable {
    private int helpMode;
    private int scrollDir;
    private long holdTime;

    public AboutScreen(final ScreenManager manager) {
        super(manager);
    }

    @Override
    public final void onShow() {
        super.phase = 0;
        this.scrollDir = 0;
        final Widget value;
        (value = (Widget) this.itemsByName.get("fnt_sml")).text = Storage.getText(9, (RichText) null);
        ((Widget) this.itemsByName.get("HELP/ABOUT")).text = Storage.getText(78, (RichText) null);
        value.parent.layout();
        this.paused = true;
        this.focusedWidget = (Widget) this.itemsByName.get("arrows");
        this.focusedWidget.propagateFocus();
        this.setSoftKeys(11, 2);
        this.setCommand("", "back", "back");
        super.onShow();
    }

    @Override
    public final boolean isBlocking() {
        if (super.handler.menu_stack.peek() != null) {
            return ((BaseScreen) super.handler.menu_stack.peek()).isBlocking();
        }
        return false;
    }

    @Override
    public final void onResume() {
        this.scrollDir = 0;
    }

    @Override
    public final boolean handleKey(final InputEvent event) {
        if (super.phase != 1) {
            return false;
        }
        if ((event.key != 64 && event.key != 524288) || event.state != 1) {
            if (event.key == 1 && event.state == 0) {
                this.scrollDir = 1;
                this.holdTime = 0L;
            } else if (event.key == 2 && event.state == 0) {
                this.scrollDir = -1;
                this.holdTime = 0L;
            } else if ((event.key == 1 || event.key == 2) && event.state == 1) {
                // releasing the key after a short press nudges the text a few more steps
                if (this.holdTime < 500L) {
                    ((Widget) this.itemsByName.get("textbox")).scrollOffset += (long) (this.scrollDir * 5);
                }
                this.scrollDir = 0;
            }
            final Widget right = (Widget) this.itemsByName.get("arrow_sm_r");
            final Widget left = (Widget) this.itemsByName.get("arrow_sm_l");
            if (event.key == 8 && event.state == 0) {
                right.clearFocus();
            } else if (event.key == 4 && event.state == 0) {
                left.clearFocus();
            } else if (event.key == 8 && event.state == 1) {
                right.propagateFocus();
            } else if (event.key == 4 && event.state == 1) {
                left.propagateFocus();
            }
            return super.handleKey(event);
        }
        super.handler.popMenu();
        return true;
    }

    @Override
    public final void update(final int delta) {
        this.holdTime += delta;
        final Widget textBox = (Widget) this.itemsByName.get("textbox");
        final Widget value = (Widget) this.itemsByName.get("fnt_sml");
        if (Game.fromFixed(textBox.scrollOffset) >= textBox.height - value.getPreferredHeight() && textBox.scrollOffset <= 0L) {
            textBox.scrollOffset += this.scrollDir * (delta / 10 << 8);
        }
        if (textBox.scrollOffset > 0L) {
            textBox.scrollOffset = 0L;
        }
        if (value.getPreferredHeight() > textBox.height && Game.fromFixed(textBox.scrollOffset) < textBox.height - value.getPreferredHeight()) {
            textBox.scrollOffset = -Game.toFixed(value.getPreferredHeight() - textBox.height);
        }
        super.update(delta);
    }

    @Override
    public final boolean handleCommand(final Widget widget, final String s) {
        if (s.equals("toggle helpabout")) {
            this.helpMode = (this.helpMode == 0) ? 1 : 0;
            final Widget value = (Widget) this.itemsByName.get("fnt_sml");
            final Widget title = (Widget) this.itemsByName.get("HELP/ABOUT");
            value.text = null;
            System.gc();
            value.text = Storage.getText((this.helpMode == 0) ? 9 : 5, (RichText) null);
            title.text = Storage.getText((this.helpMode == 0) ? 78 : 17, (RichText) null);
            if (this.helpMode == 1) {
                final String version = SDKMIDlet.getProperty("MIDlet-Version");
                value.text = value.text.append(new RichText(version));
            }
            final Widget textBox;
            (textBox = (Widget) this.itemsByName.get("textbox")).scrollOffset = 0L;
            textBox.layout();
            return true;
        }
        return super.handleCommand(widget, s);
    }

    public final void onChildScroll(final Widget widget, final int top) {
        widget.layout();
        final int trackHeight = top + widget.getHeight() - top;
        final int thumbHeight = widget.getHeight() * trackHeight / widget.contentHeight;
        final int scrollRange = widget.contentHeight - widget.getHeight();
        final int thumbY = top + (trackHeight - thumbHeight) * -(int) Game.fromFixed(widget.scrollOffset) / scrollRange;
        final Widget value = (Widget) this.itemsByName.get("fillrect");
        if (this.phase == 1) {
            value.posY = (short) thumbY;
        }
        value.height = (short) thumbHeight;
    }
}
