package app.update;

import com.github.kittinunf.fuel.core.Method;

public abstract class PatchTypeSwitchMap {
    // Case indices used when switching over Method.
    public static final int[] SWITCH_MAP = new int[Method.values().length];

    static {
        SWITCH_MAP[Method.PATCH.ordinal()] = 1;
    }
}
