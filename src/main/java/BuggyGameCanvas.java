import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Screen handler class for the desert buggy game. This is responsible for the
 * menu system of the game.
 */
class BuggyGameCanvas extends FullCanvas implements Runnable {
    // The alphabet for player name entry. The string starts and ends with two
    // spaces, so that two neighbours can always be shown around the selected
    // character. The selectable characters range from index 2 to length-3.
    // The '<' mark is for backspace.
    private final static String nameAlphabet = "  ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890.-,_<  ";

    // The number of entries fetched from the global highscore list.
    private final static int GLOBAL_SCORE_COUNT = 4;

    // The color of text and selected text in the menu.
    public final static int TEXT_COLOR = 0xbbeeff;
    private final static int HIGHLIGHT_COLOR = 0x11c4ff;

    // Game states
    public final static int STATE_MENU = 0;
    public final static int STATE_LOCAL_SCORES = 1;
    private final static int STATE_GLOBAL_SCORES = 2;
    private final static int STATE_UPLOAD_PROMPT = 3;
    private final static int STATE_UPLOADING = 4;
    private final static int STATE_GAME = 5;
    private final static int STATE_HELP = 6;
    private final static int STATE_ABOUT = 7;
    private final static int STATE_QUIT = 8;
    public final static int STATE_EXITING = 9;
    public final static int STATE_NAME_ENTRY = 10;

    // Frame period in milliseconds.
    public final static long FRAME_PERIOD_MS = 50;

    // The lowest score in the local highscore list.
    public static int lowestScore = 0;

    // The length of a frame enlapsed in the game
    public static long frameDelayMs = FRAME_PERIOD_MS;

    // The data needed for highscores.
    private String highScoreUrl;
    private String operatorName;
    private String[] playerNames;
    private String[] globalNames;
    private int[] scores;
    private int[] globalScores;
    private int[] globalRanks;

    // The RMS record store used for storing highscores.
    private RecordStore scoreStore;

    // The game instance.
    private GameScreen game;

    // The menu items
    private String[] menuItems;
    private String[] menuLabels = {
        "Start game", "High score", "Upload hi-score", "Help", "About", "Quit"
    };

    // The midlet instance which holds this canvas.
    private DesertBuggyMIDlet midlet;

    // Images and graphics contexts.
    private Image logoImage;
    private Image menuImage;
    private Graphics menuGraphics;

    // The metrics for our font.
    private Font font;
    private int lineHeight;
    private int scoreWidth;

    // The current state of the menu system.
    private int state;

    // The dimesions of the game screen.
    private int screenWidth;
    private int screenHeight;

    // These are necessary to check for changes in the menu system and only
    // redraw if these values have been changed.
    private int lastHelpPage;
    private int lastDrawnLocalScroll;
    public  int lastMenuCursor;

    // These are used for scrolling etc. of menus and captions.
    private int helpPage;
    private int menuCursor;
    private int localScroll;

    // The index of the currently selected character for the high score entry.
    // This starts out on 'M', which is character 14 in the alphabet.
    private int charIndex;

    // The cursor used to display the current selected character in the name
    // entry menu.
    private int nameCursor;

    // The width of a normal character in pixels.
    private int charWidth;

    // True in case the highscore URL and operator are set for online score upload.
    private boolean uploadEnabled;

    // These determine which menu items need to be redrawn.
    private boolean aboutNeedsRedraw;
    private boolean uploadPromptNeedsRedraw;
    private boolean globalNeedsRedraw;
    public  boolean nameNeedsRedraw;

    // True if this class is in the running state.
    public boolean running;

    // Used to suppress any redraws during a short period of time while the
    // actual game is being constructed.
    private boolean suppressPaint;

    // Whether the logo needs to be drawn
    private boolean logoNeedsDraw;

    // The name entered by the player.
    private char[] enteredName;

    public BuggyGameCanvas (DesertBuggyMIDlet midlet) {
        this.midlet = midlet;

        // Open the highscore record store
        try {
            scoreStore = RecordStore.openRecordStore ("highscores", true);
        } catch (Exception ex) {}

        // The upload settings are read even when the record store won't open.
        try {
            // Get the highscore URL.
            highScoreUrl = this.midlet.getAppProperty ("HIGHSCORE");
            operatorName = this.midlet.getAppProperty ("OPERATOR");

            // Sanitize the values.
            if (highScoreUrl != null && highScoreUrl.length () == 0)
                highScoreUrl = null;
            if (operatorName != null && operatorName.length () == 0)
                operatorName = null;
        } catch (Exception ex) {}

        // Initialize the game.
        game = new GameScreen (this);

        // Initialize the players' names and scores
        playerNames = new String[10];
        scores = new int[10];

        // Initialize the global highscore list fetch data.
        globalNames = new String[GLOBAL_SCORE_COUNT];
        globalScores = new int[GLOBAL_SCORE_COUNT];
        globalRanks = new int[GLOBAL_SCORE_COUNT];

        // Load the data
        loadScores ();

        // Get the width and height of the game screen.
        screenWidth = getWidth ();
        screenHeight = getHeight ();

        // Load the logo and background images, and create the small menu image.
        try {
            System.gc ();
            logoImage = Image.createImage ("/icons/logo.png");
            // The 106 x 52 off-screen image is where every menu screen is composed before it is
            // copied onto the background.
            menuImage = Image.createImage (106, 52);
            menuGraphics = menuImage.getGraphics ();
            System.gc ();
        } catch (Exception ioe) { }

        // Create the menu items. One of the items is not displayed if we have
        // no highscore URL or operator set in our JAD file.
        if (operatorName != null && highScoreUrl != null) {
            // All six labels are used, and index 2 is the upload item.
            menuItems = new String[6];
            for (int i = 0; i < menuLabels.length; ++i)
                menuItems[i] = menuLabels[i];

            // Enble highscore upload.
            uploadEnabled = true;
        } else {
            // Five items: every label except index 2 ("Upload hi-score"), with later labels moved
            // up one slot.
            menuItems = new String[5];
            for (int i = 0; i < menuLabels.length; ++i) {
                if (i < 2)
                    menuItems[i] = menuLabels[i];
                else if (i > 2)
                    menuItems[i - 1] = menuLabels[i];
            }

            // Disable highscore upload.
            uploadEnabled = false;
        }

        font = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth = font.stringWidth ("M");
        // scoreWidth is the width of the score column, matching the five-digit score format.
        scoreWidth = font.stringWidth ("00000");

        // The height of a line in the current font including line spacing.
        lineHeight = font.getHeight ();

        // Init character index and cursor.
        charIndex = 14;
        nameCursor = 0;

        // Init name buffer.
        enteredName = new char[8];
        for (int i = 0; i < enteredName.length; ++i)
            enteredName[i] = '_';

        // Set the initial state to menu display.
        setState (STATE_MENU);
    }

