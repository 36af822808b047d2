/*
 * Shows an AdManView ad as a dialog over an Activity and relays the view's callbacks to a caller's
 * listener. setData must run first: it creates a quiet AdManView and binds an inner listener that
 * updates status, loading and responseData. request then checks the device and app state and asks
 * the view for an ad. A 200 success stores the JSON response and opens showDialog unless the ad is
 * manual-show. Close and click events, and the dialog's cancel and dismiss, tear it down through
 * destroy. The four notify methods deliver callbacks on the main thread.
 */
package ad.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.mmc.man.data.AdData;

import app.ads2.ErrorLogger;
import app.ads2.LinkHandler;
import app.ads2.ScreenUtil;

import org.json.JSONObject;

import logging.AdLog;

import ad.listener.AdListener2;
import ad.listener.AdTracker;

public class AdManPage {

    private static final String TAG = "MZ_";
    public Handler eventHandler = null;
    /**
     * JSON text of the last 200 success; showDialog reads bg_color from it, and destroy and error
     * callbacks reset it to empty.
     */
    public String responseData = "";
    public boolean loading = false;
    /**
     * "-1" idle or consumed, "0" set by request, "1" after any success callback, "2" after an
     * error or fail callback from the view; showDialog acts only on "1".
     */
    public String status = "-1";
    public AdData adData;
    public AdListener2 listener;
    public Dialog dialog = null;
    public Context context;
    /**
     * Orientation the Activity requested before the dialog appeared; onShow saves it and onDismiss
     * restores it.
     */
    public int oriOriention;
    /**
     * Passed to the view as its API type, to AdTracker, and to the background check in request.
     */
    public String adMode = "1";
    public AdManView adManView;
    /**
     * "1" makes an ad click tear down the whole page; any other value destroys only the view, with
     * dialogFinish false.
     */
    public String autoFinish = "1";

    /**
     * A null context is only logged and the field stays null, so setData returns early and request
     * reports fail 499. The handler uses the main looper so that listener callbacks run on the UI
     * thread.
     */
    public AdManPage(Context mContext) {
        if (mContext != null) {
            this.context = mContext;
        } else {
            Log.e(TAG, "AdManPage Context is null");
        }
        loading = false;
        adMode = "1";
        status = "-1";
        responseData = "";
        eventHandler = new Handler(Looper.getMainLooper());
    }

    public void setAutoFinish(String autoFinish) {
        this.autoFinish = autoFinish;
    }

