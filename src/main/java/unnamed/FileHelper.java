/*
 * Reads and writes whole files, lists folders and checks paths, opening a new connection in each
 * call and closing it in a finally block, so no connection outlives a call. Every exception is
 * caught and turned into an empty result or false, so a caller cannot tell a missing file from an
 * I/O error. readFile sizes its buffer once from fileSize and fills it from one stream; saveFile
 * replaces the whole content. toArray turns the platform's enumerations into arrays.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import multime.MultiME;

/**
 * JSR-75 file access for the hex editor. Paths are relative to "file:///" and folders end in "/".
 * No method returns null: a failure gives an empty list, an empty array or false.
 */
public final class FileHelper {

    static {
        MultiME.classLoaded("eo");
    }

    /**
     * copyInto needs String elements; anything else throws, and the calling method's catch turns
     * that into an empty array.
     */
    private static String[] toArray(Enumeration e) {
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        String[] names = new String[v.size()];
        v.copyInto(names);
        return names;
    }

    public static String[] listRoots() {
        try {
            return toArray(FileSystemRegistry.listRoots());
        } catch (Exception e) {
            return new String[0];
        }
    }

    /** The names in the folder dir; includeHidden also lists hidden files. */
    public static String[] listDirectory(String dir, boolean includeHidden) {
        FileConnection fc = null;
        try {
            // READ access is enough for listing; dir should end in "/" to name a folder.
            fc = (FileConnection) Connector.open("file:///" + dir, Connector.READ);
            // "*" matches every name; JSR-75 returns folder names with a trailing "/".
            return toArray(fc.list("*", includeHidden));
        } catch (Exception e) {
            return new String[0];
        } finally {
            close(fc);
        }
    }

    public static byte[] readFile(String path) {
        FileConnection fc = null;
        InputStream in = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            // The length comes from fileSize before the stream opens, so the array is as long as
            // the file was at that moment.
            byte[] data = new byte[(int) fc.fileSize()];
            in = fc.openInputStream();
            int n = 0;
            int r;
            // Stops when the array is full or read gives 0 or -1; if the stream ends early the
            // tail stays zero, e.g. fileSize 10 and reads of 6 then -1 return ten bytes with the
            // last four zero.
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) {
                n += r;
            }
            return data;
        } catch (Exception e) {
            return new byte[0];
        } finally {
            // The stream is closed before its connection, and a failure closing it is ignored so
            // the connection still gets closed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            close(fc);
        }
    }

    /** Creates the file or cuts it to nothing, then writes data; true when all went well. */
    public static boolean saveFile(String path, byte[] data) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);
            // Truncating to zero first means a shorter save leaves none of the old bytes behind.
            if (fc.exists()) {
                fc.truncate(0);
            } else {
                // Any failure here, such as a missing parent folder, throws and is reported as
                // false.
                fc.create();
            }
            OutputStream out = fc.openOutputStream();
            out.write(data);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(fc);
        }
    }

    public static boolean fileExists(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            // Also false when the connection could not be opened at all.
            return fc.exists();
        } catch (Exception e) {
            return false;
        } finally {
            close(fc);
        }
    }

    public static boolean isDirectory(String path) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            return fc.isDirectory();
        } catch (Exception e) {
            return false;
        } finally {
            close(fc);
        }
    }

    /**
     * Takes null, since callers close in finally even when opening failed, and ignores close
     * errors so a finally block never throws.
     */
    private static void close(FileConnection fc) {
        try {
            if (fc != null) {
                fc.close();
            }
        } catch (IOException e) {
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("eo");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
