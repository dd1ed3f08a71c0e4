package imdb.columbia.edu;

import java.util.Random;

/**
 * The one random source that all layers draw from; seed it once for a repeatable run.
 */
public class MyMath {
  private static final Random random = new Random();

  public static Random getRandom() {
    return random;
  }
}
