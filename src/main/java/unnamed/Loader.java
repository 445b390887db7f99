package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

/**
 * Holds the shared tile strip image and one slot per whole 14-pixel tile of it, both static and
 * set up by the constructor.
 */
public final class Loader {

    static {
        MultiME.classLoaded("ek");
    }

    public Loader() {
        try {
            tileImage = MultiME.createImage("/res/i.gif", "ek");
            // Slots match the regions drawTile draws, so a strip 84 pixels wide gives 84 / 14 = 6
            // slots and a part of a tile at the end gets none.
            tiles = new Image[tileImage.getWidth() / 14];
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void drawTile(Graphics g, int number, int x, int y) {
        // Numbers outside the slot range draw nothing and do not throw.
        if (number < 0 || number >= tiles.length) {
            return;
        }

        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y name the tile's top-left corner.
        g.drawRegion(tileImage, number * 14, 0, 14, 16, Sprite.TRANS_NONE, x, y, 20);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ek");
    }

    public static void staticSuperCleaningRoutine() {
        // Both fields must be set again by a new constructor call before drawTile is used.
        tileImage = null;
        tiles = null;
    }

    // Passes a checked exception on without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static Image tileImage;
    public static Image[] tiles;
}
