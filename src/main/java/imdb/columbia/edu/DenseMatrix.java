/*
 * Dense row-major matrix of doubles: set, add and mult(Double) change this matrix in place, while
 * the vector products, getRow, getCol, copy and transpose return new objects. Dimension checks go
 * through Check and throw IllegalArgumentException on a mismatch.
 */
package imdb.columbia.edu;

import java.util.Random;

public class DenseMatrix {
  int rows;
  int cols;
  double[][] values;

  public DenseMatrix(int rows, int cols) {
    this.rows = rows;
    this.cols = cols;
    this.values = new double[rows][cols];
  }

  /**
   * Entries are uniform in [0,1); callers shift and scale them into their own ranges.
   */
  public static DenseMatrix random(int rows, int cols) {
    Random random = MyMath.getRandom();
    DenseMatrix m = new DenseMatrix(rows, cols);
    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < cols; ++j) {
        m.values[i][j] = random.nextDouble();
      }
    }
    return m;
  }

  public int rows() {
    return rows;
  }

  public int cols() {
    return cols;
  }

  public void set(int i, int j, double d) {
    values[i][j] = d;
  }

  public double get(int i, int j) {
    return values[i][j];
  }

  /**
   * Returns a copy, so writing to the vector leaves the matrix unchanged; getCol does the same.
   */
  public DenseVector getRow(int i) {
    DenseVector w = new DenseVector(cols);
    for (int j = 0; j < cols; ++j) {
      w.values[j] = values[i][j];
    }
    return w;
  }

  public void setRow(int i, DenseVector v) {
    Check.arguments(cols == v.size(), "Dimensions mismatch.");
    for (int j = 0; j < cols; ++j) {
      values[i][j] = v.values[j];
    }
  }

  public DenseVector getCol(int j) {
    DenseVector w = new DenseVector(rows);
    for (int i = 0; i < rows; ++i) {
      w.values[i] = values[i][j];
    }
    return w;
  }

  public void setCol(int j, DenseVector v) {
    Check.arguments(rows == v.size(), "Dimensions mismatch.");
    for (int i = 0; i < rows; ++i) {
      values[i][j] = v.values[i];
    }
  }

  public void add(double d) {
    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < cols; ++j) {
        values[i][j] += d;
      }
    }
  }

  public void add(int i, int j, double d) {
    values[i][j] += d;
  }

  /**
   * The boxed Double is unboxed for each entry, so null throws NullPointerException.
   */
  public void mult(Double d) {
    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < cols; ++j) {
        values[i][j] *= d;
      }
    }
  }

  public DenseVector mult(DenseVector v) {
    Check.arguments(cols == v.size(), "Dimensions mismatch.");
    DenseVector w = new DenseVector(rows);
    for (int i = 0; i < rows; ++i) {
      double d = 0;
      for (int j = 0; j < cols; ++j) {
        d += values[i][j] * v.values[j];
      }
      w.set(i, d);
    }
    return w;
  }

  public DenseVector mult(SparseVector v) {
    // A sparse vector whose size() is -1 skips the length check; only its stored entries are
    // visited, each idx[j] selecting one column of the row.
    Check.arguments(cols == v.size() || v.size() == -1, "Dimensions mismatch.");
    DenseVector w = new DenseVector(rows);
    for (int i = 0; i < rows; ++i) {
      double d = 0;
      for (int j = 0; j < v.nnz(); ++j) {
        d += values[i][v.idx[j]] * v.values[j];
      }
      w.set(i, d);
    }
    return w;
  }

  /**
   * Computes v times this matrix: w[j] sums values[i][j]*v[i] over all rows, the transposed
   * product that the fully connected layer uses to pass gradients back.
   */
  public DenseVector multLeft(DenseVector v) {
    Check.arguments(rows == v.size(), "Dimensions mismatch.");

    double[] w = new double[cols];
    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < cols; ++j) {
        w[j] += values[i][j] * v.values[i];
      }
    }
    return new DenseVector(w);
  }

  /**
   * Sums only the rows named by the sparse indices, each scaled by its value; for idx = {2} and
   * value 3 the result is three times row 2.
   */
  public DenseVector multLeft(SparseVector v) {
    Check.arguments(rows == v.size() || v.size() == -1, "Dimensions mismatch.");

    double[] w = new double[cols];
    for (int i = 0; i < v.nnz(); ++i) {
      for (int j = 0; j < cols; ++j) {
        w[j] += values[v.idx[i]][j] * v.values[i];
      }
    }
    return new DenseVector(w);
  }

  public DenseMatrix copy() {
    DenseMatrix m = new DenseMatrix(rows, cols);
    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < cols; ++j) {
        m.values[i][j] = values[i][j];
      }
    }
    return m;
  }

  public double sum() {
    double sum = 0;
    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < cols; ++j) {
        sum += values[i][j];
      }
    }
    return sum;
  }

  public DenseMatrix transpose() {
    DenseMatrix m = new DenseMatrix(cols, rows);
    for (int i = 0; i < rows; ++i) {
      for (int j = 0; j < cols; ++j) {
        m.values[j][i] = values[i][j];
      }
    }
    return m;
  }
}
