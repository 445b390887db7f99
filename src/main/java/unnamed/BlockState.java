package unnamed;

import multime.MultiME;

/**
 * Compressor state. Input goes into a window twice the deflate window; each position is looked up
 * through a hash of its next three bytes for the longest earlier match (LZ77, RFC 1951), and the
 * literals and matches are sent in blocks: stored, fixed or dynamic Huffman, whichever is
 * shortest (always stored at level 0). The zlib wrapper (RFC 1950) adds a header and the Adler-32
 * of the input.
 */
public final class BlockState {
	/**
	 * MIN_LOOKAHEAD is the longest match (258) plus the shortest (3) plus 1. HASH gives 14-bit
	 * hash buckets.
	 */
	private static final int MIN_LOOKAHEAD = 258 + 3 + 1, SYMBOLS = 8192, HASH = 1 << 14;

	public ByteBlockArray pendingBuf;

	public int pendingCount;

	public int pendingOffset;

	public int rawMode;

	private ByteBlockArray window;
	private int windowBits, wSize, strStart, lookahead, blockStart, level, maxChain, niceLength, bitBuf, bitCnt,
			symCount;
	private boolean started, done;
	private short[] head, prev;
	// Literal: the byte; match: distance << 16 | length.
	private int[] syms;

	static {
		MultiME.classLoaded("cu");
	}

	public BlockState() {
	}

	/**
	 * level -1 is the default (6); negative windowBits give raw deflate. Returns -2 for bad values.
	 */
	public int init(DeflateStream z, int level, int windowBits) {
		rawMode = windowBits < 0 ? 1 : 0;
		windowBits = windowBits < 0 ? -windowBits : windowBits;
		// Level -1 becomes 6 before the range check.
		this.level = level = level == -1 ? 6 : level;
		if (level < 0 || level > 9 || windowBits < 9 || windowBits > 15) {
			return -2;
		}
		this.windowBits = windowBits;
		wSize = 1 << windowBits;
		// Level 1 searches 4 chain links and stops at 8 bytes. Level 6 searches 128 links and
		// stops at 256. Level 0 never searches.
		maxChain = level == 0 ? 0 : 2 << level;
		niceLength = Math.min(258, 4 << level);
		// One block, so that copying from an absent block (ByteBlockArray.copyToBlocks) never
		// zeroes window bytes that still count.
		window = new ByteBlockArray(2 * wSize, 2 * wSize, "deflate window");
		pendingBuf = new ByteBlockArray(2 * wSize + 64, "pending");
		head = new short[HASH];
		prev = new short[wSize];
		syms = new int[SYMBOLS];
		if (rawMode == 0) {
			z.checksum = Checksum.update(0, null, 0, 0);
		}
		return 0;
	}

	/**
	 * flush 0 compresses what input there is, 4 also ends the stream. Returns 1 once the whole
	 * stream has gone to the output, else 0.
	 */
	public int process(DeflateStream z, int flush) {
		if (!started && rawMode == 0) {
			// CMF: method 8 with the window size; FLG: the level class, then the check bits that
			// make CMF * 256 + FLG a multiple of 31.
			int h = ((windowBits - 8) << 4 | 8) << 8 | (level < 2 ? 0 : level < 6 ? 1 : level == 6 ? 2 : 3) << 6;
			h += 31 - h % 31;
			putByte(h >> 8);
			putByte(h);
		}
		started = true;
		for (;;) {
			// Pending output must drain fully before any more input is taken.
			z.flushOutput();
			if (pendingCount != 0) {
				return 0;
			}
			if (done) {
				return 1;
			}
			if (lookahead < MIN_LOOKAHEAD && z.pendingIn != 0) {
				// The window is full: the block's bytes are sent first, because sliding would drop
				// them.
				if (strStart + lookahead == 2 * wSize) {
					if (strStart > blockStart) {
						// The bytes of the block must be sent before they leave the window.
						emitBlock(false);
						continue;
					}
					slide();
				}
				lookahead += z.writeTo(window, strStart + lookahead, 2 * wSize - strStart - lookahead);
				continue;
			}
			boolean last = flush == 4 && z.pendingIn == 0;
			// Without more input or a finish, this waits, so matches can still reach their full
			// 258 bytes.
			if (lookahead < MIN_LOOKAHEAD && !last) {
				return 0;
			}
			while (symCount < SYMBOLS && (lookahead >= MIN_LOOKAHEAD || last && lookahead > 0)) {
				step();
			}
			if (symCount == SYMBOLS || last) {
				// A block cut short by a full syms buffer is not the last one. Only one that used
				// up all lookahead is.
				last = last && lookahead == 0;
				emitBlock(last);
				if (last) {
					// The partial last byte is sent, then the Adler-32, high byte first.
					if (bitCnt > 0) {
						putByte(bitBuf);
					}
					if (rawMode == 0) {
						for (int i = 24; i >= 0; i -= 8) {
							putByte((int) (z.checksum >> i));
						}
					}
					done = true;
				}
			}
		}
	}

