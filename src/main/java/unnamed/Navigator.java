package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import elnenor.FileBrowser;
import elnenor.MenuScreen;
import multime.MultiME;

/** Lays out the two panels (side by side on a wide screen, one above the other otherwise). */
public class Navigator {
    static {MultiME.classLoaded("q10");}

    /**
     * The index in browsers of the panel that takes keys and is drawn as active.
     */
    public int activeSide;
    private Vector browsers = new Vector();
    private MenuScreen screen;

    public Navigator(MenuScreen screen) {
        this.screen = screen;
    }

    /** The first browser added is side 0. */
    public void addBrowser(FileBrowser b) {
        browsers.addElement(b);
        screen.repaint();
    }

    public void repaint() {
        screen.repaint();
    }

    public void paint(Graphics g, int w, int h) {
        int n = browsers.size();
        for (int i = 0; i < n; i++) {
            FileBrowser b = (FileBrowser) browsers.elementAt(i);
            // A wide screen gets n columns, any other n rows: with w 320 and two browsers each is
            // 160 px wide, the second starting at x 160.
            if (w > h) {
                b.paint(g, i * w / n, 0, w / n, h, i == activeSide);
            } else {
                b.paint(g, 0, i * h / n, w, h / n, i == activeSide);
            }
        }
    }

    /** Left and right switch the active panel; other keys go to it. */
    public void keyPressed(int keyCode, int action) {
        // With no panels the key is dropped and nothing is repainted.
        if (browsers.isEmpty()) {
            return;
        }
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            // Left and Right both step forward, so with two panels either key toggles them.
            activeSide = (activeSide + 1) % browsers.size();
        } else {
            ((FileBrowser) browsers.elementAt(activeSide)).keyPressed(keyCode, action);
        }
        screen.repaint();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q10");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
