/*
 * Connects app code to the ad API. Service calls run either synchronously through the shared AdApi
 * client or asynchronously through AsyncPacketService or client.invokeAsync. Several methods build
 * query strings carrying the app id, ad or session identifiers, language, app and OS versions and
 * a hex-encoded device model, then load them in a WebView or the external browser. The constructor
 * has to run before the instance methods and the nested task, because it assigns the static client
 * they all read. Each new instance replaces that client with whatever ApiProvider returns for its
 * context.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.framework.vo.ValueObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class ApiServices {
    /**
     * Static, so every instance and AsyncPacketService share it. It stays null until the first
     * ApiServices is constructed.
     */
    private static AdApi client;
    /**
     * RewardRequest cached at construction and used by getSessionVO and the placeholder
     * substitution in the callback invoke. The URL builders fetch a fresh one from ApiProvider on
     * each call instead.
     */
    private RewardRequest session;
    private Context context;

    public ApiServices(Context context) {
        this.context = context;
        client = ApiProvider.getInstance(context).getApi();
        session = ApiProvider.getInstance(context).getRequest();
    }

    /**
     * Background task that runs one service call off the calling thread and hands the result or
     * the thrown error to a ServiceCallback.
     */
    public static class AsyncPacketService extends BaseAsyncTask<Object, Void, Object> {
        private ServiceCallback callback;

        public AsyncPacketService(Context context, ServiceCallback callback) {
            super(context, false);
            this.callback = callback;
        }

        public AsyncPacketService(Context context, boolean openProgress, ServiceCallback callback) {
            super(context, openProgress);
            this.callback = callback;
        }

        @Override
        protected Object runRequest(Object[] params) {
            // params is read as service name, method name, then arguments. A third element that is
            // not an Object[] is wrapped in a one-element array. Any Throwable, including a
            // too-short params array, is returned as the result rather than thrown, so it reaches
            // onPostExecute as a value.
            Object ret = null;
            try {

                Object arg2 = params[2];
                Object[] args = null;
                if (arg2 instanceof Object[]) {
                    args = (Object[]) arg2;
                } else {
                    args = new Object[]{arg2};
                }

                // 광고 아이디를 미리 가져온다.
                client.fetchAdvertisingId(context, client.request);

                // The advertising id is fetched first, before callService runs. String.valueOf
                // turns a null service or method name into the text "null".
                ret = client.callService(String.valueOf(params[0]), String.valueOf(params[1]), args);
            } catch (Throwable e) {
                ret = e;
            }
            return ret;
        }

        public void invoke(String service, String method, Object[] args) {
            // execute receives the three values as params, so args lands at index 2, where
            // runRequest reads it.
            execute(service, method, args);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The cast assumes any result flagged by isError is a Throwable. With no callback,
            // both success and error are dropped.
            if (!isError(result)) {
                if (callback != null)
                    callback.onReturn(context, result);
            } else {
                if (callback != null) {
                    callback.onError(context, (Throwable) result);
                    return;
                }
            }
        }

    }

    public Object invoke(String serviceName, String method, Object[] args) {
        return invoke(serviceName, method, args, null);
    }

    public Object invoke(String serviceName, String method,
                         Object[] args, Map<String, Object> tnkSession) {
        // Runs on the caller's thread. The three-argument overload passes null for tnkSession.
        return client.callService(serviceName, method, args, tnkSession);
    }

    public void loadEncryptURLEncryptMdId(WebView wv, String url) {
        loadEncryptURLEncryptMdId(wv, url, "");
    }

    public void loadEncryptURLEncryptMdId(WebView wv, String url, String param) {
        // The url is resolved through AdConstants.buildUrl, then loadEncryptMdId appends the
        // shared query with param as its trailing text.
        String buildUrl = AdConstants.buildUrl(url);
        loadEncryptMdId(wv, buildUrl, param);
    }

    public void openEncryptURL(Context context, String url) {
        openEncryptURL(context, url, "");
    }

    /**
     * 세션 정보를 붙인 URL을 외부 브라우저로 엽니다.
     */
    public void openEncryptURL(Context context, String url, String param) {
        RewardRequest session = ApiProvider.getInstance(context).getRequest();
        StringBuilder sb = new StringBuilder();
        String buildUrl = AdConstants.buildUrl(url);
        sb.append(buildUrl);

        // The separator depends on whether the built URL already has a query, and pid repeats
        // appId. For example, "/p" with appId 5 becomes "/p?appid=5&pid=5".
        if (buildUrl.contains("?")) {
            sb.append("&appid=").append(session.appId);
            sb.append("&pid=").append(session.appId);
        } else {
            sb.append("?appid=").append(session.appId);
            sb.append("&pid=").append(session.appId);
        }
        // * user_id or advertising id or session_key
        if (session.deviceKey != null) {
            // user_id
            sb.append("&uid=").append(session.deviceKey);
        }
        // The session key ("u") is added only when no advertising id is found and no uid was
        // appended.
        String advId = session.campaignId != null ? session.campaignId : TrackingUtils.getStoredAdId(context);
        // campaignId takes priority over the stored ad id, and adid is appended whenever either is
        // non-null, even alongside uid.
        if (advId != null) {
            sb.append("&adid=").append(advId);
        } else if (session.deviceKey == null && session.sessionKey != null) {
            // session_key
            sb.append("&u=").append(session.sessionKey);
        }

        // * lang
        sb.append("&lang=").append(session.phoneLang);

        // The stored user name is sent through Utils.toHexString of its UTF-8 bytes. An empty or
        // null name, or a failure while encoding, leaves md_user_nm out.
        String encodedUserId = TrackingUtils.getUserName(context);
        if (encodedUserId != null && encodedUserId.length() > 0) {
            try {
                sb.append("&md_user_nm=").append(Utils.toHexString(encodedUserId.getBytes("utf-8")));
            } catch (Exception e) {

            }
        }

        // * app_ver
        sb.append("&app_ver=").append(session.appVersion);

        // * sdk_ver
        sb.append("&sdk_ver=").append("7.29.1");

        // * ph_os
        sb.append("&ph_os=").append(session.phoneOs);

        // * ph_mdl
        try {
            // "&ph_mdl=" is appended before the argument is evaluated. If phoneModel is null, the
            // exception is swallowed and the parameter is left with an empty value.
            sb.append("&ph_mdl=")
                    .append(Utils.toHexString(session.phoneModel.getBytes("utf-8")));
        } catch (Exception ignore) {

        }

        // param is appended verbatim, so it needs its own leading "&".
        if (!TextUtils.isEmpty(param)) {
            sb.append(param);
        }

        // startActivity throws when no activity handles ACTION_VIEW for this URL, and nothing here
        // catches it.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(sb.toString()));
        context.startActivity(intent);
    }

    public void invoke(Context context, boolean openProgress,
                       ServiceCallback callback, String serviceName, String method,
                       Object[] args) {
        // Each argument equal to the string "::sessionInfo::" is replaced with a base request
        // built from the cached session. The replacement happens in the caller's array, and a null
        // args throws at args_.length.
        Object[] args_ = args;
        int i = 0;
        while (i < args_.length) {
            Object obj = args_[i];
            boolean isstr = obj instanceof String;
            if (isstr && (obj.equals((Object) "::sessionInfo::")))
                args_[i] = session.buildBaseRequest(context);
            i = i + 1;
        }
        // Dispatches through the client's async path, not through AsyncPacketService.
        client.invokeAsync(context, openProgress, callback, serviceName,
                method, args_);
    }

    public void clearHiddenApp() {
        TrackingUtils.resetAdData(context);
    }

    public boolean getAdWallReload() {
        return TrackingUtils.needsReload(context);
    }

    /**
     * Builds the same query as openEncryptURL but never adds uid. It appends action=cpp, logs the
     * URL and loads it. The context comes from the WebView, not from the instance.
     */
    public void getHelpListUrl(WebView wv, String url) {
        RewardRequest session;
        StringBuilder sb;
        String buildUrl;
        String advId;

        Context context = wv.getContext();

        session = ApiProvider.getInstance(context).getRequest();
        sb = new StringBuilder();
        buildUrl = AdConstants.buildUrl(url);
        sb.append(buildUrl);
        // An exception in this block is printed and building continues with whatever was already
        // appended.
        try {
            if (AdConstants.buildUrl(url).contains("?")) {
                sb.append("&appid=").append(session.appId);
                sb.append("&pid=");
            } else {
                sb.append("?appid=").append(session.appId);
                sb.append("&pid=");
            }
            sb.append(session.appId);

            // * user_id or advertising id or session_key
            advId = session.campaignId != null ? session.campaignId : TrackingUtils.getStoredAdId(context);
            if (advId != null) {
                sb.append("&adid=").append(advId);
            } else if (session.deviceKey == null && session.sessionKey != null) {
                // session_key
                sb.append("&u=").append(session.sessionKey);
            }

            // * lang
            sb.append("&lang=").append(session.phoneLang);

            String encodedUserId = TrackingUtils.getUserName(context);
            if (encodedUserId != null && encodedUserId.length() > 0) {
                try {
                    sb.append("&md_user_nm=").append(Utils.toHexString(encodedUserId.getBytes("utf-8")));
                    encodedUserId.getBytes("utf-8");
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // * app_ver
        sb.append("&app_ver=").append(session.appVersion);

        // * sdk_ver
        sb.append("&sdk_ver=").append("7.29.1");

        // * ph_os
        sb.append("&ph_os=").append(session.phoneOs);

        // * ph_mdl
        try {
            sb.append("&ph_mdl=").append(Utils.toHexString(session.phoneModel.getBytes("utf-8")));
        } catch (Exception ignore) {

        }

        sb.append("&action=cpp");

        String logurl = sb.toString();

        Logger.d(logurl);

        wv.loadUrl(logurl);
    }

    /**
     * Uses the provider's current client rather than the static field.
     */
    public byte[] getLogoImage(long adId) {
        ApiProvider apiProvider = ApiProvider.getInstance(context);
        AdApi apiClient = apiProvider.getApi();
        return apiClient.requestImageData(adId);
    }

    public ValueObject getSessionVO() {
        RewardRequest session = this.session;
        // Builds a new ValueObject from the constructor-time session on every call.
        return session.buildBaseRequest(this.context);
    }

    /**
     * Reads the whole body line by line, ending every line with "\n". Any failure, including a
     * timeout from AdConstants' limits, is logged and returns null. An empty body returns an empty
     * string.
     */
    public String invokeHttp(String arg, String charsetName) {
        StringBuilder response = new StringBuilder();
        try {
            URL url = new URL(AdConstants.buildUrl(arg));
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(AdConstants.connectTimeout);
            connection.setReadTimeout(AdConstants.readTimeout);

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), charsetName));
            String line = null;


            while ((line = in.readLine()) != null) {
                response.append(line).append("\n");
            }
            in.close();

        } catch (Exception e) {
            Logger.e("invokeHttp() error " + e.toString());
            return null;
        }
        return response.toString();
    }

    /**
     * url is used without buildUrl. Unlike the browser path, it sends the device key as both uid
     * and user_id. Any exception means the WebView loads nothing.
     */
    public void loadEncryptMdId(WebView view, String url, String action) {
        try {
            Context localContext = view.getContext();
            RewardRequest serviceModule = ApiProvider.getInstance(localContext).getRequest();
            StringBuilder sbWebUrl = new StringBuilder();
            sbWebUrl.append(url);

            if (url.contains("?")) {
                sbWebUrl.append("&appid=").append(serviceModule.appId);
                sbWebUrl.append("&pid=");
            } else {
                sbWebUrl.append("?appid=").append(serviceModule.appId);
                sbWebUrl.append("&pid=");
            }
            sbWebUrl.append(serviceModule.appId);


            if (serviceModule.deviceKey != null) {
                sbWebUrl.append("&uid=").append(serviceModule.deviceKey);
                sbWebUrl.append("&user_id=").append(serviceModule.deviceKey);
            }
            // Same precedence as openEncryptURL: u is sent only when there is no ad id and no
            // device key.
            String advId = serviceModule.campaignId != null ? serviceModule.campaignId : TrackingUtils.getStoredAdId(localContext);


            if (advId != null)
            {
                sbWebUrl.append("&adid=").append(advId);
            }
            else if ((serviceModule.deviceKey == null) && (serviceModule.sessionKey != null))
            {
                // session_key
                sbWebUrl.append("&u=").append(serviceModule.sessionKey);
            }


            sbWebUrl.append("&lang=").append(serviceModule.phoneLang);
            String strTempUserName = TrackingUtils.getUserName(localContext);
            if (strTempUserName != null && strTempUserName.length() > 0) {
                try {
                    sbWebUrl.append("&md_user_nm=").append(Utils.toHexString(strTempUserName.getBytes("utf-8")));
                }
                catch (Exception localExceptionEncrypt) {
                }
            }

            sbWebUrl.append("&app_ver=").append(serviceModule.appVersion);
            sbWebUrl.append("&sdk_ver=").append("7.29.1");
            sbWebUrl.append("&ph_os=").append(serviceModule.phoneOs);

            try {
                sbWebUrl.append("&ph_mdl=").append(Utils.toHexString(serviceModule.phoneModel.getBytes("utf-8")));
            }
            catch (Exception localExceptionPhoneModel) {
            }

            if (!TextUtils.isEmpty(action)) {
                sbWebUrl.append(action);
            }

            view.loadUrl(sbWebUrl.toString());
        }
        catch (Exception localException1) {
            localException1.printStackTrace();
        }
    }

    /**
     * Notice URLs carry only app_id, pid, dt and lang_cd, with key names that differ from the
     * appid and lang used by the other builders. dt is the current time in milliseconds, so
     * consecutive loads produce different URLs.
     */
    public void loadNoticeWebUrl(WebView webView, String param) {
        try {
            long currentTime = System.currentTimeMillis();
            RewardRequest sessionModule = ApiProvider.getInstance(context).getRequest();
            StringBuilder sbWebUrl = new StringBuilder();
            sbWebUrl.append(AdConstants.buildUrl(param));
            if (AdConstants.buildUrl(param).contains("?")) {
                sbWebUrl.append("&app_id=").append(sessionModule.appId);
                sbWebUrl.append("&pid=");
            } else {
                sbWebUrl.append("?app_id=").append(sessionModule.appId);
                sbWebUrl.append("&pid=");
            }

            sbWebUrl.append(sessionModule.appId);
            sbWebUrl.append("&dt=").append(currentTime);
            sbWebUrl.append("&lang_cd=" + sessionModule.phoneLang);

            webView.loadUrl(sbWebUrl.toString());
        } catch (Exception localException) {
            localException.printStackTrace();
        }

    }

    public void sendHelpDesk(String serviceName, String method, String categoryCode, String email, String phone, String title, String uid, String message, String appId, ServiceCallback callback) {
        // The progress flag is true, so this task is built with a progress indicator.
        AsyncPacketService localAsyncPacketService = new AsyncPacketService(context, true, callback);
        RewardRequest sessionModule = ApiProvider.getInstance(context).getRequest();
        String regId = sessionModule.trackingId;
        // These positions are exactly what callService receives, so reordering them changes the
        // request. The first value is the session's app id and the second is the caller's appId.
        Object[] args = new Object[]{sessionModule.appId, appId, uid, categoryCode, title, phone, regId, message, email};

        localAsyncPacketService.invoke(serviceName, method, args);
    }

    public void setAdWallReload() {
        TrackingUtils.clearCache(context);
    }

    public void setUserId(Context context, String deviceKey) {
        // Only deviceKey is used; it goes to the static client's setSessionKey.
        client.setSessionKey(deviceKey);
    }


}
