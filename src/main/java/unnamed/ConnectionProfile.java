/*
 * Holds one stored FTP connection and serializes it with DataOutputStream and DataInputStream.
 * write and read handle the fields in the same fixed order: five strings, two ints, five booleans.
 * A stored record stays readable only while both methods change together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import multime.MultiME;

/** A stored FTP connection: server, login, options and the home folder set on it. */
public class ConnectionProfile {
    static {MultiME.classLoaded("q3");}

    public String name = "";
    public String address = "";
    public String user = "";
    public String password = "";
    /** Folder opened after login; empty for the server's own. */
    public String home = "";
    /**
     * Default FTP control port.
     */
    public int port = 21;
    public int connectionMode;
    public boolean anonymous;
    public boolean passive;
    public boolean secure;
    public boolean clearDataChannel;
    public boolean useServerName;

    public ConnectionProfile() {
    }

    /**
     * No version or length marker is written, so the field order is the whole format;
     * Configuration writes its profiles one after another.
     */
    void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeUTF(address);
        out.writeUTF(user);
        out.writeUTF(password);
        out.writeUTF(home);
        out.writeInt(port);
        out.writeInt(connectionMode);
        out.writeBoolean(anonymous);
        out.writeBoolean(passive);
        out.writeBoolean(secure);
        out.writeBoolean(clearDataChannel);
        out.writeBoolean(useServerName);
    }

    /**
     * Overwrites every field from the stream; a stream that ends early throws and leaves the
     * fields already read changed.
     */
    void read(DataInputStream in) throws IOException {
        name = in.readUTF();
        address = in.readUTF();
        user = in.readUTF();
        password = in.readUTF();
        home = in.readUTF();
        port = in.readInt();
        connectionMode = in.readInt();
        anonymous = in.readBoolean();
        passive = in.readBoolean();
        secure = in.readBoolean();
        clearDataChannel = in.readBoolean();
        useServerName = in.readBoolean();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q3");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
