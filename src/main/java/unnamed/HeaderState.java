package unnamed;

import multime.MultiME;

/**
 * Decompressor state: the zlib header (RFC 1950), the deflate blocks through InflateWindow, then
 * the Adler-32 of the output, most significant byte first. Raw streams have only the blocks.
 */
public final class HeaderState {
	private static final int METHOD = 0, FLAG = 1, BLOCKS = 2, CHECK = 3, DONE = 4, BAD = 5;

	private int mode, method, checkBytes, windowBits;
	private long check;
	private boolean raw;
	private InflateWindow blocks;

	static {
		MultiME.classLoaded("ct");
	}

	public HeaderState() {
	}

	/**
	 * Negative windowBits: a raw deflate stream; 8..15 (either sign) are valid, anything else gives
	 * -2.
	 */
	public int init(DeflateStream z, int windowBits) {
		// For example -15 gives a raw stream with 15 bits, a window of 1 << 15 = 32768 bytes.
		raw = windowBits < 0;
		this.windowBits = raw ? -windowBits : windowBits;
		if (this.windowBits < 8 || this.windowBits > 15) {
			return -2;
		}
		blocks = new InflateWindow(z, raw, 1 << this.windowBits);
		mode = raw ? BLOCKS : METHOD;
		return 0;
	}

	private static int bad(HeaderState s, DeflateStream z, String why) {
		z.name = why;
		s.mode = BAD;
		return -3;
	}

	/**
	 * Returns 0 after progress, 1 at the stream end, -3 on bad data, -5 when nothing could be done.
	 */
	public static int process(DeflateStream z, int flush) {
		HeaderState s = z.headerState;
		// f is what a step of progress reports: 0, or -5 when flush is 4, so progress short of the
		// end is not taken as done; r starts at -5, meaning no progress.
		int f = flush == 4 ? -5 : 0, r = -5;
		for (;;) {
			if (s.mode == BLOCKS) {
				r = s.blocks.process(z, r);
				if (r == -3) {
					// The block decoder has already set z.name to the reason.
					return bad(s, z, z.name);
				}
				if (r != 1) {
					return r == 0 ? f : r;
				}
				r = f;
				s.mode = s.raw ? DONE : CHECK;
				continue;
			}
			if (s.mode == DONE) {
				return 1;
			}
			if (s.mode == BAD) {
				return -3;
			}
			// Out of input: -5 if this call consumed nothing, else f.
			if (z.pendingIn == 0) {
				return r;
			}
			r = f;
			z.pendingIn--;
			z.bytesRead++;
			int b = z.buffer[z.bufferPos++] & 0xff;
			if (s.mode == METHOD) {
				s.method = b;
				if ((b & 0xf) != 8) {
					return bad(s, z, "unknown compression method");
				}
				// The high nibble plus 8 is the window bits the stream needs: 0x78 is method 8
				// with 7 + 8 = 15 bits, so it must not exceed the window given to init.
				if ((b >> 4) + 8 > s.windowBits) {
					return bad(s, z, "invalid window size");
				}
				s.mode = FLAG;
			} else if (s.mode == FLAG) {
				// The two header bytes must make a multiple of 31: 0x78 0x9C is 30876 = 31 * 996.
				if (((s.method << 8) + b) % 31 != 0) {
					return bad(s, z, "incorrect header check");
				}
				// A preset dictionary cannot be given to this decompressor.
				if ((b & 0x20) != 0) {
					return bad(s, z, "need dictionary");
				}
				s.mode = BLOCKS;
			} else {
				// Four bytes shifted in, most significant first, fill at most 32 bits, so the long
				// stays positive for the compare.
				s.check = (s.check << 8) | b;
				if (++s.checkBytes == 4) {
					if (s.check != z.checksum) {
						return bad(s, z, "incorrect data check");
					}
					s.mode = DONE;
				}
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ct");
	}

	public static void staticSuperCleaningRoutine() {}
}
