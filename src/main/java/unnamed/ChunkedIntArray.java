/*
 * Presents a fixed-length int array as chunks of chunkSize ints, where a chunk's storage exists
 * only after a non-zero value or a bulk copy lands in it, and reads from a missing chunk return 0.
 * next reads one element, storeAt writes one, and apply copies a run of ints in, split at chunk
 * boundaries.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Stores a large int array as a set of chunks that are
 * allocated only when a non-zero value is stored in them.
 */
public final class ChunkedIntArray extends ArrayUtil implements ArrayOp {

  static {
    MultiME.classLoaded("w");
  }

  /**
   * chunkSize falls back to 100 when not positive, then is clamped to 1..length, and a trailing
   * partial chunk counts as one more. Example: size 1050 with chunk 500 gives 3 chunks, the last
   * 50 long.
   */
  public ChunkedIntArray(int size, int _chunkSize, String label) {
    this.chunkSize = _chunkSize;
    length = size;
    if(chunkSize <= 0)
      chunkSize = 100;
    chunkSize = Math.max(1, Math.min(chunkSize, length));
    if(length >= 0) {
      int val = length /chunkSize ;
      lastChunkLen = length - val * chunkSize;
      if(lastChunkLen > 0)
        val++;
      chunkCount = val;
      chunks = new int[chunkCount][];
    } else {
     chunks = null;
     chunkCount = 0;
      lastChunkLen = 0;
    }
  }

  private void storeAt(int i, int val) {
    int index = i / chunkSize;
    // A 0 written into a missing chunk is dropped, since reads already return 0 there.
    if(chunks[index] == null && val != 0) {
      int chunkLength;
      if(index == chunks.length - 1 && lastChunkLen > 0)
        chunkLength = lastChunkLen;
      else
        chunkLength = chunkSize;
      chunks[index] = new int[chunkLength];
      allocated += chunkLength;
    }
    if(chunks[index] != null) {
      int dimension = i % chunkSize;
      chunks[index][dimension] = val;
    }
  }

  public final int next(int i) {
    int cArrayIndex = i / chunkSize;
    int subArrayIndex = i % chunkSize;
    if(chunks[cArrayIndex] == null)
      return 0;
    return chunks[cArrayIndex][subArrayIndex];
  }

  public final void apply(int[] value, int j1, int i1, int k1) {
    Vector segments = new Vector();

    int minIndex = i1 - j1;
    int lastIndex = j1 + k1;

    final int firstArraySlot = i1 /chunkSize ;
    // Start of the chunk holding i1, in source coordinates, so the boundaries stepped below split
    // the source run into pieces that each fall inside one chunk.
    final int baseIndex = firstArraySlot * chunkSize - minIndex;
    int newIndex = baseIndex + chunkSize;
    segments.addElement(new Integer(j1));
    
    // split the source range at chunk boundaries
    while(newIndex < lastIndex)  {
      if(vectorValueAt(segments.size()-1, segments) < newIndex) {
        segments.addElement(new Integer(newIndex));
      }
      newIndex += chunkSize;
    }
    segments.addElement(new Integer(lastIndex));
    // Example with chunk 500: j1 0, i1 450 and k1 100 give segments 0, 50, 100, so 50 ints go into
    // chunk 0 at 450 and 50 into chunk 1 at 0.
    for(int k = 0; k < segments.size()-1; k++) {
      int m = ((Integer)segments.elementAt(k)).intValue();
      int area = ((Integer)segments.elementAt(k+1)).intValue()-1 - m + 1;
      final int i2 = m + minIndex;
      final int n1 = i2 /chunkSize ;
      final int m1 = i2 % chunkSize;

      // The non-zero marker forces the chunk to be allocated, and the copy then overwrites it.
      if(chunks[n1]== null)
        storeAt(i2, -1);
      System.arraycopy(value, m, chunks[n1], m1, area);
    }
  }

  private static final int vectorValueAt(int position, Vector segments) {
    return ((Integer)segments.elementAt(position)).intValue();
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("w");
  }

  public static void staticSuperCleaningRoutine() {}

  private int length;
  private int allocated;
  private final int[][] chunks;
  private final int chunkCount;
  private final int lastChunkLen;
  private int chunkSize = 500;
}
