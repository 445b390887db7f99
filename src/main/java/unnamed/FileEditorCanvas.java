/*
 * Runs a file browser, a byte editor and a small menu on one full-screen canvas, all drawn into an
 * offscreen image that paint only copies to the screen. Each key goes to handleKeyEvent, which
 * picks a handler by the flags menuVisible, browsing, editorMode and menuMode, in that order, and
 * then asks for a repaint. The browser walks directories through FileHelper and, when a file is
 * chosen, reads it into the static fileData buffer that the editor draws. The editor compares the
 * page's first row, cursorRow, with the static cachedCursor to choose between redrawing the whole
 * page and redrawing only the rows around the cursor. A selection made in selection mode feeds the
 * icon bar of handleClipboardKey, which fills clipboard and calls the midlet's udalitj and
 * zamenitj.
 */
package unnamed;

import pellarel.pellarel_2;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Nearly all state is in public fields shared by the handlers below, and this canvas is passed to
 * each DisassemblyView it creates.
 */
public final class FileEditorCanvas extends Canvas implements PublicKeys {

    /**
     * Its height sets the grey header band of the browser.
     */
    private Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Path at each browser depth, each one the parent path plus the chosen entry; index 0 is the
     * empty root path.
     */
    public String[] pathNames;
    public String[] entries;
    /**
     * Full path of the file chosen last, set just before loadSelectedFile splits it.
     */
    public String currentPath;
    /**
     * Index into the three 1000-slot arrays, so browser nesting must stay below 1000.
     */
    public int depth;
    /**
     * Per-depth highlight and scroll; going up resets only the level being left, so the parent's
     * highlighted row comes back.
     */
    public int[] selectedIndex;
    public int[] scrollOffset;
    /**
     * rowIndex keeps its value after a browser draw, one past the last row drawn, and the next key
     * reads it.
     */
    public int rowY;
    public int rowIndex;
    /**
     * Y of the highlighted browser row at the last draw; the next up or down key scrolls only when
     * it lies in the matching half of the screen.
     */
    public int selectedRowY;
    /**
     * Browser rows that fit below the header, minus one.
     */
    public int visibleRows;
    public int lastRow;
    public int lineHeight;
    public int headerHeight;
    public int highlightHeight;
    /**
     * True while the file list has the keys.
     */
    public boolean browsing;
    /**
     * The header band with the path is redrawn only while this is set.
     */
    public boolean needsRedraw;
    /**
     * -1 forces the next editor draw to clear and redraw the whole page; a value equal to
     * cursorRow allows the partial redraw of the cursor rows.
     */
    public static int cachedCursor;
    /**
     * Screen row of the cursor at the last draw; the movement keys shift it so a partial redraw
     * covers the row the cursor moves to.
     */
    public int topLine;
    /**
     * During a draw, the index of the next byte to draw and the last screen row to draw.
     */
    public int lineStart;
    public int lineEnd;
    public int scrollbarY;
    /**
     * While set, the second key chain of handleEditorKey is skipped and the bytes between
     * selectionAnchor and cursor are shaded.
     */
    public boolean selectionMode;
    /**
     * The icon bar is open; it takes the keys before every other mode.
     */
    public boolean menuVisible;
    /**
     * Null until a cut or copy with a non-empty selection.
     */
    public byte[] clipboard;
    /**
     * Signed cursor minus selectionAnchor; negative when the cursor is before the anchor.
     */
    public int selectionLength;
    public int selectionAnchor;
    /**
     * Rows kept free at the bottom before moving right or down scrolls the page; 0 here.
     */
    public int bottomReserve;
    public int menuIndex;
    /**
     * Anchor offset where shading stops when the selection runs backwards, else -1.
     */
    public int selectionEdge;
    public boolean inSelection;
    public pellarel_2 midlet;
    public javax.microedition.lcdui.Graphics offscreen;
    public Image offscreenImage;
    /**
     * Bytes per row, set by applyFontAndLayout.
     */
    public int columnsPerRow;
    /**
     * X where the text column starts; -2 in text-only mode so text begins at the left edge.
     */
    public int asciiX;
    /**
     * Static, so it is shared by every instance and cleared by staticSuperCleaningRoutine.
     */
    public static byte[] fileData;
    /**
     * 1-based column and screen row of the byte being drawn.
     */
    public int colIndex;
    public int rowNumber;
    public int anchorFlags;
    /**
     * Byte offset of the cursor, from 0 up to fileData.length, where the end position is drawn as
     * a caret.
     */
    public int cursor;
    /**
     * File row shown at the top of the page.
     */
    public int cursorRow;
    /**
     * Left at 0 these pick the plain, medium font, since STYLE_PLAIN and SIZE_MEDIUM are 0 in
     * Font.
     */
    public static int fontSize;
    public static int fontStyle;
    /**
     * 0 shows hex, 1 shows decimal, 2 shows text only.
     */
    public static int viewMode;
    public static int backgroundColor;
    public static int textColor;
    public char currentChar;
    /**
     * Screen row and 1-based column of the cursor, found during the last draw.
     */
    public int cursorLine;
    public int cursorColumn;
    public int rowHeight;
    /**
     * Width of one number cell and one text cell; the same in text-only mode.
     */
    public int hexCharWidth;
    public int asciiCharWidth;
    public int rowsOnScreen;
    public boolean editorMode;
    public boolean menuMode;
    /**
     * Path of the last class file passed to ClassFileLoader.
     */
    private String loadedPath;
    /**
     * Menu row, 0 to 4.
     */
    public int menuSelection;
    private static int lastGameAction;
    private static String lastKeyName;
    public int menuLineHeight;
    /**
     * Blocks the left soft key toggle while set; this class only ever sets it false.
     */
    public boolean leftSoftKeyBlocked;

    static {
        // Reports the class load to MultiME with the tag "eu"; staticClinitSuperClone makes the
        // same call.
        MultiME.classLoaded("eu");
    }

