package unnamed;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;

/** The drawing area of a screen; a progress view set here is drawn over it. */
public class ScreenArea {
    static {MultiME.classLoaded("q5");}

    public final Canvas canvas;
    /** Shown over the area while set. */
    public ProgressView progress;

    public ScreenArea(Canvas canvas) {
        this.canvas = canvas;
    }

    public void repaint() {
        // ProgressView calls this when its box appears, changes or goes.
        canvas.repaint();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q5");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
