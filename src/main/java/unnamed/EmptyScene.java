/*
 * A BaseScene of given size whose onEnter draws nothing.
 */
package unnamed;

final class EmptyScene extends BaseScene {

    EmptyScene(int width, int height) {
        super(width, height);
    }

    protected final void onEnter(Graphics2 g) {
    }
}
