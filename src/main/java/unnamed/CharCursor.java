package unnamed;

import multime.MultiME;

/**
 * Reads characters forwards and backwards at PageStream's position, in UTF-8 or windows-1251.
 * '\uFFFF' means there is no character that way.
 */
public final class CharCursor {

    /** windows-1251 bytes 0x80..0xBF (0x98 is unassigned); 0xC0..0xFF are U+0410..U+044F. */
    static final String CP1251 = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f"
            + "\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\ufffd\u2122\u0459\u203a\u045a\u045c\u045b\u045f"
            + "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407"
            + "\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457";

    /**
     * Only the exact name "UTF-8" selects UTF-8; any other encoding name, null included, decodes
     * as windows-1251.
     */
    private final boolean utf8;

    static {
        MultiME.classLoaded("es");
    }

    /**
     * Reads go through PageStream's static buffer, cursor and count, so every CharCursor shares
     * one position.
     */
    public CharCursor(PageStream stream, String encoding) {
        utf8 = "UTF-8".equals(encoding);
    }

    public char next() {
        if (PageStream.cursor >= PageStream.count) {
            return '\uFFFF';
        }
        int b = PageStream.buffer[PageStream.cursor++] & 0xFF;
        if (!utf8) {
            return decode1251(b);
        }
        if (b < 0x80) {
            return (char) b;
        }
        // A lead byte 110xxxxx has one continuation byte, 1110xxxx two (RFC 3629).
        int more = b >= 0xE0 ? 2 : b >= 0xC0 ? 1 : 0;
        // Keeps the payload bits of the lead byte, e.g. E2 82 AC gives 0x2, then 0x82, then
        // 0x20AC.
        int c = b & (more == 2 ? 0x0F : 0x1F);
        // Stops early at the buffer end or at a byte that is not 10xxxxxx, and leaves that byte
        // for the next call.
        while (more-- > 0 && PageStream.cursor < PageStream.count
                && (PageStream.buffer[PageStream.cursor] & 0xC0) == 0x80) {
            c = (c << 6) | (PageStream.buffer[PageStream.cursor++] & 0x3F);
        }
        // The value is cut to 16 bits.
        return (char) c;
    }

    public char previous() {
        if (PageStream.cursor <= 0) {
            return '\uFFFF';
        }
        if (!utf8) {
            return decode1251(PageStream.buffer[--PageStream.cursor] & 0xFF);
        }
        // Steps back over continuation bytes (10xxxxxx) to the start of the character.
        int start = PageStream.cursor - 1;
        // Goes back over at most two continuation bytes, the most a character from next() has, and
        // never below byte 0.
        while (start > 0 && PageStream.cursor - start < 3 && (PageStream.buffer[start] & 0xC0) == 0x80) {
            start--;
        }
        // Decodes forward from the start, then sets the cursor back there, so the next previous()
        // reads the character before it and next() reads this one again.
        PageStream.cursor = start;
        char c = next();
        PageStream.cursor = start;
        return c;
    }

    static char decode1251(int b) {
        if (b < 0x80) {
            return (char) b;
        }
        // For example, 0xC0 gives U+0410 and 0xFF gives U+044F, while 0x80..0xBF index the table
        // at b - 0x80.
        return b >= 0xC0 ? (char) (0x0410 + b - 0xC0) : CP1251.charAt(b - 0x80);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("es");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
