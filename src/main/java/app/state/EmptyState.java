/*
 * Builds one State at class load from five j0_2.h() values and returns that same instance on every
 * call.
 */
package app.state;

import kotlin.collections.j0_2;

public abstract class EmptyState {
    private static final State EMPTY_STATE;

    public static final State getEmptyState() {
        return EMPTY_STATE;
    }

    static {
        EMPTY_STATE = new StateImpl(j0_2.h(), j0_2.h(), j0_2.h(), j0_2.h(), j0_2.h());
    }
}
