package elnenor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import unnamed.Configuration;
import unnamed.EditorException;
import unnamed.TextView;

/**
 * The text editor's view on its MenuScreen. Up and down move the cursor a line, left and right a page;
 * fire starts (or drops) a selection at the cursor line. The selection is the found text, or the lines
 * from the start of the selection to the cursor line, or else the cursor line; "Edit.." edits it.
 */
public class TextEditor extends TextView {
    static {MultiME.classLoaded("elnenor.TextEditor");}

    private MenuScreen screen;
    private ElneNor midlet;
    private int cursor;
    /** Where fire started a selection; -1 for none. */
    private int anchor = -1;
    /** The text found last; -1 for none. */
    private int foundStart = -1;
    private int foundEnd;
    private int pageLines = 1;
    private int width;

    public TextEditor(MenuScreen screen, ElneNor midlet, String fileName, Configuration config) {
        this.screen = screen;
        this.midlet = midlet;
        this.fileName = fileName;
    }

    /** A new buffer puts the cursor at its start; the same buffer, changed, keeps it. */
    public void setText(StringBuffer t) {
        // This is an identity test. Only a different buffer resets the cursor and scroll.
        if (t != text) {
            text = t;
            cursor = 0;
            topLine = 0;
        }
        // The same buffer may have shrunk, so the cursor is clamped to its length.
        cursor = Math.min(cursor, text.length());
        anchor = -1;
        foundStart = -1;
        invalidate();
        screen.repaint();
    }

    /** Wraps the text to the width last painted (or the screen's) so lines are known before a paint. */
    private void wrap() {
        // Before the first paint the width is 0, so the screen's width is used for wrapping.
        wrap(width > 0 ? width : screen.getWidth());
    }

    public int getSelectionStart() {
        wrap();
        if (foundStart >= 0) {
            return foundStart;
        }
        // The selection always starts at the start of a line: that of the earlier of anchor and
        // cursor.
        return lineStarts[lineOf(anchor >= 0 ? Math.min(anchor, cursor) : cursor)];
    }

    public int getSelectionEnd() {
        wrap();
        if (foundStart >= 0) {
            return foundEnd;
        }
        // With no anchor, max(-1, cursor) is the cursor, so the cursor line alone is selected.
        return lineEnd(lineOf(Math.max(anchor, cursor)));
    }

    public void setBackgroundColor(int c) {
        background = c;
        screen.repaint();
    }

    public void setTextColor(int c) {
        foreground = c;
        screen.repaint();
    }

    /** -1 keeps the face, style or size in use. */
    public void setFont(int face, int style, int size) throws EditorException {
        try {
            // Font.getFont throws IllegalArgumentException for values it does not accept. Here
            // that becomes an EditorException.
            font = Font.getFont(face < 0 ? font.getFace() : face, style < 0 ? font.getStyle() : style,
                    size < 0 ? font.getSize() : size);
        } catch (IllegalArgumentException e) {
            throw new EditorException("This font is not available");
        }
        invalidate();
        screen.repaint();
    }

    /** Finds from the cursor (or from the text found last) and selects the text; tells when it's not there. */
    public void find(String s, boolean caseSensitive, boolean forward) {
        String all = text.toString();
        if (!caseSensitive) {
            all = all.toLowerCase();
            s = s.toLowerCase();
        }
        // A search after a find starts from the found text. Forward, it starts one past the
        // match's start, so the same match is not found again.
        int from = foundStart >= 0 ? foundStart : cursor;
        // Backward, the search steps down from one before the start until s begins there. From 0
        // this gives -1, which reports not found.
        int at = forward ? all.indexOf(s, foundStart >= 0 ? from + 1 : from) : from - 1;
        while (!forward && at >= 0 && !all.startsWith(s, at)) {
            at--;
        }
        if (at < 0) {
            midlet.showError("\"" + s + "\" not found");
            return;
        }
        foundStart = at;
        foundEnd = at + s.length();
        cursor = at;
        anchor = -1;
        screen.repaint();
    }

    public void keyPressed(int action) {
        wrap();
        int line = lineOf(cursor);
        if (action == Canvas.UP) {
            line--;
        } else if (action == Canvas.DOWN) {
            line++;
        } else if (action == Canvas.LEFT) {
            line -= pageLines;
        } else if (action == Canvas.RIGHT) {
            line += pageLines;
        } else if (action == Canvas.FIRE) {
            anchor = anchor < 0 ? cursor : -1;
        }
        // Any movement drops the found text. Fire keeps it, so a find can be extended into a line
        // selection.
        if (action != Canvas.FIRE) {
            foundStart = -1;
        }
        cursor = lineStarts[Math.max(0, Math.min(lineCount - 1, line))];
    }

    public void paint(Graphics g, int w, int h) {
        width = w;
        wrap(w);
        // One line fewer than fit on screen, at least 1. For example, h 200 with 20-pixel lines
        // gives 9.
        pageLines = Math.max(1, h / font.getHeight() - 1);
        int line = lineOf(cursor);
        if (line < topLine) {
            topLine = line;
        } else if (line > topLine + pageLines) {
            topLine = line - pageLines;
        }
        g.setClip(0, 0, w, h);
        paintText(g, w, h, getSelectionStart(), getSelectionEnd());
        g.setColor(foreground);
        // The cursor is a one-pixel bar at the left edge of its line.
        g.drawLine(0, (line - topLine) * font.getHeight(), 0, (line - topLine + 1) * font.getHeight() - 1);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("elnenor.TextEditor");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
