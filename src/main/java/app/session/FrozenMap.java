/*
 * Wraps a map that cannot be modified; equality, hashing and the string form all delegate to it.
 * Instances come from a one-shot Builder that wraps its HashMap in an unmodifiable view and then
 * drops its own reference. EMPTY is built once when the class loads.
 */
package app.session;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

public final class FrozenMap {
  public static final FrozenMap EMPTY = builder().build();
  private final Map map;

  public static Builder builder() {
    return new Builder();
  }
  /**
   * Returns the unmodifiable view, so writes through it throw UnsupportedOperationException.
   */
  public Map getMap() {
    return this.map;
  }
  @Override
  public boolean equals(Object object) {
    // Only another FrozenMap can be equal, so a plain Map with the same entries is not.
    if (!(object instanceof FrozenMap)) return false;
    FrozenMap other = (FrozenMap) object;
    return map.equals(other.map);
  }
  @Override
  public int hashCode() {
    return map.hashCode();
  }
  @Override
  public String toString() {
    return this.map.toString();
  }
  private FrozenMap(Map map) {
    this.map = map;
  }
  public static final class Builder {
    private HashMap entries = new HashMap<>();
   
      /**
       * Nulling entries makes a second build throw and stops the builder from changing a map that
       * has already been frozen.
       */
      public FrozenMap build() {
        if (entries == null)
          throw new IllegalStateException("cannot call build() twice");
        FrozenMap frozenMap =
            new FrozenMap(Collections.unmodifiableMap(entries));
        entries = null;
        return frozenMap;
      }
	  
    }
}
