/*
 * Callback contract: an int mapping plus an operation on an int array.
 */
package unnamed;

public interface ArrayOp {
	public abstract int next(int n);

	public abstract void apply(int[] data, int n, int m, int k);
}
