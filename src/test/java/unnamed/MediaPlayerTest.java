/*
 * Drives the media player of unnamed.MiniCommander through the Phone harness. Each test builds a
 * small folder tree in c and walks the browser to a file or playlist. It then checks the
 * PlaybackCanvas fields (videoPlayer, videoOverlay, videoVolume, playlist, currentIndex) or counts
 * pixels of a colour. WAV and 3GP files are assembled byte by byte, so their lengths and frame
 * sizes are known in advance. Playback starts at the first paint, so walk paints before returning
 * the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;

public class MediaPlayerTest {
    /**
     * Harness key codes: negative values for the arrows, fire and the soft keys; digits, '#' and
     * '*' are sent as characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    /**
     * m holds two 60 s WAVs and a text file; s holds a 0.2 s z.wav and a 60 s a.wav; v holds a 75
     * s 128x96 clip, a file that is no sound and an empty playlist. list.m3u at the root mixes a
     * relative path, a blank line and an absolute path.
     */
    @Before
    public void files() throws Exception {
        Phone.wipe();
        Settings.staticSuperCleaningRoutine();
        Settings.staticClinitSuperClone();
        File c = Phone.root("c");
        new File(c, "m").mkdirs();
        new File(c, "s").mkdirs();
        new File(c, "v").mkdirs();
        wav(new File(c, "m/Tune.wav"), 6000);
        wav(new File(c, "m/b.wav"), 6000);
        write(new File(c, "m/c.txt"), "text".getBytes());
        wav(new File(c, "s/z.wav"), 20);
        wav(new File(c, "s/a.wav"), 6000);
        video(new File(c, "v/clip.3gp"), 128, 96, 75);
        write(new File(c, "v/bad.mp3"), "not a sound".getBytes());
        write(new File(c, "v/empty.m3u"), new byte[0]);
        write(new File(c, "list.m3u"), "#EXTM3U\r\nm/b.wav\r\n\r\n/c/v/clip.3gp\r\n".getBytes());
    }

    // A WAV file of 100 one-byte samples a second: bytes / 100 seconds long.
    static void wav(File f, int bytes) throws Exception {
        // The 44-byte RIFF header: RIFF size 36 + data, a 16-byte fmt chunk of PCM (1), one
        // channel, 100 samples and 100 bytes a second, 1-byte blocks of 8 bits, then the data
        // chunk with zero samples; 6000 bytes give 60 s and 20 bytes give 0.2 s.
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(100).putInt(100).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(bytes);
        write(f, b.array());
    }

    // A 3GP file of a sound and a w x h video track, seconds long: ftyp, moov {mvhd, trak {tkhd, mdia {hdlr}}...}.
    static void video(File f, int w, int h, int seconds) throws Exception {
        // ftyp has brand 3gp4 and minor version 0. mvhd is version 0 with zero creation and
        // modification times, 600 units a second and a duration of seconds × 600, so 75 s gives
        // 45000. 80 zero bytes fill out the box.
        write(f, cat(box("ftyp", "3gp4".getBytes(), ints(0)), box("moov",
                box("mvhd", ints(0, 0, 0, 600, seconds * 600), new byte[80]), trak(0, 0, "soun"), trak(w, h, "vide"))));
    }

    static byte[] trak(int w, int h, String kind) throws Exception {
        // tkhd has 76 zero bytes, then width and height as 16.16 fixed point (128 becomes 128 <<
        // 16); hdlr has 8 zero bytes, the handler type ("soun" or "vide") and 13 zero bytes.
        return box("trak", box("tkhd", new byte[76], ints(w << 16, h << 16)),
                box("mdia", box("hdlr", ints(0, 0), kind.getBytes(), new byte[13])));
    }

    static byte[] box(String type, byte[]... content) throws Exception {
        // The big-endian size counts the box's own 8 header bytes, the type and the content.
        byte[] c = cat(content);
        return cat(ints(8 + c.length), type.getBytes(), c);
    }

    static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(4 * v.length);
        for (int i : v) b.putInt(i);
        return b.array();
    }

    static byte[] cat(byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }

    static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    // Starts MiniCommander and fires on each entry in turn, as a user walks to a file; the screen
    // is drawn once (the player starts at its first paint).
    static Object open(String... entries) {
        Phone.start("unnamed.MiniCommander");
        return walk(entries);
    }

    static Object walk(String... entries) {
        // Finds each entry's index in the active panel's listing, steps the cursor one key at a
        // time to it and fires; an entry that is not listed fails the assertion instead of
        // looping. The screen returned after one paint may be an Alert.
        FileBrowser b = (FileBrowser) Phone.current();
        for (String entry : entries) {
            SpriteFrame p = b.panels[b.activePanel];
            int i = java.util.Arrays.asList(p.entries).indexOf(entry);
            assertTrue(entry + " listed", i >= 0);
            while (p.cursor != i) {
                Phone.key(p.cursor < i ? DOWN : UP);
            }
            Phone.key(FIRE);
        }
        Phone.paint();
        return Phone.current();
    }

    static PlaybackCanvas play(String... entries) {
        return started(open(entries));
    }

    static PlaybackCanvas started(Object screen) {
        PlaybackCanvas pc = (PlaybackCanvas) screen;
        assertEquals(Player.STARTED, pc.videoPlayer.getState());
        return pc;
    }

    static void at(PlaybackCanvas pc, int seconds) {
        // Media time is in microseconds; the 0.9 s tolerance lets the clock run on a little, so
        // at(pc, 5) accepts 4.1 s to 5.9 s.
        assertEquals(seconds * 1e6, pc.videoPlayer.getMediaTime(), 9e5);
    }

    static String path(PlaybackCanvas pc) {
        return Alerts.pathAt(pc.playlist, pc.currentIndex);
    }

    @Test
    public void playsAnAudioFileWithTheFolderForPlaylist() {
        PlaybackCanvas pc = play("/c/", "/c/m/", "/c/m/Tune.wav");
        // 60 s in microseconds; audio gets no video overlay, and the folder playlist holds the two
        // WAVs but not c.txt.
        assertEquals(60000000, pc.videoPlayer.getDuration());
        assertNull(pc.videoOverlay);
        assertEquals(2, pc.playlist.size());
        assertEquals("/c/m/Tune.wav", path(pc));
        assertEquals("/c/m/b.wav", Alerts.pathAt(pc.playlist, 1));
    }

    @Test
    public void pausesAndResumes() {
        PlaybackCanvas pc = play("/c/", "/c/m/", "/c/m/Tune.wav");
        // FIRE pauses the player: the state drops to PREFETCHED and the time stands still; key 5
        // resumes.
        Phone.key(FIRE);
        assertEquals(Player.PREFETCHED, pc.videoPlayer.getState());
        long t = pc.videoPlayer.getMediaTime();
        Phone.pause(100);
        assertEquals(t, pc.videoPlayer.getMediaTime());
        Phone.key('5');
        assertEquals(Player.STARTED, pc.videoPlayer.getState());
    }

    @Test
    public void seeksByFiveAndTenSecondsWithinTheMedia() {
        PlaybackCanvas pc = play("/c/", "/c/m/", "/c/m/Tune.wav");
        // Key 6 seeks +5 s, 2 +10 s, 8 −10 s and 4 −5 s: 0 → 5 → 15 → 5 → 0, the second 4 leaves
        // the time at 0, and five presses of 2 and one of 6 reach 55.
        Phone.key('6');
        at(pc, 5);
        Phone.key('2');
        at(pc, 15);
        Phone.key('8');
        at(pc, 5);
        Phone.key('4');
        Phone.key('4');
        at(pc, 0);
        for (int i = 0; i < 5; i++) Phone.key('2');
        Phone.key('6');
        at(pc, 55);
        Phone.key('2'); // past the end: not taken
        at(pc, 55);
    }

    @Test
    public void theMenuSeeksToATimeAndShowsTheKeys() {
        PlaybackCanvas pc = play("/c/", "/c/m/", "/c/m/Tune.wav");
        Phone.key(SOFT2);
        List menu = (List) Phone.current();
        // The first menu item is selected unchanged and opens the seek form; its text gives 60 s
        // as 0:01:00 and its field starts at 0.
        Phone.command(List.SELECT_COMMAND, menu);
        SeekForm form = (SeekForm) Phone.current();
        assertEquals("Duration: 0:01:00\n", ((StringItem) form.get(0)).getText());
        assertEquals("0", form.secondsField.getString());
        form.secondsField.setString("42");
        Phone.command("Seek");
        assertSame(pc, Phone.current());
        at(pc, 42);

        Phone.key(SOFT2);
        menu = (List) Phone.current();
        // Item 1 shows the key help; dismissing it, or choosing Back in the menu, returns to the
        // same canvas.
        menu.setSelectedIndex(1, true);
        Phone.command(List.SELECT_COMMAND, menu);
        Alert a = (Alert) Phone.current();
        assertEquals(Strings.playerHelp, a.getString());
        Phone.command(Alert.DISMISS_COMMAND, a);
        assertSame(pc, Phone.current());
        Phone.key(SOFT2);
        Phone.command("Back");
        assertSame(pc, Phone.current());
    }

    @Test
    public void volumeStepsAndIsKeptForTheNextFile() {
        PlaybackCanvas pc = play("/c/", "/c/m/", "/c/m/Tune.wav");
        // Volume starts at 50; two # presses up and one * press down end at 60, and moving to the
        // next file keeps that level.
        assertEquals(50, pc.videoVolume.getLevel());
        Phone.key('#');
        Phone.key('#');
        Phone.key('*');
        assertEquals(60, pc.videoVolume.getLevel());
        Phone.key(DOWN);
        assertEquals(60, pc.videoVolume.getLevel());
        Phone.key(SOFT1);
        Phone.key(SOFT1); // exit: the settings are saved
        // Clearing and reloading the Settings statics after the exit shows that the level comes
        // from what was saved.
        Settings.staticSuperCleaningRoutine();
        Settings.staticClinitSuperClone();
        assertEquals(60, play("/c/", "/c/m/", "/c/m/Tune.wav").videoVolume.getLevel());
    }

    @Test
    public void nextAndPreviousWrapAndTheEndPlaysTheNext() {
        PlaybackCanvas pc = play("/c/", "/c/m/", "/c/m/Tune.wav");
        Player old = pc.videoPlayer;
        Phone.key(DOWN);
        assertEquals("/c/m/b.wav", path(pc));
        assertEquals(Player.CLOSED, old.getState()); // the player left is closed
        // DOWN from b.wav, the last entry, wraps to Tune.wav, and UP from it wraps back.
        Phone.key(DOWN);
        assertEquals("/c/m/Tune.wav", path(pc));
        Phone.key(UP);
        assertEquals("/c/m/b.wav", path(pc));
        assertEquals(Player.STARTED, pc.videoPlayer.getState());

        Phone.key(SOFT1);
        Phone.key(LEFT);
        pc = started(walk("/c/s/", "/c/s/z.wav"));
        old = pc.videoPlayer;
        long end = System.currentTimeMillis() + 20000;
        while (pc.currentIndex == 0 && System.currentTimeMillis() < end) Phone.pause(20);
        assertEquals("/c/s/a.wav", path(pc));
        assertEquals(Player.CLOSED, old.getState());
        Phone.pause(50);
        assertEquals(60000000, pc.videoPlayer.getDuration());
        assertEquals(Player.STARTED, pc.videoPlayer.getState());
    }

    @Test
    public void keyOneShowsTheNameThenTheSize() {
        play("/c/", "/c/m/", "/c/m/Tune.wav");
        // Grey pixels come only from the info text: none at first, the name adds some, the size
        // line adds more, and a third press clears both.
        assertEquals(0, Phone.pixels(0x808080));
        Phone.key('1');
        int name = Phone.pixels(0x808080);
        assertTrue(name > 0);
        Phone.key('1');
        assertTrue(Phone.pixels(0x808080) > name);
        Phone.key('1');
        assertEquals(0, Phone.pixels(0x808080));
    }

    @Test
    public void keyZeroMarksTheFile() {
        PlaybackCanvas pc = play("/c/", "/c/m/", "/c/m/Tune.wav");
        // Yellow pixels show the mark; the next file, b.wav, is unmarked, so they go.
        assertEquals(0, Phone.pixels(0xFFFF00));
        Phone.key('0');
        assertTrue(((MediaEntry) pc.playlist.elementAt(0)).marked);
        assertTrue(Phone.pixels(0xFFFF00) > 0);
        Phone.key(DOWN);
        assertEquals(0, Phone.pixels(0xFFFF00));
    }

    @Test
    public void videoKeepsItsAspectAndTurns() {
        PlaybackCanvas pc = play("/c/", "/c/v/", "/c/v/clip.3gp");
        Manager.Video v = (Manager.Video) pc.videoOverlay;
        // The 128x96 frame is kept at its own size and centred with mode 1; x = 24 here and 40
        // after the turn are what centring gives on a canvas 176 wide.
        assertEquals(1, v.mode);
        assertSame(pc, v.display);
        assertTrue(v.visible);
        assertEquals(75000000, pc.videoPlayer.getDuration());
        assertEquals(128, v.width);
        assertEquals(96, v.height);
        assertEquals(24, v.x);
        assertEquals((pc.canvasHeight - 96) / 2, v.y);
        Phone.pause(300); // the time is kept through the turn
        Player old = pc.videoPlayer;
        Phone.key(RIGHT);
        // Turning builds a new player, closes the old one and resumes from the time reached, at
        // least 0.3 s; the overlay swaps width and height, and its mode gains 0x50.
        assertTrue(pc.videoPlayer.getMediaTime() >= 300000);
        assertEquals(Player.CLOSED, old.getState());
        v = (Manager.Video) pc.videoOverlay;
        assertEquals(1 | 0x50, v.mode);
        assertEquals(96, v.width);
        assertEquals(128, v.height);
        assertEquals(40, v.x);
        old = pc.videoPlayer;
        // Key 3 rebuilds the player again and scales the turned 96x128 frame to the canvas height,
        // with the width in proportion.
        Phone.key('3');
        assertEquals(Player.CLOSED, old.getState());
        v = (Manager.Video) pc.videoOverlay;
        assertEquals(96 * pc.canvasHeight / 128, v.width);
        assertEquals(pc.canvasHeight, v.height);
        // Two LEFT presses from the turned state give mode 0x60 and leave the player started.
        Phone.key(LEFT);
        Phone.key(LEFT);
        assertEquals(1 | 0x60, ((Manager.Video) pc.videoOverlay).mode);
        assertEquals(Player.STARTED, pc.videoPlayer.getState());
    }

    @Test
    public void playsAPlaylist() {
        PlaybackCanvas pc = play("/c/", "/c/list.m3u");
        // Two entries: #EXTM3U and the blank line are skipped, and m/b.wav is taken relative to
        // /c/; the clip then gets a video overlay.
        assertEquals(2, pc.playlist.size());
        assertEquals("/c/m/b.wav", path(pc));
        Phone.key(DOWN);
        assertEquals("/c/v/clip.3gp", path(pc));
        assertTrue(pc.videoOverlay != null);
    }

    @Test
    public void backGoesToTheBrowserOnTheLastFile() throws Exception {
        PlaybackCanvas pc = play("/c/", "/c/m/", "/c/m/Tune.wav");
        // After DOWN the last file is b.wav; leaving puts the browser in /c/m/ on that file,
        // closes its player and lets keepScreenOnThread end within 3 s.
        Phone.key(DOWN);
        Player last = pc.videoPlayer;
        Phone.key(SOFT1);
        FileBrowser b = (FileBrowser) Phone.current();
        assertEquals("/c/m/", b.panels[b.activePanel].path);
        assertEquals("/c/m/b.wav", b.panels[b.activePanel].selectedFile());
        assertEquals(Player.CLOSED, last.getState());
        pc.keepScreenOnThread.join(3000);
        assertFalse(pc.keepScreenOnThread.isAlive());
    }

    @Test
    public void whatCannotBePlayedShowsTheError() {
        Alert a = (Alert) open("/c/", "/c/v/", "/c/v/bad.mp3");
        assertEquals("Error", a.getTitle());
        // The MediaException text is shown and dismissing returns to the player screen; back in
        // the browser, the empty playlist gives an Alert whose text is just the class name
        // java.lang.Exception.
        assertTrue(a.getString(), a.getString().startsWith("javax.microedition.media.MediaException"));
        Phone.command(Alert.DISMISS_COMMAND, a);
        assertTrue(Phone.current() instanceof PlaybackCanvas);
        Phone.key(SOFT1);
        a = (Alert) walk("/c/v/empty.m3u");
        assertEquals("java.lang.Exception", a.getString());
    }
}
