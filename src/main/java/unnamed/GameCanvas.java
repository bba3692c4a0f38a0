/*
 * Full-screen MIDP canvas that turns platform key callbacks into per-frame key bitmasks and a
 * queue of timestamped press and release events. Key callbacks set pending press, release and
 * repeat bits and push events into a 16-slot ring buffer. dispatchEvents, called once per frame,
 * folds those bits into the held and newly pressed masks read by isKeyHeld and isKeyPressed, then
 * hands queued events to the controller. init must run before paint does anything, and the static
 * key state is reached through the last-constructed instance.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    private static GameCanvas instance = null;

    /**
     * Each construction replaces the shared instance that getInstance and reset use.
     */
    public GameCanvas() {
        instance = this;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    public GameController controller;
    private Graphics2 graphics;
    // Ring buffer of pending key events: type, raw key code and time.
    private int[] eventTypes = new int[16];
    private int[] eventKeys = new int[16];
    private long[] eventTimes = new long[16];
    private int writeIndex = 0;
    private int readIndex = 0;
    /**
     * Key bitmasks, one bit per key as given by keyToMask.
     */
    private static int heldKeys;
    private static int pressedKeys;
    private static int pendingPresses;
    private static int repeatedKeys;
    private static int releasedKeys;
    /**
     * While positive, key callbacks are ignored; dispatchEvents counts it down once per call.
     */
    private static int keyLockTicks;
    private boolean initialized = false;

    /**
     * Clears every key mask and empties the event queue by moving the write index onto the read
     * index; needs a constructed instance.
     */
    public static void reset() {
        keyLockTicks = 0;
        heldKeys = 0;
        pressedKeys = 0;
        pendingPresses = 0;
        repeatedKeys = 0;
        releasedKeys = 0;
        instance.writeIndex = instance.readIndex;
    }

    /**
     * Runs once; later calls return at once. The controller starts before the drawing wrapper
     * exists, so paint stays a no-op until graphics is set.
     */
    public final void init() {
        if (initialized) return;
        controller = new Game(this);
        controller.start();
        setFullScreenMode(true);
        graphics = Storage.newGraphics();
        initialized = true;
    }

    protected final void paint(Graphics g) {
        if (controller == null || graphics == null) {
            return;
        }

        if (SDKMIDlet.instance.paused)
            return;

        // The platform Graphics can differ per paint call, so the wrapper is repointed each time.
        graphics.setGraphics(g);

        // Exceptions from frame setup or the controller's paint are swallowed, so one bad frame
        // does not end painting.
        try {
            Storage.prepareFrame(graphics);
            controller.paint(graphics);
        } catch (Exception e) {
        }
    }

    protected final void showNotify() {
        SDKMIDlet.instance.resumeGame();
    }

    protected final void hideNotify() {
        SDKMIDlet.instance.pauseGame();
    }

    public static boolean isKeyHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    public static boolean isKeyPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public final void dispatchEvents() {
        if (keyLockTicks > 0) {
            --keyLockTicks;
        }

        // Releases clear held bits before new presses are added, so a key pressed and released in
        // one frame still reads as held and pressed for that frame; its release bit survives
        // (pendingPresses & releasedKeys) and clears it on the next call.
        int previousHeld = heldKeys;
        heldKeys &= ~releasedKeys;
        heldKeys |= pendingPresses;
        // Pressed means held now but not held before this call.
        pressedKeys = heldKeys & ~previousHeld;
        releasedKeys = pendingPresses & releasedKeys;
        pendingPresses = 0;
        repeatedKeys = 0;

        while(readIndex != writeIndex) {
            // Types 3 and 4 already carry a mask; other types carry a raw key code that is mapped.
            int keyMask = (eventTypes[readIndex] == 3 || eventTypes[readIndex] == 4) ? eventKeys[readIndex] : keyToMask(eventKeys[readIndex]);
            int eventType = eventTypes[readIndex];
            long eventTime = eventTimes[readIndex];
            ++readIndex;
            if (readIndex == 16) {
                readIndex = 0;
            }

            // Only types 1 and 2 reach the controller; other event types are consumed silently.
            if (eventType == 1) {
                controller.onKeyPressed(keyMask, eventTime);
            }

            if (eventType == 2) {
                controller.onKeyReleased(keyMask, eventTime);
            }
        }
    }

    /**
     * Maps a platform key code to one bit; unknown codes give 0. Digits '0'..'9' (48..57) take
     * bits 7..16, e.g. '3' gives 128 << 3 = 1024; '*' gives bit 17 and '#' bit 18.
     */
    private static int keyToMask(int keyCode) {
        if (keyCode == -1024)
            return 67108864;
        if (keyCode == -1024)
            return 134217728;
        if (keyCode == -1024)
            return 268435456;
        if (keyCode == -1024)
            return 536870912;
        if (keyCode == -1024)
            return 1073741824;
        if (keyCode == -1024)
            return ~Integer.MAX_VALUE;
        if (keyCode == -1)
            return 1;
        if (keyCode == -2)
            return 2;
        if (keyCode == -3)
            return 4;
        if (keyCode == -4)
            return 8;
        if (keyCode == -5)
            return 16;
        if (keyCode == -6)
            return 32;
        if (keyCode == -11)
            return 8388608;
        if (keyCode == -7)
            return 64;
        if (keyCode == -13)
            return 2097152;
        if (keyCode == -14)
            return 4194304;
        if (keyCode == 4098)
            return 1048576;
        if (keyCode == -8)
            return 524288;
        if (keyCode >= 48 && keyCode <= 57)
            return 128 << keyCode - 48;
        if (keyCode == 42)
            return 131072;
        return keyCode == 35 ? 262144 : 0;
    }

    protected final void keyPressed(int keyCode) {
        if (keyLockTicks > 0) return;

        // The timestamp is the wall clock minus SDKMIDlet's totalPausedTime.
        enqueueEvent(1, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedTime);
        pendingPresses |= keyToMask(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        if (keyLockTicks > 0) return;
        releasedKeys |= keyToMask(keyCode);
        enqueueEvent(2, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.totalPausedTime);
    }

    /**
     * Repeats only set a bit; no event is queued.
     */
    protected final void keyRepeated(int keyCode) {
        if (keyLockTicks > 0) return;
        repeatedKeys |= keyToMask(keyCode);
    }

    private void enqueueEvent(int type, int keyCode, long time) {
        eventTypes[writeIndex] = type;
        eventKeys[writeIndex] = keyCode;
        eventTimes[writeIndex] = time;
        ++writeIndex;
        if (writeIndex == 16) {
            writeIndex = 0;
        }

        // Buffer full: drop the oldest event.
        if (writeIndex == readIndex) {
            // Equal indices mean empty, so the queue holds at most 15 events; writing a 16th
            // discards the oldest.
            ++readIndex;
            if (readIndex == 16) {
                readIndex = 0;
            }
        }
    }
}
