package unnamed;

/**
 * Plays one animation of a sprite at a time: a range of its frames, looped (mode 2) or once
 * (mode 1), a frame every 100 ms.
 */
public final class Animation {
    private static final int FRAME_TIME = 100;

    // first and last sprite frame of each animation
    public short[][] ranges;
    public int current;
    public boolean playing;
    // the frame within the current animation, its last one, and its first sprite frame
    public int frameIndex;
    public short lastFrame;
    public short baseFrame;
    // a once-through animation holds at this frame; 0 plays it to its end
    public short stopFrame;
    private boolean loop;
    private int elapsed;

    public final void load(short[][] ranges, CharacterTemplate sprites) {
        this.ranges = ranges;
    }

    public final void play(int animation, int mode, int repeat) {
        current = animation;
        baseFrame = ranges[animation][0];
        lastFrame = (short) (ranges[animation][1] - baseFrame);
        frameIndex = 0;
        stopFrame = 0;
        elapsed = 0;
        loop = mode == 2;
        playing = true;
    }

    public final int currentFrame() {
        return baseFrame + frameIndex;
    }

    public final void update(long delta, int unused) {
        elapsed += (int) delta;
        while (playing && elapsed >= FRAME_TIME) {
            elapsed -= FRAME_TIME;
            if (stopFrame > 0 && frameIndex >= stopFrame) {
                playing = false;
            } else if (frameIndex < lastFrame) {
                frameIndex++;
            } else if (loop) {
                frameIndex = 0;
            } else {
                playing = false;
            }
        }
    }
}
