/*
 * Wraps a StringBuffer of text into lines for a pixel width and paints the lines that fit, from
 * topLine down. paintText calls wrap first, which stores each line's start in lineStarts and
 * redoes that only when the width or text length differs from the last run. lineOf and lineEnd
 * read those starts, so they are current only after a wrap.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Shows a text wrapped to the width, from a top line, in a font and colours, with a highlighted range.
 * The lines are worked out again when the width or the text's length changes, or after invalidate().
 */
public class TextView {
    static {MultiME.classLoaded("q11");}

    public String fileName;
    protected StringBuffer text = new StringBuffer();
    protected Font font = Font.getDefaultFont();
    protected int background = 0xFFFFFF;
    protected int foreground = 0x000000;
    /** Start of each line in the text; lineCount of them are used. */
    protected int[] lineStarts = new int[1];
    protected int lineCount = 1;
    protected int topLine;
    /**
     * The width and text length of the last wrap; -1 makes the next wrap run.
     */
    private int wrappedWidth = -1;
    private int wrappedLength = -1;

    public void invalidate() {
        // An edit that keeps the length, such as one replaced character, passes the length check
        // in wrap, so it needs this to be rewrapped.
        wrappedWidth = -1;
    }

    protected void wrap(int width) {
        if (width == wrappedWidth && text.length() == wrappedLength) {
            return;
        }
        wrappedWidth = width;
        wrappedLength = text.length();
        // lineStarts[0] is never written here and stays 0, so the first line starts at the text's
        // start.
        lineCount = 1;
        int lineStart = 0;
        int lastSpace = -1;
        int x = 0;
        for (int i = 0; i < wrappedLength; i++) {
            char c = text.charAt(i);
            x += font.charWidth(c);
            if (c == ' ') {
                lastSpace = i;
            }
            int next = -1;
            if (c == '\n') {
                next = i + 1;
            } else if (x > width - 4 && i > lineStart) {
                // Breaks after the line's last space, or else before character i: with no space on
                // a line starting at 10, character 17 passing the limit starts the next line at
                // 17.
                next = lastSpace > lineStart ? lastSpace + 1 : i;
            }
            if (next >= 0) {
                if (lineCount == lineStarts.length) {
                    int[] grown = new int[lineCount * 2];
                    System.arraycopy(lineStarts, 0, grown, 0, lineCount);
                    lineStarts = grown;
                }
                lineStarts[lineCount++] = next;
                lineStart = next;
                lastSpace = -1;
                x = 0;
                // Counts again the characters already read that now sit on the new line: none
                // after a line break, the word's start after a space break.
                for (int j = next; j <= i; j++) {
                    x += font.charWidth(text.charAt(j));
                }
            }
        }
        // A shorter text can leave topLine past the last line.
        if (topLine >= lineCount) {
            topLine = lineCount - 1;
        }
    }

    /** The line holding a text position. */
    protected int lineOf(int pos) {
        int l = 0;
        while (l + 1 < lineCount && lineStarts[l + 1] <= pos) {
            l++;
        }
        return l;
    }

    /** The end of a line without its line break. */
    protected int lineEnd(int line) {
        int e = line + 1 < lineCount ? lineStarts[line + 1] : text.length();
        while (e > lineStarts[line] && (text.charAt(e - 1) == '\n' || text.charAt(e - 1) == '\r')) {
            e--;
        }
        return e;
    }

    /** Draws the lines from topLine, the range [markStart, markEnd) highlighted. */
    protected void paintText(Graphics g, int w, int h, int markStart, int markEnd) {
        wrap(w);
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setFont(font);
        int lh = font.getHeight();
        for (int l = topLine; l < lineCount && (l - topLine) * lh < h; l++) {
            int s = lineStarts[l];
            int e = lineEnd(l);
            char[] cs = new char[e - s];
            text.getChars(s, e, cs, 0);
            String line = new String(cs);
            int y = (l - topLine) * lh;
            int markFrom = Math.max(s, markStart);
            // s + 1 lets a range covering only an empty line or its line break still be marked.
            int markTo = Math.min(Math.max(e, s + 1), markEnd);
            if (markFrom < markTo) {
                int markLeft = font.substringWidth(line, 0, Math.min(markFrom, e) - s);
                // A range running past the line's text covers its line break, so the mark reaches
                // the right edge.
                int markRight = markTo > e ? w - 2 : font.substringWidth(line, 0, markTo - s);
                g.setColor(0x60A0FF);
                g.fillRect(2 + markLeft, y, Math.max(2, markRight - markLeft), lh);
            }
            g.setColor(foreground);
            g.drawString(line, 2, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q11");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
