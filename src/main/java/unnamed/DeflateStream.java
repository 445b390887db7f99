/*
 * Holds an input window (buffer, bufferPos, pendingIn) and an output window (outBuffer, outPos,
 * outRemaining). A HeaderState or BlockState works through these; each is created by its init
 * method and passed this stream. The continue methods need the matching init call first and return
 * -2 without one. flushOutput moves bytes queued in blockState's pending block array into
 * outBuffer. writeTo pulls input bytes into a ByteBlockArray. Both advance their positions and
 * running totals together.
 */
package unnamed;

import multime.MultiME;

public final class DeflateStream {

	public HeaderState headerState;

	public BlockState blockState;

	public byte[] buffer;

	public long bytesRead;

	public int pendingIn;

	public int bufferPos;

	public byte[] outBuffer;

	public long bytesWritten;

	public int outPos;

	public long checksum;

	public Checksum checksumHelper = new Checksum();

	public int outRemaining;

	public String name;

	static {
		MultiME.classLoaded("co");
	}

	public final int beginDefault() {
		return initHeader(15);
	}

	public final int initHeader(int windowBits) {
		headerState = null;
		headerState = new HeaderState();

		return headerState.init(this, windowBits);
	}

	public final int continueHeader(int flush) {
		if (headerState == null) {
			return -2;
		}

		return HeaderState.process(this, flush);
	}

	public final int beginWithWindow(int level) {
		return initBlocks(level, 15);
	}

	public final int initBlocks(int level, int windowBits) {
		blockState = null;
		blockState = new BlockState();

		return blockState.init(this, level, windowBits);
	}

	public final int continueBlocks(int flush) {
		if (blockState == null) {
			return -2;
		}

		return blockState.process(this, flush);
	}

	public final void flushOutput() {
		int len = blockState.pendingCount;

		// Copies at most the space left in outBuffer; the rest stays pending for a later call.
		if (len > outRemaining) {
			len = outRemaining;
		}

		if (len == 0) {
			return;
		}

		ByteBlockArray.copyToBytes(blockState.pendingBuf,
					       blockState.pendingOffset,
						     outBuffer, outPos, len);

		outPos += len;
		blockState.pendingOffset += len;
		bytesWritten += len;
		outRemaining -= len;
		blockState.pendingCount -= len;

		// Reset the read offset once everything pending was written
		if (blockState.pendingCount == 0) {
			blockState.pendingOffset = 0;
		}
	}

	public final int writeTo(ByteBlockArray output, int idx,
	                                 int len) {
		// With pendingIn 300 and len 100, 100 bytes are copied and 200 remain pending.
		int pendingOut = pendingIn;

		if (pendingOut > len) {
			pendingOut = len;
		}

		if (pendingOut == 0) {
			return 0;
		}

		pendingIn -= pendingOut;

		if (blockState.rawMode == 0) {
			// The checksum covers the same bytes copied below, taken before bufferPos moves past
			// them. It is skipped when rawMode is nonzero.
			checksum = Checksum.update(checksum,
			                           buffer,
				   bufferPos, pendingOut);
		}

		ByteBlockArray.copyFromBytes(buffer, bufferPos,
							output, idx,
						       pendingOut);

		bufferPos += pendingOut;
		bytesRead += pendingOut;

		return pendingOut;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("co");
	}

	public static void staticSuperCleaningRoutine() {}
}
