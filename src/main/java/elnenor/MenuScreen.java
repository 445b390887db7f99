/*
 * Draws either the text editor or the navigator, the soft key bar and any progress view, with open
 * menus stacked on top. Key events are handed to MultiME's global handlers; __keyPressed then
 * sends each key to the first taker in order: soft keys, the progress view (which swallows other
 * keys), the top menu, the editor, and last the navigator. In landscape everything is drawn into
 * an off-screen image with width and height swapped, then rotated onto the canvas. Menus open
 * through openMenu and close from the top of the stack.
 */
package elnenor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;
import multime.misc.PublicKeys;
import unnamed.Menu;
import unnamed.Navigator;
import unnamed.ProgressView;
import unnamed.ScreenArea;

/**
 * The canvas of the file panels or of the text editor, with a soft key bar and pop-up menus. A soft key
 * opens the root menu (or closes the open menus, or cancels a cancellable progress). In landscape the
 * drawing is turned a quarter.
 */
public class MenuScreen extends Canvas implements PublicKeys {
    static {MultiME.classLoaded("elnenor.MenuScreen");}

    /**
     * The soft key opens this menu only when it is set and nothing else is open.
     */
    public Menu rootMenu;
    public ScreenArea screenArea;
    private ElneNor midlet;
    private Navigator navigator;
    private TextEditor textEditor;
    private boolean landscape;
    private boolean fullScreen;
    private String status;
    /** The open menus, the root first. */
    private Vector openMenus = new Vector();
    private int menuCount;
    /**
     * The landscape off-screen image, reused while the canvas size is unchanged.
     */
    private Image turned;

    public MenuScreen(ElneNor midlet, boolean landscape) {
        this.midlet = midlet;
        this.landscape = landscape;
        screenArea = new ScreenArea(this);
    }

    public void setStatus(String s) {
        status = s;
        repaint();
    }

    public void setNavigator(Navigator n) {
        navigator = n;
        repaint();
    }

    public void setTextEditor(TextEditor t) {
        textEditor = t;
        repaint();
    }

    public void setLandscape(boolean l) {
        landscape = l;
        repaint();
    }

    public void toggleFullScreen() {
        fullScreen = !fullScreen;
        setFullScreenMode(fullScreen);
        repaint();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Menus of this screen are numbered from 0 in the order they are made. */
    public int nextMenuId() {
        return menuCount++;
    }

    public void openMenu(Menu m) {
        // Each opening starts the menu at its first item.
        m.cursor = 0;
        openMenus.addElement(m);
        repaint();
    }

    public void closeMenu() {
        // Removes only the top menu; with no menu open, removeElementAt(-1) throws, so callers
        // must have one open.
        openMenus.removeElementAt(openMenus.size() - 1);
        repaint();
    }

    public void closeMenus() {
        openMenus.removeAllElements();
        repaint();
    }

    protected void showNotify() {
        if (textEditor != null) {
            // Has the editor invalidate whenever the canvas comes back on screen.
            textEditor.invalidate();
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if (!landscape) {
            draw(g, w, h);
            return;
        }
        // The image is h wide and w tall: a 240x320 canvas gets a 320x240 image, drawn as a
        // landscape screen, and TRANS_ROT90 turns it back to 240x320.
        if (turned == null || turned.getWidth() != h || turned.getHeight() != w) {
            turned = Image.createImage(h, w);
        }
        draw(turned.getGraphics(), h, w);
        g.drawRegion(turned, 0, 0, h, w, Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void draw(Graphics g, int w, int h) {
        Font f = Font.getDefaultFont();
        // In full screen the bar is 0 high, so the content gets the whole height.
        int bar = fullScreen ? 0 : f.getHeight() + 2;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        // The editor takes precedence whenever one is set.
        if (textEditor != null) {
            textEditor.paint(g, w, h - bar);
        } else if (navigator != null) {
            navigator.paint(g, w, h - bar);
        }
        // FileBrowser and TextEditor set their own clips while painting, so the full clip is
        // restored before the bar and overlays are drawn.
        g.setClip(0, 0, w, h);
        g.setFont(f);
        ProgressView p = screenArea.progress;
        if (bar > 0) {
            g.setColor(0x000060);
            g.fillRect(0, h - bar, w, bar);
            g.setColor(0xFFFFFF);
            // While a progress view is up, the label is "Cancel" only if it can be cancelled, and
            // blank otherwise.
            String soft = p != null ? (p.cancelable ? "Cancel" : "") : (openMenus.isEmpty() ? "Menu" : "Close");
            g.drawString(soft, 2, h - 1, Graphics.BOTTOM | Graphics.LEFT);
            if (status != null) {
                g.drawString(status, w - 2, h - 1, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        // The progress view and the menus are drawn last, over the content; each deeper menu is
        // shifted 12 pixels right, with its bottom at the top of the bar.
        if (p != null) {
            p.paint(g, w, h);
        }
        for (int i = 0; i < openMenus.size(); i++) {
            ((Menu) openMenus.elementAt(i)).paint(g, i * 12, h - bar, w);
        }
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
        // action stays 0 when getGameAction rejects the key code.
        int action = 0;
        try {
            action = getGameAction(k);
        } catch (IllegalArgumentException e) {
        }
        ProgressView p = screenArea.progress;
        // Either of key codes -6 and -7 acts as the soft key, testing its cases in order: cancel
        // progress, close all menus, open the root menu.
        if (k == -6 || k == -7) {
            if (p != null) {
                if (p.cancelable) {
                    midlet.progressBarCancel();
                }
            } else if (!openMenus.isEmpty()) {
                closeMenus();
            } else if (rootMenu != null) {
                openMenu(rootMenu);
            }
        } else if (p != null) {
            // While progress shows, other keys are ignored and the repaint below is skipped.
            return;
        } else if (!openMenus.isEmpty()) {
            ((Menu) openMenus.lastElement()).keyPressed(action);
        } else if (textEditor != null) {
            textEditor.keyPressed(action);
        } else if (navigator != null) {
            navigator.keyPressed(k, action);
        }
        repaint();
    }

    public void __keyRepeated(int k) {
        // Repeats are handled as fresh presses, so holding a key keeps moving the cursor.
        __keyPressed(k);
    }

    public void __keyReleased(int k) {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("elnenor.MenuScreen");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
