/*
 * Places a pig at (100, 100) with a 40 by 28 box beside one 20 by 20 building at y 100. It runs
 * checkCollisions once, then checks whether the pig lives and which effects start. The emulator
 * starts once for all tests, and each call to Phone.pig gives fresh slots.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** PhysicsEngine: a building that touches the pig's hit box crashes it. The game waits at its sound question. */
public class PhysicsEngineTest {

    @BeforeClass
    public static void launch() throws Exception {
        Phone.start();
    }

    private static Hero pigBeside(int buildingX, int action) {
        Hero hero = Phone.pig(100, 100); // hit box x 80..120, y 72..100
        Building b = GameCanvas.enemy[0];
        b.state = 0;
        b.action = action;
        b.posX = buildingX;
        b.posY = 100;
        b.boundWidth = 20;
        b.boundHeight = 20;
        GameCanvas.pe.checkCollisions(hero);
        return hero;
    }

    @Test
    public void anOverlappingBuildingKillsThePigAndStartsTheCrash() {
        // A building at x 125 touches the pig, while one at x 131 in aBuildingJustApartDoesNot
        // does not, so contact starts between these two positions.
        Hero hero = pigBeside(125, 0);
        assertFalse(hero.isAlive());
        assertTrue("explosion", Phone.effect(2));
        assertTrue("crash", Phone.effect(3));
    }

    @Test
    public void theExplosionDrawsOneFrameATick() {
        pigBeside(125, 0);
        // Images are loaded before drawing. After a single draw, frame reads 1.
        Effect.loadImages();
        Graphics g = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
        Effect explosion = Phone.running(2);
        explosion.draw(g);
        assertEquals("one frame a tick", 1, explosion.frame);
    }

    @Test
    public void aBuildingJustApartDoesNot() {
        Hero hero = pigBeside(131, 0);
        assertTrue(hero.isAlive());
        assertFalse(Phone.effect(2));
    }

    @Test
    public void aRetiredBuildingIsIgnored() {
        // action 1 is the value ScoringTest sees scoring give a passed building. Even placed on
        // the pig, such a building leaves it alive.
        assertTrue(pigBeside(100, 1).isAlive());
    }
}
