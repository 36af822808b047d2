/*
 * A property read through two receivers passed to get; the property and its getter are
 * two-argument functions.
 */
package app.reflect;

import kotlin.jvm.functions.Function2;

public interface ReflectProperty2 extends ReflectProperty, Function2 {

    Object get(Object receiver1, Object receiver2);

    ReflectProperty2.Getter2 getGetter();

    public interface Getter2 extends ReflectProperty.Accessor, Function2 {

    }
}
