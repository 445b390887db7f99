package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;

import multime.MultiME;

/**
 * ZIP files as the PKWARE application note lays them out: pack writes a local header and the data
 * of each entry (files deflated raw, folders empty), then the central directory and its end
 * record; unpack reads a ZIP file whole and follows its central directory. Names are UTF-8.
 */
public final class ZipArchive {
  static {
    MultiME.classLoaded("i8a");
  }

  // Packs the paths (folders with all in them) into the file zip, names taken from folder on.
  public static void pack(String zip, String folder, Vector paths, int level, boolean overwrite) throws Exception {
    FileHandle out = new FileHandle();
    try {
      DataOutputStream os = create(out, zip, overwrite);
      if (os == null) return;
      ByteArrayOutputStream central = new ByteArrayOutputStream();
      Vector todo = new Vector();
      for (int i = 0; i < paths.size(); i++) todo.addElement(paths.elementAt(i));
      int offset = 0;
      for (int i = 0; i < todo.size(); i++) {
        String path = (String) todo.elementAt(i);
        Alerts.showStatus(Strings.transferTitle, FileBrowser.pathFormatter.format(path, FileBrowser.layout.width),
            (i + 1) + "/" + todo.size(), 3);
        byte[] name = path.substring(folder.length()).getBytes("UTF-8");
        FileHandle f = new FileHandle();
        byte[] data = new byte[0];
        long time;
        try {
          f.open(path, Connector.READ);
          time = f.lastModified();
          if (path.endsWith("/")) {
            String[] list = f.list(path, true);
            for (int j = 0; j < list.length; j++) todo.addElement(list[j]);
          }
        } finally {
          f.close();
        }
        if (!path.endsWith("/")) data = Alerts.readFile(path);
        byte[] packed = data;
        if (!path.endsWith("/")) {
          ZipDeflater d = new ZipDeflater(level, true);
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          byte[] buf = new byte[4096];
          d.setInput(data, 0, data.length);
          d.finish();
          while (!d.streamEnded) b.write(buf, 0, d.deflate(buf));
          packed = b.toByteArray();
        }
        // From "version needed" to the extra field's length: the same in both headers
        ByteArrayOutputStream common = new ByteArrayOutputStream();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        le(common, 20, 2);
        // Flag bit 11 marks the name as UTF-8.
        le(common, 0x800, 2);
        le(common, path.endsWith("/") ? 0 : 8, 2);
        // DOS time counts seconds in steps of two. For example, 13:45:30 becomes 13 << 11 | 45 <<
        // 5 | 15.
        le(common, c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) / 2, 2);
        // DOS date counts years from 1980 and months from 1, while Calendar counts months from 0.
        le(common, (c.get(Calendar.YEAR) - 1980) << 9 | (c.get(Calendar.MONTH) + 1) << 5 | c.get(Calendar.DAY_OF_MONTH), 2);
        le(common, new Crc32().update(data, 0, data.length).getValue(), 4);
        le(common, packed.length, 4);
        le(common, data.length, 4);
        le(common, name.length, 2);
        le(common, 0, 2);
        ByteArrayOutputStream local = new ByteArrayOutputStream();
        le(local, 0x04034b50, 4);
        local.write(common.toByteArray());
        local.write(name);
        os.write(local.toByteArray());
        os.write(packed);
        le(central, 0x02014b50, 4);
        // Version made by. From here the central header holds the shared fields of the local
        // header.
        le(central, 20, 2);
        central.write(common.toByteArray());
        // Comment length, disk number and internal attributes: 2 + 2 + 2 zero bytes.
        le(central, 0, 6);
        // 0x10 is the MS-DOS directory attribute.
        le(central, path.endsWith("/") ? 0x10 : 0, 4);
        le(central, offset, 4);
        central.write(name);
        // Where the next local header starts.
        offset += local.size() + packed.length;
      }
      le(central, 0x06054b50, 4);
      le(central, 0, 4);
      le(central, todo.size(), 2);
      le(central, todo.size(), 2);
      // At this point central holds the directory and the first 12 bytes of the end record:
      // signature 4, disk numbers 4 and two counts of 2. Taking 12 away leaves the directory's
      // size.
      le(central, central.size() - 12, 4);
      le(central, offset, 4);
      le(central, 0, 2);
      os.write(central.toByteArray());
      os.close();
    } finally {
      out.close();
    }
  }

  // Unpacks the file zip into folder, making the folders on the way; a file that exists is
  // replaced when overwrite, else left. A CRC that does not match ends it with an error.
  public static void unpack(String zip, String folder, boolean overwrite) throws Exception {
    byte[] z = Alerts.readFile(zip);
    // The end record is at least 22 bytes long. The search goes back from there, past any archive
    // comment.
    int end = z.length - 22;
    while (end >= 0 && get(z, end, 4) != 0x06054b50) end--;
    if (end < 0) throw new IOException(Strings.notZipMessage);
    // Entry count at +10, directory offset at +16.
    int count = get(z, end + 10, 2);
    int at = get(z, end + 16, 4);
    for (int i = 0; i < count; i++) {
      // Central header fields: method at +10, CRC at +16, size at +24, name, extra and comment
      // lengths at +28, +30 and +32, local header offset at +42, name at +46.
      int method = get(z, at + 10, 2);
      int crc = get(z, at + 16, 4);
      int size = get(z, at + 24, 4);
      int local = get(z, at + 42, 4);
      String name = new String(z, at + 46, get(z, at + 28, 2), "UTF-8");
      at += 46 + get(z, at + 28, 2) + get(z, at + 30, 2) + get(z, at + 32, 2);
      Alerts.showStatus(Strings.transferTitle, FileBrowser.pathFormatter.format(name, FileBrowser.layout.width),
          (i + 1) + "/" + count, 3);
      // Makes each parent folder of the name in turn, outermost first.
      for (int s = name.indexOf('/'); s >= 0; s = name.indexOf('/', s + 1)) {
        FileHandle d = new FileHandle();
        try {
          d.open(folder + name.substring(0, s + 1));
          if (!d.exists()) d.mkdir();
        } finally {
          d.close();
        }
      }
      if (name.endsWith("/")) continue;
      // Local header: 30 fixed bytes, then its own name and extra lengths at +26 and +28. These
      // can differ from those in the central header.
      int start = local + 30 + get(z, local + 26, 2) + get(z, local + 28, 2);
      byte[] data = new byte[size];
      if (method == 0) {
        System.arraycopy(z, start, data, 0, size);
      } else {
        // The rest of the file is given: raw inflate may look one byte past the entry's data.
        ZipInflater inf = new ZipInflater(true);
        inf.setInput(z, start, z.length - start);
        for (int n = 0; n < size && !inf.streamEnded; ) n += inf.inflate(data, n, size - n);
      }
      // The check comes before the file is made, so an entry that fails it is never written.
      if (new Crc32().update(data, 0, size).getValue() != crc) throw new IOException(Strings.crcMessage + name);
      FileHandle f = new FileHandle();
      try {
        DataOutputStream os = create(f, folder + name, overwrite);
        if (os != null) {
          os.write(data);
          os.close();
        }
      } finally {
        f.close();
      }
    }
  }

  // Opens path as a new file to write; one that exists is deleted first when overwrite, or else
  // left as it is (null).
  private static DataOutputStream create(FileHandle f, String path, boolean overwrite) throws IOException {
    f.open(path);
    if (f.exists()) {
      if (!overwrite) return null;
      f.delete();
      f.close();
      f.open(path);
    }
    f.create();
    return f.openDataOutputStream();
  }

  // Little-endian numbers, as ZIP has them
  private static void le(ByteArrayOutputStream b, int v, int bytes) {
    // ByteArrayOutputStream.write keeps only the low 8 bits, so this writes the lowest byte first.
    for (int i = 0; i < bytes; i++) b.write(v >>> 8 * i);
  }

  private static int get(byte[] b, int at, int bytes) {
    int v = 0;
    // Reads from the highest byte down. A 4-byte value with its top bit set comes out negative.
    for (int i = bytes - 1; i >= 0; i--) v = v << 8 | b[at + i] & 0xFF;
    return v;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i8a");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
