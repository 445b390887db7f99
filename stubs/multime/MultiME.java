/*
 * Stand-in for the MultiME bundler's runtime class: the bundler that packs several MIDlets into one jar is
 * not rebuilt. These static helpers do what the bundled classes ask of it on a plain MIDP host.
 */
package multime;

import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.misc.PublicKeys;

public final class MultiME {

    /** Where the bundled classes print their diagnostics. */
    public static final PrintStream out = System.out;

    private MultiME() {
    }

    /** The bundler tracks class loading to restart MIDlets; nothing to track here. */
    public static void classLoaded(String id) {
    }

    /** The bundler's own switch commands are not rebuilt, so no command is taken before the MIDlet's. */
    public static boolean previewCommandAction(Object listener, Command c, Displayable d) {
        return false;
    }

    public static void globalKeyPressed(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyPressed(keyCode);
    }

    public static void globalKeyRepeated(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyRepeated(keyCode);
    }

    public static void globalKeyReleased(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyReleased(keyCode);
    }

    /** Each bundled MIDlet would get its own prefix; here the store names are used as they are. */
    public static RecordStore openRecordStore(String name, boolean create, String owner) throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String owner) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    public static Image createImage(String resource, String owner) throws IOException {
        return Image.createImage(resource);
    }
}
