package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/**
 * The text viewer's source: the whole stream held in memory, with one shared read position.
 */
public final class PageStream {

    /**
     * Static: every new PageStream replaces the content and position that all users see.
     */
    public static byte[] buffer;
    public static int cursor;
    public static int count;

    static {
        MultiME.classLoaded("er");
    }

    /**
     * Reads in to its end, chunk bytes at a time, into a buffer first sized for fileSize bytes.
     * The truncate flag is the viewer's own note and changes nothing here.
     */
    public PageStream(int chunk, InputStream in, boolean truncate, int fileSize) throws IOException {
        // A known size lets the whole stream fit without growing; a size of 0 or less starts with
        // a single chunk.
        buffer = new byte[fileSize > 0 ? fileSize : chunk];
        count = 0;
        cursor = 0;
        int r;
        while (true) {
            // When the buffer is full it grows by one chunk and the content is copied, so read
            // always gets a length of at least 1 and returns a byte count or -1.
            if (count == buffer.length) {
                byte[] bigger = new byte[count + chunk];
                System.arraycopy(buffer, 0, bigger, 0, count);
                buffer = bigger;
            }
            r = in.read(buffer, count, Math.min(chunk, buffer.length - count));
            if (r < 0) {
                break;
            }
            count += r;
        }
        in.close();
    }

    /** Moves the read position to pos, kept within 0..size(). */
    public static void seek(int pos) {
        // Clamped: seek(-5) gives 0 and seek(count + 10) gives count.
        cursor = pos < 0 ? 0 : pos > count ? count : pos;
    }

    public static int size() {
        return count;
    }

    /**
     * Looks for pattern after the read position and moves there when found; false for a null or
     * empty pattern or no match.
     */
    public static boolean find(byte[] pattern) {
        if (pattern == null || pattern.length == 0) {
            return false;
        }
        // The search starts one past the read position, so calling find again moves to the next
        // match instead of the current one.
        for (int i = cursor + 1; i + pattern.length <= count; i++) {
            int j = 0;
            while (j < pattern.length && buffer[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                cursor = i;
                return true;
            }
        }
        return false;
    }

    public int position() throws IOException {
        return cursor;
    }

    public int available() {
        return count - cursor;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("er");
    }

    public static void staticSuperCleaningRoutine() {
        buffer = null;
        cursor = 0;
        count = 0;
    }
}