	private void slide() {
		// The upper half moves down. Hash positions below wSize become 0, which means no match, so
		// position 0 is never matched.
		BlockCopy.copyBlocks(window, wSize, window, 0, wSize);
		strStart -= wSize;
		blockStart -= wSize;
		for (int i = 0; i < HASH; i++) {
			int v = head[i] & 0xffff;
			head[i] = (short) (v >= wSize ? v - wSize : 0);
		}
		for (int i = 0; i < wSize; i++) {
			int v = prev[i] & 0xffff;
			prev[i] = (short) (v >= wSize ? v - wSize : 0);
		}
	}

	private int b(int i) {
		return window.getByte(i) & 0xff;
	}

	/**
	 * Enters pos in the hash chains and returns the previous position with the same hash (0: none;
	 * position 0 is never matched).
	 */
	private int insert(int pos) {
		int h = ((b(pos) << 9) ^ (b(pos + 1) << 4) ^ b(pos + 2)) & (HASH - 1);
		int cur = head[h] & 0xffff;
		prev[pos & (wSize - 1)] = (short) cur;
		head[h] = (short) pos;
		return cur;
	}

	/**
	 * Takes the longest match at strStart (greedy), or one literal.
	 */
	private void step() {
		int len = 0, dist = 0;
		if (lookahead >= 3) {
			int cur = insert(strStart), chain = maxChain, max = Math.min(258, lookahead);
			// Matches reach back at most wSize - MIN_LOOKAHEAD bytes.
			int limit = strStart - (wSize - MIN_LOOKAHEAD);
			while (cur > limit && cur > 0 && chain-- > 0) {
				int n = 0;
				while (n < max && window.getByte(cur + n) == window.getByte(strStart + n)) {
					n++;
				}
				if (n > len) {
					len = n;
					dist = strStart - cur;
					if (n >= niceLength) {
						break;
					}
				}
				cur = prev[cur & (wSize - 1)] & 0xffff;
			}
		}
		if (len >= 3) {
			// Distance is at least 1, so a zero top half always marks a literal.
			syms[symCount++] = dist << 16 | len;
			for (int i = 1; i < len; i++) {
				// Every position inside the match goes into the chains that still has three bytes
				// to hash.
				if (lookahead - i >= 3) {
					insert(strStart + i);
				}
			}
		} else {
			syms[symCount++] = b(strStart);
			len = 1;
		}
		strStart += len;
		lookahead -= len;
	}

	private void putByte(int v) {
		pendingBuf.setByte(pendingOffset + pendingCount++, (byte) v);
	}

	private void putBits(int v, int n) {
		bitBuf |= v << bitCnt;
		bitCnt += n;
		while (bitCnt >= 8) {
			putByte(bitBuf);
			bitBuf >>>= 8;
			bitCnt -= 8;
		}
	}

	private static int lengthCode(int len) {
		int c = 28;
		while (InflateWindow.LBASE.valueAt(c) > len) {
			c--;
		}
		return c;
	}

	private static int distCode(int dist) {
		int c = 29;
		while (InflateWindow.DBASE.valueAt(c) > dist) {
			c--;
		}
		return c;
	}

