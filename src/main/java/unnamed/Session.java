package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordStore;

import elnenor.ElneNor;
import elnenor.MenuScreen;
import multime.FakeDisplay;
import multime.MultiME;

/**
 * Does what the menus and forms of ElneNor ask. ElneNor's prompts block the thread that calls them, and
 * ElneNor calls here on the event thread, so every operation that prompts or does I/O is queued for one
 * worker thread and the call returns at once. The settings and stored connections are kept in a record
 * store. Local sides go through JSR-75: a side shows "/" (the roots) or a folder path such as "c:/docs/".
 * Remote sides speak FTP (or implicit FTPS) over GCF sockets: a side shows a server path such as "/pub/".
 */
public class Session implements Runnable {
    static {MultiME.classLoaded("q12");}

    /**
     * The record store name; record 1 holds the whole configuration.
     */
    private static final String STORE = "ElneNorSettings";
    /**
     * Codes of the jobs that post queues and perform carries out.
     */
    private static final int LOCAL = 0, CD = 1, PARENT = 2, REFRESH = 3, RENAME = 4, MKDIR = 5, DELETE = 6,
            PASTE = 7, UPLOAD = 8, OPEN = 9, NEW = 10, EDIT = 11, SAVE = 12, FIND = 13, CLOSE = 14,
            ATTRIBUTES = 15, REGISTER = 16, CONNECT = 18, DISCONNECT = 19, PROTECT = 20, PACK = 21;
    /** The start of an encrypted file; the high first byte keeps a text file from matching. */
    private static final byte[] MAGIC = {(byte) 0x89, 'E', 'N', 'C'};

    public Configuration config = new Configuration();
    private ElneNor midlet;
    private Vector jobs = new Vector();
    private boolean exiting;
    /**
     * The notice is shown once per run, after the first local listing.
     */
    private boolean nagShown;
    /**
     * volatile: cancelOperation sets it on the event thread while the worker reads it in pump and
     * in the copy loops.
     */
    private volatile boolean cancelled;
    /** The folder each side shows; "/" for the roots, null before it is connected. */
    private String[] paths = new String[2];
    private FileEntry[] clipboard;
    private String clipboardFolder;
    /**
     * Set by copy at once: the entries, their folder and side as they were then, whatever the side
     * shows later.
     */
    private int clipboardSide;
    /** A remote side's profile (null on a local side), control connection and its streams. */
    private ConnectionProfile[] profiles = new ConnectionProfile[2];
    private SocketConnection[] control = new SocketConnection[2];
    private InputStream[] replies = new InputStream[2];
    private OutputStream[] commands = new OutputStream[2];
    /** A remote side's recent listings: {path, FileEntry[]}, the latest last. */
    private Vector[] caches = new Vector[2];
    /** The file or data connection a side reads or writes now; with pending its preliminary reply is unread. */
    private StreamConnection[] data = new StreamConnection[2];
    private boolean[] pending = new boolean[2];
    /** The editor's text, its side, folder and name, and whether it changed since it was saved. */
    private StringBuffer text;
    private int textSide;
    private String textFolder;
    private String textName;
    private boolean textChanged;
    /** The password the editor's file was opened or saved with; null for a plain file. */
    private String textPassword;
    private String lastSearch;

    public Session(ElneNor midlet) {
        this.midlet = midlet;
        String encoding = midlet.getEncodingProperty();
        if (encoding != null) {
            config.encoding = encoding;
        }
        try {
            RecordStore rs = MultiME.openRecordStore(STORE, true, "q12");
            try {
                // An empty store keeps the defaults; a failure while reading is only printed.
                if (rs.getNumRecords() > 0) {
                    config.read(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))));
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The single worker thread: jobs run one at a time, in the order posted.
        new Thread(this).start();
    }

    private void post(int op, int side, Object arg, boolean flag) {
        synchronized (jobs) {
            // A job is {op, side, arg, flag}, boxed for the Vector; notify wakes the worker if it
            // is waiting.
            jobs.addElement(new Object[]{new Integer(op), new Integer(side), arg, new Boolean(flag)});
            jobs.notify();
        }
    }

