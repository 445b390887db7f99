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
     * MicroEmulator's setCurrent(Alert, Displayable) shows the alert at once, before the screens asked for earlier,
     * and never hides the screen shown (a form's text field goes on taking the keys). Its setCurrent(Displayable)
     * queues the change, hides the screen shown, and brings an alert back to the screen before it: so next is set,
     * then the alert, in the order the calls ask.
     */
    public void setCurrent(Alert alert, Displayable next) {
        Display display = Display.getDisplay(midlet);
        display.setCurrent(next);
        display.setCurrent(alert);
    }

    public Displayable getCurrent() {
        return Display.getDisplay(midlet).getCurrent();
    }

    public boolean flashBacklight(int duration) {
        return Display.getDisplay(midlet).flashBacklight(duration);
    }
}
