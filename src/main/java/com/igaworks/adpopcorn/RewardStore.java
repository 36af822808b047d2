/*
 * Keeps the app key, user id and hash key from setKeys and turns them into the signed
 * pending-reward request. setKeys must be called first, or the builder returns null.
 */
package com.igaworks.adpopcorn;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the pending-reward request from the app key, the user id and the hash key. */
public class RewardStore {
    private String appKey;
    private String usn;
    private String hashKey;

    public void setKeys(String appKey, String usn, String hashKey) {
        this.appKey = appKey;
        this.usn = usn;
        this.hashKey = hashKey;
    }

    /** Null without an app key or a user id, so no request goes out. */
    public JSONObject buildPendingRewardRequest(String adId) throws JSONException {
        // The hash key and adId are not checked here; only a missing or empty app key or usn stops
        // the build.
        if (appKey == null || appKey.isEmpty() || usn == null || usn.isEmpty()) {
            return null;
        }
        JSONObject request = new JSONObject();
        request.put("app_key", appKey);
        request.put("usn", usn);
        request.put("adid", adId);
        // The signed text is the app key followed directly by the usn, so app key "a1" and usn
        // "u9" sign "a1u9". The ad id is not part of the signature.
        request.put("sign", NetworkUtil.makeSign(appKey + usn, hashKey));
        return request;
    }
}
