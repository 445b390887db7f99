package unnamed;

import multime.MultiME;

/**
 * One file or folder of a panel. Attributes are bits: 0 readable, 1 writable, 2 hidden, 3 folder,
 * 5 remote entry with owner, group and permission.
 */
public class FileEntry {
    static {MultiME.classLoaded("q2");}

    public String name;
    public String date = "";
    public String owner = "";
    public String group = "";
    public String permission = "";
    public long size;
    private int attributes;

    public FileEntry(String name, boolean directory) {
        this.name = name;
        setAttribute((byte) 3, directory);
    }

    public boolean isDirectory() {
        return hasAttribute((byte) 3);
    }

    public boolean hasAttribute(byte a) {
        // Attribute a is bit a of the mask, so the folder attribute 3 tests 1 << 3 = 8.
        return (attributes & (1 << a)) != 0;
    }

    public void setAttribute(byte a, boolean on) {
        if (on) {
            attributes |= 1 << a;
        } else {
            // Clearing one attribute leaves every other bit as it was.
            attributes &= ~(1 << a);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("q2");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
