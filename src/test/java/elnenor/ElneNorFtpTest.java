/*
 * Drives the ElneNor MIDlet through the phone harness against one FTP server that is started once
 * for the class and stopped after all its tests. Before each test the phone is wiped through an
 * ElneNorTest instance and the server's home folder is emptied, so each test seeds its own remote
 * files with put and its local files with ui.file. A test opens a connection with form or connect,
 * which fill the Connect form and wait until the active panel's listing cache is filled. It then
 * moves around with menu index paths and keys, and checks both the panel listing and the files on
 * the server's disk.
 */
package elnenor;

import static elnenor.ElneNorTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** ElneNor on FTP and FTPS against an Apache FtpServer on 127.0.0.1 (see FtpTestServer). */
public class ElneNorFtpTest {

    /**
     * Shared by every test; its home folder is read and written directly to seed remote files and
     * to check what the MIDlet uploaded.
     */
    static FtpTestServer server;
    ElneNorTest ui = new ElneNorTest();
    /**
     * The server's home folder, set again before each test.
     */
    File srv;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new FtpTestServer(new File("target/ftp-test/home"), 0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void fresh() throws Exception {
        // Has to come first, so that roots c and e exist before any test calls ui.start.
        ui.freshPhone();
        srv = server.home;
        // Only the contents are removed, so the home folder itself stays in place for the server.
        for (File f : srv.listFiles()) {
            delete(f);
        }
    }

    /**
     * Deletes depth first, because File.delete does not remove a folder that still has entries;
     * failures are ignored.
     */
    static void delete(File f) {
        File[] in = f.listFiles();
        // listFiles gives null for a plain file, which ends the recursion there.
        if (in != null) {
            for (File c : in) {
                delete(c);
            }
        }
        f.delete();
    }

    File put(String path, String text) throws Exception {
        File f = new File(srv, path);
        // Creates any missing parent folders, so a nested path such as pub/docs/a.txt can be
        // seeded in one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * Fills the Connect form of a new connection (user null: anonymous) and presses the command; options are
     * passive, FTPS, clear data channel.
     */
    Form form(String user, String password, boolean passive, boolean secure, boolean clear, int mode) {
        // The path 0, 1, 0 opens the empty Connect form. Its items by index are: 0 name, 1
        // address, 2 anonymous choice, 3 user, 4 password, 5 port, 6 options and 8 mode.
        menu(0, 1, 0);
        Form form = Phone.await(Form.class, 5000);
        ((TextField) form.get(0)).setString("test");
        ((TextField) form.get(1)).setString("127.0.0.1");
        ((ChoiceGroup) form.get(2)).setSelectedIndex(0, user == null);
        ((TextField) form.get(3)).setString(user == null ? "" : user);
        ((TextField) form.get(4)).setString(password);
        ((TextField) form.get(5)).setString(String.valueOf(secure ? server.sslPort : server.port));
        // The port item gets the server's sslPort when secure is set and its plain port otherwise.
        ChoiceGroup options = (ChoiceGroup) form.get(6);
        // The four flags are passive, FTPS, clear data channel and a fourth that stays off.
        options.setSelectedFlags(new boolean[]{passive, secure, clear, false});
        ((ChoiceGroup) form.get(8)).setSelectedIndex(mode, true);
        return form;
    }

    /**
     * Logs in with the password "secret", which the wrong-password test shows the server accepts,
     * and returns only once a listing is cached.
     */
    void connect(String user, boolean passive, boolean secure, boolean clear, int mode) {
        form(user, "secret", passive, secure, clear, mode);
        Phone.command("OK");
        // Waits on the active side, because the connection opens in whichever panel is active; the
        // copy test makes a second connection on side 1.
        until(() -> listed(ui.activeSide()));
    }

    /** A remote side shows a listing. */
    boolean listed(int side) {
        // The listing cache is read by reflection from the session's caches array, indexed by
        // side. The check also requires a path starting with "/", the form remote paths take,
        // where local paths look like "c/".
        java.util.Vector<?> cache = ((java.util.Vector<?>[]) get(get(ui.midlet, "session"), "caches"))[side];
        return cache != null && !cache.isEmpty() && ui.path(side).startsWith("/");
    }

    @Test
    public void connectsAsAUserBrowsesGoesUpAndShowsProperties() throws Exception {
        put("pub/docs/a.txt", "12345");
        put("top.txt", "t");
        ui.start();
        // Logs in as a user on plain FTP with passive transfers and mode 0.
        connect("user", true, false, false, 0);
        assertEquals("/", ui.path(0));
        assertEquals("pub/ top.txt", ui.names(0));
        ui.open("pub");
        ui.open("docs");
        until(() -> ui.path(0).equals("/pub/docs/"));
        assertEquals("a.txt", ui.names(0));
        // One DOWN puts the cursor on a.txt, as the Name line asserted below confirms; menu(6)
        // then opens Properties.
        Phone.key(DOWN);
        menu(6);
        Form info = Phone.await(Form.class, 5000);
        assertEquals("Properties", info.getTitle());
        String text = ((StringItem) info.get(0)).getText();
        assertTrue(text, text.startsWith("Name: a.txt\nType: File\nDate: "));
        // The owner, group and permission text come from the server's listing of the file.
        assertTrue(text, text.contains("\nSize: 5 Bytes\nOwner: user\nGroup: group\nPermission: -rw-------"));
        Phone.command("OK");
        // CLEAR goes up one folder to /pub/; menu(1, 0) then returns to the root.
        Phone.key(CLEAR);
        until(() -> ui.path(0).equals("/pub/"));
        menu(1, 0);
        until(() -> ui.path(0).equals("/"));
        assertEquals("pub/ top.txt", ui.names(0));
    }

    void disconnect() {
        menu(0, 2);
        // A disconnected panel has an empty path.
        until(() -> ui.path(ui.activeSide()).isEmpty());
    }

    @Test
    public void connectsAnonymouslyAndAsAUserPassiveAndActiveInEachConnectionMode() throws Exception {
        put("f.txt", "x");
        ui.start();
        // The loop runs 4 modes by 2 passive settings, 8 connections in all. The passive ones log
        // in anonymously and the active ones as a user, so each mode is tried with both logins.
        for (int mode = 0; mode < 4; mode++) {
            for (boolean passive : new boolean[]{true, false}) {
                connect(passive ? null : "user", passive, false, false, mode);
                assertEquals("f.txt", ui.names(0));
                disconnect();
            }
        }
    }

    @Test
    public void implicitFtpsWithAProtectedAndAClearDataChannel() throws Exception {
        put("s.txt", "over TLS");
        ui.start();
        // With secure set, form uses sslPort.
        connect("user", true, true, false, 2);
        ui.select("s.txt");
        // Opening the file in the editor downloads it, so the text checked below has come over the
        // TLS connection.
        menu(5, 0);
        until(ui::editorOpen);
        assertEquals("over TLS", get(ui.editor(), "text").toString());
        // menu(7) closes the editor, which leads back to the main screen before the disconnect.
        menu(7);
        until(() -> Phone.current() == get(ui.midlet, "mainScreen"));
        disconnect();
        // The second connection asks for a clear data channel and uses mode 0.
        connect("user", true, true, true, 0);
        assertEquals("s.txt", ui.names(0));
    }

    @Test
    public void aWrongPasswordARefusedConnectionAndAFailingCommandShowTheError() throws Exception {
        put("gone/x", "x");
        ui.start();
        form("user", "wrong", true, false, false, 0);
        Phone.command("OK");
        // The alert shows the server's reply, here a 530 code.
        assertTrue(alert().startsWith("530 "));
        Phone.command("OK");
        // A port bound and released at once has nothing listening on it, so the connection to it
        // is refused.
        java.net.ServerSocket s = new java.net.ServerSocket(0);
        s.close();
        ((TextField) form("user", "secret", true, false, false, 0).get(5)).setString(String.valueOf(s.getLocalPort()));
        Phone.command("OK");
        assertTrue(alert().contains("refused"));
        Phone.command("OK");
        // After the failed attempts the panel still lists the local roots.
        assertEquals("c/ e/", ui.names(0));
        connect("user", true, false, false, 0);
        // The folder is removed on the server only after the listing that shows it is on screen,
        // so opening it gets a 550 reply.
        delete(new File(srv, "gone"));
        ui.open("gone");
        assertTrue(alert().startsWith("550 "));
    }

    @Test
    public void createsAFolderRenamesAndDeletesAFileAndATree() throws Exception {
        put("w/a.txt", "a");
        put("w/t/u/deep.txt", "d");
        ui.start();
        connect("user", true, false, false, 0);
        ui.open("w");
        ui.waitFor("a.txt");
        // menu(1, 3) asks for a folder name, menu(1, 2) for a new name and menu(1, 1) for a delete
        // confirmation; folders are listed before files.
        menu(1, 3);
        ui.answer("new");
        until(() -> ui.names(0).equals("new/ t/ a.txt"));
        assertTrue(new File(srv, "w/new").isDirectory());
        ui.select("a.txt");
        menu(1, 2);
        ui.answer("z.txt");
        until(() -> ui.names(0).equals("new/ t/ z.txt"));
        assertEquals("a", read(new File(srv, "w/z.txt")));
        ui.select("z.txt");
        menu(1, 1);
        assertEquals("Delete z.txt?", alert());
        // reply presses OK only once the worker is blocked on the confirmation.
        ui.reply("OK");
        until(() -> ui.names(0).equals("new/ t/"));
        ui.select("t");
        menu(1, 1);
        alert();
        ui.reply("OK");
        until(() -> ui.names(0).equals("new/"));
        // Deleting t also removed the nested t/u/deep.txt.
        assertFalse(new File(srv, "w/t").exists());
    }

    @Test
    public void copiesBetweenLocalAndRemoteAndBetweenTwoServerPanels() throws Exception {
        ui.file("src/a.txt", "aaa");
        ui.file("src/d/in.txt", "in");
        put("dst/r.txt", "remote");
        ui.start();
        connect("user", true, false, false, 0);
        ui.open("dst");
        ui.waitFor("r.txt");
        // Key -4 makes side 1 active and LEFT makes side 0 active again, as the panels checked
        // after each paste show.
        Phone.key(-4);
        ui.open("c");
        ui.open("src");
        ui.select("a.txt");
        // menu(2, 0) copies the selection and menu(2, 1) pastes it into the active panel, here
        // /dst/ on the server.
        menu(2, 0);
        Phone.key(LEFT);
        menu(2, 1);
        until(() -> ui.names(0).equals("a.txt r.txt"));
        assertEquals("aaa", read(new File(srv, "dst/a.txt")));
        Phone.key(-4);
        Phone.key(UP);
        ui.select("d");
        // menu(2, 2) copies the selected folder straight to the other panel, here uploading d with
        // its contents.
        menu(2, 2);
        until(() -> ui.names(0).equals("d/ a.txt r.txt"));
        assertEquals("in", read(new File(srv, "dst/d/in.txt")));
        Phone.key(LEFT);
        ui.select("r.txt");
        menu(2, 0);
        Phone.key(-4);
        // The same copy and paste in the other direction downloads r.txt into the local src
        // folder.
        menu(2, 1);
        until(() -> ui.names(1).equals("d/ a.txt r.txt"));
        assertEquals("remote", read(new File(ui.c, "src/r.txt")));
        // Side 1 is active here, so this connects it to the same server with active transfers.
        // Both panels are then remote, and the last copy goes from /dst/ to the root.
        connect("user", false, false, false, 0);
        Phone.key(LEFT);
        ui.select("r.txt");
        menu(2, 2);
        until(() -> ui.names(1).equals("dst/ r.txt"));
        assertEquals("remote", read(new File(srv, "r.txt")));
    }

    @Test
    public void cancelsADownload() throws Exception {
        File big = new File(srv, "big.bin");
        // A 4 << 20 = 4194304 byte file of zeros, so the download is still running when its
        // progress appears.
        Files.write(big.toPath(), new byte[4 << 20]);
        new File(ui.c, "dst").mkdirs();
        ui.start();
        Phone.key(-4);
        ui.open("c");
        ui.open("dst");
        Phone.key(LEFT);
        connect("slow", true, false, false, 0);
        ui.select("big.bin");
        menu(2, 2);
        // The screen is taken before the transfer, so the wait below can watch its progress field
        // appear and then clear.
        MenuScreen screen = (MenuScreen) Phone.current();
        until(() -> screen.screenArea.progress != null);
        // SOFT while the progress is shown cancels the download, and the wait below checks that no
        // partial local file is left.
        Phone.key(SOFT);
        until(() -> screen.screenArea.progress == null);
        until(() -> !new File(ui.c, "dst/big.bin").exists());
    }

    @Test
    public void opensEditsAndSavesARemoteFile() throws Exception {
        File f = put("e/t.txt", "one\ntwo\n");
        ui.start();
        connect("user", true, false, false, 0);
        ui.open("e");
        ui.select("t.txt");
        menu(5, 0);
        until(ui::editorOpen);
        // DOWN moves to the second line, menu(0) edits it and menu(1) saves the file back to the
        // server.
        Phone.key(DOWN);
        menu(0);
        ui.answer("TWO");
        menu(1);
        until(() -> read(f).equals("one\nTWO\n"));
    }

    @Test
    public void theHomeFolderSetOnAConnectionIsOpenedWhenItConnectsAgain() throws Exception {
        put("h/x.txt", "x");
        ui.start();
        form("user", "secret", true, false, false, 0);
        // Save stores the connection before OK connects with it, so it is the first saved entry
        // that menu(0, 1, 1) opens later.
        Phone.command("Save");
        Phone.command("OK");
        until(() -> listed(0));
        ui.open("h");
        until(() -> ui.path(0).equals("/h/"));
        // menu(2, 3) makes /h/ the connection's home folder, which the next connection with it
        // opens.
        menu(2, 3);
        disconnect();
        menu(0, 1, 1);
        Phone.await(Form.class, 5000);
        Phone.command("OK");
        until(() -> listed(0));
        assertEquals("/h/", ui.path(0));
    }

    @Test
    public void listingsComeFromTheCacheUntilRefreshedOrDropped() throws Exception {
        put("a/one.txt", "1");
        ui.start();
        connect("user", true, false, false, 0);
        ui.open("a");
        ui.waitFor("one.txt");
        put("a/two.txt", "2");
        // Going up and back in shows the cached listing without two.txt, until menu(1, 4)
        // refreshes it.
        Phone.key(CLEAR);
        ui.open("a");
        until(() -> ui.path(0).equals("/a/"));
        assertEquals("one.txt", ui.names(0));
        menu(1, 4);
        until(() -> ui.names(0).equals("one.txt two.txt"));
        // Item 2 of the settings form is the cache size field. Once it is set to 1, the folder
        // reopened below shows three.txt, so the earlier listing is no longer served from the
        // cache.
        menu(7, 0);
        ((TextField) Phone.await(Form.class, 5000).get(2)).setString("1");
        Phone.command("OK");
        put("a/three.txt", "3");
        Phone.key(CLEAR);
        ui.open("a");
        until(() -> ui.names(0).equals("one.txt three.txt two.txt"));
    }
    /** Waits for the listing shown after a job: the file with that size. */
    void shows(String name, long size) {
        // Matches both name and size, so a stale entry with the old size does not satisfy the
        // wait.
        until(() -> java.util.Arrays.stream((unnamed.FileEntry[]) get(ui.panel(0), "files"))
                .anyMatch(e -> e.name.equals(name) && e.size == size));
    }

    @Test
    public void gzipsGunzipsEncryptsAndDecryptsARemoteFile() throws Exception {
        // The bytes come from a fixed seed, and the first 50000 of them become 'z', which gives
        // the gzip step a compressible half.
        byte[] data = new byte[100000];
        new java.util.Random(3).nextBytes(data);
        java.util.Arrays.fill(data, 0, 50000, (byte) 'z');
        // put with empty text creates the p folder, and the file is then overwritten with the
        // binary data.
        File f = put("p/a.bin", "");
        Files.write(f.toPath(), data);
        // Reuses ProtectPackTest's password prompt helpers, pointed at this phone's UI.
        ProtectPackTest pp = new ProtectPackTest();
        pp.p = ui;
        ui.start();
        connect("user", true, false, false, 0);
        ui.open("p");
        ui.select("a.bin");
        // menu(4, 0) gzips the selected file into a.bin.gz. Deleting the original and refreshing
        // leaves only the .gz, so gunzip with menu(4, 1) must recreate a.bin.
        menu(4, 0);
        ui.waitFor("a.bin.gz");
        f.delete();
        menu(1, 4);
        until(() -> ui.names(0).equals("a.bin.gz"));
        ui.select("a.bin.gz");
        menu(4, 1);
        shows("a.bin", data.length);
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(f.toPath())));
        ui.select("a.bin");
        // Encrypting with menu(3, 0) takes the password twice and leaves a file 40 bytes longer,
        // 100040 bytes. Decrypting with menu(3, 1) takes it once and must give back the original
        // 100000 bytes exactly.
        menu(3, 0);
        pp.password("pw", "pw");
        shows("a.bin", data.length + 40);
        ui.select("a.bin");
        menu(3, 1);
        pp.password("pw");
        shows("a.bin", data.length);
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(f.toPath())));
    }
}
