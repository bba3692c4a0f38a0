/*
 * Describes one node of a widget tree. applyAttribute sets its fields one key at a time; layout
 * then measures content and child extents bottom-up, and updatePosition places the widget against
 * its parent or the screen and recurses into its children. getWidth and getHeight return the
 * explicit size or, when that is zero, the size measured by the last layout. At run time, animate
 * advances the scroll physics and hides dismissed widgets, reveal/dismiss/resetState drive
 * visibility, and propagateFocus/clearFocus set the focused flag down the tree. The alignment bits
 * are shared with Screen, which applies the same offsets when painting.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Widget implements Displayable {
    public Screen screen;
    public String name;

    /**
     * Command strings that the screen's handler runs for each key; navSelect defaults to an empty
     * string, while the others start null.
     */
    public String navUp;
    public String navDown;
    public String navLeft;
    public String navRight;
    public String navSelect;
    public String softKeyLeft;
    public String softKeyRight;

    public String imageName;

    public RichText text;
    /**
     * Filled by layout for Multiline widgets: index 0 is the line count, and line i spans
     * textOffsets[i] to textOffsets[i+1] in text, so the array needs count+2 entries.
     */
    public short[] textOffsets;

    // positions and scrolling
    public short layer;
    /**
     * Coordinates loaded from attributes. posX/posY start equal to them and are recomputed by
     * updatePosition, while baseX/baseY stay as the distance from the right or bottom edge for
     * anchored widgets.
     */
    public short baseX;
    private short baseY;
    /**
     * Zero means the size comes from content: getWidth/getHeight then fall back to the measured
     * size.
     */
    public short width;
    public short height;

    public short posX;
    public short posY;

    /**
     * Set to 1 by the constructor, resetState, dismiss and markItemsPending; select only fires at
     * 1, and animate only hides a dismissed widget at 1.
     */
    public short readyState;
    /**
     * Non-zero keeps the widget visible when dismiss is called.
     */
    public short persistent;
    /**
     * Opacity factor out of 255 applied by Screen.paintWidget; negative values count as 0.
     */
    public short alpha;
    public short type;

    public short frameOffset;
    public short frame; /* Current frame for sprites */

    private short anchor;
    public short alignment;

    private short textId;

    /**
     * Size of the drawn content (bitmap, first sprite frame or text), widened by layout to cover
     * unanchored children; Screen uses it as the tiling step.
     */
    public short contentWidth;
    public short contentHeight;
    /**
     * Larger of the content size, the explicit size and the extent of all visible children;
     * getWidth/getHeight return it when no explicit size is set.
     */
    private short measuredWidth;
    private short measuredHeight;

    int color;

    /**
     * scrollOffset is kept scaled by 256 relative to height, since animate compares it against
     * (height - contentHeight) << 8; velocity is subtracted from it each frame.
     */
    public long scrollVelocity;
    public long scrollOffset;

    public boolean enabled;
    public boolean visible;
    private boolean visibleFlag;
    public boolean dismissed;
    public boolean scrolling;
    public boolean allowFocus;

    public boolean focused;
    public boolean mask;
    public boolean drawTiled;
    private boolean hasActiveChild; // indicates if the component has active children which are still visible
    /**
     * Widget that was focused before this one was pushed; hideWidget restores focus to it.
     */
    public Widget previousWidget;
    public Bitmap bitmap;
    public FontHandle font;
    public Widget parent;

    public Vector children;
    public Hashtable properties;
    public PackedImage spriteSheet;

    // Widget types
    public final static int Image = 1;
    public final static int Text = 2;
    public final static int Button = 3;
    public final static int Multiline = 4;
    public final static int Link = 5;

    private final static int Bottom = 32; // anchored to the parent's bottom edge
    private final static int Right = 8; // anchored to the parent's right edge

    /**
     * Alignment bits make the position name the centre, middle, bottom or right of the widget
     * instead of its top-left. Centre wins over right and middle wins over bottom when both are
     * set.
     */
    final static int AlignCenter = 1;
    final static int AlignMiddle = 2;
    final static int AlignBottom = 32;
    final static int AlignRight = 8;

    /**
     * New widgets are enabled, visible, fully opaque, ready and not persistent, with type -1,
     * which matches none of the type cases in Screen.drawItem.
     */
    public Widget(String name) {
        this.name = name;
        children = new Vector();

        properties = new Hashtable(2);
        navSelect = "";

        enabled = true;
        visible = true;
        frameOffset = 0;
        frame = 0;
        alpha = 255;
        readyState = 1;
        persistent = 0;
        type = -1;
        layer = 0;
    }

    /**
     * Sets one field from a named attribute; unknown keys and nav_back are ignored. Setting x or y
     * also resets the current position, visible sets both visible flags, text_id loads text
     * through Storage.getText, and color keeps only the low 24 bits, e.g. 0xFF112233 becomes
     * 0x112233.
     */
    public final void applyAttribute(Attribute data) {
        String key = data.name;

        if (key.compareTo("name") == 0) name = data.stringValue;
        else if (key.compareTo("visible") == 0) {
            visibleFlag = data.boolValue;
            visible = visibleFlag;
        } else if (key.compareTo("enabled") == 0) enabled = data.boolValue;
        else if (key.compareTo("allowFocus") == 0) allowFocus = data.boolValue;
        else if (key.compareTo("mask") == 0) mask = data.boolValue;
        else if (key.compareTo("type") == 0) type = (short) data.intValue;
        else if (key.compareTo("text_id") == 0) {
            textId = (short) data.intValue;
            text = Storage.getText(textId, null);
        } else if (key.compareTo("x") == 0) {
            baseX = (short) data.intValue;
            posX = baseX;
        } else if (key.compareTo("y") == 0) {
            baseY = (short) data.intValue;
            posY = baseY;
        } else if (key.compareTo("width") == 0) width = (short) data.intValue;
        else if (key.compareTo("height") == 0) height = (short) data.intValue;
        else if (key.compareTo("nav_up") == 0) navUp = data.stringValue;
        else if (key.compareTo("nav_down") == 0) navDown = data.stringValue;
        else if (key.compareTo("nav_left") == 0) navLeft = data.stringValue;
        else if (key.compareTo("nav_right") == 0) navRight = data.stringValue;
        else if (key.compareTo("nav_select") == 0) navSelect = data.stringValue;
        else if (key.compareTo("nav_back") == 0) {
        } else if (key.compareTo("softkey1") == 0) softKeyLeft = data.stringValue;
        else if (key.compareTo("softkey2") == 0) softKeyRight = data.stringValue;
        else if (key.compareTo("draw_tiled") == 0) drawTiled = data.boolValue;
        else if (key.compareTo("anchor") == 0) anchor = (short) data.intValue;
        else if (key.compareTo("alignment") == 0) alignment = (short) data.intValue;
        else if (key.compareTo("image") == 0) imageName = data.stringValue;
        else if (key.compareTo("color") == 0) color = data.intValue & 0xffffff;
        else if (key.compareTo("scrolling") == 0) scrolling = data.boolValue;
    }

    // Measures the content of this widget and its children, children first.
    public final void layout() {
        int i;
        // Children are measured first because the extent passes below read their
        // getWidth/getHeight.
        for (i = 0; i < children.size(); i++) {
            Widget widget = (Widget) children.elementAt(i);
            widget.layout();
        }

        contentWidth = 0;
        contentHeight = 0;

        if (bitmap != null) {
            contentWidth = (short) bitmap.getWidth();
            contentHeight = (short) bitmap.getHeight();
        }

        // A sprite sheet replaces a bitmap's size with the size of its first frame.
        if (spriteSheet != null) {
            contentWidth = spriteSheet.frameWidths[0];
            contentHeight = spriteSheet.frameHeights[0];
        }

        // With a font, the height becomes one text row, replacing any image height.
        if (font != null) {
            Storage.setFontData(font.handle);
            contentHeight = (short) Storage.getRowHeight();

            // Determine multiline size
            if (type == Multiline) {
                // Wrap width is the parent's explicit width, else this widget's own width, else
                // the screen width.
                short wrapWidth = (short) (parent != null && parent.width != 0 ? parent.width : width != 0 ? width : screen.screenWidth);

                textOffsets = null;
                textOffsets = Storage.layoutLines(text, wrapWidth);

                short lineCount = textOffsets[0];

                contentWidth = 0;
                for (i = 1; i <= lineCount; i++) {
                    contentWidth = (short) Math.max(contentWidth,
                            Storage.measureRange(text, textOffsets[i], textOffsets[i + 1] - textOffsets[i])
                    );
                }

                // Example: row height 12 and 3 lines give contentHeight 36.
                contentHeight *= lineCount;
            } else {
                contentWidth = (short) Storage.measureText(text);
            }
        }

        // Provisional size before the children are taken into account.
        measuredWidth = (short) Math.max(contentWidth, width);
        measuredHeight = (short) Math.max(contentHeight, height);

        if (children.size() > 0) {
            // First pass: extent of the visible children that are not anchored right or bottom
            int minX = 0;
            int minY = 0;
            int maxX = 0;
            int maxY = 0;

            for (i = 0; i < children.size(); i++) {
                Widget child = (Widget) children.elementAt(i);
                if (child.visible) {
                    int hotX = child.posX;
                    int hotY = child.posY;

                    if ((child.alignment & AlignMiddle) != 0)
                        hotY -= child.getHeight() / 2;
                    else if ((child.alignment & AlignBottom) != 0)
                        hotY -= child.getHeight();

                    if ((child.alignment & AlignCenter) != 0)
                        hotX -= child.getWidth() / 2;
                    else if ((child.alignment & AlignRight) != 0)
                        hotX -= child.getWidth();

                    // Right- or bottom-anchored children are left out here, because their
                    // placement depends on the content size being computed.
                    if (((child.anchor & Right) == 0) && ((child.anchor & Bottom) == 0)) {
                        // Extents start at 0, so the origin is always included: a single child at
                        // x 10 with width 20 gives a width of 30, not 20.
                        minX = Math.min(hotX, minX);
                        minY = Math.min(hotY, minY);

                        maxX = Math.max(hotX + child.getWidth(), maxX);
                        maxY = Math.max(hotY + child.getHeight(), maxY);
                    }
                }
            }
            Dimension size;
            size = new Dimension(maxX - minX, maxY - minY);

            // Content grows to the box of the unanchored children; a child reaching into negative
            // coordinates enlarges it too.
            contentWidth = (short) Math.max(contentWidth, size.width);
            contentHeight = (short) Math.max(contentHeight, size.height);

            // Second pass: extent of all visible children, anchored ones placed against the content size
            minX = 0;
            minY = 0;
            maxX = 0;
            maxY = 0;

            for (i = 0; i < children.size(); i++) {
                Widget child = (Widget) children.elementAt(i);
                if (child.visible) {
                    int hotX = child.posX;
                    int hotY = child.posY;

                    // Apply anchor offsets:
                    if (((child.anchor & Bottom) != 0)) hotY = this.contentHeight - child.baseY;
                    // Anchored children sit baseX/baseY in from the right or bottom edge:
                    // contentWidth 200 and baseX 30 put hotX at 170 before alignment.
                    if (((child.anchor & Right) != 0)) hotX = this.contentWidth - child.baseX;

                    if ((child.alignment & AlignMiddle) != 0) hotY -= child.getHeight() / 2;
                    else if ((child.alignment & AlignBottom) != 0) hotY -= child.getHeight();

                    if ((child.alignment & AlignCenter) != 0) hotX -= child.getWidth() / 2;
                    else if ((child.alignment & AlignRight) != 0) hotX -= child.getWidth();

                    minX = Math.min(hotX, minX);
                    minY = Math.min(hotY, minY);

                    maxX = Math.max(hotX + child.getWidth(), maxX);
                    maxY = Math.max(hotY + child.getHeight(), maxY);
                }
            }

            size = new Dimension(maxX - minX, maxY - minY);
            // Only measuredWidth/Height include anchored children; contentWidth/Height stay as the
            // first pass set them.
            measuredWidth = (short) Math.max(size.width, measuredWidth);
            measuredHeight = (short) Math.max(size.height, measuredHeight);
        }
    }

    /**
     * Explicit width if non-zero, else measuredWidth from the most recent layout.
     */
    public final short getWidth() {
        if (width == 0) return measuredWidth;
        else return width;
    }

    public final short getHeight() {
        if (height == 0)
            return measuredHeight;
        else
            return height;
    }

    // Explicit height, or the content height if none is set
    public final short getPreferredHeight() {
        if (height == 0) return contentHeight;
        else return height;
    }

    /**
     * Resets scrolling, re-runs layout on the parent, or on this widget if it has none, so sizes
     * are current, then sets posX/posY and recurses. With anchor bit 32 but not 16, posY is
     * measured from the bottom; with neither bit, posY goes through Game.alignTo; with both bits
     * and a non-zero height, height is recomputed instead. Bits 8 and 4 do the same for x and
     * width.
     */
    public final void updatePosition() {
        int i;

        scrollOffset = 0;
        scrollVelocity = 0;

        if (parent != null) parent.layout();
        else layout();

        // Place widgets anchored to the bottom or right edge
        if (((anchor & Bottom) != 0) && ((anchor & 16) == 0))
            posY = (short) ((parent != null ? parent.getPreferredHeight() : screen.offsetY) - baseY);
        if (((anchor & Right) != 0) && ((anchor & 4) == 0))
            posX = (short) ((parent != null ? (parent.width == 0 ? parent.contentWidth : parent.width) : screen.offsetX) - baseX);

        // Align the other widgets relative to the screen
        if (((anchor & Bottom) == 0) && ((anchor & 16) == 0)) {
            // posY is converted with Game.toFixed, passed to Game.alignTo with a centre from
            // Game.centerOf of the screen's offset and size, and converted back with
            // Game.fromFixed.
            int center = Game.centerOf(Game.toFixed(screen.offsetY), Game.toFixed(screen.screenHeight));
            posY = (short) (Game.fromFixed(
                    Game.alignTo(
                            Game.toFixed(posY),
                            center
                    )
            ));
        }

        if (((anchor & Right) == 0) && ((anchor & 4) == 0)) {
            int center = Game.centerOf(Game.toFixed(screen.offsetX), Game.toFixed(screen.screenWidth));
            posX = (short) (Game.fromFixed(
                    Game.alignTo(
                            Game.toFixed(posX),
                            center
                    )
            ));
        }

        // Stretched components
        if (((anchor & Bottom) != 0) && ((anchor & 16) != 0) && (height != 0)) {
            // Example: posY 10, height 50, screenHeight 320 and offsetY 400 give marginBottom 260
            // and a new height of 400 - 260 - 10 = 130.
            int top = posY;
            int marginBottom = screen.screenHeight - (posY + height);
            int visibleHeight = screen.offsetY - marginBottom - top;
            height = (short) visibleHeight;
        }

        if (((anchor & Right) != 0) && ((anchor & 4) != 0) && (width != 0)) {
            int left = posX;
            int marginRight = screen.screenWidth - (posX + width);
            int visibleWidth = screen.offsetX - marginRight - left;
            width = (short) visibleWidth;
        }

        // Children are placed after this widget, so they see its fresh sizes; each child lays out
        // its parent again.
        for (i = 0; i < children.size(); i++) {
            Widget child = (Widget) children.elementAt(i);
            child.updatePosition();
        }
    }

    /**
     * Shows the widget and clears its dismissal; Screen.pushWidget calls it.
     */
    public final void reveal() {
        dismissed = false;
        visible = true;
        resetState();
    }

    /**
     * Hides the widget at once unless it is persistent or a child was active at the last animate;
     * otherwise animate hides it later, once readyState is 1 and no child is active.
     */
    public final void dismiss() {
        dismissed = true;
        readyState = 1;
        if (persistent == 0 && !hasActiveChild) {
            visible = false;
        }
    }

    /**
     * Scrolling only applies when the widget is enabled and its content is taller than height.
     * Each frame the offset moves by the velocity and the velocity decays to 82% (integer
     * division, e.g. 1000 becomes 820). A positive offset eases 82% toward 0 and snaps to 0 below
     * 256, and an offset below the lower limit eases back toward that limit.
     */
    public final void animate(int dt) {
        int i;

        if (this.enabled) {
            if (scrolling) {

                if (contentHeight > height)   // content taller than the widget
                {
                    scrollOffset -= scrollVelocity;
                    scrollVelocity *= 82;
                    scrollVelocity /= 100;

                    if (scrollOffset > 0) {
                        scrollOffset *= 82;
                        scrollOffset /= 100;

                        if (scrollOffset < 256)
                            scrollOffset = 0;
                    }

                    // Lower scroll limit: height 100 and content 150 give -50 << 8 = -12800.
                    long dimensionY = (height - contentHeight) << 8;
                    if (scrollOffset < dimensionY) {
                        scrollOffset = dimensionY - ((dimensionY - scrollOffset) * 82 / 100); // spring back toward the limit
                    }
                }
            }
        }

        boolean change = false;
        hasActiveChild = false;
        if (children.size() > 0) {
            // Children animate every frame, whether or not this widget is enabled.
            for (i = 0; i < children.size(); i++) {
                Widget child = (Widget) children.elementAt(i);
                child.animate(dt);
                hasActiveChild = (hasActiveChild || change);
            }
        }

        // This hide does not check persistent, unlike dismiss.
        if ((dismissed) && (readyState == 1) && !hasActiveChild) {
            visible = false;
        }
    }

    /**
     * Clears dismissal without touching visible, so a hidden widget stays hidden.
     */
    public final void resetState() {
        dismissed = false;
        readyState = 1;
    }

    /**
     * Focuses this widget and then its children, but stops at any widget without allowFocus, so
     * that widget's children are not reached.
     */
    public final void propagateFocus() {
        if (allowFocus) {
            focused = true;

            int i;
            int c = children.size();
            for (i = 0; i < c; i++) {
                Widget child = (Widget) children.elementAt(i);
                child.propagateFocus();
            }
        }
    }

    /**
     * Clears focus on the whole subtree regardless of allowFocus; a Link widget on frame 1 goes
     * back to frame 0.
     */
    public final void clearFocus() {
        focused = false;

        switch (type) {
            case Link:
                if (frame == 1)
                    frame = 0;
                break;
        }

        int i;
        int c = children.size();
        for (i = 0; i < c; i++) {
            Widget child = (Widget) children.elementAt(i);
            child.clearFocus();
        }
    }
}
