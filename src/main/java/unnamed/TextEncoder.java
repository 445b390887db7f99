package unnamed;

import java.io.UnsupportedEncodingException;

import multime.MultiME;

/**
 * Turns search text into the bytes of the viewer's encoding.
 */
public final class TextEncoder {

    static {
        MultiME.classLoaded("ev");
    }

    /** UTF-8 or windows-1251 (characters it lacks become '?'); any other encoding throws. */
    public static byte[] encode(String s, String encoding) throws UnsupportedEncodingException {
        // One UTF-8 character may take several bytes, so the result length is not tied to
        // s.length().
        if ("UTF-8".equals(encoding)) {
            return s.getBytes("UTF-8");
        }
        if (!"windows-1251".equals(encoding)) {
            throw new UnsupportedEncodingException(encoding);
        }
        // windows-1251 is one byte per character.
        byte[] out = new byte[s.length()];
        for (int i = 0; i < out.length; i++) {
            char c = s.charAt(i);
            // Cyrillic А to я (U+0410 to U+044F) map straight to 0xC0 to 0xFF, so 'Б' U+0411 gives
            // 0xC1. Other characters are looked up in CharCursor.CP1251 as offsets from 0x80.
            int b = c < 0x80 ? c : c >= 0x0410 && c <= 0x044F ? c - 0x0410 + 0xC0 : CharCursor.CP1251.indexOf(c) + 0x80;
            // A character not found in the table gives indexOf -1, so b is 0x7F; the check turns
            // that into '?'.
            out[i] = (byte) (b < 0x80 && c >= 0x80 ? '?' : b);
        }
        return out;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ev");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
