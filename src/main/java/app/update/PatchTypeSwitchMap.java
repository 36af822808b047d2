package app.update;

import patch.PatchType;

public abstract class PatchTypeSwitchMap {
    // Case indices used when switching over PatchType.
    public static final int[] SWITCH_MAP = new int[PatchType.values().length];

    static {
        SWITCH_MAP[PatchType.PATCH.ordinal()] = 1;
    }
}
