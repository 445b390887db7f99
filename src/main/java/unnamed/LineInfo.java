package unnamed;

import multime.MultiME;

/**
 * One wrapped line of the text editor: the text offset where it starts and the characters on it.
 */
public final class LineInfo {
  public int start;
  /**
   * Empty, never null, until a line is set.
   */
  public String text = "";

  static {
    MultiME.classLoaded("i7l");
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i7l");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
