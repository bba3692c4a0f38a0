/*
 * JUnit tests of the level rules, run in name order on one Game that @BeforeClass takes to the
 * main menu. Test a calls static helpers and loads a World directly. From b on, each test drives
 * the running level with Phone key presses, field writes and waits, and starts from whatever the
 * previous test left: b enters the first level, c to e play in it, and f quits and enters mission
 * five from the hub.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the levels rest on: distance and collisions, combos, waves. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest {
    /**
     * Shared by every test; which screen and engine it holds depends on the tests that ran before.
     */
    private static Game game;

    @BeforeClass
    public static void start() {
        game = Phone.toMainMenu();
    }

    private static int fixed(int pixels) {
        return Game.toFixed(pixels);
    }

    @Test
    public void a_distanceIsCloseAndObstaclesStopWhatRunsIntoThem() {
        // approxDistance estimates rather than computes: 100 along one axis gives 96, while 30 and
        // 40 give the exact 50.
        assertEquals(96, GameEngine.approxDistance(0, 0, 100, 0));
        assertEquals(50, GameEngine.approxDistance(30, 40, 0, 0));

        GameEngine level = GameEngine.createLevel(0, game);
        World world = new World(level, 46, new Navigator(21));
        // The loop keeps the first obstacle of type 3, the destructible kind, in the world's
        // obstacle list.
        Mob crate = null;
        for (int i = 0; i < world.obstacles.size(); i++) {
            Mob obstacle = (Mob) world.obstacles.elementAt(i);
            crate = crate == null && obstacle.type == 3 ? obstacle : crate;
        }
        assertEquals(fixed(400), crate.position.posX);
        Position camera = new Position(fixed(320), 0);
        Actor walker = new Actor();
        walker.width = fixed(16);
        walker.height = fixed(8);
        walker.position = new Position(fixed(380), fixed(100));
        walker.velocity = new Position(fixed(3), 0);
        // At x 380, the walker's step of 3 px a frame keeps its speed.
        GameEngine.resolveCollisions(world, walker, camera);
        assertEquals(fixed(3), walker.velocity.posX);
        // At x 390 the walker runs into the crate at 400 and its x speed is zeroed; once the crate
        // is destroyed (state 4), the same step passes.
        walker.position.posX = fixed(390);
        GameEngine.resolveCollisions(world, walker, camera);
        assertEquals(0, walker.velocity.posX);
        crate.state = 4;
        walker.velocity.posX = fixed(3);
        GameEngine.resolveCollisions(world, walker, camera);
        assertEquals(fixed(3), walker.velocity.posX);
    }

    @Test
    public void b_fireAgainDuringAMoveQueuesTheNextOfTheCombo() {
        // Fire on the main menu starts a new game, and the right soft key skips the level's
        // opening dialog.
        Phone.press(Phone.FIRE);
        Phone.waitFor("dialog", 10000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("ingame");
        final PlayerUnit player = game.getEngine().getPlayer();
        // The player stays paused while the dialog or the camera holds it, so key presses made
        // before this would be lost.
        Phone.waitUntil("the player in control", 3000, new Phone.Condition() {
            public boolean holds() {
                return !player.paused;
            }
        });
        // A first fire press starts the combo: attack state 2, step 1 and the first combo
        // animation.
        Phone.hold(Phone.FIRE, 100);
        assertEquals(2, player.state);
        assertEquals(1, player.comboStep);
        assertEquals(AnimationTables.actionAnimations[4][0], player.animation.current);
        // a key let go and pressed again within one frame would read as held
        Phone.sleep(100);
        // A second press made during the first move is queued and becomes step 2. After the last
        // move, the player returns to state 0 and the step to 0.
        Phone.hold(Phone.FIRE, 100);
        Phone.waitUntil("the second move", 1000, new Phone.Condition() {
            public boolean holds() {
                return player.comboStep == 2;
            }
        });
        assertEquals(AnimationTables.actionAnimations[5][0], player.animation.current);
        Phone.waitUntil("the combo's end", 2000, new Phone.Condition() {
            public boolean holds() {
                return player.state == 0;
            }
        });
        assertEquals(0, player.comboStep);
    }

    @Test
    public void c_holdingTheLeftSoftKeyChargesABlast() {
        final PlayerUnit player = game.getEngine().getPlayer();
        // The player's first effect is the blast that the charge releases; phase 1 marks it going
        // off.
        final Effect blast = (Effect) player.effects.elementAt(0);
        // Holding the left soft key puts the player in the charge state 1.
        Phone.hold(Phone.SOFT_LEFT, 300);
        assertEquals(1, player.state);
        Phone.waitUntil("the blast", 3000, new Phone.Condition() {
            public boolean holds() {
                return blast.phase == 1;
            }
        });
        Phone.waitUntil("the charge's end", 3000, new Phone.Condition() {
            public boolean holds() {
                return player.state == 0;
            }
        });
    }

    @Test
    public void d_pickUpsGiveEnergyEnergonAndHealth() {
        GameEngine level = game.getEngine();
        PlayerUnit player = level.getPlayer();
        // Power and health are lowered first so that each pick-up's gain shows. Kind 1 raises
        // power from 0 to 10000, kind 2 adds 10 energon, and kind 3 heals a fifth of maxHealth: 50
        // goes to 70 when maxHealth is 100.
        player.power = 0;
        player.health = 50;
        dropAtTheFeet(1);
        assertEquals(10000, player.power);
        dropAtTheFeet(2);
        assertEquals(10, level.stats.energon);
        dropAtTheFeet(3);
        assertEquals(50 + player.maxHealth / 5, player.health);
    }

    private static void dropAtTheFeet(int kind) {
        GameEngine level = game.getEngine();
        Position feet = level.getPlayer().position;
        // The item is placed 16 px below the player's position, where the player's body box sits.
        // The 300 ms sleep lets frames run so the player picks it up.
        level.entities.addElement(new Item(level, kind, new Position(feet.posX, feet.posY + fixed(16))));
        Phone.sleep(300);
    }

    /** Puts the player in the level's last wave trigger. */
    private static Mob stepIntoTheLastWaveTrigger(GameLevel level) {
        // Keeps the last type 9 zone in the list; the player is then put 10 px inside it at y 100
        // px.
        Mob trigger = null;
        for (int i = 0; i < level.world.zones.size(); i++) {
            Mob zone = (Mob) level.world.zones.elementAt(i);
            trigger = zone.type == 9 ? zone : trigger;
        }
        level.getPlayer().position.posX = trigger.position.posX + fixed(10);
        level.getPlayer().position.posY = fixed(100);
        return trigger;
    }

    @Test
    public void e_aWaveHoldsTheCameraUntilItsLastEnemyFalls() {
        // the wave trigger of level 0 holds one wave of two enemies
        GameLevel level = (GameLevel) game.getEngine();
        PlayerUnit player = level.getPlayer();
        Mob trigger = stepIntoTheLastWaveTrigger(level);
        // The wait lets Mob.update see the player in the zone and begin the wave.
        Phone.sleep(300);
        assertTrue(level.waveActive);
        assertEquals(2, level.waveEnemies.size());
        for (int i = 0; i < level.waveEnemies.size(); i++) {
            // Each wave enemy is anchored to the trigger that began it and starts in state 1.
            assertEquals(trigger, ((Actor) level.waveEnemies.elementAt(i)).anchor);
            assertEquals(1, ((Actor) level.waveEnemies.elementAt(i)).state);
        }
        ((Actor) level.waveEnemies.elementAt(0)).setState(3);
        Phone.sleep(300);
        assertEquals(1, level.waveEnemies.size());
        assertTrue(level.waveActive);
        ((Actor) level.waveEnemies.elementAt(0)).setState(3);
        Phone.sleep(300);
        assertFalse(level.waveActive);
        int camera = level.getCamera().posX;
        Phone.hold(Phone.RIGHT, 2000);
        // With the wave over, the camera follows the player again and moves more than a third of
        // the view width during 2 s of walking right.
        assertTrue(level.getCamera().posX > camera + level.scaledWidth / 3);
    }

    @Test
    public void f_theEnemiesOfMissionFivesLastWaveStartWhereTheyCanWalkUpToThePlayer() {
        // quit to the main menu, then mission 5 from the hub
        Phone.press(Phone.SOFT_RIGHT);
        // From the pause menu, up and fire choose quit, and a second fire confirms it.
        Phone.waitFor("pause");
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("main");
        // The hub opens on the last unlocked mission, so setting 4 picks the fifth.
        game.highScores.lastUnlocked = 4;
        Phone.press(Phone.FIRE);
        Phone.waitFor("hub");
        Phone.press(Phone.FIRE);
        Phone.waitFor("dialog", 10000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("ingame");
        final GameLevel level = (GameLevel) game.getEngine();
        final PlayerUnit player = level.getPlayer();
        Phone.waitUntil("the player in control", 3000, new Phone.Condition() {
            public boolean holds() {
                return !player.paused;
            }
        });
        stepIntoTheLastWaveTrigger(level);
        Phone.waitUntil("the wave", 3000, new Phone.Condition() {
            public boolean holds() {
                return level.waveActive;
            }
        });
        // none stands in an obstacle: each leaves its spawn point
        Phone.frames(12);
        // Mission five's last wave holds three enemies.
        assertEquals(3, level.waveEnemies.size());
        for (int i = 0; i < level.waveEnemies.size(); i++) {
            Actor enemy = (Actor) level.waveEnemies.elementAt(i);
            // Each enemy must now stand left of its spawn point, toward the player.
            assertTrue(enemy.position.posX < enemy.placement.position.posX);
        }
    }
}
