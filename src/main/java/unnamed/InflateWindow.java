package unnamed;

import multime.MultiME;

/**
 * Decodes the blocks of a deflate stream (RFC 1951) into a circular window, from which flush moves
 * the bytes to the caller's output. Stored blocks are copied here; the codes of Huffman blocks are
 * decoded by InflateCodes with tables built by build.
 */
public final class InflateWindow {
	// Length and distance bases and extra bits (RFC 1951, 3.2.5), and the order of the code length
	// code lengths (3.2.7).
	static ShortArrayView LBASE, LEXT, DBASE, DEXT, ORDER;

	/**
	 * The states of process. TABLE, BTREE, DTREE and DRY have no break and fall into the next
	 * case, so the case order in the switch matters.
	 */
	private static final int TYPE = 0, LENS = 1, STORED = 2, TABLE = 3, BTREE = 4, DTREE = 5,
			CODES = 6, DRY = 7, DONE = 8, BAD = 9;

	/**
	 * bitBuffer holds bitCount input bits, the oldest at the bottom. writePos and readPos index
	 * the circular window, whose size is end.
	 */
	public int bitBuffer, bitCount, writePos, readPos, end;

	public ByteBlockArray window;

	private final boolean raw;
	private int mode, status, left, index, header;
	private boolean last;
	private int[] lens;
	private ArrayOp blTable;
	private InflateCodes codes;

	static {
		MultiME.classLoaded("cs");
		makeTables();
	}

	private static void makeTables() {
		short[] lb = new short[29], le = new short[29], db = new short[30], de = new short[30];
		for (int c = 0, b = 3; c < 29; c++) {
			// Length codes 0..7 and 28 take no extra bits, others (c >> 2) - 1. Bases start at 3
			// and grow by 2^extra: code 8 has base 11 with 1 extra bit, code 12 has base 19 with
			// 2. Code 28 is fixed at 258.
			le[c] = (short) (c < 8 || c == 28 ? 0 : (c >> 2) - 1);
			lb[c] = (short) (c == 28 ? 258 : b);
			b += 1 << le[c];
		}
		for (int c = 0, b = 1; c < 30; c++) {
			// Distance codes 0..3 take no extra bits, others (c >> 1) - 1. Bases run 1, 2, 3, 4,
			// 5, 7, 9, 13, ..., and code 29 has base 24577 with 13 extra bits.
			de[c] = (short) (c < 4 ? 0 : (c >> 1) - 1);
			db[c] = (short) b;
			b += 1 << de[c];
		}
		LBASE = new ShortArrayView(lb);
		LEXT = new ShortArrayView(le);
		DBASE = new ShortArrayView(db);
		DEXT = new ShortArrayView(de);
		ORDER = new ShortArrayView(new short[] {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15});
	}

	/**
	 * raw: no Adler-32 is kept; size: the window size, a power of two.
	 */
	public InflateWindow(DeflateStream z, boolean raw, int size) {
		this.raw = raw;
		end = size;
		// One block: ByteBlockArray.copyToBlocks zeroes the destination to its end where a source
		// block is absent, which only an all-zero window can afford.
		window = new ByteBlockArray(size, size, "window");
		if (!raw) {
			z.checksum = Checksum.update(0, null, 0, 0);
		}
	}

	/**
	 * Loads input bytes until n bits are held; false when the input ran out first.
	 */
	private boolean need(DeflateStream z, int n) {
		while (bitCount < n) {
			if (z.pendingIn == 0) {
				return false;
			}
			// A consumed byte counts as progress, so process returns 0 instead of the r it was
			// passed.
			status = 0;
			z.pendingIn--;
			z.bytesRead++;
			// At most 32 bits are held. LENS asks for 32 only after bitCount was cut to a multiple
			// of 8, so no byte is shifted past bit 31.
			bitBuffer |= (z.buffer[z.bufferPos++] & 0xff) << bitCount;
			bitCount += 8;
		}
		return true;
	}

	private void drop(int n) {
		bitBuffer >>>= n;
		bitCount -= n;
	}

	private int free() {
		// Contiguous free space. While the writer is behind the reader, one byte stays unused so
		// that writePos == readPos always means empty. Example: readPos 10, writePos 4 gives 5.
		return writePos < readPos ? readPos - writePos - 1 : end - writePos;
	}

