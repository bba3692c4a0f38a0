package unnamed;

/**
 * One step of a level's dialog: a line of text (a string id) said in the top box (side 0), the
 * bottom box (side 1) or by the narrator (side 2), with the speaker's picture. Type 1 steps also
 * move the camera (GameEngine.runSequenceStep: onSelect(value)).
 */
public final class TutorialStep {
    public int type;
    public int value;
    public int side;
    public int text;
    public int picture;

    /** A narrator's line. */
    public TutorialStep(int text) {
        this.text = text;
        this.side = 2;
    }

    public TutorialStep(int picture, int text, int side) {
        this.picture = picture;
        this.text = text;
        this.side = side;
    }

    /** A pause of the narrator while the camera goes back to the player (onSelect(value)). */
    public TutorialStep(byte value) {
        this.type = 1;
        this.value = value;
        this.side = 2;
    }
}
