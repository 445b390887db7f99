/*
 * Reads a class file through FileHelper and checks its magic number. It then walks the sections in
 * file order: version, constant pool, class flags and name, super class, interfaces, fields and
 * methods. Each section is appended as text to one buffer, which is finally saved as UTF-8 under
 * the same path plus ".dis". readPool fills four parallel arrays, and name() follows them
 * recursively to print symbolic references. readMembers hands the bytes of each Code attribute to
 * disassemble. All work happens in the constructor, in this order, because each read starts where
 * the previous one left the stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import multime.MultiME;

/**
 * Disassembles a class file (JVM specification, chapter 4 and 6) into a UTF-8 text file named
 * after it plus ".dis": the constant pool, the class and its super class and interfaces, the
 * fields, and the methods with their bytecode.
 */
public final class ClassFileLoader {

    /** Opcode mnemonics 0..201, space separated. */
    private static final String OPCODES = "nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 iconst_4 iconst_5 lconst_0 lconst_1 "
            + "fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 bipush sipush ldc ldc_w ldc2_w iload lload fload dload "
            + "aload iload_0 iload_1 iload_2 iload_3 lload_0 lload_1 lload_2 lload_3 fload_0 fload_1 fload_2 "
            + "fload_3 dload_0 dload_1 dload_2 dload_3 aload_0 aload_1 aload_2 aload_3 iaload laload faload daload "
            + "aaload baload caload saload istore lstore fstore dstore astore istore_0 istore_1 istore_2 istore_3 "
            + "lstore_0 lstore_1 lstore_2 lstore_3 fstore_0 fstore_1 fstore_2 fstore_3 dstore_0 dstore_1 dstore_2 "
            + "dstore_3 astore_0 astore_1 astore_2 astore_3 iastore lastore fastore dastore aastore bastore castore"
            + " sastore pop pop2 dup dup_x1 dup_x2 dup2 dup2_x1 dup2_x2 swap iadd ladd fadd dadd isub lsub fsub "
            + "dsub imul lmul fmul dmul idiv ldiv fdiv ddiv irem lrem frem drem ineg lneg fneg dneg ishl lshl ishr "
            + "lshr iushr lushr iand land ior lor ixor lxor iinc i2l i2f i2d l2i l2f l2d f2i f2l f2d d2i d2l d2f "
            + "i2b i2c i2s lcmp fcmpl fcmpg dcmpl dcmpg ifeq ifne iflt ifge ifgt ifle if_icmpeq if_icmpne if_icmplt"
            + " if_icmpge if_icmpgt if_icmple if_acmpeq if_acmpne goto jsr ret tableswitch lookupswitch ireturn "
            + "lreturn freturn dreturn areturn return getstatic putstatic getfield putfield invokevirtual "
            + "invokespecial invokestatic invokeinterface invokedynamic new newarray anewarray arraylength athrow "
            + "checkcast instanceof monitorenter monitorexit wide multianewarray ifnull ifnonnull goto_w jsr_w ";

    /**
     * One mnemonic per opcode, built from OPCODES on first construction.
     * staticSuperCleaningRoutine drops it, so the next construction builds it again.
     */
    private static String[] mnemonics;
    /**
     * newarray type codes 4 to 11 in order; disassemble subtracts 4 to index this array.
     */
    private static final String[] ARRAY_TYPES = { "boolean", "char", "float", "double", "byte", "short", "int", "long" };

    /**
     * Pool tag per entry index; entry 0 and the slot after each Long or Double keep tag 0.
     */
    private byte[] tags;
    /**
     * Text of Utf8, Integer, Float, Long and Double entries, which name() returns as is.
     */
    private String[] values;
    /**
     * Holds the first index of a reference entry: class, name, handle kind or bootstrap number,
     * depending on the tag.
     */
    private int[] first;
    /**
     * Holds the second index of two-part entries, read together with first.
     */
    private int[] second;
    private final StringBuffer out = new StringBuffer();

    static {
        MultiME.classLoaded("ew");
    }

