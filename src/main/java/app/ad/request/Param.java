/*
 * Holds one request parameter; the constructor takes the value first, then the key.
 */
package app.ad.request;

public final class Param {
  public final String key;
  public final Object value;
  public Param(Object value, String key) {
	  this.key = key;
	  this.value = value;
  }
}