    public void run() {
        while (true) {
            Object[] job;
            synchronized (jobs) {
                // Waits while idle; exiting ends the thread even when jobs are still queued.
                while (jobs.isEmpty() && !exiting) {
                    try {
                        jobs.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (exiting) {
                    return;
                }
                job = (Object[]) jobs.elementAt(0);
                jobs.removeElementAt(0);
            }
            // Runs outside the lock, so new jobs can be posted while this one prompts. Any failure
            // is shown and the worker goes on with the next job.
            try {
                perform(((Integer) job[0]).intValue(), ((Integer) job[1]).intValue(), job[2],
                        ((Boolean) job[3]).booleanValue());
            } catch (Throwable t) {
                // Some exceptions have no message, so their toString is shown instead.
                midlet.showError(t.getMessage() != null ? t.getMessage() : t.toString());
            }
        }
    }

    private void perform(int op, int side, Object arg, boolean flag) throws Exception {
        switch (op) {
            case LOCAL:
                // A home folder that cannot be listed falls back to the roots.
                try {
                    list(side, config.localHome.length() > 0 ? config.localHome : "/");
                } catch (IOException e) {
                    list(side, "/");
                }
                // Only on the first LOCAL job: the other side is filled too if it is not connected
                // yet, then the worker waits up to 100 x 50 ms = 5 s for the menu screen before
                // showing the notice.
                if (!nagShown) {
                    nagShown = true;
                    if (paths[1 - side] == null) {
                        // nagShown is already set, so this call does not show the notice again.
                        perform(LOCAL, 1 - side, null, false);
                    }
                    for (int i = 0; i < 100 && !(FakeDisplay.getDisplay(midlet).getCurrent() instanceof MenuScreen); i++) {
                        Thread.sleep(50);
                    }
                    midlet.showNagScreen("This copy is unregistered.\nPlease register it: Register.. in the menu.", 3000);
                }
                break;
            case CD:
                // Absolute: arg is the whole path. Otherwise it is a folder name in the side's
                // folder: "c:/docs/" with "old" gives "c:/docs/old/".
                String p = flag ? (String) arg : folder(side) + arg + "/";
                if (profiles[side] != null) {
                    enter(side, p, false);
                } else {
                    list(side, p);
                }
                break;
            case PARENT:
                if (profiles[side] != null) {
                    // On a remote side the server moves up with CDUP from the current folder, and
                    // PWD names the result.
                    enter(side, paths[side], true);
                    break;
                }
                // The closing '/' is dropped and the path is cut after the previous one:
                // "c:/docs/old/" gives "c:/docs/". At a root, "c:/" becomes "c:", which has no
                // '/', so the result is "/", the roots.
                p = paths[side].substring(0, paths[side].length() - 1);
                list(side, p.substring(0, p.lastIndexOf('/') + 1) + (p.indexOf('/') < 0 ? "/" : ""));
                break;
            case REFRESH:
                list(side, paths[side]);
                break;
            case RENAME:
                FileEntry f = (FileEntry) arg;
                String name = midlet.getInputText("Rename", f.name, false);
                // A cancelled, empty or unchanged name does nothing.
                if (name != null && name.length() > 0 && !name.equals(f.name)) {
                    if (profiles[side] != null) {
                        // RNFR must get a 3xx reply (more needed) before RNTO is sent; both take
                        // full paths in the side's folder.
                        cmd(side, "RNFR " + folder(side) + f.name, "3");
                        cmd(side, "RNTO " + folder(side) + name, "2");
                    } else {
                        FileConnection fc = open(path(side, f));
                        try {
                            fc.rename(name);
                        } finally {
                            fc.close();
                        }
                    }
                    list(side, paths[side]);
                }
                break;
            case MKDIR:
                name = midlet.getInputText("Create dir", "", false);
                if (name != null && name.length() > 0) {
                    mkdir(side, folder(side) + name + "/");
                    list(side, paths[side]);
                }
                break;
            case DELETE:
                FileEntry[] files = (FileEntry[]) arg;
                // One file is named; several are counted.
                if (midlet.confirm("Delete " + (files.length == 1 ? files[0].name : files.length + " files") + "?")) {
                    try {
                        for (int i = 0; i < files.length; i++) {
                            deleteTree(side, path(side, files[i]));
                        }
                    } finally {
                        // The folder is listed again even when a deletion fails partway, so it
                        // shows what is left.
                        list(side, paths[side]);
                    }
                }
                break;
            case PASTE:
                if (clipboard == null) {
                    midlet.showError("Nothing copied");
                } else {
                    transfer(clipboardSide, clipboardFolder, clipboard, side);
                }
                break;
            case UPLOAD:
                transfer(side, folder(side), (FileEntry[]) arg, 1 - side);
                break;
            case OPEN:
                f = (FileEntry) arg;
                // Folders and files over the editor's limit are refused before anything is read;
                // the limit is in bytes and shown in Kb (262144 shows as 256 Kb). A remote entry's
                // size is the listed one.
                if (f.isDirectory() || getProperties(f, side).size > config.maxFileSize) {
                    midlet.showError(f.isDirectory() ? "Not a file" : "The file is larger than the editor's maximum of " + config.maxFileSize / 1024 + " Kb");
                    break;
                }
                byte[] data = readFile(side, path(side, f));
                String password = null;
                // An encrypted file needs its password; cancelling the prompt opens nothing.
                if (encrypted(data)) {
                    if ((password = password("Decrypt", false)) == null) {
                        break;
                    }
                    data = decrypt(data, password);
                }
                showText(new StringBuffer(new String(data, config.encoding)), side, folder(side), f.name);
                // Set after showText; null marks a plain file, so a plain Save writes it plain
                // again.
                textPassword = password;
                break;
            case NEW:
                name = arg != null ? (String) arg : midlet.getInputText("New file name", "", false);
                if (name != null && name.length() > 0) {
                    showText(new StringBuffer(name.endsWith(".html") ? "<html>\n<head>\n<title></title>\n</head>\n<body>\n\n</body>\n</html>\n" : ""),
                            side, folder(side), name);
                }
                break;
            case EDIT:
                int[] range = (int[]) arg;
                // range is [start, end) in the text; the replacement may have any length.
                String s = midlet.getInputText("Edit", text.toString().substring(range[0], range[1]), false);
                if (s != null) {
                    text.delete(range[0], range[1]).insert(range[0], s);
                    textChanged = true;
                    midlet.showTextEditor(text, textName, false);
                }
                break;
            case SAVE:
                name = textName;
                if (flag) {
                    name = midlet.getInputText("Save As", textName, false);
                    if (name == null || name.length() == 0) {
                        break;
                    }
                }
                // Save As starts without the old password, while Save keeps the file's one; the
                // encrypted flag in arg asks for a new password either way.
                password = flag ? null : textPassword;
                if (((Boolean) arg).booleanValue() && (password = password("Encrypt", true)) == null) {
                    break;
                }
                // Only Save As asks before overwriting; the name is looked up in a fresh listing
                // of the target folder, hidden files included.
                if (flag && find(entries(textSide, textFolder, true), name) != null && !midlet.confirm("Overwrite " + name + "?")) {
                    break;
                }
                data = text.toString().getBytes(config.encoding);
                writeFile(textSide, textFolder + name, password != null ? encrypt(data, password) : data);
                textName = name;
                textPassword = password;
                textChanged = false;
                midlet.showTextEditor(text, name, true);
                // Every connected side that shows the saved folder is listed again: the editor's
                // own side, or any side when both it and the editor's side are local.
                for (int i = 0; i < 2; i++) {
                    if (paths[i] != null && textFolder.equals(folder(i)) && (i == textSide || profiles[i] == null && profiles[textSide] == null)) {
                        list(i, paths[i]);
                    }
                }
                break;
            case FIND:
                // A repeat uses the last search without asking; when there is none yet it asks as
                // well.
                if (!flag || lastSearch == null) {
                    s = midlet.getInputText("Find", lastSearch == null ? "" : lastSearch, false);
                    if (s == null || s.length() == 0) {
                        break;
                    }
                    lastSearch = s;
                }
                // The side slot carries the direction: 1 searches forward.
                midlet.findText(lastSearch, false, side == 1);
                break;
            case CLOSE:
                if (!textChanged || midlet.confirm("Close without saving the changes?")) {
                    // The full-screen state is stored only when the editor really closes.
                    config.fullScreen = flag;
                    saveConfiguration(config);
                    text = null;
                    midlet.closeTextEditor();
                }
                break;
            case ATTRIBUTES:
                f = (FileEntry) arg;
                FileConnection fc = open(path(side, f));
                try {
                    // Attributes 0, 1 and 2 are readable, writable and hidden, as getProperties
                    // sets them.
                    fc.setReadable(f.hasAttribute((byte) 0));
                    fc.setWritable(f.hasAttribute((byte) 1));
                    fc.setHidden(f.hasAttribute((byte) 2));
                } finally {
                    fc.close();
                }
                list(side, paths[side]);
                break;
            case REGISTER:
                // No valid code exists in this build: every code is refused and the program stays
                // unregistered.
                if (midlet.getInputText("Registration code", "", false) != null) {
                    midlet.showError("Invalid registration code");
                }
                break;
            case PROTECT:
            case PACK:
                files = (FileEntry[]) arg;
                password = null;
                // For these jobs flag means Encrypt or GZip. Only Encrypt asks for the password
                // twice.
                if (op == PROTECT && (password = password(flag ? "Encrypt" : "Decrypt", flag)) == null) {
                    break;
                }
                ProgressView pv = midlet.getProgressView(false);
                try {
                    for (int i = 0; i < files.length; i++) {
                        name = files[i].name;
                        // Folders are skipped, not entered.
                        if (files[i].isDirectory()) {
                            continue;
                        }
                        // Checked file by file, so files before a name without .gz are already
                        // unpacked when it fails.
                        if (op == PACK && !flag && !name.toLowerCase().endsWith(".gz")) {
                            throw new IOException(name + " is not a .gz file");
                        }
                        data = readFile(side, folder(side) + name);
                        pv.start(name, data.length);
                        if (op == PROTECT) {
                            data = flag ? encrypt(data, password) : decrypt(data, password);
                        } else if (flag) {
                            data = gzip(data, pv);
                            // The .gz file is written beside the original, which stays; unpacking
                            // drops the last three characters, ".gz".
                            name += ".gz";
                        } else {
                            data = gunzip(data, pv);
                            name = name.substring(0, name.length() - 3);
                        }
                        // Protect replaces each file in place; pack writes a file of a new name.
                        writeFile(side, folder(side) + name, data);
                    }
                } finally {
                    pv.finish();
                    list(side, paths[side]);
                }
                break;
            case CONNECT:
                ConnectionProfile cp = (ConnectionProfile) arg;
                // A side holds one connection, so an old one is sent QUIT and closed first.
                if (profiles[side] != null) {
                    perform(DISCONNECT, side, null, false);
                }
                // secure means TLS on the control connection from the start (implicit FTPS), not a
                // later upgrade.
                SocketConnection sc = (SocketConnection) Connector.open((cp.secure ? "ssl://" : "socket://") + cp.address + ":" + cp.port);
                // Stored before logging in, so close() can drop the connection if any later step
                // fails.
                control[side] = sc;
                profiles[side] = cp;
                caches[side] = new Vector();
                try {
                    replies[side] = sc.openInputStream();
                    commands[side] = sc.openOutputStream();
                    // The server's greeting must be 2xx.
                    cmd(side, null, "2");
                    // A 2xx reply to USER means no password is needed; a 3xx asks for PASS.
                    if (cmd(side, "USER " + (cp.anonymous ? "anonymous" : cp.user), "23").charAt(0) == '3') {
                        cmd(side, "PASS " + (cp.anonymous ? config.anonymousPassword : cp.password), "2");
                    }
                    if (cp.secure) {
                        // PBSZ 0 comes before PROT on a TLS connection; PROT C leaves the data
                        // channels clear and PROT P asks for them in TLS.
                        cmd(side, "PBSZ 0", "2");
                        cmd(side, cp.clearDataChannel ? "PROT C" : "PROT P", "2");
                    }
                    // Binary type, so transferred bytes are not altered at line ends.
                    cmd(side, "TYPE I", "2");
                    // An empty home stays in the folder the server logs in to.
                    enter(side, cp.home.length() > 0 ? cp.home : null, false);
                } catch (IOException e) {
                    close(side);
                    throw e;
                }
                break;
            case DISCONNECT:
                // A failed QUIT still closes the socket and empties the side.
                try {
                    if (profiles[side] != null) {
                        cmd(side, "QUIT", "2");
                    }
                } finally {
                    if (profiles[side] != null) {
                        close(side);
                    }
                    paths[side] = null;
                    midlet.refreshFileSystem(side, new FileEntry[0], "");
                }
                break;
        }
    }

    /** The folder of a side, "" at the local roots. */
    private String folder(int side) {
        // Local roots are listed by bare names, so a path is just the name: "c:" gives "c:/". On a
        // remote side "/" is a real folder.
        return paths[side].equals("/") && profiles[side] == null ? "" : paths[side];
    }

    private String path(int side, FileEntry f) {
        return folder(side) + f.name + (f.isDirectory() ? "/" : "");
    }

    private static FileConnection open(String path) throws IOException {
        return (FileConnection) Connector.open("file:///" + path);
    }

    /** Lists a folder afresh ("/" lists the local roots), folders first, and shows it on the side. */
    private void list(int side, String path) throws IOException {
        FileEntry[] a = entries(side, path, config.showHidden);
        if (profiles[side] != null) {
            // The fresh listing replaces any cached one for the path and becomes the latest.
            cached(side, path);
            remember(side, new Object[]{path, a});
        }
        paths[side] = path;
        midlet.refreshFileSystem(side, a, path);
    }

    /** The folder's entries, folders first; a remote folder is entered with CWD and read with LIST. */
    private FileEntry[] entries(int side, String path, boolean hidden) throws IOException {
        Vector v = new Vector();
        if (profiles[side] != null) {
            // LIST runs in the current folder, so the folder is entered first.
            cmd(side, "CWD " + dir(path), "2");
            // readAll closes the data connection and reads the completion reply. Lines are split
            // on '\n', and trim removes the '\r'.
            String s = new String(readAll(side, (data[side] = dataConnection(side, "LIST")).openInputStream()), "UTF-8");
            for (int i = 0, e; i < s.length(); i = e + 1) {
                e = s.indexOf('\n', i);
                e = e < 0 ? s.length() : e;
                FileEntry f = parse(s.substring(i, e).trim());
                if (f != null && !f.name.equals(".") && !f.name.equals("..")) {
                    insert(v, f);
                }
            }
        } else if (path.equals("/")) {
            Enumeration e = FileSystemRegistry.listRoots();
            while (e.hasMoreElements()) {
                String r = (String) e.nextElement();
                // Roots end with '/', which is cut off: "c:/" is shown as the folder "c:".
                v.addElement(new FileEntry(r.substring(0, r.length() - 1), true));
            }
        } else {
            FileConnection fc = open(path);
            try {
                // hidden decides whether hidden entries are included; deleting and copying always
                // ask for them.
                Enumeration e = fc.list("*", hidden);
                while (e.hasMoreElements()) {
                    String n = (String) e.nextElement();
                    boolean dir = n.endsWith("/");
                    insert(v, new FileEntry(dir ? n.substring(0, n.length() - 1) : n, dir));
                }
            } finally {
                fc.close();
            }
        }
        FileEntry[] a = new FileEntry[v.size()];
        v.copyInto(a);
        return a;
    }

    private static void insert(Vector v, FileEntry f) {
        int i = 0;
        // Keeps the vector sorted: folders first, then names ignoring case; an equal name goes
        // after those already there.
        while (i < v.size() && before((FileEntry) v.elementAt(i), f)) {
            i++;
        }
        v.insertElementAt(f, i);
    }

    private static boolean before(FileEntry a, FileEntry b) {
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory();
        }
        return a.name.toLowerCase().compareTo(b.name.toLowerCase()) <= 0;
    }

    private static FileEntry find(FileEntry[] a, String name) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].name.equals(name)) {
                return a[i];
            }
        }
        return null;
    }

    /**
     * An entry of a LIST line in Unix "ls -l" form (permission, links, owner, [group,] size, month, day,
     * time or year, name) or DOS form (date, time, size or &lt;DIR&gt;, name); null for other lines.
     */
    static FileEntry parse(String line) {
        // Start offsets of up to nine space-separated words; the name runs from its word to the
        // end of the line, spaces included.
        int[] at = new int[9];
        int n = 0;
        for (int i = 0; i < line.length() && n < at.length; ) {
            at[n++] = i;
            while (i < line.length() && line.charAt(i) != ' ') {
                i++;
            }
            while (i < line.length() && line.charAt(i) == ' ') {
                i++;
            }
        }
        FileEntry f;
        // The DOS form starts with a date: a digit first and '-' at index 2.
        if (n > 3 && line.length() > 2 && Character.isDigit(line.charAt(0)) && line.charAt(2) == '-') {
            String size = word(line, at, 2);
            // DOS words: 0 date, 1 time, 2 size or <DIR>, and the name from word 3 to the end.
            f = new FileEntry(line.substring(at[3]), size.equals("<DIR>"));
            f.size = f.isDirectory() ? 0 : Long.parseLong(size);
            f.date = word(line, at, 0) + " " + word(line, at, 1);
        } else {
            // The month is the first word from index 4 on that is a three-letter month name
            // following a number, the size. At index 4 there is no group column; at 5 or later
            // word 3 is the group. "-rw-r--r-- 1 u g 1234 Jan 5 12:00 a.txt" has the month at 5
            // and the name at 8.
            int month = 4;
            while (month + 3 < n && !("JanFebMarAprMayJunJulAugSepOctNovDec".indexOf(word(line, at, month)) % 3 == 0
                    && word(line, at, month).length() == 3 && number(word(line, at, month - 1)))) {
                month++;
            }
            // Fewer than three words after the month leave no name, so the line is not an entry.
            if (month + 3 >= n) {
                return null;
            }
            String name = line.substring(at[month + 3]);
            // A link's name drops " -> target"; types 'd' and 'l' both count as folders.
            f = new FileEntry(name.indexOf(" -> ") > 0 ? name.substring(0, name.indexOf(" -> ")) : name, "dl".indexOf(line.charAt(0)) >= 0);
            f.permission = word(line, at, 0);
            f.owner = word(line, at, 2);
            f.group = month > 4 ? word(line, at, 3) : "";
            f.size = Long.parseLong(word(line, at, month - 1));
            f.date = word(line, at, month) + " " + word(line, at, month + 1) + " " + word(line, at, month + 2);
        }
        // Only entries parsed from a LIST line get attribute 5.
        f.setAttribute((byte) 5, true);
        return f;
    }

    private static String word(String line, int[] at, int k) {
        int e = line.indexOf(' ', at[k]);
        // A word ends at the next space or at the end of the line.
        return line.substring(at[k], e < 0 ? line.length() : e);
    }

    private static boolean number(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return s.length() > 0;
    }

    /** Takes a remote side's cached listing of the path out of its cache. */
    private Object[] cached(int side, String path) {
        // Removed when found, so remember can put it back as the latest and the cache drops the
        // least recently shown listing first.
        for (int i = 0; i < caches[side].size(); i++) {
            Object[] c = (Object[]) caches[side].elementAt(i);
            if (c[0].equals(path)) {
                caches[side].removeElementAt(i);
                return c;
            }
        }
        return null;
    }

    /** Keeps a listing as the latest of a remote side's cache, which keeps config.cacheSize of them. */
    private void remember(int side, Object[] listing) {
        caches[side].addElement(listing);
        // The oldest is at index 0: with cacheSize 3 a fourth listing drops the oldest.
        while (caches[side].size() > config.cacheSize) {
            caches[side].removeElementAt(0);
        }
    }

    /**
     * Enters a remote folder (null stays in the server's current one) or, with up, its parent (CDUP), names it
     * with PWD and shows it: from the cache when it holds it, else listed afresh.
     */
    private void enter(int side, String path, boolean up) throws IOException {
        if (path != null) {
            // For PARENT the path is the side's own folder, so CDUP moves up from it.
            cmd(side, "CWD " + dir(path), "2");
        }
        if (up) {
            cmd(side, "CDUP", "2");
        }
        String r = cmd(side, "PWD", "2");
        // A PWD reply has the path in double quotes; the text between the first and last quote
        // gets a closing '/' if it lacks one.
        path = r.substring(r.indexOf('"') + 1, r.lastIndexOf('"'));
        path = path.endsWith("/") ? path : path + "/";
        Object[] c = cached(side, path);
        if (c == null) {
            list(side, path);
        } else {
            remember(side, c);
            paths[side] = path;
            midlet.refreshFileSystem(side, (FileEntry[]) c[1], path);
        }
    }

    /** A folder path without its closing '/' (but "/" itself), as FTP commands take it. */
    private static String dir(String path) {
        // "/pub/" gives "/pub"; "/" stays as it is.
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** Sends a command (none when null) and reads the reply, whose first digit must be one of ok; else it is the error. */
    private String cmd(int side, String command, String ok) throws IOException {
        if (command != null) {
            // Commands end with CRLF and are sent in UTF-8.
            commands[side].write((command + "\r\n").getBytes("UTF-8"));
            commands[side].flush();
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String r = null;
        while (true) {
            // Read one byte at a time, so nothing after the reply's last line is taken from the
            // stream.
            int c = replies[side].read();
            if (c < 0) {
                throw new IOException("The server closed the connection");
            } else if (c != '\n') {
                b.write(c);
                continue;
            }
            String l = new String(b.toByteArray(), "UTF-8").trim();
            b.reset();
            // a reply of several lines starts "123-" and ends with a line "123 "
            if (r == null ? l.length() > 3 && l.charAt(3) == '-' : !l.startsWith(r.substring(0, 3) + " ")) {
                // r keeps the first line of a reply of several lines until the line "code " ends
                // it; that last line is what is returned.
                r = r == null ? l : r;
                continue;
            }
            r = l;
            break;
        }
        // ok lists the accepted first digits: "23" accepts 2xx and 3xx. Any other reply becomes
        // the exception's message.
        if (ok.indexOf(r.charAt(0)) < 0) {
            throw new IOException(r);
        }
        return r;
    }

    /**
     * Opens a data connection for a transfer command, passive (PASV) or active (PORT), in the order of the
     * profile's connection mode (see the README); in mode 3 the preliminary reply is left pending.
     */
    private StreamConnection dataConnection(int side, String command) throws IOException {
        ConnectionProfile p = profiles[side];
        String url = null;
        ServerSocketConnection server = null;
        // Passive when the profile asks for it or DeviceSupport.isPassiveOnly() holds.
        if (p.passive || DeviceSupport.isPassiveOnly()) {
            String r = cmd(side, "PASV", "2");
            int[] n = new int[6];
            // The six numbers of the PASV reply after its code, h1 to h4 and p1, p2; the port is
            // p1 * 256 + p2, so 4,1 gives 1025.
            for (int j = 0, k = 3, e; j < 6; j++, k = e) {
                while (!Character.isDigit(r.charAt(k))) {
                    k++;
                }
                for (e = k; e < r.length() && Character.isDigit(r.charAt(e)); e++) {
                }
                n[j] = Integer.parseInt(r.substring(k, e));
            }
            // The data channel uses TLS only when the control connection does and PROT P was asked
            // for. useServerName connects to the profile's host instead of the address in the
            // reply.
            url = (p.secure && !p.clearDataChannel ? "ssl://" : "socket://")
                    + (p.useServerName ? p.address : n[0] + "." + n[1] + "." + n[2] + "." + n[3]) + ":" + (n[4] * 256 + n[5]);
        } else {
            // "socket://:" asks for any free port; MicroEmulator wants the 0 written out
            server = (ServerSocketConnection) Connector.open("socket://:0");
            // MicroEmulator puts "/" (or a host name and "/") before the address
            String a = control[side].getLocalAddress();
            int port = server.getLocalPort();
            // PORT takes the address with commas and the port in two bytes: port 1025 is sent as
            // 4,1.
            cmd(side, "PORT " + a.substring(a.lastIndexOf('/') + 1).replace('.', ',') + "," + (port >> 8) + "," + (port & 255), "2");
        }
        int mode = p.connectionMode;
        StreamConnection c = null;
        try {
            // Passive connection modes: 0 and 3 connect before the command is sent, 1 just after
            // it, any other mode after the preliminary reply. Mode 3 does not wait for that reply;
            // done() reads it.
            if (server == null && (mode == 0 || mode == 3)) {
                c = (StreamConnection) Connector.open(url);
            }
            commands[side].write((command + "\r\n").getBytes("UTF-8"));
            commands[side].flush();
            if (server == null && mode == 1) {
                c = (StreamConnection) Connector.open(url);
            }
            pending[side] = mode == 3;
            if (mode != 3) {
                // The 1xx preliminary reply must come before data flows.
                cmd(side, null, "1");
            }
            if (c == null) {
                // Active: the server connects to the listening socket.
                c = server != null ? server.acceptAndOpen() : (StreamConnection) Connector.open(url);
            }
            return c;
        } catch (IOException e) {
            if (c != null) {
                c.close();
            }
            throw e;
        } finally {
            // The listening socket is closed once its single connection is accepted, or on
            // failure.
            if (server != null) {
                server.close();
            }
        }
    }

    /** Opens a file of a side to read: a local file, or a remote one with RETR. done(side) ends it. */
    private InputStream input(int side, String path) throws IOException {
        if (profiles[side] != null) {
            // data[side] holds the connection so that done() and cancelOperation can close it.
            return (data[side] = dataConnection(side, "RETR " + path)).openInputStream();
        }
        return (data[side] = open(path)).openInputStream();
    }

    /** Opens a file of a side to write, made or emptied: a local file, or a remote one with STOR. */
    private OutputStream output(int side, String path) throws IOException {
        if (profiles[side] != null) {
            return (data[side] = dataConnection(side, "STOR " + path)).openOutputStream();
        }
        FileConnection fc = open(path);
        data[side] = fc;
        if (!fc.exists()) {
            fc.create();
        }
        // An existing file is emptied, so shorter content leaves no old tail.
        fc.truncate(0);
        return fc.openOutputStream();
    }

    /** Closes the side's file or data connection; a remote one then reads the server's replies. */
    private void done(int side) throws IOException {
        StreamConnection c = data[side];
        data[side] = null;
        // The data connection is closed before the completion reply is read: an FTP upload ends
        // only when its data connection closes.
        c.close();
        if (profiles[side] != null) {
            if (pending[side]) {
                // After a cancel any reply code is accepted, since the server then reports the
                // broken transfer.
                cmd(side, null, cancelled ? "123456" : "1");
            }
            cmd(side, null, cancelled ? "123456" : "2");
        }
    }

    /** Copies a stream to its end, or with a progress view until cancelled; returns false when cancelled. */
    private boolean pump(InputStream in, OutputStream out, ProgressView pv) throws IOException {
        byte[] buf = new byte[4096];
        long done = 0;
        int n;
        try {
            // Without a progress view cancel is ignored, so listings and whole-file reads always
            // finish. A read of 0 also ends the copy.
            while ((pv == null || !cancelled) && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                if (pv != null) {
                    pv.update(done += n);
                }
            }
        } catch (IOException e) {
            // Cancel closes a remote data connection under the read or write
            if (pv == null || !cancelled) {
                throw e;
            }
        }
        return pv == null || !cancelled;
    }

    /** Reads a stream opened on the side to its end, then ends it. */
    private byte[] readAll(int side, InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            pump(in, b, null);
        } finally {
            // The stream is closed and the side ended even when the copy fails.
            in.close();
            done(side);
        }
        return b.toByteArray();
    }

    /** A whole file of a side (local or remote) as bytes. */
    private byte[] readFile(int side, String path) throws IOException {
        return readAll(side, input(side, path));
    }

    /** Writes a whole file of a side (local or remote), made or replaced. */
    private void writeFile(int side, String path, byte[] bytes) throws IOException {
        OutputStream out = output(side, path);
        try {
            out.write(bytes);
        } finally {
            out.close();
            done(side);
        }
    }

    /** Drops a remote side's control connection. */
    private void close(int side) throws IOException {
        StreamConnection c = control[side];
        control[side] = null;
        profiles[side] = null;
        c.close();
    }

    /** Makes a folder (the path ends with '/'). */
    private void mkdir(int side, String path) throws IOException {
        if (profiles[side] != null) {
            cmd(side, "MKD " + dir(path), "2");
            return;
        }
        FileConnection fc = open(path);
        try {
            fc.mkdir();
        } finally {
            fc.close();
        }
    }

    /** Deletes a file, or a folder (its path ends with '/') with all in it. */
    private void deleteTree(int side, String path) throws IOException {
        if (path.endsWith("/")) {
            // A folder's contents go first, hidden ones included, since a folder must be empty to
            // be removed.
            FileEntry[] e = entries(side, path, true);
            for (int i = 0; i < e.length; i++) {
                deleteTree(side, path + e[i].name + (e[i].isDirectory() ? "/" : ""));
            }
        }
        if (profiles[side] != null) {
            if (path.endsWith("/")) {
                // listing it made it the server's current folder, which a server may not remove
                cmd(side, "CDUP", "2");
            }
            cmd(side, (path.endsWith("/") ? "RMD " : "DELE ") + dir(path), "2");
            return;
        }
        FileConnection fc = open(path);
        try {
            fc.delete();
        } finally {
            fc.close();
        }
    }

    /** Copies entries of a folder of side fromSide into the folder of side toSide, with a cancellable progress. */
    private void transfer(int fromSide, String from, FileEntry[] files, int toSide) throws IOException {
        // The target side must show a folder, not the roots.
        if (paths[toSide] == null || folder(toSide).length() == 0) {
            midlet.showError("Open a folder in the target panel first");
            return;
        }
        String to = paths[toSide];
        ProgressView pv = midlet.getProgressView(true);
        // Cleared before and after the transfer, so a cancel left over from an earlier one does
        // not stop this one.
        cancelled = false;
        try {
            // The target's entries are read once, to find names that already exist there.
            FileEntry[] there = entries(toSide, to, true);
            for (int i = 0; i < files.length && !cancelled; i++) {
                String suffix = files[i].name + (files[i].isDirectory() ? "/" : "");
                // On one file system a folder cannot go into itself or below it: copying "a/" from
                // "c:/" into "c:/a/b/" gives "c:/a/b/a/", which starts with "c:/a/" and is
                // refused. Copying into the same folder is refused too.
                if ((fromSide == toSide || profiles[fromSide] == null && profiles[toSide] == null) && (to + suffix).startsWith(from + suffix)) {
                    throw new IOException("Can't copy " + files[i].name + " onto itself");
                }
                copyTree(fromSide, from, files[i], toSide, to, there, pv);
            }
        } finally {
            cancelled = false;
            pv.finish();
            list(toSide, to);
        }
    }

    /** Copies the entry f of folder from on side fromSide into folder to on side toSide, whose entries are there. */
    private void copyTree(int fromSide, String from, FileEntry f, int toSide, String to, FileEntry[] there, ProgressView pv) throws IOException {
        FileEntry old = find(there, f.name);
        if (f.isDirectory()) {
            String s = from + f.name + "/", d = to + f.name + "/";
            if (old == null) {
                mkdir(toSide, d);
            }
            FileEntry[] e = entries(fromSide, s, true);
            // A folder just made is empty, so nothing in it needs an overwrite check.
            there = old == null ? new FileEntry[0] : entries(toSide, d, true);
            for (int i = 0; i < e.length && !cancelled; i++) {
                copyTree(fromSide, s, e[i], toSide, d, there, pv);
            }
            return;
        }
        if (old != null && !midlet.confirm("Overwrite " + f.name + "?")) {
            return;
        }
        if (fromSide == toSide && profiles[fromSide] != null) {
            // one control connection carries one transfer at a time
            writeFile(toSide, to + f.name, readFile(fromSide, from + f.name));
            return;
        }
        InputStream in = input(fromSide, from + f.name);
        boolean complete;
        try {
            // The size for the bar: a local file's from the open file, a remote one as listed.
            pv.start(f.name, profiles[fromSide] == null ? ((FileConnection) data[fromSide]).fileSize() : f.size);
            OutputStream out = output(toSide, to + f.name);
            try {
                complete = pump(in, out, pv);
            } finally {
                out.close();
                done(toSide);
            }
        } finally {
            in.close();
            done(fromSide);
        }
        if (!complete) {
            // A cancelled copy removes the partial file.
            deleteTree(toSide, to + f.name);
        }
    }

    /** Asks a password (with repeat: twice, and the two must match); null when cancelled. */
    private String password(String title, boolean repeat) {
        String[] pw = new String[2];
        // getPassword returns true when the prompt is cancelled.
        if (midlet.getPassword(title, pw, repeat)) {
            return null;
        }
        if (repeat && !pw[0].equals(pw[1])) {
            midlet.showError("The passwords do not match");
            return null;
        }
        return pw[0];
    }

    private static boolean encrypted(byte[] data) {
        // Anything shorter than the 40-byte header is never taken as encrypted.
        boolean is = data.length >= 40;
        for (int i = 0; i < MAGIC.length && is; i++) {
            is = data[i] == MAGIC[i];
        }
        return is;
    }

    /**
     * Key and password check: D = SHA-256(salt + password), then 1000 times D = SHA-256(D + password)
     * (the password in UTF-8); the key is D[0..15], the check D[16..31].
     */
    private static byte[] derive(byte[] data, String password) throws IOException {
        byte[] pw = password.getBytes("UTF-8");
        // m has room for D (32 bytes) and then the password. The salt (data[4..20]) is put at
        // m[16..32], so m[16..] is salt + password for the first hash; after that each D
        // overwrites m[0..32].
        byte[] m = new byte[32 + pw.length];
        System.arraycopy(data, 4, m, 16, 16);
        System.arraycopy(pw, 0, m, 32, pw.length);
        byte[] d = Crypto.sha256(copy(m, 16, m.length));
        for (int i = 0; i < 1000; i++) {
            System.arraycopy(d, 0, m, 0, 32);
            d = Crypto.sha256(m);
        }
        return d;
    }

    private static byte[] copy(byte[] b, int from, int to) {
        byte[] c = new byte[to - from];
        System.arraycopy(b, from, c, 0, c.length);
        return c;
    }

    /** Magic, 16-byte salt, 16-byte check, then AES-128-CTR over the CRC-32 of the plain bytes and the bytes. */
    private static byte[] encrypt(byte[] plain, String password) throws IOException {
        byte[] data = new byte[40 + plain.length];
        System.arraycopy(MAGIC, 0, data, 0, 4);
        // Seeded from the time, free memory and an object's hash; it is used only for the salt.
        Random r = new Random(System.currentTimeMillis() ^ Runtime.getRuntime().freeMemory() << 20 ^ new Object().hashCode());
        for (int i = 4; i < 20; i++) {
            data[i] = (byte) r.nextInt();
        }
        byte[] d = derive(data, password);
        System.arraycopy(d, 16, data, 20, 16);
        // The CRC of the plain bytes is stored big-endian at 36..39 and is encrypted with them.
        int crc = new Crc32().update(plain, 0, plain.length).getValue();
        for (int i = 0; i < 4; i++) {
            data[36 + i] = (byte) (crc >>> (24 - 8 * i));
        }
        System.arraycopy(plain, 0, data, 40, plain.length);
        // The counter-mode stream covers every byte from 36 to the end.
        Crypto.ctr(copy(d, 0, 16), data, 36);
        return data;
    }

    private static byte[] decrypt(byte[] data, String password) throws IOException {
        if (!encrypted(data)) {
            throw new IOException("Not an encrypted file");
        }
        byte[] d = derive(data, password);
        for (int i = 0; i < 16; i++) {
            // The check bytes tell a wrong password apart from a damaged file before anything is
            // decrypted.
            if (d[16 + i] != data[20 + i]) {
                throw new IOException("Wrong password");
            }
        }
        byte[] plain = copy(data, 0, data.length);
        Crypto.ctr(copy(d, 0, 16), plain, 36);
        int crc = new Crc32().update(plain, 40, plain.length).getValue();
        for (int i = 0; i < 4; i++) {
            if (plain[36 + i] != (byte) (crc >>> (24 - 8 * i))) {
                throw new IOException("The encrypted file is damaged");
            }
        }
        return copy(plain, 40, plain.length);
    }

    /** RFC 1952: a header without optional fields, raw deflate, CRC-32 and length (little-endian). */
    private static byte[] gzip(byte[] data, ProgressView pv) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header: ID 31, 139, method 8 (deflate), no flags, no time, extra flags 0, OS 255
        // (unknown).
        out.write(new byte[]{31, (byte) 139, 8, 0, 0, 0, 0, 0, 0, (byte) 255}, 0, 10);
        ZipDeflater z = new ZipDeflater(6, true);
        byte[] buf = new byte[4096];
        for (int i = 0; i < data.length; i += 4096) {
            z.setInput(data, i, Math.min(4096, data.length - i));
            while (!z.needsInput()) {
                out.write(buf, 0, z.deflate(buf));
            }
            // Progress counts input bytes, up to the start of the chunk just given.
            pv.update(i);
        }
        z.finish();
        while (!z.streamEnded) {
            out.write(buf, 0, z.deflate(buf));
        }
        // Trailer: CRC-32, then the length mod 2^32, both little-endian.
        littleEndian(out, new Crc32().update(data, 0, data.length).getValue());
        littleEndian(out, data.length);
        return out.toByteArray();
    }

    private static void littleEndian(ByteArrayOutputStream out, int n) {
        for (int i = 0; i < 4; i++) {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits.
            out.write(n >>> (8 * i));
        }
    }

    private static int littleEndian(byte[] b, int at) {
        // The top byte needs no mask: shifting by 24 pushes its sign bits out of the int.
        return b[at] & 255 | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | b[at + 3] << 24;
    }

    /** Reads the header and its optional fields, inflates, and checks CRC-32 and length. */
    private static byte[] gunzip(byte[] g, ProgressView pv) throws IOException {
        try {
            if ((g[0] & 255) == 31 && (g[1] & 255) == 139 && g[2] == 8) {
                int flags = g[3], at = 10;
                if ((flags & 4) != 0) { // FEXTRA
                    // FEXTRA: a 2-byte little-endian length, followed by that many bytes.
                    at += 2 + (g[at] & 255 | (g[at + 1] & 255) << 8);
                }
                for (int f = 8; f <= 16; f += 8) { // FNAME, FCOMMENT: zero-terminated
                    if ((flags & f) != 0) {
                        while (g[at++] != 0) {
                        }
                    }
                }
                if ((flags & 2) != 0) { // FHCRC
                    at += 2;
                }
                // the trailer follows the deflate data, so the inflater may look one byte past it
                ZipInflater z = new ZipInflater(true);
                // Everything after the header goes to the inflater, the trailer included.
                z.setInput(g, at, g.length - at);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // ISIZE, read unsigned, scales the output to the compressed size: with 1000 input
                // bytes and ISIZE 4000, 2000 bytes out shows as 500.
                long size = littleEndian(g, g.length - 4) & 0xFFFFFFFFL;
                while (!z.streamEnded) {
                    int n = z.inflate(buf, 0, buf.length);
                    // The input ran out before the deflate stream ended: the file is cut short.
                    if (n == 0 && z.needsInput() && !z.streamEnded) {
                        break;
                    }
                    out.write(buf, 0, n);
                    pv.update(out.size() * (long) g.length / Math.max(size, 1));
                }
                byte[] data = out.toByteArray();
                // Valid only when the deflate stream ended and both trailer fields match; any
                // exception, such as reading past the array, also means the file is invalid.
                if (z.streamEnded && littleEndian(g, g.length - 8) == new Crc32().update(data, 0, data.length).getValue()
                        && littleEndian(g, g.length - 4) == data.length) {
                    return data;
                }
            }
        } catch (Exception e) {
        }
        throw new IOException("Not a valid gzip file");
    }

    private void showText(StringBuffer t, int side, String folder, String name) throws EditorException {
        text = t;
        textSide = side;
        textFolder = folder;
        textName = name;
        textChanged = false;
        midlet.showTextEditor(text, name, false);
    }

    public void exit() {
        if (!exiting) {
            synchronized (jobs) {
                // Set under the lock, so the waiting worker sees it once woken.
                exiting = true;
                jobs.notify();
            }
            midlet.dispose();
        }
    }

    public void connectLocal(int side) {
        post(LOCAL, side, null, false);
    }

    public void connect(ConnectionProfile profile, int side) {
        post(CONNECT, side, profile, false);
    }

    /** The side is emptied; a remote one says QUIT first. */
    public void disconnect(int side) {
        post(DISCONNECT, side, null, false);
    }

    /** With absolute the path is a whole folder path, else the name of a folder in the side's folder. */
    public void changeDirectory(int side, String path, boolean absolute) {
        post(CD, side, path, absolute);
    }

    public void goToParent(int side) {
        // Not queued before the side is connected or at "/".
        if (paths[side] != null && !paths[side].equals("/")) {
            post(PARENT, side, null, false);
        }
    }

    public void refresh(int side) {
        if (paths[side] != null) {
            post(REFRESH, side, null, false);
        }
    }

    public void rename(FileEntry f, int side) {
        post(RENAME, side, f, false);
    }

    public void createDirectory(int side) {
        // The roots are not a folder, so nothing can be made there.
        if (paths[side] == null || folder(side).length() == 0) {
            midlet.showError("Open a folder first");
        } else {
            post(MKDIR, side, null, false);
        }
    }

    public void delete(FileEntry[] files, int side) {
        post(DELETE, side, files, false);
    }

    public void copy(FileEntry[] files, int side) {
        // Not queued: the clipboard records the side's folder as it is at this moment.
        clipboard = files;
        clipboardFolder = folder(side);
        clipboardSide = side;
    }

    public void paste(int side) {
        post(PASTE, side, null, false);
    }

    /** Copies the files to the folder of the other side. */
    public void upload(int side, FileEntry[] files) {
        post(UPLOAD, side, files, false);
    }

    /** The side's folder becomes the one Connect Local opens, or on a remote side the profile's home folder. */
    public void setHomeDirectory(int side) {
        if (profiles[side] != null) {
            // Kept in the profile and saved with the configuration.
            profiles[side].home = paths[side];
            saveConfiguration(config);
        } else if (paths[side] != null) {
            config.localHome = folder(side);
            saveConfiguration(config);
        }
    }

    /** Encrypts the files in place, or decrypts them in place. */
    public void protect(boolean encrypt, FileEntry[] files, int side) {
        post(PROTECT, side, files, encrypt);
    }

    /** GZip writes name.gz beside each file; GUnzip writes each name.gz without its .gz. */
    public void pack(boolean gzip, FileEntry[] files, int side) {
        post(PACK, side, files, gzip);
    }

    public void openFile(FileEntry f, int side) {
        post(OPEN, side, f, false);
    }

    /** Without a name asks for one and starts empty; an .html name starts with an HTML skeleton. */
    public void newFile(String name, int side) {
        if (paths[side] == null || folder(side).length() == 0) {
            midlet.showError("Open a folder first");
        } else {
            post(NEW, side, name, false);
        }
    }

    public void editText(int start, int end) {
        post(EDIT, 0, new int[]{start, end}, false);
    }

    /** Saves to the folder the text came from; Save As asks a name. */
    public void saveText(int side, boolean saveAs, boolean encrypted) {
        post(SAVE, side, new Boolean(encrypted), saveAs);
    }

    public void find(boolean repeatLast, boolean forward) {
        // The side slot carries the direction: 1 is forward.
        post(FIND, forward ? 1 : 0, null, repeatLast);
    }

    public void disposeTextEditor(boolean fullScreen) {
        post(CLOSE, 0, null, fullScreen);
    }

    public void saveConfiguration(Configuration c) {
        config = c;
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            c.write(new DataOutputStream(b));
            byte[] d = b.toByteArray();
            RecordStore rs = MultiME.openRecordStore(STORE, true, "q12");
            try {
                // The configuration is the store's only record, id 1 once added.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(d, 0, d.length);
                } else {
                    rs.setRecord(1, d, 0, d.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            midlet.showError("Settings not saved: " + e.getMessage());
        }
    }

    public void saveEditorSettings(boolean landscape, String encoding, int maxFileSizeKb) {
        config.editorLandscape = landscape;
        config.encoding = encoding;
        // Kept in bytes: 256 Kb is stored as 262144.
        config.maxFileSize = maxFileSizeKb * 1024;
        saveConfiguration(config);
    }

    /** Adds or updates the profile, or removes it. */
    public void storeConnection(ConnectionProfile p, boolean delete) {
        config.storeConnection(p, delete);
        saveConfiguration(config);
    }

    /** The encodings this platform decodes, of a list of common ones; never empty. */
    public String[] getEncodings() {
        String[] names = {"UTF-8", "ISO-8859-1", "US-ASCII", "UTF-16BE", "UTF-16LE", "windows-1250",
            "windows-1251", "windows-1252", "ISO-8859-2", "ISO-8859-5", "KOI8-R"};
        Vector v = new Vector();
        for (int i = 0; i < names.length; i++) {
            try {
                // Decoding one byte shows whether the platform knows the encoding.
                new String(new byte[]{65}, names[i]);
                v.addElement(names[i]);
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (v.isEmpty()) {
            // Falls back to the platform's default encoding, so the list is never empty.
            v.addElement(System.getProperty("microedition.encoding"));
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /** The entry with its size, date and readable, writable and hidden flags read from the file; a remote entry as listed. */
    public FileEntry getProperties(FileEntry f, int side) {
        if (profiles[side] != null) {
            return f;
        }
        try {
            FileConnection fc = open(path(side, f));
            try {
                FileEntry p = new FileEntry(f.name, f.isDirectory());
                p.size = f.isDirectory() ? fc.directorySize(true) : fc.fileSize();
                long t = fc.lastModified();
                if (t > 0) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(t));
                    // Local time as year-MM-dd HH:mm; Calendar counts months from 0, hence the +
                    // 1.
                    p.date = c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH))
                            + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
                }
                p.setAttribute((byte) 0, fc.canRead());
                p.setAttribute((byte) 1, fc.canWrite());
                p.setAttribute((byte) 2, fc.isHidden());
                return p;
            } finally {
                fc.close();
            }
        } catch (IOException e) {
            // A file that cannot be opened keeps the entry as listed.
            return f;
        }
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /** Free space of the side's file system; -1 when unknown. */
    public long getAvailableSpace(int side) {
        if (profiles[side] != null) {
            return -1;
        }
        try {
            FileConnection fc = open(folder(side));
            try {
                return fc.availableSize();
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public void applyAttributes(FileEntry f, int side) {
        post(ATTRIBUTES, side, f, false);
    }

    public void register() {
        post(REGISTER, 0, null, false);
    }

    public void showHelp() {
        midlet.showInfo("Help", "Up/Down: move in a panel\nLeft/Right: other panel\nFire: open a folder or '..', mark a file\n"
                + "#: mark\nClear: folder up\nSoft key: menu\n\nEditor: Up/Down a line, Left/Right a page, Fire starts a "
                + "selection; Edit.. edits the selection (or the cursor line, or the text found).");
    }

    public void about() {
        midlet.showAbout("Two-panel file manager for local files and FTP/FTPS, with a text editor.\n\nUnregistered");
    }

    public void closeAbout() {
    }

    /** Stops a transfer; a remote one at once, by closing its data connections. */
    public void cancelOperation(ProgressView pv) {
        // A local copy stops at the next check of cancelled; a remote one stops at once, because
        // closing its data connection makes pump fail and pump reads that failure as a cancel.
        cancelled = true;
        for (int i = 0; i < 2; i++) {
            StreamConnection c = data[i];
            if (profiles[i] != null && c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q12");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
