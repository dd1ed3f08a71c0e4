/*
 * Affine layer y = w x + b with dropout on its input and L2 weight decay lmbd. forward saves the
 * input and a mask, backward uses both to accumulate weight and bias gradients and to return the
 * masked input gradient, and adagrad applies and then clears those sums.
 */
package imdb.columbia.edu;

import java.util.Random;

public class FullyConnectedLayer implements Network<DenseVector, DenseVector> {
  int m;
  int n;
  double lmbd;

  DenseMatrix w;
  DenseMatrix gw;
  DenseMatrix agw;

  DenseVector b;
  DenseVector gb;
  DenseVector agb;

  double p = 1.;

  public FullyConnectedLayer(int m, int n, double lmbd, double p) {
    this.m = m;
    this.n = n;
    this.lmbd = lmbd;
    this.p = p;

    w = DenseMatrix.random(m, n);
    w.add(-0.5);
    // Random [0,1) minus 0.5, times 2*sqrt(6/n), gives weights uniform in [-sqrt(6/n), sqrt(6/n));
    // for n = 6 that is [-1, 1).
    w.mult(2 * Math.sqrt(6. / n));
    gw = new DenseMatrix(m, n);
    agw = new DenseMatrix(m, n);

    b = new DenseVector(m);
    gb = new DenseVector(m);
    agb = new DenseVector(m);
  }

  private DenseVector getMask() {
    DenseVector mask = new DenseVector(n);
    Random random = MyMath.getRandom();
    for (int i = 0; i < n; ++i) {
      // Keeps each input with probability p; dropped positions stay 0.
      if (random.nextDouble() < p) {
        mask.set(i, 1.);
      }
    }
    return mask;
  }

  private DenseVector x = null;
  private DenseVector mask = null;

  @Override
  public DenseVector forward(DenseVector x, boolean test) {
    this.x = x;
    // Both branches change the caller's vector in place, and the saved x is that changed vector:
    // test mode scales every entry by p to match the expected training input, while training
    // zeroes the dropped entries.
    if (test) {
      mask = DenseVector.ones(n);
      x.mult(p);
    } else {
      mask = getMask();
      x.multPw(mask);
    }

    DenseVector y = w.mult(x);
    y.add(b);

    return y;
  }

  @Override
  public DenseVector backward(DenseVector ginput) {
    DenseVector r = w.multLeft(ginput);
    compute_gradient(ginput);
    r.multPw(mask);

    return r;
  }

  private void compute_gradient(DenseVector ginput) {
    for (int i = 0; i < m; ++i) {
      for (int j = 0; j < n; ++j) {
        // The decay term lmbd*w is added on each backward call, so k calls before one adagrad add
        // it k times.
        gw.add(i, j, ginput.get(i) * x.get(j) + lmbd * w.get(i, j));
      }
    }
    gb.add(ginput);
  }

  @Override
  public void adagrad(double step) {
    for (int i = 0; i < m; ++i) {
      for (int j = 0; j < n; ++j) {
        double c = gw.get(i, j);
        agw.add(i, j, c * c);
        if (agw.get(i, j) != 0.) {
          w.add(i, j, -step * c / (Math.sqrt(agw.get(i, j)) + 1e-5));
        }
      }

      double c = gb.get(i);
      agb.add(i, c * c);
      if (agb.get(i) != 0.) {
        b.add(i, -step * c / (Math.sqrt(agb.get(i)) + 1e-5));
      }
    }

    gw = new DenseMatrix(m, n);
    gb = new DenseVector(m);
  }

  @Override
  public double cost(DenseVector y) {
    return 0.;
  }
}
