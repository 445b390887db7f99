package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Deletes files and folder trees on its own thread (ProgressLogThread), logging each name. When
 * Settings.confirmDelete is on it asks first: fire deletes, another key goes back. While deleting
 * a key cancels; when done the panels are re-read and a key goes back to the browser.
 */
public final class DeleteLog extends ProgressLog implements PublicKeys {
  public FileBrowser browser;
  public Vector paths;
  /**
   * An array so the same flag reaches FileHandle.deleteRecursively; a key press sets it during
   * stage 1.
   */
  public boolean[] cancelled = {false};
  // 0 asking, 1 deleting, 2 done
  public int stage;

  static {
    MultiME.classLoaded("i6c");
  }

  public DeleteLog(FileBrowser browser, Vector paths) {
    this.browser = browser;
    this.paths = paths;
    // Without confirmation, deleting starts at once and nothing is listed first; otherwise stage
    // stays 0.
    if (!Settings.confirmDelete) {
      start();
      return;
    }
    for (int i = 0; i < paths.size(); i++) {
      addLine((String) paths.elementAt(i), 0xffffff);
    }
    addLine(Strings.deleteQuestion, 0xffff00);
  }

  private void start() {
    stage = 1;
    new ProgressLogThread(this).start();
  }

  public void execute() throws Exception {
    // Cancel is checked between entries; an entry already started is finished first.
    for (int i = 0; i < paths.size() && !cancelled[0]; i++) {
      String path = (String) paths.elementAt(i);
      // A trailing "/" marks a folder.
      if (path.endsWith("/")) {
        FileHandle.deleteRecursively(path, this, cancelled);
      } else {
        addLine(path, 0xffffff);
        FileHandle f = new FileHandle();
        try {
          f.open(path);
          f.delete();
        } catch (Exception e) {
          addLine(e.toString(), 0xff8080);
        }
        // Runs whether open or delete failed.
        f.close();
      }
      if (!cancelled[0]) browser.marked.removeElement(path);
    }
    addLine(cancelled[0] ? Strings.cancelledMessage : Strings.doneMessage, 0xffff00);
    browser.panels[0].refresh();
    browser.panels[1].refresh();
    // Set last, so a key pressed while the panels are re-read still counts as cancel.
    stage = 2;
  }

  public void __keyPressed(int keyCode) {
    if (stage == 1) {
      cancelled[0] = true;
    } else if (stage == 0 && Alerts.mapGameAction(getGameAction(keyCode)) == Canvas.FIRE) {
      start();
    } else {
      // In stage 0 any key but fire leaves without deleting; in stage 2 any key leaves.
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(browser);
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i6c");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
