// Stand-in for Tapjoy's request error (SDK not served); the app only receives it in its listener.
package com.tapjoy;

public class TJError {
}
