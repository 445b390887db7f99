/*
 * Wraps one connection and forwards every operation to one of two backends picked by the static
 * mode field: 1 sends calls to FileUtil, any other value to FileConnections. A caller opens a path
 * first, which stores the connection, then calls instance methods on it until close releases it
 * and clears the field. mode is shared by all handles, so it has to be set before any open, and
 * changing it while a handle is open sends later calls to a backend that did not make that
 * connection. deleteRecursively and listRoots are static and need no open handle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import multime.MultiME;

/**
 * A file or folder over the file API MiniCommander chose: mode 1 is JSR-75 (FileUtil), mode 2 the
 * Motorola API (FileConnections). Paths are absolute ("/c:/dir/name", a folder ends in "/").
 */
public final class FileHandle {
  /**
   * Only the value 1 is tested, so 0, the value after staticSuperCleaningRoutine, routes every
   * call to FileConnections.
   */
  public static int mode;
  public Connection connection;

  static {
    MultiME.classLoaded("i5h");
  }

  public void open(String path) throws IOException {
    // Read-write by default, so the handle can also create, delete, rename or change attributes
    // without reopening.
    open(path, Connector.READ_WRITE);
  }

  public void open(String path, int accessMode) throws IOException {
    String url = "file://" + path;
    // If the backend throws, the assignment never happens and connection keeps whatever it held
    // before.
    connection = mode == 1 ? FileUtil.openWithMode(url, accessMode) : FileConnections.openConnectionWithMode(url, accessMode);
  }

  public void close() {
    // Closing a handle that was never opened, or closing it twice, does nothing.
    if (connection == null) return;
    if (mode == 1) FileUtil.closeConnection(connection);
    else FileConnections.closeConnection(connection);
    // Cleared so a second close returns at the check above.
    connection = null;
  }

  public boolean exists() {
    return mode == 1 ? FileUtil.exists(connection) : FileConnections.exists(connection);
  }

  public boolean isDirectory() {
    return mode == 1 ? FileUtil.isDirectory(connection) : FileConnections.isDirectory(connection);
  }

  public long fileSize() throws IOException {
    return mode == 1 ? FileUtil.getFileSize(connection) : FileConnections.getFileSize(connection);
  }

  public InputStream openInputStream() throws IOException {
    return mode == 1 ? FileUtil.openInputStream(connection) : FileConnections.openInputStream(connection);
  }

  public DataInputStream openDataInputStream() throws IOException {
    return mode == 1 ? FileUtil.openDataInput(connection) : FileConnections.openDataInput(connection);
  }

  public DataOutputStream openDataOutputStream() throws IOException {
    return mode == 1 ? FileUtil.openDataOutput(connection) : FileConnections.openDataOutput(connection);
  }

  public void create() throws IOException {
    if (mode == 1) FileUtil.createFile(connection);
    else FileConnections.createFile(connection);
  }

  public void mkdir() throws IOException {
    if (mode == 1) FileUtil.createDirectory(connection);
    else FileConnections.createDirectory(connection);
  }

  public void delete() throws IOException {
    if (mode == 1) FileUtil.deleteFile(connection);
    else FileConnections.deleteFile(connection);
  }

  // Deletes a folder and all in it, logging each name (see FileUtil.deleteRecursively).
  public static boolean deleteRecursively(String path, ProgressLog log, boolean[] cancelled) {
    return mode == 1 ? FileUtil.deleteRecursively(path, log, cancelled) : FileConnections.deleteRecursively(path, log, cancelled);
  }

  public void rename(String newName) throws IOException {
    if (mode == 1) FileUtil.renameFile(connection, newName);
    else FileConnections.renameFile(connection, newName);
  }

  public void setReadable(boolean readable) throws IOException {
    if (mode == 1) FileUtil.setReadable(connection, readable);
    else FileConnections.setReadable(connection, readable);
  }

  public void setWritable(boolean writable) throws IOException {
    if (mode == 1) FileUtil.setWritable(connection, writable);
    else FileConnections.setWritable(connection, writable);
  }

  public void setHidden(boolean hidden) throws IOException {
    if (mode == 1) FileUtil.setHidden(connection, hidden);
    else FileConnections.setHidden(connection, hidden);
  }

  public boolean canRead() {
    return mode == 1 ? FileUtil.canRead(connection) : FileConnections.canRead(connection);
  }

  public boolean canWrite() {
    return mode == 1 ? FileUtil.canWrite(connection) : FileConnections.canWrite(connection);
  }

  public boolean isHidden() {
    return mode == 1 ? FileUtil.isHidden(connection) : FileConnections.isHidden(connection);
  }

  public long lastModified() {
    return mode == 1 ? FileUtil.getLastModified(connection) : FileConnections.getLastModified(connection);
  }

  public long totalSize() {
    return mode == 1 ? FileUtil.getTotalSize(connection) : FileConnections.getTotalSize(connection);
  }

  public long usedSize() {
    return mode == 1 ? FileUtil.getUsedSize(connection) : FileConnections.getUsedSize(connection);
  }

  public long availableSize() {
    return mode == 1 ? FileUtil.getAvailableSize(connection) : FileConnections.getAvailableSize(connection);
  }

  public long directorySize(boolean includeHidden) throws IOException {
    return mode == 1 ? FileUtil.getDirectorySize(connection, includeHidden) : FileConnections.getDirectorySize(connection, includeHidden);
  }

  // The entries of the open folder as full paths (the folder's path followed by the name).
  public String[] list(String folder, boolean includeHidden) throws IOException {
    return mode == 1 ? FileUtil.listFiles(connection, folder, includeHidden) : FileConnections.listChildren(connection, folder, includeHidden);
  }

  // The roots as "/c:/": the Motorola registry names them without the leading "/".
  public static String[] listRoots() {
    String[] roots = mode == 1 ? FileUtil.listRoots() : FileConnections.listRoots();
    // The roots are rewritten inside the array the backend returned, and that same array is
    // returned.
    for (int i = 0; i < roots.length; i++) {
      // A root such as "c:/" becomes "/c:/"; one already starting with "/" is left as it is.
      if (!roots[i].startsWith("/")) roots[i] = "/" + roots[i];
    }
    return roots;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5h");
  }

  public static void staticSuperCleaningRoutine() {
    // With mode back at 0, calls go to FileConnections until mode is set again.
    mode = 0;
  }
}
