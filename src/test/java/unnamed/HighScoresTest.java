/*
 * Checks clearTopScores and insertScore, which returns the rank a score takes in one level's
 * best-first table of five.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The five best scores of each level, best first. */
public class HighScoresTest {

    @Test
    public void aScoreTakesItsRankAndATooLowOneIsLeftOut() {
        HighScores scores = new HighScores(null);
        // Trace: 100 and then 300 both take rank 0, 200 fits between them, and 50 and 20 fill
        // ranks 3 and 4. 10 is below all five and gets -1, while a second 20 ties the last and
        // takes rank 4.
        assertEquals(0, scores.insertScore(2, 100));
        assertEquals(0, scores.insertScore(2, 300));
        assertEquals(1, scores.insertScore(2, 200));
        assertEquals(3, scores.insertScore(2, 50));
        assertEquals(4, scores.insertScore(2, 20));
        assertEquals(-1, scores.insertScore(2, 10));
        assertEquals(4, scores.insertScore(2, 20));
        assertArrayEquals(new int[] {300, 200, 100, 50, 20}, scores.topScores[2]);
        assertArrayEquals(new int[5], scores.topScores[1]);
        scores.clearTopScores();
        assertArrayEquals(new int[5], scores.topScores[2]);
    }
}
