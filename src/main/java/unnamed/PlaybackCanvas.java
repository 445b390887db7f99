package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

// Contains the media player, the outer canvas and some other routines
public final class PlaybackCanvas extends Canvas implements PlayerListener, PublicKeys {
	// Reference to the browser screen
	public FileBrowser previousScreen = null;
	
	// Current playlist index
	public int currentIndex = 0;
	
	// Value read from the file store when playback starts
	public long fileSize = 0;
	
	// Vector of playlist items
	public Vector playlist;
	
	// True once the canvas size has been read and playback started
	public boolean initialized = false;
	
	// Canvas width and height
	public int canvasWidth = 0, canvasHeight = 0;
	
	// Media player and controls. Both are only valid after successful startPlayback()
	public Player videoPlayer = null;
	/**
	 * Both controls are null until startPlayback reaches them, and releasePlayer clears them
	 * again. getControl can also return null, so callers check before use.
	 */
	public VideoControl videoOverlay = null;
	public VolumeControl videoVolume = null;
	
	// The keepScreenOn thread if started
	public Thread keepScreenOnThread = null;
	
	// Video rotation, 0 = none, 1 = CW, 2 = CCW
	// Setting rotation resets the player
	public int rotation = Settings.screenRotation;
	
	// Saved media time for preserving playback position thru rotation and resizing
	public long savedMediaTime = 0;
	
	// True when the Nokia DeviceControl class is available
	public boolean isDeviceControlAvailable = Alerts.isClassAvailable("com.nokia.mid.ui.DeviceControl");
	
	// Set when leaving the canvas, stops the keepScreenOn thread
	public boolean stopped = false;
	
	// True means preserve aspect ratio whenever displaying video
	public boolean keepAspect = false;

	// Registers the class with MultiME
	static {
		MultiME.classLoaded("bt");
	}

	// Passing a previous screen to the constructor
	public PlaybackCanvas(FileBrowser prev, Vector list, int index) {
		playlist = list;
		currentIndex = index;
		previousScreen = prev;
		setFullScreenMode(true);
	}
	
	// Turn the display backlight fully on
	private static void setLights() {
		DeviceControl.setLights(0, 100);
	}
	
