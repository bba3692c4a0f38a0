package unnamed;

/**
 * A point in fixed point (8 fractional bits) that can move to a target: moveTo eases there (the
 * camera's motion type 3), moveAtSpeed goes at a set speed, one step() a frame (motion type 1).
 */
public final class Position {
    public int posX;
    public int posY;
    public boolean moving;
    public boolean locked;
    public int motionType;
    public int targetX;
    public int targetY;
    public int steps;
    public int easeSteps;
    public long lastTime;
    public long endTime;
    private int speed;

    public Position() {
    }

    public Position(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void set(Position other) {
        posX = other.posX;
        posY = other.posY;
    }

    /** Eases to the point given in pixels. */
    public final void moveTo(int x, int y) {
        targetX = Game.toFixed(x);
        targetY = Game.toFixed(y);
        easeSteps = 8;
        motionType = 3;
        moving = true;
    }

    /** Goes to the point given in pixels at a fixed-point speed a frame. */
    public final void moveAtSpeed(int x, int y, int speed) {
        targetX = Game.toFixed(x);
        targetY = Game.toFixed(y);
        this.speed = speed;
        motionType = 1;
        moving = true;
    }

    /** One frame of a moveAtSpeed. */
    public final void step() {
        int dx = targetX - posX;
        int dy = targetY - posY;
        int distance = GameEngine.approxDistance(posX, posY, targetX, targetY);
        if (distance <= speed) {
            posX = targetX;
            posY = targetY;
            moving = false;
        } else {
            posX += (int) ((long) dx * speed / distance);
            posY += (int) ((long) dy * speed / distance);
        }
    }
}
