/*
 * Calls GameCanvas's private wrapText and handleVerticalMenu through Phone.call. The intro text
 * with its newlines wraps to one line per written line. The same text joined into one line is cut
 * into pieces no wider than the screen less 60 px, and those pieces rejoin exactly.
 */
import javax.microedition.lcdui.Font;

import org.junit.Test;

import static org.junit.Assert.*;

/** The help text: its written lines kept, longer text wrapped to the screen, scrolled within its ends. */
public class HelpTextTest {

    @Test
    public void theHelpTextKeepsItsWrittenLinesAndBreaksLongerTextToTheWidth() throws Exception {
        Phone.start();
        Font font = (Font) Phone.get("font");
        int width = (Integer) Phone.get("screenWidth") - 60;
        assertArrayEquals(GameUtil.introText.split("\n"), (String[]) Phone.call("wrapText", GameUtil.introText, font, width));

        String oneLine = GameUtil.introText.replace("\n", " ");
        // The joined text must be too wide for the width, or the second half would not exercise
        // wrapping.
        assertTrue(font.stringWidth(oneLine) > width);
        String[] pieces = (String[]) Phone.call("wrapText", oneLine, font, width);
        assertEquals(oneLine, String.join("", pieces));
        for (String piece : pieces) {
            assertTrue(piece, font.stringWidth(piece) <= width);
        }
    }

    @Test
    public void theScrollStopsAtBothEnds() throws Exception {
        // In these four calls, first arguments 0 and 1 give 0 and first arguments 2 and 3 give 3,
        // the bounds passed.
        assertEquals(0, Phone.call("handleVerticalMenu", 0, 0, 3, 1));
        assertEquals(0, Phone.call("handleVerticalMenu", 1, 0, 3, 1));
        assertEquals(3, Phone.call("handleVerticalMenu", 2, 0, 3, 2));
        assertEquals(3, Phone.call("handleVerticalMenu", 3, 0, 3, 2));
    }
}
