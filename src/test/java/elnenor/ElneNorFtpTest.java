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

    static FtpTestServer server;
    ElneNorTest ui = new ElneNorTest();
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
        ui.freshPhone();
        srv = server.home;
        for (File f : srv.listFiles()) {
            delete(f);
        }
    }

    static void delete(File f) {
        File[] in = f.listFiles();
        if (in != null) {
            for (File c : in) {
                delete(c);
            }
        }
        f.delete();
    }

    File put(String path, String text) throws Exception {
        File f = new File(srv, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * Fills the Connect form of a new connection (user null: anonymous) and presses the command; options are
     * passive, FTPS, clear data channel.
     */
    Form form(String user, String password, boolean passive, boolean secure, boolean clear, int mode) {
        menu(0, 1, 0);
        Form form = Phone.await(Form.class, 5000);
        ((TextField) form.get(0)).setString("test");
        ((TextField) form.get(1)).setString("127.0.0.1");
        ((ChoiceGroup) form.get(2)).setSelectedIndex(0, user == null);
        ((TextField) form.get(3)).setString(user == null ? "" : user);
        ((TextField) form.get(4)).setString(password);
        ((TextField) form.get(5)).setString(String.valueOf(secure ? server.sslPort : server.port));
        ChoiceGroup options = (ChoiceGroup) form.get(6);
        options.setSelectedFlags(new boolean[]{passive, secure, clear, false});
        ((ChoiceGroup) form.get(8)).setSelectedIndex(mode, true);
        return form;
    }

    void connect(String user, boolean passive, boolean secure, boolean clear, int mode) {
        form(user, "secret", passive, secure, clear, mode);
        Phone.command("OK");
        until(() -> listed(ui.activeSide()));
    }

    /** A remote side shows a listing. */
    boolean listed(int side) {
        java.util.Vector<?> cache = ((java.util.Vector<?>[]) get(get(ui.midlet, "session"), "caches"))[side];
        return cache != null && !cache.isEmpty() && ui.path(side).startsWith("/");
    }

    @Test
    public void connectsAsAUserBrowsesGoesUpAndShowsProperties() throws Exception {
        put("pub/docs/a.txt", "12345");
        put("top.txt", "t");
        ui.start();
        connect("user", true, false, false, 0);
        assertEquals("/", ui.path(0));
        assertEquals("pub/ top.txt", ui.names(0));
        ui.open("pub");
        ui.open("docs");
        until(() -> ui.path(0).equals("/pub/docs/"));
        assertEquals("a.txt", ui.names(0));
        Phone.key(DOWN);
        menu(6);
        Form info = Phone.await(Form.class, 5000);
        assertEquals("Properties", info.getTitle());
        String text = ((StringItem) info.get(0)).getText();
        assertTrue(text, text.startsWith("Name: a.txt\nType: File\nDate: "));
        assertTrue(text, text.contains("\nSize: 5 Bytes\nOwner: user\nGroup: group\nPermission: -rw-------"));
        Phone.command("OK");
        Phone.key(CLEAR);
        until(() -> ui.path(0).equals("/pub/"));
        menu(1, 0);
        until(() -> ui.path(0).equals("/"));
        assertEquals("pub/ top.txt", ui.names(0));
    }
}
