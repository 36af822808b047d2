/*
 * Posts each answer as a Runnable to a Handler on the main looper, so the listener's code may
 * touch views.
 */
package com.tnkfactory.ad.pub.request;

import android.os.Handler;
import android.os.Looper;

/** Hands a request's answer, which comes on the request's own thread, to the app's listener on the main thread. */
class CallbackWrapper implements ResponseListener {
    private final ResponseListener listener;
    /**
     * Bound to the main looper, whichever thread builds the wrapper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    CallbackWrapper(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Object answer) {
        // Returns at once; the listener runs later, in the order the calls were posted.
        main.post(() -> listener.onResponse(answer));
    }

    @Override
    public void onError(Throwable error) {
        main.post(() -> listener.onError(error));
    }
}
