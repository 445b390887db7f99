package unnamed;

import multime.MultiME;

/**
 * Adler-32 (RFC 1950): s1 is 1 plus the sum of the bytes, s2 the sum of the s1 values, both modulo
 * 65521; the checksum is s2 * 65536 + s1.
 */
public final class Checksum {
	static {
		MultiME.classLoaded("cr");
	}

	public static long update(long adler, byte[] buf, int index, int len) {
		if (buf == null) {
			// A null buffer gives 1, the value for no input, and the passed sum is dropped.
			return 1;
		}
		// For example, update(1, {'a'}, 0, 1) gives s1 = 98 and s2 = 98, so 0x00620062.
		long s1 = adler & 0xffff, s2 = (adler >>> 16) & 0xffff;
		while (len > 0) {
			// The sums are reduced every 5552 bytes, the most zlib sums in 32 bits.
			int n = len < 5552 ? len : 5552;
			len -= n;
			while (n-- > 0) {
				s1 += buf[index++] & 0xff;
				s2 += s1;
			}
			s1 %= 65521;
			s2 %= 65521;
		}
		return (s2 << 16) | s1;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cr");
	}

	public static void staticSuperCleaningRoutine() {}
}
