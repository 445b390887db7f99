package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * MiniCommander's main screen: two panels of folders, side by side or one at a time, drawn into
 * screenBuffer (the screen as the program sees it, turned on the display as Settings.screenRotation
 * says). Keys: up/down move the cursor (repeating while held), fire opens a folder, left or back
 * goes up, right switches panels, 0 marks, the right soft key opens the main menu, the left one exits.
 */
public final class FileBrowser extends Canvas implements PublicKeys, Runnable {
  // The screen image shared with the menus, the text viewer and the picture viewer
  public static Image screenBuffer;
  /**
   * After applySettings, textLayout, itemFont and pathFormatter are this same object.
   */
  public static TextLayout font;
  public static TextLayout textLayout;
  public static TextLayout itemFont;
  public static TextLayout pathFormatter;
  public static TextLayout menuFont;
  // Small text over the viewers' pictures
  public static TextLayout messages;
  // The status box's text area
  public static SpriteFrame layout = new SpriteFrame();
  // Menu colours: background, text, selected background, selected text, frame
  public static int[] menuStyle;
  // Folder, file, drive, archive, deleting
  public static Image[] itemIcons;
  // The largest picture the scaler is asked to make
  public static int maxWidth = 1024;
  public static int maxHeight = 1024;
  public static boolean gifEnabled;
  public static boolean featureEnabled;

  /**
   * Side of an icon in pixels; list text starts at ICON + 3 and status text at ICON + 6.
   */
  private static final int ICON = 10;

  public SpriteFrame[] panels = {new SpriteFrame(), new SpriteFrame()};
  public int activePanel = 0;
  /**
   * Always 1 - activePanel.
   */
  public int otherPanel = 1;
  public Image markerIcon = icon(5);
  /**
   * Icon kinds 5 and 6 are not in itemIcons, whose indexes are 0 to 4.
   */
  public Image secondaryIcon = icon(6);
  // Full paths of the marked entries, drawn with markerIcon
  public Vector marked = new Vector();
  // Lines of the box drawn over the panels (Alerts.showStatus, Alerts.setBusy), or null
  public String[] status;
  /**
   * -1 or any value outside itemIcons draws no icon.
   */
  public int statusIcon = -1;
  private int repeatAction;
  /**
   * A new flag for each press, so stopping it ends only that press's repeat thread.
   */
  private FlaggedState repeatStop;
  private boolean menuKeyDown;
  // Fire was pressed on a file: its encoding menu opens at the release.
  private boolean fileKeyDown;

  static {
    MultiME.classLoaded("i5b");
    itemIcons = new Image[] {icon(0), icon(1), icon(2), icon(3), icon(4)};
  }

  public FileBrowser() {
    setFullScreenMode(true);
  }

  private static Image icon(int kind) {
    // ARGB pixels: 0 is transparent, and alpha 0xFF is opaque.
    int[] px = new int[ICON * ICON];
    for (int y = 0; y < ICON; y++) {
      for (int x = 0; x < ICON; x++) {
        // The page shape: columns 2 to 7, rows 0 to 8.
        boolean page = x >= 2 && x <= 7 && y <= 8;
        // Kind 5 is the diamond where |2x - 9| + |2y - 9| <= 9, around the centre (4.5, 4.5).
        int c = kind == 0 ? (y >= 2 && y <= 8 || y == 1 && x < 4 ? 0xFFFFD800 : 0)
            : kind == 1 ? (page ? 0xFFFFFFFF : 0)
            : kind == 2 ? (y >= 3 && y <= 7 ? (x == 7 && y == 5 ? 0xFF00FF00 : 0xFFC0C0C0) : 0)
            : kind == 3 ? (page ? (x == 4 && y % 2 == 0 ? 0xFF404040 : 0xFFFF80FF) : 0)
            : kind == 4 ? (x == y || x == ICON - 1 - y ? 0xFFFF0000 : 0)
            : kind == 5 ? (Math.abs(2 * x - 9) + Math.abs(2 * y - 9) <= 9 ? 0xFFFFFF00 : 0)
            : (x == 0 || y == 0 || x == ICON - 1 || y == ICON - 1 || x == y ? 0xFF00FFFF : 0);
        px[y * ICON + x] = c;
      }
    }
    return Image.createRGBImage(px, ICON, ICON, true);
  }

