/*
 * Shows the media player's two menu entries and acts on the choice in commandAction. The Back
 * command returns to the PlaybackCanvas, entry 0 opens a SeekForm on it, and any other entry shows
 * the player help in an alert that returns to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The media player's menu: Seek opens the seek form, Info shows the player's keys, Back returns to
 * the player.
 */
public final class MenuScreen extends List implements CommandListener {
  public PlaybackCanvas canvas;

  static {
    MultiME.classLoaded("i10m");
  }

  public MenuScreen(PlaybackCanvas canvas) {
    // An IMPLICIT list, so choosing an entry reaches commandAction at once.
    super("", List.IMPLICIT);
    this.canvas = canvas;
    append(Strings.seekLabel, null);
    append(Strings.itemInfo, null);
    addCommand(new Command(Strings.backLabel, Command.BACK, 1));
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {
    // When MultiME reports the command as handled, nothing else runs.
    if (MultiME.previewCommandAction(this, c, d)) return;
    if (c.getCommandType() == Command.BACK) {
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(canvas);
    } else if (getSelectedIndex() == 0) {
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new SeekForm(canvas, null));
    } else {
      Alerts.show(Strings.itemInfo, Strings.playerHelp, canvas);
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i10m");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
