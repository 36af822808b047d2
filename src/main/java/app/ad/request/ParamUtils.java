/*
 * Appends a string pair, passing it to Param in value-then-key order.
 */
package app.ad.request;

import java.util.ArrayList;

public abstract class ParamUtils {

  public static void addParam(String key, String value, ArrayList params) {
    params.add(new Param(value, key));
  }
}
