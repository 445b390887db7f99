/*
 * Runs ImageCanvas.runAnimation on its own thread. If the loop throws, it clears the canvas's
 * running and stopRequested flags itself, so the stop handshake in waitForStop still ends.
 */
package unnamed;

import multime.MultiME;

public final class AnimationThread extends Thread { 
 
   static { MultiME.classLoaded( "bl" ); } 
	
	private final ImageCanvas canvas; 

	public AnimationThread( ImageCanvas canvas ) {
		this.canvas = canvas;
	}
	
	public final void run() {
		try {
			canvas.runAnimation(); 
		} catch( Exception ex ) { 
			// A dead loop must not leave waitForStop waiting.
			canvas.running = false;
			canvas.stopRequested = false;
		}
	}
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "bl" );
	}
	
	public static void staticSuperCleaningRoutine() {
	}
	
}
