/*
 * Shows a menu of three text encodings and passes the chosen item's number, 1, 2 or 3, to the
 * browser: to handleOption when built with first set, otherwise to handleOtherOption. Key events
 * go through MultiME's global handlers, and the __key methods hand them on to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

public final class OptionListCanvas extends GameScreen implements PublicKeys {
  static {
    MultiME.classLoaded("u");
  }

  public OptionListCanvas(FileBrowser main, Image menuBackground, boolean first) {
    browser = main;
    background = menuBackground;
    selectFirst = first;
    try {
      // An exception from startGame is only printed, so the object still exists and may show no
      // menu.
      startGame();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public final void initScreen() {
    menu = new MenuManager(this, FileBrowser.menuFont, FileBrowser.menuStyle);

    renderMode = 1;
    // These item numbers are the command values passed on by onMenuAction.
    menu.addItem(1, Strings.encodingUtf8);
    menu.addItem(2, Strings.encodingUcs2);
    menu.addItem(3, Strings.encodingAscii);repaint();
  }

  public final void onMenuAction(int command, String menuItem) {
    if (selectFirst) {
      browser.handleOption(command);
    } else {
      browser.handleOtherOption(command);
    }

  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("u");
  }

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

  public static void staticSuperCleaningRoutine() {}

  /**
   * Chooses which browser handler receives the menu choice.
   */
  public boolean selectFirst;
}
