/*
 * Wraps a single int read from a data stream as a tag built with type byte 3, and shows that count
 * in toString; its class-load hooks report a key to MultiME.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import multime.MultiME;

public final class ByteCountTag extends Tag {
    
    private ByteCountTag(int count) {
        super((byte) 3);
        bytes = count;
    }

    /**
     * DataInputStream.readInt reads four bytes big-endian, so a stream holding fewer throws
     * EOFException and no tag is made.
     */
    public ByteCountTag(DataInputStream dataInputStream) throws IOException {
        this(dataInputStream.readInt());
    }

    public final String toString() {
        return super.toString() + "(bytes = " + bytes + ")";
    }

    public int bytes;

    static {
        MultiME.classLoaded("em");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("em");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
