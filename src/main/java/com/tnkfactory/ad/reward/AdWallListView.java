/*
 * Drives a reward ad list screen: it loads ad pages from a server on worker threads, caches them
 * per category filter key, and shows a sorted, filtered copy in a list adapter. onShown,
 * onWindowVisibilityChanged and the gate popups call loadAdList. That call stops first at an ad
 * key check, then at a privacy agreement popup, then at a close notice popup, and only then
 * fetches. Fetched pages are merged on the main looper into adListsByKey under the key captured at
 * request time. adListHandler then runs applyAdList, which rebuilds filteredAdList, updates the
 * header and wires the CPS category toggles. Item clicks go through a worker-thread advertising-id
 * check and then to either a detail view or a reward request, whose results come back through
 * WeakReference handlers.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.tnkfactory.ad.AdListType;
import com.tnkfactory.ad.AdWallActivity;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.TnkLayout;
import com.tnkfactory.ad.common.AdViewFactory;
import com.tnkfactory.ad.common.HelpDeskPopup;
import com.tnkfactory.ad.common.ListScrollListener;
import com.tnkfactory.framework.vo.ValueObject;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends PopupAdBase and is its own item click and long-click listener. The adapter receives it
 * in setListAdapter, and each click arrives with the item's adapter position stored as the view
 * tag.
 */
@SuppressLint("ViewConstructor")
public class AdWallListView extends PopupAdBase implements View.OnClickListener, View.OnLongClickListener, AbsListView.OnScrollListener {

    /**
     * Screen width and height come from Utils.getScreenSize in initLayout. They are later passed
     * to every popup and to computeLayoutSizes.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Set in initLayout from the layout's per-device, per-orientation column counts, or replaced
     * by computeLayoutSizes in popup style. showEmptyToastDelayed also uses it to find which list
     * slot to check.
     */
    protected int numColumns = 1;
    /**
     * When positive, applyAdList opens this app's detail once after the list arrives and then
     * resets it to 0, whether or not the app was found.
     */
    private long popupAppId = 0;
    protected final TnkLayout layout;
    protected final TnkAdWallLayout wallLayout;
    private final TnkAdItemLayout iconItemLayout;
    private final TnkAdItemLayout feedItemLayout;
    private final TnkAdDetailLayout detailLayout;
    protected AdListHeaderView headerView;
    /**
     * Always TnkLayout.IMAGE_NONE, set in the constructor, and passed to the non-CPS list fetch.
     */
    protected final int imageType;
    protected Activity activity = null;
    /**
     * Unfiltered lists keyed by category filter key, where "" is the all-categories list. Entries
     * are only written inside runnables posted to the main looper, so the UI thread is the only
     * writer.
     */
    protected HashMap<String, AdItemList> adListsByKey = new HashMap<>();
    /**
     * One instance is reused for the whole life of the view: updateFilteredList clears and refills
     * it, so the adapter and the point-total task always see the same object.
     */
    protected AdItemList filteredAdList = new AdItemList();
    /**
     * Page counter per filter key. It is reset to 0 by page-0 loads and advanced by loadNextPage.
     */
    protected HashMap<String, Integer> pageNumsByKey = new HashMap<>();
    protected int pageSize = 100;
    protected ImageButton searchButton;

    private boolean isWifiPopupShown = false;    // 최초 팝업 표시 여부
    private PrivacyAgreePopup wifiPopupView = null;   // 최초 팝업 View
    private boolean isClosePopupShown = false;   // 리워드 더 알아보기 팝업 표시 여부
    private PrivacyPopup closePopupView = null;   // 리워드 앱 더 알아보기 팝업 뷰

    private final boolean isPopupStyle;

    private PrivacyAgreeView filterPopupView = null;

    /**
     * Set by show() when the base orientation is not portrait. onWindowVisibilityChanged consumes
     * it once to skip a single updateAdList call.
     */
    private boolean skipNextUpdate = false;

    protected AdListType adListType = AdListType.ALL;
    protected String adKey = null;

    /**
     * Keeps the pinned-item banner from being added as a list header more than once.
     */
    private boolean isViewPagerHeaderAdded = false;



    /**
     * Default scroll callback whose onLoadMore asks for the next page of the current filter key.
     * setListener can replace it, and the replacement then also receives the scroll events
     * forwarded by the list view listener set in initLayout.
     */
    private ListScrollListener scrollListener = new ListScrollListener() {
        @Override
        public void onLoadMore() {
            loadNextPage();
        }
        @Override
        public void onScrolled(int totalItemCount) { }
        @Override
        public void onScrollStateChanged(int scrollState) { }
    };

    /**
     * Consulted only by updateAdList when no list is cached. When true, it wires the filter
     * buttons instead of starting a fresh load.
     */
    private boolean isCheckSearch = false;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view. Every message, whatever its what value, leads to applyAdList.
     */
    protected final Handler adListHandler = new AdListHandler(this);

    /**
     * Holds the view through a WeakReference, so queued messages do not keep a detached view
     * alive. Messages that arrive after collection are dropped.
     */
    protected static class AdListHandler extends Handler {
        private final WeakReference<AdWallListView> ref;

        public AdListHandler(AdWallListView listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            AdWallListView listener = ref.get();
            if (listener != null) {
                listener.applyAdList();
            }
        }
    }

    /**
     * Key of the list being shown: "" for all, or the category code set by a header toggle.
     * getCurrentAdList and getPageNum both read it.
     */
    protected String currentFilterKey = "";

