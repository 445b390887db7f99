/*
 * Builds the browser's main menu as a tree of MenuItems and turns a chosen command into the next
 * screen. initScreen fills a MenuManager with a Files submenu, a Colors submenu and single
 * top-level entries. onMenuAction sends Settings and Exit to the MIDlet, opens the text viewer for
 * a selected file, and passes every other command to fileOperation. fileOperation works on the
 * active panel's cursor entry or the browser's selection, and shows either the operation's own
 * screen or the browser again.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * The browser's main menu, drawn over the browser's screen. Its commands are the constants below;
 * the file operations, the viewers and ZIP handle theirs in onMenuAction.
 */
public final class MainMenu extends GameScreen implements PublicKeys {
  /**
   * Command numbers travel in MenuItem.command to onMenuAction; 0 is used for the entries that
   * only open a submenu.
   */
  public static final int VIEW = 1;
  public static final int EDIT = 2;
  public static final int NEW_FOLDER = 3;
  public static final int RENAME = 4;
  public static final int DELETE = 5;
  public static final int INFO = 6;
  public static final int MARK = 7;
  public static final int MARKED = 8;
  public static final int ZIP = 9;
  public static final int EXPORT_COLORS = 10;
  public static final int IMPORT_COLORS = 11;
  public static final int SETTINGS = 12;
  public static final int EXIT = 13;

  static {
    MultiME.classLoaded("i5n");
  }

