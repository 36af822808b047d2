/*
 * Static accessor that forwards to EmptyState and returns its one shared empty State.
 */
package app.state;

public abstract class StateRegistry {
    public static final State getEmptyState() {
        return EmptyState.getEmptyState();
    }
}
