package unnamed;

import java.util.Vector;

/** A fighting character moved by the keys: its moves, combos, charge and special, and its gear. */
public class Fighter extends Actor {
    public int kind;
    public int speed;
    public int altitude;
    public int baseTop;
    public int hitboxLeft;
    public int hitboxTop;
    public boolean paused;
    public boolean invulnerable;
    public boolean specialReady;
    public boolean hitApplied;
    // the energy bar: the special is ready at 40000
    public int power;
    public int chargeTimer;
    public int comboSet;
    public int comboStep;
    public boolean comboQueued;
    public int lastDirection;
    public Actor target;
    public Mob secondaryTarget;
    public Actor companion;
    public Vector effects;
    public CharacterTemplate sprites;

    /** The player has stopped fighting: dead or leaving the level. */
    public final boolean isInactive() {
        return state == 4 || state == 5;
    }

    /** A combo hit takes off the first value of the weapon of the player's gear. */
    public int hitDamage() {
        return engine.weaponAttributes[engine.host.highScores.equipment.gearIndex()][0];
    }

    public final int toScreen(int value) {
        return Game.fromFixed(value);
    }

    /** A speed of the given pixels a frame. */
    public final int toVelocity(int pixels) {
        return Game.toFixed(pixels);
    }

    public final int scale(int value, int factor) {
        return Game.fixedMul(value, factor);
    }

    public final int cosine(int angle) {
        return Game.cosine(angle);
    }

    public final int sine(int angle) {
        return Game.sine(angle);
    }
}
