import javax.microedition.lcdui.Font;

import org.junit.Test;

import static org.junit.Assert.*;

/** The help text: wrapped to the screen, scrolled within its ends. */
public class HelpTextTest {

    @Test
    public void theHelpTextWrapsToTheScreenWidth() throws Exception {
        Phone.start();
        Font font = (Font) Phone.get("roboto");
        String[] lines = (String[]) Phone.call("wrapText", GameUtil.introText, font, 180);
        assertEquals(GameUtil.introText.replace("\n", ""), String.join("", lines));
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= 180);
        }
        assertTrue(lines.length >= GameUtil.introText.split("\n").length);
    }

    @Test
    public void theScrollStopsAtBothEnds() throws Exception {
        assertEquals(0, Phone.call("handleVerticalMenu", 0, 0, 3, 1));
        assertEquals(0, Phone.call("handleVerticalMenu", 1, 0, 3, 1));
        assertEquals(3, Phone.call("handleVerticalMenu", 2, 0, 3, 2));
        assertEquals(3, Phone.call("handleVerticalMenu", 3, 0, 3, 2));
    }
}
