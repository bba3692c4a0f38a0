package unnamed;

/** Per level (0-8 the missions, 9 the finale): title string, completion bonus, parallax. */
final class LevelData {
    static final short[] levelNameIds = {190, 191, 192, 193, 194, 195, 196, 197, 198, 199};

    static final int[] bonus = {100, 150, 200, 250, 300, 350, 400, 450, 500, 0};

    // fixed-point speed of the three background layers against the camera
    static final int[][] parallax = {
        {64, 128, 192}, {64, 128, 192}, {64, 128, 192}, {64, 128, 192}, {64, 128, 192},
        {64, 128, 192}, {64, 128, 192}, {64, 128, 192}, {64, 128, 192}, {64, 128, 192},
    };
}
