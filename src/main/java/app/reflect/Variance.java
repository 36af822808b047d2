package app.reflect;

import app.enums.EnumEntryList;
import app.enums.EnumEntryLists;

public enum Variance {
    INVARIANT, IN, OUT;
    /**
     * values() copies the array on each call. entries is built once at class load.
     */
    private static final EnumEntryList entries = EnumEntryLists.fromArray(values());
}
