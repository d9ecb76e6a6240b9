/*
 * Static helpers for a MIDP game: a non-negative random int, clipped drawing of one image region
 * with optional mirror transforms, centered digit strings drawn from a glyph strip through
 * drawClipped, and image loading that logs and returns null on failure.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtil {

    public static String introText = "Описание игры: Помогите свинье\nпролететь как можно дальше,\nно на вашем пути встретятся\nпрепятствия, будте осторожны.\nУдачи!";
    public static String creditsText = "Перевод: Example Team";
    //-----------
    private static Random random = new Random();

    public static int randomInt(int i)
        // return a non-negative random int below i
    {
        // Masking clears the sign bit, so the modulo is never negative; e.g. nextInt() = -5 gives
        // 2147483643, and % 10 gives 3. i must be nonzero, or the modulo throws
        // ArithmeticException.
        return (random.nextInt() & 0x7FFFFFFF) % i;
    }

    public static void drawClipped(Graphics g, int xx, int yy,
        int ww, int hh, int x, int y, int i, Image img) {
        try {

            // The clip stays at this rectangle after return. For i = 0 the whole image is shifted
            // by (-xx, -yy), so only the region starting at (xx, yy) shows at (x, y); any i
            // outside 0 to 3 draws nothing.
            g.setClip(x, y, ww, hh);
            switch (i) {
                case 0:
                    g.drawImage(img, x - xx, y - yy, Graphics.TOP | Graphics.LEFT);
                    break;

                case 1:
                    g.clipRect(x, y, ww, hh);
                    g.drawRegion(img, xx, yy, ww, hh, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    g.clipRect(x, y, ww, hh);
                    g.drawRegion(img, xx, yy, ww, hh, Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    g.clipRect(x, y, ww, hh);
                    g.drawRegion(img, xx, yy, ww, hh, Sprite.TRANS_MIRROR_ROT270, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        } catch (Exception e) {
            System.out.println("drawclip error  = " + e);
        }
    }

    static final void drawNumber(Graphics g, String s, int w,
        int h, int x, int y, Image i, boolean a) {
        int l = s.length();
        byte num[] = new byte[l];

        for (int j = 0; j < l; j++) {
            num[j] = (byte) Integer.parseInt(s.substring(j, j + 1));
        }
        for (int j = 0; j <= l - 1; j++) {
            // Digit d comes from column d * w of the strip, with glyphs one pixel apart and
            // centered on x; for "42" with w = 8 the half width is 9, so the glyphs land at x - 9
            // and x.
            drawClipped(g, num[j] * w, 0, w, h, x + j * (w + 1) - (l * (w + 1) >> 1), y, 0, i);
        }

    }

    public static Image loadImage(String str) {
        {
            Image img = null;

            try {
                img = Image.createImage(str);
            } catch (Exception e) {
                img = null;
                System.out.println("createImage error = " + e + str);
            }
            return img;
        }
    }
}
