/*
 * Checks the start menu: its items, with Upload hi-score only while the JAD has a HIGHSCORE line,
 * the logo drawn pixel for pixel over the top 128 by 70, the highlighted cursor line, how the
 * cursor moves and which keys select, that the menu box draws only the lines that fit, and that a
 * pause and a resume leave the same count of loop threads. Screen checks first wait until the
 * canvas has drawn with the cursor on Start game, then force that paint through.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** Job 1: start and menu. */
public class StartTest {
    @Test
    public void menuComesUpWithSixItemsOverTheLogo () throws Exception {
        Phone phone = new Phone ();
        Phone.waitFor (() -> phone.canvas.lastMenuCursor == 0, 5000);
        phone.painted ();

        assertArrayEquals (new String[] {"Start game", "High score", "Upload hi-score", "Help", "About", "Quit"},
                           (String[]) Phone.get (phone.canvas, "menuItems"));
        Image logo = Image.createImage ("/icons/logo.png");
        // Both sides come from Phone.pixels, which masks off alpha, so only RGB is compared.
        assertArrayEquals (Phone.pixels (logo, 0, 0, 128, 70), Phone.pixels (Phone.screen (), 0, 0, 128, 70));
        // The cursor's item, Start game, is drawn in the highlight colour on the menu's first line.
        assertTrue (Phone.count (Phone.screen (), Phone.HIGHLIGHT_COLOR, 22, 80, 106, 12) > 0);
    }

    @Test
    public void cursorMovesAndEachSelectKeyOpensTheItem () throws Exception {
        Phone phone = new Phone ();
        // DOWN, DOWN, UP leaves the cursor on High score, index 1.
        phone.press (phone.key (Canvas.DOWN), phone.key (Canvas.DOWN), phone.key (Canvas.UP));
        // Each of the four keys must open the same item; 5 on the scores screen goes back, so each
        // key starts from the menu again.
        for (int select : new int[] {Canvas.KEY_NUM5, phone.key (Canvas.FIRE), Canvas.KEY_NUM0, -6}) {
            phone.press (select);
            assertEquals (BuggyGameCanvas.STATE_LOCAL_SCORES, phone.state ());
            phone.press (Canvas.KEY_NUM5);
            assertEquals (BuggyGameCanvas.STATE_MENU, phone.state ());
        }
        // Two UP presses from index 1 stop at 0 and do not wrap round to Quit.
        phone.press (phone.key (Canvas.UP), phone.key (Canvas.UP));
        assertEquals (0, Phone.get (phone.canvas, "menuCursor"));
    }

    @Test
    public void withoutHighscoreTheUploadItemIsLeftOut () throws Exception {
        // Phone.jad(null) writes a copy of the JAD with the HIGHSCORE line removed.
        Phone phone = new Phone (Phone.jad (null), "memory");
        assertArrayEquals (new String[] {"Start game", "High score", "Help", "About", "Quit"},
                           (String[]) Phone.get (phone.canvas, "menuItems"));
        // With Upload gone, two DOWN presses already reach Help, so -6 opens state 6.
        phone.press (phone.key (Canvas.DOWN), phone.key (Canvas.DOWN), -6);
        assertEquals (6, phone.state ());
    }

    @Test
    public void menuDrawsOnlyTheLinesThatFit () throws Exception {
        Phone phone = new Phone ();
        Phone.waitFor (() -> phone.canvas.lastMenuCursor == 0, 5000);
        phone.painted ();
        int lineHeight = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight ();
        int lines = 6;
        // Lines are dropped until 4 + lines * (lineHeight + 2) + 2 fits in 52; for a height of 11,
        // four lines need 58 and three need 45, so three are kept.
        while (4 + lines * (lineHeight + 2) + 2 > 52)
            --lines;

        // Below the last line that fits, the menu box shows the logo alone.
        int top = 76 + 4 + lines * (lineHeight + 3);
        Image logo = Image.createImage ("/icons/logo.png");
        assertArrayEquals (Phone.pixels (logo, 22, top, 106, 128 - top), Phone.pixels (Phone.screen (), 22, top, 106, 128 - top));
    }

    @Test
    public void pauseAndResumeLeaveOneLoop () throws Exception {
        Phone phone = new Phone ();
        int loops = Phone.loops ().size ();
        // The wait below passes once none of the threads recorded at the start still runs the
        // loop.
        MIDletBridge.getMIDletAccess (phone.midlet).pauseApp ();
        Phone.waitFor (() -> Collections.disjoint (Phone.loops (), phone.threads), 2000);
        MIDletBridge.getMIDletAccess (phone.midlet).startApp ();
        Phone.waitFor (() -> phone.canvas.running, 2000);
        // The pause gives any second thread the resume might start time to appear before the
        // count.
        Thread.sleep (200);
        // The resume's thread takes the place of the loop that the pause ended, and no more.
        assertEquals (loops, Phone.loops ().size ());
    }
}
