/*
 * Adds const and lateinit flags to a callable, and Accessor, the function type the getters in the
 * numbered property interfaces extend.
 */
package app.reflect;

public interface ReflectProperty extends ReflectCallable {

    boolean isConst();

    boolean isLateinit();

    public interface Accessor extends ReflectFunction {

    }
}
