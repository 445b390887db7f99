/*
 * Asks for a name in one text field and, on OK, opens a PathScreen for the active panel's path
 * joined with the trimmed name; Back returns to the file browser. Errors in either step are shown
 * as alerts and nothing is thrown out of the form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.MultiME;

public final class NameInputForm extends Form implements CommandListener {
  public FileBrowser app;

  public TextField nameField;

  static {
    MultiME.classLoaded("r");
  }

  public NameInputForm(FileBrowser main) {
    super(Strings.inputTitle);
    app = main;
    try {
      // A failure while building is only printed, so the form may be shown incomplete.
      buildForm();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void buildForm() throws Exception {
    setCommandListener(this);
    // This only shows an alert. The form is still built and shown when the active panel's path is
    // empty.
    if(app.panels[app.activePanel].path.length() == 0)
      Alerts.show(Strings.errorTitle, Strings.emptyPathMessage, app);
    // Accepts up to 255 characters; constraint 0 allows any text.
    nameField = new TextField(Strings.nameLabel, "", 255, 0);
    append(nameField);

    addCommand(new Command(Strings.backLabel, Command.BACK,1));
    addCommand(new Command(Strings.ok, Command.OK, 1));

    setCommandListener(this);
  }

  /**
   * When MultiME.previewCommandAction returns true the command counts as handled and nothing below
   * runs.
   */
  public final void commandAction(Command c, Displayable d) {if (!MultiME.previewCommandAction(this, c, d)) {
    if (c.getCommandType() == Command.BACK) {
      FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(app);
      return;
    } else if (c.getLabel().equals(Strings.ok)) {

      String pathName = nameField.getString().trim();
      try {
        // An empty or all-blank name goes to the outer catch, whose alert returns to whatever
        // screen is current.
        if (pathName.length() == 0)
          throw new Exception(Strings.emptyNameMessage);
          try {
            // The name is appended directly to the panel path with no separator inserted.
            String fullName = app.panels[app.activePanel].path + pathName;
            PathScreen pathScreen = new PathScreen(app, fullName, 1);
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(pathScreen);
          } catch (Exception f) {
            // A failure opening the screen shows an alert that returns to this form so the name
            // can be edited.
            Alerts.show(Strings.errorTitle, f.getMessage(), this);
          }
      } catch (Exception f) {
        Alerts.show(Strings.errorTitle, f.getMessage(), FakeDisplay.getDisplay(MiniCommander.instance).getCurrent());
      }
    }
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("r");
  }

  public static void staticSuperCleaningRoutine() {}
}
