/*
 * Walks the main menu in one run, answering the sound question with right soft so the music starts
 * muted. The tests run in name order and share that run. select moves the cursor down to an item
 * and presses FIRE. back presses right soft and checks the return to subState 0, so the next test
 * starts from the main menu.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 2 (no), 4 and 11-14 of JOBS.md: the main menu and its items, in one run without music. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    @BeforeClass
    public static void launch() throws Exception {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
    }

    private static void select(int item) throws Exception {
        // Only down is pressed, so items above the cursor are reached through the wrap at the last
        // item.
        while (Phone.num("menuCursor") != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    private static void back() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("right soft goes back to the main menu", 0, Phone.num("subState"));
    }

    @Test
    public void s1_job2_noMutesTheMusic() throws Exception {
        MusicPlayer mp = (MusicPlayer) Phone.get("mp");
        assertEquals(0, mp.volume);
        assertFalse(mp.playing[0]);
    }

    @Test
    public void s2_job4_mainMenuCursorWrapsAndLeftSoftSelects() throws Exception {
        Phone.press(Phone.UP);
        // The main menu has six items, 0 to 5, so up from 0 wraps to 5.
        assertEquals("the cursor wraps at the top", 5, Phone.num("menuCursor"));
        Phone.press(Phone.DOWN);
        assertEquals("the cursor wraps at the bottom", 0, Phone.num("menuCursor"));
        // Two downs land on item 2, and left soft selects it as FIRE would, opening settings in
        // subState 3.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("settings", 3, Phone.num("subState"));
        back();
    }

    @Test
    public void s3_job11_settingsChangeTheVolume() throws Exception {
        MusicPlayer mp = (MusicPlayer) Phone.get("mp");
        select(2);
        // Each RIGHT raises the volume by 10 from 0, and RIGHT followed by LEFT returns it to 10.
        Phone.press(Phone.RIGHT);
        assertEquals(10, mp.volume);
        assertTrue("raising it from muted starts the music", mp.playing[0]);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        assertEquals(10, mp.volume);
        back();
    }

    @Test
    public void s4_job12_helpScrollsTheDescription() throws Exception {
        select(3);
        assertEquals(4, Phone.num("subState"));
        String[] lines = (String[]) Phone.get("helpText");
        // The wrapped lines rejoin to the intro text without its newlines, so wrapping splits the
        // text and drops no characters.
        assertEquals(GameUtil.introText.replace("\n", ""), String.join("", lines));
        assertTrue(lines.length > 4);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.num("scrollOffset"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.num("scrollOffset"));
        back();
    }

    @Test
    public void s5_job13_aboutShowsTheCredits() throws Exception {
        select(4);
        assertEquals(5, Phone.num("subState"));
        assertEquals(GameUtil.creditsText, String.join("", (String[]) Phone.get("infoText")));
        back();
    }

    @Test
    public void s6_job14_visitSiteAsksThenOpensItAndCloses() throws Exception {
        // Item 1 asks before opening the site, in subState 13. The first visit answers no with
        // right soft and the second answers yes with left soft.
        select(1);
        assertEquals(13, Phone.num("subState"));
        back();
        select(1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the game to close", Phone::closed);
        assertTrue(Phone.requested.toString().contains("http://games.example/go"));
    }
}
