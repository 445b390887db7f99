package harness;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts a MIDlet in MicroEmulator with no window (as org.microemu.app.Headless does, with JSR-75 on and
 * record stores in files under user.home, so they outlive a restart), and drives it the way a user does:
 * the current screen, its commands, the keys. Every action waits until the MIDlet's event thread has
 * handled it.
 */
public final class Phone {

    private Phone() {
    }

    /**
     * Ends the MIDlet still running, as the phone's application manager does, then deletes this test run's
     * files and record stores (the home folder's .microemulator).
     */
    public static void wipe() {
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        // A MIDlet that has already ended is not destroyed again.
        if (running != null && !destroyed(running)) {
            try {
                MIDletBridge.getMIDletAccess(running).destroyApp(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Removing this folder clears both the JSR-75 roots and the file-based record stores.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file, so children go first and the folder itself last.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** A JSR-75 root folder of this test run ("c" is the root "c/", URL file:///c/). */
    public static File root(String name) {
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/" + name);
        dir.mkdirs();
        return dir;
    }

    public static MIDlet start(String midletClass) {
        return start(midletClass, true);
    }

    /** Starts the MIDlet; with files false on a phone without JSR-75 file connections. */
    public static MIDlet start(String midletClass, boolean files) {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public java.io.InputStream getResourceAsStream(String name) {
                // Resources come from the current MIDlet's class, so the MIDlet must be running
                // when they are read.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // No platform request is ever served.
                return false;
            }
        };
        List<String> params = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "file",
                "--impl", "org.microemu.cldc.file.FileSystem", midletClass));
        if (!files) {
            // Indices 3 and 4 are "--impl" and the FileSystem class. Clearing the property as well
            // means the MIDlet sees no FileConnection version.
            params.subList(3, 5).clear();
            System.clearProperty("microedition.io.file.FileConnection.version");
        }
        Common emulator = new Common(context);
        emulator.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        // This waits until the start-up events, such as the first screen, have run before
        // returning.
        sync();
        return MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until every event queued so far on the MIDlet's event thread has run. */
    public static void sync() {
        // Twice: an event may itself queue one more (showing a screen queues the hiding of the one before).
        syncOnce();
        syncOnce();
    }

    private static void syncOnce() {
        final Object done = new Object();
        // This is an array so the anonymous Runnable can set it.
        final boolean[] ran = new boolean[1];
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // wait(100) polls so that a MIDlet ending meanwhile is noticed, because its event
            // thread would never run the Runnable. Otherwise the wait gives up after 60 s.
            long end = System.currentTimeMillis() + 60000;
            while (!ran[0] && System.currentTimeMillis() < end && !destroyed(midlet)) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // An ended MIDlet is not an error here. Only a live one that stayed silent is.
        if (!ran[0] && !destroyed(midlet)) {
            throw new IllegalStateException("the event thread did not answer");
        }
    }

    /** True once the MIDlet has ended (notifyDestroyed): its event thread answers no more. */
    public static boolean destroyed(MIDlet midlet) {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** The screen shown now. */
    public static Displayable current() {
        sync();
        return access().getCurrent();
    }

    /** Waits up to the given time for a screen of the given class (a worker thread may still be busy). */
    public static <T> T await(Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            // The screen is checked once more after the deadline before failing.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected a " + type.getName() + " on screen, found " + d);
            }
            pause(50);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The commands the current screen shows. */
    @SuppressWarnings("unchecked")
    public static Vector<Command> commands(Displayable d) {
        try {
            // getCommands is reached by reflection, and any failure becomes an
            // IllegalStateException.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector<Command>) m.invoke(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses the command with this label on the current screen, as a soft key does. */
    public static void command(String label) {
        Displayable d = current();
        // When labels repeat, the first matching command is pressed.
        for (Command c : commands(d)) {
            if (label.equals(c.getLabel())) {
                command(c, d);
                return;
            }
        }
        throw new AssertionError("no command \"" + label + "\" on " + d);
    }

    /**
     * Hands a command to the screen's listener on the event thread (also for List.SELECT_COMMAND). An
     * exception the listener throws is caught there, as a phone's event loop goes on after it, and thrown
     * here.
     */
    public static void command(final Command c, final Displayable d) {
        // This array carries the listener's exception from the event thread back to the caller.
        final RuntimeException[] thrown = new RuntimeException[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    access().commandAction(c, d);
                } catch (RuntimeException e) {
                    thrown[0] = e;
                }
            }
        });
        // sync runs after the queued command, so thrown[0] is set by the time it is checked.
        sync();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    /** Presses and releases a key (a key code as Canvas gives it: '0'..'9', '*', '#', or a negative code). */
    public static void key(int keyCode) {
        DisplayAccess display = access(); // once: a key that ends the MIDlet leaves no access for the release
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        sync();
    }

    /**
     * Presses and releases a key as the window's keyboard does: through the device's input method, which gives
     * it to a text field holding the input focus rather than to the screen.
     */
    public static void type(char key) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        im.buttonPressed(null, key);
        im.buttonReleased(null, key);
        sync();
    }

    /** Presses a key and keeps it down until release (to watch what a held key does meanwhile). */
    public static void press(int keyCode) {
        access().keyPressed(keyCode);
        sync();
    }

    public static void release(int keyCode) {
        access().keyReleased(keyCode);
        sync();
    }

    /** Holds a key down until it repeats once, then releases it. */
    public static void hold(int keyCode) {
        access().keyPressed(keyCode);
        // Exactly one repeat comes between press and release.
        access().keyRepeated(keyCode);
        access().keyReleased(keyCode);
        sync();
    }

    /** How many pixels of the current screen, drawn by paint(), have this RGB colour. */
    public static int pixels(int color) {
        Image img = paint();
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        int n = 0;
        for (int p : px) {
            // The alpha byte is ignored, so color is 0xRRGGBB.
            if ((p & 0xFFFFFF) == color) n++;
        }
        return n;
    }

    /** Draws the current screen into an image of the device's size, as the phone would show it. */
    public static Image paint() {
        Displayable d = current();
        // If the screen reports no size yet, 176 x 220 is used.
        Image img = Image.createImage(d.getWidth() > 0 ? d.getWidth() : 176, d.getHeight() > 0 ? d.getHeight() : 220);
        access().paint(img.getGraphics());
        return img;
    }
}
