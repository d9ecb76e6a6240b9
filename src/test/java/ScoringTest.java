/*
 * Drives GameCanvas's private scorePassedEnemies and checkEnemyTarget through Phone.call on
 * planted buildings. The game is held at its sound question so no tick moves them. Each test
 * starts with fresh slots, scrollX -100 and speed 3. building activates a slot at an x measured
 * from scrollX.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Building and GameCanvas: scoring, speed and new buildings, as the flight's tick runs them. */
public class ScoringTest {

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start(); // the game waits at its sound question and leaves the buildings alone
    }

    @Before
    public void flying() {
        Phone.newSlots();
        GameCanvas.scrollX = -100;
        Building.speed = 3;
    }

    private static Building building(int k, int x) {
        Building b = GameCanvas.enemy[k];
        b.state = 0;
        b.posX = x;
        return b;
    }

    @Test
    public void aBuildingLeavingTheScreenScores10AndIsRetiredAndEvery100PointsSpeedUp() throws Exception {
        GameCanvas.score = 90;
        // x scrollX+261 has left the screen and scrollX+260 has not, so a building scores once it
        // is more than 260 past the view.
        Building gone = building(0, GameCanvas.scrollX + 261);
        Building still = building(1, GameCanvas.scrollX + 260);
        GameCanvas.enemy[2].posX = GameCanvas.scrollX + 300; // not flying
        Phone.call("scorePassedEnemies");
        // 90 + 10 reaches 100, which raises the speed from 3 to 6. At 110 no new hundred is
        // crossed and the speed stays.
        assertEquals(100, GameCanvas.score);
        assertEquals(6, Building.speed);
        assertFalse(gone.isActive());
        assertEquals(1, gone.action);
        assertTrue(still.isActive());
        building(1, GameCanvas.scrollX + 261);
        Phone.call("scorePassedEnemies");
        assertEquals(110, GameCanvas.score);
        assertEquals(6, Building.speed);
    }

    @Test
    public void aNewBuildingComesWhenTheLastIs70PxIn() throws Exception {
        GameCanvas.targetEnemy = 0;
        // A new building comes once the last one is at scrollX - 70, not at -69. It is placed left
        // of scrollX and moves at the current speed.
        building(0, GameCanvas.scrollX - 69);
        Phone.call("checkEnemyTarget");
        assertEquals(0, GameCanvas.targetEnemy);
        building(0, GameCanvas.scrollX - 70);
        Phone.call("checkEnemyTarget");
        Building next = GameCanvas.enemy[GameCanvas.targetEnemy];
        assertNotSame(GameCanvas.enemy[0], next);
        assertTrue(next.isActive());
        assertTrue(next.posX < GameCanvas.scrollX);
        assertEquals(Building.speed, next.velocityX);
    }
}
