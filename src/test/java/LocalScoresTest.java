/*
 * Checks the canvas's local high-score table, read through its private fields: a fresh store shows
 * ten "(empty)" entries with zero scores, the local-scores screen scrolls only within its bounds,
 * a list kept in a file record store is read back by the next start, and addScore keeps the
 * entries in descending order. Each test starts its own Phone, and starting one ends the loop of
 * the phone started before it if that loop still runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 4: local high scores, and the rules of addScore. */
public class LocalScoresTest {
    static {
        // A file record store that outlives one start, away from the user's home.
        try {
            // A static initializer runs once, when the class loads and before any test starts a
            // Phone, so every test of this class shares the one temporary home.
            System.setProperty ("user.home", Files.createTempDirectory ("home").toString ());
        } catch (Exception ex) {
            // An initializer cannot throw a checked exception, so the failure is wrapped; the
            // class then fails to load and its tests report the error.
            throw new ExceptionInInitializerError (ex);
        }
    }

    @Test
    public void freshStoreShowsTenEmptyEntriesAndScrollStopsAtBothEnds () throws Exception {
        Phone phone = new Phone ();
        String[] names = new String[10];
        java.util.Arrays.fill (names, "(empty)");
        assertArrayEquals (names, (String[]) Phone.get (phone.canvas, "playerNames"));
        assertArrayEquals (new int[10], (int[]) Phone.get (phone.canvas, "scores"));

        // DOWN moves the cursor from Start game to High score, and 5 opens it.
        phone.press (phone.key (Canvas.DOWN), Canvas.KEY_NUM5);
        assertEquals (BuggyGameCanvas.STATE_LOCAL_SCORES, phone.state ());
        for (int i = 0; i < 9; ++i)
            phone.press (phone.key (Canvas.DOWN));
        // Nine presses are more than the list needs, so this shows that scrolling stops at 7 and
        // goes no further.
        assertEquals (7, Phone.get (phone.canvas, "localScroll"));
        for (int i = 0; i < 9; ++i)
            phone.press (Canvas.KEY_NUM2);
        assertEquals (0, Phone.get (phone.canvas, "localScroll"));
        phone.press (-6);
        assertEquals (BuggyGameCanvas.STATE_MENU, phone.state ());
    }

    @Test
    public void savedListIsLoadedByTheNextStart () throws Exception {
        // With the "file" store, the two entries outlive this phone and can be read by the second
        // start below.
        Phone phone = new Phone (Phone.JAD, "file");
        phone.canvas.addScore (1500, "ZED");
        phone.canvas.addScore (900, "YAK");
        // Quit closes the store.
        for (int i = 0; i < 5; ++i)
            phone.press (phone.key (Canvas.DOWN));
        // Five DOWN presses take the cursor from Start game to Quit, the sixth item.
        phone.press (-6);

        Phone again = new Phone (Phone.JAD, "file");
        assertEquals ("ZED", ((String[]) Phone.get (again.canvas, "playerNames"))[0]);
        assertEquals ("YAK", ((String[]) Phone.get (again.canvas, "playerNames"))[1]);
        assertEquals (900, ((int[]) Phone.get (again.canvas, "scores"))[1]);
        // Only two of the ten slots were filled, so the tenth still holds 0 and the static lowest
        // score is 0.
        assertEquals (0, BuggyGameCanvas.lowestScore);
    }

    @Test
    public void addScoreKeepsTheRanks () throws Exception {
        BuggyGameCanvas canvas = new Phone ().canvas;
        // Ten scores fill every slot, with P1000 at index 0 and P100 at index 9.
        for (int score = 100; score <= 1000; score += 100)
            canvas.addScore (score, "P" + score);
        // An equal score goes below the older one, and the last entry drops off.
        canvas.addScore (500, "NEW");
        String[] names = (String[]) Phone.get (canvas, "playerNames");
        // P1000 to P600 hold indexes 0 to 4, P500 index 5, NEW index 6, and P400, P300 and P200
        // indexes 7 to 9, while P100 is gone, which makes 200 the lowest.
        assertEquals ("P500", names[5]);
        assertEquals ("NEW", names[6]);
        assertEquals ("P200", names[9]);
        assertEquals (200, BuggyGameCanvas.lowestScore);

        // A score below all of them changes nothing.
        canvas.addScore (150, "LOW");
        // 150 is under the lowest score of 200, so index 9 keeps P200.
        assertEquals ("P200", ((String[]) Phone.get (canvas, "playerNames"))[9]);
        assertEquals (200, ((int[]) Phone.get (canvas, "scores"))[9]);
    }
}
