/*
 * Checks that setVolume clamps to 0..70 on a fresh MusicPlayer: 80 becomes 70, -10 becomes 0 and
 * 30 is kept. Phone.start runs first so the MIDlet is running.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** MusicPlayer keeps the volume between 0 and 70. */
public class MusicPlayerTest {

    @Test
    public void setVolumeKeepsTheVolumeBetween0And70() throws Exception {
        Phone.start();
        MusicPlayer mp = new MusicPlayer();
        mp.setVolume(0, 80);
        assertEquals(70, mp.volume);
        mp.setVolume(0, -10);
        assertEquals(0, mp.volume);
        mp.setVolume(0, 30);
        assertEquals(30, mp.volume);
    }
}
