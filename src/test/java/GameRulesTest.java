import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that play rests on: a lost life and the level tally. Frames are run by the test. */
public class GameRulesTest {
    /** Starts a game and stops the canvas loop, so that the test runs the frames. */
    private static Phone playing () throws Exception {
        Phone phone = new Phone ();
        // Pressing -6 on the opening menu starts play; stopping the loop leaves each frame to
        // updateFrame in the test.
        phone.press (-6);
        phone.stop ();
        return phone;
    }

    @Test
    public void aCrashTakesOneLifeAndRestartsAtTheCheckpoint () throws Exception {
        GameScreen game = playing ().game;
        // A nonzero checkpoint and a mid-cycle frame, so the asserts can tell a restore and a
        // reset from the defaults.
        Phone.set (game, "savedTicks", 40);
        Phone.set (game, "animFrame", 7);
        game.updateFrame ();

        // Play starts with three lives, so one crash leaves two.
        assertEquals (2, Phone.get (game, "lives"));
        assertEquals (40, game.tickCount);
        assertEquals (0, Phone.get (game, "animFrame"));
        assertEquals (-1, Phone.get (game, "hitState"));
    }

    @Test
    public void tallyAddsLevelScoreAndTimeBonusAndExtraLives () throws Exception {
        GameScreen game = playing ().game;
        // Two lives left, so the third life's icon is gone from the panel.
        Image panel = (Image) Phone.get (game, "scoreImage");
        Graphics graphics = panel.getGraphics ();
        graphics.setColor (0x000044);
        graphics.fillRect (67, 1, 20, 9);
        Phone.set (game, "lives", 2);
        // 70 seconds leave 10 under 80: a time bonus of 1000, which passes 2500 for a life.
        Phone.set (game, "playfieldScrollX", -18);
        tally (game, 2000, 300, 70, 0, 3);

        // 2000 total + 300 level score + 1000 time bonus = 3300.
        assertEquals (3300, Phone.get (game, "totalScore"));
        assertEquals (3, Phone.get (game, "lives"));
        assertEquals (1, Phone.get (game, "bonusLevel"));
        Image chassis = Image.createImage ("/icons/chassis.png");
        int width = chassis.getWidth (), height = chassis.getHeight ();
        // The regained life redraws the chassis icon so that it ends at x = 87, inside the strip
        // erased above.
        assertArrayEquals (Phone.pixels (chassis, 0, 0, width, height), Phone.pixels (panel, 87 - width, 1, width, height));
    }

    @Test
    public void lifeAt20000AndEvery10000AfterAndTheSixthMarkEndsTheGame () throws Exception {
        Phone phone = playing ();
        tally (phone.game, 19000, 12000, 80, 4, 6);

        assertEquals (31000, Phone.get (phone.game, "totalScore"));
        // Passing 20000 and then 30000 adds two lives to the starting three, and the next mark
        // becomes 40000. At 80 seconds there is no time bonus.
        assertEquals (5, Phone.get (phone.game, "lives"));
        assertEquals (40000, Phone.get (phone.game, "bonusLevel"));
        assertEquals (BuggyGameCanvas.STATE_NAME_ENTRY, phone.state ());
        assertEquals (31000, BuggyGameCanvas.lowestScore);
    }

    /** Runs the frame that tallies the level at the given clock mark. */
    private static void tally (GameScreen game, int total, int levelBonus, int seconds, int bonusLevel, int mark) {
        Phone.set (game, "totalScore", total);
        Phone.set (game, "levelBonus", levelBonus);
        // elapsedTime counts 15 * 15 = 225 a second, so 70 seconds is 15750.
        Phone.set (game, "elapsedTime", seconds * 15 * 15);
        Phone.set (game, "bonusLevel", bonusLevel);
        Phone.set (game, "phaseCounter", mark);
        // Without this flag the frame does not tally.
        Phone.set (game, "bonusPending", true);
        game.updateFrame ();
    }
}
