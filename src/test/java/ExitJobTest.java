/*
 * Plays the exit path from the main menu. Up then FIRE opens the exit question, subState 6, and
 * right soft cancels it. Asking again and answering yes shows "more games", where right soft
 * closes the game without requesting any site.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 15 of JOBS.md: exit asks, then "more games", whose right soft closes the game. */
public class ExitJobTest {

    @Test
    public void job15_exitAsksThenMoreGamesAndRightSoftCloses() throws Exception {
        Phone.toMainMenu(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.num("subState"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("no goes back", 0, Phone.num("subState"));
        Phone.press(Phone.UP);
        // The first FIRE reopens the exit question and the second answers yes to it.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue("more games", (Boolean) Phone.get("moreGamesShown"));
        assertFalse(Phone.closed());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the game to close", Phone::closed);
        assertEquals("no site", "", Phone.requested.toString());
    }
}
