package unnamed;

public interface GameController {

    void start();

    void pause();

    void resume();

    void update(long delta);

    void setScene(Graphics2 g);

    void render();

    void onKeyPressed(int keyMask, long tick);

    void onKeyReleased(int keyMask, long tick);

    void release();
}
