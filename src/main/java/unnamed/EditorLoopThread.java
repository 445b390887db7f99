/*
 * Runs the editor's loop with its cancel token on a separate thread; an exception from the loop is
 * caught and simply ends the thread.
 */
package unnamed;

import multime.MultiME;

public final class EditorLoopThread extends Thread {

  static {
    MultiME.classLoaded("t");
  }
  
  public EditorLoopThread(TextEditor editor) {
    this.editor = editor;
  }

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