	// Main canvas paint routine
	public final void paint(Graphics g) {
		// Very hacky wait for initialization
		if (!initialized) {
			// The flag is set before startPlayback so a repaint during startup cannot start a
			// second player. Width and height are read only here and never refreshed.
			initialized = true;
			canvasWidth = getWidth();
			canvasHeight = getHeight();
			// Init and start playback
			startPlayback();
		}
		// Clear background
		g.setColor(0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		
		// Simple lines of text
		if (Settings.infoOverlay > 0) {
			// infoOverlay cycles 0, 1, 2 with key '1'. At 1 only the file name is drawn; at 2 the
			// size line is added below it.
			String line = Alerts.fileName(Alerts.pathAt(playlist, currentIndex));
			FileBrowser.messages.drawText(g, line, 0, 0, 0, 0x808080, null);
		}
		
		if (Settings.infoOverlay > 1) {
			String line = Alerts.formatSize(fileSize, false);
			FileBrowser.messages.drawText(g, line, 0, FileBrowser.messages.lineHeight, 0, 0x808080, null);
		}
		
		// Mark symbol if currently playing is marked
		if (((MediaEntry) playlist.elementAt(currentIndex)).marked && previousScreen.markerIcon != null)
			g.drawImage(previousScreen.markerIcon, Alerts.screenWidth(this) - previousScreen.markerIcon.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
	}
	
	// Release player and start playback of the current file
	private void startPlayback() {
		// Rotation 1 maps to 5 and rotation 2 to 6. The value is shifted into bits 4 and up of the
		// display mode, e.g. 5 << 4 = 0x50.
		int newRotation = 0;
		
		// Release old player if it exists
		releasePlayer();
		
		// The path is used for both the file store lookup and the player URL.
		String currentFile = Alerts.pathAt(playlist, currentIndex);
		
		// Any Exception or Error below is shown as an alert. Fields set before the failure keep
		// their values.
		try {
			// Rotation flags for the display mode
			if (rotation == 1) newRotation = 5;
			else if (rotation == 2) newRotation = 6;
			
			// Read the value from the file store
			fileSize = 0;
			FileHandle fs = new FileHandle();
			
			try {
				fs.open(currentFile, 1);
				// The size stays 0 when the store has no data or throws. The int cast wraps sizes
				// above Integer.MAX_VALUE.
				if (fs.exists()) fileSize = (int) fs.fileSize();
				fs.close();
			} catch (Exception ex) {
				try {
					fs.close();
				} catch (Exception ex2) {
				}
			}
			
			// Try the file:/ URL first
			try {
				videoPlayer = Manager.createPlayer("file:/" + currentFile);
			} catch (Exception flexError) {
			}
			
			// Try using the file:// variant if previous method failed
			if (videoPlayer == null) videoPlayer = Manager.createPlayer("file://" + currentFile);
			
			// Initialize player
			videoPlayer.realize();
			// The player must be realized before getControl below. Unsupported files throw here
			// and end in the outer catch.
			videoPlayer.prefetch();
			
			// Get video overlay control
			videoOverlay = (VideoControl) videoPlayer.getControl("VideoControl");
			
			if (videoOverlay != null) {
				// Compute initial width and height of the video overlay
				int vw = videoOverlay.getSourceWidth();
				int vh = videoOverlay.getSourceHeight();
				
				// Rotation 1 or 2 swaps the dimensions, so a 320x240 source is laid out as 240x320.
				if (rotation != 0) {
					vh = videoOverlay.getSourceWidth();
					vw = videoOverlay.getSourceHeight();
				}
				
				if (keepAspect) {
					// Fit to the canvas width first, then to the height if too tall. Example:
					// canvas 240x320 and video 180x320 give 240*320/180 = 426 > 320, so the size
					// becomes 180x320. Without keepAspect the source size is used unscaled.
					int newHeight = canvasWidth * vh / vw;
					int newWidth = canvasWidth;
					
					if (newHeight > canvasHeight) {
						newWidth = vw * canvasHeight / vh;
						newHeight = canvasHeight;
					}
					vw = newWidth;
					vh = newHeight;
				}
				
				// Initialize direct video mode with optional rotation
				videoOverlay.initDisplayMode(VideoControl.USE_DIRECT_VIDEO | (FileBrowser.featureEnabled ? newRotation << 4 : 0),
						this);
				
				// Exit fullscreen and scale with new values
				videoOverlay.setDisplayFullScreen(false);
				videoOverlay.setDisplaySize(vw, vh);
				// Centers the video: (240 - 180) / 2 = 30. The offset goes negative when the video
				// is larger than the canvas.
				videoOverlay.setDisplayLocation((canvasWidth - vw) / 2, (canvasHeight - vh) / 2);
				videoOverlay.setVisible(true);
			}
			
			// Get volume control
			videoVolume = (VolumeControl) videoPlayer.getControl("VolumeControl");
			
			// Start playback and set volume level if volume control is available
			videoPlayer.addPlayerListener(this);
			// The listener is added before start so END_OF_MEDIA of this player reaches
			// playerUpdate.
			videoPlayer.start();
			if (videoVolume != null) videoVolume.setLevel(Settings.volume);
			// savedMediaTime is nonzero only when a resize or rotation kept it. Any path through
			// releasePlayer zeroes it.
			if (savedMediaTime > 0) videoPlayer.setMediaTime(savedMediaTime);
			
			// Keep screen on
			if (FileBrowser.featureEnabled && keepScreenOnThread == null) {
				// At most one keep-awake thread per canvas. Once stopped is set it ends and is not
				// restarted, since the field stays non-null.
				keepScreenOnThread = new KeepAwakeThread(this);
				keepScreenOnThread.start();
			}
		} catch (Exception error) {
			Alerts.show(Strings.errorTitle, error.toString(), this);
		} catch (Error error) {
			Alerts.show(Strings.errorTitle, error.toString(), this);
		}
	}
	
	// Release player
	private void releasePlayer() {
		if (videoPlayer != null) {
			try {
				videoPlayer.close();
			} catch (Exception ignored) {
			}
			
			videoOverlay = null;
			videoVolume = null;
			videoPlayer = null;
			// Zeroing here makes a new file start from the beginning.
			savedMediaTime = 0;
			System.gc();
		}
	}
	
	// Keep the backlight on
	// Called in a separate thread
	// DeviceControl is used when the Nokia API is available
	public final void keepScreenAwake() {
		try {
			// Background thread for keeping screen alive
			while (!stopped) {
				// Every 14 secs
				for (int i = 0; i < 14; i++) {
					// Sleeping in one-second steps lets a set stopped flag end the thread within
					// about a second. The light is refreshed every 14 seconds.
					Thread.sleep(1000);
					if (stopped) return;
				}
				
				// Reset idle timer
				if (isDeviceControlAvailable) {
					// The Nokia call is made only when the class was found at construction.
					setLights();
				} else {
					// Flash the backlight to keep the screen on
					FakeDisplay.getDisplay(MiniCommander.instance).flashBacklight(1);
				}
			}
		} catch (Exception ignored) {
		}
	}
	
	// Seek relative to the current position, delta in microseconds
	private void seekBy(int delta) {
		// Ignore if player is not available
		if (videoPlayer == null || delta == 0) return;
		
		try {
			// Read details
			long oldMediaTime = videoPlayer.getMediaTime();
			long mediaLength = videoPlayer.getDuration();
			
			// Skip seeking on failure
			if (oldMediaTime != -1 && mediaLength != -1) {
				// Seek a time of the relative position
				long newMediaTime = oldMediaTime + delta;
				
				// Backward seeks clamp at 0; a forward seek at or past the end is dropped.
				// Example: at 58 s of 60 s, +5 s does nothing.
				if (delta < 0) {
					if (newMediaTime < 0) newMediaTime = 0;
				} else {
					if (newMediaTime >= mediaLength) {
						return;
					}
				}
				
				// Now set media time
				videoPlayer.setMediaTime(newMediaTime);
			}
		} catch (Exception ignored) {
		}
		
		// Update status line with new details
		repaint();
	}
	
	// Seek to an absolute position in microseconds
	public final void seekTo(long location) {
		// A location of 0 returns without seeking.
		if (videoPlayer == null || location == 0) return;
		
		try {
			// Read details
			long oldMediaTime = videoPlayer.getMediaTime();
			long mediaLength = videoPlayer.getDuration();
			
			// Skip seeking on failure
			if (oldMediaTime != -1 && mediaLength != -1) {
				// Targets at or past the media length are ignored.
				if (location >= mediaLength) return;
				
				// Now set media time
				videoPlayer.setMediaTime(location);
			}
		} catch (Exception ignored) {
		}
		
		// Update the screen
		repaint();
	}

	/**@Override*/public void keyReleased(int keyCode) {
		MultiME.globalKeyReleased(this, keyCode);		
	}
	/**@Override*/public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);		
	}
	
