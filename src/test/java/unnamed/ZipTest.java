/*
 * Tests that drive a file manager on an emulated phone through key presses and menu commands to
 * pack files into ZIP archives, unpack them, and report bad archives. The setup builds a fixed
 * tree under root c, starts the app, and presses FIRE. Helpers move the cursor, open the ZIP form,
 * submit it, and poll the active panel until the expected entry appears. The tests then check
 * results with java.util.zip, the written bytes, or the Settings level.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;

public class ZipTest {
    /**
     * Negative key codes for Phone.key; digit keys are passed as characters such as '0'.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, SOFT2 = -7;
    File c;
    FileBrowser b;
    /**
     * A 21-character line repeated to 30000 bytes, so level 9 deflates a.txt below 500 bytes.
     */
    byte[] text = new byte[30000];

    @Before
    public void start() throws Exception {
        Phone.wipe();
        Settings.staticSuperCleaningRoutine();
        Settings.staticClinitSuperClone();
        c = Phone.root("c");
        new File(c, "tree/sub").mkdirs();
        // The modulus is the length of the 21-character line, newline included.
        for (int i = 0; i < text.length; i++) text[i] = (byte) "zip me, zip me again\n".charAt(i % 21);
        Files.write(new File(c, "tree/sub/x.txt").toPath(), text);
        Files.write(new File(c, "tree/y.bin").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(c, "a.txt").toPath(), text);
        new File(c, "out").mkdir();
        Phone.start("unnamed.MiniCommander");
        b = MiniCommander.mainScreen;
        Phone.key(FIRE);
    }

    /**
     * Entries are full paths such as "/c/a.txt", and folders end in "/". An absent entry fails the
     * test before any key is pressed.
     */
    void cursorTo(String entry) {
        SpriteFrame p = b.panels[b.activePanel];
        int i = Arrays.asList(p.entries).indexOf(entry);
        assertTrue(entry, i >= 0);
        while (p.cursor != i) Phone.key(p.cursor < i ? DOWN : UP);
    }

    // The form's OK, then waits until the panel lists what the transfer made.
    void ok(TransferOptionsForm f, String level, String made) {
        f.limitField.setString(level);
        Phone.command("OK");
        // The panel lists the result only after the transfer has run, so this polls every 20 ms
        // for up to 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!Arrays.asList(b.panels[b.activePanel].entries).contains(made) && System.currentTimeMillis() < end) Phone.pause(20);
        assertTrue(made, Arrays.asList(b.panels[b.activePanel].entries).contains(made));
        Phone.pause(100);
    }

    /**
     * SOFT2 then '3' leaves the ZIP form on screen; the cast fails if another screen shows.
     */
    TransferOptionsForm menuZip() {
        Phone.key(SOFT2);
        Phone.key('3');
        return (TransferOptionsForm) Phone.current();
    }

    static byte[] all(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Reads byte by byte until read returns -1.
        for (int n; (n = in.read()) >= 0; ) out.write(n);
        return out.toByteArray();
    }

    byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(c, path).toPath());
    }

    @Test
    public void packAtLevelsNineAndZeroThenUnpackElsewhere() throws Exception {
        // Key '0' marks tree/ and a.txt, so one archive holds both.
        cursorTo("/c/tree/");
        Phone.key('0');
        cursorTo("/c/a.txt");
        Phone.key('0');
        for (String level : new String[] {"9", "0"}) {
            cursorTo("/c/a.txt");
            TransferOptionsForm f = menuZip();
            // The proposed name is the file under the cursor plus ".zip".
            assertEquals("a.txt.zip", f.nameField.getString());
            f.nameField.setString("p" + level + ".zip");
            ok(f, level, "/c/p" + level + ".zip");
            ZipFile z = new ZipFile(new File(c, "p" + level + ".zip"));
            assertArrayEquals(text, all(z.getInputStream(z.getEntry("tree/sub/x.txt"))));
            long packed = z.getEntry("a.txt").getCompressedSize();
            // Level 0 still counts as deflated: the stored blocks add header bytes, so the
            // 30000-byte entry packs to more than 30000 bytes.
            assertTrue(level.equals("9") ? packed < 500 : packed > 30000);
            // The five entries are tree/, tree/sub/, tree/sub/x.txt, tree/y.bin and a.txt.
            assertEquals(5, z.size());
            z.close();
            // Each archive is copied into out so it can be unpacked there, away from the source
            // files.
            Files.copy(new File(c, "p" + level + ".zip").toPath(), new File(c, "out/p" + level + ".zip").toPath());
        }
        cursorTo("/c/out/");
        Phone.key(FIRE);
        for (String level : new String[] {"9", "0"}) {
            cursorTo("/c/out/p" + level + ".zip");
            TransferOptionsForm f = menuZip();
            // The same menu on a .zip gives a form whose editable flag is false, and its OK
            // unpacks into the panel's folder.
            assertFalse(f.editable);
            ok(f, level, "/c/out/tree/");
            assertArrayEquals(text, read("out/tree/sub/x.txt"));
            assertArrayEquals(text, read("out/a.txt"));
            assertArrayEquals(new byte[] {1, 2, 3}, read("out/tree/y.bin"));
        }
    }

    /**
     * Builds a deflated entry in nested folders and a STORED one. ZipOutputStream needs the size
     * and CRC of a STORED entry before its data is written.
     */
    byte[] otherZip(boolean corrupt) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(bytes);
        z.putNextEntry(new ZipEntry("deep/er/a.txt"));
        z.write("new".getBytes());
        ZipEntry stored = new ZipEntry("s.bin");
        stored.setMethod(ZipEntry.STORED);
        stored.setSize(4);
        CRC32 crc = new CRC32();
        crc.update(new byte[] {9, 9, 9, 9});
        stored.setCrc(crc.getValue());
        z.putNextEntry(stored);
        z.write(new byte[] {9, 9, 9, 9});
        z.close();
        byte[] zip = bytes.toByteArray();
        // Turns the last of the four 9s into 8, so the stored data no longer matches its CRC.
        for (int i = 0; corrupt && i < zip.length; i++) {
            if (zip[i] == 9 && zip[i + 1] == 9 && zip[i + 2] == 9 && zip[i + 3] == 9) zip[i + 3] = 8;
        }
        return zip;
    }

    @Test
    public void anotherToolsZipUnpacksOnFireWithSkipAndOverwrite() throws Exception {
        Phone.key(SOFT2);
        Phone.key('5');
        ((Settings) Phone.current()).unzipGroup.setSelectedIndex(0, true);
        Phone.command("OK");
        new File(c, "out/deep/er").mkdirs();
        Files.write(new File(c, "out/deep/er/a.txt").toPath(), "old".getBytes());
        Files.write(new File(c, "out/o.zip").toPath(), otherZip(false));
        cursorTo("/c/out/");
        Phone.key(FIRE);
        cursorTo("/c/out/o.zip");
        Phone.key(FIRE);
        TransferOptionsForm f = (TransferOptionsForm) Phone.current();
        // With option 1 the existing a.txt stays "old". The second run leaves the default and
        // overwrites it with "new".
        f.optionGroup.setSelectedIndex(1, true);
        ok(f, "9", "/c/out/s.bin");
        assertEquals("old", new String(read("out/deep/er/a.txt")));
        assertArrayEquals(new byte[] {9, 9, 9, 9}, read("out/s.bin"));
        cursorTo("/c/out/o.zip");
        Phone.key(FIRE);
        f = (TransferOptionsForm) Phone.current();
        // s.bin is deleted so that its return shows the second unpack has ended.
        new File(c, "out/s.bin").delete();
        ok(f, "9", "/c/out/s.bin");
        assertEquals("new", new String(read("out/deep/er/a.txt")));
    }

    @Test
    public void aBadCrcOrAFileThatIsNoZipIsReported() throws Exception {
        Files.write(new File(c, "bad.zip").toPath(), otherZip(true));
        Files.write(new File(c, "no.zip").toPath(), "plain".getBytes());
        // The files were written after the panel was listed.
        b.panels[0].refresh();
        for (String name : new String[] {"bad.zip", "no.zip"}) {
            cursorTo("/c/" + name);
            menuZip().limitField.setString("9");
            Phone.command("OK");
            long end = System.currentTimeMillis() + 20000;
            while (!(Phone.current() instanceof Alert) && System.currentTimeMillis() < end) Phone.pause(20);
            String message = ((Alert) Phone.current()).getString();
            assertTrue(message, message.endsWith(name.equals("bad.zip") ? "CRC error: s.bin" : "Not a ZIP file"));
            Phone.command(Alert.DISMISS_COMMAND, Phone.current());
        }
        // The failed unpack leaves no s.bin in /c.
        assertFalse(new File(c, "s.bin").exists());
    }

    @Test
    public void theLevelIsKeptAndAnEmptyOneStartsNothing() throws Exception {
        cursorTo("/c/a.txt");
        ok(menuZip(), "3", "/c/a.txt.zip");
        // The level typed into the form is kept in Settings.transferLimit.
        assertEquals(3, Settings.transferLimit);
        new File(c, "a.txt.zip").delete();
        TransferOptionsForm f = menuZip();
        // An empty level shows an Alert and writes no archive, and the limit stays 3.
        f.limitField.setString("");
        Phone.command("OK");
        Alert error = (Alert) Phone.current();
        Phone.pause(300);
        assertFalse(new File(c, "a.txt.zip").exists());
        assertEquals(3, Settings.transferLimit);
        Phone.command(Alert.DISMISS_COMMAND, error);
        // The form's BACK command closes it before the app is restarted.
        for (javax.microedition.lcdui.Command back : Phone.commands(f)) {
            if (back.getCommandType() == javax.microedition.lcdui.Command.BACK) Phone.command(back, f);
        }
        Phone.key(SOFT2);
        Phone.key('6');
        Settings.staticClinitSuperClone();
        Phone.start("unnamed.MiniCommander");
        b = MiniCommander.mainScreen;
        Phone.key(FIRE);
        cursorTo("/c/a.txt");
        // The restarted app proposes the saved level "3".
        assertEquals("3", menuZip().limitField.getString());
    }
}
