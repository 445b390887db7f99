package unnamed;

import multime.MultiME;

/**
 * One constant pool entry of a class file: its tag byte (JVM specification, 4.4).
 */
public abstract class Tag {

    /**
     * Indexed by the tag value itself; a null marks a tag number with no kind here.
     */
    private static final String[] NAMES = { null, "Utf8", null, "Integer", "Float", "Long", "Double", "Class",
            "String", "Fieldref", "Methodref", "InterfaceMethodref", "NameAndType", null, null, "MethodHandle",
            "MethodType", "Dynamic", "InvokeDynamic", "Module", "Package" };

    protected byte tag;

    static {
        MultiME.classLoaded("ex");
    }

    public Tag(byte tag) {
        this.tag = tag;
    }

    /** The constant kind and the tag, as in "CONSTANT_Integer[3]". */
    public String toString() {
        // tag is a signed byte, so negative tags, 0, 2, 13, 14 and tags past 20 print as
        // "Unknown". Tag 9 gives "CONSTANT_Fieldref[9]".
        String name = tag > 0 && tag < NAMES.length ? NAMES[tag] : null;
        return "CONSTANT_" + (name == null ? "Unknown" : name) + "[" + tag + "]";
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ex");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