    /**
     * The main loop of this screen. This will maintain a constant update rate
     * of FRAME_PERIOD_MS milliseconds.
     */
    public void run () {
        long now;

        // Reset used menu data.
        lastHelpPage = -1;
        lastMenuCursor = -1;
        lastDrawnLocalScroll = -1;
        helpPage = 0;
        menuCursor = 0;
        localScroll = 0;

        // Force redraw of changing menus.
        aboutNeedsRedraw = true;
        uploadPromptNeedsRedraw = true;
        nameNeedsRedraw = true;
        globalNeedsRedraw = true;

        // Initially draw all menus.
        logoNeedsDraw = true;
        suppressPaint = false;

        // Enter the rendering loop.
        running = true;
        while (running) {
            // If the midlet has been destroyed then we just go into an idle state
            // for a while.
            if (state == STATE_EXITING) {
                try {
                    Thread.sleep (10);
                } catch (Exception ex) {}
                continue;
            }

            // Get the start time for this frame.
            now = System.currentTimeMillis ();

            // Move and animate all game objects if we are playing the actual game.
            if (state == STATE_GAME)
                game.updateFrame ();

            // Force this Displayable to be repainted and to ensure repainting
            // occurred before continuing on in this thread.
            repaint ();
            serviceRepaints ();

            // Calculate how long it took to move, paint and flip the screen.
            long delay = (now + FRAME_PERIOD_MS) - System.currentTimeMillis ();
            if (delay > 0) {
                try {
                    Thread.sleep (delay);
                } catch (Exception ex) { }
            }
        }
    }

    /**
     * This method connects to the server, uploading the top local score, and
     * fetches global highscore information.
     */
    private void fetchGlobalScores () {
        String endOfPage = "";
        InputStream in = null;
        HttpConnection connection = null;

        try {
            // Only the top local entry is sent. The player name is trimmed and URL-encoded. The
            // host/path and operator are inserted as they are.
            connection = (HttpConnection) Connector.open ("http://" + highScoreUrl +
                                                                         "?operator=" + operatorName +
                                                                         "&user=" + urlEncode (playerNames[0].trim ()) +
                                                                         "&score=" + scores[0]);

            // If we got no connection return with failure.
            if (connection == null)
                return;

            // Identify as an AlienHunter client.
            connection.setRequestProperty ("User-Agent", "AlienHunter");

            // Open the input stream to read the file.
            if ((in = connection.openInputStream ()) == null)
                return;

            // This builder holds our input.
            StringBuffer buffer = null;

            // Try to read the content length on the file to speed up reading.
            int contentLength = (int)connection.getLength ();
            // With an unknown length, the body is read byte by byte until end of stream, and each
            // byte is mapped directly to a char.
            if (contentLength <= 0) {
                int ch;

                buffer = new StringBuffer ();
                while ((ch = in.read ()) != -1)
                    buffer.append ((char)ch);
                endOfPage = buffer.toString ();
            } else {
                byte[] data = new byte[contentLength];
                // The body may come in several pieces: read until it is whole or the stream ends,
                // and turn the len bytes read into the page.
                int len = 0, n;
                while (len < contentLength && (n = in.read (data, len, contentLength - len)) > 0)
                    len += n;

                endOfPage = new String (data, 0, len);
            }

            // Cleanup all open objects.
            buffer = null;
            in.close ();
            in = null;
            connection.close ();
            connection = null;

            // Create a string to hold one line of the page. Remove all trailing
            // and cleaning spaces.
            String line = null;
            endOfPage = endOfPage.trim ();

            // Parse the entries, one per line.
            int entryCount = 0;
            int idx;
            // Each response line must have the form "rank#score#name". For example, "12#4500#ACE"
            // gives rank 12, score 4500 and name "ACE". The response must hold at least
            // GLOBAL_SCORE_COUNT lines. Once the lines run out, line is empty, indexOf('#')
            // returns -1 and substring throws, so the catch below clears every entry.
            for (entryCount = 0; entryCount < GLOBAL_SCORE_COUNT; ++entryCount) {
                // Find and extract the next field.
                idx = endOfPage.indexOf ('\n');
                // When no newline is left, the remaining text is taken as the final line and
                // endOfPage is emptied.
                if (idx > 0) {
                    // Extract the line and reset our end-of-page string to remove
                    // the line from the stream.
                    line = endOfPage.substring (0, idx);
                    endOfPage = endOfPage.substring (endOfPage.indexOf ("\n") + 1);
                } else {
                    line = endOfPage;
                    endOfPage = "";
                }

                // Extract the rank.
                globalRanks[entryCount] = Integer.parseInt (line.substring (0, line.indexOf ('#')));
                line = line.substring (line.indexOf ('#') + 1);

                // Extract the score.
                globalScores[entryCount] = Integer.parseInt (line.substring (0, line.indexOf ('#')));
                line = line.substring (line.indexOf ('#') + 1);

                // Add the name to the buffer
                globalNames[entryCount] = line.trim ();
            }

            // Clean up after ourselves.
            System.gc ();
        } catch (Exception ex) {
            // In case of an error we pretend to have got no highscore data at
            // all.
            for (int i = 0; i < GLOBAL_SCORE_COUNT; ++i) {
                globalRanks[i] = 0;
                globalScores[i] = 0;
                globalNames[i] = null;
            }
        } finally {
            // Close what an error or an early return left open.
            try {
                if (in != null)
                    in.close ();
            } catch (Exception ex) {}
            try {
                if (connection != null)
                    connection.close ();
            } catch (Exception ex) {}
        }
    }

    /**
     * Switches to the given state, resetting the name entry if needed.
     */
    public void setState (int newState) {
        // Reset name entry if we enter name scroll state.
        if (newState == STATE_NAME_ENTRY) {
            charIndex = 14;
            nameCursor = 0;
            enteredName = new char[8];
            for (int i = 0; i < enteredName.length; ++i)
                enteredName[i] = '_';
        }

        // Set the new state.
        state = newState;

        // We need to draw some data when we switch state.
        logoNeedsDraw = true;
    }

