/*
 * Reads a FileHandle's input stream and counts the bytes consumed in position, so seek can move to
 * an absolute offset. Forward moves read or skip from the current point. Backward moves close the
 * stream, reopen it from the start and go forward again. When FileHandle.mode is 1, moves use
 * InputStream.skip; otherwise bytes are read and dropped in chunks of at most 20480.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

public final class MediaStream {
	private FileHandle source;

	private InputStream stream;

	public int position;

	static {
		MultiME.classLoaded("cc");
	}

	public MediaStream(FileHandle source) throws IOException {
		// The stream field is still null here, so the constructor always opens a fresh stream.
		if (stream == null) {
			// An open failure goes to the caller.
			stream = source.openInputStream();
		}

		this.stream = stream;
		this.source = source;
		position = 0;
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		byte[] maxLenBuf = new byte[len];

		int total = stream.read(maxLenBuf, 0, len);

		System.arraycopy(maxLenBuf, 0, b, off, len);

		// An end-of-stream result of -1 leaves position unchanged.
		if (total > 0) position += total;

		return total;
	}

	public final long seek(int bytes) throws IOException {
		long total = 0;

		if (FileHandle.mode != 1) {
			byte[] buf = new byte[20480];

			int seeked = 0;
			int readTotal = 0;

			if (bytes == position) return 0;

			if (bytes > position) {
				// Moving from position 100 to 50000, the reads ask for 20480, 20480 and then 8940
				// bytes.
				readTotal = bytes - position;

				while (readTotal > 0) {
					int i = (readTotal > 20480 ? 20480 : readTotal);

					if (i < 20480) {
						buf = new byte[i];
					}

					seeked = stream.read(buf, 0, i);
					// The end of the file ends a seek beyond it.
					if (seeked < 0) break;
					position += seeked;
					total += seeked;

					readTotal = bytes - position;
				}

				return total;
			} else {
				// Seeking backwards: reopen and read forward from the start
				stream.close();
				stream = source.openInputStream();

				position = 0;

				readTotal = bytes - position;

				while (readTotal > 0) {
					int i = (readTotal > 20480 ? 20480 : readTotal);

					if (i < 20480) {
						buf = new byte[i];
					}

					seeked = stream.read(buf, 0, i);
					position += seeked;
					total += seeked;

					readTotal = bytes - position;
				}

				return total;
			}
		} else {
			if (bytes < position) {
				stream.close();
				stream = source.openInputStream();

				position = 0;
			}

			total = stream.skip(bytes - position);
			position += total;

			return total;
		}
	}

	public final void close() {
		try {
			stream.close();
		} catch (IOException e) {}

		stream = null;
	}

	/**
	 * Returns the bytes actually passed, which is fewer than requested when the stream ends first;
	 * a zero request returns 0.
	 */
	public final long skip(int bytes) throws Exception {
		if (bytes < 0) {
			throw new IllegalArgumentException();
		} else if (bytes == 0) return 0;

		long total = bytes;

		if (FileHandle.mode == 1) {
			total = stream.skip(bytes);
			position += (int) total;

			return total;
		} else {
			byte[] buf = null;

			if (bytes >= 20480) {
				buf = new byte[20480];
			}

			while (bytes > 0) {
				if (bytes < 20480) {
					buf = new byte[bytes];
				}

				int n = stream.read(buf, 0, buf.length);
				if (n < 0) break;
				bytes -= n;
			}

			position += (int) (total - bytes);
		}

		return total - bytes;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cc");
	}

	public static void staticSuperCleaningRoutine() {}
}
