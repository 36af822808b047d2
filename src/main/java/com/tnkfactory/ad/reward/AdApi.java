/*
 * Reward-ad client over BaseRewardManager's callService. Most request methods first refresh the
 * advertising id into the shared `request` object, then build a base parameter ValueObject from it
 * and pass a service name, a method name and arguments to callService. Synchronous methods cast
 * and return the service result, sometimes falling back to fixed error values. Asynchronous
 * methods go through AsyncRequest, which runs callService on the AsyncTask thread pool and hands
 * errors to callback.onError and other results to onReturn; FilteredRequest inserts a
 * ResultProcessor step (FrameAdHandler, InstalledAppCounter or an inline counter) before delivery.
 * StartFlowThread and AdFlowThread lock this instance while they rewrite campaignId and report,
 * then record the outcome through PaymentResultCallback.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkCode;
import com.tnkfactory.ad.TnkSession;
import com.tnkfactory.framework.vo.ValueObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Every service call goes through the inherited callService, and the inherited `config` decides in
 * AsyncRequest.invoke whether an asynchronous call is sent at all. The inherited `request` is
 * mutable state shared by all methods and by the inner threads.
 */
class AdApi extends BaseRewardManager {

    AdApi(RewardRequest request, ServiceConfig config, boolean enabled) {
        super(request, config, enabled);
    }

    /**
     * Refreshes request.campaignId from the platform advertising id and returns it. The id has its
     * hyphens removed and is lowercased, so "38400000-8CF0-11BD" becomes "384000008cf011bd". If
     * getInfo returns null, the current campaignId comes back unchanged and adidLimit is not
     * touched. A null id is stored as an empty string.
     */
    public String fetchAdvertisingId(Context context, RewardRequest request) {
        try {
            AdvertisingIdInfo info = AdIdProvider.getInfo(context);

            if (info == null) {
                return request.campaignId;
            }

            String ai = info.getId();

            if (ai != null) {
                request.campaignId = ai.replaceAll("-", "").toLowerCase();

                // The changed flag is set only when an id was stored before and differs from the
                // new one. The first id ever seen is saved without setting the flag.
                if (TrackingUtils.getStoredAdId(context) != null) {
                    if (!TrackingUtils.getStoredAdId(context).equals(request.campaignId)) {
                        TrackingUtils.setAdIdChanged(context, true);
                    }
                }
                TrackingUtils.saveAdId(context, request.campaignId);
            } else {
                request.campaignId = "";
            }
            // adidLimit is updated only on this path, where info was non-null and nothing threw.
            boolean limited = info.isLimited();
            request.adidLimit = limited;

        } catch (Exception e) {
            // On any failure the last stored id is used instead. That id can be null, and callers
            // such as getOfferList then throw "no adid".
            Logger.e("GAID " + context.getPackageName() + ": " + e.getMessage());

            request.errorMessage = e.getMessage();
            request.campaignId = TrackingUtils.getStoredAdId(context);
        }

        return request.campaignId;
    }

    /** The user's point request: the base request of the session, with a fresh advertising id. */
    ValueObject getPointInfo(Context context) {
        // The id is fetched first so that campaignId is current before buildBaseRequest runs on
        // the same request object.
        fetchAdvertisingId(context, request);
        return request.buildBaseRequest(context);
    }

    /**
     * Reads the platform info directly without writing anything into `request`. The IOException
     * goes to the caller.
     */
    public AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws IOException {
        return AdIdProvider.getInfo(context);
    }

    /**
     * The key stored here as networkCode is sent as the last argument of the COUNT and OFFER_COUNT
     * calls.
     */
    void setSessionKey(String key) {
        request.networkCode = key;
    }

    /**
     * Synchronous variant of requestUserInfo: InstalledAppCounter runs on the caller's thread and
     * may make one more service call per row. Any exception gives {0, 0}; otherwise the result is
     * {installedCount, installedPoint}.
     */
    int[] getInstalledPoints(Context context) {
        fetchAdvertisingId(context, request);
        try {
            ValueObject valueObject = (ValueObject) callService(
                    AdConstants.getName(AdConstants.POINT_MODULE),
                    AdConstants.getName(AdConstants.LIST_AD),
                    new Object[]{request.buildBaseRequest(context)});
            return (int[]) new InstalledAppCounter().process(context, valueObject);
        } catch (Exception e) {
        }
        return new int[]{0, 0};
    }

    /**
     * Returns -1 when the service hands back a Throwable or anything fails. A null or non-Integer
     * result also ends at -1, because the unboxing or cast throws inside the try.
     */
    int getPointValue(Context context) {
        fetchAdvertisingId(context, request);
        int pointValue = -1;

        try {
            Object result = callService(
                    AdConstants.getName(AdConstants.REWARD_MODULE),
                    AdConstants.getName(AdConstants.POINT_VALUE),
                    new Object[0]);

            if (result instanceof Throwable) {
                return -1;
            }

            pointValue = (Integer) result;

        } catch (Throwable t) {
        }

        return pointValue;
    }

