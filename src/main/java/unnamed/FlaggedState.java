package unnamed;

import multime.MultiME;

/**
 * Holds a single public flag that starts false. It is volatile: the UI thread sets it to stop a
 * worker thread that reads it.
 */
public final class FlaggedState {
    public volatile boolean enabled = false;

    static {
        MultiME.classLoaded("am");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("am");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
