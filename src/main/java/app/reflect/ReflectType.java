/*
 * Describes a type by its classifier, its type arguments and whether it is marked nullable.
 */
package app.reflect;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KClassifier;

import java.util.List;

public interface ReflectType extends KAnnotatedElement {

    List getArguments();

    KClassifier getClassifier();

    boolean isMarkedNullable();

}
