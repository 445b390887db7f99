/*
 * Keeps a console-like text area in an off-screen image. Each drawText call scrolls the image up
 * one line at a time and draws wrapped text into the freed bottom line, until all of the string
 * has been drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class TextScroller {

	private TextLayout textRenderer;
	public Image buffer;
	private Graphics bufferGraphics;
	private int textAreaY;

	static {
		MultiME.classLoaded("g");
	}

	public TextScroller(int i, int j, TextLayout layout) {
		buffer = Image.createImage(i, j);
		bufferGraphics = buffer.getGraphics();
		textRenderer = layout;
		// Top of the bottom line; for example, height 100 and lineHeight 12 give 88.
		textAreaY = j - layout.lineHeight;
		clearBuffer();
	}

	public final void clearBuffer() {
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
	}

	private void scrollUp() {
		// TOP | LEFT written out: this host refuses the anchor 0 in copyArea.
		bufferGraphics.copyArea(0, textRenderer.lineHeight, buffer.getWidth(), textAreaY, 0, 0, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, textAreaY, buffer.getWidth(), textRenderer.lineHeight);
	}

	public final synchronized void drawText(String text, int anchor) {
		int localAnchor = text.length();
		int offset = 0;
		int[] consumedHolder = new int[1];
		String str;
		// drawWrapped reports in consumedHolder[0] how many characters fit on the line. An empty
		// string draws nothing and does not scroll.
		while (localAnchor > 0) {
			scrollUp();
			str = text.substring(offset, text.length());
			textRenderer.drawWrapped(bufferGraphics, str, 0, textAreaY, buffer.getWidth(), anchor, consumedHolder);
			localAnchor -= consumedHolder[0];
			offset += consumedHolder[0];
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("g");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
