/*
 * Compresses bytes through a DeflateStream, checking arguments and turning its integer result
 * codes into exceptions. Callers pass input with setInput, which keeps a reference to their array,
 * and pull compressed bytes with deflate until needsInput is true. They call finish once all input
 * is given, then keep calling deflate until streamEnded turns true. Code 1 marks the stream as
 * ended, and any other nonzero code is printed and thrown as IOException. reset rebuilds the
 * stream with the same level and wrapping for reuse.
 */
package unnamed;

import java.io.IOException;

import multime.MultiME;

public final class ZipDeflater {
    /**
     * Kept so that reset can rebuild the stream with the same level.
     */
    private int level;
    private boolean finished;
    public boolean streamEnded;
    private DeflateStream stream;
    private boolean noWrap;

    static {
        MultiME.classLoaded("ap");
    }

    /**
     * config is the level handed to the stream; noWrap true takes the initBlocks path instead of
     * beginWithWindow.
     */
    public ZipDeflater(int config, boolean noWrap) throws IOException {
        this.level = config;
        this.noWrap = noWrap;
        initStream(config, 0, noWrap);
    }

    public ZipDeflater() throws IOException {
        // Level -1 with wrapping.
        this(-1, false);
    }

    public final synchronized void setInput(byte[] buffer, int index, int limit) {
        if (buffer == null) {
            throw new NullPointerException();
        }
        // For example, index 4 and limit 10 need an array of at least 14 bytes.
        if (index < 0 || limit < 0 || index + limit > buffer.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // The array is stored by reference, not copied, so the caller must leave it unchanged
        // until needsInput reports it consumed.
        this.stream.buffer = buffer;
        this.stream.bufferPos = index;
        this.stream.pendingIn = limit;
    }

    public final boolean needsInput() {
        // True whenever pendingIn is zero or below, as it is right after reset.
        return this.stream.pendingIn <= 0;
    }

    public final synchronized void finish() throws IOException {
        // Only sets the flag; nothing is written until the next deflate call, which then passes 4
        // instead of 0 to continueBlocks.
        this.finished = true;
    }

    private synchronized int deflateInto(byte[] buffer, int index, int limit) throws IOException {
        if (buffer == null) {
            throw new NullPointerException();
        }
        if (index < 0 || limit < 0 || index + limit > buffer.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return deflateBytes(buffer, index, limit);
    }

    public final int deflate(byte[] buffer) throws IOException {
        // Uses the whole array as the output area.
        return deflateInto(buffer, 0, buffer.length);
    }

    public final synchronized void reset() throws IOException {
        if (this.stream == null) {
            throw new NullPointerException();
        }
        // The old stream is dropped along with any pending input and unread output, and the flags
        // and counters start over.
        this.stream = null;
        initStream(this.level, 0, this.noWrap);
        this.finished = false;
        this.streamEnded = false;
        this.stream.pendingIn = 0;
        this.stream.bufferPos = 0;
    }

    private void initStream(int level, int i, boolean z) {
        try {
            int err;
            this.level = level;
            this.stream = new DeflateStream();
            if (z) {
                // negative window bits: raw deflate without header
                err = this.stream.initBlocks(level, -15);
            } else {
                err = this.stream.beginWithWindow(level);
            }
            // Any nonzero code, including 1, is printed and thrown. The catch then passes the
            // IOException out through rethrow, although this method declares none.
            if (err == 1) {
                this.streamEnded = true;
            }
            if (err != 0) {
                MultiME.out.println(zipErrorMessage(this.stream, err));
                throw new IOException(zipErrorMessage(this.stream, err));
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private int deflateBytes(byte[] buffer, int offset, int length) {
        try {
            int err;
            // bytesWritten is a running total, so the result is the difference: 1000 before and
            // 1512 after means 512 bytes were placed into buffer starting at offset.
            long pos = this.stream.bytesWritten;
            this.stream.outBuffer = buffer;
            this.stream.outPos = offset;
            this.stream.outRemaining = length;
            if (this.finished) {
                err = this.stream.continueBlocks(4);
            } else {
                err = this.stream.continueBlocks(0);
            }
            if (err == 1) {
                this.streamEnded = true;
            }
            if (err != 0 && err != 1) {
                MultiME.out.println(zipErrorMessage(this.stream, err));
                throw new IOException(zipErrorMessage(this.stream, err));
            } else if (this.stream.bytesWritten > 2147483647L) {
                throw new IOException(new StringBuffer().append("Internal error").append(": ").append("JZlib deflated data is too long").toString());
            } else {
                return (int) (this.stream.bytesWritten - pos);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static final String zipErrorMessage(DeflateStream zst, int err) throws IOException {
        String s = null;
        if (err != 0) {
            // Code 0 gives null; code -3 gives "zip error: -3", with the stream's name added in
            // parentheses when it has one.
            s = new StringBuffer().append("zip error").append(": ").append(err).toString();
            if (zst.name != null) {
                s = new StringBuffer().append(s).append(" (").append(zst.name).append(")").toString();
            }
        }
        return s;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ap");
    }

    public static void staticSuperCleaningRoutine() {
    }

    // Lets a checked exception pass through a method that does not declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
