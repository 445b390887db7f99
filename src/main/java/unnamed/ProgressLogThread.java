/*
 * Runs a ProgressLog's execute method on its own thread, discarding any Exception so the thread
 * simply ends.
 */
package unnamed;

import multime.MultiME;

public final class ProgressLogThread extends Thread {
    private final ProgressLog progressLog;

    static {
        MultiME.classLoaded("ao");
    }

    /**
     * The log is fixed here; start() then runs it once.
     */
    public ProgressLogThread(ProgressLog caller) {
        this.progressLog = caller;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            this.progressLog.execute();
        } catch (Exception e) {
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ao");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
