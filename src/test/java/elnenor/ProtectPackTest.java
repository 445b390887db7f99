/*
 * Runs ElneNor's Protect (encrypt and decrypt) and Pack (gzip and gunzip) menu entries on files in
 * the phone's c/ root, and checks the bytes they leave on disk. Each test gets a wiped phone
 * through ElneNorTest, writes its input with file(), drives the menus, and fills the password
 * prompt with password(). Work happens off the event thread, so results are polled with
 * ElneNorTest.until over uncheckedBytes, which never throws. One test rebuilds the key from the
 * written file with the platform's SHA-256 and AES to pin the on-disk format.
 */
package elnenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import harness.Phone;

/** Protect and Pack, driven through the menus; ElneNorTest's steps drive the phone. */
public class ProtectPackTest {

    /**
     * Its helpers (start, open, select, menu, until) do the driving; c is copied from it only
     * after freshPhone, which sets it.
     */
    ElneNorTest p = new ElneNorTest();
    File c;

    @Before
    public void freshPhone() {
        p.freshPhone();
        c = p.c;
    }

    /**
     * Returns data so a test can write and keep its expected bytes in one step.
     */
    byte[] file(String name, byte[] data) throws Exception {
        Files.write(new File(c, name).toPath(), data);
        return data;
    }

    byte[] bytes(String name) throws Exception {
        return Files.readAllBytes(new File(c, name).toPath());
    }

    /** Fills the password prompt (one or two fields) and presses OK. */
    void password(String... pw) {
        // Waits up to 20 seconds because the prompt can appear after a worker thread finishes;
        // fields are filled in order, the first with the password and the second, when present,
        // with its confirmation.
        Form f = Phone.await(Form.class, 20000);
        for (int i = 0; i < pw.length; i++) {
            ((TextField) f.get(i)).setString(pw[i]);
        }
        p.reply("OK");
    }

    /**
     * Checks the alert's text, then dismisses it with its OK command so the next step finds the
     * file list again.
     */
    void error(String text) {
        assertEquals(text, ElneNorTest.alert());
        Phone.command("OK");
    }

    /** Starts, opens c/ and runs a menu entry on the file. */
    void onFile(String name, int... menu) {
        p.start();
        p.open("c");
        p.select(name);
        ElneNorTest.menu(menu);
    }

    @Test
    public void encryptsAndDecryptsInPlaceRefusingAMismatchAndAWrongPassword() throws Exception {
        // A fixed seed gives the same 5000 bytes on every run.
        byte[] plain = new byte[5000];
        new Random(1).nextBytes(plain);
        file("a.bin", plain);
        onFile("a.bin", 3, 0);
        password("secret", "secreT");
        error("The passwords do not match");
        // A refused mismatch must leave the file untouched.
        assertArrayEquals(plain, bytes("a.bin"));
        p.select("a.bin");
        ElneNorTest.menu(3, 0);
        password("secret", "secret");
        ElneNorTest.until(() -> !Arrays.equals(plain, uncheckedBytes("a.bin")));
        // the job ends after the write: the soft key would go to its progress box until then
        ElneNorTest.until(() -> ((MenuScreen) ElneNorTest.get(p.midlet, "mainScreen")).screenArea.progress == null);
        byte[] sealed = bytes("a.bin");
        // 5040 = 5000 + 40: a 36-byte header (4 magic, 16 salt, 16 check bytes, as traced in the
        // next test) plus 4 encrypted bytes before the data.
        assertEquals(5040, sealed.length);
        p.select("a.bin");
        ElneNorTest.menu(3, 1);
        // Decrypting asks for the password once, so one field is filled.
        password("Secret");
        error("Wrong password");
        assertArrayEquals(sealed, bytes("a.bin"));
        p.select("a.bin");
        ElneNorTest.menu(3, 1);
        password("secret");
        ElneNorTest.until(() -> Arrays.equals(plain, uncheckedBytes("a.bin")));
    }

