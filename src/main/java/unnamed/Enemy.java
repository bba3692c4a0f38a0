/*
 * An enemy's state machine, driven once a frame by update. Its constructor fixes its attributes
 * row and a collision box, and init must run before setState or update, since it builds the
 * animation they play. Once the enemy is walking up, update reads chaseTarget, which has to be set
 * by then. onDamaged either stuns it or kills it and leaves a pick-up. A boss sets engine.boss and
 * engine.paused when it leaves the waiting state, and its death clears engine.paused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An enemy. It waits until it comes into view (a wave enemy goes at once), walks up to the player,
 * attacks, takes hits and dies, leaving a pick-up. Its attributes (GameEngine.enemyAttributes, by
 * enemy type): 0 damage, 1 speed, 2 reach in pixels, 3 width, 4 milliseconds between attacks,
 * 5 height, 6 pick-up left (Item kinds, 0 none), 7 milliseconds a hit stuns it, 8 sprite part,
 * 9 1 for the boss of its level. States: 0 waiting, 1 walking up, 2 attacking, 3 dying, 4 gone,
 * 5 stunned.
 */
public final class Enemy extends Actor {
    public int enemyType;
    public int friendlyType;
    public Actor chaseTarget;
    // the boss bar's drained width, in pixels
    public int displayHealth;
    private final int[] attributes;
    private CharacterTemplate sprites;
    private int timer;
    private boolean struck;
    private long nextAttack;

    public Enemy(GameEngine engine, Mob placement, int x, int y, int enemyType) {
        this.engine = engine;
        this.placement = placement;
        this.enemyType = enemyType;
        // The row is shared by all enemies of this type and is indexed as listed above.
        attributes = engine.enemyAttributes[enemyType];
        type = 1;
        // Direction is only ever 0 or 128 here, and draw mirrors the sprite for anything but 0.
        direction = 128;
        position = new Position(Game.toFixed(x), Game.toFixed(y));
        damage = attributes[0];
        // The reach in fixed point: a reach of 20 pixels gives 5120.
        attackWidth = Game.toFixed(attributes[2]);
        attackRange = Game.toFixed(8);
        width = Game.toFixed(attributes[3]);
        height = Game.toFixed(8);
        // The 8-pixel-high box is centred horizontally. With height attribute 40, offsetY is 5120
        // - 2048, so the box's bottom lies 20 pixels below position, at the feet of the centred
        // sprite.
        offsetX = -(width >> 1);
        offsetY = Game.toFixed(attributes[5] / 2) - height;
    }

    public final void init() {
        // Template 16 holds every enemy's sprite part, and attributes[8] picks which part draw
        // uses.
        sprites = engine.getCharacterTemplate(16);
        animation = new Animation();
        animation.load(AnimationTables.enemyAnimations, sprites);
        animation.play(0, 2, -1);
    }

    public final void activate() {
        setState(1);
    }

    public final void setState(int state) {
        // This happens only on the first move from waiting to walking, so a later stun-to-walk
        // change cannot re-pause the engine.
        if (this.state == 0 && state == 1 && attributes[9] == 1) {
            engine.boss = this;
            engine.paused = true;
        }
        this.state = state;
        // States 0, 1 and 2 play rows 0, 1 and 2, dying plays row 4 and stunned plays row 3. State
        // 4 keeps whatever animation was last playing.
        if (state < 4) {
            animation.play(state == 3 ? 4 : state, state <= 1 ? 2 : 1, -1);
        } else if (state == 5) {
            animation.play(3, 1, -1);
        }
    }

    public final boolean isDisabled() {
        // Stunned is state 5 but is not disabled.
        return state >= 3 && state != 5;
    }

    public final int getDepth() {
        // The depth is the bottom edge of the collision box.
        return position.posY + offsetY + height;
    }

    public final void update(long time) {
        animation.update(engine.host.frameDelta, 0);
        // The walking and attacking cases dereference target, so a null chaseTarget would throw
        // there.
        Actor target = chaseTarget;
        switch (state) {
            case 0:
                if (isVisible(engine.getCamera())) {
                    setState(1);
                }
                break;
            case 1:
                velocity.posX = velocity.posY = 0;
                if (target.health <= 0) {
                    break;
                }
                direction = target.position.posX < position.posX ? 128 : 0;
                // In reach, the enemy stands still until the cooldown in nextAttack has passed.
                if (canTarget(target)) {
                    if (time >= nextAttack) {
                        struck = false;
                        setState(2);
                    }
                    break;
                }
                // walk to the spot beside the player, on its side
                int goalX = target.position.posX + (direction == 0 ? -attackWidth : attackWidth) * 3 / 4;
                // If the reach is 20 pixels, the goal is 15 pixels (3840) to the side of the
                // target that faces the enemy.
                int dx = goalX - position.posX;
                int dy = target.position.posY - position.posY;
                // The floor of 1 avoids division by zero. Capping speed at the distance stops the
                // last step from overshooting. For example, with dx 3000, dy 4000, a distance of
                // 5000 and speed 512, the velocity is (307, 409).
                int distance = Math.max(1, GameEngine.approxDistance(0, 0, dx, dy));
                int speed = Math.min(attributes[1], distance);
                velocity.posX = dx * speed / distance;
                velocity.posY = dy * speed / distance;
                break;
            case 2:
                // the blow lands halfway through the attack
                velocity.posX = velocity.posY = 0;
                // The struck flag makes the blow land once per attack, for example at frameIndex 2
                // when lastFrame is 3.
                if (!struck && animation.frameIndex * 2 >= animation.lastFrame) {
                    struck = true;
                    // Range and health are checked again when the blow lands, so a target that has
                    // moved away is missed.
                    if (canTarget(target) && target.health > 0) {
                        target.onDamaged(this);
                    }
                }
                if (!animation.playing) {
                    // The cooldown is counted from the end of the attack animation.
                    nextAttack = time + attributes[4];
                    setState(1);
                }
                break;
            case 5:
                // knocked back while stunned
                velocity.posX = velocity.posX * 3 / 4;
                timer -= engine.host.frameDelta;
                if (timer <= 0) {
                    setState(1);
                }
                break;
            case 3:
                velocity.posX = velocity.posY = 0;
                if (!animation.playing) {
                    // Gone (state 4) has no case in update, so the enemy stays idle from then on.
                    setState(4);
                }
                break;
        }
    }

    public final void onDamaged(Actor attacker) {
        // This stops a second kill count or a second drop.
        if (state == 3 || state == 4) {
            return;
        }
        health -= attacker.hitDamage();
        // The push points away from the attacker.
        int push = attacker.position.posX < position.posX ? 1 : -1;
        if (health <= 0) {
            health = 0;
            setState(3);
            engine.stats.enemyKills++;
            if (engine.boss == this) {
                engine.paused = false;
            }
            Item.drop(engine, this, attributes[6]);
        } else {
            // Each hit restarts the stun timer and the 4-pixel knock-back.
            timer = attributes[7];
            setState(5);
            velocity.posX = push * Game.toFixed(4);
            velocity.posY = 0;
        }
    }

    public final void draw(Graphics2 g, Position camera) {
        // a dying enemy blinks
        if (state == 3 && animation.frameIndex % 2 == 1) {
            return;
        }
        // Facing 0 draws unmirrored and 128 draws mirrored.
        sprites.drawFrame(g, attributes[8], animation.currentFrame(), Game.fromFixed(position.posX - camera.posX),
                Game.fromFixed(position.posY - camera.posY), Graphics.HCENTER | Graphics.VCENTER,
                direction == 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR);
    }
}
