/*
 * Reads a reference constant-pool entry from a stream: a class index and then a name-and-type
 * index, each an unsigned big-endian 16-bit value (0 to 65535). The stream must sit just past the
 * tag byte, which the caller supplies.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import multime.MultiME;

/**
 * A field, method or interface method reference: a class index and a name-and-type index.
 */
public class DataTag extends Tag {

    public int classIndex;
    public int nameAndTypeIndex;

    static {
        MultiME.classLoaded("ey");
    }

    public DataTag(byte tag, DataInputStream in) throws IOException {
        super(tag);
        // The class index comes first in the entry, so the two reads must stay in this order.
        classIndex = in.readUnsignedShort();
        nameAndTypeIndex = in.readUnsignedShort();
    }

    public String toString() {
        return super.toString() + "(class_index = " + classIndex + ", name_and_type_index = " + nameAndTypeIndex + ")";
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ey");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
