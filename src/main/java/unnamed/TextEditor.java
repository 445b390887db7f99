package unnamed;

import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Full-screen viewer and editor for one text file. It renders into a page-sized off-screen buffer
 * and copies that buffer to the canvas on paint. mode selects how keys are handled: 0 is normal, 1
 * is the save prompt, and 2 or 3 means a message is shown.
 */
public final class TextEditor
	extends Canvas
	implements CommandListener, PublicKeys
{
	public TextLayout layout = FileBrowser.textLayout;
	public boolean initialized = false;
	public int canvasWidth;
	public int canvasHeight;

	// Reference to previous screen (for go-back navigation)
	public Displayable previous;
	public TextEditor parent;
	public boolean findDialogOpen = false;

	public FileBrowser host;
	public int visibleLines;
	public int lineHeight;
	public int topMargin;
	public int textWidth;
	public int textAreaHeight;
	public String filePath = null;
	public String titleOverride = null;

	// Buffer image; used to cache a single page
	public Image buffer = null;
	public Graphics bufferGraphics = null;

	public String text = null;

	public boolean modified = false;
	/**
	 * 0 means no edit box is open, 1 means the box holds only the visible page, and 2 means it
	 * holds the whole text.
	 */
	public byte dialogMode = 0;

	public TextBox editBox = null;
	public boolean editable = false;

	public Form findForm = null;
	public TextField findField = null;
	public ChoiceGroup caseOption = null;
	public static String lastSearch;
	public static boolean caseSensitive;
	public int matchPos = -1; // text offset position of highlighted match
	/**
	 * 2 is UCS-2, 3 is ASCII, and any other value reads and writes UTF-8.
	 */
	public int encoding = 1;

	public int mode = 0;
	public MessageBanner messageBanner = null;

	public int offset = 0;
	public String[] lineTexts; // array of rendered lines

	public int[] lineStarts; // array of text offsets for each rendered line
	/**
	 * Offset just past the last visible line, recorded when the partial editor opens so the edited
	 * page can be spliced back in.
	 */
	public int lineEnd;

	/**
	 * Holds a game action or key code that runLoop repeats until it is reset to 0.
	 */
	public int pendingAction = 0; // pending I/O or other task...
	public Thread worker = null;
	public FlaggedState cancelToken = null;
	
	public String lastTitle = null;

	public Form saveForm = null;


	public TextField saveField = null;
	public boolean fileNameEntry = false; 
	// The menu key was pressed here; the menu opens at its release.
	public boolean menuKeyDown = false;

	public TextEditor(TextEditor t)
	{
		parent = t;
		previous = t;
		init();
	}

	public TextEditor(FileBrowser host, Displayable previous)
	{
		this.host = host;
		this.previous = previous;
	   
		if (previous == null)
		{
			this.previous = host;
		}
		
		init();
	}

	private void init()
	{
		setFullScreenMode(true);
		setCommandListener(this);
	}

	private void loadText() throws Exception
	{
		if (filePath != null)
		{
			byte[] bytes = Alerts.readFile(filePath);
			// viewerLimit is a limit in KB, and 0 disables it. For example, 64 rejects files over
			// 65536 bytes.
			if (Settings.viewerLimit != 0)
			{
				if (bytes.length > ( (Settings.viewerLimit) * 1024))
				{
					throw new Exception(Strings.fileTooLarge);
				}
			}

			if (encoding == 2)
			{
				text = TextLayout.decodeUcs2(bytes);
			}
			else if (encoding == 3)
			{
				text = TextLayout.decodeAscii(bytes);
			}
			else
			{
				text = new String(bytes, "UTF-8");
			}
		}
	}

	// Initialize widget and draw first page
	public final void open()
	{
		String msg = null;
		try
		{
			loadText();
			// A layout failure only releases the layout resources. The editor is still shown.
			try
			{
				layout.allocate();
				layout.prepare(Settings.colorMarked);
			}
			catch (Exception e)
			{
				layout.release();
			}
			catch (Error e)
			{
				layout.release();
			}
			// The canvas becomes current only after the text has loaded. A load failure leaves the
			// previous screen up with an alert.
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this);
		}
		catch (Exception e)
		{
			Alerts.setBusy(false);
			msg = Strings.fileLabel + filePath;
			msg = e.toString() + " : " + msg;
			Alerts.show(Strings.errorTitle, msg, previous);
		}
		catch (Error e)
		{
			Alerts.setBusy(false);
			msg = Strings.fileLabel + filePath;
			msg = e.toString() + " : " + msg;
			Alerts.show(Strings.errorTitle, msg, previous);
		}
	}

	/*----------------- CANVAS PAINTING EVENTS ---------------------*/

	// Canvas API method
	public final void paint(Graphics g)
	{
		// Lay out the page on first paint
		if (!initialized)
		{
			// Sizes are measured only once, on first paint. For example, a height of 320 with 16
			// px lines gives topMargin 16, (320-16)/16 = 19 visible lines and a 304 px text area.
			initialized = true;
			canvasWidth = Alerts.screenWidth(this);
			canvasHeight = Alerts.screenHeight(this);

			// This buffer is shared with the file browser, so drawing here overwrites whatever it
			// held.
			buffer = FileBrowser.screenBuffer;

			bufferGraphics = buffer.getGraphics();
			lineHeight = layout.lineHeight;
			topMargin = lineHeight;

			visibleLines = (canvasHeight - topMargin) / lineHeight;
			textWidth = canvasWidth - 5;
			textAreaHeight = visibleLines * lineHeight;
			lineTexts = new String[visibleLines];
			lineStarts = new int[visibleLines];

			refresh();
		}

		// Paint buffer onto canvas
		if (Settings.screenRotation == 0)
		{
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		// Turned with drawRegion: this host's Sprite loses its place when it is transformed.
		else if (Settings.screenRotation == 1)
		{
			g.drawRegion(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawRegion(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), Sprite.TRANS_ROT270, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/*----------------- CANVAS KEYBOARD EVENTS ---------------------*/

	// Canvas API method
	public void keyReleased(int keyCode) {
		MultiME.globalKeyReleased( this, keyCode );
	}

	// Runs in separate thread; simulates Canvas.keyRepeated but also handles slow operations
	public final void runLoop(FlaggedState state)
	{
		try
		{
			int repeatCount = 0;
			boolean earlyRepaint = false;
			while (pendingAction != 0)
			{
				if (state.enabled)
				{
					return;
				}

				if (pendingAction == Canvas.LEFT)
				{
					matchPos = -1;
					pageUp();
				}
				else if (pendingAction == Canvas.RIGHT)
				{
					matchPos = -1;
					pageDown();
				}
				else if (pendingAction == Canvas.UP)
				{
					matchPos = -1;
					scrollBackLine(true);
				}
				else if (pendingAction == Canvas.DOWN)
				{
					matchPos = -1;
					scrollForwardLine(true);
				}
				else if (pendingAction == Canvas.KEY_NUM8)
				{
					if (lastSearch.length() > 0)
					{
						if (!findNext()) // false if not found
						{
							return;
						}
					}
					else
					{
						return;
					}
				}

				repaint();

				// The first pass waits longer; later passes repeat faster and faster
				if (earlyRepaint)
				{
					Thread.sleep( (repeatCount++ < 10) ? Settings.repeatDelay :
								 (repeatCount++ < 30) ? Settings.repeatDelay / 2 :
								 (repeatCount++ < 50) ? Settings.repeatDelay / 4 : 1);
				}
				else
				{
					Thread.sleep(Settings.initialDelay);
					earlyRepaint = true;
				}
			}

		}
		catch (Exception e)
		{
			return;
		}
	}

	// Start thread, used for slow operations (f.ex. performing I/O on a key press)
	private final void startAction(int i)
	{
		pendingAction = i; // looper will keep repainting if pending action is set
		// used to cancel this thread; the thread keeps its own, as a later key makes a new one
		final FlaggedState token = cancelToken = new FlaggedState();
		worker = new Thread()
		{
			public void run()
			{
				TextEditor.this.runLoop(token);
			}
		};
		worker.start();
		// Lets the worker begin before the key handler returns.
		Thread.yield();
	}


	// Ask whether to save unsaved changes before leaving
	private final void showMessage()
	{
		messageBanner = new MessageBanner(bufferGraphics, layout);
		messageBanner.showPrompt(
			Strings.savePromptTitle,
			Strings.savePromptText,
			Strings.savePromptHint,
			0);
		// Routes the following keys to the save prompt handling.
		mode = 1;
		repaint();
	}

	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed( this, keyCode );
	}

	// Turn to previous page; called repeatedly by runLoop
	private final void pageUp()
	{
		// At the top of the text, returns without redrawing.
		if (offset == 0)
		{
			return;
		}

		// to turn back a page, move back one line at a time till you
		// go back an entire screen.
		for (int j = 0; j < visibleLines; j++)
		{
			// Moves without repainting and redraws once at the end.
			scrollBackLine(false);
		}

		refresh();
	}

	// Turn to next page; called repeatedly by runLoop
	private final void pageDown()
	{
		// At the end of the text scrollForwardLine does not move, but the page is still redrawn.
		for (int i = 0; i < visibleLines; i++)
		{
			scrollForwardLine(false);
		}

		refresh();
	}

	// Move back one line
	private final void scrollBackLine(boolean repaint)
	{
		int origOffset = offset;

		if (offset == 0)
		{
			return;
		}

		int ptr = offset;

		// Back off to the start of the current or previous line

		// Step over the line break just before the offset,
		// whether it is \n, \r, \r\n or \n\r.
		ptr--;
		char c = text.charAt(ptr);
		if (c == '\n')
		{
			// Arrived *after* a \n or \r\n
			if (--ptr > 0)
			{
				if (text.charAt(ptr) == '\r')
				{
					--ptr;
				}
			}
		}
		else if (c == '\r')
		{
			// Arrived *after* a \r or \n\r
			if (--ptr > 0)
			{
				if (text.charAt(ptr) == '\n')
				{
					--ptr;
				}
			}
		}

		// Move past this line to the end of the previous line
		boolean found = false;
		// Stops just after the previous hard break, or at 0 if there is none.
		while (ptr > 0 && !found)
		{
			// Check for \r or \n
			c = text.charAt(ptr);
			if (c == '\r' || c == '\n')
			{
				// Yes, move just past it
				++ptr;
				found = true;
			}
			else
			{
				--ptr;
			}
		}

		// Start at position we just found and break text into lines there
		Vector lines = wrapLines(ptr, offset);
		if (lines.size() > 0)
		{
			LineInfo l =
				(LineInfo)lines.elementAt(lines.size() - 1);
			ptr = l.start;
		}
		offset = ptr;

		// If there was a change, update screen
		if (repaint && origOffset != offset)
		{
			// Image.createImage throws if the region lies outside the buffer. badImage then stays
			// true and the whole page is redrawn.
			boolean badImage = true;
			try
			{
				Image disabledImage =
					Image.createImage(buffer, 0, topMargin, (textWidth),
									  (textAreaHeight - lineHeight),
									  javax.microedition.lcdui.game.Sprite.TRANS_NONE);
				disabledImage = null;
				bufferGraphics.drawImage(buffer, 0, topMargin + lineHeight,
										 Graphics.TOP | Graphics.LEFT); // shift down
				redraw();
				badImage = false;
			}
			catch (Error e)
			{}
			catch (Exception e)
			{}
			if (badImage)
			{
				refresh(); // redraw entire page

			}
		}
	}

	// Move forward one line
	private final void scrollForwardLine(boolean repaint)
	{
		int origOffset = offset;
		int ptr = offset;
		int width = 0; // running width of rendered line
		String s;
		int[] metaInfo = new int[4];
		int[] fitCount = new int[1]; // how many chars fit within width limit

		// Figure where first line on screen ends and jump there
		int textLen = text.length();
		// i is never incremented, so this walks only the first visible line. drawText draws that
		// line into the buffer's first row while measuring it.
		for (int i = 0; i < visibleLines && ptr < textLen;)
		{
			// Line-ending \r checks; parse text, moving fw
			char c = text.charAt(ptr);

			if (c == '\r')
			{
				++ptr;
				if (ptr < textLen)
				{
					c = text.charAt(ptr);
					if (c == '\n')
					{
						++ptr;
					}
				}
				break; // break out of loop since we want to finish first line only
			}

			// Line-ending \n checks
			if (c == '\n')
			{
				++ptr;
				if (ptr < textLen)
				{
					c = text.charAt(ptr);
					if (c == '\r')
					{
						++ptr;
					}
				}
				break; // break out of loop since we want to finish first line only
			}

			// Get the next word but only if it fits into the line
			s = readWord(ptr, metaInfo); // return word; modifies metaInfo[]

			// A word that does not fit starts a new line, unless the line is still empty. In that
			// case the word is split using fitCount.
			if (metaInfo[0] > (textWidth - width) && width > 0)
			{
				// word doesn't fit; done with line
				break;
			}

			width += layout.drawText(bufferGraphics, s, width, topMargin + (i * lineHeight),
							   textWidth - width, Settings.colorMarked, fitCount);

			// Continues from the first character that did not fit.
			if (fitCount[0] < s.length())
			{
				// Didn't draw all characters (ran out of space); advance for next line
				ptr += fitCount[0];
				break;
			}

			// We can append up to the next word
			ptr += fitCount[0];
		}

		offset = ptr;

		// If there was a change, update screen
		if (repaint && origOffset != offset)
		{
			boolean badImage = true;
			try
			{
				Image disabledImage =
					Image.createImage(buffer, 0, topMargin + lineHeight, (textWidth),
									  (textAreaHeight - lineHeight),
									  javax.microedition.lcdui.game.Sprite.TRANS_NONE);
				disabledImage = null;
				bufferGraphics.drawImage(buffer, 0, topMargin,
										 Graphics.TOP | Graphics.LEFT); // shift up
				redraw();
				badImage = false;
			}
			catch (Error e)
			{}
			catch (Exception e)
			{}
			if (badImage)
			{
				refresh(); // redraw entire page

			}
		}
	}

	// Parse text into lines for word-wrapping; start on first line
	private final int layoutLines(int startPos)
	{
		// Clear text
		for (int i = 0; i < visibleLines; i++)
		{
			lineTexts[i] = "";
			lineStarts[i] = -1;
		}

		int ptr = startPos;
		int lineNumber = 0;
		int width = 0; // running width of rendered line
		String s;
		int[] metaInfo = new int[4];
		int[] fitCount = new int[1]; // how many chars fit within width limit

		int textLen = text.length();
		lineStarts[lineNumber] = startPos;

		while (lineNumber < visibleLines && ptr < textLen)
		{
			// Line-ending \r checks; parse text, moving fw, w/o drawing
			char c = text.charAt(ptr);

			if (c == '\r')
			{
				++ptr;
				if (ptr < textLen)
				{
					c = text.charAt(ptr);
					if (c == '\n')
					{
						++ptr;
					}
				}
				lineNumber++;
				width = 0;
				continue;
			}

			// Line-ending \n checks
			if (c == '\n')
			{
				++ptr;
				if (ptr < textLen)
				{
					c = text.charAt(ptr);
					if (c == '\r')
					{
						++ptr;
					}
				}
				lineNumber++;
				width = 0;
				continue;
			}

			// Only the first word placed on a line sets its start offset.
			if (lineStarts[lineNumber] == -1)
			{
				lineStarts[lineNumber] = ptr;
			}

			// Get the next word but only if it fits into the line
			s = readWord(ptr, metaInfo); // return word; modifies metaInfo[]

			if (metaInfo[0] > (textWidth - width) && width > 0)
			{
				// word doesn't fit; done with line
				lineNumber++;
				width = 0;
				continue;
			}

			width += layout.measureText(s, textWidth - width, fitCount);
			lineTexts[lineNumber] += s.substring(0, fitCount[0]);

			if (fitCount[0] < s.length())
			{
				// Didn't fit all characters (ran out of space); advance for next line
				ptr += fitCount[0];
				lineNumber++;
				width = 0;
			}
			else
			{
				// We can append up to the next word
				ptr += fitCount[0];
			}
		}

		// return offset of next line
		return ptr;
	}

	// Parse text between two offsets into wrapped lines (a negative end means up to the end of text)
	private final Vector wrapLines(int startPos, int endPos)
	{
		Vector lines = new Vector();

		// Clear text
		for (int i = 0; i < visibleLines; i++)
		{
			lineTexts[i] = "";
			lineStarts[i] = -1;
		}

		int ptr = 0;
		int lineNumber = 0;
		int width = 0; // running width of rendered line
		String s = null;
		int[] metaInfo = new int[4];
		int[] fitCount = new int[1]; // how many chars fit within width limit

		// Start at given pos
		LineInfo line =
			new LineInfo();
		ptr = startPos;
		line.start = ptr;

		int prevLineNumber = 0;

		int textLen = text.length();
		while (ptr < textLen && (endPos < 0 || ptr < endPos))
		{
			// Line-ending \r checks; parse text, moving fw, w/o drawing
			char c = text.charAt(ptr);

			if (c == '\r')
			{
				++ptr;
				if (ptr < textLen)
				{
					c = text.charAt(ptr);
					if (c == '\n')
					{
						++ptr;
					}
				}
				lineNumber++;
				width = 0;
				continue;
			}

			// Line-ending \n checks
			if (c == '\n')
			{
				++ptr;
				if (ptr < textLen)
				{
					c = text.charAt(ptr);
					if (c == '\r')
					{
						++ptr;
					}
				}
				lineNumber++;
				width = 0;
				continue;
			}

			// Get the next word but only if it fits into the line
			s = readWord(ptr, metaInfo); // return word; modifies metaInfo[]

			if (metaInfo[0] > (textWidth - width) && width > 0)
			{
				// word doesn't fit; done with line
				lineNumber++;
				width = 0;
				continue;
			}

			if (prevLineNumber != lineNumber)
			{
				prevLineNumber = lineNumber;
				lines.addElement(line);
				line = new LineInfo();
				line.start = ptr;
			}

			width += layout.measureText(s, textWidth - width, fitCount);
			line.text += s.substring(0, fitCount[0]);

			if (fitCount[0] < s.length())
			{
				// Didn't fit all characters (ran out of space); advance for next line
				ptr += fitCount[0];
				lineNumber++;
				width = 0;
			}
			else
			{
				// We can append up to the next word
				ptr += fitCount[0];
			}
		}

		// lineNumber only increases, so the last line is always appended and the result is never
		// empty, even when startPos equals endPos.
		lineNumber++;
		if (prevLineNumber != lineNumber)
		{
			lines.addElement(line);
		}

		return lines;
	}

	// Finish current page
	private final void refresh()
	{
		redraw();
	}

	// Redraw whole buffer
	private final void redraw()
	{
		// Draw text
		if (!initialized || text == null)
		{
			return;
		}

		// Layout the page
		layoutLines(offset);

		// Draw the title bar
		String title;
		String encStr = Strings.encodingUtf8;

		if (encoding == 2)
		{
			encStr = Strings.encodingUcs2;
		}
		else if (encoding == 3)
		{
			encStr = Strings.encodingAscii;
		}

		title =
			titleOverride != null ? titleOverride :
			Alerts.fileName(filePath) + (modified ? " *" : "") + " " + encStr;

		// The title bar is repainted only when its text changes. Setting lastTitle to null forces
		// a repaint.
		if (!title.equals(lastTitle))
		{
			
			bufferGraphics.setColor(Settings.colorInactive);
			bufferGraphics.fillRect(0, 0, canvasWidth, layout.lineHeight);

			layout.drawHighlight(bufferGraphics, title, 0, 0, canvasWidth - 5,
						   Settings.colorFooter, null);

			lastTitle = title;
		}
		

		// Clear the text area below the title bar
		bufferGraphics.setColor(Settings.colorSeparator);
		bufferGraphics.fillRect(0, layout.lineHeight, canvasWidth, canvasHeight - layout.lineHeight);

		// Draw the text lines
		for (int i = 0; i < visibleLines; i++)
		{
			layout.drawText(bufferGraphics, lineTexts[i], 0,
						   topMargin + (i * lineHeight), 0, Settings.colorMarked,
						   null);

			// Draw highlight around match position first line
			if (i == 0 && matchPos >= 0)
			{
				String match = text.substring(matchPos, matchPos +
											  lastSearch.length());
				int x_offset =
					layout.stringWidth(text.substring(offset,
															 matchPos));
				bufferGraphics.setColor(Settings.colorInactive);
				bufferGraphics.fillRect(x_offset, topMargin,
										layout.highlightWidth(match),
										lineHeight);

				layout.drawHighlight(bufferGraphics, match, x_offset,
							   topMargin,
							   textWidth - x_offset, Settings.colorFooter,
							   null);
			}
		}

		// Draw the scroll bar
		bufferGraphics.setColor(0xbbbbbb);
		// Bright part height is area * offset / length. For example, a 304 px area with offset 500
		// of 2000 gives 76 px. A length of 0 divides by 1 instead.
		int textLen = text.length();
		bufferGraphics.fillRect(canvasWidth - 3, topMargin, 3,
								((canvasHeight - topMargin) * offset) /
								(textLen == 0 ? 1 : textLen));
		bufferGraphics.setColor(0x303030);
		bufferGraphics.fillRect(canvasWidth - 3,
								topMargin + (((canvasHeight - topMargin) * offset) /
											 (textLen == 0 ? 1 : textLen)),
								3, canvasHeight);
	}

	// Get next word from position, including the spaces that follow it
	private final String readWord(int textpos, int[] metaInfo)
	{
		int ptr = textpos;
		int textLen = text.length();

		metaInfo[0] = metaInfo[1] = metaInfo[2] = metaInfo[3] = 0;

		// Advance till next space, line break or end of text
		while (ptr < textLen)
		{
			char c = text.charAt(ptr);
			if (c == ' ' || c == '\r' || c == '\n')
			{
				break;
			}
			metaInfo[0] += layout.charWidth(c);
			++ptr;
		}
		metaInfo[1] = ptr - textpos; // length of word

		// Advance over the following spaces
		int spaceCount = 0;
		while (ptr < textLen)
		{
			char c = text.charAt(ptr);
			if (c == ' ')
			{
				++ptr;
				spaceCount++;
			}
			else if (c == '\r' || c == '\n')
			{
				break;
			}
			else
			{
				break;
			}
		}
		metaInfo[2] = spaceCount * layout.charWidth(' '); // width of the spaces
		metaInfo[3] = spaceCount; // space count

		return text.substring(textpos, ptr);
	}

	// Open multi-line text editor with partial text
	private final void openPartialEditor()
	{
		// Extract visible text
		lineEnd = layoutLines(offset);
		String visibleText = text.substring(offset, lineEnd);

		// Create edit dialog with page text
		editBox = new
			TextBox(Alerts.fileName(filePath), visibleText,
					(visibleText.length() < 450 ? 450 : visibleText.length()), 0);
		editBox.setCommandListener(this);
		editBox.addCommand(new Command(Strings.ok,
										   Command.OK, 1));
		editBox.addCommand(new Command(Strings.cancel,
										   Command.CANCEL, 1));

		FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(editBox);
		dialogMode = 1; // 1 for visible text
	}

	// Open multi-line text editor with the full text
	private final void openFullEditor()
	{
		// Create edit dialog with the whole text
		editBox = new
			TextBox(Alerts.fileName(filePath), text,
					(text.length() < 450 ? 450 : text.length() + 256), 0);
		editBox.setCommandListener(this);
		editBox.addCommand(new Command(Strings.ok,
										   Command.OK, 1));
		editBox.addCommand(new Command(Strings.cancel,
										   Command.CANCEL, 1));

		FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(editBox);
		dialogMode = 2; // 2 for full text
	}

	// Canvas API method
	public final void commandAction(Command c, Displayable d)
	{
		// MultiME gets the first chance to consume the command.
		if ( MultiME.previewCommandAction( this, c, d ) )
		{
			return;
		}
				
		// If editor is up, apply changes.
		if (dialogMode > 0)
		{
			if (c.getCommandType() == Command.OK)
			{
				// The partial editor only works on a text segment, so merge the
				// original text with the revised text segment
				matchPos = -1;
				if (dialogMode == 1)
				{
					text = text.substring(0, offset) + editBox.getString() +
						text.substring(lineEnd, text.length());
				}
				else
				{
					text = editBox.getString();
				}
				// The edited text may be shorter than the old page offset.
				if (offset > text.length())
				{
					offset = text.length();
				}
				editBox = null;
				modified = true;
				refresh();
				repaint();
				FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this);
			}
			else if (c.getCommandType() == Command.CANCEL)
			{
				editBox = null;
				FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this);
			}
			// Any command, including OK and CANCEL, closes the edit state.
			dialogMode = 0;
			return;
		}
		else if (fileNameEntry)
		{
			if (c.getCommandType() == Command.OK)
			{
				// Apply new file name
				String newFilePath = saveField.getString().trim();
				// An empty name keeps the form open. saveForm stays non-null during saveFile, so
				// the save counts as save-as and errors return to the form.
				if (newFilePath.length() == 0)
				{
					Alerts.show(Strings.errorTitle, Strings.emptyFileName, saveForm);
					return;
				}
				filePath = newFilePath;
				saveFile(encoding, false);
			}
			else
			{
				// Don't apply
				saveForm = null;
				saveField = null;
				fileNameEntry = false;
				FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this);
			}
			return;
		}
		else if (findDialogOpen)
		{
			if (c.getCommandType() == Command.OK)
			{
				// Apply new settings
				if (findField.getString().length() > 0)
				{
					findNext();
				}
			}
			else if (c.getCommandType() == Command.CANCEL)
			{
				// Don't apply
				findField.setString(lastSearch);
			}
			findDialogOpen = false;
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this);
			return;
		}

	}

	// Find the next occurrence of the user-supplied string
	final boolean findNext()
	{
		try
		{
			String targetText = lastSearch;
			// The form's field and checkbox, once created, override the stored search settings.
			targetText = findField != null ? findField.getString() : targetText;
			lastSearch = targetText;
			caseSensitive = caseOption != null ? caseOption.isSelected(0) : caseSensitive;
			if (!caseSensitive)
			{
				targetText = targetText.toLowerCase();
			}

			int matchIndex = -1;
			if (caseSensitive)
			{
				// Starts one past the current match, or at the top of the page if there is none,
				// so repeated calls step through successive matches.
				matchIndex = text.indexOf(targetText, matchPos >= 0 ? matchPos + 1 : offset);
			}
			else
			{
				// Case-insensitive search lowercases both the text and the search string.
				matchIndex =
					(text.toLowerCase()).indexOf(targetText, matchPos >= 0 ? matchPos + 1 : offset);
			}
			if (matchIndex >= 0)
			{
				offset = matchIndex; // place matches at first page position
				if (matchIndex > 0)
				{
					char prevChar = text.charAt(matchIndex - 1);
					if (prevChar != '\r' && prevChar != '\n')
					{
						// Moves to the start of the wrapped line holding the match.
						scrollBackLine(false);
						layoutLines(offset);
						// A match that begins a wrapped line leaves scrollBackLine on the line
						// before it, so one line is stepped forward.
						if (matchIndex == lineStarts[1]) // leap back 
						{
							scrollForwardLine(false);
						}
					}
				}
				matchPos = matchIndex;
				refresh();
				repaint();
			}
			else
			{
				messageBanner = new MessageBanner(bufferGraphics, layout);
				messageBanner.showMessage("\"" + lastSearch + "\"",
									  Strings.notFound, 0);
				mode = 3;
				repaint();
				// false stops runLoop from repeating the search.
				return false;
			}
		}

		catch (Exception e)
		{
			Alerts.show(Strings.errorTitle, e.toString(),
							   this);
			return false;
		}
		catch (Error e)
		{
			Alerts.show(Strings.errorTitle, e.toString(),
							   this);
			return false;
		}
		return true;
	}

	// Ask for a file name to save the text under
	public final void openSaveForm()
	{
		fileNameEntry = true;
		saveForm = new Form(Strings.saveAs);
		saveField = new TextField(null, filePath, 256, TextField.ANY);
		saveForm.append(saveField);
		saveForm.setCommandListener(this);
		saveForm.addCommand(new Command(Strings.ok,
											Command.OK, 1));
		saveForm.addCommand(new Command(Strings.cancel,
											Command.CANCEL, 1));
		FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(saveForm);
	}

	public final void saveFile(int enc, boolean quit)
	{
		FileHandle cfs = null;
		DataOutputStream stream = null;
		try
		{
			// Build buffer and write file
			byte[] bytes = null;

			if (enc == 2)
			{
				bytes = TextLayout.encodeUcs2(text);
			}
			else if (enc == 3)
			{
				bytes = TextLayout.encodeAscii(text);
			}
			else
			{
				bytes = text.getBytes("UTF-8");
			}

			boolean newFile = false;
			cfs = new FileHandle();

			// An existing file is deleted and recreated rather than overwritten in place.
			cfs.open(filePath);
			if (cfs.exists())
			{
				cfs.delete();
				cfs.close();
				cfs.open(filePath);
			}
			else
			{
				newFile = true;
			}
			cfs.create();
			cfs.setReadable(true);
			cfs.setWritable(true);
			cfs.setHidden(false);
			stream = cfs.openDataOutputStream();

			stream.write(bytes, 0, bytes.length);
			stream.close();
			cfs.close();

			// Update browser panels if a new file was created or save-as was used
			if (newFile || saveForm != null)
			{
				host.panels[host.activePanel].clear();
				host.panels[host.activePanel].select(filePath);
				host.panels[host.activePanel].refresh();
				if (host.panels[host.activePanel].path.equals(
					host.panels[host.otherPanel].path))
				{
					String otherFile =
						host.panels[host.otherPanel].selectedFile();
					host.panels[host.otherPanel].clear();
					host.panels[host.otherPanel].select(otherFile);
					host.panels[host.otherPanel].refresh();
				}
			}

			saveForm = null;
			saveField = null;
			fileNameEntry = false;
			modified = false;
			lastTitle = null;
			// The new encoding takes effect only after a successful write.
			encoding = enc;
			if (quit)
			{
				layout.release();
				Alerts.exitToBrowser();
			}
			else
			{
				refresh();
				FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(this);
			}
		}

		catch (Exception e)
		{
			try
			{
				if (stream != null)
				{
					stream.close();
				}
			}
			catch (Exception ex)
			{}
			try
			{
				if (cfs != null)
				{
					cfs.close();
				}
			}
			catch (Exception ex)
			{}
			// The error returns to the save form if it is open, otherwise to the editor.
			Alerts.show(Strings.errorTitle, e.getMessage(),
							   saveForm != null ? (Displayable) saveForm : (Displayable) this);
		}
	}

	// Exit editor; prompts for save if unsaved changes exist
	public final void goBack()
	{
		// With a host, exits to the browser. A child editor forces its parent's title to redraw
		// and returns to it. Otherwise it releases the layout and shows the previous screen.
		if (!modified)
		{
			if (host != null)
			{
				layout.release();
				Alerts.exitToBrowser();
			}
			else
			{
				if (parent != null)
				{
					parent.lastTitle = null;
					parent.refresh();
				}
				else
				{
					layout.release();
					Alerts.setBusy(false);
				}
				
				FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(previous);
			}
		}
		else
		{
			showMessage();
		}
	}

	static {
		MultiME.classLoaded( "v" );
		lastSearch = "";
		caseSensitive = false;
	}
	/**
	 * Resets the search state the same way the static initializer does.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "v" );
		lastSearch = "";
		caseSensitive = false;
	}
	/**
	 * Leaves lastSearch null, so staticClinitSuperClone must run before any search or find dialog.
	 */
	public static void staticSuperCleaningRoutine() 
	{
		lastSearch = null;
		caseSensitive = false;
	}

	public void __keyPressed(int keyCode)

	{
		// Every key press first stops the repeating worker.
		pendingAction = 0; // if != 0, looper will repaint continuously
		if (cancelToken != null)
		{
			cancelToken.enabled = true; // stop any running slow op loop thread

		}
		worker = null;
		System.gc();

		int action = Alerts.mapGameAction(getGameAction(keyCode));
		keyCode = Alerts.mapKeyCode(keyCode);
		String key = Alerts.keyName(Alerts.systemKey(this, keyCode));

		if (mode == 0)
		{
			// Left soft key (back navigation): Exit editor
			if (key.equals("SOFT1"))
			{
				goBack(); // prompt if unsaved change exists
				return;
			}
			else if (key.equals("SOFT2") ||
					 key.equals("SOFT3"))
			{
				// The menu opens at the release (it takes releases as choices).
				menuKeyDown = true;
				return;
			}

			// Digit keys are tested before game actions, so 2, 4, 6 and 8 never reach the UP,
			// LEFT, RIGHT or DOWN branches.
			if (keyCode == '0')
			{
				return;
			}
			else if (keyCode == '1')
			{
				// In a child editor, key 1 does nothing.
				if (parent == null)
				{
					Alerts.show(Strings.helpTitle,
									   Strings.helpText +
									   (editable ? Strings.helpEditText : ""), this);
					return;
				}
			}
			else if (keyCode == '9')
			{
				matchPos = -1;
				// Jump to the last page of the text
				int lastOffset = offset;
				// From the end of the text, pageUp lands on the start of the last screen.
				offset = text.length();
				pageUp();
				if (offset >= lastOffset)
				{
					refresh();
					repaint();
					return;
				}
				// The last page starts before the current position; stay here
				offset = lastOffset;
				refresh();
			}
			else if (keyCode == '3')
			{
				matchPos = -1;
				// Jump to the beginning of the text
				if (offset > 0)
				{
					offset = 0;
					refresh();
					repaint();
					return;
				}
			}
			else if (keyCode == '6')
			{
				return;
			}
			else if (keyCode == '4')
			{
				return;
			}
			else if (keyCode == '8') // Search forward
			{
				// The search repeats while the key is held. Releasing it stops the worker.
				startAction(keyCode);
				return;
			}
			else if (keyCode == '2')
			{
				return;
			}
			else if (keyCode == '5')
			{
				return;
			}
			else if (keyCode == '7')
			{
				return;
			}
			else if (action == Canvas.LEFT)
			{
				startAction(action);
				return;
			}
			else if (action == Canvas.RIGHT)
			{
				startAction(action);
				return;
			}
			else if (action == Canvas.UP)
			{
				startAction(action);
				return;
			}
			else if (action == Canvas.DOWN)
			{
				startAction(action);
				return;
			}

		} // 0

		else if (mode == 1)
		{
			// Save before quit
			if (key.equals("SOFT1"))
			{
				mode = 0;
				refresh();
				repaint();
				// SOFT1 saves and then quits.
				saveFile(encoding, true);
				return;
			}
			// Quit without saving
			else if (key.equals("SOFT2") ||
					 key.equals("SOFT3"))
			{
				layout.release();
				Alerts.exitToBrowser();
				return;
			}

			else if (keyCode == '0')
			{
				// 0 dismisses the save prompt.
				mode = 0;
				refresh();
				repaint();
			}
		}
		else if (mode == 2 || mode == 3)
		{
			// Do any key to end
			if (!key.equals("BACK"))
			{
				mode = 0;
				refresh();
				repaint();
			}
		}

	} // end of key handler

	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated( this, keyCode );
	}
	public void __keyRepeated(int key)
	{
	}

	public void __keyReleased(int keyCode)
	{
		// Keys 4, 5 and 7 act on release; __keyPressed ignores them.
		String key = Alerts.keyName(Alerts.systemKey(this, keyCode));
		boolean menuKey = menuKeyDown;
		menuKeyDown = false;
		if (menuKey && (key.equals("SOFT2") || key.equals("SOFT3")))
		{
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(new TextEditorMenu(this, buffer, editable));
			return;
		}
		
		// Back key: Exit editor
		if (key.equals("BACK"))
		{
			if (mode == 0)
			{
				goBack(); // prompt if unsaved change exists
			}
			else
			{
				mode = 0;
				refresh();
				repaint();
			}
			return;
		}

		// Key 4: partial text editor
		if (keyCode == Canvas.KEY_NUM4 && mode == 0)

		{
			if (editable)
			{
				openPartialEditor();
			}
		}

		// Key 5: full text editor
		else if (keyCode == Canvas.KEY_NUM5 && mode == 0)

		{
			if (editable)
			{
				// editorLimit is a limit in KB, and 0 disables it. For example, 32 refuses texts
				// over 32768 chars.
				if (Settings.editorLimit != 0 &&
					text.length() > ( (Settings.editorLimit) * 1024))
				{
					Alerts.show(Strings.errorTitle, Strings.textTooLarge,
									   this);
				}
				else
				{
					openFullEditor();
				}
			}
		}

		// Key 7: find dialog
		else if (keyCode == Canvas.KEY_NUM7 && mode == 0)
		{
			// The form is built once and reused, so the field and the checkbox keep their state
			// between searches.
			if (findForm == null)
			{
				findForm = new Form(Strings.findTitle);
				findField = new TextField(Strings.findLabel, lastSearch, 256,
										  TextField.ANY);
				findForm.append(findField);
				caseOption = new ChoiceGroup(null,
											 Choice.MULTIPLE);
				caseOption.append(Strings.matchCase,
										null);
				findForm.append(caseOption);
				findForm.addCommand(new Command(Strings.ok,
													Command.OK, 1));
				findForm.addCommand(new Command(Strings.cancel,
													Command.CANCEL, 1));
			}
			findDialogOpen = true;
			findForm.setCommandListener(this);
			FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(findForm);
			return;
		}
		else
		{
			// Clear key action
			pendingAction = 0;
			if (cancelToken != null)
			{
				cancelToken.enabled = true; // stop any running slow op loop
			
			}
			worker = null;
			System.gc();
		}

	}

}
