/*
 * Draws a progress box over a screen area while work runs. start attaches the view to its current
 * screenArea by setting that area's progress field and repainting, update stores the amount done
 * and repaints, and finish detaches it. paint is then called with the area's size to draw the
 * title and bar. update repaints through the area that start set, so start must come first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/** A progress box drawn over a screen area while a long operation runs; a soft key may cancel it. */
public class ProgressView {
    static {MultiME.classLoaded("q6");}

    public ScreenArea screenArea;
    public boolean cancelable;
    private ScreenArea shownOn;
    private String title = "";
    private long total;
    private long done;

    public ProgressView(ScreenArea area) {
        screenArea = area;
    }

    public void setCancelable(boolean c) {
        cancelable = c;
    }

    /** Shows the box with a title; total is the amount that fills the bar (0 when unknown). */
    public void start(String title, long total) {
        this.title = title;
        this.total = total;
        done = 0;
        // Switching to another area first detaches this view from the old one, so that area stops
        // drawing it.
        if (shownOn != screenArea) {
            finish();
        }
        shownOn = screenArea;
        shownOn.progress = this;
        shownOn.repaint();
    }

    public void update(long done) {
        this.done = done;
        shownOn.repaint();
    }

    public void finish() {
        if (shownOn != null) {
            shownOn.progress = null;
            shownOn.repaint();
            shownOn = null;
        }
    }

    public void paint(Graphics g, int w, int h) {
        Font f = Font.getDefaultFont();
        int lh = f.getHeight();
        int bw = w - 20;
        // The box is two font lines high plus 16 px of padding.
        int bh = lh * 2 + 16;
        int x = 10;
        int y = (h - bh) / 2;
        g.setFont(f);
        g.setColor(0xE0E0E0);
        g.fillRect(x, y, bw, bh);
        g.setColor(0);
        g.drawRect(x, y, bw - 1, bh - 1);
        g.drawString(title, x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
        g.drawRect(x + 4, y + lh + 8, bw - 9, lh - 1);
        if (total > 0) {
            g.setColor(0x2050C0);
            // The width is computed in long before dividing and capped at a full bar. For example,
            // w=240 gives bw=220, and done=50 of total=200 gives 210*50/200 = 52 px.
            g.fillRect(x + 5, y + lh + 9, (int) ((bw - 10) * Math.min(done, total) / total), lh - 2);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q6");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
