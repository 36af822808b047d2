package app.reflect;

import app.enums.EnumEntryList;
import app.enums.EnumEntryLists;

public enum Visibility {
    PUBLIC, PROTECTED, INTERNAL, PRIVATE;
    /**
     * values() copies the array on each call. entries is built once at class load.
     */
    private static final EnumEntryList entries = EnumEntryLists.fromArray(values());
}
