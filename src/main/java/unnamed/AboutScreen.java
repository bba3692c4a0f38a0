/*
 * Shows a scrollable text page under a title, and on the "toggle helpabout" command swaps it for a
 * second page that ends with the MIDlet-Version property. Up and down key presses set scrollDir.
 * update turns scrollDir into per-frame movement of the textbox's fixed-point scrollOffset and
 * keeps that offset between zero and the negative overflow of the text. onChildScroll sizes and
 * places the "fillrect" thumb from the same offset. A release of key 64 or 524288 pops the screen
 * off the menu stack.
 */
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
        // handleKey ignores all input until the phase reaches 1.
        super.phase = 0;
        this.scrollDir = 0;
        final Widget bodyText;
        (bodyText = (Widget) this.itemsByName.get("fnt_sml")).text = Storage.getText(9, null);
        ((Widget) this.itemsByName.get("HELP/ABOUT")).text = Storage.getText(78, null);
        // The parent is laid out after the new text is set, so the sizes reflect this text.
        bodyText.parent.layout();
        this.paused = true;
        this.focusedWidget = (Widget) this.itemsByName.get("arrows");
        this.focusedWidget.propagateFocus();
        this.setSoftKeys(11, 2);
        this.setCommand("", "back", "back");
        super.onShow();
    }

    @Override
    public final boolean isBlocking() {
        // The screen blocks only if the screen on top of the menu stack does; with an empty stack
        // it does not block.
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
        // Every key except a release of 64 or 524288 goes through this branch; that release pops
        // the screen instead.
        if ((event.key != 64 && event.key != 524288) || event.state != 1) {
            // Key 1 gives a positive direction, which raises scrollOffset toward zero, and key 2
            // lowers it. holdTime restarts on each press so the release can tell a tap from a
            // hold.
            if (event.key == 1 && event.state == 0) {
                this.scrollDir = 1;
                this.holdTime = 0L;
            } else if (event.key == 2 && event.state == 0) {
                this.scrollDir = -1;
                this.holdTime = 0L;
            } else if ((event.key == 1 || event.key == 2) && event.state == 1) {
                // releasing the key after a short press nudges the text a few more steps
                if (this.holdTime < 500L) {
                    ((Widget) this.itemsByName.get("textbox")).scrollOffset += this.scrollDir * 5;
                }
                this.scrollDir = 0;
            }
            final Widget right = (Widget) this.itemsByName.get("arrow_sm_r");
            final Widget left = (Widget) this.itemsByName.get("arrow_sm_l");
            // Each side arrow loses focus while its key is held (8 for right, 4 for left) and
            // regains focus on release.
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
    public final void update(final int dt) {
        // holdTime sums dt since the last up or down press.
        this.holdTime += dt;
        final Widget textBox = (Widget) this.itemsByName.get("textbox");
        final Widget bodyText = (Widget) this.itemsByName.get("fnt_sml");
        // The text moves only while the offset lies between zero and the box height minus the text
        // height. When the text is shorter than the box, that lower bound is positive, so the text
        // never scrolls. The step is (dt / 10) << 8: a dt of 35 gives 3 << 8 = 768 raw units.
        if (Game.fromFixed(textBox.scrollOffset) >= textBox.height - bodyText.getPreferredHeight() && textBox.scrollOffset <= 0L) {
            textBox.scrollOffset += this.scrollDir * (dt / 10 << 8);
        }
        // A step can overshoot either end, so both ends are clamped afterwards: the top at zero,
        // and the bottom only when the text overflows the box.
        if (textBox.scrollOffset > 0L) {
            textBox.scrollOffset = 0L;
        }
        if (bodyText.getPreferredHeight() > textBox.height && Game.fromFixed(textBox.scrollOffset) < textBox.height - bodyText.getPreferredHeight()) {
            textBox.scrollOffset = -Game.toFixed(bodyText.getPreferredHeight() - textBox.height);
        }
        super.update(dt);
    }

    @Override
    public final boolean handleCommand(final Widget item, final String command) {
        if (command.equals("toggle helpabout")) {
            this.helpMode = (this.helpMode == 0) ? 1 : 0;
            final Widget bodyText = (Widget) this.itemsByName.get("fnt_sml");
            final Widget title = (Widget) this.itemsByName.get("HELP/ABOUT");
            // The old text is dropped and collected before the next one is loaded.
            bodyText.text = null;
            System.gc();
            // helpMode 0 reloads the same ids onShow uses (9 and 78); helpMode 1 loads 5 and 17.
            bodyText.text = Storage.getText((this.helpMode == 0) ? 9 : 5, null);
            title.text = Storage.getText((this.helpMode == 0) ? 78 : 17, null);
            if (this.helpMode == 1) {
                final String version = SDKMIDlet.getProperty("MIDlet-Version");
                bodyText.text = bodyText.text.append(new RichText(version));
            }
            final Widget textBox;
            (textBox = (Widget) this.itemsByName.get("textbox")).scrollOffset = 0L;
            textBox.layout();
            return true;
        }
        return super.handleCommand(item, command);
    }

    public final void onChildScroll(final Widget scrollableWidget, final int offsetY) {
        scrollableWidget.layout();
        // offsetY cancels out, so trackHeight equals the widget height.
        final int trackHeight = offsetY + scrollableWidget.getHeight() - offsetY;
        // Thumb length is the visible share of the content: a height of 100 over content of 400
        // gives 25. This is integer math, and contentHeight and scrollRange are divisors, so the
        // content must be taller than the widget.
        final int thumbHeight = scrollableWidget.getHeight() * trackHeight / scrollableWidget.contentHeight;
        final int scrollRange = scrollableWidget.contentHeight - scrollableWidget.getHeight();
        // The thumb travels over the track minus the thumb, in proportion to the scroll. With the
        // numbers above and fromFixed of the offset at -150, this gives offsetY + 75 * 150 / 300 =
        // offsetY + 37.
        final int thumbY = offsetY + (trackHeight - thumbHeight) * -(int) Game.fromFixed(scrollableWidget.scrollOffset) / scrollRange;
        final Widget thumb = (Widget) this.itemsByName.get("fillrect");
        // Position follows the scroll only in phase 1, while the height is set in any phase.
        if (this.phase == 1) {
            thumb.posY = (short) thumbY;
        }
        thumb.height = (short) thumbHeight;
    }
}
