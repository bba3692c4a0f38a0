package unnamed;

/**
 * A menu screen with two soft keys. Its layout may hold the icon widgets "softkey_left" and
 * "softkey_right" (sprite "softkeys": 0 ok, 1 no, 2 back, 3 exit, 4 next, 6 menu, 7 pause, 8 reset,
 * 10 skip, 11 none). The left soft key, the right soft key and the clear (back) key run the
 * commands set by setCommand when the focused widget does not handle them itself.
 */
public class BaseScreen extends Screen {
    String leftCommand;
    String rightCommand;
    String backCommand;

    public BaseScreen(ScreenManager handler) {
        super(handler);
    }

    public void setSoftKeys(int left, int right) {
        setArrowFrame((Widget) itemsByName.get("softkey_left"), left);
        setArrowFrame((Widget) itemsByName.get("softkey_right"), right);
    }

    void setCommand(String left, String right, String back) {
        leftCommand = left;
        rightCommand = right;
        backCommand = back;
    }

    public boolean handleKey(InputEvent event) {
        if (super.handleKey(event)) {
            return true;
        }
        if (event.state != 1) {
            return false;
        }
        String keyCommand = event.key == 32 ? leftCommand : event.key == 64 ? rightCommand : event.key == 524288 ? backCommand : null;
        return keyCommand != null && handler.runCommands(this, focusedWidget, keyCommand);
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean isInteractive() {
        return true;
    }

    public void resetState() {
    }

    public void onTick() {
    }

    // Runs when the screen is left for the one below it.
    public void onRestore() {
    }

    // Runs before the layout is read, to put fonts of its own into the image cache.
    public void loadFonts() {
    }

    public void onResume() {
        loadFonts();
    }

    public void onPause() {
        onRestore();
    }

    static void setArrowFrame(Widget arrow, int frame) {
        if (arrow != null) {
            arrow.frame = (short) frame;
        }
    }

    static void setArrowVisible(Widget arrow, boolean visible) {
        arrow.visible = visible;
    }
}
