package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import multime.MultiME;

/** The settings and the stored connections; Session keeps them in a record store. */
public class Configuration {
    static {MultiME.classLoaded("q4");}

    /** Connection mode of new profiles. */
    public static int defaultConnectionMode = 0;

    public boolean landscape;
    public boolean editorLandscape;
    public boolean fullScreen;
    public boolean showHidden;
    public boolean passiveMode = true;
    public String anonymousPassword = "guest@";
    public String encoding = "UTF-8";
    /** Folder listings kept per connection. */
    public byte cacheSize = 5;
    /** Largest file the editor opens, in bytes. */
    public int maxFileSize = 100 * 1024;
    /** Local folder Connect Local opens; empty for the roots. */
    public String localHome = "";
    /**
     * Kept equal to the list size by storeConnection; write uses it as the count.
     */
    public int connectionCount;
    private Vector connections = new Vector();

    public ConnectionProfile getConnection(int i) {
        return (ConnectionProfile) connections.elementAt(i);
    }

    /** Adds the profile unless it is stored already (then it is updated in place), or removes it. */
    void storeConnection(ConnectionProfile p, boolean delete) {
        if (delete) {
            connections.removeElement(p);
        } else if (!connections.contains(p)) {
            connections.addElement(p);
        }
        connectionCount = connections.size();
    }

    /**
     * The order of these writes is the stored format, and read must follow it exactly; adding a
     * field changes the format of existing records.
     */
    void write(DataOutputStream out) throws IOException {
        out.writeBoolean(landscape);
        out.writeBoolean(editorLandscape);
        out.writeBoolean(fullScreen);
        out.writeBoolean(showHidden);
        out.writeBoolean(passiveMode);
        out.writeUTF(anonymousPassword);
        out.writeUTF(encoding);
        out.writeByte(cacheSize);
        out.writeInt(maxFileSize);
        // The static default is stored with each configuration and restored on read.
        out.writeInt(defaultConnectionMode);
        out.writeUTF(localHome);
        out.writeInt(connectionCount);
        for (int i = 0; i < connectionCount; i++) {
            getConnection(i).write(out);
        }
    }

    void read(DataInputStream in) throws IOException {
        landscape = in.readBoolean();
        editorLandscape = in.readBoolean();
        fullScreen = in.readBoolean();
        showHidden = in.readBoolean();
        passiveMode = in.readBoolean();
        anonymousPassword = in.readUTF();
        encoding = in.readUTF();
        // Values above 127 wrap to negative.
        cacheSize = in.readByte();
        maxFileSize = in.readInt();
        defaultConnectionMode = in.readInt();
        localHome = in.readUTF();
        int n = in.readInt();
        // Profiles are appended to the current list, so reading twice into one object holds each
        // profile twice.
        for (int i = 0; i < n; i++) {
            ConnectionProfile p = new ConnectionProfile();
            p.read(in);
            storeConnection(p, false);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q4");
        // Sets the static default back to 0 on each reload.
        defaultConnectionMode = 0;
    }

    public static void staticSuperCleaningRoutine() {
        defaultConnectionMode = 0;
    }
}
