package unnamed;

import multime.MultiME;

/**
 * Compressed data that does not follow the format.
 */
public class ZipFormatException extends Exception {
	static {
		MultiME.classLoaded("cq");
	}

	/**
	 * Makes the same classLoaded call as the static block.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cq");
	}

	public static void staticSuperCleaningRoutine() {}
}
