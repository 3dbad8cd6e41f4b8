/*
 * Drives the help, about and quit screens by key presses and checks them through the canvas's
 * private fields and the emulator's screen pixels. Help pages are told apart by the pixels of the
 * text box each one is drawn in. About is checked for text with no highlighted item left. Quit is
 * checked by the MIDlet's context being gone and by its record store refusing calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** Jobs 6, 7 and 8: help, about and quit. */
public class MenuScreensTest {
    @Test
    public void helpShowsFivePagesAndStopsAtBothEnds () throws Exception {
        Phone phone = new Phone ();
        // Three DOWN presses reach Help, the fourth item, and -6 opens it as state 6.
        phone.press (phone.key (Canvas.DOWN), phone.key (Canvas.DOWN), phone.key (Canvas.DOWN), -6);
        assertEquals (6, phone.state ());
        // UP on the first page leaves helpPage at 0 rather than going below it.
        phone.press (phone.key (Canvas.UP));
        assertEquals (0, Phone.get (phone.canvas, "helpPage"));

        Set<String> pages = new HashSet<> ();
        for (int page = 0; page < 5; ++page) {
            // The lambda needs an effectively final copy of the loop variable.
            int shown = page;
            // Waiting until the canvas has drawn this page keeps the capture below from showing
            // the page before it.
            Phone.waitFor (() -> (Integer) Phone.get (phone.canvas, "lastHelpPage") == shown, 2000);
            phone.painted ();
            // The box's pixels become one string per page, so five distinct strings in the set
            // mean five different pages.
            pages.add (Arrays.toString (Phone.pixels (Phone.screen (), 22, 76, 106, 52)));
            phone.press (Canvas.KEY_NUM8);
        }
        assertEquals (5, pages.size ());
        // On the last page the fifth press of 8 leaves helpPage at 4.
        assertEquals (4, Phone.get (phone.canvas, "helpPage"));
        phone.press (Canvas.KEY_NUM1);
        assertEquals (BuggyGameCanvas.STATE_MENU, phone.state ());
    }

    @Test
    public void aboutShowsItsTextAndGoesBack () throws Exception {
        Phone phone = new Phone ();
        for (int i = 0; i < 4; ++i)
            phone.press (phone.key (Canvas.DOWN));
        phone.press (phone.key (Canvas.FIRE));
        assertEquals (7, phone.state ());
        Phone.waitFor (() -> !(Boolean) Phone.get (phone.canvas, "aboutNeedsRedraw"), 2000);
        phone.painted ();
        // The text alone, with no highlighted menu item left.
        assertTrue (Phone.count (Phone.screen (), BuggyGameCanvas.TEXT_COLOR, 22, 76, 106, 52) > 0);
        assertEquals (0, Phone.count (Phone.screen (), Phone.HIGHLIGHT_COLOR, 22, 76, 106, 52));
        phone.press (Canvas.KEY_NUM5);
        assertEquals (BuggyGameCanvas.STATE_MENU, phone.state ());
    }

    @Test
    public void quitClosesTheStoreAndEndsTheMidlet () throws Exception {
        Phone phone = new Phone ();
        // The store is taken before quitting so that it can still be probed afterwards.
        RecordStore store = (RecordStore) Phone.get (phone.canvas, "scoreStore");
        assertNotNull (MIDletBridge.getMIDletContext (phone.midlet));
        for (int i = 0; i < 5; ++i)
            phone.press (phone.key (Canvas.DOWN));
        phone.press (-6);

        assertFalse (phone.canvas.running);
        assertNull (MIDletBridge.getMIDletContext (phone.midlet));
        // A closed RecordStore throws RecordStoreNotOpenException here, so reaching fail means the
        // store was left open.
        try {
            store.getNumRecords ();
            fail ("the record store is still open");
        } catch (RecordStoreNotOpenException expected) {
        }
    }
}
