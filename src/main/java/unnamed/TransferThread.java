package unnamed;

import multime.MultiME;

/**
 * Runs the transfer off the UI thread with the values the form captured at OK time.
 */
public final class TransferThread extends Thread {
    private final TransferOptionsForm form;

    static {
        MultiME.classLoaded("ab");
    }

    public TransferThread(TransferOptionsForm form) {
        this.form = form;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            // Exceptions are swallowed, so a failed transfer gives no report from this thread.
            this.form.browser.runTransfer(this.form.fileName, this.form.limit, this.form.overwrite, this.form.editable);
        } catch (Exception e) {
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ab");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
