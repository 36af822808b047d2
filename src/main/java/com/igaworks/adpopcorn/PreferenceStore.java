/*
 * A process-wide singleton with thin typed get and put wrappers over private SharedPreferences
 * files looked up by name. Each write is applied asynchronously. The campaign-history methods
 * build on these wrappers, each using one of four fixed file names, and each history can be wiped
 * as a whole by clearing its file. Nothing is cached in this object, so every call reads the file
 * through the given Context.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values, in SharedPreferences files named by the callers, and the campaign
 * history that the offerwall keeps between list loads: completed campaigns (until the next first
 * page), news and webtoons viewed today, popups the user closed for good.
 */
public class PreferenceStore {
    /**
     * Each constant names a separate preferences file, so clearing one history never touches the
     * others or the callers' own files.
     */
    private static final String COMPLETED = "adpopcorn_completed_campaign_sp";
    private static final String NEWS = "adpopcorn_news_sp";
    private static final String WEBTOON = "adpopcorn_webtoon_sp";
    private static final String CLOSED_POPUP = "adpopcorn_closed_popup_sp";
    /**
     * Created on first use and kept for the life of the process.
     */
    private static PreferenceStore instance;

    /**
     * synchronized ensures two threads calling this first at the same time still end up with one
     * instance.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    /**
     * Private mode keeps each file to this app. The file is looked up by name on every call.
     */
    private SharedPreferences file(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return file(context, file).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        // apply updates the in-memory values at once, so a following get sees the new value, and
        // writes to disk in the background.
        file(context, file).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String file, String key, int defaultValue) {
        return file(context, file).getInt(key, defaultValue);
    }

    public void putInt(Context context, String file, String key, int value) {
        file(context, file).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String file, String key, long defaultValue) {
        return file(context, file).getLong(key, defaultValue);
    }

    public void putLong(Context context, String file, String key, long value) {
        file(context, file).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String file, String key, String defaultValue) {
        return file(context, file).getString(key, defaultValue);
    }

    public void putString(Context context, String file, String key, String value) {
        file(context, file).edit().putString(key, value).apply();
    }

    public void clearPreferences(Context context, String file) {
        // Removes every key in the named file.
        file(context, file).edit().clear().apply();
    }

    /** Completed until the next first page of the list, which tells the server's view again. */
    public void markCampaignCompleted(Context context, String campaignKey) {
        // The campaign key itself is the preference key, and a stored true means completed.
        putBoolean(context, COMPLETED, campaignKey, true);
    }

    public boolean isCampaignCompleted(Context context, String campaignKey) {
        return getBoolean(context, COMPLETED, campaignKey, false);
    }

    public void clearCampaignCache(Context context) {
        // Wipes every completed mark at once.
        clearPreferences(context, COMPLETED);
    }

    public void markNewsViewed(Context context, String newsId) {
        // News and webtoon ids are stored under a "viewed_" prefix, so the same id can exist in
        // both files without conflict.
        putBoolean(context, NEWS, "viewed_" + newsId, true);
    }

    public boolean isNewsViewed(Context context, String newsId) {
        return getBoolean(context, NEWS, "viewed_" + newsId, false);
    }

    public void clearNewsHistory(Context context) {
        // Wipes every viewed mark for news.
        clearPreferences(context, NEWS);
    }

    public void markWebtoonViewed(Context context, String webtoonId) {
        putBoolean(context, WEBTOON, "viewed_" + webtoonId, true);
    }

    public boolean isWebtoonViewed(Context context, String webtoonId) {
        return getBoolean(context, WEBTOON, "viewed_" + webtoonId, false);
    }

    public void clearWebtoonHistory(Context context) {
        // Wipes every viewed mark for webtoons.
        clearPreferences(context, WEBTOON);
    }

    /** A popup ad the user chose not to see again. */
    public void saveClosedCampaign(Context context, String campaignKey) {
        // Kept until the file is cleared; no method here removes a single key.
        putBoolean(context, CLOSED_POPUP, campaignKey, true);
    }

    public boolean isClosedCampaign(Context context, String campaignKey) {
        // PopupAdParser uses this check to drop popups from the list.
        return getBoolean(context, CLOSED_POPUP, campaignKey, false);
    }
}
