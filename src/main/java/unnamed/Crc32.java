/*
 * Computes the reflected CRC-32 with polynomial 0xEDB88320 from a 256-entry table shared by all
 * instances. The register starts at all ones, update folds bytes in, and getValue returns its
 * complement, so an empty update gives 0.
 */
package unnamed;

import multime.MultiME;

public final class Crc32 {
	private static int[] table;
	private int crc = -1;

	static {
		MultiME.classLoaded("ac");
		// initialize table
		table = new int[256];
		for (short n = 0; n < 256; n++) {
			int crc, j;
			for (crc = n, j = 1; j < 9; j++)
				crc = (crc & 0x0001) == 1 ? (crc >>> 1) ^ 0xedb88320 : crc >>> 1;
			table[n] = crc;
		}
	}

	public final Crc32 reset() {
		crc = -1;
		return this;
	}

	public final Crc32 update(byte[] data, int n, int k) {
		// Covers indexes n up to k, excluding k, so k is an end index and not a length.
		for (int i = n; i < k; i++)
			crc = ((crc >>> 8) & 0x00FFFFFF) ^ table[(crc ^ data[i]) & 0xFF];
		return this;
	}

	public final int getValue() {
		return ~crc;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ac");
		// initialize table
		table = new int[256];
		for (short n = 0; n < 256; n++) {
			int crc, j;
			for (crc = n, j = 1; j < 9; j++)
				crc = (crc & 0x0001) == 1 ? (crc >>> 1) ^ 0xedb88320 : crc >>> 1;
			table[n] = crc;
		}
	}

	public static void staticSuperCleaningRoutine() {}
}
