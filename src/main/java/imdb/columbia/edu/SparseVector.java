/*
 * Holds a sparse vector as parallel arrays of positions and values, keeping the arrays it is given
 * rather than copies, and walks them in stored order as Entry pairs.
 */
package imdb.columbia.edu;

import java.util.Iterator;

/**
 * Stored indices and their values. A size of -1 means the dimension is not known.
 */
public class SparseVector implements Iterable<SparseVector.Entry> {
  int size;
  int[] idx;
  double[] values;

  public static class Entry {
    public final int idx;
    public final double value;

    Entry(int idx, double value) {
      this.idx = idx;
      this.value = value;
    }
  }

  public SparseVector(int size, int[] idx, double[] values) {
    this.size = size;
    this.idx = idx;
    this.values = values;
  }

  public int size() {
    return size;
  }

  public int nnz() {
    return idx.length;
  }

  @Override
  public Iterator<Entry> iterator() {
    // Each call starts a fresh cursor at the first stored entry and stops after nnz entries,
    // whatever size holds.
    return new Iterator<Entry>() {
      int i = 0;

      @Override
      public boolean hasNext() {
        return i < idx.length;
      }

      @Override
      public Entry next() {
        Entry e = new Entry(idx[i], values[i]);
        ++i;
        return e;
      }
    };
  }
}
