/*
 * Holds the program's settings and colour values in static fields, shows the settings on an
 * editable form, and persists them in two record stores. buildForm fills the form's controls from
 * the static fields and snapshots the values whose change needs a redraw. On OK, commandAction
 * copies the controls back, redraws the main canvas only if a snapshot value differs, returns to
 * the main screen and saves. saveSettingsRecord and loadSettingsRecord walk the same fields in one
 * fixed order. writeColors and readColors share a 21-int layout that is used both by the colour
 * record and by the mc_colors.bin export and import in the active panel's directory.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.FakeDisplay;
import multime.MultiME;

// Settings form, record save/load, and color scheme management.
// Shows options as checkboxes and color schemes as radio buttons.
// Config is saved to RMS record store "MiniCommander", colours to "MiniCommander_Colors".
public final class Settings extends Form
        implements CommandListener
{
  /**
   * Option flags: sortFoldersFirst, sortReversed and confirmDelete are checkboxes 3 to 5 of
   * optionsGroup, animateGif and useExifThumbnail are the two pictureGroup items, and unzipOnOpen
   * is the single unzipGroup item.
   */
  public static boolean sortFoldersFirst;
  public static boolean sortReversed;
  public static boolean confirmDelete;
  public static boolean unzipOnOpen;
  public static boolean animateGif;
  public static boolean useExifThumbnail;

  /**
   * Not on the form; it is only carried through the settings record as a UTF string, default "".
   */
  public static String  showHidden;
  /**
   * Checkbox 0 of optionsGroup. commandAction stores exactly 1 or 0, while buildForm treats any
   * nonzero value as ticked.
   */
  public static int     showHiddenFlag;  // 0 or 1

  /**
   * lastPath and both savedIndexes entries are only persisted here. savedIndexes[0] is the second
   * value in the record and savedIndexes[1] comes right after transferLimit.
   */
  public static String lastPath;
  public static int[] savedIndexes;
  /**
   * Index into colorGroup (0 to 5). A change on OK makes commandAction call
   * mainCanvas.applyColorScheme before applySettings.
   */
  public static int colorSchemeIndex;
  public static int fontIndex;
  public static int languageIndex;
  /**
   * Stored as 1 or 0 from checkbox 2. Together with showSizeColumn (checkbox 1), this is an int
   * flag rather than a boolean, so buildForm tests it with != 0.
   */
  public static int showPathBar;
  /**
   * Index into rotationGroup, 0 to 2. Like viewMode (0 to 1), it is set from the selected radio
   * button.
   */
  public static int screenRotation;
  public static int viewMode;
  /**
   * viewerLimit and editorLimit come from 4-character DECIMAL text fields, so the form can show at
   * most four characters, for example 9999 or -999.
   */
  public static int viewerLimit;
  public static int editorLimit;
  public static int showSizeColumn;

  /**
   * initialDelay and repeatDelay, defaults 200 and 120, are parsed from text fields by number(). A
   * field that doesn't parse leaves the previous value.
   */
  public static int initialDelay;
  public static int repeatDelay;
  public static int thirdPanelSize;
  /**
   * transferLimit, startupMode and fileFilter have no control on this form. They only pass through
   * the settings record, so the static initializer's defaults stand until a record is loaded.
   */
  public static int transferLimit;
  public static int colorPalette;
  public static int startupMode;
  public static String fileFilter;  // file filter by extension

  /**
   * Taken as typed from an 8-character password field. It is persisted with writeUTF and written
   * back to the field by buildForm.
   */
  public static String archivePassword;
  /**
   * Persisted only; no control on this form reads or writes it.
   */
  public static int retryCount;

  // Values stored in the settings record but not shown on the form.
  public static int     infoOverlay;
  public static int     volume;
  public static String  spareTextA;
  public static String  spareTextB;
  public static boolean shrinkToFit;
  public static boolean enlargeToFit;
  public static boolean spareFlagE;
  public static int     spareValueP;
  
  // Form items
  public ChoiceGroup optionsGroup = null;
  /**
   * Every control is null until buildForm creates it. The OK and BACK commands are added there
   * too, so the form has no commands, and commandAction gets none of them, before the first
   * buildForm.
   */
  public ChoiceGroup colorGroup = null;
  public ChoiceGroup fontGroup = null;
  public ChoiceGroup rotationGroup = null;
  public ChoiceGroup viewGroup = null;
  public ChoiceGroup languageGroup = null;
  public TextField initialDelayField = null;
  public TextField repeatDelayField = null;
  public TextField thirdSizeField = null;
  public TextField viewerLimitField = null;
  public TextField editorLimitField = null;
  public ChoiceGroup pictureGroup = null;
  public ChoiceGroup paletteGroup = null;
  public TextField passwordField = null;
  public ChoiceGroup unzipGroup = null;
  /**
   * buildForm uses a non-null okCommand as the sign that commands from an earlier build are still
   * attached.
   */
  public Command okCommand = null;
  public Command backCommand = null;
  
  // Reference to main canvas
  public static FileBrowser mainCanvas;
  
  // Record store names
  private String settingsStoreName = "MiniCommander";
  private String colorsStoreName = "MiniCommander_Colors";

  // Colour palette.
  public static int colorBorder;
  /**
   * Together with colorBorder, these 21 int fields are written and read in declaration order by
   * writeColors and readColors. A new colour needs the same position in both, plus an assignment
   * in each colour setter and in staticSuperCleaningRoutine.
   */
  public static int colorHighlight;
  public static int colorLight;
  public static int colorAccent;
  public static int colorSelection;
  public static int colorCursor;
  public static int colorDirectory;
  public static int colorFile;
  public static int colorArchive;
  public static int colorStatus;
  public static int colorTitle;
  public static int colorMenu;
  public static int colorPanelBack;
  public static int colorPanelText;
  public static int colorWarning;
  public static int colorDisabled;
  public static int colorError;
  public static int colorSeparator;
  public static int colorMarked;
  public static int colorInactive;
  public static int colorFooter;

  // Saved values for change detection in commandAction
  private int savedColorScheme;
  /**
   * Snapshots that buildForm takes and commandAction compares against. savedFoldersFirst and
   * savedSortReversed are static and are also reset by the initializers, while the other snapshots
   * are per instance.
   */
  private int savedFont;
  private int savedShowPathBar;
  private int savedRotation;
  private static boolean savedFoldersFirst;
  private static boolean savedSortReversed;
  private int savedLanguageIndex;

  static {
    // Registers the class with MultiME under "c", the same key that every record-store call here
    // passes, then assigns the defaults. staticClinitSuperClone assigns the identical list.
    MultiME.classLoaded("c");
    showHidden = "";
    lastPath = "";
    showHiddenFlag = 1;
    savedIndexes = new int[2];
    colorSchemeIndex = 5;
    fontIndex = 0;
    languageIndex = 0;
    infoOverlay = 0;
    initialDelay = 200;
    repeatDelay = 120;
    thirdPanelSize = 300;
    volume = 50;
    showPathBar = 1;
    screenRotation = 0;
    viewMode = 1;
    viewerLimit = 50;
    editorLimit = 4;
    shrinkToFit = true;
    enlargeToFit = false;
    animateGif = true;
    useExifThumbnail = true;
    showSizeColumn = 1;
    spareTextA = "";
    spareTextB = "";
    spareValueP = 0;
    spareFlagE = false;
    transferLimit = 9;
    colorPalette = 0;
    startupMode = 2;
    fileFilter = "*.*";
    sortFoldersFirst = true;
    savedFoldersFirst = true;
    sortReversed = true;
    savedSortReversed = true;
    archivePassword = "";
    retryCount = 1;
    confirmDelete = true;
    unzipOnOpen = false;
  }

  // Constructor: set reference, set default colours, register listener
  public Settings(FileBrowser canvas) {
    super(Strings.settingsTitle);

    // Stored statically so that the static exportColors and importColors can reach the panels.
    // Each new Settings replaces it.
    mainCanvas = canvas;
    // Overwrites both savedIndexes entries with 1. loadAll therefore has to run after construction
    // for the stored values to survive.
    savedIndexes[0] = 1;
    savedIndexes[1] = 1;
    // Gives every colour a value, so the colours stay defined when loadColorsRecord later finds an
    // empty colour store.
    setDefaultColors();
    
    try {
      // A failure to register the listener is only printed, and the object is still constructed.
      initListener();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void saveAll() {
    // Writes the settings record first and the colour record second. The failure flags those calls
    // return are not passed on.
    saveAllRecords();
  }

  public final void loadAll() {
    // Loads settings, then colours. The calls run in order even when the first one fails.
    loadAllRecords();
  }
  
  private void initListener() throws Exception {
    setCommandListener(this);
  }
  
  // Build the form with all settings input controls
  public final void buildForm() {
    // The title and every label are read from Strings again on each call, so a rebuild shows the
    // current strings.
    setTitle(Strings.settingsTitle);
    // Without removing the previous commands, a rebuild would leave the form carrying two OK and
    // two BACK commands.
    if (okCommand != null) {
      removeCommand(okCommand);
      removeCommand(backCommand);
    }
    // Clears all items so that the appends below rebuild the form from empty, in a fixed order.
    deleteAll();
    
    addCommand(backCommand = new Command(Strings.backLabel, Command.BACK, 1));
    addCommand(okCommand = new Command(Strings.ok, Command.OK, 1));
    
    // Index 0 is English and 1 is Russian. The selected index becomes languageIndex and is passed
    // to Strings.setLanguage.
    languageGroup = new ChoiceGroup(Strings.languageLabel, Choice.EXCLUSIVE);
    languageGroup.append(Strings.languageEnglish, null);
    languageGroup.append(Strings.languageRussian, null);
    append(languageGroup);

    // The item order is a contract with the code below and with commandAction: 0 showHiddenFlag, 1
    // showSizeColumn, 2 showPathBar, 3 sortFoldersFirst, 4 sortReversed, 5 confirmDelete.
    optionsGroup = new ChoiceGroup(Strings.optionsLabel, Choice.MULTIPLE);
    optionsGroup.append(Strings.optionItem1, null);
    optionsGroup.append(Strings.optionItem2, null);
    optionsGroup.append(Strings.optionItem3, null);
    optionsGroup.append(Strings.optionItem4, null);
    optionsGroup.append(Strings.optionItem5, null);
    optionsGroup.append(Strings.optionItem6, null);
    append(optionsGroup);

    // Six radio items; the selected index is stored directly as colorSchemeIndex.
    colorGroup = new ChoiceGroup(Strings.colorLabel, Choice.EXCLUSIVE);
    colorGroup.append(Strings.colorItem1, null);
    colorGroup.append(Strings.colorItem2, null);
    colorGroup.append(Strings.colorItem3, null);
    colorGroup.append(Strings.colorItem4, null);
    colorGroup.append(Strings.colorItem5, null);
    colorGroup.append(Strings.colorItem6, null);
    append(colorGroup);

    fontGroup = new ChoiceGroup(Strings.fontLabel, Choice.EXCLUSIVE);
    fontGroup.append(Strings.fontItem1, null);
    fontGroup.append(Strings.fontItem2, null);
    fontGroup.append(Strings.fontItem3, null);
    append(fontGroup);

    rotationGroup = new ChoiceGroup(Strings.rotationLabel, Choice.EXCLUSIVE);
    rotationGroup.append(Strings.rotationNone, null);
    rotationGroup.append(Strings.rotation90, null);
    rotationGroup.append(Strings.rotation270, null);
    append(rotationGroup);

    viewGroup = new ChoiceGroup(Strings.viewLabel, Choice.EXCLUSIVE);
    viewGroup.append(Strings.viewItem1, null);
    viewGroup.append(Strings.viewItem2, null);
    append(viewGroup);

    // Each number field holds at most 4 characters. setString below throws
    // IllegalArgumentException for a value that is longer, such as 12345, or that breaks the
    // DECIMAL constraint.
    initialDelayField = new TextField(Strings.initialDelayLabel, null, 4, TextField.DECIMAL);
    append(initialDelayField);
    
    repeatDelayField = new TextField(Strings.repeatDelayLabel, null, 4, TextField.DECIMAL);
    append(repeatDelayField);
    
    thirdSizeField = new TextField(Strings.thirdSizeLabel, null, 4, TextField.DECIMAL);
    append(thirdSizeField);
    
    // The label is built by concatenation, so the unit hint appears in brackets after the limit
    // label.
    viewerLimitField = new TextField(Strings.viewerLimitLabel + " (" + Strings.unitHint + ")", null, 4, TextField.DECIMAL);
    append(viewerLimitField);
    
    editorLimitField = new TextField(Strings.editorLimitLabel + " (" + Strings.unitHint + ")", null, 4, TextField.DECIMAL);
    append(editorLimitField);
    
    pictureGroup = new ChoiceGroup(Strings.picturesLabel, Choice.MULTIPLE);
    pictureGroup.append(Strings.animateGifItem, null);
    pictureGroup.append(Strings.exifThumbnailItem, null);
    append(pictureGroup);
    
    paletteGroup = new ChoiceGroup(Strings.paletteLabel, Choice.EXCLUSIVE);
    paletteGroup.append(Strings.paletteItem1, null);
    paletteGroup.append(Strings.paletteItem2, null);
    paletteGroup.append(Strings.paletteItem3, null);
    paletteGroup.append(Strings.paletteItem4, null);
    append(paletteGroup);
    
    // Limited to 8 characters under PASSWORD and DECIMAL. setString(archivePassword) at the end of
    // this method throws IllegalArgumentException if the stored string doesn't fit.
    passwordField = new TextField("Password:", null, 8, TextField.PASSWORD | TextField.DECIMAL);
    append(passwordField);
    
    // A single-item MULTIPLE group, used as one checkbox for unzipOnOpen.
    unzipGroup = new ChoiceGroup("Unzip", Choice.MULTIPLE);
    unzipGroup.append(Strings.unzipItem, null);
    append(unzipGroup);
    
    // Save current values for change detection:
    savedColorScheme = colorSchemeIndex;
    // The snapshot is taken from the static fields before the controls are filled, so
    // commandAction compares against the values the form opened with.
    savedFont = fontIndex;
    savedShowPathBar = showPathBar;
    savedRotation = screenRotation;
    savedFoldersFirst = sortFoldersFirst;
    savedSortReversed = sortReversed;
    savedLanguageIndex = languageIndex;
    
    // Set initial values:
    optionsGroup.setSelectedIndex(0, showHiddenFlag != 0);
    optionsGroup.setSelectedIndex(1, showSizeColumn != 0);
    optionsGroup.setSelectedIndex(2, showPathBar != 0);
    optionsGroup.setSelectedIndex(3, sortFoldersFirst);
    optionsGroup.setSelectedIndex(4, sortReversed);
    optionsGroup.setSelectedIndex(5, confirmDelete);

    // Each index must lie within its group: colour 0-5, font and rotation 0-2, language and view 0-1,
    // palette 0-3. An out-of-range value, for example one loaded from a stored record, makes
    // setSelectedIndex throw IndexOutOfBoundsException. The default colorSchemeIndex of 5 is the
    // last colour item.
    colorGroup.setSelectedIndex(colorSchemeIndex, true);
    fontGroup.setSelectedIndex(fontIndex, true);
    rotationGroup.setSelectedIndex(screenRotation, true);
    languageGroup.setSelectedIndex(languageIndex, true);
    viewGroup.setSelectedIndex(viewMode, true);
    
    // String.valueOf turns, for example, the default 200 into "200", which fits the 4-character
    // limit.
    initialDelayField.setString(String.valueOf(initialDelay));
    repeatDelayField.setString(String.valueOf(repeatDelay));
    thirdSizeField.setString(String.valueOf(thirdPanelSize));
    viewerLimitField.setString(String.valueOf(viewerLimit));
    editorLimitField.setString(String.valueOf(editorLimit));
    
    // Item 0 is animateGif and item 1 is useExifThumbnail, the same order commandAction reads
    // back.
    pictureGroup.setSelectedIndex(0, animateGif);
    pictureGroup.setSelectedIndex(1, useExifThumbnail);
    
    paletteGroup.setSelectedIndex(colorPalette, true);
    passwordField.setString(archivePassword);
    unzipGroup.setSelectedIndex(0, unzipOnOpen);
  }
  
  // OK: collect form values into static fields, show the main screen, save
  // BACK: just return to the main screen
  public final void commandAction(Command command, Displayable disp) {
    // When previewCommandAction returns true, the command is left to MultiME and nothing below
    // runs.
    if (!MultiME.previewCommandAction(this, command, disp)) {
      if (command.getCommandType() == Command.BACK) {
        // BACK changes no static field, so the next buildForm refills the controls with the old
        // values and every edit is dropped.
        FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(MiniCommander.mainScreen);
      }
      else if (command.getCommandType() == Command.OK) {
        // Read all form controls into their static fields:
        showHiddenFlag = optionsGroup.isSelected(0) ? 1 : 0;
        showSizeColumn = optionsGroup.isSelected(1) ? 1 : 0;
        showPathBar = optionsGroup.isSelected(2) ? 1 : 0;
        sortFoldersFirst = optionsGroup.isSelected(3);
        sortReversed = optionsGroup.isSelected(4);
        confirmDelete = optionsGroup.isSelected(5);
        
        // EXCLUSIVE groups always have a selection once buildForm has set one, so these indexes
        // stay within each group's range.
        colorSchemeIndex = colorGroup.getSelectedIndex();
        fontIndex = fontGroup.getSelectedIndex();
        screenRotation = rotationGroup.getSelectedIndex();
        viewMode = viewGroup.getSelectedIndex();
        colorPalette = paletteGroup.getSelectedIndex();
        languageIndex = languageGroup.getSelectedIndex();
        
        // The language is switched before the refresh block, and that block also runs on a
        // language change, so the panels are redrawn after the switch.
        if (languageIndex != savedLanguageIndex)
          Strings.setLanguage(languageIndex);
        
        // Apply changed settings:
        if (languageIndex != savedLanguageIndex || colorSchemeIndex != savedColorScheme
            || fontIndex != savedFont
            || showPathBar != savedShowPathBar || screenRotation != savedRotation
            || sortFoldersFirst != savedFoldersFirst || sortReversed != savedSortReversed) {
          // Example: if only fontIndex changes from 0 to 1, the block runs, applyColorScheme is
          // skipped and applySettings is followed by the refreshes. If nothing listed changes,
          // there is no redraw at all.
          if (colorSchemeIndex != savedColorScheme)
            mainCanvas.applyColorScheme();
          mainCanvas.applySettings();
          // Both panels are refreshed, then refreshPanels(-1) and repaint run on the canvas.
          mainCanvas.panels[0].refresh();
          mainCanvas.panels[1].refresh();
          mainCanvas.refreshPanels(-1);
          mainCanvas.repaint();
        }
        
        // Parsing comes after the refresh block, so delay and limit changes never trigger a
        // refresh. A field holding no whole number (empty, or only "-" or a decimal point that
        // TextField.DECIMAL allows) keeps its old value.
        initialDelay = number(initialDelayField, initialDelay);
        repeatDelay = number(repeatDelayField, repeatDelay);
        thirdPanelSize = number(thirdSizeField, thirdPanelSize);
        viewerLimit = number(viewerLimitField, viewerLimit);
        editorLimit = number(editorLimitField, editorLimit);
        
        animateGif = pictureGroup.isSelected(0);
        useExifThumbnail = pictureGroup.isSelected(1);
        
        // Taken exactly as typed; an empty field stores "".
        archivePassword = passwordField.getString();
        unzipOnOpen = unzipGroup.isSelected(0);
        
        // Return to the main screen:
        FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(MiniCommander.mainScreen);
        // Saving comes after the switch back to the main screen, and it persists every field,
        // including those that have no control on the form.
        saveAll();
      }
    }
  }
  
  // The field's whole number, or the old value when it holds none
  private static int number(TextField field, int old) {
    // Integer.parseInt accepts a leading minus, so "-50" gives -50 with no range check. "12.5" or
    // "" throws NumberFormatException, so number(field holding "", 200) returns 200.
    try {
      return Integer.parseInt(field.getString());
    } catch (NumberFormatException e) {
      return old;
    }
  }

  /**
   * Returns true whatever the two saves report.
   */
  private boolean saveAllRecords() {
    saveSettingsRecord();
    saveColorsRecord();
    return true;
  }

  // Save settings record: serialize all static fields via DataOutputStream.
  // Field order must match loadSettingsRecord exactly.
  private boolean saveSettingsRecord() {
    // The store is deleted and recreated so that it holds one record. loadSettingsRecord reads
    // only the first record the enumeration yields.
    RecordStore rs = null;
    // Delete and recreate the store
    try {
      // On the first save the store doesn't exist yet. The resulting RecordStoreNotFoundException
      // is a RecordStoreException and is ignored here.
      MultiME.deleteRecordStore(settingsStoreName, "c");
    } catch (RecordStoreException ignore) {}

    try {
      // createIfNecessary is true, so the store is recreated after the delete above.
      rs = MultiME.openRecordStore(settingsStoreName, true, "c");
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
        // The byte layout is: writeInt 4 bytes, writeBoolean 1 byte, writeUTF a 2-byte length plus
        // the bytes. With the defaults, where every string is empty except fileFilter "*.*", the
        // record is 22×4 + 9 + 6×2 + 3 = 112 bytes.
        dos.writeInt(showHiddenFlag);
        dos.writeInt(savedIndexes[0]);
        dos.writeUTF(showHidden);
        dos.writeUTF(lastPath);
        dos.writeInt(colorSchemeIndex);
        dos.writeInt(fontIndex);
        dos.writeInt(languageIndex);
        dos.writeInt(infoOverlay);
        dos.writeInt(initialDelay);
        dos.writeInt(repeatDelay);
        dos.writeInt(volume);
        dos.writeInt(showPathBar);
        dos.writeInt(screenRotation);
        dos.writeInt(viewMode);
        dos.writeInt(viewerLimit);
        dos.writeInt(editorLimit);
        dos.writeBoolean(shrinkToFit);
        dos.writeBoolean(enlargeToFit);
        dos.writeBoolean(animateGif);
        dos.writeBoolean(useExifThumbnail);
        dos.writeInt(showSizeColumn);
        dos.writeUTF(spareTextA);
        dos.writeUTF(spareTextB);
        dos.writeInt(spareValueP);
        dos.writeBoolean(spareFlagE);
        dos.writeInt(transferLimit);
        dos.writeInt(savedIndexes[1]);
        dos.writeInt(colorPalette);
        dos.writeInt(startupMode);
        dos.writeUTF(fileFilter);
        dos.writeBoolean(sortFoldersFirst);
        dos.writeBoolean(sortReversed);
        dos.writeUTF(archivePassword);
        dos.writeInt(thirdPanelSize);
        dos.writeInt(retryCount);
        dos.writeBoolean(confirmDelete);
        dos.writeBoolean(unzipOnOpen);
        dos.close();
        baos.close();
      }
      catch (IOException e) { }
      
      // Taken after the streams are closed, so every written byte is in the array.
      byte[] data = baos.toByteArray();
      // If addRecord throws, for example on a full store, control jumps to the catch, which closes
      // the store and returns false.
      rs.addRecord(data, 0, data.length);
      rs.closeRecordStore();
    }
    catch (RecordStoreException e) {
      // A store opened before the failure (addRecord on a full store) is closed.
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (RecordStoreException ignore) {}
      return false;
    }
    return true;
  }
  
  /**
   * Same delete-then-recreate pattern as the settings record. The record is the 21 colour ints
   * from writeColors, 84 bytes.
   */
  public final boolean saveColorsRecord() {
    RecordStore rs = null;
    // Delete and recreate the store
    try {
      MultiME.deleteRecordStore(colorsStoreName, "c");
    } catch (RecordStoreException ignore) {}

    try {
      rs = MultiME.openRecordStore(colorsStoreName, true, "c");
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
        writeColors(dos);
        dos.close();
        baos.close();
      }
      catch (IOException e) { }
      
      byte[] data = baos.toByteArray();
      rs.addRecord(data, 0, data.length);
      rs.closeRecordStore();
    }
    catch (RecordStoreException e) {
      // A store opened before the failure (addRecord on a full store) is closed.
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (RecordStoreException ignore) {}
      return false;
    }
    return true;
  }
  
  // Load settings and colours from their record stores.
  private boolean loadAllRecords() {
    // Settings first, then colours. Each load handles its own failure and returns its own flag.
    loadSettingsRecord();
    loadColorsRecord();
    return true;
  }

  // Load settings record: restore all static fields from RMS via DataInputStream.
  // Field order must match saveSettingsRecord exactly.
  private boolean loadSettingsRecord() {
    // The store is opened with create set to true, so on a first run an empty store is made and
    // every static field keeps its default.
    RecordStore rs;
    try {
      rs = MultiME.openRecordStore(settingsStoreName, true, "c");
      RecordEnumeration re;
      if ((re = rs.enumerateRecords(null, null, false)).hasNextElement()) {
        byte[] data = re.nextRecord();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
          // The reads must mirror saveSettingsRecord's order. If the record ends early,
          // EOFException is caught: fields read so far take the stored values and the rest keep
          // their current ones.
          showHiddenFlag = dis.readInt();
          savedIndexes[0] = dis.readInt();
          showHidden = dis.readUTF();
          lastPath = dis.readUTF();
          colorSchemeIndex = dis.readInt();
          fontIndex = dis.readInt();
          languageIndex = dis.readInt();
          infoOverlay = dis.readInt();
          initialDelay = dis.readInt();
          repeatDelay = dis.readInt();
          volume = dis.readInt();
          showPathBar = dis.readInt();
          screenRotation = dis.readInt();
          viewMode = dis.readInt();
          viewerLimit = dis.readInt();
          editorLimit = dis.readInt();
          shrinkToFit = dis.readBoolean();
          enlargeToFit = dis.readBoolean();
          animateGif = dis.readBoolean();
          useExifThumbnail = dis.readBoolean();
          showSizeColumn = dis.readInt();
          spareTextA = dis.readUTF();
          spareTextB = dis.readUTF();
          spareValueP = dis.readInt();
          spareFlagE = dis.readBoolean();
          transferLimit = dis.readInt();
          savedIndexes[1] = dis.readInt();
          colorPalette = dis.readInt();
          startupMode = dis.readInt();
          fileFilter = dis.readUTF();
          sortFoldersFirst = dis.readBoolean();
          sortReversed = dis.readBoolean();
          archivePassword = dis.readUTF();
          thirdPanelSize = dis.readInt();
          retryCount = dis.readInt();
          confirmDelete = dis.readBoolean();
          unzipOnOpen = dis.readBoolean();
          dis.close();
          bais.close();
        }
        catch (IOException e) { }
      }
      // Reached whether or not a record was found, so the store is closed in both cases.
      rs.closeRecordStore();
    }
    catch (RecordStoreException e) {
      // Delete the store if it can't be read
      try {
        // An unreadable store is deleted, so the next save starts a fresh one. Fields already read
        // keep their values.
        MultiME.deleteRecordStore(settingsStoreName, "c");
      } catch (RecordStoreException ignore) {}
      return false;
    }
    return true;
  }
  
  /**
   * Mirrors loadSettingsRecord for the colour store. An empty store leaves the colours set by
   * setDefaultColors in the constructor.
   */
  private boolean loadColorsRecord() {
    RecordStore rs;
    try {
      rs = MultiME.openRecordStore(colorsStoreName, true, "c");
      RecordEnumeration re;
      if ((re = rs.enumerateRecords(null, null, false)).hasNextElement()) {
        byte[] data = re.nextRecord();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
          readColors(dis);
          dis.close();
          bais.close();
        }
        catch (IOException e) { }
      }
      rs.closeRecordStore();
    }
    catch (RecordStoreException e) {
      try {
        MultiME.deleteRecordStore(colorsStoreName, "c");
      } catch (RecordStoreException ignore) {}
      return false;
    }
    return true;
  }
  
  // Default colours
  public static void setDefaultColors() {
    // Assigns all 21 colour fields, so no earlier scheme's value survives a call.
    colorBorder = 0xFFFF;      // Cyan
    colorHighlight = 0x0080;   // Dark blue
    colorLight = 0xFFFFFF;     // White
    colorAccent = 0xFF00FF;    // Magenta
    colorSelection = 0xFFFF;   // Cyan
    colorCursor = 0xFFFF;      // Cyan
    colorDirectory = 0xFFFF;   // Cyan
    colorFile = 0x00FF00;      // Green
    colorArchive = 0xFFFF;     // Cyan
    colorStatus = 0xFFFF00;    // Yellow
    colorTitle = 0x008080;     // Teal
    colorMenu = 0x008080;      // Teal
    colorPanelBack = 0xFFFFFF; // White
    colorPanelText = 0xFFFFFF; // White
    colorWarning = 0xFFFF00;   // Yellow
    colorDisabled = 0;         // Black
    colorError = 0;            // Black
    colorSeparator = 0x0080;   // Dark blue
    colorMarked = 0xFFFF;      // Cyan
    colorInactive = 0x008080;  // Teal
    colorFooter = 0;           // Black
  }
  
  // Alternate colours
  public static void setAlternateColors() {
    // Also assigns all 21 fields. It differs from setDefaultColors only in colorAccent and
    // colorFile.
    colorBorder = 0xFFFF;      // Cyan
    colorHighlight = 0x0080;   // Dark blue
    colorLight = 0xFFFFFF;     // White
    colorAccent = 0xFFFF;      // Cyan
    colorSelection = 0xFFFF;   // Cyan
    colorCursor = 0xFFFF;      // Cyan
    colorDirectory = 0xFFFF;   // Cyan
    colorFile = 0xFFFF;        // Cyan
    colorArchive = 0xFFFF;     // Cyan
    colorStatus = 0xFFFF00;    // Yellow
    colorTitle = 0x008080;     // Teal
    colorMenu = 0x008080;      // Teal
    colorPanelBack = 0xFFFFFF; // White
    colorPanelText = 0xFFFFFF; // White
    colorWarning = 0xFFFF00;   // Yellow
    colorDisabled = 0;         // Black
    colorError = 0;            // Black
    colorSeparator = 0x0080;   // Dark blue
    colorMarked = 0xFFFF;      // Cyan
    colorInactive = 0x008080;  // Teal
    colorFooter = 0;           // Black
  }

  // Write the 21 colour ints
  private static void writeColors(DataOutputStream dos) throws IOException {
    // This order defines the layout of both the colour record and mc_colors.bin: 21 ints of 4
    // bytes each, 84 bytes.
    dos.writeInt(colorBorder);
    dos.writeInt(colorHighlight);
    dos.writeInt(colorLight);
    dos.writeInt(colorAccent);
    dos.writeInt(colorSelection);
    dos.writeInt(colorCursor);
    dos.writeInt(colorDirectory);
    dos.writeInt(colorFile);
    dos.writeInt(colorArchive);
    dos.writeInt(colorStatus);
    dos.writeInt(colorTitle);
    dos.writeInt(colorMenu);
    dos.writeInt(colorPanelBack);
    dos.writeInt(colorPanelText);
    dos.writeInt(colorWarning);
    dos.writeInt(colorDisabled);
    dos.writeInt(colorError);
    dos.writeInt(colorSeparator);
    dos.writeInt(colorMarked);
    dos.writeInt(colorInactive);
    dos.writeInt(colorFooter);
  }

  // Read the 21 colour ints
  private static void readColors(DataInputStream dis) throws IOException {
    // On a stream shorter than 84 bytes, readInt throws EOFException after the earlier colours
    // have been assigned, so a partial import changes only the leading fields.
    colorBorder = dis.readInt();
    colorHighlight = dis.readInt();
    colorLight = dis.readInt();
    colorAccent = dis.readInt();
    colorSelection = dis.readInt();
    colorCursor = dis.readInt();
    colorDirectory = dis.readInt();
    colorFile = dis.readInt();
    colorArchive = dis.readInt();
    colorStatus = dis.readInt();
    colorTitle = dis.readInt();
    colorMenu = dis.readInt();
    colorPanelBack = dis.readInt();
    colorPanelText = dis.readInt();
    colorWarning = dis.readInt();
    colorDisabled = dis.readInt();
    colorError = dis.readInt();
    colorSeparator = dis.readInt();
    colorMarked = dis.readInt();
    colorInactive = dis.readInt();
    colorFooter = dis.readInt();
  }

  // Export: writes the colour values to mc_colors.bin in the current directory
  public static void exportColors(Displayable disp) {
    // The file name is appended directly to the panel path, so that path needs its trailing
    // separator.
    String path = mainCanvas.panels[mainCanvas.activePanel].path;
    // An empty path skips all file work and shows noPathMessage when disp is given.
    if (path.length() > 0) {
      String filePath = mainCanvas.panels[mainCanvas.activePanel].path + "mc_colors.bin";
      FileHandle f = new FileHandle();
      DataOutputStream dos = null;
      try {
        f.open(filePath);
        // When the file already exists, it is deleted and the handle reopened on the same path
        // before create is called.
        if (f.exists()) {
          f.delete();
          f.close();
          f.open(filePath);
        }
        
        f.create();
        dos = f.openDataOutputStream();
        
        writeColors(dos);

        dos.close();
        f.close();
      }
      catch (Exception e) {
        // The stream and the handle are closed in separate tries so that a failure closing one
        // doesn't skip the other. With disp null, the error is silent.
        try {
          if (dos != null) dos.close();
        } catch (Exception | Error e2) { }
        try {
          f.close();
        } catch (Exception | Error e2) { }
        if (disp != null)
          Alerts.show(Strings.errorTitle, e.getMessage(), disp);
      }
      catch (Error e) {
        // Same cleanup for an Error as for an Exception, followed by an alert carrying the error
        // message.
        try {
          if (dos != null) dos.close();
        } catch (Exception | Error e2) { }
        try {
          f.close();
        } catch (Exception | Error e2) { }
        if (disp != null)
          Alerts.show(Strings.errorTitle, e.getMessage(), disp);
      }
    }
    else {
      if (disp != null)
        Alerts.show(Strings.errorTitle, Strings.noPathMessage, disp);
    }
  }
  
  // Import: opens mc_colors.bin from current directory and reads the colour values
  public static void importColors(Displayable disp) {
    // Reads from the same file name that exportColors writes, in the active panel's directory.
    String path = mainCanvas.panels[mainCanvas.activePanel].path;
    if (path.length() > 0) {
      String filePath = mainCanvas.panels[mainCanvas.activePanel].path + "mc_colors.bin";
      FileHandle f = new FileHandle();
      DataInputStream dis = null;
      try {
        // Opened read-only, so a missing file leads to the else branch rather than being created.
        f.open(filePath, Connector.READ);
        if (f.exists()) {
          dis = f.openDataInputStream();
          
          // Overwrites the colour statics directly. This method neither writes them to the colour
          // record nor repaints.
          readColors(dis);

          dis.close();
          f.close();
        } else {
          // The handle is closed before the alert, and the message is the full file path followed
          // by notFoundSuffix.
          f.close();
          if (disp != null)
            Alerts.show(Strings.errorTitle, filePath + Strings.notFoundSuffix, disp);
        }
      }
      catch (Exception e) {
        // Also covers an EOFException from a short file, after part of the colours have been
        // replaced.
        try {
          if (dis != null) dis.close();
        } catch (Exception | Error e2) { }
        try {
          f.close();
        } catch (Exception | Error e2) { }
        if (disp != null)
          Alerts.show(Strings.errorTitle, e.getMessage(), disp);
      }
      catch (Error e) {
        try {
          if (dis != null) dis.close();
        } catch (Exception | Error e2) { }
        try {
          f.close();
        } catch (Exception | Error e2) { }
        if (disp != null)
          Alerts.show(Strings.errorTitle, e.getMessage(), disp);
      }
    }
    else {
      if (disp != null)
        Alerts.show(Strings.errorTitle, Strings.noPathMessage, disp);
    }
  }
  // Static initializer: restore all default settings values and initialise arrays.
  public static void staticClinitSuperClone() {
    // Leaves the colour fields and mainCanvas untouched. Those come from setDefaultColors and the
    // constructor.
    MultiME.classLoaded("c");
    showHidden = "";
    lastPath = "";
    showHiddenFlag = 1;
    // A fresh array holds zeros, and the constructor later sets both entries to 1.
    savedIndexes = new int[2];
    colorSchemeIndex = 5;
    fontIndex = 0;
    languageIndex = 0;
    infoOverlay = 0;
    initialDelay = 200;
    repeatDelay = 120;
    thirdPanelSize = 300;
    volume = 50;
    showPathBar = 1;
    screenRotation = 0;
    viewMode = 1;
    viewerLimit = 50;
    editorLimit = 4;
    shrinkToFit = true;
    enlargeToFit = false;
    animateGif = true;
    useExifThumbnail = true;
    showSizeColumn = 1;
    spareTextA = "";
    spareTextB = "";
    spareValueP = 0;
    spareFlagE = false;
    transferLimit = 9;
    colorPalette = 0;
    startupMode = 2;
    fileFilter = "*.*";
    sortFoldersFirst = true;
    savedFoldersFirst = true;
    sortReversed = true;
    savedSortReversed = true;
    archivePassword = "";
    retryCount = 1;
    confirmDelete = true;
    unzipOnOpen = false;
  }

  public static void staticSuperCleaningRoutine() {
    // Sets every static field, including the colours and mainCanvas, to null, 0 or false.
    // Afterwards saving throws NullPointerException from writeUTF on the null strings, so
    // staticClinitSuperClone and a new Settings must come first.
    showHidden = null;
    lastPath = null;
    showHiddenFlag = 0;
    // With savedIndexes null, the constructor's savedIndexes[0] = 1 throws NullPointerException
    // until staticClinitSuperClone allocates a new array.
    savedIndexes = null;
    colorSchemeIndex = 0;
    fontIndex = 0;
    languageIndex = 0;
    infoOverlay = 0;
    initialDelay = 0;
    repeatDelay = 0;
    thirdPanelSize = 0;
    volume = 0;
    showPathBar = 0;
    screenRotation = 0;
    viewMode = 0;
    viewerLimit = 0;
    editorLimit = 0;
    shrinkToFit = false;
    enlargeToFit = false;
    animateGif = false;
    useExifThumbnail = false;
    showSizeColumn = 0;
    spareTextA = null;
    spareTextB = null;
    spareValueP = 0;
    spareFlagE = false;
    transferLimit = 0;
    colorPalette = 0;
    startupMode = 0;
    fileFilter = null;
    sortFoldersFirst = false;
    savedFoldersFirst = false;
    sortReversed = false;
    savedSortReversed = false;
    archivePassword = null;
    retryCount = 0;
    confirmDelete = false;
    unzipOnOpen = false;
    colorBorder = 0;
    colorHighlight = 0;
    colorLight = 0;
    colorAccent = 0;
    colorSelection = 0;
    colorCursor = 0;
    colorDirectory = 0;
    colorFile = 0;
    colorArchive = 0;
    colorStatus = 0;
    colorTitle = 0;
    colorMenu = 0;
    colorPanelBack = 0;
    colorPanelText = 0;
    colorWarning = 0;
    colorDisabled = 0;
    colorError = 0;
    colorSeparator = 0;
    colorMarked = 0;
    colorInactive = 0;
    colorFooter = 0;
    // Cleared last. exportColors and importColors dereference it, so they fail until a new
    // Settings is constructed.
    mainCanvas = null;
  }
}
