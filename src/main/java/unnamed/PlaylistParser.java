/*
 * load reads the whole file as UTF-8 text. parseLines fills lines with each trimmed, non-empty
 * line, then adds to records one String array of columns for each line that yields any. Repeated
 * loads append to the same vectors.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import multime.MultiME;

/**
 * Reads a text playlist into lines and then into records, each an array of
 * space-separated or double-quoted columns.
 */
public final class PlaylistParser {
	public String text = null;

	public Vector records = new Vector();

	public Vector lines = new Vector();

	static {
		MultiME.classLoaded("cf");
	}

	public PlaylistParser() {
	}

	public final boolean load(String filepath) throws Exception {

        FileHandle reader = new FileHandle();
		int size = 0;

		DataInputStream in = null;

		try {
			reader.open(filepath, 1);

			size = (int) reader.fileSize();

			// An empty file is rejected through the same catch path, which closes what was opened
			// and rethrows.
			if (size == 0)
				throw new Exception();

			in = reader.openDataInputStream();
			byte[] data = new byte[size];
			in.readFully(data);
			text = new String(data, "UTF-8");

			in.close();
            reader.close();

			parseLines();
			return true;
		} catch (Exception e) {
			try {
						if (in != null) {
						in.close();
					}
				} catch (Exception fatto) {}

			try {
			    reader.close();
			} catch (Exception e2) {}

			throw e;
		}
	}

	private void parseLines() {
		int i = 0, lineStart = 0;
		char c = 0;

		text = text.trim(); // Make sure there are no whitespaces in the start
		// or end of the
		// string
		text = text.replace('\t', ' ');
		// Tabs and the U+00FF character become spaces, so both act as column separators.
		text = text.replace('\u00ff', ' ');

		// Filter empty lines in the start
		for (; i < text.length(); i++) {
			c = text.charAt(i);

			if (c != '\r' && c != '\n')
				break;
		}

		if (i >= text.length())
			return;

		lineStart = i;

		// Each pass takes text up to the next CR or LF, then skips the whole run of line breaks,
		// so blank lines add nothing.
		while (i < text.length()) {
			while (i < text.length()) {
				c = text.charAt(i);

				if (c == '\r' || c == '\n')
					break;

				i++;
			}

			String temp = new String(text.substring(lineStart, i).trim());

			if (temp.length() > 0)
				lines.addElement(temp);

			if (i >= text.length())
				break;

			// Filter white lines
			while (i < text.length()) {
				c = text.charAt(i);

				if (c != '\r' && c != '\n')
					break;

				i++;
			}

			if (i >= text.length())
				break;

			lineStart = i;
		}

		for (int a = 0; a < lines.size(); a++) {
			int colstart = 0;
			Vector columns = new Vector();
			String row = (String) lines.elementAt(a);

			i = 0;

			// For the row a "b c" d, the columns are a, b c and d. A plain column ends at a space
			// or quote, a quoted column runs to the next quote and may hold spaces, and spaces
			// between columns are skipped.
			while (i < row.length()) {
				while (i < row.length()) {
					c = row.charAt(i);

					if ((c == ' ') || (c == '"')) break;

					i++;
				}

				if (i > colstart) {
					columns.addElement(new String(row
						.substring(colstart, i)));
				}

				if (i >= row.length()) break;

				// Quoted column
				if (c == '"') {
					i++;
					// A quote at the very end of the row adds no column.
					if (i >= row.length()) break;
					colstart = i;
					// An unclosed quote takes the rest of the row, and an empty pair of quotes
					// gives an empty column.
					while (i < row.length()) {
						c = row.charAt(i);
						if (c == '"') break;
						i++;
					}
					columns.addElement(new String(row.substring(
										colstart, i)));
					i++;
					if (i >= row.length()) break;
				}

				// Skip spaces between columns
				while (i < row.length()) {
					c = row.charAt(i);
					if (c != ' ') break;
					i++;
				}

				colstart = i;
			}

			if (columns.size() > 0) {
				String[] cols = new String[columns.size()];
				for (int j = 0; j < columns.size(); j++) {
					cols[j] = (String) columns.elementAt(j);
				}
				records.addElement(cols);
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cf");
	}

	public static void staticSuperCleaningRoutine() {}
}
