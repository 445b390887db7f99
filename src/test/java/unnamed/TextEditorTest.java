/*
 * Exercises the text viewer and editor reached from the file browser on a simulated phone. The
 * setup resets storage and statics, writes files in several encodings plus a large one, starts the
 * MIDlet and enters drive c. A file opens read-only through fire and the encoding list, or
 * editable through the main menu. Tests then press keys, fill forms and text boxes, and check the
 * editor's offset, text, match and mode fields along with the bytes written back. Key repeat
 * follows Settings.initialDelay, so a held key is released only after the page moves, polling
 * against a time limit.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;

public class TextEditorTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    // "Привет мир" and the lines "line 01" to "line 60", 30 being "needleA" and 50 "NeedleB":
    // line n starts at 11 + (n - 1) * 8.
    static String text;
    FileBrowser b;

    @Before
    public void files() throws Exception {
        Phone.wipe();
        Settings.staticSuperCleaningRoutine();
        Settings.staticClinitSuperClone();
        Strings.staticClinitSuperClone();
        // TextEditor holds statics too; resetting them with the others keeps each test from seeing
        // state left by an earlier one.
        TextEditor.staticClinitSuperClone();
        StringBuilder t = new StringBuilder("Привет мир\n");
        for (int i = 1; i <= 60; i++) {
            // Numbers below 10 get a leading zero, so every numbered line is seven characters plus
            // the newline, which keeps the eight-character step of the offsets.
            t.append(i == 30 ? "needleA" : i == 50 ? "NeedleB" : i < 10 ? "line 0" + i : "line " + i).append('\n');
        }
        text = t.toString();
        File c = Phone.root("c");
        write(new File(c, "u.txt"), text.getBytes("UTF-8"));
        // The two marked files must decode to the same string whichever byte order their mark
        // gives.
        write(new File(c, "w.txt"), new byte[] {(byte) 0xFE, (byte) 0xFF, 4, 0x1F, 0, 'a'});
        write(new File(c, "l.txt"), new byte[] {(byte) 0xFF, (byte) 0xFE, 0x1F, 4, 'a', 0});
        write(new File(c, "a.txt"), new byte[] {'a', 'b', (byte) 0xE9});
        // 1500 bytes, enough to exceed a limit of 1 but not one of 2 in the limits test.
        write(new File(c, "big.txt"), new byte[1500]);
        Phone.root("e");
        Phone.start("unnamed.MiniCommander");
        b = (FileBrowser) Phone.current();
        // The drives list e before c, so one DOWN puts the cursor on /c/.
        Phone.key(DOWN);
        Phone.key(FIRE);
        assertEquals("/c/", b.panels[0].path);
    }

    private static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    private static byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(Phone.root("c"), name).toPath());
    }

    private void select(String name) {
        SpriteFrame p = b.panels[b.activePanel];
        int i = Arrays.asList(p.entries).indexOf("/c/" + name);
        assertTrue(name, i >= 0);
        // Setting the cursor directly skips key presses; it holds only while entries is the
        // panel's current listing.
        p.cursor = i;
    }

    // Fire on the file, then the encoding's item of the menu: read-only.
    private TextEditor view(String name, char encoding) {
        select(name);
        Phone.key(FIRE);
        assertTrue(Phone.current() instanceof OptionListCanvas);
        // The encoding item is chosen by digit: 1 for UTF-8, 2 for UCS-2, 3 for ASCII, as the
        // tests open them.
        Phone.key(encoding);
        return shown();
    }

    // The main menu's File > Edit, then the encoding: editable.
    private TextEditor edit(String name, char encoding) {
        select(name);
        Phone.key(SOFT2);
        // Keys 1 then 2 choose File and then Edit in the main menu.
        Phone.key('1');
        Phone.key('2');
        Phone.key(encoding);
        return shown();
    }

    private static TextEditor shown() {
        TextEditor t = (TextEditor) Phone.current();
        Phone.paint();
        return t;
    }

    private static TextEditorMenu menu() {
        Phone.key(SOFT2);
        return (TextEditorMenu) Phone.current();
    }

    private static void until(BooleanSupplier done) {
        // Polls every 10 ms and fails once 20 seconds pass without the condition holding.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("in time", System.currentTimeMillis() < end);
            Phone.pause(10);
        }
    }

    // Holds the key until the editor's page moves.
    private static void hold(TextEditor t, int key) {
        int from = t.offset;
        Phone.press(key);
        // The release comes right after the first move, well inside the 5000 ms delay the paging
        // tests set, so the hold moves the page once.
        until(() -> t.offset != from);
        Phone.release(key);
    }

    private static String alert(Displayable next) {
        Alert a = (Alert) Phone.current();
        // The alert's first command dismisses it. The screen that follows must be the one given,
        // and the alert's text is returned for checking.
        Phone.command(Phone.commands(a).get(0), a);
        assertSame(next, Phone.current());
        return a.getString();
    }

    @Test
    public void opensUtf8Ucs2AndAsciiReadOnly() {
        TextEditor t = view("u.txt", '1');
        assertEquals(text, t.text);
        assertEquals(false, t.editable);
        Phone.key(SOFT1);
        assertSame(b, Phone.current());
        assertEquals("\u041Fa", view("w.txt", '2').text);
        Phone.key(SOFT1);
        assertEquals("\u041Fa", view("l.txt", '2').text); // little-endian by its mark
        Phone.key(SOFT1);
        assertEquals("ab\u00E9", view("a.txt", '3').text);
    }

    @Test
    public void pagesScrollsAndGoesToTopAndEnd() {
        Settings.initialDelay = 5000; // a held key moves once, then waits this long
        TextEditor t = view("u.txt", '1');
        int v = t.visibleLines;
        hold(t, DOWN);
        assertEquals(11, t.offset);
        hold(t, RIGHT);
        assertEquals(11 + v * 8, t.offset);
        hold(t, UP);
        assertEquals(11 + (v - 1) * 8, t.offset);
        hold(t, LEFT);
        assertEquals(0, t.offset);
        Phone.key('9');
        assertEquals(11 + (60 - v) * 8, t.offset);
        assertEquals("line 60", t.lineTexts[v - 1]);
        Phone.key('3');
        assertEquals(0, t.offset);
    }

    /**
     * Key 7 opens the find form. "needle" first matches needleA at 11 + 29 * 8 = 243, and find
     * next reaches NeedleB at 11 + 49 * 8 = 403, so the search ignores case unless the option is
     * set.
     */
    @Test
    public void findsFindsNextAndSaysNotFound() {
        TextEditor t = view("u.txt", '1');
        Phone.key('7');
        assertSame(t.findForm, Phone.current());
        t.findField.setString("needle");
        Phone.command("OK");
        assertEquals(11 + 29 * 8, t.offset);
        assertEquals(t.offset, t.matchPos);
        TextEditorMenu m = menu();
        assertEquals(4, m.menu.getItemCount()); // no saving or editing read-only
        Phone.key('2'); // Find next
        assertSame(t, Phone.current());
        assertEquals(11 + 49 * 8, t.matchPos);
        // Holding 8 brings the editor to mode 3, after which the page starts at the match; key 0
        // then returns it to mode 0.
        Phone.press('8');
        until(() -> t.mode == 3);
        Phone.release('8');
        assertEquals(11 + 49 * 8, t.offset);
        Phone.key('0');
        assertEquals(0, t.mode);
        // Match case skips "needleA"
        Phone.key('3');
        Phone.key('7');
        t.findField.setString("Needle");
        // Index 0 of the case option turns on matching case.
        t.caseOption.setSelectedIndex(0, true);
        Phone.command("OK");
        assertEquals(11 + 49 * 8, t.matchPos);
    }

    /**
     * Read-only help shows helpText alone; in the editable editor helpEditText is appended.
     */
    @Test
    public void helpNamesTheEditingKeysOnlyWhenEditable() {
        TextEditor t = view("u.txt", '1');
        Phone.key('1');
        assertEquals(Strings.helpText, alert(t));
        Phone.key(SOFT1);
        t = edit("u.txt", '1');
        Settings.initialDelay = 5000;
        menu();
        Phone.press(UP); // the menu's last entries have no digit
        // From the first entry, a held UP steps to CLOSE at the menu's end and then to HELP just
        // above it. The 5000 ms delay keeps each hold to one step.
        until(() -> ((TextEditorMenu) Phone.current()).menu.getSelectedItem().command == TextEditorMenu.CLOSE);
        Phone.release(UP);
        Phone.press(UP);
        until(() -> ((TextEditorMenu) Phone.current()).menu.getSelectedItem().command == TextEditorMenu.HELP);
        Phone.release(UP);
        Phone.key(FIRE);
        assertEquals(Strings.helpText + Strings.helpEditText, alert(t));
    }

    @Test
    public void editsThePageAndAllThenSavesAndSavesAsInAnotherEncoding() throws Exception {
        // Panel 1 is opened on drive c with its cursor on entry 3. After Save as, the test can
        // then check that it keeps the same file selected even though a new entry joins its list.
        b.panels[1].path = "/c/";
        b.panels[1].refresh();
        b.panels[1].cursor = 3;
        String otherSelected = b.panels[1].selectedFile();
        TextEditor t = edit("u.txt", '1');
        assertTrue(t.editable);
        Phone.key('4');
        TextBox box = (TextBox) Phone.current();
        // Key 4 edits the visible page. The box holds the first v lines, up to offset 11 + (v - 1)
        // * 8, and its new text replaces only that span.
        assertEquals(text.substring(0, 11 + (t.visibleLines - 1) * 8), box.getString());
        box.setString("Hi\n");
        Phone.command("OK");
        assertEquals("Hi\n" + text.substring(11 + (t.visibleLines - 1) * 8), t.text);
        assertTrue(t.modified);
        // Key 5 edits the whole text.
        Phone.key('5');
        ((TextBox) Phone.current()).setString("Я\n");
        Phone.command("OK");
        menu();
        Phone.key('1'); // Save
        // Save keeps the encoding the file was opened in, here UTF-8.
        assertArrayEquals("Я\n".getBytes("UTF-8"), read("u.txt"));
        menu();
        Phone.key('4'); // Save ASCII: a character past 255 is '?'
        assertArrayEquals("?\n".getBytes(), read("u.txt"));
        menu();
        // Save as writes in the current encoding, ASCII since the last save. It makes the editor's
        // path the new file, which the active panel then selects.
        Phone.key('5'); // Save as
        t.saveField.setString("/c/new.txt");
        Phone.command("OK");
        assertSame(t, Phone.current());
        assertArrayEquals("?\n".getBytes(), read("new.txt"));
        assertEquals("/c/new.txt", t.filePath);
        assertEquals("/c/new.txt", b.panels[0].selectedFile());
        assertTrue(Arrays.asList(b.panels[1].entries).contains("/c/new.txt"));
        assertEquals(otherSelected, b.panels[1].selectedFile());
        menu();
        Phone.key('3'); // Save UCS-2
        // Saving as UCS-2 writes a marked file and also sets the editor's encoding to 2.
        assertArrayEquals(new byte[] {(byte) 0xFE, (byte) 0xFF, 4, 0x2F, 0, '\n'}, read("new.txt"));
        assertEquals(2, t.encoding);
    }

    /**
     * Leaving with changes first puts the editor in mode 1. Reading the file afterwards shows that
     * a discard writes nothing and a save writes the new text in the file's encoding.
     */
    @Test
    public void leavingWithChangesAsksToSaveDiscardOrCancel() throws Exception {
        TextEditor t = edit("a.txt", '3');
        Phone.key('5');
        ((TextBox) Phone.current()).setString("new");
        Phone.command("OK");
        Phone.key(SOFT1);
        assertEquals(1, t.mode);
        Phone.key('0'); // cancel
        assertEquals(0, t.mode);
        assertSame(t, Phone.current());
        Phone.key(SOFT1);
        Phone.key(SOFT2); // discard
        assertSame(b, Phone.current());
        assertArrayEquals(new byte[] {'a', 'b', (byte) 0xE9}, read("a.txt"));
        t = edit("a.txt", '3');
        Phone.key('5');
        ((TextBox) Phone.current()).setString("new");
        Phone.command("OK");
        Phone.key(SOFT1);
        Phone.key(SOFT1); // save
        assertSame(b, Phone.current());
        assertArrayEquals("new".getBytes(), read("a.txt"));
    }

    @Test
    public void theViewerAndEditorLimitsRefuseWithTheirMessages() {
        Phone.key(SOFT2);
        Phone.key('5');
        Settings s = (Settings) Phone.current();
        s.viewerLimitField.setString("1");
        Phone.command("OK");
        select("big.txt");
        Phone.key(FIRE);
        Phone.key('1');
        assertTrue(alert(b).contains(Strings.fileTooLarge));
        Settings.viewerLimit = 2;
        Settings.editorLimit = 1;
        TextEditor t = edit("big.txt", '3');
        Phone.key('5');
        assertEquals(Strings.textTooLarge, alert(t));
    }

    @Test
    public void saveAsRefusesAnEmptyNameAndReportsAFailedWrite() {
        TextEditor t = edit("u.txt", '1');
        menu();
        Phone.key('5');
        Form f = (Form) Phone.current();
        // A single space counts as an empty name, and a path inside a missing folder fails to
        // write. Each alert returns to the save form, from which Cancel goes back to the editor.
        t.saveField.setString(" ");
        Phone.command("OK");
        assertEquals(Strings.emptyFileName, alert(f));
        t.saveField.setString("/c/none/x.txt");
        Phone.command("OK");
        alert(f);
        Phone.command("Cancel");
        assertSame(t, Phone.current());
    }

    @Test
    public void theRotationTurnsTheEditorAndItsKeys() {
        // Selected before the settings change, so fire afterwards opens u.txt.
        select("u.txt");
        Phone.key(SOFT2);
        Phone.key('5');
        ((Settings) Phone.current()).rotationGroup.setSelectedIndex(1, true);
        Phone.command("OK");
        Phone.key(FIRE);
        Phone.key('1');
        TextEditor t = shown();
        // The title bar, the page's top, is at the screen's right edge.
        Image img = Phone.paint();
        int h = img.getHeight(), w = img.getWidth();
        int[] right = new int[h], left = new int[h];
        // The columns at the right and left edges are compared: more than half of the right one
        // has the inactive colour of the title bar, and none of the left one does.
        img.getRGB(right, 0, 1, w - 1, 0, 1, h);
        img.getRGB(left, 0, 1, 0, 0, 1, h);
        assertTrue(Arrays.stream(right).filter(p -> (p & 0xFFFFFF) == Settings.colorInactive).count() > h / 2);
        assertEquals(0, Arrays.stream(left).filter(p -> (p & 0xFFFFFF) == Settings.colorInactive).count());
        Settings.initialDelay = 5000;
        hold(t, LEFT); // the key at the screen's bottom: a line down
        assertEquals(11, t.offset);
    }
}
