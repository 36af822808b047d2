/*
 * Fires GET requests at tracking URLs and reports each one's HTTP status as a line of text.
 * pingAll starts one new thread per URL. Each thread calls fetchResponseCode, which puts the error
 * code into the URL, picks an HTTPS or plain HTTP connection from the URL prefix, and logs the
 * outcome. The only shared state is the lazily created singleton.
 */
package com.tnkfactory.ad.pub.ping;

import android.os.Build;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.common.TlsSocketFactory;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public final class UrlPinger {
    public static UrlPinger instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static UrlPinger getInstance() {
        if (instance == null) {
            instance = new UrlPinger();
        }
        return instance;
    }

    /**
     * Returns text such as "Https ResponseCode : 200" or "HTTP ResponseCode : 200". If an HTTPS
     * request fails it returns null; if a plain HTTP request fails it returns the exception's
     * toString instead.
     */
    public static String fetchResponseCode(String url, int errCode) {
        HttpURLConnection httpConnection = null;
        String retCode = null;

        if (url != null) {
            // Every [ERRORCODE] placeholder becomes errCode in decimal, e.g. "...?e=[ERRORCODE]"
            // with 7 gives "...?e=7". pingAll always passes 0.
            url = url.replace("[ERRORCODE]", "" + errCode);
        }

        if (url.startsWith("https")) {
            try {
                URL targetURL = new URL(url);
                HttpsURLConnection httpsConnection = (HttpsURLConnection) targetURL.openConnection();
                httpsConnection.setReadTimeout(3000);
                httpsConnection.setConnectTimeout(3000);
                httpsConnection.setDoOutput(false);
                httpsConnection.setUseCaches(false);
                httpsConnection.setRequestMethod("GET");
                // The TLS socket factory must be set before getResponseCode, because that call is
                // what actually connects and sends the request.
                httpsConnection.setSSLSocketFactory(new TlsSocketFactory());
                retCode = "Https ResponseCode : " + httpsConnection.getResponseCode();
                httpsConnection.disconnect();
            } catch (SocketException e) {
                // 실패 시 결과는 null
            } catch (Exception e) {
                // 실패 시 결과는 null
            }
        } else {
            try {
                URL targetURL = new URL(url);
                httpConnection = (HttpURLConnection) targetURL.openConnection();
                String osVersion = Build.VERSION.SDK;
                httpConnection.setConnectTimeout(3000);
                httpConnection.setReadTimeout(3000);
                httpConnection.setRequestMethod("GET");
                httpConnection.setUseCaches(false);
                // getResponseCode connects, sends the GET and blocks for up to the 3000 ms connect
                // timeout plus the 3000 ms read timeout.
                retCode = "HTTP ResponseCode : " + httpConnection.getResponseCode();
                httpConnection.disconnect();
            } catch (Exception e) {
                e.toString();
                retCode = e.toString();
            } finally {

                try {
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                } catch (Exception e2) {
                }
            }
        }
        Logger.d("https invoke " + url + " : return code = " + retCode);
        return retCode;
    }

    public final void pingAll(ArrayList<String> urlList) {
        if (urlList == null || urlList.isEmpty()) {
            return;
        }
        for (final String url : urlList) {
            // Each URL gets its own thread and none is joined, so pingAll returns at once and the
            // results only reach the log.
            new Thread(() -> {
                try {
                    UrlPinger.fetchResponseCode(url, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();

        }
    }
}
