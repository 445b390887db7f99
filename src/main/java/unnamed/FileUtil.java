package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import multime.MultiME;

// Helpers around FileConnection
public final class FileUtil {
	// Registers the class with MultiME
	static {
		MultiME.classLoaded("bw");
	}
	
	// open a connection
	public static Connection open(String fileName) throws IOException {
		return Connector.open(fileName);
	}
	
	// open a connection with the given mode
	public static Connection openWithMode(String fileName, int openMode) throws IOException {
		return Connector.open(fileName, openMode);
	}
	
	// get size of file
	public static long getFileSize(Connection connection) throws IOException {
		// Every helper here casts to FileConnection, so another Connection type throws
		// ClassCastException.
		return ((FileConnection) connection).fileSize();
	}
	
	// get an input stream to the selected file
	public static DataInputStream openDataInput(Connection connection) throws IOException {
		return ((FileConnection) connection).openDataInputStream();
	}
	
	// get an output stream to the selected file
	public static DataOutputStream openDataOutput(Connection connection) throws IOException {
		return ((FileConnection) connection).openDataOutputStream();
	}

	// close connection
	public static void closeConnection(Connection connection) {
		// Only IOException is swallowed; other exceptions propagate.
		try {
			((FileConnection) connection).close();
		} catch (IOException ignored) {
		}
	}

	public static String[] listRoots() {
		// An empty root prefixes each entry with "/", so "E:/" becomes "/E:/".
		return toPathArray(FileSystemRegistry.listRoots(), "");
	}
	
	public static String[] listFiles(Connection connection, String prefix, boolean includeHidden) throws IOException {
		// The boolean goes to list's includeHidden argument. It controls hidden entries, not
		// directories, which are always listed with a trailing "/".
		return toPathArray(((FileConnection) connection).list("*", includeHidden), prefix);
	}
	
	// Is the file handle a directory?
	public static boolean isDirectory(Connection connection) {
		return ((FileConnection) connection).isDirectory();
	}
	
	// get an input stream to the selected file
	public static InputStream openInputStream(Connection connection) throws IOException {
		return ((FileConnection) connection).openInputStream();
	}
	
	// Hide or unhide the file or directory
	public static void setHidden(Connection connection, boolean hidden) throws IOException {
		((FileConnection) connection).setHidden(hidden);
	}
		
	// Sets whether or not the file or directory to which this file handle points is readable.
	public static void setReadable(Connection connection, boolean readable) throws IOException {
		((FileConnection) connection).setReadable(readable);
	}
	
	// Sets whether or not the file to which this file handle points is writeable.
	public static void setWritable(Connection connection, boolean writable) throws IOException {
		((FileConnection) connection).setWritable(writable);
	}
	
	// get the total space in bytes of the storage location
	public static long getTotalSize(Connection connection) {
		return ((FileConnection) connection).totalSize();
	}
	
	// get used space in bytes of the storage location
	public static long getUsedSize(Connection connection) {
		return ((FileConnection) connection).usedSize();
	}
	
	// get the available space in bytes of the storage location
	public static long getAvailableSize(Connection connection) {
		return ((FileConnection) connection).availableSize();
	}

	// Checks if the file or directory to which this file handle points is readable.
	public static boolean canRead(Connection connection) {
		return ((FileConnection) connection).canRead();
	}
	
	// Checks if the file to which this file handle points is writeable.
	public static boolean canWrite(Connection connection) {
		return ((FileConnection) connection).canWrite();
	}
	
	// returns true if the file or directory to which this FileConnection points is hidden.
	public static boolean isHidden(Connection connection) {
		return ((FileConnection) connection).isHidden();
	}
	
	// create a new file
	public static boolean createFile(Connection connection) throws IOException {
		((FileConnection) connection).create();
		// Failure is reported only by exception; the result is always true.
		return true;
	}

	// Rename the file; a change of case that fails goes via a temporary name
	public static boolean renameFile(Connection connection, String originalName) throws IOException {
		// If the direct rename to its own name in another case fails, the file is renamed to the
		// name plus the current milliseconds, then to the target. Any other failure (a name that
		// another entry uses) propagates at once, as does an exception from either step.
		try {
			((FileConnection) connection).rename(originalName);
		} catch (IOException ex) {
			String name = ((FileConnection) connection).getName();
			if (!name.equalsIgnoreCase(originalName) && !name.equalsIgnoreCase(originalName + "/")) throw ex;
			((FileConnection) connection).rename(originalName + String.valueOf(System.currentTimeMillis()));
			((FileConnection) connection).rename(originalName);
		}
		return true;
	}

