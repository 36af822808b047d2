package app.http2;

import app.http.RequestMethod;

/**
 * Maps each RequestMethod ordinal to a case number from 1 to 8 for switch statements.
 */
public abstract class HttpMethodSwitchMap {
    /**
     * Sized from values() when the class loads; any constant not assigned below keeps the default
     * 0.
     */
    public static final int[] $SwitchMap$app$http$RequestMethod = new int[RequestMethod.values().length];

    static {
        $SwitchMap$app$http$RequestMethod[RequestMethod.GET.ordinal()] = 1;
        $SwitchMap$app$http$RequestMethod[RequestMethod.HEAD.ordinal()] = 2;
        $SwitchMap$app$http$RequestMethod[RequestMethod.OPTIONS.ordinal()] = 3;
        $SwitchMap$app$http$RequestMethod[RequestMethod.TRACE.ordinal()] = 4;
        $SwitchMap$app$http$RequestMethod[RequestMethod.DELETE.ordinal()] = 5;
        $SwitchMap$app$http$RequestMethod[RequestMethod.POST.ordinal()] = 6;
        $SwitchMap$app$http$RequestMethod[RequestMethod.PUT.ordinal()] = 7;
        $SwitchMap$app$http$RequestMethod[RequestMethod.PATCH.ordinal()] = 8;
    }
}
