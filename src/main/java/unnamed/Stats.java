package unnamed;

/** A level's tally: what the results screen and the score count. */
public final class Stats {
    // time left for the time bonus, in milliseconds
    public int timeBonus = 300000;
    public int enemyKills;
    public int energon;
    public int destruction;
    public int savedHealth;
    public int savedEnergy;

    public final void copyFrom(Stats other) {
        timeBonus = other.timeBonus;
        enemyKills = other.enemyKills;
        energon = other.energon;
        destruction = other.destruction;
        savedHealth = other.savedHealth;
        savedEnergy = other.savedEnergy;
    }
}
