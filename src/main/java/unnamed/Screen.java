/*
 * Holds one screen's top-level widgets and routes per-frame updates, key presses, text commands
 * and painting to them. The ScreenManager handler supplies the screen size and runs command
 * strings through runCommands. handleKey picks the focused widget's command for the key, and
 * handleCommand looks up "show"/"hide" targets in itemsByName. Focus forms a chain: pushWidget
 * stores the previously focused widget on the new one, and hideWidget steps back along it. The
 * phase field gates selection: update sets it to 1, resetItems sets it to 0 and markItemsPending
 * sets it to 2, and select only runs in phase 1.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Screen implements Displayable {
    /**
     * Manager that runs command strings for this screen and supplies the full screen size used as
     * each item's clip in paint.
     */
    public ScreenManager handler;

    public String title;
    public int screenWidth;
    public int screenHeight;
    public int offsetX;
    public int offsetY;
    /**
     * 0 after resetItems, 1 after update, 2 after markItemsPending; handleKey only runs select
     * commands while it is 1.
     */
    public int phase;
    /**
     * Set true at the start of each update; when it is still true after animating, update moves
     * phase to 1.
     */
    public boolean needsUpdate;
    public boolean active;
    public boolean paused;

    /**
     * paint draws these from the last index down, so index 0 is drawn last and ends on top. update
     * skips null entries, but resetItems, markItemsPending and paint read every entry.
     */
    public Widget[] items;
    public Hashtable itemCache;
    /**
     * Name-to-widget map used by show and the "hide " command; names that are not found are
     * ignored.
     */
    public Hashtable itemsByName;
    /**
     * Widget whose nav and soft-key commands handleKey runs; when it is null, every key returns
     * false.
     */
    public Widget focusedWidget;

    /**
     * Both maps start empty with capacity 20. items must be assigned before update, resetItems,
     * markItemsPending or paint, because each of them reads items.length.
     */
    public Screen(ScreenManager handler_) {
        handler = handler_;
        active = false;
        paused = false;
        itemsByName = new Hashtable(20);
        itemCache = new Hashtable(20);
    }

    /**
     * Empty lifecycle hooks that subclasses can override.
     */
    public void onShow() {
    }

    public void onHide() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    // Per-frame update: animates every item, then marks the screen as ready (phase 1).
    public void update(int dt) {
        needsUpdate = true;

        int i;
        // A null entry is logged with the screen title and skipped, so one bad slot does not stop
        // the frame.
        for (i = 0; i < items.length; i++) {
            if (items[i] == null) {
                System.out.println("Null item: " + title);
                continue;
            }
            items[i].animate(dt);
        }

        if (needsUpdate) {
            phase = 1;
        }
    }

    /**
     * Maps a key press to the focused widget's command string and returns whatever runCommands
     * returns. Any other event state, a null focus or an unlisted key code returns false. Key
     * codes are single bits, e.g. 16 is select.
     */
    public boolean handleKey(InputEvent event) {
        Widget currentItem = focusedWidget;

        int keycode = event.key;
        // kind 1: key pressed
        if (event.state == 1 && currentItem != null) {
            switch (keycode) {
                case 1: // up
                    return handler.runCommands(this, focusedWidget, currentItem.navUp);
                case 2: // down
                    return handler.runCommands(this, focusedWidget, currentItem.navDown);
                case 4: // left
                    return handler.runCommands(this, focusedWidget, currentItem.navLeft);
                case 8: // right
                    return handler.runCommands(this, focusedWidget, currentItem.navRight);
                case 16: // select
                    // Select fires only when the widget's readyState is 1 and the screen is in
                    // phase 1, so it is refused after resetItems or markItemsPending until update
                    // has run.
                    if (currentItem.readyState == 1 && phase == 1)
                        return handler.runCommands(this, focusedWidget, currentItem.navSelect);
                    return false;
                case 32: // left soft key
                    return handler.runCommands(this, focusedWidget, currentItem.softKeyLeft);
                case 64: // right soft key
                    if (currentItem != null)
                        return handler.runCommands(this, focusedWidget, currentItem.softKeyRight);
                    break;
            }
        }
        return false;
    }

    /**
     * Handles "show <name>" and "hide <name>" and returns true for both even when the name is
     * unknown; any other command returns false. Example: "hide menu" takes the substring after the
     * five-character prefix, giving "menu".
     */
    public boolean handleCommand(Widget item, String command) {
        if (command.startsWith("show ")) {
            show(command.substring("show ".length()));
            return true;
        }
        if (command.startsWith("hide ")) {
            String itemName = command.substring("hide ".length());
            Widget widget;
            if ((widget = (Widget) itemsByName.get(itemName)) != null)
                hideWidget(widget);
            return true;
        }
        return false;
    }

    public final void show(String itemName) {
        Widget widget;
        if ((widget = (Widget) itemsByName.get(itemName)) != null)
            pushWidget(widget);
    }

    /**
     * Makes the widget visible, focuses it and its focusable descendants, and links it to the
     * previous focus so hideWidget can restore that focus later.
     */
    public final void pushWidget(Widget widget) {
        widget.reveal();
        widget.propagateFocus();
        widget.previousWidget = focusedWidget;
        focusedWidget = widget;
    }

    /**
     * Focus goes back to the widget that was focused when this one was pushed, but only if this
     * one is focused and has such a link. dismiss then marks it dismissed and hides it unless it
     * is persistent or has an active child.
     */
    public final void hideWidget(Widget item) {
        if (item.focused && item.previousWidget != null) {
            item.previousWidget.propagateFocus();
            focusedWidget = item.previousWidget;
        }
        item.dismiss();
    }

    /**
     * Returns to phase 0 and clears the dismissed state of visible items only; hidden items keep
     * their state.
     */
    public final void resetItems() {
        phase = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].visible) {
                items[i].resetState();
            }
        }
    }

    /**
     * Moves to phase 2 and sets readyState to 1 on each visible item.
     */
    public final void markItemsPending() {
        phase = 2;
        for (int i = 0; i < items.length; i++) {
            if (items[i].visible) {
                items[i].readyState = 1;
            }
        }
    }

    public void onDestroy() {
    }

    // Draws the visible items from last to first.
    public void paint(Graphics2 g, int offsetX, int offsetY, int opacity) {

        // keep old clip.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // The offsets passed in are added to every item's position; opacity is scaled per widget
        // in paintWidget.
        for (int i = items.length - 1; i >= 0; i--) {
            Widget child = items[i];

            // each item starts from the full screen clip
            g.setClip(0, 0, handler.screen_width, handler.screen_height);
            if (child.visible) {
                paintWidget(g, child, offsetX, offsetY, opacity);
            }
        }

        // restore saved clip
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws one widget at the given offset plus its posX/posY, then draws its visible children
     * recursively, using this widget's drawn position as their offset. Opacity multiplies down the
     * tree: opacity 255 with alpha 128 gives 255*128/255 = 128, and a negative alpha counts as 0.
     * Any exception is caught and logged with the widget's name and text, so one failing widget
     * does not abort the frame.
     */
    private void paintWidget(Graphics2 g, Widget widget, int offsetX, int offsetY, int opacity) {
        try {
            opacity = opacity * Math.max(widget.alpha, 0) / 255;

            int xpos = offsetX + widget.posX;
            int ypos = offsetY + widget.posY;

            int itemAlignment;

            // Text types keep their anchor point and pass the horizontal alignment to the text
            // drawing call; other types shift the position by their own size and draw from the
            // top-left.
            switch (widget.type) {
                case Widget.Text:
                case Widget.Multiline:
                    if ((widget.alignment & Widget.AlignCenter) != 0)
                        itemAlignment = Graphics.HCENTER | Graphics.TOP;
                    else if ((widget.alignment & Widget.AlignRight) != 0)
                        itemAlignment = Graphics.RIGHT | Graphics.TOP;
                    else
                        itemAlignment = Graphics.LEFT | Graphics.TOP;

                    if ((widget.alignment & Widget.AlignMiddle) != 0) {
                        // Center vertically over all lines of the text
                        int lineCount = 1;
                        if (widget.type == Widget.Multiline) {
                            // For multiline text, textOffsets[0] holds the line count filled in by
                            // layout; e.g. 3 lines at row height 12 move ypos up by 18.
                            lineCount = widget.textOffsets[0];
                        }
                        Storage.setFontData(widget.font.handle);
                        ypos -= lineCount * Storage.getRowHeight() / 2;
                    } else if ((widget.alignment & Widget.AlignBottom) != 0) {
                        Storage.setFontData(widget.font.handle);
                        // Bottom alignment moves text up by one row height, whatever the line
                        // count.
                        ypos -= Storage.getRowHeight();
                    }
                    break;
                default:
                    if ((widget.alignment & Widget.AlignCenter) != 0)
                        xpos -= widget.getWidth() / 2;
                    else if ((widget.alignment & Widget.AlignRight) != 0)
                        xpos -= widget.getWidth();

                    if ((widget.alignment & Widget.AlignMiddle) != 0)
                        ypos -= widget.getHeight() / 2;
                    else if ((widget.alignment & Widget.AlignBottom) != 0)
                        ypos -= widget.getHeight();
                    itemAlignment = Graphics.LEFT | Graphics.TOP;
                    break;
            }

            // Clip as set by the caller; it is restored before each child and again after all
            // children.
            int curClipX = g.getClipX();
            int curClipY = g.getClipY();
            int curClipW = g.getClipWidth();
            int curClipH = g.getClipHeight();

            int i;
            int j;

            // Draw item
            if (widget.drawTiled) {
                // Tiling steps by the content size: a 100x30 widget with 40x10 content draws at x
                // 0, 40 and 80 on rows 0, 10 and 20, and the last copy in each row runs past the
                // widget's edge.
                for (i = 0; i < widget.getHeight(); i += widget.contentHeight) {
                    for (j = 0; j < widget.getWidth(); j += widget.contentWidth) {
                        drawItem(g, widget, xpos + j, ypos + i, opacity, itemAlignment);
                    }
                }
            } else {
                drawItem(g, widget, xpos, ypos, opacity, itemAlignment);
            }

            if (widget.children.size() > 0) {
                // Children are drawn from the last index down, in the same way as the top-level
                // items.
                for (int k = widget.children.size() - 1; k >= 0; --k) {
                    Widget child = (Widget) widget.children.elementAt(k);

                    g.setClip(curClipX, curClipY, curClipW, curClipH);
                    if (child.visible) {
                        // Game.drawMask is called with this widget's box before each visible child
                        // when mask is set.
                        if (widget.mask) {
                            Game.drawMask(g, xpos, ypos, widget.getWidth(), widget.getHeight());
                        }
                        // Children are offset by this widget's drawn position, and vertically also
                        // by scrollOffset passed through Game.fromFixed.
                        paintWidget(g, child, xpos + Game.fromFixed(0), (int) (ypos + Game.fromFixed(widget.scrollOffset)), opacity);
                    }
                }

                g.setClip(curClipX, curClipY, curClipW, curClipH);

                // Scrolling widgets report their drawn ypos to onChildScroll after their children
                // are drawn.
                if (widget.scrolling)
                    onChildScroll(widget, ypos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Rending error " + widget.name + widget.text);
        }
    }

    /**
     * Draws one copy of the widget. Nothing is drawn when alpha is below 255, so a widget is
     * either drawn fully or skipped. The names "fillrect" and the four triangle names draw filled
     * shapes in widget.color over the widget's box and take precedence over type; otherwise type
     * selects a bitmap, a sprite frame or text.
     */
    private static void drawItem(Graphics2 g, Widget widget, int xpos, int ypos, int alpha, int itemAlignment) {
        if (alpha < 255) {
            return;
        }
        try {
            if (widget.name.compareTo("fillrect") == 0) {
                g.setColor(widget.color);
                g.fillRect(xpos, ypos, widget.getWidth(), widget.getHeight());
            } else if (widget.name.equals("right_triangle")) {
                g.setColor(widget.color);
                // right_triangle has its vertical edge on the left and its tip at mid-height on
                // the right edge.
                g.fillTriangle(xpos, ypos, xpos, ypos + widget.getHeight(), xpos + widget.getWidth(), ypos + widget.getHeight() / 2);
            } else if (widget.name.equals("left_triangle")) {
                g.setColor(widget.color);
                g.fillTriangle(xpos, ypos + widget.getHeight() / 2, xpos + widget.getWidth(), ypos, xpos + widget.getWidth(), ypos + widget.getHeight());
            } else if (widget.name.compareTo("up_triangle") == 0) {
                g.setColor(widget.color);
                g.fillTriangle(xpos + widget.getWidth() / 2, ypos, xpos, ypos + widget.getHeight(), xpos + widget.getWidth(), ypos + widget.getHeight());
            } else if (widget.name.compareTo("down_triangle") == 0) {
                g.setColor(widget.color);
                g.fillTriangle(xpos, ypos, xpos + widget.getWidth(), ypos, xpos + widget.getWidth() / 2, ypos + widget.getHeight());
            } else {
                switch (widget.type) {
                    case 0: // bitmap
                        g.drawRegion(widget.bitmap, 0, 0,
                                widget.bitmap.getWidth(), widget.bitmap.getHeight(),
                                widget.layer, xpos, ypos, itemAlignment);
                        break;

                    case Widget.Image:
                    case Widget.Link:
                        // Example: frame 2, frameIndices[0] 4 and frameOffset 1 give frame index
                        // 9.
                        int frameIndex = widget.frame * widget.spriteSheet.frameIndices[0] + widget.frameOffset;
                        widget.spriteSheet.draw(g, xpos, ypos, 0, 0, frameIndex,
                                itemAlignment,
                                -1);
                        break;

                    case Widget.Text:
                    case Widget.Button:
                        Storage.setFontData(widget.font.handle);
                        Storage.drawText(widget.text, xpos, ypos, itemAlignment);
                        break;

                    case Widget.Multiline:
                        Storage.setFontData(widget.font.handle);
                        // textOffsets must come from layout; index 0 is the line count.
                        Storage.drawWrappedLines(widget.text, widget.textOffsets, widget.textOffsets[0], xpos, ypos, itemAlignment);
                        break;
                }
            }
        } catch (Exception ex) {
            System.out.println(widget.name);
            ex.printStackTrace();
        }
    }

    /**
     * Empty hook that paintWidget calls for scrolling widgets that have children.
     */
    public void onChildScroll(Widget scrollableWidget, int offsetY) {
    }
}
