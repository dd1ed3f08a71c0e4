/*
 * Hash strategy that defers to the keys' own hashCode and equals; a null first argument throws
 * NullPointerException.
 */
package imdb.columbia.edu;

public class DefaultHashFunction<K> implements HashFunction<K> {
  @Override
  public int hashCode(K o) {
    return o.hashCode();
  }

  @Override
  public boolean equals(K o1, K o2) {
    return o1.equals(o2);
  }
}
