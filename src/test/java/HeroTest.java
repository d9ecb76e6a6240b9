/*
 * Checks the pig made by Phone.pig directly, with the game held at its sound question so no tick
 * moves it. The last test then checks a pig in a live flight. Tests run in name order because the
 * first one starts the emulator.
 */
import java.util.BitSet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Hero: flapping, falling and the ground. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTest {

    @Test
    public void a_aFlapSetsTheRiseAndStopsAtTheCeiling() throws Exception {
        Phone.start(); // the game waits at its sound question
        Hero hero = Phone.pig(100, 100);
        // changeAction(2) sets velocity -5 without moving the pig. At posY 29 the same call pushes
        // it down to 45, the ceiling.
        hero.changeAction(2);
        assertEquals(-5, hero.velocityY);
        assertEquals(100, hero.posY);
        assertTrue("a puff", Phone.effect(1));
        hero.posY = 29;
        hero.changeAction(2);
        assertEquals("held under the ceiling", 45, hero.posY);
    }

    @Test
    public void b_belowTheGroundLineThePigCrashes() {
        Hero hero = Phone.pig(100, 310);
        hero.changeAction(1);
        assertTrue(hero.isAlive());
        // The ground line lies between y 310, still alive, and 311, which crashes.
        hero.posY = 311;
        hero.changeAction(1);
        assertFalse(hero.isAlive());
        assertTrue(Phone.effect(3));
    }

    @Test
    public void c_fallingSpeedsUpByExtraATickUpTo10() throws Exception {
        Phone.toMainMenu(Phone.FIRE);
        Phone.play();
        Hero hero = (Hero) Phone.get("hero");
        BitSet seen = new BitSet();
        // Samples velocityY every 5 ms for up to 3 s, recording each value below zero as 0, until
        // 10 is seen.
        for (long end = System.currentTimeMillis() + 3000; !seen.get(10) && System.currentTimeMillis() < end; Thread.sleep(5)) {
            seen.set(Math.max(0, hero.velocityY));
        }
        // nextClearBit(1) > 10 means every speed from 1 to 10 was seen, so no step was skipped.
        assertTrue("one step a tick: " + seen, seen.nextClearBit(1) > 10);
        Phone.waitFor("the fall held at 10", () -> hero.velocityY == 10);
    }
}
