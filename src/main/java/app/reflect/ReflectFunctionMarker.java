/*
 * Combines ReflectFunction with no members of its own; the setter types extend it.
 */
package app.reflect;

public interface ReflectFunctionMarker extends ReflectFunction {
}