  /**
   * The menu is drawn over the browser's screen buffer; a failure in startGame is only printed,
   * and the menu object is still built.
   */
  public MainMenu(FileBrowser main) {
    browser = main;
    background = FileBrowser.screenBuffer;
    try {
      startGame();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void initScreen() {
    menu = new MenuManager(this, FileBrowser.menuFont, FileBrowser.menuStyle);
    renderMode = 2;
    // The Files entry has command 0 and only opens its seven file commands.
    menu.addItem(0, Strings.menuFiles).submenu = items(new int[] {VIEW, EDIT, NEW_FOLDER, RENAME, DELETE, INFO, MARK},
        new String[] {Strings.menuView, Strings.menuEdit, Strings.menuNewFolder, Strings.menuRename, Strings.menuDelete,
            Strings.menuInfo, Strings.menuMark});
    menu.addItem(MARKED, Strings.menuMarked);
    menu.addItem(ZIP, Strings.menuZip);
    menu.addItem(0, Strings.menuColors).submenu = items(new int[] {EXPORT_COLORS, IMPORT_COLORS},
        new String[] {Strings.menuExport, Strings.menuImport});
    menu.addItem(SETTINGS, Strings.settingsTitle);
    menu.addItem(EXIT, Strings.exitLabel);
  }

  /**
   * Pairs commands[i] with labels[i], so labels must be at least as long as commands.
   */
  private static Vector items(int[] commands, String[] labels) {
    Vector v = new Vector();
    for (int i = 0; i < commands.length; i++) {
      v.addElement(new MenuItem(commands[i], labels[i]));
    }
    return v;
  }

  public final void onMenuAction(int command, String parameter) {
    if (command == SETTINGS) {
      Settings settings = MiniCommander.instance.settings;
      settings.buildForm();
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(settings);
    } else if (command == EXIT) {
      MiniCommander.instance.exit();
    } else if ((command == VIEW || command == EDIT) && isFile(browser.panels[browser.activePanel].selectedFile())) {
      // The text viewer, read-only or editable, after its encoding menu
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new OptionListCanvas(browser, FileBrowser.screenBuffer, command == VIEW));
    } else {
      // VIEW or EDIT on a folder (a name ending in "/") or with nothing selected also lands here,
      // matches no branch and simply shows the browser again.
      fileOperation(command);
    }
  }

  // The file operations on the active panel; after them the browser or their own screen is shown.
  private void fileOperation(int command) {
    FakeDisplay display = FakeDisplay.getDisplay(MiniCommander.instance);
    SpriteFrame p = browser.panels[browser.activePanel];
    String entry = p.selectedFile();
    // A command whose condition fails, such as RENAME with no entry, returns to the browser.
    Displayable next = browser;
    if (command == NEW_FOLDER) {
      next = new NameInputForm(browser);
    } else if (command == RENAME && entry != null && p.path.length() > 0) {
      // Rename and ZIP need an entry inside a folder; an empty panel path is the drive list, which
      // info also treats as drives.
      next = new RenameBox(browser, entry);
    } else if (command == DELETE && !browser.selection().isEmpty()) {
      // Delete acts on the browser's whole selection, and does nothing when it is empty.
      next = new DeleteLog(browser, browser.selection());
    } else if (command == INFO && entry != null) {
      next = new MessageForm(Alerts.fileName(entry), info(entry, p.path.length() == 0), browser);
    } else if (command == MARK) {
      // Marking opens no screen; the browser is shown again through next.
      browser.toggleMark();
    } else if (command == MARKED) {
      next = new ListBrowser(browser, browser.markerIcon, browser.marked);
    } else if (command == ZIP && entry != null && p.path.length() > 0) {
      // A ZIP file is unpacked, anything else packed into a ZIP file named after it.
      String name = Alerts.fileName(entry);
      // For "Photos/" the check fails, the slash is dropped and the target is "Photos.zip" with
      // the pack flag true; for "a.ZIP" the lowercase check matches, the name is kept and the flag
      // is false.
      boolean zip = name.toLowerCase().endsWith(".zip");
      next = new TransferOptionsForm(browser, zip ? name : (name.endsWith("/") ? name.substring(0, name.length() - 1) : name) + ".zip", !zip);
    } else if (command == EXPORT_COLORS || command == IMPORT_COLORS) {
      // The browser first: a colour file's error alert comes after it and goes back to it.
      display.setCurrent(browser);
      if (command == EXPORT_COLORS) {
        Settings.exportColors(browser);
      } else {
        Settings.importColors(browser);
        // Imported colours are saved to their record, applied and repainted at once; export
        // changes nothing on screen.
        MiniCommander.instance.settings.saveColorsRecord();
        browser.applySettings();
        browser.repaint();
      }
      // Returns before the final setCurrent, which would otherwise put the browser over whatever
      // the colour routines show.
      return;
    }
    display.setCurrent(next);
  }

  // A drive's space; a folder's size; a file's size, date and attributes.
  private static String info(String path, boolean drive) {
    // The handle is closed in finally on every path, including when catch returns the error text.
    FileHandle f = new FileHandle();
    try {
      f.open(path, Connector.READ);
      if (drive) {
        return Strings.totalLabel + f.totalSize() + "\n" + Strings.usedLabel + f.usedSize() + "\n" + Strings.freeLabel
            + f.availableSize();
      }
      // A folder reports only its size; the date and attribute lines are for files.
      if (f.isDirectory()) return Strings.sizeLabel + f.directorySize(true);
      return Strings.sizeLabel + f.fileSize() + "\n" + Strings.dateLabel + new Date(f.lastModified()) + "\n"
          + Strings.readableLabel + (f.canRead() ? Strings.yes : Strings.no) + "\n" + Strings.writableLabel
          + (f.canWrite() ? Strings.yes : Strings.no) + "\n" + Strings.hiddenLabel + (f.isHidden() ? Strings.yes : Strings.no);
    } catch (Exception e) {
      // Any failure while opening or reading becomes the message text, so the info form still
      // opens.
      return e.toString();
    } finally {
      f.close();
    }
  }

  /**
   * Folder entries end in "/", so only a non-null entry without that slash counts as a file.
   */
  private static boolean isFile(String entry) {
    return entry != null && !entry.endsWith("/");
  }

  /**
   * Raw key events go to MultiME; the __ variants pass the key on to GameScreen's own handler.
   */
  public void keyPressed(int keyCode) {
    MultiME.globalKeyPressed(this, keyCode);
  }

  public void __keyPressed(int k) {
    super.__keyPressed(k);
  }

  public void keyRepeated(int keyCode) {
    MultiME.globalKeyRepeated(this, keyCode);
  }

  public void __keyRepeated(int k) {
    super.__keyRepeated(k);
  }

  public void keyReleased(int keyCode) {
    MultiME.globalKeyReleased(this, keyCode);
  }

  public void __keyReleased(int k) {
    super.__keyReleased(k);
  }

  /**
   * Repeats the static initializer's class registration under the same key.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5n");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
