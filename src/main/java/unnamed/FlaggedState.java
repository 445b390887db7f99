package unnamed;

import multime.MultiME;

/**
 * Holds a single public flag that starts false.
 */
public final class FlaggedState {
    public boolean enabled = false;

    static {
        MultiME.classLoaded("am");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("am");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
