// Stand-in for Tapjoy's connect listener (SDK not served).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
