package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An object of a level's world, placed at its top left corner (World reads them). Its type says
 * what it is: a spawn point (8 the player, 25 30 35 36 37 enemies, 14 a camera mark), a zone
 * (4 start, 5 exit, 7 boss, 9 wave trigger, 10 tutorial hint; 1 hurts enemies, 3 can be destroyed)
 * or scenery.
 * Spawn points have no body (width and height 0) but keep their size in fixedWidth/fixedHeight.
 */
public final class Mob extends Actor {
    public boolean enabled = true;
    public boolean passable = true;
    public int fixedWidth;
    public int fixedHeight;
    public int frameWidth;
    public int frameHeight;
    public Mob parent;
    public int wave;
    // background layer whose parallax offset it is drawn with; -1 for the camera
    public int layer = -1;
    public int savedKind;
    public int spawnX;
    // its look (a rectangle of the object image), or null when it is not drawn
    public short[] definition;

    public final void init() {
        frameWidth = width;
        frameHeight = height;
        maxHealth = health;
    }

    public final void reset() {
        enabled = true;
        if (type == 3) {
            passable = false;
        }
    }

    public final void copyFrom(Mob other) {
        engine = other.engine;
        type = other.type;
        position = new Position(other.position.posX, other.position.posY);
        width = other.width;
        height = other.height;
        fixedWidth = other.fixedWidth;
        fixedHeight = other.fixedHeight;
        health = other.health;
        maxHealth = other.maxHealth;
        wave = other.wave;
        parent = other.parent;
        definition = other.definition;
    }

    /** Zones act when the player, in control (not held by a dialog or the camera), steps into them. */
    public final void update(long time) {
        PlayerUnit player = engine.player;
        if (!enabled || state == 4 || player.paused || !holds(player)) {
            return;
        }
        switch (type) {
            case 4:
                engine.saveCheckpoint(player.position);
                enabled = false;
                break;
            case 7:
            case 9:
                enabled = false;
                engine.saveCheckpoint(player.position);
                ((GameLevel) engine).beginWave(this);
                break;
            case 10:
                // a hint of the first mission's tutorial, shown once
                enabled = false;
                engine.beginTutorial();
                break;
            case 5:
                // the level is left once no wave holds the player back: walk out to the right
                if (!engine.waveActive) {
                    enabled = false;
                    player.state = 5;
                    player.velocity.posX = player.velocity.posY = 0;
                    player.position.moveAtSpeed(Game.fromFixed(position.posX + width) + 48,
                            Game.fromFixed(player.position.posY), Game.toFixed(3));
                }
                break;
        }
    }

    private boolean holds(Actor actor) {
        int x = actor.position.posX;
        int y = actor.position.posY + actor.offsetY + actor.height;
        return x >= position.posX && x < position.posX + width && y >= position.posY && y < position.posY + height;
    }

    /** A zone that hurts enemies hits one standing in it. */
    public final void hit(Enemy enemy) {
        enemy.onDamaged(this);
    }

    /** An object that can be destroyed takes a hit; destroyed, it counts and may leave a pick-up. */
    public final void onDamaged(Actor attacker) {
        if (type != 3 || state == 4) {
            return;
        }
        health -= attacker.hitDamage();
        if (health <= 0) {
            state = 4;
            passable = true;
            engine.stats.destruction += 25;
            Item.drop(engine, this, variant);
        }
    }

    public final int getDepth() {
        return position.posY + height;
    }

    public final void draw(Graphics2 g, Position camera) {
        if (definition != null && state != 4 && engine.spriteBuffer != null) {
            g.drawRegion(engine.spriteBuffer, definition[0], definition[1], definition[2], definition[3],
                    Sprite.TRANS_NONE, Game.fromFixed(position.posX - camera.posX),
                    Game.fromFixed(position.posY - camera.posY), Graphics.TOP | Graphics.LEFT);
        }
    }
}
