/*
 * Game lifecycle, update, painting, resize and key callbacks; GameCanvas drives start, paint and
 * key events.
 */
package unnamed;

public interface GameController {

    void start();

    void pause();

    void resume();

    void update(long time);

    void paint(Graphics2 g);

    void stop();

    void onKeyPressed(int keyMask, long tick);

    void onKeyReleased(int keyMask, long tick);

    void sizeChanged();
}
