/*
 * Picks the id a request carries. On a worker thread it starts AdRequester and blocks on a latch
 * for up to five seconds, waiting for its callback. A timeout, an empty id or a main-thread call
 * falls through to a random UUID stored in the "tnk_ad_id" preferences.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import requester.AdRequester;

/**
 * The advertising id, read through the app's AdRequester (the advertising id service). The SDK asks
 * for it on its worker threads and waits for the answer; where the service gives no id (or the
 * caller is the main thread, which the answer would have to reach), the id is one made for this
 * installation on first use and kept, with tracking not limited.
 */
final class AdIdProvider {
    private AdIdProvider() {}

    static AdvertisingIdInfo getInfo(Context context) throws IOException {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // One-element arrays let the callback lambda write results that the waiting thread
            // then reads; countDown and await order those writes before the reads.
            String[] id = new String[1];
            boolean[] limited = new boolean[1];
            CountDownLatch answered = new CountDownLatch(1);
            new AdRequester(context, (adId, isLimit) -> {
                id[0] = adId;
                limited[0] = isLimit;
                answered.countDown();
            }).request();
            try {
                // await gives false after five seconds with no answer, and the stored id below is
                // used; a late callback then writes into arrays that no one reads.
                if (answered.await(5, TimeUnit.SECONDS) && !id[0].isEmpty()) {
                    return new AdvertisingIdInfo(id[0], limited[0]);
                }
            } catch (InterruptedException e) {
                // Interruption is reported as an IOException, the method's one checked failure.
                throw new IOException(e);
            }
        }
        SharedPreferences prefs = context.getSharedPreferences("tnk_ad_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        // On the first call a random UUID is made and kept, so later calls in the same
        // installation get the same id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new AdvertisingIdInfo(id, false);
    }
}
