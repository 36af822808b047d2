/*
 * Describes a callable element by name, parameters, return type, type parameters, visibility and
 * modifiers, and declares calling it positionally or with a map of arguments.
 */
package app.reflect;

import kotlin.reflect.KAnnotatedElement;

import java.util.List;
import java.util.Map;

public interface ReflectCallable extends KAnnotatedElement {

    String getName();

    List getParameters();

    ReflectType getReturnType();

    List getTypeParameters();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();

    Object call(Object... args);

    Object callBy(Map args);
}
