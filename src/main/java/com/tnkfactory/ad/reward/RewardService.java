/*
 * Every request method turns module and method constants into names through AdConstants and hands
 * them to AdApi.invokeAsync with the base request, while the setters edit api.session in place.
 * The constructor seeds that session from the user settings TrackingUtils keeps on the device, so
 * values stored in an earlier run go out from the first call. The setters here change only the
 * session, not the device copy.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;

import com.tnkfactory.ad.ServiceCallback;

/**
 * The service calls behind AdWallApi, over the server client. Calls with a callback run in the
 * background; the counts are asked on the caller's thread. The user's settings go into the
 * session that every call sends.
 */
class RewardService {
    private final Context context;
    private final AdApi api;

    RewardService(Context context, AdApi api) {
        this.context = context;
        this.api = api;
        String[] keys = {"user_id", "user_nm", "user_val"};
        // Keys never stored are skipped rather than put into the session as null.
        for (String key : keys) {
            String v = TrackingUtils.prefs(context).getString(key, null);
            if (v != null) api.session.put(key, v);
        }
    }

    /**
     * passQueue receives each caller's saveToCache flag unchanged.
     */
    private void invoke(Context context, int module, int method, ServiceCallback callback, boolean passQueue, Object... args) {
        api.invokeAsync(context, passQueue, callback, AdConstants.getName(module), AdConstants.getName(method), args);
    }

    private void set(String key, Object value) {
        // A null value drops the key, so later calls stop sending it rather than sending an empty
        // value.
        if (value == null) api.session.remove(key);
        else api.session.put(key, value);
    }

    void requestAdLists(Context context, ServiceCallback callback, boolean saveToCache) {
        invoke(context, AdConstants.AD_MODULE, AdConstants.LIST_AD, callback, saveToCache, api.request.buildBaseRequest(context));
    }

    void requestAdListByName(Context context, String listName, ServiceCallback callback, boolean saveToCache) {
        invoke(context, AdConstants.AD_MODULE, AdConstants.AD_LIST_BY_TYPE, callback, saveToCache, api.request.buildBaseRequest(context), listName);
    }

    void requestAdListPage(Context context, int listType, String listName, ServiceCallback callback, boolean saveToCache) {
        invoke(context, AdConstants.OFFER_MODULE, AdConstants.OFFER_PAGE, callback, saveToCache, api.request.buildBaseRequest(context), listType, listName);
    }

    void requestAdsByTag(Context context, String tag, ServiceCallback callback) {
        // Tag lists are the named-list call without caching.
        requestAdListByName(context, tag, callback, false);
    }

    void requestAds(Context context, ServiceCallback callback) {
        requestAdLists(context, callback, false);
    }

    /**
     * Fills the cache ahead of time: no callback is given, and the result is kept.
     */
    void prefetch(Context context) {
        requestAdLists(context, null, true);
    }

    void requestPromotions(Context context, ServiceCallback callback, boolean saveToCache) {
        api.requestRegister(context, 0, null, callback);
    }

    void requestAdInfo(Context context, ServiceCallback callback, boolean saveToCache) {
        api.requestUserInfo(context, callback, saveToCache);
    }

    void fetchPoints(Context context, ServiceCallback callback, boolean saveToCache) {
        api.refreshPoint(context, callback, saveToCache);
    }

    void fetchCoupons(Context context, ServiceCallback callback, boolean saveToCache) {
        api.requestRewardList(context, callback, saveToCache);
    }

    int[] getAdCounts(Context context) {
        return api.getInstalledPoints(context);
    }

    int getCount(Context context, String name) {
        return api.queryCount(context, name);
    }

    int getUnreadCount(Context context) {
        return api.queryCount(context, "unread");
    }

    long[] getAdIds(Context context, int browserType, String adType) {
        return api.queryLongValues(context, browserType, adType);
    }

    void trackEvent(Context context, String eventName) {
        // Runs on a new thread per call so the caller never waits; any failure is only logged,
        // never reported back.
        new Thread(() -> {
            try {
                api.requestEventLog(context, 0, 0, 0, 0, eventName);
            } catch (Exception e) {
                com.tnkfactory.ad.Logger.e("trackEvent " + e);
            }
        }).start();
    }

    void setUserId(String userId) {
        set("user_id", userId);
    }

    void setUserValue(String value) {
        set("user_val", value);
    }

    void setUserName(String userName) {
        set("user_nm", userName);
    }

    /**
     * Numbers go into the session boxed as Integer, unlike the string user fields.
     */
    void setCode(int code) {
        set("code", code);
    }

    void setPushValue(int value) {
        set("push", value);
    }

    void setRewardValue(int value) {
        set("reward", value);
    }

    /**
     * Free-form session entry; as with the other setters, null removes the key.
     */
    void addParam(String key, String value) {
        set(key, value);
    }
}
