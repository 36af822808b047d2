/*
 * Lists three variance kinds, with an entries list built once from values() in declaration order.
 */
package app.reflect;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Variance {
    INVARIANT, IN, OUT;
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
