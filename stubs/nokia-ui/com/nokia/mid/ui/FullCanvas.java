// Stand-in for the phone's com.nokia.mid.ui.FullCanvas (the vendor's UI API, served by no
// registry): a Canvas that uses the whole screen, as BuggyGameCanvas expects.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas also defines key constants such as KEY_SOFTKEY1; this stub defines none.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas () {
        setFullScreenMode (true);
    }
}
