package unnamed;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Carries out an operation on a path and shows the result in a log; mode 1 creates the folder.
 * A key goes back to the browser, its panel re-read with the cursor on the path.
 */
public final class PathScreen extends ProgressLog implements PublicKeys {
  public FileBrowser browser;
  public String path;
  public int mode;

  static {
    MultiME.classLoaded("i6a");
  }

  public PathScreen(FileBrowser browser, String path, int mode) {
    this.browser = browser;
    // The stored path always ends with '/'; it is logged and later selected in that form.
    this.path = path + "/";
    this.mode = mode;
    addLine(this.path, 0xffffff);
    try {
      // Runs in the constructor on the calling thread, so the log already holds the result when
      // the screen is shown; a failure logs the exception's text in red instead of the done
      // message.
      execute();
      addLine(Strings.doneMessage, 0xffffff);
    } catch (Exception e) {
      addLine(e.toString(), 0xff8080);
    }
  }

  public void execute() throws Exception {
    FileHandle f = new FileHandle();
    try {
      f.open(path);
      if (mode == 1) f.mkdir();
    } finally {
      // Closed whether open or mkdir succeeded or failed.
      f.close();
    }
  }

  public void __keyPressed(int keyCode) {
    // Any key returns to the browser, with the active panel's cursor set on the path before it is
    // re-read.
    SpriteFrame p = browser.panels[browser.activePanel];
    p.select(path);
    p.refresh();
    FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(browser);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i6a");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
