package elnenor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An FTP server on 127.0.0.1 for ElneNor (Apache FtpServer): a plain listener and an implicit-SSL one with a
 * certificate keytool makes on first use; users "user" (password "secret"), "slow" (password "secret", 200 KB/s)
 * and anonymous, all writing in one home folder. main runs it by hand on ports 2121 and 9990 (see the README).
 */
public class FtpTestServer {

    public final File home;
    public final int port;
    public final int sslPort;
    private final FtpServer server;

    public FtpTestServer(File home, int port, int sslPort) throws Exception {
        this.home = home;
        home.mkdirs();
        // The keystore and users file sit beside the home folder rather than in it, so a listing
        // of the home folder never shows them.
        File dir = home.getAbsoluteFile().getParentFile();
        File keys = new File(dir, "ftp-test.p12");
        // keytool runs only when no keystore exists, and waitFor blocks until it has written the
        // file that SslConfigurationFactory reads below.
        if (!keys.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftp",
                    "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "3650",
                    "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor();
        }
        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory l = new ListenerFactory();
        l.setServerAddress("127.0.0.1");
        l.setPort(port);
        f.addListener("default", l.createListener());
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keys);
        ssl.setKeystorePassword("secret");
        // The plain listener was already created from this factory's settings, so changing the
        // port and SSL here shapes only the "ssl" listener.
        l.setPort(sslPort);
        l.setSslConfiguration(ssl.createSslConfiguration());
        l.setImplicitSsl(true);
        f.addListener("ssl", l.createListener());
        ConnectionConfigFactory c = new ConnectionConfigFactory();
        c.setAnonymousLoginEnabled(true);
        c.setMaxLogins(0); // no limit (10 by default): a test's connection stays open when the phone is wiped
        f.setConnectionConfig(c.createConnectionConfig());
        PropertiesUserManagerFactory u = new PropertiesUserManagerFactory();
        File users = new File(dir, "ftp-users.properties");
        // The properties user manager needs a file; createNewFile keeps one that exists, and the
        // saves below rewrite the three users on every start.
        users.createNewFile();
        u.setFile(users);
        UserManager m = u.createUserManager();
        m.save(user("user", "secret", 0));
        // 200 * 1024 = 204800 bytes per second, for both upload and download.
        m.save(user("slow", "secret", 200 * 1024));
        m.save(user("anonymous", "", 0));
        f.setUserManager(m);
        server = f.createServer();
        server.start();
        // The ports are read back from the started listeners rather than copied from the
        // arguments.
        this.port = f.getListener("default").getPort();
        this.sslPort = f.getListener("ssl").getPort();
    }

    /**
     * Builds one account with write permission and home as its root; rate is passed as both the
     * download and upload limit, and callers use 0 for the accounts they do not throttle.
     */
    private BaseUser user(String name, String password, int rate) {
        BaseUser u = new BaseUser();
        u.setName(name);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        List<Authority> a = new ArrayList<Authority>();
        a.add(new WritePermission());
        a.add(new TransferRatePermission(rate, rate));
        u.setAuthorities(a);
        return u;
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        FtpTestServer s = new FtpTestServer(new File("target/ftp-home"), 2121, 9990);
        System.out.println("FTP on 127.0.0.1:" + s.port + ", implicit FTPS on 127.0.0.1:" + s.sslPort + ", folder " + s.home);
    }
}
