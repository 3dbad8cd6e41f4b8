import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 2: play a game. */
public class PlayTest {
    @Test
    public void gameScrollsJumpsShootsAndEndsAfterTheLastLife () throws Exception {
        Phone phone = new Phone ();
        // The cursor starts on Start game, so this opens the game and the state becomes 5.
        phone.press (-6);
        assertEquals (5, phone.state ());

        // RIGHT speeds the buggy forward, LEFT then brings it back to neutral.
        phone.press (phone.key (Canvas.RIGHT));
        Phone.waitFor (() -> phone.game.buggyX > 23, 2000);
        phone.press (Canvas.KEY_NUM4);
        assertTrue (!phone.game.speedUpHeld && !phone.game.slowDownHeld);
        Phone.waitFor (() -> phone.game.tickCount > 0, 5000);

        // Held, not pressed and released, until the buggy is above y 112, so the game sees the key
        // down; the shot below is held the same way.
        phone.canvas.keyPressed (phone.key (Canvas.UP));
        Phone.waitFor (() -> phone.game.buggyY < 112, 2000);
        phone.canvas.keyReleased (phone.key (Canvas.UP));
        phone.canvas.keyPressed (Canvas.KEY_NUM5);
        Phone.waitFor (() -> phone.game.shotInFlight, 2000);
        phone.canvas.keyReleased (Canvas.KEY_NUM5);

        // Nobody steers: the buggy crashes until the last life is gone.
        Phone.waitFor (() -> phone.state () != 5, 120000);
        // The game ends with the count still at 1: the last crash does not take it to 0.
        assertEquals (1, Phone.get (phone.game, "lives"));
        // Which of the two depends on whether the score earns a name entry.
        assertTrue (phone.state () == BuggyGameCanvas.STATE_MENU || phone.state () == BuggyGameCanvas.STATE_NAME_ENTRY);
    }
}
