/*
 * Holds the app key and hash key from setKeys and builds the reward completion request from them
 * plus the session and payload values passed in. The context passed to setKeys is not kept.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the reward completion request, signed with the app's hash key. */
public class SdkKeyStore {
    private String appKey;
    private String hashKey;

    public void setKeys(String appKey, String hashKey, Context context) {
        this.appKey = appKey;
        this.hashKey = hashKey;
    }

    public JSONObject buildCompleteRewardRequest(String usn, String macInfo, String pendingResult, String payload, String adId) throws JSONException {
        // None of the arguments are checked, and the app key is sent as set, so calling this
        // before setKeys sends no usable key.
        JSONObject request = new JSONObject();
        request.put("app_key", appKey);
        request.put("usn", usn);
        request.put("mac_info", macInfo);
        request.put("pending_result", pendingResult);
        request.put("reward_items", payload);
        request.put("adid", adId);
        // The signed text is the usn followed directly by the reward items payload, so usn "u9"
        // and payload "[1]" sign "u9[1]". The app key, mac info, pending result and ad id are not
        // part of it.
        request.put("sign", NetworkUtil.makeSign(usn + payload, hashKey));
        return request;
    }
}
