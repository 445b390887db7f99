package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Static helpers of MiniCommander: messages, the status box over the browser, file and path
 * helpers, and the key mapping under screen rotation (Settings.sortOrder 0 normal, 1 turned 90
 * degrees clockwise, 2 turned 270 degrees).
 */
public final class Alerts {
  static {
    MultiME.classLoaded("i5a");
  }

  // A modal message; a key or its command leaves it for next.
  public static void show(String title, String text, Displayable next) {
    Alert a = new Alert(title, text, null, AlertType.INFO);
    a.setTimeout(Alert.FOREVER);
    FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(a, next);
  }

  // A progress box drawn over the browser at once; the icon is an index into FileBrowser.itemIcons.
  public static void showStatus(String title, String text, String detail, int icon) {
    showBox(new String[] {title, text, detail}, icon);
  }

  // While busy, the browser shows a wait box; setBusy(false) removes any box.
  public static void setBusy(boolean busy) {
    showBox(busy ? new String[] {Strings.waitLabel} : null, -1);
  }

  // The box is shown over the browser, which comes to the screen for it.
  private static void showBox(String[] lines, int icon) {
    FileBrowser b = MiniCommander.mainScreen;
    b.status = lines;
    b.statusIcon = icon;
    if (lines != null) FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(b);
    b.repaint();
    b.serviceRepaints();
  }

  // Leaves a viewer: the browser is shown again without a status box.
  public static void exitToBrowser() {
    setBusy(false);
    System.gc();
    FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(MiniCommander.mainScreen);
  }

  public static byte[] readFile(String path) throws Exception {
    FileHandle f = new FileHandle();
    DataInputStream in = null;
    try {
      f.open(path, Connector.READ);
      byte[] data = new byte[(int) f.fileSize()];
      in = f.openDataInputStream();
      in.readFully(data);
      return data;
    } finally {
      if (in != null) in.close();
      f.close();
    }
  }

  // The size of the screen as the program draws it: width and height swap when it is turned.
  public static int screenWidth(Canvas c) {
    return Settings.sortOrder == 0 ? c.getWidth() : c.getHeight();
  }

  public static int screenHeight(Canvas c) {
    return Settings.sortOrder == 0 ? c.getHeight() : c.getWidth();
  }

  // The last name of a path; a folder keeps its "/".
  public static String fileName(String path) {
    return path.substring(path.lastIndexOf('/', path.length() - 2) + 1);
  }

  // The folder a file is in, with its "/".
  public static String parentOf(String path) {
    return path.substring(0, path.lastIndexOf('/') + 1);
  }

  // The folder a folder ("/c:/a/b/") is in: "/c:/a/"; a root gives "/".
  public static String parentOfDirectory(String path) {
    return parentOf(path.substring(0, path.length() - 1));
  }

  // The path of a viewer's list entry (a MediaEntry).
  public static String pathAt(Vector v, int i) {
    return ((MediaEntry) v.elementAt(i)).path;
  }

  public static boolean isClassAvailable(String name) {
    try {
      Class.forName(name);
      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  // Sizes for the browser and the viewers: exact in bytes, or rounded to K or M.
  public static String formatSize(long size, boolean exact) {
    if (exact || size < 10000) return String.valueOf(size);
    if (size < 10000L * 1024) return (size / 1024) + "K";
    return (size / (1024 * 1024)) + "M";
  }

  // A number in at least the given count of digits, zeros in front.
  public static String pad(long n, int digits) {
    String s = String.valueOf(n);
    while (s.length() < digits) s = "0" + s;
    return s;
  }

  // Game action as the turned screen sees it: the key that sits at the screen's top is up.
  public static int mapGameAction(int action) {
    if (Settings.sortOrder == 0) return action;
    int[] turn = Settings.sortOrder == 1
        ? new int[] {Canvas.RIGHT, Canvas.UP, Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.DOWN, Canvas.DOWN, Canvas.RIGHT}
        : new int[] {Canvas.LEFT, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.UP, Canvas.RIGHT, Canvas.RIGHT, Canvas.DOWN};
    for (int i = 0; i < turn.length; i += 2) {
      if (turn[i] == action) return turn[i + 1];
    }
    return action;
  }

  // The direction digits 2, 4, 6 and 8 turn with the screen like the arrows.
  public static int mapKeyCode(int keyCode) {
    if (Settings.sortOrder == 0) return keyCode;
    String keys = Settings.sortOrder == 1 ? "62244886" : "42842668";
    for (int i = 0; i < keys.length(); i += 2) {
      if (keys.charAt(i) == keyCode) return keys.charAt(i + 1);
    }
    return keyCode;
  }

  // The platform's name of a key.
  public static String systemKey(Canvas c, int keyCode) {
    try {
      return c.getKeyName(keyCode);
    } catch (Exception e) {
      return "";
    }
  }

  // Platform key names as "SOFT1" (left soft key), "SOFT2" (right), "SOFT3" (middle), "BACK"
  // and "C"; other names come back upper-cased.
  public static String keyName(String name) {
    if (name == null) return "";
    String n = name.toUpperCase();
    if (n.indexOf("SOFT") >= 0) {
      if (n.indexOf('1') >= 0 || n.indexOf("LEFT") >= 0) return "SOFT1";
      if (n.indexOf('2') >= 0 || n.indexOf("RIGHT") >= 0) return "SOFT2";
      return "SOFT3";
    }
    if (n.indexOf("BACK") >= 0) return "BACK";
    if (n.equals("CLEAR")) return "C";
    return n;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5a");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