    /**
     * Each call builds a new view and replaces the field; the previous view is not destroyed here.
     */
    public void setData(AdData data, AdListener2 listener) {
        try {
            adData = data;
            this.listener = listener;
            loading = false;
            status = "-1";

            if (context == null) {
                Log.e(TAG, "AdManPage Context is null");
                return;
            }
            responseData = "";
            adManView = new AdManView(context);
            adManView.setQuiet(true);
            adManView.setApiType(adMode);
            // The inner listener is the only place status becomes "1" or "2"; it captures data, so
            // every callback reports the ad id of the AdData given to this call.
            adManView.bindAd(data, new AdListener2() {
                @Override
                public void onAdErrorCode(Object src, String ad_id, String cause, String code, String extra) {
                    loading = false;
                    status = "2";
                    responseData = "";
                    notifyError(src, data, cause, code, extra);
                }

                @Override
                public void onAdEvent(Object src, String ad_id, String code, String arg, String extra) {
                    // The event is queued to the outer listener before any teardown below, but
                    // because notifyEvent posts it, the listener runs only after the main-thread
                    // handler picks it up.
                    notifyEvent(src, data, code, arg, extra);

                    if (code != null && !"".equals(code)) {
                        if ("close".equals(code)) {
                            destroy("onadevent close event", true);
                        }
                        if ("adclick".equals(code)) {
                            // With autoFinish off, only the view is destroyed with dialogFinish
                            // false; the dialog, status and loading are left as they are.
                            if ("1".equals(autoFinish)) {
                                destroy("onadevent click event autoFinish on", true);
                            } else {
                                destroy("onadevent click event autoFinish off", false);
                            }
                        }
                    }
                }

                @Override
                public void onAdFailCode(Object src, String ad_id, String cause, String code, String extra) {
                    loading = false;
                    status = "2";
                    // Forwards an empty extra instead of the received one, and leaves responseData
                    // unchanged.
                    notifyFail(src, data, cause, code, "");
                }

                @Override
                public void onAdSuccessCode(Object src, String ad_id, String cause, String code, String extra) {
                    // Set for every success code, but only code 200 stores the response and may
                    // open the dialog.
                    status = "1";

                    if (code != null && !"".equals(code)) {
                        // 200 : 광고 있음
                        if ("200".equals(code)) {
                            responseData = extra;
                            notifySuccess(src, data, cause, code, extra);
                            // When manual show is "1", the caller must call showDialog itself
                            // after the success callback.
                            if (!"1".equals(data.getManualShow())) {
                                try {
                                    if (context == null) {
                                        AdLog.trace("ADMANPAGE_ACTIVITY_NULL");
                                        return;
                                    }
                                    // The cast throws if the context is not an Activity; the catch
                                    // below logs it and no dialog opens.
                                    if (((Activity) context).isFinishing()) {
                                        AdLog.trace("ADMANPAGE_ACTIVITY_FINISH");
                                    } else {

                                        showDialog();
                                    }
                                } catch (Exception e) {
                                    AdLog.error("ADMANPAGE_ACTIVITY_EXCEPTION");
                                    if (AdLog.debug) {
                                        e.printStackTrace();
                                    }
                                    AdLog.warn(Log.getStackTraceString(e));
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("AdManPage.setData : "));
        }
    }

    /**
     * Builds and shows the dialog only when a view exists, no dialog is in progress and status is
     * "1"; otherwise it returns without doing anything.
     */
    public final void showDialog() {
        try {

            if (adManView != null) {
                if (!loading) {
                    if ("1".equals(status)) {
                        // The state is consumed first so that a second call cannot build a second
                        // dialog. Only destroy(…, true), a dismiss of the dialog, or an error or
                        // fail callback clears loading again.
                        loading = true;
                        status = "-1";
                        String bgColor = "";
                        // A malformed responseData is only logged, leaving bgColor empty and the
                        // background transparent.
                        if (responseData != null && !"".equals(responseData)) {
                            try {
                                JSONObject json = new JSONObject(responseData);
                                if (json.has("bg_color")) {
                                    bgColor = json.getString("bg_color");
                                }
                                if (json.has("click_url")) {
                                    json.getString("click_url");
                                }
                            } catch (Exception e) {
                                AdLog.warn("AdManPage onAdSuccessCode : " + Log.getStackTraceString(e));
                            }
                        }
                        if (adManView != null) {
                            // The view is detached from any earlier parent first, because
                            // addContentView throws for a view that already has one.
                            if (adManView.getParent() != null) {
                                ((ViewGroup) adManView.getParent()).removeView(adManView);
                            }

                            int width = 0;
                            int height = 0;
                            try {
                                float ScreenWidth = ScreenUtil.getScreenWidth(context);
                                float ScreenHeight = ScreenUtil.getScreenHeight(context);
                                // Popup type "1" sizes a 2:3 portrait box; the screen sides are
                                // swapped first, so for example 800 by 400 is treated as 400 wide
                                // and 800 tall.
                                if ("1".equals(adData.getPopupType())) {
                                    float temp = 0;
                                    if (ScreenWidth > ScreenHeight) {
                                        temp = ScreenHeight;
                                        ScreenHeight = ScreenWidth;
                                        ScreenWidth = temp;
                                    }

                                    width = LinkHandler.largestMultiple(160, ScreenWidth);
                                    height = (int) (width * 1.5);
                                    // If 1.5 times the width exceeds the screen height, the height
                                    // is derived from the screen height instead and the width
                                    // becomes two thirds of it.
                                    if (height > ScreenHeight) {
                                        height = LinkHandler.largestMultiple(240, ScreenHeight);
                                        width = (int) (height / 1.5);
                                    }
                                } else {
                                    // For example, a 400 by 500 screen has ratio 1.25, giving
                                    // height 500 and width (int) 333.3 = 333; a 400 by 800 screen
                                    // has ratio 2 and keeps its full size.
                                    if (ScreenHeight / ScreenWidth < 1.5) {
                                        height = (int) ScreenHeight;
                                        width = (int) (ScreenHeight / 1.5);
                                    } else {
                                        width = (int) ScreenWidth;
                                        height = (int) ScreenHeight;
                                    }
                                }
                            } catch (Exception e) {
                                // On failure width and height stay 0, so a popup-type dialog gets
                                // a zero-sized content view.
                                AdLog.warn("admanPage " + e);
                            }

                            if ("1".equals(adData.getPopupType())) {
                                dialog = new Dialog(context);
                                // Rounding a whole number returns it unchanged, so these equal
                                // width and height; they are treated as dp and converted to
                                // pixels.
                                int rounded_width = Integer.parseInt(String.valueOf(Math.round(width * 1.0)));
                                int rounded_height = Integer.parseInt(String.valueOf(Math.round(height * 1.0)));
                                dialog.addContentView(adManView, new ViewGroup.LayoutParams(dpToPx(context, rounded_width), dpToPx(context, rounded_height)));
                            } else {
                                dialog = new Dialog(context, 1);
                                // Other popup types let the view fill the dialog.
                                dialog.addContentView(adManView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                            // Color.parseColor throws on a value it cannot parse; the outer catch
                            // then logs it and show() is never reached.
                            if (!bgColor.isEmpty()) {
                                colorDrawable = new ColorDrawable(Color.parseColor(bgColor));
                            }
                            dialog.getWindow().setBackgroundDrawable(colorDrawable);

                            // Back or cancel only destroys the view here; Android then dismisses
                            // the dialog, and the dismiss listener resets the page state.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    if (adManView == null) {
                                        return;
                                    }
                                    adManView.destroy("dialog setOnCancelListener()", true);
                                }
                            });

                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    if (adManView != null) {
                                        adManView.requestViewability();
                                    }
                                    // The orientation is saved before portrait is forced, so that
                                    // onDismiss can put it back.
                                    oriOriention = ((Activity) context).getRequestedOrientation();
                                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            });

                            dialog.setOwnerActivity((Activity) context);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    if (adManView != null) {
                                        adManView.destroy("dialog setOnDismissListener()", true);
                                        adManView = null;
                                    }
                                    // The field is cleared only if it still points to this dialog,
                                    // so a newer dialog built before this callback runs is kept.
                                    if (AdManPage.this.dialog == dialog) {
                                        AdManPage.this.dialog = null;
                                    }
                                    loading = false;
                                    ((Activity) context).setRequestedOrientation(oriOriention);
                                }
                            });
                            dialog.show();
                        }

                    }
                }
            }
        } catch (Exception e) {
            AdLog.trace("ADMANPAGE_ACTIVITY_EXCEPTION");
            if (AdLog.debug) {
                AdLog.warn("ADMANPAGE_ACTIVITY_EXCEPTION " + e);
            }
            AdLog.warn(Log.getStackTraceString(e));
        }
    }

    /**
     * With dialogFinish true, the view, the dialog, responseData, status and loading are all
     * reset; with false, the flag is only passed to the view's own destroy.
     */
    public final void destroy(final String s, boolean dialogFinish) {
        try {
            AdLog.debug("admanpage destroy -> ".concat(s));
            if (adData != null) {
                AdLog.debug("admanpage id : " + adData.getAdId());
            }
            if (adManView != null) {
                adManView.destroy("ADMANPAGE_ONDESTROY_", dialogFinish);
            }

            if (dialogFinish) {
                adManView = null;
                if (dialog != null) {
                    // Dismissing also fires the dismiss listener, which finds adManView already
                    // null, skips a second view destroy and restores the orientation.
                    dialog.dismiss();
                }
                dialog = null;
                responseData = "";
                status = "-1";
                loading = false;
            }

        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("admanpage.destroy : "));
        }
    }

    /**
     * Each notify method posts from a short-lived thread to the main-looper handler, so the
     * listener runs on the UI thread after the caller returns; a null ad falls back to the fixed
     * id "mezzointer".
     */
    public final void notifyError(final Object src, final AdData ad_data, final String cause, final String code, final String extra) {
        AdLog.trace("ERROR_" + cause + "_" + code + "_" + extra);

        if (eventHandler == null) {
            AdLog.trace("ADMANPAGE_EVENTHANDLER_NULL");
            return;
        }

        if (listener == null) {
            AdLog.trace("ADMANPAGE_ADLISTENER_NULL");
            return;
        }

        new Thread(() -> eventHandler.post(() -> {
            // The listener is read again at delivery, since it may have been replaced after the
            // post.
            if (listener != null) {
                if (ad_data != null) {
                    listener.onAdErrorCode(src, ad_data.getAdId(), cause, code, extra);
                } else {
                    listener.onAdErrorCode(src, "mezzointer", cause, code, extra);
                }
            }
        })).start();
    }

    /**
     * Delivers fail callbacks along the same path as notifyError.
     */
    public final void notifyFail(final Object src, final AdData ad_data, final String cause, final String code, final String extra) {
        AdLog.trace("ADMANPAGE_FAIL_" + cause + " " + code);

        if (eventHandler == null) {
            AdLog.trace("ADMANPAGE_EVENTHANDLER_NULL");
            return;
        }

        if (listener == null) {
            AdLog.trace("ADMANPAGE_ADLISTENER_NULL");
            return;
        }

        new Thread(() -> eventHandler.post(() -> {
            if (listener != null) {
                if (ad_data != null) {
                    listener.onAdFailCode(src, ad_data.getAdId(), cause, code, extra);
                } else {
                    listener.onAdFailCode(src, "mezzointer", cause, code, extra);
                }
            }
        })).start();
    }

    /**
     * Delivers event callbacks along the same path as notifyError.
     */
    public final void notifyEvent(final Object src, final AdData ad_data, final String code, final String arg, final String extra) {
        AdLog.trace("E_" + code);

        if (eventHandler == null) {
            AdLog.trace("ADMANPAGE_EVENTHANDLER_NULL");
            return;
        }

        if (listener == null) {
            AdLog.trace("ADMANPAGE_ADLISTENER_NULL");
            return;
        }

        new Thread(() -> eventHandler.post(() -> {
            if (listener != null) {
                if (ad_data != null) {
                    listener.onAdEvent(src, ad_data.getAdId(), code, arg, extra);
                } else {
                    listener.onAdEvent(src, "mezzointer", code, arg, extra);
                }
            }
        })).start();
    }

    /**
     * Delivers success callbacks along the same path as notifyError.
     */
    public final void notifySuccess(final Object src, final AdData ad_data, final String cause, final String code, final String extra) {
        AdLog.trace("S_" + cause + "_" + code);

        if (eventHandler == null) {
            AdLog.trace("ADMANPAGE_EVENTHANDLER_NULL");
            return;
        }

        if (listener == null) {
            AdLog.trace("ADMANPAGE_ADLISTENER_NULL");
            return;
        }

        new Thread(() -> eventHandler.post(() -> {
            if (listener != null) {
                if (ad_data != null) {
                    listener.onAdSuccessCode(src, ad_data.getAdId(), cause, code, extra);
                } else {
                    listener.onAdSuccessCode(src, "mezzointer", cause, code, extra);
                }
            }
        })).start();
    }

    /**
     * Scales dp by the display density, so 160 dp at density 2.0 gives 320 px; any exception, such
     * as one from a null context, yields 0.
     */
    public int dpToPx(Context context, float dp) {
        try {
            Resources r = context.getResources();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        } catch (Exception e) {
            ErrorLogger.appendStackTrace(e, new StringBuilder("AdManPage.dpToPx : "));
        }
        return 0;
    }

    /**
     * The checks run in order, and the first one that fails reports through notifyFail and stops:
     * missing context or data (499), screen off (4000), app in background (5000), offline (1000)
     * and no view (499). These early failures leave status at "0".
     */
    public void request(Handler adHandler) {
        try {
            AdTracker.track(context, "ADPAGE_CALL " + AdLog.stamp(), adData, adMode, autoFinish);
            status = "0";
            if (context == null) {
                notifyFail(this, adData, "error", "499", "Context is null");
                return;
            }

            if (adData == null) {
                notifyFail(this, null, "error", "499", "adData is null");
                return;
            }

            // Any existing dialog is dismissed before the device checks, so the previous ad closes
            // even if this request then fails.
            if (dialog != null) {
                AdLog.trace("DIALOG_DISMISS");
                dialog.dismiss();
            }

            if (!LinkHandler.isScreenOn(context)) {
                AdLog.debug("AdManPage 화면 꺼짐상태");
                notifyFail(this, adData, "device_screen_off", "4000", "");
                return;
            }

            if (LinkHandler.isAppInBackground(context, adMode)) {
                notifyFail(this, adData, "app_lifecycle_back", "5000", "");
                return;
            } else {
                AdLog.debug("AdManPage app foreground");
            }

            if (!LinkHandler.isOnline(context)) {
                AdLog.debug("AdManPage app background");
                notifyFail(this, adData, "devicenetworkerror", "1000", "");
                return;
            }

            // adManView is null until setData runs, and again after destroy(…, true) or a dialog
            // dismiss, so setData must be called again before a new request after teardown.
            if (adManView == null) {
                notifyFail(this, adData, "error", "499", "adManView is null");
                return;
            }

            adManView.requestAd(adHandler);
        } catch (Exception e) {
            // Any exception is both reported as fail 499 with its stack trace and logged.
            notifyFail(this, adData, "error", "499", Log.getStackTraceString(e));
            ErrorLogger.appendStackTrace(e, new StringBuilder("AdManPage.request : "));
        }
    }
}
