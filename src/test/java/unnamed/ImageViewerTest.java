/*
 * Drives the picture viewer of the unnamed.MiniCommander MIDlet through the Phone harness. Each
 * test gets a fresh set of files in the c root, opens one of them from the browser and presses
 * keys. It then checks the ImageCanvas fields (image, imageSize, rotation, offsets, items, index)
 * or pixels of the painted screen. Test pictures are drawn in memory and encoded with ImageIO,
 * while JPEGs with an Exif thumbnail and looping GIFs are assembled byte by byte.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;

public class ImageViewerTest {
    /**
     * Key codes as the harness takes them: negative numbers for the arrows, fire and the two soft
     * keys; digit keys are passed as their characters, so '7' arrives as 55.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /**
     * Plain 24-bit colours; pixels read back are masked with 0xFFFFFF before they are compared
     * with these.
     */
    static final int RED = 0xFF0000, BLUE = 0x0000FF;
    /**
     * The c root folder, set before each test; write puts every file here.
     */
    File c;

    /**
     * Resets the phone and the static state of Settings and Strings, then writes the standard set:
     * a 40x30 red PNG, a 20x10 blue GIF, a 600x500 blue PNG and a text file, which the viewer's
     * picture list leaves out. The root e is made but stays empty.
     */
    @Before
    public void files() throws Exception {
        Phone.wipe();
        Settings.staticSuperCleaningRoutine();
        Settings.staticClinitSuperClone();
        Strings.staticClinitSuperClone();
        c = Phone.root("c");
        Phone.root("e");
        write("a.png", picture("png", 40, 30, RED));
        write("b.gif", picture("gif", 20, 10, BLUE));
        write("c.png", picture("png", 600, 500, BLUE));
        write("notes.txt", new byte[10]);
    }

    private void write(String name, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(c, name));
        out.write(data);
        out.close();
    }

    /**
     * A solid picture of one colour; TYPE_INT_RGB has no alpha, so the colour reads back as given.
     */
    private static BufferedImage image(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        return img;
    }

    /**
     * Encodes the solid picture in the given ImageIO format; "jpg" is lossy, which is why the JPEG
     * tests compare colours only through the 0x808080 mask.
     */
    private static byte[] picture(String format, int w, int h, int rgb) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image(w, h, rgb), format, out);
        return out.toByteArray();
    }

    // A JPEG whose APP1 segment holds Exif: a TIFF header, an empty IFD0 and an IFD1 pointing at the thumbnail.
    private static byte[] exifJpeg(byte[] main, byte[] thumb, ByteOrder order) {
        ByteBuffer b = ByteBuffer.allocate(main.length + 56 + thumb.length);
        // The APP1 length is big-endian, as JPEG needs, because the buffer's order is switched
        // only afterwards; it counts its own 2 bytes, the 6 of "Exif\0\0", the 44 TIFF bytes and
        // the thumbnail: 2 + 6 + 44 = 52.
        b.put(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1}).putShort((short) (52 + thumb.length));
        b.put("Exif\0\0".getBytes()).order(order);
        // TIFF header in the chosen order ("MM" big, "II" little), magic 42 and IFD0 at offset 8;
        // IFD0 has no entries and links on to IFD1 at 14, that is 8 plus its 2-byte count and
        // 4-byte link.
        b.put(order == ByteOrder.BIG_ENDIAN ? "MM".getBytes() : "II".getBytes()).putShort((short) 42).putInt(8).putShort((short) 0).putInt(14).putShort((short) 2);
        // Tag 0x201 gives the thumbnail offset as one LONG (type 4): 44 = 14 + 2-byte count + two
        // 12-byte entries + 4-byte link.
        b.putShort((short) 0x201).putShort((short) 4).putInt(1).putInt(44);
        // Tag 0x202 gives the thumbnail length, and the next-IFD link of 0 ends the chain.
        b.putShort((short) 0x202).putShort((short) 4).putInt(1).putInt(thumb.length).putInt(0);
        // The thumbnail sits at TIFF offset 44, right after IFD1; the main JPEG follows without
        // its first two bytes, its SOI marker, since the file already starts with one.
        b.put(thumb).put(main, 2, main.length - 2);
        return b.array();
    }

    // Two frames, red then blue, no delay, played once; or looping, each shown for 0.2 s.
    private static byte[] animatedGif(boolean loop) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        w.setOutput(ios);
        w.prepareWriteSequence(null);
        w.writeToSequence(new IIOImage(image(8, 8, RED), null, null), null);
        w.writeToSequence(new IIOImage(image(8, 8, BLUE), null, null), null);
        w.endWriteSequence();
        ios.close();
        byte[] gif = out.toByteArray();
        if (!loop) return gif;
        // A NETSCAPE2.0 loop extension after the colour table, a graphic control extension before each frame.
        byte[] gce = {0x21, (byte) 0xF9, 4, 0, 20, 0, 0, 0};
        ByteArrayOutputStream looped = new ByteArrayOutputStream();
        // Bytes 0 to 18 are copied unchanged (the 13 bytes of header and logical screen descriptor
        // and the 6 after them), and the loop extension is inserted right after them.
        looped.write(gif, 0, 19);
        looped.write(new byte[] {0x21, (byte) 0xFF, 11});
        looped.write("NETSCAPE2.0".getBytes());
        // Sub-block of 3 bytes: id 1, a loop count of 0 little-endian, which means repeat forever,
        // and the block terminator.
        looped.write(new byte[] {3, 1, 0, 0, 0});
        // Cuts the rest at each 0x2C image separator and writes the control extension in front of
        // every piece, so one lands directly before each frame's image descriptor; the scan stops
        // one byte short of the end, leaving out the old 0x3B trailer, which is written again
        // below.
        for (int p = 19, next; p < gif.length - 1; p = next) {
            next = p + 1;
            while (next < gif.length - 1 && gif[next] != 0x2C) next++;
            looped.write(gce);
            looped.write(gif, p, next - p);
        }
        looped.write(0x3B);
        return looped.toByteArray();
    }

    // Starts MiniCommander, goes into c/ and opens the picture.
    private static ImageCanvas open(String name) {
        Phone.start("unnamed.MiniCommander");
        // DOWN then FIRE enters the c folder from the root listing.
        Phone.key(DOWN);
        Phone.key(FIRE);
        FileBrowser b = (FileBrowser) Phone.current();
        SpriteFrame p = b.panels[b.activePanel];
        while (!p.selectedFile().equals("/c/" + name)) {
            Phone.key(DOWN);
        }
        Phone.key(FIRE);
        // Waits up to 2000 ms for the viewer screen, then paints once so the tests read a drawn
        // screen.
        ImageCanvas v = Phone.await(ImageCanvas.class, 2000);
        Phone.paint();
        return v;
    }

    /**
     * Colour of the centre pixel without alpha; for the 40x30 picture that is the pixel at (20,
     * 15).
     */
    private static int rgb(Image i) {
        int[] px = new int[1];
        i.getRGB(px, 0, 1, i.getWidth() / 2, i.getHeight() / 2, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    // True when a row of the screen from y, h high and 30 wide, has a pixel that is not black.
    private static boolean lit(Image shot, int y, int h) {
        // Reads 30 columns from the left edge and h rows; the scan length of 30 packs the rows
        // back to back in px.
        int[] px = new int[30 * h];
        shot.getRGB(px, 0, 30, 0, y, 30, h);
        for (int p : px) {
            if ((p & 0xFFFFFF) != 0) return true;
        }
        return false;
    }

    // The files the host's JSR-75 has open now.
    private static int openFiles() throws Exception {
        Object fs = org.microemu.microedition.ImplFactory.getCGFImplementation("file:///c/");
        java.lang.reflect.Field f = fs.getClass().getDeclaredField("openConnection");
        f.setAccessible(true);
        return ((java.util.List<?>) f.get(fs)).size();
    }

    private static void size(ImageCanvas v, int w, int h) {
        // Compared as "WxH" strings, so a failure shows both dimensions of each side together.
        assertEquals(w + "x" + h, v.image.getWidth() + "x" + v.image.getHeight());
    }

    @Test
    public void opensAPngAtItsSize() {
        // The 40x30 picture is kept at its size, its red also shows at the centre of the painted
        // screen, and imageSize holds the source dimensions.
        ImageCanvas v = open("a.png");
        size(v, 40, 30);
        assertEquals(RED, rgb(v.image));
        assertEquals(RED, rgb(Phone.paint()));
        assertEquals(40, v.imageSize[0]);
        assertEquals(30, v.imageSize[1]);
    }

    @Test
    public void jpegShowsItsExifThumbnailAndKey7TheFullPicture() throws Exception {
        // d.jpg carries a 16x12 blue thumbnail inside a 64x48 red picture; e.jpg has no Exif, and
        // in the list e comes before d, so UP from d reaches it.
        write("d.jpg", exifJpeg(picture("jpg", 64, 48, RED), picture("jpg", 16, 12, BLUE), ByteOrder.LITTLE_ENDIAN));
        write("e.jpg", picture("jpg", 32, 24, RED));
        ImageCanvas v = open("d.jpg");
        size(v, 16, 12);
        // Only the top bit of each channel is compared: BLUE & 0x808080 is 0x000080.
        assertEquals(BLUE & 0x808080, rgb(v.image) & 0x808080);
        Phone.key('7');
        size(v, 64, 48);
        assertEquals(RED & 0x808080, rgb(v.image) & 0x808080);
        Phone.key(UP); // e.jpg, through the scaler
        size(v, 32, 24);
        int open = openFiles();
        Phone.key('7'); // the thumbnail setting on again: none, so the scaler, and the file is closed
        size(v, 32, 24);
        // The count of open files is unchanged after e.jpg was searched for a thumbnail and shown
        // in full, and imageSize keeps its source height of 24.
        assertEquals(open, openFiles());
        assertEquals(24, v.imageSize[1]);
    }

    @Test
    public void exifInMotorolaByteOrderGivesItsThumbnailToo() throws Exception {
        // The same file with a big-endian ("MM") TIFF header must still yield the 16x12 thumbnail.
        write("d.jpg", exifJpeg(picture("jpg", 64, 48, RED), picture("jpg", 16, 12, BLUE), ByteOrder.BIG_ENDIAN));
        size(open("d.jpg"), 16, 12);
    }

    @Test
    public void gifAndAnimatedGifFramesAdvance() throws Exception {
        write("f.gif", animatedGif(false));
        ImageCanvas v = open("b.gif");
        size(v, 20, 10);
        assertEquals(10, v.imageSize[1]);
        assertEquals(BLUE, rgb(v.image));
        Phone.key(UP);
        Phone.key(UP); // f.gif: the pictures are listed f, c, b, a
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms, for at most 20 s, until the centre turns blue, the last frame of the
        // once-played animation.
        while (rgb(v.image) != BLUE && System.currentTimeMillis() < end) {
            Phone.pause(20);
        }
        assertEquals(BLUE, rgb(v.image));
        size(v, 8, 8);
        Phone.key(DOWN); // after the animation the next key still works
        assertEquals("/c/c.png", Alerts.pathAt(v.items, v.index));
    }

    @Test
    public void upAndDownStepThroughThePicturesAndWrap() {
        ImageCanvas v = open("a.png"); // the pictures are listed c, b, a
        // Three pictures: notes.txt is not counted.
        assertEquals(3, v.items.size());
        // DOWN from a.png, the last entry, wraps round to the first, c.png; UP then goes back to
        // a.png and on to b.gif, shown at its own 20x10.
        Phone.key(DOWN);
        assertEquals("/c/c.png", Alerts.pathAt(v.items, v.index));
        Phone.key(UP);
        assertEquals("/c/a.png", Alerts.pathAt(v.items, v.index));
        Phone.key(UP);
        assertEquals("/c/b.gif", Alerts.pathAt(v.items, v.index));
        size(v, 20, 10);
    }

    @Test
    public void leftAndRightTurnThePicture() {
        ImageCanvas v = open("a.png");
        Phone.key(RIGHT);
        assertEquals(1, v.rotation);
        Image shot = Phone.paint();
        int[] px = new int[1];
        // Turned, the 40x30 picture stands 30 wide around the centre.
        shot.getRGB(px, 0, 1, shot.getWidth() / 2 + 17, shot.getHeight() / 2, 1, 1);
        assertEquals(0, px[0] & 0xFFFFFF);
        // The turned picture is 40 high, so 17 pixels below the centre is still inside it (half
        // height 20), while 17 to the right was past its half width of 15.
        shot.getRGB(px, 0, 1, shot.getWidth() / 2, shot.getHeight() / 2 + 17, 1, 1);
        assertEquals(RED, px[0] & 0xFFFFFF);
        Phone.key(LEFT);
        Phone.key(LEFT);
        // LEFT counts rotation down with wrap-round: 1 to 0, then 0 to 3.
        assertEquals(3, v.rotation);
    }

    @Test
    public void key3SwitchesShrinkingAndKey9Enlarging() {
        ImageCanvas v = open("c.png");
        int w = v.getWidth();
        // The width-fitting scale in units of 1/10000, rounded down; on a 240-wide screen fit
        // would be 4000 and the shrunk picture 240x200.
        int fit = w * 10000 / 600;
        size(v, 600 * fit / 10000, 500 * fit / 10000);
        Phone.key('3');
        size(v, 600, 500);
        Phone.key(DOWN); // the 20x10 GIF
        size(v, 20, 10);
        // Key 9 switches enlarging on: the 20x10 GIF is scaled to the screen width, keeping its
        // 2:1 shape.
        Phone.key('9');
        size(v, w, w / 2);
    }

    @Test
    public void digitsMoveALargePictureAnd5CentresIt() {
        ImageCanvas v = open("c.png");
        // With shrinking off, the 600x500 picture is larger than the screen, so it can be moved.
        Phone.key('3');
        Settings.initialDelay = 3000; // no repeat before the release
        Phone.press('6');
        long end = System.currentTimeMillis() + 2000;
        // Both waits share this 2 s deadline, polling every 10 ms until the held key has moved the
        // picture.
        while (v.offsetX == 0 && System.currentTimeMillis() < end) {
            Phone.pause(10);
        }
        Phone.release('6');
        // One step of key 6 moves offsetX by a quarter of the canvas width; key 2 moves offsetY by
        // a quarter of the height, as a negative value.
        assertEquals(v.getWidth() / 4, v.offsetX);
        Phone.press('2');
        while (v.offsetY == 0 && System.currentTimeMillis() < end) {
            Phone.pause(10);
        }
        Phone.release('2');
        assertEquals(-v.getHeight() / 4, v.offsetY);
        Phone.key('5');
        assertEquals(0, v.offsetX);
        assertEquals(0, v.offsetY);
    }

    @Test
    public void key1ShowsTheNameThenTheSize() {
        open("a.png");
        // The check covers the left 30 pixels of the first two text rows, each one line high in
        // the browser's message font.
        int h = FileBrowser.messages.lineHeight;
        assertFalse(lit(Phone.paint(), 0, 2 * h));
        Phone.key('1');
        // First press: the name on row one only; second press: the size on row two; third press:
        // both rows dark again.
        assertTrue(lit(Phone.paint(), 0, h));
        assertFalse(lit(Phone.paint(), h, h));
        Phone.key('1');
        assertTrue(lit(Phone.paint(), h, h));
        Phone.key('1');
        assertFalse(lit(Phone.paint(), 0, 2 * h));
    }

    @Test
    public void key0MarksThePicture() {
        ImageCanvas v = open("a.png");
        Phone.key('0');
        assertTrue(((MediaEntry) v.items.elementAt(v.index)).marked);
        Phone.paint();
        Phone.key('0');
        assertFalse(((MediaEntry) v.items.elementAt(v.index)).marked);
    }

    @Test
    public void menuShowsTheKeysAndProceedLeavesForTheBrowser() {
        ImageCanvas v = open("a.png");
        // Menu item 1 shows the key help and OK returns to the same canvas; item 0 goes back to
        // the main screen and releases the picture.
        Phone.key(SOFT2);
        List menu = (List) Phone.current();
        menu.setSelectedIndex(1, true);
        Phone.command(List.SELECT_COMMAND, menu);
        assertEquals(Strings.infoText, ((Alert) Phone.current()).getString());
        Phone.command("OK");
        assertSame(v, Phone.current());
        Phone.key(SOFT2);
        menu = (List) Phone.current();
        menu.setSelectedIndex(0, true);
        Phone.command(List.SELECT_COMMAND, menu);
        assertSame(MiniCommander.mainScreen, Phone.current());
        assertEquals(null, v.image);
    }

    @Test
    public void leavingPutsTheBrowserCursorOnTheLastPicture() {
        ImageCanvas v = open("a.png");
        // UP moves from a.png to b.gif; leaving with the left soft key puts the browser cursor
        // there and drops the image.
        Phone.key(UP);
        Phone.key(SOFT1);
        FileBrowser b = (FileBrowser) Phone.current();
        assertEquals("/c/b.gif", b.panels[b.activePanel].selectedFile());
        assertEquals(null, v.image);
    }

    @Test
    public void leavingALoopingAnimationStaysInTheBrowser() throws Exception {
        write("f.gif", animatedGif(true));
        ImageCanvas v = open("f.gif");
        // After 300 ms the looping animation is still running; leaving must stop it, land on the
        // main screen and release the image.
        Phone.pause(300);
        assertTrue(v.running);
        Phone.key(SOFT1);
        Phone.pause(300);
        assertSame(MiniCommander.mainScreen, Phone.current());
        assertFalse(v.running);
        assertEquals(null, v.image);
    }

    @Test
    public void aFileThatIsNoPictureShowsTheLoadError() throws Exception {
        write("bad.png", "not a picture".getBytes());
        ImageCanvas v = open("bad.png");
        // The undecodable file sets errorShown, and the message is drawn into an image as wide as
        // the canvas.
        assertTrue(v.errorShown);
        assertEquals(v.getWidth(), v.image.getWidth());
    }
}
