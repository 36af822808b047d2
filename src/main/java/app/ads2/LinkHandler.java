/*
 * Static helpers that turn ad click URLs into Android activity launches and answer device-state
 * questions for ad display. openUrl picks a branch by the URL's scheme and starts a matching
 * intent. When no app handles the intent, it falls back through openStoreLink to a store details
 * page or through searchMarket to a store search, and each of those can in turn fall back to
 * openBrowser with a web URL. Every launch adds FLAG_ACTIVITY_NEW_TASK. The other methods read
 * power, connectivity, process and permission state, and isScreenOnAndForeground combines
 * isScreenOn with isAppInBackground in mode "1".
 */
package app.ads2;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import java.util.Objects;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import logging.AdLog;

public abstract class LinkHandler {
    /**
     * Lowercase schemes that openUrl opens with a plain VIEW intent. Lookups lowercase the
     * incoming scheme with Locale.ENGLISH first, so a scheme written in upper case still matches,
     * and locale rules such as a dotless i cannot change the result.
     */
    public static final HashSet ALLOWED_SCHEMES = new HashSet(Arrays.asList("hogangnono", "coupang", "kakaolink", "naversearchapp", "fb", "instagram", "youtube", "netflix", "baemin", "yogiyo", "daangn", "zigzag", "elevenst", "gmarket", "supertoss", "kakaopay", "nmap", "samsunginternet", "chrome"));

    /**
     * Returns the largest multiple of unit that does not exceed maxSize. It tries unit, 2*unit,
     * 3*unit and so on, keeping the last one that fits. Example: unit 50 and maxSize 175.5 try 50,
     * 100 and 150, then 200 fails, so the result is 150. If unit already exceeds maxSize the loop
     * never runs and 0 is returned. Each step writes three debug lines, so a large ratio produces
     * many log lines.
     */
    public static int largestMultiple(int unit, float maxSize) {
        int result = 0;
        int start = 1;
        while (unit * start <= maxSize) {
            result = unit * start;
            AdLog.debug("maxSize : " + maxSize);
            AdLog.debug("start : " + start);
            AdLog.debug("result : " + result);
            start++;
        }
        return result;
    }

