package unnamed;

// A read-only table of shorts
public interface ShortTable {
	/**
	 * The short at index; which indices are valid is up to each table.
	 */
	short valueAt(int index);
}
