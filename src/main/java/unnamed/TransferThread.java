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
            // runTransfer shows a failed transfer in an error alert itself; only what it lets
            // through (from the panels' refresh after it) is swallowed here.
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
