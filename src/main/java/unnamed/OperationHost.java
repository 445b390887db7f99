package unnamed;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;
import multime.misc.PublicKeys;

// Base canvas whose key events are routed through MultiME
public abstract class OperationHost extends Canvas implements PublicKeys {
	// Registers the class with MultiME
	static {
		MultiME.classLoaded("by");
	}
	
	/**
	 * Subclasses supply release; nothing in this class calls it.
	 */
	abstract public void release();
	
	// Registers the class with MultiME
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("by");
	}
	
 	/**@Override*/ public void keyPressed(int keyCode) {
		// Key events are handed to MultiME instead of being handled here. The empty __key methods
		// exist so subclasses can override them.
		MultiME.globalKeyPressed(this, keyCode);		
	}
	// Just a placeholder
 	public void __keyPressed(int keyCode) {
	}
	
 	/**@Override*/ public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);		
	}
	// Just a placeholder
 	public void __keyRepeated(int keyCode) {
	}
	
 	/**@Override*/ public void keyReleased(int keyCode) {
		MultiME.globalKeyReleased(this, keyCode);		
	}
	// Just a placeholder
 	public void __keyReleased(int keyCode) {
	}
	
	public static void staticSuperCleaningRoutine() {
	}
}