	private int bad(DeflateStream z, String why) {
		z.name = why;
		mode = BAD;
		// Bytes already decoded are still flushed before -3 is returned.
		return flush(z, -3);
	}

	/**
	 * Decodes until the input or the output space runs out or the last block ends. r is returned
	 * when nothing could be done (-5 from HeaderState); 0 after progress, 1 at the end, -3 on bad
	 * data.
	 */
	public int process(DeflateStream z, int r) {
		status = r;
		for (;;) {
			switch (mode) {
			case TYPE:
				if (!need(z, 3)) {
					return flush(z, status);
				}
				// Block header: BFINAL in bit 0, BTYPE in bits 1..2.
				last = (bitBuffer & 1) != 0;
				int type = (bitBuffer >>> 1) & 3;
				drop(3);
				if (type == 0) {
					// Stored: the rest of this byte is skipped.
					drop(bitCount & 7);
					mode = LENS;
				} else if (type == 1) {
					// Fixed Huffman block: 288 literal/length code lengths followed by 32 distance
					// code lengths of 5 bits, built as two tables.
					int[] l = new int[320];
					for (int i = 0; i < 288; i++) {
						l[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
					}
					for (int i = 288; i < 320; i++) {
						l[i] = 5;
					}
					codes = new InflateCodes(9, 5, table(build(l, 0, 288, 9, 0), null),
							table(build(l, 288, 32, 5, 1), null));
					mode = CODES;
				} else if (type == 2) {
					mode = TABLE;
				} else {
					return bad(z, "invalid block type");
				}
				break;
			case LENS:
				if (!need(z, 32)) {
					return flush(z, status);
				}
				// NLEN must be the one's complement of LEN; LEN 5 needs NLEN 0xfffa.
				if (((~bitBuffer >>> 16) & 0xffff) != (bitBuffer & 0xffff)) {
					return bad(z, "invalid stored block lengths");
				}
				left = bitBuffer & 0xffff;
				// All 32 held bits were LEN and NLEN, so the buffer empties and the stored bytes
				// are read straight from z.buffer.
				bitBuffer = bitCount = 0;
				// A stored block of length 0 goes straight to the next block, or to DRY after the
				// last one.
				mode = left != 0 ? STORED : last ? DRY : TYPE;
				break;
			case STORED:
				if (z.pendingIn == 0) {
					return flush(z, status);
				}
				if (free() == 0) {
					// The writer wraps to 0 only if the reader has left 0; otherwise writePos ==
					// readPos would read as an empty window.
					if (writePos == end && readPos != 0) {
						writePos = 0;
					}
					if (free() == 0) {
						// Still full: flushing frees room, then the wrap is tried again.
						status = flush(z, status);
						if (writePos == end && readPos != 0) {
							writePos = 0;
						}
						if (free() == 0) {
							return flush(z, status);
						}
					}
				}
				status = 0;
				// Copy limited by the rest of the block, the input held and the contiguous free
				// space.
				int n = Math.min(left, Math.min(z.pendingIn, free()));
				ByteBlockArray.copyFromBytes(z.buffer, z.bufferPos, window, writePos, n);
				z.bufferPos += n;
				z.pendingIn -= n;
				z.bytesRead += n;
				writePos += n;
				left -= n;
				if (left == 0) {
					mode = last ? DRY : TYPE;
				}
				break;
			case TABLE:
				if (!need(z, 14)) {
					return flush(z, status);
				}
				// HLIT in bits 0..4, HDIST in bits 5..9, HCLEN in bits 10..13.
				header = bitBuffer & 0x3fff;
				// More than 29 allows over 286 length or 30 distance codes.
				if ((header & 0x1f) > 29 || ((header >> 5) & 0x1f) > 29) {
					return bad(z, "too many length or distance symbols");
				}
				drop(14);
				lens = new int[19];
				index = 0;
				mode = BTREE;
			// TABLE falls through here with header set and index 0.
			case BTREE:
				// 4 + HCLEN code length code lengths are read in ORDER; the ones not read stay 0.
				while (index < 4 + (header >> 10)) {
					if (!need(z, 3)) {
						return flush(z, status);
					}
					lens[ORDER.valueAt(index++)] = bitBuffer & 7;
					drop(3);
				}
				// build rejects only an oversubscribed set; an incomplete one is accepted.
				int[] b = build(lens, 0, 19, 7, 2);
				if (b == null) {
					return bad(z, "oversubscribed dynamic bit lengths tree");
				}
				blTable = table(b, null);
				// 257 + HLIT literal/length and 1 + HDIST distance code lengths
				lens = new int[258 + (header & 0x1f) + ((header >> 5) & 0x1f)];
				index = 0;
				mode = DTREE;
			case DTREE:
				while (index < lens.length) {
					if (!need(z, 7)) {
						return flush(z, status);
					}
					// The code length table has root 7 and no sub-tables, so 7 bits always pick a
					// final entry. An operation other than 0 marks an unused code.
					int e = (bitBuffer & 0x7f) * 3, bits = blTable.next(e + 1), c = blTable.next(e + 2);
					if (blTable.next(e) != 0) {
						return bad(z, "invalid bit length code");
					}
					if (c < 16) {
						drop(bits);
						lens[index++] = c;
						continue;
					}
					// 16: repeat the previous length 3..6 times, 17: 3..10 zeros, 18: 11..138 zeros.
					int extra = c == 16 ? 2 : c == 17 ? 3 : 7;
					// Nothing is dropped until code and extra bits are both held, so a stall here
					// decodes the same symbol again on the next call.
					if (!need(z, bits + extra)) {
						return flush(z, status);
					}
					drop(bits);
					int rep = (c == 18 ? 11 : 3) + (bitBuffer & ((1 << extra) - 1));
					drop(extra);
					// A repeat may not run past the lengths, and 16 needs a previous length.
					if (index + rep > lens.length || c == 16 && index == 0) {
						return bad(z, "invalid bit length repeat");
					}
					int v = c == 16 ? lens[index - 1] : 0;
					while (rep-- > 0) {
						lens[index++] = v;
					}
				}
				int nl = 257 + (header & 0x1f);
				// Literal/length table with root 9, distance table with root 6.
				int[] tl = build(lens, 0, nl, 9, 0), td = build(lens, nl, lens.length - nl, 6, 1);
				if (tl == null || td == null) {
					return bad(z, "oversubscribed literal/length or distance tree");
				}
				ArrayOp tt = table(tl, td);
				// Both tables sit in one ArrayOp; the distance table starts tl.length / 3 entries
				// in.
				codes = new InflateCodes(9, 6, tt, 0, tt, tl.length / 3);
				lens = null;
				mode = CODES;
			case CODES:
				// inflate returns 1 when the end-of-block code was decoded.
				r = codes.inflate(this, z, status);
				if (r != 1) {
					return flush(z, r);
				}
				status = 0;
				codes = null;
				mode = last ? DRY : TYPE;
				break;
			case DRY:
				status = flush(z, status);
				// DONE is reached only after every decoded byte has left the window.
				if (readPos != writePos) {
					return status;
				}
				mode = DONE;
			case DONE:
				return flush(z, 1);
			default:
				return flush(z, -3);
			}
		}
	}

	/**
	 * Copies the decoded bytes from readPos to the caller's output, first up to the window end and,
	 * once read wraps, from the start. -5 turns into 0 when a byte was copied.
	 */
	public int flush(DeflateStream z, int r) {
		// Two passes: first from readPos to the window end, then the wrapped part from 0. Example:
		// end 128, readPos 100, writePos 20 copies 28 bytes, then 20.
		for (int pass = 0; pass < 2; pass++) {
			int n = Math.min((readPos <= writePos ? writePos : end) - readPos, z.outRemaining);
			if (n != 0) {
				if (r == -5) {
					r = 0;
				}
				ByteBlockArray.copyToBytes(window, readPos, z.outBuffer, z.outPos, n);
				if (!raw) {
					z.checksum = Checksum.update(z.checksum, z.outBuffer, z.outPos, n);
				}
				z.outPos += n;
				z.outRemaining -= n;
				z.bytesWritten += n;
				readPos += n;
			}
			if (readPos != end) {
				break;
			}
			readPos = 0;
			// The writer wraps along with the reader, so both at 0 still reads as empty.
			if (writePos == end) {
				writePos = 0;
			}
		}
		return r;
	}

	private static ArrayOp table(int[] a, int[] b) {
		int n = b == null ? 0 : b.length;
		ChunkedIntArray t = new ChunkedIntArray(a.length + n, 500, "table");
		ArrayUtil.applyOp(a, 0, t, 0, a.length);
		if (n != 0) {
			ArrayUtil.applyOp(b, 0, t, a.length, n);
		}
		return t;
	}

	/**
	 * Builds a decode table for the n code lengths lens[off..]: 2^root entries indexed by the next
	 * root bits of input, then a sub-table for every root entry that begins longer codes. Entries
	 * are (operation, bits, value) triples: operation 0 a literal (or code length symbol, kind 2),
	 * 16 + extra bits a length (kind 0) or distance (kind 1) base, 96 end of block, 64 an unused
	 * code, and 1..15 a sub-table of that many bits whose start is value entries further on.
	 * Returns null when the lengths oversubscribe the code space.
	 */
	static int[] build(int[] lens, int off, int n, int root, int kind) {
		int[] count = new int[16], next = new int[16];
		for (int i = 0; i < n; i++) {
			count[lens[off + i]]++;
		}
		// Length 0 means an unused symbol and takes no code space.
		count[0] = 0;
		for (int len = 1, code = 0; len < 16; len++) {
			// First canonical code of each length. Lengths {2, 1, 3, 3} give codes 0 (length 1),
			// 10, 110 and 111: next[2] = 2 and next[3] = 6.
			code = (code + count[len - 1]) << 1;
			next[len] = code;
			if (code + count[len] > 1 << len) {
				return null;
			}
		}
		int size = 1 << root, total = size;
		// Codes go out most significant bit first, the bit buffer takes bits from the bottom, so
		// an entry's index is its code reversed.
		int[] rev = new int[n], sub = new int[size];
		for (int i = 0; i < n; i++) {
			int len = lens[off + i];
			for (int k = 0, c = next[len]++; k < len; k++, c >>= 1) {
				rev[i] = (rev[i] << 1) | (c & 1);
			}
			// sub keeps the longest code behind each root prefix; that length sizes the prefix's
			// sub-table.
			if (len > root && len > sub[rev[i] & (size - 1)]) {
				sub[rev[i] & (size - 1)] = len;
			}
		}
		for (int p = 0; p < size; p++) {
			if (sub[p] != 0) {
				total += 1 << (sub[p] - root);
			}
		}
		int[] t = new int[total * 3];
		for (int i = 0; i < total; i++) {
			// Every entry starts as 64 (unused), so indexes no code reaches read as invalid.
			t[i * 3] = 64;
		}
		for (int p = 0, at = size; p < size; p++) {
			if (sub[p] != 0) {
				t[p * 3] = sub[p] - root;
				t[p * 3 + 1] = root;
				// The root entry stores the offset to its sub-table; sub[p] now holds the
				// sub-table's absolute start.
				t[p * 3 + 2] = at - p;
				sub[p] = at;
				at += 1 << t[p * 3];
			}
		}
		for (int i = 0; i < n; i++) {
			int len = lens[off + i];
			if (len == 0) {
				continue;
			}
			int op = 64, val = 0;
			// Length symbols 286 and 287 and distance symbols 30 and 31 stay 64.
			if (kind == 2 || kind == 0 && i < 256) {
				op = 0;
				val = i;
			} else if (kind == 0 && i == 256) {
				op = 96;
			} else if (kind == 0 && i < 286) {
				op = 16 + LEXT.valueAt(i - 257);
				val = LBASE.valueAt(i - 257);
			} else if (kind == 1 && i < 30) {
				op = 16 + DEXT.valueAt(i);
				val = DBASE.valueAt(i);
			}
			int base = 0, step = len, first = rev[i], limit = size;
			if (len > root) {
				int p = rev[i] & (size - 1);
				base = sub[p];
				step = len - root;
				first = rev[i] >>> root;
				limit = 1 << t[p * 3];
			}
			// The code fills every index whose low step bits equal its reversed code. With root 9,
			// a 7-bit code fills first, first + 128, first + 256 and first + 384.
			for (int j = first; j < limit; j += 1 << step) {
				t[(base + j) * 3] = op;
				t[(base + j) * 3 + 1] = step;
				t[(base + j) * 3 + 2] = val;
			}
		}
		return t;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cs");
		makeTables();
	}

	public static void staticSuperCleaningRoutine() {}
}
