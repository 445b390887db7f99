package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * One entry of a MenuManager menu: the command handed to GameScreen.onMenuAction with its
 * parameter, the label, and the MenuItems of its submenu (null when it has none).
 */
public final class MenuItem {
  /**
   * MainMenu gives entries that open a submenu command 0.
   */
  public int command;
  /**
   * The constructor leaves it null.
   */
  public String parameter;
  public String label;
  public Vector submenu;

  static {
    MultiME.classLoaded("i5i");
  }

  public MenuItem(int command, String label) {
    this.command = command;
    this.label = label;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5i");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
