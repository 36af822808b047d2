package app.reflect;

/**
 * Class descriptor. isInstance tests a value against this class.
 */
public interface ReflectClass extends ReflectDeclarationContainer, ReflectAnnotatedElement, ReflectClassifier {

    String getQualifiedName();

    String getSimpleName();

    boolean isInstance(Object value);
}
