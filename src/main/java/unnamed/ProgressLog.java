package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * A screen that runs an operation (execute, on a ProgressLogThread) and shows its log: each line
 * is added at the bottom of a TextScroller and the lines above move up.
 */
public abstract class ProgressLog extends Canvas implements PublicKeys {
  public TextScroller scroller;

  static {
    MultiME.classLoaded("i5p");
  }

  public ProgressLog() {
    setFullScreenMode(true);
    // The scroller's buffer is the size of the screen and is drawn at the origin.
    scroller = new TextScroller(Alerts.screenWidth(this), Alerts.screenHeight(this), FileBrowser.textLayout);
  }

  public abstract void execute() throws Exception;

  public void addLine(String text, int color) {
    // The line goes into the buffer now; repaint only asks for a new frame.
    scroller.drawText(text, color);
    repaint();
  }

  public void paint(Graphics g) {
    // Turned a quarter clockwise (1) or anticlockwise (2) with drawRegion: this host's Sprite loses
    // its place when it is transformed.
    int turn = Settings.screenRotation == 0 ? Sprite.TRANS_NONE : Settings.screenRotation == 1 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT270;
    // Rotation 0 draws as is, 1 a quarter turn and any other value three quarters.
    g.drawRegion(scroller.buffer, 0, 0, scroller.buffer.getWidth(), scroller.buffer.getHeight(), turn, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public void keyPressed(int keyCode) {
    // Keys are handed to the host; subclasses react by overriding the __key methods, not these.
    MultiME.globalKeyPressed(this, keyCode);
  }

  public void keyRepeated(int keyCode) {
    MultiME.globalKeyRepeated(this, keyCode);
  }

  public void keyReleased(int keyCode) {
    MultiME.globalKeyReleased(this, keyCode);
  }

  public void __keyPressed(int keyCode) {
  }

  public void __keyRepeated(int keyCode) {
  }

  public void __keyReleased(int keyCode) {
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5p");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