    public ClassFileLoader(String path) throws IOException {
        if (mnemonics == null) {
            mnemonics = new String[202];
            // Each token ends at the next space; the trailing space in OPCODES lets the last token
            // be found too.
            int start = 0;
            for (int i = 0; i < mnemonics.length; i++) {
                int end = OPCODES.indexOf(' ', start);
                mnemonics[i] = OPCODES.substring(start, end);
                start = end + 1;
            }
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(FileHelper.readFile(path)));
        // Input without the 0xCAFEBABE magic is rejected before anything is written.
        if (in.readInt() != 0xCAFEBABE) {
            throw new IOException("not a class file: " + path);
        }
        // The file stores minor before major, so minor is read first and the line prints as
        // major.minor, e.g. 52.0.
        int minor = in.readUnsignedShort();
        out.append("// class file version " + in.readUnsignedShort() + "." + minor + "\n\nConstant pool:\n");
        readPool(in);
        out.append("\nclass ");
        out.append(name(readFlagsAndName(in)) + "\n");
        // A super class index of 0, as in java.lang.Object, prints as none.
        out.append("extends " + name(in.readUnsignedShort()) + "\n");
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            out.append("implements " + name(in.readUnsignedShort()) + "\n");
        }
        readMembers(in, "field");
        readMembers(in, "method");
        FileHelper.saveFile(path + ".dis", out.toString().getBytes("UTF-8"));
    }

    /** Writes the access flags in hex and returns the name index that follows them. */
    private int readFlagsAndName(DataInputStream in) throws IOException {
        // Or-ing in 0x10000 and dropping the first digit pads the flags to four hex digits: flags
        // 0x21 give 10021, printed as 0021.
        out.append("0x" + Integer.toHexString(0x10000 | in.readUnsignedShort()).substring(1) + " ");
        return in.readUnsignedShort();
    }

    private void readPool(DataInputStream in) throws IOException {
        // The count is one more than the number of entries, so entries run from 1 to n-1 and index
        // 0 stays unused.
        int n = in.readUnsignedShort();
        tags = new byte[n];
        values = new String[n];
        first = new int[n];
        second = new int[n];
        for (int i = 1; i < n; i++) {
            final byte tagByte = in.readByte();
            tags[i] = tagByte;
            Tag tag = null;
            String detail = "";
            if (tagByte == 3) {
                ByteCountTag integer = new ByteCountTag(in);
                values[i] = "" + integer.bytes;
                tag = integer;
            } else if (tagByte == 9 || tagByte == 10 || tagByte == 11) {
                // Fieldref, Methodref and InterfaceMethodref keep their class and name-and-type
                // indices for name() to resolve later.
                DataTag ref = tagByte == 11 ? new RecordTag(in) : new DataTag(tagByte, in);
                first[i] = ref.classIndex;
                second[i] = ref.nameAndTypeIndex;
                tag = ref;
            } else if (tagByte == 1) {
                values[i] = in.readUTF();
                detail = " " + values[i];
            } else if (tagByte == 4) {
                // Numeric constants are stored with a suffix (f, L, d) so name() can print them
                // directly.
                values[i] = Float.intBitsToFloat(in.readInt()) + "f";
                detail = " " + values[i];
            } else if (tagByte == 5 || tagByte == 6) {
                long bits = in.readLong();
                values[i] = tagByte == 5 ? bits + "L" : Double.longBitsToDouble(bits) + "d";
                detail = " " + values[i];
            } else if (tagByte == 7 || tagByte == 8 || tagByte == 16 || tagByte == 19 || tagByte == 20) {
                // Class, String, MethodType, Module and Package entries hold a single index to
                // another entry.
                first[i] = in.readUnsignedShort();
                detail = "(index = " + first[i] + ")";
            } else if (tagByte == 12 || tagByte == 17 || tagByte == 18) {
                // NameAndType holds a name and a descriptor; Dynamic and InvokeDynamic hold a
                // bootstrap number and a NameAndType.
                first[i] = in.readUnsignedShort();
                second[i] = in.readUnsignedShort();
                detail = "(" + first[i] + ", " + second[i] + ")";
            } else if (tagByte == 15) {
                // MethodHandle: a one-byte reference kind, then the index of the referenced entry.
                first[i] = in.readUnsignedByte();
                second[i] = in.readUnsignedShort();
                detail = "(kind = " + first[i] + ", index = " + second[i] + ")";
            } else {
                // An unknown tag ends the run, because its length, and so where the next entry
                // starts, cannot be known.
                throw new IOException("bad constant pool tag " + tagByte + " at " + i);
            }
            if (tag == null) {
                // Entries without a specific Tag object get an anonymous Tag subclass for the
                // printed line.
                tag = new Tag(tagByte) {
                };
            }
            out.append("  #" + i + " = " + tag + detail + "\n");
            // Long and Double take two entries.
            if (tagByte == 5 || tagByte == 6) {
                i++;
            }
        }
    }

    /** The readable form of pool entry i: names, descriptors and constants followed to the end. */
    private String name(int i) {
        // Index 0 means no entry and prints none; any other index outside the pool prints as #i?
        // instead of throwing.
        if (i <= 0 || i >= tags.length) {
            return i == 0 ? "none" : "#" + i + "?";
        }
        // References resolve recursively. A Methodref becomes Class.name, and NameAndType becomes
        // name:descriptor, giving e.g. java/lang/Object.<init>:()V.
        switch (tags[i]) {
            case 7: case 16: case 19: case 20:
                return name(first[i]);
            case 8:
                return "\"" + name(first[i]) + "\"";
            case 9: case 10: case 11:
                return name(first[i]) + "." + name(second[i]);
            case 12:
                return name(first[i]) + ":" + name(second[i]);
            case 15:
                return name(second[i]);
            case 17: case 18:
                // The bootstrap number is printed raw, because it indexes the BootstrapMethods
                // attribute, not the pool.
                return "bootstrap " + first[i] + " " + name(second[i]);
            default:
                return values[i];
        }
    }

    private void readMembers(DataInputStream in, String kind) throws IOException {
        // Fields and methods share one layout: flags, name, descriptor, then attributes.
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            out.append("\n" + kind + " ");
            out.append(name(readFlagsAndName(in)));
            out.append(" " + name(in.readUnsignedShort()) + "\n");
            for (int a = in.readUnsignedShort(); a > 0; a--) {
                String attribute = name(in.readUnsignedShort());
                // Every attribute body is read in full so the stream lands on the next attribute;
                // only Code is decoded and the rest are skipped.
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (attribute.equals("Code")) {
                    DataInputStream code = new DataInputStream(new ByteArrayInputStream(body));
                    // Code begins with max_stack, max_locals and the bytecode length; the
                    // exception table and nested attributes after the bytecode are not read.
                    out.append("  stack " + code.readUnsignedShort() + ", locals " + code.readUnsignedShort() + "\n");
                    byte[] bytes = new byte[code.readInt()];
                    code.readFully(bytes);
                    disassemble(bytes);
                }
            }
        }
    }

    private static int shortAt(byte[] code, int offset) {
        // The high byte keeps its sign, so the result is a signed 16-bit value: bytes FF FE give
        // -2. Callers mask with 0xFFFF when they need an unsigned index.
        return (code[offset] << 8) | (code[offset + 1] & 0xFF);
    }

    private static int intAt(byte[] code, int offset) {
        // Masking the low half stops its sign bits from spilling into the high half.
        return (shortAt(code, offset) << 16) | (shortAt(code, offset + 2) & 0xFFFF);
    }

    private void disassemble(byte[] code) {
        // Each step prints one instruction and moves pc past its operands; a wrong operand length
        // would misalign every later line.
        int pc = 0;
        while (pc < code.length) {
            int op = code[pc] & 0xFF;
            // at keeps the opcode's own offset, the base that branch and switch offsets are
            // relative to.
            int at = pc;
            // Opcodes beyond the table print in hex.
            out.append("  " + pc + ": " + (op < mnemonics.length ? mnemonics[op] : "0x" + Integer.toHexString(op)));
            pc++;
            if (op == 16) {
                // bipush takes a signed byte; sipush a signed short.
                out.append(" " + code[pc++]);
            } else if (op == 17) {
                out.append(" " + shortAt(code, pc));
                pc += 2;
            } else if (op == 18) {
                out.append(" #" + (code[pc] & 0xFF) + " // " + name(code[pc++] & 0xFF));
            } else if ((op >= 21 && op <= 25) || (op >= 54 && op <= 58) || op == 169) {
                out.append(" " + (code[pc++] & 0xFF));
            } else if (op == 132) {
                // iinc: an unsigned local index, then a signed increment byte.
                out.append(" " + (code[pc] & 0xFF) + " " + code[pc + 1]);
                pc += 2;
            } else if ((op >= 153 && op <= 168) || op == 198 || op == 199) {
                // Branch targets print as absolute offsets: an opcode at 10 with offset -4 prints
                // 6.
                out.append(" " + (at + shortAt(code, pc)));
                pc += 2;
            } else if (op == 200 || op == 201) {
                out.append(" " + (at + intAt(code, pc)));
                pc += 4;
            } else if (op == 19 || op == 20 || (op >= 178 && op <= 187) || op == 189 || op == 192 || op == 193 || op == 197) {
                int index = shortAt(code, pc) & 0xFFFF;
                pc += 2;
                if (op == 185) {
                    // The argument count is printed and the zero byte after it is skipped.
                    out.append(" #" + index + ", " + (code[pc] & 0xFF));
                    pc += 2;
                } else if (op == 186) {
                    out.append(" #" + index);
                    // The two zero bytes of invokedynamic are skipped.
                    pc += 2;
                } else if (op == 197) {
                    out.append(" #" + index + ", " + (code[pc++] & 0xFF));
                } else {
                    out.append(" #" + index);
                }
                out.append(" // " + name(index));
            } else if (op == 188) {
                // Codes 4 (boolean) to 11 (long) map to ARRAY_TYPES; any other code prints as its
                // raw number.
                int type = code[pc++] - 4;
                out.append(" " + (type >= 0 && type < 8 ? ARRAY_TYPES[type] : "" + (type + 4)));
            } else if (op == 170 || op == 171) {
                // The table starts at the next multiple of four from the method's first byte.
                pc = (pc + 3) & ~3;
                // Both switches start with the default offset and a second int: low for
                // tableswitch, the pair count for lookupswitch.
                int def = intAt(code, pc);
                int low = intAt(code, pc + 4);
                pc += 8;
                out.append(" {\n");
                if (op == 170) {
                    // Each key from low to high has one offset. pc moves before each read, so the
                    // first step passes high, and the final += 4 passes the last offset. With low
                    // 1 and high 2, two entries print.
                    for (int key = low, high = intAt(code, pc); key <= high; key++) {
                        pc += 4;
                        out.append("    " + key + ": " + (at + intAt(code, pc)) + "\n");
                    }
                    pc += 4;
                } else {
                    // Each pair is a match key and an offset, eight bytes per step.
                    for (int k = 0; k < low; k++, pc += 8) {
                        out.append("    " + intAt(code, pc) + ": " + (at + intAt(code, pc + 4)) + "\n");
                    }
                }
                out.append("    default: " + (at + def) + "\n  }");
            } else if (op == 196) {
                // wide widens the following opcode to a two-byte local index; for iinc it also
                // adds a signed two-byte increment.
                op = code[pc] & 0xFF;
                out.append(" " + (op < mnemonics.length ? mnemonics[op] : "" + op) + " " + (shortAt(code, pc + 1) & 0xFFFF));
                pc += 3;
                if (op == 132) {
                    out.append(" " + shortAt(code, pc));
                    pc += 2;
                }
            }
            out.append("\n");
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ew");
    }

    public static void staticSuperCleaningRoutine() {
        // Frees the mnemonic table; the next constructor call rebuilds it.
        mnemonics = null;
    }
}
