/*
 * Sends up to five HEAD requests and follows each redirect by hand, returning the first address
 * that answers without one. After five redirects the fifth target is returned without being
 * requested. Any exception, including a malformed Location, returns the original url rather than
 * the last hop reached.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/** Follows a video URL's redirects to the address that serves the file; the URL itself on failure. */
final class UrlResolver {
    private UrlResolver() {}

    static String resolve(Context context, String url) {
        try {
            String current = url;
            for (int i = 0; i < 5; i++) {
                HttpURLConnection c = (HttpURLConnection) new URL(current).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setRequestMethod("HEAD");
                c.setConnectTimeout(NetworkConfig.connectTimeout);
                c.setReadTimeout(NetworkConfig.readTimeout);
                int code = c.getResponseCode();
                String next = c.getHeaderField("Location");
                c.disconnect();
                if (code / 100 != 3 || next == null) return current;
                // A relative Location is resolved against the address that sent it, so a bare path
                // keeps the current host.
                current = new URL(new URL(current), next).toString();
            }
            return current;
        } catch (Exception e) {
            return url;
        }
    }
}
