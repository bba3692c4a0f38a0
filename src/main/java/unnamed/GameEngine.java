package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

public class GameEngine implements Displayable {
    long memoryAtLoad;
    int baseY;
    public int screenWidth, screenHeight, scaledWidth, scaledHeight;
    public int[][] enemyAttributes, weaponAttributes;
    private int[][] armorAttributes;
    public int[][] playerAttributes;
    Game host;
    public Vector entities;
    public Stats stats = new Stats();
    public Stats statsSnapshot;
    public int state;
    int stateCounter;
    public int level;
    World world;
    Navigator scene;
    Bitmap backBuffer, frameBuffer, tileBuffer, spriteBuffer;
    private Pacer cameraController = new Pacer();
    public boolean hasTarget;
    public PackedImage packedImage;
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
    protected int cameraTimer;
    protected Position cameraPosition;
    protected PlayerUnit player;
    protected int worldWidth, worldHeight;
    protected Position[] layerOffsets;
    protected Position checkpointPosition;
    protected Vector spawnPoints;
    private Position startPosition;
    protected boolean levelStarted;
    protected int shieldCharges;
    private int attackCount;
    private int attackIndex;
    private boolean bonusClaimed;
    public byte pendingAction;
    public static boolean isAttacking = false;
    int spawnY;
    long lastFreeMemory;
    public Mob startZone;
    public int substate;
    public boolean waveActive;
    public boolean cameraLocked;
    // the boss being fought; paused is set while the fight lasts
    public Enemy boss;

    public static int approxDistance(Position p1, Position p2) {
        return approxDistance(p1.posX, p1.posY, p2.posX, p2.posY);
    }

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

    private static boolean collides(Mob mob1, Actor mob2) {
        Position velocity = mob2.velocity;
        int width1 = mob2.width;
        int height1 = mob2.height;
        int x1 = mob2.position.posX + velocity.posX + mob2.offsetX;
        int y1 = mob2.position.posY + velocity.posY + mob2.offsetY;
        int x2 = mob1.position.posX + mob1.offsetX;
        int y2 = mob1.position.posY + mob1.offsetY;
        int width2 = mob1.width;
        int height2 = mob1.height;

        switch (mob2.shape) {
        case 0:
            switch (mob1.shape) {
            case 0:
                if (x1 < x2 + width2 && x1 + width1 > x2
                        && y1 < y2 + height2 && y1 + height1 > y2) {
                    return true;
                }
                break;

            case 1:
                if (x2 + width2 > x1 && x2 - width2 < x1 + width1
                        && y2 + width2 > y1 && y2 - width2 < y1 + height1) {
                    return true;
                }
                break;
            }
            break;

        case 1:
            switch (mob1.shape) {
            case 0:
                if (x1 + mob2.width > x2 && x1 - mob2.width < x2 + width2
                        && y1 + mob2.width > y2 && y1 - mob2.width < y2 + height2) {
                    return true;
                }
                break;

            case 1:
                int distance = mob2.width + width2;

                if (approxDistance(x1, y1, x2, y2) < distance) {
                    return true;
                }
                break;
            }
            break;
        }
        return false;
    }

