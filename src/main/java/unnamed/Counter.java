package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's equipment, earned by completing missions: one bit a completed mission. More
 * missions give better armour, the second combo set, stronger gear and, with all nine, bonus
 * points for each pick-up.
 */
public final class Counter {
    private int completed;

    public void reset() {
        completed = 0;
    }

    public void read(DataInputStream in) throws IOException {
        completed = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(completed);
    }

    public void markLevel(int level) {
        completed |= 1 << level;
    }

    private int count() {
        int count = 0;
        for (int bits = completed; bits != 0; bits &= bits - 1) {
            count++;
        }
        return count;
    }

    /** 0 (none) to 5. */
    public int getArmorLevel() {
        return Math.min(5, count() / 2);
    }

    public int comboSetIndex() {
        return count() >= 3 ? 1 : 0;
    }

    public int gearIndex() {
        return Math.min(2, count() / 3);
    }

    public boolean hasBonus() {
        return count() >= 9;
    }
}
