/*
 * Chains two networks: forward feeds a's output into b, backward runs the other way so b's input
 * gradient becomes a's, adagrad updates both, and cost comes from b alone, so b must be the stage
 * that defines the loss.
 */
package imdb.columbia.edu;

public class Composition<X, Y, Z> implements Network<X, Y> {
  private Network<X, Z> a;
  private Network<Z, Y> b;

  public Composition(Network<X, Z> a, Network<Z, Y> b) {
    this.a = a;
    this.b = b;
  }

  public static <X, Y, Z> Network<X, Y> 
    compose(Network<X, Z> a, Network<Z, Y> b) {
    return new Composition<X, Y, Z>(a, b);
  }

  @Override
  public Y forward(X x, boolean test) {
    return b.forward(a.forward(x, test), test);
  }

  @Override
  public X backward(Y y) {
    return a.backward(b.backward(y));
  }

  @Override
  public void adagrad(double step) {
    a.adagrad(step);
    b.adagrad(step);
  }

  @Override
  public double cost(Y y) {
    return b.cost(y);
  }
}
