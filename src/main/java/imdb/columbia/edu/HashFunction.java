/*
 * Pluggable hashing and equality strategy, so callers can replace the keys' own hashCode and
 * equals.
 */
package imdb.columbia.edu;

public interface HashFunction<K> {
  int hashCode(K o);
  boolean equals(K o1, K o2);
}
