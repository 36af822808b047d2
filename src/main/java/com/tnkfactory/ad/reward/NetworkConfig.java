/*
 * Both timeouts start from AdConstants' values. BaseRewardManager reads them on every call, so a
 * change applies to later connections.
 */
package com.tnkfactory.ad.reward;

/** Timeouts of the SDK's own HTTP calls, in milliseconds. */
final class NetworkConfig {
    private NetworkConfig() {}

    static int connectTimeout = AdConstants.connectTimeout;
    static int readTimeout = AdConstants.readTimeout;
}
