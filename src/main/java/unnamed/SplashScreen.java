/*
 * Fills the whole canvas with dark blue and draws two white outlined boxes side by side in the
 * upper half, with the given text centred below them. Key presses, repeats and releases are passed
 * to MultiME's global handlers, and the three double-underscore key methods do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/** The start screen: two panels and a line of text. */
public class SplashScreen extends Canvas implements PublicKeys {
    static {MultiME.classLoaded("q7");}

    private String text;

    public SplashScreen(String text) {
        this.text = text;
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0x000060);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        // Each box is w/4-2 wide and h/3 high. For w=240 the left box starts at x=60 and ends at
        // 118, and the right box starts at w/2+2=122, so the two sit 4 pixels apart around the
        // centre line.
        g.drawRect(w / 4, h / 4, w / 4 - 2, h / 3);
        g.drawRect(w / 2 + 2, h / 4, w / 4 - 2, h / 3);
        g.setFont(Font.getDefaultFont());
        g.drawString(text, w / 2, h * 3 / 4, Graphics.TOP | Graphics.HCENTER);
    }

    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyPressed(int k) {
    }

    public void __keyRepeated(int k) {
    }

    public void __keyReleased(int k) {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q7");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
