/*
 * Argument guards that throw IllegalArgumentException, with or without a message, when the
 * condition is false.
 */
package imdb.columbia.edu;

public class Check {
  public static void arguments(boolean b) {
    if (!b) {
      throw new IllegalArgumentException();
    }
  }

  public static void arguments(boolean b, String message) {
    if (!b) {
      throw new IllegalArgumentException(message);
    }
  }
}
