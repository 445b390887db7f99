/*
 * Runs ImageCanvas.scrollLoop on its own thread with the canvas's current scrollState, so held pan
 * keys repeat while the key handlers stay free; exceptions end it silently.
 */
package unnamed;

import multime.MultiME;

public final class ScrollThread extends Thread { 
	
	static { MultiME.classLoaded( "y" ); }
	
	private final ImageCanvas canvas; 
	
	public ScrollThread( ImageCanvas canvas ) {
		this.canvas = canvas;
	}
	
	public final void run() {
		try {
			canvas.scrollLoop( canvas.scrollState ); 
		} catch( Exception ex ) { 
				
		}
	}
	
	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "y" );
	}
	
	public static void staticSuperCleaningRoutine() {
	}
	
}
