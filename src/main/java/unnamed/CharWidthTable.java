/*
 * Caches one font's character widths. Chars below 256 are measured once through Font.charWidth and
 * kept in widths. Higher chars are measured on every call.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import multime.MultiME;

/**
 * Character widths of one font, kept for the first 256 chars once measured.
 */
public final class CharWidthTable {

    private final Font font;
    private final int[] widths = new int[256];

    static {
        MultiME.classLoaded("et");
    }

    private CharWidthTable(Font font) {
        this.font = font;
    }

    public static CharWidthTable forFont(Font font) {
        return new CharWidthTable(font);
    }

    public int charWidth(char c) {
        if (c >= 256) {
            return font.charWidth(c);
        }
        // A slot of 0 means unmeasured, so a char whose real width is 0 is measured again on each
        // call.
        if (widths[c] == 0) {
            widths[c] = font.charWidth(c);
        }
        return widths[c];
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("et");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