    /**
     * Launches whatever handles url, choosing the branch by its scheme compared
     * case-insensitively. Failures are logged rather than thrown. The http, https, intent, tel,
     * sms and mailto branches catch any Exception. The allowed-scheme, market and final branches
     * catch only ActivityNotFoundException, so any other exception from startActivity there
     * reaches the caller.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A relative string such as "page.html" parses with no scheme, so nothing is launched.
        if (scheme == null || scheme.isEmpty()) {
            AdLog.error("CLICK_SCHEMA_ERROR_+" + scheme);
            return;
        }
        AdLog.debug("CLICK : " + scheme + " " + url);
        AdLog.error("CLICK " + scheme);
        // http and https go straight to a VIEW intent; if that fails, the click is only logged,
        // with no store or browser fallback.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            AdLog.debug("CLICK HTTP_HTTPS");
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                AdLog.debug("goClickUrl " + url + " " + e.getMessage());
                return;
            }
        }
        // Known app schemes are tried directly. The catch below maps the scheme to a store package
        // only when no activity claims the URI.
        if (ALLOWED_SCHEMES.contains(scheme.toLowerCase(Locale.ENGLISH))) {
            AdLog.debug("CLICK ALLOWED_SCHEMES");
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String scheme2 = uri.getScheme();
                if (scheme2 == null || scheme2.isEmpty()) {
                    AdLog.error("CLICK_SCHEMA_ERROR_+" + scheme2);
                    searchMarket(context, scheme2);
                    return;
                }
                // Store package of the app that handles the scheme
                String packageName = "";
                // Lowercasing again lets the switch match whatever case the link used.
                String lowerCase = scheme2.toLowerCase(Locale.ENGLISH);
                switch (lowerCase) {
                    case "baemin":
                        packageName = "com.sampleapp";
                        break;
                    case "chrome":
                        packageName = "com.android.chrome";
                        break;
                    case "daangn":
                        packageName = "com.towneers.www";
                        break;
                    case "samsunginternet":
                        packageName = "com.sec.android.app.sbrowser";
                        break;
                    case "youtube":
                        packageName = "com.google.android.youtube";
                        break;
                    case "yogiyo":
                        packageName = "com.fineapp.yogiyo";
                        break;
                    case "zigzag":
                        packageName = "com.croquis.zigzag";
                        break;
                    case "naversearchapp":
                        packageName = "com.nhn.android.search";
                        break;
                    case "supertoss":
                        packageName = "viva.republica.toss";
                        break;
                    case "elevenst":
                        packageName = "com.elevenst";
                        break;
                    case "fb":
                        packageName = "com.facebook.katana";
                        break;
                    case "nmap":
                        packageName = "com.nhn.android.nmap";
                        break;
                    case "instagram":
                        packageName = "com.instagram.android";
                        break;
                    case "gmarket":
                        packageName = "com.ebay.kr.gmarket";
                        break;
                    case "kakaolink":
                        packageName = "com.kakao.talk";
                        break;
                    case "hogangnono":
                        packageName = "com.hogangnono.hogangnono";
                        break;
                    case "kakaomap":
                        packageName = "net.daum.android.map";
                        break;
                    case "kakaopay":
                        packageName = "com.kakaopay.app";
                        break;
                    case "coupang":
                        packageName = "com.coupang.mobile";
                        break;
                    case "netflix":
                        packageName = "com.netflix.mediaclient";
                        break;
                }
                // A scheme with no case in the switch leaves packageName empty, so the user is
                // sent to a store search for the scheme name instead.
                if (packageName.isEmpty()) {
                    AdLog.error("scheme NOT_FOUND_PACKAGE " + scheme2);
                    searchMarket(context, scheme2);
                    return;
                } else if (!openStoreLink(context, Uri.parse("market://details?id=" + packageName))) {
                    searchMarket(context, scheme2);
                    return;
                } else {
                    return;
                }
            }
        } else if ("market".equalsIgnoreCase(scheme)) {
            AdLog.debug("CLICK MARKET");
            // market: links go to openStoreLink unchanged, which can fall back to the web store
            // page built from their id query parameter.
            openStoreLink(context, uri);
        } else if ("intent".equalsIgnoreCase(scheme)) {
            AdLog.debug("CLICK INTENT");
            try {
                // The whole intent: string is parsed into an Intent, so its action, data, package
                // and extras come from the link itself.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Only let the link reach browsable activities
                    intent.addCategory("android.intent.category.BROWSABLE");
                    // Clearing the component and selector stops the link from naming a specific
                    // activity, so only the browsable category and the intent's other fields
                    // decide which activity resolves.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // A null result means no activity can take the intent, so the fallback below
                    // runs instead of startActivity.
                    if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                    String stringExtra = intent.getStringExtra("browser_fallback_url");
                    if (intent.getPackage() != null) {
                        stringExtra = "market://details?id=" + intent.getPackage();
                    }
                    if (stringExtra != null) {
                        openStoreLink(context, Uri.parse(stringExtra));
                        return;
                    }
                    // With neither a package nor a fallback URL, the click ends without any
                    // launch.
                    return;
                }
                return;
            } catch (Exception e) {
                AdLog.error("Intent 처리 실패 " + e.getMessage());
                return;
            }
        } else if ("tel".equalsIgnoreCase(scheme)) {
            AdLog.debug("CLICK TEL");
            try {
                // DIAL only fills the number into the dialer and the user still places the call,
                // so no call permission is needed. If no dialer exists, a store search for "phone"
                // opens instead.
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                AdLog.error("전화 걸기 처리 실패 " + e.getMessage());
                searchMarket(context, "phone");
                return;
            }
        } else if ("sms".equalsIgnoreCase(scheme)) {
            AdLog.debug("CLICK SMS");
            try {
                // The part after the scheme is reused under smsto:, so sms:12345 becomes
                // smsto:12345.
                String schemeSpecificPart = uri.getSchemeSpecificPart();
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("smsto:" + schemeSpecificPart));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                AdLog.error("SMS 처리 실패 " + e.getMessage());
                searchMarket(context, "message");
                return;
            }
        } else if ("mailto".equalsIgnoreCase(scheme)) {
            AdLog.debug("CLICK MAILTO");
            try {
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                AdLog.error("이메일 처리 실패 " + e.getMessage());
                searchMarket(context, "mail");
                return;
            }
        } else {
            AdLog.error("CLICK UNKNOWN");
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AdLog.error("Unknown scheme 처리 실패: " + url + " " + e.getMessage());
                searchMarket(context, scheme);
            }
        }
    }

    /**
     * True only when the screen is interactive and, per isAppInBackground in mode "1", a
     * foreground process lists this app's package. Each outcome is debug-logged.
     */
    public static boolean isScreenOnAndForeground(Context context) {
        if (isScreenOn(context)) {
            AdLog.debug("화면 켜짐 상태 : 정상");
            if (!isAppInBackground(context, "1")) {
                AdLog.debug("포그라운드 상태 : 정상");
                return true;
            }
            AdLog.debug("백그라운드 상태 : 비정상");
            return false;
        }
        AdLog.debug("화면 꺼짐 상태 : 비정상");
        return false;
    }

