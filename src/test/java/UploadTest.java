/*
 * Exercises the upload of the best local score three ways: against HighscoreServer run in its own
 * JVM process, with nothing listening on the port, and against an in-process HttpServer whose
 * reply the test sets before each direct call of the private fetchGlobalScores. It checks the
 * query the game sends, the rank, name and score arrays parsed from "rank#score#name" lines, the
 * error screen, and that a reply short of four lines or with a non-numeric field clears every
 * entry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** Job 5: upload the top local score and show the global scores. */
public class UploadTest {
    @Test
    public void uploadShowsTheRankTheServerComputed () throws Exception {
        // freePort has the system pick an unused port and releases it, so that the child process
        // can bind it.
        int port = freePort ();
        // Runs the same JVM's java launcher on the single source file with the port as its
        // argument, with errors merged into the output that is read below.
        Process server = new ProcessBuilder (System.getProperty ("java.home") + File.separator + "bin" + File.separator + "java",
                                             "stubs/highscore-server/HighscoreServer.java", "" + port).redirectErrorStream (true).start ();
        try {
            // The stand-in says so once it listens.
            new BufferedReader (new InputStreamReader (server.getInputStream ())).readLine ();
            // Phone.jad writes the server's address as HIGHSCORE into a temporary copy of the JAD.
            Phone phone = new Phone (Phone.jad ("localhost:" + port + "/highscore"), "memory");
            // 5000 becomes the top local entry, the one that is uploaded.
            phone.canvas.addScore (5000, "TESTER");

            // Two DOWN presses reach Upload hi-score and -6 opens it; 3 returns to the menu, and
            // opening the item again and pressing 1 reaches state 2.
            phone.press (phone.key (Canvas.DOWN), phone.key (Canvas.DOWN), -6);
            phone.press (Canvas.KEY_NUM3);
            assertEquals (BuggyGameCanvas.STATE_MENU, phone.state ());
            phone.press (-6, Canvas.KEY_NUM1);

            assertEquals (2, phone.state ());
            // Ranks 1 to 4 with TESTER third follow from the server's answer: TESTER at index 2
            // gives from = max(1, min(1, size - 3)) = 1 once four or more names are kept, so ranks
            // 1, 2, 3 and 4 are sent.
            assertArrayEquals (new int[] {1, 2, 3, 4}, (int[]) Phone.get (phone.canvas, "globalRanks"));
            assertEquals ("TESTER", ((String[]) Phone.get (phone.canvas, "globalNames"))[2]);
            assertEquals (5000, ((int[]) Phone.get (phone.canvas, "globalScores"))[2]);
        } finally {
            // Ending the child process frees its port whatever the test's outcome.
            server.destroy ();
        }
    }

    @Test
    public void uploadWithNothingListeningShowsTheErrorScreen () throws Exception {
        // The port was just released and nothing binds it, so the connection fails.
        Phone phone = new Phone (Phone.jad ("localhost:" + freePort () + "/highscore"), "memory");
        phone.press (phone.key (Canvas.DOWN), phone.key (Canvas.DOWN), -6, Canvas.KEY_NUM5);

        assertEquals (2, phone.state ());
        // After the failed upload the ranks stay 0.
        assertEquals (0, ((int[]) Phone.get (phone.canvas, "globalRanks"))[0]);
        Phone.waitFor (() -> !(Boolean) Phone.get (phone.canvas, "globalNeedsRedraw"), 2000);
        phone.painted ();
        // The message in the text colour, and OK alone in the highlight colour at the lower left.
        assertTrue (Phone.count (Phone.screen (), BuggyGameCanvas.TEXT_COLOR, 22, 76, 106, 40) > 0);
        // Rows 76 to 111 hold no highlight, while the 30 by 16 corner below them must hold the
        // highlighted OK.
        assertEquals (0, Phone.count (Phone.screen (), Phone.HIGHLIGHT_COLOR, 22, 76, 106, 36));
        assertTrue (Phone.count (Phone.screen (), Phone.HIGHLIGHT_COLOR, 22, 112, 30, 16) > 0);
        phone.press (-6);
        assertEquals (BuggyGameCanvas.STATE_MENU, phone.state ());
    }

    @Test
    public void repliesShortOfFourGoodLinesClearEveryEntry () throws Exception {
        // One-element arrays let the handler lambda read the reply the test sets and store the
        // query it receives.
        String[] reply = new String[1];
        String[] query = new String[1];
        // Port 0 lets the system choose; the chosen port is read back through getAddress.
        HttpServer server = HttpServer.create (new InetSocketAddress ("localhost", 0), 0);
        server.createContext ("/", exchange -> {
            query[0] = exchange.getRequestURI ().getRawQuery ();
            byte[] body = reply[0].getBytes ("ISO-8859-1");
            exchange.sendResponseHeaders (200, body.length);
            try (OutputStream out = exchange.getResponseBody ()) {
                out.write (body);
            }
        });
        server.start ();
        try {
            Phone phone = new Phone (Phone.jad ("localhost:" + server.getAddress ().getPort () + "/scores"), "memory");
            // The space and the hash in this name show the encoding: the expected query has "+"
            // and "%23", and the reply line "4#70#A B#" must come back as the whole name after the
            // second hash.
            phone.canvas.addScore (70, "A B#");

            reply[0] = "1#900#X\n2#800#Y\n3#700#Z\n4#70#A B#\n";
            Phone.call (phone.canvas, "fetchGlobalScores", new Class[0]);
            assertEquals ("operator=demo&user=A+B%23&score=70", query[0]);
            assertEquals ("A B#", ((String[]) Phone.get (phone.canvas, "globalNames"))[3]);

            // The first reply has only three lines, and the second has a word where a score should
            // be.
            for (String bad : new String[] {"1#900#X\n2#800#Y\n3#700#Z\n", "1#900#X\n2#eight#Y\n3#700#Z\n4#70#A B#\n"}) {
                reply[0] = bad;
                Phone.call (phone.canvas, "fetchGlobalScores", new Class[0]);
                // The reply is the failure message, so a failing case shows which one it was.
                assertArrayEquals (bad, new int[4], (int[]) Phone.get (phone.canvas, "globalRanks"));
                assertArrayEquals (bad, new String[4], (String[]) Phone.get (phone.canvas, "globalNames"));
            }
        } finally {
            // Stops the in-process server at once, with no delay for open exchanges.
            server.stop (0);
        }
    }

    private static int freePort () throws Exception {
        // The socket is closed before the port is returned, so the caller can bind it.
        try (ServerSocket socket = new ServerSocket (0)) {
            return socket.getLocalPort ();
        }
    }
}
