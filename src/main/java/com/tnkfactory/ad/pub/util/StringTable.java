/*
 * Holds no table; decode returns its argument, so decode(null) gives null.
 */
package com.tnkfactory.ad.pub.util;

/**
 * The publisher SDK's hidden strings. The decoder is not part of this project and none is written
 * here: decode does not decode, it returns the hidden text as it stands, so that its callers keep
 * their calls (ActionRequester then names its service and method by the encoded text).
 */
public final class StringTable {
    private StringTable() {}

    public static String decode(String hidden) {
        return hidden;
    }
}
