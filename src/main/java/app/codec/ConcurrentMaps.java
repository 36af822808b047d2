/*
 * Factory that returns a raw-typed ConcurrentHashMap presized to the given initial capacity.
 */
package app.codec;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public abstract class ConcurrentMaps {
    public static final Map newConcurrentMap(int initialCapacity) {
        return new ConcurrentHashMap(initialCapacity);
    }
}
