/*
 * Reads shorts from an array starting at an offset, where valueAt(index) returns values[offset +
 * index]. The public constructor starts at 0. The length argument is not stored, so bounds come
 * from the array itself.
 */
package unnamed;

import multime.MultiME;

public final class ShortArrayView
    extends TableBase
    implements ShortTable {
  private final short[] values;
  private final int offset;

  static {
    MultiME.classLoaded("cm");
  }

  public ShortArrayView(short[] values) {
    this(values, 0, values.length);
  }

  private ShortArrayView(short[] values, int offset, int length) {
    this.values = values;
    this.offset = offset;
  }

  public final short valueAt(int index) {
    return values[offset + index];
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("cm");
  }

  public static void staticSuperCleaningRoutine() {}
}
