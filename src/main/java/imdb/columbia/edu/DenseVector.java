/*
 * Dense vector of doubles with in-place arithmetic (add, mult, multPw, normalize) and reductions
 * such as dot, sum, norms, max and min. Sparse overloads touch only the stored entries of a
 * SparseVector and skip the size check when its size() is -1. Mutating methods change this vector,
 * so a caller that needs the original must copy first.
 */
package imdb.columbia.edu;

import java.util.Arrays;
import java.util.Random;

public class DenseVector {
  double[] values;

  public DenseVector(int size) {
    values = new double[size];
  }

  /**
   * Wraps the given array without copying, so later writes through either are seen by both.
   */
  public DenseVector(double[] values) {
    this.values = values;
  }

  public static DenseVector zeros(int size) {
    return new DenseVector(size);
  }

  public static DenseVector ones(int size) {
    DenseVector v = new DenseVector(size);
    for (int i = 0; i < size; ++i) {
      v.values[i] = 1.;
    }
    return v;
  }

  public static DenseVector random(int size) {
    Random random = MyMath.getRandom();
    DenseVector v = new DenseVector(size);
    for (int i = 0; i < size; ++i) {
      v.values[i] = random.nextDouble();
    }
    return v;
  }

  public int size() {
    return values.length;
  }

  public double get(int i) {
    return values[i];
  }

  public void set(int i, double d) {
    values[i] = d;
  }

  public void add(double d) {
    int n = size();
    for (int i = 0; i < n; ++i) {
      values[i] += d;
    }
  }

  public void add(int i, double d) {
    values[i] += d;
  }

  public void add(DenseVector v) {
    int n = size();
    Check.arguments(n == v.size(), "Vectors must have the same size.");
    for (int i = 0; i < n; ++i) {
      values[i] += v.values[i];
    }
  }

  public void add(SparseVector v) {
    int n = size();
    Check.arguments(n == v.size() || v.size() == -1, "Vectors must have the same size.");
    for (int i = 0; i < v.nnz(); ++i) {
      values[v.idx[i]] += v.values[i];
    }
  }

  public void add(DenseVector v, double d) {
    int n = size();
    Check.arguments(n == v.size(), "Vectors must have the same size.");
    for (int i = 0; i < n; ++i) {
      values[i] += d * v.values[i];
    }
  }

  /**
   * Adds d times each stored sparse entry at its index; positions with no stored entry keep their
   * values.
   */
  public void add(SparseVector v, double d) {
    int n = size();
    Check.arguments(n == v.size() || v.size() == -1, "Vectors must have the same size.");
    for (int i = 0; i < v.nnz(); ++i) {
      values[v.idx[i]] += d * v.values[i];
    }
  }

  public double dot(DenseVector v) {
    int n = size();
    Check.arguments(n == v.size(), "Vectors must have the same size.");
    double d = 0.;
    for (int i = 0; i < n; ++i) {
      d += v.values[i] * values[i];
    }
    return d;
  }

  public double dot(SparseVector v) {
    int n = size();
    Check.arguments(n == v.size() || v.size() == -1, "Vectors must have the same size.");
    double d = 0.;
    for (int i = 0; i < v.nnz(); ++i) {
      d += values[v.idx[i]] * v.values[i];
    }
    return d;
  }

  public void mult(double d) {
    int n = size();
    for (int i = 0; i < n; ++i) {
      values[i] *= d;
    }
  }

  public void mult(int i, double d) {
    values[i] *= d;
  }

  /**
   * Pointwise product in place; multiplying by a 0/1 mask zeroes the masked entries.
   */
  public void multPw(DenseVector v) {
    int n = size();
    Check.arguments(n == v.size(), "Vectors must have the same size.");
    for (int i = 0; i < n; ++i) {
      values[i] *= v.values[i];
    }
  }

  public double sum() {
    double sum = 0;
    for (int i = 0; i < size(); ++i) {
      sum += values[i];
    }
    return sum;
  }

  public double normL1() {
    int n = size();
    double norm = 0.;
    for (int i = 0; i < n; ++i) {
      norm += Math.abs(values[i]);
    }
    return norm;
  }

  public double normL2() {
    int n = size();
    double norm = 0.;
    for (int i = 0; i < n; ++i) {
      norm += values[i] * values[i];
    }
    return Math.sqrt(norm);
  }

  /**
   * Starts from 0, so an empty vector returns 0.
   */
  public double normLinf() {
    int n = size();
    double norm = 0.;
    for (int i = 0; i < n; ++i) {
      norm = Math.max(Math.abs(values[i]), norm);
    }
    return norm;
  }

  /**
   * An empty vector throws ArrayIndexOutOfBoundsException on values[0]; starting the loop at 0
   * only compares the first entry with itself.
   */
  public double max() {
    int n = size();
    double max = values[0];
    for (int i = 0; i < n; ++i) {
      max = Math.max(values[i], max);
    }
    return max;
  }

  public double min() {
    int n = size();
    double min = values[0];
    for (int i = 0; i < n; ++i) {
      min = Math.min(values[i], min);
    }
    return min;
  }

  /**
   * Scales in place so the absolute values sum to 1, e.g. (1, -3) becomes (0.25, -0.75); a zero
   * vector gives 1/0 = Infinity and then 0*Infinity = NaN in every entry.
   */
  public DenseVector normalize() {
    double d = 1. / normL1();
    mult(d);
    return this;
  }

  public DenseVector normalizeL2() {
    double d = 1. / normL2();
    mult(d);
    return this;
  }

  /**
   * copy and toArray duplicate the array, unlike the array constructor.
   */
  public DenseVector copy() {
    return new DenseVector(Arrays.copyOf(values, values.length));
  }

  public double[] toArray() {
    return Arrays.copyOf(values, values.length);
  }
}
