/*
 * Checks that Session.parse turns one directory listing line, in Unix ls style or DOS style, into
 * a FileEntry, and returns null for a line that names no file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** LIST lines of other servers than the test server's (Unix without group, links, years, DOS). */
public class ListingTest {

    /**
     * Joins all fields into one string so a single assertion checks them; directories get a
     * trailing "/", and fields a style lacks print as empty strings, not "null".
     */
    static String show(FileEntry f) {
        return f.name + (f.isDirectory() ? "/" : "") + "|" + f.size + "|" + f.date + "|" + f.owner + "|" + f.group + "|"
                + f.permission + "|" + f.hasAttribute((byte) 5);
    }

    @Test
    public void unixLines() {
        // Runs of spaces collapse, even in the date, while the space inside the name is kept;
        // without a group that field stays empty, and a link keeps only the part before " -> ".
        assertEquals("my file.txt|1234|Mar 5 2019|ftp|ftp|-rw-r--r--|true",
                show(Session.parse("-rw-r--r--   1 ftp      ftp          1234 Mar  5  2019 my file.txt")));
        assertEquals("pub/|512|Dec 12 17:42|root||drwxr-xr-x|true",
                show(Session.parse("drwxr-xr-x 2 root 512 Dec 12 17:42 pub")));
        assertEquals("www/|9|Jan 1 10:00|u|g|lrwxrwxrwx|true",
                show(Session.parse("lrwxrwxrwx 1 u g 9 Jan 1 10:00 www -> /var/www")));
        assertNull(Session.parse("total 12"));
    }

    @Test
    public void dosLines() {
        // <DIR> makes a directory of size 0, and the date and time are joined by a single space.
        assertEquals("Program Files/|0|04-27-21 09:05AM||||true",
                show(Session.parse("04-27-21  09:05AM       <DIR>          Program Files")));
        FileEntry f = Session.parse("12-12-26  05:42PM                 1536 readme.txt");
        assertEquals("readme.txt|1536|12-12-26 05:42PM||||true", show(f));
        assertTrue(!f.isDirectory());
    }
}
