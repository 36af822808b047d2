/*
 * Builds VideoAd objects from a response body, handling both the list and the detail shape in one
 * pass.
 */
package com.igaworks.adpopcorn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads video ads: the "VideoCampaigns" array of the video list (request code 17), or the one
 * "VideoCampaign" of a video campaign's detail (request code 11).
 */
public class VideoAdDetailParser {
    /** The ads in server order; empty when the body holds none, null when it is not JSON. */
    public static List<VideoAd> parse(String body) {
        try {
            JSONObject root = new JSONObject(body);
            List<VideoAd> list = new ArrayList<>();
            JSONArray campaigns = root.optJSONArray("VideoCampaigns");
            // A missing VideoCampaigns array simply skips the loop. An element that is not an
            // object makes getJSONObject throw, so the whole parse returns null instead of a
            // partial list.
            for (int i = 0; campaigns != null && i < campaigns.length(); i++) {
                list.add(new VideoAd(campaigns.getJSONObject(i)));
            }
            // When a body has both keys, the single campaign comes after the list entries.
            if (root.optJSONObject("VideoCampaign") != null) {
                list.add(new VideoAd(root.getJSONObject("VideoCampaign")));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
