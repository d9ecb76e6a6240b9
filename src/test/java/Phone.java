import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import static org.junit.Assert.fail;

/** Runs the MIDlet in MicroEmulator inside the test JVM and plays it with the phone's keys. */
final class Phone {

    // key codes as GameCanvas.mapKeyCode reads them
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, ZERO = 48;

    /** What the game asked the host to open (the host's platformRequest only reports it). */
    static final StringBuffer requested = new StringBuffer();

    /** Starts the MIDlet on the 240x320 device; the game opens with the sound question. */
    static void start() throws Exception {
        // The listener is added before launch so that every request the host reports lands in
        // requested.
        Message.addListener((level, title, text, error) -> requested.append(text));
        // The tests read and set GameCanvas statics directly, so the MIDlet must run on the test's
        // own classes.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "MyMIDlet"});
        waitFor("the game on the screen", () -> MyMIDlet.mainCanvas != null && MyMIDlet.mainCanvas.isShown());
    }

    /** Starts the game, answers the sound question with the key given and goes past the splash. */
    static void toMainMenu(int answer) throws Exception {
        // The game starts only once per JVM, and later calls reuse the running MIDlet.
        if (MyMIDlet.mainCanvas == null) {
            start();
        }
        press(answer);
        waitFor("the splash", () -> num("state") == 2);
        // Any key leaves the splash.
        press(ZERO);
        waitFor("the main menu", () -> num("state") == 3 && num("subState") == 0);
    }

    /** From the main menu with its cursor on "Play": starts a flight. */
    static void play() throws Exception {
        press(FIRE);
        waitFor("the flight", () -> num("state") == 4 && num("gameMode") == 0);
    }

    /** Holds a key across a couple of the game's 80 ms ticks, then lets it go. */
    static void press(int key) throws InterruptedException {
        MyMIDlet.mainCanvas.keyPressed(key);
        // 200 ms spans at least two 80 ms ticks, so the game sees the key down. The 100 ms after
        // lets it see the release before the next press.
        Thread.sleep(200);
        MyMIDlet.mainCanvas.keyReleased(key);
        Thread.sleep(100);
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // This polls every 10 ms and fails after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    /** A private field of GameCanvas, static or of the running canvas. */
    static Object get(String name) throws Exception {
        // getDeclaredField finds only fields declared in GameCanvas itself, not inherited ones.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        // For a static field the instance passed here is ignored.
        return f.get(MyMIDlet.mainCanvas);
    }

    static int num(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    /** Calls a private method of GameCanvas on the running canvas. */
    static Object call(String name, Object... args) throws Exception {
        // The match is by name alone, so with overloads only the first one found is called.
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(MyMIDlet.mainCanvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A pig placed as the flight places it, with fresh building and effect slots around it. */
    static Hero pig(int x, int y) {
        newSlots();
        Hero hero = new Hero(MyMIDlet.mainCanvas);
        hero.posX = x;
        hero.posY = y;
        hero.boundWidth = 40;
        hero.boundHeight = 28;
        return hero;
    }

    /** Empty building and effect slots, as the start of a flight makes them. */
    static void newSlots() {
        // Replacing every slot drops the buildings and effects left by earlier tests.
        for (int k = 0; k < GameCanvas.enemy.length; k++) {
            GameCanvas.enemy[k] = new Building(MyMIDlet.mainCanvas);
        }
        for (int k = 0; k < GameCanvas.effects.length; k++) {
            GameCanvas.effects[k] = new Effect(MyMIDlet.mainCanvas);
        }
    }

    /** Whether an effect of this type (1 puff, 2 explosion, 3 crash) is running. */
    static boolean effect(int type) {
        return running(type) != null;
    }

    /** The running effect of this type, or null. */
    static Effect running(int type) {
        for (int k = 0; k < GameCanvas.effects.length; k++) {
            if (GameCanvas.effects[k].isActive() && GameCanvas.effects[k].type == type) {
                return GameCanvas.effects[k];
            }
        }
        return null;
    }

    /** The game has closed: the host went back from it to its own launcher. */
    static boolean closed() {
        // Once the game has closed, the host reports another MIDlet as current.
        return MIDletBridge.getCurrentMIDlet() != MyMIDlet.instance;
    }
}