    /**
     * A failure returns 0, which the caller cannot tell apart from a real count of zero.
     */
    int queryCount(Context context, String offerCategory) {
        fetchAdvertisingId(context, request);
        try {
            Object result = callService(AdConstants.getName(AdConstants.REWARD_MODULE),
                    AdConstants.getName(AdConstants.COUNT),
                    new Object[] { offerCategory, request.networkCode });

            if (result instanceof Throwable) {
                return 0;
            }

            int count = (Integer) result;
            return count;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * On failure returns {0, -1}. On success the array comes from the service unchanged.
     */
    long[] queryLongValues(Context context, int tabIndex, String offerCategory) {
        fetchAdvertisingId(context, request);

        long[] errorResult = new long[] { 0, -1 };

        try {
            Object result = callService(AdConstants.getName(AdConstants.REWARD_MODULE),
                    AdConstants.getName(AdConstants.OFFER_COUNT),
                    new Object[] {
                            tabIndex,
                            offerCategory,
                            request.networkCode
                    });

            if (result instanceof Throwable) {
                return errorResult;
            }

            long[] qResult = (long[]) result;
            return qResult;
        } catch (Throwable t) {
            return errorResult;
        }
    }

    /**
     * The id check runs before any DEFAULT_ADID substitution, so a device with no id at all is
     * rejected even when tracking is unavailable. Note that `flag` is sent as img_type and
     * `imageType` as ad_type.
     */
    ValueObject getOfferList(Context context, int imageType, int flag, int offset, int pageSize) {
        String advertisingId = fetchAdvertisingId(context, request);

        if (Utils.isNull(advertisingId)) {
            throw new NullPointerException("no adid");
        }

        // The substitution stays in request.campaignId until the next fetchAdvertisingId
        // overwrites it.
        if (!TrackingUtils.isTrackingAvailable(context)) {
            request.campaignId = AdConstants.DEFAULT_ADID;
        }

        ValueObject base = request.buildBaseRequest(context);

        base.set("img_type", flag);
        base.set("ad_type", imageType);

        // The service and method names are literal strings here and are not looked up through
        // AdConstants.getName. offset and pageSize follow the base request positionally.
        ValueObject list = (ValueObject) callService("ad.p2",
                "getOfferListV2",
                new Object[] { base, offset, pageSize });
        return list;
    }

    /**
     * Uses the same id guard as getOfferList but never substitutes DEFAULT_ADID. ic_type is always
     * sent as 0.
     */
    ValueObject getAdListByType(Context context, int adListType, int flag) {
        String advertisingId = fetchAdvertisingId(context, request);

        if (Utils.isNull(advertisingId)) {
            throw new NullPointerException("no adid");
        }

        ValueObject base = request.buildBaseRequest(context);

        base.set("ad_list_type", adListType);
        base.set("ic_type", 0);
        base.set("img_type", flag);

        ValueObject list = (ValueObject) callService(AdConstants.getName(AdConstants.AD_MODULE),
                AdConstants.getName(AdConstants.AD_LIST_BY_TYPE),
                new Object[] { base });
        return list;
    }

    /**
     * Does not refresh the id and builds no base request; the caller's ValueObject is the only
     * argument.
     */
    public ValueObject getProductTotalPoint(ValueObject productList) {
        ValueObject list = (ValueObject) callService("ad.pr",
                "getProductTotalPoint",
                new Object[] { productList });
        return list;
    }

    /**
     * The external-market package string is built before the base request, and both go in the
     * argument list ahead of the offer and point values. Service exceptions propagate to the
     * caller.
     */
    ValueObject requestInstall(Context context,
            long offerId, int pointUnit, int pointAmount, String tag) {
        fetchAdvertisingId(context, request);
        String pkgs = request.buildAllExtMarket();
        ValueObject paramBase = request.buildBaseRequest(context);
        return (ValueObject) callService(AdConstants.getName(AdConstants.POINT_MODULE),
                AdConstants.getName(AdConstants.INSTALL),
                new Object[] {
                        paramBase,
                        offerId,
                        pkgs,
                        pointUnit,
                        pointAmount,
                        tag
                });
    }

    /**
     * The argument order differs from requestAppAction: offerId and imageType come before the base
     * request.
     */
    ValueObject requestAppInfo(Context context, long offerId, int imageType) {
        fetchAdvertisingId(context, request);
        ValueObject vo = (ValueObject) callService(AdConstants.getName(AdConstants.AD_MODULE),
                AdConstants.getName(AdConstants.APP_INFO),
                new Object[] {
                        offerId,
                        imageType,
                        request.buildBaseRequest(context)
                });

        return vo;
    }

    /**
     * Returns the raw service result cast to ValueObject. A failure in callService propagates.
     */
    ValueObject requestAppAction(Context context, long rewardAdId, int pointUnit, int pointAmount) {
        fetchAdvertisingId(context, request);
        ValueObject vo = (ValueObject) callService(AdConstants.getName(AdConstants.AD_MODULE),
                AdConstants.getName(AdConstants.APP_ACTION),
                new Object[] {
                        request.buildBaseRequest(context),
                        rewardAdId,
                        pointUnit,
                        pointAmount
                });

        return vo;
    }

    /**
     * Same arguments as requestAppAction, with the extra string and totalCpc appended at the end.
     */
    ValueObject requestActionLog(Context context,
            long rewardAdId, int pointUnit, int pointAmount, String extra, int totalCpc) {
        fetchAdvertisingId(context, request);
        ValueObject vo = (ValueObject) callService(AdConstants.getName(AdConstants.AD_MODULE),
                AdConstants.getName(AdConstants.ACTION_LOG),
                new Object[] {
                        request.buildBaseRequest(context),
                        rewardAdId,
                        pointUnit,
                        pointAmount,
                        extra,
                        totalCpc
                });
        return vo;
    }

    /**
     * Sent to AD_MODULE with the base request last. InstalledAppCounter sends REWARD_STATUS to
     * POINT_MODULE with the base request first.
     */
    ValueObject requestRewardStatus(Context context, long rewardAdId, long imprKey) {
        fetchAdvertisingId(context, request);
        ValueObject vo = (ValueObject) callService(AdConstants.getName(AdConstants.AD_MODULE),
                AdConstants.getName(AdConstants.REWARD_STATUS),
                new Object[] {
                        rewardAdId,
                        imprKey,
                        request.buildBaseRequest(context)
                });
        return vo;
    }

    /**
     * Argument order is base request first, then the reward ad id.
     */
    ValueObject requestProductInfo(Context context, long rewardAdId) {
        fetchAdvertisingId(context, request);
        ValueObject vo = (ValueObject) callService(AdConstants.getName(AdConstants.POINT_MODULE),
                AdConstants.getName(AdConstants.PRODUCT_INFO),
                new Object[] {
                        request.buildBaseRequest(context),
                        rewardAdId
                });
        return vo;
    }

    /**
     * Needs no context and does not refresh the advertising id. The result is cast straight to
     * byte[].
     */
    byte[] requestImageData(long imgKey) {
        return (byte[]) callService(AdConstants.getName(AdConstants.POINT_MODULE),
                AdConstants.getName(AdConstants.IMAGE_DATA),
                new Object[] {
                        imgKey
                });
    }

    /**
     * Same id guard and DEFAULT_ADID substitution as getOfferList, but sent to AD_MODULE LIST_AD
     * with no paging. Here adType goes to ad_type and imgType to img_type.
     */
    ValueObject requestAdList(Context context, int adType, int imgType) {
        String advertisingId = fetchAdvertisingId(context, request);

        if (Utils.isNull(advertisingId)) {
            throw new NullPointerException("no adid");
        }

        if (!TrackingUtils.isTrackingAvailable(context)) {
            request.campaignId = AdConstants.DEFAULT_ADID;
        }

        ValueObject base = request.buildBaseRequest(context);

        base.set("img_type", imgType);
        base.set("ad_type", adType);

        ValueObject vo = (ValueObject) callService(AdConstants.getName(AdConstants.AD_MODULE),
                AdConstants.getName(AdConstants.LIST_AD),
                new Object[] { base });

        return vo;
    }

    /**
     * Unlike most methods here, this does not refresh the advertising id, so the base request
     * carries whatever campaignId was last stored. networkId and deviceId are forwarded as given.
     */
    ValueObject requestOfferPage(Context context, int offerPage,
            int firstImpMro, String networkId, int adType, int imageType, String deviceId) {
        ValueObject baseRequest = request.buildBaseRequest(context);

        baseRequest.set("img_type", imageType);
        baseRequest.set("ad_type", adType);

        ValueObject vo = (ValueObject) callService(AdConstants.getName(AdConstants.OFFER_MODULE),
                AdConstants.getName(AdConstants.OFFER_PAGE),
                new Object[] {
                        baseRequest,
                        offerPage,
                        firstImpMro,
                        networkId,
                        deviceId
                });

        return vo;
    }

    /**
     * The two dates go into the base request rather than the argument list. The literal "ad.p2"
     * service receives ids and points first and the base request last.
     */
    ValueObject requestAttendPay(Context context,
            long rewardAdId, long imprKey, int pointAmount, long instDt, long attndDt) {
        fetchAdvertisingId(context, request);

        ValueObject base = request.buildBaseRequest(context);
        base.set("inst_dt", instDt);
        base.set("attnd_dt", attndDt);

        ValueObject vo = (ValueObject) callService("ad.p2",
                "requestPayForAttend",
                new Object[] {
                        rewardAdId,
                        imprKey,
                        pointAmount,
                        base
                });

        return vo;
    }

    /**
     * Runs only when request.doTrace is set. The thread is fire-and-forget and only logs failures,
     * so the caller gets no result.
     */
    void requestTabReport(Context context, String installKey) {
        if (request.doTrace) {
            new TabReportThread(context, installKey).start();
        }
    }

    /**
     * passQueue goes to BaseAsyncTask unchanged. The callback later receives the same long[] that
     * queryLongValues returns synchronously, or an error.
     */
    void requestOfferCount(Context context, int tabIdx, String offerCategory,
            ServiceCallback callback, boolean passQueue) {
        new AsyncRequest(context, passQueue, callback).invoke(
                AdConstants.getName(AdConstants.REWARD_MODULE),
                AdConstants.getName(AdConstants.OFFER_COUNT),
                new Object[] {
                        tabIdx,
                        offerCategory,
                        request.networkCode
                });
    }

    /**
     * FrameAdHandler reduces the response to the first row that passes isTargetMatched, so the
     * callback gets a single row or null. passQueue is always false here.
     */
    void requestRegister(Context context,
            int imageType, String deviceId, ServiceCallback callback) {
        FrameAdHandler return_result = this.new FrameAdHandler();
        new FilteredRequest(context, false, return_result, callback).invoke(
                AdConstants.getName(AdConstants.EVENT_MODULE),
                AdConstants.getName(AdConstants.REGISTER),
                new Object[] {
                        request.buildBaseRequest(context),
                        imageType,
                        deviceId
                });
    }

    /**
     * No callback is given, so the result is discarded. passQueue is always true.
     */
    void requestSync(Context context) {
        new AsyncRequest(context, true, null).invoke(
                AdConstants.getName(AdConstants.REWARD_MODULE),
                AdConstants.getName(AdConstants.SYNC_REWARD),
                new Object[0]);
    }

    void setDebugLevel(int level) {
        request.setCoppa(level);
    }

    /**
     * The id is refreshed but not passed to the service, and the result is ignored. Exceptions
     * from callService propagate to the caller.
     */
    void requestEventLog(Context context,
            long rewardAdId, int adActTimes, int pointUnit, int pointAmount, String eventType) {
        fetchAdvertisingId(context, request);
        callService(AdConstants.getName(AdConstants.EVENT_MODULE),
                AdConstants.getName(AdConstants.EVENT_LOG),
                new Object[] {
                        rewardAdId,
                        adActTimes,
                        pointUnit,
                        pointAmount,
                        eventType
                });
    }

    /**
     * Same pattern as requestEventLog, sent to LOG_MODULE, with the result ignored and exceptions
     * propagating.
     */
    void requestEventLogDetail(Context context,
            long impKey, int rewardAdId, int adActTimes, int pointAmount,
            String referrer, String trackingCode, int completions) {
        fetchAdvertisingId(context, request);
        callService(AdConstants.getName(AdConstants.LOG_MODULE),
                AdConstants.getName(AdConstants.EVENT_DETAIL),
                new Object[] {
                        impKey,
                        rewardAdId,
                        adActTimes,
                        pointAmount,
                        referrer,
                        trackingCode,
                        completions
                });
    }

    /**
     * Asynchronous counterpart of queryCount, with the same arguments.
     */
    void requestPointBalance(Context context, String offerCategory,
            ServiceCallback callback, boolean passQueue) {
        new AsyncRequest(context, passQueue, callback).invoke(
                AdConstants.getName(AdConstants.REWARD_MODULE),
                AdConstants.getName(AdConstants.COUNT),
                new Object[] {
                        offerCategory,
                        request.networkCode
                });
    }

    void requestRewardList(Context context, ServiceCallback callback, boolean passQueue) {
        new AsyncRequest(context, passQueue, callback).invoke(
                AdConstants.getName(AdConstants.POINT_MODULE),
                AdConstants.getName(AdConstants.REWARD_LIST),
                new Object[0]);
    }

    void requestInstallList(Context context, ServiceCallback callback, boolean passQueue) {
        new AsyncRequest(context, passQueue, callback).invoke(
                AdConstants.getName(AdConstants.APP_MODULE),
                AdConstants.getName(AdConstants.INSTALL_LIST),
                new Object[0]);
    }

    /**
     * Counts a row when it already has a tracking value, or when its package is not installed and
     * it is not tracked under unit 0. For example, with rows worth 100, 50 and 30 points where the
     * first is tracked, the second is installed and untracked, and the third is neither installed
     * nor tracked, the result is {2, 130}.
     */
    void requestInstalledCount(Context context, ServiceCallback callback, boolean passQueue) {
        ResultProcessor return_result = new ResultProcessor() {
            @Override
            public Object process(Context context, Object result) {
                int installedCount = 0;
                int installedPoint = 0;

                // A Throwable result yields {0, 0}, so the callback receives counts instead of the
                // error object.
                if (!(result instanceof Throwable)) {
                    ValueObject valueObject = (ValueObject) result;
                    for (int i = 0; i < valueObject.size(); i++) {
                        long adid = valueObject.getLong(i, "app_id");
                        String pkg = valueObject.getString(i, "app_pkg");

                        String advertId = TrackingUtils.getTrackingValue(context, adid);
                        int amount = valueObject.getInt(i, "pnt_amt");

                        if (advertId != null) {
                            installedCount++;
                            installedPoint += amount;
                        } else {
                            if (!Utils.isPackageInstalled(context, pkg) &&
                                    !TrackingUtils.isTracked(context, String.valueOf(adid), 0)) {
                                installedCount++;
                                installedPoint += amount;
                            }
                        }
                    }
                }
                int[] rv = { installedCount, installedPoint };
                return rv;
            }
        };
        new FilteredRequest(context, passQueue, return_result, callback).invoke(
                AdConstants.getName(AdConstants.AD_MODULE),
                AdConstants.getName(AdConstants.LIST_AD),
                new Object[] { request.buildBaseRequest(context) });
    }

    /**
     * adId fills the overrideOfferKey slot and overrideAdId is null. A non-null adId therefore
     * makes the thread wait ten seconds and send it as override_app_id, while the id itself is
     * freshly fetched.
     */
    void startAdFlow(Context context, String offerId, String adId) {
        new AdFlowThread(context, offerId, adId, null).start();
    }

    /**
     * Generic asynchronous entry point. It is still subject to config.isBlocked and to the
     * advertising-id guard in runRequest.
     */
    public void invokeAsync(Context context, boolean passQueue, ServiceCallback callback,
            String service, String method, Object[] params) {
        new AsyncRequest(context, passQueue, callback).invoke(service, method, params);
    }

    void setDisplayMode(int displayMode) {
        request.setGdpr(displayMode);
    }

    void setAppKey(String appKey) {
        request.setUserCategory(appKey);
    }

    void setUserKey(String userKey) {
        request.setUserSex(userKey);
    }

    void setPrefIndex(int prefIndex) {
        request.setUserBirth(prefIndex);
    }

    void setPrefString(String prefString) {
        request.setUserCategoryExt(prefString);
    }

    /**
     * The dialog result is ignored: whatever onResult receives, the start flow begins. offerKey
     * becomes the override key, so a non-null key adds the ten-second delay.
     */
    void startRewardFlow(final Context context, final String offerKey) {
        OfferDialog.show(context, new OfferDialog.DialogListener() {
            @Override
            public void onResult(int res) {
                new StartFlowThread(context, offerKey, null).start();
            }
        });
    }

    /**
     * Asynchronous counterpart of getPointValue. A Throwable or an Integer reaches the callback.
     */
    void refreshPoint(Context context, ServiceCallback callback, boolean passQueue) {
        new AsyncRequest(context, passQueue, callback).invoke(
                AdConstants.getName(AdConstants.REWARD_MODULE),
                AdConstants.getName(AdConstants.POINT_VALUE),
                new Object[0]);
    }

    /**
     * The callback receives the {count, points} array from InstalledAppCounter. Per-row status
     * calls happen on the worker thread before delivery.
     */
    void requestUserInfo(Context context, ServiceCallback callback, boolean passQueue) {
        InstalledAppCounter return_result = this.new InstalledAppCounter();
        new FilteredRequest(context, passQueue, return_result, callback).invoke(
                AdConstants.getName(AdConstants.POINT_MODULE),
                AdConstants.getName(AdConstants.LIST_AD),
                new Object[] { request.buildBaseRequest(context) });
    }

    // 설치 여부 조건과 설치 앱 타게팅 조건을 확인
    private boolean isTargetMatched(Context context, ValueObject row) {
        // no_inst defaults to "N", so rows without it are never excluded here. Missing ia_or1_cnt
        // or ia_or2_cnt are passed to checkTargeting as 0.
        if ("Y".equals(row.getString("no_inst", "N"))
                && Utils.isPackageInstalled(context, row.getString("app_pkg"))) {
            return false;
        }
        return Utils.checkTargeting(context, row.getString("inst_apps_not"), row.getString("inst_apps_or1"),
                row.getString("inst_apps_or2"), row.getString("inst_apps_and"), row.getInt("ia_or1_cnt", 0),
                row.getInt("ia_or2_cnt", 0));
    }

    /**
     * 아직 기록되지 않은 경우에만 start 요청을 보내고,
     * 이미 기록된 경우에는 필요하면 설치 보고를 다시 보냄
     */
    private class StartFlowThread extends Thread {
        /**
         * offerKey and adId are held as overrides: a null key means no delay and no
         * override_app_id, and an empty or null adId means a fresh id is fetched.
         */
        private Context context;
        private String overrideOfferKey;
        private String overrideAdId;

        public StartFlowThread(Context context, String offerKey, String adId) {
            super();
            this.context = context;
            this.overrideOfferKey = offerKey;
            this.overrideAdId = adId;
        }

        /**
         * With an override key the thread sleeps ten seconds first. An interrupted sleep is
         * swallowed and processing goes on at once.
         */
        private void processStart() {
            if (overrideOfferKey != null) {
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                }
            }

            // StartFlowThread and AdFlowThread both lock this AdApi instance, so their writes to
            // request.campaignId and the report that follows do not interleave.
            synchronized (AdApi.this) {
                if (Utils.isNull(overrideAdId)) {
                    fetchAdvertisingId(context, request);
                } else {
                    request.campaignId = overrideAdId;
                }

                // The tracked check is repeated inside the lock because run() checked before the
                // sleep, and another thread may have recorded unit 1 in the meantime.
                if (!TrackingUtils.isTracked(context, request.appId, 1)) {
                    try {
                        ValueObject baseRequest = request.buildRequestWithTracking(context);
                        Map<String, Object> extra = null;

                        if (overrideOfferKey != null) {
                            extra = new HashMap<>();
                            extra.put("override_app_id", overrideOfferKey);
                        }
                        Object result = callService(AdConstants.getName(AdConstants.APP_MODULE),
                                AdConstants.getName(AdConstants.START_FLOW),
                                new Object[] { baseRequest },
                                extra);

                        // Unit 1 with extra "__tnk_start_" is what PaymentResultCallback saves on
                        // an accepted code. onReturn is called directly on this thread, not
                        // through an AsyncTask.
                        PaymentResultCallback callback =
                                new PaymentResultCallback(request.appId,
                                        1, "__tnk_start_");
                        callback.onReturn(context, result);
                    } catch (Exception e) {
                        Logger.e("RPFS " + e);
                    }
                }
            }
        }

        // 설치 보고를 다시 전송
        private void processRetry() {
            // Runs without the instance lock and ignores the service result. Failures are only
            // logged.
            fetchAdvertisingId(context, request);

            try {
                ValueObject baseRequest = request.buildFullRequest(context);
                callService(AdConstants.getName(AdConstants.TAB_MODULE),
                        AdConstants.getName(AdConstants.INSTALL_REPORT),
                        new Object[] { baseRequest });
            } catch (Exception e) {
                Logger.e("RTR " + e);
            }
        }

        @Override
        public void run() {
            // Tracking storage is initialised before the first isTracked call.
            TrackingUtils.initTracking(context);

            // Once unit 1 is recorded, the start request is never sent again. The install report
            // is resent only when both doTrace and shouldRetry hold.
            if (TrackingUtils.isTracked(context, request.appId, 1)) {
                if (request.doTrace) {
                    if (TrackingUtils.shouldRetry(context)) {
                        processRetry();
                    }
                }
                return;
            }

            processStart();
        }
    }

    /**
     * Sends the tab report for requestTabReport; the name passed in is that method's installKey.
     */
    private class TabReportThread extends Thread {
        private Context context;
        private String tabName;

        public TabReportThread(Context context, String tabName) {
            super();
            this.context = context;
            this.tabName = tabName;
        }

        @Override
        public void run() {
            // The id is refreshed on this background thread. Failures, including those from
            // building the request, are caught and logged.
            fetchAdvertisingId(context, request);
            try {
                callService(AdConstants.getName(AdConstants.TAB_MODULE),
                        AdConstants.getName(AdConstants.TAB_REPORT),
                        new Object[] { request.buildBaseRequest(context), tabName });
            } catch (Exception e) {
                Logger.e("TBTR " + e);
            }
        }
    }

    /**
     * 아직 기록되지 않은 경우에만 광고 진입을 보고
     */
    private class AdFlowThread extends Thread {
        /**
         * offerKey selects which stored click time gates the flow. The override fields work as in
         * StartFlowThread.
         */
        private Context context;
        private String offerKey;
        private String overrideOfferKey;
        private String overrideAdId;

        public AdFlowThread(Context context, String offerKey, String overrideOfferKey,
                String overrideAdId) {
            super();
            this.context = context;
            this.offerKey = offerKey;
            this.overrideOfferKey = overrideOfferKey;
            this.overrideAdId = overrideAdId;
        }

        private void processAdFlow() {
            // Same ten-second delay rule as StartFlowThread.processStart, with interruptions
            // swallowed.
            if (overrideOfferKey != null) {
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                }
            }

            synchronized (AdApi.this) {
                if (Utils.isNull(overrideAdId)) {
                    fetchAdvertisingId(context, request);
                } else {
                    request.campaignId = overrideAdId;
                }

                // The click time is checked again under the lock, since run() checked it before
                // the sleep.
                if (TrackingUtils.getLastClickTime(context, offerKey) <= 0) {
                    try {
                        ValueObject baseRequest = request.buildBaseRequest(context);
                        // Referral data from TrackingUtils is added to the base request. tnk_sid
                        // is set only when a sid exists.
                        baseRequest.set("tnk_ref", TrackingUtils.getRefCode(context));
                        baseRequest.set("have_ref", TrackingUtils.hasRef(context));
                        String sid = TrackingUtils.getSid(context);
                        if (sid != null) {
                            baseRequest.set("tnk_sid", sid);
                        }
                        baseRequest.set("ref_clck_dt",
                                TrackingUtils.getClickDt(context));
                        baseRequest.set("ref_inst_dt",
                                TrackingUtils.getInstallDt(context));

                        Map<String, Object> extra = null;
                        if (overrideOfferKey != null) {
                            extra = new HashMap<>();
                            extra.put("override_app_id", overrideOfferKey);
                        }
                        Object result = callService(AdConstants.getName(AdConstants.APP_MODULE),
                                AdConstants.getName(AdConstants.AD_FLOW),
                                new Object[] { baseRequest, offerKey },
                                extra);

                        // The outcome is recorded under unit 2 with the offer key as extra, so
                        // later getLastClickTime and isTracked checks can see it.
                        PaymentResultCallback callback =
                                new PaymentResultCallback(request.appId,
                                        2, offerKey);
                        callback.onReturn(context, result);
                    } catch (Exception e) {
                        Logger.e("RPFA " + e);
                    }
                }
            }
        }

        @Override
        public void run() {
            // With no offerKey the gate is whether the app id is tracked under unit 2. With a key
            // it is whether a click time above zero is stored.
            if (offerKey == null) {
                if (TrackingUtils.isTracked(context, request.appId, 2)) {
                    return;
                }
            } else {
                if (TrackingUtils.getLastClickTime(context, offerKey) > 0) {
                    return;
                }
            }
            processAdFlow();
        }
    }

