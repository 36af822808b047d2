package com.tnkfactory.ad.reward;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * The advertising id. No advertising id service is in this build, so the id is one made for this
 * installation on first use and kept, with tracking not limited.
 */
final class AdIdProvider {
    private AdIdProvider() {}

    static AdvertisingIdInfo getInfo(Context context) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("tnk_ad_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new AdvertisingIdInfo(id, false);
    }
}
