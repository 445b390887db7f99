package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Plays an animated GIF with the platform's media Player on a canvas of its own, where the media
 * API plays "image/gif" (FileBrowser.gifEnabled). The left soft key or Back leaves to the browser
 * as the picture viewer does.
 */
public final class GifCanvas extends Canvas implements PublicKeys {
  private final FileBrowser owner;
  private final ImageCanvas viewer;
  private final String path;
  private Player player;

  static {
    MultiME.classLoaded("i9g");
  }

  public GifCanvas(FileBrowser owner, ImageCanvas viewer, String path) {
    this.owner = owner;
    this.viewer = viewer;
    this.path = path;
    setFullScreenMode(true);
  }

  // Starts the player, looping, its picture on this canvas; false when the platform cannot.
  public boolean load() {
    try {
      player = Manager.createPlayer("file://" + path);
      player.realize();
      VideoControl video = (VideoControl) player.getControl("VideoControl");
      // Direct video draws the picture on this canvas; paint only clears what lies around it.
      video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
      video.setVisible(true);
      // A loop count of -1 plays the GIF again and again until the player is closed.
      player.setLoopCount(-1);
      player.start();
      return true;
    } catch (Exception e) {
      // Frees a player left half built, so a failed load holds no player.
      close();
      return false;
    }
  }

  private void close() {
    if (player != null) player.close();
    player = null;
  }

  protected void paint(Graphics g) {
    // Black background only; the frames come from the video control.
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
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
    String key = Alerts.keyName(Alerts.systemKey(this, keyCode));
    // Only these two keys react; all others are ignored.
    if (key.equals("SOFT1") || key.equals("BACK")) {
      // The player is closed first so the GIF stops before the browser shows.
      close();
      owner.openFile(path);
      viewer.release();
      Alerts.exitToBrowser();
    }
  }

  public void __keyRepeated(int keyCode) {
  }

  public void __keyReleased(int keyCode) {
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i9g");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
