/*
 * Drives the file manager on a simulated phone. Each test wipes storage, resets the statics of
 * Settings and Strings, builds a small tree on drive c beside an empty drive e, then starts the
 * MIDlet and works it with key codes and commands. Helpers reach the active panel, walk its cursor
 * onto an entry by repeated up or down presses, and open Settings from the main menu. Assertions
 * read panel fields, settings statics and painted pixels. Storage survives a destroy and a fresh
 * start, so the saving tests can check what a restart reads back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;

public class MiniCommanderTest {
    /**
     * Negative key codes the harness takes as the directional, fire and soft keys; digit keys are
     * sent as their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    @Before
    public void files() throws Exception {
        // Wiping first clears the files and the saved settings an earlier test left, so the tests
        // do not depend on their order.
        Phone.wipe();
        freshStatics();
        File c = Phone.root("c");
        new File(c, "alpha/deep").mkdirs();
        new File(c, "beta").mkdirs();
        write(new File(c, "alpha/one.txt"), 1500);
        write(new File(c, "z.txt"), 3);
        write(new File(c, "b.txt"), 20000);
        write(new File(c, ".hidden"), 1);
        // Drive e stays empty, which the browsing test uses to show a folder with no entries.
        Phone.root("e");
    }

    // The statics as a fresh start has them (the bundler restarts a program the same way).
    private static void freshStatics() {
        Settings.staticSuperCleaningRoutine();
        Settings.staticClinitSuperClone();
        Strings.staticClinitSuperClone();
    }

    private static void write(File f, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
    }

    private static FileBrowser start() {
        Phone.start("unnamed.MiniCommander");
        return (FileBrowser) Phone.current();
    }

    private static SpriteFrame panel(FileBrowser b) {
        return b.panels[b.activePanel];
    }

    // Moves the cursor of the active panel onto the entry and presses fire.
    private static void enter(FileBrowser b, String entry) {
        SpriteFrame p = panel(b);
        // Entries are full paths, so the lookup needs the exact listed string, with the trailing
        // slash of a folder or drive.
        int i = java.util.Arrays.asList(p.entries).indexOf(entry);
        assertTrue(entry + " listed", i >= 0);
        while (p.cursor != i) {
            Phone.key(p.cursor < i ? DOWN : UP);
        }
        Phone.key(FIRE);
        // Entering a folder makes the panel's path equal to the chosen entry, so this helper only
        // suits folders and drives.
        assertEquals(entry, p.path);
    }

    private static Settings settings() {
        Phone.key(SOFT2);
        assertTrue(Phone.current() instanceof MainMenu);
        Phone.key('5');
        Settings s = (Settings) Phone.current();
        return s;
    }

    /**
     * The final paint only has to run without failing.
     */
    @Test
    public void startShowsTheDrivesInBothPanels() {
        FileBrowser b = start();
        for (SpriteFrame p : b.panels) {
            assertEquals("", p.path);
            assertArrayEquals(new String[] {"/e/", "/c/"}, p.entries);
        }
        assertEquals(0, b.activePanel);
        Phone.paint();
    }

    @Test
    public void browseIntoFoldersAndBackUpInEitherPanel() {
        FileBrowser b = start();
        enter(b, "/c/");
        // Folders first, then files, each in reverse order (the defaults); hidden files shown.
        assertArrayEquals(new String[] {"/c/beta/", "/c/alpha/", "/c/z.txt", "/c/b.txt", "/c/.hidden"}, panel(b).entries);
        enter(b, "/c/alpha/");
        enter(b, "/c/alpha/deep/");
        // LEFT climbs one level and leaves the cursor on the folder it left, so going up from deep
        // selects /c/alpha/deep/. At the root it changes nothing.
        Phone.key(LEFT);
        assertEquals("/c/alpha/", panel(b).path);
        assertEquals("/c/alpha/deep/", panel(b).selectedFile());
        Phone.key(LEFT);
        Phone.key(LEFT);
        assertEquals("", panel(b).path);
        assertEquals("/c/", panel(b).selectedFile());
        Phone.key(LEFT);
        assertEquals("", panel(b).path);

        // RIGHT makes the other panel active and records the former one in otherPanel.
        Phone.key(RIGHT);
        assertEquals(1, b.activePanel);
        assertEquals(0, b.otherPanel);
        enter(b, "/e/");
        assertEquals(0, panel(b).entries.length);
        // Fire on an empty listing keeps the panel where it is.
        Phone.key(FIRE);
        assertEquals("/e/", panel(b).path);
        Phone.key(RIGHT);
        assertEquals(0, b.activePanel);
        assertEquals("", panel(b).path);
    }

    @Test
    public void onePanelViewShowsTheActivePanelAlone() {
        FileBrowser b = start();
        Phone.paint();
        // With two panels, panel 1 starts at x 88, half of the 176 that panel 0 fills once it is
        // shown alone.
        assertEquals(88, b.panels[1].x);
        Settings s = settings();
        s.viewGroup.setSelectedIndex(0, true);
        Phone.command("OK");
        assertSame(b, Phone.current());
        Phone.paint();
        assertEquals(0, b.panels[1].x);
        assertEquals(176, b.panels[0].width);
        // In one-panel view RIGHT still swaps the active panel and leaves the view mode unchanged.
        Phone.key(RIGHT);
        assertEquals(1, b.activePanel);
        assertEquals(0, Settings.viewMode);
    }

    @Test
    public void theSizeColumnGoesWithItsOptionAlone() {
        FileBrowser b = start();
        enter(b, "/c/");
        // The status colour's pixel count is the probe for the size column: some pixels show with
        // sizes on, none once option 1 is unchecked.
        assertTrue(Phone.pixels(Settings.colorStatus) > 0);
        Settings s = settings();
        s.optionsGroup.setSelectedIndex(1, false);
        Phone.command("OK");
        assertEquals(0, Phone.pixels(Settings.colorStatus));
    }

    @Test
    public void settingsTakeEffectAndAreKeptAtTheNextStart() {
        FileBrowser b = start();
        enter(b, "/c/");
        Settings s = settings();
        s.languageGroup.setSelectedIndex(1, true);
        // Only the last of the six options stays on, which drops the hidden files and the
        // folders-first order that the defaults show.
        s.optionsGroup.setSelectedFlags(new boolean[] {false, false, false, false, false, true});
        s.colorGroup.setSelectedIndex(3, true);
        s.fontGroup.setSelectedIndex(2, true);
        s.rotationGroup.setSelectedIndex(1, true);
        s.initialDelayField.setString("300");
        Phone.command("OK");
        assertSame(b, Phone.current());
        assertEquals("Выход", Strings.exitLabel);
        assertEquals(0x000000, Settings.colorHighlight);
        assertEquals(Font.SIZE_LARGE, FileBrowser.font.font.getSize());
        assertEquals(1, panel(b).listY);
        // Re-read: no hidden files, no folders first, in order.
        assertArrayEquals(new String[] {"/c/alpha/", "/c/b.txt", "/c/beta/", "/c/z.txt"}, panel(b).entries);
        // Turned 90 degrees: the screen is drawn across, and the keys turn with it.
        assertEquals(220, FileBrowser.screenBuffer.getWidth());
        Phone.key(LEFT); // the key at the screen's bottom: down
        assertEquals(1, panel(b).cursor);
        Phone.key(RIGHT); // the key at the screen's top: up
        assertEquals(0, panel(b).cursor);
        Phone.key(DOWN); // the key at the screen's right: the other panel
        assertEquals(1, b.activePanel);
        Phone.key(DOWN);
        Phone.key(UP); // the key at the screen's left: back to the drives
        assertEquals("", panel(b).path);

        // Item 6 of the main menu exits and destroys the MIDlet. The statics are then reset as at
        // a fresh start, so each value checked afterwards must come back from storage.
        Phone.key(SOFT2);
        Phone.key('6');
        MIDlet old = MiniCommander.instance;
        assertTrue(Phone.destroyed(old));
        freshStatics();
        b = start();
        assertEquals("Выход", Strings.exitLabel);
        assertEquals(3, Settings.colorSchemeIndex);
        assertEquals(0x000000, Settings.colorHighlight);
        assertEquals(1, Settings.screenRotation);
        assertEquals(300, Settings.initialDelay);
        assertEquals(0, Settings.showHiddenFlag);
        assertEquals(Font.SIZE_LARGE, FileBrowser.font.font.getSize());
        // The settings form also opens with the saved values, not the defaults.
        s = settings();
        assertEquals(1, s.languageGroup.getSelectedIndex());
        assertEquals("300", s.initialDelayField.getString());
    }

    /**
     * Keys 0 then 1 reach a seven-item submenu with VIEW selected. The first SOFT1 returns to the
     * six-item main menu on the same screen, the second to the browser.
     */
    @Test
    public void theMenuGoesBackALevelAtATime() {
        FileBrowser b = start();
        Phone.key(SOFT2);
        MainMenu m = (MainMenu) Phone.current();
        Phone.key('0');
        Phone.key('1');
        assertEquals(7, m.menu.getItemCount());
        assertEquals(MainMenu.VIEW, m.menu.getSelectedItem().command);
        Phone.key(SOFT1);
        assertEquals(6, m.menu.getItemCount());
        assertSame(m, Phone.current());
        Phone.key(SOFT1);
        assertSame(b, Phone.current());
    }

    /**
     * A field that does not parse keeps its earlier value, here 50, while the valid editor limit
     * of 7 is stored. SOFT1 in the browser exits, and the restart reads 7 back.
     */
    @Test
    public void anInvalidNumberKeepsItsOldValueAndTheRestIsSaved() {
        FileBrowser b = start();
        Settings s = settings();
        s.viewerLimitField.setString("-");
        s.editorLimitField.setString("7");
        Phone.command("OK");
        assertSame(b, Phone.current());
        assertEquals(50, Settings.viewerLimit);
        Phone.key(SOFT1);
        assertTrue(Phone.destroyed(MiniCommander.instance));
        freshStatics();
        start();
        assertEquals(50, Settings.viewerLimit);
        assertEquals(7, Settings.editorLimit);
    }
}
