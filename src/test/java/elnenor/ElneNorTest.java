/*
 * Tests the ElneNor MIDlet on local file roots and holds helpers that the FTP tests reuse. Each
 * test wipes the phone harness, creates roots c and e, and starts the MIDlet past its nag screen.
 * It then drives the app only through key presses, menu index paths and commands. Results are
 * checked by reading the MIDlet's private fields by reflection and the files under root c. Since
 * results appear only after the MIDlet has done its own work, checks go through until, which polls
 * a condition. Prompts are answered through reply, which first waits until the MIDlet's waiting
 * thread is blocked.
 */
package elnenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;
import unnamed.FileEntry;

public class ElneNorTest {

    /**
     * Key codes for Phone.key. The number -4 is used as it stands in the tests; there it makes
     * side 1 the active panel.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT = -6, CLEAR = -8;

    /**
     * Set by start and by tests that start the MIDlet themselves; null before then.
     */
    ElneNor midlet;
    /**
     * Folder that backs root c, created again for each test, where tests seed and check local
     * files.
     */
    File c;

    @Before
    public void freshPhone() {
        // The wipe has to come before the roots are created, or it would remove them.
        Phone.wipe();
        c = Phone.root("c");
        Phone.root("e");
    }

    /**
     * Walks from the object's class up through its superclasses, because getDeclaredField sees
     * only fields declared in one class. A field found nowhere rethrows NoSuchFieldException at
     * the top of the chain. Every failure comes out as an IllegalStateException, so callers need
     * no checked exceptions.
     */
    static Object get(Object o, String name) {
        try {
            for (Class<?> k = o.getClass(); ; k = k.getSuperclass()) {
                try {
                    Field f = k.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    if (k.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The condition is checked before the clock, so a condition that is already true passes at
     * once. Otherwise it is polled every 20 ms, and the test fails with "timed out" after 20000
     * ms.
     */
    static void until(BooleanSupplier ok) {
        long end = System.currentTimeMillis() + 20000;
        while (!ok.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Phone.pause(20);
        }
    }

    /** Starts the MIDlet and waits through the nag screen to the panels. */
    void start() {
        // Allows up to 20 s for the nag form and 8 s more for the main MenuScreen.
        midlet = (ElneNor) Phone.start("elnenor.ElneNor");
        Form nag = Phone.await(Form.class, 20000);
        assertEquals("Unregistered", nag.getTitle());
        Phone.await(MenuScreen.class, 8000);
    }

    FileBrowser panel(int side) {
        // The side is an index into the MIDlet's fileBrowsers array.
        return ((FileBrowser[]) get(midlet, "fileBrowsers"))[side];
    }

    String path(int side) {
        return (String) get(panel(side), "path");
    }

    String names(int side) {
        // Names are joined by single spaces, folders with a trailing "/", and trim drops the last
        // space. The two roots give "c/ e/" and an empty folder gives "".
        StringBuilder b = new StringBuilder();
        for (FileEntry f : (FileEntry[]) get(panel(side), "files")) {
            b.append(f.name).append(f.isDirectory() ? "/ " : " ");
        }
        return b.toString().trim();
    }

    /** Opens the menu and picks an entry at each level by its index. */
    static void menu(int... path) {
        Phone.key(SOFT);
        for (int i : path) {
            for (int k = 0; k < i; k++) {
                Phone.key(DOWN);
            }
            Phone.key(FIRE);
        }
    }

    /** Moves the active panel's cursor to the entry and presses fire. */
    void open(String name) {
        select(name);
        Phone.key(FIRE);
    }

    /**
     * The loop has no bound of its own and relies on waitFor having confirmed that the name is
     * listed. A null selection, such as the cursor on no file, also counts as not there yet.
     */
    void select(String name) {
        waitFor(name);
        FileBrowser b = panel(activeSide());
        while (b.getSelectedFile() == null || !b.getSelectedFile().name.equals(name)) {
            Phone.key(DOWN);
        }
    }

    void waitFor(String name) {
        // Padding both sides with a space makes the match start at a name boundary. Only the start
        // is anchored, so "t" is found in " new/ t/ a.txt " and would also match a name such as
        // top.txt.
        until(() -> (" " + names(activeSide()) + " ").contains(" " + name));
    }

    int activeSide() {
        // The active side is read from the navigator, so helpers act on whichever panel has focus.
        return ((unnamed.Navigator) get(midlet, "navigator")).activeSide;
    }

    /** Presses a command of a prompt once the worker waits for it. */
    void reply(String label) {
        // Checking for the WAITING state makes sure the command arrives while the worker is
        // blocked on the prompt, not before it.
        until(() -> {
            Thread t = (Thread) get(midlet, "waitingThread");
            return t != null && t.getState() == Thread.State.WAITING;
        });
        Phone.command(label);
    }

    /** Does the action and presses Back as soon as a text prompt shows, as a quick user does. */
    void quickBack(Runnable action) {
        // A one-element array lets the anonymous Runnable set a flag that the test thread can see.
        boolean[] done = new boolean[1];
        Display display = Display.getDisplay(midlet);
        // The Runnable queues itself again on the display until a TextBox is current. It then
        // calls commandAction with the Back command directly, without waiting for the worker to
        // block, the way a quick user would.
        display.callSerially(new Runnable() {
            public void run() {
                Displayable d = display.getCurrent();
                if (!(d instanceof TextBox)) {
                    display.callSerially(this);
                } else {
                    done[0] = true;
                    midlet.commandAction((Command) get(midlet, "backCommand"), d);
                }
            }
        });
        action.run();
        until(() -> done[0]);
    }

    /** Answers the text prompt (null presses Back). */
    void answer(String text) {
        // If text is null the box is left as it is and Back is pressed; the final wait makes sure
        // the prompt has left the screen.
        TextBox box = Phone.await(TextBox.class, 20000);
        if (text != null) {
            box.setString(text);
        }
        reply(text != null ? "OK" : "Back");
        until(() -> Phone.current() != box);
    }

    static String alert() {
        // Waits up to 20 s for an Alert and returns its text.
        return Phone.await(Alert.class, 20000).getString();
    }

    File file(String path, String text) throws Exception {
        File f = new File(c, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Exit from the menu, then a new start. */
    void exitAndStart() {
        // Menu entry 8 exits the MIDlet, as the destroyed check confirms, and start then runs it
        // again on the same stored data.
        menu(8);
        assertTrue(Phone.destroyed(midlet));
        start();
    }

    @Test
    public void startsOnBothRootsAfterTheNag() {
        // The nag form has no commands and closes by itself; after it both panels show the root
        // with the two roots listed.
        midlet = (ElneNor) Phone.start("elnenor.ElneNor");
        Form nag = Phone.await(Form.class, 20000);
        assertEquals("Unregistered", nag.getTitle());
        assertTrue(((StringItem) nag.get(0)).getText().contains("unregistered"));
        assertTrue(Phone.commands(nag).isEmpty());
        Phone.await(MenuScreen.class, 8000);
        assertEquals("/", path(0));
        assertEquals("c/ e/", names(0));
        assertEquals("c/ e/", names(1));
    }

    @Test
    public void withoutFileConnectionsShowsTheErrorAndEnds() {
        // The false argument starts the phone without FileConnection support, so the MIDlet shows
        // the error alert and ends once it is dismissed.
        midlet = (ElneNor) Phone.start("elnenor.ElneNor", false);
        assertTrue(alert().startsWith("This device does not support the FileConnection API"));
        Phone.command("OK");
        assertTrue(Phone.destroyed(midlet));
    }

    @Test
    public void browsesIntoFoldersAndBackAndRefreshes() throws Exception {
        file("docs/a.txt", "a");
        start();
        open("c");
        open("docs");
        // Local paths have no leading slash: root c opened at docs is "c/docs/".
        until(() -> path(0).equals("c/docs/"));
        assertEquals("a.txt", names(0));
        file("docs/b.txt", "b");
        menu(1, 4);
        until(() -> names(0).equals("a.txt b.txt"));
        // CLEAR goes up one level; from c/, UP then FIRE leads back to the root, as the next wait
        // shows.
        Phone.key(CLEAR);
        until(() -> path(0).equals("c/"));
        Phone.key(UP);
        Phone.key(FIRE);
        until(() -> path(0).equals("/"));
        // Opening e on side 1 leaves side 0 at the root.
        Phone.key(-4);
        open("e");
        until(() -> path(1).equals("e/"));
        assertEquals("/", path(0));
    }

    @Test
    public void selectsAllRenamesAndCreatesAFolder() throws Exception {
        file("w/a.txt", "a");
        file("w/b.txt", "b");
        start();
        open("c");
        open("w");
        waitFor("b.txt");
        // menu(2, 4) selects every file and menu(2, 5) clears the selection.
        menu(2, 4);
        assertEquals(2, panel(0).getSelectedFiles().length);
        menu(2, 5);
        assertEquals(0, panel(0).getSelectedFiles().length);
        // One DOWN puts the cursor on a.txt, and the rename prompt is filled in with the current
        // name.
        Phone.key(DOWN);
        menu(1, 2);
        assertEquals("a.txt", Phone.await(TextBox.class, 20000).getString());
        answer("z.txt");
        until(() -> names(0).equals("b.txt z.txt"));
        assertEquals("a", read(new File(c, "w/z.txt")));
        menu(1, 3);
        answer("sub");
        // Folders are listed before files, so sub comes first.
        until(() -> names(0).equals("sub/ b.txt z.txt"));
        assertTrue(new File(c, "w/sub").isDirectory());
    }

    @Test
    public void deletesATreeAfterConfirmAndKeepsItOnBack() throws Exception {
        file("w/t/u/deep.txt", "d");
        start();
        open("c");
        open("w");
        waitFor("t");
        // DOWN puts the cursor on t. The first confirmation is answered with Back and must leave
        // the tree alone; the second, answered with OK, removes it.
        Phone.key(DOWN);
        menu(1, 1);
        assertEquals("Delete t?", alert());
        reply("Back");
        Phone.await(MenuScreen.class, 20000);
        assertTrue(new File(c, "w/t/u/deep.txt").exists());
        menu(1, 1);
        alert();
        reply("OK");
        until(() -> names(0).isEmpty());
        assertFalse(new File(c, "w/t").exists());
    }

    @Test
    public void promptsAnsweredAtOnceAreNotLost() {
        start();
        open("c");
        // Twenty quick Back presses on the new-folder prompt, each of which must bring the
        // MenuScreen back, show that an answer given before the worker waits is not lost.
        for (int i = 0; i < 20; i++) {
            quickBack(() -> menu(1, 3));
            until(() -> Phone.current() instanceof MenuScreen);
        }
    }

    @Test
    public void copiesPastesAndUploadsToTheOtherPanel() throws Exception {
        file("src/a.txt", "aaa");
        file("src/d/in.txt", "in");
        new File(c, "dst").mkdirs();
        start();
        open("c");
        open("src");
        waitFor("a.txt");
        // After two DOWNs the cursor is on a.txt, the entry listed after d/.
        Phone.key(DOWN);
        Phone.key(DOWN);
        menu(2, 0);
        Phone.key(-4);
        open("c");
        open("dst");
        until(() -> path(1).equals("c/dst/"));
        menu(2, 1);
        until(() -> names(1).equals("a.txt"));
        assertEquals("aaa", read(new File(c, "dst/a.txt")));
        // LEFT makes side 0 active again and UP moves the cursor to d, which menu(2, 2) copies
        // straight to side 1.
        Phone.key(LEFT);
        Phone.key(UP);
        menu(2, 2);
        until(() -> names(1).equals("d/ a.txt"));
        assertEquals("in", read(new File(c, "dst/d/in.txt")));
        // a second paste over the same name asks first; Back keeps the old file
        file("dst/a.txt", "old");
        // The paste goes to side 1 again, where a.txt now holds "old", so the overwrite question
        // comes first.
        Phone.key(-4);
        menu(2, 1);
        assertEquals("Overwrite a.txt?", alert());
        reply("Back");
        Phone.await(MenuScreen.class, 20000);
        assertEquals("old", read(new File(c, "dst/a.txt")));
    }

    @Test
    public void cancelsACopy() throws Exception {
        File big = new File(c, "src/big.bin");
        big.getParentFile().mkdirs();
        // A 16 << 20 = 16777216 byte file, so the copy is still running when its progress shows.
        Files.write(big.toPath(), new byte[16 << 20]);
        new File(c, "dst").mkdirs();
        start();
        open("c");
        open("dst");
        Phone.key(-4);
        open("c");
        open("src");
        waitFor("big.bin");
        Phone.key(DOWN);
        menu(2, 2);
        MenuScreen screen = (MenuScreen) Phone.current();
        until(() -> screen.screenArea.progress != null);
        // SOFT while the progress is shown cancels the copy, and the wait below checks that no
        // partial target is left.
        Phone.key(SOFT);
        until(() -> screen.screenArea.progress == null);
        until(() -> !new File(c, "dst/big.bin").exists());
    }

    @Test
    public void connectLocalOpensTheHomeFolderAlsoAtTheNextStart() throws Exception {
        new File(c, "home").mkdirs();
        start();
        open("c");
        open("home");
        until(() -> path(0).equals("c/home/"));
        // menu(2, 3) makes c/home/ the home folder. On side 1, menu(0, 0) connects local and opens
        // it, and after a restart both panels start there.
        menu(2, 3);
        Phone.key(-4);
        menu(0, 0);
        until(() -> path(1).equals("c/home/"));
        exitAndStart();
        assertEquals("c/home/", path(0));
        assertEquals("c/home/", path(1));
    }

    @Test
    public void propertiesShowAndChangeTheFlags() throws Exception {
        File f = file("p/f.txt", "12345");
        start();
        open("c");
        open("p");
        waitFor("f.txt");
        Phone.key(DOWN);
        menu(6);
        Form form = Phone.await(Form.class, 20000);
        String info = ((StringItem) form.get(0)).getText();
        assertTrue(info, info.startsWith("Name: f.txt\nType: File\nDate: 2"));
        assertTrue(info, info.contains("\nSize: 5 Bytes\nAvailable: "));
        // For a new file flags 0 and 1 are set and flag 2 is not; clearing flag 1 and pressing OK
        // removes the owner write permission, which ownerWritable checks.
        ChoiceGroup flags = (ChoiceGroup) form.get(1);
        assertTrue(flags.isSelected(0) && flags.isSelected(1) && !flags.isSelected(2));
        flags.setSelectedIndex(1, false);
        Phone.command("OK");
        until(() -> !ownerWritable(f));
    }

    static boolean ownerWritable(File f) {
        try {
            return Files.getPosixFilePermissions(f.toPath()).contains(java.nio.file.attribute.PosixFilePermission.OWNER_WRITE);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void settingsAreSavedKeptAndABadCacheSizeIsRefused() throws Exception {
        // The dot file stays hidden until choice 1 of the first settings item is chosen and the
        // panel is refreshed.
        file("h/.secret", "s");
        file("h/seen", "s");
        start();
        open("c");
        open("h");
        waitFor("seen");
        assertEquals("seen", names(0));
        // Settings items: 0 a choice, 1 a text field, 2 the cache size and 4 a choice. All are
        // checked again after a restart, and an empty cache size is refused with an alert.
        menu(7, 0);
        Form form = Phone.await(Form.class, 20000);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((TextField) form.get(1)).setString("me@here");
        ((TextField) form.get(2)).setString("7");
        ((ChoiceGroup) form.get(4)).setSelectedIndex(3, true);
        Phone.command("OK");
        menu(1, 4);
        until(() -> names(0).equals(".secret seen"));
        exitAndStart();
        menu(7, 0);
        form = Phone.await(Form.class, 20000);
        assertTrue(((ChoiceGroup) form.get(0)).isSelected(1));
        assertEquals("me@here", ((TextField) form.get(1)).getString());
        assertEquals("7", ((TextField) form.get(2)).getString());
        assertEquals(3, ((ChoiceGroup) form.get(4)).getSelectedIndex());
        ((TextField) form.get(2)).setString("");
        Phone.command("OK");
        assertEquals("Not an allowed number", alert());
    }

    @Test
    public void editorSettingsAreKeptAndLimitTheFileSize() throws Exception {
        // A file of 2000 'x' characters, which is larger than the 1 Kb editor maximum set below.
        file("big.txt", new String(new char[2000]).replace('\0', 'x'));
        start();
        menu(5, 2);
        Form form = Phone.await(Form.class, 20000);
        ChoiceGroup encodings = (ChoiceGroup) form.get(1);
        assertEquals("UTF-8", encodings.getString(encodings.getSelectedIndex()));
        // Selects ISO-8859-1 by setting every entry, true only for that one.
        for (int i = 0; i < encodings.size(); i++) {
            encodings.setSelectedIndex(i, encodings.getString(i).equals("ISO-8859-1"));
        }
        ((TextField) form.get(2)).setString("1");
        Phone.command("OK");
        exitAndStart();
        menu(5, 2);
        form = Phone.await(Form.class, 20000);
        encodings = (ChoiceGroup) form.get(1);
        assertEquals("ISO-8859-1", encodings.getString(encodings.getSelectedIndex()));
        assertEquals("1", ((TextField) form.get(2)).getString());
        Phone.command("Back");
        open("c");
        waitFor("big.txt");
        Phone.key(DOWN);
        menu(5, 0);
        assertEquals("The file is larger than the editor's maximum of 1 Kb", alert());
    }

    @Test
    public void aNewConnectionIsSavedKeptAndDeleted() {
        start();
        menu(0, 1, 0);
        Form form = Phone.await(Form.class, 20000);
        assertEquals("Connect", form.getTitle());
        // A new connection form starts with port 21.
        assertEquals("21", ((TextField) form.get(5)).getString());
        ((TextField) form.get(0)).setString("home server");
        ((TextField) form.get(1)).setString("127.0.0.1");
        Phone.command("Save");
        Phone.command("Back");
        exitAndStart();
        // The count is read from the session's configuration after a restart, so it shows what was
        // stored, not only what was in memory.
        assertEquals(1, ((unnamed.Session) get(midlet, "session")).config.connectionCount);
        menu(0, 1, 1);
        form = Phone.await(Form.class, 20000);
        assertEquals("home server", ((TextField) form.get(0)).getString());
        assertEquals("127.0.0.1", ((TextField) form.get(1)).getString());
        // Delete removes the saved connection, and the count after the next restart is 0.
        Phone.command("Delete");
        Phone.command("Back");
        exitAndStart();
        assertEquals(0, ((unnamed.Session) get(midlet, "session")).config.connectionCount);
    }

    @Test
    public void anEditedConnectionKeepsItsPlace() {
        start();
        for (String name : new String[]{"one", "two"}) {
            menu(0, 1, 0);
            ((TextField) Phone.await(Form.class, 20000).get(0)).setString(name);
            Phone.command("Save");
            Phone.command("Back");
        }
        // menu(0, 1, 1) opens the first saved connection. After its address is changed and saved,
        // it must still be at index 0 with its old name.
        menu(0, 1, 1);
        ((TextField) Phone.await(Form.class, 20000).get(1)).setString("10.0.0.1");
        Phone.command("Save");
        unnamed.Configuration config = ((unnamed.Session) get(midlet, "session")).config;
        assertEquals("one 10.0.0.1", config.getConnection(0).name + " " + config.getConnection(0).address);
    }

    /** The editor is open and on screen. */
    boolean editorOpen() {
        // The flag and the screen check must both hold, so an open editor that is not on screen
        // does not count.
        return (Boolean) get(midlet, "editorOpen") && Phone.current() == get(midlet, "editorScreen");
    }

    TextEditor editor() {
        return (TextEditor) get(midlet, "textEditor");
    }

    /** Opens a file of c/ in the editor. */
    void edit(String name) {
        // Assumes the active panel is at the root, where c is listed.
        open("c");
        select(name);
        menu(5, 0);
        until(this::editorOpen);
    }

    @Test
    public void editorOpensEditsSavesAndSavesAs() throws Exception {
        File f = file("t.txt", "one\ntwo\n");
        start();
        edit("t.txt");
        assertEquals("t.txt", editor().fileName);
        // DOWN moves to the second line; menu(0) edits it, and its prompt shows the line's text
        // "two".
        Phone.key(DOWN);
        menu(0);
        assertEquals("two", Phone.await(TextBox.class, 20000).getString());
        answer("TWO");
        until(() -> get(editor(), "text").toString().equals("one\nTWO\n"));
        menu(1);
        until(() -> read(f).equals("one\nTWO\n"));
        // menu(2) is Save As, which writes u.txt and switches the editor's file name to it.
        menu(2);
        answer("u.txt");
        until(() -> "u.txt".equals(editor().fileName));
        assertEquals("one\nTWO\n", read(new File(c, "u.txt")));
    }

    @Test
    public void savingRereadsThePanelWhileTheOtherIsDisconnected() throws Exception {
        file("t.txt", "one");
        start();
        // menu(0, 2) disconnects side 0, leaving its path empty; the file is then edited from side
        // 1.
        menu(0, 2);
        until(() -> path(0).isEmpty());
        Phone.key(-4);
        edit("t.txt");
        menu(0);
        answer("two");
        file("new.txt", "n");
        // Saving rereads side 1, so new.txt, created after the panel was listed, shows up there
        // while the editor stays open.
        menu(1);
        until(() -> names(1).contains("new.txt"));
        assertEquals("two", read(new File(c, "t.txt")));
        assertTrue(editorOpen());
    }

    @Test
    public void editorMakesAnEmptyFileAndAnHtmlDocument() throws Exception {
        start();
        open("c");
        until(() -> path(0).equals("c/"));
        // menu(5, 1, 0) asks for a name and opens an empty file. menu(5, 1, 1) opens an HTML
        // document named new_file.html without asking.
        menu(5, 1, 0);
        answer("n.txt");
        until(this::editorOpen);
        assertEquals("", get(editor(), "text").toString());
        menu(0);
        answer("hello");
        menu(1);
        until(() -> new File(c, "n.txt").exists() && read(new File(c, "n.txt")).equals("hello"));
        menu(7);
        until(() -> Phone.current() == get(midlet, "mainScreen"));
        menu(5, 1, 1);
        until(this::editorOpen);
        assertEquals("new_file.html", editor().fileName);
        assertTrue(get(editor(), "text").toString().startsWith("<html>"));
        menu(1);
        until(() -> new File(c, "new_file.html").exists() && read(new File(c, "new_file.html")).contains("<body>"));
    }

    @Test
    public void editorFindsNextAndPrevious() throws Exception {
        file("f.txt", "ab x ab x ab");
        start();
        edit("f.txt");
        // "ab x ab x ab" has matches at 0, 5 and 10, and the search with "AB" finds them
        // regardless of case. Find next from 10 reports not found, and find previous then goes
        // back to 5 and to 0.
        menu(4, 0);
        answer("AB");
        until(() -> editor().getSelectionStart() == 0 && editor().getSelectionEnd() == 2);
        menu(4, 1);
        until(() -> editor().getSelectionStart() == 5);
        menu(4, 1);
        until(() -> editor().getSelectionStart() == 10);
        menu(4, 1);
        assertEquals("\"ab\" not found", alert());
        Phone.command("OK");
        menu(4, 2);
        until(() -> editor().getSelectionStart() == 5);
        menu(4, 2);
        until(() -> editor().getSelectionStart() == 0);
    }

    @Test
    public void editorColoursFontsAndFullScreenAreKept() throws Exception {
        file("f.txt", "text");
        start();
        edit("f.txt");
        // The five menu(6, …) picks together give the colours and font checked below. menu(5)
        // turns on full screen, which is still on after the editor is closed and opened again.
        menu(6, 0, 3);
        menu(6, 1, 1);
        menu(6, 2, 2);
        menu(6, 3, 1);
        menu(6, 4, 2);
        assertEquals(0x191970, get(editor(), "background"));
        assertEquals(0xFFFFFF, get(editor(), "foreground"));
        Font font = (Font) get(editor(), "font");
        assertEquals(Font.FACE_MONOSPACE, font.getFace());
        assertEquals(Font.STYLE_BOLD, font.getStyle());
        assertEquals(Font.SIZE_LARGE, font.getSize());
        menu(5);
        MenuScreen screen = (MenuScreen) Phone.current();
        assertTrue(screen.isFullScreen());
        menu(7);
        until(() -> Phone.current() == get(midlet, "mainScreen"));
        menu(5, 0);
        until(this::editorOpen);
        assertTrue(((MenuScreen) Phone.current()).isFullScreen());
    }

    @Test
    public void editorAsksBeforeClosingWithUnsavedChanges() throws Exception {
        File f = file("f.txt", "keep");
        start();
        edit("f.txt");
        menu(0);
        answer("lost");
        // With unsaved changes, closing asks first. Back keeps the editor open; OK closes it
        // without writing, so the file keeps its old text.
        menu(7);
        assertEquals("Close without saving the changes?", alert());
        reply("Back");
        Phone.await(MenuScreen.class, 20000);
        assertTrue(editorOpen());
        menu(7);
        alert();
        reply("OK");
        until(() -> Phone.current() == get(midlet, "mainScreen"));
        assertEquals("keep", read(f));
    }

    @Test
    public void registerRefusesACodeAndHelpAndAboutShow() {
        start();
        // menu(7, 1) asks for a registration code, and this one is refused. Help and About follow;
        // About still ends with "Unregistered", and the final restart checks that exit still
        // works.
        menu(7, 1);
        answer("1234-5678");
        assertEquals("Invalid registration code", alert());
        Phone.command("OK");
        menu(7, 2);
        assertEquals("Help", Phone.await(Form.class, 20000).getTitle());
        Phone.command("OK");
        menu(7, 3);
        Form about = Phone.await(Form.class, 20000);
        assertEquals("About", about.getTitle());
        assertTrue(((StringItem) about.get(0)).getText().endsWith("Unregistered"));
        Phone.command("OK");
        Phone.await(MenuScreen.class, 20000);
        exitAndStart();
    }
}
