/*
 * Drives the pellarel_2 MIDlet's file browser, hex editor, options, class-file disassembler and
 * text tools through Phone's keys and commands, and checks FileEditorCanvas fields and the files
 * written under the phone's c/ root. Each test wipes the phone, writes its input file, then
 * start() launches the MIDlet and go() walks the browser to the file. Numeric keys map to editor
 * actions (key 5 opens the Insert list, -6 the soft-key menu) and the resulting dialogs are filled
 * by answer() or through their Form items. Some state such as fileData and viewMode is static on
 * FileEditorCanvas and is read directly after each step.
 */
package pellarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;
import translate.TranslationServer;
import unnamed.DisassemblyView;
import unnamed.FileEditorCanvas;

public class HexEditorTest {

    /**
     * The running MIDlet and its editor canvas, set by start() and replaced on each restart.
     */
    private pellarel_2 m;
    private FileEditorCanvas ed;

    /** Disassembled by a test: a tableswitch and a lookupswitch. */
    static int fixture(int i) {
        switch (i) {
            case 1: i++; break;
            case 2: i--; break;
            case 3: i = 9; break;
        }
        switch (i) {
            case 100: return 1;
            case 1000: return 2;
        }
        return i;
    }

    @Before
    public void freshPhone() {
        // Ends the previous MIDlet and deletes its files and record stores, so saved options and
        // files from one test never reach the next.
        Phone.wipe();
    }

    private void start() {
        m = (pellarel_2) Phone.start("pellarel.pellarel_2");
        ed = m.editor;
    }

    /** Moves the browser highlight to each name in turn and fires on it. */
    private void go(String... names) {
        for (String n : names) {
            // Presses -2 until the highlighted entry equals the name, failing after 20 presses,
            // then -5 opens it; a folder entry carries its trailing slash, as in "c/".
            for (int i = 0; !n.equals(ed.entries[ed.selectedIndex[ed.depth]]); i++) {
                assertTrue(n, i < 20);
                Phone.key(-2);
            }
            Phone.key(-5);
        }
    }

    private static File file(String name) {
        return new File(Phone.root("c"), name);
    }

    private void open(String name, byte[] data) throws Exception {
        // The file is written before start so the browser's first listing includes it.
        Files.write(file(name).toPath(), data);
        start();
        go("c/", name);
    }

    private static void keys(String ks) {
        // Each char is sent as its own key code, so "66" is two presses of key 6.
        for (char k : ks.toCharArray()) {
            Phone.key(k);
        }
    }

    /** Key 5 opens the "Insert:" list; OK on the given item. */
    private static void menu(int item) {
        Phone.key('5');
        ((List) Phone.current()).setSelectedIndex(item, true);
        Phone.command("OK");
    }

    private static void answer(String s) {
        ((TextBox) Phone.current()).setString(s);
        Phone.command("OK");
    }

    private static String box() {
        return ((TextBox) Phone.current()).getString();
    }

    /** The editor's soft-key menu: Save, Save as, Save Buffer, Options, Exit. */
    private static void softMenu(int item) {
        // -6 opens the menu with the first item highlighted, each '8' moves down one, and '5'
        // picks; softMenu(3) reaches Options.
        Phone.key(-6);
        for (int i = 0; i < item; i++) {
            Phone.key('8');
        }
        Phone.key('5');
    }

    private static Form options() {
        softMenu(3);
        return (Form) Phone.current();
    }

    /** Sets the Extras flags on the Options form and presses OK. */
    private static void extras(Form f, boolean relocation, boolean translation) {
        ((ChoiceGroup) f.get(4)).setSelectedFlags(new boolean[] { relocation, translation });
        Phone.command("OK");
    }

    @Test
    public void browsesRootsFoldersAndGoesUp() throws Exception {
        Phone.root("e");
        file("sub").mkdirs();
        Files.write(file("sub/x.bin").toPath(), new byte[1]);
        start();
        // Two roots, c/ and e/, are listed at start.
        assertEquals(2, ed.entries.length);
        go("c/", "sub/");
        assertEquals("[x.bin]", java.util.Arrays.toString(ed.entries));
        // -3 leaves sub/ and lists c/ again; key 4 then shows the roots, e/ among them.
        Phone.key(-3);
        assertEquals("[sub/]", java.util.Arrays.toString(ed.entries));
        Phone.key('4');
        assertTrue(java.util.Arrays.asList(ed.entries).contains("e/"));
    }

