/*
 * Full-screen canvas that shows a text file as rows wrapped to the screen width and lets keys
 * scroll, page, jump and search through it. Opening starts a thread that reads the file into a
 * PageStream, picks an encoding and reads characters through a CharCursor, measuring each one with
 * a CharWidthTable to decide where rows break. The shared state is lines plus lineOffsets, which
 * hold the shown rows and the stream offset where each begins. firstLineOffset and lastLineOffset
 * mirror the first and the extra last entry. Scrolling shifts these arrays and reads one row,
 * while paging and searching reseek and refill them all.
 */
package unnamed;

import pellarel.pellarel_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ticker;

import multime.MultiME;
import multime.misc.PublicKeys;

public final class DisassemblyView extends Canvas implements CommandListener, PublicKeys {

    /**
     * Screen that goBack returns to; goBack also calls its handleEditorKey(0).
     */
    private FileEditorCanvas parent;
    public String fileName;
    public String[] lines;
    /**
     * Start offset of the top row, kept equal to lineOffsets[0] by every fill and scroll.
     */
    public int firstLineOffset;
    /**
     * Offset just past the bottom row, kept equal to lineOffsets[linesShown]; scrolling and paging
     * down stop once it reaches PageStream.size().
     */
    public int lastLineOffset;
    private int linesShown;
    /**
     * Holds linesShown + 1 entries: each row's start, plus a final entry for where the row after
     * the last would begin.
     */
    public int[] lineOffsets;
    public PageStream pageStream;
    public CharCursor reader;
    public Font font;
    public int lineHeight;
    public int width;
    public int height;
    public boolean headerHidden;
    public int topMargin;
    public int bottomMargin;
    public Command okCommand = new Command("\u041e\u041a", 8, 1);
    public Command backCommand = new Command("Back", 2, 2);
    public boolean autoLoad;
    public FileConnection fileConnection;
    public static String currentPath;
    public String encoding;
    private boolean truncated;
    /**
     * Set from FileConnection.fileSize() before load, which passes it to PageStream;
     * detectEncoding also needs it to be at least 3.
     */
    public static int fileSize;
    public boolean wordWrap = true;
    public CharWidthTable charWidths;
    /**
     * -1 means no mark; paint draws a red mark from here to lastLineOffset whenever it is 0 or
     * more.
     */
    public int selectionStart;
    public TextBox inputBox;
    public TextBox searchBox;
    /**
     * Search text encoded in the current encoding, reused when key 9 is released.
     */
    private byte[] searchBytes;
    private String searchText = "";
    /**
     * Set to 2048 when the class loads; used as the PageStream capacity and as the extra room in
     * the search box.
     */
    public static int maxInputLength;

    /**
     * Recomputes how many rows fit with zero margins and reallocates both row arrays. If a stream
     * exists, it re-reads rows from the top row's offset so the new arrays are filled before the
     * repaint.
     */
    private void layoutLines() {
        bottomMargin = 0;
        topMargin = 0;
        // Example: height 320 and font height 16 give (320 - 2) / 16 - 1 = 19 - 1 = 18 rows.
        linesShown = (height - topMargin - bottomMargin - 2) / font.getHeight() - 1;

        lines = new String[linesShown];
        lineOffsets = new int[linesShown + 1];

        // On the call from the constructor no stream exists yet, so only the arrays are replaced.
        if (pageStream != null) {
            try {
                PageStream.seek(firstLineOffset);
                refillLines(wordWrap);
            } catch (Exception ignored) {
            }
        }

        repaint();
    }

    /**
     * Sets up full-screen mode, the small system font and its width table, then calls layoutLines
     * to size the rows. It then calls openFile, so the file loads on another thread after the
     * constructor returns.
     */
    public DisassemblyView(String path, FileEditorCanvas parent) {
        encoding = null;
        pageStream = null;
        reader = null;
        wordWrap = true;
        this.parent = parent;
        autoLoad = true;


        setFullScreenMode(true);

        width = getWidth();
        height = getHeight();

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        charWidths = CharWidthTable.forFont(font);

        // Example: height 320 and font height 16 give (320 - 30) / 16 - 1 = 18 - 1 = 17 rows;
        // layoutLines replaces this count and the arrays right after.
        linesShown = (height - 30) / font.getHeight() - 1;

        lines = new String[linesShown];
        lineOffsets = new int[linesShown + 1];
        selectionStart = -1;
        pageStream = null;
        reader = null;

        headerHidden = true;

        // Needs font, width and height set just above.
        layoutLines();


        openFile(path);
    }

