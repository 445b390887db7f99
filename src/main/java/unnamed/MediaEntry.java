package unnamed;

import multime.MultiME;

// A playlist entry
public final class MediaEntry {
	public int sortIndex = 0;
	
	// Is this entry marked?
	public boolean marked = false;
	
	public boolean flagged = false;
	
	public String path = "";
	/**
	 * -1 until a length is set; position starts at 0.
	 */
	public long length = -1;
	public long position = 0;
	
	// Registers the class with MultiME
	static {
		MultiME.classLoaded("bz");
	}
	
	// Registers the class with MultiME
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bz");
	}
	
	public static void staticSuperCleaningRoutine() {
	}
}
