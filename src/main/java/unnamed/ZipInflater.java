/*
 * Decompresses through a DeflateStream with the same calling pattern as ZipDeflater. setInput
 * stores the caller's compressed array, inflate fills an output region and returns how many bytes
 * it wrote, and needsInput says when more compressed input must be supplied. Code 1 sets
 * streamEnded, and any other nonzero code is printed and thrown as IOException. reset discards the
 * stream and builds a fresh one with the same wrapping.
 */
package unnamed;

import java.io.IOException;

import multime.MultiME;

public final class ZipInflater {
    private DeflateStream stream;
    private boolean noWrap;
    public boolean streamEnded;
    /**
     * reset clears this field; no method here sets it to true.
     */
    public boolean finished;

    static {
        MultiME.classLoaded("aq");
    }

    public ZipInflater(boolean noWrap) throws IOException {
        initStream(noWrap);
    }

    public ZipInflater() throws IOException {
        this(false);
    }

    public final synchronized void setInput(byte[] buffer, int index, int limit) {
        if (buffer == null) {
            throw new NullPointerException();
        }
        if (index < 0 || limit < 0 || index + limit > buffer.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // The reference is stored, not copied, so the caller must keep the array intact until
        // needsInput returns true.
        this.stream.buffer = buffer;
        this.stream.bufferPos = index;
        this.stream.pendingIn = limit;
    }

    public final synchronized boolean needsInput() {
        return this.stream.pendingIn <= 0;
    }

    public final synchronized int inflate(byte[] buffer, int index, int limit) throws ZipFormatException, IOException {
        if (buffer == null) {
            throw new NullPointerException();
        }
        if (index < 0 || limit < 0 || index + limit > buffer.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // For example, index 0 and limit 4096 let at most 4096 bytes be written, starting at
        // buffer[0].
        return inflateBytes(buffer, index, limit);
    }

    public final synchronized void reset() throws IOException {
        if (this.stream == null) {
            throw new NullPointerException();
        }
        // Drops the old stream and its buffered state; noWrap was kept so the replacement uses the
        // same format.
        this.stream = null;
        initStream(this.noWrap);
        this.streamEnded = false;
        this.finished = false;
        this.stream.pendingIn = 0;
        this.stream.bufferPos = 0;
    }

    private final void initStream(boolean nowrap) {
        try {
            int err;
            // Recorded before the stream is built, so that reset can reuse it.
            this.noWrap = nowrap;
            this.stream = new DeflateStream();
            if (nowrap) {
                // negative window bits: raw inflate without header
                err = this.stream.initHeader(-15);
            } else {
                err = this.stream.beginDefault();
            }
            if (err == 1) {
                this.streamEnded = true;
            }
            // Code 1 from setup also reaches this throw, after streamEnded has been set.
            if (err != 0) {
                MultiME.out.println(zipErrorMessage(this.stream, err));
                throw new IOException(zipErrorMessage(this.stream, err));
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private int inflateBytes(byte[] buffer, int i, int i2) throws ZipFormatException {
        try {
            long pos = this.stream.bytesWritten;
            this.stream.outBuffer = buffer;
            this.stream.outPos = i;
            this.stream.outRemaining = i2;
            // Every call passes flush mode 0; unlike the deflater, there is no finishing mode.
            int err = this.stream.continueHeader(0);
            if (err == 1) {
                this.streamEnded = true;
            }
            // Code 1 is a normal end, and the bytes written in this call are still returned.
            if (err != 0 && err != 1) {
                MultiME.out.println(zipErrorMessage(this.stream, err));
                throw new IOException(zipErrorMessage(this.stream, err));
            }
            // The result is the difference in the running total: 2048 before and 2300 after
            // returns 252.
            return (int) (this.stream.bytesWritten - pos);
        } catch (Throwable th) {
            // Checked exceptions pass out unchanged, even though only ZipFormatException is
            // declared.
            throw rethrow(th);
        }
    }

    private static final String zipErrorMessage(DeflateStream zst, int err) throws IOException {
        String s = null;
        // Code 0 gives null; otherwise the result is "zip error: " plus the code, with the
        // stream's name in parentheses when it has one.
        if (err != 0) {
            s = new StringBuffer().append("zip error").append(": ").append(err).toString();
            if (zst.name != null) {
                s = new StringBuffer().append(s).append(" (").append(zst.name).append(")").toString();
            }
        }
        return s;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("aq");
    }

    public static void staticSuperCleaningRoutine() {
    }

    // Lets a checked exception pass through a method that does not declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
