package app.sync;

import java.util.Hashtable;
import java.util.Set;

public abstract class HashtableEntries {
    /**
     * Returns the entry set whose lock is the hashtable itself, shared with the table's own
     * methods.
     */
    public static Set synchronizedEntrySet(Hashtable hashtable) {
        // Hashtable's entry set is already synchronized on the hashtable, so the set and the table
        // use one lock.
        return hashtable.entrySet();
    }
}
