/*
 * Stand-in for the MultiME bundler's Display wrapper: it hands every call to the MIDlet's real Display.
 */
package multime;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class FakeDisplay {

    private final FakeMIDlet midlet;

    private FakeDisplay(FakeMIDlet midlet) {
        this.midlet = midlet;
    }

    public static FakeDisplay getDisplay(FakeMIDlet midlet) {
        return new FakeDisplay(midlet);
    }

    /** A null screen asks for the background: the MIDlet is paused, as a phone does when it hides it. */
    public void setCurrent(Displayable d) {
        if (d == null) {
            midlet.notifyPaused();
        }
        Display.getDisplay(midlet).setCurrent(d);
    }

    /**
     * The alert comes after the screens asked for before it, as on a phone: the host shows an alert at once
     * but another screen only in its turn on the event queue, so that screen would cover the alert.
     */
    public void setCurrent(final Alert alert, final Displayable next) {
        final Display display = Display.getDisplay(midlet);
        display.callSerially(new Runnable() {
            public void run() {
                display.setCurrent(alert, next);
            }
        });
    }

    public Displayable getCurrent() {
        return Display.getDisplay(midlet).getCurrent();
    }

    public boolean flashBacklight(int duration) {
        return Display.getDisplay(midlet).flashBacklight(duration);
    }
}
