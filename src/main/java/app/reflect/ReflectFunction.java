/*
 * Adds external, infix, inline and operator flags to a callable that is also a Kotlin Function.
 */
package app.reflect;

public interface ReflectFunction extends ReflectCallable, kotlin.Function {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
