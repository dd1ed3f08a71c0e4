/*
 * One-dimensional convolution down the rows of a matrix: each of nk kernels spans nw consecutive
 * rows and all nd columns, so an np-row input gives an np-by-nk output. forward keeps the input,
 * which backward needs in order to accumulate kernel and bias gradients while returning the
 * gradient for the input. adagrad then applies and clears those sums, so forward/backward pairs
 * must come before each adagrad call.
 */
package imdb.columbia.edu;

public class ConvLayer implements Network<DenseMatrix, DenseMatrix> {
  int nw;
  int nd;
  int nk;

  double[][][] kernel;
  double[][][] gkernel;
  double[][][] agkernel;

  DenseVector b;
  DenseVector gb;
  DenseVector agb;

  public ConvLayer(int nw, int nd, int nk) {
    this.nw = nw;
    this.nd = nd;
    this.nk = nk;

    kernel = new double[nk][nw][nd];
    gkernel = new double[nk][nw][nd];
    agkernel = new double[nk][nw][nd];

    for (int k = 0; k < nk; ++k) {
      for (int i = 0; i < nw; ++i) {
        for (int j = 0; j < nd; ++j) {
          // Uniform in [-sqrt(6/(nd*nw)), sqrt(6/(nd*nw))); for nw = 3 and nd = 4 the bound is
          // sqrt(0.5), about 0.707.
          double f = 2 * (MyMath.getRandom().nextDouble() - 0.5);
          kernel[k][i][j] = f * Math.sqrt(6. / (nd * nw));
        }
      }
    }

    b = new DenseVector(nk);
    gb = new DenseVector(nk);
    agb = new DenseVector(nk);
  }

  private DenseMatrix input;

  @Override
  public DenseMatrix forward(DenseMatrix input, boolean test) {
    this.input = input;

    // one output row per input row; kernel rows past the end are skipped
    int np = input.rows();
    DenseMatrix output = new DenseMatrix(np, nk);

    for (int p = 0; p < np; ++p) {
      for (int k = 0; k < nk; ++k) {
        output.set(p, k, convolution(input, p, k));
      }
    }

    return output;
  }

  /**
   * The window at p covers rows p to p+nw-1; for p = np-1 and nw = 3 only the last row
   * contributes.
   */
  double convolution(DenseMatrix input, int p, int k) {
    double c = 0.;
    for (int i = 0; i < nw; ++i) {
      for (int j = 0; j < nd; ++j) {
        if (p + i < input.rows())
          c += kernel[k][i][j] * input.get(p + i, j);
      }
    }
    return c + b.get(k);
  }

  @Override
  public DenseMatrix backward(DenseMatrix ginput) {
    int np = input.rows();
    DenseMatrix goutput = new DenseMatrix(np, nd);

    for (int p = 0; p < np; ++p) {
      for (int k = 0; k < nk; ++k) {
        // A zero gradient adds nothing to any sum, so the position is skipped.
        if (ginput.get(p, k) != 0) {
          compute_gradient(goutput, p, k, ginput.get(p, k));
          gb.add(k, ginput.get(p, k));
        }
      }
    }

    return goutput;
  }

  /**
   * Mirrors convolution: each weight that touched input cell (p+i, j) sends c times itself back to
   * that cell and collects c times the cell's value.
   */
  void compute_gradient(DenseMatrix goutput, int p, int k, double c) {
    for (int i = 0; i < nw; ++i) {
      for (int j = 0; j < nd; ++j) {
        if (p + i < input.rows()) {
          goutput.add(p + i, j, kernel[k][i][j] * c);
          gkernel[k][i][j] += input.get(p + i, j) * c;
        }
      }
    }
  }

  @Override
  public void adagrad(double step) {
    for (int k = 0; k < nk; ++k) {
      for (int i = 0; i < nw; ++i) {
        for (int j = 0; j < nd; ++j) {
          agkernel[k][i][j] += gkernel[k][i][j] * gkernel[k][i][j];
          // Skipped while every gradient seen for this weight has been zero, so the square root is
          // never zero in the divisor.
          if (agkernel[k][i][j] > 0.) {
            kernel[k][i][j] -= step * gkernel[k][i][j] / Math.sqrt(agkernel[k][i][j]);
          }
        }
      }

      double c = gb.get(k);
      agb.add(k, c * c);
      if (agb.get(k) > 0.) {
        b.add(k, -step * c / Math.sqrt(agb.get(k)));
      }
    }

    gkernel = new double[nk][nw][nd];
    gb = new DenseVector(nk);
  }

  @Override
  public double cost(DenseMatrix y) {
    return 0.;
  }
}