    /**
     * The constructor's `status` argument is stored as pointUnit and passed to saveTracking as the
     * unit.
     */
    private static class PaymentResultCallback extends ServiceCallback {
        private String offerKey;
        private int pointUnit;
        private String extra;

        public PaymentResultCallback(String offerKey, int status, String extra) {
            super();
            this.offerKey = offerKey;
            this.pointUnit = status;
            this.extra = extra;
        }

        @Override
        public void onReturn(Context context, Object result) {
            // A Throwable result fails this cast. In the flow threads that exception is caught and
            // logged by their own catch.
            ValueObject r = (ValueObject) result;

            if (r != null) {
                int rescode = r.getInt("ret_cd");
                Logger.d("request for payment returned. retrun code = " + rescode);

                // Only return codes 0, 2, 4 and 9 save tracking. For example, code 4 on the start
                // flow saves (appId, 1, "__tnk_start_"). Any other code skips saving but still
                // applies the user fields below.
                switch (rescode) {
                case 9:
                case 2:
                case 4:
                case 0:
                    TrackingUtils.saveTracking(context, offerKey, pointUnit, extra, null);
                    break;
                }
                // The age is applied only when it is 0 or more. The gender is applied only when
                // the key is present and is wrapped in TnkCode.
                int age = r.getInt("user_brth");
                if (age >= 0) {
                    TnkSession.setUserAge(context, age);
                }
                String gender = r.getString("user_sex");
                if (gender != null) {
                    TnkSession.setUserGender(context, new TnkCode(gender));
                }
            }
        }
    }

