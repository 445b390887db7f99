/*
 * A two-item menu shown over an OperationHost screen. Back returns to that screen, the proceed
 * item releases the host and leaves for the browser, and the info item shows an alert that returns
 * to the host.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

public final class FileListScreen extends List implements CommandListener {
    public OperationHost parent;

    static {
        MultiME.classLoaded("ar");
    }

    public FileListScreen(OperationHost parent) {
        // Type 3 is List.IMPLICIT, so picking an item calls commandAction directly.
        super("", 3);
        this.parent = parent;
        try {
            initMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMenu() throws Exception {
        setCommandListener(this);
        append(Strings.itemProceed, null);
        append(Strings.itemInfo, null);
        addCommand(new Command(Strings.backLabel, 2, 1));
    }

    @Override // javax.microedition.lcdui.CommandListener
    public final void commandAction(Command command, Displayable displayable) {
        // When the preview hook returns true, the command counts as handled and nothing else runs.
        if (MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }
        // The selected item is read before the command type is checked; the list always holds the
        // two items that initMenu appends.
        String string = getString(getSelectedIndex());
        // Type 2 is Command.BACK.
        if (command.getCommandType() == 2) {
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this.parent);
            return;
        }
        if (string.equals(Strings.itemProceed)) {
            this.parent.release();
            // Cleared after release, so this screen no longer refers to the released host.
            this.parent = null;
            Alerts.exitToBrowser();
        } else if (string.equals(Strings.itemInfo)) {
            Alerts.show(Strings.itemInfo, Strings.infoText, this.parent);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ar");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