    /**
     * This method draws the menus via an off-screen buffer.
     */
    public void paint (Graphics g) {
        // Do not draw if we're on the way out.
        if (state == STATE_EXITING)
            return;

        // If we are in game mode, pass all requests to the game screen object.
        if (state == STATE_GAME || suppressPaint) {
            game.paint (g);
            return;
        }

        // With no logo loaded only a black screen is shown. The key handlers ignore input in this
        // case.
        if (logoImage == null) {
            // If no logo is available to indicate progress, draw a black screen.
            g.setColor (0x000000);
            g.fillRect (0, 0, screenWidth, screenHeight);
        } else {
            // Draw the background image once after a state change.
            if (logoNeedsDraw) {
                logoNeedsDraw = false;
                g.drawImage (logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The logo covers the menu, so the menu is drawn again over it.
                lastMenuCursor = -1;
            }

            // The menu is redrawn only when the cursor moved. Setting lastMenuCursor to -1 forces
            // a redraw.
            if (state == STATE_MENU && menuCursor != lastMenuCursor) {
                // Remmeber which cursor position was displayed last.
                lastMenuCursor = menuCursor;

                // Draw the menu.
                int yPos = 4;
                int menuLines;

                // Set the font for our graphics context.
                menuGraphics.setFont (font);

                // Draw the logo.
                menuGraphics.drawImage (logoImage, 106, 52, Graphics.BOTTOM | Graphics.RIGHT);

                // Calculate how many lines of text will fit in the menu image.
                for (menuLines = menuItems.length; (yPos + menuLines * (lineHeight + 2) + 2) > 52; --menuLines);

                // Starts the visible window at the cursor but clamps it so the window never runs
                // past the last item. For example, with 6 items, 3 visible lines and the cursor on
                // 4, drawing starts at item 3.
                int i, firstIdx = Math.min(menuCursor, menuItems.length - menuLines);
                for (i = firstIdx; i < firstIdx + menuLines; ++i) {
                    // Draw the menu item.
                    menuGraphics.setColor (i == menuCursor ? HIGHLIGHT_COLOR : TEXT_COLOR);
                    menuGraphics.drawString (menuItems[i], 102, yPos, Graphics.RIGHT | Graphics.TOP);

                    // Increment render position.
                    yPos += lineHeight + 3;
                }

                // Draw the menu on the background.
                g.drawImage (menuImage, 22, 76, Graphics.TOP | Graphics.LEFT);
            } else if (state == STATE_LOCAL_SCORES && localScroll != lastDrawnLocalScroll) {
                // If the local highscores are being shown then we draw them.
                lastDrawnLocalScroll = localScroll;
                int yPos = 4;

                // Set the font for our graphics context.
                menuGraphics.setFont (font);

                // Draw the background.
                menuGraphics.setColor (HIGHLIGHT_COLOR);
                menuGraphics.drawImage (logoImage, 106, 52, Graphics.BOTTOM | Graphics.RIGHT);

                // Draw the menu.
                menuGraphics.drawString ("LOCAL SCORES", 6 + font.stringWidth ("10.") + 3, yPos, Graphics.TOP | Graphics.LEFT);
                yPos += lineHeight + 4;

                // Render the scores on the image.
                menuGraphics.setColor (TEXT_COLOR);
                int i, j, k;
                // Shows three rows starting at localScroll. Because localScroll stays within 0..7,
                // the last window shows entries 8 to 10.
                for (i = localScroll; i < Math.min (10, localScroll + 3); ++i) {
                    // Build the string for the score.
                    StringBuffer buffer = new StringBuffer ();
                    // Formats the score as five digits with leading zeros, from the 10000s place
                    // down. For example, 1234 becomes "01234". This matches scoreWidth, which is
                    // measured on "00000".
                    for (j = 10000, k = scores[i]; j > 0; k = k % j, j /= 10)
                        buffer.append (k / j);

                    // Draw the rank
                    menuGraphics.drawString ((i + 1) + ".", 6 + ((i + 1 < 10) ? font.stringWidth ("0") : 0), yPos, Graphics.TOP | Graphics.LEFT);

                    // Draw the score.
                    menuGraphics.drawString (buffer.toString (), 6 + font.stringWidth ("10.") + 3, yPos, Graphics.TOP | Graphics.LEFT);

                    // Draw the player's name.
                    menuGraphics.drawString (playerNames[i], 6 + font.stringWidth ("10.") + scoreWidth + 3 + 4, yPos, Graphics.TOP | Graphics.LEFT);

                    // Calculate where to draw the next item.
                    yPos += lineHeight + 2;
                }

                // Draw the menu on the background.
                g.drawImage (menuImage, 22, 76, Graphics.TOP | Graphics.LEFT);
            } else if (state == STATE_GLOBAL_SCORES && globalNeedsRedraw) {
                // Uploads are done so we don't need a redraw.
                globalNeedsRedraw = false;

                // Check the return code from the fetch operation to see if we have
                // succeeded.
                if (globalRanks[0] != 0) {
                    // If the global highscores are being shown then we draw them.
                    int yPos = 4;

                    // Set the font for our graphics context.
                    menuGraphics.setFont (font);

                    // Draw the background.
                    menuGraphics.setColor (HIGHLIGHT_COLOR);
                    menuGraphics.drawImage (logoImage, 106, 52, Graphics.BOTTOM | Graphics.RIGHT);

                    // Draw the menu.
                    menuGraphics.drawString ("GLOBAL SCORES", 55, yPos, Graphics.HCENTER | Graphics.TOP);
                    yPos += lineHeight + 4;

                    // Render the scores on the image.
                    menuGraphics.setColor (TEXT_COLOR);
                    // Only the first three of the GLOBAL_SCORE_COUNT fetched entries are drawn.
                    for (int i = 0; i < 3; ++i) {
                        // Build the string for the score.
                        int j, k;
                        StringBuffer buffer = new StringBuffer ();
                        for (j = 10000, k = globalScores[i]; j > 0; k = k % j, j /= 10)
                            buffer.append (k / j);

                        // If this score is our own color it differently.
                        if (playerNames[0].equals (globalNames[i]) && scores[0] == globalScores[i])
                            menuGraphics.setColor (HIGHLIGHT_COLOR);
                        else
                            menuGraphics.setColor (TEXT_COLOR);

                        // Draw the global rank
                        menuGraphics.drawString (globalRanks[i] + ".", 6 + font.stringWidth (globalRanks[2] + "."), yPos, Graphics.TOP | Graphics.RIGHT);

                        // Draw the global score.
                        menuGraphics.drawString (buffer.toString (), 6 + font.stringWidth (globalRanks[2] + ".") + 3, yPos, Graphics.TOP | Graphics.LEFT);

                        // Draw the global player's name.
                        menuGraphics.drawString (globalNames[i], 6 + font.stringWidth (globalRanks[2] + ".") + scoreWidth + 3 + 4, yPos, Graphics.TOP | Graphics.LEFT);

                        // Calculate where to draw the next item.
                        yPos += lineHeight + 2;
                        // Adds a 2-pixel gap after the first row when the second rank does not
                        // directly follow it, for example ranks 1 and 57.
                        if (i == 0 && (globalRanks[1] - globalRanks[0]) > 1)
                            yPos += 2;
                    }
                } else {
                    // Draw the error screen.
                    menuGraphics.setColor (TEXT_COLOR);
                    menuGraphics.setFont (font);
                    menuGraphics.drawImage (logoImage, 106, 52, Graphics.BOTTOM | Graphics.RIGHT);

                    // Draw error message in two lines.
                    menuGraphics.drawString ("Error loading", 55, 10, Graphics.HCENTER | Graphics.TOP);
                    menuGraphics.drawString ("data from server!", 55, 26, Graphics.HCENTER | Graphics.TOP);

                    // Draw "OK" in left command area.
                    menuGraphics.setColor (HIGHLIGHT_COLOR);
                    menuGraphics.drawString ("OK", 6, 51, Graphics.BOTTOM | Graphics.LEFT);
                }

                // Draw the menu on the background.
                g.drawImage (menuImage, 22, 76, Graphics.TOP | Graphics.LEFT);
            } else if (state == STATE_NAME_ENTRY && nameNeedsRedraw) {
                // We've now drawn the menu.
                nameNeedsRedraw = false;

                // Set the font for our graphics context.
                menuGraphics.setFont (font);

                // Draw the background.
                menuGraphics.setColor (HIGHLIGHT_COLOR);
                menuGraphics.drawImage (logoImage, 106, 52, Graphics.BOTTOM | Graphics.RIGHT);

                // Draw the prompt.
                menuGraphics.drawString ("ENTER YOUR NAME", 56, 4, Graphics.HCENTER | Graphics.TOP);

                // Draw the name buffer / select line.
                menuGraphics.setColor (TEXT_COLOR);
                // Centres eight name cells of charWidth each in a 110-pixel span. For example, a
                // charWidth of 7 gives a left edge of (110 - 56) / 2 = 27.
                int i, j = (110 - 8 * charWidth) / 2;

                // Render the name character by character.
                for (i = 0; i < enteredName.length; ++i)
                    menuGraphics.drawChar (enteredName[i], j + i * charWidth, 18, Graphics.TOP | Graphics.LEFT);

                // Draw the cursor whereever we need it.
                menuGraphics.setColor (HIGHLIGHT_COLOR);
                // The selected alphabet character is drawn over the cell at nameCursor, one pixel
                // higher than the name text.
                menuGraphics.drawChar (nameAlphabet.charAt (charIndex), j + nameCursor * charWidth, 17, Graphics.TOP | Graphics.LEFT);

                // Render the current alphanumeric entry to choose characters.
                j = 55 - menuGraphics.getFont ().stringWidth (nameAlphabet.substring (charIndex - 2, charIndex)) -
                         menuGraphics.getFont ().stringWidth (nameAlphabet.charAt (charIndex) + "") / 2;

                // Set the clipping before drawing the string.
                i = menuGraphics.getFont ().stringWidth (nameAlphabet.substring (charIndex - 2, charIndex + 3)) + 1;
                menuGraphics.setClip (j, 32, i, menuGraphics.getFont ().getHeight ());
                menuGraphics.setColor (TEXT_COLOR);
                menuGraphics.drawString (nameAlphabet.substring (charIndex - 2, charIndex + 3), j, 32, Graphics.TOP | Graphics.LEFT);

                // Now clip to the center character and draw it in highlight color.
                j = 55 - menuGraphics.getFont ().stringWidth (nameAlphabet.charAt (charIndex) + "") / 2;
                menuGraphics.setClip (j, 32,
                                      menuGraphics.getFont ().stringWidth (nameAlphabet.charAt (charIndex) + "") + 1,
                                      menuGraphics.getFont ().getHeight ());

                // Draw the current character again in highlight color.
                menuGraphics.setColor (HIGHLIGHT_COLOR);
                menuGraphics.drawString (nameAlphabet.charAt (charIndex) + "", 55, 32, Graphics.HCENTER | Graphics.TOP);

                // Reset the clip to avoid messing up other graphics.
                menuGraphics.setClip (0, 0, 107, 73);

                // Paint the arrow markers above and below the characters for
                // additional fancyness.
                menuGraphics.drawLine (52, 42, 57, 42);
                menuGraphics.setColor (TEXT_COLOR);
                menuGraphics.drawLine (26, 36, 33, 36);
                menuGraphics.drawLine (27, 35, 27, 37);
                menuGraphics.drawLine (76, 36, 83, 36);
                menuGraphics.drawLine (82, 35, 82, 37);

                // Draw "SELECT" and "ENTER" as available options at the lower left
                // and right corner.
                menuGraphics.setFont (font);
                menuGraphics.setColor (HIGHLIGHT_COLOR);
                menuGraphics.drawString ("Select", 6, 51, Graphics.BOTTOM | Graphics.LEFT);
                menuGraphics.drawString ("Enter", 103, 51, Graphics.BOTTOM | Graphics.RIGHT);

                // Draw the menu on the background.
                g.drawImage (menuImage, 22, 76, Graphics.TOP | Graphics.LEFT);
            } else if (state == STATE_UPLOADING) {
                menuGraphics.setColor (TEXT_COLOR);
                menuGraphics.setFont (font);
                menuGraphics.drawImage (logoImage, 106, 52, Graphics.BOTTOM | Graphics.RIGHT);

                // Draw progress indicator text
                menuGraphics.drawString ("Uploading score", 55, 10, Graphics.HCENTER | Graphics.TOP);
                menuGraphics.drawString ("Please wait...", 55, 32, Graphics.HCENTER | Graphics.TOP);

                // Draw the menu on the background.
                g.drawImage (menuImage, 22, 76, Graphics.TOP | Graphics.LEFT);
            } else if (state == STATE_UPLOAD_PROMPT && uploadPromptNeedsRedraw) {
                // The upload prompt does not need to be redrawn anymore.
                uploadPromptNeedsRedraw = false;
                int yPos = 4;

                menuGraphics.setColor (TEXT_COLOR);
                menuGraphics.setFont (font);
                menuGraphics.drawImage (logoImage, 106, 52, Graphics.BOTTOM | Graphics.RIGHT);

                // Draw the menu.
                menuGraphics.drawString ("Do you want to", 55, yPos, Graphics.HCENTER | Graphics.TOP);
                yPos += lineHeight + 2;
                menuGraphics.drawString ("upload the score", 55, yPos, Graphics.HCENTER | Graphics.TOP);
                yPos += lineHeight + 2;

                // Highlight the score.
                menuGraphics.drawString ("of " + scores[0] + " points", 55, yPos, Graphics.HCENTER | Graphics.TOP);
                menuGraphics.setColor (HIGHLIGHT_COLOR);
                // The clip starts where "of " ends inside the centred string. That is 55 minus
                // half the full width, plus the width of "of ". It spans only the score digits, so
                // only they get the highlight colour.
                menuGraphics.setClip (55 - font.stringWidth ("of " + scores[0] + " points") / 2 + font.stringWidth ("of "),
                                      yPos - 1, font.stringWidth ("" + scores[0]) + 1, lineHeight + 2);
                menuGraphics.drawString ("of " + scores[0] + " points", 55, yPos, Graphics.HCENTER | Graphics.TOP);
                menuGraphics.setClip (0, 0, 107, 73);
                menuGraphics.setColor (TEXT_COLOR);
                yPos += lineHeight + 2;

                // Highlight the player.
                menuGraphics.drawString ("by " + playerNames[0] + "?", 55, yPos, Graphics.HCENTER | Graphics.TOP);
                menuGraphics.setColor (HIGHLIGHT_COLOR);
                // The player name is highlighted the same way, starting after "by ".
                menuGraphics.setClip (55 - font.stringWidth ("by " + playerNames[0] + "?") / 2 + font.stringWidth ("by "),
                                      yPos - 1, font.stringWidth (playerNames[0]) + 1, lineHeight + 2);
                menuGraphics.drawString ("by " + playerNames[0] + "?", 55, yPos, Graphics.HCENTER | Graphics.TOP);
                menuGraphics.setClip (0, 0, 107, 73);

                // Ask the player whether he wants to upload.
                menuGraphics.drawString ("Y", 6, 51, Graphics.BOTTOM | Graphics.LEFT);
                menuGraphics.drawString ("N", 103, 51, Graphics.BOTTOM | Graphics.RIGHT);

                // Draw the menu on the background.
                g.drawImage (menuImage, 22, 76, Graphics.TOP | Graphics.LEFT);
            } else if (state == STATE_ABOUT && aboutNeedsRedraw) {
                // The about screen is drawn only once.
                aboutNeedsRedraw = false;
                int yPos = 2 + (lineHeight + 2) / 2;

                menuGraphics.setColor (TEXT_COLOR);
                menuGraphics.setFont (font);
                menuGraphics.drawImage (logoImage, 106, 52, Graphics.BOTTOM | Graphics.RIGHT);

                // Draw the info text.
                menuGraphics.drawString ("v1.0.0 no40 demo", 55, yPos, Graphics.HCENTER | Graphics.TOP);
                yPos += lineHeight + 8;
                menuGraphics.drawString ("\251 2002 by", 55, yPos, Graphics.HCENTER | Graphics.TOP);
                yPos += lineHeight + 6;
                menuGraphics.drawString ("Tom Becker", 55, yPos, Graphics.HCENTER | Graphics.TOP);

                // Draw the menu on the background.
                g.drawImage (menuImage, 22, 76, Graphics.TOP | Graphics.LEFT);
            } else if (state == STATE_HELP && helpPage != lastHelpPage) {
                // Remmeber which help page was displayed last.
                lastHelpPage = helpPage;

                // If the help menu is being shown then we draw it.
                menuGraphics.drawImage (logoImage, 106, 52, Graphics.BOTTOM | Graphics.RIGHT);

                // Draw the multi line text.
                drawHelpPage (menuGraphics);

                // Draw the menu on the background.
                g.drawImage (menuImage, 22, 76, Graphics.TOP | Graphics.LEFT);
            }

            // Clean up image garbage.
            System.gc ();
        }
    }

    /**
     * We don't need key repeat.
     */
    public void keyRepeated (int keyCode) {}

    /**
     * Switch off Rolling/Jumping/Turn etc..
     */
    public void keyReleased (int keyCode) {
        // Ignore key input if we have not yet finished loading the logo,
        // in order to avoid NULL pointer access.
        if (logoImage == null)
            return;

        // Get the action for this key.
        int action = getGameAction (keyCode);

        // Handle game actions if we have started the game.
        if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE || keyCode == Canvas.KEY_NUM0)
            game.firePressed = false;
        else if (action == Canvas.UP || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM3)
            game.jumpHeld = false;
    }

