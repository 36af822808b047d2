package app.http2;

import com.github.kittinunf.fuel.core.Method;

/**
 * Maps each Method ordinal to a case number from 1 to 8 for switch statements.
 */
public abstract class HttpMethodSwitchMap {
    /**
     * Sized from values() when the class loads; any constant not assigned below keeps the default
     * 0.
     */
    public static final int[] SWITCH_MAP = new int[Method.values().length];

    static {
        SWITCH_MAP[Method.GET.ordinal()] = 1;
        SWITCH_MAP[Method.HEAD.ordinal()] = 2;
        SWITCH_MAP[Method.OPTIONS.ordinal()] = 3;
        SWITCH_MAP[Method.TRACE.ordinal()] = 4;
        SWITCH_MAP[Method.DELETE.ordinal()] = 5;
        SWITCH_MAP[Method.POST.ordinal()] = 6;
        SWITCH_MAP[Method.PUT.ordinal()] = 7;
        SWITCH_MAP[Method.PATCH.ordinal()] = 8;
    }
}
