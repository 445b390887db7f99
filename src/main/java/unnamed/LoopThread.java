/*
 * Thread that runs one GameScreen's repeat loop, passing the screen's loopControl as it is read
 * when run starts.
 */
package unnamed;

import multime.MultiME;

public final class LoopThread extends Thread {

	private final GameScreen screen;

	static {
		MultiME.classLoaded("ce");
	}

	public LoopThread(GameScreen cont) {
		screen = cont;
	}

	public final void run() {
		try {
			GameScreen.executeLoop(screen, screen.self, screen.loopControl);
			return;
		} catch (Exception ignored) {
			return;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ce");
	}

	public static void staticSuperCleaningRoutine() {
	}

}
