/*
 * JUnit tests that play the game with the phone keys, run in name order on one Game that
 * @BeforeClass takes to the main menu. Each test starts where the previous one ended: a new game
 * in the first mission, its dialog, tutorial hints and fights, a wave and a game over, the pause
 * menu, the exit and its tally, the hub, a host pause, then the last mission, its boss and the
 * finale. Helpers read the current engine on every call and wait on its level state numbers as the
 * tests use them: 2 in play, 11 a tutorial hint, 10 game over, 9 the tally, 6 paused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level jobs, played with the phone keys from the first new game on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelJobsTest {
    private static Game game;

    @BeforeClass
    public static void start() {
        game = Phone.toMainMenu();
    }

    private static GameEngine level() {
        // Read anew on each call, since the game may hold another engine after a new mission and
        // none at the main menu.
        return game.getEngine();
    }

    private static PlayerUnit player() {
        return level().getPlayer();
    }

    private static void waitForLevelState(final int state, int millis) {
        Phone.waitUntil("level state " + state, millis, new Phone.Condition() {
            public boolean holds() {
                // The null check lets the wait span a moment when no engine is loaded.
                return level() != null && level().state == state;
            }
        });
    }

    /** Skips the level's opening dialog. */
    private static void play() {
        Phone.waitFor("dialog", 8000);
        // The right soft key skips every remaining step of the dialog.
        Phone.press(Phone.SOFT_RIGHT);
        waitForLevelState(2, 3000);
        Phone.waitFor("ingame");
    }

    /** Puts the player at a point of the world (pixels) and lets the camera follow. */
    private static void place(int x, int y) {
        player().position.posX = Game.toFixed(x);
        player().position.posY = Game.toFixed(y);
        // The pause lets frames run, so zones react to the new position and the camera follows.
        Phone.sleep(300);
    }

    private static Enemy nearestEnemy() {
        Enemy nearest = null;
        for (int i = 0; i < level().entities.size(); i++) {
            Actor actor = (Actor) level().entities.elementAt(i);
            // Type 1 actors are enemies, states 3 and 4 are skipped as beaten, and nearness is
            // measured by x only.
            if (actor.type == 1 && actor.state != 3 && actor.state != 4 && (nearest == null
                || Math.abs(actor.position.posX - player().position.posX) < Math.abs(nearest.position.posX - player().position.posX))) {
                nearest = (Enemy) actor;
            }
        }
        return nearest;
    }

    /** Attacks until the enemy is beaten. */
    private static void beat(final Enemy enemy) {
        Phone.waitUntil("the enemy beaten", 20000, new Phone.Condition() {
            public boolean holds() {
                // Each poll turns the player to face the enemy (128 left, 0 right), puts it on the
                // enemy's y so the attack's vertical reach meets it, and presses fire, until the
                // enemy is in state 3 or 4.
                player().direction = enemy.position.posX < player().position.posX ? 128 : 0;
                player().position.posY = enemy.position.posY;
                Phone.press(Phone.FIRE);
                return enemy.state == 3 || enemy.state == 4;
            }
        });
    }

    private static String boxText(String box) {
        // The box's text widget holds a small-font child whose text is the line shown.
        return String.valueOf(((Widget) ((Widget) Phone.widget(box).properties.get("text")).properties.get("fnt_sml")).text);
    }

    @Test
    public void a_newGameLoadsTheFirstLevelItsTablesAndWorld() {
        // Fire on the main menu starts a new game in the first mission, whose tables, zones, spawn
        // points and entities are loaded by the time the intro shows.
        Phone.press(Phone.FIRE);
        Phone.waitFor("level_intro", 8000);
        assertEquals(0, level().level);
        assertEquals(8, level().enemyAttributes[1][0]);
        assertEquals(10, level().weaponAttributes[0][0]);
        assertEquals(100, level().getHealthValue());
        assertNotNull(level().startZone);
        assertNotNull(((GameLevel) level()).exitZone);
        assertEquals(2, level().spawnPoints.size());
        assertEquals(3, level().entities.size());
        // The intro shows the get-ready line from string 75 while sound 98 is current.
        assertEquals(Storage.getText(75, null).toString(), Phone.text("GET READY!"));
        assertEquals(98, SoundSystem.getInstance().currentSound);
    }

    @Test
    public void b_dialogStepsAdvanceWithFireAndTheRightSoftKeySkips() {
        Phone.waitFor("dialog", 8000);
        assertTrue(Phone.widget("narrator_box").visible);
        assertEquals(Storage.getText(169, null).toString(), boxText("narrator_box"));
        Phone.press(Phone.FIRE);
        assertEquals(Storage.getText(44, null).toString(), boxText("narrator_box"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.widget("top_box").visible);
        assertEquals(Storage.getText(87, null).toString(), boxText("top_box"));
        Phone.press(Phone.SOFT_RIGHT);
        waitForLevelState(2, 3000);
        Phone.waitFor("ingame");
    }

    /** Walks right until the next tutorial hint stops the game. */
    private static void walkToTheNextHint() {
        // keyPressed without a matching keyReleased keeps RIGHT down for as long as the walk
        // takes, until state 11 shows a hint; Phone.hold would let go after a set time.
        GameCanvas.getInstance().keyPressed(Phone.RIGHT);
        waitForLevelState(11, 5000);
        GameCanvas.getInstance().keyReleased(Phone.RIGHT);
        Phone.sleep(300);
        assertTrue(Phone.widget("tutorial_box").visible);
    }

    @Test
    public void bb_walkingTheFirstMissionShowsTheTutorialHintsInTurn() {
        // The first hint is dismissed with fire and the rest with the left soft key; the loop and
        // the last press go through the remaining three, five hints in all.
        walkToTheNextHint();
        assertEquals(Storage.getText(134, null).toString(), Phone.text("tutorial_text"));
        Phone.press(Phone.FIRE);
        waitForLevelState(2, 2000);
        assertFalse(Phone.widget("tutorial_box").visible);
        walkToTheNextHint();
        assertEquals(Storage.getText(140, null).toString(), Phone.text("tutorial_text"));
        for (int hint = 2; hint < 5; hint++) {
            Phone.press(Phone.SOFT_LEFT);
            waitForLevelState(2, 2000);
            walkToTheNextHint();
        }
        Phone.press(Phone.SOFT_LEFT);
        waitForLevelState(2, 2000);
    }

    @Test
    public void c_playerMovesFightsPicksUpAndFiresTheSpecial() {
        int x = player().position.posX;
        // 2.5 s of walking right must cover more than 60 px and move the camera off 0.
        Phone.hold(Phone.RIGHT, 2500);
        assertTrue(player().position.posX > x + Game.toFixed(60));
        assertTrue(level().getCamera().posX > 0);
        Phone.hold(Phone.UP, 300);

        Enemy enemy = nearestEnemy();
        // Placed 20 px left of the enemy and facing it, the player beats it: one kill, and the
        // hits raise power.
        place(Game.fromFixed(enemy.position.posX) - 20, Game.fromFixed(enemy.position.posY));
        beat(enemy);
        assertEquals(1, level().stats.enemyKills);
        assertTrue(player().power > 0);
        // The pause lets the beaten enemy's pick-up appear; the loop keeps the last actor of type
        // 4.
        Phone.sleep(600);
        Actor item = null;
        for (int i = 0; i < level().entities.size(); i++) {
            Actor actor = (Actor) level().entities.elementAt(i);
            item = actor.type == 4 ? actor : item;
        }
        // the player's feet on it
        place(Game.fromFixed(item.position.posX), Game.fromFixed(item.position.posY) - 16);
        Phone.sleep(300);
        // The pick-up is worth 10 energon.
        assertEquals(10, level().stats.energon);

        // enemies walk up and hit
        final int health = player().health;
        Phone.waitUntil("an enemy's hit", 10000, new Phone.Condition() {
            public boolean holds() {
                Enemy next = nearestEnemy();
                // Each poll puts the player on the nearest enemy's y so that enemies reach it,
                // until its health drops.
                player().position.posY = next.position.posY;
                return player().health < health;
            }
        });
        // the life bar (80 wide in the layout) follows
        final Widget lifeBar = Phone.widget("life-bar-mask");
        Phone.waitUntil("the life bar", 2000, new Phone.Condition() {
            public boolean holds() {
                // The bar's width scales with health: 75 of 100 gives 80 * 75 / 100 = 60 px.
                return lifeBar.width == 80 * player().health / level().getMaxHealth();
            }
        });

        // the special, with a full energy bar: the first time the HUD tells of it
        player().power = 40000;
        // Setting power to 40000 stops the game on a hint (state 11); the energy bar then fills to
        // its full 40 px height.
        waitForLevelState(11, 2000);
        Phone.sleep(300);
        assertTrue(Phone.widget("tutorial_box").visible);
        final Widget energyBar = Phone.widget("deepcover-mask");
        Phone.waitUntil("a full energy bar", 5000, new Phone.Condition() {
            public boolean holds() {
                return energyBar.height == 40;
            }
        });
        // The left soft key dismisses the hint. Held for 200 ms afterwards, it fires the special,
        // which spends power and hurts or beats the nearest enemy within a second.
        Phone.press(Phone.SOFT_LEFT);
        waitForLevelState(2, 2000);
        assertFalse(Phone.widget("tutorial_box").visible);
        enemy = nearestEnemy();
        int before = enemy.health;
        Phone.hold(Phone.SOFT_LEFT, 200);
        assertTrue(player().power < 40000);
        Phone.sleep(1000);
        assertTrue(enemy.health < before || enemy.state >= 3);
    }

    /** Beats the wave enemies (weakened) until the camera is let go. */
    private static void beatTheWaves() {
        GameLevel gameLevel = (GameLevel) level();
        while (level().waveActive) {
            if (gameLevel.waveEnemies.size() > 0) {
                Enemy waveEnemy = (Enemy) gameLevel.waveEnemies.elementAt(0);
                // Health is restored each round so the player outlasts the wave, and the enemy's
                // health is capped at 10 so a few hits beat it. The loop runs until the camera is
                // let go, and the sleep gives the next enemies time to come.
                player().health = player().maxHealth;
                waveEnemy.health = Math.min(waveEnemy.health, 10);
                place(Game.fromFixed(waveEnemy.position.posX) - 20, Game.fromFixed(waveEnemy.position.posY));
                beat(waveEnemy);
            }
            Phone.sleep(300);
        }
    }

    /** The level drawn: a wave enemy out of the view gets a red arrow at the right edge. */
    private static boolean redAtTheRightEdge() {
        // Paints the current frame off screen and reads 160 pixels down the column 3 px from the
        // right edge; the mask drops alpha so that pure red matches.
        Image frame = Image.createImage(game.width, game.height);
        GameCanvas.getInstance().paint(frame.getGraphics());
        int[] column = new int[160];
        frame.getRGB(column, 0, 1, game.width - 3, 0, 1, 160);
        for (int i = 0; i < column.length; i++) {
            if ((column[i] & 0xffffff) == 0xff0000) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void d_aWaveHoldsTheCameraAndBeatsThePlayerWhoRetriesFromTheCheckpoint() {
        Mob trigger = null;
        for (int i = 0; i < level().world.zones.size(); i++) {
            Mob zone = (Mob) level().world.zones.elementAt(i);
            trigger = zone.type == 9 ? zone : trigger;
        }
        // 10 px inside the last wave trigger; place's pause is long enough for the wave to begin
        // and for the arrow to mark an enemy still out of view.
        place(Game.fromFixed(trigger.position.posX) + 10, 100);
        assertTrue(level().waveActive);
        assertEquals(2, ((GameLevel) level()).waveEnemies.size());
        assertTrue(redAtTheRightEdge());
        int camera = level().getCamera().posX;
        Phone.hold(Phone.RIGHT, 1500);
        // While the wave lasts, the camera does not move past a third of the view width, however
        // long the player walks.
        assertTrue(level().getCamera().posX <= camera + level().scaledWidth / 3);

        // At 1 health the wave's hits end in game over (state 10); fire on the prompt retries from
        // the checkpoint at full health.
        player().health = 1;
        waitForLevelState(10, 15000);
        Phone.sleep(300);
        assertTrue(Phone.widget("game_over_prompt").visible);
        Phone.press(Phone.FIRE);
        waitForLevelState(1, 3000);
        assertEquals(player().maxHealth, player().health);
        assertEquals(level().checkpointPosition.posX, player().position.posX);
        // of the first-wave enemies, only those ahead of the checkpoint come back
        for (int i = 0; i < level().entities.size(); i++) {
            Actor actor = (Actor) level().entities.elementAt(i);
            assertTrue(actor.type != 1 || actor.position.posX > level().checkpointPosition.posX);
        }
        play();
        // the reused HUD is in play again: fire attacks, the right soft key pauses
        assertEquals(6, Phone.widget("softkey_left").frame);
        Phone.press(Phone.FIRE);
        assertTrue(player().comboStep > 0);
        Phone.frames(3);
        assertEquals(2, level().state);
        assertEquals("ingame", Phone.screen().title);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("pause");
        Phone.press(Phone.FIRE);
        Phone.waitFor("ingame");
        // back at the wave's trigger, the wave comes again
        Phone.waitUntil("the wave", 3000, new Phone.Condition() {
            public boolean holds() {
                return level().waveActive;
            }
        });
        beatTheWaves();
    }

    @Test
    public void e_pauseResumesTogglesOpensHelpAndRestartsTheMission() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("pause");
        // The pause screen sets level state 6; fire returns it to 2, and the pound key also
        // pauses.
        assertEquals(6, level().state);
        Phone.press(Phone.FIRE);
        Phone.waitFor("ingame");
        assertEquals(2, level().state);
        Phone.press(Phone.POUND);
        Phone.waitFor("pause");
        // Two downs reach the sound option, which fire toggles off and then on. The next option is
        // vibration, turned off and back on, and the one after opens help, which the right soft
        // key closes.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse(game.settings.soundOn);
        Phone.press(Phone.FIRE);
        assertTrue(game.settings.soundOn);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse(game.settings.vibrationOn);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("helpabout");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("pause");
        // Three ups from help reach restart, whose prompt fire confirms, and the level starts
        // again with its intro.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Phone.widget("restartprompt").visible);
        Phone.press(Phone.FIRE);
        Phone.waitFor("level_intro");
        // past the wave's checkpoint, the restart is at the player start of mission 1 (24 + 16 / 2)
        assertEquals(Game.toFixed(32), player().position.posX);
        play();
    }

    @Test
    public void f_reachingTheExitShowsTheTallyAndUnlocksTheNextMission() {
        Mob exit = ((GameLevel) level()).exitZone;
        // 5 px inside the exit zone ends the level: the complete line, then the tally in state 9.
        place(Game.fromFixed(exit.position.posX) + 5, 100);
        Phone.waitFor("level_outro", 8000);
        assertEquals(Storage.getText(59, null).toString(), Phone.text("COMPLETE!"));
        waitForLevelState(9, 6000);
        Phone.sleep(300);
        Stats stats = level().stats;
        // The tally is energon + destruction + 10 per kill + up to 500 for health left + the time
        // bonus; 50 of 100 health adds 250. The stored high score adds the level's bonus, 100 for
        // the first, and the next mission is unlocked.
        int total = stats.energon + stats.destruction + stats.enemyKills * 10
            + player().health * 500 / player().maxHealth + level().getTimeBonus();
        assertEquals(String.valueOf(total), Phone.text("Total PTS"));
        assertEquals(total + LevelData.bonus[0], game.highScores.topScores[0][0]);
        assertEquals(1, game.highScores.lastUnlocked);
        Phone.press(Phone.FIRE);
        Phone.waitFor("hub");
    }

    @Test
    public void g_hubChoosesAmongTheUnlockedMissionsAndGameOverLeadsBackToIt() {
        // The hub opens on the last unlocked mission, the second; right cannot go past it, and
        // left reaches the first.
        assertEquals(Storage.getText(181, null).toString(), Phone.text("Mission Name variable"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals(Storage.getText(181, null).toString(), Phone.text("Mission Name variable"));
        Phone.press(Phone.LEFT);
        assertEquals(Storage.getText(180, null).toString(), Phone.text("Mission Name variable"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("level_intro", 8000);
        assertEquals(0, level().level);
        play();

        // beaten, the player may go back to the hub instead of retrying
        Enemy enemy = nearestEnemy();
        // Left at 1 health near an enemy, the player loses. The right soft key on the game-over
        // prompt goes back to the hub, where fire starts a mission that test h finds to be the
        // second.
        player().health = 1;
        place(Game.fromFixed(enemy.position.posX) - 20, Game.fromFixed(enemy.position.posY));
        waitForLevelState(10, 15000);
        Phone.sleep(300);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("hub");
        Phone.press(Phone.FIRE);
        play();
    }

    @Test
    public void h_hostPauseStopsTheGameAndTheSound() {
        // the second mission's music
        assertEquals(1, level().level);
        assertEquals(103, SoundSystem.getInstance().currentSound);
        // hideNotify, called when the canvas is hidden, pauses the MIDlet, puts the level in state
        // 6 and stops the sound (current -1). showNotify resumes the MIDlet but leaves the pause
        // screen up, and music 103 returns only once fire resumes play.
        GameCanvas.getInstance().hideNotify();
        assertTrue(SDKMIDlet.instance.paused);
        assertEquals(6, level().state);
        assertEquals(-1, SoundSystem.getInstance().currentSound);
        GameCanvas.getInstance().showNotify();
        assertFalse(SDKMIDlet.instance.paused);
        Phone.waitFor("pause");
        Phone.press(Phone.FIRE);
        Phone.waitFor("ingame");
        assertEquals(103, SoundSystem.getInstance().currentSound);
    }

    @Test
    public void i_quitThenTheLastMissionItsBossAndTheFinale() {
        // Quitting through the pause menu leaves no engine; with the last mission unlocked, the
        // hub starts it.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("pause");
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.widget("quitprompt").visible);
        Phone.press(Phone.FIRE);
        Phone.waitFor("main");
        assertEquals(null, game.getEngine());
        game.highScores.lastUnlocked = 8;
        Phone.press(Phone.FIRE);
        Phone.waitFor("hub");
        Phone.press(Phone.FIRE);
        play();
        assertEquals(8, level().level);

        // the boss fight shows the boss's health
        Mob bossZone = ((GameLevel) level()).bossZone;
        // Inside the boss zone, the boss appears while the level is paused. Its bar mask is 80 px
        // at full health and follows its health, 40 at half.
        place(Game.fromFixed(bossZone.position.posX) + 10, 100);
        Phone.waitUntil("the boss", 5000, new Phone.Condition() {
            public boolean holds() {
                return level().boss != null && level().paused;
            }
        });
        Phone.sleep(500);
        assertTrue(Phone.widget("boss_bar").visible);
        assertEquals(80, Phone.widget("boss_fill_mask").width);
        level().boss.health = level().boss.maxHealth / 2;
        Phone.sleep(300);
        assertEquals(40, Phone.widget("boss_fill_mask").width);
        // The boss fight is over once its waves are beaten, and the level is no longer paused.
        beatTheWaves();
        assertFalse(level().paused);

        Mob exit = ((GameLevel) level()).exitZone;
        place(Game.fromFixed(exit.position.posX) + 5, 100);
        waitForLevelState(9, 12000);
        Phone.sleep(300);
        Phone.press(Phone.FIRE);
        Phone.waitFor("dialog", 10000);
        assertEquals(9, level().level);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(Storage.getText(231, null).toString(), boxText("narrator_box"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("hub");
    }
}
