package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A pop-up menu with submenus, drawn by a GameScreen. style holds its colours: background, text,
 * selected background, selected text, frame.
 */
public final class MenuManager {
  public GameScreen screen;
  public TextLayout font;
  public int[] style;
  private Vector top = new Vector();
  /**
   * The level shown; it starts at the top level.
   */
  private Vector items = top;
  private int selected;
  private int firstShown;
  private int rowsShown = 1;
  // Menus and selections of the levels above the one shown
  private Vector path = new Vector();

  static {
    MultiME.classLoaded("i5m");
  }

  public MenuManager(GameScreen screen, TextLayout font, int[] style) {
    this.screen = screen;
    this.font = font;
    this.style = style;
  }

  public MenuItem addItem(int command, String label) {
    MenuItem item = new MenuItem(command, label);
    // Always added to the top level, whatever level is shown.
    top.addElement(item);
    return item;
  }

  public void open() {
    // firstShown is not reset here; draw scrolls it back to the selection.
    close();
    selected = 0;
  }

  // Back to the top level, as the menu is when opened again.
  public void close() {
    while (goBack() != -1) {
    }
  }

  // Draws the menu with its top left at (x, y), moved in to fit the screen; (-1, -1) centres it.
  public void draw(Graphics g, int x, int y) {
    int lh = font.lineHeight;
    // The clip is taken as the screen size.
    int screenW = g.getClipWidth();
    int screenH = g.getClipHeight();
    int w = 0;
    for (int i = 0; i < items.size(); i++) {
      w = Math.max(w, font.stringWidth(label(i)));
    }
    w = Math.min(w + 6, screenW);
    // At least one row, at most the item count.
    rowsShown = Math.max(1, Math.min(items.size(), (screenH - 4) / lh));
    int h = rowsShown * lh + 4;
    if (x == -1 && y == -1) {
      x = (screenW - w) / 2;
      y = (screenH - h) / 2;
    }
    x = Math.max(0, Math.min(x, screenW - w));
    y = Math.max(0, Math.min(y, screenH - h));
    // Scrolls just enough to keep the selection in view.
    if (selected < firstShown) firstShown = selected;
    if (selected >= firstShown + rowsShown) firstShown = selected - rowsShown + 1;
    g.setColor(style[0]);
    g.fillRect(x, y, w, h);
    g.setColor(style[4]);
    g.drawRect(x, y, w - 1, h - 1);
    for (int r = 0; r < rowsShown && firstShown + r < items.size(); r++) {
      int i = firstShown + r;
      if (i == selected) {
        g.setColor(style[2]);
        g.fillRect(x + 1, y + 2 + r * lh, w - 2, lh);
      }
      font.drawText(g, label(i), x + 3, y + 2 + r * lh, w - 6, style[i == selected ? 3 : 1], null);
    }
  }

  // Number, label and a mark for a submenu; the digit keys choose items 1 to 9.
  private String label(int i) {
    MenuItem item = (MenuItem) items.elementAt(i);
    // Example: the second item with a submenu reads "2 Files >"; items past the ninth get no
    // number.
    return (i < 9 ? (i + 1) + " " : "") + item.label + (item.submenu != null ? " >" : "");
  }

  public void moveUp() {
    selected = selected > 0 ? selected - 1 : items.size() - 1;
  }

  public void moveDown() {
    selected = selected < items.size() - 1 ? selected + 1 : 0;
  }

  // A page up or down.
  public void moveLeft() {
    // The page is rowsShown from the last draw, 1 before any draw.
    selected = Math.max(0, selected - rowsShown);
  }

  public void moveRight() {
    selected = Math.min(items.size() - 1, selected + rowsShown);
  }

  public MenuItem getSelectedItem() {
    return (MenuItem) items.elementAt(selected);
  }

  // Shows the submenu of the selected item, on its first entry when reset is true.
  public void openSubmenu(boolean reset) {
    MenuItem item = getSelectedItem();
    // Each level pushes two entries, the menu and then {selected, firstShown}; goBack pops them in
    // reverse.
    path.addElement(items);
    path.addElement(new int[] {selected, firstShown});
    items = item.submenu;
    // Without reset, selected and firstShown carry over unchanged into the submenu.
    if (reset) {
      selected = 0;
      firstShown = 0;
    }
  }

  // Returns to the menu above: the number of levels still above it, or -1 at the top.
  public int goBack() {
    if (path.size() == 0) return -1;
    int[] s = (int[]) path.lastElement();
    path.removeElementAt(path.size() - 1);
    items = (Vector) path.lastElement();
    path.removeElementAt(path.size() - 1);
    selected = s[0];
    firstShown = s[1];
    // Two path entries per level above.
    return path.size() / 2;
  }

  public int getItemCount() {
    return items.size();
  }

  // Chooses item i: 1 when it is a command, 2 when its submenu opened, 0 when there is no item i.
  public int selectItem(int i) {
    if (i < 0 || i >= items.size()) return 0;
    selected = i;
    if (getSelectedItem().submenu != null) {
      openSubmenu(true);
      return 2;
    }
    return 1;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5m");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
