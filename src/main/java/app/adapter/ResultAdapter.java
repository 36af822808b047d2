/*
 * Abstract adapter type that extends AbstractAdapter without adding any members of its own.
 */
package app.adapter;

public abstract class ResultAdapter extends AbstractAdapter {
}
