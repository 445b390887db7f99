/*
 * Holds one panel's listing, its marks, cursor and scroll position, and turns keys into cursor
 * moves, mark toggles or folder changes requested from the midlet. Rows are numbered with the ".."
 * line first when it is shown, so an entry's index is its row minus parentLines(). marks always
 * has the length of files because setFiles replaces both together. setFiles, selectAll and
 * keyPressed change state; paint draws the path header and the rows that fit.
 */
package elnenor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import unnamed.FileEntry;
import unnamed.Navigator;

/**
 * One panel (listings arrive from Session's worker thread, hence the synchronized methods): the folder's path, a ".." line (except at the top) and the entries with a cursor and marks.
 * Fire opens a folder or "..", or marks a file; '#' marks any entry; the clear key goes up.
 */
public class FileBrowser {
    static {MultiME.classLoaded("elnenor.FileBrowser");}

    private Navigator navigator;
    private ElneNor midlet;
    private FileEntry[] files = new FileEntry[0];
    private boolean[] marks = new boolean[0];
    private String path = "";
    private int cursor;
    private int top;

    public FileBrowser(Navigator navigator, ElneNor midlet) {
        this.navigator = navigator;
        this.midlet = midlet;
    }

    /** Shows a listing; a path longer than "/" gets the ".." line. */
    public synchronized void setFiles(FileEntry[] f, String folderPath) {
        // Old marks are dropped with the old listing, and each new entry starts unmarked.
        marks = new boolean[f.length];
        files = f;
        path = folderPath;
        // The cursor goes to the first row, which is ".." whenever the path is longer than one
        // character.
        cursor = 0;
        top = 0;
        navigator.repaint();
    }

    private int parentLines() {
        // A path of "/" or "" gives 0; "/c:/" gives 1.
        return path.length() > 1 ? 1 : 0;
    }

    /** The entry under the cursor; null on ".." or in an empty panel. */
    public FileEntry getSelectedFile() {
        // With ".." shown, cursor 3 gives entry 2, and cursor 0 gives -1 and so null.
        int i = cursor - parentLines();
        return i >= 0 && i < files.length ? files[i] : null;
    }

    /** The marked entries, or else the one under the cursor. */
    public synchronized FileEntry[] getSelectedFiles() {
        // The marks are counted first so that the result array has exactly their number.
        int n = 0;
        for (int i = 0; i < marks.length; i++) {
            if (marks[i]) {
                n++;
            }
        }
        // When nothing is marked, the result falls back to the cursor entry, or to an empty array
        // on ".." or in an empty panel.
        if (n == 0) {
            FileEntry f = getSelectedFile();
            return f == null ? new FileEntry[0] : new FileEntry[]{f};
        }
        FileEntry[] sel = new FileEntry[n];
        n = 0;
        for (int i = 0; i < marks.length; i++) {
            if (marks[i]) {
                sel[n++] = files[i];
            }
        }
        return sel;
    }

    public synchronized void selectAll(boolean on) {
        for (int i = 0; i < marks.length; i++) {
            marks[i] = on;
        }
        navigator.repaint();
    }

    public synchronized void keyPressed(int keyCode, int action) {
        int rows = parentLines() + files.length;
        FileEntry f = getSelectedFile();
        // Cursor moves are tested before anything else, so up and down work on any row, including
        // "..".
        if (action == Canvas.UP && cursor > 0) {
            cursor--;
        } else if (action == Canvas.DOWN && cursor < rows - 1) {
            cursor++;
        } else if (keyCode == -8 && parentLines() > 0) {
            midlet.cdParentDir(this);
        } else if (f == null) {
            if (action == Canvas.FIRE && rows > 0) {
                midlet.cdParentDir(this);
            }
        } else if (action == Canvas.FIRE && f.isDirectory()) {
            midlet.changeDir(f.name, this);
        } else if (action == Canvas.FIRE || keyCode == Canvas.KEY_POUND) {
            // The index is never negative here because f is non-null. After toggling, the cursor
            // steps down unless it is on the last row.
            marks[cursor - parentLines()] = !marks[cursor - parentLines()];
            if (cursor < rows - 1) {
                cursor++;
            }
        }
    }

    public synchronized void paint(Graphics g, int x, int y, int w, int h, boolean active) {
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int lh = f.getHeight();
        // The clip confines all drawing to this panel's rectangle.
        g.setClip(x, y, w, h);
        g.setFont(f);
        g.setColor(active ? 0x2050C0 : 0x808080);
        g.fillRect(x, y, w, lh);
        g.setColor(0xFFFFFF);
        g.drawString(path, x + 2, y, Graphics.TOP | Graphics.LEFT);
        // Rows below the header, at least one: h 100 and lh 14 give 86 / 14 = 6.
        int visible = Math.max(1, (h - lh) / lh);
        // Scrolls just enough to keep the cursor visible: with 6 visible rows, cursor 8 and top 0,
        // top becomes 3.
        if (cursor < top) {
            top = cursor;
        } else if (cursor >= top + visible) {
            top = cursor - visible + 1;
        }
        int rows = parentLines() + files.length;
        for (int r = top; r < rows && r < top + visible; r++) {
            // The first visible row sits one line height below the header.
            int ry = y + lh * (r - top + 1);
            int i = r - parentLines();
            if (r == cursor) {
                g.setColor(active ? 0xA0C0FF : 0xE0E0E0);
                g.fillRect(x, ry, w, lh);
            }
            // Marked entries are red, folders and ".." dark blue, and other files black.
            g.setColor(i >= 0 && marks[i] ? 0xC00000 : (i < 0 || files[i].isDirectory() ? 0x000080 : 0));
            g.drawString(i < 0 ? ".." : (files[i].isDirectory() ? files[i].name + "/" : files[i].name),
                    x + 2, ry, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("elnenor.FileBrowser");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
