/*
 * Tag built with type byte 11, whose reading from the stream is left to DataTag; its class-load
 * hooks report a key to MultiME.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import multime.MultiME;

public final class RecordTag extends DataTag {

    public RecordTag(DataInputStream dataInputStream) throws IOException {
        super((byte) 11, dataInputStream);
    }

    static {
        MultiME.classLoaded("el");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("el");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
