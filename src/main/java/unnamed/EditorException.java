package unnamed;

import multime.MultiME;

/** An editor setting or text the editor can't take; the message is shown to the user. */
public class EditorException extends Exception {
    static {MultiME.classLoaded("q0");}

    public EditorException(String message) {
        // The message is shown to the user as it is.
        super(message);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q0");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
