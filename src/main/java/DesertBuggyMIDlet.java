import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DesertBuggyMIDlet extends MIDlet {
    private Display display;
    private BuggyGameCanvas canvas = new BuggyGameCanvas(this);

    @Override
    protected void startApp() throws MIDletStateChangeException {
        // The display is fetched here, not in the constructor, because MIDP allows getDisplay only
        // once startApp has been called.
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
        // startApp runs again after each resume from pause. pauseApp has ended the loop, so this
        // thread is the only one running the canvas.
        new Thread(canvas).start();       
    }

    @Override
    protected void pauseApp() {
        canvas.running = false;
        notifyPaused();
    }

    @Override
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
       display.setCurrent(null);
       canvas = null;
       System.gc();
       notifyDestroyed();
    }
}
