/*
 * Lets the user type a playback position as hours, minutes and seconds, and seeks the player of
 * one of two PlaybackCanvas objects to it. The constructor reads the chosen canvas's player. When
 * that player is started, it fills the fields with the current time and appends the total
 * duration. The Seek command parses the fields, converts them to microseconds, and calls seekTo
 * only if the player is still started. Back, or a finished seek, returns the display to that
 * canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import multime.FakeDisplay;
import multime.MultiME;

public final class SeekForm extends Form implements CommandListener {

	public PlaybackCanvas source = null;

	public PlaybackCanvas altSource = null;

	/**
	 * Constraint 5 is TextField.DECIMAL, so a fractional entry can be typed; parseInt later
	 * rejects it.
	 */
	public TextField hoursField = new TextField(Strings.hoursLabel, "0", 3, 5);

	public TextField minutesField = new TextField(Strings.minutesLabel, "0", 2, 5);

	public TextField secondsField = new TextField(Strings.secondsLabel, "0", 2, 5);

	public Player player = null;

	static {
		MultiME.classLoaded("cb");
	}

	public SeekForm(PlaybackCanvas source, PlaybackCanvas altSource) {
		super(Strings.seekLabel);

		this.source = source;
		this.altSource = altSource;

		try {
			showPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPosition() throws Exception {
		setCommandListener(this);

		// source takes precedence; altSource is read only when source is null, so one of the
		// two must be non-null.
		player = (this.source != null ?
					this.source.videoPlayer
						: altSource.videoPlayer);

		if (player != null && player.getState() == Player.STARTED) {
			// Player times are in microseconds. For example, 3725 seconds splits into 1 hour, 2
			// minutes and 5 seconds.
			long mediaTime = player.getMediaTime() / 1000000;

			if (mediaTime != -1) {
				long hours = (mediaTime / 60) / 60;
				long minutes = (mediaTime / 60) % 60;
				long secs = mediaTime % 60;

				hoursField.setString(String.valueOf(hours));
				minutesField.setString(String.valueOf(minutes));
				secondsField.setString(String.valueOf(secs));

				// The duration is split the same way and shown as a text line above the fields.
				mediaTime = player.getDuration() / 1000000;

				hours = (mediaTime / 60) / 60;
				minutes = (mediaTime / 60) % 60;
				secs = mediaTime % 60;

				append(Strings.durationLabel +
				       Alerts.pad(hours,
				                  1) + ":" +
				       Alerts.pad(minutes,
				                  2) + ":" +
				       Alerts.pad(secs,
				                  2) + "\n");
			}
		}

		append(hoursField);
		append(minutesField);
		append(secondsField);

		addCommand(new Command(Strings.seekLabel,
		                         Command.SCREEN,
		                         1));
		addCommand(new Command(Strings.cancel,
		                         Command.BACK,
		                         1));
	}

	public final void commandAction(Command c, Displayable d) {
		if (multime.MultiME.previewCommandAction(this,
		                                              c,
		                                              d)) {
			return;
		}

		// Chosen by the same rule as in the constructor, so the display returns to the canvas
		// whose player was read.
		Canvas resumeDisplay = (source != null ?
					source
						: altSource);

		if (c.getCommandType() != Command.BACK) {
			// Commands that are neither Back nor labelled as Seek leave the form shown.
			if (!c.getLabel().equals(Strings.seekLabel)) return;

			// An empty or non-whole field is shown as an error before any seek, and the form stays.
			long hours, minutes, secs;
			try {
				hours = Integer.parseInt(hoursField.getString());
				minutes = Integer.parseInt(minutesField.getString());
				secs = Integer.parseInt(secondsField.getString());
			} catch (NumberFormatException e) {
				Alerts.show(Strings.errorTitle, e.toString(), this);
				return;
			}

			if (source != null) {
				if (source.videoPlayer != null &&
					source.videoPlayer.getState() == Player.STARTED) {
					// 1:02:05 gives 3725 seconds, so 3725000000 microseconds; the long fields keep
					// this from overflowing an int.
					source.seekTo((((hours * 60) + minutes) * 60 + secs) *
						1000000);
				}
			} else if (altSource.videoPlayer != null &&
					altSource.videoPlayer.getState() == Player.STARTED) {
				altSource.seekTo((((hours * 60) + minutes) * 60 + secs) *
				    1000000);
			}
		}

		FakeDisplay
			.getDisplay(MiniCommander.instance)
				.setCurrent(resumeDisplay);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cb");
	}

	public static void staticSuperCleaningRoutine() {}
}
