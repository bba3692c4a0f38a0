/*
 * Holds player progress (points, lastUnlocked and a Counter) plus a 9-by-5 table of top scores,
 * and saves or restores them as one record in Storage slot 0. load must read fields in exactly the
 * order save writes them, so a change to one needs the same change in the other. reset clears
 * progress but keeps the score table, which only clearTopScores zeroes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HighScores implements Displayable {

    private Game game;
    public Counter equipment;
    /**
     * Nine rows indexed by level, each with five scores kept in descending order by insertScore.
     */
    public int[][] topScores;
    public int points;
    public int lastUnlocked;

    public HighScores(Game game) {
        this.game = game;
        this.equipment = new Counter();

        topScores = new int[9][];
        for (int i = 0; i < topScores.length; i++) {
            topScores[i] = new int[5];
        }
        reset();
    }

    public void reset() {
        this.lastUnlocked = -1;
        this.points = 0;
        this.equipment.reset();
    }

    public boolean save() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeInt(points);
            dos.writeInt(lastUnlocked);
            equipment.write(dos);
            writeScores(dos);
            return Storage.saveRecord(0, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean load() {
        byte[] data;
        if ((data = Storage.loadRecord(0)) == null) return false;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try {
            this.points = dis.readInt();
            this.lastUnlocked = dis.readInt();
            equipment.read(dis);
            readScores(dis);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void clearTopScores() {
        for (int i = 0; i < topScores.length; i++) {
            for (int j = 0; j < topScores[i].length; j++) {
                topScores[i][j] = 0;
            }
        }
    }

    // Places the score into the level's descending table; returns its rank or -1 if too low.
    public int insertScore(int level, int score) {
        int i = topScores[level].length;
        // A score equal to the lowest entry still gets in, replacing it.
        if (score < topScores[level][i - 1]) return -1;

        topScores[level][i - 1] = score;
        // The new score bubbles up past smaller ones and stops at a tie. Example: inserting 35
        // into [50,40,30,20,10] gives [50,40,35,30,20] and returns 2.
        for (i = topScores[level].length - 1; i > 0 && topScores[level][i] > topScores[level][i - 1]; i--) {
            int j = topScores[level][i];
            topScores[level][i] = topScores[level][i - 1];
            topScores[level][i - 1] = j;
        }
        return i;
    }

    /**
     * Reads row by row, the same order writeScores uses.
     */
    private void readScores(DataInputStream dis) throws IOException {
        for (int i = 0; i < topScores.length; i++) {
            for (int j = 0; j < topScores[i].length; j++) {
                topScores[i][j] = dis.readInt();
            }
        }
    }

    private void writeScores(DataOutputStream dos) throws IOException {
        for (int i = 0; i < topScores.length; i++) {
            for (int j = 0; j < topScores[i].length; j++) {
                dos.writeInt(topScores[i][j]);
            }
        }
    }
}
