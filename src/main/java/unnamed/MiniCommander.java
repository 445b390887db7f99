/*
 * Starts the file manager once: startApp picks the file API by which classes exist, checks GIF
 * support, builds the browser and its Settings, loads the settings and language before applying
 * them, then reads both panels. destroyApp saves the settings, and exit calls it before
 * notifyDestroyed.
 */
package unnamed;

import javax.microedition.media.Manager;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * The MIDlet of the two-panel file manager. Settings are read at the start and written when it
 * ends.
 */
public final class MiniCommander extends FakeMIDlet {
  public static MiniCommander instance;
  public static FileBrowser mainScreen;
  public Settings settings;

  static {
    MultiME.classLoaded("i5c");
  }

  public MiniCommander() {
    instance = this;
  }

  protected void startApp() {
    // settings is only set by the first start, so a later startApp call does nothing.
    if (settings != null) return;
    // FileHandle.mode is 1 for the standard file API, 2 for the Motorola one and 0 when neither
    // class exists.
    FileHandle.mode = Alerts.isClassAvailable("javax.microedition.io.file.FileConnection") ? 1
        : Alerts.isClassAvailable("com.motorola.io.file.FileConnection") ? 2 : 0;
    FileBrowser.featureEnabled = Alerts.isClassAvailable("com.nokia.mid.ui.DeviceControl");
    String[] types = Manager.getSupportedContentTypes(null);
    for (int i = 0; i < types.length; i++) {
      if (types[i].equals("image/gif")) FileBrowser.gifEnabled = true;
    }
    mainScreen = new FileBrowser();
    settings = new Settings(mainScreen);
    settings.loadAll();
    // Runs after loadAll has read Settings.languageIndex and before applySettings.
    Strings.setLanguage(Settings.languageIndex);
    mainScreen.applySettings();
    mainScreen.panels[0].refresh();
    mainScreen.panels[1].refresh();
    FakeDisplay.getDisplay(this).setCurrent(mainScreen);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    settings.saveAll();
  }

  public void exit() {
    destroyApp(true);
    notifyDestroyed();
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5c");
  }

  public static void staticSuperCleaningRoutine() {
    // Drops the static references to the MIDlet and its browser.
    instance = null;
    mainScreen = null;
  }
}
