package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The game's controller, run by GameCanvas: it owns the screens, the settings, the high scores,
 * the sound and the level being played. States: 1 start (language, logos, sound prompt), 2 menus,
 * 3 in a level (loaded step by step, then played). Its statics are the fixed-point numbers (8
 * fractional bits), the angles (256 to a turn) and the drawing helpers that the game shares.
 */
public final class Game implements GameController, SceneLoader, Displayable {
    // id of the pack entry that names the resources found by name
    private static final int NAMES_ID = 4;
    private static Hashtable resourceIds;
    // sine of the angles 0 to 64, 16 fractional bits
    private static int[] sines;

    public GameScreenManager screens;
    public SettingsStore settings;
    public HighScores highScores;
    public GameCatalog catalog;
    public int width;
    public int height;
    public int frameDelta;
    public long currentTime;
    public boolean teemVisible;

    private final GameCanvas canvas;
    private final SoundSystem sound = SoundSystem.getInstance();
    private int state;
    private GameEngine level;
    private int levelIndex;
    private int loadState;
    private boolean loading;
    private long lastTime;
    private int music = -1;
    private int exitCode;

    static {
        init();
    }

    public Game(GameCanvas canvas) {
        this.canvas = canvas;
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    public void start() {
        settings = new SettingsStore();
        settings.load();
        if (settings.language >= 0) {
            Storage.setLocaleIndex(settings.language);
        }
        highScores = new HighScores(this);
        highScores.load();
        catalog = new GameCatalog();
        sound.setLoader(this);
        screens = new GameScreenManager(this, width, height);
        state = 1;
        // no language saved yet: it is chosen first
        screens.requestScreen(settings.language < 0 ? "language" : "frontend");
    }

    public byte[] load(int id) {
        return PackedResourceStream.loadBytes(id);
    }

    public void update(long time) {
        frameDelta = lastTime == 0 ? 0 : (int) (time - lastTime);
        lastTime = time;
        currentTime = time;
        // the screens first, so that a screen the level asked for is there when the level runs
        screens.requested = screens.canSwitch();
        screens.update(time);
        if (state == 3) {
            if (loading) {
                level.loadStep();
                loadState++;
            } else {
                level.update(time);
            }
        }
    }

    public void paint(Graphics2 g) {
        if (state == 3 && loading) {
            g.setColor(0x404040);
            g.fillRect(width / 4, height / 2 - 2, width / 2, 4);
            g.setColor(0xffffff);
            g.fillRect(width / 4, height / 2 - 2, width / 2 * loadState / 10, 4);
            return;
        }
        if (state == 3) {
            level.render(g);
        }
        screens.render(g);
    }

    public void onKeyPressed(int keyMask, long tick) {
        screens.pressKey(keyMask);
    }

    // The level takes its pause keys when they are let go, so the pause menu does not get the release.
    public void onKeyReleased(int keyMask, long tick) {
        screens.releaseKey(keyMask);
        if (state == 3 && !loading) {
            level.onKey(keyMask, tick);
        }
    }

    /** The host hides the application: a level being played is paused and the sound stops. */
    public void pause() {
        if (state == 3 && !loading) {
            level.pauseGame();
        }
        sound.stopCurrent();
    }

    public void resume() {
        lastTime = 0;
    }

    /** The application ends. */
    public void stop() {
        sound.stopCurrent();
    }

    /** The canvas changed its size. */
    public void sizeChanged() {
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (state != 3) {
            level = null;
            loading = false;
            music = -1;
            sound.stopCurrent();
        }
        this.state = state;
    }

    public GameEngine getEngine() {
        return level;
    }

    public void setLevel(int level) {
        levelIndex = level;
    }

    public void startLevel() {
        sound.stopCurrent();
        level = GameEngine.createLevel(levelIndex, this);
        exitCode = 0;
        loadState = 0;
        loading = true;
        state = 3;
    }

    public int getLoadState() {
        return loadState;
    }

    /** The level is loaded: its music starts. */
    public void finishLoading() {
        loading = false;
        level.playLevelMusic();
    }

    /** Why the level was left: 2 when the player quit it from the pause menu. */
    public void setExitCode(int code) {
        exitCode = code;
    }

    /** Saves the settings; at the start, the sound prompt's answer leads on to the main menu. */
    public void saveSettings() {
        settings.save();
        if (state == 1) {
            screens.restartGame();
        }
    }

    /** Drawn over the level for the frames between the pause key and the pause menu. */
    public void paintPending(Graphics2 g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
    }

    public void playMusic(int id) {
        if (settings.soundOn) {
            music = id;
            sound.setLoopCount(-1);
            sound.start(id);
        }
    }

    public void playSound(int id) {
        if (settings.soundOn) {
            sound.setLoopCount(1);
            sound.start(id);
        }
    }

    public void startMusic() {
        if (music >= 0) {
            playMusic(music);
        }
    }

    public void stopMusic() {
        sound.stopCurrent();
    }

    public void stopSound() {
        sound.stopCurrent();
    }

    /** Stops a sound effect; looping music goes on. */
    public static void resetAudio() {
        SoundSystem player = SoundSystem.getInstance();
        if (player.loopCount != -1) {
            player.stopCurrent();
        }
    }

    public void vibrate() {
        if (settings.vibrationOn) {
            sound.vibrate(100);
        }
    }

    /** The pack id of a named resource (a menu, png, pck or font), or -1. */
    public static int resourceId(String name) {
        if (resourceIds == null) {
            resourceIds = new Hashtable();
            try {
                DataInputStream data = new DataInputStream(new PackedResourceStream(NAMES_ID));
                for (int count = data.readUnsignedShort(); count > 0; count--) {
                    String key = data.readUTF();
                    resourceIds.put(key, new Integer(data.readUnsignedShort()));
                }
                data.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Integer id = (Integer) resourceIds.get(name);
        return id == null ? -1 : id.intValue();
    }

    // Fixed point, 8 fractional bits.

    public static int toFixed(int value) {
        return value << 8;
    }

    public static int fromFixed(int value) {
        return value >> 8;
    }

    public static long fromFixed(long value) {
        return value >> 8;
    }

    public static int fixedMul(int a, int b) {
        return (int) ((long) a * b >> 8);
    }

    public static int fixedDiv(int a, int b) {
        return (int) (((long) a << 8) / b);
    }

    public static int ratio(int a, int b) {
        return fixedDiv(a, b);
    }

    /** Fixed-point speed of a transition that covers a pixels every b milliseconds. */
    public static int createTransition(int a, int b) {
        return ratio(a, b);
    }

    /** The fixed-point offset that centres a layout of the given size in the given space. */
    public static int centerOf(int space, int size) {
        return (space - size) >> 1;
    }

    public static int alignTo(int position, int offset) {
        return position + offset;
    }

    public static int clampOffset(int offset) {
        return fromFixed(offset);
    }

    /** Velocity of a scroll by the given number of pixels. */
    public static long scrollBy(int pixels) {
        return (long) pixels << 8;
    }

    /** Eased progress: 0 to 64 for a fixed-point progress of 0 to 1. */
    public static int ease(int progress) {
        int t = Math.max(0, Math.min(256, progress));
        return (3 * t * t - (t * t >> 8) * 2 * t) >> 10;
    }

    // Angles: 256 to a turn.

    public static void init() {
        if (sines == null) {
            sines = new int[65];
            for (int i = 0; i <= 64; i++) {
                sines[i] = (int) (Math.sin(i * Math.PI / 128) * 65536);
            }
        }
    }

    /** Sine of the angle, 8 fractional bits. */
    public static int sine(int angle) {
        angle &= 255;
        int value = sines[angle < 128 ? Math.min(angle, 128 - angle) : Math.min(angle - 128, 256 - angle)];
        return (angle < 128 ? value : -value) >> 8;
    }

    public static int cosine(int angle) {
        return sine(angle + 64);
    }

    /** The angle (0 to 64) whose tangent is the fixed-point ratio. */
    public static byte arcTan(int ratio) {
        int angle = 0;
        while (angle < 64 && ((long) sines[angle + 1] << 8) <= (long) ratio * sines[64 - angle - 1]) {
            angle++;
        }
        return (byte) angle;
    }

    // Drawing.

    /** Clips what is drawn next to the rectangle. */
    public static void drawMask(Graphics2 g, int x, int y, short width, short height) {
        g.g.clipRect(x, y, width, height);
    }

    /** Fills the rectangle from the top colour down to the bottom colour. */
    public static void fillGradient(Graphics2 g, int y, int width, int height, int top, int bottom) {
        for (int row = 0; row < height; row += 2) {
            int r = ((top >> 16 & 255) * (height - row) + (bottom >> 16 & 255) * row) / height;
            int gr = ((top >> 8 & 255) * (height - row) + (bottom >> 8 & 255) * row) / height;
            int b = ((top & 255) * (height - row) + (bottom & 255) * row) / height;
            g.setColor(r << 16 | gr << 8 | b);
            g.fillRect(0, y + row, width, 2);
        }
    }
}
