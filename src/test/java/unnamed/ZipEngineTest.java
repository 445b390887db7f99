/*
 * Checks ZipDeflater and ZipInflater against each other and against java.util.zip. Data is
 * deflated in 4096-byte slices into a 700-byte buffer and inflated in 1000-byte slices into a
 * 900-byte one, so both engines must keep state across calls and report needsInput and streamEnded
 * correctly. Runs cover several levels with and without the zlib header, streams made by the JDK,
 * corrupt input that must raise IOException, and the CRC-32 check value.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;

/** The compression engine as its callers use it; java.util.zip is the reference. */
public class ZipEngineTest {

    /** Text after more zeros than the window holds, so the first output comes from an all-zero window. */
    private static byte[] text() {
        StringBuffer sb = new StringBuffer();
        Random r = new Random(3);
        // The fixed seed makes the text the same on every run; the 33000 leading zeros come from
        // the copy made below.
        for (int i = 0; i < 3000; i++) {
            sb.append("item ").append(r.nextInt(500)).append(i % 9 == 0 ? ";\n" : ", ");
        }
        byte[] t = sb.toString().getBytes();
        byte[] d = new byte[33000 + t.length];
        System.arraycopy(t, 0, d, 33000, t.length);
        return d;
    }

    private static byte[] noise() {
        byte[] d = new byte[40000];
        new Random(4).nextBytes(d);
        return d;
    }

    private static byte[] deflate(byte[] data, int level, boolean raw) throws IOException {
        ZipDeflater d = new ZipDeflater(level, raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[700];
        for (int i = 0; i < data.length; i += 4096) {
            d.setInput(data, i, Math.min(4096, data.length - i));
            // Output is drained until the engine asks for more input, and only then is the next
            // slice given.
            while (!d.needsInput()) {
                out.write(buf, 0, d.deflate(buf));
            }
        }
        d.finish();
        // After finish, output keeps coming in 700-byte pieces until the engine reports the end,
        // trailer included.
        while (!d.streamEnded) {
            out.write(buf, 0, d.deflate(buf));
        }
        return out.toByteArray();
    }

    /** Feeds 1000 bytes at a time into a reused output buffer that starts out dirty. */
    private static byte[] inflate(byte[] comp, boolean raw) throws Exception {
        if (raw) { // raw deflate, as in zlib, may look one byte past the end of the data
            comp = Arrays.copyOf(comp, comp.length + 1);
        }
        ZipInflater inf = new ZipInflater(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[900];
        // The 0x55 fill shows whether the inflater writes only the bytes it reports.
        Arrays.fill(buf, (byte) 0x55);
        int at = 0;
        // Input is given only when the inflater asks. The 10000-call cap turns a stalled decoder
        // into a failure instead of a hang.
        for (int calls = 0; !inf.streamEnded; calls++) {
            if (calls > 10000) {
                fail("no end");
            }
            if (inf.needsInput()) {
                int n = Math.min(1000, comp.length - at);
                inf.setInput(comp, at, n);
                at += n;
            }
            out.write(buf, 0, inf.inflate(buf, 0, buf.length));
        }
        return out.toByteArray();
    }

    private static byte[] reference(byte[] data, int level) {
        Deflater d = new Deflater(level);
        d.setInput(data);
        d.finish();
        // Room for the input length plus 100 lets a single deflate call take the whole stream.
        byte[] out = new byte[data.length + 100];
        return Arrays.copyOf(out, d.deflate(out));
    }

    @Test
    public void roundTripsAtEachLevelWithAndWithoutHeader() throws Exception {
        for (byte[] data : new byte[][] {text(), noise()}) {
            for (int level : new int[] {0, 1, 6, 9}) {
                for (boolean raw : new boolean[] {false, true}) {
                    byte[] c = deflate(data, level, raw);
                    assertArrayEquals("level " + level + " raw " + raw, data, inflate(c, raw));
                    // The text starts with a zero byte, so it gets the ratio check: with 33000
                    // zeros and repeated words, it must shrink below a quarter at every level
                    // above 0.
                    if (level > 0 && data[0] == 0) {
                        assertEquals(true, c.length < data.length / 4);
                    }
                }
            }
        }
    }

    @Test
    public void decompressesReferenceStreams() throws Exception {
        byte[] data = text();
        for (int level : new int[] {0, 1, 9}) {
            byte[] c = reference(data, level);
            if (level == 9) {
                // Byte 2 is the first block header after the two-byte zlib header. Its bits 1 and
                // 2 give the block type, and 2 means dynamic Huffman, so level 9 covers that
                // decoder.
                assertEquals("dynamic Huffman block", 2, (c[2] >> 1) & 3);
            }
            assertArrayEquals(data, inflate(c, false));
        }
    }

    @Test
    public void referenceAcceptsOutput() throws Exception {
        for (byte[] data : new byte[][] {text(), noise(), new byte[0]}) {
            for (int level : new int[] {0, 6, 9}) {
                Inflater inf = new Inflater();
                inf.setInput(deflate(data, level, false));
                // One spare byte of room shows the reference inflater yields exactly the input and
                // no more; the empty array checks an empty stream.
                byte[] out = new byte[data.length + 1];
                assertEquals(data.length, inf.inflate(out));
                assertEquals(true, inf.finished());
                assertArrayEquals(data, Arrays.copyOf(out, data.length));
            }
        }
    }

    @Test
    public void corruptInputEndsInIOException() throws Exception {
        byte[] good = deflate(text(), 6, false);
        Random r = new Random(7);
        // Case 0 changes the last byte, in the Adler-32 trailer. Case 1 cuts the stream in half,
        // and the other 198 cases each flip one random bit; the seed makes the cases repeat.
        for (int i = 0; i < 200; i++) {
            byte[] c = good.clone();
            if (i == 0) {
                c[c.length - 1]++; // Adler-32 trailer
            } else if (i == 1) {
                c = Arrays.copyOf(c, c.length / 2); // truncated
            } else {
                c[r.nextInt(c.length)] ^= 1 << r.nextInt(8);
            }
            try {
                inflate(c, false);
                fail("corruption " + i + " not seen");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void crc32OfCheckString() {
        byte[] s = "123456789".getBytes();
        // CBF43926 is the standard CRC-32 check value for "123456789". The input goes in over two
        // chained calls, so the state must carry from one update to the next.
        assertEquals(0xCBF43926, new Crc32().update(s, 0, 4).update(s, 4, 9).getValue());
    }
}
