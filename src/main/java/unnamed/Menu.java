package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import elnenor.ElneNor;
import elnenor.MenuScreen;
import multime.MultiME;

/**
 * A pop-up menu of a MenuScreen. An entry with a submenu opens it; any other entry closes the menus and
 * goes to ElneNor.menuCommandAction(index, menuId).
 */
public class Menu {
    static {MultiME.classLoaded("q8");}

    /** Unique on its screen: the screen numbers its menus from 0 in the order they are made. */
    public int menuId;
    private String[] labels;
    private Menu[] submenus;
    private MenuScreen screen;
    private ElneNor midlet;
    /** The highlighted entry; it starts at the top each time the menu opens. */
    public int cursor;

    public Menu(String[] labels, MenuScreen screen, ElneNor midlet) {
        this.labels = labels;
        this.screen = screen;
        this.midlet = midlet;
        submenus = new Menu[labels.length];
        // The id is taken from the screen when the menu is made.
        menuId = screen.nextMenuId();
    }

    public void setSubmenu(Menu m, int index) {
        submenus[index] = m;
    }

    /** Handles a game action while this menu is the top one. */
    public void keyPressed(int action) {
        if (action == Canvas.UP) {
            // Wraps round: with 4 labels, up from 0 goes to 3.
            cursor = (cursor + labels.length - 1) % labels.length;
        } else if (action == Canvas.DOWN) {
            cursor = (cursor + 1) % labels.length;
        } else if (action == Canvas.LEFT) {
            screen.closeMenu();
        } else if (action == Canvas.FIRE || action == Canvas.RIGHT) {
            if (submenus[cursor] != null) {
                screen.openMenu(submenus[cursor]);
            } else {
                screen.closeMenus();
                // The menus are closed first, so the command runs with no menu open.
                midlet.menuCommandAction(cursor, menuId);
            }
        }
    }

    /** Draws the menu with its bottom left corner at (x, bottom). */
    public void paint(Graphics g, int x, int bottom, int maxWidth) {
        Font f = Font.getDefaultFont();
        int lh = f.getHeight() + 2;
        int w = 0;
        for (int i = 0; i < labels.length; i++) {
            // 16 pixels wider than the longest trimmed label, for the margins and the ">" mark.
            w = Math.max(w, f.stringWidth(labels[i].trim()) + 16);
        }
        // Capped so the menu ends by maxWidth.
        w = Math.min(w, maxWidth - x);
        // Grows upward from bottom: one line of f's height + 2 per label, plus the frame.
        int y = bottom - lh * labels.length - 2;
        g.setFont(f);
        g.setColor(0xF0F0F0);
        g.fillRect(x, y, w, bottom - y);
        g.setColor(0);
        g.drawRect(x, y, w - 1, bottom - y - 1);
        for (int i = 0; i < labels.length; i++) {
            int ly = y + 1 + i * lh;
            if (i == cursor) {
                g.setColor(0x2050C0);
                g.fillRect(x + 1, ly, w - 2, lh);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0);
            }
            g.drawString(labels[i].trim(), x + 4, ly + 1, Graphics.TOP | Graphics.LEFT);
            if (submenus[i] != null) {
                g.drawString(">", x + w - 4, ly + 1, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q8");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
