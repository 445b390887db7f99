package unnamed;

import multime.MultiME;

/** What the phone offers: the JSR-75 file API, and server sockets for active FTP. */
public final class DeviceSupport {
    static {MultiME.classLoaded("q1");}

    /** JSR-75 sets this property to the version of its FileConnection API. */
    public static boolean isFileConnectionSupported() {
        return System.getProperty("microedition.io.file.FileConnection.version") != null;
    }

    /** Without server sockets (MIDP 2.0 makes them optional) only passive FTP data connections work. */
    public static boolean isPassiveOnly() {
        try {
            // Only checks that the class is present; no connection is opened.
            Class.forName("javax.microedition.io.ServerSocketConnection");
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q1");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
