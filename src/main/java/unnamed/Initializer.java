package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Sets up the small font the editor writes its footer and edit bar labels in.
 */
public final class Initializer {

    public static int footerHeight;
    private static Font font;

    static {
        MultiME.classLoaded("eq");
    }

    public Initializer() {
        // font and footerHeight are set only here, so drawText needs an Initializer created first.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        footerHeight = font.getHeight();
    }

    /** Draws s in g's current colour with its top-left at x, y; g keeps its font. */
    public static void drawText(Graphics g, String s, int x, int y) {
        Font old = g.getFont();
        g.setFont(font);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        // The caller's font is put back.
        g.setFont(old);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("eq");
    }

    public static void staticSuperCleaningRoutine() {
        footerHeight = 0;
        font = null;
    }
}
