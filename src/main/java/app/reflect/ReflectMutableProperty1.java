/*
 * A one-receiver property that can also be written, whose setter is a two-argument function.
 */
package app.reflect;

import kotlin.jvm.functions.Function2;

public interface ReflectMutableProperty1 extends ReflectProperty1, ReflectProperty {

    ReflectMutableProperty1.Setter1 getSetter();

    public interface Setter1 extends ReflectFunctionMarker, Function2 {

    }

}