	public void __keyReleased(int keyCode) {
		String keyLabel = Alerts.keyName(Alerts.systemKey(this, keyCode));
		
		if (keyLabel.equals("BACK")) {
			// Release player and exit
			if (videoPlayer != null) {
				try {
					videoPlayer.close();
				} catch (Exception ignored) {
				}
			}
			
			// This stops keepScreenOn thread
			stopped = true;
			
			// Open selected file in the file browser
			// Update selection to the file
			previousScreen.openFile(Alerts.pathAt(playlist, currentIndex));
			
			// Show the file browser
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(previousScreen);
		}
	}
	
	// Handle key presses: exit, menu, seeking, volume, rotation, playlist navigation and pause
	public void __keyPressed(int keyCode) {
		// The game action comes from the raw key code; digits and labels use the normalized code.
		int action = Alerts.mapGameAction(getGameAction(keyCode));
		keyCode = Alerts.mapKeyCode(keyCode);
		String keyLabel = Alerts.keyName(Alerts.systemKey(this, keyCode));
		MediaEntry entry;
		
		if (keyLabel.equals("SOFT1") || keyLabel.equals("BACK")) {
			// Release player and exit
			if (videoPlayer != null) {
				try {
					videoPlayer.close();
				} catch (Exception ignored) {
				}
			}
			
			// This stops keepScreenOn thread
			stopped = true;
			
			// Open selected file in the file browser
			// Update selection to the file
			previousScreen.openFile(Alerts.pathAt(playlist, currentIndex));
			
			// Show the file browser
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(previousScreen);
		} else if (keyLabel.equals("SOFT2") || keyLabel.equals("SOFT3")) {
			MenuScreen menuScreen = new MenuScreen(this);
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(menuScreen);
		} else if (keyCode == '1') {
			Settings.infoOverlay++;
			if (Settings.infoOverlay > 2) Settings.infoOverlay = 0;
			repaint();
		} else if (keyCode == '3') {
			try {
				// Resize screen
				keepAspect = !keepAspect;
				videoPlayer.stop();
				// The position is read after stop so it does not move before the new player
				// resumes there.
				savedMediaTime = videoPlayer.getMediaTime();
				videoPlayer.close();
				// Clearing the reference first keeps releasePlayer from zeroing savedMediaTime, so
				// startPlayback resumes at the saved position.
				videoPlayer = null;
				startPlayback();
			} catch (Exception error) {
				Alerts.show(Strings.errorTitle, error.toString(), this);
			}
		} else if (keyCode == '0') {
			entry = (MediaEntry) playlist.elementAt(currentIndex);
			entry.marked = !entry.marked;
			repaint();
		} else if (keyCode == '6') {
			// Seek 5 seconds ahead
			seekBy(5000000);
		} else if (keyCode == '4') {
			// Seek 5 seconds back
			seekBy(-5000000);
		} else if (keyCode == '2') {
			// Seek 10 seconds ahead
			seekBy(10000000);
		} else if (keyCode == '8') {
			// Seek 10 seconds back
			seekBy(-10000000);
		} else if (keyCode == '#') {
			if (videoVolume != null) {
				Settings.volume += 10;
				// Volume moves in steps of 10 within 0..100. It is kept in Settings and reapplied
				// by the next startPlayback.
				if (Settings.volume > 100) Settings.volume = 100;
				videoVolume.setLevel(Settings.volume);
				repaint();
			}
		} else if (keyCode == '*') {
			if (videoVolume != null) {
				Settings.volume -= 10;
				if (Settings.volume < 0) Settings.volume = 0;
				videoVolume.setLevel(Settings.volume);
				repaint();
			}
		} else if (action == RIGHT) {
			// Rotate clockwise if supported
			if (FileBrowser.featureEnabled) try {
				rotation++;
				// RIGHT cycles 0, 1, 2, 0; LEFT cycles 0, 2, 1, 0.
				if (rotation == 3) rotation = 0;
				videoPlayer.stop();
				savedMediaTime = videoPlayer.getMediaTime();
				videoPlayer.close();
				// Nulling the player keeps savedMediaTime through startPlayback.
				videoPlayer = null;
				startPlayback();
			} catch (Exception error) {
				Alerts.show(Strings.errorTitle, error.toString(), this);
			}
		} else if (action == LEFT) {
			// Rotate counter clockwise if supported
			if (FileBrowser.featureEnabled) try {
				rotation--;
				if (rotation < 0) rotation = 2;
				videoPlayer.stop();
				savedMediaTime = videoPlayer.getMediaTime();
				videoPlayer.close();
				videoPlayer = null;
				startPlayback();
			} catch (Exception error) {
				Alerts.show(Strings.errorTitle, error.toString(), this);
			}
		} else if (action == UP) {
			// Play previous file
			currentIndex--;
			// The index wraps both ways, and releasePlayer starts the new file at 0.
			if (currentIndex < 0) currentIndex = playlist.size() - 1;
			startPlayback();
			repaint();
		} else if (action == DOWN) {
			// Play next file
			currentIndex++;
			if (currentIndex >= playlist.size()) currentIndex = 0;
			startPlayback();
			repaint();
		} else if (action == FIRE || keyCode == '5') {
			// Toggle pause
			if (videoPlayer != null) {
				try {
					// Only a STARTED player is stopped; any other state calls start.
					if (videoPlayer.getState() == Player.STARTED) videoPlayer.stop();
					else videoPlayer.start();
				} catch (Exception ignored) {
				}
			}
			
			repaint();
		}
	}
	
	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}
	
	public void __keyRepeated(int keyCode) {
	}
	
	// Play the next file when the current one ends
	public final void playerUpdate(Player source, String event, Object eventData) {
		// The reference comparison relies on the player passing the PlayerListener constant
		// itself.
		if (event == PlayerListener.END_OF_MEDIA) {
			savedMediaTime = 0;
			currentIndex++;
			// After the last entry playback wraps to the first, so the playlist loops without end.
			if (currentIndex >= playlist.size()) currentIndex = 0;
			startPlayback();
		}
	}

	// Registers the class with MultiME
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bt");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
