/*
 * Shows a menu over a background image on a full-screen canvas. Each paint draws into an
 * off-screen buffer, which is copied to the screen either upright or turned. A direction key press
 * stores its game action in the static state and starts a LoopThread, which repeats that menu move
 * until a key release sets state to 0 and raises the thread's flag. Releasing other keys confirms
 * the selected item, opens its submenu, or goes back one level; leaving the top level returns the
 * display to browser or fallbackCanvas. Subclasses supply initScreen and onMenuAction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public abstract class GameScreen extends Canvas implements PublicKeys {

	public FileBrowser browser = null; // Shown again when the menu is left
	public Canvas fallbackCanvas = null; // Return screen if browser is null
	public Image background;
	public int renderMode = 0; // 0: at the panel, 1: at the panel's cursor, 2: default position
	public int mode = 0; // 0: left/right move between menu levels
	public MenuManager menu = null; // Menu system
	private boolean bufferReady = false;
	public Image buffer;
	// Game action driving the key loop; 0 stops it
	public static int state;
	public GameScreen self = this;
	public Thread loopThread = null;
	/**
	 * Flag of the most recently started loop thread; a key release sets enabled on it.
	 */
	public FlaggedState loopControl = null;

	static {
		MultiME.classLoaded("f");
		state = 0;
	}

	public GameScreen() {
	}

	/**
	 * initScreen must assign menu, because menu.open runs right after it; paint also needs
	 * background.
	 */
	public final void startGame() throws Exception {
		setFullScreenMode(true);
		initScreen();
		menu.open();
	}


	public abstract void initScreen();

	public void paint(Graphics g) {
		final int angle;

		// The buffer is made only once, at the first paint, with the size background has at that
		// time.
		if (!bufferReady) {
			bufferReady = true;
			buffer = Image.createImage(background.getWidth(), background.getHeight());
		}
		buffer.getGraphics().drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (browser != null) {
			SpriteFrame currFrame = browser.panels[browser.activePanel];
			if (renderMode == 0) {
				menu.draw(buffer.getGraphics(), currFrame.x, 0);
			}
			else if (renderMode == 1) {
				// The menu's y follows the cursor's visible row; for example listY 20, lineHeight
				// 10, cursor 7 and scrollTop 5 give 20 + 10 × 2 = 40.
				menu.draw(buffer.getGraphics(), currFrame.listX + currFrame.x, currFrame.listY + FileBrowser.font.lineHeight * (currFrame.cursor - currFrame.scrollTop));
			}
			else if (renderMode == 2) {
				menu.draw(buffer.getGraphics(), -1, -1);
			}
		}
		else {
			if (renderMode == 0) {
				menu.draw(buffer.getGraphics(), 0, 0);
			}
			else if (renderMode == 1) {
				menu.draw(buffer.getGraphics(), background.getWidth(), 0);
			}
			else if (renderMode == 2) {
				menu.draw(buffer.getGraphics(), -1, -1);
			}
		}
		// Screen rotation: 0 draws as is, otherwise the buffer is turned
		// (with drawRegion: this host's Sprite loses its place when it is transformed)
		if (Settings.screenRotation != 0) {
			// Value 1 turns the buffer by 90 degrees; any other non-zero value turns it by 270.
			if (Settings.screenRotation == 1) {
				angle = Sprite.TRANS_ROT90;
			}
			else {
				angle = Sprite.TRANS_ROT270;
			}
			g.drawRegion(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), angle, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Repeats the current state's menu move until state becomes 0 or loopFlag.enabled is set. The
	 * first step waits Settings.initialDelay, the next ten Settings.repeatDelay and later ones
	 * half of it.
	 * Exceptions end the loop without being rethrown.
	 */
	private void runLoop(FlaggedState loopFlag) throws Exception {
		try {
			// log stays 0 until the first step has slept initialDelay; i then counts the repeat
			// steps.
			int log = 0;
			int i = 0;
			while (state != 0) {
				// Checked before each step, so a raised flag stops the loop before it moves again.
				if (loopFlag.enabled) {
					return;
				}
				if (state == 2) {
					if (mode == 0) {
						int k = menu.goBack();
						// -1 means there is no higher level to go back to, so the menu is left and
						// the loop ends.
						if (k == -1) {
							FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(browser != null ? browser : fallbackCanvas);
							return;
						}
					}
					else menu.moveLeft();
				}
				else if (state == 5) {
					if (mode == 0) {
						MenuItem curr = menu.getSelectedItem();
						// Moving right in mode 0 only opens a submenu; items without one are left
						// as they are.
						if (curr.submenu != null) {
							menu.openSubmenu(true);
						}
					}
					else menu.moveRight();
				}
				else if (state == 1) {
					menu.moveUp();
				}
				else if (state == 6) {
					menu.moveDown();
				}
				repaint();
				// Forces the paint now, so each step is shown before the thread sleeps.
				serviceRepaints();
				if (log != 0) {
					Thread.sleep(i++ < 10 ? Settings.repeatDelay :
							Settings.repeatDelay / 2);
					continue;
				}
				Thread.sleep(Settings.initialDelay);
				log = 1;
			}
			return;
		} catch (Exception ignored) {
			return;
		}
	}

	/**
	 * Each press gets a new flag and thread. state is static, so an older loop that is still
	 * running also sees the new value.
	 */
	private void startState(int i) {
		state = i;
		loopControl = new FlaggedState();
		loopThread = new LoopThread(this);
		loopThread.start();
		Thread.yield();
	}

	public void keyReleased(int parm1) {
		MultiME.globalKeyReleased(this, parm1);
	}

	public void keyRepeated(int parm1) {
		MultiME.globalKeyRepeated(this, parm1);
	}

	public void keyPressed(int parm1) {
		MultiME.globalKeyPressed(this, parm1);
	}

	private void confirmSelection() {
		MenuItem curr = menu.getSelectedItem();
		int storedState = curr.command;
		String storedLink = curr.parameter;
		hideMenu();
		onMenuAction(storedState, storedLink);
	}

	public abstract void onMenuAction(int i, String s);

	public final void hideMenu() {
		menu.close();
	}

	/**
	 * Static entry point that lets LoopThread reach the private runLoop.
	 */
	public static void executeLoop(GameScreen screen, GameScreen owner, FlaggedState flag) throws Exception {
		screen.runLoop(flag);
	}

	/**
	 * Repeats the work of the static initializer.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("f");
		state = 0;
	}

	public void __keyPressed(int keyCode) {
		int action = Alerts.mapGameAction(getGameAction(keyCode));
		String key = Alerts.keyName(Alerts.systemKey(this, keyCode));
		// Key codes 48 to 57 are the digit keys; subtracting 49 maps '1' to index 0, so '3' (51)
		// selects item 2.
		if (keyCode >= 48 && keyCode <= 57) {
			// Digit keys pick menu items directly, '1' being the first
			keyCode -= 49;
			if (keyCode < menu.getItemCount()) {
				int result;
				// A result of 1 confirms the item. A result of 2 repaints. Any other result
				// returns without a repaint.
				if ((result = menu.selectItem(keyCode)) != 2) {
					if (result == 1) {
						confirmSelection();
					}
					return;
				}
				repaint();
			}
		}
		else {
			if (key.equals("SOFT1")) {
				return;
			}
			if (!key.equals("SOFT2")) {
				if (key.equals("SOFT3")) {
					return;
				}
				// Only these four actions start the loop, and they are the only states runLoop
				// acts on.
				if (action == 2 || action == 5 || action == 1 || action == 6) {
					startState(action);
					return;
				}
				if (!key.equals("BACK")) {
					key.equals("C");
				}
			}
		}
	}

	public void __keyRepeated(int keyCode) {
	}

	public void __keyReleased(int keyCode) {
		String key = Alerts.keyName(Alerts.systemKey(this, keyCode));
		// A digit key already did its work when it was pressed.
		if (keyCode >= 48 && keyCode <= 57) {
			return;
		}
		if (!key.equals("SOFT1") && !key.equals("BACK") && !key.equals("C")) {
			if (Alerts.mapGameAction(getGameAction(keyCode)) != 8 && !key.equals("SOFT2") && !key.equals("SOFT3")) {
				// Setting state to 0 ends the while check. The flag stops a loop that sits between
				// its check and its next step.
				state = 0;
				if (loopControl != null) {
					loopControl.enabled = true;
				}
				loopThread = null;
				System.gc();
			}
			else {
				// Game action 8, SOFT2 and SOFT3 confirm a leaf item or open its submenu.
				MenuItem curr = menu.getSelectedItem();
				if (curr.submenu == null) {
					confirmSelection();
					return;
				}
				menu.openSubmenu(true);
				repaint();
			}
		}
		else {
			// SOFT1, BACK and C go back one menu level.
			int k = menu.goBack();
			if (k != -1) {
				repaint();
				return;
			}
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(browser != null ? browser : fallbackCanvas);
		}
	}

	public static void staticSuperCleaningRoutine() {
		state = 0;
	}

}
