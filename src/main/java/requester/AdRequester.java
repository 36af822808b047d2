/*
 * Binds to the Google Play services advertising id service and speaks its binder protocol
 * directly. Once connected, a new thread sends two transactions: the first is answered with the id
 * as a string, the second with the limit flag as an int. The result is posted to the main looper,
 * which first unbinds the connection and then calls the callback. If binding returns false or
 * throws, the callback receives the fallback values without any transaction.
 */
package requester;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import logging.AdLog;

/**
 * Reads the device's advertising id and limit-ad-tracking flag from the advertising id service,
 * off the main thread, and hands them to the callback on the main looper, after whatever the
 * caller posted there before request(). Without the service the id is "" and tracking is limited.
 */
public final class AdRequester {
    public interface Callback {
        void onAdInfo(String adId, boolean isLimit);
    }

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    public final Context context;
    public final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdRequester(Context context, Callback callback) {
        // Uses the application context when one exists, so the binding is not tied to the caller's
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    public void request() {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Binder calls block and onServiceConnected runs on the main thread, so the
                // transactions run on a fresh thread.
                new Thread(() -> {
                    String adId = "";
                    // Starts as limited: if the flag call throws after the id was read, the id is
                    // kept and tracking stays limited.
                    boolean isLimit = true;
                    try {
                        adId = call(service, 1, false).readString();
                        isLimit = call(service, 2, true).readInt() != 0;
                    } catch (Exception e) {
                        AdLog.debug("AdRequester " + e);
                    }
                    // Inside the lambda, this still refers to the anonymous ServiceConnection, so
                    // finish unbinds the same connection that was bound.
                    finish(this, adId == null ? "" : adId, isLimit);
                }).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            AdLog.debug("AdRequester bind " + e);
        }
        // Both a false return and an exception from bindService end here. The result is posted so
        // the callback still runs on the main thread.
        if (!bound) {
            mainHandler.post(() -> callback.onAdInfo("", true));
        }
    }

    /**
     * Writes the interface token the service checks, plus an extra int 1 for the flag call, then
     * sends one blocking transaction. readException rethrows any exception the service wrote into
     * the reply.
     */
    private static Parcel call(IBinder service, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (withFlag) {
            data.writeInt(1);
        }
        service.transact(code, data, reply, 0);
        reply.readException();
        data.recycle();
        return reply;
    }

    private void finish(ServiceConnection connection, String adId, boolean isLimit) {
        mainHandler.post(() -> {
            try {
                // The service is released before the callback runs; a failure to unbind is only
                // logged.
                context.unbindService(connection);
            } catch (Exception e) {
                AdLog.debug("AdRequester unbind " + e);
            }
            callback.onAdInfo(adId, isLimit);
        });
    }
}
