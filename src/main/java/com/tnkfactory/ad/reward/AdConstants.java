/*
 * Maps small integer ids to the server's name strings through NAMES, and builds URLs against
 * either the fixed server or the one named by a system property.
 */
package com.tnkfactory.ad.reward;

/**
 * The server's address and the names of its services and methods. The system property
 * "kdol.tnkServer" (scheme://host:port) puts another server in the place of the SDK's, such as the
 * stand-in on 127.0.0.1.
 */
public final class AdConstants {
    private AdConstants() {}

    static final String SERVER = "https://api.tnk-server.example"; // no file here names the SDK's server
    /**
     * In milliseconds; the same 10000 and 20000 that HttpRequestThread sets.
     */
    static final int connectTimeout = 10000;
    static final int readTimeout = 20000;
    static final boolean useGooglePlay = true;
    /** Sent in place of the advertising id when tracking is off. */
    static final String DEFAULT_ADID = "00000000000000000000000000000000";

    static final int PUSH_ON = 1;
    static final int PUSH_OFF = 0;

    /**
     * The position in this array is the id: each constant below must equal its name's index, so
     * INSTALL = 8 picks "install".
     */
    private static final String[] NAMES = {
            "point", "listAd", "reward", "pointValue", "count", "offerCount", "ad", "adListByType", "install",
            "appInfo", "appAction", "actionLog", "rewardStatus", "productInfo", "imageData", "offer", "offerPage",
            "event", "register", "syncReward", "eventLog", "log", "eventDetail", "rewardList", "app", "installList",
            "startFlow", "tab", "installReport", "tabReport", "adFlow"};
    /**
     * To add a name, append it to NAMES and give it the next number, here 31; inserting one in the
     * middle would shift every later id.
     */
    static final int POINT_MODULE = 0, LIST_AD = 1, REWARD_MODULE = 2, POINT_VALUE = 3, COUNT = 4, OFFER_COUNT = 5,
            AD_MODULE = 6, AD_LIST_BY_TYPE = 7, INSTALL = 8, APP_INFO = 9, APP_ACTION = 10, ACTION_LOG = 11,
            REWARD_STATUS = 12, PRODUCT_INFO = 13, IMAGE_DATA = 14, OFFER_MODULE = 15, OFFER_PAGE = 16,
            EVENT_MODULE = 17, REGISTER = 18, SYNC_REWARD = 19, EVENT_LOG = 20, LOG_MODULE = 21, EVENT_DETAIL = 22,
            REWARD_LIST = 23, APP_MODULE = 24, INSTALL_LIST = 25, START_FLOW = 26, TAB_MODULE = 27,
            INSTALL_REPORT = 28, TAB_REPORT = 29, AD_FLOW = 30;

    static String getName(int id) {
        // An id outside 0 to 30 throws ArrayIndexOutOfBoundsException.
        return NAMES[id];
    }

    /** The server's URL for a path: the path on the SDK's server, or on the one that kdol.tnkServer names. */
    public static String buildUrl(String path) {
        // Read on every call, so a change to the property takes effect at once; an empty value
        // counts as unset.
        String server = System.getProperty("kdol.tnkServer", "");
        // The path is appended as it is, so it should start with "/"; buildUrl("/help") gives
        // SERVER + "/help".
        return (server.isEmpty() ? SERVER : server) + path;
    }
}
