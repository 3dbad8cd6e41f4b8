import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;

/**
 * Starts the game in MicroEmulator without a display, as the emulator starts it from the JAD,
 * and reads what the phone shows and what the game keeps.
 */
class Phone {
    /**
     * Written by the build, so the game must be packaged before these tests run.
     */
    static final String JAD = "target/DesertBuggy.jad";
    /** BuggyGameCanvas's private HIGHLIGHT_COLOR, of the cursor's menu item and the soft key labels. */
    static final int HIGHLIGHT_COLOR = 0x11c4ff;

    DesertBuggyMIDlet midlet;
    BuggyGameCanvas canvas;
    GameScreen game;
    /** The threads that run this canvas's loop from the start. */
    Set<Thread> threads;

    /** The phone started last: a new start ends its loop, so that one game runs at a time. */
    private static Phone last;

    /** Starts the MIDlet with the given JAD and record store ("memory" or "file"). */
    Phone (String jad, String rms) throws Exception {
        // A phone that quit is left as it is: its destroyed MIDlet no longer serves its repaints.
        if (last != null && last.canvas.running)
            last.stop ();
        last = this;
        // Loops already running are noted, so that only this start's threads are kept below.
        Set<Thread> before = loops ();
        // The casts below need the MIDlet's classes from the test's own class loader; a class from
        // another loader would make them throw ClassCastException.
        Headless.main (new String[] {"--usesystemclassloader", "--rms", rms, "--propertiesjad", jad, "DesertBuggyMIDlet"});
        midlet = (DesertBuggyMIDlet) MIDletBridge.getCurrentMIDlet ();
        // getCurrent stays null until the MIDlet has set its canvas.
        waitFor (() -> Display.getDisplay (midlet).getCurrent () != null, 5000);
        canvas = (BuggyGameCanvas) Display.getDisplay (midlet).getCurrent ();
        game = (GameScreen) get (canvas, "game");
        // The loop must be running before its threads are taken, or threads would miss it.
        waitFor (() -> canvas.running, 5000);
        threads = loops ();
        threads.removeAll (before);
    }

    /** Ends the canvas's loop, so that the test runs the frames, and waits for it to end. */
    void stop () throws Exception {
        canvas.running = false;
        waitFor (() -> Collections.disjoint (loops (), threads), 5000);
    }

    Phone () throws Exception {
        this (JAD, "memory");
    }

    /** Presses and releases each key in turn. */
    void press (int... keyCodes) {
        for (int keyCode : keyCodes) {
            canvas.keyPressed (keyCode);
            canvas.keyReleased (keyCode);
        }
    }

    /** Waits until the paint under way, if any, is on the screen. */
    void painted () {
        canvas.repaint ();
        canvas.serviceRepaints ();
    }

    int key (int gameAction) {
        return canvas.getKeyCode (gameAction);
    }

    int state () {
        return (Integer) get (canvas, "state");
    }

    /** The emulator's screen. */
    static Image screen () {
        return ((DeviceDisplayImpl) DeviceFactory.getDevice ().getDeviceDisplay ()).getDisplayImage ();
    }

    /** The RGB pixels of the image's rectangle, row by row. */
    static int[] pixels (Image image, int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        // getRGB puts alpha in the top byte; the mask turns 0xff11c4ff into 0x11c4ff, so pixels
        // compare with HIGHLIGHT_COLOR.
        image.getRGB (pixels, 0, width, x, y, width, height);
        for (int i = 0; i < pixels.length; ++i)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    /** How many pixels of the image's rectangle have the colour. */
    static int count (Image image, int color, int x, int y, int width, int height) {
        int n = 0;
        for (int pixel : pixels (image, x, y, width, height))
            if (pixel == color)
                ++n;
        return n;
    }

    /** A copy of the build's JAD with HIGHSCORE set to the URL, or without it for null. */
    static String jad (String highscore) throws Exception {
        String text = new String (Files.readAllBytes (Paths.get (JAD)), StandardCharsets.UTF_8);
        // '.' stops at '\r', so only a HIGHSCORE line ending in a bare '\n' is replaced; the URL
        // is read as a replacement string, where '$' or '\' would need quoting.
        text = text.replaceAll ("HIGHSCORE: .*\\n", highscore == null ? "" : "HIGHSCORE: " + highscore + "\n");
        Path copy = Files.createTempFile ("DesertBuggy", ".jad");
        Files.write (copy, text.getBytes (StandardCharsets.UTF_8));
        return copy.toString ();
    }

    /** The threads running a canvas's loop. */
    static Set<Thread> loops () {
        Set<Thread> loops = new HashSet<> ();
        // A thread counts if BuggyGameCanvas.run is anywhere on its stack; the stacks are a
        // snapshot, so a loop may start or end just after.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces ().entrySet ())
            for (StackTraceElement frame : thread.getValue ())
                if (frame.getClassName ().equals ("BuggyGameCanvas") && frame.getMethodName ().equals ("run"))
                    loops.add (thread.getKey ());
        return loops;
    }

    static Object get (Object target, String name) {
        try {
            // getDeclaredField sees only fields of the target's own class, not inherited ones; a
            // wrong name fails the test as an AssertionError.
            Field field = target.getClass ().getDeclaredField (name);
            field.setAccessible (true);
            return field.get (target);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError (ex);
        }
    }

    static void set (Object target, String name, Object value) {
        try {
            Field field = target.getClass ().getDeclaredField (name);
            field.setAccessible (true);
            field.set (target, value);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError (ex);
        }
    }

    static Object call (Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // Only methods of the target's own class are found; what the method throws arrives wrapped
        // in InvocationTargetException.
        Method method = target.getClass ().getDeclaredMethod (name, types);
        method.setAccessible (true);
        return method.invoke (target, args);
    }

    /**
     * Polled every 20 ms, so a timeout can overrun timeoutMs by one sleep; an exception from the
     * condition ends the wait at once.
     */
    static void waitFor (Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis () + timeoutMs;
        while (!condition.call ()) {
            if (System.currentTimeMillis () > end)
                throw new AssertionError ("timed out");
            Thread.sleep (20);
        }
    }
}
