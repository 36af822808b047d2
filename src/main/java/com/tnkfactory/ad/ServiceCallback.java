/*
 * Subclasses must handle the result; an error is only logged through Logger.e unless onError is
 * overridden.
 */
package com.tnkfactory.ad;

import android.content.Context;

/** The result of a server call, delivered on the thread that made the call. */
public abstract class ServiceCallback {
    public abstract void onReturn(Context context, Object result);

    public void onError(Context context, Throwable error) {
        Logger.e("service error: " + error);
    }
}
