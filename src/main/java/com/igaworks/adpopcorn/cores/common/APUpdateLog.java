/*
 * Holds the SDK version constant, and the private constructor stops the class from being
 * instantiated.
 */
package com.igaworks.adpopcorn.cores.common;

/** The SDK's version, sent with every request and logged at start. */
public final class APUpdateLog {
    public static final String SDK_VERSION = "9.3.2";

    private APUpdateLog() {}
}
