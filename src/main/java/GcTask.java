/**
 * As a Runnable, it requests garbage collection three times only when gcMode is 4, and in every
 * mode then clears the shared isAlive flag.
 */
public final class GcTask implements Runnable {

    private GameCanvas game;
    public static int gcMode;
    public static boolean isAlive;

    public GcTask(GameCanvas g) {
        game = g;
    }

    public final void run() {
        try {
            switch (gcMode) {
                case 4:
                    System.gc();
                    System.gc();
                    System.gc();
                    break;
            }
            isAlive = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }
}
