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
    // Read once; lineHeight does not follow a later change to font.
    lineHeight = font.getHeight();
  }

  // Draws what fits of text at (x, y) (top left) and returns its width.
  public int drawText(Graphics g, String text, int x, int y, int maxWidth, int color, int[] fit) {
    int[] n = new int[1];
    // Measured with the limit, so only the prefix that fits is drawn.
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
      // Cuts one character at a time but never below one. A single wide character can return a
      // width above maxWidth, and empty text gives width 0 and fit 0.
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

  // The highlighted look (the editor's title bar and a found text): the same font in bold.
  public int drawHighlight(Graphics g, String text, int x, int y, int maxWidth, int color, int[] fit) {
    // Builds a bold font and a new layout on each call.
    return new TextLayout(bold()).drawText(g, text, x, y, maxWidth, color, fit);
  }

  public int highlightWidth(String text) {
    return bold().stringWidth(text);
  }

  private Font bold() {
    return Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize());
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
      // The search starts at the cut, so a space right at the cut counts. Example: "hello world"
      // with 8 characters fitting cuts after the space at 5, so used is 6 and "hello " is drawn.
      int space = line.lastIndexOf(' ', used);
      // A space at 0 is ignored, so a line starting with a space does not end up empty.
      if (space > 0) used = space + 1;
    } else if (end >= 0) {
      // The whole line fits, so the line break is consumed with it.
      used = end + 1;
    }
    // used can be end + 1, one past the line, hence the min.
    drawText(g, line.substring(0, Math.min(used, line.length())), x, y, 0, color, null);
    // At least one, so a caller looping over the text always moves on, even for empty text or a
    // leading break.
    consumed[0] = Math.max(used, 1);
  }

  // A path shortened from the left to fit maxWidth, "..." standing for the part left out.
  public String format(String path, int maxWidth) {
    if (font.stringWidth(path) <= maxWidth) return path;
    int start = 0;
    // Drops one leading character at a time and stops with one left, even if "..." plus that
    // character is still too wide.
    while (start < path.length() - 1 && font.stringWidth("..." + path.substring(start)) > maxWidth) {
      start++;
    }
    return "..." + path.substring(start);
  }

  // UCS-2 text: big-endian unless a byte-order mark (FE FF or FF FE) says otherwise; the mark is
  // not part of the text, and an odd last byte is left out.
  public static String decodeUcs2(byte[] b) {
    // FF FE means little-endian, FE FF big-endian; with neither, the text is read big-endian from
    // byte 0.
    boolean little = b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE;
    int start = little || b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF ? 2 : 0;
    StringBuffer s = new StringBuffer(b.length / 2);
    // i + 1 < length leaves out an odd last byte.
    for (int i = start; i + 1 < b.length; i += 2) {
      int hi = b[little ? i + 1 : i] & 0xFF;
      int lo = b[little ? i : i + 1] & 0xFF;
      s.append((char) (hi << 8 | lo));
    }
    return s.toString();
  }

  // Big-endian UCS-2 after the byte-order mark FE FF.
  public static byte[] encodeUcs2(String text) {
    // Two bytes of mark, then two per character. "Aя" gives FE FF 00 41 04 4F.
    byte[] b = new byte[2 + text.length() * 2];
    b[0] = (byte) 0xFE;
    b[1] = (byte) 0xFF;
    for (int i = 0; i < text.length(); i++) {
      b[2 + 2 * i] = (byte) (text.charAt(i) >> 8);
      b[3 + 2 * i] = (byte) text.charAt(i);
    }
    return b;
  }

  // One byte a character; bytes past ASCII read as the characters 128 to 255 (ISO 8859-1), so a
  // file is written back as it was read.
  public static String decodeAscii(byte[] b) {
    char[] c = new char[b.length];
    for (int i = 0; i < b.length; i++) {
      // The mask turns negative bytes into 128 to 255 rather than negative chars.
      c[i] = (char) (b[i] & 0xFF);
    }
    return new String(c);
  }

  // A character past 255 is written as '?'.
  public static byte[] encodeAscii(String text) {
    byte[] b = new byte[text.length()];
    for (int i = 0; i < b.length; i++) {
      char c = text.charAt(i);
      // A character below 256 keeps its low byte, so text read by decodeAscii writes back
      // unchanged.
      b[i] = (byte) (c < 256 ? c : '?');
    }
    return b;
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
