/*
 * Runs one level of the game as a state machine over `state`. It loads attribute tables from
 * packed resources one step per `loadStep` call, and each frame it updates, collides, moves and
 * paints the actors in `entities` against the obstacles, zones, objects and background held by
 * `world`. While playing, `update` runs its passes in a fixed order: prune removed actors, update
 * them, resolve obstacle hits, let zones hit enemies, test actor pairs, and only then add
 * velocities to positions. Because every collision test uses position plus this frame's velocity,
 * a handler that zeroes a velocity cancels that move before it is applied. `saveCheckpoint`
 * snapshots stats and the respawn point, and `resetLevel` restores both and re-enters state 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public class GameEngine implements Displayable {
    /**
     * Free heap bytes recorded at load step 0; entering state 2 prints how much has been used
     * since.
     */
    long memoryAtLoad;
    /**
     * Screen y of the line between the lake and ground gradients before the camera's y is
     * subtracted in paintBackground.
     */
    int baseY;
    /**
     * scaledWidth and scaledHeight are the fixed-point forms of the screen size made with
     * Game.toFixed; initLevel sets screenHeight to 160 whatever the host's height.
     */
    public int screenWidth, screenHeight, scaledWidth, scaledHeight;
    /**
     * Filled at load step 1: 15 enemy rows of ten values each and 7 weapon rows of four values
     * each.
     */
    public int[][] enemyAttributes, weaponAttributes;
    /**
     * Two rows of five; getHealthValue indexes row 0 by armor level minus one and getMaxHealth
     * reads column 4.
     */
    private int[][] armorAttributes;
    /**
     * Two rows of seven; getBaseHealth reads column 0 of the row chosen by player.kind, so kind
     * must be 0 or 1.
     */
    public int[][] playerAttributes;
    Game host;
    /**
     * Live actors that update processes each frame; paintEntities reorders this vector in place by
     * depth.
     */
    public Vector entities;
    public Stats stats = new Stats();
    /**
     * Copy of stats taken at initLevel and at each saveCheckpoint; resetLevel copies it back into
     * stats.
     */
    public Stats statsSnapshot;
    /**
     * setState runs the old state's exit actions and the new state's entry actions around the
     * assignment of this field.
     */
    public int state;
    int stateCounter;
    public int level;
    World world;
    Navigator scene;
    Bitmap backBuffer, frameBuffer, tileBuffer, spriteBuffer;
    /**
     * Stopped in update while no target is visible, and restarted with start(1, 2, -1) whenever
     * advance stops it on its own.
     */
    private Pacer targetTimer = new Pacer();
    /**
     * Recomputed in each playing frame: true when any world object of type 1 in state 0 is visible
     * from the camera.
     */
    public boolean hasTarget;
    public PackedImage packedImage;
    /**
     * Picked from a per-level table when the intro ends; onChoice branches on it.
     */
    public int menuState;
    public GameHudScreen hud;
    public boolean paused;
    public boolean musicEnabled;
    Mob turretA, turretB, turretC;
    int spawnX;
    public Vector pendingEntities;
    public int difficulty;
    public int spawnIndex;
    public int bonusTimer;
    public int cameraCounter;
    protected int stateTimer;
    /**
     * Camera position in fixed point, also the reference for the isActive and isVisible tests;
     * resetLevel replaces this object, so a Position obtained earlier from getCamera stops
     * following it.
     */
    protected Position cameraPosition;
    protected PlayerUnit player;
    protected int worldWidth, worldHeight;
    /**
     * Per-layer draw offsets for Mobs with a layer index of 0 or more; resetLevel sets each one to
     * the camera position.
     */
    protected Position[] layerOffsets;
    /**
     * Respawn point used by resetLevel, set by saveCheckpoint.
     */
    protected Position checkpointPosition;
    protected Vector spawnPoints;
    private Position startPosition;
    protected boolean levelStarted;
    protected int waveNumber;
    private int tutorialCount;
    private int tutorialIndex;
    private boolean powerTutorialShown;
    /**
     * Countdown in update ticks; onKey sets it to 2 and pauseGame runs when it reaches 0, so the
     * pending paint in render gets a frame before the pause screen.
     */
    public byte pauseDelay;
    public static boolean inTutorial = false;
    int spawnY;
    long lastFreeMemory;
    public Mob startZone;
    public int substate;
    public boolean waveActive;
    public boolean cameraLocked;
    // the boss being fought; paused is set while the fight lasts
    public Enemy boss;

    /**
     * Same estimate as the int overload, taken between the two positions' posX and posY with no
     * offsets.
     */
    public static int approxDistance(Position p1, Position p2) {
        return approxDistance(p1.posX, p1.posY, p2.posX, p2.posY);
    }

    /**
     * Estimates Euclidean distance without a square root. The shifts weight the longer axis by
     * 246/256 and the shorter axis by 102/256, and the final shift floors the result. For example,
     * dx 3 and dy 4 give (246*4 + 102*3) >> 8 = 1290 >> 8 = 5. The larger difference must stay
     * below 2^23 so that max << 8 fits in an int.
     */
    public static int approxDistance(int x1, int y1, int x2, int y2) {
        int dx = Math.abs(x1 - x2);
        int dy = Math.abs(y1 - y2);

        int min, max;

        if (dx < dy) {
            min = dx;
            max = dy;
        } else {
            min = dy;
            max = dx;
        }

        // roughly ( 246/256 max ) + ( 102/256 min )
        return ((max << 8) + (max << 3) - (max << 4) - (max << 1) + (min << 7) - (min << 5) + (min << 3) - (min << 1)) >> 8;
    }

    /**
     * Tests the actor's box at its next position (position + velocity + offset) against the mob at
     * its current position. Shape 0 is a rectangle with its corner at x, y; shape 1 is centred on
     * x, y and uses width as its radius. A rectangle against a circle is checked against the
     * circle's bounding square, and two circles are compared by approxDistance against the sum of
     * their radii. Edges that only touch do not count: x1 0 with width 10 against x2 10 fails 10 >
     * 10. Any other shape value gives false.
     */
    private static boolean collides(Mob mob, Actor actor) {
        Position velocity = actor.velocity;
        int width1 = actor.width;
        int height1 = actor.height;
        int x1 = actor.position.posX + velocity.posX + actor.offsetX;
        int y1 = actor.position.posY + velocity.posY + actor.offsetY;
        int x2 = mob.position.posX + mob.offsetX;
        int y2 = mob.position.posY + mob.offsetY;
        int width2 = mob.width;
        int height2 = mob.height;

        switch (actor.shape) {
        case 0:
            switch (mob.shape) {
            case 0:
                if (x1 < x2 + width2 && x1 + width1 > x2
                        && y1 < y2 + height2 && y1 + height1 > y2) {
                    return true;
                }
                break;

            case 1:
                // A circular mob is treated as the square of half-side width2 around its centre,
                // and its height is not used.
                if (x2 + width2 > x1 && x2 - width2 < x1 + width1
                        && y2 + width2 > y1 && y2 - width2 < y1 + height1) {
                    return true;
                }
                break;
            }
            break;

        case 1:
            switch (mob.shape) {
            case 0:
                if (x1 + actor.width > x2 && x1 - actor.width < x2 + width2
                        && y1 + actor.width > y2 && y1 - actor.width < y2 + height2) {
                    return true;
                }
                break;

            case 1:
                int distance = actor.width + width2;

                if (approxDistance(x1, y1, x2, y2) < distance) {
                    return true;
                }
                break;
            }
            break;
        }
        return false;
    }

    /**
     * Only an enabled actor that is active relative to `position` is checked. Obstacles are
     * visited in vector order, and on a hit the obstacle's handler runs first, then a solid
     * obstacle zeroes the actor's velocity, then the actor's handler runs. The scan stops at the
     * first solid obstacle hit, while passable obstacles let it go on, so several passable
     * obstacles can fire in one call.
     */
    public static void resolveCollisions(World world, Actor actor,
            Position position) {
        if (!actor.isDisabled() && actor.isActive(position)) {
            Position velocity = actor.velocity;
            boolean blocked = false;

            for (int i = 0; i < world.obstacles.size(); ++i) {
                Mob obstacle = (Mob) world.obstacles.elementAt(i);

                if (!obstacle.isDisabled() && obstacle.isActive(position)) {
                    if (collides(obstacle, actor)) {
                        obstacle.onCollision(actor);
                        if (!obstacle.passable) {
                            blocked = true;
                            // Positions are applied only after all collision passes in update, so
                            // zeroing the velocity here cancels this frame's move, and the actor's
                            // own handler already sees it cancelled.
                            velocity.posX = velocity.posY = 0;
                        }
                        actor.onCollision(obstacle);
                        if (blocked) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a 0–255 angle where 256 steps make a full turn: 0 points toward growing x and 64
     * toward growing y. The first-quadrant angle comes from arcTan of the dy/dx ratio and is then
     * mirrored into the quadrant of p2 relative to p1. Equal points give 0.
     */
    public static int angleBetween(Position p1, Position p2) {
        int x1 = p1.posX;
        int y1 = p1.posY;
        int x2 = p2.posX;
        int y2 = p2.posY;
        int dx = Math.abs(x1 - x2);
        int dy = Math.abs(y1 - y2);
        byte angle;

        // Vertical and coincident cases return early, so ratio is never called with a dx of zero.
        if (dx == 0) {
            if (y2 > y1) {
                return 64;
            } else if (y2 < y1) {
                return 192;
            } else {
                return 0;
            }
        }

        angle = Game.arcTan(Game.ratio(dy, dx));

        if (x2 >= x1 && y2 <= y1) {
            // Above and to the right mirrors the angle downward; an angle of 0 gives 256, which
            // the byte cast wraps to 0.
            angle = (byte) (256 - angle);
        } else if (x2 < x1 && y2 <= y1) {
            angle += 128;
        } else if (x2 < x1 && y2 > y1) {
            angle = (byte) (128 - angle);
        }
        // Masking turns a byte that wrapped negative back into 0–255; for example, 100 + 128 is
        // stored as -28 and comes out as 228.
        return angle & 255;
    }

    /**
     * The state field starts at 0, so setState(0) returns at its equality check and runs no entry
     * actions.
     */
    public GameEngine(Game host, int id) {
        spawnPoints = new Vector();
        tutorialCount = 0;
        tutorialIndex = 0;
        powerTutorialShown = false;
        pauseDelay = 0;
        this.host = host;
        level = id;
        tutorialCount = 0;
        setState(0);
    }

    /**
     * Must run before play because it creates the checkpoint, start position and stats snapshot
     * that saveCheckpoint and resetLevel write into; createLevel calls it right after
     * construction.
     */
    public void initLevel() {
        screenWidth = host.width;
        screenHeight = 160;
        scaledWidth = Game.toFixed(screenWidth);
        scaledHeight = Game.toFixed(screenHeight);
        checkpointPosition = new Position(0, 0);
        statsSnapshot = new Stats();
        statsSnapshot.copyFrom(stats);
        startPosition = new Position(0, 0);
    }

    /**
     * Performs the one load step that host.getLoadState() names: step 0 empties the menu stack and
     * image cache and records free memory, step 1 reads the enemy, weapon/armor and player tables,
     * and step 2 builds the PackedImage. Any other value does nothing, and the host advances the
     * step.
     */
    public void loadStep() {
        switch (host.getLoadState()) {
        case 0:
            host.screens.menu_stack.removeAllElements();
            host.screens.image_cache.clear();
            System.gc();
            memoryAtLoad = Runtime.getRuntime().freeMemory();
            System.out.println("Begin Load. Free memory: " + memoryAtLoad);
            break;

        case 1:
            loadEnemyAttributes();
            loadWeaponsAndArmor();
            loadPlayerAttributes();
            break;

        case 2:
            packedImage = new PackedImage(65, 66);
            break;
        }
    }

    public void setState(int state) {
        // Re-entering the current state is ignored, so entry actions such as requesting a screen
        // never repeat.
        if (this.state == state) {
            return;
        }

        switch (this.state) {
        case 1: // INTRO
            musicEnabled = false;
            break;

        case 6: // PAUSED
            host.screens.clearStack();
            musicEnabled = true;
            hud = null;
            System.gc();
            break;

        case 7: // COMPLETED
            hasTarget = false;

        case 11: // TUTORIAL
            hud.dismissTutorial();
            musicEnabled = true;
            break;
        }

        // Assigned before the entry switch, so a setState call made from an entry action compares
        // against the new state.
        this.state = state;

        switch (state) {

        case 1: // INTRO
            host.screens.requestScreen("level_intro");
            break;

        case 2: // PLAYING
            // Level 9 skips enterIngame and the memory report when play starts.
            if (level == 9)
            {
                return;
            }

            enterIngame();

            long freeMemory = Runtime.getRuntime().freeMemory();
            System.out.println(memoryAtLoad - freeMemory + " bytes between end of load and hud display.");
            return;

        case 6: // PAUSED
            System.gc();
            host.screens.clearStack();
            host.screens.requestScreen("pause");
            break;

        case 7: // COMPLETED
            // The health term scales 0–500 by remaining health, using integer division. Example:
            // energon 120, destruction 300, 5 kills (50), health 60 of 120 (250) and a time bonus
            // of 40 give 760 plus the level's fixed bonus.
            int playerScore = stats.energon + stats.destruction + stats.enemyKills * 10
                    + player.health * 500 / player.maxHealth + getTimeBonus() + LevelData.bonus[level];
            HighScores highScores = host.highScores;
            int levelIndex = level;
            int levelID = levelIndex + 1;
            // Unlocks at least the next level, capped at 8; finishing level 8 would give 9 and is
            // clamped back to 8.
            highScores.lastUnlocked = Math.max(highScores.lastUnlocked, levelID);
            highScores.lastUnlocked = Math.min(highScores.lastUnlocked, 8);
            highScores.equipment.markLevel(levelIndex);
            host.highScores.insertScore(level, playerScore);
            host.highScores.points += playerScore;
            // Points are capped at 999 before the high scores are saved.
            host.highScores.points = Math.min(host.highScores.points, 999);
            host.highScores.save();
            host.screens.requestScreen("level_outro");
            return;

        case 9:
            ((LevelResultsScreen) (host.screens.current_menu)).showResults();
            return;

        case 10:
            hud.showGameOver();
            break;

        case 11: // TUTORIAL
            hud.startTutorial(tutorialIndex);
            break;
        }
    }

    /**
     * Each call adds host.frameDelta to stateTimer, and the intro, completed and state 8 branches
     * move on once it passes their threshold. The playing branch does all actor work, and the
     * pause countdown at the end runs only when a branch breaks instead of returning.
     */
    public void update(long frames) {
        if (!host.screens.current_menu.title.equals("dialog") && !host.screens.current_menu.title.equals("pause")) {
            boolean tutorialOverride = GameHudScreen.tutorialActive;
        }

        stateTimer += host.frameDelta;
        int i;
        Actor entity, other;

        switch (state) {
        case 1: // LEVEL INTRO
            if (stateTimer > 3000) {
                // The table has nine entries, so this needs level 0 to 8.
                menuState = new int[] {0, 3, 6, 7, 13, 14, 18, 19, 23}[level];
                setState(3);

            }
            break;

        case 2: // PLAYING
            // Without a hud nothing is processed, and the return below also skips the pause
            // countdown for that frame.
            if (hud != null) {
                hud.onTick();

                // Removal pass: decrementing i after removeElementAt keeps the element that slides
                // into slot i from being skipped. While the camera is locked, enemies in phase 6
                // are forced to state 4 here and removed in the same pass.
                for (i = 0; i < entities.size(); ++i) {
                    entity = (Actor) entities.elementAt(i);

                    if (cameraPosition.locked) {
                        if (entity.type == 2) {
                            if (((Enemy) entity).phase == 6) {
                                entity.setState(4);
                            }
                        }
                    }

                    if (entity.state == 4) {
                        entities.removeElementAt(i--);
                    }
                }

                for (i = 0; i < entities.size(); ++i) {
                    entity = (Actor) entities.elementAt(i);
                    entity.update(frames);
                }

                // Enemies (type 2) are never tested against world obstacles.
                for (i = 0; i < entities.size(); ++i) {
                    if ((entity = (Actor) entities.elementAt(i)).type != 2) {
                        resolveCollisions(world, entity, cameraPosition);
                    }
                }

                // Cleared before the object scan below sets it again.
                hasTarget = false;

                // Every zone is updated, but only type 1 zones test enemies. An overlapping enemy
                // in state 5 or 11 is passed to zone.hit, and one in state 11 has its velocity
                // zeroed first.
                for (i = 0; i < world.zones.size(); ++i) {
                    Actor zoneObj = (Actor) world.zones.elementAt(i);
                    zoneObj.update(frames);
                    Mob zone = (Mob) (zoneObj);

                    if (zone.type != 1) {
                        continue;
                    }

                    int j;
                    Enemy enemy;

                    for (j = 0; j < entities.size(); ++j) {
                        other = (Actor) (entities.elementAt(j));

                        if (other.type != 2) {
                            continue;
                        }

                        if (collides(zone, other)) {
                            enemy = (Enemy) other;
                            if (enemy.state == 5 || enemy.state == 11) {
                                if (enemy.state == 11) {
                                    enemy.velocity.posX = enemy.velocity.posY = 0;
                                }
                                zone.hit(enemy);
                            }
                        }
                    }
                }

                for (i = world.objects.size() - 1; i >= 0; --i) {
                    Mob object = (Mob) world.objects.elementAt(i);

                    if (object.type != 1 || object.state != 0) {
                        continue;
                    }

                    if (object.isVisible(cameraPosition)) {
                        hasTarget = true;
                    }
                }

                int k;
                Actor first;
                Actor second;

                // Each unordered pair is tested once because k starts at i + 1. Pairs are skipped
                // when both are enemies, when one is an enemy and the other is of its
                // friendlyType, when either is type 3 or disabled, or when either is intangible
                // and neither is type 4. Each Enemy cast is reached only after the && has checked
                // that side's type is 2.
                for (i = 0; i < entities.size(); ++i) {
                    first = (Actor) (entities.elementAt(i));

                    for (k = (i + 1); k < entities.size(); ++k) {
                        second = (Actor) (entities.elementAt(k));

                        if ((first.isActive(cameraPosition)) && (second.isActive(cameraPosition))) {
                            if ((first.type == 2 && (second.type == 2 || second.type == ((Enemy) first).friendlyType)) || (second.type == 2 && (first.type == 2 || first.type == ((Enemy) second).friendlyType))) {
                                continue;
                            }
                            if (first.type == 3 || second.type == 3) continue;
                            if (first.isDisabled() || second.isDisabled()) {
                                continue;
                            }
                            if (first.intangible || second.intangible) {
                                if (first.type != 4 && second.type != 4) continue;
                            }

                            boolean overlap = false;

                            int width1 = first.width;
                            int height1 = first.height;
                            int width2 = second.width;
                            int height2 = second.height;
                            // Unlike collides, both actors are tested at their next positions, and
                            // the shape rules otherwise match.
                            int x1 = first.position.posX + first.velocity.posX + first.offsetX;
                            int y1 = first.position.posY + first.velocity.posY + first.offsetY;
                            int x2 = second.position.posX + second.velocity.posX + second.offsetX;
                            int y2 = second.position.posY + second.velocity.posY + second.offsetY;

                            switch (first.shape) {
                            case 0:
                                switch (second.shape) {
                                case 0:
                                    overlap = (x1 < x2 + width2 && x1 + width1 > x2
                                            && y1 < y2 + height2 && y1 + height1 > y2);
                                    break;

                                case 1:
                                    overlap = (x2 + width2 > x1 && x2 - width2 < x1 + width1
                                            && y2 + width2 > y1 && y2 - width2 < y1 + height1);
                                    break;
                                }
                                break;

                            case 1:
                                switch (second.shape) {
                                case 0:
                                    overlap = (x1 + first.width > x2
                                            && x1 - first.width < x2 + width2
                                            && y1 + first.width > y2
                                            && y1 - first.width < y2 + height2);
                                    break;

                                case 1:
                                    int distance = first.width + width2;

                                    overlap = (approxDistance(x1, y1, x2, y2) < distance);
                                    break;
                                }
                                break;

                            }

                            if (overlap) {
                                // Only non-enemy pairs are blocked. If their current boxes,
                                // without velocity, do not overlap on x, the contact came from the
                                // side and both x velocities are zeroed; otherwise both y
                                // velocities are. Example: A at x 0, width 10, moving +15 and B at
                                // x 20 overlap only after the move, so both x speeds are set to 0.
                                if (first.type != 2 && second.type != 2) {
                                    int leftWidth = first.width;
                                    int rightWidth = second.width;
                                    boolean overlapsHorizontally = (first.position.posX + first.offsetX < second.position.posX + rightWidth + second.offsetX && first.position.posX + leftWidth + first.offsetX > second.position.posX + second.offsetX);

                                    if (!overlapsHorizontally) {
                                        second.velocity.posX = first.velocity.posX = 0;
                                    } else {
                                        second.velocity.posY = first.velocity.posY = 0;
                                    }
                                }
                                // Both handlers run for every overlapping pair, enemies included,
                                // after any velocity blocking.
                                first.onCollision(second);
                                second.onCollision(first);
                            }
                        }
                    }
                }

                // Velocities are applied only here, after all collision passes have had the chance
                // to zero them.
                for (i = 0; i < entities.size(); ++i) {
                    entity = (Actor) (entities.elementAt(i));
                    Position position = entity.position;
                    position.posX += entity.velocity.posX;
                    position.posY += entity.velocity.posY;
                }

                // Counts down by frame time; getTimeBonus divides it by 1000 and treats values at
                // or below 0 as no bonus.
                stats.timeBonus = stats.timeBonus - host.frameDelta;

                if (!hasTarget) {
                    targetTimer.running = false;
                }

                // When advance stops the pacer on its own, it is started again at once, so it
                // keeps cycling while a target stays visible.
                if (targetTimer.running) {
                    targetTimer.advance(host.frameDelta, 0);

                    if (!targetTimer.running) {
                        targetTimer.start(1, 2, -1);
                    }
                }

                // The power tutorial is shown once, only on level 0 or -1, and only when power
                // equals 40000, the cap that applyBoost enforces.
                if ((level != -1 && level != 0) ||
                        player.power != 40000 ||
                        powerTutorialShown) {
                    break;
                }
                powerTutorialShown = true;

                tutorialIndex = 5;
                setState(11);
                break;
            }
            return;

        case 7: // COMPLETED
            if (stateTimer > 3000) {
                setState(9);
            }
            break;

        case 8:
            if (stateTimer > 1000) {
                setState(10);
            }
            break;
        }
        // Counts down the delay set by onKey and pauses on the tick that reaches 0.
        if (pauseDelay != 0) {
            pauseDelay--;

            if (pauseDelay == 0) {
                pauseGame();
            }
        }
    }

    /**
     * Paints the host's pending frame only while a pause is counting down.
     */
    public void render(Graphics2 canvas) {
        if (pauseDelay != 0) {
            host.paintPending(canvas);
        }
    }

    public static int noValue() {
        return -1;
    }

    /**
     * Pausing only happens from the playing state; music stops after the pause screen is
     * requested.
     */
    public void pauseGame() {
        if (state == 2) {
            setState(6);
            host.stopMusic();
        }
    }

    public void onStart() {
        setState(2);
        if (host.settings.soundOn) {
            playLevelMusic();
        }
    }

    public void onReset() {
    }

    /**
     * These three key codes schedule a pause two update ticks later instead of at once. All keys
     * are ignored while the screens cannot switch.
     */
    public void onKey(int key, long time) {
        if (!host.screens.canSwitch()) {
            return;
        }

        if (key == 64 || key == 262144 || key == 524288) {
            if (state == 2) {
                pauseDelay = 2;
            }
        }
    }

    /**
     * Ignores placement and returns a new Effect.
     */
    public Actor createItem(Mob placement) {
        return new Effect();
    }

    /**
     * Reads stream 0 through DataInputStream, so values are big-endian unsigned shorts: two rows
     * of seven. Any exception prints a message and leaves unread rows null or their later values
     * 0.
     */
    private void loadPlayerAttributes() {
        try {
            PackedResourceStream pack = new PackedResourceStream(0);
            DataInputStream is = new DataInputStream(pack);
            int k = 0;
            playerAttributes = new int[2][];

            for (int i = 0; i < 2; i++) {
                playerAttributes[i] = new int[7];

                playerAttributes[i][k++] = is.readUnsignedShort();
                playerAttributes[i][k++] = is.readUnsignedShort();
                playerAttributes[i][k++] = is.readUnsignedShort();
                playerAttributes[i][k++] = is.readUnsignedShort();
                playerAttributes[i][k++] = is.readUnsignedShort();
                playerAttributes[i][k++] = is.readUnsignedShort();
                playerAttributes[i][k++] = is.readUnsignedShort();

                k = 0;
            }
            is.close();
        } catch (Exception e) {
            System.out.println("ERROR in GameEngine.loadPlayerAttributes");
        }
    }

    /**
     * Reads 15 rows from stream 1. Each row mixes five unsigned shorts and five unsigned bytes in
     * the order below, 15 bytes per row and 225 in total, so the resource layout must match field
     * for field.
     */
    private void loadEnemyAttributes() {
        try {
            PackedResourceStream pack = new PackedResourceStream(1);
            DataInputStream is = new DataInputStream(pack);
            int k = 0;
            int enemyCount = 15;
            enemyAttributes = new int[enemyCount][];

            for (int i = 0; i < enemyCount; i++) {
                enemyAttributes[i] = new int[10];
                enemyAttributes[i][k++] = is.readUnsignedShort();
                enemyAttributes[i][k++] = is.readUnsignedShort();
                enemyAttributes[i][k++] = is.readUnsignedShort();
                enemyAttributes[i][k++] = is.readUnsignedByte();
                enemyAttributes[i][k++] = is.readUnsignedShort();
                enemyAttributes[i][k++] = is.readUnsignedByte();
                enemyAttributes[i][k++] = is.readUnsignedByte();
                enemyAttributes[i][k++] = is.readUnsignedShort();
                enemyAttributes[i][k++] = is.readUnsignedByte();
                enemyAttributes[i][k++] = is.readUnsignedByte();

                k = 0;
            }
            is.close();
        } catch (Exception e) {
            System.out.println("ERROR in GameEngine.loadEnemyAttributes");
        }
    }

    /**
     * Weapons come from stream 2 (7 rows of four shorts) and armor from stream 3 (2 rows of five
     * shorts). Each read has its own try, so a failed value leaves its slot 0 and the loop moves
     * on; errors outside those reads print a stack trace.
     */
    private void loadWeaponsAndArmor() {
        try {
            PackedResourceStream pack = new PackedResourceStream(2);
            DataInputStream is = new DataInputStream(pack);
            int k = 0;
            weaponAttributes = new int[7][];

            for (int i = 0; i < 7; i++) {
                k = 0;
                weaponAttributes[i] = new int[4];
                for (int j = 0; j < 4; j++) {
                    try {
                        weaponAttributes[i][k++] = is.readUnsignedShort();
                    } catch (Exception e) {
                        System.out.println("ERROR in GameEngine.loadWeaponsAndArmor - the weapon part");
                    }
                }
            }
            is.close();

            pack = new PackedResourceStream(3);
            is = new DataInputStream(pack);
            k = 0;
            int armorCount = 2;
            armorAttributes = new int[armorCount][];

            for (int i = 0; i < armorCount; i++) {
                k = 0;
                armorAttributes[i] = new int[5];
                for (int j = 0; j < 5; j++) {
                    try {
                        int value = is.readUnsignedShort();
                        armorAttributes[i][k++] = value;
                    } catch (Exception e) {
                        System.out.println("ERROR in GameEngine.loadWeaponsAndArmor - the armor part");
                    }
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws two vertical gradients scrolled by the camera's y: the lake band baseY pixels tall
     * starting at -camera y, then the ground from baseY minus camera y down past the world height.
     * Colours are chosen per pair or group of levels, and levels outside 0–9 keep every colour at
     * 0.
     */
    public final void paintBackground(Graphics2 g) {
        int groundTopColor, groundBottomColor;
        int lakeTopColor, lakeBottomColor;
        groundTopColor = groundBottomColor = lakeTopColor = lakeBottomColor = 0;
        int ground = baseY - Game.fromFixed(cameraPosition.posY);
        int lake = -Game.fromFixed(cameraPosition.posY);
        switch (this.level) {
        case 0:
        case 1:
            lakeTopColor = 0x7b7787;
            lakeBottomColor = 0xafabbb;
            groundTopColor = 0x321f06;
            groundBottomColor = 0x2a2a0d;
            break;
        case 2:
        case 3:
            lakeTopColor = 0x2b5153;
            lakeBottomColor = 0x071112;
            groundTopColor = 0x36648f;
            groundBottomColor = 0x1d3239;
            break;
        case 4:
        case 5:
            lakeTopColor = 0x2820b5;
            lakeBottomColor = 0x01031b;
            groundTopColor = 0x2d391c;
            groundBottomColor = 0x1e2917;
            break;
        case 6:
        case 7:
        case 8:
        case 9:
            lakeTopColor = 0x2820b5;
            lakeBottomColor = 0x01031b;
            groundTopColor = 0x344145;
            groundBottomColor = 0x09706d;
            break;
        }
        Game.fillGradient(g, lake, screenWidth, baseY, lakeTopColor, lakeBottomColor);
        Game.fillGradient(g, ground, screenWidth, screenHeight + Game.fromFixed(worldHeight) - baseY, groundTopColor, groundBottomColor);
    }

    /**
     * Returns the nearest actor by approxDistance between positions without offsets, skipping
     * actors fromActor cannot target, actors of its own type, types 2 and 3, and actors with no
     * health left. On a tie the earlier actor in the vector wins, and null is returned when none
     * qualifies.
     */
    public final Actor findNearestTarget(Actor fromActor) {
        int distance;
        Actor nearest = null;
        int minDistance = Integer.MAX_VALUE;

        for (int i = 0; i < entities.size(); ++i) {
            Actor target = (Actor) entities.elementAt(i);

            if (!(fromActor.canTarget(target)) || target.type == fromActor.type || target.type == 2) {
                continue;
            } else if (target.type == 3) {
                continue;
            } else if (target.health <= 0) {
                continue;
            }

            distance = approxDistance(fromActor.position, target.position);

            if (distance < minDistance) {
                minDistance = distance;
                nearest = target;
            }
        }

        return nearest;
    }

    /**
     * Among eligible zones (type 3 not in state 4, or type 1 with health left) whose box is hit by
     * the actor's attack box, returns the one closest to the actor. Distance runs from the actor's
     * offset point to the centre of the zone's frame. The starting Mob is only replaced by a hit
     * zone, and the result is returned only when its definition is non-null, otherwise null.
     */
    public final Mob findNearestZone(Actor fromActor) {
        Mob nearest = new Mob();
        int minimumDistance = Integer.MAX_VALUE;

        for (int i = 0; i < world.zones.size(); ++i) {
            Mob zone = (Mob) world.zones.elementAt(i);
            boolean eligible = (zone.state != 4 && zone.type == 3) || (zone.type == 1 && zone.health > 0);

            if (!eligible) {
                continue;
            }
            int distance = approxDistance(fromActor.position.posX + fromActor.offsetX,
                    fromActor.position.posY + fromActor.offsetY,
                    zone.position.posX + (zone.frameWidth >> 1),
                    zone.position.posY + (zone.frameHeight >> 1));

            // attack box of the actor, shifted left when facing the other way
            Position velocity = fromActor.velocity;
            // The attack box is attackWidth wide and reaches attackRange above the actor's top, at
            // its next position.
            int hitWidth = fromActor.attackWidth;
            int hitHeight = fromActor.height + fromActor.attackRange;
            int hitX = fromActor.position.posX + velocity.posX + fromActor.offsetX;
            int hitY = fromActor.position.posY + velocity.posY + fromActor.offsetY - fromActor.attackRange;
            if (fromActor.direction == 128) {
                hitX -= hitWidth >> 1;
            }
            int zoneX = zone.position.posX + zone.offsetX;
            int zoneY = zone.position.posY + zone.offsetY;
            int zoneWidth = zone.width;
            int zoneHeight = zone.height;
            boolean hit = false;

            switch (fromActor.shape) {
            case 0:
                switch (zone.shape) {
                case 0:
                    hit = (hitX < zoneX + zoneWidth && hitX + hitWidth > zoneX
                            && hitY < zoneY + zoneHeight && hitY + hitHeight > zoneY);
                    break;

                case 1:
                    hit = (zoneX + zoneWidth > hitX && zoneX - zoneWidth < hitX + hitWidth
                            && zoneY + zoneWidth > hitY && zoneY - zoneWidth < hitY + hitHeight);
                    break;
                }
                break;

            case 1:
                switch (zone.shape) {
                case 0:
                    hit = (hitX + fromActor.width > zoneX && hitX - fromActor.width < zoneX + zoneWidth
                            && hitY + fromActor.width > zoneY && hitY - fromActor.width < zoneY + zoneHeight);
                    break;

                case 1:
                    int reach = fromActor.width + zoneWidth;

                    hit = (approxDistance(hitX, hitY, zoneX, zoneY) < reach);
                    break;
                }
                break;
            }

            if (hit) {
                if (distance < minimumDistance) {
                    nearest = zone;
                    minimumDistance = distance;
                }
            }
        }

        if (nearest.definition != null) {
            return nearest;
        }

        return null;
    }

    /**
     * Builds a new Navigator and a World loaded from resourceId, replacing any previous ones.
     */
    public final void createWorld(int resourceId) {
        this.scene = new Navigator(21);
        world = new World(this, resourceId, scene);
    }

    /**
     * Background mobs are drawn first, each with its layer offset or the camera. Level 9 draws
     * enemies, then other actors, then all objects, with no sorting or visibility test. Other
     * levels sort the actors by depth and interleave them with the visible objects so that
     * shallower depths are drawn behind deeper ones.
     */
    public final void paintEntities(Graphics2 canvas) {
        int i;
        Mob mob;
        Position offset;

        for (i = 0; i < world.background.size(); ++i) {
            mob = (Mob) world.background.elementAt(i);
            offset = (mob.layer >= 0) ? layerOffsets[mob.layer] : cameraPosition;
            mob.draw(canvas, offset);
        }

        Actor entity;

        if (level == 9) {
            for (i = 0; i < entities.size(); ++i) {
                entity = ((Actor) entities.elementAt(i));

                if (entity.type == 2) {
                    entity.draw(canvas, cameraPosition);
                }
            }

            for (i = 0; i < entities.size(); ++i) {
                entity = ((Actor) entities.elementAt(i));

                if (entity.type != 2) {
                    entity.draw(canvas, cameraPosition);
                }
            }

            for (i = 0; i < world.objects.size(); ++i) {
                ((Mob) world.objects.elementAt(i)).draw(canvas, cameraPosition);
            }

            return;
        }

        boolean entitiesDone = false;
        final int count = entities.size();

        // insertion sort of the entities by depth
        for (int j = 1; j < count; ++j) {
            Actor actor = (Actor) entities.elementAt(j);
            int k = j;

            while (k > 0 && ((Actor) entities.elementAt(k - 1)).getDepth() > actor.getDepth()) {
                entities.setElementAt(entities.elementAt(k - 1), k);
                k--;
            }

            entities.setElementAt(actor, k);
        }

        int entityIndex = 0;
        // Needs at least one actor; resetLevel always puts the player in the vector.
        entity = (Actor) entities.elementAt(0);

        for (i = 0; i < world.objects.size(); ++i) {
            mob = (Mob) world.objects.elementAt(i);
            offset = (mob.layer >= 0) ? layerOffsets[mob.layer] : cameraPosition;

            if (!(mob.isVisible(offset))) {
                continue;
            }

            if (!entitiesDone) {
                boolean paintingBehind = true;

                while (paintingBehind) {
                    // entities lying behind this object are painted first
                    if ((mob.getDepth()) > (entity.getDepth())) {
                        if (entity.isVisible(cameraPosition)) {
                            entity.draw(canvas, cameraPosition);
                        }

                        entityIndex++;

                        if (entityIndex < entities.size()) {
                            entity = (Actor) (entities.elementAt(entityIndex));
                        } else {
                            entitiesDone = true;
                            break;
                        }
                    } else {
                        paintingBehind = false;
                    }
                }
            }

            mob.draw(canvas, offset);
        }

        for (i = entityIndex; i < entities.size(); ++i) {
            entity = (Actor) entities.elementAt(i);

            // Actors left after the objects are drawn when visible, and enemies are drawn even
            // when not visible.
            if (entity.isVisible(cameraPosition) || entity.type == 2) {
                entity.draw(canvas, cameraPosition);
            }
        }
    }

    /**
     * Stores the respawn point and the player's current health and power, then snapshots all stats
     * so resetLevel can restore them.
     */
    public final void saveCheckpoint(Position respawnPoint) {
        checkpointPosition.set(respawnPoint);
        stats.savedHealth = player.health;
        stats.savedEnergy = player.power;
        statsSnapshot.copyFrom(stats);
    }

    public void restart() {
        resetLevel();
    }

    /**
     * Rebuilds the level at the last checkpoint: the entities vector is cleared down to the
     * player, spawn points go through canSpawn and createItem, and background mobs and objects are
     * reset to full health. The player is placed at checkpointPosition with the snapshot health
     * and energy, the camera is centred on the player, stats are restored and the level returns to
     * intro state 1. Level 9 is left untouched.
     */
    public final void resetLevel() {
        if (level == 9) {
            return;
        }

        Mob mob;
        player.companion = null;
        hasTarget = false;
        cameraPosition.posX = startPosition.posX;
        cameraPosition.posY = startPosition.posY;
        levelStarted = false;
        paused = false;
        // Restarts tutorial numbering, so beginTutorial shows index 0 again.
        tutorialCount = 0;
        entities.removeAllElements();

        if (pendingEntities != null) {
            pendingEntities.removeAllElements();
        }

        entities.addElement(player);
        System.gc();
        cameraPosition = new Position(0, 0);

        for (int i = 0; i < spawnPoints.size(); ++i) {
            mob = (Mob) spawnPoints.elementAt(i);

            if (canSpawn(mob)) {
                createItem(mob);
            }
        }

        for (int i = 0; i < world.background.size(); ++i) {
            mob = (Mob) world.background.elementAt(i);

            if (canSpawn(mob)) {
                mob.setState(0);

                // A mob whose savedKind is 3 and whose type is 4, 5 or 7 becomes a solid type 3.
                // Its savedKind takes the old type, so the conversion and the shift from centre to
                // corner happen only once across resets.
                if (mob.savedKind == 3) {
                    if (mob.type == 4 || mob.type == 5 || mob.type == 7) {
                        mob.savedKind = mob.type;
                        mob.type = 3;
                        mob.passable = false;
                        mob.spawnX = spawnX;
                        mob.position.posX -= (mob.offsetX + (mob.width >> 1));
                        mob.position.posY -= (mob.offsetY + (mob.height >> 1));
                    }
                }

                mob.reset();
                mob.health = mob.maxHealth;
            }
        }

        for (int i = 0; i < world.objects.size(); ++i) {
            mob = (Mob) world.objects.elementAt(i);

            // Type 21 objects are not reset.
            if (mob.type == 21) {
                continue;
            }

            if (!(canSpawn(mob))) {
                continue;
            }

            // Objects with savedKind 49 are removed from obstacles, zones and objects;
            // decrementing i keeps the next object from being skipped.
            if (mob.savedKind == 49) {
                world.obstacles.removeElement(mob);
                world.zones.removeElement(mob);
                world.objects.removeElementAt(i--);
            } else {
                mob.setState(0);

                if (mob.savedKind == 3) {
                    if (mob.type == 4 || mob.type == 5 || mob.type == 7) {
                        mob.savedKind = mob.type;
                        mob.type = 3;
                        mob.passable = false;
                        mob.spawnX = spawnX;
                        mob.position.posX -= (mob.offsetX + (mob.width >> 1));
                        mob.position.posY -= (mob.offsetY + (mob.height >> 1));
                    }
                }

                mob.reset();
                mob.health = mob.maxHealth;
            }
        }

        player.reset(checkpointPosition, statsSnapshot.savedHealth, statsSnapshot.savedEnergy);

        // Centres the camera on the player, clamped between 0 and the world size on each axis.
        cameraPosition.posX = Math.min(worldWidth, Math.max(0, player.position.posX - Game.toFixed(screenWidth >> 1)));
        cameraPosition.posY = Math.min(worldHeight, Math.max(0, player.position.posY - Game.toFixed(screenHeight >> 1)));

        if (layerOffsets != null) {
            for (int i = 0; i < layerOffsets.length; ++i) {
                layerOffsets[i].posX = cameraPosition.posX;
                layerOffsets[i].posY = cameraPosition.posY;
            }
        }

        // Stats are restored after the player reset, which already read the snapshot's health and
        // energy.
        stats.copyFrom(statsSnapshot);

        if (host.settings.soundOn) {
            host.stopMusic();
            host.startMusic();
        }

        setState(1);
    }

    /**
     * Adds 10000 power, capped at 40000; for example, 35000 becomes 40000.
     */
    public final void applyBoost(Position pickupPoint) {
        player.power = Math.min(player.power + 10000, 40000);
        hud.updateDeepFill();
    }

    public static void onLoad() {
    }

    /**
     * Each pickup adds 11 instead of 10 to both energon and points when the equipment bonus is
     * active; points stay capped at 999.
     */
    public final void collectItem(Position pickupPoint) {
        stats.energon += host.highScores.equipment.hasBonus() ? 11 : 10;
        host.highScores.points += host.highScores.equipment.hasBonus() ? 11 : 10;
        host.highScores.points = Math.min(host.highScores.points, 999);
        hud.updateEngBars();
    }

    /**
     * Heals 20% of max health by integer division, capped at max; with a max of 120 the player
     * gains 24.
     */
    public final void healPlayer(Position source) {
        player.health = Math.min(player.maxHealth,
                player.health + player.maxHealth * 20 / 100);
        hud.refreshLifeBar();
    }

    /**
     * id must be 0 to 9; any other id leaves level null before initLevel is called on it.
     */
    public static GameEngine createLevel(int id, Game host) {
        GameEngine level = null;

        switch (id) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            level = new GameLevel(host, id);
            break;
        }

        level.initLevel();
        return level;
    }

    /**
     * Shows tutorials in order: the index takes the running count, then the count increases, so
     * calls show 0, 1, 2 and so on until resetLevel sets it back to 0.
     */
    public final void beginTutorial() {
        inTutorial = true;
        tutorialIndex = tutorialCount++;
        setState(11);
    }

    /**
     * Returns to play only if the tutorial state is still current.
     */
    public final void endTutorial() {
        inTutorial = false;

        if (state == 11) {
            setState(2);
        }
    }

    public CharacterTemplate getCharacterTemplate(int id) {
        return new CharacterTemplate(id);
    }

    private int getBaseHealth() {
        int kind = player.kind;
        return playerAttributes[kind][0];
    }

    /**
     * Armor level L above 0 adds armorAttributes[0][L - 1]; level 2 adds column 1 and level 0 adds
     * nothing. Levels above 5 fall outside the five columns.
     */
    public final int getHealthValue() {
        int maxHealth = getBaseHealth();
        final int armorVariant = 0;

        Counter equipment = host.highScores.equipment;

        if (equipment.getArmorLevel() > 0) {
            maxHealth += armorAttributes[armorVariant][equipment.getArmorLevel() - 1];
        }

        return maxHealth;
    }

    /**
     * Column 4 is the highest armor level, so this equals getHealthValue at armor level 5.
     */
    public final int getMaxHealth() {
        return getBaseHealth() + armorAttributes[0][4];
    }

    public boolean isSkippable() {
        return false;
    }

    /**
     * Maps the menuState set at intro end to the next step: 11 and 8 complete the level, 28
     * returns to the hub, 15 resumes only on choice 0, and everything else resumes play.
     */
    public void onChoice(int index) {
        if (menuState == 15 && index == 0)
        {
            setState(2);
        } else if (menuState == 11 || menuState == 8)
        {
            setState(7);
        } else if (menuState == 25) {
            setState(2);
        } else if (menuState == 28)
        {
            host.screens.requestHub();
        } else
        {
            setState(2);
        }
    }

    /**
     * At the last event, applies onChoice and returns true only when menuState is 28, the hub
     * case; otherwise it runs the next event and returns false.
     */
    public final boolean advanceSequence(int index, Vector events) {
        if (index == events.size() - 1) {
            onChoice(index);

            if (menuState == 28) {
                return true;
            }
        } else {
            runSequenceStep(index + 1, events);
        }

        return false;
    }

    /**
     * Event type 2 calls onAction(2), type 3 calls onSelect(-1) and type 1 calls onSelect with the
     * event's value; other types do nothing. Both hooks are empty in this class.
     */
    public final void runSequenceStep(int index, Vector events) {
        TutorialStep event = (TutorialStep) events.elementAt(index);

        switch (event.type) {
        case 2:
            onAction(2);
            break;

        case 3:
            onSelect(-1);
            break;

        case 1:
            onSelect(event.value);
            break;
        }
    }

    /**
     * Acts only when there is no current menu, or when the current menu is not "ingame" and none
     * is queued. On levels 0 and 1 an existing hud is pushed and reactivated directly; otherwise
     * the "ingame" screen is requested by name.
     */
    public final void enterIngame() {
        if (host.screens.current_menu == null ||
                (!host.screens.current_menu.title.equals("ingame") &&
                        host.screens.queued_menu == null)) {
            host.screens.clearStack();
            System.gc();

            if (hud != null && level <= 1) {
                host.screens.pushMenu(hud);
                hud.resetState();
                hud.active = true;
                hud.activate();
            } else {
                host.screens.requestScreen("ingame");
            }
        }
    }

    protected boolean canSpawn(Mob mob) {
        return true;
    }

    void onSelect(int index) {
    }

    void onAction(int type) {
    }

    protected final Pacer getTargetTimer() {
        return targetTimer;
    }

    public final Position getCamera() {
        return cameraPosition;
    }

    public final PlayerUnit getPlayer() {
        return player;
    }

    /**
     * Converts the remaining time to whole bonus points; 45500 gives 45, and zero or below gives
     * 0.
     */
    public final int getTimeBonus() {
        if (stats.timeBonus > 0) {
            return stats.timeBonus / 1000;
        }

        return 0;
    }

    /**
     * Starts the track for the level's group; levels -4, -3 and -1 and any unlisted level play
     * nothing.
     */
    public final void playLevelMusic() {
        switch (level) {
        case 0:
            host.playMusic(98);
            break;

        case -4:
        case -3:
            break;

        case 1:
        case 4:
        case 5:
            host.playMusic(103);
            break;

        case 2:
        case 3:
            host.playMusic(102);
            break;

        case 6:
        case 7:
        case 8:
            host.playMusic(99);
            break;

        case 9:
            host.playMusic(101);
            break;

        case -5:
            host.playMusic(99);
            break;

        case -1:
            break;

        case -2:
            host.playMusic(103);
            break;
        }
    }
}
