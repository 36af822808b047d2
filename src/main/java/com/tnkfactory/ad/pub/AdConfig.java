/*
 * A plain holder of three public strings with no checks; every field starts as null.
 */
package com.tnkfactory.ad.pub;

/** The publisher SDK's settings: its server (scheme://host:port), the app's key and the device's key. */
public class AdConfig {
    public String serverInfo;
    public String appKey;
    public String deviceKey;
}
