/*
 * Stores length bytes as blocks of blockSize bytes. A block is created only when a nonzero byte is
 * first written into it, and a missing block reads as zero. The three range copies first cut the
 * range into runs that never cross a block boundary, keeping the cut points in a Vector. Each run
 * is then copied with one System.arraycopy or handed to another ByteBlockArray. allocated sums the
 * sizes of the blocks created so far.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class ByteBlockArray
    extends BlockCopy {
  public int length;
  /**
   * A null entry is a block that has never received a nonzero byte.
   */
  private final byte[][] blocks;
  private final int blockCount;
  private int blockSize = 500;
  /**
   * Size of the final, shorter block, or 0 when length is a multiple of blockSize.
   */
  private final int lastBlockSize;
  private int allocated;

  static {
    MultiME.classLoaded("ch");
  }

  public ByteBlockArray(int length, String tag) {
    this(length, 500, tag);
  }

  public ByteBlockArray(int length, int desiredBlockSize, String tag) {
    blockSize = desiredBlockSize;
    this.length = length;

    // A non-positive requested size falls back to 100 before the cap below.
    if (blockSize <= 0) {
      blockSize = 100;
    }

    // Block size is capped at length, and kept at 1 or more so that a length of 0 does not
    // divide by zero below.
    blockSize = Math.max(1, Math.min(blockSize, length));

    if (length >= 0) {
      int count = this.length / blockSize;

      // For length 1234 and block size 500, count is 2 and lastBlockSize 234, so count becomes 3
      // to hold the remainder. Length 1000 gives 2 full blocks and lastBlockSize 0.
      lastBlockSize = this.length - count * blockSize;

      if (lastBlockSize > 0) {
        count++;
      }

      blockCount = count;

      blocks = new byte[blockCount][];
    } else {
      blockCount = 0;
      lastBlockSize = 0;
      blocks = null;
    }
  }

  public final void setByte(int index, byte value) {
    int block = index / blockSize;

    // Writing zero into an absent block is skipped, as that byte already reads as zero.
    if (blocks[block] == null && value != 0) {
      int length = 0;
      length = (block == blocks.length - 1 && lastBlockSize > 0) ? lastBlockSize
          : blockSize;
      blocks[block] = new byte[length];

      allocated += length;
    }

    if (blocks[block] != null) {
      int i = index % blockSize;
      blocks[block][i] = value;
    }
  }

  public final byte getByte(int index) {
    int block = index / blockSize;
    int i = index % blockSize;

    if (blocks[block] == null) {
      return 0;
    }

    return blocks[block][i];
	}

	public final void copyFromArray(byte[] src, int srcStart, int destStart,
			int numBytes) {
		Vector splitPoints = new Vector();
		int adjust = destStart - srcStart;
		int until = srcStart + numBytes;
		// left is the start of the destination block holding destStart, moved into source
		// coordinates, so cuts fall where destination blocks begin. With block size 500, srcStart
		// 0, destStart 450 and 100 bytes: adjust is 450, left -450 and right 50. The cuts are 0,
		// 50 and 100, giving runs to 450..499 in block 0 and 500..549 in block 1.
		int left = ((destStart / blockSize) * blockSize) - adjust;
		int right = left + blockSize;
		splitPoints.addElement(new Integer(srcStart));
		while (right < until) {
			int last = elementAsInt(splitPoints.size() - 1, splitPoints);
			if (last < right)
				splitPoints.addElement(new Integer(right));
			right += blockSize;
		}

		splitPoints.addElement(new Integer(until));

		for (int a = 0; a < splitPoints.size() - 1; a++) {
			int runStart = ((Integer) splitPoints.elementAt(a)).intValue();
			int runEnd = ((Integer) splitPoints.elementAt(a + 1)).intValue() - 1;

			int diff = runEnd - runStart;
			diff++;

			int destination = runStart + adjust;
			int block = destination / blockSize;
			int idx = destination % blockSize;

			if (blocks[block] == null) {
				// Writing a nonzero byte makes setByte allocate the block. That byte sits at the
				// run's first position, so the copy below overwrites it.
				setByte(destination, (byte) 0xFF);
			}

			System.arraycopy(src, runStart, blocks[block], idx, diff);
		}
	}

	public final void copyToArray(int srcStart, byte[] dest, int destStart,
			int numBytes) {
		Vector splitPoints = new Vector();
		int adjust = destStart - srcStart;
		int until = srcStart + numBytes;
		int left = (srcStart / blockSize) * blockSize;
		int right = left + blockSize;
		splitPoints.addElement(new Integer(srcStart));
		while (right < until) {
			int last = elementAsInt(splitPoints.size() - 1, splitPoints);
			if (last < right)
				splitPoints.addElement(new Integer(right));
			right += blockSize;
		}

		splitPoints.addElement(new Integer(until));
		for (int a = 0; a < splitPoints.size() - 1; a++) {
			int runStart = ((Integer) splitPoints.elementAt(a)).intValue();
			int runEnd = ((Integer) splitPoints.elementAt(a + 1)).intValue() - 1;

			int diff = runEnd - runStart;
			diff++;

			int block = runStart / blockSize;
			int idx = runStart % blockSize;
			int destination = runStart + adjust;

			if (this.blocks[block] != null) {
				System.arraycopy(this.blocks[block], idx, dest, destination,
						diff);
			} else {
				// An absent source block reads as zeros. fillPattern clears dest from destination
				// to its end, and any later run writes its own bytes over that.
				fillPattern(dest, destination);
			}
		}
	}

	public final void copyToBlocks(int srcStart, ByteBlockArray dest,
			int destStart, int numBytes) {
		Vector splitPoints = new Vector();
		int adjust = destStart - srcStart;
		int until = srcStart + numBytes;
		int left = (srcStart / blockSize) * blockSize;
		int right = left + blockSize;
		splitPoints.addElement(new Integer(srcStart));
		while (right < until) {
			int last = elementAsInt(splitPoints.size() - 1, splitPoints);
			if (last < right)
				splitPoints.addElement(new Integer(right));
			right += blockSize;
		}

		splitPoints.addElement(new Integer(until));
		for (int a = 0; a < splitPoints.size() - 1; a++) {
			int runStart = ((Integer) splitPoints.elementAt(a)).intValue();
			int runEnd = ((Integer) splitPoints.elementAt(a + 1)).intValue() - 1;

			int diff = runEnd - runStart;
			diff++;

			int block = runStart / blockSize;
			int idx = runStart % blockSize;
			int destination = runStart + adjust;

			if (blocks[block] != null) {
				// dest.copyFromArray cuts the run again at dest's own block boundaries, so the two
				// arrays may use different block sizes.
				dest.copyFromArray(blocks[block], idx, destination, diff);
			} else {
				// zeroFrom clears dest from destination up to dest's length.
				dest.zeroFrom(destination);
			}
		}
	}

	public final void zeroFrom(int offset) {
		// Zeroes in chunks of up to 50 bytes through copyFromArray. For length 120 and offset 10,
		// the passes start at 10, 60 and 110 and write 50, 50 and 10 bytes.
		byte[] zeros = new byte[Math.min(50, length)];
		for (int a = 0; a <= length / zeros.length; a++) {
			// Each pass zeroes the next chunk, from offset to the end
			int objective = offset + a * zeros.length;
			if (objective < length) {
				copyFromArray(zeros, 0, objective, Math.min(zeros.length,
						length - objective));
			}
		}
	}

	private static final void fillPattern(byte[] buffer, int offset) {
		// Same chunked zeroing as zeroFrom, written straight into a plain array up to
		// buffer.length.
		byte[] zeros = new byte[Math.min(50, buffer.length)];
		for (int a = 0; a <= buffer.length / zeros.length; a++) {
			// Each pass zeroes the next chunk, from offset to the end
			int objective = offset + a * zeros.length;
			if (objective < buffer.length) {
				System.arraycopy(zeros, 0, buffer, objective, Math.min(
								zeros.length,
								buffer.length - objective));
			}
		}
	}

	private static final int elementAsInt(int index,
	                                              Vector v) {
		return ((Integer) v
			.elementAt(index)).intValue();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ch");
	}

	public static void staticSuperCleaningRoutine() {}
}
