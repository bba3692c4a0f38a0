package unnamed;

/** The player's animations (first and last frame of each) and boxes, in fixed point. */
final class PlayerConstants {
    static final short[][] animationData = {
        {0, 1}, {2, 3}, {4, 7}, {8, 9}, {10, 13}, {14, 17}, {18, 21}, {22, 25}, {26, 29},
        {30, 33}, {34, 35}, {36, 39}, {40, 43}, {76, 82}, {44, 47},
    };

    // the body box: the feet of a sprite 40 high drawn centred on the position
    static final int boxWidth = 16 << 8;
    static final int boxHeight = 8 << 8;
    static final int boxCenterX = 0;
    static final int boxCenterY = 16 << 8;

    // the reach of an attack: ahead and up or down
    static final int hitboxLeft = 0;
    static final int hitboxTop = 0;
    static final int hitboxWidth = 32 << 8;
    static final int hitboxHeight = 12 << 8;

    // the frames where the charge, the combo moves (by animation from the first combo move) and
    // the special attack hit, and after which a queued combo move follows
    static final int[] chargeReleaseFrame = {37, 37};
    static final int[][] comboHitFrame = {{16, 20, 24, 28, 0, 0, 0, 0, 78}, {16, 20, 24, 28, 0, 0, 0, 0, 78}};
    static final int[][] comboCancelFrame = {{16, 20, 24, 28, 0, 0, 0, 0, 80}, {16, 20, 24, 28, 0, 0, 0, 0, 80}};
    static final int[] specialHitFrame = {78, 78};
    static final int specialRange = 48 << 8;
}
