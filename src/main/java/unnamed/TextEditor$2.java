package unnamed;

import multime.MultiME;

public final class TextEditor$2 extends Thread {

  static {
    MultiME.classLoaded("t");
  }
  
  public TextEditor$2(TextEditor x) {
    editor = x;
  }

  /**
   * Runs the editor's action on this thread with its cancelToken. Any exception is silently
   * dropped.
   */
  public final void run() {
    try{
      editor.runLoop(editor.cancelToken);
    } catch (Exception e) {

    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("t");
  }

  public static void staticSuperCleaningRoutine() {}
  
  private final TextEditor editor;
}
