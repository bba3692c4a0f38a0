/*
 * Runs one playable level on top of GameEngine. loadStep builds the level over successive load
 * states: images, the player, the world chosen by level index, zone and spawn processing, camera
 * and parallax layers, and finally the first game state. After loading, update moves and clamps
 * the camera each frame, and render draws the scene plus edge arrows for wave enemies that are out
 * of view. Enemy waves share state across methods. beginWave fixes leftBound, rightBound and
 * waveTrigger. spawnNextWave fills waveEnemies. update drops finished enemies and asks for the
 * next wave when the list is empty. resetCamera clears the wave on respawn. Dialog flow runs
 * through menuState and substate, using setState, onSelect, onChoice and onAction.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class GameLevel extends GameEngine {
    /**
     * Cache of CharacterTemplate objects keyed by id, filled lazily by getCharacterTemplate and
     * recreated empty by initLevel.
     */
    public Hashtable templates;

    /**
     * Mob that started the current wave. spawnNextWave only takes enemies whose placement parent
     * or spawn parent is this object, and resetCamera re-enables it.
     */
    private Mob waveTrigger;

    /**
     * Camera X limits, in the same units as cameraPosition, that apply while a wave is active or
     * the camera is locked. beginWave sets them around the camera and onChoice sets them around
     * the player.
     */
    private int rightBound;
    private int leftBound;
    /**
     * Lowest camera X allowed while scrolling freely. update ratchets it forward, while
     * resetCamera and the end of a wave set it directly.
     */
    private int cameraMin;

    /**
     * Point the camera is sent to by onSelect for non-player targets. loadStep only assigns it for
     * level 9, from a type-14 marker.
     */
    public Position focus;
    /**
     * Centre of the type-8 spawn found while loading. restart copies it back into
     * checkpointPosition.
     */
    private Position playerStart;
    /**
     * Copy of an enabled type-7 zone. Every such zone overwrites the copy, so it holds the last
     * one, while bossZone keeps the first.
     */
    private Mob bossZoneCopy;

    /**
     * Actors of the wave in progress. spawnNextWave and resetCamera empty it, update removes
     * finished entries, and render draws arrows for entries out of view.
     */
    public Vector waveEnemies;
    public Mob exitZone;
    public Mob bossZone;
    /**
     * 2x1 image filled with colour 255, built in load state 3.
     */
    public Bitmap pixelImage;
    public Bitmap uiSprite;
    public Bitmap fxSprite;

    public GameLevel(Game host, int lvl) {
        super(host, lvl);
    }

    /**
     * Replaces every container with a fresh one and zeroes the camera and checkpoint positions.
     * Later load states and update write into these objects.
     */
    public void initLevel() {
        super.initLevel();

        this.templates = new Hashtable(20);
        this.entities = new Vector();
        this.waveEnemies = new Vector();
        this.cameraPosition = new Position(0, 0);
        this.checkpointPosition = new Position(0, 0);
    }

    public void loadStep() {
        // Collecting before each step makes the free-memory figures logged below reflect live
        // objects only.
        System.gc();
        super.loadStep();
        // One load state is handled per call, chosen by the host. Any state without a case here,
        // such as 6, only runs super.loadStep.
        switch(this.host.getLoadState()) {
            case 3:
                System.out.println("Starting load state " + 3 + ". Free memory: " + Runtime.getRuntime().freeMemory());
                // Resource 8 goes into spriteBuffer. Resources 7 and 6 are loaded below as the UI
                // and effects images.
                this.spriteBuffer = PackedResourceStream.loadImage(8);

                	Bitmap pixel;

                	// Fills a new 2x1 image with colour 255 through its own graphics before
                	// storing it.
                	pixel = Storage.createImage(2, 1);
                	Graphics2 g;

                	g = pixel.getGraphics();
                	g.setColor(255);
                	g.fillRect(0, 0, 2, 1);
                	pixelImage = pixel;

                this.uiSprite = PackedResourceStream.loadImage(7);
                this.fxSprite = PackedResourceStream.loadImage(6);
                break;
            case 4:
                System.out.println("Starting load state " + 4 + ". Free memory: " + Runtime.getRuntime().freeMemory());
                break;
            case 5:
                System.out.println("Starting load state " + 5 + ". Free memory: " + Runtime.getRuntime().freeMemory());

                    	// The player must exist before its health is written. health and maxHealth
                    	// both take getHealthValue, and init runs afterwards.
                    	player = new PlayerUnit(this, 0);

                    System.out.println("Starting load state " + 5.1 + " Free memory: " + Runtime.getRuntime().freeMemory());

                    super.player.health = super.player.maxHealth = this.getHealthValue();
                    super.player.init();

                    System.gc();

                    System.out.println("Starting load state " + 5.5 + " Free memory: " + Runtime.getRuntime().freeMemory());

                    // Each level index from 0 to 9 maps to one world resource id. Any other index
                    // creates no world, yet load state 7 then reads this.world.
                    switch(this.level) {
                        case 0:
                        	this.createWorld(46);
                            break;
                        case 1:
                        	this.createWorld(47);
                            break;
                        case 2:
                        	this.createWorld(53);
                            break;
                        case 3:
                        	this.createWorld(54);
                            break;
                        case 4:
                        	this.createWorld(27);
                            break;
                        case 5:
                        	this.createWorld(28);
                            break;
                        case 6:
                        	this.createWorld(34);
                            break;
                        case 7:
                        	this.createWorld(35);
                            break;
                        case 8:
                        	this.createWorld(36);
                            break;
                        case 9:
                        	this.createWorld(55);
                        	break;
                    }
                break;
            case 7:
                System.out.println("Starting load state " + 6 + ". Free memory: " + Runtime.getRuntime().freeMemory());

                // Zones of type 42 with wave 1 become actors at once and move to spawnPoints.
                // index-- keeps the element that shifts into the removed slot from being skipped.
                // The removed zone is still examined by the enabled check below.
                for(int index = 0; index < this.world.zones.size(); ++index) {
                    Mob zone = (Mob)this.world.zones.elementAt(index);

                    switch(zone.type) {
                        case 42:
                            if(zone.wave == 1) {
                                this.createItem(zone);

                                this.spawnPoints.addElement(zone);

                                this.world.zones.removeElementAt(index--);
                            }
                            break;
                    }

                    // Only enabled zones are initialised. The first enabled zone of type 4, 5 and
                    // 7 becomes startZone, exitZone and bossZone respectively, and later zones of
                    // those types leave those fields unchanged.
                    if(zone.enabled) {
                        zone.init();

                        switch(zone.type) {
                            case 4:
                                if(super.startZone == null) {
	                            super.startZone = zone;
	                        }
                                break;
                            case 5:
                                if(this.exitZone == null) {
                                    this.exitZone = zone;
                                }
                                break;
                            case 7:
                                if(this.bossZone == null) {
                                    this.bossZone = zone;
                                }
                                this.bossZoneCopy = new Mob();
                                this.bossZoneCopy.copyFrom(zone);
                                break;
                        }
                    }
                }

                System.out.println("Starting load state " + 6.5 + " Free memory: " + Runtime.getRuntime().freeMemory());

                // Enemy spawns with wave 1 are created now and removed from world.spawns. Spawns
                // for later waves stay in the list for spawnNextWave, which matches the same types
                // plus 38.
                for(int index = 0; index < this.world.spawns.size(); ++index) {
                    Mob spawn = (Mob)this.world.spawns.elementAt(index);
                    switch(spawn.type) {
                        case 6:
                        case 12:
                        case 25:
                        case 30:
                        case 35:
                        case 36:
                        case 37:
                        case 42:
                            if(spawn.wave == 1) {
                                System.out.println("Spawning enemy");
                                this.createItem(spawn);
                                this.spawnPoints.addElement(spawn);
                                this.world.spawns.removeElementAt(index--);
                                System.out.println("Spawning enemy done");
                            }
                            break;
                        case 8:
                            // player start point, also kept as the checkpoint
                            super.player.position = new Position(0, 0);
                            this.playerStart = new Position(0, 0);
                            // Both positions take the spawn's centre, its position plus half of
                            // fixedWidth and fixedHeight. For example, posX 1000 with fixedWidth
                            // 64 gives 1032.
                            this.playerStart.posX = super.player.position.posX = spawn.position.posX + (spawn.fixedWidth >> 1);
                            this.playerStart.posY = super.player.position.posY = spawn.position.posY + (spawn.fixedHeight >> 1);
                            // The start spawn is removed so later passes over world.spawns never
                            // see it.
                            this.world.spawns.removeElementAt(index--);
                            break;
                    }

                    if(spawn.enabled) {
                        spawn.init();
                    }

                    // Runs for every spawn visited, removed ones included. Camera Y may later
                    // reach the greatest spawn Y less one screen height, because update clamps
                    // camera Y to worldHeight.
                    super.worldHeight = Math.max(super.worldHeight, spawn.position.posY - Game.toFixed(super.screenHeight));
                }

                break;
            case 8:
                System.out.println("Starting load state " + 7 + ". Free memory: " + Runtime.getRuntime().freeMemory());

                // The same world width is used for every level. The camera X clamp in update
                // relies on it.
                super.worldWidth = Game.toFixed(9001);

                // Level 9 neither adds the player to entities nor centres the camera on it. Its
                // camera comes from a marker in the next state.
                if(this.level != 9) {
                    super.entities.addElement(super.player);

                    // Centres the view on the player, clamped to 0..worldWidth and 0..worldHeight.
                    super.cameraPosition.posX = Math.min(super.worldWidth, Math.max(0, super.player.position.posX - Game.toFixed(super.screenWidth >> 1)));
                    super.cameraPosition.posY = Math.min(super.worldHeight, Math.max(0, super.player.position.posY - Game.toFixed(super.screenHeight >> 1)));
                }

                // Three parallax layers start at the camera position. update reads
                // LevelData.parallax[level][0..2], so each level needs at least three factors.
                super.layerOffsets = new Position[3];

                for(int index = 0; index < super.layerOffsets.length; ++index) {
                    super.layerOffsets[index] = new Position(0, 0);

                    super.layerOffsets[index].posX = super.cameraPosition.posX;
                    super.layerOffsets[index].posY = super.cameraPosition.posY;
                }

                break;
            case 9:
                System.out.println("Starting load state " + 8 + ". Free memory: " + Runtime.getRuntime().freeMemory());

                // Other levels start play directly. Level 9 places the camera on its type-14
                // markers; if several exist, the last one processed wins.
                if(this.level != 9) {
                    this.resetCamera();
                    this.setState(1);
                } else {
                    for(int index = 0; index < this.world.markers.size(); ++index) {
                        Mob cameraMark = (Mob)this.world.markers.elementAt(index);

                        if(cameraMark.type != 14) {
                            continue;
                        }

                        Position center = new Position(Game.fromFixed(cameraMark.position.posX + (cameraMark.width >> 1)), Game.fromFixed(cameraMark.position.posY + (cameraMark.height >> 1)));

                        super.cameraPosition.posX = Math.min(super.worldWidth, Math.max(0, center.posX - Game.toFixed(super.screenWidth >> 1)));
                        super.cameraPosition.posY = Math.min(super.worldHeight, Math.max(0, center.posY - Game.toFixed(super.screenHeight >> 1)));

                        // Reads cameraMark.parent, so every type-14 marker needs a parent. X
                        // divides the parent's X by the third layer's factor, minus half
                        // scaledWidth and that factor times half scaledWidth. Y is the parent's Y
                        // plus half the marker height.
                        this.focus = new Position(Game.fromFixed(Game.fixedDiv(cameraMark.parent.position.posX, LevelData.parallax[this.level][2]) - (super.scaledWidth >> 1) - Game.fixedMul(LevelData.parallax[this.level][2], super.scaledWidth >> 1)), Game.fromFixed(cameraMark.parent.position.posY + (cameraMark.height >> 1)));
                    }

                    // menuState is set before entering state 3. onChoice then skips enterIngame
                    // for 28, and setState skips onAction(3) for 28 when leaving the dialog.
                    this.menuState = 28;

                    this.setState(2);

                    this.host.screens.current_menu = null;
                    this.setState(3);
                }

                System.gc();

                // usedMemory is the drop since the previous measurement. For example, 500000
                // before and 420000 now reports 80000. lastFreeMemory is then moved forward for
                // the next load.
                long freeMem = Runtime.getRuntime().freeMemory();
                    long usedMemory = super.lastFreeMemory - freeMem;

                    System.out.println("End Load. Free memory: " + freeMem);
                    System.out.println("GameEngine used " + usedMemory + " bytes to load.");

                    super.lastFreeMemory = freeMem;

                // Only this last state tells the host that loading is finished.
                this.host.finishLoading();
                break;
        }
    }

    /**
     * Requests for the current state return early, so the leave and enter actions below run only
     * on a real change.
     */
    public void setState(int state) {
        if(state == super.state) {
            return;
        }

        // Leaving the dialog state sends the camera back to the player through onAction(3), except
        // when menuState is 20, 4 or 8.
        switch(super.state) {
            case 3:
                if(this.menuState != 20 && this.menuState != 4 && this.menuState != 8) {
                    this.onAction(3);
                }
                break;
        }

        switch(state) {
            // Entering the dialog state clears hasTarget, pauses the player and asks the host for
            // the dialog screen before the base class switches state.
            case 3:
                this.hasTarget = false;
                this.player.setPaused(true);
                this.host.screens.requestScreen("dialog");
                break;
        }

        super.setState(state);
        // stateTimer is zeroed after super.setState, so it counts from the new state.
        super.stateTimer = 0;
    }

    public void update(long frames) {
        // The player animation advances in every state except 11, 6, 7 and 9. The rest of the
        // frame is skipped while the host's screens cannot switch.
        if(super.state != 11 && super.state != 6 && super.state != 7 && super.state != 9) {
        	super.player.animation.update(super.host.frameDelta, 0);
        }

        if(!this.host.screens.canSwitch()) {
            return;
        }

        // The camera position before this frame's movement is kept for the stuck-camera check and
        // the parallax distance below.
        int cameraX = super.cameraPosition.posX;
        int cameraY = super.cameraPosition.posY;
        Actor spawn;

        switch(super.state) {
            case 2:
                // Substate 3 comes from onAction(3). It waits for that glide to stop, then
                // onAction(0) returns the substate to 0.
                if(super.substate == 3) {
                    if(!super.cameraPosition.moving) {
                        this.onAction(0);
                    }

                    break;
                }

                // Free scrolling, with no wave and no lock.
                if(!super.waveActive && !super.cameraLocked) {
                    if(super.player.state != 5) {
                        // A player paused at the end of a wave stays paused until the camera glide
                        // started by spawnNextWave ends, and that frame does no scrolling.
                        if(super.player.paused) {
                            if(!super.cameraPosition.moving) {
                                super.player.setPaused(false);
                            }
                            break;
                        }

                        // the camera only scrolls forward
                        super.cameraPosition.posX = Math.max(super.player.position.posX - (super.scaledWidth >> 1), cameraMin);
                        super.cameraPosition.posY = super.player.position.posY - (super.scaledHeight >> 1);
                        // cameraMin ratchets forward. With scaledWidth 200 and cameraMin 0, a
                        // camera X of 150 exceeds 100, so cameraMin becomes 50 and the camera can
                        // no longer go below 50.
                        if(super.cameraPosition.posX > cameraMin + (super.scaledWidth >> 1)) {
                            cameraMin = (super.cameraPosition.posX - (super.scaledWidth >> 1));
                        }

                        // Keeps the player inside the view rectangle, using
                        // toFixed(screenWidth/Height) for the far edges.
                        super.player.position.posX = Math.max(Math.min(super.player.position.posX, super.cameraPosition.posX + Game.toFixed(super.screenWidth)), super.cameraPosition.posX);
                        super.player.position.posY = Math.max(Math.min(super.player.position.posY, super.cameraPosition.posY + Game.toFixed(super.screenHeight)), super.cameraPosition.posY);
                    }

                    break;
                }

                // An empty list asks for the next wave. Otherwise, entries in state 3 or 4 are
                // removed, with index-- so the next entry is not skipped. The next wave therefore
                // starts on the frame after the last enemy is removed.
                if(super.waveActive) {
                    if(this.waveEnemies.size() == 0) {
                        this.spawnNextWave();
                    } else {
                        for(int index = 0; index < this.waveEnemies.size(); ++index) {
                            Actor enemy = (Actor)this.waveEnemies.elementAt(index);
                            if(enemy.state == 3 || enemy.state == 4) {
                                this.waveEnemies.removeElementAt(index--);
                            }
                        }
                    }
                }

                if(super.player.state != 5) {
                    if(!super.cameraLocked || ((Actor)null).variant != 13) {
                        // Camera X follows the player but stays within leftBound..rightBound.
                        super.cameraPosition.posX = Math.min(Math.max(super.player.position.posX - (super.scaledWidth >> 1), leftBound), rightBound);
                        super.cameraPosition.posY = super.player.position.posY - (super.scaledHeight >> 1);
                    }

                    super.player.position.posX = Math.max(Math.min(super.player.position.posX, super.cameraPosition.posX + Game.toFixed(super.screenWidth)), super.cameraPosition.posX);
                    super.player.position.posY = Math.max(Math.min(super.player.position.posY, super.cameraPosition.posY + Game.toFixed(super.screenHeight)), super.cameraPosition.posY);
                }

                break;
            case 3:
                switch(super.substate) {
                    case 1:

                        // Substate 1 comes from onSelect through onAction(1). It returns to
                        // substate 0 once the camera stops.
                        if(!super.cameraPosition.moving) {
                            this.onAction(0);
                        }
                        break;
                    case 2:
                        spawn = null;
                        boolean wasMoving = spawn.position.moving;

                        spawn.position.step();

                        ((Actor)null).animation.update(super.host.frameDelta, 0);

                        if(spawn.position.moving) {
                            super.cameraPosition.posX = spawn.position.posX - Game.toFixed(super.screenWidth >> 1);
                            super.cameraPosition.posY = spawn.position.posY - Game.toFixed(super.screenHeight >> 1);

                            break;
                        } else if(!spawn.position.moving && wasMoving) {
                            ((Actor)null).animation.play(0, 2, -1);
                            super.cameraPosition.moveTo(Game.fromFixed(super.player.position.posX - Game.toFixed(super.screenWidth >> 1)), Game.fromFixed(super.player.position.posY - Game.toFixed(super.screenHeight >> 1)));
                            break;
                        } else if(!spawn.position.moving) {
                            break;
                        }

                        break;
                }

                break;
        }

        // The camera moves only while moving is set, using the scheme chosen by motionType.
        if(super.cameraPosition.moving) {
        	Position camera;

        	camera = super.cameraPosition;

        	long time;

        	time = super.host.currentTime;

            // advance the camera towards its target according to its motion type
            switch(camera.motionType) {
                case 0:
                    // Type 0 covers the remaining distance over the remaining steps. With posX 0,
                    // target 1400 and steps 15, steps drops to 14 and posX gains 100. When steps
                    // reaches 0, the position snaps to the target, which absorbs the
                    // integer-division remainder.
                    if(camera.steps > 0) {
                        if(--camera.steps > 0) {
                            camera.posX += (camera.targetX - camera.posX) / camera.steps;
                            camera.posY += (camera.targetY - camera.posY) / camera.steps;
                            break;
                        }

                        camera.moving = false;
                        camera.posX = camera.targetX;
                        camera.posY = camera.targetY;
                    }
                    break;
                case 1:
                    // Type 1 leaves the movement to Position.step.
                    camera.step();
                    break;
                case 2: {
                    // Type 2 snaps to the target and stops once currentTime reaches endTime.
                    // lastTime records each frame's time.
                    if(time < camera.endTime) {
                        camera.posX += 0;
                        camera.posY += 0;
                    } else {
                        camera.posX = camera.targetX;
                        camera.posY = camera.targetY;
                        camera.moving = false;
                    }
                    camera.lastTime = time;
                    break;
                }
                case 3:
                    if(camera.easeSteps > 0) {
                        // Type 3 moves by the remaining distance divided by easeSteps. For
                        // example, a distance of 100 with easeSteps 4 moves 25. When both steps
                        // truncate to 0, it snaps to the target and stops.
                        int stepX = (camera.targetX - camera.posX) / camera.easeSteps;
                        int stepY = (camera.targetY - camera.posY) / camera.easeSteps;
                        if(stepX == 0 && stepY == 0) {
                            camera.posX = camera.targetX;
                            camera.posY = camera.targetY;
                            camera.easeSteps = 0;
                            camera.moving = false;
                        } else {
                            camera.posX += stepX;
                            camera.posY += stepY;
                        }
                        // close to the target: halve the remaining steps
                        if(Math.abs(Game.fromFixed(camera.targetX) - Game.fromFixed(camera.posX)) <= 1 && Math.abs(Game.fromFixed(camera.targetY) - Game.fromFixed(camera.posY)) <= 1) {
                            camera.easeSteps >>= 1;
                        }
                        // Once halving leaves easeSteps at 1 or less, the move finishes by
                        // snapping.
                        if(camera.easeSteps <= 1) {
                            camera.posX = camera.targetX;
                            camera.posY = camera.targetY;
                            camera.easeSteps = 0;
                            camera.moving = false;
                        }
                        break;
                    }
                    // A type-3 move that starts with easeSteps 0 stops without moving.
                    camera.moving = false;
                    break;
                case 4: {
                    // On the first frame, lastTime and endTime both take the current time.
                    if(camera.lastTime == 0L) {
                        camera.lastTime = time;
                        camera.endTime = time;
                    }
                    int progress = Game.fromFixed(0);
                    // Reaching endTime snaps to the target. moving stays set here; it is cleared
                    // by the unchanged-position check after the clamp.
                    if(time >= camera.endTime) {
                        camera.posX = camera.targetX;
                        camera.posY = camera.targetY;
                        break;
                    }
                    camera.posX = 0 + Game.toFixed(Game.ease(progress) * Game.fromFixed(camera.targetX) >> 6);
                    camera.posY = 0 + Game.toFixed(Game.ease(progress) * Game.fromFixed(camera.targetY) >> 6);
                    break;
                }
            }
        }

        // Every state ends with the camera clamped to 0..worldWidth and 0..worldHeight.
        super.cameraPosition.posX = Math.min(worldWidth, Math.max(0, super.cameraPosition.posX));
        super.cameraPosition.posY = Math.min(worldHeight, Math.max(0, super.cameraPosition.posY));
        // A move that changed nothing this frame, for example a target beyond the clamp, ends
        // here. This lets substates 1 and 3 and the paused player, which wait for moving to clear,
        // carry on.
        if(super.cameraPosition.moving && super.cameraPosition.posX == cameraX && super.cameraPosition.posY == cameraY) {
            super.cameraPosition.moving = false;
        }

        // Only the horizontal movement feeds the parallax layers; their Y is copied from the
        // camera.
        int distance = this.cameraPosition.posX - cameraX;

        // background layers scroll by their parallax factor
        for(int index = 0; index < super.layerOffsets.length; ++index) {
            // Each layer moves by the camera delta scaled by its factor through fixedMul. For
            // example, a factor meaning one half moves a layer 50 when the camera moves 100.
            super.layerOffsets[index].posX += Game.fixedMul(distance, LevelData.parallax[this.level][index]);
            super.layerOffsets[index].posY = super.cameraPosition.posY;
        }

        // The base update runs after the camera settles, so it sees this frame's final camera.
        super.update(frames);
    }

    /**
     * Draws the background, then entities, then arrows, and the base render last, on top of
     * everything.
     */
    public void render(Graphics2 g) {
        this.paintBackground(g);
        this.paintEntities(g);

        // wave enemies outside the view get an arrow at the screen edge
        for(int index = 0; index < this.waveEnemies.size(); ++index) {
            Actor enemy = (Actor)this.waveEnemies.elementAt(index);
            if(enemy.isVisible(super.cameraPosition)) {
                continue;
            }

            // The arrow tip is the enemy's offset from the camera in screen units, clamped to
            // 0..screenWidth and 0..screenHeight.
            int arrowX = Math.max(0, Math.min(Game.fromFixed(enemy.position.posX - super.cameraPosition.posX), super.screenWidth));
            int arrowY = Math.max(0, Math.min(Game.fromFixed(enemy.position.posY - super.cameraPosition.posY), super.screenHeight));

            g.setColor(16711680);
            // A tip on the left edge gets a left-pointing arrow. Every other tip, including those
            // clamped to the top or bottom, points right.
            if(arrowX == 0) {
                g.setColor(0);
                // Each arrow is a black triangle with a red one drawn one pixel inside it, leaving
                // a black outline.
                g.fillTriangle(arrowX, arrowY, arrowX + 10, arrowY - 5, arrowX + 10, arrowY + 5);
                g.setColor(16711680);
                g.fillTriangle(arrowX + 1, arrowY, (arrowX + 10) - 1, (arrowY - 5) + 1, (arrowX + 10) - 1, (arrowY + 5) - 1);
            } else {
                g.setColor(0);
                g.fillTriangle(arrowX, arrowY, arrowX - 10, arrowY - 5, arrowX - 10, arrowY + 5);
                g.setColor(16711680);
                g.fillTriangle(arrowX - 1, arrowY, (arrowX - 10) + 1, (arrowY - 5) + 1, (arrowX - 10) + 1, (arrowY + 5) - 1);
            }
        }

        super.render(g);
    }

    public void pauseGame() {
        super.pauseGame();
    }

    public void onStart() {
        super.onStart();
    }

    public void onReset() {}

    public void onKey(int key, long time) {
        super.onKey(key, time);
    }

    /**
     * Always false for this level.
     */
    public boolean isSkippable() {
        return false;
    }

    /**
     * Linear search that returns the first spawn of the given type, or null if there is none.
     * onSelect and onAction use the result without a null check.
     */
    private Mob findSpawnByType(int type) {
        for(int index = 0; index < this.world.spawns.size(); ++index) {
            Mob spawn = (Mob)this.world.spawns.elementAt(index);
            if(spawn.type != type) {
                continue;
            }

            return spawn;
        }

        return null;
    }
    
    public Actor createItem(Mob placement) {

    	Enemy enemy;
    	int x;
    	int y;

    	if(placement == null) {
            System.out.println("Placement null!");
        }

        // The actor is centred on the placement: its position goes through fromFixed, then half
        // its width and height are added.
        x = Game.fromFixed(placement.position.posX) + (placement.width >> 1);
        y = Game.fromFixed(placement.position.posY) + (placement.height >> 1);

        // Placement types 25, 30, 35, 36 and 37 each select a different last constructor argument.
        // Any other type, including 6, 12, 38 and 42, which the callers also pass, is logged and
        // built with 1.
        switch(placement.type) {
            case 25:
            	enemy = new Enemy(this, placement, x, y, 1);
                break;
            case 30:
            	enemy = new Enemy(this, placement, x, y, 10);
                break;
            case 35:
            	enemy = new Enemy(this, placement, x, y, 2);
                break;
            case 36:
            	enemy = new Enemy(this, placement, x, y, 11);
                break;
            case 37:
            	enemy = new Enemy(this, placement, x, y, 3);
                break;
            default:
                System.out.println("Unknown enemy spawn: " + Integer.toString(placement.type));
                enemy = new Enemy(this, placement, x, y, 1);
                break;
        }

        // health and maxHealth come from the placement. The enemy joins entities and chases the
        // player, and the caller files it under spawnPoints or waveEnemies.
        enemy.health = enemy.maxHealth = placement.health;
        enemy.init();
        super.entities.addElement(enemy);
        enemy.chaseTarget = super.player;

        return enemy;
    }

    /**
     * Returns the cached template when present. Only ids 16 and 9 are built and cached. Any other
     * id returns null and goes through the switch again on every call.
     */
    public CharacterTemplate getCharacterTemplate(int id) {
    	CharacterTemplate template = null;

    	int key = id;

        // The int key is autoboxed to Integer, whose value equality makes later lookups hit the
        // stored entry.
        if(this.templates.containsKey(key)) {
        	return (CharacterTemplate)this.templates.get(key);
        }

        switch(id) {
            case 16:
                template = new CharacterTemplate(16);
                // Each PackedImage is built from a pair of resource ids and registered on the
                // template under its part name.
                PackedImage spriteMaster = new PackedImage(17, 18);
                PackedImage spriteAlpha = new PackedImage(19, 20);
                template.addPart("dreadbots_master", spriteMaster);
                template.addPart("dreadwind_shadow", spriteAlpha);
                this.templates.put(key, template);
                break;
            case 9:
                template = new CharacterTemplate(9);
                spriteMaster = new PackedImage(10, 11);
                spriteAlpha = new PackedImage(12, 13);

                PackedImage spriteCannon;
                spriteCannon = new PackedImage(14, 15);

                template.addPart("optimus_master", spriteMaster);
                template.addPart("optimus_alpha", spriteAlpha);
                template.addPart("optimus_cannon", spriteCannon);
                this.templates.put(key, template);
                break;
        }

        return template;
    }

    /**
     * True only when the mob lies strictly to the right of the checkpoint; equal X returns false.
     */
    protected boolean canSpawn(Mob mob) {
        if(mob.position.posX > this.checkpointPosition.posX) {
            return true;
        }
        return false;
    }

    public void beginWave(Mob trigger) {
        // The bounds sit a third of scaledWidth on either side of the current camera X. With
        // camera X 300 and scaledWidth 240, left is 220 and right is 380.
        this.rightBound = super.cameraPosition.posX + (super.scaledWidth / 3);
        this.leftBound = super.cameraPosition.posX - (super.scaledWidth / 3);

        super.waveActive = true;
        // Starting at 1 makes spawnNextWave first gather the actors already created during
        // loading.
        super.waveNumber = 1;

        this.waveTrigger = trigger;

        this.spawnNextWave();
    }

    // the first pass collects actors already tied to the wave trigger, later passes spawn the next wave
    private void spawnNextWave() {
        try {
            // Every call starts from an empty list.
            this.waveEnemies.removeAllElements();
            if(super.waveNumber == 1) {
                // Wave 1 takes existing entities of type 1 whose placement's parent is the
                // trigger, and ties them to the trigger.
                for(int index = 0; index < this.entities.size(); ++index) {
                    if(((Actor)this.entities.elementAt(index)).type != 1) {
                        continue;
                    }

                    Actor enemy = (Actor)this.entities.elementAt(index);
                    if(enemy.placement == null) {
                        continue;
                    }

                    if(enemy.placement.parent != this.waveTrigger) {
                        continue;
                    }

                    enemy.anchor = this.waveTrigger;
                    this.waveEnemies.addElement(enemy);
                }

                ++super.waveNumber;

                // When the trigger has no wave-1 actors, waveNumber is already 2, so the recursion
                // spawns wave 2 at once. It recurses only one level, because that branch never
                // recurses.
                if(this.waveEnemies.size() == 0) {
                    this.spawnNextWave();
                    return;
                }

            } else {
                // Later waves create the spawns whose wave equals waveNumber and whose parent is
                // the trigger. These spawns stay in world.spawns, so a restarted wave creates them
                // again.
                for(int index = 0; index < this.world.spawns.size(); ++index) {
                    Mob spawn = (Mob)this.world.spawns.elementAt(index);
                    switch(spawn.type) {
                        case 6:
                        case 12:
                        case 25:
                        case 30:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 42:
                            if(spawn.wave == super.waveNumber) {
                                if(spawn.parent != this.waveTrigger) {
                                    continue;
                                }

                                Actor enemy = this.createItem(spawn);

                                enemy.anchor = this.waveTrigger;

                                enemy.activate();
                                this.waveEnemies.addElement(enemy);
                            }
                            continue;
                    }
                }

                // no wave left: release the camera and the player
                if(this.waveEnemies.size() == 0) {
                    super.waveActive = false;

                    // If the camera centred on the player would lie past leftBound, the camera
                    // glides there at speed toFixed(30). Otherwise cameraMin is pinned to the
                    // current camera X.
                    if(super.player.position.posX - Game.toFixed(super.screenWidth >> 1) > this.leftBound) {
                        super.cameraPosition.moveAtSpeed(Game.fromFixed(super.player.position.posX - Game.toFixed(super.screenWidth >> 1)), Game.fromFixed(super.player.position.posY - Game.toFixed(super.screenHeight >> 1)), Game.toFixed(30));
                    } else {
                        this.cameraMin = super.cameraPosition.posX;
                    }

                    // The player stays paused until update sees the camera stop, and its velocity
                    // is zeroed so it does not keep drifting.
                    super.player.setPaused(true);
                    super.player.velocity.posX = 0;
                    super.player.velocity.posY = 0;
                }
                // waveNumber advances even after the last wave, so a following call looks one wave
                // further.
                ++super.waveNumber;
            }
        } catch(Exception e) {}
    }

    public void resetCamera() {
        // Centres the camera on the player, clamped to the world bounds.
        super.cameraPosition.posX = Math.min(super.worldWidth, Math.max(0, super.player.position.posX - Game.toFixed(super.screenWidth >> 1)));
        super.cameraPosition.posY = Math.min(super.worldHeight, Math.max(0, super.player.position.posY - Game.toFixed(super.screenHeight >> 1)));

        // cameraMin starts half a view width behind the camera.
        this.cameraMin = super.cameraPosition.posX - (super.scaledWidth >> 1);

        // a respawn ends the wave that held the camera; its trigger, behind the checkpoint, starts it again
        if(super.waveActive) {
            this.waveTrigger.enabled = true;
        }
        super.waveActive = false;
        // Wave enemies still in entities are no longer tracked once the list is cleared.
        this.waveEnemies.removeAllElements();
    }

    public void showLevelDialog() {
        // Each level picks a menuState. Levels 3, 5 and 8 also open the dialog state, while levels
        // 1 and 7 only set menuState. Any other level changes nothing.
        if(this.level == 3) {
            this.menuState = 8;
            this.setState(3);
            return;
        } else if(this.level == 1) {
            this.menuState = 4;
            return;
        } else if(this.level == 5) {
            this.menuState = 15;
            this.setState(3);
            return;
        } else if(this.level == 7) {
            this.menuState = 20;
            return;
        } else if(this.level == 8) {
            if(((Actor)null).variant == 5) {
                this.menuState = 24;
                this.setState(3);
                return;
            }

            this.menuState = 25;
            this.setState(3);
        }
    }

    public void restart() {
        // The checkpoint returns to the player start recorded while loading. playerStart must
        // therefore have been set by a type-8 spawn.
        this.checkpointPosition.set(this.playerStart);

        // The snapshot keeps the current health and zero energy, and stats are restored from it
        // before the base reset.
        this.statsSnapshot.savedHealth = super.player.health;
        this.statsSnapshot.savedEnergy = 0;

        this.stats.copyFrom(this.statsSnapshot);

        super.resetLevel();
    }

    public void onSelect(int index) {
        switch(index) {
            case 1:
            case 0:
                // Choices 0 and 1 glide the camera back to centre on the player.
                super.cameraPosition.moveTo(Game.fromFixed(super.player.position.posX - Game.toFixed(super.screenWidth >> 1)), Game.fromFixed(super.player.position.posY - Game.toFixed(super.screenHeight >> 1)));
                break;
            default:
                if(this.level == 5) {
                    // On level 5, the camera goes to the first type-15 spawn. On level 9, it moves
                    // toward focus at speed toFixed(10). Any other level moves to focus, which
                    // loadStep only assigns for level 9.
                    Actor flame = this.findSpawnByType(15);

                    super.cameraPosition.moveTo(Game.fromFixed(flame.position.posX - Game.toFixed(super.screenWidth >> 1)), Game.fromFixed(flame.position.posY - Game.toFixed(super.screenHeight >> 1)));
                } else if(this.level == 9) {
                    super.cameraPosition.moveAtSpeed(Game.fromFixed(this.focus.posX - Game.toFixed(super.screenWidth >> 1)), Game.fromFixed(this.focus.posY - Game.toFixed(super.screenHeight >> 1)), Game.toFixed(10));
                } else {
                    super.cameraPosition.moveTo(Game.fromFixed(this.focus.posX - Game.toFixed(super.screenWidth >> 1)), Game.fromFixed(this.focus.posY - Game.toFixed(super.screenHeight >> 1)));
                }
                break;
        }

        // Substate 1 makes update wait for the camera to stop and then call onAction(0).
        this.onAction(1);
    }

    public void onChoice(int index) {
        switch(this.menuState) {
            case 15:
            case 4:
            case 20:
            case 19:
            case 24:
            case 25:
                // Every listed menuState except 19 locks the camera. The bounds sit a third of
                // scaledWidth on either side of the camera X that would centre the player. Then
                // the player is unpaused and set to state 0.
                if(this.menuState != 19) {
                    this.cameraLocked = true;

                    this.rightBound = super.player.position.posX - (super.scaledWidth >> 1) + (super.scaledWidth / 3);
                    this.leftBound = super.player.position.posX - (super.scaledWidth >> 1) - (super.scaledWidth / 3);

                    super.player.setPaused(false);
                    super.player.state = 0;
                }
                break;
        }

        // Every menuState except 21 and 28 returns to in-game play before the base handler runs.
        if(this.menuState != 21 && this.menuState != 28) {
            this.enterIngame();
        }

        super.onChoice(index);
    }

    public void onAction(int type) {
        // The target timer is switched off on every call and switched back on only for type 3.
        this.getTargetTimer().setActive(false);

        switch(type) {
            case 2:
                if(this.level == 5) {
                    Actor destination = this.findSpawnByType(16);
                    ((Actor)null).animation.play(1, 2, -1);

                    ((Actor)null).position.moveAtSpeed(Game.fromFixed(destination.position.posX), Game.fromFixed(destination.position.posY), Game.toFixed(5));
                }
                break;
            case 3:
            	Position camera;

            	// Going through fromFixed and back through toFixed drops any sub-pixel part, so
            	// the glide ends on a whole screen position.
            	int targetX = Game.fromFixed(super.player.position.posX - Game.toFixed(super.screenWidth >> 1));
                int targetY = Game.fromFixed(super.player.position.posY - Game.toFixed(super.screenHeight >> 1));

                camera = super.cameraPosition;
                camera.targetX = Game.toFixed(targetX);
                camera.targetY = Game.toFixed(targetY);
                // Motion type 0 with 15 steps gives a glide of roughly 15 frames, driven by
                // update, which then leaves substate 3.
                camera.steps = 15;

                camera.moving = true;
                camera.motionType = 0;

                this.getTargetTimer().setActive(true);
                break;
        }

        // update's substate switches read this value, so it is set last, after the camera target
        // is in place.
        super.substate = type;
    }
}
