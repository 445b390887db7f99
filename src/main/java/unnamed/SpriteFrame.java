package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;

import multime.MultiME;

/**
 * One panel of the browser: its place on the screen (x, width; the list at listX inside it and at
 * listY from the top, rows lines high), the folder it shows (path ends in "/"; "" is the list of
 * drives), its sorted entries as full paths with their sizes, and the cursor.
 */
public final class SpriteFrame {
  public int x;
  public int width;
  public int listX;
  public int listY;
  public int rows;
  public int cursor;
  public int scrollTop;
  public String path = "";
  public String[] entries = new String[0];
  public long[] sizes = new long[0];
  // Full path the cursor goes to at the next refresh
  private String wanted;

  static {
    MultiME.classLoaded("i5f");
  }

  // Reads the folder again: hidden entries as Settings.showHiddenFlag says, files through
  // Settings.fileFilter, sorted by name (folders first, reversed as the settings say).
  public void refresh() {
    String[] list;
    Vector kept = new Vector();
    FileHandle f = new FileHandle();
    try {
      if (path.length() == 0) {
        list = FileHandle.listRoots();
      } else {
        // Failing to open or list is caught below, so the panel is left empty instead of throwing.
        f.open(path, Connector.READ);
        list = f.list(path, Settings.showHiddenFlag != 0);
      }
    } catch (Exception e) {
      list = new String[0];
    }
    // Closed outside the try so the handle is released whether open succeeded or not.
    f.close();
    for (int i = 0; i < list.length; i++) {
      // Folders (ending in "/") are always kept; the filter applies to file names only.
      if (list[i].endsWith("/") || matches(Alerts.fileName(list[i]), Settings.fileFilter)) {
        kept.addElement(list[i]);
      }
    }
    entries = new String[kept.size()];
    kept.copyInto(entries);
    // Sorted before sizes are read, so sizes[i] belongs to entries[i].
    sort();
    sizes = new long[entries.length];
    for (int i = 0; i < entries.length; i++) {
      if (!entries[i].endsWith("/")) {
        try {
          f.open(entries[i], Connector.READ);
          sizes[i] = f.fileSize();
        } catch (Exception e) {
        }
        f.close();
      }
    }
    // If the wanted entry is gone, the cursor keeps its old index and moveCursor(0) below clamps
    // it to the new list.
    for (int i = 0; wanted != null && i < entries.length; i++) {
      if (entries[i].equals(wanted)) cursor = i;
    }
    // Cleared so a selection applies to one refresh only.
    wanted = null;
    moveCursor(0);
  }

  // A file filter in the DOS way: '*' is any run of characters, '?' one character, and a name
  // with no extension is matched as if it ended in ".".
  private static boolean matches(String name, String filter) {
    // The dot added to a name with no extension lets "*." match such names: "readme" is tested as
    // "readme.". The filter is lowered here and the name character by character in glob, so
    // matching ignores case.
    return glob(name.indexOf('.') < 0 ? name + "." : name, 0, filter.toLowerCase(), 0);
  }

  private static boolean glob(String name, int n, String filter, int f) {
    if (f == filter.length()) return n == name.length();
    char c = filter.charAt(f);
    if (c == '*') {
      // A '*' tries every split, the empty run included, and i may reach name.length().
      for (int i = n; i <= name.length(); i++) {
        if (glob(name, i, filter, f + 1)) return true;
      }
      return false;
    }
    return n < name.length() && (c == '?' || Character.toLowerCase(name.charAt(n)) == c)
        && glob(name, n + 1, filter, f + 1);
  }

  private void sort() {
    // Insertion sort: entries that compare equal keep the order the listing gave them.
    for (int i = 1; i < entries.length; i++) {
      String e = entries[i];
      int j = i;
      while (j > 0 && before(e, entries[j - 1])) {
        entries[j] = entries[j - 1];
        j--;
      }
      entries[j] = e;
    }
  }

  private static boolean before(String a, String b) {
    boolean dirA = a.endsWith("/");
    // With folders first, a folder and a file are ordered by kind alone, and sortReversed does not
    // flip that order.
    if (Settings.sortFoldersFirst && dirA != b.endsWith("/")) return dirA;
    int c = a.toLowerCase().compareTo(b.toLowerCase());
    return Settings.sortReversed ? c > 0 : c < 0;
  }

  // Moves the cursor by delta entries, within the list, and scrolls it into view.
  public void moveCursor(int delta) {
    // On an empty list this gives cursor 0 (max of 0 and -1), so selectedFile must check the
    // length.
    cursor = Math.max(0, Math.min(cursor + delta, entries.length - 1));
    if (cursor < scrollTop) scrollTop = cursor;
    // rows 0 or less skips this bound. Example: rows 10, cursor 15, scrollTop 0 gives scrollTop 6,
    // so rows 6 to 15 are in view.
    if (rows > 0 && cursor >= scrollTop + rows) scrollTop = cursor - rows + 1;
  }

  public void clear() {
    entries = new String[0];
    sizes = new long[0];
    cursor = 0;
    scrollTop = 0;
  }

  // The cursor goes to this entry at the next refresh.
  public void select(String fullPath) {
    wanted = fullPath;
  }

  public String selectedFile() {
    // Null when the folder has no entries.
    return entries.length == 0 ? null : entries[cursor];
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5f");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
