/*
 * Checks that a bag-of-words model fits four labelled documents, that a convolution over
 * embeddings lowers its output sum after one step, and that sparse products match hand-computed
 * values or reject mismatched sizes.
 */
package imdb.columbia.edu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.junit.Test;

public class NetworkTest {
  static BitSet labels(int... set) {
    BitSet b = new BitSet();
    for (int i : set) {
      b.set(i);
    }
    return b;
  }

  @Test
  public void bagOfWordsModelLearnsLabelSets() {
    MyMath.getRandom().setSeed(1);
    Network<SparseVector, BitSet> net = Composition.compose(new BoW(4, 6),
        Composition.compose(new FullyConnectedLayer(3, 4, 0., 1.), new BinaryLogistic(1.)));
    SparseVector[] xs = {
      new SparseVector(6, new int[] {0, 1}, new double[] {1., 1.}),
      new SparseVector(6, new int[] {2, 3}, new double[] {1., 1.}),
      new SparseVector(6, new int[] {4, 5}, new double[] {1., 1.}),
      new SparseVector(-1, new int[] {0, 5}, new double[] {1., 1.})};
    BitSet[] ys = {labels(0), labels(1, 2), labels(), labels(0, 2)};

    double first = 0.;
    double last = 0.;
    for (int epoch = 0; epoch < 50; ++epoch) {
      double cost = 0.;
      for (int i = 0; i < xs.length; ++i) {
        net.forward(xs[i], false);
        cost += net.cost(ys[i]);
        net.backward(ys[i]);
        net.adagrad(0.1);
      }
      if (epoch == 0) {
        first = cost;
      }
      last = cost;
    }
    // Learning passes when the last pass's summed cost falls below a tenth of the first pass's,
    // and then every document's test-mode prediction must equal its label set exactly.
    assertTrue(last < first / 10);
    for (int i = 0; i < xs.length; ++i) {
      assertEquals(ys[i], net.forward(xs[i], true));
    }
  }

  @Test
  public void convolutionOverEmbeddingsLowersItsSum() {
    MyMath.getRandom().setSeed(1);
    Network<List<Integer>, DenseMatrix> net =
        Composition.compose(new LookUpTable(4, 10), new ConvLayer(2, 4, 3));
    List<Integer> ids = Arrays.asList(1, 7, 1);
    DenseMatrix out = net.forward(ids, false);
    assertEquals(3, out.rows());
    assertEquals(3, out.cols());

    DenseMatrix ones = new DenseMatrix(3, 3);
    ones.add(1.);
    // A gradient of all ones on the output, followed by one descent step, should lower the sum of
    // the outputs for the same ids.
    net.backward(ones);
    net.adagrad(0.01);
    assertTrue(net.forward(ids, false).sum() < out.sum());
  }

  @Test
  public void sparseProductsUseStoredEntries() {
    DenseMatrix m = new DenseMatrix(2, 3);
    m.setRow(0, new DenseVector(new double[] {1., 2., 3.}));
    m.setRow(1, new DenseVector(new double[] {4., 5., 6.}));
    SparseVector v = new SparseVector(3, new int[] {0, 2}, new double[] {1., 2.});
    SparseVector unknown = new SparseVector(-1, new int[] {0, 2}, new double[] {1., 2.});

    // Only stored entries 0 and 2 count: the first row gives 1*1 + 3*2 = 7 and the second 4*1 +
    // 6*2 = 16, the same whether size is 3 or -1.
    assertArrayEquals(new double[] {7., 16.}, m.mult(v).toArray(), 0.);
    assertArrayEquals(new double[] {7., 16.}, m.mult(unknown).toArray(), 0.);
    // multLeft weights the matrix rows by the sparse entries: 3 times the second row gives 12, 15,
    // 18.
    assertArrayEquals(new double[] {12., 15., 18.},
        m.multLeft(new SparseVector(2, new int[] {1}, new double[] {3.})).toArray(), 0.);
    assertEquals(7., new DenseVector(new double[] {1., 2., 3.}).dot(v), 0.);
  }

  @Test
  public void sizeMismatchThrows() {
    try {
      new DenseMatrix(2, 3).mult(new SparseVector(4, new int[] {0}, new double[] {1.}));
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Dimensions mismatch.", e.getMessage());
    }
  }
}
