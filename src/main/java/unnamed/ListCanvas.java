package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * A full-screen list over the browser's colours and rotation: populateList fills itemList,
 * up/down move, fire chooses (onItemSelected), back, left or the left soft key return to the
 * browser.
 */
public abstract class ListCanvas extends Canvas implements PublicKeys {
  public FileBrowser browser;
  // Drawn at the right of each line
  public Image icon;
  public ItemList itemList;
  // 2: lines show whole paths, otherwise names
  public int viewType;
  // 0 until populateList has filled the list
  public int state;

  static {
    MultiME.classLoaded("i6e");
  }

  public ListCanvas() {
    setFullScreenMode(true);
  }

  public void init() throws Exception {
    populateList();
  }

  public abstract void populateList();

  public abstract void onItemSelected(int index, String text);

  private int rows() {
    // At least one row, even when the screen is shorter than a line.
    return Math.max(1, Alerts.screenHeight(this) / FileBrowser.itemFont.lineHeight);
  }

  public void paint(Graphics g) {
    int w = Alerts.screenWidth(this);
    int h = Alerts.screenHeight(this);
    // A new buffer on each paint: the list is drawn unturned, then turned onto the screen in one
    // call.
    Image buffer = Image.createImage(w, h);
    Graphics b = buffer.getGraphics();
    b.setColor(Settings.colorHighlight);
    b.fillRect(0, 0, w, h);
    // Until populateList has run, only the background shows.
    if (state != 0) itemList.draw(b, 0, w, rows(), icon, viewType);
    // Turned a quarter clockwise (1) or anticlockwise (2) with drawRegion: this host's Sprite loses
    // its place when it is transformed.
    int turn = Settings.screenRotation == 0 ? Sprite.TRANS_NONE : Settings.screenRotation == 1 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT270;
    g.drawRegion(buffer, 0, 0, w, h, turn, 0, 0, Graphics.TOP | Graphics.LEFT);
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
    int action = Alerts.mapGameAction(getGameAction(keyCode));
    String key = Alerts.keyName(Alerts.systemKey(this, Alerts.mapKeyCode(keyCode)));
    // The soft key and back key are matched by name, so they work on any key code mapping.
    if (key.equals("SOFT1") || key.equals("BACK") || action == LEFT) {
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(browser);
    } else if (action == FIRE && itemList.size() > 0) {
      onItemSelected(itemList.cursor, itemList.getItem(itemList.cursor));
    } else if (action == UP || action == DOWN) {
      itemList.moveCursor(action == UP ? -1 : 1, rows());
      repaint();
    }
  }

  public void __keyRepeated(int keyCode) {
  }

  public void __keyReleased(int keyCode) {
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i6e");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
