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
    public static final int[] $SwitchMap$app$http$RequestMethod = new int[Method.values().length];

    static {
        $SwitchMap$app$http$RequestMethod[Method.GET.ordinal()] = 1;
        $SwitchMap$app$http$RequestMethod[Method.HEAD.ordinal()] = 2;
        $SwitchMap$app$http$RequestMethod[Method.OPTIONS.ordinal()] = 3;
        $SwitchMap$app$http$RequestMethod[Method.TRACE.ordinal()] = 4;
        $SwitchMap$app$http$RequestMethod[Method.DELETE.ordinal()] = 5;
        $SwitchMap$app$http$RequestMethod[Method.POST.ordinal()] = 6;
        $SwitchMap$app$http$RequestMethod[Method.PUT.ordinal()] = 7;
        $SwitchMap$app$http$RequestMethod[Method.PATCH.ordinal()] = 8;
    }
}