    @Test
    public void opensFileAndSwitchesViewMode() throws Exception {
        open("a.bin", new byte[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, FileEditorCanvas.fileData);
        assertTrue(ed.editorMode);
        // A file opens in view mode 2, and key 0 cycles 2 → 0 → 1 → 2; mode 0 fits fewer columns
        // per row.
        assertEquals(2, FileEditorCanvas.viewMode);
        int textColumns = ed.columnsPerRow;
        Phone.key('0');
        assertEquals(0, FileEditorCanvas.viewMode);
        assertTrue(ed.columnsPerRow < textColumns);
        Phone.key('0');
        assertEquals(1, FileEditorCanvas.viewMode);
        Phone.key('0');
        assertEquals(2, FileEditorCanvas.viewMode);
    }

    @Test
    public void movesByByteRowAndPage() throws Exception {
        open("a.bin", new byte[5000]);
        int cols = ed.columnsPerRow;
        // 6 and 4 move by one byte, 8 and 2 by a row; from cursor 1, -2 moves a screen forward to
        // 1 + rowsOnScreen * cols and -1 back.
        keys("66");
        assertEquals(2, ed.cursor);
        Phone.key('4');
        assertEquals(1, ed.cursor);
        Phone.key('8');
        assertEquals(1 + cols, ed.cursor);
        Phone.key('2');
        assertEquals(1, ed.cursor);
        Phone.key(-2);
        assertEquals(1 + ed.rowsOnScreen * cols, ed.cursor);
        Phone.key(-1);
        assertEquals(1, ed.cursor);
        // From cursor 1 a page back would go below zero, so the cursor stops at 0.
        Phone.key(-1);
        assertEquals(0, ed.cursor);
    }

    @Test
    public void editsByteAsHexDecAndSymbol() throws Exception {
        open("a.bin", new byte[] { 0, 0, (byte) 0xD0, (byte) 0x90, (byte) 0xD1, (byte) 0x91 });
        menu(0);
        assertEquals("00", box());
        answer("a5");
        assertEquals((byte) 0xA5, FileEditorCanvas.fileData[0]);
        // The hex box left 0xA5 at byte 0, and key 1 shows it in decimal: 10 * 16 + 5 = 165.
        Phone.key('1');
        assertEquals("165", box());
        answer("66");
        assertEquals(66, FileEditorCanvas.fileData[0]);
        keys("66");
        menu(1);
        // At cursor 2 the bytes D0 90 form one two-byte UTF-8 character, shown as a single symbol.
        assertEquals("\u0410", box());
        Phone.command("Back");
        keys("66");
        menu(1);
        assertEquals("\u0451", box());
        // Replacing the two-byte character at cursor 4 with the one-byte 'Z' shrinks the file from
        // 6 to 5 bytes.
        answer("Z");
        assertArrayEquals(new byte[] { 66, 0, (byte) 0xD0, (byte) 0x90, 'Z' }, FileEditorCanvas.fileData);
        // Cursor 5 equals the length, so key 1 and menu(0) open no editor box and the Insert list
        // stays on screen.
        Phone.key('6'); // one past the last byte there is no byte to edit: nothing happens
        Phone.key('1');
        menu(0);
        assertTrue(Phone.current() instanceof List);
    }

    @Test
    public void textReplacesClassFileStringAndItsLength() throws Exception {
        open("a.bin", new byte[] { 1, 0, 3, 'a', 'b', 'c', 7 });
        // Cursor 3 is the first text byte after the tag 1 and the big-endian length 0, 3, as in a
        // class file's UTF-8 constant.
        keys("666");
        menu(3);
        TextBox t = (TextBox) Phone.current();
        assertEquals("String 3 b", t.getTitle());
        assertEquals("abc", t.getString());
        answer("hello");
        // The text grows from 3 to 5 bytes and the length field is rewritten to match: 7 bytes
        // become 9.
        assertArrayEquals(new byte[] { 1, 0, 5, 'h', 'e', 'l', 'l', 'o', 7 }, FileEditorCanvas.fileData);
        menu(3);
        Phone.command("Back");
        keys("66666");
        menu(3);
        // Five more presses put the cursor on the trailing 7 at index 8, where no length-prefixed
        // string starts, so "Z" is inserted there and the length stays 5.
        answer("Z");
        assertArrayEquals(new byte[] { 1, 0, 5, 'h', 'e', 'l', 'l', 'o', 'Z', 7 }, FileEditorCanvas.fileData);
    }

    @Test
    public void addsAndDeletesBytesByCountAndSetsPosition() throws Exception {
        open("a.bin", new byte[] { 1, 2, 3 });
        Phone.key('6');
        menu(4);
        // Three zero bytes are inserted at cursor 1, before the 2.
        answer("3");
        assertArrayEquals(new byte[] { 1, 0, 0, 0, 2, 3 }, FileEditorCanvas.fileData);
        menu(5);
        // Deleting 4 bytes from cursor 1 removes 0, 0, 0 and 2, leaving 1 and 3.
        answer("4");
        assertArrayEquals(new byte[] { 1, 3 }, FileEditorCanvas.fileData);
        Phone.key('7');
        // Key 7 shows the position counted from 1, so cursor 1 reads "2"; answering 1 moves to 0,
        // and 99 stops at the last byte, index 1.
        assertEquals("2", box());
        answer("1");
        assertEquals(0, ed.cursor);
        Phone.key('7');
        answer("99");
        assertEquals(1, ed.cursor);
    }

    @Test
    public void searchesTextHexDecAndFindsNext() throws Exception {
        open("a.bin", "xabcabc".getBytes("UTF-8"));
        Phone.key('9');
        Form f = (Form) Phone.current();
        ((TextField) f.get(0)).setString("bc");
        Phone.command("OK");
        // "bc" is found at index 2, and selectionEdge marks its last byte, 3; '#' finds the next
        // match at 5.
        assertEquals(2, ed.cursor);
        assertEquals(3, ed.selectionEdge);
        Phone.key('#');
        assertEquals(5, ed.cursor);
        Phone.key('7');
        answer("1");
        Phone.key('9');
        f = (Form) Phone.current();
        ((TextField) f.get(0)).setString("");
        ((TextField) f.get(1)).setString("6162");
        // The hex field is converted into the text and decimal fields; clearing text and hex then
        // leaves the decimal field as the query.
        Phone.command("Text-HEX-DEC");
        f = (Form) Phone.current();
        assertEquals("ab", ((TextField) f.get(0)).getString());
        assertEquals("097 098 ", ((TextField) f.get(2)).getString());
        ((TextField) f.get(0)).setString("");
        ((TextField) f.get(1)).setString("");
        Phone.command("OK");
        assertEquals(1, ed.cursor);
        Phone.key('#');
        assertEquals(4, ed.cursor);
        Phone.key('#');
        // No "ab" follows index 4, so the cursor stays there.
        assertEquals(4, ed.cursor);
        Phone.key('9');
        TextField dec = (TextField) ((Form) Phone.current()).get(2);
        dec.setString("98 99");
        Phone.command("OK");
        // Decimal 98 99 matches "bc" from cursor 4 at 5, so the selection ends at 6.
        assertEquals(6, ed.selectionEdge);
        Phone.key('9');
        dec = (TextField) ((Form) Phone.current()).get(2);
        dec.setString("");
        Phone.command("OK");
        assertSame(ed, Phone.current());
        // An empty query returns straight to the editor and clears the selection.
        assertEquals(-1, ed.selectionEdge);
    }

    @Test
    public void selectionCutCopyInsertRemoveAndAddToBuffer() throws Exception {
        open("a.bin", "0123456789".getBytes("UTF-8"));
        keys("*666565");
        // Copying the three selected bytes fills the clipboard and ends selection mode.
        assertEquals("012", new String(ed.clipboard, "UTF-8"));
        assertFalse(ed.selectionMode);
        keys("66666*565");
        assertEquals("01234012567", new String(FileEditorCanvas.fileData, "UTF-8").substring(0, 11));
        keys("*666544");
        keys("5");
        assertEquals("0123456789", new String(FileEditorCanvas.fileData, "UTF-8"));
        keys("*665666");
        keys("5");
        assertEquals("01234789", new String(FileEditorCanvas.fileData, "UTF-8"));
        keys("*66565");
        // "Add to buffer" appends the selected "78" to the earlier "012", and the menu remains
        // shown afterwards.
        assertEquals("01278", new String(ed.clipboard, "UTF-8"));
        assertTrue(ed.menuVisible);
    }

    @Test
    public void savesSavesAsRefusingAnExistingNameAndSavesBuffer() throws Exception {
        open("a.bin", "abc".getBytes("UTF-8"));
        Phone.key('3');
        // Key 3 edits byte 0 as hex, so 41 turns "abc" into "Abc".
        answer("41");
        softMenu(1);
        ((TextBox) Phone.current()).setString("b.bin");
        Phone.command("Save");
        assertEquals("Abc", new String(Files.readAllBytes(file("b.bin").toPath()), "UTF-8"));
        Phone.key('5');
        ((TextBox) Phone.current()).setString("b.bin");
        Files.write(file("b.bin").toPath(), "old".getBytes("UTF-8"));
        Phone.command("Save");
        // Save as refuses a name that now exists, so b.bin keeps "old".
        assertEquals("old", new String(Files.readAllBytes(file("b.bin").toPath()), "UTF-8"));
        Phone.key(-6);
        menu(5);
        answer("1");
        keys("*6565");
        Phone.key(-6);
        keys("25");
        // The deletion and copy left "bc" in the file and "b" in the buffer; Save writes a.bin,
        // and Save Buffer writes buf_a.bin named after it.
        assertEquals("bc", new String(Files.readAllBytes(file("a.bin").toPath()), "UTF-8"));
        keys("885");
        assertEquals("b", new String(Files.readAllBytes(file("buf_a.bin").toPath()), "UTF-8"));
    }

    @Test
    public void optionsAreSavedAndRestoredAfterExit() throws Exception {
        open("a.bin", new byte[1]);
        Form f = options();
        assertEquals("0", ((TextField) f.get(0)).getString());
        // The colour fields default to text 0 and background FFFFFF.
        assertEquals("FFFFFF", ((TextField) f.get(1)).getString());
        ((TextField) f.get(0)).setString("123456");
        ((ChoiceGroup) f.get(2)).setSelectedIndex(2, true);
        extras(f, true, false);
        assertEquals(0x123456, FileEditorCanvas.textColor);
        // Font choice index 2 gives size 16.
        assertEquals(16, FileEditorCanvas.fontSize);
        Phone.key(-6);
        // The menu was last left on Options, so one '8' reaches Exit and '5' ends the MIDlet.
        Phone.key('8');
        Phone.key('5');
        assertTrue(Phone.destroyed(m));
        // A second start must restore every option saved before the exit.
        open("a.bin", new byte[1]);
        f = options();
        assertEquals("123456", ((TextField) f.get(0)).getString());
        assertEquals(2, ((ChoiceGroup) f.get(2)).getSelectedIndex());
        assertTrue(((ChoiceGroup) f.get(4)).isSelected(0));
        assertFalse(((ChoiceGroup) f.get(4)).isSelected(1));
    }

    @Test
    public void invalidColourShowsErrorThenEditorTakesKeys() throws Exception {
        open("a.bin", new byte[1]);
        ((TextField) options().get(0)).setString("zz");
        Phone.command("OK");
        Alert a = (Alert) Phone.current();
        assertEquals("You have entered an incorrect number of colours!", a.getString());
        // The alert is dismissed through its own command, then Back closes the Options form.
        Phone.command(Alert.DISMISS_COMMAND, a);
        Phone.command("Back");
        assertSame(ed, Phone.current());
        // type goes through the input method, proving no text field still holds the focus.
        Phone.type('0');
        assertEquals(0, FileEditorCanvas.viewMode);
    }

    @Test
    public void disassemblesClassFileIntoViewer() throws Exception {
        open("T.class", Files.readAllBytes(new File(getClass().getResource("HexEditorTest.class").toURI()).toPath()));
        menu(8);
        DisassemblyView v = Phone.await(DisassemblyView.class, 20000);
        // Major version 52 is a Java 8 class file.
        assertEquals("// class file version 52.0\n", v.lines[0]);
        String dis = new String(Files.readAllBytes(file("T.class.dis").toPath()), "UTF-8");
        // 0x0021 is ACC_PUBLIC | ACC_SUPER.
        assertTrue(dis.contains("\nclass 0x0021 pellarel/HexEditorTest\nextends java/lang/Object\n"));
        assertTrue(dis.contains(": tableswitch {\n    1: "));
        assertTrue(dis.contains(": lookupswitch {\n    100: "));
        assertTrue(dis.contains(": invokestatic #"));
        // 8 and 2 scroll by a line; 6 jumps to lastLineOffset and 4 back to 0.
        Phone.key('8');
        int second = v.firstLineOffset;
        assertTrue(second > 0);
        Phone.key('2');
        assertEquals(0, v.firstLineOffset);
        Phone.hold('9');
        Phone.command("Back");
        int end = v.lastLineOffset;
        Phone.key('6');
        assertEquals(end, v.firstLineOffset);
        Phone.key('4');
        assertEquals(0, v.firstLineOffset);
        // 7 jumps more than half the text forward, and 1 returns to the start.
        Phone.key('7');
        assertTrue(v.firstLineOffset > dis.length() / 2);
        Phone.key('1');
        assertEquals(0, v.firstLineOffset);
        // Holding 9 opens a search box; a match puts the found line at the top of the view.
        Phone.hold('9');
        ((TextBox) Phone.current()).setString("lookupswitch");
        Phone.command("\u041e\u041a");
        assertSame(v, Phone.current());
        assertTrue(v.lines[0], v.lines[0].startsWith("lookupswitch {"));
        // -7 leaves the viewer for the editor.
        Phone.key(-7);
        assertSame(ed, Phone.current());
    }

    @Test
    public void disassemblerLeavesNoTextForAFileThatIsNoClass() throws Exception {
        open("bad.class", "hello".getBytes("UTF-8"));
        menu(8);
        // The disassembly runs off the event thread, so the test waits before checking that no
        // viewer or .dis file appeared.
        Phone.pause(300);
        assertSame(ed, Phone.current());
        assertFalse(file("bad.class.dis").exists());
    }

    @Test
    public void transliteratesAbcAndCyrillic() throws Exception {
        open("a.bin", new byte[1]);
        // With the second Extras flag on, the text box offers the transliteration commands.
        extras(options(), false, true);
        menu(3);
        ((TextBox) Phone.current()).setString("khorosho, ZHenja");
        Phone.command("Abc->\u0410\u0431\u0446");
        assertEquals("\u0445\u043e\u0440\u043e\u0448\u043e, \u0416\u0435\u043d\u044f", box());
        Phone.command("\u0410\u0431\u0446->Abc");
        assertEquals("khorosho, ZHenja", box());
    }

    /** Waits until a translation, which leaves the event thread free, brings a new box; gives its text. */
    private static String after(Displayable box) {
        // Polls every 50 ms for up to 400 rounds, about 20 seconds.
        for (int i = 0; Phone.current() == box; i++) {
            assertTrue(i < 400);
            Phone.pause(50);
        }
        return box();
    }

    @Test
    public void translatesThroughTheServiceAndReportsItsAbsence() throws Exception {
        // Port 0 picks a free port; the phone's HTTP requests reach this stub through the proxy
        // properties.
        ServerSocket server = TranslationServer.start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + server.getLocalPort());
        open("a.bin", new byte[1]);
        // Here it is the first Extras flag that brings the translation commands.
        extras(options(), true, false);
        menu(3);
        Displayable t = Phone.current();
        ((TextBox) t).setString("hello big world");
        Phone.command("Eng->Rus");
        assertEquals("\u043f\u0440\u0438\u0432\u0435\u0442 \u0431\u0438\u0433 \u043c\u0438\u0440", after(t));
        t = Phone.current();
        Phone.command("Rus->Eng");
        assertEquals("hello big world", after(t));
        server.close();
        // The operating system accepts the connection, but nothing ever reads the request or
        // replies.
        server = new ServerSocket(0); // takes the request and never answers
        System.setProperty("http.proxyPort", "" + server.getLocalPort());
        t = Phone.current();
        Phone.command("Eng->Rus");
        // The box stays shown while the request hangs, since the event thread is left free.
        assertSame(t, Phone.current());
        server.close();
        // Closing the socket makes the pending request fail, and the box is replaced with the
        // error text.
        assertEquals("Error!", after(t));
    }
}
