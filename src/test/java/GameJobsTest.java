/*
 * Plays one session through a single shared MIDlet. The tests run in name order because each one
 * starts where the previous one left the game: sound question, splash, main menu, flight, crash,
 * restart, in-game menu, win, save and back to the menu, reading the record again, and pause.
 * Phone sends the keys and reads private GameCanvas fields by reflection. Screens are checked by
 * the numbers in state, subState, gameMode and gameSubMode.
 */
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 1-3, 5-10, 16 and 17 of JOBS.md, played through in one run as a player would. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
    }

    /**
     * Looks the hero up through the canvas on every call instead of keeping one reference.
     */
    private static Hero hero() throws Exception {
        return (Hero) Phone.get("hero");
    }

    @Test
    public void s01_job1_launchAsksAboutSound() throws Exception {
        assertSame(MyMIDlet.mainCanvas, Display.getDisplay(MyMIDlet.instance).getCurrent());
        assertEquals(0, Phone.num("state"));
    }

    @Test
    public void s02_job2_yesPlaysTheMusicOnceTheKeyIsLetGo() throws Exception {
        // The key is pressed but not released. The 300 ms sleep spans several 80 ms ticks, so a
        // state that stays at 0 shows the answer waits for the key to be let go.
        MyMIDlet.mainCanvas.keyPressed(Phone.FIRE);
        Thread.sleep(300);
        assertEquals("the answer waits for its key to be let go", 0, Phone.num("state"));
        MyMIDlet.mainCanvas.keyReleased(Phone.FIRE);
        Phone.waitFor("the splash", () -> Phone.num("state") == 2);
        Thread.sleep(300);
        assertEquals("the answer's key does not also pass the splash", 2, Phone.num("state"));
        MusicPlayer mp = (MusicPlayer) Phone.get("mp");
        assertTrue(mp.playing[0]);
        // Yes leaves the volume at 70, the top of the range that MusicPlayerTest shows setVolume
        // allows.
        assertEquals(70, mp.volume);
    }

    @Test
    public void s03_job3_anyKeyOnTheSplashOpensTheMainMenu() throws Exception {
        Phone.press(Phone.FIRE); // held over ticks: it does not also select "Play" in the menu
        Phone.waitFor("the main menu", () -> Phone.num("state") == 3 && Phone.num("subState") == 0);
    }

    @Test
    public void s04_job5_playShowsTheLoadingBarThenAFreshFlight() throws Exception {
        // Nonzero values are planted so the asserts below can prove that a new flight resets the
        // score, the time and the speed, with 3 as the starting speed.
        GameCanvas.score = 70;
        Hero.time = 5;
        Building.speed = 9;
        // FIRE is held until the loading bar, state 6, appears and is released only after that, so
        // the flight starts with the key up.
        MyMIDlet.mainCanvas.keyPressed(Phone.FIRE);
        Phone.waitFor("the loading bar", () -> Phone.num("state") == 6);
        MyMIDlet.mainCanvas.keyReleased(Phone.FIRE);
        Phone.waitFor("the flight", () -> Phone.num("state") == 4 && Phone.num("gameMode") == 0);
        assertEquals(0, GameCanvas.score);
        assertEquals(0, Hero.time);
        assertEquals(3, Building.speed);
    }

    @Test
    public void s05_job6_holding5FlapsUpAndLettingGoFalls() throws Exception {
        Hero hero = hero();
        // Going by these waits, action2 1 is falling and 2 is flapping. The first wait also lets
        // the pig settle at least an eighth of the screen down.
        Phone.waitFor("the pig set at the top", () -> hero.action2 == 1 && hero.posY >= GameCanvas.screenHeight / 8);
        int y = hero.posY;
        MyMIDlet.mainCanvas.keyPressed(Phone.FIRE);
        Phone.waitFor("the pig to rise", () -> hero.action2 == 2 && hero.posY < y);
        assertTrue("a puff", hero.trail.isActive());
        MyMIDlet.mainCanvas.keyReleased(Phone.FIRE);
        Phone.waitFor("the pig to fall", () -> hero.action2 == 1 && hero.velocityY > 0);
        // The view settles 160 px to the left of the pig.
        Phone.waitFor("the view to follow", () -> GameCanvas.scrollX == hero.posX - 160);
        Phone.waitFor("a building", () -> GameCanvas.enemy[GameCanvas.targetEnemy].isActive());
        MapLayer clouds = (MapLayer) Phone.get("mapLayer");
        // cloudX is copied first so that any later change counts as drift.
        int drift = clouds.cloudX;
        Phone.waitFor("the clouds to drift", () -> clouds.cloudX != drift);
        Phone.waitFor("the time to count", () -> Hero.time >= 1);
    }

    @Test
    public void s06_job7_aCrashEndsInTheGameOverPanel() throws Exception {
        Hero hero = hero();
        // No key is pressed here: after the release in s05 the pig keeps falling until it crashes.
        Phone.waitFor("the crash", () -> !hero.isAlive());
        Phone.waitFor("the game-over panel", () -> Phone.num("gameMode") == 4);
        Phone.waitFor("the record to take the score", () -> GameCanvas.Record >= GameCanvas.score);
    }

    @Test
    public void s07_job9_rightSoftRestartsTheFlight() throws Exception {
        // The score is set to 40 so the restart's reset to 0 can be seen.
        GameCanvas.score = 40;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("a new flight", () -> Phone.num("state") == 4 && Phone.num("gameMode") == 0 && hero().isAlive());
        assertEquals(0, GameCanvas.score);
    }

    @Test
    public void s08_job10_inGameMenuGoesToSettingsHelpAndBack() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the in-game menu", () -> Phone.num("gameMode") == 2 && Phone.num("gameSubMode") == 0);
        assertEquals(0, Phone.num("menuCursor"));
        Phone.press(Phone.UP);
        // The in-game menu has four items, 0 to 3: up from 0 wraps to 3 and down from 3 wraps back
        // to 0.
        assertEquals("the cursor wraps at the top", 3, Phone.num("menuCursor"));
        Phone.press(Phone.DOWN);
        assertEquals("the cursor wraps at the bottom", 0, Phone.num("menuCursor"));
        // Items 1 and 2 open gameSubMode 3 and 4, and right soft returns to the list each time
        // with the cursor left on the item.
        for (int item = 1; item <= 2; item++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            assertEquals(item == 1 ? 3 : 4, Phone.num("gameSubMode"));
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(0, Phone.num("gameSubMode"));
        }
        // After the loop the cursor sits on item 2, so two ups reach item 0, continue.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("continue", 0, Phone.num("gameMode"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("the menu during the flight", 2, Phone.num("gameMode"));
    }

    @Test
    public void s09_job8_reaching1000PointsShowsTheWinPanel() throws Exception {
        // the flight waits behind the menu: one building is about to leave the screen at 990 points
        Phone.newSlots();
        Building last = GameCanvas.enemy[0];
        last.state = 0;
        last.posX = GameCanvas.scrollX + 400;
        GameCanvas.targetEnemy = 0;
        GameCanvas.score = 990;
        // The menu opened in s08 and left there still has its cursor on continue, so FIRE resumes
        // the flight.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the win panel", () -> Phone.num("gameMode") == 3);
        assertEquals(1000, GameCanvas.score);
        Phone.waitFor("the record", () -> GameCanvas.Record == 1000);
        Phone.waitFor("the panel showing it", () -> "1000".equals(Phone.get("recordText")));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("left soft opens the in-game menu", 2, Phone.num("gameMode"));
    }

    @Test
    public void s10_job10_toMainMenuSavesAndAsks() throws Exception {
        // Up from item 0 wraps to item 3, which opens the question in gameSubMode 6 and has
        // already saved.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.num("gameSubMode"));
        // Record 1 of GRM starts with two ints, both 1000, because score and record are equal
        // here, so their order is not checked.
        RecordStore rs = RecordStore.openRecordStore("GRM", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        assertEquals(1000, saved.readInt());
        assertEquals(1000, saved.readInt());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("no goes back to the menu", 0, Phone.num("gameSubMode"));
        // FIRE opens the question again and left soft answers yes, leaving for the main menu.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.num("state") == 3 && Phone.num("subState") == 0);
    }

    @Test
    public void s11_job17_playReadsTheRecordOfAnEarlierRunBack() throws Exception {
        // With Record zeroed, the 1000 read after play can only come from the store written in
        // s10.
        GameCanvas.Record = 0; // as a new run of the host starts
        Phone.play();
        assertEquals(1000, GameCanvas.Record);
        assertEquals(0, GameCanvas.score);
    }

    @Test
    public void s12_job16_hidingPausesAndAnyKeyResumes() throws Exception {
        MusicPlayer mp = (MusicPlayer) Phone.get("mp");
        Phone.waitFor("the flight clock to count", () -> Hero.time >= 1);
        // hideNotify is called directly, as the host does when the game is hidden. State 5 is the
        // pause.
        MyMIDlet.mainCanvas.hideNotify();
        assertEquals(5, Phone.num("state"));
        assertFalse("the music stops", mp.playing[0]);
        Thread.sleep(200);
        // The clock is sampled after 200 ms paused, so an equal value after resuming shows it
        // stood still. Any key resumes, here 0.
        int clock = Hero.time;
        Phone.press(Phone.ZERO);
        Phone.waitFor("the flight again", () -> Phone.num("state") == 4 && Phone.num("gameMode") == 0);
        assertEquals("the flight clock goes on from where it stood", clock, Hero.time);
        assertTrue(mp.playing[0]);
    }
}