    /**
     * Gives an empty array when the file cannot be read, so it can be called inside until lambdas,
     * which cannot throw checked exceptions.
     */
    byte[] uncheckedBytes(String name) {
        try {
            return bytes(name);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    @Test
    public void savesAsEncryptedInTheReadmeFormatAndOpensItWithThePassword() throws Exception {
        file("t.txt", "plain text ä\n".getBytes("UTF-8"));
        p.start();
        p.edit("t.txt");
        ElneNorTest.menu(3);
        p.answer("s.txt");
        password("pw", "pw");
        // More than 40 bytes means the header and 4-byte prefix are written and text has begun.
        ElneNorTest.until(() -> uncheckedBytes("s.txt").length > 40);
        // the README's format, read with the platform's SHA-256 and AES
        byte[] s = bytes("s.txt");
        assertArrayEquals(new byte[] {(byte) 0x89, 'E', 'N', 'C'}, Arrays.copyOf(s, 4));
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // The 16 salt bytes at offsets 4..19 go in before the password; each of the 1000 rounds
        // then hashes the previous digest followed by the password again.
        sha.update(s, 4, 16);
        byte[] d = sha.digest("pw".getBytes("UTF-8"));
        for (int i = 0; i < 1000; i++) {
            sha.update(d);
            d = sha.digest("pw".getBytes("UTF-8"));
        }
        // The second half of the final digest is stored at offsets 20..35 as a password check, and
        // the first half is the AES-128 key used below with an all-zero counter.
        assertArrayEquals(Arrays.copyOfRange(d, 16, 32), Arrays.copyOfRange(s, 20, 36));
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(d, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
        byte[] plain = aes.doFinal(s, 36, s.length - 36);
        // The first 4 decrypted bytes are skipped; the text starts after them.
        assertEquals("plain text ä\n", new String(plain, 4, plain.length - 4, "UTF-8"));
        ElneNorTest.menu(7);
        ElneNorTest.until(() -> Phone.current() == ElneNorTest.get(p.midlet, "mainScreen"));
        p.select("s.txt");
        ElneNorTest.menu(5, 0);
        password("pw");
        ElneNorTest.until(p::editorOpen);
        assertEquals("plain text ä\n", ElneNorTest.get(p.editor(), "text").toString());
    }

    @Test
    public void gzipsAFileAndGunzipsItBack() throws Exception {
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            // i % 8 picks a character of the 8-character "gzip me " prefix, so the bytes repeat
            // every 8 and compress far below the 17500-byte limit asserted below.
            data[i] = (byte) ("gzip me " + i / 7).charAt(i % 8);
        }
        file("a.bin", data);
        onFile("a.bin", 4, 0);
        p.waitFor("a.bin.gz");
        byte[] gz = bytes("a.bin.gz");
        assertEquals(true, gz.length < data.length / 4);
        assertArrayEquals(data, readAll(new GZIPInputStream(new ByteArrayInputStream(gz))));
        // Deleting the source makes the later a.bin provably the gunzip output.
        new File(c, "a.bin").delete();
        p.select("a.bin.gz");
        ElneNorTest.menu(4, 1);
        p.waitFor("a.bin");
        // waitFor only sees the name; until waits for the full contents, since the write can still
        // be running.
        ElneNorTest.until(() -> Arrays.equals(data, uncheckedBytes("a.bin")));
    }

    static byte[] readAll(java.io.InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Stops on 0 as well as -1 from read.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void gunzipsAnotherToolsGzWithHeaderFieldsAndReportsACorruptOne() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(b)) {
            z.write("made elsewhere".getBytes());
        }
        byte[] g = b.toByteArray();
        // FHCRC, FEXTRA, FNAME and FCOMMENT put between the header and the deflate data
        ByteArrayOutputStream x = new ByteArrayOutputStream();
        // The first 10 bytes are gzip's fixed header; the extra fields go right after it.
        x.write(g, 0, 10);
        // XLEN 3 (little-endian 3, 0) with 3 extra bytes, a NUL-ended name, a NUL-ended comment,
        // then 2 bytes in the header-CRC slot.
        x.write(new byte[] {3, 0, 'a', 'b', 'c', 'n', '.', 't', 0, 'h', 'i', 0, 0x12, 0x34});
        x.write(g, 10, g.length - 10);
        byte[] fields = x.toByteArray();
        // The flag byte at offset 3: FHCRC 2 | FEXTRA 4 | FNAME 8 | FCOMMENT 16 = 30.
        fields[3] = 2 | 4 | 8 | 16;
        file("x.txt.gz", fields);
        // The trailer's last 8 bytes are CRC-32 then size, so length - 6 is the CRC's second byte;
        // g is changed only after fields was copied from it, so x.txt.gz stays valid.
        g[g.length - 6] ^= 1; // CRC
        file("y.txt.gz", g);
        onFile("x.txt.gz", 4, 1);
        p.waitFor("x.txt");
        ElneNorTest.until(() -> new String(uncheckedBytes("x.txt")).equals("made elsewhere"));
        p.select("y.txt.gz");
        ElneNorTest.menu(4, 1);
        error("Not a valid gzip file");
        // A failed gunzip must leave no partial output file.
        assertFalse(new File(c, "y.txt").exists());
    }
}
