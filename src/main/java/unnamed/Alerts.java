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
 * helpers, and the key mapping under screen rotation (Settings.screenRotation 0 normal, 1 turned 90
 * degrees clockwise, 2 turned 270 degrees).
 */
public final class Alerts {
  static {
    MultiME.classLoaded("i5a");
  }

  // A modal message; a key or its command leaves it for next.
  public static void show(String title, String text, Displayable next) {
    Alert a = new Alert(title, text, null, AlertType.INFO);
    // With FOREVER the alert stays until it is dismissed.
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
    // The box is kept in the browser's fields. null lines clear it.
    b.status = lines;
    b.statusIcon = icon;
    // Only showing a box brings the browser forward. Clearing it leaves the current screen alone.
    if (lines != null) FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(b);
    b.repaint();
    // Painting before returning lets the box appear even if the caller then blocks this thread
    // with work.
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
      // The whole file is held in memory. Its size is cast to int.
      byte[] data = new byte[(int) f.fileSize()];
      in = f.openDataInputStream();
      in.readFully(data);
      return data;
    } finally {
      // The finally block closes the stream and then the handle, on success or failure.
      if (in != null) in.close();
      f.close();
    }
  }

  // A JPEG file whole, for the scaler: its size into fileSize[0], its frame size into size.
  public static byte[] readImageData(String path, int[] size, int[] fileSize) throws Exception {
    byte[] data = readFile(path);
    fileSize[0] = data.length;
    FileHandle f = new FileHandle();
    // The file is opened a second time, just to parse the header for the frame size.
    f.open(path, Connector.READ);
    MediaStream in = new MediaStream(f);
    readJpegInfo(in, size, new Vector());
    in.close();
    f.close();
    return data;
  }

  // A JPEG's frame size (from its SOFn segment) into size, and the Exif thumbnail (the JPEG that
  // IFD1 points at) into thumbnails when the file has one.
  public static void readJpegInfo(MediaStream in, int[] size, Vector thumbnails) throws Exception {
    byte[] b = new byte[5];
    // The data must start with the SOI marker FF D8. Otherwise size is left untouched.
    if (in.read(b, 0, 2) < 2 || (b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xD8) return;
    while (in.read(b, 0, 4) == 4 && (b[0] & 0xFF) == 0xFF) {
      int m = b[1] & 0xFF;
      // The segment length counts its own two bytes, so len is the payload size.
      int len = number(b, 2, 2, false) - 2;
      // SOF markers are C0 to CF except C4, C8 and CC, which are not frame headers.
      if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
        // The SOF payload is precision (1 byte), height (2 bytes), then width (2 bytes), so width
        // is read at 3 and height at 1.
        in.read(b, 0, 5);
        size[0] = number(b, 3, 2, false);
        size[1] = number(b, 1, 2, false);
        return;
      }
      // At the start of scan data or the end of the image no frame header can follow.
      if (m == 0xDA || m == 0xD9) return;
      if (m == 0xE1 && len > 14) {
        byte[] e = new byte[len];
        in.read(e, 0, len);
        // APP1 starts with "Exif" and two zero bytes, so the TIFF data begins at 6.
        if (new String(e, 0, 4).equals("Exif")) readThumbnail(e, 6, thumbnails);
      } else {
        in.skip(len);
      }
    }
  }

  // The TIFF structure of Exif starts at t: byte order, IFD0; the offset after IFD0 leads to IFD1,
  // whose tags 0x201 and 0x202 give the thumbnail's offset and length.
  private static void readThumbnail(byte[] e, int t, Vector thumbnails) {
    // "II" means little-endian. Anything else is read as big-endian.
    boolean le = e[t] == 'I';
    int ifd = t + number(e, t + 4, 4, le);
    // An IFD is a 2-byte count, then 12-byte entries, then the next IFD's offset. With 5 entries
    // that offset is at ifd + 62.
    int next = number(e, ifd + 2 + 12 * number(e, ifd, 2, le), 4, le);
    if (next == 0) return;
    ifd = t + next;
    int start = 0;
    int length = 0;
    for (int i = number(e, ifd, 2, le) - 1; i >= 0; i--) {
      int p = ifd + 2 + 12 * i;
      int tag = number(e, p, 2, le);
      // The value of an entry is at its byte 8. Both offsets count from the TIFF start, as the
      // copy below uses.
      if (tag == 0x201) start = number(e, p + 8, 4, le);
      if (tag == 0x202) length = number(e, p + 8, 4, le);
    }
    if (length == 0) return;
    byte[] thumbnail = new byte[length];
    System.arraycopy(e, t + start, thumbnail, 0, length);
    thumbnails.addElement(thumbnail);
  }

  // The screen size of a GIF from its logical screen descriptor.
  public static void readGifInfo(MediaStream in, int[] size) throws Exception {
    byte[] b = new byte[10];
    in.read(b, 0, 10);
    // After the 6-byte signature, width and height are little-endian.
    size[0] = number(b, 6, 2, true);
    size[1] = number(b, 8, 2, true);
  }

  // The size of a PNG from its IHDR chunk, which follows the 8-byte signature.
  public static void readPngInfo(MediaStream in, int[] size) throws Exception {
    byte[] b = new byte[24];
    in.read(b, 0, 24);
    // 8 signature bytes, the chunk length and "IHDR" put the width at 16 and the height at 20,
    // big-endian.
    size[0] = number(b, 16, 4, false);
    size[1] = number(b, 20, 4, false);
  }

  // An unsigned number of n bytes at p, little-endian (le) or big-endian.
  private static int number(byte[] b, int p, int n, boolean le) {
    int v = 0;
    // For example, bytes 01 02 give 258 big-endian and 513 little-endian.
    for (int i = 0; i < n; i++) v = v << 8 | b[le ? p + n - 1 - i : p + i] & 0xFF;
    return v;
  }

  // The size of the screen as the program draws it: width and height swap when it is turned.
  public static int screenWidth(Canvas c) {
    return Settings.screenRotation == 0 ? c.getWidth() : c.getHeight();
  }

  public static int screenHeight(Canvas c) {
    return Settings.screenRotation == 0 ? c.getHeight() : c.getWidth();
  }

  // The last name of a path; a folder keeps its "/".
  public static String fileName(String path) {
    // Searching from length - 2 skips a trailing "/". So "/c:/a/b/" gives "b/", and "/c:/a/x.txt"
    // gives "x.txt".
    return path.substring(path.lastIndexOf('/', path.length() - 2) + 1);
  }

  // The path of an entry of a picture or media list (a Vector of MediaEntry).
  public static String pathAt(Vector items, int index) {
    return ((MediaEntry) items.elementAt(index)).path;
  }

  // The folder a file is in, with its "/".
  public static String parentOf(String path) {
    // For example, "/c:/a/x.txt" gives "/c:/a/". A path without "/" gives "".
    return path.substring(0, path.lastIndexOf('/') + 1);
  }

  // The folder a folder ("/c:/a/b/") is in: "/c:/a/"; a root gives "/".
  public static String parentOfDirectory(String path) {
    // Dropping the trailing "/" first means "/c:/" gives "/".
    return parentOf(path.substring(0, path.length() - 1));
  }

  public static boolean isClassAvailable(String name) {
    try {
      // Catching Throwable also turns linkage errors while loading the class into false.
      Class.forName(name);
      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  // Sizes for the browser and the viewers: exact in bytes, or rounded to K or M.
  public static String formatSize(long size, boolean exact) {
    // Sizes under 10000 are exact, then whole K up to 9999K, then M. For example, 123456 gives
    // "120K".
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
    if (Settings.screenRotation == 0) return action;
    // The array holds (from, to) pairs. Rotation 1 sends RIGHT to UP and UP to LEFT. Rotation 2
    // sends LEFT to UP and UP to RIGHT.
    int[] turn = Settings.screenRotation == 1
        ? new int[] {Canvas.RIGHT, Canvas.UP, Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.DOWN, Canvas.DOWN, Canvas.RIGHT}
        : new int[] {Canvas.LEFT, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.UP, Canvas.RIGHT, Canvas.RIGHT, Canvas.DOWN};
    for (int i = 0; i < turn.length; i += 2) {
      if (turn[i] == action) return turn[i + 1];
    }
    return action;
  }

  // The direction digits 2, 4, 6 and 8 turn with the screen like the arrows.
  public static int mapKeyCode(int keyCode) {
    if (Settings.screenRotation == 0) return keyCode;
    // Digit pairs that match the arrow pairs above. Comparing a char with keyCode works because
    // MIDP digit key codes are the digits' character codes.
    String keys = Settings.screenRotation == 1 ? "62244886" : "42842668";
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
      // getKeyName throws for codes that are not keys. Those get "".
      return "";
    }
  }

  // Platform key names as "SOFT1" (left soft key), "SOFT2" (right), "SOFT3" (middle), "BACK"
  // and "C"; other names come back upper-cased.
  public static String keyName(String name) {
    if (name == null) return "";
    String n = name.toUpperCase();
    if (n.indexOf("SOFT") >= 0) {
      // A soft key named with neither a number nor a side counts as the middle one.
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
