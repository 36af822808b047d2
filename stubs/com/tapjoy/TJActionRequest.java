// Stand-in for Tapjoy's action request (SDK not served); the app only passes it through its listener.
package com.tapjoy;

public interface TJActionRequest {
}
