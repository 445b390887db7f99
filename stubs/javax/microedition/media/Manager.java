/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager (this class shadows the host's one, as
 * target/classes comes before the host jar on the class path). The host's createPlayer(String) returns null
 * for every locator; here "file:" locators get a stand-in media device: a Player that goes through the MMAPI
 * states, whose media time runs with the clock, with a VolumeControl and, for video, a VideoControl. No sound
 * or picture is produced; the duration (WAV, 3GP/MP4) and the video size (3GP/MP4) are read from the file. The
 * supported content types are this device's (no image/gif). It has only the members the project calls.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

public final class Manager {

    /** File name extensions the stand-in device takes, and their content types. */
    private static final String[] EXTENSIONS = {"wav", "mp3", "mid", "amr", "aac", "3gp", "mp4"};
    private static final String[] TYPES = {"audio/x-wav", "audio/mpeg", "audio/midi", "audio/amr", "audio/aac",
            "video/3gpp", "video/mp4"};

    /** Runs the end of media of started players. */
    private static final Timer clock = new Timer(true);

    public static String[] getSupportedContentTypes(String protocol) {
        return protocol == null || protocol.equals("file") ? TYPES.clone() : new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        // A null locator fails here with a NullPointerException, unlike MMAPI, which throws
        // IllegalArgumentException.
        if (!locator.startsWith("file:")) {
            return null;
        }
        int kind = indexOf(EXTENSIONS, locator.substring(locator.lastIndexOf('.') + 1).toLowerCase());
        if (kind < 0) {
            throw new MediaException("Unsupported content: " + locator);
        }
        // "file:/c:/a", "file://c:/a" and "file:///c:/a" all name the file c:/a of the JSR-75 roots.
        int p = 5;
        while (p < locator.length() && locator.charAt(p) == '/') {
            p++;
        }
        Player player = new FilePlayer("file:///" + locator.substring(p), kind);
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    private static int indexOf(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean has(byte[] h, int offset, String magic) {
        for (int i = 0; i < magic.length(); i++) {
            if (h[offset + i] != magic.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int le(byte[] b, int p) {
        return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24;
    }

    /** The unsigned big-endian 32-bit number at p. */
    private static long be(byte[] b, int p) {
        return (b[p] & 0xFFL) << 24 | (b[p + 1] & 0xFF) << 16 | (b[p + 2] & 0xFF) << 8 | b[p + 3] & 0xFF;
    }

    /** The stand-in device's player of one file. Times are in microseconds. */
    private static final class FilePlayer implements Player {

        private final String url;
        private final int kind;
        private int state = UNREALIZED;
        private long duration = TIME_UNKNOWN;
        /** Media time at the clock mark; while started, it runs on from there. */
        private long base;
        private long mark;
        private TimerTask end;
        private final Vector listeners = new Vector();
        private final Volume volume = new Volume();
        private Video video;

        FilePlayer(String url, int kind) {
            this.url = url;
            this.kind = kind;
        }

        private void check() {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
        }

        /**
         * Reads the file's header: content it does not start like is refused; a WAV header gives the duration,
         * 3GP/MP4 boxes the duration and the first video track's size (no such track: no VideoControl).
         */
        public synchronized void realize() throws MediaException {
            check();
            if (state != UNREALIZED) {
                return;
            }
            byte[] h = new byte[32];
            try {
                InputStream in = Connector.openInputStream(url);
                try {
                    int n = 0;
                    for (int r = 0; n < 12 && r >= 0; n += r) {
                        r = in.read(h, n, 12 - n);
                    }
                    boolean frameSync = (h[0] & 0xFF) == 0xFF;
                    boolean ok;
                    switch (kind) {
                        case 0: ok = has(h, 0, "RIFF") && has(h, 8, "WAVE"); break;
                        case 1: ok = has(h, 0, "ID3") || frameSync && (h[1] & 0xE0) == 0xE0; break;
                        case 2: ok = has(h, 0, "MThd"); break;
                        case 3: ok = has(h, 0, "#!AMR"); break;
                        case 4: ok = has(h, 0, "ADIF") || frameSync && (h[1] & 0xF6) == 0xF0; break;
                        default: ok = has(h, 4, "ftyp");
                    }
                    if (!ok) {
                        throw new MediaException("Cannot play " + url);
                    }
                    // WAV: chunks follow; "fmt " holds the byte rate, "data" the length of the samples.
                    long byteRate = 0;
                    while (kind == 0 && in.read(h, 0, 8) == 8) {
                        long size = le(h, 4) & 0xFFFFFFFFL;
                        if (has(h, 0, "data")) {
                            if (byteRate > 0) {
                                duration = size * 1000000 / byteRate;
                            }
                            break;
                        }
                        if (has(h, 0, "fmt ") && size >= 12 && in.read(h, 0, 12) == 12) {
                            byteRate = le(h, 8) & 0xFFFFFFFFL;
                            size -= 12;
                        }
                        in.skip(size + (size & 1));
                    }
                    // 3GP/MP4: boxes (size, type) follow "ftyp"; moov > mvhd holds the timescale and duration,
                    // moov > trak > tkhd the track's size (16.16 fixed point, its last 8 bytes), trak > mdia > hdlr
                    // its kind. Size 1: a 64-bit size follows; size 0: to the end.
                    long skip = be(h, 0) - 12;
                    int width = 0;
                    int height = 0;
                    while (kind >= 5 && skip >= 0 && in.skip(skip) == skip && in.read(h, 0, 8) == 8) {
                        long size = be(h, 0);
                        skip = size == 1 && in.read(h, 8, 8) == 8 ? (be(h, 8) << 32 | be(h, 12)) - 16 : size - 8;
                        if (has(h, 4, "moov") || has(h, 4, "trak") || has(h, 4, "mdia")) {
                            skip = 0;
                        } else if (has(h, 4, "mvhd") && in.read(h, 0, 32) == 32) {
                            boolean v1 = h[0] == 1;
                            long scale = be(h, v1 ? 20 : 12);
                            long units = v1 ? be(h, 24) << 32 | be(h, 28) : be(h, 16);
                            if (scale > 0) {
                                duration = units * 1000000 / scale;
                            }
                            skip -= 32;
                        } else if (has(h, 4, "tkhd") && in.skip(skip - 8) == skip - 8 && in.read(h, 0, 8) == 8) {
                            width = (int) (be(h, 0) >> 16);
                            height = (int) (be(h, 4) >> 16);
                            skip = 0;
                        } else if (has(h, 4, "hdlr") && in.read(h, 0, 12) == 12) {
                            if (has(h, 8, "vide") && video == null) {
                                video = new Video(width, height);
                            }
                            skip -= 12;
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            state = REALIZED;
        }

        public synchronized void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public void start() throws MediaException {
            long time;
            synchronized (this) {
                prefetch();
                if (state == STARTED) {
                    return;
                }
                if (duration != TIME_UNKNOWN && base >= duration) {
                    base = 0;
                }
                state = STARTED;
                mark = System.currentTimeMillis();
                schedule();
                time = base;
            }
            post(PlayerListener.STARTED, new Long(time));
        }

        public void stop() throws MediaException {
            long time;
            synchronized (this) {
                check();
                if (state != STARTED) {
                    return;
                }
                time = base = getMediaTime();
                state = PREFETCHED;
                cancel();
            }
            post(PlayerListener.STOPPED, new Long(time));
        }

        public void deallocate() {
            check();
            try {
                stop();
            } catch (MediaException e) {
                // stop of this device does not fail
            }
            synchronized (this) {
                if (state == PREFETCHED) {
                    state = REALIZED;
                }
            }
        }

        public void close() {
            synchronized (this) {
                if (state == CLOSED) {
                    return;
                }
                cancel();
                state = CLOSED;
            }
            MIDletBridge.removeMediaPlayer(this);
            post(PlayerListener.CLOSED, null);
            listeners.removeAllElements();
        }

        public synchronized long setMediaTime(long now) throws MediaException {
            check();
            if (state == UNREALIZED) {
                throw new IllegalStateException("unrealized");
            }
            if (now < 0) {
                now = 0;
            }
            if (duration != TIME_UNKNOWN && now > duration) {
                now = duration;
            }
            base = now;
            if (state == STARTED) {
                mark = System.currentTimeMillis();
                cancel();
                schedule();
            }
            return now;
        }

        public synchronized long getMediaTime() {
            check();
            long t = base;
            if (state == STARTED) {
                t += (System.currentTimeMillis() - mark) * 1000;
            }
            return duration != TIME_UNKNOWN && t > duration ? duration : t;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            check();
            return duration;
        }

        public String getContentType() {
            check();
            return TYPES[kind];
        }

        /** Accepted but not kept: the stand-in plays a file once. */
        public void setLoopCount(int count) {
            // Neither a count of 0 nor a call while STARTED is refused here, unlike MMAPI, which
            // throws IllegalArgumentException and IllegalStateException for them.
            check();
        }

        public void addPlayerListener(PlayerListener l) {
            check();
            if (l != null && !listeners.contains(l)) {
                listeners.addElement(l);
            }
        }

        public void removePlayerListener(PlayerListener l) {
            check();
            listeners.removeElement(l);
        }

        public Control[] getControls() {
            getControl("VolumeControl");
            return video == null ? new Control[] {volume} : new Control[] {volume, video};
        }

        public Control getControl(String type) {
            check();
            if (state == UNREALIZED) {
                throw new IllegalStateException("unrealized");
            }
            // A null type fails here with a NullPointerException, unlike MMAPI, which throws
            // IllegalArgumentException.
            if (type.startsWith("javax.microedition.media.control.")) {
                type = type.substring(33);
            }
            return type.equals("VolumeControl") ? (Control) volume : type.equals("VideoControl") ? video : null;
        }

        /** Events go to the listeners on the calling thread (the clock's for END_OF_MEDIA), in order. */
        private void post(String event, Object data) {
            Object[] ls = new Object[listeners.size()];
            listeners.copyInto(ls);
            for (int i = 0; i < ls.length; i++) {
                ((PlayerListener) ls[i]).playerUpdate(this, event, data);
            }
        }

        private void schedule() {
            if (duration == TIME_UNKNOWN) {
                return;
            }
            end = new TimerTask() {
                public void run() {
                    synchronized (FilePlayer.this) {
                        if (end != this) {
                            return;
                        }
                        end = null;
                        base = duration;
                        state = PREFETCHED;
                    }
                    post(PlayerListener.END_OF_MEDIA, new Long(duration));
                }
            };
            clock.schedule(end, Math.max(0, (duration - base) / 1000));
        }

        private void cancel() {
            if (end != null) {
                end.cancel();
                end = null;
            }
        }

        /** Keeps its level (0..100) and mute switch; changes are told to the listeners. */
        private final class Volume implements VolumeControl {

            private int level = 100;
            private boolean muted;

            public void setMute(boolean mute) {
                if (mute != muted) {
                    muted = mute;
                    post(PlayerListener.VOLUME_CHANGED, this);
                }
            }

            public boolean isMuted() {
                return muted;
            }

            public int setLevel(int l) {
                l = Math.max(0, Math.min(100, l));
                if (l != level) {
                    level = l;
                    post(PlayerListener.VOLUME_CHANGED, this);
                }
                return level;
            }

            public int getLevel() {
                return level;
            }
        }
    }

    /**
     * The stand-in's VideoControl: records the display settings it is given (read them here); the source
     * size is the video track's.
     */
    public static final class Video implements VideoControl {

        /**
         * None of the setters checks that initDisplayMode was called first, unlike MMAPI, which
         * throws IllegalStateException then.
         */
        public int mode = -1;
        public Object display;
        public int x;
        public int y;
        public int width;
        public int height;
        public boolean fullScreen;
        public boolean visible;
        private final int sourceWidth;
        private final int sourceHeight;

        Video(int width, int height) {
            this.width = sourceWidth = width;
            this.height = sourceHeight = height;
        }

        public Object initDisplayMode(int mode, Object display) {
            // This always returns null and takes a second call, unlike MMAPI, which returns a GUI
            // object for USE_GUI_PRIMITIVE and throws IllegalStateException when called again.
            this.mode = mode;
            this.display = display;
            return null;
        }

        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setDisplaySize(int width, int height) {
            // Sizes below 1 are stored as given, unlike MMAPI, which throws
            // IllegalArgumentException for them.
            this.width = width;
            this.height = height;
        }

        public void setDisplayFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public int getSourceWidth() {
            return sourceWidth;
        }

        public int getSourceHeight() {
            return sourceHeight;
        }
    }
}
