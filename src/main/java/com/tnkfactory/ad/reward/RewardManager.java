/*
 * Thin pass-through to AdApi for the point total and the advertising id; config points at the
 * client's own request object, so both share it.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

import java.io.IOException;

/** The offer wall's point totals and advertising id, over the server client. */
class RewardManager {
    final AdApi api;
    final RewardRequest config;

    RewardManager(AdApi api) {
        this.api = api;
        this.config = api.request;
    }

    ValueObject getProductTotalPoint(ValueObject pointInfo) {
        return api.getProductTotalPoint(pointInfo);
    }

    AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws IOException {
        return api.getAdvertisingIdInfo(context);
    }

    /** Fetches and stores the advertising id that the wall lists under; false when there is none. */
    boolean isTargetMatched(Context context, ServerConfig serverConfig) {
        // Returns true whenever fetchAdvertisingId yields a value that Utils.isNull does not treat
        // as null.
        return !Utils.isNull(api.fetchAdvertisingId(context, api.request));
    }
}
