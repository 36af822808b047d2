/*
 * Holds process-wide static settings for an ad SDK: the application context, a cache directory, a
 * debug flag, a ready state, an initialized flag and a lazily built downloader. init should run
 * before getCacheDir is called without a directory, because the fallback reads the stored context.
 * Every member is static, so all callers share one set of values.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.component.yd.shy.shy.shy_2;
import com.bytedance.sdk.component.yd.shy.ub;

import java.io.File;
import java.util.concurrent.TimeUnit;

public abstract class SdkRuntime {
    public static boolean sDebug;
    private static Context sContext;
    private static String sCacheDir;
    private static ub sDownloader = null;
    /**
     * State starts at 1, and markReady moves it to 2; no shown method sets it back.
     */
    private static int sState = 1;
    private static boolean sInitialized = false;

    public static void init(Context context, String cacheDir) {
        sContext = context;
        sCacheDir = cacheDir;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void markReady() {
        sState = 2;
    }

    public static int getState() {
        return sState;
    }

    /**
     * When init was given a null or empty directory, falls back to a ttad_dir folder under the
     * context's files directory, creating it if needed, and caches that path in sCacheDir. If the
     * lookup throws, for example because init never ran and sContext is null, the trace is printed
     * and the earlier null or empty value is returned.
     */
    public static String getCacheDir() {
        if (TextUtils.isEmpty(sCacheDir)) {
            try {
                File cache = new File(sContext.getFilesDir(), "ttad_dir");
                if (!cache.exists()) {
                    cache.mkdirs();
                }
                sCacheDir = cache.getAbsolutePath();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sCacheDir;
    }

    public static ub getDownloader() {
        if (sDownloader == null) {
            ub.shy builder = new ub.shy();
            TimeUnit unit = TimeUnit.MILLISECONDS;
            // Built on first use with 10000 ms for each of the three builder timeout settings.
            // setDownloader can replace it, and setting it to null makes the next call build a
            // fresh one.
            sDownloader = shy_2.shy(builder.shy(10000L, unit).yd(10000L, unit).vve(10000L, unit));
        }
        return sDownloader;
    }

    public static void setDownloader(ub downloader) {
        sDownloader = downloader;
    }

    public static void setInitialized(boolean initialized) {
        sInitialized = initialized;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
