/*
 * Sorts the active network into a NetworkTypePair of a category and the telephony network type.
 * detectNetwork reads the active network's transports from ConnectivityManager and hands Wi-Fi and
 * cellular to detectMobileNetwork. That method fixes the category at 2 for Wi-Fi and uses the
 * telephony type itself for cellular. (2, 2) comes back when a system service or the capabilities
 * are missing, when the transport is neither Wi-Fi nor cellular, or when LinkHandler reports the
 * phone-state permission denied.
 */
package app.ads2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import logging.AdLog;

public final class NetworkTypeDetector {
    public final Context context;
    public static NetworkTypeDetector instance;

    public NetworkTypeDetector(Context context) {
        this.context = context;
    }

    public final NetworkTypePair detectNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return new NetworkTypePair(2, 2);

        Network activeNetwork = cm.getActiveNetwork();
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
        if (capabilities == null) return new NetworkTypePair(2, 2);

        // Wi-Fi is tested first, so a network with both transports is treated as Wi-Fi.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            // Wi-Fi still goes through the telephony lookup: the category is 2 but rawType is the
            // radio's type, e.g. (2, 13) when getNetworkType returns 13.
            return detectMobileNetwork(context, 2);
        }

        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return detectMobileNetwork(context, -1);
        }

        // Other transports such as Ethernet fall through to (2, 2).
        return new NetworkTypePair(2, 2);
    }

    /**
     * Returns (2, 2) when there is no TelephonyManager or when isPhoneStatePermissionDenied returns
     * true; otherwise rawType is tm.getNetworkType().
     */
    public final NetworkTypePair detectMobileNetwork(Context context, int type) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return new NetworkTypePair(2, 2);
        }

        // getNetworkType needs READ_PHONE_STATE on recent Android releases, so the denial check
        // comes first and short-circuits to (2, 2).
        boolean permission = LinkHandler.isPhoneStatePermissionDenied(context);
        if (permission) {
            return new NetworkTypePair(2, 2);
        }
        int rawType = tm.getNetworkType();

        int category;

        // -1 marks a cellular connection: the category becomes the raw network type
        if (type == -1) {
            if (rawType == 19) {
                // probe the NR state through ServiceState by reflection; the value read is not used
                TelephonyManager serviceTm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (serviceTm != null) {
                    try {
                        // getDeclaredMethod only sees methods declared by the exact runtime class,
                        // so a failed lookup here ends in the catch below.
                        ServiceState serviceState = (ServiceState) serviceTm.getClass()
                                .getDeclaredMethod("getServiceState").invoke(serviceTm);
                        if (serviceState != null) {
                            Method nrMethod = null;
                            // Names are tried in order and the first one declared on the
                            // ServiceState class is used; a missing name is skipped silently.
                            String[] candidates = {"getNrStatus", "getNrState"};
                            for (String name : candidates) {
                                try {
                                    nrMethod = serviceState.getClass().getDeclaredMethod(name);
                                    break;
                                } catch (NoSuchMethodException ignored) {
                                }
                            }

                            if (nrMethod != null) {
                                nrMethod.setAccessible(true);
                                Object result = nrMethod.invoke(serviceState);
                                if (result != null) {
                                    Integer nrState = (Integer) result;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any reflection or cast failure is only logged; category and rawType are
                        // unaffected.
                        AdLog.f("Failed to check NR connection status " + e);
                    }
                }
            }
            // Example: cellular with rawType 19 gives (19, 19) whatever the probe finds.
            category = rawType;
        } else {
            category = type;
        }

        return new NetworkTypePair(category, rawType);
    }
}