    /**
     * Runs on the worker thread inside FilteredRequest.runRequest, before onPostExecute delivers
     * the value. It receives raw results, including Throwables.
     */
    interface ResultProcessor {
        public Object process(Context context, Object result);
    }

    /**
     * Turns a frame-ad response into one display row, or null when nothing qualifies.
     */
    private class FrameAdHandler implements ResultProcessor {

        @Override
        public Object process(Context context, Object result) {

            // A Throwable is returned as-is so it still reaches the callback as an error. An empty
            // response gives null.
            if (result == null) {
                return null;
            }

            if (result instanceof Throwable) {
                return (Throwable) result;
            }

            ValueObject addata = (ValueObject) result;
            if (addata.size() > 0) {
                // These frame-level values are read without a row index and copied onto the chosen
                // row at the end.
                int ftype = addata.getInt("frame_id");
                int scaleType = addata.getInt("scale_factor");
                int fadInEff = addata.getInt("fad_in_eff");
                int fadOutEff = addata.getInt("fad_out_eff");
                long imageDt = addata.getLong("fimg_dt");
                String frameImage = addata.getString("fimg_url");
                String closeImage = addata.getString("cimg_url");
                // A missing logic_id counts as 1.
                int logicId = addata.getInt("logic_id", 1); // logic_id가 없으면 1
                String logicNm = addata.getString("logic_nm");
                long duration = addata.getLong("fad_nsec");
                int delay = addata.getInt("clck_dly");
                String backYn = addata.getString("fad_backyn", "Y");

                ValueObject row = null;
                // The first row passing isTargetMatched wins. If none pass, row stays null and
                // null is returned.
                for (int i = 0; i < addata.size(); i++) {
                    ValueObject t = addata.getRowAsVo(i);
                    if (isTargetMatched(context, t)) {
                        row = t;
                        break;
                    }
                }

                if (row != null && row.size() > 0) {
                    String image = row.getString("img_url");
                    long imgDt = row.getLong("img_dt");

                    String html = row.getString("html_url");
                    if (html != null) {
                        row.set("html_url", html);
                        String payload = row.getString("adv_adm");
                        String clickUrl = row.getString("sclck_url");
                        String impUrl = row.getString("sshow_url");
                        row.set("adv_adm", payload);
                        row.set("sclck_url", clickUrl);
                        row.set("sshow_url", impUrl);
                    }

                    if (image != null) {
                        // Images are loaded synchronously on this worker thread and stored in the
                        // row. The frame and close images use the frame-level fimg_dt, not the
                        // row's img_dt.
                        row.set("fad_img", ImageCache.loadCachedAndPurge(context, image, imgDt));
                    }
                    if (frameImage != null) {
                        row.set("frame_img", ImageCache.loadExternal(context, frameImage, imageDt));
                    }
                    if (closeImage != null) {
                        row.set("close_img", ImageCache.loadExternal(context, closeImage, imageDt));
                    }

                    final String videoUrl = row.getString("vdo_url");
                    if (videoUrl != null) {
                        // The video is prefetched on a separate thread that is not awaited, so the
                        // row can be returned before the download ends.
                        new Thread() {
                            @Override
                            public void run() {
                                ImageCache.loadCached(context, videoUrl, 150L);
                            }
                        }.start();
                    }

                    // The icon is handled only when info_yn is "Y" and info_id is non-zero. On a
                    // cache miss the icon is downloaded from icon_url if present, otherwise
                    // loadBitmap is used.
                    if ("Y".equals(row.getString("info_yn")) &&
                            row.getInt("info_id") != 0) {
                        long offerId = row.getLong("app_id");
                        long updId = row.getLong("updt_dt");
                        String iconUrl = row.getString("icon_url");
                        if (IconCache.getInstance()
                                .loadFreshFileBitmap(context, offerId, updId) == null) {
                            if (iconUrl != null) {
                                IconCache.getInstance()
                                        .downloadBitmap(context, offerId, iconUrl);
                            } else {
                                IconCache.getInstance().loadBitmap(context, offerId);
                            }
                        }
                    }

                    // Copying the frame-level fields onto the row gives the callback one
                    // self-contained ValueObject.
                    row.set("frame_id", ftype);
                    row.set("scale_factor", scaleType);
                    row.set("fad_in_eff", fadInEff);
                    row.set("fad_out_eff", fadOutEff);
                    row.set("fad_nsec", duration);
                    row.set("logic_id", logicId);
                    row.set("logic_nm", logicNm);
                    row.set("clck_dly", delay);
                    row.set("fad_backyn", backYn);
                }

                return row;
            }
            return null;
        }

    }

