package unnamed;

/**
 * Constants shared by the game's classes: the mission hub's areas. Mission i lies in area
 * areaOfMission[i]; area a holds missions firstMissionOfArea[a] up to firstMissionOfArea[a + 1] - 1.
 */
public interface Displayable {

    int[] areaOfMission = {0, 0, 0, 1, 1, 2, 2, 3, 3};

    int[] firstMissionOfArea = {0, 3, 5, 7, 9};
}