    /**
     * Builds a new PageStream over the input and picks the encoding, detecting it when
     * requestedEncoding is null. It then makes the char reader, closes any open file connection,
     * fills the rows and makes this canvas current. Returns false, with the stack trace printed,
     * if any step throws.
     */
    public final boolean load(InputStream inputStream, String requestedEncoding, boolean truncate) {
        truncated = truncate;
        selectionStart = -1;

        // Old rows are dropped first so that nothing from the previous stream is painted while the
        // new one loads.
        clearLines();

        try {
            this.pageStream = new PageStream(maxInputLength, inputStream, truncate, fileSize);

            if (requestedEncoding == null) {
                // detectEncoding reads PageStream's static buffer, so it has to run after the
                // stream above is built.
                detectEncoding();
                requestedEncoding = encoding;
            }
            encoding = requestedEncoding;

            reader = new CharCursor(pageStream, encoding);

            // The connection opened by openFile is closed here and the field is cleared, so a
            // later load finds nothing to close.
            if (fileConnection != null) {
                try {
                    fileConnection.close();
                } catch (IOException ignored) {
                }
                fileConnection = null;
            }
            // Rows are read only when a stream was given; otherwise they stay cleared.
            if (inputStream != null) {
                refillLines(wordWrap);
                repaint();
            }

            pellarel_2.disp.setCurrent(this);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Defaults to windows-1251. It switches to UTF-8 and returns 3, the byte order mark's length,
     * when the first three buffered bytes are that mark. It also switches to UTF-8, returning 0,
     * when the file name ends in "dis".
     */
    private int detectEncoding() throws IOException {
        encoding = "windows-1251";

        int i = 0;

        // UTF-8 byte order mark
        if (fileSize >= 3 && (PageStream.buffer[0] & 0xFF) == 0xEF && (PageStream.buffer[1] & 0xFF) == 0xBB
                && (PageStream.buffer[2] & 0xFF) == 0xBF) {
            encoding = "UTF-8";
            i = 3;
        } else if (fileName.endsWith("dis")) {
            encoding = "UTF-8";
        }

        return i;
    }

    private void openFile(String path) {
        currentPath = path;
        fileName = currentPath.substring(currentPath.lastIndexOf('/') + 1);

        if (autoLoad) {
            new Thread(new Runnable() {
                public final void run() {
                    try {
                        fileConnection = (FileConnection) Connector.open("file:///" + currentPath);
                        final InputStream inputStream = fileConnection.openInputStream();
                        // fileSize must be set before load, because PageStream and detectEncoding
                        // read it; the long size is cast to int.
                        fileSize = (int) fileConnection.fileSize();
                        load(inputStream, null, true);
                    } catch (IOException ignored) {
                    } catch (Exception ex) {
                        MultiME.out.println("Exception with message: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Shows the parent screen again and passes it key 0.
     */
    private void goBack() {
        pellarel_2.disp.setCurrent(parent);
        parent.handleEditorKey(0);
    }

    private String readNextLine(boolean wrap) {
        char c = '\uFFFF';
        String line = "";
        int maxWidth = width - 7;
        int charWidth = 0;
        int spaceOffset = -1;
        int ignore = 0;
        int curWidth = 0;
        try {
            if (pageStream != null && pageStream.available() > 0) {
                do {
                    c = reader.next();
                    if (c != '\uFFFF' && c != '\r') {
                        line += c;
                        charWidth = charWidths.charWidth(c);
                        curWidth += charWidth;
                    }

                    if (c == '\uFFFF' || c == '\n') {
                        // A row ended by a newline or the end is never word-wrapped.
                        wrap = false;
                        break;
                    }

                    // spaceOffset counts the characters after the latest space. Example: with "ab
                    // cd" and the limit reached at 'd', it is 2, so "cd" is given back and the row
                    // becomes "ab ".
                    if (c == ' ') {
                        spaceOffset = 0;
                    } else if (spaceOffset >= 0) {
                        spaceOffset++;
                    }

                } while (curWidth < maxWidth);

                if (wrap && spaceOffset >= 0) {
                    ignore += spaceOffset;
                } else if (curWidth > maxWidth && c != ' ') {
                    ignore = 1;
                }

                if (ignore > 0) {
                    line = line.substring(0, line.length() - ignore);
                    if (encoding.compareTo("UTF-8") != 0) {
                        PageStream.seek(pageStream.position() - ignore);
                    } else {
                        for (int i = 0; i < ignore; i++) {
                            reader.previous();
                        }
                    }
                }

                return line;
            }
        } catch (IOException ex) {
            return null;
        }
        return null;
    }

    /**
     * Mirror of readNextLine that reads backwards with reader.previous and prepends characters, so
     * the stream ends up at the start of the row it returns. The '\n' met first belongs to this
     * row, because readNextLine keeps newlines at a row's end. Only a later '\n', with the row
     * longer than one character, stops the loop, and that newline is then stripped and stepped
     * over.
     */
    private String readPrevLine(boolean wrap) {
        char c = '\uFFFF';
        String line = "";
        int maxWidth = width - 7;
        int charWidth = 0;
        int spaceOffset = -1;
        int ignore = 0;
        int curWidth = 0;

        try {
            if (pageStream != null && pageStream.position() > 0) {

                do {
                    c = reader.previous();
                    if (c != '\uFFFF' && c != '\r') {
                        line = c + line;
                        charWidth = charWidths.charWidth(c);
                        curWidth += charWidth;
                    }

                    if (c == '\uFFFF' || (c == '\n' && line.length() > 1)) {
                        wrap = false;
                        break;
                    }

                    if (c == ' ') {
                        // Here the space itself is counted, so it stays with the earlier row.
                        // Example: reading "ab cd" backwards gives 3 at 'a', and substring(3)
                        // leaves "cd".
                        spaceOffset = 1;
                    } else if (c == '\n') {
                        spaceOffset = 0;
                    } else if (spaceOffset >= 0) {
                        spaceOffset++;
                    }

                } while (curWidth < maxWidth);

                // The length check stops a wrap from stripping the whole row.
                if (wrap && spaceOffset >= 0 && (line.length() > spaceOffset)) {
                    ignore += spaceOffset;
                } else if (curWidth > maxWidth && c != ' ' || (c == '\n' && line.length() > 1)) {
                    ignore = 1;
                }

                if (ignore > 0) {
                    line = line.substring(ignore, line.length());
                    if (encoding.compareTo("UTF-8") != 0) {
                        PageStream.seek(pageStream.position() + ignore);
                    } else {
                        for (int i = 0; i < ignore; i++) {
                            reader.next();
                        }
                    }
                }

                return line;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Reads linesShown rows forward from wherever the stream now sits, recording each row's start
     * before reading it. Rows past the end come back null and leave the position unchanged, so
     * trailing offsets repeat the end offset.
     */
    private void refillLines(boolean wrap) {
        try {
            for (int i = 0; i < linesShown; i++) {
                lineOffsets[i] = pageStream.position();
                lines[i] = readNextLine(wrap);
            }
            lineOffsets[linesShown] = pageStream.position();

            firstLineOffset = lineOffsets[0];
            lastLineOffset = lineOffsets[linesShown];
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Zeroes every offset and nulls every row so paint draws no text.
     */
    private void clearLines() {
        for (int i = 0; i < linesShown; i++) {
            lineOffsets[i] = 0;
            lines[i] = null;
        }

        lineOffsets[linesShown] = 0;
    }

    /**
     * Does nothing at offset 0. Otherwise it shifts the rows down, dropping the bottom one, and
     * reads one row backwards from the old top into row 0. It then seeks to lastLineOffset so the
     * stream sits after the shown text.
     */
    private void scrollUp() {
        try {
            if (firstLineOffset > 0) {
                PageStream.seek(firstLineOffset);
                // The dropped bottom row's start becomes the new end of the shown text.
                lineOffsets[linesShown] = lineOffsets[linesShown - 1];
                lastLineOffset = lineOffsets[linesShown];
                for (int i = linesShown - 1; i > 0; i--) {
                    lines[i] = lines[i - 1];
                    lineOffsets[i] = lineOffsets[i - 1];
                }

                lines[0] = readPrevLine(wordWrap);
                // readPrevLine leaves the stream at the start of the row it read.
                lineOffsets[0] = pageStream.position();

                firstLineOffset = lineOffsets[0];
                PageStream.seek(lastLineOffset);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Moves the rows up by one and reads the next line, from lastLineOffset, into the bottom row.
     * A search may have moved the stream since the last shown line was read.
     */
    private void scrollDown() {
        try {
            // At the end of the stream the rows stay put.
            if (lastLineOffset < PageStream.size()) {
                PageStream.seek(lastLineOffset);
                // Row 1 becomes the top, so its start is the new first offset.
                firstLineOffset = lineOffsets[1];
                for (int i = 0; i < linesShown - 1; i++) {
                    lines[i] = lines[i + 1];
                    lineOffsets[i] = lineOffsets[i + 1];
                }
                // The old end offset is where the new bottom row begins.
                lineOffsets[linesShown - 1] = lineOffsets[linesShown];
                lines[linesShown - 1] = readNextLine(wordWrap);
                lineOffsets[linesShown] = pageStream.position();

                lastLineOffset = lineOffsets[linesShown];
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Steps back linesShown rows from the top without word wrap to find a start point, then
     * refills forward with the current wrap setting. readPrevLine stops at offset 0, so near the
     * start the page begins at the file's start. Any exception leaves the rows as they were.
     */
    private void pageUp() {
        try {
            PageStream.seek(firstLineOffset);
            for (int i = 0; i < linesShown; i++) {
                readPrevLine(false);
            }
            refillLines(wordWrap);

        } catch (Exception ignored) {
        }
    }


    /**
     * Refills from the end of the last shown line.
     */
    private void pageDown() {
        try {
            if (lastLineOffset < PageStream.size()) {
                PageStream.seek(lastLineOffset);
                refillLines(wordWrap);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when no text box exists; otherwise it shows this canvas again and drops both
     * boxes.
     */
    private void closeSearch() {
        if ((inputBox == null) & (searchBox == null)) {
            return;
        }

        pellarel_2.disp.setCurrent(this);
        repaint();
        inputBox = null;
        searchBox = null;
    }

    /**
     * Paints a white background, then the rows in black at a pitch of lineHeight + 1 from
     * topMargin + 2, and the header only when headerHidden is false. A scroll bar follows on the
     * right: a track at width - 3 and a thumb on each side spanning the shown part of the stream.
     * Any exception while scaling the bar, such as a zero size, ends painting before the thumb.
     */
    public final void paint(Graphics g) {

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.setFont(font);

        for (int i = 0; i < linesShown; i++) {
            if (lines[i] != null) {
                g.drawString(lines[i], 2, topMargin + 2 + i * (lineHeight + 1), Graphics.LEFT | Graphics.TOP);
            }
        }

        if (!headerHidden) {
            g.setColor(0xFF0000);
            g.drawString(fileName, (topMargin + 16) / 2 + 2, (topMargin - lineHeight) / 2, Graphics.LEFT | Graphics.TOP);

            g.drawLine(0, topMargin - 1, width, topMargin - 1);

            g.drawLine(0, height - bottomMargin, width, height - bottomMargin);
            g.setColor(0xFF0000);
            g.drawLine(width - bottomMargin + 2, height - bottomMargin + 2,
                    width - bottomMargin + 6, height - bottomMargin + 6);

            g.drawLine(width - bottomMargin + 6, height - bottomMargin + 2,
                    width - bottomMargin + 2, height - bottomMargin + 6);

            if (truncated) {
                g.drawString("...", 3, height - lineHeight - 1, Graphics.LEFT | Graphics.TOP);
            }
        }

        g.drawLine(width - 3, topMargin, width - 3, height - bottomMargin);
        int range = height - topMargin - bottomMargin;
        int barTop = 0;
        int barBottom = 0;
        try {
            // Multiplying before dividing keeps integer precision. Example: range 320, size 1000,
            // offsets 250 and 500 give a thumb from 80 to 160.
            barTop = topMargin + (range * firstLineOffset / PageStream.size());
            barBottom = topMargin + (range * lastLineOffset / PageStream.size());

            // The end offset can reach past the visible range, so it is clamped to the bottom.
            if (barBottom > height - bottomMargin) {
                barBottom = height - bottomMargin;
            }
        } catch (Exception ex) {
            return;
        }

        g.drawLine(width - 2, barTop, width - 2, barBottom);
        g.drawLine(width - 4, barTop, width - 4, barBottom);

        if (selectionStart >= 0) {
            int markTop = selectionStart;
            int markBottom = lastLineOffset;
            // Orders the two ends so the mark is drawn top to bottom whichever comes first.
            if (markBottom < markTop) {
                int r = markTop;
                markTop = markBottom;
                markBottom = r;
            }
            try {
                markTop = topMargin + (range * markTop / PageStream.size());
                markBottom = topMargin + (range * markBottom / PageStream.size());

                if (markBottom > height - bottomMargin) {
                    markBottom = height - bottomMargin;
                }
            } catch (Exception ex) {
                return;
            }

            g.setColor(0xFF0000);
            g.drawLine(width - 2, markTop, width - 2, markBottom);
            g.drawLine(width - 4, markTop, width - 4, markBottom);
        }
    }

    /**
     * MultiME may consume the command first; only the search box is handled here. Back closes it.
     * OK with non-empty text encodes the text, searches from where showSearch left the stream, and
     * on a match refills rows, with wrap forced on, from the position the search left and closes
     * the box. With no match the box stays open; an unsupported encoding does nothing.
     */
    public final void commandAction(Command cmd, Displayable disp) {
        if (MultiME.previewCommandAction(this, cmd, disp)) {
            return;
        }
        if (disp == searchBox) {
            if (cmd == backCommand) {
                closeSearch();
                return;
            }
            searchText = searchBox.getString();
            if ((searchText.length() != 0) & (cmd == okCommand)) {
                try {
                    searchBytes = TextEncoder.encode(searchText, encoding);

                    if (PageStream.find(searchBytes)) {
                        refillLines(true);

                        closeSearch();
                    }
                    return;
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
    }


    /**
     * Raw key events are handed to MultiME's global handlers.
     */
    public void keyPressed(int key) {
        MultiME.globalKeyPressed(this, key);
    }

    public void keyRepeated(int key) {
        MultiME.globalKeyRepeated(this, key);
    }

    public void keyReleased(int key) {

        MultiME.globalKeyReleased(this, key);
    }

    /**
     * Key 1 jumps to the start and key 7 near the end. Keys 2 and 8, paired with codes -1 and -2,
     * scroll one row; keys 4 and 6, paired with -3 and -4, page. Codes -7 and -8 go back.
     */
    public void __keyPressed(int keyCode) {
        if (keyCode == KEY_NUM1) {
            // The static cursor is set directly rather than through seek, and firstLineOffset is
            // reset with it.
            PageStream.cursor = 0;
            firstLineOffset = 0;
            refillLines(wordWrap);
            repaint();
        } else if (keyCode == KEY_NUM7) {
            // Fills from 3 units before the stream's count; refillLines then updates both offsets.
            PageStream.cursor = PageStream.count - 3;
            refillLines(wordWrap);
            repaint();
        } else if (keyCode == -1 || keyCode == KEY_NUM2) {
            scrollUp();
            repaint();
        } else if (keyCode == -2 || keyCode == KEY_NUM8) {
            scrollDown();
            repaint();
        } else if (keyCode == -4 || keyCode == KEY_NUM6) {
            pageDown();
            repaint();
        } else if (keyCode == -3 || keyCode == KEY_NUM4) {
            pageUp();
            repaint();
        } else if (keyCode == -7 || keyCode == -8) {
            goBack();
        }
    }

    /**
     * Holding a scroll or page key repeats it, and holding 9 opens the search box.
     */
    public void __keyRepeated(int keyCode) {
        if (keyCode == -1 || keyCode == KEY_NUM2) {
            scrollUp();
            repaint();
        } else if (keyCode == -2 || keyCode == KEY_NUM8) {
            scrollDown();
            repaint();
        } else if (keyCode == -4 || keyCode == KEY_NUM6) {
            pageDown();
            repaint();
        } else if (keyCode == -3 || keyCode == KEY_NUM4) {
            pageUp();
            repaint();
        } else if (keyCode == KEY_NUM9) {
            showSearch();
        }
    }

    /**
     * Puts the stream at the top row so a search starts there. The box allows the current text
     * length plus maxInputLength characters with constraint 0, and its ticker shows the encoding
     * name.
     */
    private void showSearch() {
        PageStream.seek(firstLineOffset);
        searchBox = new TextBox("Search", searchText, searchText.length() + maxInputLength, 0);
        searchBox.addCommand(backCommand);
        searchBox.addCommand(okCommand);
        searchBox.setCommandListener(this);
        searchBox.setTicker(new Ticker(encoding));
        pellarel_2.disp.setCurrent(searchBox);
    }

    /**
     * Releasing 9 searches again for the last encoded text from the top row and refills the rows
     * on a match.
     */
    public void __keyReleased(int keyCode) {
        if (keyCode == KEY_NUM9) {
            PageStream.seek(firstLineOffset);
            if (PageStream.find(searchBytes)) {
                refillLines(wordWrap);
            }
            repaint();
        }
    }

    static {
        MultiME.classLoaded("en");
        maxInputLength = 2048;
    }

    /**
     * Repeats the static initializer's work.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("en");
        maxInputLength = 2048;
    }

    /**
     * Resets the static fields to zero and null; staticClinitSuperClone restores maxInputLength.
     */
    public static void staticSuperCleaningRoutine() {
        fileSize = 0;
        maxInputLength = 0;
        currentPath = null;
    }
}
