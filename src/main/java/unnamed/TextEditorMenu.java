package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * The text editor's menu, drawn over its page; leaving it or choosing returns to the editor. The
 * saving and editing entries are there only for an editable text. The commands 2 to 4 save in the
 * encodings 1 to 3 (UTF-8, UCS-2, ASCII); the entries the editor has keys for go through its keys.
 */
public final class TextEditorMenu extends GameScreen implements PublicKeys {
  public static final int SAVE = 1;
  public static final int SAVE_AS = 5;
  public static final int EDIT_PAGE = 6;
  public static final int EDIT_ALL = 7;
  public static final int FIND = 8;
  public static final int FIND_NEXT = 9;
  public static final int HELP = 10;
  public static final int CLOSE = 11;

  public TextEditor editor;
  public boolean editable;

  static {
    MultiME.classLoaded("i7m");
  }

  public TextEditorMenu(TextEditor editor, Image background, boolean editable) {
    this.editor = editor;
    fallbackCanvas = editor;
    this.background = background;
    this.editable = editable;
    try {
      startGame();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void initScreen() {
    menu = new MenuManager(this, FileBrowser.menuFont, FileBrowser.menuStyle);
    renderMode = 2;
    if (editable) {
      menu.addItem(SAVE, Strings.saveLabel);
      // Command ids 2 to 4 become encodings 1 to 3 through command - 1 below, so these ids must
      // stay in that order.
      menu.addItem(2, Strings.saveLabel + " " + Strings.encodingUtf8);
      menu.addItem(3, Strings.saveLabel + " " + Strings.encodingUcs2);
      menu.addItem(4, Strings.saveLabel + " " + Strings.encodingAscii);
      menu.addItem(SAVE_AS, Strings.saveAs);
      menu.addItem(EDIT_PAGE, Strings.editPageLabel);
      menu.addItem(EDIT_ALL, Strings.editAllLabel);
    }
    menu.addItem(FIND, Strings.findTitle);
    menu.addItem(FIND_NEXT, Strings.findNextLabel);
    menu.addItem(HELP, Strings.helpTitle);
    menu.addItem(CLOSE, Strings.closeLabel);
  }

  public final void onMenuAction(int command, String parameter) {
    // The editor is made current before any command runs, so every command, Close included, starts
    // from the editor's screen.
    FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(editor);
    if (command == SAVE) {
      editor.saveFile(editor.encoding, false);
    } else if (command < SAVE_AS) {
      editor.saveFile(command - 1, false);
    } else if (command == SAVE_AS) {
      editor.openSaveForm();
    } else if (command == EDIT_PAGE) {
      // Menu entries go through the editor's own key handlers, so the menu and the keys do the
      // same thing.
      editor.__keyReleased(Canvas.KEY_NUM4);
    } else if (command == EDIT_ALL) {
      editor.__keyReleased(Canvas.KEY_NUM5);
    } else if (command == FIND) {
      editor.__keyReleased(Canvas.KEY_NUM7);
    } else if (command == FIND_NEXT) {
      // As key 8 does, once
      if (TextEditor.lastSearch.length() > 0) editor.findNext();
    } else if (command == HELP) {
      // Help goes in as a key press, while the other keys above go in as releases.
      editor.__keyPressed(Canvas.KEY_NUM1);
    } else {
      // Every other command, CLOSE included, leaves the editor.
      editor.goBack();
    }
  }

  public void keyPressed(int keyCode) {
    MultiME.globalKeyPressed(this, keyCode);
  }

  // Digits choose at their release, so that the release does not reach the editor as a key of its own.
  public void __keyPressed(int k) {
    if (k < '0' || k > '9') super.__keyPressed(k);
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
    // A digit's press was held back above, so its release is given to the menu as the press, and
    // no release follows for that digit.
    if (k >= '0' && k <= '9') super.__keyPressed(k);
    else super.__keyReleased(k);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i7m");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
