package unnamed;

final class MissionData {
    // name string of each of the nine missions
    static final short[] missionNameIds = {180, 181, 182, 183, 184, 185, 186, 187, 188};
}
