/*
 * Drives a byte editor for a MIDlet run under MultiME, editing the static array
 * FileEditorCanvas.fileData at the editor's cursor through a menu, input boxes and forms. startApp
 * builds the menu list and the editor; Sprav("Menu") shows the list, and choosing an entry calls
 * Sprav with that entry's label, which selects the entry and shows a box or form. commandAction
 * then reads the selected entry to decide what an OK in the shared inputBox means, changes bytes
 * with zamenitj, udalitj or dobavitj, and returns to the editor. Searching goes from the three
 * search fields through parseSearchFields into searchBytes and then findBytes, which moves the
 * cursor and selection. Text can also be transliterated between Latin and Cyrillic, or sent over
 * HTTP for translation on a background thread.
 */
package pellarel;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

import unnamed.FileHelper;
import unnamed.Disassembler;
import unnamed.Loader;
import unnamed.Initializer;
import unnamed.FileEditorCanvas;

public class pellarel_2 extends FakeMIDlet implements CommandListener {
    /**
     * Content and title of the Text box; readStringAtCursor fills them from a stored string at the
     * cursor, and the transliteration, translation and Clean commands rewrite text before the box
     * is rebuilt.
     */
    public String text = "";
    public String textLabel = "Insert Text";
    /**
     * Number of file bytes that the next Text or Symbol OK overwrites at the cursor; stringFound
     * tells that OK to also rewrite the two length bytes before the cursor.
     */
    public int stringLength;
    public boolean stringFound = false;
    public byte[] inputBytes = null;
    /**
     * Static so the translation thread and the static showAlert reach the same display as the
     * instance methods.
     */
    public static FakeDisplay disp;
    /**
     * Set to 1 by the first startApp, so later calls, such as after a pause, keep the menu and
     * editor already built.
     */
    public int started;
    public List menuList;
    public FileEditorCanvas editor;
    public TextBox inputBox;
    public Form searchForm;
    public Command searchCommand = new Command("Text-HEX-DEC", 8, 1);
    public TextField searchTextField;
    public TextField searchHexField;
    public TextField searchDecField;
    /**
     * Pattern built by parseSearchFields and consumed by findBytes; null when all three search
     * fields are empty.
     */
    public byte[] searchBytes;
    public int matchCount;
    /**
     * Last search field contents, put back into the fields each time the search form is rebuilt.
     */
    public String searchText = "";
    public String searchHex = "";
    public String searchDec = "";
    public Form optionsForm;
    public ChoiceGroup fontSizeGroup;
    public ChoiceGroup fontStyleGroup;
    public ChoiceGroup extrasGroup;
    public String[] fontSizeNames = { "SIZE_SMALL", "SIZE_MEDIUM", "SIZE_LARGE" };
    public String[] fontStyleNames = { "STYLE_BOLD", "STYLE_ITALIC", "STYLE_PLAIN", "STYLE_UNDERLINED" };
    /**
     * Font size constants in the order of fontSizeNames: SIZE_SMALL is 8, SIZE_MEDIUM 0 and
     * SIZE_LARGE 16, so a ChoiceGroup index picks the matching constant.
     */
    public static int[] fontSizes = { 8, 0, 16 };
    public static int[] fontStyles = { Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_PLAIN, Font.STYLE_UNDERLINED };
    /**
     * Indexes chosen in the options form, saved with the settings and used to preselect the choice
     * groups the next time the form opens.
     */
    public static int fontStyleIndex;
    public static int fontSizeIndex;
    /**
     * Entry 0 adds the Eng->Rus and Rus->Eng commands to the Text box; entry 1 adds the two
     * transliteration commands to the Text box and the search form. getSelectedFlags fills this
     * array in place.
     */
    public static boolean[] extraFlags = { false, false };
    public String filePrefix = "";
    public String fileFolder = "";
    public Command okCommand = new Command("OK", 1, 1);
    public Command backCommand = new Command("Back", 2, 1);
    public Command saveCommand = new Command("Save", 3, 1);
    public Command abcToCyrCommand = new Command("Abc->\u0410\u0431\u0446", 4, 1);
    public Command cyrToAbcCommand = new Command("\u0410\u0431\u0446->Abc", 5, 1);
    public Command engToRusCommand = new Command("Eng->Rus", 6, 1);
    public Command rusToEngCommand = new Command("Rus->Eng", 7, 1);
    public Command clearCommand = new Command("Clean", 8, 1);
    private Disassembler disassembler;
    
    /**
     * Plays the INFO sound for 1 and the ERROR sound for -1 and returns whether the device played
     * it; any other value plays nothing and returns false.
     */
    public boolean zvuk(int alertType) {
        boolean result = false;
        switch (alertType) {
            case 1: {
                result = AlertType.INFO.playSound(Display.getDisplay(this));
                break;
            }
            case (-1): {
                result = AlertType.ERROR.playSound(Display.getDisplay(this));
                break;
            }
        }
        return result;
    }
    
    /**
     * disp is static, so each new instance replaces the display that every static helper uses.
     */
    public pellarel_2() {
        disp = FakeDisplay.getDisplay(this);
    }
    
