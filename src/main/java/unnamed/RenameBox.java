/*
 * Offers the selected entry's name for editing and renames it through a FileHandle. An empty
 * trimmed name or a failed rename shows an alert and keeps the box open. After a rename, the
 * active panel selects the new path and re-reads its contents.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Asks a new name for a file or folder and renames it; the panel is re-read with the cursor on it.
 */
public final class RenameBox extends TextBox implements CommandListener {
  public FileBrowser browser;
  public String path;

  static {
    MultiME.classLoaded("i6b");
  }

  public RenameBox(FileBrowser browser, String path) {
    super(Strings.renameTitle, "", 255, TextField.ANY);
    this.browser = browser;
    this.path = path;
    String name = Alerts.fileName(path);
    // A folder path ends with "/", so the name's last character is cut off before it is shown.
    setString(path.endsWith("/") ? name.substring(0, name.length() - 1) : name);
    addCommand(new Command(Strings.backLabel, Command.BACK, 1));
    addCommand(new Command(Strings.ok, Command.OK, 1));
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {
    // Returns at once when previewCommandAction returns true.
    if (MultiME.previewCommandAction(this, c, d)) return;
    if (c.getCommandType() == Command.OK) {
      String name = getString().trim();
      if (name.length() == 0) {
        Alerts.show(Strings.errorTitle, Strings.emptyNameMessage, this);
        return;
      }
      FileHandle f = new FileHandle();
      try {
        f.open(path);
        f.rename(name);
      } catch (Exception e) {
        Alerts.show(Strings.errorTitle, e.toString(), this);
        return;
      } finally {
        // The handle is closed whether the rename succeeded or threw.
        f.close();
      }
      SpriteFrame p = browser.panels[browser.activePanel];
      // Folders keep their trailing "/", so the selection matches the renamed entry.
      p.select(p.path + name + (path.endsWith("/") ? "/" : ""));
      p.refresh();
    }
    // Back and a successful OK both return to the browser.
    FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(browser);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i6b");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
