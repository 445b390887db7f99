/*
 * Loads and saves six int settings of the hex editor in record 1 of the record store pellarel_2.
 * The constructor reads them, keeping its defaults when the store is empty or a read fails, and
 * copies them into FileEditorCanvas and pellarel_2 statics. saveSettings writes the same six ints.
 * The read and write orders must match: text colour, background, size index, style index, then the
 * two flags.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import multime.MultiME;
import pellarel.pellarel_2;

/**
 * The hex editor's settings store (not a disassembler, despite the name): colours, font and the
 * two Extras flags, kept in record 1 of one record store.
 */
public final class Disassembler {

    private static final String STORE = "pellarel_2";

    static {
        MultiME.classLoaded("ep");
    }

    /** Loads the saved settings into the editor's statics; dark text on white when none are saved. */
    public Disassembler() {
        int textColor = 0x000000;
        int backgroundColor = 0xFFFFFF;
        int sizeIndex = 0;
        int styleIndex = 2;
        int translateFlag = 0;
        int transliterateFlag = 0;
        try {
            RecordStore rs = MultiME.openRecordStore(STORE, true, "ep");
            // An empty store keeps the defaults; a read that fails partway keeps the fields read
            // before it.
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                textColor = in.readInt();
                backgroundColor = in.readInt();
                sizeIndex = in.readInt();
                styleIndex = in.readInt();
                translateFlag = in.readInt();
                transliterateFlag = in.readInt();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            MultiME.out.println(e);
        }
        FileEditorCanvas.textColor = textColor;
        FileEditorCanvas.backgroundColor = backgroundColor;
        pellarel_2.fontSizeIndex = sizeIndex;
        pellarel_2.fontStyleIndex = styleIndex;
        // The size and style indices pick entries from pellarel_2's tables. This is outside the
        // try, so an index outside those arrays throws from the constructor; the default style 2
        // is the third entry.
        FileEditorCanvas.fontSize = pellarel_2.fontSizes[sizeIndex];
        FileEditorCanvas.fontStyle = pellarel_2.fontStyles[styleIndex];
        // Flags are stored as ints; any nonzero value counts as true.
        pellarel_2.extraFlags[0] = translateFlag != 0;
        pellarel_2.extraFlags[1] = transliterateFlag != 0;
    }

    public static void saveSettings(int textColor, int backgroundColor, int sizeIndex, int styleIndex, int translateFlag, int transliterateFlag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(textColor);
            out.writeInt(backgroundColor);
            out.writeInt(sizeIndex);
            out.writeInt(styleIndex);
            out.writeInt(translateFlag);
            out.writeInt(transliterateFlag);
            // 24 bytes: six big-endian ints.
            byte[] record = bytes.toByteArray();
            RecordStore rs = MultiME.openRecordStore(STORE, true, "ep");
            // The first save adds the record, which gets id 1 in a new store; later saves
            // overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            MultiME.out.println(e);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ep");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