    /**
     * Starts in the browser at the storage roots; the offscreen image and fileData must exist
     * before applyFontAndLayout, which sets the offscreen font and reads fileData.length.
     */
    public FileEditorCanvas(pellarel_2 app) throws IOException {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int[] colors = {16777215, 0, 16711680, 65280, 255};
        loadedPath = "";
        setFullScreenMode(true);
        needsRedraw = true;
        browsing = true;
        depth = 0;
        selectedIndex = new int[1000];
        scrollOffset = new int[1000];
        pathNames = new String[1000];
        selectedIndex[depth] = 0;
        scrollOffset[depth] = 0;
        pathNames[depth] = "";
        entries = FileHelper.listRoots();
        lineHeight = plainFont.getHeight();
        headerHeight = boldFont.getHeight();
        highlightHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
        // For a 320-pixel screen with header and rows 15 pixels high: (320 - 15) / 15 = 20, minus
        // 1 gives 19.
        visibleRows = (getHeight() - headerHeight) / lineHeight - 1;
        cachedCursor = -1;
        topLine = 0;
        menuVisible = false;
        selectionMode = false;
        clipboard = null;
        selectionLength = 0;
        selectionAnchor = 0;
        bottomReserve = 0;
        menuIndex = 0;
        menuMode = false;
        editorMode = false;
        leftSoftKeyBlocked = false;
        inSelection = false;
        selectionEdge = -1;
        // Placeholder bytes so the editor has something to draw before a file is opened.
        fileData = pellarel_2.getUtf8Bytes("Not chosen");
        anchorFlags = Graphics.TOP | Graphics.LEFT;
        cursor = 0;
        cursorRow = 0;
        midlet = app;
        // Every handler draws here, and paint copies the whole image to the screen.
        offscreenImage = Image.createImage(getWidth(), getHeight());
        offscreen = offscreenImage.getGraphics();
        viewMode = 2;
        applyFontAndLayout(viewMode, fontStyle, fontSize);
    }

    /**
     * Loads a class file through ClassFileLoader if needed, then shows the matching ".dis" file in
     * a DisassemblyView built on this canvas.
     */
    public final void openCurrentFile() {
        // Only for names ending in "class" that differ from the last one loaded; the
        // non-short-circuit & still evaluates both tests.
        if (!loadedPath.equals(midlet.filePrefix + midlet.fileFolder) & (midlet.fileFolder.endsWith("class"))) {
            try {
                // Set before the load, so a path whose load threw is not tried again on the next
                // call.
                loadedPath = midlet.filePrefix + midlet.fileFolder;
                new ClassFileLoader(midlet.filePrefix + midlet.fileFolder);
            } catch (Exception e) {
            }
        }
        // Runs whether or not a class was loaded just now.
        new DisassemblyView(midlet.filePrefix + midlet.fileFolder + ".dis", this);
        MultiME.out.println("midlet.path+midlet.name= " + midlet.filePrefix + midlet.fileFolder);
        cachedCursor = -1;
    }

    /**
     * Maps one upper-case hex digit to its value, so 'C' gives 12 and '7' gives 7.
     */
    public static int hexDigitValue(char c) {
        if (c == "A".charAt(0)) {
            return 10;
        }
        if (c == "B".charAt(0)) {
            return 11;
        }
        if (c == "C".charAt(0)) {
            return 12;
        }
        if (c == "D".charAt(0)) {
            return 13;
        }
        if (c == "E".charAt(0)) {
            return 14;
        }
        if (c == "F".charAt(0)) {
            return 15;
        }
        // Lower-case letters and other non-digits make Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt("" + c);
    }

