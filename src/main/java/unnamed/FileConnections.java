package unnamed;

import com.motorola.io.file.FileConnection;
import com.motorola.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import multime.MultiME;

public final class FileConnections {
    static {
        MultiME.classLoaded("aj");
    }

    public static Connection openConnection(String fullName) throws IOException {
        return Connector.open(fullName);
    }

    public static Connection openConnectionWithMode(String fullName, int mode) throws IOException {
        return Connector.open(fullName, mode);
    }

    public static long getFileSize(Connection connection) throws IOException {
        return ((FileConnection) connection).fileSize();
    }

    public static DataInputStream openDataInput(Connection connection) throws IOException {
        return ((FileConnection) connection).openDataInputStream();
    }

    public static DataOutputStream openDataOutput(Connection connection) throws IOException {
        return ((FileConnection) connection).openDataOutputStream();
    }

    /**
     * Close failures are ignored, so this can be used in cleanup paths without a surrounding try
     * block.
     */
    public static void closeConnection(Connection connection) {
        try {
            ((FileConnection) connection).close();
        } catch (IOException e) {
        }
    }

    public static String[] listRoots() {
        // The prefix is empty, so roots come back exactly as the registry names them.
        return prefixEntries(FileSystemRegistry.listRoots(), "");
    }

    public static String[] listChildren(Connection connection, String prefix, boolean includeHidden) throws IOException {
        // The "*" pattern matches every entry, and hidden entries are included only when
        // includeHidden is true.
        return prefixEntries(((FileConnection) connection).list("*", includeHidden), prefix);
    }

    public static boolean isDirectory(Connection connection) {
        return ((FileConnection) connection).isDirectory();
    }

    public static InputStream openInputStream(Connection connection) throws IOException {
        return ((FileConnection) connection).openInputStream();
    }

    public static void setHidden(Connection connection, boolean hidden) throws IOException {
        ((FileConnection) connection).setHidden(hidden);
    }

    public static void setReadable(Connection connection, boolean readable) throws IOException {
        ((FileConnection) connection).setReadable(readable);
    }

    public static void setWritable(Connection connection, boolean writable) throws IOException {
        ((FileConnection) connection).setWriteable(writable);
    }

    public static long getTotalSize(Connection connection) {
        return ((FileConnection) connection).totalSize();
    }

    public static long getUsedSize(Connection connection) {
        return ((FileConnection) connection).usedSize();
    }

    public static long getAvailableSize(Connection connection) {
        return ((FileConnection) connection).availableSize();
    }

    public static boolean canRead(Connection connection) {
        // Any IOException reads as "not readable" instead of propagating; canWrite and isHidden
        // follow the same rule.
        try {
            return ((FileConnection) connection).canRead();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean canWrite(Connection connection) {
        try {
            return ((FileConnection) connection).canWrite();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isHidden(Connection connection) {
        try {
            return ((FileConnection) connection).isHidden();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean createFile(Connection connection) throws IOException {
        ((FileConnection) connection).create();
        // The result is always true; a failure shows up only as the IOException, and renameFile
        // and deleteFile behave the same way.
        return true;
    }

    public static boolean renameFile(Connection connection, String newName) throws IOException {
        ((FileConnection) connection).rename(newName);
        return true;
    }

    public static boolean deleteFile(Connection connection) throws IOException {
        ((FileConnection) connection).delete();
        return true;
    }

    // Deletes a directory tree; entries are reported in white, errors in light red.
    public static boolean deleteRecursively(String dir, ProgressLog plog, boolean[] cancelFlag) {
        FileConnection fconn = null;
        try {
            // Child names are appended to dir with no separator added, so dir must already end
            // with one.
            fconn = (FileConnection) Connector.open(new StringBuffer().append("file://").append(dir).toString());
            // Hidden entries are listed too, so they are deleted with the rest. The listing is
            // copied into an array and the connection closed before any child is opened, so the
            // walk keeps at most one connection open at a time.
            String[] children = prefixEntries(fconn.list("*", true), dir);
            fconn.close();
            // The caller's flag array is checked before each child, so setting element 0 stops the
            // walk after the current entry.
            for (int i = 0; i < children.length && !cancelFlag[0]; i++) {
                fconn = (FileConnection) Connector.open(new StringBuffer().append("file://").append(children[i]).toString());
                if (fconn.isDirectory()) {
                    // The child's connection is closed before recursing. A failed subdirectory
                    // makes this call return false at once, which leaves later siblings and this
                    // directory in place.
                    fconn.close();
                    if (!deleteRecursively(children[i], plog, cancelFlag)) {
                        return false;
                    }
                } else {
                    if (plog == null) {
                        // With no log, each file is shown in a status alert, with its path
                        // shortened to the browser's layout width.
                        Alerts.showStatus(Strings.deleteTitle, FileBrowser.pathFormatter.format(children[i], FileBrowser.layout.width), "", 4);
                    } else {
                        plog.addLine(children[i], 16777215);
                    }
                    // The file is reported before it is deleted, so the report names it even if
                    // the delete then fails.
                    fconn.delete();
                    fconn.close();
                }
            }
            if (plog == null) {
                // The directory is reported even when a cancel means it will not be deleted.
                Alerts.showStatus(Strings.deleteTitle, FileBrowser.pathFormatter.format(dir, FileBrowser.layout.width), "", 0);
            } else {
                plog.addLine(dir, 16777215);
            }
            if (!cancelFlag[0]) {
                fconn = (FileConnection) Connector.open(new StringBuffer().append("file://").append(dir).toString());
                fconn.delete();
                fconn.close();
            }
            // This also returns true after a cancel; only an exception or error gives false.
            return true;
        } catch (Exception ex) {
            // Exceptions and Errors are handled alike. The message goes to the log if there is
            // one, the last opened connection is closed best-effort, and false is returned. No
            // alert is shown when plog is null.
            if (plog != null) {
                plog.addLine(ex.toString(), 16744576);
            }
            try {
                if (fconn != null) {
                    fconn.close();
                }
            } catch (Exception e) {
            }
            return false;
        } catch (Error err) {
            if (plog != null) {
                plog.addLine(err.toString(), 16744576);
            }
            try {
                if (fconn != null) {
                    fconn.close();
                }
            } catch (Exception e2) {
            }
            return false;
        }
    }

    public static boolean exists(Connection connection) {
        return ((FileConnection) connection).exists();
    }

    public static void createDirectory(Connection connection) throws IOException {
        ((FileConnection) connection).mkdir();
    }

    public static long getDirectorySize(Connection connection, boolean includeHidden) throws IOException {
        return ((FileConnection) connection).directorySize(includeHidden);
    }

    private static String[] prefixEntries(Enumeration entries, String prefix) {
        // The enumeration's length is unknown, so it is drained into a Vector first and the array
        // is sized afterwards.
        Vector names = new Vector();
        while (entries.hasMoreElements()) {
            names.addElement(entries.nextElement());
        }
        String[] paths = new String[names.size()];
        for (int ind = 0; ind < names.size(); ind++) {
            // Each path is prefix plus entry, for example "a/" and "b.txt" give "a/b.txt"; an
            // empty enumeration yields an empty array.
            paths[ind] = new StringBuffer().append(prefix).append(names.elementAt(ind)).toString();
        }
        return paths;
    }

    public static long getLastModified(Connection connection) {
        return ((FileConnection) connection).lastModified();
    }

    public static String getUrl(Connection connection) {
        return ((FileConnection) connection).getURL();
    }

    public static void staticClinitSuperClone() {
        // Makes the same registration call as the static initializer.
        MultiME.classLoaded("aj");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
