/*
 * Embedding table whose columns are the vectors: forward turns a list of ids into a matrix whose
 * row i is column x[i], backward adds each row's gradient back into that id's column, and adagrad
 * updates only the columns seen since the last update.
 */
package imdb.columbia.edu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LookUpTable implements Network<List<Integer>, DenseMatrix> {
  int d;
  int n;

  DenseMatrix w;
  DenseMatrix gw;
  DenseMatrix agw;

  Set<Integer> indices;

  public LookUpTable(int d, int n) {
    this.d = d;
    this.n = n;

    w = DenseMatrix.random(d, n);
    gw = new DenseMatrix(d, n);
    agw = new DenseMatrix(d, n);

    // Leaves the weights uniform in [-0.25, 0.25).
    w.add(-0.5);
    w.mult(0.5);

    indices = new HashSet<Integer>();
  }

  /**
   * Uses the given matrix directly, so updates show up in the caller's matrix.
   */
  public LookUpTable(DenseMatrix w) {
    d = w.rows();
    n = w.cols();

    this.w = w;

    gw = new DenseMatrix(d, n);
    agw = new DenseMatrix(d, n);

    indices = new HashSet<Integer>();
  }

  private List<Integer> x;

  @Override
  public DenseMatrix forward(List<Integer> x, boolean test) {
    this.x = x;
    int n = x.size();
    DenseMatrix r = new DenseMatrix(n, d);
    for (int i = 0; i < n; ++i) {
      r.setRow(i, w.getCol(x.get(i)));
    }
    return r;
  }

  @Override
  public List<Integer> backward(DenseMatrix ginput) {
    compute_gradient(ginput);
    return null;
  }

  private void compute_gradient(DenseMatrix ginput) {
    for (int i = 0; i < x.size(); ++i) {
      // A repeated id adds all its rows' gradients into one column, which adagrad then updates
      // once.
      indices.add(x.get(i));
      for (int j = 0; j < d; ++j) {
        gw.add(j, x.get(i), ginput.get(i, j));
      }
    }
  }

  @Override
  public void adagrad(double step) {
    for (Integer i : indices) {
      for (int j = 0; j < d; ++j) {
        double c = gw.get(j, i);
        agw.add(j, i, c * c);
        if (agw.get(j, i) != 0.) {
          w.add(j, i, -step * c / (Math.sqrt(agw.get(j, i)) + 1e-5));
        }
        // Clears only the touched entries rather than reallocating gw, which keeps the update cost
        // tied to the ids seen.
        gw.set(j, i, 0.);
      }
    }

    indices = new HashSet<Integer>();
  }

  @Override
  public double cost(DenseMatrix y) {
    return 0.;
  }
}
