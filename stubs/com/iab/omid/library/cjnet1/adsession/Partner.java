package com.iab.omid.library.cjnet1.adsession;

/**
 * Stand-in for the OM SDK partner (integration name and version).
 */
public final class Partner {
    private Partner() {
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty() || version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Name and version are required");
        }
        return new Partner();
    }
}
