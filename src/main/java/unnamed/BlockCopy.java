/*
 * Static helpers that forward copies to ByteBlockArray: block-to-block and outbound copies go to
 * the source block array, inbound copies to the destination block array. Only the block-to-block
 * path returns early on a zero count.
 */
package unnamed;

import multime.MultiME;

public class BlockCopy {
	static {
		MultiME.classLoaded("cl");
	}

	public static void copyBlocks(ByteBlockArray src, int srcOffset,
			ByteBlockArray dst, int dstOffset, int numShorts) {
		if (numShorts == 0)
			return;
		src.copyToBlocks(srcOffset, dst, dstOffset, numShorts);
	}

	public static void copyFromBytes(byte[] src, int srcOffset,
			ByteBlockArray dst, int dstOffset, int numBytes) {
		dst.copyFromArray(src, srcOffset, dstOffset, numBytes);
	}

	public static final void copyToBytes(ByteBlockArray src, int srcOffset,
			byte[] dst, int dstOffset, int numBytes) {
		src.copyToArray(srcOffset, dst, dstOffset, numBytes);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cl");
	}

	public static void staticSuperCleaningRoutine() {}
}
