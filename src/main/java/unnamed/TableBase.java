package unnamed;

import multime.MultiME;

/**
 * Base class of the read-only tables.
 */
public class TableBase {
	static {
		// Registers the class with MultiME under "cp" when it is loaded.
		MultiME.classLoaded("cp");
	}

	public static void staticClinitSuperClone() {
		// Repeats the static block's registration.
		MultiME.classLoaded("cp");
	}

	public static void staticSuperCleaningRoutine() {}
}