    /**
     * Opens the filter popup with the current list and list type. The popup goes into the
     * container view when there is one, and otherwise is shown as a window. Both buttons remove it
     * the same way it was added and also detach it from this view. Only confirm then refilters.
     * The method needs the context to be an Activity and does nothing otherwise.
     */
    private void showFilterPopup2(int orientation) {


        if (this.context == null || !(this.context instanceof Activity)) {
            return;
        }
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        filterPopupView = new PrivacyAgreeView((Activity) context, screenWidth, screenHeight, orientation, getCurrentAdList(), adListType);

        filterPopupView.setCancelOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getContainerView() != null) {
                    getContainerView().removeView(filterPopupView);
                }
                else {
                    wm.removeView(filterPopupView);
                }
                AdWallListView.this.removeView(filterPopupView);
            }
        });

        filterPopupView.setConfirmOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContainerView() != null) {
                    getContainerView().removeView(filterPopupView);
                }
                else {
                    wm.removeView(filterPopupView);
                }
                AdWallListView.this.removeView(filterPopupView);



                // Refilters the same list object that was handed to the popup at construction.
                updateFilteredList(getCurrentAdList());

            }
        });

        if (getContainerView() != null) {
            getContainerView().addView(filterPopupView);
        }
        else if (this.context instanceof Activity) {
            filterPopupView.show((Activity) this.context);
        }
    }

    @Override
    protected void onBeforeShow(){

    }

    /**
     * Stops pending image and feature loads in the adapter once the view is hidden.
     */
    @Override
    protected void onHidden(){
        if (adapter != null) {
            adapter.cancelImageLoading();
            adapter.cancelFeatureLoading();
        }
    }

    /**
     * Takes focus so onKeyDown receives the back key, then requests page 0 through the full gate
     * sequence in loadAdList.
     */
    @Override
    protected void onShown() {

        setFocusableInTouchMode(true);
        setFocusable(true);
        requestFocus();

        loadAdList(activity, 0);

    }

    /**
     * Runs on the handler's looper after a successful fetch or cache refresh. With nothing loaded
     * for the current key, it only dismisses the progress indicator. Otherwise the order is: point
     * unit, filtered list, one-time popup app, empty-sign visibility, CPS toggle wiring, then the
     * banner header. Tracking of the list being shown happens on every call, including empty ones.
     */
    void applyAdList() {
        TrackingUtils.trackListShown(context);
        if (adListsByKey.size() == 0 || getCurrentAdList().size() <= 0) {
            dismissProgress();
            return;
        }

        // Taken from the first item only; the size check above guarantees the item exists.
        String unit = getCurrentAdList().get(0).getPointUnit();
        if (headerView != null) {
            headerView.setPointUnit(unit);
        }

        updateFilteredList(getCurrentAdList());

        // 지정된 앱을 popup 하도록 설정한다.
        if (popupAppId > 0) {

            AdItem popupItem = getCurrentAdList().findByAppId(popupAppId);
            if (popupItem != null) {
                startItemClone(popupItem);
            }
            popupAppId = 0;
        }

        updateEmptyView();

        setupFilterButtons();

        // Casts the context to Activity. The call returns early unless there are pinned items and
        // the banner has not yet been added.
        setViewPagerHeaderView((Activity) context);

        dismissProgress();
    }

    public void loadAdList() {
        loadAdList(null, 0);
    }

    private final Handler reloadHandler = new ReloadHandler(this);

    private static class ReloadHandler extends Handler {
        private final WeakReference<AdWallListView> ref;

        public ReloadHandler(AdWallListView listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            AdWallListView listener = ref.get();
            if (listener != null) {
                listener.reloadAdList();
            }
        }
    }

    /**
     * Reads the ad key again after the worker thread has run the target check, then retries page
     * 0. If the key is still null, loadAdList starts another check thread.
     */
    private void reloadAdList(){
        adKey = TrackingUtils.getAdKey(context);
        loadAdList((Activity) context, 0);
    }

    /**
     * Each early return below is resumed elsewhere. The ad key check resumes through
     * reloadHandler, the agreement popup through its confirm button, and the close notice through
     * its close button, and each of these calls loadAdList with page 0. Past the gates, the fetch
     * runs on a new thread and the merge runs on the main looper. Page 0 replaces the cached list
     * for the key, and later pages are appended to it.
     */
    public void loadAdList(final Activity activity, final int page) {


        if (adKey == null) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    ApiProvider.getInstance(context).getRewardManager().isTargetMatched(context, ApiProvider.getInstance(context).getServerConfig());
                    reloadHandler.sendEmptyMessage(0);
                }
            };
            t.start();
            return;
        }

        // orientation is read from the current configuration, so the popup matches the screen as
        // it is now.
        if (!TrackingUtils.isAgreed(context)) {
            showWifiPopup(getResources().getConfiguration().orientation);
            return;
        }


        if (!TrackingUtils.isCloseChecked(context)) {
            showClosePopup(getResources().getConfiguration().orientation);
            return;
        }


        showProgress(context);

        if (activity != null) {
            this.activity = activity;
        }

        // Captured before the thread starts, so if the user switches category during the fetch,
        // the result still lands under the key that was requested.
        final String key = currentFilterKey;
        if (page == 0) {
            pageNumsByKey.put(key, 0);
        }

        Thread t = new Thread() {
            @Override
            public void run() {

                AdItemList list = null;

                // Only CPS lists are fetched with the filter key; the other types ignore it and
                // use imageType instead.
                if (adListType == AdListType.CPS) {
                    list = AdItemList.createListWithHeader(context, adListType.getCode(), key, imageType, pageSize, page);
                }
                else {
                    list = AdItemList.createList(context, pageSize, page, adListType.getCode(), imageType);
                }

                final AdItemList loaded = list;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdItemList target = adListsByKey.get(key);
                        if (target == null) {
                            target = new AdItemList();
                            adListsByKey.put(key, target);
                        }

                        // Example: page 0 returns 100 items and the cached list holds 100; page 1
                        // adds its 100 on top, giving 200.
                        if (page == 0) {
                            target.clear();
                        }

                        if (loaded != null && loaded.size() >= 1) {

                            target.addAll(loaded);

                            // Pinned items are copied only while the cached list has none, so
                            // appending later pages does not duplicate banner entries.
                            if (target.getPinnedItems().size() == 0 && loaded.getPinnedItems().size() > 0) {
                                target.getPinnedItems().addAll(loaded.getPinnedItems());
                            }
                            // Results are applied through the handler, which runs applyAdList.
                            adListHandler.sendEmptyMessage(0);
                        }
                        else {
                            // A null or empty page never reaches applyAdList. The cached list
                            // stays as it is, progress is dismissed, and a trailing adType 99
                            // marker may be removed.
                            showEmptyToastDelayed(context);
                        }
                    }
                });
            }
        };
        t.start();
    }

    public void loadAdList(Activity activity, String key, int page) {
    }

    /**
     * The confirm button clears stored ad data through TrackingUtils and then calls refresh with
     * the stored activity; the cancel button does nothing. The method returns true so the title
     * long click counts as consumed.
     */
    protected boolean showLongClickDialog(View v) {

        String dialogBody = AdConfig.getInstance().resetMessage;

        AlertDialog.Builder b = new AlertDialog.Builder(v.getContext());
        b.setMessage(dialogBody);

        b.setPositiveButton(AdConfig.getInstance().confirmText, new AlertDialog.OnClickListener() {
            // An anonymous class cannot take constructor arguments, so withContext stores the
            // dialog view's context before the listener is registered.
            private Context context = null;
            public AlertDialog.OnClickListener withContext(Context c) {
                this.context = c;
                return this;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TrackingUtils.resetAdData(context);
                AdWallListView.this.refresh(activity);
            }
        }.withContext(v.getContext() ));

        b.setNegativeButton(AdConfig.getInstance().cancelText, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        b.show();

        return true;
    }

    /**
     * Shows the agreement popup at most once at a time, and only when the context is an Activity.
     * Cancel stores a refusal, removes the popup, sets closeReason to 3, notifies the close
     * listener, and finishes the host if it is exactly AdWallActivity. Confirm stores agreement
     * and restarts loading at page 0.
     */
    private void showWifiPopup(int orientation) {

        if (isWifiPopupShown) {
            return;
        }

        if (this.context == null || !(this.context instanceof Activity)) {
            return;
        }

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        wifiPopupView = new PrivacyAgreePopup((Activity) context, screenWidth, screenHeight, orientation);


        wifiPopupView.setCancelOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel 메세지
                TrackingUtils.setPrivacyAgreed(context, false);


                if (getContainerView() != null) {
                    getContainerView().removeView(wifiPopupView);
                }
                else {
                    // The popup was shown through the window manager when there was no container,
                    // so it has to be removed from the window manager as well.
                    wm.removeView(wifiPopupView);
                }

                wifiPopupView.removeAllViews();
                // Nulling the field and clearing the flag let onConfigurationChanged skip it and
                // let a later loadAdList show it again.
                wifiPopupView = null;
                isWifiPopupShown = false;
                closeReason = 3;
                if (listener != null) {
                    listener.onClose(3);
                }

                // The class names are compared exactly, so a subclass of AdWallActivity is not
                // finished here.
                if (context.getClass().getName().equals(AdWallActivity.class.getName())) {
                    ((Activity) context).finish();
                }
            }
        });

        wifiPopupView.setConfirmOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingUtils.setPrivacyAgreed(context, true);

                if (getContainerView() != null) {
                    getContainerView().removeView(wifiPopupView);
                }
                else {
                    wm.removeView(wifiPopupView);
                }

                wifiPopupView.removeAllViews();
                wifiPopupView = null;
                isWifiPopupShown = false;
                loadAdList((Activity) context, 0);
            }
        });

        if (getContainerView() != null) {
            getContainerView().addView(wifiPopupView);
        }
        else {
            wifiPopupView.show((Activity) context);
        }

        // The flag is set only after the popup is attached. onConfigurationChanged uses it to
        // rebuild the popup for the new orientation.
        isWifiPopupShown = true;
    }

    /**
     * Works the same way as the agreement popup but has a single close button. The button stores
     * the close-checked flag and restarts loading at page 0, so this gate is passed once per
     * stored flag.
     */
    private void showClosePopup(int orientation) {
        if (isClosePopupShown) {
            return;
        }

        if (this.context == null || !(this.context instanceof Activity)) {
            return;
        }
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        closePopupView = new PrivacyPopup((Activity) context, screenWidth, screenHeight, orientation);


        closePopupView.setCloseOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingUtils.setCloseChecked(context, true);

                if (getContainerView() != null) {
                    getContainerView().removeView(closePopupView);
                }
                else {
                    wm.removeView(closePopupView);
                }

                closePopupView.removeAllViews();
                closePopupView = null;
                isClosePopupShown = false;
                loadAdList((Activity) context, 0);
            }
        });
        if (getContainerView() != null) {
            getContainerView().addView(closePopupView);
        }
        else {
            closePopupView.show((Activity) context);
        }

        isClosePopupShown = true;
    }

    /**
     * Hands the filtered list to the adapter, then starts the point total computation off the main
     * thread.
     */
    void updateAmountAndList() {
        adapter.setItems(filteredAdList);
        setPointAmount(filteredAdList);

    }

    /**
     * Sorts the given list in place, which reorders the list cached in adListsByKey. With
     * sortByDate set, the list's own sortItems is used. Otherwise items go in descending point
     * order, and Collections.sort is stable, so equal points keep their order: 300, 100, 300
     * becomes 300, 300, 100.
     */
    protected void sortByPoint(AdItemList list) {

        // 최신순으로 정렬한다.
        if (list.sortByDate) {
            list.sortItems(list);
            return;
        }
        // 포인트 순으로 정렬한다.
        Collections.sort(list, new Comparator<AdItem>() {
            @Override
            public int compare(AdItem o1, AdItem o2) {
                if (o1.getPointAmount() > o2.getPointAmount()) {
                    return -1;
                } else if (o1.getPointAmount() == o2.getPointAmount()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Inserts an empty list for an unknown key, so it never returns null and a new key starts with
     * size 0.
     */
    protected AdItemList getCurrentAdList() {

        if (adListsByKey.get(currentFilterKey) == null) {
            adListsByKey.put(currentFilterKey, new AdItemList());
        }
        return adListsByKey.get(currentFilterKey);
    }

    /**
     * Ignores null. The replacement also goes to the adapter and receives the list view's
     * forwarded scroll events.
     */
    public void setListener(ListScrollListener listener) {

        if (listener != null) {
            scrollListener = listener;
            adapter.setListener(listener);
        }

    }


    /**
     * Like getCurrentAdList, it lazily stores 0 for a key it has not seen.
     */
    protected int getPageNum() {

        if (pageNumsByKey.get(currentFilterKey) == null) {
            pageNumsByKey.put(currentFilterKey, 0);
        }
        return pageNumsByKey.get(currentFilterKey);
    }


    public void setCheckSearch(boolean isCheckSearch) {
        this.isCheckSearch = isCheckSearch;
    }


    /**
     * Advances first, then fetches. If the current key is on page 0, page 1 is requested.
     * loadAdList does not reset the counter for pages above 0.
     */
    protected void loadNextPage() {
        pageNumsByKey.put(currentFilterKey, getPageNum() + 1);
        loadAdList(null, getPageNum());
    }

    /**
     * Only slots 0, 1 and 2 are filled: box width, box height and column count; the other slots
     * stay 0. Landscape means width greater than height. Example for a portrait phone 1080 wide:
     * width 1080 * 0.949 = 1024.92 rounds to 1025, height 1024.92 * 1.7 = 1742.36 rounds to 1742,
     * and 1 column. Note that the parameters come height first.
     */
    private int[] computeLayoutSizes(float screenHeight, float screenWidth, float scale, boolean isTablet) {
        float width;
        float height;
        int cols;
        int[] mSize = new int[20];

        if (screenWidth > screenHeight) { // landscape
            if (isTablet) {
                cols = 3;
            } else { // mobile
                cols = 2;
            }
        } else { // portrait
            if (isTablet) {
                cols = 2;
            } else { // mobile
                cols = 1;
            }
        }

        if (screenWidth > screenHeight) { // landscape
            if (isTablet) {
                width = screenWidth * 0.895f;
                height = width * 0.647f;
            } else { // mobile
                width = screenWidth * 0.825f;
                height = width * 0.667f;
            }

        } else { // portrait
            if (isTablet) {
                width = screenWidth * 0.909f;
                height = width * 1.400f;
            } else {
                width = screenWidth * 0.949f;
                height = width * 1.700f;
            }
        }

        // Adding 0.5 before the int cast rounds positive values to the nearest integer.
        mSize[0] = (int) (width + 0.5f);
        mSize[1] = (int) (height + 0.5f);
        mSize[2] = cols;

        return mSize;

    }

    /**
     * Order matters here. initLayout inflates the list view and sets numColumns, and
     * setupListLayoutListener and setListAdapter both look that list view up. The adapter is built
     * with numColumns. setId must come before setListAdapter because the wall style is stored per
     * view id.
     */
    protected AdWallListView(Activity activity, TnkLayout layout, boolean isPopupStyle, AdListType listType, int adlistId) {
        super(activity);

        errorHandler = new ErrorHandler(this);
        this.layout = layout;
        this.wallLayout = layout.adwall;
        this.iconItemLayout = wallLayout.itemIcon;
        this.feedItemLayout = wallLayout.itemFeed;
        this.detailLayout = wallLayout.detail;
        this.imageType = TnkLayout.IMAGE_NONE;
        this.isPopupStyle = isPopupStyle;
        adListType = listType;
        setId(adlistId);
        initLayout(activity);
        setupListLayoutListener();
        setListAdapter(activity);
    }

    private final Handler errorHandler;

    /**
     * Routes failed reward requests back to the handler's looper through a weak reference, in the
     * same way as the other handlers.
     */
    private static class ErrorHandler extends Handler {
        private final WeakReference<AdWallListView> ref;

        public ErrorHandler(AdWallListView listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            AdWallListView listener = ref.get();
            if (listener!=null) {
                listener.showErrorToast(msg);
            }
        }
    }

    /**
     * Reads the item that startAdItemRequest stored under "aditem". Its error message is shown as
     * a long toast only when one is set, and the adapter is refreshed in either case.
     */
    private void showErrorToast(Message msg) {

        dismissProgress();

        AdItem item = null;

        if (msg.getData() != null) {
            item = msg.getData().getParcelable("aditem");

        }

        if (item != null) {
            String errorMsg = item.getErrorMessage();

            if (errorMsg != null) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
        adapter.refreshItems();
    }


    private final Handler detailHandler = new DetailHandler(this);

    private static class DetailHandler extends Handler {
        private final WeakReference<AdWallListView> ref;

        public DetailHandler(AdWallListView listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            AdWallListView listener = ref.get();
            if (listener != null) {
                listener.showDetailFromMessage(msg);
            }
        }
    }

    /**
     * Expects the cloned item that startItemClone put under "aditem". Progress is dismissed before
     * the detail view is built.
     */
    private void showDetailFromMessage(Message msg) {
        dismissProgress();
        AdItem data = msg.getData().getParcelable("aditem");
        showDetailView(data);
    }

    /**
     * An item carrying an error message produces an alert and an adapter refresh instead of a
     * detail view. Otherwise a RewardDetailView is built and attached full size, then given focus
     * so it can take the back key.
     */
    private void showDetailView(AdItem item) {

        String errorMessage = item.getErrorMessage();

        if (errorMessage != null) {
            Utils.showAlert(context, errorMessage);
            adapter.refreshItems();
            return;
        }

        RewardDetailView detailView = RewardDetailView.create(context, item, detailLayout);
        detailView.setAdListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ViewGroup vg;
        Activity act;
        if (getContainerView() != null) {
            vg = getContainerView();
            vg.addView(detailView, params);
        } else {
            // Attachment order: the container view, then the context's activity when no activity
            // has been stored, then the stored activity, and finally this view's parent.
            if (activity == null && context instanceof Activity) {
                act = (Activity) context;
                act.addContentView(detailView, params);    // Activity
            } else if (activity != null) {
                activity.addContentView(detailView, params);
            } else {
                vg = (ViewGroup) getParent();
                vg.addView(detailView, params);
            }
        }

        detailView.setFocusableInTouchMode(true);
        detailView.setFocusable(true);
        detailView.requestFocus();
    }


    /**
     * Posts with zero delay, so the work runs after the current main-loop message. It looks at the
     * last item when there is one column, or at size minus numColumns otherwise; for example, 10
     * items in 3 columns means index 7. That item is removed only if it is the adType 99 marker.
     * An empty list throws inside the try and is only printed.
     */
    protected void showEmptyToastDelayed(Context context) {
        dismissProgress();
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AdItem item = null;
                    if (numColumns == 1) {
                        item = filteredAdList.get(filteredAdList.size() - 1);
                    } else {
                        item = filteredAdList.get(filteredAdList.size() - numColumns);
                    }
                    if (item != null) {
                        if (item.getAdType() == 99) {
                            Log.d("000","filterAdList.size = " + filteredAdList.size());
                            Log.d("000","numColumns = " + numColumns);
                            filteredAdList.remove(item);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);

    }

    /**
     * A null list triggers a load of the current page instead. Otherwise the filtered list is
     * rebuilt from scratch: sort the source in place, copy matching items, then append an adType
     * 99 marker item when the source holds 90 or more items and the type is not PPI. Example: 95
     * source items get a marker and 40 do not. The marker is appended after filtering, so it is
     * always the last entry.
     */
    protected void updateFilteredList(AdItemList list) {

        if (list == null) {
            loadAdList(null,getPageNum());
            return;
        }

        filteredAdList.clear();
        boolean smallCase = false;

        // 광고 갯수가 90 미만 일땐
        if (list.size() < 90) {
            smallCase = true;
        }

        /// 필터링 이전에 sort 를 먼저 시행한다.
        sortByPoint(list);

        // 보여줄 것들만 보여줘라
        addFilteredItems(list);

        if (adListType != AdListType.PPI && !smallCase) {
            AdItem emptyInfo = new AdItem();
            emptyInfo.adType = 99;
            filteredAdList.add(emptyInfo);
        }
        updateAmountAndList();
        dismissProgress();

    }

    /**
     * what is an adapter position, or -1 when advertising-id tracking is limited. -1 shows an
     * alert whose first button opens the system settings screen. Items with appId 0 are ignored.
     * Built with a Callback, so it uses the looper of the constructing thread.
     */
    Handler itemHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            if (msg.what < 0) {
                Utils.showAlert(context, "알림",
                        "광고ID 설정이 필요한 광고입니다.\n[설정] -> [개인정보 보호] -> [광고] -> [새 광고ID 받기]",

                        "설정하기", (dialog, which) -> {
                                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                context.startActivity(intent);
                            }
                        ,
                        AdConfig.getInstance().cancelText, (dialog, which) -> {

                        });
                return false;
            }
            AdItem item = (AdItem) adapter.getItem(msg.what);
            if (item.getAppId() == 0) {
                return false;
            }

            onItemClicked(item);

            return false;
        }
    });

    /**
     * detailYn must not be null. "Y" fetches details and opens the detail view; any other value
     * requests the reward and goes to the market.
     */
    private void onItemClicked(AdItem item) {
        if (item.detailYn.equals("Y")) {
            startItemClone(item);
        } else {
            startAdItemRequest(item);
        }
    }

    private final Handler marketHandler = new MarketHandler(this);

    private static class MarketHandler extends Handler {
        private final WeakReference<AdWallListView> ref;

        public MarketHandler(AdWallListView listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            AdWallListView listener = ref.get();
            if (listener != null) {
                listener.openMarketFromMessage(msg);
            }
        }
    }

    /**
     * Opens the store through AdItem.gotoMarket; both result callbacks are empty, so the outcome
     * does not change this view.
     */
    private void openMarketFromMessage(Message msg) {

        dismissProgress();
        AdItem data = msg.getData().getParcelable("aditem");
        data.gotoMarket(context, this, new AdLayout.OnCompleteListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
    }



    /**
     * Shows progress and calls requestReward on a worker thread. Success posts the item to
     * marketHandler, and any exception posts the same item to errorHandler, where its error
     * message, if set, is toasted. Both handlers dismiss the progress indicator.
     */
    private void startAdItemRequest(final AdItem item) {

        showProgress(context);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {

                    item.requestReward(context, false);

                    Message msg = marketHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putParcelable("aditem", item);
                    msg.setData(b);
                    marketHandler.sendMessage(msg);

                } catch (Exception e) {
                    Message msg = errorHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putParcelable("aditem", item);
                    msg.setData(b);
                    errorHandler.sendMessage(msg);
                }
            }
        };
        t.start();
    }

    /**
     * Works on a clone, so the detail request fills in a copy and the listed item stays unchanged.
     * Details are requested with the detail layout's image type and delivered through
     * detailHandler.
     */
    private void startItemClone(final AdItem item) {

        showProgress(context);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    AdItem cloned = (AdItem) item.clone();
                    cloned.requestInfo(context, detailLayout.imgType);

                    Message msg = detailHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putParcelable("aditem", cloned);
                    msg.setData(b);
                    detailHandler.sendMessage(msg);
                } catch (CloneNotSupportedException e) {
                }
            }
        };
        t.start();
    }

    /**
     * Written by the executor task and read by pointHandler on the main looper after that task
     * sends its message.
     */
    long pointTotal = 0;
    Handler pointHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (headerView != null) {
                headerView.setPointAmount(pointTotal);
            }
        }
    };

    /**
     * For list types other than ALL, the total is the sum of the given items' points. For ALL, it
     * starts from the server's pnt_amt, taken from the API or from the server config if the API
     * call throws and passed through getProductTotalPoint, and then adds every non-CPS item.
     * Example: pnt_amt 500, one CPS item worth 100 and one other item worth 200 give 700. A
     * failure while reading server points is printed and only the item sum remains.
     */
    private void computePointTotal(AdItemList adItemList) {


        try {

            pointTotal = 0;

            if (adListType != AdListType.ALL) {

                for (AdItem item : adItemList) {
                    pointTotal += item.getPointAmount();
                }
            }

            else {

                try {
                    RewardManager rwm = ApiProvider.getInstance(context).getRewardManager();

                    ValueObject pointInfo = null;
                    try {
                        pointInfo = rwm.api.getPointInfo(context);
                    }
                    catch (Exception e) {
                        pointInfo = ApiProvider.getInstance(context).getServerConfig().getPointInfo(context);
                    }
                    pointInfo = rwm.getProductTotalPoint(pointInfo);
                    pointTotal += pointInfo.getInt("pnt_amt");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (AdItem item : adItemList) {

                    if (item.getAdType() != AdListType.CPS.getCode()) {
                        pointTotal += item.getPointAmount();
                    }
                }
            }

            // The header is updated on the main looper, because this method runs on an executor
            // thread.
            pointHandler.sendEmptyMessage(0);

        } catch (Exception e) {

            Logger.d(e.getMessage());
        }

    }

    /**
     * Each call submits the computation to a new single-thread executor, so the server point
     * request never runs on the UI thread.
     */
    private synchronized void setPointAmount(final AdItemList adItemList) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> computePointTotal(adItemList));

    }

    /**
     * Runs on the click's worker thread. Items with adIdYn "Y" send -1 when advertising-id
     * tracking is limited and their position otherwise. If the check throws, nothing is sent and
     * the click is dropped. All other items send their position straight away.
     */
    private void checkItemLimit(AdItem item, int pos){
        if (item.adIdYn != null && item.adIdYn.equals("Y")) {
            RewardManager rwm = ApiProvider.getInstance(context).getRewardManager();
            // 광고ID 의 사용 가능 여부를 가져오는 부분이다
            try {
                if (rwm.getAdvertisingIdInfo(context).isLimited()) {
                    itemHandler.sendEmptyMessage(-1);
                    return;
                }
                itemHandler.sendEmptyMessage(pos);
                return;

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        itemHandler.sendEmptyMessage(pos);
    }

    /**
     * Expects the view tag to be an Integer adapter position. The lookup is done on a new thread
     * so the advertising-id check in checkItemLimit stays off the main thread; the result returns
     * through itemHandler.
     */
    @Override
    public void onClick(View view) {

        final int pos = ((Integer) view.getTag()).intValue();
        // 1. 아이템을 가져온다.
        AdItem item = (AdItem) adapter.getItem(pos);


        if (item == null) {
            return;
        }

        Thread t = new Thread(() -> {
            checkItemLimit(item, pos);
        });
        t.start();
    }

    /**
     * Skips missing items and items with appId 0. The dialog offers hide, reset or close, and its
     * message is longClickMessage with the item title as argument {0}.
     */
    @Override
    public boolean onLongClick(View view) {

        int pos = ((Integer) view.getTag()).intValue();

        AdItem item = (AdItem) adapter.getItem(pos);

        if (item == null || item.getAppId() == 0) {
            return false;
        }

        String messageTmpl = AdConfig.getInstance().longClickMessage;
        String message = MessageFormat.format(messageTmpl, item.getTitle());

        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
        b.setMessage(message);

        // Click [더 이상 안보기]
        b.setPositiveButton(AdConfig.getInstance().hideText, new AlertDialog.OnClickListener() {
            // withArgs captures the context and app id when the listener is created, so the hide
            // call does not depend on the item staying in the adapter.
            private Context context = null;
            private long appId = 0;

            public AlertDialog.OnClickListener withArgs(Context c, long appId) {
                this.context = c;
                this.appId = appId;
                return this;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                TrackingUtils.hideApp(context, appId);   // 해당 앱을 더 이상 보이지 않도록
                // Refreshes the adapter so the hidden app's row is redrawn.
                adapter.refreshItems();
            }
        }.withArgs(view.getContext(), item.getAppId()));

        // Click [초기화면]
        b.setNeutralButton(AdConfig.getInstance().resetText, new AlertDialog.OnClickListener() {
            private Context context = null;

            public AlertDialog.OnClickListener withContext(Context c) {
                this.context = c;
                return this;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                TrackingUtils.resetAdData(context);
                AdWallListView.this.refresh(activity);
            }
        }.withContext(view.getContext()));

        // Click [닫기]
        b.setNegativeButton(AdConfig.getInstance().cancelText, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        b.show();
        return true;
    }

    // =====================================================================
    // UI 처리용
    // =====================================================================


    private void setupListLayoutListener() {
        // Width and height are known only after layout, so they are copied into LayoutMetrics on
        // the first global layout, and the listener then removes itself. Divider height and footer
        // count can be read at once.
        ListView listView = getListView();

        if (listView == null) {
            return;
        }
        // Setup list layout listener
        ViewTreeObserver vto = listView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LayoutMetrics.listWidth = listView.getWidth();
                LayoutMetrics.listHeight = listView.getHeight();
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        LayoutMetrics.dividerHeight = listView.getDividerHeight();
        LayoutMetrics.footerCount = listView.getFooterViewsCount();
    }

    /**
     * An idEmptySign of 0 means the layout has no empty sign. The sign is shown when the adapter
     * has no items and the list otherwise; INVISIBLE is used, so both keep their layout space.
     */
    private void updateEmptyView() {
        if (wallLayout.idEmptySign == 0) {
            return;
        }
        View v = findViewById(wallLayout.idEmptySign);

        if (v == null) {
            return;
        }
        View list = findViewById(wallLayout.idList);

        if (adapter.getItemCount() == 0) {
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
            if (list != null) {
                list.setVisibility(View.INVISIBLE);
            }
        } else {
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
            if (list != null) {
                list.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the column count, then sizes the container. Popup style gives a centered box from
     * computeLayoutSizes over a half-transparent black background and takes its column count;
     * otherwise the container fills the parent. The method then adds the header, search button,
     * title, help, filter, style and close buttons, and the scroll forwarding. This code expects
     * the inflated layout to contain the list view at idList.
     */
    private void initLayout(Activity activity){
        int[] screenSize = Utils.getScreenSize(activity);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        int orientation = screenSize[2];
        RelativeLayout.LayoutParams lp;

        if (Utils.isTablet(activity)) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numColumns = wallLayout.numColumnsPortraitTablet;
            } else {
                numColumns = wallLayout.numColumnsLandscapeTablet;
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numColumns = wallLayout.numColumnsPortrait;
            } else {
                numColumns = wallLayout.numColumnsLandscape;
            }
        }

        if (isPopupStyle) {
            // scale and isTablet come from the server config here, while the column choice above
            // uses Utils.isTablet.
            float scale =  ApiProvider.getInstance(context).getServerConfig().scale;
            boolean isTablet = ApiProvider.getInstance(context).getServerConfig().isTablet;
            int[] wh = computeLayoutSizes(screenHeight, screenWidth, scale, isTablet);
            int w = wh[0];
            int h = wh[1];
            numColumns = wh[2];
            this.setBackgroundColor(0x80000000);
            lp = new RelativeLayout.LayoutParams(w, h);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, //
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        // Setup container layout params
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(wallLayout.layout, null);
        container.setLayoutParams(lp);
        this.addView(container);

        headerView = AdListHeaderView.create(activity, wallLayout.header, adListType);

        ListView listView = getListView();

        if (listView != null && headerView != null) {
            listView.addHeaderView(headerView);
        }

        setupSearchButton(activity, container);
        TextView titleTextView = getTitleView();

        if (titleTextView != null) {
            titleTextView.setText(AdConfig.getInstance().titleText);

            // LongClick on Title, [초기화] 행 메세지 팝업
            titleTextView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return showLongClickDialog(v);
                }
            });

            if (wallLayout.tcTitle != 0) {
                titleTextView.setTextColor(wallLayout.tcTitle);
            }

        }
        View v = getTitleBackgroundView();
        if (v != null) {
            if (wallLayout.bgTitleColor != 0) {
                v.setBackgroundColor(wallLayout.bgTitleColor);
            }
        }
        Button helpButton = getHelpButton();

        if (helpButton != null) {
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpPopup();
                }
            });
        }

        Button filterButton = getFilterButton();

        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterPopup2(getResources().getConfiguration().orientation);
                }
            });
            // Filtering is offered only for non-CPS lists, the opposite of the search button,
            // which setupSearchButton shows only for CPS.
            filterButton.setVisibility(adListType == AdListType.CPS ? View.INVISIBLE: View.VISIBLE);
        }

        Button layoutStyleButton = getListStyleButton();

        if (layoutStyleButton != null) {
            layoutStyleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    styleButtonClick();
                }
            });
        }
        Button closeButton = getCloseButton();

        if (closeButton != null) {
            closeButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeReason = 0;
                            // closeReason 0 marks a close through the close button, unlike the 3
                            // set when the agreement is refused.
                            removeFromParent(true);
                        }
                    }
            );
        }
        // Forwards every scroll event to whichever scrollListener is current, so a listener set
        // later through setListener receives them too.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(totalItemCount);
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollListener != null) {
                    scrollListener.onScrollStateChanged(scrollState);
                }
            }
        });
    }

    /**
     * Looks up the view that AdViewFactory holds under id 96 and casts it to RewardDetailView.
     */
    public static RewardDetailView getCurrentDetailView(Activity activity) {
        return (RewardDetailView) AdViewFactory.getView(activity, 96);
    }

    public static void removeCurrentDetailView(Activity activity) {
        RewardDetailView view = getCurrentDetailView(activity);
        if (view != null) {
            view.removeFromParent();
        }
    }

    /**
     * Handles back only on key down and only while the view has a ViewGroup parent. An open detail
     * view in that parent is closed first; otherwise a popup-style wall removes itself. In every
     * other case the key is not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {


        if( (keyCode==KeyEvent.KEYCODE_BACK)&&
                (event.getAction()==KeyEvent.ACTION_DOWN)) {

            if (getParent() != null && getParent() instanceof ViewGroup) {
                RewardDetailView detailView = (RewardDetailView) AdViewFactory.findView((ViewGroup) getParent(), 96);
                if (detailView != null) {
                    detailView.removeFromParent();
                    return true;
                }

                if (isPopupStyle) {
                    removeFromParent();
                    return true;
                }

            }


        }

        return false;
    }


    public AdListType getAdListType(){
        return this.adListType;
    }

    public Button getCloseButton() {
        Button btn = (Button) findViewById(wallLayout.idClose);
        return btn;
    }

    private Button getListStyleButton() {
        Button btn = (Button) findViewById(wallLayout.idListStyle);

        return btn;
    }

    /**
     * mutate gives the background its own drawable state before the SRC_IN tint, which keeps the
     * shape's alpha and applies bgSearchColor. The button is visible only for CPS lists.
     */
    private void setupSearchButton(Activity activity, View parentView) {
        searchButton = (ImageButton) parentView.findViewById(wallLayout.idSearch);

        if (searchButton != null) {
            Drawable main = searchButton.getBackground();
            if (wallLayout.bgSearchColor != 0 && main != null) {
                try {
                    main.mutate().setColorFilter(wallLayout.bgSearchColor, PorterDuff.Mode.SRC_IN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            searchButton.setBackground(main);
        }


        if (searchButton != null) {
            searchButton.setVisibility(adListType == AdListType.CPS ? View.VISIBLE : View.INVISIBLE);
            searchButton.setOnClickListener(v -> openSearchActivity(activity, v));
        }
    }

    /**
     * The activity is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * set. The whole TnkLayout goes along as an extra.
     */
    private void openSearchActivity(Activity activity, View v) {
        Intent intent = new Intent(activity.getApplicationContext(), RwdCpsSearchActivity.class);
        intent.putExtra("extra_adlist_layout", layout);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.getApplicationContext().startActivity(intent);
    }

    public Button getFilterButton() {
        return (Button) findViewById(wallLayout.idFilter);
    }

    protected Button getHelpButton() { return (Button) findViewById(wallLayout.idHelpdesk); }

    protected View getTitleBackgroundView() {
        return findViewById(wallLayout.idTitleBackground);
    }

    protected TextView getTitleView() {
        return (TextView) findViewById(wallLayout.idTitle);
    }

    protected ListView getListView() {
        return (ListView) findViewById(wallLayout.idList);
    }

    /**
     * Style 1 uses the feed item layout and any other value uses the icon layout; the choice is
     * saved per view id. The style button background comes from the other style's resource. A
     * divider height is applied only when positive, otherwise the list keeps its current one.
     */
    @SuppressWarnings("deprecation")
    private void setAdWallStyle(int style) {
        int styleBackground = 0;
        int dividerHeight = 0;
        if (style == 1) {
            adapter.setLayout(feedItemLayout);
            TrackingUtils.setWallStyle(context, getId(), 1);
            styleBackground = wallLayout.bgListStyleIcon;
            dividerHeight = wallLayout.listDividerHeightFeed;
        } else {
            adapter.setLayout(iconItemLayout);
            TrackingUtils.setWallStyle(context, getId(), 0);
            styleBackground = wallLayout.bgListStyleFeed;
            dividerHeight = wallLayout.listDividerHeightIcon;
        }
        View layoutStyleButton = getListStyleButton();

        if (layoutStyleButton != null) {
            layoutStyleButton.setBackgroundResource(styleBackground);
        }
        ListView lv = getListView();

        if (lv != null) {
            if (dividerHeight > 0) {
                lv.setDividerHeight(dividerHeight);
            }
        }
    }

    public int getAdWallStyle() {
        return TrackingUtils.getWallStyle(context, getId());
    }

    protected AdItemAdapter adapter;

    /**
     * Reads the saved style (0 means icon, anything else feed) and builds the adapter with the
     * numColumns set by initLayout. It registers this view for clicks and long clicks and passes
     * the current scroll listener.
     */
    private void setListAdapter(Activity activity) {
        int style = TrackingUtils.getWallStyle(activity, getId());
        TnkAdItemLayout item = (style == 0 ? wallLayout.itemIcon : wallLayout.itemFeed);
        adapter = new AdItemAdapter(activity, numColumns, item);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setListener(scrollListener);
        setAdWallStyle(style);
        ListView listView = getListView();
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public void refresh(Activity activity) {

    }

    /**
     * Records before the base show whether the next visibility change should skip its update; only
     * portrait clears the skip. The activity is kept only when it is not null.
     */
    @Override
    public void show(Activity activity) {

        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            skipNextUpdate = true;
        }
        else {
            skipNextUpdate = false;
        }

        if (activity != null) {
            this.activity = activity;
        }
        super.show(activity);

    }

    public void showFilterPopup() {
        showFilterPopup2(getResources().getConfiguration().orientation);
    }

    /**
     * Must be set before the list is applied, because applyAdList reads it once and clears it.
     */
    public void setPopupAppId(long popupAppId) {
        this.popupAppId = popupAppId;
    }

    public void setTitle(String title) {

        TextView titleTextView = getTitleView();

        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        // Applies the title background color again; a color of 0 leaves the current background.
        View v = findViewById(wallLayout.idTitleBackground);
        if (v != null) {
            if (wallLayout.bgTitleColor != 0) {
                v.setBackgroundColor(wallLayout.bgTitleColor);
            }
        }
    }

    /**
     * Fetches on a worker thread and replaces the cached list for the captured key as a whole,
     * even with null; a null entry is later replaced by an empty list in getCurrentAdList. An
     * empty result goes to showEmptyToastDelayed. Otherwise applyAdList is queued, and
     * invalidating the adapter is posted after it.
     */
    public void loadSearchList(Context context, int pageSize, int page, int adlistType, int searchField, String searchText) {

        final String key = currentFilterKey;
        Thread t = new Thread() {

            @Override
            public void run() {
                AdItemList list = AdItemList.createListWithHeaderAndMessage(context, pageSize, page, key, adlistType, searchField, searchText);
                new Handler(Looper.getMainLooper()).post(() -> {
                    adListsByKey.put(key, list);
                    if (list == null || list.size() == 0) {
                        showEmptyToastDelayed(context);
                    } else {

                        adListHandler.sendEmptyMessage(0);

                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(() -> refreshAdapter());
                    }
                });
            }

            private void refreshAdapter() {
                adapter.notifyDataSetInvalidated();
            }
        };
        t.start();
    }

    /**
     * Flips between style 0 and style 1, applies it, refilters, and sets the adapter again so the
     * list view rebuilds its rows with the new item layout.
     */
    public void styleButtonClick() {
        int style = TrackingUtils.getWallStyle(context, getId());

        if (style == 1) {
            style = 0;
        } else {
            style = 1;
        }

        setAdWallStyle(style);
        updateFilteredList(getCurrentAdList());

        final ListView listview = getListView();

        if (listview != null) {
            listview.setAdapter(adapter);
            listview.invalidate();
        }
    }

    /**
     * With a non-empty cached list for the current key, it refreshes, refilters and queues
     * applyAdList. Otherwise it loads page 0, unless search mode is set, in which case it only
     * wires the filter toggles.
     */
    public void updateAdList() {
        if (adListsByKey.size() >= 1 && getCurrentAdList().size() >= 1) {
            if (adapter != null) {
                adapter.refreshItems();
            }
            updateFilteredList(getCurrentAdList());
            adListHandler.sendEmptyMessage(0);
            updateEmptyView();
        } else {
            if (!isCheckSearch) {
                loadAdList(null, 0);

            } else {
                setupFilterButtons();
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * State 2 is a fling. Pending image and feature loads are paused during a fling and resume in
     * the other states.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (i == 2) {
            if (adapter != null) {
                adapter.cancelImageLoading();
                adapter.cancelFeatureLoading();
            }
        } else {
            if (adapter != null) {
                adapter.resumeImageLoading();
                adapter.resumeFeatureLoading();
            }
        }
    }

    /**
     * Rebuilds any open gate popup for the new orientation. Removal throws
     * IllegalArgumentException when the view is not attached, and that exception is ignored. A
     * popup is shown again only if its stored flag still calls for it.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (isWifiPopupShown && wifiPopupView != null) {

            try {
                if (getContainerView() != null) {
                    getContainerView().removeView(wifiPopupView);
                }
                else {
                    WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    m.removeView(wifiPopupView);
                }

            } catch (IllegalArgumentException e) {
            }
            wifiPopupView.removeAllViews();
            wifiPopupView = null;
            isWifiPopupShown = false;

            if (!TrackingUtils.isAgreed(context)) {
                showWifiPopup(configuration.orientation);
            }
        }

        if (isClosePopupShown && closePopupView != null) {
            try {
                if (getContainerView() != null) {
                    getContainerView().removeView(closePopupView);
                }
                else {
                    WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    m.removeView(closePopupView);
                }
            } catch (IllegalArgumentException e) {
            }

            closePopupView.removeAllViews();
            closePopupView = null;
            isClosePopupShown = false;


            if (!TrackingUtils.isCloseChecked(context)) {
                showClosePopup(configuration.orientation);
            }
        }
    }

    /**
     * The new size goes into the static LayoutMetrics fields.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LayoutMetrics.width = w;
        LayoutMetrics.height = h;
    }

    /**
     * When the window becomes visible, a full reload happens if a reset was flagged or the last
     * load is more than 300000 ms old; for example, 360000 ms since the last load reloads.
     * Otherwise the pending skip set by show is consumed once, or the cached list is refreshed.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            boolean resetted = TrackingUtils.needsReload(getContext());
            long lastLoadedAt = TrackingUtils.getLastLoadedAt(getContext());

            if (resetted || (System.currentTimeMillis() - lastLoadedAt > 300000L)) {
                loadAdList(null, 0);
            } else {
                if (skipNextUpdate) {
                    skipNextUpdate = false;
                    return;
                }
                updateAdList();
            }
        }
    }

    /**
     * headerView must not be null here. A header without a sort button means sorting by points.
     */
    protected boolean getSortOption() {
        CompoundButton sort = headerView.getSortButton();
        if (sort != null) {
            return sort.isChecked();
        }
        return false;
    }

    /**
     * Only CPS lists with a header get these listeners, and each applyAdList call wires them
     * again. Checking a category sets currentFilterKey, copies the sort toggle into that key's
     * list, sets its category flags, and unchecks the others. It then fetches the list if it is
     * empty or refilters it if not. Unchecking the last checked toggle checks it again, so one
     * category is always selected.
     */
    private void setupFilterButtons() {

        if (headerView == null || adListType != AdListType.CPS) {
            return;
        }
        CompoundButton sort = headerView.getSortButton();
        ToggleButton all = headerView.getAllButton();
        ToggleButton food = headerView.getFoodButton();
        ToggleButton merchandise = headerView.getMerchandiseButton();
        ToggleButton life = headerView.getLifeButton();
        ToggleButton health = headerView.getHealthButton();
        ToggleButton beauty = headerView.getBeautyButton();

        if (sort!= null) {
            sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Changes the sort only for the current key's list, then refilters it.
                    getCurrentAdList().sortByDate = b;
                    updateFilteredList(getCurrentAdList());
                }
            });
        }


        if (all != null) {
            all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b) {
                        currentFilterKey ="";
                        // Read after the key changes, so the sort flag and category flags land on
                        // the list for the new key.
                        getCurrentAdList().sortByDate = getSortOption();
                        AdItemList itemList = getCurrentAdList();
                        if (itemList != null) {
                            itemList.includeCode005 = true;
                            itemList.includeCode006 = true;
                            itemList.includeCode001 = true;
                            itemList.includeCode007 = true;
                            itemList.includeCode003 = true;
                        }
                        compoundButton.setTextColor(wallLayout.header.tcFilterCheck);
                        resetFilterButtons(food, merchandise, life, health, beauty);
                        loadIfEmpty(getCurrentAdList());
                        return;
                    }

                    // The other toggles include the one being checked. When resetFilterButtons
                    // unchecks this one, that toggle counts as checked, so this one is not checked
                    // again.
                    if (!isAnyChecked(food, merchandise, life, health, beauty)) {
                        compoundButton.setChecked(true);
                    }
                }
            });
        }
        if (food != null) {
            food.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        currentFilterKey = "005";
                        getCurrentAdList().sortByDate = getSortOption();
                        AdItemList itemList = getCurrentAdList();
                        if (itemList != null) {
                            itemList.includeCode005 = true;
                            itemList.includeCode006 = false;
                            itemList.includeCode001 = false;
                            itemList.includeCode007 = false;
                            itemList.includeCode003 = false;
                        }

                        compoundButton.setTextColor(wallLayout.header.tcFilterCheck);
                        resetFilterButtons(all, merchandise, life, health, beauty);
                        loadIfEmpty(getCurrentAdList());
                        return;
                    }
                    if (!isAnyChecked(all, merchandise, life, health, beauty)) {
                        compoundButton.setChecked(true);
                    }
                }
            });
        }
        if (merchandise != null) {
            merchandise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        currentFilterKey = "006";
                        getCurrentAdList().sortByDate = getSortOption();
                        AdItemList itemList = getCurrentAdList();
                        if (itemList != null) {
                            itemList.includeCode005 = false;
                            itemList.includeCode006 = true;
                            itemList.includeCode001 = false;
                            itemList.includeCode007 = false;
                            itemList.includeCode003 = false;
                        }
                        compoundButton.setTextColor(wallLayout.header.tcFilterCheck);

                        resetFilterButtons(all,  food, life, health, beauty);
                        loadIfEmpty(getCurrentAdList());
                        return;
                    }
                    if (!isAnyChecked(all, food, life, health, beauty)) {
                        compoundButton.setChecked(true);
                    }
                }
            });
        }

        if (life != null) {
            life.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        currentFilterKey = "001";
                        getCurrentAdList().sortByDate = getSortOption();
                        AdItemList itemList = getCurrentAdList();
                        if (itemList != null) {
                            itemList.includeCode005 = false;
                            itemList.includeCode006 = false;
                            itemList.includeCode001 = true;
                            itemList.includeCode007 = false;
                            itemList.includeCode003 = false;
                        }
                        compoundButton.setTextColor(wallLayout.header.tcFilterCheck);
                        resetFilterButtons(all,  food, merchandise, health, beauty);
                        loadIfEmpty(getCurrentAdList());
                        return;
                    }
                    if (!isAnyChecked(all, food, merchandise, health, beauty)) {
                        compoundButton.setChecked(true);
                    }
                }
            });
        }

        if (health != null) {
            health.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        currentFilterKey = "007";
                        getCurrentAdList().sortByDate = getSortOption();

                        AdItemList itemList = getCurrentAdList();
                        if (itemList != null) {
                            // The "007" key keeps both category 005 and category 007 items.
                            itemList.includeCode005 = true;
                            itemList.includeCode006 = false;
                            itemList.includeCode001 = false;
                            itemList.includeCode007 = true;
                            itemList.includeCode003 = false;
                        }
                        compoundButton.setTextColor(wallLayout.header.tcFilterCheck);
                        resetFilterButtons(all,  food, merchandise, life, beauty);
                        loadIfEmpty(getCurrentAdList());

                        return;
                    }
                    if (!isAnyChecked(all,  food, merchandise, life, beauty)) {
                        compoundButton.setChecked(true);
                    }
                }
            });
        }

        if (beauty != null) {
            beauty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        currentFilterKey = "003";
                        getCurrentAdList().sortByDate = getSortOption();

                        AdItemList itemList = getCurrentAdList();
                        if (itemList != null) {
                            itemList.includeCode005 = false;
                            itemList.includeCode006 = false;
                            itemList.includeCode001 = false;
                            // The "003" key keeps both category 007 and category 003 items.
                            itemList.includeCode007 = true;
                            itemList.includeCode003 = true;
                        }
                        compoundButton.setTextColor(wallLayout.header.tcFilterCheck);
                        resetFilterButtons(all,  food, merchandise, life, health);
                        loadIfEmpty(getCurrentAdList());

                        return;
                    }
                    if (!isAnyChecked(all,  food, merchandise, life, health)) {
                        compoundButton.setChecked(true);
                    }
                }
            });
        }

    }

     /**
      * Unchecking fires each toggle's own listener, which finds the newly checked toggle still on
      * and leaves things as they are. Null entries are skipped.
      */
     protected void resetFilterButtons(ToggleButton ... buttonArray) {
        ToggleButton tb;
        for (ToggleButton tempTb : buttonArray) {
            if (tempTb != null) {
                tb = tempTb;
                tb.setChecked(false);
                tb.setTextColor(wallLayout.header.tcFilterUncheck);
            }
        }
     }

    /**
     * Null entries are skipped, and an empty or all-null argument list gives false.
     */
    protected boolean isAnyChecked(ToggleButton ... buttonArray) {
        boolean result = false;
        for (ToggleButton button : buttonArray) {
            if (button != null && button.isChecked()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Shows progress first. An empty list is fetched through loadSearchList with page size 100,
     * the current page, list type 4, field 0 and empty search text. A non-empty list is
     * refiltered, and updateFilteredList dismisses the progress indicator.
     */
    protected void loadIfEmpty(AdItemList adItemList) {
        showProgress(context);
        if (adItemList.size() == 0) {
            loadSearchList(context, 100, getPageNum(), 4, 0, "");
        }
        else {
            updateFilteredList(adItemList);
        }
    }

    /**
     * Width and height stay 0 unless the layout asks for popup style, in which case they come from
     * computeLayoutSizes. The popup is added only when the parent is a ViewGroup.
     */
    protected void showHelpPopup() {
        int w = 0;
        int h = 0;

        if (wallLayout.isHelpDeskPopupStyle) {
            float scale =  ApiProvider.getInstance(context).getServerConfig().scale;
            boolean isTablet = ApiProvider.getInstance(context).getServerConfig().isTablet;
            int[] wh = computeLayoutSizes(screenHeight, screenWidth, scale, isTablet);
            w = wh[0];
            h = wh[1];
        }
        HelpDeskPopup helpPopup = new HelpDeskPopup(context, w,h);

        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(helpPopup);
        }
    }

    /**
     * Type 1 items pass when includeType1 is set. Type 4 items pass only when they have a category
     * whose include flag is set. Items of any other type are left out. A category id equals at
     * most one code, so each item is added at most once.
     */
    protected void addFilteredItems(AdItemList adItemList) {

        for (AdItem item : adItemList) {

            if (adItemList.includeType1  == true) {
                if (item.getAdType() == 1) {
                    filteredAdList.add(item);
                }
            }

            if (adItemList.includeType4  == true) {
                if (item.getAdType() == 4 && item.categoryId != null) {
                    if (adItemList.includeCode005 == true && item.categoryId.equals("005")) {
                        filteredAdList.add(item);
                    }
                    if (adItemList.includeCode006 == true && item.categoryId.equals("006")) {
                        filteredAdList.add(item);
                    }

                    if (adItemList.includeCode001 == true && item.categoryId.equals("001")) {
                        filteredAdList.add(item);
                    }

                    if (adItemList.includeCode007 == true && item.categoryId.equals("007")) {
                        filteredAdList.add(item);
                    }

                    if (adItemList.includeCode003 == true && item.categoryId.equals("003")) {
                        filteredAdList.add(item);
                    }
                }
            }
        }
    }

    /**
     * Builds the banner from the current key's pinned items and adds it as a header at most once
     * for the life of the view. If create returns null or there is no list view, the flag stays
     * false and a later call tries again.
     */
    private void setViewPagerHeaderView(Activity activity) {
        if (isViewPagerHeaderAdded || getCurrentAdList().getPinnedItems().size() <= 0) {
            return;
        }
        BannerHeaderView bannerView = BannerHeaderView.create(activity, getCurrentAdList().getPinnedItems());
        if (bannerView != null) {
            ListView lv = getListView();
            if (lv != null) {
                lv.addHeaderView(bannerView);
                isViewPagerHeaderAdded = true;
            }
        }
    }

}