  // Fonts as Settings.fontIndex says (small, medium, large), the menu colours and the layout.
  public void applySettings() {
    // Any fontIndex other than 0 or 1 gives the large font.
    int size = Settings.fontIndex == 0 ? Font.SIZE_SMALL : Settings.fontIndex == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
    font = new TextLayout(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size));
    textLayout = font;
    itemFont = font;
    pathFormatter = font;
    menuFont = new TextLayout(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size));
    messages = new TextLayout(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    styleMenu();
    layoutPanels();
  }

  // The colour schemes of the Settings colour group; the last one keeps the colours as they are
  // (loaded from the record store or imported).
  public void applyColorScheme() {
    // Values above 4 leave the colours as they are.
    switch (Settings.colorSchemeIndex) {
      case 0: Settings.setDefaultColors(); break;
      case 1: Settings.setAlternateColors(); break;
      // Each array must hold 21 colours in setColors' order.
      case 2: setColors(new int[] {0x000000, 0xFFFFFF, 0xFFFFFF, 0x800080, 0x000080, 0x000080, 0x000080,
          0x000000, 0x008000, 0x804000, 0xC0C0C0, 0xE0E0E0, 0x000000, 0x000000, 0xC00000, 0x808080, 0xC00000,
          0xFFFFFF, 0x000000, 0x808080, 0xFFFFFF}); break;
      case 3: setColors(new int[] {0x00C000, 0x000000, 0xFFFFFF, 0xFFFF00, 0x00C000, 0x00C000, 0x80FF80,
          0x00C000, 0xC0FFC0, 0x00FF00, 0x004000, 0x003000, 0x00FF00, 0x00FF00, 0xFFFF00, 0x006000, 0xFF0000,
          0x000000, 0x00FF00, 0x006000, 0x000000}); break;
      case 4: setColors(new int[] {0xC0C0C0, 0x404040, 0xFFFFFF, 0xFF8000, 0xC0C0C0, 0xC0C0C0, 0xFFFFFF,
          0xD0D0D0, 0xFFD080, 0xFFFF80, 0x606060, 0x606060, 0xFFFFFF, 0xFFFFFF, 0xFFFF00, 0x000000, 0xFF4040,
          0x303030, 0xE0E0E0, 0x808080, 0x000000}); break;
    }
    // menuStyle holds copies of the colours, so it must be rebuilt after they change.
    styleMenu();
  }

  // The 21 colours in the order of the colour record.
  private static void setColors(int[] c) {
    Settings.colorBorder = c[0];
    Settings.colorHighlight = c[1];
    Settings.colorLight = c[2];
    Settings.colorAccent = c[3];
    Settings.colorSelection = c[4];
    Settings.colorCursor = c[5];
    Settings.colorDirectory = c[6];
    Settings.colorFile = c[7];
    Settings.colorArchive = c[8];
    Settings.colorStatus = c[9];
    Settings.colorTitle = c[10];
    Settings.colorMenu = c[11];
    Settings.colorPanelBack = c[12];
    Settings.colorPanelText = c[13];
    Settings.colorWarning = c[14];
    Settings.colorDisabled = c[15];
    Settings.colorError = c[16];
    Settings.colorSeparator = c[17];
    Settings.colorMarked = c[18];
    Settings.colorInactive = c[19];
    Settings.colorFooter = c[20];
  }

  private static void styleMenu() {
    menuStyle = new int[] {Settings.colorMenu, Settings.colorPanelText, Settings.colorCursor, Settings.colorFooter,
        Settings.colorBorder};
  }

  // Places the panels for the view mode, the path bar and the font on the screen as turned.
  private void layoutPanels() {
    int w = Alerts.screenWidth(this);
    int h = Alerts.screenHeight(this);
    int lh = font.lineHeight;
    // Reused while the size is the same; a new size, as after rotation, makes a new image.
    if (screenBuffer == null || screenBuffer.getWidth() != w || screenBuffer.getHeight() != h) {
      screenBuffer = Image.createImage(w, h);
    }
    // viewMode 1 gives two half-width panels; any other value puts both panels full-width at x 0.
    int pw = Settings.viewMode == 1 ? w / 2 : w;
    for (int i = 0; i < 2; i++) {
      SpriteFrame p = panels[i];
      p.x = Settings.viewMode == 1 ? i * pw : 0;
      p.width = pw;
      p.listX = ICON + 3;
      p.listY = 1 + (Settings.showPathBar != 0 ? lh : 0);
      // The height less the soft key line, the top border and listY, and at least 1 row. For
      // example h 320, lh 16 with the path bar gives (320 - 16 - 1 - 17) / 16 = 17.
      p.rows = Math.max(1, (h - lh - 1 - p.listY) / lh);
      p.moveCursor(0);
    }
    layout.x = ICON + 6;
    layout.width = w - ICON - 10;
  }

  public void showPanel(int panel) {
    activePanel = panel;
    otherPanel = 1 - panel;
    repaint();
  }

  // Draws a panel (or both: -1) and the soft key line into screenBuffer. In the one-panel view
  // only the active panel is drawn.
  public void refreshPanels(int panel) {
    // Re-laid out on every draw, so font, view and rotation changes show without another call.
    layoutPanels();
    Graphics g = screenBuffer.getGraphics();
    for (int i = 0; i < 2; i++) {
      // In the one-panel view the inactive panel is not redrawn.
      if ((panel == -1 || panel == i) && (Settings.viewMode == 1 || i == activePanel)) drawPanel(g, i);
    }
    int lh = font.lineHeight;
    int w = screenBuffer.getWidth();
    int y = screenBuffer.getHeight() - lh;
    g.setColor(Settings.colorTitle);
    g.fillRect(0, y, w, lh);
    font.drawText(g, Strings.exitLabel, 2, y, 0, Settings.colorPanelText, null);
    font.drawText(g, Strings.menuLabel, w - 2 - font.stringWidth(Strings.menuLabel), y, 0, Settings.colorPanelText, null);
  }

  private void drawPanel(Graphics g, int i) {
    SpriteFrame p = panels[i];
    boolean active = i == activePanel;
    int lh = font.lineHeight;
    int bottom = screenBuffer.getHeight() - lh;
    g.setColor(Settings.colorHighlight);
    g.fillRect(p.x, 0, p.width, bottom);
    g.setColor(Settings.colorBorder);
    g.drawRect(p.x, 0, p.width - 1, bottom - 1);
    if (Settings.showPathBar != 0) {
      g.setColor(active ? Settings.colorSelection : Settings.colorInactive);
      g.fillRect(p.x + 1, 1, p.width - 2, lh);
      // An empty path is the drive list, shown as "/".
      pathFormatter.drawText(g, pathFormatter.format(p.path.length() == 0 ? "/" : p.path, p.width - 4), p.x + 2, 1, 0,
          active ? Settings.colorFooter : Settings.colorPanelText, null);
    }
    for (int r = 0; r < p.rows && p.scrollTop + r < p.entries.length; r++) {
      int n = p.scrollTop + r;
      int y = p.listY + r * lh;
      String entry = p.entries[n];
      boolean dir = entry.endsWith("/");
      boolean zip = entry.toLowerCase().endsWith(".zip");
      int color = dir ? Settings.colorDirectory : zip ? Settings.colorArchive : Settings.colorFile;
      if (n == p.cursor) {
        g.setColor(active ? Settings.colorCursor : Settings.colorInactive);
        g.fillRect(p.x + 1, y, p.width - 2, lh);
        color = Settings.colorFooter;
      }
      // A marked entry shows markerIcon in place of its kind's icon; on the drive list (empty
      // path) every entry gets icon 2.
      g.drawImage(marked.contains(entry) ? markerIcon : itemIcons[p.path.length() == 0 ? 2 : dir ? 0 : zip ? 3 : 1], p.x + 2, y + (lh - ICON) / 2,
          Graphics.TOP | Graphics.LEFT);
      // p.sizes runs parallel to p.entries; folders get no size.
      String size = Settings.showSizeColumn != 0 && !dir ? Alerts.formatSize(p.sizes[n], false) : "";
      int sizeWidth = font.stringWidth(size);
      // The name's width leaves room for the size column.
      font.drawText(g, Alerts.fileName(entry), p.x + p.listX, y, p.width - p.listX - 4 - sizeWidth, color, null);
      if (sizeWidth > 0) {
        font.drawText(g, size, p.x + p.width - 2 - sizeWidth, y, 0, n == p.cursor ? color : Settings.colorStatus, null);
      }
    }
  }

  public void paint(Graphics g) {
    // Each paint redraws the whole screen into the buffer, then the status box on top.
    refreshPanels(-1);
    if (status != null) {
      Graphics b = screenBuffer.getGraphics();
      int lh = font.lineHeight;
      // Three pixels of margin above and below the lines, with the box centred vertically.
      int h = status.length * lh + 6;
      int y = (screenBuffer.getHeight() - h) / 2;
      b.setColor(Settings.colorMenu);
      b.fillRect(2, y, screenBuffer.getWidth() - 4, h);
      b.setColor(Settings.colorBorder);
      b.drawRect(2, y, screenBuffer.getWidth() - 5, h - 1);
      if (statusIcon >= 0 && statusIcon < itemIcons.length) {
        b.drawImage(itemIcons[statusIcon], 4, y + 3, Graphics.TOP | Graphics.LEFT);
      }
      for (int i = 0; i < status.length; i++) {
        font.drawText(b, status[i], layout.x, y + 3 + i * lh, layout.width, Settings.colorPanelText, null);
      }
    }
    // Turned a quarter clockwise (1) or anticlockwise (2) with drawRegion: this host's Sprite loses
    // its place when it is transformed.
    int turn = Settings.screenRotation == 0 ? Sprite.TRANS_NONE : Settings.screenRotation == 1 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT270;
    g.drawRegion(screenBuffer, 0, 0, screenBuffer.getWidth(), screenBuffer.getHeight(), turn, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  // The viewers' way back: the active panel shows the file's folder with the cursor on the file.
  public void openFile(String path) {
    SpriteFrame p = panels[activePanel];
    p.path = Alerts.parentOf(path);
    p.clear();
    p.select(path);
    p.refresh();
    FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this);
    repaint();
  }

  private void goUp() {
    SpriteFrame p = panels[activePanel];
    // The drive list has no parent.
    if (p.path.length() == 0) return;
    String from = p.path;
    p.path = Alerts.parentOfDirectory(from);
    // The parent of a drive root is "/", which is shown as the drive list.
    if (p.path.equals("/")) p.path = "";
    p.clear();
    // Puts the cursor on the folder just left.
    p.select(from);
    p.refresh();
  }

  private void openSelected() {
    SpriteFrame p = panels[activePanel];
    String entry = p.selectedFile();
    if (entry != null && entry.endsWith("/")) {
      // Folder entries are full paths ending in "/", so the entry itself becomes the new path.
      p.path = entry;
      p.clear();
      p.refresh();
    } else if (entry != null && Settings.unzipOnOpen && entry.toLowerCase().endsWith(".zip")) {
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new TransferOptionsForm(this, Alerts.fileName(entry), false));
    } else if (entry != null && isPicture(entry)) {
      // The viewer steps through the pictures of this folder, starting at the chosen one.
      Vector pictures = new Vector();
      int index = 0;
      for (int i = 0; i < p.entries.length; i++) {
        if (!isPicture(p.entries[i])) continue;
        // The chosen picture's place among the pictures before it.
        if (i == p.cursor) index = pictures.size();
        MediaEntry m = new MediaEntry();
        m.path = p.entries[i];
        pictures.addElement(m);
      }
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new ImageCanvas(this, pictures, index));
    } else if (entry != null) {
      // Other files wait for fire's release, which opens the encoding menu.
      if (isMedia(entry) || entry.toLowerCase().endsWith(".m3u")) openMedia(p, entry);
      else fileKeyDown = true;
    }
  }

  // A media file plays with the media files of its folder; a playlist (.m3u) plays its lines,
  // names not starting with "/" being in the playlist's folder ("#" lines are comments).
  private void openMedia(SpriteFrame p, String entry) {
    Vector list = new Vector();
    int index = 0;
    if (entry.toLowerCase().endsWith(".m3u")) {
      PlaylistParser playlist = new PlaylistParser();
      try {
        playlist.load(entry);
      } catch (Exception e) {
        Alerts.show(Strings.errorTitle, e.toString(), this);
        return;
      }
      for (int i = 0; i < playlist.lines.size(); i++) {
        String line = (String) playlist.lines.elementAt(i);
        if (!line.startsWith("#")) list.addElement(mediaEntry(line.startsWith("/") ? line : Alerts.parentOf(entry) + line));
      }
    } else {
      for (int i = 0; i < p.entries.length; i++) {
        // Taken before the add, so it is the place the chosen entry is about to get.
        if (p.entries[i].equals(entry)) index = list.size();
        if (isMedia(p.entries[i])) list.addElement(mediaEntry(p.entries[i]));
      }
    }
    // An empty list opens nothing.
    if (list.size() > 0) FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new PlaybackCanvas(this, list, index));
  }

  private static boolean isMedia(String path) {
    String[] kinds = {".mp3", ".wav", ".mid", ".amr", ".aac", ".3gp", ".mp4"};
    for (int i = 0; i < kinds.length; i++) {
      if (path.toLowerCase().endsWith(kinds[i])) return true;
    }
    return false;
  }

  private static MediaEntry mediaEntry(String path) {
    MediaEntry m = new MediaEntry();
    m.path = path;
    return m;
  }

  // The choice of the text viewer's encoding menu (OptionListCanvas): 1 UTF-8, 2 UCS-2, 3 ASCII;
  // handleOption opens the file under the cursor read-only, handleOtherOption editable.
  public void handleOption(int id) {
    openText(id, false);
  }

  public void handleOtherOption(int id) {
    openText(id, true);
  }

  private void openText(int encoding, boolean editable) {
    Alerts.setBusy(true);
    TextEditor t = new TextEditor(this, null);
    t.filePath = panels[activePanel].selectedFile();
    t.encoding = encoding;
    t.editable = editable;
    t.open();
  }

  private static boolean isPicture(String path) {
    String n = path.toLowerCase();
    return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".bmp")
        || n.endsWith(".wbmp");
  }

  // TransferOptionsForm's work, on its thread: packs the selection of the active panel into the
  // ZIP file name in its folder (pack), or unpacks the ZIP file name there. Progress shows in the
  // status box, an error in an alert; then the panels are re-read.
  public void runTransfer(String name, int level, boolean overwrite, boolean pack) {
    String folder = panels[activePanel].path;
    try {
      // The form has asked for the browser before starting this thread: wait until it shows, or it
      // would cover an alert put up before.
      while (!isShown()) Thread.sleep(20);
      if (pack) ZipArchive.pack(folder + name, folder, selection(), level, overwrite);
      else ZipArchive.unpack(folder + name, folder, overwrite);
      // Busy is cleared on both paths before any alert.
      Alerts.setBusy(false);
    } catch (Exception e) {
      Alerts.setBusy(false);
      Alerts.show(Strings.errorTitle, e.toString(), this);
    }
    // The panels are re-read even after a failure.
    panels[0].refresh();
    panels[1].refresh();
    repaint();
  }

  // Marks or unmarks the entry under the cursor; drives are not marked.
  public void toggleMark() {
    String entry = panels[activePanel].selectedFile();
    // Nothing is marked when there is no entry, or on the drive list.
    if (entry == null || panels[activePanel].path.length() == 0) return;
    // removeElement returns true only if the entry was marked, so this toggles the mark.
    if (!marked.removeElement(entry)) marked.addElement(entry);
  }

  // What an operation acts on: the marked entries of the active panel, or else the one under the
  // cursor; nothing on the drive list.
  public Vector selection() {
    SpriteFrame p = panels[activePanel];
    Vector v = new Vector();
    for (int i = 0; i < p.entries.length; i++) {
      // Marks made in the other panel's listing are left out, and the order follows this listing.
      if (marked.contains(p.entries[i])) v.addElement(p.entries[i]);
    }
    // Falls back to the cursor entry only when nothing in this listing is marked.
    if (v.isEmpty() && p.selectedFile() != null && p.path.length() > 0) v.addElement(p.selectedFile());
    return v;
  }

  public void keyPressed(int keyCode) {
    MultiME.globalKeyPressed(this, keyCode);
  }

  public void keyRepeated(int keyCode) {
    MultiME.globalKeyRepeated(this, keyCode);
  }

  public void keyReleased(int keyCode) {
    MultiME.globalKeyReleased(this, keyCode);
  }

  public void __keyPressed(int keyCode) {
    // Any new press ends a running repeat.
    stopRepeat();
    int action = Alerts.mapGameAction(getGameAction(keyCode));
    keyCode = Alerts.mapKeyCode(keyCode);
    String key = Alerts.keyName(Alerts.systemKey(this, keyCode));
    // SOFT1 exits on the press itself.
    if (key.equals("SOFT1")) {
      MiniCommander.instance.exit();
      return;
    }
    if (key.equals("SOFT2") || key.equals("SOFT3")) {
      menuKeyDown = true;
      return;
    }
    // '0' is tested before the game actions, so it marks even where it also maps to one.
    if (keyCode == '0') {
      toggleMark();
    } else if (key.equals("BACK") || action == LEFT) {
      goUp();
    } else if (action == RIGHT) {
      showPanel(otherPanel);
    } else if (action == FIRE) {
      openSelected();
    } else if (action == UP || action == DOWN) {
      panels[activePanel].moveCursor(action == UP ? -1 : 1);
      repeatAction = action;
      repeatStop = new FlaggedState();
      new Thread(this).start();
    }
    repaint();
  }

  /**
   * Repeats come from run(), so the platform's own repeats are ignored.
   */
  public void __keyRepeated(int keyCode) {
  }

  // The menu opens on the release of its key, as the menu takes the releases of its keys as
  // choices; a release whose press went to another screen opens nothing.
  public void __keyReleased(int keyCode) {
    stopRepeat();
    String key = Alerts.keyName(Alerts.systemKey(this, Alerts.mapKeyCode(keyCode)));
    boolean pressedHere = menuKeyDown;
    // Cleared on every release, so only a press on this screen can open the menu.
    menuKeyDown = false;
    if (pressedHere && (key.equals("SOFT2") || key.equals("SOFT3"))) {
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new MainMenu(this));
    }
    boolean fired = fileKeyDown;
    fileKeyDown = false;
    // The encoding menu opens only if the release is fire as well.
    if (fired && Alerts.mapGameAction(getGameAction(keyCode)) == FIRE) {
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new OptionListCanvas(this, screenBuffer, true));
    }
  }

  private void stopRepeat() {
    if (repeatStop != null) repeatStop.enabled = true;
  }

  // Key repeat of up/down: the first after Settings.initialDelay ms, then every
  // Settings.repeatDelay ms until the key is released.
  public void run() {
    // Holds its own flag, so a later press's new flag does not affect it; stopRepeat sets the
    // current one.
    FlaggedState stop = repeatStop;
    int step = repeatAction == UP ? -1 : 1;
    try {
      // A release during the first delay means no repeat at all. Exceptions end the repeat
      // silently.
      Thread.sleep(Settings.initialDelay);
      while (!stop.enabled) {
        panels[activePanel].moveCursor(step);
        repaint();
        Thread.sleep(Settings.repeatDelay);
      }
    } catch (Exception e) {
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5b");
    // Restores the statics that staticSuperCleaningRoutine cleared; gifEnabled and featureEnabled
    // stay false.
    layout = new SpriteFrame();
    maxWidth = 1024;
    maxHeight = 1024;
    itemIcons = new Image[] {icon(0), icon(1), icon(2), icon(3), icon(4)};
  }

  public static void staticSuperCleaningRoutine() {
    screenBuffer = null;
    font = null;
    textLayout = null;
    itemFont = null;
    pathFormatter = null;
    menuFont = null;
    messages = null;
    layout = null;
    menuStyle = null;
    itemIcons = null;
    gifEnabled = false;
    featureEnabled = false;
  }
}
