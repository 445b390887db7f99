package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Draws and measures one line of text in an lcdui Font. A maxWidth of 0 or less means no limit;
 * fit[0], when given, receives the number of characters drawn or measured.
 */
public final class TextLayout {
  public Font font;
  public int lineHeight;

  static {
    MultiME.classLoaded("i5t");
  }

  public TextLayout(Font font) {
    this.font = font;
    lineHeight = font.getHeight();
  }

  // Draws what fits of text at (x, y) (top left) and returns its width.
  public int drawText(Graphics g, String text, int x, int y, int maxWidth, int color, int[] fit) {
    int[] n = new int[1];
    int w = measureText(text, maxWidth, n);
    g.setFont(font);
    g.setColor(color);
    g.drawSubstring(text, 0, n[0], x, y, Graphics.TOP | Graphics.LEFT);
    if (fit != null) fit[0] = n[0];
    return w;
  }

  // Width of the longest start of text that fits maxWidth; at least one character of a text that
  // is not empty counts as fitting.
  public int measureText(String text, int maxWidth, int[] fit) {
    int n = text.length();
    int w = font.stringWidth(text);
    if (maxWidth > 0) {
      while (w > maxWidth && n > 1) {
        n--;
        w = font.substringWidth(text, 0, n);
      }
    }
    if (fit != null) fit[0] = n;
    return w;
  }

  public int stringWidth(String text) {
    return font.stringWidth(text);
  }

  public int charWidth(char c) {
    return font.charWidth(c);
  }

  // Draws one line of text wrapped at width: it ends at a line break (taken with it) or before the
  // first word that does not fit; consumed[0] is the number of characters used, at least one.
  public void drawWrapped(Graphics g, String text, int x, int y, int width, int color, int[] consumed) {
    int end = text.indexOf('\n');
    String line = end >= 0 ? text.substring(0, end) : text;
    int[] n = new int[1];
    measureText(line, width, n);
    int used = n[0];
    if (used < line.length()) {
      int space = line.lastIndexOf(' ', used);
      if (space > 0) used = space + 1;
    } else if (end >= 0) {
      used = end + 1;
    }
    drawText(g, line.substring(0, Math.min(used, line.length())), x, y, 0, color, null);
    consumed[0] = Math.max(used, 1);
  }

  // A path shortened from the left to fit maxWidth, "..." standing for the part left out.
  public String format(String path, int maxWidth) {
    if (font.stringWidth(path) <= maxWidth) return path;
    int start = 0;
    while (start < path.length() - 1 && font.stringWidth("..." + path.substring(start)) > maxWidth) {
      start++;
    }
    return "..." + path.substring(start);
  }

  // Device fonts need no glyph store to allocate, fill in a colour or release.
  public void allocate() {
  }

  public void prepare(int color) {
  }

  public void release() {
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5t");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
