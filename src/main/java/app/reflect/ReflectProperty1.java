/*
 * A property read through one receiver: get and getDelegate take that receiver, and the property
 * and its getter are one-argument functions.
 */
package app.reflect;

import kotlin.jvm.functions.Function1;

public interface ReflectProperty1 extends ReflectProperty, Function1 {

    Object get(Object receiver);

    Object getDelegate(Object receiver);

    ReflectProperty1.Getter1 getGetter();

    public interface Getter1 extends ReflectProperty.Accessor, Function1 {

    }
}
