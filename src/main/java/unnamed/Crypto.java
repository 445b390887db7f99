/*
 * Computes SHA-256 digests and runs AES-128 in counter mode over a byte array in place. The AES
 * S-box is built by init when the class loads, from GF(2^8) exponent and logarithm tables.
 * expandKey and encryptBlock both read the S-box, so ctr needs sbox to be non-null; sha256 does
 * not use it. staticSuperCleaningRoutine drops the S-box and staticClinitSuperClone rebuilds it,
 * so ctr may run only between a rebuild and the next cleaning.
 */
package unnamed;

import multime.MultiME;

/**
 * SHA-256 (FIPS 180-4) and AES-128 (FIPS 197) in counter mode (NIST SP 800-38A), written from their
 * specifications for ElneNor's Protect.
 */
public final class Crypto {
    static {MultiME.classLoaded("i13c");}

    /**
     * One constant per compression round t (64 in all), added into t1 as K[t].
     */
    private static final int[] K = {
        0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
        0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
        0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
        0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
        0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
        0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
        0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
        0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

    /**
     * Maps a byte to its substituted byte; filled by init and null after
     * staticSuperCleaningRoutine.
     */
    private static int[] sbox;

    private Crypto() {
    }

    private static int rotr(int x, int n) {
        // Bits shifted out at the bottom come back at the top; every call here passes n between 2
        // and 25.
        return (x >>> n) | (x << (32 - n));
    }

    public static byte[] sha256(byte[] m) {
        int[] h = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
        // Leaves room for the message, the 0x80 byte and 8 length bytes, rounded up to whole
        // 64-byte blocks: a 55-byte message fits in 64 bytes, but a 56-byte one needs 128. The
        // bytes in between stay zero.
        byte[] p = new byte[(m.length + 72) / 64 * 64];
        System.arraycopy(m, 0, p, 0, m.length);
        p[m.length] = (byte) 0x80;
        long bits = (long) m.length * 8;
        for (int i = 0; i < 8; i++) {
            // The message length in bits goes big-endian into the last 8 bytes; a 3-byte message
            // puts 24 in the last byte.
            p[p.length - 1 - i] = (byte) (bits >>> (8 * i));
        }
        int[] w = new int[64];
        int[] v = new int[8];
        for (int b = 0; b < p.length; b += 64) {
            for (int t = 0; t < 64; t++) {
                if (t < 16) {
                    int i = b + 4 * t;
                    // Big-endian word; only the first byte is left unmasked because shifting it by
                    // 24 pushes its sign bits out.
                    w[t] = p[i] << 24 | (p[i + 1] & 255) << 16 | (p[i + 2] & 255) << 8 | p[i + 3] & 255;
                } else {
                    int s0 = rotr(w[t - 15], 7) ^ rotr(w[t - 15], 18) ^ (w[t - 15] >>> 3);
                    int s1 = rotr(w[t - 2], 17) ^ rotr(w[t - 2], 19) ^ (w[t - 2] >>> 10);
                    // int addition wraps mod 2^32, which is what the schedule needs.
                    w[t] = w[t - 16] + s0 + w[t - 7] + s1;
                }
            }
            System.arraycopy(h, 0, v, 0, 8);
            for (int t = 0; t < 64; t++) {
                int e = v[4], a = v[0];
                int t1 = v[7] + (rotr(e, 6) ^ rotr(e, 11) ^ rotr(e, 25)) + ((e & v[5]) ^ (~e & v[6])) + K[t] + w[t];
                int t2 = (rotr(a, 2) ^ rotr(a, 13) ^ rotr(a, 22)) + ((a & v[1]) ^ (a & v[2]) ^ (v[1] & v[2]));
                // Moves v[0..6] into v[1..7], so v[4] then holds the old v[3] (d) before t1 is
                // added, and v[0] takes the new a.
                System.arraycopy(v, 0, v, 1, 7);
                v[4] += t1;
                v[0] = t1 + t2;
            }
            for (int i = 0; i < 8; i++) {
                h[i] += v[i];
            }
        }
        byte[] d = new byte[32];
        for (int i = 0; i < 32; i++) {
            // Big-endian output: byte 5 is h[1] >>> 16.
            d[i] = (byte) (h[i / 4] >>> (24 - 8 * (i % 4)));
        }
        return d;
    }

    /** Multiplication by x in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
    private static int xtime(int a) {
        // The & 255 drops the ninth bit: 0x80 gives 0x100 ^ 0x11B = 0x1B.
        return ((a << 1) ^ ((a & 0x80) != 0 ? 0x11B : 0)) & 255;
    }

    /** The S-box: the multiplicative inverse followed by the affine transformation (FIPS 197, 5.1.1). */
    private static void init() {
        int[] exp = new int[255];
        int[] log = new int[256];
        // x ^= xtime(x) multiplies by 3, which generates every nonzero field element, so exp lists
        // all 255 of them and log inverts exp.
        for (int i = 0, x = 1; i < 255; i++, x ^= xtime(x)) {
            exp[i] = x;
            log[x] = i;
        }
        sbox = new int[256];
        for (int i = 0; i < 256; i++) {
            // The inverse is exp[-log i]; the % 255 maps log 0 (for i = 1) to exp[0] = 1, and 0 is
            // given 0 by definition.
            int b = i == 0 ? 0 : exp[(255 - log[i]) % 255];
            int s = b ^ 0x63;
            for (int k = 1; k < 5; k++) {
                // XORing b rotated left by 1 to 4, plus 0x63, is the affine step; for i = 0 it
                // leaves 0x63.
                s ^= ((b << k) | (b >>> (8 - k))) & 255;
            }
            sbox[i] = s;
        }
    }

    static {
        init();
    }

    /** The 11 round keys of a 16-byte key (FIPS 197, 5.2). */
    private static int[] expandKey(byte[] key) {
        // 11 round keys of 16 bytes, stored one byte per entry rather than as words.
        int[] rk = new int[176];
        int rcon = 1;
        for (int i = 0; i < 176; i++) {
            if (i < 16) {
                rk[i] = key[i] & 255;
            } else if (i % 16 < 4) {
                // SubWord(RotWord(previous word)) xor Rcon
                int j = i % 4;
                // Byte j of a round key's first word takes byte (j + 1) % 4 of the previous word,
                // which is the rotation. For i = 16 it reads rk[13]. Rcon touches only byte 0.
                rk[i] = rk[i - 16] ^ sbox[rk[i - j - 4 + (j + 1) % 4]] ^ (j == 0 ? rcon : 0);
                if (j == 3) {
                    // Advances once per round key, after the first word is done: 1, 2, 4 and so
                    // on, wrapping to 0x1B after 0x80.
                    rcon = xtime(rcon);
                }
            } else {
                rk[i] = rk[i - 16] ^ rk[i - 4];
            }
        }
        return rk;
    }

    private static void encryptBlock(int[] rk, int[] s) {
        int[] t = new int[16];
        // The loop runs r = 0 to 10 and adds round key r at the top of each pass; after the
        // eleventh key it returns before any substitution.
        for (int r = 0; ; r++) {
            for (int i = 0; i < 16; i++) {
                s[i] ^= rk[r * 16 + i];
            }
            if (r == 10) {
                return;
            }
            // SubBytes and ShiftRows: row i % 4 of column i / 4 comes from column (i / 4 + i % 4) % 4
            for (int i = 0; i < 16; i++) {
                // The state is column-major (index = 4 × column + row), and row j shifts left by
                // j. So i = 1 (column 0, row 1) reads s[5] (column 1, row 1).
                t[i] = sbox[s[(i + 4 * (i % 4)) % 16]];
            }
            // MixColumns, but for the last round
            for (int i = 0; i < 16; i++) {
                int c = i & ~3, j = i % 4;
                int a1 = t[c + (j + 1) % 4];
                // 2·a0 ^ 3·a1 ^ a2 ^ a3, written as xtime(a0 ^ a1) ^ a1 ^ a2 ^ a3; in round r = 9
                // the substituted byte is kept without mixing.
                s[i] = r == 9 ? t[i] : xtime(t[i] ^ a1) ^ a1 ^ t[c + (j + 2) % 4] ^ t[c + (j + 3) % 4];
            }
        }
    }

    /**
     * AES-128 in counter mode over data[from..]: the counter block starts at zero and counts up as a
     * 128-bit big-endian number. Encrypting and decrypting are the same.
     */
    public static void ctr(byte[] key, byte[] data, int from) {
        // Only key[0..15] is read.
        int[] rk = expandKey(key);
        // Each call starts from a zero counter, so decrypting needs the same key and the same
        // from.
        byte[] counter = new byte[16];
        int[] s = new int[16];
        for (int at = from; at < data.length; at += 16) {
            for (int i = 0; i < 16; i++) {
                s[i] = counter[i] & 255;
            }
            encryptBlock(rk, s);
            // A final partial block uses only as many keystream bytes as remain.
            for (int i = 0; i < 16 && at + i < data.length; i++) {
                data[at + i] ^= s[i];
            }
            // Adds one to the last byte and carries leftward while bytes wrap to 0: ...00 FF
            // becomes ...01 00.
            for (int i = 15; i >= 0 && ++counter[i] == 0; i--) {
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("i13c");
        // Rebuilds the S-box that staticSuperCleaningRoutine drops.
        init();
    }

    public static void staticSuperCleaningRoutine() {
        sbox = null;
    }
}
