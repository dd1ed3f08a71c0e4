/*
 * Linear layer over sparse bag-of-words input: forward multiplies the m-by-n weights by the sparse
 * vector, backward adds each stored entry's value times the incoming gradient into that entry's
 * column of gw and records the column, and adagrad updates only the recorded columns before
 * clearing gw and the column set.
 */
package imdb.columbia.edu;

import java.util.HashSet;
import java.util.Set;

public class BoW implements Network<SparseVector, DenseVector> {
  int m;
  int n;

  DenseMatrix w;
  DenseMatrix gw;
  DenseMatrix agw;

  Set<Integer> indices = new HashSet<Integer>();

  public BoW(int m, int n) {
    this.m = m;
    this.n = n;

    w = DenseMatrix.random(m, n);
    gw = new DenseMatrix(m, n);
    agw = new DenseMatrix(m, n);

    // Moves the [0,1) random weights to [-0.5,0.5), and the next scaling leaves them in
    // [-0.1,0.1).
    w.add(-0.5);
    w.mult(0.2);
  }

  private SparseVector x = null;

  @Override
  public DenseVector forward(SparseVector x, boolean test) {
    this.x = x;
    return w.mult(x);
  }

  @Override
  public SparseVector backward(DenseVector ginput) {
    compute_gradient(ginput);
    // Only weight gradients are kept; no input gradient is returned.
    return null;
  }

  private void compute_gradient(DenseVector ginput) {
    for (SparseVector.Entry e : x) {
      indices.add(e.idx);
      for (int i = 0; i < m; ++i) {
        gw.add(i, e.idx, e.value * ginput.get(i));
      }
    }
  }

  @Override
  public void adagrad(double step) {
    for (int i = 0; i < m; ++i) {
      for (Integer j : indices) {
        double c = gw.get(i, j);
        agw.add(i, j, c * c);
        if (agw.get(i, j) != 0.) {
          w.add(i, j, -step * c / Math.sqrt(agw.get(i, j)));
        }
      }
    }

    gw = new DenseMatrix(m, n);
    indices = new HashSet<Integer>();
  }

  @Override
  public double cost(DenseVector y) {
    return 0.;
  }
}
