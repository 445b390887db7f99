package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A framed box of a few lines drawn at once, in the middle, on the text editor's page buffer; the
 * editor draws its page again to remove it. The only style the editor asks for (0) is drawn in the
 * menu colours.
 */
public final class MessageBanner {
  public Graphics g;
  public TextLayout layout;

  static {
    MultiME.classLoaded("i7b");
  }

  public MessageBanner(Graphics g, TextLayout layout) {
    this.g = g;
    this.layout = layout;
  }

  // A question: its title, the text and a line naming the keys that answer it.
  public void showPrompt(String title, String text, String hint, int style) {
    // style is accepted but not used: every box is drawn in the menu colours.
    draw(new String[] {title, text, hint});
  }

  public void showMessage(String title, String text, int style) {
    draw(new String[] {title, text});
  }

  // The first line is the title, drawn highlighted.
  private void draw(String[] lines) {
    // Centred in the clip, 4 px in from each side, with 3 px of padding above and below the lines:
    // three lines of 12 px give h = 42. c[0] fills, c[4] frames and c[1] is the text colour.
    int[] c = FileBrowser.menuStyle;
    int lh = layout.lineHeight;
    int w = g.getClipWidth() - 8;
    int h = lines.length * lh + 6;
    int x = g.getClipX() + 4;
    int y = g.getClipY() + (g.getClipHeight() - h) / 2;
    g.setColor(c[0]);
    g.fillRect(x, y, w, h);
    g.setColor(c[4]);
    // drawRect covers one pixel more than its size, so w - 1 and h - 1 keep the frame on the
    // filled box.
    g.drawRect(x, y, w - 1, h - 1);
    layout.drawHighlight(g, lines[0], x + 3, y + 3, w - 6, c[1], null);
    for (int i = 1; i < lines.length; i++) {
      layout.drawText(g, lines[i], x + 3, y + 3 + i * lh, w - 6, c[1], null);
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i7b");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
