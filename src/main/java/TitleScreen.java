/*
 * Asks whether to play sound. update records the answer from key codes 4096, 16 or 8192, where
 * only 8192 turns sound off, and notes when input is released. run then resets both flags and
 * requests screen 1. paint draws the question, with yes and no labels in the bottom corners.
 */
import javax.microedition.lcdui.Graphics;

// 开场的声音询问：是则播放音乐，否则静音
public final class TitleScreen {

    static boolean soundOn;      // 选择了“是”：播放音乐
    private static boolean answered;    // 已经回答
    private static boolean released;    // 回答的按键已松开

    public static void update(int input) {
        if (input == 4096 || input == 16 || input == 8192) {
            soundOn = input != 8192;
            answered = true;
        }
        // released turns true only on a call with no input after an answer. Any other input sets
        // it back to false, so a key that is still held keeps run from acting.
        released = answered && input == 0;
    }

    public static void run() {
        // 按键松开后才执行回答，免得闪屏把同一按键再算一次
        if (released) {
            answered = false;
            released = false;
            MyMIDlet.mainCanvas.requestScreen(1);
        }
    }

    public static void paint(Graphics g) {
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        g.drawString("Включить звук?", w >> 1, h >> 1, 17);
        g.drawString("Да", 4, h - 8, 36);
        g.drawString("Нет", w - 4, h - 8, 40);
    }
}
