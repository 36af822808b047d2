/*
 * Static helpers for reading the active network type and connection state from
 * ConnectivityManager, and the default display from WindowManager. The same file also computes an
 * HMAC-SHA256 request signature. Both network methods go through activeNetwork, so a missing
 * manager and a missing network are handled the same way.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The device's network and display, and the request signature. */
public class NetworkUtil {
    /** "wifi", "mobile", another connected type's name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network, or one that is not connected, both read as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any other type reports the platform's type name in lower case, for example "ETHERNET"
        // becomes "ethernet".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName().toLowerCase();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Signs a value with a secret the server also holds (the auth it issued, or the app's hash
     * key): HMAC-SHA256 in lower-case hex. A missing value or secret counts as "".
     */
    public static String makeSign(String value, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = (secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8);
            // SecretKeySpec throws on an empty key array, so an empty secret is replaced by a
            // one-byte key rather than failing.
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((value == null ? "" : value).getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lower-case hex digits, for example 0x0A gives "0a" and -1
                // gives "ff". The 32-byte digest therefore yields 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any exception from the crypto provider yields an empty signature instead of
            // propagating.
            return "";
        }
    }
}
