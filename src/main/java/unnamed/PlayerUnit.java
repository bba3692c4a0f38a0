/*
 * Controls the player-driven fighter: it builds the fighter from engine and equipment data, reads
 * keys each frame, and advances a small state machine. The state machine covers idle/walk (0),
 * charge (1), combo (2), hit (3), knock-out (4), scripted stepping (5), special (6) and a
 * dash-like state (7). update() runs in a fixed order: invulnerability blink, idle animation,
 * timers and attached effects, input (which may switch state), then the per-state work. Hits raise
 * power by 2000 up to 40000, and a full bar is spent by the special. init() must run before
 * update() or draw(), since it creates the sprite set and the animation.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class PlayerUnit extends Fighter {

  /**
   * Milliseconds since the last hit, used to apply knockback during only the first 500 ms of state
   * 3.
   */
  private int hitTimer;
  /**
   * Knockback speed chosen in onDamaged and copied into velocity.posX while state 3 is young.
   */
  private int pendingVelocityX;
  /**
   * Time after which the idle pose may play its secondary animation, set 3000 to 4999 ms ahead.
   */
  private long nextActionTime;
  private Random random;

  /**
   * Reset by any movement or attack input, and wrapped back to zero after 5000 ms while the camera
   * is not locked.
   */
  private int idleTimer;
  /**
   * Elapsed invulnerability time; invulnerability ends once it passes 2500 ms.
   */
  private int invulnerableTimer;
  /**
   * Accumulates frame time and flips blinkHidden each time it passes 200 ms.
   */
  private int blinkTimer;
  private boolean blinkHidden;
  /**
   * Number of hits landed during the current special, counted per 100 ms rearm.
   */
  private int attackCount;
  private int attackCooldown;
  /**
   * Zeroed on each fresh press of either vertical key.
   */
  private int moveTimer;

  public PlayerUnit(GameEngine engine, int charIndex) {
    this.type = 0;
    this.kind = 0;
    this.engine = engine;
    // The engine spawn point is divided by 4 (shift by 2) to get this position's units.
    this.position = new Position(engine.spawnX >> 2, engine.spawnY >> 2);
    this.speed = engine.playerAttributes[this.kind][6];
    this.altitude = 0;
    this.height = PlayerConstants.boxHeight;
    this.width = PlayerConstants.boxWidth;
    // Centres the box on the template centre; with a centre of 30 and a width of 20, the offset is
    // 20.
    this.offsetX = PlayerConstants.boxCenterX - (this.width >> 1);
    this.offsetY = PlayerConstants.boxCenterY - (this.height >> 1);
    this.hitboxLeft = PlayerConstants.hitboxLeft;
    this.hitboxTop = PlayerConstants.hitboxTop;
    this.attackWidth = PlayerConstants.hitboxWidth;
    this.attackRange = PlayerConstants.hitboxHeight;
    this.baseTop = this.offsetY;
    this.velocity = new Position(0, 0);
    this.direction = 0;
    this.specialReady = false;
    // The gear index picks the variant of each attached effect.
    int gearIdx = this.engine.host.highScores.equipment.gearIndex();
    this.effects = new Vector();
    // The order matters: update() reaches these by index, with 0 used for the charge release, 1
    // for kind 0's special and 2 for kind 1's special.
    this.effects.addElement(new Effect(this.engine, this, 17, gearIdx));
    this.effects.addElement(new Effect(this.engine, this, 5, gearIdx));
    this.effects.addElement(new Effect(this.engine, this, 11, gearIdx));
    this.hitMarker = -1;
    this.comboSet = this.engine.host.highScores.equipment.comboSetIndex();
    this.lastDirection = 0;
    this.blinkHidden = false;
    this.random = new Random();
  }

  /**
   * Maps a generic action number to this kind's animation id.
   */
  public final int getActionAnimation(int action) {
    return AnimationTables.actionAnimations[action][this.kind];
  }

  public final void draw(Graphics2 g, Position camera) {
    // Skips drawing on the hidden half of the invulnerability blink.
    if (this.invulnerable && this.blinkHidden) return;

    int screenX = this.toScreen(this.position.posX - camera.posX);
    int screenY = this.toScreen(this.position.posY - camera.posY);

    // Effects are drawn first, so the fighter sprite lands on top of them.
    for (int i = 0; i < this.effects.size(); i++) {
      ((Effect) this.effects.elementAt(i)).draw(g, camera);
    }

    // Direction 0 draws unflipped; any other value mirrors the sprite.
    int flip = (this.direction == 0) ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR;
    super.sprites.drawFrame(g, 0, this.animation.currentFrame(), screenX, screenY, Graphics.HCENTER | Graphics.VCENTER, flip);
  }

  public final void update(long time) {
    // Re-evaluated every frame, so spending power in handleInput takes effect on the next frame.
    this.specialReady = (this.power >= 40000);

    if (this.invulnerable) {
      this.invulnerableTimer += this.engine.host.frameDelta;
      this.blinkTimer += this.engine.host.frameDelta;
      if (this.blinkTimer > 200) {
        this.blinkHidden = !this.blinkHidden;
        this.blinkTimer = 0;
      }
      if (this.invulnerableTimer > 2500) {
        this.invulnerable = false;
        this.blinkHidden = false;
      }
    }

    if (this.state == 0) {
      if (this.velocity.posX != 0 || this.velocity.posY != 0) {
        if (this.animation.current != this.getActionAnimation(1)) {
          this.animation.play(this.getActionAnimation(1), 2, -1);
        }
      } else if (this.kind == 0) {
        if (this.animation.current == 1 && !this.animation.playing) {
          this.animation.play(0, 2, -1);
          // Math.abs of nextInt() % 2000 lies in 0..1999, so the next idle variation comes 3000 to
          // 4999 ms later.
          this.nextActionTime = time + 3000L + Math.abs(this.random.nextInt() % 2000);
        }
        if (this.animation.current == 0
            && this.animation.frameIndex == this.animation.lastFrame
            && time > this.nextActionTime) {
          // The secondary idle clip only starts at the last frame of the loop, so the change does
          // not cut mid-cycle.
          this.animation.play(1, 1, -1);
        }
        // Any other animation left over from a previous state is replaced by the idle loop, and
        // the timer is rearmed.
        if (this.animation.current != 0 && this.animation.current != 1) {
          this.nextActionTime = time + 3000L + Math.abs(this.random.nextInt() % 2000);
          this.animation.play(0, 2, -1);
        }
      } else if (this.animation.current != this.getActionAnimation(0)) {
        this.animation.play(this.getActionAnimation(0), 2, -1);
      }
    }

    this.idleTimer += this.engine.host.frameDelta;
    this.moveTimer += this.engine.host.frameDelta;

    if (!this.engine.cameraLocked && this.idleTimer > 5000) {
      this.idleTimer = 0;
    }

    for (int i = 0; i < this.effects.size(); i++) {
      ((Effect) this.effects.elementAt(i)).update(time);
    }

    if (!this.paused) {
      if (this.state != 5 && this.state != 7) {
        // States other than 0 and 4 get no free movement: velocity is cleared and only attack
        // input is read.
        if (this.state != 0 && this.state != 4) {
          this.velocity.posY = 0;
          this.velocity.posX = 0;
          this.handleInput();

          // While charging, once the held animation has stopped, any of these key masks starts
          // action 11's animation as a one-shot.
          if (this.state == 1) {
            if (!this.animation.playing
                && this.animation.current != this.getActionAnimation(11)
                && (GameCanvas.isKeyHeld(85252)
                    || GameCanvas.isKeyHeld(8200)
                    || GameCanvas.isKeyHeld(513)
                    || GameCanvas.isKeyHeld(32770)
                    || GameCanvas.isKeyPressed(4112))) {
              this.animation.play(this.getActionAnimation(11), 1, 1);
            }
          }
        } else {
          // Direction key bits combined into a movement angle
          int moveDir = 0;

          // Each horizontal key sets the facing and a bit in moveDir; reversing against
          // lastDirection zeroes the old horizontal speed first.
          if (GameCanvas.isKeyHeld(18692)) {
            this.idleTimer = 0;
            moveDir = 1;
            if (this.lastDirection == 8) {
              this.velocity.posX = 0;
            }
            this.direction = 128;
            this.lastDirection = 4;
          } else if (GameCanvas.isKeyHeld(74760)) {
            this.idleTimer = 0;
            moveDir = 2;
            if (this.lastDirection == 4) {
              this.velocity.posX = 0;
            }
            this.direction = 0;
            this.lastDirection = 8;
          } else {
            this.velocity.posX = 0;
          }

          // The vertical keys add bit 4 or 8 on top of the horizontal bits, giving combined values
          // such as 5, 6, 9 and 10.
          if (GameCanvas.isKeyHeld(1793)) {
            moveDir |= 4;
            if (GameCanvas.isKeyPressed(1793)) {
              this.moveTimer = 0;
            }
            if (this.lastDirection == 2) {
              this.velocity.posY = 0;
            }
            this.lastDirection = 1;
            this.idleTimer = 0;
          } else if (GameCanvas.isKeyHeld(114690)) {
            moveDir |= 8;
            if (GameCanvas.isKeyPressed(114690)) {
              this.moveTimer = 0;
            }
            if (this.lastDirection == 1) {
              this.velocity.posY = 0;
            }
            this.lastDirection = 2;
            this.idleTimer = 0;
          } else {
            this.velocity.posY = 0;
          }

          // Angles wrap at 256. A diagonal takes the midpoint of its two axes: moveDir 5 (bits 1
          // and 4) gives 160, between 128 and 192, and moveDir 6 (bits 2 and 4) gives 224, between
          // 192 and 256.
          if (moveDir != 0) {
            int angle = 0;
            if (moveDir == 5) {
              angle = 160;
            } else if (moveDir == 9) {
              angle = 96;
            } else if (moveDir == 6) {
              angle = 224;
            } else if (moveDir == 10) {
              angle = 32;
            } else if ((moveDir & 1) != 0) {
              angle = 128;
            } else if ((moveDir & 2) != 0) {
              angle = 0;
            } else if ((moveDir & 4) != 0) {
              angle = 192;
            } else if ((moveDir & 8) != 0) {
              angle = 64;
            }
            // The x component comes from the cosine and the y component from the sine of the
            // angle, each scaled by speed.
            this.velocity.posX = this.scale(this.speed, this.cosine(angle));
            this.velocity.posY = this.scale(this.speed, this.sine(angle));
          } else {
            this.velocity.posY = 0;
            this.velocity.posX = 0;
          }
          // Attack input is read after movement, so an attack started this frame overrides the
          // state but keeps the movement velocity just computed.
          this.handleInput();
        }
      }
    }

    switch (this.state) {
      case 1:
        this.chargeTimer += this.engine.host.frameDelta;
        // hitApplied guards the release, so the first effect switches to phase 2 once per charge
        // even if the frame repeats.
        if (this.animation.currentFrame() == PlayerConstants.chargeReleaseFrame[this.kind]
            && !this.hitApplied) {
          Effect gear = (Effect) this.effects.elementAt(0);
          gear.phase = 2;
          this.hitApplied = true;
        }

        // The charge ends only when action 11's one-shot finishes; after 1500 ms of charge with
        // the animation stopped, that one-shot is started.
        if (!this.animation.playing && this.animation.current == this.getActionAnimation(11)) {
          this.chargeTimer = 0;
          this.state = 0;
          return;
        } else if (this.chargeTimer > 1500 && !this.animation.playing) {
          this.animation.play(this.getActionAnimation(11), 1, 1);
        }
        break;

      case 2:
        {
          // comboStep was already incremented when the move started, so step - 1 indexes the move
          // now playing.
          short stepType = AnimationTables.comboTable[this.kind][this.comboSet][this.comboStep - 1];

          if (this.target != null && this.target.health <= 0) {
            this.target = null;
          }

          if (this.kind == 0) {
            // Kind 0's combo frames 15 and 16 push the fighter forward at its own speed in its
            // facing direction.
            if (this.animation.currentFrame() >= 15
                && this.animation.currentFrame() <= 16
                && !this.paused) {
              int dir = (this.direction == 0) ? 1 : -1;
              this.velocity.posX = this.speed * dir;
            }
            // Frames 76 to 80 drag the target at 1280 in the facing direction unless the camera is
            // locked, and frame 81 stops it.
            if (this.animation.currentFrame() >= 76
                && this.animation.currentFrame() <= 80
                && this.target != null) {
              int dir = (this.direction == 0) ? 1 : -1;
              if (!this.engine.cameraLocked) {
                this.target.velocity.posX = dir * 1280;
              }
            }
            if (this.animation.currentFrame() == 81 && this.target != null) {
              this.target.velocity.posX = 0;
            }
          }

          // Offset of the playing combo animation from action 4's animation, used as the index
          // into the per-move frame tables.
          int relAnimation = this.animation.current - this.getActionAnimation(4);
          if (this.animation.currentFrame() >= PlayerConstants.comboHitFrame[this.kind][relAnimation]
              && !this.hitApplied) {
            // Kind 1's move type 5 hits every type-1 entity within specialRange, and each one hit
            // adds 2000 power.
            if (this.kind == 1 && stepType == 5) {
              for (int k = 0; k < this.engine.entities.size(); k++) {
                Actor entity = (Actor) this.engine.entities.elementAt(k);
                if (entity.type == 1
                    && GameEngine.approxDistance(this.position, entity.position)
                        <= PlayerConstants.specialRange) {
                  entity.onDamaged(this);
                  this.power = Math.min(40000, this.power + 2000);
                }
              }
              this.hitApplied = true;
            } else {
              // Other moves strike the nearest target and the nearest zone; power rises only for
              // the target, and a zone in phase 3 is skipped.
              this.target = this.engine.findNearestTarget(this);
              this.secondaryTarget = this.engine.findNearestZone(this);
              if (this.target != null) {
                this.target.hitMarker = GameEngine.noValue();
                this.target.onDamaged(this);
                this.hitApplied = true;
                this.power = Math.min(40000, this.power + 2000);
              }
              if (this.secondaryTarget != null && this.secondaryTarget.phase != 3) {
                this.secondaryTarget.hitMarker = GameEngine.noValue();
                this.secondaryTarget.onDamaged(this);
                this.hitApplied = true;
              }
            }
          }

          // The next move chains either when the animation ends or, if queued, one frame past the
          // cancel frame, which allows early canceling.
          if (!this.animation.playing
              || (this.comboQueued
                  && this.animation.currentFrame()
                      == PlayerConstants.comboCancelFrame[this.kind][relAnimation] + 1)) {
            if (this.comboQueued && this.comboStep < 3) {
              // A zero entry in the combo table ends the chain; comboStep is capped at 3, so a
              // chain has at most three moves.
              short next = AnimationTables.comboTable[this.kind][this.comboSet][this.comboStep];
              if (next != 0) {
                this.hitApplied = false;
                this.setAnimationForCombo(next);
                this.comboStep++;
              } else {
                this.comboStep = 0;
                this.state = 0;
              }
            } else {
              this.comboStep = 0;
              this.state = 0;
            }
            this.comboQueued = false;
          }
          break;
        }

      case 3:
        this.hitTimer += this.engine.host.frameDelta;
        if (!this.animation.playing) {
          this.state = 0;
          return;
        } else if (this.hitTimer < 500) {
          this.velocity.posX = this.pendingVelocityX;
        } else {
          break;
        }
        break;

      case 5:
        // Stepping continues until the position stops moving, then the engine moves to its state
        // 7.
        this.position.step();
        if (!this.position.moving) {
          this.engine.setState(7);
          return;
        }
        break;

      case 6:
        if (this.animation.currentFrame() >= PlayerConstants.specialHitFrame[this.kind]
            && !this.hitApplied) {
          // Each hit zeroes the cooldown; 100 ms later hitApplied is cleared, so the special hits
          // repeatedly at the hit frame and beyond.
          this.attackCooldown = 0;
          this.attackCount++;
          switch (this.kind) {
            case 0:
              Effect gear = (Effect) this.effects.elementAt(1);
              gear.phase = 2;
              break;
            case 1:
              gear = (Effect) this.effects.elementAt(2);
              gear.phase = 2;
              break;
          }
          this.hitApplied = true;
        }

        if (this.hitApplied) {
          this.attackCooldown += this.engine.host.frameDelta;
          if (this.attackCooldown >= 100) {
            this.hitApplied = false;
          }
        }

        if (!this.animation.playing) {
          // For kind 1 the finished special chains into animation 14 once at least 8 hits landed;
          // state returns to 0 only after animation 14 ends, or at once for other kinds.
          if (this.kind == 1 && this.animation.current != 14) {
            if (this.attackCount >= 8) {
              this.animation.play(14, 1, 1);
            }
          } else {
            this.state = 0;
          }
          return;
        }
        break;

      case 7:
        // Vertical velocity survives only between dashStartFrame and dashEndFrame of this kind.
        if (!this.animation.playing) {
          this.state = 0;
          this.velocity.posY = 0;
        } else if (this.animation.currentFrame() < AnimationTables.dashStartFrame[this.kind]
            || this.animation.currentFrame() > AnimationTables.dashEndFrame[this.kind]) {
          this.velocity.posY = 0;
        }
        break;
    }
  }

  /**
   * Maps combo move ids 1 to 5 onto action animations 4 to 8; any other id leaves the animation
   * unchanged.
   */
  private void setAnimationForCombo(int move) {
    switch (move) {
      case 1:
        this.animation.play(this.getActionAnimation(4), 1, -1);
        break;
      case 2:
        this.animation.play(this.getActionAnimation(5), 1, -1);
        break;
      case 3:
        this.animation.play(this.getActionAnimation(6), 1, -1);
        break;
      case 4:
        this.animation.play(this.getActionAnimation(7), 1, -1);
        break;
      case 5:
        this.animation.play(this.getActionAnimation(8), 1, -1);
        break;
    }
  }

  private void handleInput() {
    // Attack input is accepted only while the engine is in its state 2, and the held key cancels
    // any combo in progress.
    if (GameCanvas.isKeyHeld(131104) && this.engine.state == 2) {
      this.idleTimer = 0;
      this.comboStep = 0;
      this.comboQueued = false;
      if (this.state == 6) {
        return;
      }
      // A full bar is spent entirely on the special, and power drops back to 0 from 40000.
      if (this.specialReady) {
        this.power -= 40000;
        this.hitApplied = false;
        this.state = 6;
        this.attackCount = 0;
        if (this.kind == 0) {
          this.animation.play(this.getActionAnimation(8), 1, -1);
        } else if (this.kind == 1) {
          this.animation.play(12, 1, -1);
        }
        return;
      } else if (this.state != 1) {
        this.hitApplied = false;
        this.animation.play(this.getActionAnimation(9), 1, -1);
        // Holds the wind-up at the frame where action 10's animation begins. For example, with the
        // current range 40..60 and action 10 starting at 52, stopFrame is 12; if the start lies
        // outside the range, it is 0.
        this.animation.stopFrame =
            (short)
                (this.animation.ranges[this.getActionAnimation(10)][0]
                            < this.animation.ranges[this.animation.current][0]
                        || this.animation.ranges[this.getActionAnimation(10)][0]
                            > this.animation.ranges[this.animation.current][1]
                    ? 0
                    : this.animation.ranges[this.getActionAnimation(10)][0]
                        - this.animation.ranges[this.animation.current][0]);
        this.state = 1;
        return;
      } else if (!this.animation.playing) {
        this.hitApplied = false;
        this.chargeTimer = 0;
        this.animation.play(this.getActionAnimation(10), 1, -1);
        this.animation.stopFrame = this.animation.baseFrame;
      }
    } else if (GameCanvas.isKeyPressed(4112) && this.engine.state == 2) {
      // The first press after a pause only clears ScreenManager.paused and does not attack.
      if (ScreenManager.paused) {
        ScreenManager.paused = false;
        return;
      }
      if (this.state == 6) {
        return;
      }
      this.idleTimer = 0;
      // Outside a combo, a press starts the first move; inside one, it only queues the next move
      // if the table has one and the chain is below three steps.
      if (this.state != 2) {
        this.hitApplied = false;
        this.comboQueued = false;
        this.setAnimationForCombo(AnimationTables.comboTable[this.kind][this.comboSet][this.comboStep]);
        this.state = 2;
        this.comboStep++;
      } else if (!this.comboQueued
          && this.comboStep < 3
          && AnimationTables.comboTable[this.kind][this.comboSet][this.comboStep] != 0) {
        this.hitApplied = false;
        this.comboQueued = true;
      }
    }
  }

  public final void onCollision(Actor other) {
    if (this.isInactive()) return;
    switch (other.type) {
      case 4:
        switch (((Item) other).itemKind) {
          case 39:
            other.consume();
            return;
          case 40:
            // i is decremented after each removal so the element shifted into slot i is not
            // skipped.
            for (int i = 0; i < this.engine.entities.size(); i++) {
              Actor entity = (Actor) this.engine.entities.elementAt(i);
              if (entity.type == 3 && ((Effect) entity).effectId == 13) {
                this.engine.entities.removeElementAt(i);
                i--;
              }
            }
            other.consume();
            break;
          default:
            return;
        }
        break;
    }
  }

  public final void onDamaged(Actor attacker) {
    // Hits are ignored while already reeling, knocked out, or performing the special.
    if (this.state == 3 || this.state == 4) return;
    if (this.state == 6) return;

    this.state = 3;
    this.health = Math.max(0, this.health - attacker.damage);
    if (attacker.type == 4) {
      // Item attackers push against the player's facing; other attackers push along their own
      // facing.
      this.pendingVelocityX = (this.direction == 0) ? this.toVelocity(-2) : this.toVelocity(2);
    } else {
      this.pendingVelocityX = (attacker.direction == 0) ? this.toVelocity(2) : this.toVelocity(-2);
    }
    // Only type-1 enemies with enemyType 14 grant the 2500 ms blinking invulnerability.
    if (attacker.type == 1 && ((Enemy) attacker).enemyType == 14) {
      this.invulnerableTimer = 0;
      this.invulnerable = true;
    }
    this.hitTimer = 0;
    this.comboStep = 0;
    this.comboQueued = false;
    if (attacker.damage > 0) {
      this.engine.host.vibrate();
    }

    if (this.health <= 0) {
      this.state = 4;
      this.animation.play(this.getActionAnimation(3), 1, -1);
      // Holds the knock-out animation on its last frame while the engine switches to its state 8.
      this.animation.stopFrame = this.animation.lastFrame;
      this.engine.setState(8);
    } else {
      this.animation.play(this.getActionAnimation(2), 1, -1);
    }
  }

  public final void setPaused(boolean paused) {
    this.paused = paused;
  }

  public final void init() {
    switch (this.kind) {
      case 0:
        super.sprites = this.engine.getCharacterTemplate(9);
        this.animation = new Animation();
        this.animation.load(PlayerConstants.animationData, super.sprites);
        break;
    }
    // Seeds the first idle variation 3000 to 4999 ms after the host's current time, using the same
    // rule as update().
    this.nextActionTime = this.engine.host.currentTime + 3000L + Math.abs(this.random.nextInt() % 2000);
    this.animation.play(this.getActionAnimation(0), 2, -1);
  }

  public final void reset(Position playerCoords, int hp, int power) {
    this.state = 0;
    // Restarts in the idle state, facing direction 0, with blinking cleared and the camera reset
    // to the new position.
    this.animation.play(this.getActionAnimation(0), 2, -1);
    this.invulnerable = false;
    this.blinkHidden = false;
    this.position.set(playerCoords);
    this.direction = 0;
    this.health = this.maxHealth;
    this.power = power;
    ((GameLevel) this.engine).resetCamera();
    this.idleTimer = 0;
    this.hitMarker = -1;
  }
}
