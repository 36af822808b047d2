/*
 * Stateless static helpers for formatting text, converting sizes, checking packages, showing
 * dialogs, opening links and checking install-based targeting. Every web and store opener ends in
 * open, which adds the new-task flag when needed and returns the address only if an activity
 * accepted the intent. Targeting counts installed packages from comma-separated lists by calling
 * isPackageInstalled for each entry.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/** Text, screen, package, dialog and store helpers of the SDK's views. */
final class Utils {
    private Utils() {}

    /**
     * True for null, for empty or whitespace-only text, and for the exact lowercase word null;
     * NULL or Null counts as a value.
     */
    static boolean isNull(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    static int dip(int dp) {
        // Uses the system display density, not a context's: at density 2.75, dip(6) rounds 16.5 up
        // to 17 pixels.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    static CharSequence fromHtml(String html) {
        // Null is turned into empty text before parsing.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    static String setNumDecimal(long n) {
        // Groups thousands using the default locale and drops decimals: 1234567 gives 1,234,567 in
        // an English locale.
        return new DecimalFormat("#,###").format(n);
    }

    /** The bytes in lower-case hex, two digits each: the form the web pages' query values take. */
    static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // For %x the formatter widens a byte to its unsigned value, so -1 gives ff and 10 gives
        // 0a.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Each line of the text as a bullet point. */
    static CharSequence makeBulletSpannableV2(String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // split drops trailing empty strings, so a final newline adds no bullet; each remaining
        // line is trimmed before it is appended.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            int start = sb.length();
            sb.append(lines[i].trim());
            // Each span covers one line and its newline, so every line gets its own bullet with a
            // gap of dip(6).
            if (i < lines.length - 1) sb.append("\n");
            sb.setSpan(new BulletSpan(dip(6)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the end of the stream and leaves the stream open for the caller to close.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Writes the file; a file that can't be opened throws, a failed write is only logged. */
    static void writeBytes(byte[] data, File file) throws FileNotFoundException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } catch (IOException e) {
            com.tnkfactory.ad.Logger.e("write " + file + ": " + e);
        } finally {
            // Closing is always attempted, and a failure to close is dropped.
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    // screen

    /** Width, height and orientation (1 portrait, 2 landscape) of the activity's window, or of the whole screen. */
    static int[] getActivitySize(Activity activity, boolean windowOnly) {
        int w, h;
        Rect frame = new Rect();
        // The visible frame leaves out areas covered by system bars or the keyboard. Before layout
        // the frame can be empty, so the size check falls back to the display metrics.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (windowOnly && frame.width() > 0 && frame.height() > 0) {
            w = frame.width();
            h = frame.height();
        } else {
            DisplayMetrics m = activity.getResources().getDisplayMetrics();
            w = m.widthPixels;
            h = m.heightPixels;
        }
        // A square counts as portrait: 1080 by 2400 gives {1080, 2400, ORIENTATION_PORTRAIT}.
        return new int[]{w, h, w > h ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT};
    }

    static int[] getActivitySize(Activity activity) {
        return getActivitySize(activity, false);
    }

    static int[] getScreenSize(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return new int[]{m.widthPixels, m.heightPixels, m.widthPixels > m.heightPixels ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT};
    }

    static int getOrientation(Activity activity) {
        return getActivitySize(activity)[2];
    }

    static boolean isTablet(Context context) {
        // The smallest width is the shorter side in dp and does not change with rotation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The watermark's width and height (5:2) for an ad of this size. */
    static int[] getWatermarkSize(int width, int height) {
        // Integer division: a 1080 by 1920 ad gives a 108 by 43 watermark, because 108 * 2 / 5 is
        // 43.
        int w = Math.min(width, height) / 10;
        return new int[]{w, w * 2 / 5};
    }

    static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network the capabilities are null, and the
        // answer is false.
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    // packages

    static boolean isPackageInstalled(Context context, String packageName) {
        // Blank or null names return false without asking the package manager. A package hidden
        // from this app by package visibility also counts as not installed.
        if (isNull(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static long getPackageFirstInstallTime(Context context, String packageName) {
        try {
            // Milliseconds since the epoch. Any failure, including a null or unknown name, gives
            // 0.
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    static Intent getLaunchIntent(Context context, String packageName) {
        // Null both for a null name and for a package with no launcher activity.
        return packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    // views and dialogs

    /** Colours for a control's normal and pressed states. */
    static ColorStateList getColorList(int normal, int pressed) {
        // The first state set that matches wins, so the pressed set must come before the empty
        // set, which matches every state.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal});
    }

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    static void showAlert(Context context, String message) {
        // Shows a single untitled button whose text comes from ServerConfig; with no listener,
        // pressing it only dismisses the dialog.
        showAlert(context, null, message, ServerConfig.getInstance().okText, null, null, null);
    }

    static void showAlert(Context context, String title, String message, String positive, DialogInterface.OnClickListener onPositive,
                          String negative, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positive, onPositive);
        // The title is skipped when isNull rejects it, and the negative button appears only when
        // its text is non-null.
        if (!isNull(title)) b.setTitle(title);
        if (negative != null) b.setNegativeButton(negative, onNegative);
        b.show();
    }

    /** A spinner over the activity while a request runs; null when the context has no window. */
    static Dialog showProgress(Context context) {
        // Callers can pass the null result to hideProgress unchanged.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return null;
        Dialog d = new Dialog(context);
        d.setContentView(new ProgressBar(context));
        // Back presses cannot close it, so it stays up until dismissed, as hideProgress does.
        d.setCancelable(false);
        d.show();
        return d;
    }

    static void hideProgress(Dialog dialog) {
        // Accepts null and already closed dialogs, so calling it twice does no harm.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    // web pages and stores: each returns the address it opened, or null when nothing could open it

    static String goWebPage(Context context, String url, boolean newTask) {
        // goWebPage, goCustomeUrl and goWebPageToMarket all pass the address unchanged to open and
        // behave the same.
        return open(context, url, newTask);
    }

    static String goCustomeUrl(Context context, String url, boolean newTask) {
        return open(context, url, newTask);
    }

    static String goWebPageToMarket(Context context, String url, boolean newTask) {
        return open(context, url, newTask);
    }

    static String goAndroidMarket(Context context, String appId, boolean newTask) {
        // The app id is appended unencoded to the market details link; goTStore, goOllehMarket and
        // goOzStore open this same link.
        return open(context, "market://details?id=" + appId, newTask);
    }

    static String goTStore(Context context, String appId, boolean newTask) {
        return goAndroidMarket(context, appId, newTask);
    }

    static String goOllehMarket(Context context, String appId, boolean newTask) {
        return goAndroidMarket(context, appId, newTask);
    }

    static String goOzStore(Context context, String appId, boolean newTask) {
        return goAndroidMarket(context, appId, newTask);
    }

    static void showTnkSite(Context context) {
        // Opens the site root built by AdConstants.
        open(context, AdConstants.buildUrl("/"), !(context instanceof Activity));
    }

    private static String open(Context context, String url, boolean newTask) {
        // A blank or null address returns null without starting anything.
        if (isNull(url)) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added there whatever newTask says.
        if (newTask || !(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return url;
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught: when no app handles the scheme, such as a device
            // without a store for market links, the caller gets null.
            return null;
        }
    }

    // targeting: comma-separated package lists

    static boolean checkTargeting(Context context, String notApps, String orApps1, String orApps2, String andApps, int orCount1, int orCount2) {
        // A single installed package from notApps rejects at once.
        if (countInstalled(context, notApps) > 0) return false;
        // Every entry of andApps must be installed: for a,b with only a installed, 1 < 2 rejects.
        if (!isNull(andApps) && countInstalled(context, andApps) < andApps.split(",").length) return false;
        // An orCount1 below 1 is raised to 1: for x,y,z with orCount1 2 and only x installed, 1 <
        // 2 rejects, while with orCount1 0, x alone passes.
        if (!isNull(orApps1) && countInstalled(context, orApps1) < Math.max(1, orCount1)) return false;
        // orApps2 follows the same rule. Blank lists impose no condition, so all-blank arguments
        // give true.
        return isNull(orApps2) || countInstalled(context, orApps2) >= Math.max(1, orCount2);
    }

    private static int countInstalled(Context context, String apps) {
        int n = 0;
        if (!isNull(apps)) {
            // Entries are trimmed, and a package listed twice is counted twice.
            for (String p : apps.split(",")) if (isPackageInstalled(context, p.trim())) n++;
        }
        return n;
    }
}
