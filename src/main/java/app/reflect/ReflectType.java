package app.reflect;

import java.util.List;

/**
 * A type use: its classifier, its type arguments and its nullability mark.
 */
public interface ReflectType extends ReflectAnnotatedElement {

    List getArguments();

    ReflectClassifier getClassifier();

    boolean isMarkedNullable();

}
