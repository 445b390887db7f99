/*
 * Shows one message under a title, with a Back command that returns the display to the linked
 * Displayable.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import multime.FakeDisplay;
import multime.MultiME;

public final class MessageForm extends Form implements CommandListener {
	public Displayable linked;

	static {
		MultiME.classLoaded("ck");
	}

	public MessageForm(String title, String message,
	                             Displayable linked) {
		super(title);
		this.linked = linked;

		// A construction failure is printed and the form is kept.
		try {
			setCommandListener(this);

			addCommand(new Command(Strings.backLabel,
			                         Command.BACK, 1));

			append(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void commandAction(Command c,
	                                       Displayable d) {
		// When MultiME's preview takes the command, nothing else happens.
		if (multime.MultiME.previewCommandAction(this,
		                                              c, d)) {
			return;
		}

		// Any command other than Back is ignored.
		if (c.getCommandType() != Command.BACK)
			return;

		FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(linked);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ck");
	}

	public static void staticSuperCleaningRoutine() {}
}
