/*
 * A property read without a receiver: get returns its value, and both the property and its getter
 * are no-argument functions.
 */
package app.reflect;

import kotlin.jvm.functions.Function0;

public interface ReflectProperty0 extends ReflectProperty, Function0 {

    Object get();

    Object getDelegate();

    ReflectProperty0.Getter0 getGetter();

    public interface Getter0 extends ReflectProperty.Accessor, Function0 {

    }
}
