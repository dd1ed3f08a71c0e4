package imdb.columbia.edu;

/**
 * A trainable layer from inputs X to outputs Y. backward takes the gradient of the output and
 * returns the gradient of the input; adagrad applies the gradients gathered since the last step.
 */
public interface Network<X, Y> {
  Y forward(X x, boolean test);

  X backward(Y y);

  void adagrad(double step);

  double cost(Y y);
}
