/*
 * Checks SaveManager against the GRM record store of the running MIDlet. set writes the four
 * static values it saves, and assertSet compares them after a read. A second save replaces the
 * first in what readAll returns. With the store deleted, readAll returns false and leaves every
 * value as it was.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** SaveManager: score, record, time and speed in the record store "GRM". */
public class SaveManagerTest {

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
    }

    private static void set(int score, int record, int time, int speed) {
        GameCanvas.score = score;
        GameCanvas.Record = record;
        Hero.time = time;
        Building.speed = speed;
    }

    private static void assertSet(int score, int record, int time, int speed) {
        assertEquals(score, GameCanvas.score);
        assertEquals(record, GameCanvas.Record);
        assertEquals(time, Hero.time);
        assertEquals(speed, Building.speed);
    }

    @Test
    public void whatSaveAllWritesReadAllReadsBackAndALaterSaveReplacesIt() {
        set(120, 300, 7, 9);
        assertTrue(SaveManager.saveAll());
        set(130, 400, 8, 12);
        assertTrue(SaveManager.saveAll());
        set(0, 0, 0, 3);
        assertTrue(SaveManager.readAll());
        assertSet(130, 400, 8, 12);
    }

    @Test
    public void readAllWithNoRecordStoreReturnsFalse() throws Exception {
        try {
            RecordStore.deleteRecordStore("GRM");
        } catch (RecordStoreNotFoundException none) {
        }
        set(10, 20, 3, 6);
        assertFalse(SaveManager.readAll());
        assertSet(10, 20, 3, 6);
    }
}
