package unnamed;

/** A scene of the given size that draws itself when it is entered. */
abstract class BaseScene {
    protected final int width;
    protected final int height;

    BaseScene(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected abstract void onEnter(Graphics2 g);
}