    public static void resolveCollisions(World world, Actor actor,
            Position position) {
        if (!actor.isDisabled() && actor.isActive(position)) {
            Position velocity = actor.velocity;
            boolean blocked = false;

            for (int i = 0; i < world.obstacles.size(); ++i) {
                Actor o = (Actor) world.obstacles.elementAt(i);
                Mob obstacle = (Mob) o;

                if (!obstacle.isDisabled() && obstacle.isActive(position)) {
                    if (collides(obstacle, actor)) {
                        obstacle.onCollision(actor);
                        if (!obstacle.passable) {
                            blocked = true;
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

    public static int angleBetween(Position p1, Position p2) {
        int x1 = p1.posX;
        int y1 = p1.posY;
        int x2 = p2.posX;
        int y2 = p2.posY;
        int dx = Math.abs(x1 - x2);
        int dy = Math.abs(y1 - y2);
        byte r;

        if (dx == 0) {
            if (y2 > y1) {
                return 64;
            } else if (y2 < y1) {
                return 192;
            } else {
                return 0;
            }
        }

        r = Game.arcTan(Game.ratio(dy, dx));

        if (x2 >= x1 && y2 <= y1) {
            r = (byte) (256 - r);
        } else if (x2 < x1 && y2 <= y1) {
            r += 128;
        } else if (x2 < x1 && y2 > y1) {
            r = (byte) (128 - r);
        }
        return r & 255;
    }

    public GameEngine(Game host, int id) {
        new Pacer();
        spawnPoints = new Vector();
        attackCount = 0;
        attackIndex = 0;
        bonusClaimed = false;
        pendingAction = 0;
        this.host = host;
        level = id;
        attackCount = 0;
        setState(0);
    }

    public void initLevel() {
        screenWidth = host.width;
        screenHeight = 160;
        scaledWidth = Game.toFixed(screenWidth);
        scaledHeight = Game.toFixed(screenHeight);
        SettingsStore iconBox = host.settings;
        checkpointPosition = new Position(0, 0);
        statsSnapshot = new Stats();
        statsSnapshot.copyFrom(stats);
        new Position(0, 0);
        startPosition = new Position(0, 0);
        Random r = new Random();
    }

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

        case 11: // ATTACKING:
            hud.dismissTutorial();
            musicEnabled = true;
            break;
        }

        this.state = state;

        switch (state) {

        case 1: // INTRO
            host.screens.requestScreen("level_intro");
            break;

        case 2: // PLAYING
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
            int playerScore = stats.energon + stats.destruction + stats.enemyKills * 10
                    + player.health * 500 / player.maxHealth + getScore() + LevelData.bonus[level];
            HighScores counter = host.highScores;
            int levelIndex = level;
            HighScores counterR = counter;
            int levelID = levelIndex + 1;
            counter.lastId = Math.max(counter.lastId, levelID);
            counterR.lastId = Math.min(counterR.lastId, 8);
            counterR.tracker.markLevel(levelIndex);
            host.highScores.insertScore(level, playerScore);
            host.highScores.count += playerScore;
            host.highScores.count = Math.min(host.highScores.count, 999);
            host.highScores.save();
            host.screens.requestScreen("level_outro");
            return;

        case 9:
            ((LevelResultsScreen) (host.screens.current_menu)).showResults();
            return;

        case 10:
            hud.showGameOver();
            break;

        case 11: // ATTACKING
            hud.startTutorial(attackIndex);
            break;
        }
    }

    public void update(long frames) {
        if (!host.screens.current_menu.title.equals("dialog") && !host.screens.current_menu.title.equals("pause")) {
            boolean tutorialOverride = GameHudScreen.tutorialActive;
        }

        cameraTimer += host.frameDelta;
        int i;
        Actor obj1, obj2;

        switch (state) {
        case 1: // LEVEL INTRO
            if (cameraTimer > 3000) {
                GameEngine h = (GameEngine) this;
                h.menuState = new int[] {0, 3, 6, 7, 13, 14, 18, 19, 23}[h.level];
                h.setState(3);

            }
            break;

        case 2: // PLAYING
            if (hud != null) {
                hud.onTick();

                for (i = 0; i < entities.size(); ++i) {
                    obj1 = (Actor) entities.elementAt(i);

                    if (cameraPosition.locked) {
                        if (obj1.type == 2) {
                            if (((Enemy) obj1).phase == 6) {
                                obj1.setState(4);
                            }
                        }
                    }

                    if (obj1.state == 4) {
                        entities.removeElementAt(i--);
                    }
                }

                for (i = 0; i < entities.size(); ++i) {
                    obj1 = (Actor) entities.elementAt(i);
                    obj1.update(frames);
                }

                for (i = 0; i < entities.size(); ++i) {
                    if ((obj1 = (Actor) entities.elementAt(i)).type != 2) {
                        resolveCollisions(world, obj1, cameraPosition);
                    }
                }

                hasTarget = false;

                for (i = 0; i < world.zones.size(); ++i) {
                    Actor zoneObj = (Actor) world.zones.elementAt(i);
                    zoneObj.update(frames);
                    Mob zone = (Mob) (zoneObj);

                    if (zone.type != 1) {
                        continue;
                    }

                    int j;
                    Enemy e;

                    for (j = 0; j < entities.size(); ++j) {
                        obj2 = (Actor) (entities.elementAt(j));

                        if (obj2.type != 2) {
                            continue;
                        }

                        Position pos = this.cameraPosition;

                        if (collides(zone, obj2)) {
                            e = (Enemy) obj2;
                            if (e.state == 5 || e.state == 11) {
                                if (e.state == 11) {
                                    Position velocity = e.velocity;
                                    e.velocity.posX = e.velocity.posY = 0;
                                }
                                zone.hit(e);
                            }
                        }
                    }
                }

                for (i = world.objects.size() - 1; i >= 0; --i) {
                    Mob t1 = (Mob) (Actor) world.objects.elementAt(i);

                    if (t1.type != 1 || t1.state != 0) {
                        continue;
                    }

                    if (t1.isVisible(cameraPosition)) {
                        hasTarget = true;

                        if (!cameraController.running) {
                            Position target = t1.position;
                        }
                    }
                }

                int k;
                Actor ja;
                Actor jb;

                for (i = 0; i < entities.size(); ++i) {
                    ja = (Actor) (entities.elementAt(i));

                    for (k = (i + 1); k < entities.size(); ++k) {
                        jb = (Actor) (entities.elementAt(k));

                        Actor k1 = ja;
                        Actor k2 = jb;

                        if ((k1.isActive(cameraPosition)) && (k2.isActive(cameraPosition))) {
                            if ((k1.type == 2 && (k2.type == 2 || k2.type == ((Enemy) k1).friendlyType)) || (k2.type == 2 && (k1.type == 2 || k1.type == ((Enemy) k2).friendlyType))) {
                                continue;
                            }
                            if (k1.type == 3 || k2.type == 3) continue;
                            if (k1.isDisabled() || k2.isDisabled()) {
                                continue;
                            }
                            if (k1.intangible || k2.intangible) {
                                if (k1.type != 4 && k2.type != 4) continue;
                            }

                            Actor ka = k1;
                            Actor kb = k2;
                            boolean overlap = false;

                            int l1 = k1.width;
                            int m1 = k1.height;
                            int l2 = k2.width;
                            int m2 = k2.height;
                            int w1 = k1.position.posX + k1.velocity.posX + k1.offsetX;
                            int h1 = k1.position.posY + k1.velocity.posY + k1.offsetY;
                            int w2 = k2.position.posX + k2.velocity.posX + k2.offsetX;
                            int h2 = k2.position.posY + k2.velocity.posY + k2.offsetY;

                            switch (k1.shape) {
                            case 0:
                                switch (k2.shape) {
                                case 0:
                                    overlap = (w1 < w2 + l2 && w1 + l1 > w2
                                            && h1 < h2 + m2 && h1 + m1 > h2);
                                    break;

                                case 1:
                                    overlap = (w2 + l2 > w1 && w2 - l2 < w1 + l1
                                            && h2 + l2 > h1 && h2 - l2 < h1 + m1);
                                    break;
                                }
                                break;

                            case 1:
                                switch (k2.shape) {
                                case 0:
                                    overlap = (w1 + k1.width > w2
                                            && w1 - k1.width < w2 + l2
                                            && h1 + k1.width > h2
                                            && h1 - k1.width < h2 + m2);
                                    break;

                                case 1:
                                    int distance = k1.width + l2;

                                    overlap = (approxDistance(w1, h1, w2, h2) < distance);
                                    break;
                                }
                                break;

                            }

                            if (overlap) {
                                if (k1.type != 2 && k2.type != 2) {
                                    int leftWidth = k1.width;
                                    int leftHeight = k1.height;
                                    int rightWidth = k2.width;
                                    int rightHeight = k2.height;
                                    boolean attacksHorizontally = (k1.position.posX + k1.offsetX < k2.position.posX + rightWidth + k2.offsetX && k1.position.posX + leftWidth + k1.offsetX > k2.position.posX + k2.offsetX);

                                    if (!attacksHorizontally) {
                                        Position v2 = k1.velocity;
                                        k2.velocity.posX = k1.velocity.posX = 0;
                                    } else {
                                        Position v1 = k1.velocity;
                                        k2.velocity.posY = k1.velocity.posY = 0;
                                    }
                                }
                                k1.onCollision(k2);
                                k2.onCollision(k1);
                            }
                        }
                    }
                }

                for (i = 0; i < entities.size(); ++i) {
                    obj1 = (Actor) (entities.elementAt(i));
                    Position v1 = obj1.position;
                    Position v2 = obj1.velocity;
                    v1.posX += obj1.velocity.posX;
                    v1.posY += obj1.velocity.posY;
                }

                final Stats stats = this.stats;
                stats.timeBonus = (int) (stats.timeBonus - host.frameDelta);
                long elapsed;
                GameEngine h = (GameEngine) this;

                if (!hasTarget) {
                    h.cameraController.running = false;
                }

                if (h.cameraController.running) {
                    h.cameraController.advance(elapsed = h.host.frameDelta, 0);

                    if (!h.cameraController.running) {
                        h.cameraController.start(1, 2, -1);
                    }
                }

                if ((level != -1 && level != 0) ||
                        player.power != 40000 ||
                        bonusClaimed) {
                    break;
                }
                bonusClaimed = true;

                h = (GameEngine) this;
                attackIndex = 5;
                h.setState(11);
                break;
            }
            return;

        case 7: // COMPLETED
            if (cameraTimer > 3000) {
                setState(9);
            }
            break;

        case 8:
            if (cameraTimer > 1000) {
                setState(10);
            }
            break;
        }
        if (pendingAction != 0) {
            pendingAction--;

            if (pendingAction == 0) {
                pauseGame();
            }
        }
    }

    public void render(Graphics2 canvas) {
        if (pendingAction != 0) {
            host.paintPending(canvas);
        }
    }

    public static int noValue() {
        return -1;
    }

    public void pauseGame() {
        if (state == 2) {
            setState(6);
            host.stopMusic();
        }
    }

    public void onStart() {
        setState(2);
        if (host.settings.soundOn) {
            onLevelExit();
        }
    }

    public void onReset() {
    }

    public void onKey(int i, long l) {
        if (!host.screens.canSwitch()) {
            return;
        }

        if (i == 64 || i == 262144 || i == 524288) {
            if (state == 2) {
                pendingAction = 2;
            }
        }
    }

    public Actor createItem(Mob t1) {
        return new Effect();
    }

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

    private void loadWeaponsAndArmor() {
        try {
            PackedResourceStream pack = new PackedResourceStream(2);
            DataInputStream is = new DataInputStream(pack);
            int k = 0;
            weaponAttributes = new int[7][];

            for (int i = 0; i < 7; i++) {
                k = 0;
                weaponAttributes[i] = new int[4];
                for (int i3 = 0; i3 < 4; i3++) {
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
                for (int i3 = 0; i3 < 5; i3++) {
                    try {
                        int n = is.readUnsignedShort();
                        armorAttributes[i][k++] = n;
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

    public final void paintHud(Graphics2 g) {
        int bgColorGround, bgColrLGround;
        int bgColorLake, bglColrLake;
        bgColorGround = bgColrLGround = bgColorLake = bglColrLake = 0;
        int ground = baseY - Game.fromFixed(cameraPosition.posY);
        int lake = -Game.fromFixed(cameraPosition.posY);
        switch (this.level) {
        case 0:
        case 1:
            bgColorLake = 0x7b7787;
            bglColrLake = 0xafabbb;
            bgColorGround = 0x321f06;
            bgColrLGround = 0x2a2a0d;
            break;
        case 2:
        case 3:
            bgColorLake = 0x2b5153;
            bglColrLake = 0x071112;
            bgColorGround = 0x36648f;
            bgColrLGround = 0x1d3239;
            break;
        case 4:
        case 5:
            bgColorLake = 0x2820b5;
            bglColrLake = 0x01031b;
            bgColorGround = 0x2d391c;
            bgColrLGround = 0x1e2917;
            break;
        case 6:
        case 7:
        case 8:
        case 9:
            bgColorLake = 0x2820b5;
            bglColrLake = 0x01031b;
            bgColorGround = 0x344145;
            bgColrLGround = 0x09706d;
            break;
        }
        Game.fillGradient(g, lake, screenWidth, baseY, bgColorLake, bglColrLake);
        Game.fillGradient(g, ground, screenWidth, screenHeight + Game.fromFixed(worldHeight) - baseY, bgColorGround, bgColrLGround);
    }

    public final Actor findNearestTarget(Actor fromActor) {
        int distance;
        Actor nearest = null;
        int minDistance = Integer.MAX_VALUE;

        for (int i1 = 0; i1 < entities.size(); ++i1) {
            Actor target = (Actor) entities.elementAt(i1);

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

    public final Mob findNearestZone(Actor fromActor) {
        Mob nearest = new Mob();
        int minimumDistance = Integer.MAX_VALUE;

        for (int i = 0; i < world.zones.size(); ++i) {
            Mob zone = (Mob) (Actor) world.zones.elementAt(i);
            boolean subscribe = (zone.state != 4 && zone.type == 3) || (zone.type == 1 && zone.health > 0);

            if (!subscribe) {
                continue;
            }
            int distance = approxDistance(fromActor.position.posX + fromActor.offsetX,
                    fromActor.position.posY + fromActor.offsetY,
                    zone.position.posX + (zone.frameWidth >> 1),
                    zone.position.posY + (zone.frameHeight >> 1));

            // attack box of the actor, shifted left when facing the other way
            Position velocity = fromActor.velocity;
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

        if (((Mob) nearest).definition != null) {
            return nearest;
        }

        return null;
    }

    public final void createWorld(int mrFoxIsForParty) {
        this.scene = new Navigator(21);
        world = new World(this, mrFoxIsForParty, scene);
    }

    public final void paintEntities(Graphics2 canvas) {
        int i;
        Mob mob;
        Position obj;

        for (i = 0; i < world.background.size(); ++i) {
            mob = (Mob) (Actor) world.background.elementAt(i);
            obj = (mob.layer >= 0) ? layerOffsets[mob.layer] : cameraPosition;
            mob.draw(canvas, obj);
        }

        Actor player;

        if (level == 9) {
            for (i = 0; i < entities.size(); ++i) {
                player = ((Actor) entities.elementAt(i));

                if (player.type == 2) {
                    player.draw(canvas, cameraPosition);
                }
            }

            for (i = 0; i < entities.size(); ++i) {
                player = ((Actor) entities.elementAt(i));

                if (player.type != 2) {
                    player.draw(canvas, cameraPosition);
                }
            }

            for (i = 0; i < world.objects.size(); ++i) {
                ((Mob) (Actor) world.objects.elementAt(i)).draw(canvas, cameraPosition);
            }

            return;
        }

        GameEngine h = (GameEngine) this;

        boolean playerLocked = false;
        final int count = h.entities.size();

        // insertion sort of the entities by depth
        for (int ja = 1; ja < count; ++ja) {
            Actor actor = (Actor) h.entities.elementAt(ja);
            int i1 = ja;

            while (i1 > 0 && ((Actor) h.entities.elementAt(i1 - 1)).getDepth() > actor.getDepth()) {
                h.entities.setElementAt(h.entities.elementAt(i1 - 1), i1);
                i1--;
            }

            h.entities.setElementAt(actor, i1);
        }

        int entityIndex = 0;
        player = (Actor) entities.elementAt(0);

        for (i = 0; i < world.objects.size(); ++i) {
            mob = (Mob) (Actor) world.objects.elementAt(i);
            obj = (mob.layer >= 0) ? layerOffsets[mob.layer] : cameraPosition;

            if (!(mob.isVisible(obj))) {
                continue;
            }

            if (!playerLocked) {
                boolean paintEntities = true;

                while (paintEntities) {
                    // entities lying behind this object are painted first
                    if ((mob.getDepth()) > (player.getDepth())) {
                        if (player.isVisible(cameraPosition)) {
                            player.draw(canvas, cameraPosition);
                        }

                        entityIndex++;

                        if (entityIndex < entities.size()) {
                            player = (Actor) (entities.elementAt(entityIndex));
                        } else {
                            playerLocked = true;
                            break;
                        }
                    } else {
                        paintEntities = false;
                    }
                }
            }

            mob.draw(canvas, obj);
        }

        for (i = entityIndex; i < entities.size(); ++i) {
            player = (Actor) entities.elementAt(i);

            if (player.isVisible(cameraPosition) || player.type == 2) {
                player.draw(canvas, cameraPosition);
            }
        }
    }

    public final void saveCheckpoint(Position respawnPoint) {
        checkpointPosition.set(respawnPoint);
        stats.savedHealth = player.health;
        stats.savedEnergy = player.power;
        statsSnapshot.copyFrom(stats);
    }

    public void restart() {
        resetLevel();
    }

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
        attackCount = 0;
        entities.removeAllElements();

        if (pendingEntities != null) {
            pendingEntities.removeAllElements();
        }

        entities.addElement(player);
        System.gc();
        cameraPosition = new Position(0, 0);

        for (int i = 0; i < spawnPoints.size(); ++i) {
            mob = (Mob) (Actor) spawnPoints.elementAt(i);

            if (canSpawn(mob)) {
                createItem(mob);
            }
        }

        for (int i = 0; i < world.background.size(); ++i) {
            mob = (Mob) (Actor) world.background.elementAt(i);

            if (canSpawn(mob)) {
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

        for (int i = 0; i < world.objects.size(); ++i) {
            mob = (Mob) (Actor) world.objects.elementAt(i);

            if (mob.type == 21) {
                continue;
            }

            if (!(canSpawn(mob))) {
                continue;
            }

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

        cameraPosition.posX = Math.min(worldWidth, Math.max(0, player.position.posX - Game.toFixed(screenWidth >> 1)));
        cameraPosition.posY = Math.min(worldHeight, Math.max(0, player.position.posY - Game.toFixed(screenHeight >> 1)));

        if (layerOffsets != null) {
            for (int i = 0; i < layerOffsets.length; ++i) {
                layerOffsets[i].posX = cameraPosition.posX;
                layerOffsets[i].posY = cameraPosition.posY;
            }
        }

        stats.copyFrom(statsSnapshot);

        if (host.settings.soundOn) {
            host.stopMusic();
            host.startMusic();
        }

        setState(1);
    }

    public final void applyBoost(Position pickupPoint) {
        player.power = Math.min(player.power + 10000, 40000);
        GameHudScreen hud = this.hud;
        int transx = Game.fromFixed(pickupPoint.posX) - Game.fromFixed(cameraPosition.posX);
        int transy = Game.fromFixed(pickupPoint.posY) - Game.fromFixed(cameraPosition.posY);
        new Position(transx, transy);
        hud.updateDeepFill();
    }

    public static void onLoad() {
    }

    public final void collectItem(Position pickupPoint) {
        stats.energon += host.highScores.tracker.hasBonus() ? 11 : 10;
        host.highScores.count += host.highScores.tracker.hasBonus() ? 11 : 10;
        host.highScores.count = Math.min(host.highScores.count, 999);
        GameHudScreen hud = this.hud;
        int transx = Game.fromFixed(pickupPoint.posX) - Game.fromFixed(cameraPosition.posX);
        int transy = Game.fromFixed(pickupPoint.posY) - Game.fromFixed(cameraPosition.posY);
        new Position(transx, transy);
        hud.updateEngBars();
    }

    public final void healPlayer(Position source) {
        player.health = Math.min(player.maxHealth,
                player.health + player.maxHealth * 20 / 100);
        GameHudScreen hud = this.hud;
        int transx = Game.fromFixed(source.posX) - Game.fromFixed(cameraPosition.posX);
        int transy = Game.fromFixed(source.posY) - Game.fromFixed(cameraPosition.posY);
        new Position(transx, transy);
        hud.refreshLifeBar();
    }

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

    public final void beginAttack() {
        isAttacking = true;
        attackIndex = attackCount++;
        setState(11);
    }

    public final void endAttack() {
        isAttacking = false;

        if (state == 11) {
            setState(2);
        }
    }

    public CharacterTemplate createPlayerState(int direction) {
        return new CharacterTemplate(direction);
    }

    private int getBaseIndex() {
        int i = player.kind;
        return playerAttributes[i][0];
    }

    public final int getHealthValue() {
        int maxHealth = getBaseIndex();
        final int armorVariant = 0;

        Counter equipment = host.highScores.tracker;

        if (equipment.getArmorLevel() > 0) {
            maxHealth += armorAttributes[armorVariant][equipment.getArmorLevel() - 1];
        }

        return maxHealth;
    }

    public final int getMaxHealth() {
        return getBaseIndex() + armorAttributes[0][4];
    }

    public boolean isSkippable() {
        return false;
    }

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

    protected final Pacer getOverlay() {
        return cameraController;
    }

    public final Position getCamera() {
        return cameraPosition;
    }

    public final PlayerUnit getPlayer() {
        return player;
    }

    public final int getScore() {
        if (stats.timeBonus > 0) {
            return stats.timeBonus / 1000;
        }

        return 0;
    }

    public final void onLevelExit() {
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
