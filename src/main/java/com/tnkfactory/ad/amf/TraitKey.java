/*
 * A value type whose equals and hashCode cover all three fields, so it can key a hash map.
 */
package com.tnkfactory.ad.amf;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An AMF3 object's traits, the key under which Amf3OutputStream refers back to traits it has
 * written: the class name ("" for an anonymous object), whether the class writes itself
 * (Externalizable), and the member names. Equal traits are the same key.
 */
public class TraitKey {
    /**
     * className starts as "" and members as an empty list, so a key made with the default
     * constructor compares without nulls.
     */
    public String className = "";
    public boolean externalizable;
    public List<String> members = Collections.emptyList();

    public TraitKey() {
    }

    public TraitKey(String className, boolean externalizable) {
        this.className = className;
        this.externalizable = externalizable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TraitKey)) return false;
        TraitKey k = (TraitKey) o;
        // Member order counts: List.equals compares position by position, so [a, b] and [b, a] are
        // different traits. The fields are public and mutable, so a key must not change while it
        // sits in a hash map, or lookups miss it.
        return externalizable == k.externalizable && className.equals(k.className) && members.equals(k.members);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal keys land in the same hash bucket.
        return Objects.hash(className, externalizable, members);
    }
}
