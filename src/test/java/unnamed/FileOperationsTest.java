package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;

/**
 * Drives MiniCommander through key codes over a fixed tree in root c.
 */
public class FileOperationsTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    File c;
    FileBrowser b;

    @Before
    public void start() throws Exception {
        Phone.wipe();
        Settings.staticSuperCleaningRoutine();
        Settings.staticClinitSuperClone();
        c = Phone.root("c");
        new File(c, "tree/sub").mkdirs();
        // Sizes 7 and 5 add up to the 12 that the info test expects for tree.
        write(new File(c, "tree/sub/x.bin"), 7);
        write(new File(c, "tree/y.bin"), 5);
        write(new File(c, "a.txt"), 300);
        write(new File(c, "b.txt"), 4);
        Phone.start("unnamed.MiniCommander");
        b = (FileBrowser) Phone.current();
        // FIRE on the drive list enters c, so every test starts in /c/.
        Phone.key(FIRE);
        assertEquals("/c/", panel().path);
    }

    static void write(File f, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
    }

    SpriteFrame panel() {
        return b.panels[b.activePanel];
    }

    void cursorTo(String entry) {
        // Entries are full paths, and folders end with a slash.
        int i = Arrays.asList(panel().entries).indexOf(entry);
        assertTrue(entry, i >= 0);
        while (panel().cursor != i) Phone.key(panel().cursor < i ? DOWN : UP);
    }

    // Opens the main menu and picks items by their digits.
    static Displayable menu(char... digits) {
        // Digit paths used: 1 3 new folder, 1 4 rename, 1 5 delete, 1 6 info, 1 7 mark, 2 marked
        // list, 4 1 and 4 2 colours out and in, 5 settings.
        Phone.key(SOFT2);
        for (char d : digits) Phone.key(d);
        return Phone.current();
    }

    static String text(Displayable d) {
        // Errors come as an Alert, and info and messages as a Form whose first item is a
        // StringItem.
        return d instanceof Alert ? ((Alert) d).getString() : ((StringItem) ((javax.microedition.lcdui.Form) d).get(0)).getText();
    }

    @Test
    public void newFolderIsMadeAndTheCursorGoesOnIt() {
        NameInputForm f = (NameInputForm) menu('1', '3');
        f.nameField.setString(" ");
        Phone.command("OK");
        // A name of only blanks is refused with the empty-name message.
        assertEquals(Strings.emptyNameMessage, text(Phone.current()));
        f.nameField.setString("fresh");
        // The second command of the form also creates the folder.
        Phone.command(Phone.commands(f).get(1), f);
        assertTrue(Phone.current() instanceof PathScreen);
        Phone.key('5');
        assertSame(b, Phone.current());
        assertTrue(new File(c, "fresh").isDirectory());
        assertEquals("/c/fresh/", panel().selectedFile());
        // An existing name: the screen shows the error and nothing changes.
        menu('1', '3');
        ((NameInputForm) Phone.current()).nameField.setString("fresh");
        Phone.command("OK");
        Phone.key('5');
        assertSame(b, Phone.current());
        // On the drive list the folder cannot be made: the screen shows the error.
        Phone.key(LEFT);
        NameInputForm drives = (NameInputForm) menu('1', '3');
        drives.nameField.setString("fresh2");
        Phone.command("OK");
        assertTrue(Phone.current() instanceof PathScreen);
        Phone.key('5');
        assertFalse(new File(c, "fresh2").exists());
    }

    @Test
    public void renameAFileAndAFolder() {
        cursorTo("/c/a.txt");
        RenameBox r = (RenameBox) menu('1', '4');
        assertEquals("a.txt", r.getString());
        r.setString("c.txt");
        Phone.command("OK");
        assertSame(b, Phone.current());
        assertEquals("/c/c.txt", panel().selectedFile());
        // The renamed file keeps its 300 bytes.
        assertEquals(300, new File(c, "c.txt").length());
        cursorTo("/c/tree/");
        r = (RenameBox) menu('1', '4');
        assertEquals("tree", r.getString());
        r.setString("wood");
        Phone.command("OK");
        assertEquals("/c/wood/", panel().selectedFile());
        // A renamed folder keeps what is inside it.
        assertTrue(new File(c, "wood/sub/x.bin").exists());
        // A name with a path in it: the error is shown over the box.
        cursorTo("/c/b.txt");
        menu('1', '4');
        ((RenameBox) Phone.current()).setString("wood/c.txt");
        Phone.command("OK");
        assertTrue(Phone.current() instanceof Alert);
        assertTrue(new File(c, "b.txt").exists());
        // A blank name: refused, nothing changes on disk.
        Phone.command(Alert.DISMISS_COMMAND, Phone.current());
        ((RenameBox) Phone.current()).setString(" ");
        Phone.command("OK");
        assertEquals(Strings.emptyNameMessage, text(Phone.current()));
        // The name of a folder there: the error is shown, the file keeps its name.
        Phone.command(Alert.DISMISS_COMMAND, Phone.current());
        ((RenameBox) Phone.current()).setString("wood");
        Phone.command("OK");
        assertTrue(Phone.current() instanceof Alert);
        String[] names = c.list();
        Arrays.sort(names);
        assertEquals("[b.txt, c.txt, wood]", Arrays.toString(names));
    }

    DeleteLog awaitDone(DeleteLog log) {
        long end = System.currentTimeMillis() + 20000;
        while (log.stage != 2 && System.currentTimeMillis() < end) Phone.pause(20);
        assertEquals(2, log.stage);
        return log;
    }

    @Test
    public void deleteMarkedFileAndTreeAfterAsking() {
        cursorTo("/c/tree/");
        Phone.key('0');
        cursorTo("/c/b.txt");
        menu('1', '7');
        cursorTo("/c/a.txt");
        // With entries marked, delete takes the marked tree and b.txt, not a.txt under the cursor.
        DeleteLog log = (DeleteLog) menu('1', '5');
        Phone.key('1'); // not fire: nothing is deleted
        assertSame(b, Phone.current());
        assertTrue(new File(c, "tree/sub/x.bin").exists());
        log = (DeleteLog) menu('1', '5');
        Phone.key(FIRE);
        awaitDone(log);
        assertFalse(new File(c, "tree").exists());
        assertFalse(new File(c, "b.txt").exists());
        assertTrue(new File(c, "a.txt").exists());
        assertEquals(Arrays.asList("/c/a.txt"), Arrays.asList(panel().entries));
        // The marks are cleared once they are deleted.
        assertTrue(b.marked.isEmpty());
        Phone.key('1');
        assertSame(b, Phone.current());
    }

    @Test
    public void withoutConfirmationTheEntryUnderTheCursorGoesAtOnce() {
        Phone.key(SOFT2);
        Phone.key('5');
        ((Settings) Phone.current()).optionsGroup.setSelectedIndex(5, false);
        Phone.command("OK");
        cursorTo("/c/a.txt");
        awaitDone((DeleteLog) menu('1', '5'));
        assertFalse(new File(c, "a.txt").exists());
        assertTrue(new File(c, "b.txt").exists());
    }

    @Test
    public void aKeyCancelsTheDeletion() throws Exception {
        // A thousand files keep the deletion running long enough for key 1 to stop it part way.
        for (int i = 0; i < 1000; i++) write(new File(c, "tree/sub/f" + i), 1);
        // The panel is refreshed so that it lists the files written after start.
        b.panels[0].refresh();
        cursorTo("/c/tree/");
        DeleteLog log = (DeleteLog) menu('1', '5');
        Phone.key(FIRE);
        Phone.key('1');
        awaitDone(log);
        assertTrue(log.cancelled[0]);
        assertTrue(new File(c, "tree/sub").exists());
        assertTrue(new File(c, "tree/sub").list().length > 0);
    }

    @Test
    public void infoForAFileAFolderAndADrive() {
        cursorTo("/c/a.txt");
        Displayable d = menu('1', '6');
        assertEquals("a.txt", d.getTitle());
        assertTrue(text(d), text(d).startsWith("Size: 300\nDate: "));
        assertTrue(text(d), text(d).endsWith("Readable: yes\nWritable: yes\nHidden: no"));
        Phone.command("Back");
        cursorTo("/c/tree/");
        // A folder's size counts files in subfolders too: 7 plus 5.
        assertEquals("Size: 12", text(menu('1', '6')));
        Phone.command("Back");
        Phone.key(LEFT);
        assertTrue(text(menu('1', '6')).matches("Total: \\d+\nUsed: \\d+\nFree: \\d+"));
    }

    @Test
    public void markedFilesLeadToTheirFolder() {
        cursorTo("/c/a.txt");
        Phone.key('0');
        cursorTo("/c/tree/");
        Phone.key(FIRE);
        cursorTo("/c/tree/y.bin");
        Phone.key('0');
        Phone.key('0');
        // Three presses of 0 leave y.bin marked, so the list holds a.txt and y.bin.
        Phone.key('0');
        ListBrowser l = (ListBrowser) menu('2');
        assertEquals(2, l.itemList.size());
        Phone.paint();
        Phone.key(DOWN);
        Phone.key(DOWN);
        Phone.key(UP);
        // The moves end on a.txt, whose folder /c/ opens with it selected.
        Phone.key(FIRE);
        assertSame(b, Phone.current());
        assertEquals("/c/", panel().path);
        assertEquals("/c/a.txt", panel().selectedFile());
        menu('2');
        Phone.key(SOFT1);
        assertSame(b, Phone.current());
    }

    static void scheme(int index) {
        Phone.key(SOFT2);
        Phone.key('5');
        ((Settings) Phone.current()).colorGroup.setSelectedIndex(index, true);
        Phone.command("OK");
    }

    @Test
    public void coloursExportedComeBackOnImportAndAfterARestart() {
        scheme(4);
        int grey = Settings.colorMenu;
        menu('4', '1');
        assertTrue(new File(c, "mc_colors.bin").exists());
        scheme(3);
        assertTrue(grey != Settings.colorMenu);
        menu('4', '2');
        assertSame(b, Phone.current());
        assertEquals(grey, Settings.colorMenu);
        assertEquals(grey, FileBrowser.menuStyle[0]);
        new File(c, "mc_colors.bin").delete();
        // With mc_colors.bin gone, import shows an alert and the colours stay as they were.
        Phone.command(Alert.DISMISS_COMMAND, menu('4', '2'));
        Phone.key(SOFT1);
        Settings.staticSuperCleaningRoutine();
        Settings.staticClinitSuperClone();
        Phone.start("unnamed.MiniCommander");
        // After the restart the imported colours are back, although the file was deleted first.
        assertEquals(grey, Settings.colorMenu);
    }
}
