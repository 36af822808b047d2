/*
 * Wraps one private SharedPreferences file with typed getters and setters keyed by fixed strings,
 * several of them built from a prefix plus an id. All writes go through put, which picks the
 * stored type from the value, so each key must be read back with the matching getter. Other
 * classes use it both to keep settings and to build request parameters, and RewardService's
 * session seeding reads the same user keys directly.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's state kept on the device: the user's settings, the privacy answers, the wall's
 * style and reload marks, clicks and tracking records per ad, and the interstitials' display times.
 */
public final class TrackingUtils {
    private TrackingUtils() {}

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tnk_tracking", Context.MODE_PRIVATE);
    }

    static void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        // null removes the key, so a later get returns its default; any type other than Boolean,
        // Integer or Long is stored as its String.valueOf text.
        if (value == null) e.remove(key);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else e.putString(key, String.valueOf(value));
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        e.apply();
    }

    // user settings

    static void setUserId(Context context, String userId) { put(context, "user_id", userId); }

    static void setUserValue(Context context, String value) { put(context, "user_val", value); }

    static void setUserName(Context context, String userName) { put(context, "user_nm", userName); }

    static String getUserName(Context context) { return prefs(context).getString("user_nm", null); }

    public static void setUserSex(Context context, String sex) { put(context, "user_sex", sex); }

    static String getUserSex(Context context) { return prefs(context).getString("user_sex", null); }

    public static void setUserBirth(Context context, int birth) { put(context, "user_brth", birth); }

    static int getUserBirth(Context context) { return prefs(context).getInt("user_brth", 0); }

    static String getUserCategory(Context context) { return prefs(context).getString("user_cat", null); }

    static String getUserCategoryExt(Context context) { return prefs(context).getString("user_cat_ext", null); }

    /**
     * Stored as text, not int, so it must be read with getString, as getUserCategory does.
     */
    static void setCategory(Context context, int category) { put(context, "user_cat", String.valueOf(category)); }

    /**
     * Code and value are joined with a colon; e.g. code 3 and value 10 are stored as "3:10".
     */
    static void setRange(Context context, int rangeCode, int rangeValue) { put(context, "user_cat_ext", rangeCode + ":" + rangeValue); }

    static void setTrackingCode(Context context, int code) { put(context, "trk_cd", code); }

    static void setCode(Context context, int code) { put(context, "code", code); }

    static void setPushValue(Context context, int value) { put(context, "push", value); }

    static void setRewardValue(Context context, int value) { put(context, "reward", value); }

    /**
     * Returns 1 when no reward value was ever stored.
     */
    static int getSavedValue(Context context) { return prefs(context).getInt("reward", 1); }

    static void setSessionKey(Context context, String key) { put(context, "session_key", key); }

    static int getCoppa(Context context) { return prefs(context).getInt("coppa", 0); }

    /**
     * Defaults to -1 when unset, unlike coppa's 0, so an unset value can be told apart from a
     * stored 0.
     */
    static int getGdpr(Context context) { return prefs(context).getInt("gdpr", -1); }

    /** The user's settings as the session sends them with every call. */
    static void addTrackingParams(Context context, ValueObject param) {
        // Missing string keys are left out of the parameters; session_key is sent too, though
        // RewardService's seeding does not copy it.
        for (String key : new String[]{"user_id", "user_nm", "user_val", "session_key"}) {
            String v = prefs(context).getString(key, null);
            if (v != null) param.set(key, v);
        }
        // These two are always set, as 0 when never stored.
        param.set("trk_cd", prefs(context).getInt("trk_cd", 0));
        param.set("code", prefs(context).getInt("code", 0));
    }

    static void addDeviceParams(Context context, ValueObject param) {
        param.set("dev_mnf", Build.MANUFACTURER);
        param.set("dev_brd", Build.BRAND);
        param.set("sdk_int", Build.VERSION.SDK_INT);
        // 0 until initTracking has run once.
        param.set("inst_dt", getInstallDt(context));
    }

    // advertising id

    static void saveAdId(Context context, String adId) { put(context, "adid", adId); }

    static String getStoredAdId(Context context) { return prefs(context).getString("adid", null); }

    /** The key the offer wall lists under: the advertising id once it is known. */
    static String getAdKey(Context context) { return getStoredAdId(context); }

    static void setAdIdChanged(Context context, boolean changed) { put(context, "adid_changed", changed); }

    /**
     * Saving a null id removes the key, which turns this false again.
     */
    static boolean isTrackingAvailable(Context context) { return getStoredAdId(context) != null; }

    // privacy answers and the wall

    static boolean isAgreed(Context context) { return prefs(context).getBoolean("privacy_agreed", false); }

    static void setPrivacyAgreed(Context context, boolean agreed) { put(context, "privacy_agreed", agreed); }

    static boolean isCloseChecked(Context context) { return prefs(context).getBoolean("close_checked", false); }

    static void setCloseChecked(Context context, boolean checked) { put(context, "close_checked", checked); }

    static void setAdWallEnabled(Context context, boolean enabled) { put(context, "wall_enabled", enabled); }

    static boolean isWallShown(Context context) { return prefs(context).getBoolean("wall_enabled", true); }

    /**
     * One key per id; e.g. id 7 reads "wall_style_7", 0 when never set.
     */
    static int getWallStyle(Context context, int id) { return prefs(context).getInt("wall_style_" + id, 0); }

    static void setWallStyle(Context context, int id, int style) { put(context, "wall_style_" + id, style); }

    /** The list was shown: its data is fresh from now on. */
    static void trackListShown(Context context) {
        put(context, "list_loaded_at", System.currentTimeMillis());
        put(context, "needs_reload", false);
    }

    static long getLastLoadedAt(Context context) { return prefs(context).getLong("list_loaded_at", 0); }

    static boolean needsReload(Context context) { return prefs(context).getBoolean("needs_reload", false); }

    /** Forgets hidden ads and asks the wall to load again. */
    static void resetAdData(Context context) {
        // Removing the key empties the set that getHiddenAppIds returns.
        put(context, "hidden", null);
        put(context, "needs_reload", true);
    }

    static void clearCache(Context context) { put(context, "needs_reload", true); }

    static void hideApp(Context context, long appId) {
        // The returned set is copied before adding because the set that SharedPreferences hands
        // out must not be changed in place, and storing a new set object is what makes the change
        // saved.
        Set<String> hidden = new HashSet<>(prefs(context).getStringSet("hidden", new HashSet<>()));
        hidden.add(String.valueOf(appId));
        prefs(context).edit().putStringSet("hidden", hidden).apply();
    }

    static Set<Long> getHiddenAppIds(Context context) {
        Set<Long> ids = new HashSet<>();
        for (String id : prefs(context).getStringSet("hidden", new HashSet<>())) ids.add(Long.parseLong(id));
        return ids;
    }

    // clicks and tracking records

    static void recordClick(Context context, long appId, boolean install, String clickResult, String appPackage) {
        // Stamps the click time under "click_" plus the id; only install clicks also get a
        // tracking record with status 0.
        put(context, "click_" + appId, System.currentTimeMillis());
        if (install) saveTracking(context, String.valueOf(appId), 0, clickResult, appPackage);
    }

    static long getClickTime(Context context, long appId) { return prefs(context).getLong("click_" + appId, 0); }

    /**
     * Reads the same "click_" prefix by string key, so getLastClickTime(context, "42") equals
     * getClickTime(context, 42).
     */
    static long getLastClickTime(Context context, String key) { return prefs(context).getLong("click_" + key, 0); }

    /** Records that the ad (or the app, for the start and flow records) reached a status. */
    static void saveTracking(Context context, String key, int status, String extra, String appPackage) {
        // The per-status key always exists after this call, even with no extra, because null
        // becomes an empty string; isTracked tests only for that key.
        put(context, "trk_" + key + "_" + status, extra == null ? "" : extra);
        // The plain key holds the latest extra, and a null extra removes it, so getTrackingValue
        // then returns null.
        put(context, "trk_" + key, extra);
    }

    static boolean isTracked(Context context, String key, int status) {
        return prefs(context).contains("trk_" + key + "_" + status);
    }

    static String getTrackingValue(Context context, long appId) { return prefs(context).getString("trk_" + appId, null); }

    static void initTracking(Context context) {
        // Set only on the very first call, so the install time stays fixed across later starts.
        if (!prefs(context).contains("inst_dt")) put(context, "inst_dt", System.currentTimeMillis());
    }

    static long getInstallDt(Context context) { return prefs(context).getLong("inst_dt", 0); }

    static long getClickDt(Context context) { return prefs(context).getLong("ref_clck_dt", 0); }

    static String getRefCode(Context context) { return prefs(context).getString("tnk_ref", null); }

    static String hasRef(Context context) { return getRefCode(context) == null ? "N" : "Y"; }

    static String getSid(Context context) { return prefs(context).getString("tnk_sid", null); }

    /** The install report is sent again at most once a day. */
    static boolean shouldRetry(Context context) {
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 hours; a never-stored time of 0 lets the first call through, and a
        // call one hour after a true result returns false.
        if (now - prefs(context).getLong("retry_at", 0) < 86400000L) return false;
        // The time is stamped as soon as true is returned, so the caller claims the day's slot
        // before sending.
        put(context, "retry_at", now);
        return true;
    }

    static void trackComplete(Context context) { put(context, "completed_at", System.currentTimeMillis()); }

    static void trackVerify(Context context, long appId, long attendDate) { put(context, "attend_" + appId, attendDate); }

    // interstitial display times

    static void trackImpression(Context context, String logicName, int displayInterval) {
        put(context, "imp_intvl_" + logicName, displayInterval);
    }

    static void markImpression(Context context, String logicName) {
        put(context, "imp_at_" + logicName, System.currentTimeMillis());
    }

    /** Whether the interval (seconds) that the server set for this placement has passed since its last impression. */
    static boolean checkInterval(Context context, String logicName) {
        // The interval is stored in seconds as an int and widened with 1000L before multiplying,
        // so large values do not overflow int; e.g. 30 becomes 30000 ms.
        long interval = prefs(context).getInt("imp_intvl_" + logicName, 0) * 1000L;
        // With no impression recorded the last time is 0, so the check passes; an interval of 0
        // always passes.
        return System.currentTimeMillis() - prefs(context).getLong("imp_at_" + logicName, 0) >= interval;
    }

    static long getCachePurgeTime(Context context) { return prefs(context).getLong("cache_purge", 0); }

    static void updateCachePurgeTime(Context context) { put(context, "cache_purge", System.currentTimeMillis()); }
}