    /**
     * Opens a store URI and returns true once startActivity accepts it. If no store app exists,
     * the id query parameter is reused for the web store details page through openBrowser. A URI
     * without id, such as a plain web URL, returns false.
     */
    public static boolean openStoreLink(Context context, Uri uri) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                // getQueryParameter throws UnsupportedOperationException on an opaque URI; the
                // inner catch turns that into false.
                String queryParameter = uri.getQueryParameter("id");
                if (queryParameter == null) {
                    AdLog.error("packagename is null " + e.getMessage());
                    return false;
                }
                return openBrowser(context, "https://play.google.com/store/apps/details?id=" + queryParameter);
            } catch (Exception e2) {
                AdLog.error("packagename " + e2.getMessage());
                return false;
            }
        }
    }

    /**
     * True for null, "" or text made only of spaces, tabs or other characters that trim removes.
     */
    public static boolean isBlank(String text) {
        return text == null || text.isEmpty() || text.trim().isEmpty();
    }

    /**
     * Trims the text, then form-encodes it as UTF-8, so " a b&c " becomes "a+b%26c". Any
     * exception, including one from a null text, is logged with the prefix and yields "".
     */
    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text.trim(), "UTF-8").trim();
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("getEncode : "));
            return "";
        }
    }

    /**
     * Checks READ_BASIC_PHONE_STATE on API 33 and up and READ_PHONE_STATE below; returns true when
     * the chosen permission is not granted.
     */
    public static boolean isPhoneStatePermissionDenied(Context context) {
        String permission;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33) {
            permission = "android.permission.READ_BASIC_PHONE_STATE";
        } else {
            permission = "android.permission.READ_PHONE_STATE";
        }
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens a store search for query and returns true once startActivity accepts it. Without a
     * store app it retries as a web store search, except when query equals "", which returns
     * false.
     */
    public static boolean searchMarket(Context context, String query) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=" + query));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (!Objects.equals(query, "")) {
                return openBrowser(context, "https://play.google.com/store/search?q=" + query);
            }
            return false;
        }
    }

    /**
     * A network that is still connecting counts as online; no active network means offline.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            AdLog.warn("isOnline false");
            return false;
        }
        AdLog.debug("isOnline true");
        return true;
    }

    /**
     * Reports whether this app lacks a foreground process, and only for mode "1"; any other mode
     * returns false without checking. The result starts as true and becomes false when a process
     * with IMPORTANCE_FOREGROUND lists this app's package, so a null or empty process list means
     * background.
     */
    public static boolean isAppInBackground(Context context, String mode) {
        if ("1".equals(mode)) {
            boolean inBackground = true;
            try {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
                if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                        // The loop does not break, so every process is still scanned after a match.
                        if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String packageName : runningAppProcessInfo.pkgList) {
                                if (packageName.equals(context.getPackageName())) {
                                    inBackground = false;
                                }
                            }
                        }
                    }
                }
                return inBackground;
            } catch (Exception e) {
                if (AdLog.debug) {
                    e.printStackTrace();
                }
                // After an exception, the value reached so far is returned: true unless a match
                // was already found. The stack trace prints only when AdLog.debug is set.
                return inBackground;
            }
        }
        return false;
    }

    /**
     * isInteractive is true while the device is awake and ready for input, which normally means
     * the screen is on.
     */
    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService("power")).isInteractive();
    }

    /**
     * Last step of the store fallbacks: any exception, not only a missing handler, is logged and
     * yields false.
     */
    public static boolean openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            AdLog.error("외부 브라우저 열기 실패 " + e.getMessage());
            return false;
        }
    }
}
