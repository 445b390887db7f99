package unnamed;

// Maps an int value to a short
public interface ShortMapper {
	/**
	 * The rule for values outside the short range is left to each implementation.
	 */
	short toShort(int value);
}
