package unnamed;

import multime.MultiME;

// Runs the keep-awake loop of the playback canvas
public final class KeepAwakeThread extends Thread {
	/**
	 * The canvas whose stopped flag ends this thread.
	 */
	private final PlaybackCanvas screen;
	
	// Registers the class with MultiME
	static {
		MultiME.classLoaded("ah");
	}
	
	// Constructor
	public KeepAwakeThread(PlaybackCanvas parent) {
		screen = parent;
	}
	
	// Background task
	final public void run() {
		try {
			// The thread ends when keepScreenAwake returns; exceptions are dropped.
			screen.keepScreenAwake();
		} catch (Exception ignored) {
		}
	}
	
	// Registers the class with MultiME
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ah");
	}
	
	public static void staticSuperCleaningRoutine() {
	}
}
