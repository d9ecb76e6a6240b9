import org.junit.Test;

import static org.junit.Assert.*;

/** Job 15 of JOBS.md, its other branch: yes on "more games" opens the site and closes. */
public class MoreGamesSiteTest {

    @Test
    public void moreGamesYesOpensTheSiteAndCloses() throws Exception {
        Phone.toMainMenu(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // Up wraps to exit, fire asks, fire says yes, and then left soft on "more games" opens the
        // site.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the game to close", Phone::closed);
        assertTrue(Phone.requested.toString().contains("http://games.example/go"));
    }
}
