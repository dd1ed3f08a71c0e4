/*
 * Trains the composed model with one AdaGrad update per document for 30 passes, printing each
 * pass's summed cost, then prints every document's predicted label set beside its true set.
 */
import imdb.columbia.edu.BinaryLogistic;
import imdb.columbia.edu.BoW;
import imdb.columbia.edu.Composition;
import imdb.columbia.edu.FullyConnectedLayer;
import imdb.columbia.edu.MyMath;
import imdb.columbia.edu.Network;
import imdb.columbia.edu.SparseVector;

import java.util.BitSet;

/**
 * Trains a bag-of-words multi-label model on four tiny documents over a six-word vocabulary.
 */
public class TrainExample {
  /**
   * Collects the given indices into a set; called with none it gives the empty set that document 2
   * carries.
   */
  static BitSet labels(int... set) {
    BitSet b = new BitSet();
    for (int i : set) {
      b.set(i);
    }
    return b;
  }

  public static void main(String[] args) {
    // Seeding before the layers are built makes their random starting state, and so the whole
    // printed run, repeatable.
    MyMath.getRandom().setSeed(1);
    // 6 words -> 4 hidden values -> 3 independent labels.
    Network<SparseVector, BitSet> net = Composition.compose(new BoW(4, 6),
        Composition.compose(new FullyConnectedLayer(3, 4, 0., 1.), new BinaryLogistic(1.)));

    SparseVector[] xs = {
      new SparseVector(6, new int[] {0, 1}, new double[] {1., 1.}),
      new SparseVector(6, new int[] {2, 3}, new double[] {1., 2.}),
      new SparseVector(6, new int[] {4, 5}, new double[] {1., 1.}),
      new SparseVector(6, new int[] {0, 5}, new double[] {1., 1.})};
    BitSet[] ys = {labels(0), labels(1, 2), labels(), labels(0, 2)};

    for (int epoch = 0; epoch < 30; ++epoch) {
      double cost = 0.;
      for (int i = 0; i < xs.length; ++i) {
        net.forward(xs[i], false);
        cost += net.cost(ys[i]);
        net.backward(ys[i]);
        // Run after each backward, this applies only the current document's gradients, so the
        // weights change four times a pass.
        net.adagrad(0.1);
      }
      System.out.printf("epoch %d cost %.4f%n", epoch, cost);
    }

    for (int i = 0; i < xs.length; ++i) {
      System.out.println("document " + i + ": predicted " + net.forward(xs[i], true)
          + ", true " + ys[i]);
    }
  }
}
