/*
 * Shows a given Vector of path strings as an unsorted list with a marker icon. On selection it
 * points the file browser's active panel at the item's parent directory, selects the item there
 * and switches the display back to the browser. Key presses, repeats and releases go first to the
 * MultiME global handlers; the underscore-prefixed methods reach the superclass handling.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class ListBrowser
				extends ListCanvas
				implements PublicKeys {
	public Vector items;

	static {
		MultiME.classLoaded("cd");
	}

	public ListBrowser(FileBrowser
		                       parent,
		                   Image markerIcon,
			 Vector items) {
		this.browser = parent;
		icon = markerIcon;
		this.items = items;

		// An init failure is only printed, so the object is still built.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void populateList() {
		itemList = new ItemList(this, FileBrowser.itemFont, FileBrowser.itemIcons);
		itemList.sorted = false;
		viewType = 2;
		state = 1;

		// Each element must be a String, or the cast fails.
		for (int a = 0; a < items.size(); a++) {
			itemList.setItem(a, (String) items.elementAt(a));
		}

		repaint();
	}

	public final void onItemSelected(int index,
	                                    String t) {
		String path = Alerts.parentOf(t);

		// A trailing slash marks a directory, whose parent comes from parentOfDirectory instead.
		if (t.endsWith("/")) {
			path = Alerts.parentOfDirectory(t);
		}

		// The root path is stored as an empty string.
		if (path.equals("/")) {
			path = "";
		}

		browser.panels[browser.activePanel]
			.path = path;

		// The panel is cleared before the item is selected and the panel refreshed.
		browser.panels[browser.activePanel]
			.clear();

		browser.panels[browser.activePanel]
			.select(t);

		browser.panels[browser.activePanel]
			.refresh();

		browser.showPanel(browser.activePanel);

		browser.repaint();

		FakeDisplay
			.getDisplay(MiniCommander.instance)
				.setCurrent(browser);
	}

    public void keyPressed(int keyCode){
        MultiME.globalKeyPressed(this, keyCode);
    }
    public void __keyPressed(int keyCode){
        super .__keyPressed(keyCode);
    }
    public void keyRepeated(int keyCode){
        MultiME.globalKeyRepeated(this, keyCode);
    }
    public void __keyRepeated(int keyCode){
        super .__keyRepeated(keyCode);
    }
    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }
    public void __keyReleased(int keyCode) {
        super .__keyReleased(keyCode);
    }
    static public void staticClinitSuperClone(){
        MultiME.classLoaded("cd");
    }
    public static void staticSuperCleaningRoutine() {}
}
