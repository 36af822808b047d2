/*
 * Observer contract for state changes keyed by content type. Listeners are added and removed per
 * type, and onChange delivers a change together with its parent type.
 */
package app.state;

import app.reflect.ReflectClass;
import app.statechange.StateChange;
import kotlin.jvm.functions.Function1;

public interface StateListener {
    void onChange(ReflectClass contentType, ReflectClass parentType, StateChange changes);

    void observe(ReflectClass contentType, Function1 listener);

    void unobserve(ReflectClass contentType, Function1 listener);
}
