/*
 * A form that collects a target name, a single-digit limit and an overwrite-or-skip choice. On OK
 * it stores the limit in Settings and starts a TransferThread, which calls the browser's
 * runTransfer with these fields. Cancel returns to the browser without changing anything.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.MultiME;

public final class TransferOptionsForm extends Form implements CommandListener {
    /**
     * Max size 1 with constraint 2 (TextField.NUMERIC) allows a single digit, matching the 0-9
     * label.
     */
    public TextField limitField = new TextField(new StringBuffer().append(Strings.limitLabel).append(" (0-9):").toString(), "9", 1, 2);
    public TextField nameField;
    /**
     * Type 1 is ChoiceGroup.EXCLUSIVE, so exactly one of overwrite and skip is selected.
     */
    public ChoiceGroup optionGroup = new ChoiceGroup(Strings.optionsLabel, 1);
    public FileBrowser browser;
    public String fileName;
    public boolean editable;
    public int limit;
    public boolean overwrite;

    static {
        MultiME.classLoaded("as");
    }

    public TransferOptionsForm(FileBrowser browser, String name, boolean editable) {
        super(Strings.transferTitle);
        this.browser = browser;
        this.fileName = name;
        this.editable = editable;
        try {
            initControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initControls() throws Exception {
        setCommandListener(this);
        this.optionGroup.append(Strings.optionOverwrite, null);
        this.optionGroup.append(Strings.optionSkip, null);
        this.optionGroup.setSelectedIndex(0, true);
        // Constraint 131072 is TextField.UNEDITABLE and applies when editable is false, so the
        // name is shown but cannot be changed.
        this.nameField = new TextField(Strings.nameLabel, "", 255, 0 | (this.editable ? 0 : 131072));
        // Settings.transferLimit must fit the one-digit field. A longer value makes setString
        // throw, and the constructor's catch then leaves the remaining controls unadded.
        this.limitField.setString(String.valueOf(Settings.transferLimit));
        append(this.nameField);
        append(this.limitField);
        append(this.optionGroup);
        this.nameField.setString(this.fileName);
        addCommand(new Command(Strings.cancel, Command.BACK, 1));
        addCommand(new Command(Strings.ok, Command.OK, 1));
    }

    @Override // javax.microedition.lcdui.CommandListener
    public final void commandAction(Command command, Displayable displayable) {
        if (MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }
        // Type 2 is Command.BACK and type 4 is Command.OK.
        if (command.getCommandType() == 2) {
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this.browser);
        } else if (command.getCommandType() == 4) {
            try {
                // The display goes back to the browser before parsing; if parsing fails, the error
                // alert is given this form instead.
                FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this.browser);
                // An empty field makes parseInt throw, so Settings and the fields below stay
                // unchanged and no thread starts.
                this.limit = Integer.parseInt(this.limitField.getString());
                Settings.transferLimit = this.limit;
                this.overwrite = this.optionGroup.isSelected(0);
                this.fileName = this.nameField.getString();
                // The transfer runs off the UI thread and reads fileName, limit, overwrite and
                // editable from this form.
                TransferThread worker = new TransferThread(this);
                worker.start();
            } catch (Exception ex) {
                Alerts.show("Error", ex.toString(), this);
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("as");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
