/*
 * Weighted binary logistic output layer: forward sets bit i when score i is above zero, while
 * backward and cost read the scores saved by the last forward call, so forward must run first. Set
 * label bits are positives; clear bits are negatives whose loss and gradient are scaled by alpha.
 */
package imdb.columbia.edu;

import java.util.BitSet;

public class BinaryLogistic implements Network<DenseVector, BitSet> {
  public final double alpha;

  public BinaryLogistic(double alpha) {
    this.alpha = alpha;
  }

  private DenseVector x = null;

  @Override
  public BitSet forward(DenseVector x, boolean test) {
    int n = x.size();
    this.x = x;

    BitSet yp = new BitSet();
    for (int i = 0; i < n; ++i) {
      yp.set(i, x.get(i) > 0.0);
    }

    return yp;
  }

  @Override
  public DenseVector backward(BitSet y) {
    int n = x.size();
    DenseVector g = new DenseVector(n);

    for (int i = 0; i < n; ++i) {
      if (y.get(i)) {
        // Derivative of log(1+e^-x), the positive-label loss; at x = 0 this gives -0.5, and the
        // cost there is ln 2, about 0.693.
        g.set(i, -1. / (1. + Math.exp(x.get(i))));
      } else {
        g.set(i, alpha / (1. + Math.exp(-x.get(i))));
      }
    }

    return g;
  }

  @Override
  public void adagrad(double step) {
  }

  @Override
  public double cost(BitSet y) {
    int n = x.size();
    double c = 0.;

    for (int j = 0; j < n; ++j) {
      if (y.get(j)) {
        c += Math.log(1. + Math.exp(-x.get(j)));
      } else {
        c += alpha * Math.log(1. + Math.exp(x.get(j)));
      }
    }

    return c;
  }
}
