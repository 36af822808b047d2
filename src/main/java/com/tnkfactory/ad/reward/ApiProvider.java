/*
 * Built once on the application context, the constructor fills one RewardRequest with the app's
 * and the device's fields. It then builds the AdApi client on that request, and the RewardService
 * and RewardManager on that client, so all three share them. Other SDK classes reach these through
 * getInstance. clearInstance drops the instance, so the next getInstance rebuilds everything and
 * rereads every field. Only the interstitial manager is made later, on first use.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Wires the SDK together, once a process: the device's request fields, the server client, the
 * service calls behind AdWallApi, the point totals and the interstitial manager.
 */
public class ApiProvider {
    private static ApiProvider instance;

    private final RewardRequest request = new RewardRequest();
    private final AdApi api;
    private final RewardService service;
    private final RewardManager rewardManager;
    private InterstitialAdManager adManager;
    private final Context context;

    private ApiProvider(Context context) {
        this.context = context;
        // The package name is the app id that BaseRewardManager sends as app_id in every call's
        // session.
        request.appId = context.getPackageName();
        request.appPackage = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            request.appVersion = info.versionName;
        } catch (Exception e) {
            request.appVersion = "";
        }
        request.osVersion = Build.VERSION.RELEASE;
        request.phoneModel = Build.MODEL;
        request.phoneOs = "Android";
        request.phoneNation = Locale.getDefault().getCountry();
        request.phoneLang = Locale.getDefault().getLanguage();
        // Raw offset in minutes, without daylight saving: UTC+9 gives 32400000 / 60000 = 540.
        request.phoneTimezone = TimeZone.getDefault().getRawOffset() / 60000;
        request.isTablet = Utils.isTablet(context);
        // The saved session key, sent as session_key with every call; it is null until one has
        // been stored.
        request.networkCode = TrackingUtils.prefs(context).getString("session_key", null);
        // true enables calls; a client built with false would throw on every callService.
        api = new AdApi(request, new ServiceConfig(), true);
        service = new RewardService(context, api);
        rewardManager = new RewardManager(api);
    }

    public static synchronized ApiProvider getInstance(Context context) {
        // Synchronized, so concurrent first calls still build just one instance.
        if (instance == null) instance = new ApiProvider(context.getApplicationContext());
        return instance;
    }

    static synchronized boolean hasInstance() {
        return instance != null;
    }

    static synchronized void clearInstance() {
        instance = null;
    }

    AdApi getApi() {
        return api;
    }

    RewardRequest getRequest() {
        return request;
    }

    RewardService getService() {
        return service;
    }

    RewardManager getRewardManager() {
        return rewardManager;
    }

    ServerConfig getServerConfig() {
        return ServerConfig.getInstance();
    }

    /** The interstitial manager, made on the first call's thread, whose looper runs its timeouts. */
    synchronized InterstitialAdManager getAdManager(Context context) {
        if (adManager == null) adManager = new InterstitialAdManager(context, api, request);
        return adManager;
    }

    /**
     * Returns the same RewardService as getService.
     */
    RewardService getCustomParams() {
        return service;
    }

    void setCustomValue(String key, String value) {
        api.session.put(key, value);
    }
}
