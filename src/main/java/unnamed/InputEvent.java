package unnamed;

/** A key event handed to the screens: the action key flag and its state (0 pressed, 1 released). */
public final class InputEvent {
    public int key;
    public int state;

    public InputEvent(int key, int state) {
        this.key = key;
        this.state = state;
    }
}
