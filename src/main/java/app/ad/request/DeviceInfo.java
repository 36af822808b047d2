/*
 * Reads device and app details through a Context: manufacturer, app label, operator codes and
 * network type, carrier name, screen density and size, and version name. Every string lookup
 * except getManufacturer catches failures, logs them through ErrorLogger with a tag naming the
 * method, and falls back to "-" or an empty label.
 */
package app.ad.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.util.Locale;

import app.ads2.ErrorLogger;
import app.ads2.LinkHandler;

public final class DeviceInfo {
    public final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Strips only space characters, so "Some Maker" becomes "SomeMaker"; static because it reads
     * Build and not the Context.
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER.replaceAll(" ", "");
    }

    /**
     * On failure the empty label still goes through trim and LinkHandler.urlEncode instead of
     * becoming "-".
     */
    public final String getAppName() {
        String apName;
        try {
            // 8192: also match uninstalled packages
            apName = (String) context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getPackageName(), 8192));
        } catch (Exception e) {
            apName = "";
            ErrorLogger.appendStackTrace(e, new StringBuilder().append("getAppName : "));
        }
        apName = apName.trim();
        return LinkHandler.urlEncode(apName);
    }
    /**
     * For an operator code "12345", index 0 gives "123" and 1 gives "45"; index 2 gives the data
     * network type. An empty code, another index, index 2 at API level N or lower, or any
     * exception (a code under three characters, say) leaves "-".
     */
    public final String getTelephonyInfo(int index) {
        String result = "-";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                if (index == 0) {
                    // mcc
                    result = networkOperator.substring(0, 3);
                } else if (index == 1) {
                    // mnc
                    result = networkOperator.substring(3);
                } else if (index == 2 && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    // network type
                    result = String.valueOf(telephonyManager.getDataNetworkType());
                }
            }
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder().append("paramInfo getTeleInfo : "));
        }
        return result;
    }
    /**
     * "my carrier" becomes "MYCARRIER" before EUC-KR URL-encoding; a missing manager or empty name
     * gives "-", and an encoding failure is logged and gives "-".
     */
    public final String getCarrierName() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String carrierName = telephonyManager.getNetworkOperatorName();
                if (carrierName != null && carrierName.length() > 0) {
                    carrierName = carrierName.replaceAll(" ", "");
                    carrierName = carrierName.toUpperCase(Locale.getDefault());
                    return URLEncoder.encode(carrierName, "EUC-KR");
                }
            }
            return "-";
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder().append("paramInfo getCarrier : "));
            return "-";
        }
    }

    public final int getDensityDpi() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Index 0 holds the width and 1 the height in pixels; both stay 0 if no display is returned,
     * and exceptions are not caught here.
     */
    public final long[] getScreenSize() {
        long[] size = new long[] {0, 0};
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            size[0] = display.getWidth();
            size[1] = display.getHeight();
        }
        return size;
    }

    public final String getVersionName() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder().append("getVersionName : "));
        }
        return "-";
    }

}
