package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A blast of the player's gear: the charge attack (effect 17) or the special (5, or 11 for the
 * second character). Set to phase 2 it strikes every enemy within its range of the player once,
 * then shows (phase 1) for a moment. Its damage and range come from the weapon of the gear:
 * GameEngine.weaponAttributes[gear] = {combo hit, charge blast, special blast, blast range}.
 */
public final class Effect extends Actor {
    public int effectId;
    private Fighter owner;
    private int shown;

    public Effect() {
    }

    public Effect(GameEngine engine, Fighter owner, int effectId, int gear) {
        this.engine = engine;
        this.owner = owner;
        this.effectId = effectId;
        type = 3;
        int[] weapon = engine.weaponAttributes[gear];
        damage = weapon[effectId == 17 ? 1 : 2];
        attackRange = Game.toFixed(weapon[3]);
    }

    public final void update(long time) {
        if (phase == 2) {
            position.set(owner.position);
            for (int i = 0; i < engine.entities.size(); i++) {
                Actor enemy = (Actor) engine.entities.elementAt(i);
                if (enemy.type == 1 && GameEngine.approxDistance(owner.position, enemy.position) <= attackRange) {
                    enemy.onDamaged(this);
                }
            }
            phase = 1;
            shown = 300;
        } else if (phase == 1) {
            shown -= engine.host.frameDelta;
            if (shown <= 0) {
                phase = 0;
            }
        }
    }

    public final void draw(Graphics2 g, Position camera) {
        if (phase == 1) {
            engine.packedImage.draw(g, Game.fromFixed(owner.position.posX - camera.posX),
                    Game.fromFixed(owner.position.posY - camera.posY), 0, 0, effectId == 17 ? 3 : 4,
                    Graphics.HCENTER | Graphics.VCENTER, -1);
        }
    }
}
