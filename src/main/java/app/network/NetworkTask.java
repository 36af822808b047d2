/*
 * Runs one ApiRequest over HTTP on an AsyncTask background thread and reports the outcome through
 * ApiRequest.deliver with a numeric result code. onPreExecute stores connectivity in
 * networkAvailable, which doInBackground then reads; when offline only the request's callback is
 * told. A POST request gets an HTTPS connection set up by configurePost, any other method a plain
 * connection from configureGet, with the same timeouts and headers apart from the version header.
 * Every delivery is skipped once the task is cancelled, and the exception and missing-URL paths
 * cancel the task before delivering.
 */
package app.network;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

import app.ads2.LinkHandler;

import app.api.ApiRequest;

import ads.omid.OmResultCallback;

import logging.AdLog;

public final class NetworkTask extends AsyncTask {
    /**
     * Set to true in the constructor and passed unchanged to every deliver call.
     */
    public final boolean notifyEnabled;
    public final Context context;
    public final Handler handler;
    /**
     * Starts true and is overwritten by onPreExecute before doInBackground reads it.
     */
    public boolean networkAvailable;
    static {
        String mOSVersion = Build.VERSION.RELEASE;
        String mModel = Build.MODEL;
    }

    public NetworkTask(Context context, Handler handler) {
        super();
        this.networkAvailable = true;
        this.context = context;
        this.handler = handler;
        this.notifyEnabled = true;
    }
    /**
     * Connect timeout 3000 ms and read timeout 1500 ms; either one expiring surfaces in
     * doInBackground as SocketTimeoutException and result code 6.
     */
    public static void configureGet(HttpURLConnection conn, ApiRequest apiRequest) throws ProtocolException {
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(1500);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // With redirects off, a 301 or 302 is not followed; it reaches the status check in
        // doInBackground and counts as success.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Meverage-ver", "3.0.0");
        AdLog.d("##########################################################");
        AdLog.d("# ConnectTimeout : 3000");
        AdLog.d("# ReadTimeout : 1500");
        AdLog.d("# RequestMethod : GET");
        AdLog.d("# Accept-Charset : UTF-8");
        AdLog.d("# Content-Type : application/json");
        AdLog.d("# Cache-Control : no-cache");
        AdLog.d("##########################################################");
    }

    /**
     * Takes an HttpsURLConnection; setDoOutput lets doInBackground open the output stream, and the
     * version header differs from the GET one.
     */
    public static void configurePost(HttpsURLConnection conn, ApiRequest apiRequest) throws ProtocolException {
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(1500);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Meverage-ver", "3.1.1");
        AdLog.d("##########################################################");
        AdLog.d("# ConnectTimeout : 3000");
        AdLog.d("# ReadTimeout : 1500");
        AdLog.d("# RequestMethod : POST");
        AdLog.d("# Accept-Charset : UTF-8");
        AdLog.d("# Content-Type : application/json");
        AdLog.d("# Cache-Control : no-cache");
        AdLog.d("##########################################################");
    }

    /**
     * Only the first element of params is used, and the request object is returned on every path,
     * including early cancellation.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        ApiRequest apiRequest = ((ApiRequest[]) params)[0];
        if (this.networkAvailable) {
            // A task cancelled before it starts does no network work and delivers nothing.
            if (this.isCancelled()) {
                return apiRequest;
            }
            OutputStream outputStream = null;
            try {
                // Tags this thread's socket traffic so it is attributed in network statistics.
                TrafficStats.setThreadStatsTag(10000);
                HttpURLConnection conn = null;
                if (apiRequest != null && apiRequest.getUrl() != null) {
                    if ("POST".equals(apiRequest.method)) {
                        // A URL that does not open an HTTPS connection makes this cast throw,
                        // which lands in the general catch with result code 2.
                        HttpsURLConnection connp = (HttpsURLConnection) apiRequest.getUrl().openConnection();
                        conn = connp;
                        NetworkTask.configurePost(connp, apiRequest);

                        // Obtained before connect; the finally block closes it on every path.
                        outputStream = conn.getOutputStream();

                    }else{
                        conn = (HttpURLConnection) apiRequest.getUrl().openConnection();
                        NetworkTask.configureGet(conn, apiRequest);

                    }
                    conn.connect();
                    // Sends the request and reads the status line, so connect and read timeouts
                    // surface here.
                    int statusCode = conn.getResponseCode();
                    AdLog.d("URL : " + apiRequest.url);
                    AdLog.d("HTTP statusCode : " + statusCode);
                    // any status from 200 up to 302 counts as success
                    if (statusCode >= HttpURLConnection.HTTP_OK && statusCode <= HttpURLConnection.HTTP_MOVED_TEMP) {
                        if (!this.isCancelled()) {
                            InputStream inputStream = conn.getInputStream();

                            AdLog.d("HTTP_OK");
                            // The stream is closed right after deliver returns, so deliver must
                            // finish reading it before returning.
                            apiRequest.deliver(this.context, inputStream, this.handler, this.notifyEnabled, 1);
                            inputStream.close();
                        }
                    } else if (!this.isCancelled()) {
                        AdLog.d("HTTP_FAIL");
                        apiRequest.deliver(this.context, null, this.handler, this.notifyEnabled, 3);
                    }
                    // Reached only on the normal path; an exception skips disconnect.
                    conn.disconnect();
                } else {
                    AdLog.d("URL is Null");
                    if (!this.isCancelled()) {
                        // Cancelling first makes AsyncTask call onCancelled instead of
                        // onPostExecute when doInBackground returns.
                        this.cancel(true);
                        apiRequest.deliver(this.context, null, this.handler, this.notifyEnabled, 2);
                    }
                }
            } catch (SocketTimeoutException e) {
                AdLog.d("SOCKETTIMEOUTEXCEPTION");
                if (!this.isCancelled()) {
                    this.cancel(true);
                    apiRequest.deliver(this.context, null, this.handler, this.notifyEnabled, 6);
                }
            } catch (IOException e) {
                AdLog.d("IOException");
                e.printStackTrace();
                if (!this.isCancelled()) {
                    this.cancel(true);
                    apiRequest.deliver(context, null, handler, notifyEnabled, 3);
                }
            } catch (Exception e) {
                AdLog.d("ETC Exception :");
                e.printStackTrace();
                if (!this.isCancelled()) {
                    this.cancel(true);
                    apiRequest.deliver(context, null, handler, notifyEnabled, 2);
                }
            } finally {
                // A failure while closing is only logged and does not change the result already
                // delivered.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        AdLog.d("HTTP_FAIL");
                    }
                }
            }
        } else if (!this.isCancelled()) {
            // Offline: no connection is attempted and deliver is never called. Only the callback
            // hears, with 1 and no response.
            this.cancel(true);
            OmResultCallback omResultCallback = apiRequest.callback;
            if (omResultCallback != null) {
                omResultCallback.onResult(1, apiRequest);
            }
            AdLog.d("INTERNET NOT SUPPORT!");
        }
        return apiRequest;
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
    }

    @Override
    public final void onPostExecute(Object s) {
        // Runs only for a task that was not cancelled; it passes the returned request to the
        // superclass.
        super.onPostExecute((ApiRequest) s);
    }

    @Override
    public final void onPreExecute() {
        // Runs on the thread that called execute, before doInBackground, so the background thread
        // sees this value.
        this.networkAvailable = LinkHandler.isOnline(this.context);
        super.onPreExecute();
    }

    @Override
    public final void onProgressUpdate(Object[] progress) {
        super.onProgressUpdate((Integer[]) progress);
    }
}
