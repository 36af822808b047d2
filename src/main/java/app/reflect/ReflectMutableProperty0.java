/*
 * A receiver-less property that can also be written: set takes one value, and the setter is a
 * one-argument function.
 */
package app.reflect;

import kotlin.jvm.functions.Function1;

public interface ReflectMutableProperty0 extends ReflectProperty0, ReflectProperty {

    public interface Setter0 extends ReflectFunctionMarker, Function1 {

    }

    ReflectMutableProperty0.Setter0 getSetter();

    void set(Object delegate);
}
