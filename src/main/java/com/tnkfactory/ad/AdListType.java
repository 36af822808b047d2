/*
 * Each kind carries two numbers: code, which is sent to the server, and its ordinal, which travels
 * in intents. They differ, so for example PPI has code 1 but value 2.
 */
package com.tnkfactory.ad;

/** The kinds of offer wall list: all reward ads, shopping (CPS) and pay-per-install (PPI). */
public enum AdListType {
    ALL(0, "전체"), CPS(4, "쇼핑"), PPI(1, "설치형");

    private final int code;
    private final String title;

    AdListType(int code, String title) {
        this.code = code;
        this.title = title;
    }

    /** The ad type that the server lists for this kind (0: every type). */
    public int getCode() {
        return code;
    }

    /** The value that travels in an intent; see {@link #of(int)}. */
    public int getValue() {
        // Reordering the constants changes every value, so an int already stored in an intent
        // would map to a different kind.
        return ordinal();
    }

    public String getTitle() {
        return title;
    }

    public static AdListType of(int value) {
        // Takes an ordinal, not a code: of(1) is CPS, and a value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return values()[value];
    }
}
