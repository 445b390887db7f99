/*
 * Forwards applyOp to the given ArrayOp with the same array and ints; staticClinitSuperClone
 * repeats the static initializer's call.
 */
package unnamed;

import multime.MultiME;

public class ArrayUtil {
	static {
		MultiME.classLoaded("aa");
	}

	public static void applyOp(int[] data, int n, ArrayOp op, int m, int k) {
		op.apply(data, n, m, k);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("aa");
	}

	public static void staticSuperCleaningRoutine() {}
}
