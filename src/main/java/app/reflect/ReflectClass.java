/*
 * Describes a class by qualified and simple name and declares a test for whether a value is its
 * instance.
 */
package app.reflect;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KClassifier;
import kotlin.reflect.KDeclarationContainer;

public interface ReflectClass extends KDeclarationContainer, KAnnotatedElement, KClassifier {

    String getQualifiedName();

    String getSimpleName();

    boolean isInstance(Object value);
}
