import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: name entry after a game over with a high score. */
public class NameEntryTest {
    @Test
    public void highScoreGameOverTakesTheNameIntoLocalScores () throws Exception {
        Phone phone = new Phone ();
        // With the menu cursor on its first item, Start game, this key opens the game.
        phone.press (-6);
        // The last life, with 700 points already scored in the level.
        Phone.set (phone.game, "lives", 1);
        Phone.set (phone.game, "levelScore", 700);
        // Nobody steers, so the minute's wait covers the crash that takes the last life.
        Phone.waitFor (() -> phone.state () != 5, 60000);
        assertEquals (BuggyGameCanvas.STATE_NAME_ENTRY, phone.state ());
        // Read only after the game has ended, so the stored score can be compared with the final
        // total.
        int total = (Integer) Phone.get (phone.game, "totalScore");

        // From M: DOWN jumps to C, LEFT twice to A; 5 adds it, RIGHT moves to B, 1 adds it.
        phone.press (phone.key (Canvas.DOWN), phone.key (Canvas.LEFT), Canvas.KEY_NUM4, Canvas.KEY_NUM5);
        phone.press (phone.key (Canvas.RIGHT), Canvas.KEY_NUM1, -7);

        assertEquals (BuggyGameCanvas.STATE_LOCAL_SCORES, phone.state ());
        assertEquals ("AB", ((String[]) Phone.get (phone.canvas, "playerNames"))[0]);
        assertEquals (total, ((int[]) Phone.get (phone.canvas, "scores"))[0]);
    }

    @Test
    public void backspaceClampsAndEndingEarlyOrAtEight () throws Exception {
        Phone phone = new Phone ();
        // Name entry opened this way, without a game, records this value as the score, as the
        // check of 50 below shows.
        BuggyGameCanvas.lowestScore = 50;
        phone.canvas.setState (BuggyGameCanvas.STATE_NAME_ENTRY);

        // M is added, then UP stops on '<' at the alphabet's end, which deletes it, and once more
        // at the first cell.
        phone.press (Canvas.KEY_NUM5);
        for (int i = 0; i < 4; ++i)
            phone.press (phone.key (Canvas.UP));
        assertEquals (42, Phone.get (phone.canvas, "charIndex"));
        // The second press comes with the cursor already at 0 and must leave it there.
        phone.press (-6, -6);
        assertEquals (0, Phone.get (phone.canvas, "nameCursor"));
        // Eight cells, each '_' until it is filled.
        assertEquals ("________", new String ((char[]) Phone.get (phone.canvas, "enteredName")));
        for (int i = 0; i < 5; ++i)
            phone.press (Canvas.KEY_NUM8);
        assertEquals (2, Phone.get (phone.canvas, "charIndex"));

        // The right soft key with nothing typed enters an empty name.
        phone.press (-7);
        assertEquals (BuggyGameCanvas.STATE_LOCAL_SCORES, phone.state ());
        // Unfilled '_' cells are not kept in the stored name.
        assertEquals ("", ((String[]) Phone.get (phone.canvas, "playerNames"))[0]);
        assertEquals (50, ((int[]) Phone.get (phone.canvas, "scores"))[0]);

        // The eighth character ends the entry by itself.
        BuggyGameCanvas.lowestScore = 60;
        phone.canvas.setState (BuggyGameCanvas.STATE_NAME_ENTRY);
        // No right soft key follows: the eighth character alone must end the entry.
        for (int i = 0; i < 8; ++i)
            phone.press (Canvas.KEY_NUM5);
        assertEquals (BuggyGameCanvas.STATE_LOCAL_SCORES, phone.state ());
        assertEquals ("MMMMMMMM", ((String[]) Phone.get (phone.canvas, "playerNames"))[0]);
    }
}
