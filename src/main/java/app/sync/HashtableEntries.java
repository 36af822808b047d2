package app.sync;

import j$.util.DesugarCollections;

import java.util.Hashtable;
import java.util.Set;

public abstract class HashtableEntries {
    /**
     * Wraps the entry set so its lock is the hashtable itself, shared with the table's own
     * methods.
     */
    public static Set synchronizedEntrySet(Hashtable hashtable) {
        // The entry set is synchronized on the hashtable, so the wrapper and the table use one
        // lock.
        return DesugarCollections.bridge_synchronizedSet(hashtable.entrySet(), hashtable);
    }
}
