/*
 * A shared sound player whose one static instance is a MediaSoundPlayer, a subclass. The base
 * class keeps the volume, the loop count and a cache of sound bytes, and its createPlayer,
 * isPlaying, startPlayback and release are empty hooks that a subclass can override. When sound is
 * enabled, start releases the current player, prepares the sound by id and starts it. The sound
 * bytes come from the SceneLoader given to setLoader and are cached by id.
 */
package unnamed;

import java.util.Vector;

public class SoundSystem {
    private static int maxVolume = 100;
    /**
     * Declared after maxVolume, so static initialization sets maxVolume to 100 before the
     * constructor copies it into volume; in the other order volume would start at 0.
     */
    private static final SoundSystem instance = new MediaSoundPlayer();
    protected int volume;
    protected boolean wavSupported;
    protected int currentSound;
    public int loopCount;
    protected Object player;
    private boolean enabled;
    private SceneLoader loader;
    private Vector cachedData;
    private Vector cachedIds;

    public static final SoundSystem getInstance() {
        return instance;
    }

    public final void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setVolume(int percent) {
        // volume is kept on the 0..maxVolume scale: 50 percent gives 50, and getVolumePercent
        // converts it back with integer division, which truncates.
        this.volume = maxVolume * percent / 100;
    }

    public final int getVolumePercent() {
        return this.volume * 100 / maxVolume;
    }

    public void prepare(int id) {
        if (this.currentSound != id) {
            byte[] data;
            // cachedIds and cachedData are appended together, so an id's index in one finds its
            // bytes in the other. A loader must be set before an id that is not yet cached is
            // prepared.
            if(this.cachedIds.contains(new Integer(id))) {
                data = (byte[])this.cachedData.elementAt(this.cachedIds.indexOf(new Integer(id)));
            } else {
                data = this.loader.load(id);
                this.cachedData.addElement(data);
                this.cachedIds.addElement(new Integer(id));
            }

            this.player = this.createPlayer(data);
        }
    }

    public static void init() {
    }

    public final void start(int id) {
        if (this.enabled) {
            this.isPlaying();
            this.release();
            this.prepare(id);
            this.startPlayback(id);
        }
    }

    public final void stop(int id) {
        this.release();
    }

    public final void stopCurrent() {
        if (this.currentSound != -1) {
            this.release();
        }
    }

    public void vibrate(int duration) {
    }

    public final void enable(boolean value) {
        this.enabled = value;
    }

    public final void setLoader(SceneLoader loader) {
        this.loader = loader;
    }

    protected SoundSystem() {
        this.loader = null;
        this.cachedData = new Vector<>();
        this.cachedIds = new Vector<>();
        this.volume = maxVolume;
        this.wavSupported = false;
        this.currentSound = -1;
        this.loopCount = 1;
        this.enabled = true;
    }

    protected Object createPlayer(byte[] data) {
        return null;
    }

    protected boolean isPlaying() {
        return false;
    }

    protected void startPlayback(int id) {
    }

    protected final Object getPlayer() {
        return this.player;
    }

    protected void release() {
    }
}
