package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * The lines of a ListCanvas: texts (paths) with the cursor and the first line shown, drawn with a
 * font and the browser's item icons (folder, file, archive).
 */
public final class ItemList {
  public ListCanvas owner;
  public TextLayout font;
  public Image[] icons;
  public Vector items = new Vector();
  // Whether the items are in name order; ListBrowser keeps its vector's order (false). Nothing
  // here sorts: items stay where setItem puts them.
  public boolean sorted;
  public int cursor;
  public int top;

  static {
    MultiME.classLoaded("i6d");
  }

  public ItemList(ListCanvas owner, TextLayout font, Image[] icons) {
    this.owner = owner;
    this.font = font;
    this.icons = icons;
  }

  public void setItem(int index, String text) {
    if (index < items.size()) items.setElementAt(text, index);
    else items.addElement(text);
  }

  public String getItem(int index) {
    return (String) items.elementAt(index);
  }

  public int size() {
    return items.size();
  }

  public void moveCursor(int delta, int rows) {
    // Clamped to the list; an empty list leaves the cursor at 0. top then moves just enough to
    // keep the cursor among the rows shown.
    cursor = Math.max(0, Math.min(cursor + delta, items.size() - 1));
    if (cursor < top) top = cursor;
    if (cursor >= top + rows) top = cursor - rows + 1;
  }

  // Draws the lines from y down in width w: the cursor's line highlighted, each with its icon, the
  // mark icon at the right, and the text (the whole path in view type 2, else the name).
  public void draw(Graphics g, int y, int w, int rows, Image mark, int viewType) {
    int lh = font.lineHeight;
    for (int r = 0; r < rows && top + r < items.size(); r++) {
      int n = top + r;
      String text = getItem(n);
      int ly = y + r * lh;
      if (n == cursor) {
        g.setColor(Settings.colorCursor);
        g.fillRect(0, ly, w, lh);
      }
      int ih = icons[0].getHeight();
      // Icon 0 for names ending in "/", 3 for ".zip" in any case, 1 otherwise. Every icon is
      // centred by the height of icons[0].
      g.drawImage(icons[text.endsWith("/") ? 0 : text.toLowerCase().endsWith(".zip") ? 3 : 1], 2, ly + (lh - ih) / 2, Graphics.TOP | Graphics.LEFT);
      int right = w - 2;
      if (mark != null) {
        right -= mark.getWidth();
        g.drawImage(mark, right, ly + (lh - mark.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      }
      // The text starts past the icon and stops before the mark. The cursor line takes colorFooter
      // over the folder or file colour.
      font.drawText(g, viewType == 2 ? text : Alerts.fileName(text), ih + 5, ly, right - ih - 7,
          n == cursor ? Settings.colorFooter : text.endsWith("/") ? Settings.colorDirectory : Settings.colorFile, null);
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i6d");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
