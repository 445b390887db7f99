package elnenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;
import unnamed.FileEntry;

public class ElneNorTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT = -6, CLEAR = -8;

    ElneNor midlet;
    File c;

    @Before
    public void freshPhone() {
        Phone.wipe();
        c = Phone.root("c");
        Phone.root("e");
    }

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

    static void until(BooleanSupplier ok) {
        long end = System.currentTimeMillis() + 8000;
        while (!ok.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Phone.pause(20);
        }
    }

    /** Starts the MIDlet and waits through the nag screen to the panels. */
    void start() {
        midlet = (ElneNor) Phone.start("elnenor.ElneNor");
        Form nag = Phone.await(Form.class, 5000);
        assertEquals("Unregistered", nag.getTitle());
        Phone.await(MenuScreen.class, 8000);
    }

    FileBrowser panel(int side) {
        return ((FileBrowser[]) get(midlet, "fileBrowsers"))[side];
    }

    String path(int side) {
        return (String) get(panel(side), "path");
    }

    String names(int side) {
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
        waitFor(name);
        FileBrowser b = panel(activeSide());
        while (b.getSelectedFile() == null || !b.getSelectedFile().name.equals(name)) {
            Phone.key(DOWN);
        }
        Phone.key(FIRE);
    }

    void waitFor(String name) {
        until(() -> (" " + names(activeSide()) + " ").contains(" " + name));
    }

    int activeSide() {
        return ((unnamed.Navigator) get(midlet, "navigator")).activeSide;
    }

    /** Answers the text prompt (null presses Back). */
    static void answer(String text) {
        TextBox box = Phone.await(TextBox.class, 5000);
        if (text != null) {
            box.setString(text);
        }
        Phone.command(text != null ? "OK" : "Back");
        Phone.await(MenuScreen.class, 5000);
    }

    static String alert() {
        return Phone.await(Alert.class, 5000).getString();
    }

    File file(String path, String text) throws Exception {
        File f = new File(c, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void startsOnBothRootsAfterTheNag() {
        midlet = (ElneNor) Phone.start("elnenor.ElneNor");
        Form nag = Phone.await(Form.class, 5000);
        assertEquals("Unregistered", nag.getTitle());
        assertTrue(((StringItem) nag.get(0)).getText().contains("unregistered"));
        assertTrue(Phone.commands(nag).isEmpty());
        Phone.await(MenuScreen.class, 8000);
        assertEquals("/", path(0));
        assertEquals("c/ e/", names(0));
        assertEquals("c/ e/", names(1));
    }

    @Test
    public void browsesIntoFoldersAndBackAndRefreshes() throws Exception {
        file("docs/a.txt", "a");
        start();
        open("c");
        open("docs");
        until(() -> path(0).equals("c/docs/"));
        assertEquals("a.txt", names(0));
        file("docs/b.txt", "b");
        menu(1, 4);
        until(() -> names(0).equals("a.txt b.txt"));
        Phone.key(CLEAR);
        until(() -> path(0).equals("c/"));
        Phone.key(UP);
        Phone.key(FIRE);
        until(() -> path(0).equals("/"));
        Phone.key(-4);
        open("e");
        until(() -> path(1).equals("e/"));
        assertEquals("/", path(0));
    }
}