	/**
	 * Sends the symbols since blockStart as one block and starts the next.
	 */
	private void emitBlock(boolean last) {
		int[] lf = new int[286], df = new int[30];
		for (int i = 0; i < symCount; i++) {
			if (syms[i] >>> 16 == 0) {
				lf[syms[i]]++;
			} else {
				lf[257 + lengthCode(syms[i] & 0xffff)]++;
				df[distCode(syms[i] >>> 16)]++;
			}
		}
		// The end-of-block symbol is counted once, so every block gets a code for it.
		lf[256] = 1;
		int[] ll = lengths(lf, 15), dl = lengths(df, 15);
		int hlit = 286, hdist = 30, hclen = 19;
		// ll[256] is nonzero, so hlit never drops below 257. hdist keeps at least 1.
		while (ll[hlit - 1] == 0) {
			hlit--;
		}
		while (hdist > 1 && dl[hdist - 1] == 0) {
			hdist--;
		}
		// The code lengths as one sequence, run-length coded: 16 repeats the previous length 3..6
		// times, 17 and 18 give 3..10 and 11..138 zeros; the repeat count is above bit 5.
		int[] all = new int[hlit + hdist], rle = new int[hlit + hdist], bf = new int[19];
		System.arraycopy(ll, 0, all, 0, hlit);
		System.arraycopy(dl, 0, all, hlit, hdist);
		int nr = 0;
		for (int i = 0; i < all.length;) {
			int run = 1;
			while (i + run < all.length && all[i + run] == all[i]) {
				run++;
			}
			// For example, 20 zeros give 18 with extra 9. Five 8s give an 8, then 16 with extra 1
			// (four repeats).
			if (all[i] == 0 && run >= 3) {
				run = Math.min(run, 138);
				rle[nr++] = (run >= 11 ? 18 : 17) | (run - (run >= 11 ? 11 : 3)) << 5;
			} else if (run >= 4) {
				rle[nr++] = all[i];
				run = Math.min(run - 1, 6);
				rle[nr++] = 16 | (run - 3) << 5;
				i++;
			} else {
				rle[nr++] = all[i];
				run = 1;
			}
			i += run;
		}
		for (int i = 0; i < nr; i++) {
			bf[rle[i] & 31]++;
		}
		int[] bl = lengths(bf, 7);
		// Trailing zero lengths in ORDER are left out, but at least 4 are always sent.
		while (hclen > 4 && bl[InflateWindow.ORDER.valueAt(hclen - 1)] == 0) {
			hclen--;
		}
		int[] fl = new int[288], fd = new int[30];
		for (int i = 0; i < 288; i++) {
			fl[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
		}
		for (int i = 0; i < 30; i++) {
			fd[i] = 5;
		}
		// Dynamic header: 3 bits of block header, 5 + 5 + 4 bits of counts, then 3 bits per code
		// length. Fixed has only the 3 header bits.
		long dyn = 17 + 3 * hclen + dataBits(ll, dl), fixed = 3 + dataBits(fl, fd);
		for (int i = 0; i < nr; i++) {
			int s = rle[i] & 31;
			dyn += bl[s] + (s == 16 ? 2 : s == 17 ? 3 : s == 18 ? 7 : 0);
		}
		int len = strStart - blockStart;
		// The stored estimate is the bytes plus 5 per chunk of up to 65535, ignoring alignment.
		// Level 0 always stores.
		if (level == 0 || 8L * (len + 5 * (len / 65535 + 1)) <= Math.min(dyn, fixed)) {
			int pos = blockStart;
			// do-while, so an empty block still sends one stored block of length 0.
			do {
				int n = Math.min(len, 65535);
				len -= n;
				putBits(last && len == 0 ? 1 : 0, 3);
				// Stored data starts on a byte boundary after the 3 header bits.
				if (bitCnt > 0) {
					putBits(0, 8 - bitCnt);
				}
				putByte(n);
				putByte(n >> 8);
				putByte(~n);
				putByte(~n >> 8);
				BlockCopy.copyBlocks(window, pos, pendingBuf, pendingOffset + pendingCount, n);
				pendingCount += n;
				pos += n;
			} while (len > 0);
		} else if (fixed <= dyn) {
			// BFINAL is the lowest of the three bits: 2 or 3 is fixed, 4 or 5 is dynamic.
			putBits(last ? 3 : 2, 3);
			sendData(fl, fd);
		} else {
			putBits(last ? 5 : 4, 3);
			putBits(hlit - 257, 5);
			putBits(hdist - 1, 5);
			putBits(hclen - 4, 4);
			for (int i = 0; i < hclen; i++) {
				putBits(bl[InflateWindow.ORDER.valueAt(i)], 3);
			}
			int[] bc = codes(bl);
			for (int i = 0; i < nr; i++) {
				int s = rle[i] & 31;
				putBits(bc[s], bl[s]);
				putBits(rle[i] >> 5, s == 16 ? 2 : s == 17 ? 3 : s == 18 ? 7 : 0);
			}
			sendData(ll, dl);
		}
		blockStart = strStart;
		symCount = 0;
	}

	private long dataBits(int[] ll, int[] dl) {
		long bits = ll[256];
		for (int i = 0; i < symCount; i++) {
			if (syms[i] >>> 16 == 0) {
				bits += ll[syms[i]];
			} else {
				int c = lengthCode(syms[i] & 0xffff), d = distCode(syms[i] >>> 16);
				bits += ll[257 + c] + InflateWindow.LEXT.valueAt(c) + dl[d] + InflateWindow.DEXT.valueAt(d);
			}
		}
		return bits;
	}

	private void sendData(int[] ll, int[] dl) {
		int[] lc = codes(ll), dc = codes(dl);
		for (int i = 0; i < symCount; i++) {
			int s = syms[i];
			if (s >>> 16 == 0) {
				putBits(lc[s], ll[s]);
			} else {
				int c = lengthCode(s & 0xffff), d = distCode(s >>> 16);
				putBits(lc[257 + c], ll[257 + c]);
				putBits((s & 0xffff) - InflateWindow.LBASE.valueAt(c), InflateWindow.LEXT.valueAt(c));
				putBits(dc[d], dl[d]);
				putBits((s >>> 16) - InflateWindow.DBASE.valueAt(d), InflateWindow.DEXT.valueAt(d));
			}
		}
		putBits(lc[256], ll[256]);
	}

	/**
	 * The canonical codes for the lengths (RFC 1951, 3.2.2), bit-reversed, since putBits sends the
	 * lowest bit first and codes go most significant bit first.
	 */
	private static int[] codes(int[] lens) {
		int[] count = new int[16], next = new int[16], c = new int[lens.length];
		for (int i = 0; i < lens.length; i++) {
			count[lens[i]]++;
		}
		// Unused symbols must not shift the codes of the used ones.
		count[0] = 0;
		for (int len = 1, code = 0; len < 16; len++) {
			next[len] = code = (code + count[len - 1]) << 1;
		}
		for (int i = 0; i < lens.length; i++) {
			// The code is reversed over its length. For example, 110 in 3 bits becomes 011.
			for (int k = 0, v = next[lens[i]]++; k < lens[i]; k++, v >>= 1) {
				c[i] = (c[i] << 1) | (v & 1);
			}
		}
		return c;
	}

	/**
	 * Huffman code lengths for the frequencies, at most limit bits: the two lightest nodes are
	 * joined until one is left, and a symbol's length is its depth. Too deep a tree halves the
	 * frequencies and starts again. At least two symbols get a code, as decoders expect.
	 */
	private static int[] lengths(int[] freq, int limit) {
		int n = freq.length, used = 0;
		for (int i = 0; i < n; i++) {
			used += freq[i] != 0 ? 1 : 0;
		}
		// The first zero frequencies in the caller's array are raised to 1 until two symbols are
		// used.
		for (int i = 0; used < 2; i++) {
			if (freq[i] == 0) {
				freq[i] = 1;
				used++;
			}
		}
		int[] w = new int[2 * n], parent = new int[2 * n], lens = new int[n];
		for (;;) {
			int nodes = n;
			for (int i = 0; i < n; i++) {
				w[i] = freq[i];
				parent[i] = -1;
			}
			for (;;) {
				int a = -1, b = -1;
				for (int i = 0; i < nodes; i++) {
					if (w[i] != 0 && parent[i] < 0) {
						if (a < 0 || w[i] < w[a]) {
							b = a;
							a = i;
						} else if (b < 0 || w[i] < w[b]) {
							b = i;
						}
					}
				}
				// A single unjoined node left means it is the root.
				if (b < 0) {
					break;
				}
				w[nodes] = w[a] + w[b];
				parent[nodes] = -1;
				parent[a] = parent[b] = nodes++;
			}
			int max = 0;
			for (int i = 0; i < n; i++) {
				lens[i] = 0;
				for (int p = i; freq[i] != 0 && parent[p] >= 0; p = parent[p]) {
					lens[i]++;
				}
				max = Math.max(max, lens[i]);
			}
			if (max <= limit) {
				return lens;
			}
			for (int i = 0; i < n; i++) {
				// "| 1" keeps every used symbol at frequency 1 or more, so none loses its code
				// while the tree flattens.
				freq[i] = freq[i] == 0 ? 0 : (freq[i] >> 1) | 1;
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cu");
	}

	public static void staticSuperCleaningRoutine() {}
}