    /**
     * Masks the byte to 0..255 and pads it to two upper-case digits: -1 gives "FF" and 10 gives
     * "0A".
     */
    public static String toHexByte(byte value) {
        int unsignedValue = value & 255;
        String hex = Integer.toHexString(unsignedValue).toUpperCase();
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Unsigned value padded to three digits: 7 gives "007" and -1 gives "255".
     */
    public static String toDecimalByte(byte value) {
        String dec = "" + (value & 255);
        if (dec.length() == 1) {
            dec = "00" + dec;
        }
        if (dec.length() == 2) {
            dec = "0" + dec;
        }
        return dec;
    }

    // Decodes a two-byte UTF-8 Cyrillic pair: D1 80..8F, D0 90..BF, D0 81 (Ё) and D1 91 (ё)
    public static char decodeCyrillic(byte lead, byte trail) {
        String table = "\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f"
                + "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f"
                + "\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f"
                + "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0401\u0451";
        // The table index is code - 128, so trail 128 gives index 0; the table holds 66
        // characters, indexes 0 to 65.
        int code = trail & 255;
        // Lead -48 with trail 129 becomes 192, index 64, one of the two characters at the end of
        // the table.
        if (((lead == -48 ? 1 : 0) & (code == 129 ? 1 : 0)) != 0) {
            code = 192;
        }
        // Lead -47 with trail 145 becomes 193, index 65.
        if (((lead == -47 ? 1 : 0) & (code == 145 ? 1 : 0)) != 0) {
            code = 193;
        }
        try {
            return table.charAt(code - 128);
        } catch (Exception e) {
            // A trail below 128 or above 193 gives an index outside the table; charAt throws and
            // the lead byte is returned as a char.
            return (char) lead;
        }
    }

    /**
     * Handles one key in the byte editor and redraws the page into the offscreen image; callers
     * pass 0 just to redraw. The first chain moves the cursor or changes modes, and the second,
     * skipped in selection mode, edits bytes or leaves the editor.
     */
    public final void handleEditorKey(int keyCode) {
        // Toggling either way resets the anchor to the cursor and forces a full redraw, so old
        // shading is cleared.
        if (keyCode == Canvas.KEY_STAR) {
            if (selectionMode) {
                selectionMode = false;
                cachedCursor = -1;
            } else {
                selectionMode = true;
            }
            cachedCursor = -1;
            selectionAnchor = cursor;
        } else if (keyCode == Canvas.KEY_NUM0) {
            // Cycles 0, 1, 2, 0 and lays out the page again, which also forces a full redraw.
            viewMode = viewMode + 1;
            if (viewMode > 2) {
                viewMode = 0;
            }
            applyFontAndLayout(viewMode, fontStyle, fontSize);
        } else if (((keyCode == -3 ? 1 : 0) | (keyCode == Canvas.KEY_NUM4 ? 1 : 0)) != 0) {
            // Leaving column 1 moves onto the row above; at the top screen row that also moves the
            // page up one row.
            cursor = cursor - 1;
            if (cursorColumn == 1) {
                topLine = topLine - 1;
            }
            if (((cursorLine == 0 ? 1 : 0) & (cursorColumn == 1 ? 1 : 0)) != 0) {
                cursorRow = cursorRow - 1;
                topLine = topLine - 1;
            }
        } else if (((keyCode == -4 ? 1 : 0) | (keyCode == Canvas.KEY_NUM6 ? 1 : 0)) != 0) {
            // At the last usable row and last column the page scrolls down one row.
            cursor = cursor + 1;
            if (((cursorLine >= rowsOnScreen - 1 - bottomReserve ? 1 : 0) & (cursorColumn == columnsPerRow ? 1 : 0)) != 0) {
                cursorRow = cursorRow + 1;
                topLine = topLine + 1;
            }
        } else if (keyCode == Canvas.KEY_NUM8) {
            // Down one row; topLine follows so the partial redraw covers the new row.
            cursor = cursor + columnsPerRow;
            if (cursorLine >= rowsOnScreen - 1 - bottomReserve) {
                cursorRow = cursorRow + 1;
            }
            topLine = topLine + 1;
        } else if (keyCode == Canvas.KEY_NUM2) {
            cursor = cursor - columnsPerRow;
            if (cursorLine == 0) {
                cursorRow = cursorRow - 1;
            }
            topLine = topLine - 1;
        } else if (keyCode == -2) {
            cachedCursor = -1;
            // Pages down; with 16 columns, 20 rows and a 300-byte file, cursorRow 0 becomes 20,
            // and 16 * 20 = 320 exceeds 300, so it goes back to 0.
            cursor = cursor + rowsOnScreen * columnsPerRow;
            cursorRow = cursorRow + rowsOnScreen;
            if (columnsPerRow * cursorRow > fileData.length) {
                cursorRow = cursorRow - rowsOnScreen;
            }
        } else if (keyCode == -1) {
            cachedCursor = -1;
            cursor = cursor - rowsOnScreen * columnsPerRow;
            cursorRow = cursorRow - rowsOnScreen;
        } else if (keyCode == Canvas.KEY_NUM7) {
            // Passes "Oznac" and a digit to midlet.Sprav, as the keys 3, 1 and 9 do below.
            midlet.Sprav("Oznac", "6");
        } else if (((keyCode == Canvas.KEY_NUM5 ? 1 : 0) | (keyCode == -5 ? 1 : 0)) != 0) {
            // Outside selection mode this reads the string at the cursor and opens the midlet's
            // "Menu"; in selection mode it opens the icon bar.
            if (!selectionMode) {
                midlet.readStringAtCursor();
                midlet.Sprav("Menu", "");
            } else {
                handleClipboardKey(0);
            }
        }
        if (selectionMode) {
            // Clearing the key and key name makes every test in the next chain fail, including the
            // "Start" name test.
            keyCode = 0;
            lastGameAction = 0;
            lastKeyName = "";
        }
        if (keyCode == -10 | lastKeyName.equals("Start")) {
            // Key -10, or a key named "Start", calls midlet.dobavitj at the cursor with a count of
            // 1.
            midlet.dobavitj(cursor, 1);
        } else if (keyCode == -8) {
            midlet.udalitj(cursor, 1);
        } else if (keyCode == -7) {
            // Back to the browser; handleBrowserKey(0) redraws the list without moving.
            needsRedraw = true;
            browsing = true;
            editorMode = false;
            cachedCursor = -1;
            handleBrowserKey(0);
            return;
        } else if (keyCode == Canvas.KEY_NUM3) {
            midlet.Sprav("Oznac", "0");
        } else if (keyCode == Canvas.KEY_NUM1) {
            midlet.Sprav("Oznac", "2");
        } else if (keyCode == Canvas.KEY_NUM9) {
            midlet.Sprav("Oznac", "7");
        } else if (((keyCode == Canvas.KEY_POUND ? 1 : 0) & (midlet.matchCount > 0 ? 1 : 0)) != 0) {
            midlet.findBytes(midlet.searchBytes);
        }
        try {
            // Keeps the cursor within 0..fileData.length and the page row at 0 or more before
            // drawing.
            if (cursor < 0) {
                cursor = 0;
            }
            if (cursor > fileData.length) {
                cursor = fileData.length;
            }
            if (cursorRow < 0) {
                cursorRow = 0;
            }
            if (cachedCursor == cursorRow) {
                // Same page: only redraw the rows around the cursor
                boolean includeRowAbove = true;
                if (topLine < 1) {
                    topLine = 0;
                    includeRowAbove = false;
                }
                // Starts one row above the cursor row unless it is row 0, so two or three rows are
                // cleared and redrawn.
                rowNumber = topLine - (includeRowAbove ? 1 : 0);
                // With 16 columns, cursorRow 4 and rowNumber 2, drawing starts at byte 16 * (4 +
                // 2) = 96.
                lineStart = columnsPerRow * (cursorRow + rowNumber);
                lineEnd = topLine + 1;
                offscreen.setColor(backgroundColor);
                offscreen.fillRect(0, rowNumber * rowHeight, getWidth(), rowHeight * (2 + (includeRowAbove ? 1 : 0)));
            } else {
                try {
                    // With cursor 50, height 320 and 101 bytes, the mark sits at 50 * 320 / 100 =
                    // 160; a one-byte file divides by zero and the catch sets 0.
                    scrollbarY = (int) Math.ceil(cursor * getHeight() / (fileData.length - 1));
                } catch (Exception e) {
                    scrollbarY = 0;
                }
                // Full redraw from the page's first byte through screen rows 0 to rowsOnScreen,
                // recording cursorRow as the cached page.
                lineStart = columnsPerRow * cursorRow;
                lineEnd = rowsOnScreen;
                cachedCursor = cursorRow;
                rowNumber = 0;
                fillBackground(backgroundColor);
            }
            if (selectionMode) {
                selectionLength = cursor - selectionAnchor;
                inSelection = true;
                // Shading starts at the lower of cursor and anchor; a backward selection stops at
                // the anchor and a forward one stops at the cursor.
                selectionEdge = selectionLength < 0 ? selectionAnchor : -1;
            }
            colIndex = 0;
            offscreen.setColor(textColor);
            while (true) {
                // Past the last byte: if the cursor is at the end, a caret is drawn after the last
                // drawn cell and the next draw is forced to be full.
                if (lineStart > fileData.length - 1) {
                    if (lineStart == cursor) {
                        offscreen.setColor(255, 0, 0);
                        offscreen.fillRect(asciiX + 2 + colIndex * asciiCharWidth, rowNumber * rowHeight, 1, rowHeight);
                        topLine = rowNumber;
                        cachedCursor = -1;
                    }
                    break;
                }
                // Columns run 1..columnsPerRow, so the first byte of each row moves to the next
                // screen row.
                colIndex = colIndex + 1;
                if (colIndex > columnsPerRow) {
                    colIndex = 1;
                    rowNumber = rowNumber + 1;
                }
                // Records the cursor's screen place for the movement keys of the next call.
                if (lineStart == cursor) {
                    cursorLine = rowNumber;
                    cursorColumn = colIndex;
                    topLine = rowNumber;
                }
                if (rowNumber > lineEnd) {
                    break;
                }
                offscreen.setColor(textColor);
                if (selectionMode) {
                    int hasZeroSelection = selectionLength == 0 ? 1 : 0;
                    // An empty selection shows a one-pixel caret in each visible column instead of
                    // shading.
                    if ((hasZeroSelection & (lineStart == cursor ? 1 : 0)) != 0) {
                        offscreen.setColor(255, 0, 0);
                        if (viewMode != 2) {
                            offscreen.fillRect((colIndex - 1) * hexCharWidth, rowNumber * rowHeight, 1, rowHeight);
                        }
                        offscreen.fillRect(asciiX + 2 + (colIndex - 1) * asciiCharWidth, rowNumber * rowHeight, 1, rowHeight);
                    }
                    if (selectionLength != 0) {
                        if (selectionLength >= 1 && lineStart == cursor) {
                            inSelection = false;
                        }
                        if (((lineStart == selectionEdge) & (selectionLength < 0))) {
                            inSelection = false;
                        }
                        // With anchor 10 and cursor 14, bytes 10 to 13 are shaded and byte 14
                        // switches shading off.
                        if (inSelection & (lineStart >= cursor | lineStart >= selectionAnchor)) {
                            offscreen.setColor(128, 128, 128);
                            if (viewMode != 2) {
                                offscreen.fillRect((colIndex - 1) * hexCharWidth, rowNumber * rowHeight, hexCharWidth, rowHeight);
                            }
                            offscreen.fillRect(asciiX + 2 + (colIndex - 1) * asciiCharWidth, rowNumber * rowHeight, asciiCharWidth, rowHeight);
                        }
                    }
                    offscreen.setColor(textColor);
                } else if ((lineStart == cursor | inSelection & lineStart >= cursor) & !selectionMode) {
                    if (inSelection) {
                        offscreen.setColor(255, 0, 0);
                    }
                    if (lineStart == selectionEdge) {
                        inSelection = false;
                    }
                    if (viewMode != 2) {
                        offscreen.fillRect((colIndex - 1) * hexCharWidth, rowNumber * rowHeight, hexCharWidth, rowHeight);
                    }
                    offscreen.fillRect(asciiX + 2 + (colIndex - 1) * asciiCharWidth, rowNumber * rowHeight, asciiCharWidth, rowHeight);
                    offscreen.setColor(backgroundColor);
                }
                if (viewMode != 2) {
                    // View mode 1 shows three decimal digits, view mode 0 two hex digits.
                    String hexChar = viewMode == 1 ? toDecimalByte(fileData[lineStart]) : toHexByte(fileData[lineStart]);
                    offscreen.drawString("" + hexChar, (colIndex - 1) * hexCharWidth, rowNumber * rowHeight, anchorFlags);
                }
                // Bytes -48 and -47 start a two-byte sequence, so the next byte is read as well;
                // as the last byte of the file such a byte is drawn as it is.
                if (((fileData[lineStart] == -48 ? 1 : 0) | (fileData[lineStart] == -47 ? 1 : 0)) != 0 && lineStart + 1 < fileData.length) {
                    // The decoded letter shows only in the lead byte's cell; the next byte still
                    // gets its own cell on the following pass.
                    currentChar = decodeCyrillic(fileData[lineStart], fileData[lineStart + 1]);
                } else {
                    currentChar = (char) fileData[lineStart];
                }
                offscreen.drawString("" + currentChar, asciiX + 2 + (colIndex - 1) * asciiCharWidth, rowNumber * rowHeight, anchorFlags);
                lineStart = lineStart + 1;
            }
            // Reset so shading starts fresh on the next draw.
            inSelection = false;
            if (viewMode != 2) {
                offscreen.setColor(255, 0, 0);
                // Line between the number column and the text column.
                offscreen.drawLine(asciiX, 0, asciiX, getHeight());
            }
            if (selectionMode) {
                offscreen.setColor(255, 0, 0);
                offscreen.fillRect(0, getHeight() - Initializer.footerHeight, getWidth(), rowHeight);
                offscreen.setColor(255, 255, 255);
                // The range is printed from the lower offset, with the length as a positive
                // number.
                String selectionText = "From" + selectionAnchor + " до ";
                String selectionInfo = selectionText + cursor + " = " + (cursor - selectionAnchor);
                if (selectionLength < 0) {
                    selectionText = "From" + cursor + " до ";
                    selectionInfo = selectionText + selectionAnchor + " = " + (selectionAnchor - cursor);
                }
                Initializer.drawText(offscreen, selectionInfo, 0, getHeight() - Initializer.footerHeight);
            }
            offscreen.setColor(0, 0, 255);
            offscreen.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
            // Scrollbar on the right edge with a 4-pixel mark at scrollbarY.
            offscreen.fillRect(getWidth() - 2, scrollbarY - 2, 2, 4);
            if (((keyCode == Canvas.KEY_POUND ? 1 : 0) & (midlet.matchCount == 0 ? 1 : 0)) != 0) {
                showMessage("Not found", 16711680);
            }
        } catch (ArrayIndexOutOfBoundsException error) {
            // An index error is printed and the page stays as far as it was drawn.
            error.printStackTrace();
        }
    }

    /**
     * Draws the menu, moves its selection for up and down keys, and runs the chosen entry for the
     * select keys.
     */
    private void drawMenu(int keyCode, String keyName) {
        offscreen.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        menuLineHeight = offscreen.getFont().getHeight();
        fillBackground(7303167);
        offscreen.setColor(255, 255, 255);
        drawShadowedString("Back", 2, getHeight() - menuLineHeight - 2, Graphics.TOP | Graphics.LEFT);
        // The position is shown 1-based in decimal and hex: cursor 255 shows "256 (100)".
        offscreen.drawString("Role: " + (cursor + 1) + " (" + Integer.toHexString(cursor + 1).toUpperCase() + ")", 2, menuLineHeight * 7, Graphics.TOP | Graphics.LEFT);
        // Selection wraps: up from 0 goes to 4, down from 4 goes to 0.
        if (((keyCode == -1 ? 1 : 0) | (keyCode == Canvas.KEY_NUM2 ? 1 : 0)) != 0) {
            menuSelection = menuSelection - 1;
            if (menuSelection < 0) {
                menuSelection = 4;
            }
        } else if (((keyCode == -2 ? 1 : 0) | (keyCode == Canvas.KEY_NUM8 ? 1 : 0)) != 0) {
            menuSelection = menuSelection + 1;
            if (menuSelection > 4) {
                menuSelection = 0;
            }
        }
        String[] menuTitles = {"Save", "Save as", "Save Buffer", "Options", "Exit"};
        int rowY = 2;
        for (int i = 0; i < 5; i = i + 1) {
            offscreen.setColor(255, 255, 255);
            drawShadowedString(menuTitles[i], 2, rowY, Graphics.TOP | Graphics.LEFT);
            if (menuSelection == i) {
                // The selected row gets a bar in the current color with its title drawn over it in
                // black.
                offscreen.fillRect(2, rowY, getWidth() - 4, menuLineHeight);
                offscreen.setColor(0, 0, 0);
                offscreen.drawString(menuTitles[i], 2, rowY, Graphics.TOP | Graphics.LEFT);
            }
            rowY = rowY + menuLineHeight;
        }
        offscreen.setColor(255, 0, 0);
        offscreen.drawString("" + midlet.fileFolder, 2, menuLineHeight * 5, Graphics.TOP | Graphics.LEFT);
        offscreen.drawString("Size:" + fileData.length + " б", 2, menuLineHeight * 6, Graphics.TOP | Graphics.LEFT);
        // A collection is requested before the memory figures are read.
        Runtime.getRuntime().gc();
        offscreen.drawString("Busy: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()), 2, menuLineHeight * 8, Graphics.TOP | Graphics.LEFT);
        offscreen.drawString("Free/Total:", 2, menuLineHeight * 9, Graphics.TOP | Graphics.LEFT);
        offscreen.drawString("" + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory(), 2, menuLineHeight * 10, Graphics.TOP | Graphics.LEFT);
        offscreen.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        if (((keyCode == -5 ? 1 : 0) | (keyCode == Canvas.KEY_NUM5 ? 1 : 0)) != 0) {
            if (menuSelection == 0) {
                if (midlet.fileFolder != "") {
                    String saveMessage = "File saved!";
                    // Saves fileData under the current name; the message reports overwrite or
                    // failure from FileHelper.
                    if (FileHelper.fileExists(midlet.filePrefix + midlet.fileFolder) && FileHelper.isDirectory(midlet.filePrefix + midlet.fileFolder)) {
                        saveMessage = "Overwrite!";
                    }
                    if (!FileHelper.saveFile(midlet.filePrefix + midlet.fileFolder, fileData)) {
                        saveMessage = "Mistake!";
                    }
                    showMessage(saveMessage, 16711680);
                }
            } else if (menuSelection == 1) {
                if (midlet.fileFolder != "") {
                    // The name box holds up to 30 characters, and its save and back commands go to
                    // the midlet as listener.
                    midlet.inputBox = new TextBox("New name", "" + midlet.fileFolder, 30, TextField.ANY);
                    midlet.inputBox.addCommand(midlet.saveCommand);
                    midlet.inputBox.addCommand(midlet.backCommand);
                    midlet.inputBox.setCommandListener(midlet);
                    pellarel_2.disp.setCurrent(midlet.inputBox);
                }
            } else if (menuSelection == 2) {
                try {
                    if (clipboard != null) {
                        String saveMessage = "File saved!";
                        // The clipboard goes to the same folder with "buf_" before the name, so
                        // "a.bin" becomes "buf_a.bin".
                        if (FileHelper.fileExists(midlet.filePrefix + "buf_" + midlet.fileFolder) && FileHelper.isDirectory(midlet.filePrefix + "buf_" + midlet.fileFolder)) {
                            saveMessage = "Overwrite!";
                        }
                        if (!FileHelper.saveFile(midlet.filePrefix + "buf_" + midlet.fileFolder, clipboard)) {
                            saveMessage = "Mistake!";
                        }
                        showMessage(saveMessage, 16711680);
                    } else {
                        showMessage("The buffer is empty!", 16711680);
                    }
                } catch (Exception e) {
                }
            } else if (menuSelection == 3) {
                // Options returns to editor mode with a forced full redraw and calls midlet.Sprav
                // with "n".
                editorMode = true;
                menuMode = false;
                cachedCursor = -1;
                midlet.Sprav("n");
            } else if (menuSelection == 4) {
                exitApp();
            }
        }
    }

    /**
     * Draws the message centered in the clip area on a box of the given color; the next editor
     * draw is forced to be full, which clears the box.
     */
    public final void showMessage(String message, int color) {
        Font font = offscreen.getFont();
        offscreen.setColor(color);
        offscreen.fillRect(offscreen.getClipWidth() / 2 - font.stringWidth(message) / 2, offscreen.getClipHeight() / 2 - font.getHeight() / 2, font.stringWidth(message), font.getHeight());
        offscreen.setColor(255, 255, 255);
        offscreen.drawString(message, offscreen.getClipWidth() / 2 - font.stringWidth(message) / 2, offscreen.getClipHeight() / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        cachedCursor = -1;
    }

    private void fillBackground(int color) {
        offscreen.setColor(color);
        offscreen.fillRect(0, 0, getWidth(), getHeight());
    }

    private void exitApp() {
        try {
            // A failure in destroyApp is ignored so notifyDestroyed still runs.
            midlet.destroyApp(true);
        } catch (Exception e) {
        }
        midlet.notifyDestroyed();
    }
    /**
     * Both hand the key to MultiME with this canvas; __keyPressed and __keyRepeated feed
     * handleKeyEvent, so a held key repeats its action.
     */
    public void keyRepeated(int keyCode) { MultiME.globalKeyRepeated(this, keyCode); }
    public void keyPressed(int keyCode) { MultiME.globalKeyPressed(this, keyCode); }
    private void handleKeyEvent(int keyCode) {
        try {
            // getGameAction throws on an invalid key code, so -999 and an empty name are used
            // then.
            lastGameAction = getGameAction(keyCode);
        } catch (Exception e) {
            lastGameAction = -999;
        }
        try {
            lastKeyName = getKeyName(keyCode);
        } catch (Exception e) {
            lastKeyName = "";
        }
        // Left soft key toggles between the editor and the menu
        if (!leftSoftKeyBlocked && keyCode == -6) {
            if (editorMode) {
                menuMode = true;
                editorMode = false;
                // Draws the menu at once; the dispatch below calls drawMenu again with the soft
                // key, which matches none of its keys.
                drawMenu(0, "");
            } else if (menuMode) {
                editorMode = true;
                menuMode = false;
                cachedCursor = -1;
                // The dispatch below then redraws the page through handleEditorKey.
                applyFontAndLayout(viewMode, fontStyle, fontSize);
            }
        }
        // Only one handler runs, chosen in this order.
        if (menuVisible) {
            handleClipboardKey(keyCode);
        } else if (browsing) {
            handleBrowserKey(keyCode);
        } else if (editorMode) {
            handleEditorKey(keyCode);
        } else if (menuMode) {
            drawMenu(keyCode, lastKeyName);
        }
        repaint();
    }
    /**
     * Copies the finished offscreen image; no drawing happens here.
     */
    public final void paint(Graphics graphics) {
        graphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sets the editor font and works out cell widths, bytes per row, the text column's x and rows
     * per screen, then forces a full redraw.
     */
    public final void applyFontAndLayout(int mode, int style, int size) {
        rowsOnScreen = 0;
        offscreen.setFont(Font.getFont(Font.FACE_PROPORTIONAL, style, size));
        String hexText = "4D";
        if (size == 8) {
            hexText = "4D";
        }
        // Decimal cells are measured with three digits, hex cells with two.
        if (mode == 1) {
            hexText = "255";
        }
        Font font = offscreen.getFont();
        rowHeight = font.getHeight();
        hexCharWidth = font.stringWidth("" + hexText);
        asciiCharWidth = font.stringWidth("W");
        columnsPerRow = getWidth() - 1;
        if (viewMode == 2) {
            hexCharWidth = asciiCharWidth;
            // Text-only: one "W"-wide cell per byte across the width minus one.
            columnsPerRow = columnsPerRow / hexCharWidth;
            asciiX = -2;
        } else {
            // Starts from half the number cells that fit and adds one per pass while the number
            // and text columns would reach the screen width; with width 240, cell 14 and text 8:
            // 239 / 14 = 17, halved to 8, one pass gives 9 columns and asciiX 126.
            columnsPerRow = columnsPerRow / hexCharWidth;
            columnsPerRow = columnsPerRow / 2;
            do {
                asciiX = hexCharWidth * columnsPerRow;
                columnsPerRow = columnsPerRow + 1;
            } while (getWidth() <= asciiX + 2 + columnsPerRow * asciiCharWidth);

            asciiX = hexCharWidth * columnsPerRow;
        }
        rowsOnScreen = getHeight() / rowHeight;
        cachedCursor = -1;
        if (fileData.length > rowsOnScreen * columnsPerRow) {
            // If the file spans more than one page, the page moves to the cursor's row: cursor 100
            // with 9 columns gives row 11 by integer division.
            cursorRow = (int) Math.ceil((float) (cursor / columnsPerRow));
        }
    }

    /**
     * Draws a black copy one pixel down and right, restores the color and draws the text over it.
     */
    private void drawShadowedString(String text, int x, int y, int anchor) {
        int oldColor = offscreen.getColor();
        offscreen.setColor(0, 0, 0);
        offscreen.drawString(text, x + 1, y + 1, anchor);
        offscreen.setColor(oldColor);
        offscreen.drawString(text, x, y, anchor);
    }

    /**
     * Opens or updates the icon bar of selection actions at the bottom, moves its choice with left
     * and right, and on a select key runs the chosen action on the selection and clipboard.
     */
    private void handleClipboardKey(int keyCode) {
        int iconBaseY;
        menuVisible = true;
        editorMode = false;
        String[] iconNames = {"Cut", "Copy", "Insert", "Remove", "+Буфер", "Edit"};
        // The action uses the selection's size whatever its direction; anchor 14 with cursor 10
        // gives 4.
        int selectionCount = Math.abs(selectionLength);
        // Choice wraps between 0 and 5.
        if (((keyCode == -3 ? 1 : 0) | (keyCode == Canvas.KEY_NUM4 ? 1 : 0)) != 0) {
            menuIndex = menuIndex - 1;
            if (menuIndex < 0) {
                menuIndex = 5;
            }
        }
        if (((keyCode == -4 ? 1 : 0) | (keyCode == Canvas.KEY_NUM6 ? 1 : 0)) != 0) {
            menuIndex = menuIndex + 1;
            if (menuIndex >= 6) {
                menuIndex = 0;
            }
        }
        iconBaseY = getHeight() - Initializer.footerHeight - 18;
        offscreen.setColor(255, 255, 255);
        // 108 pixels covers six icons at 18 pixels each.
        offscreen.fillRect(0, iconBaseY - 9, 108, 27);
        for (int i = 0; i < 6; i = i + 1) {
            Loader.drawTile(offscreen, i, i * 18 + 1, iconBaseY + 1);
            if (menuIndex == i) {
                offscreen.setColor(255, 255, 255);
                offscreen.fillRect(i * 18 - 1, iconBaseY - 1, 16, 19);
                offscreen.setColor(0, 0, 255);
                offscreen.drawRect(i * 18, iconBaseY - 1, 16, 18);
                // The chosen icon is drawn again one pixel higher inside a framed white box.
                Loader.drawTile(offscreen, i, i * 18 + 1, iconBaseY);
            }
        }
        Initializer.drawText(offscreen, iconNames[menuIndex], 3, iconBaseY - 8);
        if (((keyCode == Canvas.KEY_NUM5 ? 1 : 0) | (keyCode == -5 ? 1 : 0)) != 0) {
            // Cut: a forward selection starts at the anchor, so with anchor 10 and cursor 14 bytes
            // 10 to 13 are copied, then midlet.udalitj is called at 10 with a count of 4.
            if (((menuIndex == 0 ? 1 : 0) & (selectionCount > 0 ? 1 : 0)) != 0) {
                clipboard = new byte[selectionCount];
                if (selectionLength > 0) {
                    cursor = selectionAnchor;
                }
                try {
                    for (int i = cursor; i < clipboard.length + cursor; i = i + 1) {
                        clipboard[i - cursor] = fileData[i];
                    }
                } catch (Exception e) {
                    MultiME.out.println("virezatj " + e);
                }
                midlet.udalitj(cursor, selectionCount);
                selectionLength = 0;
                selectionAnchor = cursor;
            }
            // Copy: the same copy without calling udalitj.
            if (((menuIndex == 1 ? 1 : 0) & (selectionCount > 0 ? 1 : 0)) != 0) {
                clipboard = new byte[selectionCount];
                if (selectionLength > 0) {
                    cursor = selectionAnchor;
                }
                try {
                    for (int i = cursor; i < clipboard.length + cursor; i = i + 1) {
                        clipboard[i - cursor] = fileData[i];
                    }
                } catch (Exception e) {
                    MultiME.out.println("kopirovatj " + e);
                }
                selectionAnchor = cursor;
            }
            // Insert: calls midlet.zamenitj at the selection start with the selection's size, or 0
            // with no selection, passing the clipboard.
            if (menuIndex == 2) {
                if (selectionLength > 0) {
                    cursor = selectionAnchor;
                }
                if (selectionLength != 0) {
                    try {
                        midlet.zamenitj(cursor, selectionCount, clipboard);
                    } catch (Exception e) {
                        MultiME.out.println("vstavitj1 " + e);
                    }
                } else {
                    try {
                        midlet.zamenitj(cursor, 0, clipboard);
                    } catch (Exception e) {
                        MultiME.out.println("vstavitj2 " + e);
                    }
                }
                selectionAnchor = cursor;
            }
            // Remove: calls midlet.udalitj on the selection without touching the clipboard.
            if (((menuIndex == 3 ? 1 : 0) & (selectionCount > 0 ? 1 : 0)) != 0) {
                if (selectionLength > 0) {
                    cursor = selectionAnchor;
                }
                midlet.udalitj(cursor, selectionCount);
                selectionLength = 0;
                selectionAnchor = cursor;
            }
            // Appends the selection to a non-empty clipboard; with clipboard 3 bytes and selection
            // 4, merged holds 7.
            if (((menuIndex == 4 ? 1 : 0) & (selectionCount > 0 ? 1 : 0) & (clipboard != null ? 1 : 0)) != 0) {
                MultiME.out.println("+ Bufer ");
                byte[] selectionSnapshot = new byte[selectionCount];
                if (selectionLength > 0) {
                    cursor = selectionAnchor;
                }
                for (int i = cursor; i < selectionSnapshot.length + cursor; i = i + 1) {
                    selectionSnapshot[i - cursor] = fileData[i];
                }
                // Append the current selection to the clipboard contents
                byte[] merged = new byte[clipboard.length + selectionSnapshot.length];
                try {
                    int snapshotIndex = 0;
                    for (int i = 0; i < merged.length; i = i + 1) {
                        if (i < clipboard.length) {
                            merged[i] = clipboard[i];
                        } else {
                            merged[i] = selectionSnapshot[snapshotIndex];
                            snapshotIndex = snapshotIndex + 1;
                        }
                    }
                } catch (Exception e) {
                    MultiME.out.println("buf1 " + e);
                }
                clipboard = null;
                clipboard = merged;
                selectionAnchor = cursor;
                // Returns with the icon bar still open and selection mode still on.
                return;
            }
            // Every other select closes the icon bar, leaves selection mode and redraws the page.
            menuVisible = false;
            editorMode = true;
            selectionMode = false;
            applyFontAndLayout(viewMode, fontStyle, fontSize);
            cachedCursor = -1;
            handleEditorKey(0);
        }
    }

    /**
     * Moves through the file list, enters or leaves directories, and redraws the list into the
     * offscreen image.
     */
    public final void handleBrowserKey(int keyCode) {
        cachedCursor = 0;
        if (((keyCode == -1 ? 1 : 0) | (keyCode == Canvas.KEY_NUM2 ? 1 : 0)) != 0) {
            selectedIndex[depth] = selectedIndex[depth] - 1;
            if (selectedIndex[depth] < 0) {
                // Up from the first entry wraps to the last, scrolled so the last page shows; a
                // negative offset is clamped to 0 below.
                selectedIndex[depth] = entries.length - 1;
                scrollOffset[depth] = entries.length - 1 - visibleRows;
            }
            // Scrolls up only while the highlight sits in the upper half.
            if (((selectedRowY < getHeight() / 2 ? 1 : 0) & (rowIndex - visibleRows != 1 ? 1 : 0)) != 0) {
                scrollOffset[depth] = scrollOffset[depth] - 1;
            }
            if (scrollOffset[depth] < 0) {
                scrollOffset[depth] = 0;
            }
        } else if (((keyCode == -2 ? 1 : 0) | (keyCode == Canvas.KEY_NUM8 ? 1 : 0)) != 0) {
            selectedIndex[depth] = selectedIndex[depth] + 1;
            if (selectedIndex[depth] > entries.length - 1) {
                selectedIndex[depth] = 0;
                scrollOffset[depth] = 0;
            }
            // Scrolls down only with the highlight in the lower half and more entries after the
            // last row drawn.
            if (((selectedRowY > getHeight() / 2 ? 1 : 0) & (rowIndex < entries.length ? 1 : 0)) != 0) {
                scrollOffset[depth] = scrollOffset[depth] + 1;
            }
        } else if (((keyCode == -5 ? 1 : 0) | (keyCode == Canvas.KEY_NUM5 ? 1 : 0)) != 0) {
            needsRedraw = true;
            depth++;
            // The new level's path is the parent path plus the chosen entry name.
            pathNames[depth] = pathNames[depth - 1] + entries[selectedIndex[depth - 1]];
            // Entries without a trailing slash are files
            if (pathNames[depth].charAt(pathNames[depth].length() - 1) != '/') {
                currentPath = null;
                currentPath = pathNames[depth];
                depth--;
                loadSelectedFile();
                return;
            }
            entries = null;
            entries = FileHelper.listDirectory(pathNames[depth], true);
        } else if (((keyCode == -3 ? 1 : 0) | (keyCode == Canvas.KEY_NUM4 ? 1 : 0) | (keyCode == -11 ? 1 : 0)) != 0) {
            needsRedraw = true;
            scrollOffset[depth] = 0;
            selectedIndex[depth] = 0;
            depth--;
            // Going back from the roots leaves the browser for the editor with the current
            // fileData.
            if (depth == -1) {
                depth = 0;
                browsing = false;
                editorMode = true;
                cachedCursor = -1;
            }
            if (depth == 0) {
                entries = null;
                entries = FileHelper.listRoots();
            } else {
                entries = null;
                entries = FileHelper.listDirectory(pathNames[depth], true);
            }
        }
        offscreen.setColor(2096927);
        // Clears the list area below the header each time.
        offscreen.fillRect(0, headerHeight, getWidth(), getHeight());
        if (needsRedraw) {
            offscreen.setFont(boldFont);
            offscreen.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            offscreen.setColor(128, 128, 128);
            offscreen.fillRect(0, 0, getWidth(), boldFont.getHeight());
            offscreen.setColor(2096927);
            // Path right-aligned in the header, with a leading "/".
            offscreen.drawString("/" + pathNames[depth] + " ", getWidth() - 1, 1, Graphics.TOP | Graphics.RIGHT);
            repaint(0, 0, getWidth(), headerHeight);
            needsRedraw = false;
            offscreen.setFont(Font.getFont(Font.FACE_PROPORTIONAL, fontStyle, fontSize));
        }
        rowY = headerHeight;
        lastRow = visibleRows;
        // Draws at most visibleRows + 1 rows, fewer for short lists.
        if (lastRow > entries.length - 1) {
            lastRow = entries.length - 1;
        }
        rowIndex = scrollOffset[depth];
        while (rowIndex <= lastRow + scrollOffset[depth]) {
            offscreen.setFont(plainFont);
            offscreen.setColor(327935);
            offscreen.drawString("" + entries[rowIndex], 2, rowY, Graphics.TOP | Graphics.LEFT);
            if (rowIndex == selectedIndex[depth]) {
                try {
                    // With 300 pixels below the header, row 5 of 11 entries puts the mark at 300 *
                    // 5 / 10 = 150; a single entry divides by zero and the catch sets 0.
                    scrollbarY = (int) Math.ceil((getHeight() - headerHeight) * rowIndex / (entries.length - 1));
                } catch (Exception e) {
                    scrollbarY = 0;
                }
                selectedRowY = rowY;
                offscreen.setColor(16776960);
                offscreen.fillRect(0, rowY, getWidth(), highlightHeight);
                offscreen.setColor(255);
                offscreen.fillRect(1, rowY + 1, getWidth() - 3, highlightHeight - 2);
                offscreen.setColor(16777215);
                offscreen.drawString("" + entries[rowIndex], 2, rowY, Graphics.TOP | Graphics.LEFT);
                // The highlighted row uses the taller font height, so the rows after it move down
                // by the difference.
                rowY = rowY + (highlightHeight - lineHeight);
            }
            rowY = rowY + lineHeight;
            rowIndex = rowIndex + 1;
        }
        offscreen.setColor(255);
        offscreen.drawLine(getWidth() - 1, headerHeight, getWidth() - 1, getHeight());
        offscreen.fillRect(getWidth() - 2, headerHeight + scrollbarY, 2, 4);
    }

    /**
     * Splits the chosen path into folder and name for the midlet, reads the file into fileData and
     * shows it.
     */
    private void loadSelectedFile() {
        cursor = 0;
        cursorRow = 0;
        cachedCursor = -1;
        midlet.filePrefix = pathNames[depth];
        midlet.fileFolder = "";
        // With folder "root/dir/" and path "root/dir/a.bin", fileFolder becomes "a.bin".
        for (int i = midlet.filePrefix.length(); i < currentPath.length(); i = i + 1) {
            midlet.fileFolder = midlet.fileFolder + currentPath.charAt(i);
        }
        fileData = FileHelper.readFile(currentPath);
        browsing = false;
        editorMode = true;
        cachedCursor = -1;
        // Names ending in "dis" open in a DisassemblyView instead of the byte editor.
        if (midlet.fileFolder.endsWith("dis")) {
            new DisassemblyView(midlet.filePrefix + midlet.fileFolder, this);
            return;
        }
        // Draws the first page of the file.
        handleEditorKey(0);
    }

    public static void staticClinitSuperClone() { MultiME.classLoaded("eu"); }

    public void __keyPressed(int keyCode) {
        handleKeyEvent(keyCode);
    }

    public void __keyRepeated(int keyCode) {
        handleKeyEvent(keyCode);
    }

    public void keyReleased(int keyCode) { MultiME.globalKeyReleased(this, keyCode); }

    public void __keyReleased(int keyCode) { }

    /**
     * Resets the static state; fileData is null afterwards, so a file must be loaded before any
     * editor draw, as the drawing reads fileData.length.
     */
    public static void staticSuperCleaningRoutine() {
        cachedCursor = 0;
        fileData = null;
        fontSize = 0;
        fontStyle = 0;
        viewMode = 0;
        backgroundColor = 0;
        textColor = 0;
        lastGameAction = 0;
        lastKeyName = null;
    }
}
