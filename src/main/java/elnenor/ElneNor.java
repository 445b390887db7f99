/*
 * Runs the MIDP user interface of a two-sided file explorer with FTP connections and a text
 * editor. It builds the forms and menus, turns form commands and menu selections into calls on the
 * session, and shows the listings, errors and info that the session pushes back. Form commands
 * arrive in commandAction and menu picks in menuCommandAction, which takes the selection of the
 * browser at navigator.activeSide and hands it to the session. Prompts such as confirm,
 * getPassword and getInputText run on a worker thread, which blocks in waitForUser until
 * commandAction records the answer and wakes it through notifyUser. Most screens are built lazily
 * by getters, and editorOpen decides which screen is active and which menu ids are matched.
 */
package elnenor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

import unnamed.ProgressView;
import unnamed.ConnectionProfile;
import unnamed.Configuration;
import unnamed.SplashScreen;
import unnamed.ScreenArea;
import unnamed.EditorException;
import unnamed.DeviceSupport;
import unnamed.Menu;
import unnamed.FileEntry;
import unnamed.Navigator;
import unnamed.Session;

/**
 * MIDlet of MobyExplorer.
 * Builds the forms and the menus, dispatches form commands and menu actions,
 * and delegates all file and connection operations to the session.
 */
public class ElneNor extends FakeMIDlet
	
        implements CommandListener, ItemStateListener {

    /* Session and main display controller */
    private Session session = null;
    /**
     * Main file screen with the whole root menu tree; getMainScreen builds it once and it is never
     * cleared afterwards.
     */
    private MenuScreen mainScreen = null;

    /**
     * Editor screen and editor are null while no file is open, because closeTextEditor drops both;
     * the getters rebuild them on the next open with the current editor landscape setting.
     */
    private MenuScreen editorScreen = null;
    private TextEditor textEditor = null;
    /**
     * One progress view is reused for every operation; getProgressController points it at
     * whichever screen is active when it is requested.
     */
    private ProgressView progressView = null;

    /**
     * Set only after startApp finishes its setup with a session, so a later startApp call, for
     * example after a pause, does not rebuild the screens and browsers.
     */
    private boolean started = false;

    /**
     * The array index is the side number used everywhere: session calls, navigator.activeSide and
     * refreshFileSystem all address a browser as 0 or 1.
     */
    private FileBrowser[] fileBrowsers = new FileBrowser[2];    // one file browser per side
    private Navigator navigator = null;

    /**
     * Profile shown in the connect form, either new or stored, chosen by loadConnection, written
     * back by saveConnectionFields and cleared after connect.
     */
    private ConnectionProfile editedConnection = null;

    /**
     * Answers of the last prompt, read by the worker thread after it wakes: confirmed for the
     * confirm alert, cancelled for the text box and the password form.
     */
    private boolean confirmed = false;
    private boolean cancelled = false;

    /**
     * True while the About info form is up; startApp then leaves it on screen, and OK on the info
     * form calls closeAbout.
     */
    private boolean showingAbout = false;

    /**
     * Set by showError; when true, OK on the error alert ends the application instead of returning
     * to the active screen.
     */
    private boolean exitAfterError = false;

    private boolean noSession = false;

    /**
     * Thread whose prompt is still unanswered; the prompt methods set it to the current thread and
     * notifyUser clears it, which is the condition waitForUser loops on.
     */
    private Thread waitingThread = null;

    /**
     * Entry shown in the editable properties form, kept until applyPropertiesSettings writes its
     * flags back and clears it.
     */
    private FileEntry propertiesFile = null;

    /**
     * Picks the active screen for showActiveScreen and the progress view, and makes
     * menuCommandAction match only editor menu ids while true.
     */
    private boolean editorOpen = false;

    /**
     * Capacity the text box granted when asked for 2500 characters; zero until first asked, and it
     * caps the span sent for editing.
     */
    private int maxSize = 0;

    /**
     * Last seen state of the secure FTPS checkbox; itemStateChanged compares against it to react
     * only when that box changes, so loadConnection must set it to the loaded profile.
     */
    private boolean secureFtpsMode = false;
    /**
     * Connect submenu, kept so rebuildConnectionMenu can replace its Connect Remote child.
     */
    private Menu connectSubmenu;

   
    /* menu ids */
    public int mainMenuId = 0;
    /**
     * The values given here are overwritten by the ids of the built menus: main menu ids in
     * getMainScreen, editor ids in getEditorScreen and connectionMenuId in rebuildConnectionMenu.
     */
    public int connectMenuId = 1;
    public int actionsMenuId = 2;
    public int editMenuId = 3;
    public int protectMenuId = 4;
    public int textEditorMenuId = 5;
    public int settingsMenuId = 6;
    public int newFileMenuId = 7;
    public int gzipMenuId = 8;
    public int connectionMenuId;
    public int editorMenuId = 0;
    public int findMenuId = 2;

    public int backgroundColorMenuId = 3;
    public int textColorMenuId = 4;
    public int fontFaceMenuId = 5;
    public int fontStyleMenuId = 6;
    public int fontSizeMenuId = 7;
    /* midp related stuff */
    public Command okCommand;
    /**
     * These screen and item fields are created on first use by the matching get methods; the
     * settings, text editor, properties and password forms and the text box are set back to null
     * after use, so their next use builds fresh items.
     */
    public Alert errorAlert;
    public Command backCommand;
    public Alert confirmAlert;
    public Form connectForm;
    public TextField addressField;
    public TextField userField;
    public TextField passwordField;
    public ChoiceGroup anonymousChoice;
    public TextField portField;
    public TextBox textBox;
    public Form infoForm;
    public StringItem infoText;
    public Form settingsForm;
    public TextField cacheSizeField;
    public ChoiceGroup settingsChoice;
    public TextField anonymousPwdField;
    public Form propertiesForm;
    public StringItem propertiesText;
    /**
     * Checkbox positions 0, 1 and 2 are paired with file attribute codes 0, 1 and 2 in
     * showProperties and applyPropertiesSettings.
     */
    public ChoiceGroup propertyFlags;
    public Form passwordForm;
    public TextField passwordEntryField;
    public Form textEditorForm;
    public ChoiceGroup encodingChoice;
    public TextField maxFileSizeField;
    public ChoiceGroup connectionModeChoice;
    public StringItem advancedText;
    public Command saveCommand;
    public Command deleteCommand;
    public TextField nameField;
    public ChoiceGroup landscapeChoice;
    /**
     * Option positions are fixed: 0 passive, 1 secure FTPS, 2 clear data channel, 3 server name
     * for passive; loadConnection, saveConnectionFields and itemStateChanged all index by them.
     */
    public ChoiceGroup ftpOptionsChoice;
    public ChoiceGroup ftpModeChoice;
    public StringItem advancedConnText;

    static {MultiME.classLoaded("elnenor.ElneNor");}
        /**
         * Positions 0 to 5 and 7 open submenus set in getMainScreen, so only 6 (Properties) and 8
         * (Exit) reach menuCommandAction as leaf selections of the main menu.
         */
        private static String[] mainMenuLabels = new String[]{"Connect", "Actions", "Edit", "Protect", "Pack", "Text Editor", "Properties..", "MobyExplorer   ", "Exit.."};

        /**
         * Position 1 gets its submenu of stored connections from rebuildConnectionMenu, which is
         * why the connect switch has no case 1.
         */
        private static String[] connectMenuLabels = {"Connect Local..", "Connect Remote ", "Disconnect.."};
        private static String[] actionsMenuLabels = {"Back..", "Delete..", "Rename..         ", "Create dir..", "Refresh.."};
        private static String[] editMenuLabels = {"Copy", "Paste", "Upload..          ", "Set home dir", "Select all", "Deselect all"};
        private static String[] protectMenuLabels = {"Encrypt..        ", "Decrypt.."};
        /**
         * Position 1 opens the new-file submenu; positions 0 and 2 are handled in
         * menuCommandAction.
         */
        private static String[] textEditorMenuLabels = {"Open..", "New", "Editor settings..  "};

        private static String[] settingsMenuLabels = {"Settings..        ", "Register..", "Help..", "About.."};
        private static String[] newFileMenuLabels = {"Empty File..", "HTML doc..       "};
        private static String[] gzipMenuLabels = {"GZip..        ", "GUnzip.."};
        /**
         * Parallel to newFileMenuLabels: the selected position picks the name passed to
         * session.newFile, null for the empty file entry and a fixed name for the HTML entry.
         */
        private static String[] newFileNames = {null, "new_file.html"};

        /**
         * Positions 4 (Find) and 6 (Preferences) open submenus; the others are the cases of the
         * editorMenuId switch.
         */
        private static String[] editorMenuLabels = {"Edit..", "Save..", "Save As..", "Save As Encrypted..", "Find", "Full Screen", "Preferences", "Close.."};
        private static String[] fontOptionsLabels = {"Background Color ", "Text Color", "Font Face", "Font Style", "Font Size"};
        private static String[] colorNames = {"Black             ", "White", "Gray", "Dark Blue", "Light Pink", "Olive Drab", "Gold", "Steel Blue", "Dark Red", "Lime"};

        /**
         * Parallel to colorNames, ten entries each, indexed by the position picked in either color
         * menu: picking Gold, position 6, gives 0xFFD700.
         */
        private static int[] colorValues = {0x000000, 0xFFFFFF, 0x5A5A5A, 0x191970, 0xFF9DBF, 0x6B8E23, 0xFFD700, 0xB0C4DE, 0x8B0000, 0xAFFF50};

        private static String[] fontFaceNames = {"System", "Proportional   ", "Mono Space"};

        /**
         * Each value table is parallel to its name table, so a menu position maps straight to a
         * Font constant.
         */
        private static int[] fontFaceValues = {Font.FACE_SYSTEM, Font.FACE_PROPORTIONAL, Font.FACE_MONOSPACE};

        private static String[] fontStyleNames = {"Plain", "Bold            ", "Italic"};

        private static int[] fontStyleValues = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC};

        private static String[] fontSizeNames = {"Small            ", "Medium", "Large"};

        private static int[] fontSizeValues = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
        private static String[] findMenuLabels = {"Find..", "Find Next      ", "Find Previous"};

    /**
     * MIDlet controller, all the commands from forms are managed here
     *
     * @param c cmd event on screen
     * @param d diplayable where the event is called
     */
    public void commandAction(Command c, Displayable d) {
        // When previewCommandAction returns true, none of the handling below runs.
        if (!MultiME.previewCommandAction(this, c, d)) {
            // Commands are routed first by displayable, then by command; a command not listed for
            // a screen is ignored.
            if (d == confirmAlert) {
                if (c == backCommand) {
                    confirmed = false;
                    // Wakes the worker blocked in confirm, which then reads confirmed.
                    notifyUser();
                } else if (c == okCommand) {
                    confirmed = true;
                    notifyUser();
                }
            } else if (d == connectForm) {
                if (c == backCommand) {
                    showActiveScreen();
                } else if (c == deleteCommand) {
                    deleteConnection();
                } else if (c == okCommand) {
                    // The active screen is shown before connect, so the connection runs with the
                    // file view current rather than the form.
                    showActiveScreen();
                    connect();
                } else if (c == saveCommand) {
                    saveConnection();
                }
            } else if (d == errorAlert) {
                if (c == okCommand) {
                    // Non-fatal errors return to the editor or main screen; fatal ones clear the
                    // display and end the run, directly when no session exists and otherwise
                    // through session.exit.
                    if (!exitAfterError) {
                        showActiveScreen();
                    } else {
                        FakeDisplay.getDisplay(this).setCurrent(null);
                        if (noSession) {
                            dispose();
                        } else {
                            session.exit();
                        }
                    }
                }
            } else if (d == infoForm) {
                if (c == okCommand) {
                    showActiveScreen();
                    // About and plain info share this form, so the flag decides whether the
                    // session must be told that About was closed.
                    if (showingAbout) {
                        closeAbout();
                    }
                }
            } else if (d == textBox) {
                if (c == backCommand) {
                    // Back and OK both wake the waiting worker; cancelled tells getInputText
                    // whether to return the text or null.
                    cancelled = true;
                    notifyUser();
                } else if (c == okCommand) {
                    cancelled = false;
                    notifyUser();
                }
            } else if (d == propertiesForm) {
                if (c == backCommand) {
                    // Back passes cancel true, which discards the edits but still clears the form
                    // and returns to the main screen; the settings and editor settings forms
                    // follow the same rule.
                    applyPropertiesSettings(true);
                } else if (c == okCommand) {
                    applyPropertiesSettings(false);
                }
            } else if (d == passwordForm) {
                // Same answer protocol as the text box, read by getPassword.
                if (c == backCommand) {
                    cancelled = true;
                    notifyUser();
                } else if (c == okCommand) {
                    cancelled = false;
                    notifyUser();
                }
            } else if (d == settingsForm) {
                if (c == backCommand) {
                    applySettings(true);
                } else if (c == okCommand) {
                    applySettings(false);
                }
            } else if (d == textEditorForm) {
                if (c == backCommand) {
                    applyTextEditorSettings(true);
                } else if (c == okCommand) {
                    applyTextEditorSettings(false);
                }
            }
        }
    }

    /**
     * Generic ok cmd
     * @return returns the ok command
     */
    private Command getOkCommand() {
        // The same OK instance is added to every screen, so commandAction tells screens apart by
        // displayable rather than by command.
        if (okCommand == null) {
            okCommand = new Command("OK", Command.OK, 1);
        }
        return okCommand;
    }

    /**
     * Form that is displayed when an error occurs, only ok button enabled as cmd to exit from the error form
     * @return returns the alert error Form
     */
    private Alert getErrorAlert() {
        if (errorAlert == null) {
            errorAlert = new Alert("Error", "", null, AlertType.ALARM);
            errorAlert.addCommand(getOkCommand());
            errorAlert.setCommandListener(this);
            // No timeout, so the alert stays until OK, the only path that runs the exit logic for
            // fatal errors.
            errorAlert.setTimeout(Alert.FOREVER);
        }
        return errorAlert;
    }

    /**
     * Generic back cmd
     * @return returns the back command
     */
    private Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 2);
        }
        return backCommand;
    }

    /**
     * Alert form to get confirmation from user
     * @return returns the filled Alert Form
     */
    private Alert getConfirmAlert() {
        if (confirmAlert == null) {
            confirmAlert = new Alert("Confirm", "", null, AlertType.CONFIRMATION);
            confirmAlert.addCommand(getOkCommand());
            confirmAlert.addCommand(getBackCommand());
            confirmAlert.setCommandListener(this);
            // Kept on screen until OK or Back, since only those commands release the worker
            // waiting in confirm.
            confirmAlert.setTimeout(Alert.FOREVER);
        }
        return confirmAlert;
    }

    /**
     * Form to set connection key settings - Name, address, username, password, port, FTP settings
     * @return returns the Form
     */
    private Form getConnectForm() {
        if (connectForm == null) {
            connectForm = new Form("Connect", new Item[]{getNameField(), getAddressField(),
                        getAnonymousChoice(), getUserField(), getPasswordField(), getPortField(), getFtpOptionsChoice(),
                        getAdvancedConnText(), getFtpModeChoice()});
           connectForm.addCommand(getOkCommand());
            connectForm.addCommand(getBackCommand());
            connectForm.addCommand(getSaveCommand());
            connectForm.addCommand(getDeleteCommand());
            connectForm.setCommandListener(this);
            // The item listener is registered on this form only, and itemStateChanged acts only on
            // ftpOptionsChoice.
            connectForm.setItemStateListener(this);
            
        }
        return connectForm;
    }

    private TextField getAddressField() {
        if (addressField == null) {
            addressField = new TextField("Address:", "", 120, TextField.NON_PREDICTIVE);
        }
        return addressField;
    }

    private TextField getUserField() {
        if (userField == null) {
            userField = new TextField("User:", "", 120, TextField.ANY);
        }
        return userField;
    }

    private TextField getPasswordField() {
        if (passwordField == null) {
            passwordField = new TextField("Password:", "", 120, TextField.NON_PREDICTIVE | TextField.PASSWORD);
        }
        return passwordField;
    }

    private ChoiceGroup getAnonymousChoice() {
        if (anonymousChoice == null) {
            anonymousChoice = new ChoiceGroup(null, Choice.MULTIPLE, new String[]{"Anonymous login"}, new Image[]{null});
            anonymousChoice.setSelectedFlags(new boolean[]{false});
        }
        return anonymousChoice;
    }

    private TextField getPortField() {
        if (portField == null) {
            // Five digits hold any port up to 65535; 21 is the value itemStateChanged swaps with
            // 990 when secure mode is toggled.
            portField = new TextField("Port:\n", "21", 5, TextField.NUMERIC);
        }
        return portField;
    }

    private TextBox getTextBox() {
        if (textBox == null) {
            // Starts with a 120 character limit; getInputText raises it with setMaxSize(2500) and
            // records the granted size.
            textBox = new TextBox("", "", 120, TextField.ANY);
            textBox.addCommand(getOkCommand());
            textBox.addCommand(getBackCommand());
            textBox.setCommandListener(this);
        }
        return textBox;
    }

    private Form getInfoForm() {
        if (infoForm == null) {
            infoForm = new Form("", new Item[]{getInfoText()});
            infoForm.addCommand(getOkCommand());

            infoForm.setCommandListener(this);
        }
        return infoForm;
    }

    private StringItem getInfoText() {
        if (infoText == null) {
            infoText = new StringItem("", "");
        }
        return infoText;
    }

    /**
     * Settings form
     * @return returns the Form
     */
    private Form getSettingsForm() {
        if (settingsForm == null) {
            settingsForm = new Form("Settings", new Item[]{getSettingsChoice(), getAnonymousPwdField(), getCacheSizeField(), getAdvancedText(), getConnectionModeChoice()});
            settingsForm.addCommand(getOkCommand());
            settingsForm.addCommand(getBackCommand());
            settingsForm.setCommandListener(this);
        }
        return settingsForm;
    }

    private TextField getCacheSizeField() {
        if (cacheSizeField == null) {
            // Two characters keep the entered value small enough for the byte cast in
            // applySettings.
            cacheSizeField = new TextField("Cache Size", "", 2, TextField.NUMERIC);
        }
        return cacheSizeField;
    }

    private ChoiceGroup getSettingsChoice() {
        if (settingsChoice == null) {
            // Positions map to configuration flags in loadSettingsFields and applySettings: 0
            // landscape, 1 show hidden, 2 passive mode.
            settingsChoice = new ChoiceGroup("", Choice.MULTIPLE, new String[]{"Landscape Mode", "Show Hidden Files", "FTP Passive Mode"}, new Image[]{null, null, null});
            settingsChoice.setSelectedFlags(new boolean[]{false, false, false});
        }
        return settingsChoice;
    }

    private TextField getAnonymousPwdField() {
        if (anonymousPwdField == null) {
            anonymousPwdField = new TextField("Anonymous Pwd", "", 120, TextField.NON_PREDICTIVE);
        }
        return anonymousPwdField;
    }

    /**
     * Properties form
     * @return returns the Form
     */
    private Form getPropertiesForm() {
        if (propertiesForm == null) {
            propertiesForm = new Form("Properties", new Item[]{getPropertiesText(), getPropertyFlags()});
            propertiesForm.addCommand(getOkCommand());
            propertiesForm.addCommand(getBackCommand());
            propertiesForm.setCommandListener(this);
        }
        return propertiesForm;
    }

    private StringItem getPropertiesText() {
        if (propertiesText == null) {
            propertiesText = new StringItem("", "");
        }
        return propertiesText;
    }

    private ChoiceGroup getPropertyFlags() {
        if (propertyFlags == null) {
            propertyFlags = new ChoiceGroup("", Choice.MULTIPLE, new String[]{"Readable", "Writable", "Hidden"}, new Image[]{null, null, null});
            propertyFlags.setSelectedFlags(new boolean[]{false, false, false});
        }
        return propertyFlags;
    }

    /**
     * Password entry form
     * @return returns the Form
     */
    private Form getPasswordForm() {
        if (passwordForm == null) {
            passwordForm = new Form("Enter Password", new Item[]{getPasswordEntryField()});
            passwordForm.addCommand(getOkCommand());
            passwordForm.addCommand(getBackCommand());
            passwordForm.setCommandListener(this);
        }
        return passwordForm;
    }

    private TextField getPasswordEntryField() {
        if (passwordEntryField == null) {
            passwordEntryField = new TextField("Password", "", 120, TextField.ANY | TextField.PASSWORD);
        }
        return passwordEntryField;
    }

    private Form getTextEditorForm() {
        if (textEditorForm == null) {
            textEditorForm = new Form("Text Editor", new Item[]{getLandscapeChoice(), getEncodingChoice(), getMaxFileSizeField()});
            textEditorForm.addCommand(getOkCommand());
            textEditorForm.addCommand(getBackCommand());
            textEditorForm.setCommandListener(this);
        }
        return textEditorForm;
    }

    private ChoiceGroup getEncodingChoice() {
        if (encodingChoice == null) {
            // Created empty; loadEditorFields appends the encodings, so the choice must be rebuilt
            // before each load, which applyTextEditorSettings ensures by clearing it.
            encodingChoice = new ChoiceGroup("Encoding", Choice.POPUP, new String[0], new Image[0]);
            encodingChoice.setSelectedFlags(new boolean[0]);
        }
        return encodingChoice;
    }

    private TextField getMaxFileSizeField() {
        if (maxFileSizeField == null) {
            // Value is in kilobytes: loadEditorFields shows maxFileSize divided by 1024, so 51200
            // shows as 50.
            maxFileSizeField = new TextField("Max File Size (Kb)", "", 3, TextField.NUMERIC);
        }
        return maxFileSizeField;
    }

    private ChoiceGroup getConnectionModeChoice() {
        if (connectionModeChoice == null) {
            // Label position equals the mode number: the selected index is stored as
            // Configuration.defaultConnectionMode and selected again from it in
            // loadSettingsFields.
            connectionModeChoice = new ChoiceGroup("Default FTP connection mode", Choice.EXCLUSIVE, new String[]{"0", "1", "2", "3"}, new Image[]{null, null, null, null});
            connectionModeChoice.setSelectedFlags(new boolean[]{true, false, false, false});
        }
        return connectionModeChoice;
    }

    private StringItem getAdvancedText() {
        if (advancedText == null) {
            advancedText = new StringItem("Advanced settings:", "Only change these settings if you are having connection problems. Please see the documentation to find out more.");
        }
        return advancedText;
    }

    private Command getSaveCommand() {
        if (saveCommand == null) {
            saveCommand = new Command("Save", Command.OK, 2);
        }
        return saveCommand;
    }

    private Command getDeleteCommand() {
        if (deleteCommand == null) {
            deleteCommand = new Command("Delete", Command.OK, 3);
        }
        return deleteCommand;
    }

    private TextField getNameField() {
        if (nameField == null) {
            nameField = new TextField("Name:", "", 20, TextField.ANY);
        }
        return nameField;
    }

    private ChoiceGroup getLandscapeChoice() {
        if (landscapeChoice == null) {
            landscapeChoice = new ChoiceGroup(null, Choice.MULTIPLE, new String[]{"Landscape  Mode"}, new Image[]{null});
            landscapeChoice.setSelectedFlags(new boolean[]{false});
        }
        return landscapeChoice;
    }

    private ChoiceGroup getFtpOptionsChoice() {
        if (ftpOptionsChoice == null) {
            ftpOptionsChoice = new ChoiceGroup(null, Choice.MULTIPLE, new String[]{"Passive Mode", "Secure FTPS Mode (Implicit SSL/TLS see documentation)",
                        "FTPS Clear Data Channel", "Use server name for passive mode"}, new Image[]{null, null, null, null});
            ftpOptionsChoice.setSelectedFlags(new boolean[]{false, false, false, false});
        }
        return ftpOptionsChoice;
    }

    private ChoiceGroup getFtpModeChoice() {
        if (ftpModeChoice == null) {
            ftpModeChoice = new ChoiceGroup("FTP Connection Mode", ChoiceGroup.EXCLUSIVE, new String[]{"0", "1", "2", "3"}, new Image[]{null, null, null, null});
            // Starts with nothing selected; loadConnection selects the profile's mode before the
            // form is shown.
            ftpModeChoice.setSelectedFlags(new boolean[]{false, false, false, false});
        }
        return ftpModeChoice;
    }

    private StringItem getAdvancedConnText() {
        if (advancedConnText == null) {
            advancedConnText = new StringItem("Advanced settings:", "Only change this if you are having connection problems (see documentation)");
        }
        return advancedConnText;
    }

    /**
     * Menu model for the MobyExplorer application
     * @return the main screen
     */
    private MenuScreen getMainScreen() {
        if (mainScreen == null) {
            // Needs the session for its landscape setting, so it must not run before the session
            // is created; a device without file connections has none and gets portrait.
            mainScreen = new MenuScreen(this, session != null && session.config.landscape);
            mainScreen.setStatus(null);

            // Each Menu gets its id as it is built; the ids are copied into the fields below once
            // the tree is complete, and menuCommandAction matches selections against them.
            Menu mainMenu = new Menu(mainMenuLabels, mainScreen, this);

            mainScreen.rootMenu = mainMenu;


            Menu connectMenu = new Menu(connectMenuLabels, mainScreen, this);
            // The second argument is the label position that opens the submenu; positions 6 and 8
            // stay leaf entries.
            mainMenu.setSubmenu(connectMenu, 0);
            connectSubmenu = connectMenu;

            Menu actionsMenu = new Menu(actionsMenuLabels, mainScreen, this);
            mainMenu.setSubmenu(actionsMenu, 1);
            Menu editMenu = new Menu(editMenuLabels, mainScreen, this);
            mainMenu.setSubmenu(editMenu, 2);

            Menu protectMenu = new Menu(protectMenuLabels, mainScreen, this);
            mainMenu.setSubmenu(protectMenu, 3);

            Menu textEditorMenu = new Menu(textEditorMenuLabels, mainScreen, this);
            mainMenu.setSubmenu(textEditorMenu, 5);

            Menu settingsMenu = new Menu(settingsMenuLabels, mainScreen, this);
            mainMenu.setSubmenu(settingsMenu, 7);

            Menu newFileMenu = new Menu(newFileMenuLabels, mainScreen, this);

            textEditorMenu.setSubmenu(newFileMenu, 1);

            Menu gzipMenu = new Menu(gzipMenuLabels, mainScreen, this);

            mainMenu.setSubmenu(gzipMenu, 4);

            mainMenuId = mainMenu.menuId;
            connectMenuId = connectMenu.menuId;
            actionsMenuId = actionsMenu.menuId;
            editMenuId = editMenu.menuId;
            protectMenuId = protectMenu.menuId;
            // The Text Editor submenu is registered under textEditorMenuId and the New submenu under
            // newFileMenuId; menuCommandAction uses the ids with these meanings.
            textEditorMenuId = textEditorMenu.menuId;
            settingsMenuId = settingsMenu.menuId;
            newFileMenuId = newFileMenu.menuId;
            gzipMenuId = gzipMenu.menuId;
        }
        return mainScreen;
    }

    /**
     * Text editor menu
     * @return the editor screen
     */
    private MenuScreen getEditorScreen() {
        if (editorScreen == null) {
            // Reads session.config, so it must not be called before startApp has created the
            // session.
            Configuration config = session.config;
            editorScreen = new MenuScreen(this, config.editorLandscape);
            editorScreen.setStatus(null);

            Menu editorMenu = new Menu(editorMenuLabels, editorScreen, this);

            editorScreen.rootMenu = editorMenu;
            Menu fontOptionsMenu = new Menu(fontOptionsLabels, editorScreen, this);
            // Preferences sits at position 6 and Find at 4; the remaining positions are the leaf
            // cases of the editorMenuId switch.
            editorMenu.setSubmenu(fontOptionsMenu, 6);

            Menu findMenu = new Menu(findMenuLabels, editorScreen, this);
            editorMenu.setSubmenu(findMenu, 4);

            // Both color menus share colorNames and both resolve through colorValues; only their
            // ids tell background from text color.
            Menu backgroundColorMenu = new Menu(colorNames, editorScreen, this);
            fontOptionsMenu.setSubmenu(backgroundColorMenu, 0);

            Menu textColorMenu = new Menu(colorNames, editorScreen, this);
            fontOptionsMenu.setSubmenu(textColorMenu, 1);

            Menu fontFaceMenu = new Menu(fontFaceNames, editorScreen, this);
            fontOptionsMenu.setSubmenu(fontFaceMenu, 2);

            Menu fontStyleMenu = new Menu(fontStyleNames, editorScreen, this);
            fontOptionsMenu.setSubmenu(fontStyleMenu, 3);

            Menu fontSizeMenu = new Menu(fontSizeNames, editorScreen, this);
            fontOptionsMenu.setSubmenu(fontSizeMenu, 4);

            editorMenuId = editorMenu.menuId;
            findMenuId = findMenu.menuId;

            backgroundColorMenuId = backgroundColorMenu.menuId;
            textColorMenuId = textColorMenu.menuId;
            fontFaceMenuId = fontFaceMenu.menuId;
            fontStyleMenuId = fontStyleMenu.menuId;
            fontSizeMenuId = fontSizeMenu.menuId;
        }
        return editorScreen;
    }

    private TextEditor getTextEditor() {
        if (textEditor == null) {
            // Starts with empty text; showTextEditor sets the real content.
            textEditor = new TextEditor(getEditorScreen(), this, "", session.config);
        }
        return textEditor;
    }

    /**
     * MIDlet application start method
     */
    public void startApp() {



        // Setup runs once; after started is set, later calls do nothing.
        if (!started) {
            /* welcome screen */
            Canvas welcomeCanvas = new SplashScreen("\u00a9 Acme Apps");
            FakeDisplay.getDisplay(this).setCurrent(welcomeCanvas);
            // Forces the splash to paint before the blocking setup below, and the short sleep
            // gives the display time to show it.
            welcomeCanvas.serviceRepaints();
            sleepMillis(20L);

            // session construction
            if (DeviceSupport.isFileConnectionSupported()) {
                // A session exists only on devices with file connections; the methods that use it
                // assume this branch ran.
                session = new Session(this);
            }

            // getMainScreen here builds the menu tree, reading landscape from the session created
            // above.
            navigator = new Navigator(getMainScreen());
            // Both browsers are added to the navigator in side order, so their positions match the
            // side numbers passed to the session.
            fileBrowsers[0] = new FileBrowser(navigator, this);
            fileBrowsers[1] = new FileBrowser(navigator, this);
            getMainScreen().setNavigator(navigator);
            navigator.addBrowser(fileBrowsers[0]);
            navigator.addBrowser(fileBrowsers[1]);

            if (DeviceSupport.isFileConnectionSupported()) {

                // Opens the local file system on side 0, then fills the Connect Remote submenu
                // from the stored profiles; rebuildConnectionMenu needs connectSubmenu, which
                // getMainScreen has just set.
                session.connectLocal(0);
                rebuildConnectionMenu();

                sleepMillis(100L);

                // If About was opened during setup, it stays on screen instead of being replaced
                // by the main screen.
                if (!showingAbout) {
                    FakeDisplay.getDisplay(this).setCurrent(getMainScreen());
                }

                started = true;
            } else {
                // With noSession set, OK on the error alert ends the MIDlet directly instead of
                // calling session.exit on a session that was never created.
                noSession = true;
                showError("This device does not support the FileConnection API JSR-75. This is needed for MobyExplorer to work.\nExiting..", true);
            }
        }


    }

    /**
     * Listener for all menu actions in MIDlet
     * @param index index of the selected menu entry
     * @param menuId id of the menu
     */
    public void menuCommandAction(int index, int menuId) {
        // The editor branch is tested first, so while a file is open only editor menu ids are
        // matched and main menu ids are ignored.
        if (editorOpen) {
            if (menuId == editorMenuId) {
                switch (index) {
                    case 0:
                        // Sends the selected range for editing, clamped to the text box capacity:
                        // with a selection of 100 to 4000 and maxSize 2500, the end becomes 2600.
                        int _start = getTextEditor().getSelectionStart();
                        int _end = getTextEditor().getSelectionEnd();
                        if (maxSize == 0) {
                            // setMaxSize may grant less than asked; the granted size is cached so
                            // later edits reuse it.
                            maxSize = getTextBox().setMaxSize(2500);
                        }
                        if ((_end - _start) > maxSize) {
                            _end = _start + maxSize;
                        }
                        session.editText(_start, _end);
                        break;
                    case 1:
                        // The two flags follow the labels: Save passes false and false, Save As
                        // true and false, Save As Encrypted true and true.
                        session.saveText(navigator.activeSide, false, false);
                        break;
                    case 2:
                        session.saveText(navigator.activeSide, true, false);
                        break;
                    case 3:
                        session.saveText(navigator.activeSide, true, true);
                        break;
                    case 5:
                        getEditorScreen().toggleFullScreen();
                        break;
                    case 7:
                        // Close asks the session to dispose the editor, passing the current full
                        // screen state.
                        disposeTextEditor();
                }
            } else if (menuId == findMenuId) {
                switch (index) {
                    case 0:
                        // Find passes false as the first flag, while Find Next and Find Previous
                        // go through findNextPrevious, which passes true and the direction.
                        session.find(false, true);
                        break;
                    case 1:
                        findNextPrevious(true);
                        break;
                    case 2:
                        findNextPrevious(false);
                }
            } else if (menuId == backgroundColorMenuId) {
                // The picked menu position indexes the color table directly.
                getTextEditor().setBackgroundColor(colorValues[index]);
            } else if (menuId == textColorMenuId) {
                getTextEditor().setTextColor(colorValues[index]);
            } else if (menuId == fontFaceMenuId) {
                try {
                    // Each font menu passes only its own attribute and -1 for the other two; a
                    // font the editor rejects is reported through showError.
                    getTextEditor().setFont(fontFaceValues[index], -1, -1);
                } catch (EditorException ex) {
                    showError(ex.getMessage());
                }
            } else if (menuId == fontStyleMenuId) {
                try {
                    getTextEditor().setFont(-1, fontStyleValues[index], -1);
                } catch (EditorException ex) {
                    showError(ex.getMessage());
                }
            } else if (menuId == fontSizeMenuId) {
                try {
                    getTextEditor().setFont(-1, -1, fontSizeValues[index]);
                } catch (EditorException ex) {
                    showError(ex.getMessage());
                }
            }
        } else if (menuId == mainMenuId) {
            switch (index) {
                case 6:
                    showProperties();
                    break;

                case 8:
                    // Exit clears the display before asking the session to end.
                    FakeDisplay.getDisplay(this).setCurrent(null);

                    session.exit();
            }

        } else if (menuId == connectMenuId) {
            switch (index) {
                // Index 1 ("Connect Remote") is a submenu of stored profiles, routed through
                // connectionMenuId, so only local connect and disconnect are handled here.
                case 0:
                    session.connectLocal(navigator.activeSide);
                    break;
                case 2:
                    session.disconnect(navigator.activeSide);
            }
        } else if (menuId == actionsMenuId) {
            switch (index) {
                case 0:
                    session.goToParent(navigator.activeSide);
                    break;
                case 1:
                    deleteSelectedFiles();
                    break;
                case 2:
                    FileEntry toRename;
                    // Rename works on the single selected entry; nothing happens when none is
                    // selected.
                    if ((toRename = fileBrowsers[navigator.activeSide].getSelectedFile()) != null) {
                        session.rename(toRename, navigator.activeSide);
                    }
                    break;
                case 3:
                    session.createDirectory(navigator.activeSide);
                    break;
                case 4:
                    session.refresh(navigator.activeSide);
            }
        } else if (menuId == editMenuId) {
            switch (index) {
                case 0:
                    FileEntry[] _copied;

                    // An empty or missing selection ends the case without calling the session;
                    // Upload below does the same.
                    if (((_copied = fileBrowsers[navigator.activeSide].getSelectedFiles()) == null) || (_copied.length == 0)) {
                        break;
                    }

                    session.copy(_copied, navigator.activeSide);

                    break;
                case 1:

                    session.paste(navigator.activeSide);

                    break;
                case 2:

                    FileEntry[] _toUpload;

                    if (((_toUpload = fileBrowsers[navigator.activeSide].getSelectedFiles()) == null) || (_toUpload.length == 0)) {
                        break;
                    }

                    session.upload(navigator.activeSide, _toUpload);

                    break;
                case 3:

                    session.setHomeDirectory(navigator.activeSide);
                    break;
                case 4:

                    // Select all and Deselect all stay local to the browser and need no session
                    // call.
                    fileBrowsers[navigator.activeSide].selectAll(true);
                    break;
                case 5:

                    fileBrowsers[navigator.activeSide].selectAll(false);
            }
        } else if (menuId == protectMenuId) {
            switch (index) {
                case 0:

                    protectSelectedFiles(true);
                    break;
                case 1:

                    protectSelectedFiles(false);
            }
        } else if (menuId == gzipMenuId) {
            switch (index) {
                case 0:

                    packSelectedFiles(true);
                    break;
                case 1:

                    packSelectedFiles(false);
            }
        } else if (menuId == textEditorMenuId) {
            switch (index) {
                case 0:

                    openFile();
                    break;
                case 2:

                    // Fields are filled before the form is shown, since the form and its items
                    // were cleared after their last use.
                    loadEditorFields();
                    FakeDisplay.getDisplay(this).setCurrent(getTextEditorForm());
            }
        } else if (menuId == settingsMenuId) {
            switch (index) {
                case 0:

                    // Same fill-then-show order as the editor settings.
                    loadSettingsFields();
                    FakeDisplay.getDisplay(this).setCurrent(getSettingsForm());
                    break;
                case 1:

                    session.register();
                    break;
                case 2:

                    session.showHelp();
                    break;
                case 3:

                    session.about();
            }
        } else if (menuId == newFileMenuId) {


            // The menu position picks the file name from newFileNames.
            session.newFile(newFileNames[index], navigator.activeSide);
        } else if (menuId == connectionMenuId) {
            // Position 0 starts a new profile and position n loads stored profile n-1; see
            // loadConnection.
            loadConnection(index);
            FakeDisplay.getDisplay(this).setCurrent(getConnectForm());
        }



    }

    public String getEncodingProperty() {
        String appEnc;
        // The custom encoding attribute takes precedence; when it is absent the default attribute
        // is used, and null is returned if neither is set.
        if ((appEnc = getAppProperty("Moby-Encoding-Custom")) == null) {
            appEnc = getAppProperty("MobyEncodingDefault");
        }
        return appEnc;
    }

    public void progressBarCancel() {
        // The session gets the progress view bound to the current screen.
        session.cancelOperation(getProgressController());
    }

    private ProgressView getProgressController() {
        /* check which screen has to be associate with the progress view */

        ScreenArea _currScreen = (editorOpen) ? getEditorScreen().screenArea : getMainScreen().screenArea;

        // The view is created on first use and afterwards only rebound to the current screen area.
        if (progressView == null) {
            progressView = new ProgressView(_currScreen);
        } else {
            progressView.screenArea = _currScreen;
        }
        return progressView;
    }

    private void saveConnectionFields() {
        // Does nothing when no profile is loaded, for example after connect has cleared it.
        if (editedConnection != null) {
            int _port;
            editedConnection.name = getNameField().getString();
            editedConnection.address = getAddressField().getString();
            editedConnection.user = getUserField().getString();
            editedConnection.password = getPasswordField().getString();

            try {

                // A port is taken only when it parses and is at most 65535; text such as 70000 or
                // an empty field leaves the profile's port as it was.
                if ((_port = Integer.parseInt(getPortField().getString())) <= 0xFFFF) {
                    editedConnection.port = _port;
                }

            } catch (NumberFormatException _ex) {
            }

            editedConnection.anonymous = getAnonymousChoice().isSelected(0);

            editedConnection.passive = getFtpOptionsChoice().isSelected(0);  // passive mode

            editedConnection.secure = getFtpOptionsChoice().isSelected(1);  // secure FTPS mode

            editedConnection.clearDataChannel = getFtpOptionsChoice().isSelected(2);  // FTPS clear data channel

            editedConnection.useServerName = getFtpOptionsChoice().isSelected(3);    // use server name for passive mode

            // The selected index is stored as the mode number, matching the labels 0 to 3.
            editedConnection.connectionMode = getFtpModeChoice().getSelectedIndex();  // FTP connection mode
        }
    }

    /**
     * Connection form listener for secure ftps port option
     */
    public void itemStateChanged(Item i) {
        // Queried on every item change, though only a change of the secure box uses it.
        boolean _passiveOnly = DeviceSupport.isPassiveOnly();

        // Compares the box with the tracked state instead of trusting the event, so changes to the
        // other checkboxes in the group are ignored.
        if ((i == ftpOptionsChoice) && (getFtpOptionsChoice().isSelected(1) != secureFtpsMode)) {

            secureFtpsMode = !secureFtpsMode;

            // Server name for passive mode follows the secure setting each time secure is toggled.
            getFtpOptionsChoice().setSelectedIndex(3, secureFtpsMode);
            // On devices limited to passive transfers, turning secure on selects mode 2 and
            // turning it off restores the default mode.
            if (secureFtpsMode && _passiveOnly) {
                getFtpModeChoice().setSelectedIndex(2, true);
            } else if (!secureFtpsMode && _passiveOnly) {
                getFtpModeChoice().setSelectedIndex(Configuration.defaultConnectionMode, true);
            }

            // The port swaps only if it still holds the other default: 21 becomes 990 when secure
            // turns on, 990 becomes 21 when it turns off, and a custom port like 2121 is left
            // alone.
            if (secureFtpsMode && (getPortField().getString().compareTo("21") == 0)) {
                getPortField().setString("990");
            } else if (!secureFtpsMode && (getPortField().getString().compareTo("990") == 0)) {
                getPortField().setString("21");
            }
        }
    }

    private void connect() {
        // Form values are copied into the profile before the session connects; the profile
        // reference is then dropped, so a later save or delete acts on nothing until another
        // profile is loaded.
        saveConnectionFields();

        session.connect(editedConnection, navigator.activeSide);

        editedConnection = null;
    }

    private void applySettings(boolean cancel) {
        // The main screen is shown first in both the save and the cancel path.
        FakeDisplay.getDisplay(this).setCurrent(getMainScreen());

        if (!cancel) {
            Configuration _config = session.config;

            boolean landscape;

            // Landscape is applied to the main screen right away, and only when it changed.
            if ((landscape = getSettingsChoice().isSelected(0)) != _config.landscape) {
                _config.landscape = landscape;

                getMainScreen().setLandscape(landscape);
            }

            _config.showHidden = getSettingsChoice().isSelected(1);
            _config.passiveMode = getSettingsChoice().isSelected(2);
            _config.anonymousPassword = getAnonymousPwdField().getString();

            // The default connection mode is a static value on Configuration, shared by all its
            // instances.
            Configuration.defaultConnectionMode = getConnectionModeChoice().getSelectedIndex();

            // If the cache size does not parse, the error is shown and saveConfiguration is
            // skipped, though the fields set above are already in the configuration object.
            try {
                _config.cacheSize = (byte) Integer.parseInt(getCacheSizeField().getString());
                session.saveConfiguration(_config);
            } catch (NumberFormatException _ex) {
                this.showError("Not an allowed number");
            }
        }

        // Dropping the form and its items makes the next Settings open build fresh ones, which
        // loadSettingsFields then fills.
        cacheSizeField = null;
        settingsChoice = null;
        anonymousPwdField = null;
        advancedText = null;
        connectionModeChoice = null;
        settingsForm = null;
    }

    private void applyTextEditorSettings(boolean cancel) {
        FakeDisplay.getDisplay(this).setCurrent(getMainScreen());
        if (!cancel) {
            boolean _landscape = getLandscapeChoice().isSelected(0);
            // Reads the label of the selected popup entry, so the encoding saved is the name shown
            // in the list.
            String _encoding = getEncodingChoice().getString(getEncodingChoice().getSelectedIndex());

            try {
                int _maxSize = Integer.parseInt(getMaxFileSizeField().getString());
                session.saveEditorSettings(_landscape, _encoding, _maxSize);
            } catch (NumberFormatException _ex) {
                this.showError("Not an allowed number");
            }
        }
        // Clearing encodingChoice keeps loadEditorFields from appending the encodings a second
        // time on the next open.
        maxFileSizeField = null;
        encodingChoice = null;
        landscapeChoice = null;
        textEditorForm = null;
    }

    private void applyPropertiesSettings(boolean cancel) {

        if (!cancel) {

            // Each flag is written only when it differs from the entry; codes 2, 1 and 0 pair with
            // checkbox positions 2, 1 and 0, and the session then applies the entry on the active
            // side.
            if (propertiesFile.hasAttribute((byte) 2) != getPropertyFlags().isSelected(2)) {
                propertiesFile.setAttribute((byte) 2, getPropertyFlags().isSelected(2));
            }

            if (propertiesFile.hasAttribute((byte) 1) != getPropertyFlags().isSelected(1)) {
                propertiesFile.setAttribute((byte) 1, getPropertyFlags().isSelected(1));
            }

            if (propertiesFile.hasAttribute((byte) 0) != getPropertyFlags().isSelected(0)) {
                propertiesFile.setAttribute((byte) 0, getPropertyFlags().isSelected(0));
            }

            session.applyAttributes(propertiesFile, navigator.activeSide);
        }
        // The form is cleared in both paths, and so is propertiesFile, so another OK needs a new
        // showProperties call first.
        propertyFlags = null;
        propertiesText = null;
        propertiesForm = null;
        propertiesFile = null;

        FakeDisplay.getDisplay(this).setCurrent(getMainScreen());
    }

    private void packSelectedFiles(boolean gzip) {
        FileEntry[] selected;

        /* check at least one file is selected */
        if (((selected = fileBrowsers[navigator.activeSide].getSelectedFiles()) == null)
                || (selected.length == 0)) {
            return;
        }

        // gzip is true for the GZip entry and false for GUnzip, matching the Pack submenu.
        session.pack(gzip, selected, navigator.activeSide);
    }

    public void openFile() {
        // Only the single selected entry is opened; with none selected nothing happens.
        if (fileBrowsers[navigator.activeSide].getSelectedFile() != null) {
            session.openFile(fileBrowsers[navigator.activeSide].getSelectedFile(), navigator.activeSide);
        }
    }

    public void showTextEditor(StringBuffer text, String fileName, boolean editing) throws EditorException {
        // The file name is updated in every case; with editing true nothing else changes.
        getTextEditor().fileName = fileName;

        if (!editing) {
            getTextEditor().setText(text);

            // On the first open the editor is attached to the screen and the screen's full screen
            // state is matched to the configuration; when already open only the text is replaced.
            if (!editorOpen) {
                getEditorScreen().setTextEditor(getTextEditor());

                /* match the configured full screen state */
                if (getEditorScreen().isFullScreen() != session.config.fullScreen) {
                    getEditorScreen().toggleFullScreen();
                }
            }

            editorOpen = true;

            FakeDisplay.getDisplay(this).setCurrent(getEditorScreen());

            // A short pause after switching screens, then a garbage collection request.
            sleepMillis(10L);

            System.gc();
        }

    }

    private void sleepMillis(long ms) {
        try {
            // Interrupts are swallowed; the sleep just ends early.
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    public void closeTextEditor() {
        editorOpen = false;

        FakeDisplay.getDisplay(this).setCurrent(getMainScreen());

        // Dropping both makes the next open build a new screen and menus, with fresh menu ids and
        // the current editor landscape setting.
        textEditor = null;
        editorScreen = null;
    }

    private void loadConnection(int c) {
        // Position 0 means a new profile seeded with the configured passive mode and default
        // connection mode; position c loads stored profile c-1, so position 3 loads profile 2.
        if (c == 0) {
            editedConnection = new ConnectionProfile();
            editedConnection.passive = session.config.passiveMode;
            editedConnection.connectionMode = Configuration.defaultConnectionMode;
        } else {
            editedConnection = session.config.getConnection(c - 1);
        }

        // Every form item is reset from the profile, so nothing is left over from the last edited
        // connection.
        getNameField().setString(editedConnection.name);
        getAddressField().setString(editedConnection.address);
        getUserField().setString(editedConnection.user);
        getPasswordField().setString(editedConnection.password);
        getPortField().setString(String.valueOf(editedConnection.port));
        getAnonymousChoice().setSelectedIndex(0, editedConnection.anonymous);
        getNameField().setString(editedConnection.name);

        getFtpOptionsChoice().setSelectedIndex(0, editedConnection.passive);  // passive mode
        getFtpOptionsChoice().setSelectedIndex(1, editedConnection.secure);  // secure FTPS mode
        // secureFtpsMode is synced with the loaded box so itemStateChanged does not treat the
        // loaded state as a user toggle.
        secureFtpsMode = editedConnection.secure;
        getFtpOptionsChoice().setSelectedIndex(2, editedConnection.clearDataChannel);  // FTPS clear data channel
        getFtpOptionsChoice().setSelectedIndex(3, editedConnection.useServerName);    // use server name for passive mode

        getFtpModeChoice().setSelectedIndex(editedConnection.connectionMode, true);
    }

    private void saveConnection() {
        saveConnectionFields();
        // The profile is stored only when one is loaded; the connection menu is rebuilt either
        // way, so its entries and id match the configuration.
        if (editedConnection != null) {
            session.storeConnection(editedConnection, false);
        }
        rebuildConnectionMenu();
    }

    private void deleteConnection() {
        if (editedConnection != null) {
            // deleteConnection passes true as the second argument where saveConnection passes
            // false.
            session.storeConnection(editedConnection, true);
        }
        rebuildConnectionMenu();
    }

    private String[] getConnectionNames() {
        Configuration _config = session.config;
        // One slot for the New connection entry plus one per stored profile: with two profiles the
        // result is New connection, then the names of profiles 0 and 1.
        String[] _names = new String[1 + _config.connectionCount];

        _names[0] = "New connection";

        for (int c = 1; c <= _config.connectionCount; c++) {
            _names[c] = _config.getConnection(c - 1).name;
        }

        return _names;
    }

    /**
     * Replaces the "Connect Remote" submenu with a fresh one and records its new id, because
     * menuCommandAction matches on connectionMenuId and a stale id would no longer route
     * selections.
     */
    private void rebuildConnectionMenu() {
        String[] _names = getConnectionNames();

        // Uses the mainScreen field directly, so getMainScreen must have run first.
        Menu _menu = new Menu(_names, mainScreen, this);
        connectSubmenu.setSubmenu(_menu, 1);
        connectionMenuId = _menu.menuId;
    }

    private void loadSettingsFields() {
        Configuration _config = session.config;

        // Fills the fresh settings items from the configuration; positions follow
        // getSettingsChoice.
        getSettingsChoice().setSelectedIndex(0, _config.landscape);
        getSettingsChoice().setSelectedIndex(1, _config.showHidden);
        getSettingsChoice().setSelectedIndex(2, _config.passiveMode);
        getAnonymousPwdField().setString(_config.anonymousPassword);
        getCacheSizeField().setString(String.valueOf(_config.cacheSize));

        getConnectionModeChoice().setSelectedIndex(Configuration.defaultConnectionMode, true);
    }

    private void loadEditorFields() {
        String[] _encodings = session.getEncodings();
        Configuration _config = session.config;
        int i = 0;
        int selection = 0;

        // Each encoding is appended in order and the one equal to the configured encoding is
        // selected; with no match the first entry is. With UTF-8 and ISO-8859-1 listed and
        // ISO-8859-1 configured, index 1 is selected.
        for (i = 0; i <= _encodings.length - 1; i++) {
            int selectIndex = getEncodingChoice().append(_encodings[i], null);
            if (_encodings[i].equals(_config.encoding)) {
                selection = selectIndex;
            }
        }

        getEncodingChoice().setSelectedIndex(selection, true);
        getLandscapeChoice().setSelectedIndex(0, _config.editorLandscape);
        // Shown in kilobytes with integer division, so 51300 bytes shows as 50.
        getMaxFileSizeField().setString(String.valueOf(session.config.maxFileSize / 1024));
    }

    public void pauseApp() {
    }

    public void dispose() {
        // Ends the MIDlet without destroyApp being called; commandAction uses it when no session
        // exists.
        notifyDestroyed();
    }

    public void destroyApp(boolean unc) {
        // Without file connections no session was created, so there is nothing to stop.
        if (session != null) {
            session.exit();
        }
    }

    public void refreshFileSystem(int side, FileEntry[] files, String folderPath) {
        // side selects the browser that receives the new listing.
        fileBrowsers[side].setFiles(files, folderPath);
    }

    public void changeDir(String path, FileBrowser source) {
        // The source browser's identity gives the side: browser 0 maps to side 0 and any other
        // browser to side 1.
        if (source == fileBrowsers[0]) {
            session.changeDirectory(0, path, false);
        } else {
            session.changeDirectory(1, path, false);
        }
    }

    public void cdParentDir(FileBrowser source) {
        if (source == fileBrowsers[0]) {
            session.goToParent(0);
        } else {
            session.goToParent(1);
        }
    }

    public final void deleteSelectedFiles() {
        FileEntry[] _deleted;

        // Nothing is sent to the session for an empty or missing selection.
        if (((_deleted = fileBrowsers[navigator.activeSide].getSelectedFiles()) == null) || (_deleted.length == 0)) {
            return;
        }

        session.delete(_deleted, navigator.activeSide);
    }

    public void showError(String err, boolean terminate) {
        // The flag is read when OK is pressed on the alert, so the latest call decides whether
        // that OK ends the application.
        exitAfterError = terminate;

        getErrorAlert().setString(err);

        // The main screen is given as the screen to follow the alert.
        FakeDisplay.getDisplay(this).setCurrent(getErrorAlert(), getMainScreen());

    }

    public void showError(String err) {
        showError(err, false);
    }

    public void showInfo(String title, String msg) {


        // Title and text are replaced on the shared info form, which About and the nag screen also
        // use.
        getInfoForm().setTitle(title);
        getInfoText().setText(msg);

        FakeDisplay.getDisplay(this).setCurrent(getInfoForm());
    }

    public ProgressView getProgressView(boolean cancelbtn) {
        // Binds the shared progress view to the current screen and sets whether it offers a
        // cancel.
        ProgressView _controller;

        (_controller = getProgressController()).setCancelable(cancelbtn);

        return _controller;
    }

    /**
     * Formatting of size with units
     * @param size size in bytes
     * @param decimals number of decimals to keep
     * @return the size followed by its unit
     */
    private String formatSize(long size, int decimals) {
        String formatted = null;
        String unit;

        // Thresholds divide by 1024 times powers of 1000: 2,500,000 bytes gives 2500000 / 1024000
        // = 2.44140625, cut to two decimals as 2.44 Mb.
        double doubleVal = size;

        if (size >= 1024000000) {
            doubleVal = doubleVal / (1024 * 1000000);
            unit = " Gb";
        } else if (size >= 1024000) {
            doubleVal = doubleVal / (1024 * 1000);
            unit = " Mb";
        } else if (size >= 1024) {
            doubleVal = doubleVal / (1024);
            unit = " Kb";
        } else {
            unit = " Bytes";
        }

        // Decimals are cut, not rounded; sizes under 1024 print as whole bytes, so 500 gives 500
        // Bytes.
        if (unit != " Bytes") {
            formatted = String.valueOf(doubleVal);

            int dot = -1;
            // Keeps the dot plus the given number of decimals; a shorter string is left as it is,
            // so 1536 bytes gives 1.5 Kb.
            if (((dot = formatted.indexOf('.')) != -1) && (dot + decimals + 1 < formatted.length())) {
                formatted = formatted.substring(0, dot + decimals + 1);
            }
        } else {
            formatted = String.valueOf(size);
        }

        formatted = formatted + unit;

        return formatted;
    }

    public void refreshFavorites(int ind) {
    }

    public void showProperties() {
        // Nothing happens without a single selected entry.
        if (fileBrowsers[navigator.activeSide].getSelectedFile() == null) {
            return;
        }

        // The entry returned by the session is both shown and kept in propertiesFile for later
        // edits.
        FileEntry _selected = session.getProperties(fileBrowsers[navigator.activeSide].getSelectedFile(), navigator.activeSide);

        long _available = session.getAvailableSpace(navigator.activeSide);
        propertiesFile = _selected;

        StringBuffer _info = new StringBuffer();

        _info.append("Name: ").append(_selected.name).append("\nType: ");

        if (_selected.isDirectory()) {
            _info.append("Directory");
        } else {
            _info.append("File");
        }

        _info.append("\nDate: ").append(_selected.date).append("\nSize: ").append(formatSize(_selected.size, 2));

        // -1 from the session leaves out the Available line.
        if (_available != -1) {
            _info.append("\nAvailable: ").append(formatSize(_available, 2));
        }

        // Entries with attribute 5 get a read-only info screen that adds any non-empty owner,
        // group and permission; other entries get the editable properties form with the three
        // checkboxes.
        if (_selected.hasAttribute((byte) 5)) {
            if (_selected.owner.length() != 0) {
                _info.append("\nOwner: ").append(_selected.owner);
            }

            if (_selected.group.length() != 0) {
                _info.append("\nGroup: ").append(_selected.group);
            }

            if (_selected.permission.length() != 0) {
                _info.append("\nPermission: ").append(_selected.permission);
            }

            showInfo("Properties", _info.toString());
        } else {
            getPropertiesText().setText(_info.toString());

            getPropertyFlags().setSelectedIndex(2, _selected.hasAttribute((byte) 2));
            getPropertyFlags().setSelectedIndex(1, _selected.hasAttribute((byte) 1));
            getPropertyFlags().setSelectedIndex(0, _selected.hasAttribute((byte) 0));

            FakeDisplay.getDisplay(this).setCurrent(getPropertiesForm());
        }
    }

    public void showAbout(String info) {
        // Set before the info form is shown, so startApp and the OK handler know About is up.
        showingAbout = true;

        showInfo("About", info);
    }

    private void closeAbout() {
        showingAbout = false;

        session.closeAbout();
    }

    public void showNagScreen(String info, long nagTime) {
        ((Displayable)getInfoForm()).removeCommand(getOkCommand());

        // OK is removed before showing, so the form cannot be dismissed while the calling thread
        // sleeps for nagTime milliseconds; afterwards OK is added back and the active screen
        // shown.
        showInfo("Unregistered", info);

        sleepMillis(nagTime);

        ((Displayable)getInfoForm()).addCommand(getOkCommand());

        showActiveScreen();
    }

    private void protectSelectedFiles(boolean encrypt) {

        FileEntry[] selected;

        /* ensure at least one file is selected */
        if (((selected = fileBrowsers[navigator.activeSide].getSelectedFiles()) == null) || (selected.length == 0)) {
            return;
        }

        // encrypt is true for Encrypt and false for Decrypt, matching the Protect submenu.
        session.protect(encrypt, selected, navigator.activeSide);
    }

    public boolean getPassword(String prompt, String[] password, boolean repeat) {
        // Must run on a worker thread, since it blocks in waitForUser until OK or Back.
        getPasswordForm().setTitle(prompt);
        getPasswordEntryField().setString("");

        TextField repeatField = null;
        // With repeat set, a second field is added to the form, and password must then have room
        // for two entries.
        if (repeat) {
            repeatField = new TextField("Repeat Password", "", 120, TextField.ANY | TextField.PASSWORD);
            getPasswordForm().append(repeatField);
        }

        waitingThread = Thread.currentThread();
        FakeDisplay.getDisplay(this).setCurrent(getPasswordForm());

        System.gc();

        waitForUser();

        showActiveScreen();

        // Values are read after the wait and before the form is dropped; dropping the form also
        // removes the repeat field for the next call.
        password[0] = getPasswordEntryField().getString();

        if (repeat) {
            password[1] = repeatField.getString();
        }

        passwordEntryField = null;
        passwordForm = null;

        // Returns true when the user pressed Back.
        return cancelled;
    }

    public boolean confirm(String prompt) {
        // Blocks the calling worker like getPassword and returns true only for OK.
        getConfirmAlert().setString(prompt);

        waitingThread = Thread.currentThread();
        FakeDisplay.getDisplay(this).setCurrent(getConfirmAlert());

        waitForUser();

        showActiveScreen();

        return confirmed;
    }

    public String getInputText(String prompt, String def, boolean numeric) {
        getTextBox().setString("");

        // Numeric prompts use NUMERIC and others INITIAL_CAPS_SENTENCE; a box with other
        // constraints is discarded and a new one built before the constraints are set.
        int constraints = TextField.NUMERIC;
        if (!numeric) {
            constraints = TextField.INITIAL_CAPS_SENTENCE;
        }

        if (getTextBox().getConstraints() != constraints) {
            textBox = null;
            getTextBox().setConstraints(constraints);
        }

        getTextBox().setTitle(prompt);


        // The capacity granted here is also what menuCommandAction uses to cap the edited range.
        maxSize = getTextBox().setMaxSize(2500);
        getTextBox().setString(def);

        waitingThread = Thread.currentThread();
        FakeDisplay.getDisplay(this).setCurrent(getTextBox());

        System.gc();

        waitForUser();

        showActiveScreen();

        String text;
        // Returns null when the user pressed Back, otherwise the entered text.
        if (!cancelled) {
            text = getTextBox().getString();
        } else {
            text = null;
        }

        // The text box is dropped after each prompt, so the next one starts from a new box.
        textBox = null;
        return text;
    }

    /**
     * Blocks the calling worker thread on its own monitor until a form command calls notifyUser;
     * must never run on the UI event thread, or the command that would wake it could never be
     * delivered. The caller sets waitingThread before it shows the prompt, so a command given
     * before this wait has already cleared it and the wait returns at once. An interrupt returns
     * early and leaves the confirmed/cancelled flags at their previous values.
     */
    private void waitForUser() {
        try {
            Thread t = Thread.currentThread();
            synchronized (t) {
                // A loop rather than a single wait, so a wake-up that happens while waitingThread
                // is still set goes back to waiting.
                while (waitingThread == t) {
                    t.wait();
                }
            }
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Answers the prompt of waitingThread and wakes it if it already waits; with no prompt
     * unanswered (waitingThread null) a command has nothing to answer.
     */
    private void notifyUser() {
        Thread t = waitingThread;
        if (t != null) {
            // Locking the waiter's own thread object pairs with waitForUser; clearing
            // waitingThread inside the lock means the waiter either sees null before it waits or
            // is woken by this notify.
            synchronized (t) {
                waitingThread = null;
                t.notify();
            }
        }
    }

    /**
     * Returns to the editor screen while a file is open, otherwise to the main file screen; every
     * prompt calls this after its wait.
     */
    private void showActiveScreen() {
        /* check which screen has to be showed */
        if (editorOpen) {
            FakeDisplay.getDisplay(this).setCurrent(getEditorScreen());
        } else {
            FakeDisplay.getDisplay(this).setCurrent(getMainScreen());
        }
    }

    /* ****************************************************************************************** */
    /* finding */
    /* ****************************************************************************************** */
    public void disposeTextEditor() {
        session.disposeTextEditor(getEditorScreen().isFullScreen());
    }

    public void findNextPrevious(boolean forward) {
        // Passes true as the first flag, where the Find.. entry passes false, and the direction as
        // the second.
        session.find(true, forward);
    }

    public void findText(String searchStr, boolean caseSensitive, boolean forward) {
        // Runs the search in the current editor, building one if none exists.
        getTextEditor().find(searchStr, caseSensitive, forward);

    }

    public static void staticSuperCleaningRoutine() {
    }

    /**
     * Resets every static label and value table to the contents given by the field initializers.
     */
    public static void staticClinitSuperClone() {
        // Repeats the class-loaded call made by the static block.
        MultiME.classLoaded("elnenor.ElneNor");

        mainMenuLabels = new String[]{"Connect", "Actions", "Edit", "Protect", "Pack", "Text Editor", "Properties..", "MobyExplorer   ", "Exit.."};

        connectMenuLabels = new String[]{"Connect Local..", "Connect Remote ", "Disconnect.."};
        actionsMenuLabels = new String[]{"Back..", "Delete..", "Rename..         ", "Create dir..", "Refresh.."};
        editMenuLabels = new String[]{"Copy", "Paste", "Upload..          ", "Set home dir", "Select all", "Deselect all"};
        protectMenuLabels = new String[]{"Encrypt..        ", "Decrypt.."};
        textEditorMenuLabels = new String[]{"Open..", "New", "Editor settings..  "};

        settingsMenuLabels = new String[]{"Settings..        ", "Register..", "Help..", "About.."};
        newFileMenuLabels = new String[]{"Empty File..", "HTML doc..       "};
        gzipMenuLabels = new String[]{"GZip..        ", "GUnzip.."};
        newFileNames = new String[]{null, "new_file.html"};

        editorMenuLabels = new String[]{"Edit..", "Save..", "Save As..", "Save As Encrypted..", "Find", "Full Screen", "Preferences", "Close.."};
        fontOptionsLabels = new String[]{"Background Color ", "Text Color", "Font Face", "Font Style", "Font Size"};
        colorNames = new String[]{"Black             ", "White", "Gray", "Dark Blue", "Light Pink", "Olive Drab", "Gold", "Steel Blue", "Dark Red", "Lime"};

        colorValues = new int[]{0x000000, 0xFFFFFF, 0x5A5A5A, 0x191970, 0xFF9DBF, 0x6B8E23, 0xFFD700, 0xB0C4DE, 0x8B0000, 0xAFFF50};

        fontFaceNames = new String[]{"System", "Proportional   ", "Mono Space"};

        fontFaceValues = new int[]{Font.FACE_SYSTEM, Font.FACE_PROPORTIONAL, Font.FACE_MONOSPACE};

        fontStyleNames = new String[]{"Plain", "Bold            ", "Italic"};

        fontStyleValues = new int[]{Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC};

        fontSizeNames = new String[]{"Small            ", "Medium", "Large"};

        fontSizeValues = new int[]{Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
        findMenuLabels = new String[]{"Find..", "Find Next      ", "Find Previous"};

    }
}