    /**
     * Handle key presses. If we are in the "menu" state then we first handle
     * all menu actions. If we're in the "game" state then we pass the input
     * to the Game object to handle.
     */
    public void keyPressed (int keyCode) {
        // Ignore key input if we have not yet finished loading the logo,
        // in order to avoid NULL pointer access.
        if (logoImage == null)
            return;

        // Get the action for this key.
        int action = getGameAction (keyCode);

        // Handle game actions if we have started the game.
        if (state == STATE_GAME) {
            // Fire and the UP/1/2/3 flag are cleared on every press, so at most one of them is
            // held at a time. Releasing the key also clears them. The speed flags are left
            // unchanged.
            game.firePressed = false;
            game.jumpHeld = false;

            if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE || keyCode == Canvas.KEY_NUM0) {
                game.firePressed = true;
            } else if (action == Canvas.UP || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM3) {
                game.jumpHeld = true;
            } else if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
                // Each LEFT press moves one step from speeding up to neutral to slowing. While
                // speeding up, a press clears both flags. Otherwise it sets slowDownHeld. RIGHT does
                // the same in the other direction.
                game.slowDownHeld = !game.speedUpHeld;
                game.speedUpHeld = false;
            } else if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
                game.speedUpHeld = !game.slowDownHeld;
                game.slowDownHeld = false;
            }
        } else if ((state == STATE_MENU && keyCode == Canvas.KEY_NUM5) ||
                   keyCode == Canvas.KEY_NUM0 ||
                   (state == STATE_MENU && action == Canvas.FIRE) ||
                   (state == STATE_MENU && keyCode == -6)) {
            // Key code -6 is the left soft key.
            if (state == STATE_MENU) {
                // If we're in the menu we get all menu item actions.
                if (menuCursor != 0) {
                    // Set all force redraw flags if we're actually leaving the
                    // menu (except for the logo and menu image of course, because
                    // these are still required by the backbuffer rendering).
                    lastHelpPage = -1;
                    lastMenuCursor = -1;
                    lastDrawnLocalScroll = -1;
                    aboutNeedsRedraw = true;
                    uploadPromptNeedsRedraw = true;
                    globalNeedsRedraw = true;
                    nameNeedsRedraw = true;
                }

                // Handle the menu actions based on whether we're actually
                // displaying the hi-score upload function.
                if (uploadEnabled) {
                    // Handle all menu item actions. If we change state here we
                    // will still have to do any cleanup required on the update
                    // thread.
                    switch (menuCursor) {
                    case 0:
                        // Use a flag to avoid graphics actions while the game
                        // is starting up.
                        suppressPaint = true;

                        // Clean up any garbage.
                        repaint ();
                        serviceRepaints ();
                        System.gc ();

                        // Initialize and start the game.
                        game.initialize ();
                        state = STATE_GAME;
                        suppressPaint = false;
                        lastMenuCursor = -1;
                        break;
                    case 1:
                        state = STATE_LOCAL_SCORES;
                        break;
                    case 2:
                        state = STATE_UPLOAD_PROMPT;
                        break;
                    case 3:
                        state = STATE_HELP;
                        break;
                    case 4:
                        state = STATE_ABOUT;
                        break;
                    case 5:
                        // Release all objects manually before quitting.
                        state = STATE_QUIT;

                        try {
                            // STATE_EXITING is set first so the run loop stops updating and
                            // painting before any field is nulled. A store that won't close, or
                            // never opened, does not stop the quit.
                            state = STATE_EXITING;

                            // Close the record store.
                            try {
                                scoreStore.closeRecordStore ();
                            } catch (Exception ex) {}

                            // Clean up all data.
                            game = null;
                            highScoreUrl = null;
                            operatorName = null;
                            playerNames = null;
                            globalNames = null;
                            scores = null;
                            globalScores = null;
                            globalRanks = null;
                            menuItems = null;
                            menuLabels = null;
                            logoImage = null;
                            font = null;
                            enteredName = null;

                            // We're not running anymore after we have quit the midlet.
                            running = false;

                            // Destroy our application and notify the midlet.
                            midlet.destroyApp (true);
                        } catch (Exception ex) { }
                        break;
                    default:
                        // Any other keys, ignore.
                        break;
                    }
                } else {
                    // Check if we exit the game.
                    switch (menuCursor) {
                    case 0:
                        // Use a flag to avoid graphics actions while the game
                        // is starting up.
                        suppressPaint = true;

                        // Clean up any garbage.
                        repaint ();
                        serviceRepaints ();
                        System.gc ();

                        // Initialize and start the game.
                        game.initialize ();
                        state = STATE_GAME;
                        suppressPaint = false;
                        lastMenuCursor = -1;
                        break;
                    case 1:
                        state = STATE_LOCAL_SCORES;
                        break;
                    case 2:
                        state = STATE_HELP;
                        break;
                    case 3:
                        state = STATE_ABOUT;
                        break;
                    case 4:
                        // Release all objects manually before quitting.
                        state = STATE_QUIT;

                        try {
                            // Change state so the update thread only idles.
                            state = STATE_EXITING;

                            // Close the record store.
                            try {
                                scoreStore.closeRecordStore ();
                            } catch (Exception ex) {}

                            // Clean up all data.
                            game = null;
                            highScoreUrl = null;
                            operatorName = null;
                            playerNames = null;
                            globalNames = null;
                            scores = null;
                            globalScores = null;
                            globalRanks = null;
                            menuItems = null;
                            menuLabels = null;
                            logoImage = null;
                            font = null;
                            enteredName = null;

                            // We're not running anymore after we have quit the midlet.
                            running = false;

                            // Destroy our application and notify the midlet.
                            midlet.destroyApp (true);
                        } catch (Exception ex) { }
                        break;
                    default:
                        // Any other keys, ignore.
                        break;
                    }
                }
            }
        } else if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM5 || keyCode == -6) {
            // Check if we are displaying the upload dialog. If so then we
            // start uploading the data.
            if (state == STATE_UPLOAD_PROMPT) {
                // Draw the progress screen right away.
                state = STATE_UPLOADING;
                repaint ();
                serviceRepaints ();
                // Pause the update thread while uploading.
                state = STATE_EXITING;
                // Clean up any garbage.
                System.gc ();
                try {
                    // Sleep a few milliseconds to force GC.
                    Thread.sleep (300);
                } catch (Exception ex) {}
                // Now actually fetch the data.
                fetchGlobalScores ();
                // Clean up any garbage.
                System.gc ();
                try {
                    // Sleep a few milliseconds to force GC.
                    Thread.sleep (300);
                } catch (Exception ex) {}
                // Now show the result.
                setState (STATE_GLOBAL_SCORES);
            } else if (state == STATE_LOCAL_SCORES || state == STATE_GLOBAL_SCORES || state == STATE_ABOUT || state == STATE_HELP) {
                // lastMenuCursor was set to -1 when the menu was left, so the menu gets redrawn on
                // return.
                state = STATE_MENU;
            } else if (state == STATE_NAME_ENTRY) {
                // Force a redraw of the name entry.
                nameNeedsRedraw = true;

                // If the user has selected the backspace character.
                if (charIndex == nameAlphabet.length () - 3) {
                        // Decrement the cursor position if possible, and reset the
                        // character at the new cursor position.
                        nameCursor = Math.max (0, --nameCursor);
                        enteredName[nameCursor] = '_';
                } else {
                        // Add the character to the string.
                        enteredName[nameCursor] = nameAlphabet.charAt (charIndex);
                        ++nameCursor;

                        // If we have just reached the maximum length of the name
                        // then we add the high score and show the local scores
                        // immediatly.
                        if (nameCursor >= enteredName.length) {
                            addScore (lowestScore, new String (enteredName, 0, nameCursor));

                            // Now switch to the local display dialog.
                            lastDrawnLocalScroll = -1;
                            setState (STATE_LOCAL_SCORES);
                        }
                }
            }
        } else if (keyCode == Canvas.KEY_NUM3 || keyCode == -7) {
            // Key code -7 is the right soft key.
            if (state == STATE_UPLOAD_PROMPT) {
                state = STATE_MENU;
            } else if (state == STATE_NAME_ENTRY) {
                // The right soft key ends entry early with only the characters typed so far. With
                // none typed, the name is the empty string.
                addScore (lowestScore, new String (enteredName, 0, nameCursor));

                // Now switch to the local display dialog.
                lastDrawnLocalScroll = -1;
                setState (STATE_LOCAL_SCORES);
            }
        } else if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
            if (state == STATE_MENU) {
                if (menuCursor > 0) {
                    // Decrement the menu item position.
                    --menuCursor;
                }
            } else if (state == STATE_LOCAL_SCORES) {
                // If the local scores are being shown then we can scroll up.
                if (localScroll > 0)
                    --localScroll;
            } else if (state == STATE_HELP) {
                // The help page stays within 0..4, the cases handled by drawHelpPage.
                --helpPage;
                if (helpPage < 0)
                    helpPage = 0;
                // Force GC for logo and menuImage.
                System.gc ();
            } else if (state == STATE_NAME_ENTRY) {
                nameNeedsRedraw = true;

                // We can scroll the name entry character index to the right.
                charIndex += 10;
                // UP jumps ten characters forward but stops on the backspace mark. For example,
                // 'M' (14) goes to 24, and index 40 goes to 42, not 50.
                charIndex = Math.min (nameAlphabet.length () - 3, charIndex);
            }
        } else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            if (state == STATE_MENU) {
                if (menuCursor < menuItems.length - 1) {
                    // Increment the menu item position.
                    ++menuCursor;
                }
            } else if (state == STATE_LOCAL_SCORES) {
                // If the local scores are being shown then we can scroll down.
                if (localScroll < 7)
                    ++localScroll;
            } else if (state == STATE_HELP) {
                // Increment the help page number.
                ++helpPage;
                if (helpPage > 4)
                    helpPage = 4;
                // Force GC for logo and menuImage.
                System.gc ();
            } else if (state == STATE_NAME_ENTRY) {
                nameNeedsRedraw = true;

                // We can scroll the name entry character index to the left.
                charIndex -= 10;
                // DOWN jumps ten characters back and stops at index 2, the first selectable
                // character. The two leading spaces are never selectable.
                charIndex = Math.max (2, charIndex);
            }
        } else if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
            if (state == STATE_NAME_ENTRY) {
                nameNeedsRedraw = true;

                // We can scroll the name entry character index to the left.
                charIndex = Math.max (2, --charIndex);
            }
        } else if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
            if (state == STATE_NAME_ENTRY) {
                nameNeedsRedraw = true;

                // We can scroll the name entry character index to the right.
                charIndex = Math.min (nameAlphabet.length () - 3, ++charIndex);
            }
        }
    }

    /**
     * Wraps the supplied text on word in order to best fill the specified
     * horizontal space restriction. The element strings of the returned
     * array are the lines to be printed.
     *
     * @param text      the text to wrap
     * @param maxWidth  the maximum width of the text in pixels when rendered
     *                  using the current font
     * @return          an array of strings representing the lines to be
     *                  rendered
     */
    private String[] wrapText (String text, int maxWidth) {
        // Local variables.
        Vector tempVector = new Vector ();
        int start = 0, index = 0;
        boolean changed = false;

        // Iteratively move the text from "text" to "tempVector" until we
        // are done.
        while (text.indexOf (" ") >= 0) {
            // Find a line break char.
            index = start = 0;
            while ((index = text.indexOf (" ", start)) >= 0) {
                if (font.stringWidth (text.substring (0, index)) > maxWidth)
                    break;
                start = index + 1;
            }

            // Add the resulting line to the vector.
            tempVector.addElement (text.substring (0, start).trim ());
            text = text.substring (start).trim ();
            changed = true;
        }

        // Check if we need to add the new text to the last vector line.
        if (changed) {
            // The final word is appended to the previous line when it still fits within maxWidth.
            if (font.stringWidth ((String)tempVector.lastElement () + " " + text) <= maxWidth) {
                text = (String)tempVector.lastElement () + " " + text;
                tempVector.removeElement (tempVector.lastElement ());
            }
        }

        // Add the rest of the text as a line, then return the vector as an
        // array of strings.
        tempVector.addElement (text.trim ());

        String[] result = new String[tempVector.size ()];
        tempVector.copyInto (result);
        return result;
    }

    /**
     * This function can be used to draw a help page.
     */
    private void drawHelpPage (Graphics buffer) {
        Image img;
        try {
            // Set font etc..
            buffer.setFont (font);
            buffer.setColor (TEXT_COLOR);
            // The 129 x 129 clip is larger than the menu image. Individual icons below are
            // narrowed to their own cell and then restored to 107 x 73.
            buffer.setClip (0, 0, 129, 129);
            // Draw the help text on each help page.
            switch (helpPage) {
            case 0:
                // Draw the buggy's chassi and wheels.
                img = Image.createImage ("/icons/chassis.png");
                buffer.drawImage (img, 5, 4, Graphics.TOP | Graphics.LEFT);
                img = Image.createImage ("/icons/wheel.png");
                buffer.drawImage (img, 4, 9, Graphics.TOP | Graphics.LEFT);
                img = Image.createImage ("/icons/wheel.png");
                buffer.drawImage (img, 12, 9, Graphics.TOP | Graphics.LEFT);
                img = Image.createImage ("/icons/wheel.png");
                buffer.drawImage (img, 19, 9, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("Speed down/up", 29, 5, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("the buggy using the", 6, 17, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("LEFT/RIGHT or 4/6", 6, 29, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("-keys. Press UP or", 6, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                buffer.drawString ("2-key to jump, and", 6, 5, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("FIRE or 5-key to", 6, 17, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("fire. Speed down", 6, 29, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("the buggy to avoid", 6, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                buffer.drawString ("mine exploding.", 6, 5, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("You get time bonus", 6, 17, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("if you finish a level", 6, 29, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("by less than 80 sec.", 6, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                buffer.drawString ("....", 24, 5, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("50 pts", 102, 5, Graphics.TOP | Graphics.RIGHT);
                // Narrows the clip so only this area of the icon image shows beside its text row.
                buffer.setClip (8, 4, 13, 11);
                img = Image.createImage ("/icons/hole.png");
                buffer.drawImage (img, 8, 2, Graphics.TOP | Graphics.LEFT);
                buffer.setClip (0, 0, 107, 73);
                buffer.drawString ("....", 24, 17, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("70 pts", 102, 17, Graphics.TOP | Graphics.RIGHT);
                buffer.setClip (8, 16, 13, 8);
                img = Image.createImage ("/icons/mine.png");
                buffer.drawImage (img, 8, 16, Graphics.TOP | Graphics.LEFT);
                buffer.setClip (0, 0, 107, 73);
                buffer.drawString ("....", 24, 29, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("30, 50 pts", 102, 29, Graphics.TOP | Graphics.RIGHT);
                buffer.setClip (8, 29, 13, 9);
                img = Image.createImage ("/icons/rock.png");
                buffer.drawImage (img, 8, 29, Graphics.TOP | Graphics.LEFT);
                buffer.setClip (0, 0, 107, 73);
                buffer.drawString ("....", 24, 41, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("250 pts", 102, 41, Graphics.TOP | Graphics.RIGHT);
                buffer.setClip (8, 39, 13, 12);
                img = Image.createImage ("/icons/miss.png");
                buffer.drawImage (img, 8, 39, Graphics.TOP | Graphics.LEFT);
                img = Image.createImage ("/icons/missBomb.png");
                buffer.drawImage (img, 11, 39, Graphics.TOP | Graphics.LEFT);
                buffer.setClip (0, 0, 107, 73);
                break;
            case 4:
                buffer.drawString ("....", 24, 5, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("50, 70 pts", 102, 5, Graphics.TOP | Graphics.RIGHT);
                buffer.setClip (8, 5, 13, 9);
                img = Image.createImage ("/icons/tank.png");
                buffer.drawImage (img, 8, 5, Graphics.TOP | Graphics.LEFT);
                buffer.setClip (0, 0, 107, 73);
                buffer.drawString ("....", 24, 17, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("50, 200 pts", 102, 17, Graphics.TOP | Graphics.RIGHT);
                buffer.setClip (13, 17, 8, 9);
                img = Image.createImage ("/icons/tank.png");
                buffer.drawImage (img, 13, 17, Graphics.TOP | Graphics.LEFT);
                buffer.setClip (0, 0, 107, 73);
                buffer.setColor (0x000000);
                buffer.drawLine (5, 18, 9, 18);
                buffer.drawLine (6, 19, 10, 19);
                buffer.setColor (TEXT_COLOR);
                buffer.drawString ("....", 24, 29, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("100 pts", 102, 29, Graphics.TOP | Graphics.RIGHT);
                buffer.setClip (6, 29, 15, 8);
                img = Image.createImage ("/icons/bomber0.png");
                buffer.drawImage (img, 6, 29, Graphics.TOP | Graphics.LEFT);
                buffer.setClip (0, 0, 107, 73);
                buffer.drawString ("....", 24, 41, Graphics.TOP | Graphics.LEFT);
                buffer.drawString ("150 pts", 102, 41, Graphics.TOP | Graphics.RIGHT);
                buffer.setClip (6, 41, 15, 8);
                img = Image.createImage ("/icons/granader0.png");
                buffer.drawImage (img, 6, 41, Graphics.TOP | Graphics.LEFT);
                buffer.setClip (0, 0, 107, 73);
                break;
            }
        } catch (Exception ioe) {}
    }

    /**
     * Load the player names and scores from the record store. These are
     * filled out with dummy data if no data could be read.
     */
    private void loadScores () {
        // The highscores are stored as records in an RMS.
        try {
            // Open a data input stream to read the stored data.
            DataInputStream dis = new DataInputStream (new ByteArrayInputStream (scoreStore.getRecord (1)));

            // Read the scores and player names.
            for (int i = 0; i < scores.length; ++i) {
                // The record layout is ten pairs of an int score followed by a UTF name. This must
                // match the write order in addScore.
                scores[i] = dis.readInt ();
                playerNames[i] = dis.readUTF ();
            }
        } catch (Exception ex) {
            // Fill out with fake data.
            for (int i = 0; i < scores.length; ++i) {
                // Any failure, including a missing store or a short record, replaces all ten
                // entries, even ones already read, with zero scores and "(empty)".
                scores[i] = 0;
                playerNames[i] = "(empty)";
            }
        }

        // Initialize the lowest highscore entry.
        lowestScore = scores[scores.length - 1];
    }

    /**
     * Add a score to the local highscores
     */
    public void addScore (int score, String playerName) {
        int i;

        // First see if on of the local scores has been reached by
        // the players current game.
        for (i = 0; (i < scores.length) && (score <= scores[i]); ++i);

        // If we've reached the highscore list then we can set a new
        // highscore. First we shift all entries downward.
        if (i < scores.length) {
            // Shifts every entry from i downward by one, which drops the previous last entry off
            // the list.
            for (int j = scores.length - 1; j > i; --j) {
                scores[j] = scores[j - 1];
                playerNames[j] = playerNames[j - 1];
            }

            // Now set the new data in the highscores.
            scores[i] = score;
            playerNames[i] = playerName;
            lowestScore = scores[scores.length - 1];

            // Save the highscore to the record store.
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream (256);
                DataOutputStream dataStream = new DataOutputStream (byteStream);

                // Write high score data.
                for (i = 0; i < scores.length; ++i) {
                    // Add the score first...
                    dataStream.writeInt (scores[i]);

                    // ...and then the player's name.
                    dataStream.writeUTF (playerNames[i]);
                }

                // Now save that record.
                byte[] data = byteStream.toByteArray ();
                try {
                    // Overwrite the old record if there is one, or add one.
                    scoreStore.setRecord (1, data, 0, data.length);
                } catch (InvalidRecordIDException idex) {
                    scoreStore.addRecord (data, 0, data.length);
                } catch (Exception ex) { }
            } catch (Exception ex) { }
        }
    }

    /**
     * This function can be used to encode all Strings according to (a modified
     * version of) RFC1738.
     *
     * @param string  string to encode.
     * @return        string encoded according to RFC1738.
     */
    private final static String urlEncode (String string) {
        StringBuffer buffer=new StringBuffer ();
        for (int i = 0; i < string.length (); i++) {
            char c = string.charAt (i);
            // Letters, digits and , . - _ pass through unchanged, and a space becomes '+'.
            if (c >= 'a' && c <= 'z' ||
                c >= 'A' && c <= 'Z' ||
                c >= '0' && c <= '9' ||
                c == ',' || c == '.' || c == '-' || c == '_')
                buffer.append (c);
            else if (c == ' ')
                buffer.append ('+');
            else {
                buffer.append ('%');
                // Other characters become '%' plus lowercase hex without padding. For example, '#'
                // becomes "%23", and codes below 0x10 give a single digit.
                buffer.append (Integer.toHexString (c));
            }
        }
        return buffer.toString ();
    }
}