    /**
     * Counts a row only when it already has a tracking value, its actn_id is 0, its package is
     * installed, and a synchronous REWARD_STATUS call returns ret_cd 0. For example, two such rows
     * paying 200 and 0 points give {2, 200}.
     */
    private class InstalledAppCounter implements ResultProcessor {

        @Override
        public Object process(Context context, Object result) {

            int installedCount = 0;
            int installedPoint = 0;

            // A null or Throwable result gives {0, 0}, not an error.
            if (result != null && !(result instanceof Throwable)) {
                ValueObject valueObject = (ValueObject) result;
                for (int i = 0; i < valueObject.size(); i++) {
                    long adid = valueObject.getLong(i, "app_id");
                    valueObject.getString(i, "app_nm");
                    String pkg = valueObject.getString(i, "app_pkg");
                    int pointUnit = valueObject.getInt(i, "actn_id");

                    String advertId = TrackingUtils.getTrackingValue(context, adid);

                    if (advertId != null) {
                        if (pointUnit == 0
                                && Utils.isPackageInstalled(context, pkg)) {
                            try {
                                // One blocking service call is made per qualifying row, on
                                // whatever thread runs process.
                                ValueObject req = request.buildBaseRequest(context);
                                ValueObject vo = (ValueObject) callService(
                                        AdConstants.getName(AdConstants.POINT_MODULE),
                                        AdConstants.getName(AdConstants.REWARD_STATUS),
                                        new Object[] {
                                                req,
                                                adid
                                        });

                                if (vo != null && vo.size() > 0) {
                                    if (vo.getInt("ret_cd") == 0) {
                                        // Success is recorded under unit 0 with "__tnk_install_"
                                        // and the package name. The points come from pay_pnt,
                                        // defaulting to 0.
                                        TrackingUtils.saveTracking(context, String.valueOf(adid), 0,
                                                "__tnk_install_", pkg);

                                        installedCount++;
                                        installedPoint = installedPoint + vo.getInt("pay_pnt", 0);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(e.toString());
                            }
                        }
                    }
                }
            }
            int[] rv = { installedCount, installedPoint };
            return rv;
        }

    }

    /**
     * Adds a ResultProcessor step after the service call. The processor's return value, not the
     * raw result, is what onPostExecute passes to the callback.
     */
    private class FilteredRequest extends AsyncRequest {
        protected ResultProcessor processor;

        public FilteredRequest(Context context, boolean passQueue, ResultProcessor processor,
                ServiceCallback callback) {
            super(context, passQueue, callback);
            this.processor = processor;
        }

        @Override
        protected Object runRequest(Object[] params) {
            Object result = super.runRequest(params);
            if (processor != null) {
                result = processor.process(context, result);
            }
            return result;
        }
    }

    /**
     * Runs a single callService on a background thread and reports to a ServiceCallback on the
     * main thread.
     */
    private class AsyncRequest extends BaseAsyncTask<Object, Void, Object> {
        protected ServiceCallback callback;
        private long wait;

        public AsyncRequest(Context context, boolean passQueue, ServiceCallback callback) {
            super(context, passQueue);
            this.callback = callback;
            // wait starts at 0 and nothing in this class changes it, so the sleep in runRequest
            // only happens if a subclass sets it.
            this.wait = 0;
        }

        @Override
        protected Object runRequest(Object[] params) {
            Object result = null;

            // The id is refreshed on the worker thread. When Utils.isNull rejects it, the
            // exception is returned rather than thrown, so it reaches onPostExecute as the result.
            String advertisingId = fetchAdvertisingId(context, request);

            if (Utils.isNull(advertisingId)) {
                return new NullPointerException("no adid");
            }

            try {
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                // params holds [service, method, argument array] from invoke. A non-array third
                // element is wrapped as a single argument.
                Object exParam = params[2];
                Object[] serviceParam = (exParam instanceof Object[]) ? (Object[]) exParam
                        : new Object[] { exParam };
                result = callService(String.valueOf(params[0]), String.valueOf(params[1]),
                        serviceParam);
            } catch (Throwable e) {
                result = e;
            }
            return result;
        }

        @SuppressLint("InlinedApi")
        public void invoke(String service, String method, Object[] params) {
            // A blocked service or method returns without running, so the callback is never
            // called.
            if (config.isBlocked(service, method)) {
                return;
            }
            // The thread-pool executor lets several requests run in parallel instead of queueing
            // on AsyncTask's default serial executor.
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, service, method, params);
        }

        @Override
        protected void onPostExecute(Object ret) {
            // isError from BaseAsyncTask picks the branch, and an error result is cast to
            // Throwable for onError. Exceptions thrown by the callback are caught and logged so
            // they do not escape onPostExecute on the main thread.
            super.onPostExecute(ret);
            if (isError(ret)) {
                if (callback != null) {
                    try {
                        callback.onError(context, (Throwable) ret);
                    } catch (Throwable e) {
                        Logger.e(callback.getClass().getName() + " : Unexpected error at onError() "
                                + e.toString());
                    }
                }
            } else {
                if (callback != null) {
                    try {
                        callback.onReturn(context, ret);
                    } catch (Throwable e) {
                        Logger.e(callback.getClass().getName() +
                                " : Unexpected error at onReturn() " + e.toString());
                    }
                }
            }
        }

    }

}
