/*
 * Lists four visibility levels, with an entries list built once from values() in declaration
 * order.
 */
package app.reflect;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Visibility {
    PUBLIC, PROTECTED, INTERNAL, PRIVATE;
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