    public void startApp() throws MIDletStateChangeException {
        if (this.started != 1) {
            this.started = 1;
            // The list is IMPLICIT (type 3), so selecting an entry fires commandAction with the
            // list as the Displayable. Its labels are the mode strings Sprav tests, and their
            // order fixes the indexes Sprav selects.
            this.menuList = new List("Insert:", 3);
            this.menuList.append("HEX", null);
            this.menuList.append("Symbol", null);
            this.menuList.append("DEC", null);
            this.menuList.append("Text", null);
            this.menuList.append("Add Byte", null);
            this.menuList.append("Delete Byte", null);
            this.menuList.append("Position", null);
            this.menuList.append("Searching...", null);
            this.menuList.append("Dissasembler", null);
            this.menuList.addCommand(this.okCommand);
            this.menuList.addCommand(this.backCommand);
            // Initializer and Loader run before the editor is used; the editor then gets key 0 in
            // its browser handling and is shown. An IOException from any step is printed and the
            // steps after it are skipped.
            try {
                new Initializer();
                this.editor = new FileEditorCanvas(this);
                new Loader();
                this.disassembler = new Disassembler();
                this.editor.handleBrowserKey(0);
                disp.setCurrent((Displayable)this.editor);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns true when either FileConnection class can be loaded; the second name is tried only
     * if the first fails.
     */
    public static boolean hasFileApi() {
        boolean available = false;
        try {
            Class.forName("com.siemens.mp.io.file.FileConnection");
            available = true;
        }
        catch (Exception ex) {}
        if (!available) {
            try {
                Class.forName("javax.microedition.io.file.FileConnection");
                available = true;
            }
            catch (Exception ex2) {}
        }
        return available;
    }
    
    /**
     * Only asks for garbage collection; no screen or state changes on pause.
     */
    public void pauseApp() {
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    public void destroyApp(final boolean unconditional) throws MIDletStateChangeException {}
    
    /**
     * Modes are compared by reference, which matches when the caller passes the same string
     * literal, since Java interns literals. "Menu" shows the list with this object as its
     * listener; "Oznac" selects the entry whose index is in data and opens its screen, and a bad
     * number or index is ignored.
     */
    public void Sprav(final String mode, final String data) {
        if (mode == "Menu") {
            this.menuList.setCommandListener(this);
            disp.setCurrent((Displayable)this.menuList);
        }
        else if (mode == "Oznac") {
            try {
                this.menuList.setSelectedIndex(Integer.parseInt(data), true);
                this.Sprav(this.menuList.getString(this.menuList.getSelectedIndex()));
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Each branch first selects its own list entry, because the OK handling in commandAction reads
     * the selected entry's label to decide what the box's text means; the "n" options branch
     * selects none and is recognised by its form instead.
     */
    public void Sprav(final String mode) {
        String s = "";
        if (mode == "HEX") {
            this.menuList.setSelectedIndex(0, true);
            s = "HEX (00-FF)";
            // A box of at most 2 characters with any input allowed, prefilled with the current
            // byte in hex.
            this.inputBox = new TextBox(s, FileEditorCanvas.toHexByte(FileEditorCanvas.fileData[this.editor.cursor]), 2, 0);
            this.inputBox.addCommand(this.okCommand);
            this.inputBox.addCommand(this.backCommand);
            this.inputBox.setCommandListener(this);
            pellarel_2.disp.setCurrent((Displayable)this.inputBox);
        }
        else if (mode == "Symbol") {
            this.menuList.setSelectedIndex(1, true);
            // OK replaces the bytes of the shown char: two for a Cyrillic lead byte with a byte
            // after it, else one; no stored string length is rewritten.
            this.stringFound = false;
            this.stringLength = 1;
            // -48 and -47 are the signed values of 0xD0 and 0xD1, the UTF-8 lead bytes of most
            // Cyrillic letters; the bound check keeps the second byte inside the file.
            if ((FileEditorCanvas.fileData[this.editor.cursor] == -48 | FileEditorCanvas.fileData[this.editor.cursor] == -47) && this.editor.cursor + 1 < FileEditorCanvas.fileData.length) {
                this.stringLength = 2;
                this.inputBox = new TextBox("Symbol(rus)", "" + FileEditorCanvas.decodeCyrillic(FileEditorCanvas.fileData[this.editor.cursor], FileEditorCanvas.fileData[this.editor.cursor + 1]), 1, 0);
            }
            else {
                this.inputBox = new TextBox("Symbol", "" + (char)FileEditorCanvas.fileData[this.editor.cursor], 1, 0);
            }
            this.inputBox.addCommand(this.okCommand);
            this.inputBox.addCommand(this.backCommand);
            this.inputBox.setCommandListener(this);
            pellarel_2.disp.setCurrent((Displayable)this.inputBox);
        }
        else if (mode == "DEC") {
            this.menuList.setSelectedIndex(2, true);
            s = "DEC (0-255)";
            // A box of up to 5 characters with the NUMERIC constraint (2), prefilled with the byte
            // in decimal.
            this.inputBox = new TextBox(s, FileEditorCanvas.toDecimalByte(FileEditorCanvas.fileData[this.editor.cursor]), 5, 2);
            this.inputBox.addCommand(this.okCommand);
            this.inputBox.addCommand(this.backCommand);
            this.inputBox.setCommandListener(this);
            pellarel_2.disp.setCurrent((Displayable)this.inputBox);
        }
        else if (mode == "Text") {
            this.menuList.setSelectedIndex(3, true);
            // Up to 1000 characters; text and textLabel come from the last readStringAtCursor or
            // from the last transliteration, translation or Clean.
            this.inputBox = new TextBox(this.textLabel, this.text, 1000, 0);
            this.inputBox.addCommand(this.okCommand);
            this.inputBox.addCommand(this.backCommand);
            if (pellarel_2.extraFlags[1]) {
                this.inputBox.addCommand(this.abcToCyrCommand);
                this.inputBox.addCommand(this.cyrToAbcCommand);
            }
            if (pellarel_2.extraFlags[0]) {
                this.inputBox.addCommand(this.engToRusCommand);
                this.inputBox.addCommand(this.rusToEngCommand);
            }
            this.inputBox.addCommand(this.clearCommand);
            this.inputBox.setCommandListener(this);
            pellarel_2.disp.setCurrent((Displayable)this.inputBox);
        }
        else if (mode == "Add Byte") {
            this.menuList.setSelectedIndex(4, true);
            s = "How much does it add up to?";
            // A NUMERIC box of up to 4 digits prefilled with 1; its number is how many zero bytes
            // OK inserts at the cursor.
            this.inputBox = new TextBox(s, "1", 4, 2);
            this.inputBox.addCommand(this.okCommand);
            this.inputBox.addCommand(this.backCommand);
            this.inputBox.setCommandListener(this);
            pellarel_2.disp.setCurrent((Displayable)this.inputBox);
        }
        else if (mode == "Delete Byte") {
            this.menuList.setSelectedIndex(5, true);
            s = "How to delete?";
            // The number is how many bytes OK removes, starting at the cursor.
            this.inputBox = new TextBox(s, "1", 4, 2);
            this.inputBox.addCommand(this.okCommand);
            this.inputBox.addCommand(this.backCommand);
            this.inputBox.setCommandListener(this);
            pellarel_2.disp.setCurrent((Displayable)this.inputBox);
        }
        else if (mode == "Position") {
            this.menuList.setSelectedIndex(6, true);
            s = "Selection of position";
            // Shown 1-based, so cursor 0 appears as 1.
            this.inputBox = new TextBox(s, "" + (this.editor.cursor + 1), 8, 2);
            this.inputBox.addCommand(this.okCommand);
            this.inputBox.addCommand(this.backCommand);
            this.inputBox.setCommandListener(this);
            pellarel_2.disp.setCurrent((Displayable)this.inputBox);
        }
        else if (mode == "Searching...") {
            this.menuList.setSelectedIndex(7, true);
            // A new form is built each time, so the fields show the values that parseSearchFields
            // or the transliteration commands just stored in searchText, searchHex and searchDec.
            this.searchForm = new Form("Search");
            this.searchTextField = new TextField("Text:", "" + this.searchText, 512, 0);
            this.searchHexField = new TextField("HEX:", "" + this.searchHex, 512, 0);
            this.searchDecField = new TextField("DEC:", "" + this.searchDec, 512, 0);
            this.searchForm.append(this.searchTextField);
            this.searchForm.append(this.searchHexField);
            this.searchForm.append(this.searchDecField);
            this.searchForm.addCommand(this.okCommand);
            this.searchForm.addCommand(this.backCommand);
            if (pellarel_2.extraFlags[1]) {
                this.searchForm.addCommand(this.abcToCyrCommand);
                this.searchForm.addCommand(this.cyrToAbcCommand);
            }
            this.searchForm.addCommand(this.searchCommand);
            this.searchForm.setCommandListener(this);
            pellarel_2.disp.setCurrent((Displayable)this.searchForm);
        }
        else if (mode == "Dissasembler") {
            // Shows the editor, opens the current file in it and sends key 0 to its editor
            // handling; an exception while opening is printed and the key is still sent.
            this.menuList.setSelectedIndex(8, true);
            disp.setCurrent((Displayable)this.editor);
            try {
                this.editor.openCurrentFile();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.editor.handleEditorKey(0);
        }
        else if (mode == "n") {
            this.optionsForm = new Form("Options");
            // Reuses the search field members for the two colour fields, which the options branch
            // of commandAction reads back from these members; the colours are shown in hex without
            // leading zeros.
            this.searchHexField = new TextField("Text", "" + Integer.toHexString(FileEditorCanvas.textColor).toUpperCase(), 6, 0);
            this.searchDecField = new TextField("Фон", "" + Integer.toHexString(FileEditorCanvas.backgroundColor).toUpperCase(), 6, 0);
            // EXCLUSIVE groups (type 1), preselected from the saved indexes.
            this.fontSizeGroup = new ChoiceGroup("Font Size", 1, this.fontSizeNames, null);
            this.fontSizeGroup.setSelectedIndex(pellarel_2.fontSizeIndex, true);
            this.fontStyleGroup = new ChoiceGroup("Font Style", 1, this.fontStyleNames, null);
            this.fontStyleGroup.setSelectedIndex(pellarel_2.fontStyleIndex, true);
            // A MULTIPLE group (type 2) whose two entries map to extraFlags[0] and extraFlags[1].
            this.extrasGroup = new ChoiceGroup("Extras", 2);
            this.extrasGroup.append("Relocation", null);
            this.extrasGroup.append("Translation", null);
            this.extrasGroup.setSelectedFlags(pellarel_2.extraFlags);
            this.optionsForm.append(this.searchHexField);
            this.optionsForm.append(this.searchDecField);
            this.optionsForm.append(this.fontSizeGroup);
            this.optionsForm.append(this.fontStyleGroup);
            this.optionsForm.append(this.extrasGroup);
            this.optionsForm.addCommand(this.okCommand);
            this.optionsForm.addCommand(this.backCommand);
            this.optionsForm.setCommandListener(this);
            disp.setCurrent((Displayable)this.optionsForm);
        }
    }
    
    public void commandAction(final Command c, final Displayable d) {
        // MultiME gets the first look, and a true result means the command is consumed. Back
        // returns to the editor from any screen; after that, the search and options forms are
        // recognised by Displayable, the Text box extras by Command, and any other command on the
        // input box is applied as an entry.
        if (!MultiME.previewCommandAction(this, c, d)) {
            if (c.equals(this.backCommand)) {
                disp.setCurrent((Displayable)this.editor);
            }
            else if (d.equals(this.searchForm)) {
                if (c.equals(this.searchCommand)) {
                    // Fills all three fields from the one that wins and rebuilds the form to show
                    // them; for example, Text "A" gives the byte 0x41 (65), which the HEX and DEC
                    // fields then show.
                    this.parseSearchFields(true);
                    this.Sprav("Searching...");
                }
                else if (c.equals(this.abcToCyrCommand)) {
                    this.searchText = transliterate(true, this.searchTextField.getString());
                    this.Sprav("Searching...");
                }
                else if (c.equals(this.cyrToAbcCommand)) {
                    this.searchText = transliterate(false, this.searchTextField.getString());
                    this.Sprav("Searching...");
                }
                else if (c.equals(this.okCommand)) {
                    // Parses without rewriting the other fields, searches from the cursor, and
                    // drops the form so the next search builds a new one.
                    this.parseSearchFields(false);
                    this.findBytes(this.searchBytes);
                    this.searchForm = null;
                    disp.setCurrent((Displayable)this.editor);
                }
            }
            else if (d.equals(this.optionsForm)) {
                // The editor is asked for first, so an error alert for a colour comes after it and
                // returns to this form.
                disp.setCurrent((Displayable)this.editor);
                // parseRadix keeps the old colour on bad input; "FF0000" parses to 16711680.
                FileEditorCanvas.textColor = this.parseRadix(this.searchHexField.getString(), 16, FileEditorCanvas.textColor);
                FileEditorCanvas.backgroundColor = this.parseRadix(this.searchDecField.getString(), 16, FileEditorCanvas.backgroundColor);
                // The selected index is stored and used to pick the Font constant in one step; the
                // same indexes go to saveSettings, with the two flags passed as 0 or 1.
                FileEditorCanvas.fontSize = pellarel_2.fontSizes[pellarel_2.fontSizeIndex = this.fontSizeGroup.getSelectedIndex()];
                FileEditorCanvas.fontStyle = pellarel_2.fontStyles[pellarel_2.fontStyleIndex = this.fontStyleGroup.getSelectedIndex()];
                this.extrasGroup.getSelectedFlags(pellarel_2.extraFlags);
                final int translateFlag = pellarel_2.extraFlags[0] ? 1 : 0;
                final int transliterateFlag = pellarel_2.extraFlags[1] ? 1 : 0;
                Disassembler.saveSettings(FileEditorCanvas.textColor, FileEditorCanvas.backgroundColor, pellarel_2.fontSizeIndex, pellarel_2.fontStyleIndex, translateFlag, transliterateFlag);
                // Applies the new font style and size to the editor in its current view mode.
                this.editor.applyFontAndLayout(FileEditorCanvas.viewMode, FileEditorCanvas.fontStyle, FileEditorCanvas.fontSize);
            }
            else if (c.equals(this.saveCommand)) {
                // An empty name does nothing and leaves the box on screen. Otherwise the file is
                // saved only if no file with filePrefix plus the name exists, and the editor is
                // shown in both cases.
                if (this.inputBox.getString().length() > 0) {
                    if (FileHelper.fileExists(this.filePrefix + this.inputBox.getString())) {
                        this.editor.showMessage("This is already there!", 16711680);
                        this.zvuk(-1);
                    }
                    else if (FileHelper.saveFile(this.filePrefix + this.inputBox.getString(), FileEditorCanvas.fileData)) {
                        this.editor.showMessage("The new file has been created", 16711680);
                    }
                    disp.setCurrent((Displayable)this.editor);
                }
            }
            else if (c.equals(this.engToRusCommand)) {
                // Eng->Rus passes false, so translator sends parameter 2 and transliterates the
                // reply to Cyrillic.
                this.translateInBackground(false);
            }
            else if (c.equals(this.rusToEngCommand)) {
                this.translateInBackground(true);
            }
            else if (c.equals(this.abcToCyrCommand)) {
                // The Text box is rebuilt through Sprav so it shows the converted string with the
                // same commands.
                this.text = transliterate(true, this.inputBox.getString());
                this.Sprav("Text");
            }
            else if (c.equals(this.cyrToAbcCommand)) {
                this.text = transliterate(false, this.inputBox.getString());
                this.Sprav("Text");
            }
            else if (c.equals(this.clearCommand)) {
                this.text = "";
                this.Sprav("Text");
            }
            else if (d.equals(this.inputBox)) {
                this.inputBox.removeCommand(this.backCommand);
                if (this.menuList.getString(this.menuList.getSelectedIndex()) == "HEX") {
                    String sHex = this.inputBox.getString().toUpperCase();
                    for (int n = 0; n <= 47; ++n) {
                        sHex = sHex.replace((char)n, '\u001e');
                    }
                    for (int n = 71; n <= 255; ++n) {
                        sHex = sHex.replace((char)n, '\u001e');
                    }
                    String sIgnor1 = sHex.replace('@', '0');
                    if (sIgnor1.length() == 1) {
                        sIgnor1 = "0" + sIgnor1;
                    }
                    else if (sIgnor1.length() == 0) {
                        sIgnor1 = "00";
                    }
                    FileEditorCanvas.fileData[this.editor.cursor] = (byte)(FileEditorCanvas.hexDigitValue(sIgnor1.charAt(0)) * 16 + FileEditorCanvas.hexDigitValue(sIgnor1.charAt(1)));
                }
                else if (this.menuList.getString(this.menuList.getSelectedIndex()) == "Position") {
                    // The box shows a 1-based position, so it is made 0-based here and clamped to
                    // the file bounds; an empty box keeps the position.
                    int index = this.editor.cursor + 1;
                    try {
                        index = Integer.parseInt(this.inputBox.getString());
                    }
                    catch (NumberFormatException ex) {}
                    --index;
                    if (index < 0) {
                        index = 0;
                    }
                    else if (index > FileEditorCanvas.fileData.length - 1) {
                        index = FileEditorCanvas.fileData.length - 1;
                    }
                    this.editor.cursor = index;
                    FileEditorCanvas.cachedCursor = -1;
                    // Integer division gives the row, so with 16 columns index 37 lands on row 2;
                    // Math.ceil of an int changes nothing.
                    this.editor.cursorRow = (int)Math.ceil(index / this.editor.columnsPerRow);
                }
                else if (this.menuList.getString(this.menuList.getSelectedIndex()) == "Text" | this.menuList.getString(this.menuList.getSelectedIndex()) == "Symbol") {
                    // Only OK applies the text. It is written as UTF-8, so one Cyrillic letter
                    // takes two bytes.
                    if (c.equals(this.okCommand)) {
                        this.inputBytes = null;
                        this.inputBytes = getUtf8Bytes(this.inputBox.getString());
                        if (this.inputBytes.length != 0) {
                            if (this.stringFound) {
                                // The length bytes are big-endian: 300 bytes gives 1 and 44
                                // (1*256+44).
                                final int firstByteDec = (int)Math.ceil(this.inputBytes.length / 256);
                                FileEditorCanvas.fileData[this.editor.cursor - 2] = (byte)firstByteDec;
                                FileEditorCanvas.fileData[this.editor.cursor - 1] = (byte)(this.inputBytes.length - firstByteDec * 256);
                                this.stringFound = false;
                            }
                            // Replaces the old stringLength bytes with the new bytes, growing or
                            // shrinking the file, then selects the written range from the cursor
                            // to its last byte.
                            this.zamenitj(this.editor.cursor, this.stringLength, this.inputBytes);
                            this.editor.selectionEdge = this.editor.cursor + this.inputBytes.length - 1;
                            this.editor.selectionAnchor = this.editor.cursor;
                            FileEditorCanvas.cachedCursor = -1;
                            this.editor.inSelection = true;
                        }
                    }
                }
                else if (this.menuList.getString(this.menuList.getSelectedIndex()) == "DEC") {
                    try {
                        // The number is cast to a byte, so 255 is stored as -1 (0xFF) and 256 as
                        // 0; text that is not a number is ignored.
                        FileEditorCanvas.fileData[this.editor.cursor] = (byte)Integer.parseInt(this.inputBox.getString());
                    }
                    catch (Exception ex) {}
                }
                else if (this.menuList.getString(this.menuList.getSelectedIndex()) == "Add Byte") {
                    // An empty count adds or deletes nothing.
                    try {
                        this.dobavitj(this.editor.cursor, Integer.parseInt(this.inputBox.getString()));
                    }
                    catch (NumberFormatException ex) {}
                }
                else {
                    try {
                        this.udalitj(this.editor.cursor, Integer.parseInt(this.inputBox.getString()));
                    }
                    catch (NumberFormatException ex) {}
                }
                disp.setCurrent((Displayable)this.editor);
            }
            else if (d.equals(this.menuList)) {
                // Both the list's select action and OK arrive here; the index goes through Sprav
                // so the entry's label opens its screen.
                this.Sprav("Oznac", "" + this.menuList.getSelectedIndex());
            }
        }
    }
    
    /**
     * Walks sen once with a table of 66 pairs in which sSym[i] and lSym[i] match. Toward Cyrillic,
     * each entry is tried in table order, first as a two-character match and then as a
     * one-character match, so "zh" at entry 8 wins before "z" at entry 9, and "zhuk" becomes
     * "жук". Toward Latin, each char is looked up alone, so "ж" becomes "zh". Characters with no
     * entry are copied as they are.
     */
    public static String transliterate(final boolean toCyrillic, final String sen) {
        String slog = "";
        String doSend = "";
        final String[] sSym = { "\u0430", "\u0431", "\u0432", "\u0433", "\u0434", "\u044d", "\u0435", "\u0451", "\u0436", "\u0437", "\u0438", "\u0439", "\u0445", "\u043a", "\u043b", "\u043c", "\u043d", "\u043e", "\u043f", "\u0440", "\u0448", "\u0441", "\u0442", "\u0443", "\u0444", "\u0447", "\u0446", "\u0449", "\u044a", "\u044b", "\u044c", "\u044e", "\u044f", "\u0410", "\u0411", "\u0412", "\u0413", "\u0414", "\u042d", "\u0415", "\u0401", "\u0416", "\u0417", "\u0418", "\u0419", "\u0425", "\u041a", "\u041b", "\u041c", "\u041d", "\u041e", "\u041f", "\u0420", "\u0428", "\u0421", "\u0422", "\u0423", "\u0424", "\u0427", "\u0426", "\u0429", "\u042a", "\u042b", "\u042c", "\u042e", "\u042f" };
        final String[] lSym = { "a", "b", "v", "g", "d", "eh", "e", "jo", "zh", "z", "i", "jj", "kh", "k", "l", "m", "n", "o", "p", "r", "sh", "s", "t", "u", "f", "ch", "c", "hh", "''", "y", "'", "ju", "ja", "A", "B", "V", "G", "D", "EH", "E", "JO", "ZH", "Z", "I", "JJ", "KH", "K", "L", "M", "N", "O", "P", "R", "SH", "S", "T", "U", "F", "CH", "C", "HH", "''", "Y", "'", "JU", "JA" };
        int n = 0;
        for (n = 0; n < sen.length(); ++n) {
            int nl = 0;
            if (toCyrillic) {
                try {
                    // At the last character the two-character substring throws, and slog becomes
                    // that single character.
                    slog = sen.substring(n, n + 2);
                }
                catch (Exception ex) {
                    if (n == sen.length() - 1) {
                        slog = sen.substring(n, n + 1);
                    }
                }
                while (nl < 66) {
                    if (slog.equals(lSym[nl])) {
                        doSend += sSym[nl];
                        // A two-character match consumes the next character as well.
                        ++n;
                        break;
                    }
                    if (sen.substring(n, n + 1).equals(lSym[nl])) {
                        doSend += sSym[nl];
                        break;
                    }
                    ++nl;
                }
            }
            else {
                while (nl < 66) {
                    slog = sen.substring(n, n + 1);
                    if (slog.equals(sSym[nl])) {
                        doSend += lSym[nl];
                        break;
                    }
                    ++nl;
                }
            }
            // No table entry matched: keep the character unchanged
            if (nl == 66) {
                doSend += sen.substring(n, n + 1);
            }
        }
        return doSend;
    }
    
    /**
     * Translates the text box's text on a thread of its own, so the event thread does not wait for
     * the service; the answer is shown only if the box is still on screen.
     */
    private void translateInBackground(final boolean RusToEng) {
        // The box is captured now, because inputBox may be replaced before the reply arrives.
        final TextBox box = this.inputBox;
        new Thread(new Runnable() {
            public void run() {
                final String result = translator(RusToEng, box.getString());
                // The reply replaces text and rebuilds the box only if the user is still on that
                // box; otherwise it is dropped.
                if (disp.getCurrent() == box) {
                    text = result;
                    Sprav("Text");
                }
            }
        }).start();
    }
    
    /**
     * Spaces become '+' and other characters than letters, digits and -_.~' become %XX of their
     * UTF-8 bytes for the query string; for Russian to English the text is made Latin first.
     */
    public String translator(final boolean RusToEng, String slog) {
        String doSend = "";
        String getParam = "2";
        // Parameter "1" is sent for Russian to English and "2" otherwise. For example, "ж" is
        // neither a letter nor a digit in the allowed set, so its UTF-8 bytes D0 B6 are each sent
        // as "%" followed by toHexByte of the byte.
        if (RusToEng) {
            getParam = "1";
            slog = transliterate(false, slog);
        }
        for (int i = 0; i < slog.length(); ++i) {
            final char c = slog.charAt(i);
            if (c == ' ') {
                doSend += '+';
            }
            else if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.~'".indexOf(c) != -1)) {
                final byte[] u = getUtf8Bytes("" + c);
                for (int k = 0; k < u.length; ++k) {
                    doSend += "%" + FileEditorCanvas.toHexByte(u[k]);
                }
            }
            else {
                doSend += "" + c;
            }
        }
        String result;
        try {
            Connection con = null;
            InputStream is = null;
            String text = "";
            try {
                // The reply is read to its end one byte at a time; the finally block closes the
                // stream and the connection even when reading fails.
                con = (StreamConnection)Connector.open("http://translate.example/t/?v=" + getParam + "&t=" + doSend);
                is = ((InputConnection)con).openInputStream();
                int ch;
                while ((ch = is.read()) != -1) {
                    // Each byte becomes a String of its own, decoded in the platform's default
                    // encoding.
                    text += new String(new byte[] { (byte)ch });
                }
            }
            finally {
                if (is != null) {
                    is.close();
                }
                if (con != null) {
                    con.close();
                }
            }
            // The first character of the reply is dropped. For English to Russian the rest is
            // transliterated to Cyrillic, and a reply holding "&#" is replaced by the text that
            // was sent.
            result = text.substring(1, text.length());
            if (getParam == "2") {
                result = transliterate(true, result);
            }
            if (result.indexOf("&#") != -1) {
                result = slog;
            }
        }
        catch (Exception e) {
            // Any failure, including an empty reply on which substring throws, gives "Error!" and
            // the error sound.
            result = "Error!";
            this.zvuk(-1);
        }
        return result;
    }
    
    // A stored string is a 0x01 marker followed by a two-byte big-endian length
    public final void readStringAtCursor() {
        // Resets first, so a cursor with no string leaves stringLength at 0 and stringFound false.
        this.stringLength = 0;
        this.stringFound = false;
        try {
            // Reads the three bytes just before the cursor; a cursor below 3 has no string either.
            if (this.editor.cursor < 3 || FileEditorCanvas.fileData[this.editor.cursor - 3] != 1) {
                this.text = "";
                this.textLabel = "Insert Text";
                return;
            }
            this.text = "";
            // For example, bytes 01 00 05 before the cursor give stringLength 5; the next five
            // bytes become text, and the label becomes "String 5 b".
            this.stringLength = 256 * (FileEditorCanvas.fileData[this.editor.cursor - 2] & 0xFF) + (FileEditorCanvas.fileData[this.editor.cursor - 1] & 0xFF);
            for (int i = 0; i < this.stringLength; ++i) {
                char slog = (char)FileEditorCanvas.fileData[this.editor.cursor + i];
                // A 0xD0 or 0xD1 byte is decoded together with the byte after it and counts as two
                // of stringLength.
                if (FileEditorCanvas.fileData[this.editor.cursor + i] == -48 | FileEditorCanvas.fileData[this.editor.cursor + i] == -47) {
                    slog = FileEditorCanvas.decodeCyrillic(FileEditorCanvas.fileData[this.editor.cursor + i], FileEditorCanvas.fileData[this.editor.cursor + i + 1]);
                    ++i;
                }
                this.text += slog;
            }
            this.textLabel = "String " + this.stringLength + " b";
            this.stringFound = true;
        }
        catch (Exception exx) {}
    }
    
    /**
     * Returns the UTF-8 bytes of input, or null if the encoding call throws.
     */
    public static byte[] getUtf8Bytes(final String input) {
        byte[] b = null;
        try {
            b = new byte[input.getBytes("UTF-8").length];
            b = input.getBytes("UTF-8");
        }
        catch (Exception ex) {}
        return b;
    }
    
    /**
     * The first non-empty field wins, in the order Text, HEX, DEC; the other two are cleared, and
     * with fillOtherFields they are rebuilt from the parsed bytes.
     */
    public final void parseSearchFields(final boolean fillOtherFields) {
        this.searchBytes = null;
        this.searchText = this.searchTextField.getString();
        this.searchHex = this.searchHexField.getString().toUpperCase();
        this.searchDec = this.searchDecField.getString();
        if (this.searchText.length() != 0) {
            this.searchBytes = getUtf8Bytes(this.searchText);
            this.searchHex = "";
            this.searchDec = "";
            if (fillOtherFields) {
                for (int i = 0; i < this.searchBytes.length; ++i) {
                    this.searchHex += FileEditorCanvas.toHexByte(this.searchBytes[i]);
                }
                for (int j = 0; j < this.searchBytes.length; ++j) {
                    this.searchDec = this.searchDec + FileEditorCanvas.toDecimalByte(this.searchBytes[j]) + " ";
                }
            }
        }
        else if (this.searchHex.length() != 0) {
            this.searchText = "";
            this.searchDec = "";
            int j = 0;
            int nj = 0;
            // Two hex digits make a byte and an odd last digit is dropped, so "D0B6A" gives two
            // bytes.
            this.searchBytes = new byte[this.searchHex.length() / 2];
            while (j <= this.searchBytes.length) {
                try {
                    this.searchBytes[j] = (byte)(FileEditorCanvas.hexDigitValue(this.searchHex.charAt(nj)) * 16 + FileEditorCanvas.hexDigitValue(this.searchHex.charAt(nj + 1)));
                }
                catch (Exception ex) {
                    MultiME.out.println(ex + "");
                }
                ++j;
                nj += 2;
            }
            if (fillOtherFields) {
                for (int h = 0; h < this.searchBytes.length; ++h) {
                    // Bytes become chars one at a time, except Cyrillic pairs, so D0 B6 shows as
                    // one letter.
                    char slog = (char)this.searchBytes[h];
                    // A 0xD0 or 0xD1 byte at the end has no second byte and stays a char of its own.
                    if ((this.searchBytes[h] == -48 | this.searchBytes[h] == -47) && h + 1 < this.searchBytes.length) {
                        slog = FileEditorCanvas.decodeCyrillic(this.searchBytes[h], this.searchBytes[h + 1]);
                        ++h;
                    }
                    this.searchText += slog;
                }
                for (int h = 0; h < this.searchBytes.length; ++h) {
                    this.searchDec = this.searchDec + FileEditorCanvas.toDecimalByte(this.searchBytes[h]) + " ";
                }
            }
        }
        else if (this.searchDec.length() != 0) {
            this.searchText = "";
            this.searchHex = "";
            String q = "";
            short nb = 0;
            // Up to 500 numbers are kept; a number is taken when a space or the end of the text
            // follows it ("1 2" and "1 2 " give two bytes).
            final byte[] b = new byte[500];
            for (int k = 0; k <= this.searchDec.length(); ++k) {
                try {
                    // A one-character String's hashCode equals its char code, so 32 tests for a
                    // space.
                    if (k < this.searchDec.length() && this.searchDec.substring(k, k + 1).hashCode() != 32) {
                        q += this.searchDec.substring(k, k + 1);
                    }
                    else {
                        // Each number is cast to a byte, so 300 becomes 44; an empty or invalid
                        // number, such as the gap between two spaces, throws and adds nothing.
                        b[nb] = (byte)Integer.parseInt(q);
                        ++nb;
                        q = "";
                    }
                }
                catch (Exception ex2) {}
            }
            this.searchBytes = new byte[nb];
            for (int k = 0; k < nb; ++k) {
                this.searchBytes[k] = b[k];
            }
            // DEC is rewritten from the kept bytes in one uniform form, each number followed by a
            // space.
            this.searchDec = "";
            for (int k = 0; k < this.searchBytes.length; ++k) {
                this.searchDec = this.searchDec + FileEditorCanvas.toDecimalByte(this.searchBytes[k]) + " ";
            }
            if (fillOtherFields) {
                for (int h = 0; h < this.searchBytes.length; ++h) {
                    char slog = (char)this.searchBytes[h];
                    if ((this.searchBytes[h] == -48 | this.searchBytes[h] == -47) && h + 1 < this.searchBytes.length) {
                        slog = FileEditorCanvas.decodeCyrillic(this.searchBytes[h], this.searchBytes[h + 1]);
                        ++h;
                    }
                    this.searchText += slog;
                }
                for (int h = 0; h < this.searchBytes.length; ++h) {
                    this.searchHex += FileEditorCanvas.toHexByte(this.searchBytes[h]);
                }
            }
        }
    }
    
    /**
     * Searching starts one past the cursor, so repeated OKs step to the next match; an empty
     * pattern finds nothing.
     */
    public final void findBytes(final byte[] b) {
        this.matchCount = 0;
        // Each start is checked from the pattern's first byte. matchCount is reset for every
        // start, so only a run of b.length equal bytes stops the scan; for example, with the
        // cursor at 10 and the pattern at 4 and 20, the cursor moves to 20.
        for (int i = this.editor.cursor + 1; b != null && b.length > 0 && i < FileEditorCanvas.fileData.length; ++i) {
            this.matchCount = 0;
            if (FileEditorCanvas.fileData[i] == b[0]) {
                int offset = 0;
                while (offset < b.length && i + offset < FileEditorCanvas.fileData.length && FileEditorCanvas.fileData[i + offset] == b[offset]) {
                    ++this.matchCount;
                    ++offset;
                }
            }
            if (this.matchCount == b.length) {
                this.editor.cursor = i;
                break;
            }
        }
        // A part of the pattern matched at the end of the file is no match.
        if (this.matchCount > 0 && this.matchCount == b.length) {
            // The row is the integer quotient of the cursor by columnsPerRow, and the match is
            // selected from the cursor to its last byte.
            this.editor.cursorRow = (int)Math.ceil(this.editor.cursor / this.editor.columnsPerRow);
            this.editor.selectionEdge = this.editor.cursor + this.matchCount - 1;
            this.editor.selectionAnchor = this.editor.cursor;
            this.editor.inSelection = true;
        }
        else {
            this.matchCount = 0;
            this.editor.selectionEdge = -1;
        }
        FileEditorCanvas.cachedCursor = -1;
    }
    
    /**
     * Resizes at index by the difference, then overwrites. Replacing 1 byte with 2 inserts one
     * zero byte and writes both; replacing 3 with 1 removes two and writes one. Either way the Len
     * bytes at index become subArray.
     */
    public void zamenitj(final int index, final int Len, final byte[] subArray) {
        if (Len > subArray.length) {
            this.udalitj(index, Len - subArray.length);
        }
        else if (Len < subArray.length) {
            this.dobavitj(index, subArray.length - Len);
        }
        try {
            System.arraycopy(subArray, 0, FileEditorCanvas.fileData, index, subArray.length);
        }
        catch (Exception ae) {}
    }
    
    /**
     * Removes Len bytes at index: [A,B,C,D] with index 1 and Len 2 gives [A,D]. fileData is
     * replaced only after both copies succeed, so a range past the end leaves the file as it was.
     */
    public void udalitj(final int index, final int Len) {
        try {
            final byte[] newArray = new byte[FileEditorCanvas.fileData.length - Len];
            System.arraycopy(FileEditorCanvas.fileData, 0, newArray, 0, index);
            System.arraycopy(FileEditorCanvas.fileData, index + Len, newArray, index, FileEditorCanvas.fileData.length - (index + Len));
            FileEditorCanvas.fileData = newArray;
        }
        catch (Exception ae) {}
    }
    
    /**
     * Inserts bytesCount zero bytes at index, since a new array starts zeroed: [A,B,C] with index
     * 1 and count 2 gives [A,0,0,B,C]. A failing copy leaves fileData unchanged.
     */
    public void dobavitj(final int index, final int bytesCount) {
        try {
            final byte[] newArray = new byte[FileEditorCanvas.fileData.length + bytesCount];
            System.arraycopy(FileEditorCanvas.fileData, 0, newArray, 0, index);
            System.arraycopy(FileEditorCanvas.fileData, index, newArray, index + bytesCount, FileEditorCanvas.fileData.length - index);
            FileEditorCanvas.fileData = newArray;
        }
        catch (Exception ae) {}
    }
    
    /**
     * Text that is no number shows an error and gives fallback, so a colour keeps its value.
     */
    public final int parseRadix(final String snum, final int radix, final int fallback) {
        int result = fallback;
        try {
            // The text is trimmed, parsed as a long and cast, so eight hex digits such as FFFFFFFF
            // also parse, giving -1.
            result = (int)Long.parseLong(snum.trim(), radix);
        }
        catch (NumberFormatException ex) {
            showAlert("Error", "You have entered an incorrect number of colours!", AlertType.ERROR);
        }
        return result;
    }
    
    private static void showAlert(final String title, final String message, final AlertType type) {
        // After the alert is dismissed, the display returns to whatever was current when the alert
        // was raised.
        final Alert alert = new Alert(title, message, null, type);
        disp.setCurrent(alert, disp.getCurrent());
    }
    
    
    static {
        // Registers the class with MultiME under the name "pellarel.pellarel".
        MultiME.classLoaded("pellarel.pellarel");
    }
    
    /**
     * Restores the static arrays to their initial values; fontStyles 1, 2, 0, 4 are Font's BOLD,
     * ITALIC, PLAIN and UNDERLINED. After staticSuperCleaningRoutine, this must run before the
     * options form or the Text box reads these arrays again.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("pellarel.pellarel");
        pellarel_2.fontSizes = new int[] { 8, 0, 16 };
        pellarel_2.fontStyles = new int[] { 1, 2, 0, 4 };
        pellarel_2.extraFlags = new boolean[] { false, false };
    }
    
    /**
     * Drops the static display and arrays and zeroes the indexes; disp is set again by the next
     * constructor.
     */
    public static void staticSuperCleaningRoutine() {
        pellarel_2.disp = null;
        pellarel_2.fontSizes = null;
        pellarel_2.fontStyles = null;
        pellarel_2.fontStyleIndex = 0;
        pellarel_2.fontSizeIndex = 0;
        pellarel_2.extraFlags = null;
    }
}
