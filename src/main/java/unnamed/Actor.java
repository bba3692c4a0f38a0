package unnamed;

/**
 * Anything placed in a level. Positions, sizes and speeds are fixed point (8 fractional bits);
 * the body box is (position + offset, width x height) and shape 0 is a box, 1 a circle of radius
 * width. type: 0 the player, 1 an enemy, 3 an effect, 4 a pick-up; world objects keep their level
 * type. direction: 0 facing right, 128 left. An attack reaches attackWidth ahead and attackRange up
 * or down.
 */
public class Actor {
    public GameEngine engine;
    public int type;
    public int state;
    public int phase;
    public int direction;
    public int variant;
    public Position position = new Position(0, 0);
    public Position velocity = new Position(0, 0);
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int shape;
    public boolean intangible;
    public int health;
    public int maxHealth;
    public int damage;
    public int attackWidth;
    public int attackRange;
    public int hitMarker = -1;
    public Animation animation;
    // the spawn point it came from, and the trigger zone of its wave
    public Mob placement;
    public Mob anchor;

    public void update(long time) {
    }

    public void draw(Graphics2 g, Position camera) {
    }

    public void setState(int state) {
        this.state = state;
    }

    /** A wave enemy: it goes for the player at once. */
    public void activate() {
    }

    /** Taken out of play. */
    public void consume() {
        state = 4;
    }

    public void onCollision(Actor other) {
    }

    public void onDamaged(Actor attacker) {
    }

    /** What a hit of its takes off. */
    public int hitDamage() {
        return damage;
    }

    /** Gone from play: killed, collected or destroyed. */
    public boolean isDisabled() {
        return state == 4;
    }

    /** Drawn above what lies higher up the screen. */
    public int getDepth() {
        return position.posY;
    }

    /** Its box is in the view of the camera (the view's top left corner). */
    public boolean isVisible(Position camera) {
        return overlapsView(camera, 0);
    }

    /** Near enough the view to take part in collisions. */
    public boolean isActive(Position camera) {
        return overlapsView(camera, engine == null ? 0 : engine.scaledWidth);
    }

    private boolean overlapsView(Position camera, int margin) {
        if (engine == null) {
            return true;
        }
        int x = position.posX + offsetX;
        int y = position.posY + offsetY;
        return x + width >= camera.posX - margin && x <= camera.posX + engine.scaledWidth + margin
            && y + height >= camera.posY - margin && y <= camera.posY + engine.scaledHeight + margin;
    }

    /** The other stands within reach of an attack, ahead of it. */
    public boolean canTarget(Actor other) {
        int dx = other.position.posX - position.posX;
        return Math.abs(other.position.posY - position.posY) <= attackRange
            && Math.abs(dx) <= attackWidth && (direction == 0 ? dx >= 0 : dx <= 0);
    }
}
