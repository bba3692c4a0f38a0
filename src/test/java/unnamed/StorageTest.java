/*
 * Saves, loads and deletes Storage entries at numbered positions in the emulator's record store.
 * The checks show that growing, shrinking or deleting one entry leaves the other entries of the
 * same record unchanged.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** Storage keeps id-tagged entries, ten records of one record store, several entries a record. */
public class StorageTest {

    @BeforeClass
    public static void start() {
        // Storage needs the running MIDlet, so the game is started first.
        Phone.start();
    }

    @Test
    public void entriesOfOneRecordKeepTheirDataWhenOthersGrowOrShrink() {
        byte[] first = {1, 2, 3};
        byte[] second = {4, 5, 6, 7};
        // positions 3, 13 and 23 are entries 0, 1 and 2 of record 4
        Storage.saveRecord(3, first);
        Storage.saveRecord(13, second);
        Storage.saveRecord(23, new byte[] {8});
        // Entry 0 grows from 3 to 6 bytes, and entry 1 after it must still read back unchanged.
        Storage.saveRecord(3, new byte[] {9, 9, 9, 9, 9, 9});
        assertArrayEquals(new byte[] {9, 9, 9, 9, 9, 9}, Storage.loadRecord(3));
        assertArrayEquals(second, Storage.loadRecord(13));
        // Shrinking entry 1 from 4 bytes to 1 must keep entry 2's byte.
        Storage.saveRecord(13, new byte[] {6});
        assertArrayEquals(new byte[] {6}, Storage.loadRecord(13));
        assertArrayEquals(new byte[] {8}, Storage.loadRecord(23));
        Storage.saveRecord(23, new byte[] {7});
        assertArrayEquals(new byte[] {7}, Storage.loadRecord(23));
        assertArrayEquals(new byte[] {9, 9, 9, 9, 9, 9}, Storage.loadRecord(3));
        // an emptied entry takes data again; the next entry keeps its own
        Storage.delete(3);
        Storage.saveRecord(3, first);
        assertArrayEquals(first, Storage.loadRecord(3));
        assertArrayEquals(new byte[] {6}, Storage.loadRecord(13));
    }

    @Test
    public void missingEntriesAndRecordsGiveNoData() {
        Storage.saveRecord(5, new byte[] {1});
        // A position that was never saved gives null, but a deleted one gives an empty array, so
        // callers can tell the two apart.
        assertNull(Storage.loadRecord(15));
        assertNull(Storage.loadRecord(9));
        Storage.delete(5);
        assertEquals(0, Storage.loadRecord(5).length);
    }
}
