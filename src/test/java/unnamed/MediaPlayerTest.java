package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;

public class MediaPlayerTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    @Before
    public void files() throws Exception {
        Phone.wipe();
        Settings.staticSuperCleaningRoutine();
        Settings.staticClinitSuperClone();
        File c = Phone.root("c");
        new File(c, "m").mkdirs();
        wav(new File(c, "m/Tune.wav"), 6000);
        wav(new File(c, "m/b.wav"), 6000);
        write(new File(c, "m/c.txt"), "text".getBytes());
    }

    // A WAV file of 100 one-byte samples a second: bytes / 100 seconds long.
    static void wav(File f, int bytes) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(100).putInt(100).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(bytes);
        write(f, b.array());
    }

    static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    // Starts MiniCommander and fires on each entry in turn, as a user walks to a file.
    static Object open(String... entries) {
        Phone.start("unnamed.MiniCommander");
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
        Object o = open(entries);
        if (o instanceof javax.microedition.lcdui.Alert) throw new AssertionError(((javax.microedition.lcdui.Alert) o).getString());
        PlaybackCanvas pc = (PlaybackCanvas) o;
        assertEquals(Player.STARTED, pc.videoPlayer.getState());
        return pc;
    }

    @Test
    public void playsAnAudioFile() {
        PlaybackCanvas pc = play("/c/", "/c/m/", "/c/m/Tune.wav");
        assertEquals(60000000, pc.videoPlayer.getDuration());
        assertEquals(2, pc.playlist.size());
        assertEquals(0, pc.currentIndex);
    }
}
