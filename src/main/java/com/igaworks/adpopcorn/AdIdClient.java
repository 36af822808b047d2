/*
 * Pairs the advertising id with its limit-tracking flag in an immutable AdInfo, and declares the
 * one-method callback that receives it.
 */
package com.igaworks.adpopcorn;

/** The advertising id as AdIdLoader reads it, and the callback that receives it. */
public class AdIdClient {
    public static class AdInfo {
        private final String id;
        private final boolean optOutEnabled;

        /**
         * Package-private, so only classes in this package create AdInfo values.
         */
        AdInfo(String id, boolean optOutEnabled) {
            this.id = id;
            this.optOutEnabled = optOutEnabled;
        }

        public String getId() {
            return id;
        }

        /** Limit ad tracking is on. */
        public boolean isOptOutEnabled() {
            return optOutEnabled;
        }
    }

    public interface AdInfoCallback {
        void onResult(AdInfo adInfo);
    }
}
