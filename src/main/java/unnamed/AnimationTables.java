package unnamed;

/** Animation numbers of the player's actions, its combos, and the enemies' animations. */
final class AnimationTables {
    // [action][kind]: 0 idle, 1 walk, 2 hit, 3 die, 4-8 combo moves, 9-11 charge start, hold, release
    static final int[][] actionAnimations = {
        {0, 0}, {2, 2}, {3, 3}, {4, 4}, {5, 5}, {6, 6}, {7, 7}, {8, 8}, {13, 13}, {9, 9}, {10, 10}, {11, 11},
    };

    // [kind][combo set][step]: combo move 1-5 of each step, 0 ends the combo
    static final short[][][] comboTable = {
        {{1, 2, 3}, {1, 4, 5}},
        {{1, 2, 3}, {1, 4, 5}},
    };

    static final int[] dashStartFrame = {14, 14};
    static final int[] dashEndFrame = {17, 17};

    // first and last frame of the enemies' idle, walk, attack, hurt and dying animations
    static final short[][] enemyAnimations = {{0, 1}, {2, 5}, {6, 9}, {10, 11}, {12, 15}};
}