	// remove the file
	public static boolean deleteFile(Connection connection) throws IOException {
		((FileConnection) connection).delete();
		return true;
	}
	
	// Delete this folder with all its contents
	// Returns false on error and true when deleted
	// log can be null for no logging
	// Setting cancelled[0] stops the deletion
	public static boolean deleteRecursively(String path, ProgressLog log, boolean[] cancelled) {
		FileConnection fileConnection = null;
		
		try {
			// Open connection
			fileConnection = (FileConnection) Connector.open("file://" + path);
			String[] list = FileUtil.toPathArray(fileConnection.list("*", true), path);
			
			// Close before recursive call is done
			fileConnection.close();
			
			// Delete entries one by one
			int i=0;
			// cancelled must have at least one element. It is checked before each entry.
			for(i = 0; i < list.length && cancelled[0] == false; i++) {
				fileConnection = (FileConnection) Connector.open("file://" + list[i]);
				
				if (fileConnection.isDirectory()) {
					// Close before recursive call is done
					fileConnection.close();
					// A failure in any subdirectory aborts the whole delete. Entries already
					// removed stay removed.
					if (deleteRecursively(list[i], log, cancelled) == false) {
						return false;
					}
				} else {
					if (log == null)
						Alerts.showStatus(Strings.deleteTitle, FileBrowser.pathFormatter.format(list[i], FileBrowser.layout.width), "", 4);
					else
						log.addLine(list[i], 0xffffff);
					fileConnection.delete();
					fileConnection.close();
				}
			}
			
			// Close and remove current entry
			if (log == null)
				Alerts.showStatus(Strings.deleteTitle, FileBrowser.pathFormatter.format(path, FileBrowser.layout.width), "", 0);
			else
				log.addLine(path, 0xffffff);
			
			// After cancelling, the directory itself is kept, yet the method still returns true.
			if (cancelled[0] == false) {
				// Reopened because the connection from the listing was closed before the loop.
				fileConnection = (FileConnection) Connector.open("file://" + path);
				fileConnection.delete();
				fileConnection.close();
			}
			
			// Return success
			return true;
		} catch (Exception ex) {
			if (log != null) log.addLine(ex.toString(), 0xff8080);
			// Closes whichever connection was open when the failure happened.
			try {if (fileConnection != null) fileConnection.close();} catch (Exception err) {} catch (Error err) {}
		} catch (Error err) {
			if (log != null) log.addLine(err.toString(), 0xff8080);
			try {if (fileConnection != null) fileConnection.close();} catch (Exception err2) {} catch (Error err3) {}
		}
		
		// Return failure on error
		return false;
	}
	
	//the file exists
	public static boolean exists(Connection connection) {
		return ((FileConnection) connection).exists();
	}

	// create a new directory. An exception if directory already exists
	public static void createDirectory(Connection connection) throws IOException {
		((FileConnection) connection).mkdir();
		return;
	}

	private static String[] toPathArray(Enumeration files, String root) {
		Vector out = new Vector();
		String[] pathArray;
		
		while (files.hasMoreElements()) {
			out.addElement(files.nextElement());
		}
		
		pathArray = new String[out.size()];
		
		for (int i = 0; i < out.size(); i++) {
			// An empty root gives "/" + name; otherwise root + name with no separator added. An
			// empty listing gives an empty array.
			pathArray[i] = (root.length() == 0 ? "/" : root) + out.elementAt(i);
		}
		
		return pathArray;
	}
	
	// Return the size of the directory
	public static long getDirectorySize(Connection connection, boolean showHidden) throws IOException {
		return ((FileConnection) connection).directorySize(showHidden);
	}
	
	// Get last modified date in milliseconds with java.util.Date-compatible zero point
	public static long getLastModified(Connection connection) {
		return ((FileConnection) connection).lastModified();
	}
	
	// Get the URL of this FileConnection
	public static String getUrl(Connection connection) {
		return ((FileConnection) connection).getURL();
	}
	
	// Registers the class with MultiME
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bw");
	}
	
	public static void staticSuperCleaningRoutine() {
	}
}
