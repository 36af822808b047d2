/*
 * Builds and runs a full-screen reward offer wall inside a FrameLayout. It creates the title bar,
 * banner header, tab and sub-tab rows, campaign grid, load-more view and footer in code, fetches
 * campaign pages through ApNetworkController, and turns taps into check, join and completion
 * requests. Callers first set the style, orientation, tab info and type through the setters, then
 * call initOfferwallLayout (initialize, initApiUrls, buildLayout) and resume, which runs
 * loadCampaigns once the privacy agreement is stored. Most network answers come back to
 * onNetResponseListener, which dispatches on the request id; list pages flow through
 * onCampaignListCallback, updateOfferList, loadOfferWall and reloadOffers into offerList, the list
 * the grid adapter shows. A tap stores the campaign, its type, auth and channel in fields, and the
 * matching response handlers read those fields back, so only one participation flow is tracked at
 * a time.
 */
package com.igaworks.adpopcorn.renewal.layout.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.util.AttributeSet;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.content.pm.PackageManager;
import android.widget.BaseAdapter;
import android.content.res.Configuration;
import android.view.Display;

import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.RewardCompleteListener;
import com.igaworks.adpopcorn.SubTab;
import com.igaworks.adpopcorn.CampaignItemView;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.LoadingDialog;
import com.igaworks.adpopcorn.CampaignListAdapter;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;
import com.igaworks.adpopcorn.CampaignGridView;
import com.igaworks.adpopcorn.StringResources2;
import com.igaworks.adpopcorn.R;
import com.igaworks.adpopcorn.TextStyler;
import com.igaworks.adpopcorn.TitleBarView;
import com.igaworks.adpopcorn.OfferwallHeaderView;
import com.igaworks.adpopcorn.ImageLoader;
import com.igaworks.adpopcorn.style.StyleConfig;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.VideoAd;
import com.igaworks.adpopcorn.VideoAdDetailParser;
import com.igaworks.adpopcorn.TabItem;
import com.igaworks.adpopcorn.RewardSplashDialog;
import com.igaworks.adpopcorn.OfferWallDialog;
import com.igaworks.adpopcorn.CouponDialog;
import com.igaworks.adpopcorn.CampaignListResult;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.BitmapLoader;
import com.igaworks.adpopcorn.CacheUtil;
import com.igaworks.adpopcorn.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the NetResponseListener on the requests whose answers it handles; tracking
 * pings use throwaway listeners that ignore the answer instead.
 */
public class ApRewardCustomOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {

    /**
     * 오퍼월 페이지별 Event Listener
     */
    public static interface IViewTypeEventListener {
        /**
         * Called at the end of each campaign-list callback, after success or failure, unless the
         * SDK config reports sign2 or sign3, which returns before reaching it.
         */
        public void OnLoadedOfferWallPage();
        /**
         * Called by completeNewsCampaign, completeWebtoonCampaign and completeWebViewCampaign
         * right after their completion request is sent, not after the server has answered it.
         */
        public void OnCompletedWebViewCampaign();
    }

    /**
     * Endpoint for request id 1, filled by initApiUrls; every join that follows a successful check
     * posts the Auth value held in authKey2 here, with the network type and channel code.
     */
    private String joinCampaignUrl;
    /**
     * In-list copy of the tab bar: built and returned by buildTabs for the list header, it holds
     * the second tab row and bottomTabScroll, the in-list sub-tab strip.
     */
    private LinearLayout secondTabRow;
    /**
     * RedirectURL from the last join response, reset to empty before each parse. It is later
     * opened in an external app, the hidden WebView or the web-view dialog, or, for type 10,
     * passed to launchPackage as a package name.
     */
    private String redirectUrl;
    private LinearLayout secondTab;
    private String joinCpmUrl;
    /**
     * Reward-total row created by createRewardBar; updateRewardText fills it and makes it visible,
     * and selectTab gives it fresh layout params when not in two-column mode.
     */
    private LinearLayout rewardBar;
    /**
     * Pinned overlay copy of the tab bar, added straight to contentFrame by buildTabs so it draws
     * over the grid; the scroll listener shows it only once the in-list header has scrolled out of
     * view.
     */
    private LinearLayout contentLayout2;
    private String joinWebtoonUrl;
    private HorizontalScrollView tabScrollView;
    /**
     * Main-looper handler and the runnable that advances the banner flipper; restartAutoFlip keeps
     * at most one pending post, 5000 ms ahead.
     */
    private Handler handler;
    private HorizontalScrollView subTabScrollView;
    private Runnable delayedTask;
    private TextView rewardTextView;
    /**
     * Status value from the last successful check response; handleCampaignResult and
     * handleTabResult branch on the values 0, 50 and 125.
     */
    private int campaignStatus;
    private ImageView rewardIconView;
    /**
     * Participation type of the campaign in the current flow, copied from currentCampaign on a tap
     * and again in handleCampaignResult; most response handlers branch on it.
     */
    private int campaignType;
    private TextView rewardAmountView;
    /**
     * bottomTabViews holds the in-list sub-tab TextViews and extraIndicatorViews the pinned ones,
     * both filled by buildTabs2 and restyled by selectSubTab; the list index equals the sub-tab
     * position.
     */
    private List<TextView> bottomTabViews;
    /**
     * altTabTextViews and altTabIndicatorViews are row 0 of buildTabs (the pinned overlay), the
     * secondRow lists row 1 (the in-list header); selectTab restyles both by index, so each must
     * hold tabInfo.getTabCount() entries.
     */
    private List<TextView> altTabTextViews;
    private List<TextView> extraIndicatorViews;
    private List<TextView> secondRowTitleViews;
    private String campaignId;
    private List<ImageView> altTabIndicatorViews;
    private List<ImageView> secondRowIndicators;
    /**
     * Auth of the tapped campaign itself, sent with check requests to checkCampaignUrl.
     */
    private String authKey;
    /**
     * Auth returned by a check or join response; join, complete, install and video-detail requests
     * send this value rather than authKey.
     */
    private String authKey2;
    private String completeInstallUrl;
    private String videoDetailUrl;
    /**
     * Holds the coupon dialog from showCouponDialog; list, banner and choice-ad taps are ignored
     * while it is showing, and its dismiss listener clears the field.
     */
    private Dialog progressDialog;
    /**
     * The OfferWallDialog opened from the title bar; resume(boolean) does nothing while it is
     * showing.
     */
    private Dialog confirmDialog;
    private IViewTypeEventListener eventListener;
    /**
     * Web-view dialog used by news, webtoon and type 51 flows; list taps are ignored while it
     * shows, and resume and pause forward to it.
     */
    private ApWebViewDialog activePopup;
    /**
     * Tab titles and types read by buildTabs, selectTab and reloadOffers; setTabOfferwallInfo
     * stores it and also picks the start tab.
     */
    private APOfferwallTabInfo tabInfo;
    /**
     * Sub tabs parsed from the first list page; a category of 0 means the whole tab list, any
     * other value filters allCampaigns by sub category in filterCampaignsByTab.
     */
    private List<SubTab> subTabs;
    /**
     * Offer wall type from setOfferwallType; the value 2 forces contentMode 2 outside two-column
     * mode, and the value is also handed to CampaignListAdapter.
     */
    private int itemWidthPx;
    private ApNetworkController networkClient;
    private LinearLayout bottomBar;
    /**
     * Paging gate: cleared right before a page request and set again when that page's callback
     * ends, so scroll events in between cannot send a second request for the same page.
     */
    private boolean hasMorePages;
    private List<String> tabKeys;
    /**
     * Becomes true when a list callback finds the page just received is the last one (adapterMode
     * >= maxLoadAttempts); while true the scroll listener sends no further page requests.
     */
    private boolean isLoading;
    private int itemHeightDp;
    StringResources2 config;
    /**
     * Set when a later page fails or the device is offline at the end of the list; once true,
     * scrolling requests no more pages until initialize runs again.
     */
    private boolean callbackFinished;
    /**
     * Counts matched type 7 and 23 campaigns already flagged as participated during a reloadOffers
     * pass; special offers are inserted at this index so they come after those entries.
     */
    private int bottomOffsetDp;
    private AdRequestParams requestParams;
    private int rowHeightDp;
    private FrameLayout contentFrame;
    private int rewardTextHeightDp;
    private LinearLayout headerLayout;
    private LinearLayout listLayout;
    private int footerHeightDp;
    private TextView titleView;
    /**
     * Choice-ad dialog from showChoiceAdDialog; dismissed before a new one is made, by its own
     * action, and on destroy or configuration change.
     */
    private LoadingDialog loadingDialog;
    private int tabHeightDp;
    private TextView subtitleView;
    private CampaignListAdapter listAdapter;
    private LinearLayout offerListContainer;
    /**
     * Light fills with 8 dp corners built in initialize; selectedBackground backs the reward bar
     * in style 4 and backgroundDrawable does in style 5.
     */
    private GradientDrawable selectedBackground;
    private CampaignGridView firstGridView;
    private ViewFlipper viewFlipper;
    private GradientDrawable unselectedBackground;
    private CampaignGridView secondGridView;
    private TextView emptyTextView;
    private List<Campaign> campaignList;
    /**
     * Set through setApOfferWallOrientation; isLandscapeMode returns it, so when true the
     * two-column grid is built, the title bar and reward bar shrink, contentMode is 0 and sub tabs
     * show only on tab type 8.
     */
    private boolean isEndOfList;
    /**
     * Backing list of the grid adapter: reloadOffers rebuilds it for the current tab and
     * filterCampaignsByTab for a sub tab, and list tap positions index straight into it.
     */
    private ArrayList<Campaign> offerList;
    /**
     * Copied from needsConfirm() of the checked campaign; when true the coupon dialog's action
     * opens a confirmation popup before the join is sent.
     */
    private boolean adReady;
    /**
     * Banner campaigns shown by the header flipper, in flipper order; reloadOffers fills it only
     * on an initial load and only with ApRewardStyle.useSpecialOffer set.
     */
    private ArrayList<Campaign> campaigns;
    Dialog dialog;
    private ArrayList<Campaign> otherCampaigns;
    private PopupDialogs.PopupParams popupParams;
    /**
     * Banner campaign currently shown; a header tap checks this campaign, and showNextPage moves
     * it along with the flipper.
     */
    private Campaign selectedCampaign;
    private CampaignItemView choiceAdView;
    private Activity hostActivity;
    /**
     * Marks that the choice ad has had its turn for this load: once true, loadOfferWall stops
     * calling showChoiceAdDialog and loads the first banner image instead.
     */
    private boolean adEnabled;
    private AppIconView appIconView;
    private WebView webView;
    private AdPopcornManager offerWallManager;
    /**
     * Ids of banner campaigns seen while the list was at its top, collected by
     * rememberParticipation.
     */
    private ArrayList<String> participatedKeys;
    private String checkCampaignUrl;
    /**
     * Campaign ids whose banner tap has already been reported, so repeated taps on one banner send
     * the click event only once.
     */
    private ArrayList<String> reportedTabKeys;
    private final String logTag = "ApRewardCustomOfferWallLayout";
    /**
     * Index of the banner the flipper shows; showNextPage wraps it to 0 and each list page resets
     * it to 0.
     */
    private int pageIndex = 0;
    /**
     * HideBrowser flag of the last join response; when true the redirect loads in the hidden
     * WebView instead of an external app.
     */
    private boolean hideBrowser = false;
    private final int pageSize = 0;
    private final int layoutType = 50;
    private final int defaultTabIndex = 125;
    private boolean hasShownNotice = false;
    /**
     * Campaign of the current participation flow; set on each tap and read by the response
     * handlers that follow.
     */
    private Campaign currentCampaign = new Campaign();
    /**
     * Keys already placed during the current reloadOffers pass; cleared at the start of each pass
     * so every key is listed once per pass.
     */
    private HashMap<String, String> pendingParams = new HashMap<>();
    /**
     * Number of the next campaign page: 1 at start, incremented after each successful page. Its
     * value 1 also marks first-page work: cache clearing, sub-tab parsing, attaching the adapter
     * and filling the reward bar.
     */
    private int adapterMode = 0;
    /**
     * Total page count from the last list response; starts at 1 so the first request can go out
     * before any count is known.
     */
    private int maxLoadAttempts = 1;
    /**
     * Dialog theme from PopupDialogs.getThemeStyle, passed to every popup; the full-screen
     * translucent theme also makes the offer wall dialog full-screen.
     */
    int dialogTheme = 0;
    private boolean hideButtons = false;
    /**
     * When true, DisplayUtil is not reset in initialize or on configuration change, and list
     * callbacks size it from contentFrame's width instead of the screen.
     */
    private boolean customViewMode = false;
    private boolean isMultiWindow = false;
    /**
     * Channel sent as channel_code with join requests: 1 for list taps, 2 for the choice ad, 3 for
     * the header banner.
     */
    private int channelCode = 1;
    /**
     * Selected top tab; buildTabs styles this index as selected, and selectTab updates it after
     * reloading the list.
     */
    private int currentTabIndex = 0;
    private int currentSubTabIndex = 0;
    /**
     * Style chosen with setCustomMediaNo: 0 builds banner, tabs and reward bar; 4 and 5 build the
     * reward bar then tabs with side margins, taller tabs and their own icons; any other value
     * gets an empty header.
     */
    private int layoutStyle = 0;
    /**
     * Set when an installed type 7 app is at status 125; the next successful join then sends
     * completeInstallCampaign instead of a redirect, and clears the flag.
     */
    private boolean engagementReported = false;
    /**
     * Reward total of the listed campaigns: loadOfferWall zeroes it and reloadOffers adds to it;
     * updateRewardText shows it and stores it for a later day's splash.
     */
    private long lastClickTime = 0L;
    /**
     * Reward currency name from the list response, stored with the total for the splash dialog.
     */
    private String lastCursor = "";
    /**
     * Type of the selected tab; 8 lists campaigns not claimed by the other tabs and enables the
     * choice-ad strip, other types filter by participation type.
     */
    private int currentTabType = 0;
    private int secondTabIndex = 0;
    /**
     * Screen width in pixels from the default display, passed to the banner header and the
     * choice-ad dialog.
     */
    private int pageCount = 0;
    /**
     * True when the reward splash was already shown on the current day of the year; loadCampaigns
     * then skips it.
     */
    private boolean isSplashShownToday;
    private LinearLayout headerContainer;
    /**
     * SDK configuration from the manager; its flags gate the first page request, cache clearing
     * and the blocked state.
     */
    private AdRequestParams sdkConfig;
    private LinearLayout contentLayout;
    /**
     * Banner header from createOfferListView; null in styles 4 and 5, where the scroll listener
     * uses 0 as its height and reloadOffers stops before the page label.
     */
    private OfferwallHeaderView headerView;
    private GradientDrawable backgroundDrawable;
    /**
     * Two-column grid used when isLandscapeMode is true; layoutConfig is the one-column grid
     * otherwise, and buildLayout creates only one of them.
     */
    private CampaignGridView landscapeList;
    private TextView pageIndicator;
    /**
     * Campaigns of types 43 and 48 that matched the current tab, gathered by reloadOffers.
     */
    private ArrayList<Campaign> bannerOfferList;
    private Campaign lastCampaign;
    private int currentPage;
    /**
     * Context given to the constructor; several methods cast it to Activity, so the layout must be
     * created with an Activity.
     */
    Context appContext;
    /**
     * Application context, used to create most child views and to read and write preferences.
     */
    private Context viewContext;
	private String listRequestUrl, infoRequestUrl;
	/**
	 * Load-more view inside the TabItem from createTabItem; setBottomViewVisible(true) hides it
	 * and setBottomViewVisible(false) shows it.
	 */
	private LinearLayout bottomContainer;
	/**
	 * contentMode 2 lists only campaigns that have a feed image, 0 lists all; set by
	 * setOfferwallType and selectTab and passed to the adapter.
	 */
	private int contentMode = 0, contentListMode = 0;
	/**
	 * One-column grid used when isLandscapeMode is false.
	 */
	private CampaignGridView layoutConfig;
	private boolean isInitialized = false;
	private HashMap<String, String> mediaInfoMap = new HashMap<>();
	private boolean isRefreshing = false;
	private String selectedTabName = "";
	private int selectedTabIndex, viewMode;
	private int previousTabType = 0, tabPosition = 0;
	/**
	 * Flipper slot for the first banner while a choice ad exists; its image is loaded later, by
	 * loadOfferWall or after the choice dialog closes.
	 */
	private AppIconView browserHelper;
    private String joinNewsUrl;
    private HorizontalScrollView bottomTabScroll;
    private HorizontalScrollView firstTabScroll;
    private int displayMode;
    private List<String> labels;
    private int listPosition;
    /**
     * Every campaign received across pages; updateOfferList replaces it on page 1 and appends
     * later pages, and every list shown is derived from it.
     */
    private List<Campaign> allCampaigns;
    /**
     * Selected sub tab; buildTabs2 resets it to 0 and selectSubTab changes it.
     */
    private int currentTabIndex2;
    /**
     * Special-offer campaign of the current list, used as the choice ad; reloadOffers sets it on
     * initial loads.
     */
    private Campaign selectedCampaign2;
    /**
     * Campaign keys that must not be listed, given through setFilterCampaignKeyList.
     */
    private List<String> campaignKeys;
    private PopupDialogs.PopupParams params;
    /**
     * ParticipatedTid of the last join, passed on when the participation event is handed to the
     * manager.
     */
    private String participatedTid;
    private String callbackUrl;
    private boolean endOfContent;
    /**
     * Progress popup from showProgressDialog; dismissDialog closes it, and most response handlers
     * call that first.
     */
    private PopupDialogs.PopupParams loadingDialog2;
    private String noticeText;

    /**
     * Used from code: the layout fills its parent. Nothing is built until initOfferwallLayout
     * runs.
     */
    public ApRewardCustomOfferWallLayout(Context context) {
        super(context);
        this.appContext = context;
        viewContext = context.getApplicationContext();
        isSplashShownToday = false;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

	/**
	 * Used by XML inflation, where the layout params come from the XML, so none are set here.
	 */
	public ApRewardCustomOfferWallLayout(Context context, AttributeSet set) {
		super(context, set);
		this.appContext = context;
		viewContext = context.getApplicationContext();
		isSplashShownToday = false;
	}

	/**
	 * Handles taps on list items. Types 43, 46 and 53 send their own join request at once; type 48
	 * and every other type first send a check request, whose answer arrives in
	 * handleCampaignResult.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {

			try {
				// Blocks a second flow while the coupon dialog or a web-view dialog is open, since
				// a new tap would overwrite the shared campaign fields those dialogs rely on.
				if ((progressDialog != null && progressDialog.isShowing()) ||
						(activePopup != null && activePopup.isShowing())) {
					return;
				}

				// offerList backs the adapter, so the position indexes it directly;
				// currentCampaign is what the response handlers read later.
				currentCampaign = offerList.get(position);
				if (currentCampaign.isCompleted()) return;

				// Type 43 joins directly through joinCpmUrl as request 27, handled by
				// handleJoinCpmResult, sending the SDK identity and reward point; no check and no
				// progress popup come first.
				if (currentCampaign.getParticipationType() == 43) {

					JSONObject requestObj = new JSONObject();
					requestObj.put("app_key", offerWallManager.getSdkConfig().getAppKey());
					requestObj.put("adid",offerWallManager.getSdkConfig().getAdid());
					requestObj.put("usn", offerWallManager.getSdkConfig().getUsn());
					requestObj.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
					requestObj.put("point", currentCampaign.getRewardAmount());
					networkClient.requestWithJsonObject(27, joinCpmUrl, requestObj, ApRewardCustomOfferWallLayout.this);

					offerWallManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getCampaignId());

					return;
				} else if(currentCampaign.getParticipationType() == 48) {

					showProgressDialog(config.loadingMessage, false);

					offerWallManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getCampaignId());

					channelCode = 1;
					JSONObject requestObj = new JSONObject();
					requestObj.put("auth", currentCampaign.getAuth());
					requestObj.put("network", NetworkUtil.getNetworkType(appContext));
					networkClient.requestWithJsonObject(2, checkCampaignUrl, requestObj, ApRewardCustomOfferWallLayout.this);
					return;
				} else if(currentCampaign.getParticipationType() == 46) {
					if(currentCampaign.isCompleted()) {
						if(currentCampaign.isExternalBrowser()) {

							PreferenceStore.getInstance().markNewsViewed(appContext, currentCampaign.getCampaignId());
							String landingUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s"
									,currentCampaign.getLandingUrl()
									,""
									,currentCampaign.getMinViewSeconds()
									,currentCampaign.getScrollThreshold()
									,""
									,NetworkUtil.getNetworkType(appContext));
							openWebBrowser(landingUrl);

						} else {

							activePopup = new ApWebViewDialog(appContext, dialogTheme, currentCampaign, config, new RewardCompleteListener() {
								@Override
								public void onComplete() {
									super.onComplete();
								}
							});
							activePopup.show();

						}
					} else {
						// An open type 46 campaign joins through joinNewsUrl as request 29 with
						// its id as newsId; handleJoinNewsCampaignResult then opens the article
						// with the Auth it receives.
						JSONObject requestObj = new JSONObject();

						requestObj.put("app_key", offerWallManager.getSdkConfig().getAppKey());
						requestObj.put("adid", offerWallManager.getSdkConfig().getAdid());
						requestObj.put("usn", offerWallManager.getSdkConfig().getUsn());
						requestObj.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
						requestObj.put("point", currentCampaign.getRewardAmount());
						requestObj.put("newsId", currentCampaign.getCampaignId());

						networkClient.requestWithJsonObject(29, joinNewsUrl, requestObj, ApRewardCustomOfferWallLayout.this);
					}

					offerWallManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getCampaignId());

				} else if(currentCampaign.getParticipationType() == 53) {


					if(currentCampaign.isCompleted()) {
						if(currentCampaign.isExternalBrowser()) {

							PreferenceStore.getInstance().markWebtoonViewed(appContext, currentCampaign.getCampaignId());
							String landingUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s"
									,currentCampaign.getLandingUrl()
									,""
									,currentCampaign.getMinViewSeconds()
									,currentCampaign.getScrollThreshold()
									,""
									,NetworkUtil.getNetworkType(appContext));
							openWebBrowser(landingUrl);

						} else {
							activePopup = new ApWebViewDialog(appContext, dialogTheme, currentCampaign, config, new RewardCompleteListener() {
								@Override
								public void onComplete() {
									super.onComplete();
								}
							});
							activePopup.show();
						}
					} else {

						// Same as the news flow, but the id goes as webtoon_id to joinWebtoonUrl
						// as request 32, handled by handleJoinWebtoonCampaignResult.
						JSONObject requestObj = new JSONObject();

						requestObj.put("app_key", offerWallManager.getSdkConfig().getAppKey());
						requestObj.put("adid", offerWallManager.getSdkConfig().getAdid());
						requestObj.put("usn", offerWallManager.getSdkConfig().getUsn());
						requestObj.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
						requestObj.put("point", currentCampaign.getRewardAmount());
						requestObj.put("webtoon_id", currentCampaign.getCampaignId());

						networkClient.requestWithJsonObject(32, joinWebtoonUrl, requestObj, ApRewardCustomOfferWallLayout.this);

					}

					offerWallManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getCampaignId());

				} else {

					// These fields must be set before the check goes out: the check, package and
					// join handlers read them back when the answers arrive.
					campaignType = currentCampaign.getParticipationType();
					authKey = currentCampaign.getAuth();

					campaignId = currentCampaign.getCampaignKey();

					showProgressDialog(config.loadingMessage, false);

					offerWallManager.collectAction("media_offerwall_tab_content_click", campaignId);

					// Channel 1 marks a list tap; the later join request sends it as channel_code.
					channelCode = 1;
					JSONObject requestObj = new JSONObject();
					requestObj.put("auth", authKey);
					requestObj.put("network", NetworkUtil.getNetworkType(appContext));
					// Request 0 makes handleCampaignResult go through the coupon dialog or the
					// installed-package check before any join.
					networkClient.requestWithJsonObject(0, checkCampaignUrl, requestObj, ApRewardCustomOfferWallLayout.this);
					return;
				}
			} catch (Exception ex) {
				// Any failure, a JSON error included, only prints the trace; no popup is shown.
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Given to CouponDialog as its action handler: the view with id 1 opens the offer wall dialog;
	 * any other view is the participate action for the campaign just checked.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {


			if(view.getId() == 1)
			{
				showOfferWallDialog();

			} else {
				try {
					// Campaigns needing confirmation ask first; showParticipationDialog's confirm
					// button sends the same join.
					if(adReady) {
						showParticipationDialog();

					} else {
						// Types 7 and 23 are flagged as participated before joining, so the next
						// reloadOffers counts them into bottomOffsetDp and marks them;
						// notifyDataSetChanged refreshes the rows right away.
						if(campaignType == 7 || campaignType == 23) {

							PreferenceStore.getInstance().putBoolean(viewContext, "participateFlag", campaignId, true);
							if(listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}

						offerWallManager.collectAction("media_offerwall_tab_content_engagement", campaignId);
						try {
							JSONObject json = new JSONObject();
							json.put("auth", authKey2);
							json.put("network", NetworkUtil.getNetworkType(appContext));
							json.put("channel_code", channelCode);
							// Request 1 uses authKey2, the Auth from the check response, and the
							// channel of the tap that started the flow; handleJoinCampaignResult
							// handles the answer.
							networkClient.requestWithJsonObject(1, joinCampaignUrl, json, ApRewardCustomOfferWallLayout.this);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						// Closes the coupon dialog after the join is sent, which lets new list
						// taps through again.
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	/**
	 * Runs on every scroll of either grid: toggles the pinned tab overlay and the choice-ad strip,
	 * records the visible banner, shows the footer at the list end and requests the next page when
	 * the end is reached.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			View childView = view.getChildAt(0);

			if (childView != null) {
				// Pixels the first visible child has moved above the grid top; 0 when the list is
				// not scrolled.
				int firstVisibleItemTopEdge = -(childView.getTop()); //최초로 보이는 화면내의 상단 엣지 높이
				// Past the first row the in-list header is out of view, so the pinned overlay is
				// shown.
				if (firstVisibleItem >= 1) {
					if (contentLayout2 != null) {
						contentLayout2.setVisibility(View.VISIBLE);
					}
				} else {
					// With no banners, styles 4 and 5 show the overlay after 64 dp of scrolling
					// and other styles show it at once. Example: at density 2, 64 dp is 128 px, so
					// a 100 px scroll keeps it hidden.
					if (campaigns == null || campaigns.size() <= 0) {
						if (layoutStyle == 4 || layoutStyle == 5) {
							if (firstVisibleItemTopEdge < DisplayUtil.dpToPx(appContext, 64)) {
								if (contentLayout2 != null) {
									contentLayout2.setVisibility(View.INVISIBLE);
								}
							} else {
								if (contentLayout2 != null) {
									contentLayout2.setVisibility(View.VISIBLE);
								}
							}

						} else {
							if (contentLayout2 != null) {
								contentLayout2.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// With banners the threshold is the banner container's height. Example: a
						// 300 px container scrolled 120 px keeps the overlay hidden; from 300 px
						// on it shows.
						int headerLayoutHeight = 0;
						if (offerListContainer != null) {
							headerLayoutHeight = offerListContainer.getHeight();
						}
						if (firstVisibleItemTopEdge < headerLayoutHeight) {
							if (contentLayout2 != null) {
								contentLayout2.setVisibility(View.INVISIBLE);
							}
						} else {
							if (contentLayout2 != null) {
								contentLayout2.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} else {
				// An empty grid has no child to measure, so the overlay is hidden.
				if (contentLayout2 != null) {
					contentLayout2.setVisibility(View.INVISIBLE);
				}
			}

			if (contentLayout2 != null) {
				contentLayout2.invalidate();
			}


			// The choice-ad strip is managed here only on tab type 8 while a special offer exists;
			// on other tabs it keeps the GONE state selectTab set.
			if (selectedCampaign2 != null && currentTabType == 8) {
				if (childView != null) {
					int topEdge = -(childView.getTop());

					if (firstVisibleItem >= 1) {
						if (choiceAdView != null) {
							choiceAdView.setVisibility(View.VISIBLE);
						}
					} else {
						// Without the special-offer style the strip stays hidden while the first
						// row is in view.
						if (!ApRewardStyle.useSpecialOffer) {
							if (choiceAdView != null) {
								choiceAdView.setVisibility(View.GONE);
							}
						} else {
							// At the end of the list the choice ad stays hidden whatever the
							// scroll offset. Styles 4 and 5 have no banner header (headerView).
							if (isEndOfList || (topEdge < (headerView == null ? 0 : headerView.getHeight()))) {
								if (choiceAdView != null) {
									choiceAdView.setVisibility(View.GONE);
								}
							} else {
								if (choiceAdView != null) {
									choiceAdView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} else {
					if (choiceAdView != null) {
						choiceAdView.setVisibility(View.GONE);
					}
				}
			}

			try {
				// With more than one banner and the list at its top, the shown banner's id is
				// recorded if the flipper is on screen.
				if (firstVisibleItem == 0 && campaigns != null && campaigns.size() > 1) {
					rememberParticipation();
				}
			} catch (Exception ex) {
			}

			// 리스트 끝에 도달했을 때만 하단 뷰 표시
			if (totalItemCount >= 1 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
				// The footer shows only when the last item is visible. Example: items 10 to 19 of
				// 20 visible give 10 + 10 = 20, so it shows. The change is posted to run after the
				// current scroll callback.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if(bottomBar != null) {
							bottomBar.setVisibility(View.VISIBLE);
						}
					}
				});
			} else {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if(bottomBar != null) {
							bottomBar.setVisibility(View.GONE);
						}
					}
				});
			}

			// 리스트 끝에 도달하면 다음 페이지 요청
			if (hasMorePages && !callbackFinished) {
				// Pages are requested while adapterMode (the next page number) is at most
				// maxLoadAttempts (the total page count from the last list response).
				if (!isLoading && adapterMode <= maxLoadAttempts) {
					// Worked example with 3 pages: page 1 loads and adapterMode becomes 2;
					// reaching the end requests page 2, then page 3; the third callback sets
					// isLoading because 3 >= 3, so the next end of list goes to the else branch.
					if (totalItemCount >= 1 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								// Shows the load-more view while the request is out; false means
								// visible.
								setBottomViewVisible(false);
								if (NetworkUtil.isConnected(appContext)) {
									// Cleared before sending so later scroll events cannot request
									// the same page; the list callback sets hasMorePages again
									// when it finishes.
									hasMorePages = false;
									isLoading = false;
									networkClient.requestOfferwall(adapterMode, ApRewardCustomOfferWallLayout.this);
									return;
								}
								// When offline, callbackFinished stops all further paging from scrolling
								// until it is reset, and the bottom view is shown.
								callbackFinished = true;
								setBottomViewVisible(true);
							}
						});
					}
				} else {
					// Once every page is in, or adapterMode has passed the page count, the
					// load-more view is hidden.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							setBottomViewVisible(true);
						}
					});
				}
			}
		}
	};

    /**
     * Reschedules the banner advance 5000 ms ahead; removing first keeps only one pending post.
     * Does nothing before initHandlers has created the handler.
     */
    private void restartAutoFlip() {
        try {
            if(handler != null) {
                handler.removeCallbacks(delayedTask);
                handler.postDelayed(delayedTask, 5000);
            }
        } catch(Exception e) {
            // pass
        }
    }

    /**
     * Closes the progress popup made by showProgressDialog, if any; the coupon, choice and message
     * dialogs have their own fields and stay open.
     */
    private void dismissDialog() {
        try {
            if(loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets state for a fresh offer wall: fetches the manager and SDK config, prepares display
     * metrics and strings, resets paging and list fields, creates the style drawables, network
     * client and handler, clears daily choice-ad impressions on a new day and sets view heights.
     * Must run before buildLayout, which reads these heights and lists.
     */
    private void initialize() {
        this.offerWallManager = AdPopcornManager.getInstance(this.appContext);
        this.sdkConfig = this.offerWallManager.getSdkConfig();

        ImageLoader.init(this.appContext);
        // In customViewMode DisplayUtil keeps the metrics the host set; otherwise they are reset
        // and then read from the Activity.
        if(!this.customViewMode) DisplayUtil.reset();
        DisplayUtil.init((Activity)this.appContext);
        this.config = StringResources2.getInstance();
        config.load();
        // Page 1 is requested first; maxLoadAttempts is not reset here and keeps its last value.
        adapterMode = 1;
        isLoading = false;
        adReady = false;
        callbackFinished = false;
        adEnabled = false;
        channelCode = 1;
        bottomOffsetDp = 0;
        offerList = new ArrayList<Campaign>();
        campaigns = new ArrayList<Campaign>();
        bannerOfferList = new ArrayList<Campaign>();
        selectedCampaign = new Campaign();

        participatedKeys = new ArrayList<String>();
        reportedTabKeys = new ArrayList<String>();

        WindowManager wm = (WindowManager)this.appContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        // pageCount holds the screen width in pixels, later passed to the banner header and the
        // choice dialog.
        pageCount = width;

        // Solid light fills with 8 dp corners, used behind the reward bar in styles 4 and 5.
        selectedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFF2FAFF, 0xFFF2FAFF });
        selectedBackground.setShape(GradientDrawable.RECTANGLE);
        selectedBackground.setCornerRadius(DisplayUtil.dpToPx(this.appContext, 8));
        selectedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFFF5F5, 0xFFFFF5F5 });
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(DisplayUtil.dpToPx(this.appContext, 8));
        backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        if(this.networkClient == null) {
            this.networkClient = new ApNetworkController(this.appContext);
        }
        dialogTheme = PopupDialogs.getThemeStyle(this.appContext);
        // Records in the SDK flag preferences that this user has opened the offer wall.
        PreferenceStore.getInstance().putBoolean(this.appContext, "adpopcorn_sdk_flag", "isAdPopcornUser", true);

        initHandlers();

        try {
            Calendar calendar = Calendar.getInstance();
            // A changed day of year clears the choice-ad impression group, so showChoiceAdDialog
            // may show each choice ad once more. Example: last visit on day 99 and today day 100
            // clear the group and store 100.
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
            int lastVisitDay = PreferenceStore.getInstance().getInt(this.appContext, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", -1);
            if (currentDay != lastVisitDay) {  // 날짜가 변경된 경우
                PreferenceStore.getInstance().clearPreferences(appContext, "adpopcorn_choice_impression_sp");  // 초이스 광고 노출 제한 초기화
                PreferenceStore.getInstance().putInt(this.appContext, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", currentDay);  // 현재 날짜 정보 저장
            }
        } catch (Exception e) {
            // pass
        }

        // Default heights in dp: title bar 46 (44 when isEndOfList), tabs 42, sub-tab strip 48,
        // reward bar 42, footer 38. Styles 4 and 5 change tabs to 62, reward bar to 48 and sub-tab
        // strip to 34.
        itemHeightDp = 46;
        if(this.isEndOfList) itemHeightDp -= 2;
        tabHeightDp = 42;
        rewardTextHeightDp = 48;
        rowHeightDp = 42;
        footerHeightDp = 38;

        if(layoutStyle == 4 || layoutStyle == 5) {
            tabHeightDp = 62;
            rowHeightDp = 48;
            rewardTextHeightDp = 34;
        }
    }

    /**
     * The child ids 0, 2 and 3 are looked up by number, so they must match the ids TitleBarView
     * assigns: 0 (back) and 3 (close) finish the activity, 2 (menu) opens the offer wall dialog.
     * hideButtons hides only views 0 and 3. INVISIBLE keeps their space in the layout.
     */
    private RelativeLayout createItemView() {
        // The title bar height comes from itemHeightDp; buildLayout adds it first in headerLayout,
        // above the grid.
        TitleBarView itemView = new TitleBarView(this.viewContext, itemHeightDp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(this.appContext, itemHeightDp));
        itemView.setLayoutParams(params);
        ImageView itemContainerView = (ImageView)itemView.findViewById(0);
        View itemTitleView = (ImageView)itemView.findViewById(2);
        View btnsLayout = (LinearLayout)itemView.findViewById(3);
        itemContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLayoutClick(v);
            }
        });

        btnsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked2(v);
            }
        });

        itemTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfferWallClicked(v);
            }
        });

        if(hideButtons) {
            itemContainerView.setVisibility(View.INVISIBLE);
            btnsLayout.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }

    /**
     * Builds the reward-total row: a label filling the row, plus in styles 4 and 5 a 16 dp icon
     * and an amount view. rewardAmountView is created only in those styles, and updateRewardText
     * writes to it only there.
     */
    private LinearLayout createRewardBar() {
        rewardBar = new LinearLayout(viewContext);
        try {
            LinearLayout.LayoutParams params;
            // Two-column mode uses a bar 12 dp shorter with a 6 dp top margin, so the default 42
            // dp becomes 30 dp.
            if(isEndOfList) {
                params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT
                        , DisplayUtil.dpToPx(viewContext, rowHeightDp - 12));
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                params.topMargin = DisplayUtil.dpToPx(viewContext, 6);
                rewardBar.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT
                        , DisplayUtil.dpToPx(viewContext, rowHeightDp));
                params.gravity = Gravity.CENTER;
                if(layoutStyle == 4 || layoutStyle == 5) {
                    params.topMargin = DisplayUtil.dpToPx(viewContext, 16);
                    params.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
                    params.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
                }
                rewardBar.setOrientation(LinearLayout.HORIZONTAL);
            }
            rewardBar.setGravity(Gravity.CENTER);
            rewardBar.setLayoutParams(params);

            if(layoutStyle == 4) {
                rewardBar.setBackgroundDrawable(selectedBackground);
            } else if(layoutStyle == 5) {
                rewardBar.setBackgroundDrawable(backgroundDrawable);
            } else {
                rewardBar.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            rewardTextView = new TextView(viewContext);
            if(layoutStyle == 4 || layoutStyle == 5) {
                params = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);
                params.leftMargin = DisplayUtil.dpToPx(viewContext, 12);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                params.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
            }
            rewardTextView.setLayoutParams(params);
            rewardTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            rewardTextView.setSingleLine();

            rewardBar.addView(rewardTextView);

            if(layoutStyle == 4 || layoutStyle == 5) {
                rewardIconView = new ImageView(appContext);
                params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(viewContext, 16), DisplayUtil.dpToPx(viewContext, 16));
                params.rightMargin = DisplayUtil.dpToPx(viewContext, 4);
                rewardIconView.setLayoutParams(params);
                if(layoutStyle == 4) {
                    rewardIconView.setImageResource(R.drawable.timespread_icon_cash_coupon_cash);
                } else if(layoutStyle == 5) {
                    rewardIconView.setImageResource(R.drawable.fanmaum_voteicon);
                }
                rewardBar.addView(rewardIconView);

                rewardAmountView = new TextView(viewContext);
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(viewContext, 20));
                params.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
                rewardAmountView.setLayoutParams(params);
                rewardAmountView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                rewardAmountView.setSingleLine();
                rewardBar.addView(rewardAmountView);
            }
        } catch(Exception e) {
            // pass
        }
        // Errors are swallowed, so a partly built bar is still returned and added to the header.
        return rewardBar;
    }

    /**
     * Builds the banner header: OfferwallHeaderView with its tap handler, then looks up the banner
     * container (id 0), the flipper (id 1) and the page label (id 2) and sets slide animations. On
     * error a zero-height view is returned so the header can still be assembled.
     */
    private View createOfferListView() {
        try {
            // Empties the previous banner container when the header is rebuilt, e.g. after a
            // configuration change.
            if(this.offerListContainer != null) {
                this.offerListContainer.removeAllViews();
                this.offerListContainer = null;
            }
            this.headerView = new OfferwallHeaderView(this.viewContext, pageCount, isLandscapeMode(this.appContext, false), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(progressDialog != null && progressDialog.isShowing()) {
                            return;
                        }

                        // aborts when the clicked view carries no tag
                        int index = (Integer)v.getTag();
                        if (NetworkUtil.isConnected(appContext)) {
                            // The tag must only be an Integer; its value is not used, since the
                            // tap always acts on selectedCampaign, the banner currently shown.
                            currentCampaign = selectedCampaign;
                            campaignType = currentCampaign.getParticipationType();
                            authKey = currentCampaign.getAuth();
                            campaignId = currentCampaign.getCampaignKey();

                            showProgressDialog(config.loadingMessage, false);
                            // Channel 3 marks a banner tap; request 0 then routes it like a list
                            // tap through handleCampaignResult.
                            channelCode = 3;
                            JSONObject param = new JSONObject();
                            param.put("auth", authKey);
                            param.put("network", NetworkUtil.getNetworkType(appContext));
                            networkClient.requestWithJsonObject(0, checkCampaignUrl, param, ApRewardCustomOfferWallLayout.this);
                            // The click event is sent only the first time each banner campaign is
                            // tapped during this layout's life.
                            if (reportedTabKeys != null && !reportedTabKeys.contains(selectedCampaign.getCampaignKey())) {
                                offerWallManager.collectAction("media_offerwall_tab_content_click", campaignId);
                                reportedTabKeys.add(campaignId);
                            }
                        } else {
                            showConfirmDialog(config.networkErrorTitle, config.networkErrorMessage, false);
                        }
                    } catch (Exception e) {
                        // pass
                    }
                }
            });
            this.offerListContainer = (LinearLayout)this.headerView.findViewById(0);

            viewFlipper = (ViewFlipper)this.headerView.findViewById(1);
            pageIndicator = (TextView)this.headerView.findViewById(2);
            // The incoming banner slides in from one width to the right and the outgoing one
            // slides one width to the left, each over 1000 ms.
            Animation slideInLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideInLeft.setFillAfter(true);
            slideInLeft.setDuration(1000);

            Animation slideOutRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideOutRight.setFillAfter(false);
            slideOutRight.setDuration(1000);
            viewFlipper.setInAnimation(slideInLeft);
            viewFlipper.setOutAnimation(slideOutRight);

            return this.headerView;
        } catch(Exception e) {
            e.printStackTrace();
            View errorView = new View(this.viewContext);
            errorView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));
            return errorView;
        }
    }

    /**
     * Builds the list header; styles other than 0, 4 and 5 get an empty white container. buildTabs
     * also adds the pinned overlay to contentFrame, so contentFrame must exist before this runs.
     */
    private LinearLayout createHeaderView() {
        headerContainer = new LinearLayout(this.viewContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setGravity(Gravity.CENTER);
        headerContainer.setLayoutParams(params);
        headerContainer.setBackgroundColor(Color.parseColor("#ffffff"));

        // Style 0 stacks banner, tab rows and reward bar; styles 4 and 5 stack reward bar then
        // tabs and build no banner, so headerView stays null.
        if(layoutStyle == 0) {
            headerContainer.addView(createOfferListView());
            headerContainer.addView(buildTabs());
            headerContainer.addView(createRewardBar());
        } else if(layoutStyle == 4 || layoutStyle == 5) {
            headerContainer.addView(createRewardBar());
            headerContainer.addView(buildTabs());
        }
        return headerContainer;
    }

    /**
     * Builds the 38 dp bottom bar pinned to the frame bottom; the scroll listener shows it only
     * when the list end is visible. The left text opens the bottom-bar link, the right text the
     * privacy page.
     */
    private LinearLayout createFooterView() {
        bottomBar = new LinearLayout(this.viewContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(this.viewContext, footerHeightDp));

        params.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(params);
        bottomBar.setBackgroundColor(Color.parseColor("#F8F9FA"));

        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);

        TextView copyrightTextView = new TextView(this.viewContext);
        LinearLayout.LayoutParams copyrightParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);
        copyrightParams.leftMargin = DisplayUtil.dpToPx(this.appContext, 16);
        copyrightTextView.setLayoutParams(copyrightParams);
        copyrightTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        TextStyler.setStyledText(copyrightTextView, "AdNetwork All Rights Reserved", 12, Color.parseColor("#9CA6AF"), null, 0, 1, TextUtils.TruncateAt.END, false);

        copyrightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApRewardCustomOfferWallLayout.this.showBottomBanner();
            }
        });

        TextView policyTextView = new TextView(this.viewContext);
        LinearLayout.LayoutParams policyParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        policyParams.rightMargin = DisplayUtil.dpToPx(this.appContext, 16);
        policyTextView.setLayoutParams(policyParams);
        policyTextView.setGravity(Gravity.CENTER);
        TextStyler.setStyledText(policyTextView, this.config.privacyPolicyText, 12, Color.parseColor("#9CA6AF"), null, 0, 1, TextUtils.TruncateAt.END, false);

        policyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApRewardCustomOfferWallLayout.this.openWebBrowser("https://www.adnetwork.example/policy/privacy");
            }
        });

        bottomBar.addView(copyrightTextView);
        bottomBar.addView(policyTextView);
        return bottomBar;
    }

    /**
     * Adds a centered test-mode label once and then only toggles it: visible while test mode is
     * on, invisible otherwise. Called after each list page.
     */
    private void updateTestModeLabel() {
        try {
            if(titleView == null) {
                titleView = new TextView(this.viewContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                titleView.setLayoutParams(params);
                titleView.setGravity(Gravity.CENTER);
                TextStyler.setStyledText(titleView, "Test Mode", 20, StyleConfig.getInstance().getInt("OFFERWALL_THEME_COLOR"), null, 0, 1, TextUtils.TruncateAt.END, false);

                contentFrame.addView(titleView);
            }

            if(AdPopcornManager.isTestMode) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        } catch(Exception e) {
            // pass
        }
    }

    /**
     * Runs only on the first page (adapterMode 1) with a positive reward total (lastClickTime).
     * Otherwise the bar's visibility and the stored splash values are left unchanged.
     */
    private void updateRewardText() {
        try {
            if(adapterMode == 1
                    && 0 < lastClickTime) {
                // the amount stays empty when formatting fails
                String formatted = "";
                try {
                    // Groups thousands with commas: a total of 12345 becomes 12,345.
                    DecimalFormat format = new DecimalFormat("###,###");
                    formatted = format.format(lastClickTime);
                } catch(Exception e) {
                    // pass
                } finally {
                    // Styles 4 and 5 show a fixed label with the bold amount beside it; other
                    // styles format the amount into totalRewardFormat inside the single label.
                    if(layoutStyle == 4) {
                        TextStyler.setStyledText(rewardTextView, this.config.cashRewardLabel, 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
                        TextStyler.setStyledText(rewardAmountView, formatted, 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, true);
                    } else if(layoutStyle == 5) {
                        TextStyler.setStyledText(rewardTextView, this.config.voteRewardLabel, 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
                        TextStyler.setStyledText(rewardAmountView, formatted, 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, true);
                    } else {
                        TextStyler.setStyledText(rewardTextView, String.format(this.config.totalRewardFormat, formatted), 14, Color.parseColor("#212529"), null, 0, 0, TextUtils.TruncateAt.END, false);
                    }
                    rewardBar.setVisibility(View.VISIBLE);
                    // Stores total and currency; on a later day loadCampaigns shows them in the
                    // reward splash.
                    PreferenceStore.getInstance().putLong(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", lastClickTime);
                    PreferenceStore.getInstance().putString(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", lastCursor);
                }
            }
        } catch(Exception e) {
            // pass
        }
    }

    /**
     * Resumes without the loading-error flag; see resume(boolean).
     */
    public void resume() {
        resume(false);
    }

	/**
	 * Stops the banner auto-advance; does nothing when the handler has not been created.
	 */
	private void cancelDelayedTask() {
		if (handler != null) {
			handler.removeCallbacks(delayedTask);
		}
	}

	/**
	 * Builds the load-more item: child 0 is its container, kept in bottomContainer and hidden
	 * until paging shows it, child 1 its label. buildLayout passes footerHeightDp as the argument.
	 */
	private TabItem createTabItem(int tab_type) {
		TabItem tabItem = new TabItem(viewContext, tab_type);
		bottomContainer = (LinearLayout) tabItem.findViewById(0);
		TextView title = (TextView) tabItem.findViewById(1);
		bottomContainer.setVisibility(GONE);
		title.setText(config.loadMoreText);

		return tabItem;
	}

	/**
	 * Handles request 11. A true Result with at least one parsed video starts ApVideoAdActivity
	 * with that video, the campaign key and authKey2; a timeout shows the no-campaign popup and
	 * every other outcome the error popup, both of which offer a retry.
	 */
	private void callbackVideoAdDetailInfoRequest(ApiResponse response) {
		if (response != null && response.isTimeout()) {
			showCampaignDialog(true);
		} else if (response != null && response.getBody().length() > 0) {
			try {

				AdLog.log(appContext, logTag, "callbackVideoAdDetailInfoRequest result = " + response.getBody(), 3);

				JSONObject jsonObj = new JSONObject(response.getBody());
				if (jsonObj.getBoolean("Result") == true) {
					// Only the first parsed video is used; an empty or null list falls through to
					// the error popup.
					List<VideoAd> videoAds = VideoAdDetailParser.parse(response.getBody()); final VideoAd videoObj = videoAds == null || videoAds.isEmpty() ? null : videoAds.get(0);

					if (videoObj != null) {
						dismissDialog();
						startVideoAdActivity(currentCampaign.getCampaignKey(), authKey2, videoObj.getAverageRating(), videoObj.getLandscapeImageUrl(), videoObj.getClickAction(), videoObj.getDescription(), videoObj.getIconImageUrl(), videoObj.getName(), videoObj.getNumberOfDownloads(), videoObj.getRedirectUrl(), videoObj.getVideoUrl(),
								videoObj.getAdType(), videoObj.isAutoRedirect(), currentCampaign.getRewardUnit(), videoObj.getSkipAllowSeconds(), videoObj.getVideoImpressionUrl(), videoObj.getMoreClickReportUrl(), currentCampaign.getCampaignCondition());
						return;
					}
				}
			} catch (JSONException e) {
			}
		}

		showCampaignDialog(false);
	}

    /**
     * Finishes the host activity without animation and tells the manager the offer wall closed.
     * With hasShownNotice set, or no activity given, nothing happens.
     */
    private void finishActivity() {
        try {
            if(hasShownNotice == false) {
                if (hostActivity != null) {
                    hostActivity.finish();
                    hostActivity.overridePendingTransition(0, 0);
                    if(offerWallManager != null) {
                        offerWallManager.notifyOfferWallClosed(null);
                    }
                }
            }
        } catch (Exception exception) { }
    }
    /**
     * Picks the staging or production endpoint set from the test-mode flag; the request code reads
     * these fields, so this runs in initOfferwallLayout, after each list page and on configuration
     * change.
     */
    private void initApiUrls() {
		if(AdPopcornManager.isTestMode) {
			checkCampaignUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/checkcampaign";
			joinCampaignUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincampaign";
			completeInstallUrl = "https://api-staging.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
			videoDetailUrl = "https://api-staging.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
            joinCpmUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
            joinNewsUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joinnewscampaign";
            joinWebtoonUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/JoinWebtoonCampaign";
		}else {
            checkCampaignUrl = "https://api.offerwall.example/ap/v1/sdk/media/checkcampaign";
            joinCampaignUrl = "https://api.offerwall.example/ap/v1/sdk/media/joincampaign";
            completeInstallUrl = "https://api.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
            videoDetailUrl = "https://api.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
            joinCpmUrl = "https://api.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
            joinNewsUrl = "https://api.offerwall.example/ap/v1/sdk/media/joinnewscampaign";
            joinWebtoonUrl = "https://api.offerwall.example/ap/v1/sdk/media/JoinWebtoonCampaign";
		}
	}
    /**
     * Starts a fresh load from page 1: resets paging, clears daily news and webtoon histories on a
     * new day, decides on the reward splash, and requests the first page when connected. Offline
     * it shows a network error whose button finishes the activity.
     */
    private void loadCampaigns() {
        this.hasMorePages = false;
        this.isLoading = false;
        this.adapterMode = 1;

        Calendar instance = Calendar.getInstance();
        int dayOfYear = instance.get(Calendar.DAY_OF_YEAR);
        // Total stored by updateRewardText during an earlier load; 0 when none has been stored.
        long storedRewardQuantity = PreferenceStore.getInstance().getLong(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", 0L);

        // Reset the daily news impressions when the day has changed
        int newsImpDay = PreferenceStore.getInstance().getInt(appContext, "adpopcorn_news_sp", "adpopcorn_news_imp_day", 0);
        if (newsImpDay != dayOfYear) {
            PreferenceStore.getInstance().clearNewsHistory(appContext);
        }
        // The day is written every time, so each history is cleared once per new day. Example:
        // stored 99 and today 100 clear it and store 100.
        PreferenceStore.getInstance().putInt(appContext, "adpopcorn_news_sp", "adpopcorn_news_imp_day", dayOfYear);

        // Reset the daily webtoon impressions when the day has changed
        int webtoonImpDay = PreferenceStore.getInstance().getInt(appContext, "adpopcorn_webtoon_sp", "adpopcorn_webtoon_imp_day", 0);
        if (webtoonImpDay != dayOfYear) {
            PreferenceStore.getInstance().clearWebtoonHistory(appContext);
        }
        PreferenceStore.getInstance().putInt(appContext, "adpopcorn_webtoon_sp", "adpopcorn_webtoon_imp_day", dayOfYear);

        // The splash shows once per day: storing today's day further down makes a later load on
        // the same day skip it.
        int storedDayOfYear = PreferenceStore.getInstance().getInt(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", 0);
        if (dayOfYear == storedDayOfYear) {
            isSplashShownToday = true;
        }

        // Passes unless the last list response reported fewer than one page, since isLoading and
        // adapterMode were just reset.
        if ((!this.isLoading) && this.adapterMode <= this.maxLoadAttempts) {
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "initCampaignLoading", 3);
            if(NetworkUtil.isConnected(appContext)) {
                // The progress popup shows exactly when no splash will appear; otherwise the
                // splash's dismiss listener may show it.
                if (storedRewardQuantity == 0 || isSplashShownToday == true) {
                    showProgressDialog(config.loadingMessage, false);
                }
                // Campaigns are requested only while sdkConfig reports it is not initialized. The
                // page number sent is adapterMode, which is 1 here.
                if (!sdkConfig.getInitialized()) {
                    networkClient.requestOfferwall(adapterMode, this);
                }
            }else {
                showConfirmDialog(config.networkErrorTitle, config.networkErrorMessage, true);
            }
        }else {
            setBottomViewVisible(true);
        }

        try {
			// The splash needs a stored positive total and no earlier splash today; when it is
			// dismissed, a cancelable progress popup appears only if the SDK config reports
			// initialized.
			if (isSplashShownToday == false && storedRewardQuantity > 0) {
                String storedRewardCurrency = PreferenceStore.getInstance().getString(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", "");
				Dialog dialog2 = new RewardSplashDialog(appContext, storedRewardQuantity, storedRewardCurrency, this.dialogTheme);
				dialog2.show();
				dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialogInterface) {
						if (sdkConfig.getInitialized()) {
							showProgressDialog(config.loadingMessage, true);
						}
					}
				});
				PreferenceStore.getInstance().putInt(appContext, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", dayOfYear);
			}
        } catch (Exception e2) {
			e2.printStackTrace();
		}
    }

    /**
     * Builds the view tree: contentFrame holds headerLayout (title bar and grid), the load-more
     * item, the choice-ad strip, the pinned tab overlay, the footer and later the message labels,
     * in that order, so later children draw over the grid. Needs the heights, lists and strings
     * set by initialize.
     */
    private void buildLayout() {
        this.contentFrame = new FrameLayout(viewContext);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.contentFrame.setLayoutParams(frameParams);
        this.contentFrame.setBackgroundColor(Color.parseColor("#ffffff"));

        this.headerLayout = new LinearLayout(viewContext);
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.headerLayout.setOrientation(LinearLayout.VERTICAL);
        this.headerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        this.headerLayout.setLayoutParams(headerParams);
        this.contentFrame.addView(this.headerLayout);
        this.contentFrame.addView(createTabItem(footerHeightDp));

        int itemHeight = this.itemHeightDp;
        // The choice strip sits below the pinned tab and sub-tab rows: default 42 + 48 - 12 = 78
        // dp; styles 4 and 5 give 62 + 34 - 12 = 84 dp plus 16 dp margin. The title bar height is
        // added below when the bar is shown.
        int overlayTopDp = this.tabHeightDp + this.rewardTextHeightDp - 12;
        int overlayTop = DisplayUtil.dpToPx(viewContext, overlayTopDp);

        if (this.layoutStyle == 4 || this.layoutStyle == 5) {
            int tabMargin = DisplayUtil.dpToPx(viewContext, 16);
            overlayTop += tabMargin;
        }
        if(hasShownNotice == true) {
            this.choiceAdView = CampaignItemView.createWithTopMargin(appContext, overlayTop, 0, 0, false);
        }else {
            this.choiceAdView = CampaignItemView.createWithTopMargin(appContext, DisplayUtil.dpToPx(appContext, itemHeight) + overlayTop, 0, 0, false);
        }
        // Hidden until the scroll listener or a tab change decides to show it.
        this.choiceAdView.setVisibility(View.GONE);
        this.contentFrame.addView(this.choiceAdView);

        if(hasShownNotice == false) {
            this.headerLayout.addView(createItemView());
        }
        // Empty grid footer with the same 38 dp height as the pinned bottom bar.
        LinearLayout footerView = new LinearLayout(viewContext);
        FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, this.footerHeightDp));
        footerView.setLayoutParams(footerParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (isLandscapeMode(appContext, false)) {
            this.landscapeList = new CampaignGridView(viewContext);
            this.landscapeList.setLayoutParams(params);
            this.landscapeList.setSelector(new StateListDrawable());

            int leftPadding = DisplayUtil.dpToPx(appContext, 14);
            int rightPadding = DisplayUtil.dpToPx(appContext, 14);
            this.landscapeList.setPadding(leftPadding, 0, rightPadding, 0);

            // Two columns with 14 dp side padding and 8 dp between columns.
            this.landscapeList.setNumColumns(2);

            int spacing = DisplayUtil.dpToPx(appContext, 8);
            this.landscapeList.setHorizontalSpacing(spacing);
            this.landscapeList.addHeader(createHeaderView());
            this.landscapeList.addFooter(footerView);
            this.headerLayout.addView(this.landscapeList);
            // The adapter wraps offerList; loadOfferWall attaches it to the grid while the first
            // page is handled.
            this.listAdapter = new CampaignListAdapter(viewContext, this.offerList, this.config, true, this.itemWidthPx, contentMode, false);
            this.landscapeList.setOnItemClickListener(itemClickListener);
            this.landscapeList.setOnScrollListener(scrollListener);
            this.landscapeList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.contentFrame.addView(createFooterView());
        } else {
            this.layoutConfig = new CampaignGridView(viewContext);
            this.layoutConfig.setVerticalScrollBarEnabled(false);
            this.layoutConfig.setLayoutParams(params);
            this.layoutConfig.setSelector(new StateListDrawable());
            this.layoutConfig.setNumColumns(1);
            this.layoutConfig.setHorizontalSpacing(0);
            this.layoutConfig.setVerticalSpacing(0);
            this.layoutConfig.addHeader(createHeaderView());
            this.headerLayout.addView(this.layoutConfig);
            this.layoutConfig.addFooter(footerView);
            this.contentFrame.addView(createFooterView());
            this.listAdapter = new CampaignListAdapter(viewContext, this.offerList, this.config, false, this.itemWidthPx, contentMode, false);
            this.layoutConfig.setSelector(new StateListDrawable());
            this.layoutConfig.setOnItemClickListener(itemClickListener);
            this.layoutConfig.setOnScrollListener(scrollListener);
            this.layoutConfig.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        this.addView(this.contentFrame);
    }

    /**
     * Builds the tab bar twice from tabInfo: row 0 into the pinned overlay contentLayout2, which
     * is added to contentFrame here, and row 1 into secondTabRow, which is returned for the list
     * header. Each copy also gets an empty, hidden sub-tab strip for buildTabs2. Tab frames carry
     * their index as tag, so either copy selects the same tab.
     */
    private LinearLayout buildTabs() {
        this.contentLayout2 = new LinearLayout(viewContext);
        LinearLayout secondRow = new LinearLayout(viewContext);
        this.firstTabScroll = new HorizontalScrollView(viewContext);
        this.secondTabRow = new LinearLayout(viewContext);

        LinearLayout bottomTabRow = new LinearLayout(viewContext);
        this.bottomTabScroll = new HorizontalScrollView(viewContext);

        try {
            // 탭 셋팅
            int tabCount = this.tabInfo.getTabCount();
            int topMarginDp = this.itemHeightDp;

            // Without the title bar the overlay starts at the very top of the frame.
            if(hasShownNotice == true) {
                topMarginDp = 0;
            }

            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.contentLayout2.setOrientation(LinearLayout.VERTICAL);
            contentParams.topMargin = DisplayUtil.dpToPx(viewContext, topMarginDp);
            this.contentLayout2.setGravity(Gravity.CENTER);
            this.contentLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            this.contentLayout2.setLayoutParams(contentParams);

            FrameLayout.LayoutParams firstRowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.tabHeightDp));
            firstRowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                firstRowParams.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
                firstRowParams.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
            }
            secondRow.setOrientation(LinearLayout.HORIZONTAL);
            secondRow.setGravity(Gravity.CENTER);
            secondRow.setLayoutParams(firstRowParams);
            secondRow.setBackgroundColor(Color.parseColor("#ffffff"));
            this.contentLayout2.addView(secondRow);
            LinearLayout.LayoutParams tabContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                tabContainerParams.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
                tabContainerParams.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
            }
            secondTabRow.setOrientation(LinearLayout.VERTICAL);
            secondTabRow.setGravity(Gravity.CENTER);
            secondTabRow.setLayoutParams(tabContainerParams);
            LinearLayout.LayoutParams bottomRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.tabHeightDp));
            bottomTabRow.setOrientation(LinearLayout.HORIZONTAL);
            bottomTabRow.setGravity(Gravity.CENTER);
            bottomTabRow.setLayoutParams(bottomRowParams);
            bottomTabRow.setBackgroundColor(Color.parseColor("#ffffff"));
            secondTabRow.addView(bottomTabRow);


            if(this.secondRowTitleViews == null) {
                this.secondRowTitleViews = new ArrayList<TextView>();
            }else {
                this.secondRowTitleViews.clear();
            }

            if(this.altTabTextViews == null) {
                this.altTabTextViews = new ArrayList<TextView>();
            }else {
                this.altTabTextViews.clear();
            }

            if(this.secondRowIndicators == null) {
                this.secondRowIndicators = new ArrayList<ImageView>();
            }else {
                this.secondRowIndicators.clear();
            }

            if(this.altTabIndicatorViews == null) {
                this.altTabIndicatorViews = new ArrayList<ImageView>();
            }else {
                this.altTabIndicatorViews.clear();
            }

            if(this.bottomTabViews == null) {
                this.bottomTabViews = new ArrayList<TextView>();
            }else {
                this.bottomTabViews.clear();
            }

            if(this.extraIndicatorViews == null) {
                this.extraIndicatorViews = new ArrayList<TextView>();
            }else {
                this.extraIndicatorViews.clear();
            }

            // The same tab bar is built twice: once for each row
            for (int i = 0; i < 2; i++) {

                for (int j = 0; j < tabCount; j++) {
                    FrameLayout frameLayout = new FrameLayout(viewContext);
                    LinearLayout.LayoutParams tabParams;

                    // Styles 4 and 5 size the first tab to its text with 16 dp after it and share
                    // the remaining width; other styles split the width evenly.
                    if (this.layoutStyle == 4 || this.layoutStyle == 5) {

                        if (j == 0) {
                            tabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(viewContext, this.tabHeightDp));
                            tabParams.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
                        } else {
                            tabParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(viewContext, this.tabHeightDp), 1.0f);
                        }
                    } else {
                        tabParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(viewContext, this.tabHeightDp), 1.0f);
                    }

                    tabParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    frameLayout.setLayoutParams(tabParams);
                    frameLayout.setTag(j);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApRewardCustomOfferWallLayout.this.selectTab((int) v.getTag());
                        }
                    });

                    TextView tabTextView = new TextView(viewContext);
                    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.tabHeightDp));
                    tabTextView.setLayoutParams(textParams);
                    tabTextView.setGravity(Gravity.CENTER);

                    TextStyler.setStyledText(tabTextView, this.tabInfo.getTabTitle(j), 16, Color.parseColor("#212529"), null, 0, 1, TextUtils.TruncateAt.END, false);

                    tabTextView.setTag(j);
                    frameLayout.addView(tabTextView);

                    ImageView indicatorImageView = new ImageView(viewContext);
                    indicatorImageView.setTag(j);

                    FrameLayout.LayoutParams indicatorParams;

                    // The start tab gets bold dark text and a 2 dp dark underline; the others get
                    // grey text and a 1 dp light line.
                    if (j == this.currentTabIndex) {
                        indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, 2));

                        int selectedTextColor;

                        if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                            tabTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            selectedTextColor = Color.parseColor("#000000");
                        } else {
                            selectedTextColor = Color.parseColor("#212529");
                        }
                        tabTextView.setTextColor(selectedTextColor);
                        indicatorImageView.setBackgroundColor(Color.parseColor("#212529"));
                        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);
                        tabTextView.setPaintFlags(tabTextView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                    } else {
                        indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, 1.0f));

                        int unselectedTextColor;

                        if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                            tabTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            unselectedTextColor = Color.parseColor("#999999");
                        } else {
                            unselectedTextColor = Color.parseColor("#808C99");
                        }
                        tabTextView.setTextColor(unselectedTextColor);
                        indicatorImageView.setBackgroundColor(Color.parseColor("#F1F2F4"));
                        tabTextView.setTypeface((Typeface) null, Typeface.NORMAL);
                        tabTextView.setPaintFlags(tabTextView.getPaintFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
                    }

                    indicatorParams.gravity = Gravity.BOTTOM;
                    indicatorImageView.setLayoutParams(indicatorParams);
                    frameLayout.addView(indicatorImageView);

                    if (i == 0) {
                        secondRow.addView(frameLayout);
                        this.altTabTextViews.add(tabTextView);
                        this.altTabIndicatorViews.add(indicatorImageView);

                    } else {
                        bottomTabRow.addView(frameLayout);
                        this.secondRowTitleViews.add(tabTextView);
                        this.secondRowIndicators.add(indicatorImageView);
                    }

                    // Styles 4 and 5 draw no underline; the lines stay in the lists so selectTab
                    // can still address them by index.
                    if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                        indicatorImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }



            // Both sub-tab strips start GONE; selectTab shows them when the tab type calls for sub
            // tabs.
            FrameLayout.LayoutParams firstScrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.rewardTextHeightDp));
            firstScrollParams.bottomMargin = DisplayUtil.dpToPx(viewContext, 20);
            firstScrollParams.leftMargin = DisplayUtil.dpToPx(viewContext, 16);
            firstScrollParams.rightMargin = DisplayUtil.dpToPx(viewContext, 16);
            this.firstTabScroll.setLayoutParams(firstScrollParams);
            this.firstTabScroll.setVisibility(View.GONE);
            this.firstTabScroll.setHorizontalScrollBarEnabled(false);
            this.firstTabScroll.setBackgroundColor(Color.parseColor("#ffffff"));
            this.contentLayout2.addView(this.firstTabScroll);
            FrameLayout.LayoutParams bottomScrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(viewContext, this.rewardTextHeightDp));
            bottomScrollParams.bottomMargin = DisplayUtil.dpToPx(viewContext, 20);
            this.bottomTabScroll.setLayoutParams(bottomScrollParams);
            this.bottomTabScroll.setVisibility(View.GONE);
            this.bottomTabScroll.setHorizontalScrollBarEnabled(false);
            this.bottomTabScroll.setBackgroundColor(Color.parseColor("#ffffff"));
            secondTabRow.addView(this.bottomTabScroll);
            secondTabRow.invalidate();
            this.contentLayout2.invalidate();
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
        // Added even after an error, so the overlay exists for the scroll listener and selectTab.
        this.contentFrame.addView(this.contentLayout2);

        return secondTabRow;
    }

    /**
     * Asks the user to confirm before joining: confirm sends request 1 as the coupon action does
     * and closes the coupon dialog; cancel only closes this popup.
     */
    private void showParticipationDialog() {
        try {
            dismissPopup(); // 기존 다이얼로그 닫기
            String title = this.config.noticeTitle;
            String message = this.config.confirmParticipateMessage;
            String confirmText = this.config.confirmText;
            String cancelText = this.config.cancelText;
            this.dialog = new PopupDialogs.MessagePopup(this.appContext, this.dialogTheme, title, message, -1, cancelText,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPopup(); // 다이얼로그 닫기
                        }
                    }, confirmText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (campaignType == 7 || campaignType == 23) {
                                PreferenceStore.getInstance().putBoolean(viewContext, "participateFlag", campaignId, true);
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }

                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("auth", authKey2);
                                jsonObject.put("network", NetworkUtil.getNetworkType(appContext));
                                jsonObject.put("channel_code", channelCode);

                                // Posts to joinCampaignUrl, the joincampaign endpoint, with request id 1;
                                // the response comes back to this layout as the
                                // NetResponseListener.
                                networkClient.requestWithJsonObject(1, joinCampaignUrl, jsonObject, ApRewardCustomOfferWallLayout.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            dismissPopup(); // 다이얼로그 닫기
                        }
                    }, isLandscapeMode(appContext, false));
            dialog.setCancelable(false); // 다이얼로그가 취소되지 않도록 설정
            dialog.show(); // 다이얼로그 열기
        } catch (Exception e) {
        }
    }

    /**
     * Applies the selected sub tab: category 0 rebuilds the full tab list through loadOfferWall;
     * any other category refills offerList with every campaign in allCampaigns whose sub category
     * matches, without the tab, completion or duplicate checks of reloadOffers. Example: category
     * 3 keeps only campaigns with getSubCategory() == 3.
     */
    private void filterCampaignsByTab() {
        try {
            if (this.subTabs != null) {
                SubTab selectedTab = this.subTabs.get(this.currentTabIndex2);
                int selectedTabId = selectedTab.getCategory();

                if (selectedTabId == 0) {
                    loadOfferWall(false, false);
                    return;
                }

                if(this.offerList.size() != 0) {
                    this.offerList.clear();
                }

                SubTab selectedSubTab = this.subTabs.get(this.currentTabIndex2);
                int selectedSubTabId = selectedSubTab.getCategory();

                for (int i = 0; i < this.allCampaigns.size(); i++) {
                    Campaign campaign = this.allCampaigns.get(i);
                    int campaignTabId = campaign.getSubCategory();
                    if (campaignTabId == selectedSubTabId) {
                        this.offerList.add(campaign);
                    }
                }

                this.listAdapter.notifyDataSetChanged();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fills both sub-tab strips from subTabs after a first page: row 0 goes into the pinned strip
     * and extraIndicatorViews, row 1 into the in-list strip and bottomTabViews. The first sub tab
     * is styled selected, currentTabIndex2 reset to 0, and each tab tagged with its index for
     * selectSubTab.
     */
    private void buildTabs2() {
        LinearLayout tabRow;
        var selfRef = this;
        try {
            if (firstTabScroll != null) {
                firstTabScroll.removeAllViews();
            }
            if (bottomTabScroll != null) {
                bottomTabScroll.removeAllViews();
            }
            if (bottomTabViews == null) {
                bottomTabViews = new ArrayList<>();
            } else {
                bottomTabViews.clear();
            }
            if (this.extraIndicatorViews == null) {
                this.extraIndicatorViews = new ArrayList<>();
            } else {
                this.extraIndicatorViews.clear();
            }
            currentTabIndex2 = 0;
            for (int rowIndex = 0; rowIndex < 2; rowIndex++) {
                tabRow = new LinearLayout(viewContext);
                // -2 and -1 are WRAP_CONTENT and MATCH_PARENT.
                tabRow.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                if (layoutStyle == 4 || layoutStyle == 5) {
                    tabRow.setPadding(0, 0, 0, 0);
                } else {
                    tabRow.setPadding(DisplayUtil.dpToPx(viewContext, 16), 0, DisplayUtil.dpToPx(viewContext, 8), 0);
                }
                tabRow.setGravity(Gravity.CENTER_VERTICAL);
                tabRow.setOrientation(LinearLayout.HORIZONTAL);
                (rowIndex == 0 ? firstTabScroll : bottomTabScroll).addView(tabRow);
                for (int tabIndex2 = 0; tabIndex2 < subTabs.size(); tabIndex2++) {
                    TextView tabView2 = new TextView(viewContext);
                    LinearLayout.LayoutParams tabParams2;
                    if (layoutStyle == 4 || layoutStyle == 5) {
                        tabParams2 = new LinearLayout.LayoutParams(-2, DisplayUtil.dpToPx(viewContext, 34));
                    } else {
                        tabParams2 = new LinearLayout.LayoutParams(-2, DisplayUtil.dpToPx(viewContext, 28));
                    }
                    // In Gravity, 16 is CENTER_VERTICAL and 17 is CENTER.
                    tabParams2.gravity = 16;
                    tabParams2.rightMargin = DisplayUtil.dpToPx(viewContext, 8);
                    tabView2.setLayoutParams(tabParams2);
                    tabView2.setGravity(17);
                    int selectedBgRes2;
                    if (tabIndex2 == 0) {
                        var text = subTabs.get(tabIndex2).getTitle();
                        int textSize = 14;
                        int textColor = Color.parseColor("#ffffff");
                        TextView view = tabView2;
                        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
                        TextStyler.setStyledText(view, text, textSize, textColor, null, 0, 1, truncateAt, false);
                        selectedBgRes2 = (layoutStyle != 4 && layoutStyle != 5) ? R.drawable.ap_reward_subtab_select_round_bg : R.drawable.ap_reward_subtab_timespread_select_round_bg;
                    } else {
                        var text = subTabs.get(tabIndex2).getTitle();
                        int textSize = 14;
                        int textColor = Color.parseColor("#808C99");
                        TextView view = tabView2;
                        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
                        TextStyler.setStyledText(view, text, textSize, textColor, null, 0, 1, truncateAt, false);
                        selectedBgRes2 = (layoutStyle != 4 && layoutStyle != 5) ? R.drawable.ap_reward_subtab_unselect_round_bg : R.drawable.ap_reward_subtab_timespread_unselect_round_bg;
                    }
                    tabView2.setBackgroundResource(selectedBgRes2);
                    tabView2.setTag(Integer.valueOf(tabIndex2));
                    tabRow.addView(tabView2);
                    tabView2.setPadding(DisplayUtil.dpToPx(viewContext, 10), 0, DisplayUtil.dpToPx(viewContext, 10), 0);
                    (rowIndex == 0 ? extraIndicatorViews : bottomTabViews).add(tabView2);
                    tabView2.setOnClickListener(clicked -> selfRef.onTabClicked(clicked));
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Opens the offer wall dialog and pauses the banner auto-advance; when it closes, showNextPage
     * moves to the next banner and restarts the timer.
     */
    private void showOfferWallDialog() {
        try {
            boolean isFullscreen = dialogTheme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            confirmDialog = new OfferWallDialog(appContext, dialogTheme, isLandscapeMode(appContext, false), config, isFullscreen, this);
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showNextPage();
                }
            });
            confirmDialog.show();
            cancelDelayedTask();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows the coupon dialog for currentCampaign with clickListener as its action handler;
     * keeping it in progressDialog blocks other taps until the dismiss listener clears the field.
     */
    private void showCouponDialog() {
        dismissDialog();
        try {
            Dialog couponDialog = new CouponDialog(appContext, dialogTheme, currentCampaign, config, isEndOfList, clickListener, false);
            progressDialog = couponDialog;
            couponDialog.show();
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (progressDialog != null) {
                        progressDialog = null;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on each resume unless the offer wall dialog is open: closes the screen in a window too
     * small for multi-window, forwards to an open web-view dialog, or loads campaigns once the
     * user has agreed to the privacy terms, showing the agreement popup otherwise.
     */
    public void resume(boolean isLoadingError) {
        View.OnClickListener disagreeListener;
        try {
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                isMultiWindow = false;
                // isInMultiWindowMode exists from API 24 on, hence the version check.
                if (Build.VERSION.SDK_INT >= 24) {
                    isMultiWindow = hostActivity != null ? hostActivity.isInMultiWindowMode() : false;
                }
                // Example at density 2: 300 dp is 600 px, so a window at most 600 px wide, or at
                // most 520 px (260 dp) high, shows the toast and finishes the activity.
                if (isMultiWindow && (DisplayUtil.getDisplayWidth() <= DisplayUtil.dpToPx(appContext, 300) || DisplayUtil.getDisplayHeight() <= DisplayUtil.dpToPx(appContext, 260))) {
                    Toast.makeText(appContext, config.multiWindowNotSupportedMessage, Toast.LENGTH_LONG).show();
                    finishActivity();
                } else if (activePopup != null && activePopup.isShowing()) {
                    activePopup.showProgressPopupIfNeeded();
                } else {
                    if (offerWallManager != null) {
                        // Asks the manager for pending rewards before the list loads.
                        offerWallManager.loadPendingRewardsIfEnabled(false);
                    }
                    String key = "check_user_agreement";
                    if (PreferenceStore.getInstance().getBoolean(appContext, "adpopcorn_parameter", key, false)) {
                        loadCampaigns();
                        return;
                    }

                    dismissPopup();
                    String dialogTitle = config.agreementTitle;
                    String dialogHtmlText = config.agreementMessage;
                    String dialogButtonText2 = config.agreeText;
                    disagreeListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AdPopcornManager.getInstance(appContext) != null) {
                                AdPopcornManager.getInstance(appContext).notifyDisagreePrivacy();
                            }
                            dismissPopup();

                            finishActivity();
                        }
                    };
                    boolean isLandscape = isLandscapeMode(appContext, false);

                    // The agree handler receives this layout and isLoadingError; disagreeing
                    // notifies the manager and finishes the activity.
                    Dialog dialog2 = new PopupDialogs.AgreementPopup(appContext, dialogTheme, dialogTitle, "", -1, dialogHtmlText, disagreeListener, dialogButtonText2, new CustomAgreementClickListener(this, isLoadingError), isLandscape);
                    this.dialog = dialog2;
                    this.dialog.setCancelable(false);
                    dialog2.show();
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }


    /**
     * Closes the message popup kept in dialog; the field is cleared only when the popup was
     * showing.
     */
    final void dismissPopup() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Creates the main-thread handler and the banner-advance runnable once; later calls keep the
     * existing ones.
     */
    private void initHandlers() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (delayedTask == null) {
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    showNextPage();
                }
            };
        }
    }

    /**
     * Opens the configured bottom-bar link; only when it equals the default reward-site address in
     * the code does a confirmation popup come first, whose confirm opens the link.
     */
    private void showBottomBanner() {
        try {
            String bannerLinkUrl = StyleConfig.getInstance().getString("BOTTOM_BAR_LINK_URL");
            if (bannerLinkUrl == null || !bannerLinkUrl.contentEquals("https://www.rewards.example")) {
                openWebBrowser(bannerLinkUrl);
                return;
            }
            dismissPopup();
            String dialogTitle = config.noticeTitle;
            String confirmMessage = config.externalLinkMessage;
            String cancelText = config.externalLinkCancelText;
            String confirmText = config.externalLinkConfirmText;
            Dialog dialog = new PopupDialogs.MessagePopup(appContext, dialogTheme, dialogTitle, confirmMessage, -1, cancelText, view -> onCloseClicked(view), confirmText, view -> onActionClicked(bannerLinkUrl, view), isLandscapeMode(appContext, false));
            this.dialog = dialog;
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a local code to a message and popup: 1000, 1001, 1002, 1004 and 1005 show a one-button
     * notice, 1003 and 1012 open the coupon dialog, 1013 offers to launch the app; any other code
     * only closes the current popups.
     */
    private void showErrorPopup(int errorCode) {
        String dialogTitle;
        String contentDetail;
        try {
            dismissPopup();
            dismissDialog();
            contentDetail = "";
            dialogTitle = config.noticeTitle;
            if (errorCode == 1000) {
                contentDetail = config.completeMessage;
            } else if (errorCode == 1001) {
                contentDetail = config.alreadyParticipatedMessage;
            } else if (errorCode == 1002) {
                contentDetail = config.networkErrorMessage;
            } else if (errorCode == 1004) {
                contentDetail = config.rewardCompletedMessage;
            } else if (errorCode == 1003) {
                contentDetail = config.alreadyParticipatedMessage;
            } else if (errorCode == 1005) {
                contentDetail = config.alreadyCompletedMessage;
            } else if (errorCode == 1012) {
                contentDetail = config.participateGuideMessage;
            } else if (errorCode == 1013) {
                contentDetail = config.launchAppMessage;
            }
            if (errorCode == 1000 || errorCode == 1001 || errorCode == 1002 || errorCode == 1004 || errorCode == 1005) {
                String alertBody = config.confirmText;
                try {
                    View.OnClickListener alertClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // After a reward (1004), OK shows progress and requests page
                                // adapterMode, which after the first load is the next page not yet
                                // fetched; offline it shows a failure notice instead.
                                if (errorCode == 1004) {
                                    if (NetworkUtil.isConnected(appContext)) {
                                        showProgressDialog(config.loadingMessage, false);
                                        networkClient.requestOfferwall(adapterMode, ApRewardCustomOfferWallLayout.this);
                                    } else {
                                        showConfirmDialog(config.requestFailedMessage, config.confirmText, false);
                                    }
                                }
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                                dismissPopup();
                            } catch (Exception ex) {
                            }
                        }
                    };
                    boolean isLandscape = isLandscapeMode(appContext, false);
                    Dialog popup = new PopupDialogs.MessagePopup(appContext, dialogTheme, dialogTitle, contentDetail, -1, alertBody, alertClickListener, isLandscape, false);
                    this.dialog = popup;
                    popup.setCancelable(false);
                    popup.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (errorCode == 1003 || errorCode == 1012) {
                showCouponDialog();
            } else {
                if (errorCode == 1013) {
                    String cancelText = config.cancelText;
                    Dialog dialog2 = new PopupDialogs.MessagePopup(appContext, dialogTheme, dialogTitle, contentDetail, -1, cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissPopup();
                        }
                    }, config.launchAppText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs for the second button, labelled launchAppText; the install is
                            // reported only when a launch intent was found and started.
                            try {
                                // The cancel-labelled button launches the campaign app and, once it
                                // has started, reports the install.
                                if (launchPackage(currentCampaign.getPackageName())) {
                                    completeInstallCampaign(currentCampaign.getPackageName());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            dismissPopup();
                        }
                    }, isLandscapeMode(appContext, false));
                    this.dialog = dialog2;
                    dialog2.setCancelable(false);
                    dialog2.show();
                }
            }
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }


    /**
     * Reports a finished news view: sends request 30 with authKey2, the network type and a sign
     * made from the campaign id and auth to the staging or production endpoint, then tells the
     * event listener.
     */
    private void completeNewsCampaign() {
        try {
            String requestAuth = authKey2;
            if (currentCampaign == null) {
                AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeNewsCampaign failed", 3);
                return;
            }
            String campaignId = currentCampaign.getCampaignId();
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeNewsCampaign : " + campaignId, 3);
            if (this.networkClient == null) {
                this.networkClient = new ApNetworkController(appContext);
            }
            JSONObject payload = new JSONObject();
            payload.put("auth", requestAuth);
            payload.put("network", NetworkUtil.getNetworkType(appContext));
            payload.put("sign", NetworkUtil.makeSign(campaignId, requestAuth));
            if (AdPopcornManager.isTestMode) {
                this.networkClient.requestWithJsonObject(30, "https://api-staging.rewards.example/ap/v1/common/conversion/CompleteNewsCampaign", payload, this);
            } else {
                this.networkClient.requestWithJsonObject(30, "https://api.rewards.example/ap/v1/common/conversion/CompleteNewsCampaign", payload, this);
            }
            if (eventListener != null) {
                eventListener.OnCompletedWebViewCampaign();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeNewsCampaign failed : " + ex.getMessage(), 3);
        }
    }


    /**
     * Same as completeNewsCampaign for webtoons, with request 33 and its own endpoints.
     */
    private void completeWebtoonCampaign() {
        try {
            String requestAuth = authKey2;
            if (currentCampaign == null) {
                AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeWebtoonCampaign failed", 3);
                return;
            }
            String campaignId = currentCampaign.getCampaignId();
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeWebtoonCampaign : " + campaignId, 3);
            if (this.networkClient == null) {
                this.networkClient = new ApNetworkController(appContext);
            }
            JSONObject payload = new JSONObject();
            payload.put("auth", requestAuth);
            payload.put("network", NetworkUtil.getNetworkType(appContext));
            payload.put("sign", NetworkUtil.makeSign(campaignId, requestAuth));
            if (AdPopcornManager.isTestMode) {
                this.networkClient.requestWithJsonObject(33, "https://api-staging.rewards.example/ap/v1/common/conversion/CompleteWebtoonCampaign", payload, this);
            } else {
                this.networkClient.requestWithJsonObject(33, "https://api.rewards.example/ap/v1/common/conversion/CompleteWebtoonCampaign", payload, this);
            }
            if (eventListener != null) {
                eventListener.OnCompletedWebViewCampaign();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "completeWebtoonCampaign failed : " + ex.getMessage(), 3);
        }
    }


    /**
     * Handles request 5, the install report. Type 23 stays silent and only marks the campaign
     * completed on success or code 2000. For other types success shows popup 1004, marks
     * completion, reloads and checks pending rewards; 2000 shows 1005 and marks completion; 2050
     * clears the participate flag; other codes show the server message.
     */
    private void handleAppInstallResult(ApiResponse response) {
        dismissDialog();
        String title;
        String msg;
        if (response != null && response.isTimeout()) {
            if (campaignType == 23) {
                return;
            }
            title = config.requestFailedMessage;
            msg = config.networkErrorMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "callbackRewardAppInstall result = " + response.getBody(), 3);
                JSONObject json = new JSONObject(response.getBody());
                boolean resultFlag = json.getBoolean("Result");
                int resultCode = json.getInt("ResultCode");
                String resultMsg = json.getString("ResultMsg");
                if (!resultFlag) {
                    if (campaignType == 23) {
                        if (resultCode != 2000) {
                            // 2050 clears the participate flag, so reloadOffers no longer counts
                            // or marks the campaign as participated.
                            if (resultCode == 2050) {
                                PreferenceStore.getInstance().putBoolean(viewContext, "participateFlag", campaignId, false);
                            }
                            return;
                        } else {
                            PreferenceStore.getInstance().markCampaignCompleted(appContext, currentCampaign.getCampaignKey());
                        }
                    } else {
                        if (resultCode == 2000) {
                            showErrorPopup(1005);
                            PreferenceStore.getInstance().markCampaignCompleted(appContext, currentCampaign.getCampaignKey());
                        } else if (resultCode == 2050) {
                            PreferenceStore.getInstance().putBoolean(viewContext, "participateFlag", campaignId, false);
                        } else {
                            showAlertDialog(config.errorTitle, resultMsg, true);
                            return;
                        }
                        // Reloading without rebuilding banners drops completed campaigns from the
                        // list.
                        loadOfferWall(false, false);
                    }
                } else {
                    if (campaignType == 23) {
                        PreferenceStore.getInstance().markCampaignCompleted(appContext, currentCampaign.getCampaignKey());
                        return;
                    }
                    showErrorPopup(1004);
                    PreferenceStore.getInstance().markCampaignCompleted(appContext, currentCampaign.getCampaignKey());
                    loadOfferWall(false, false);
                    if (offerWallManager != null) {
                        offerWallManager.loadPendingRewardsIfEnabled(false);
                    }
                }
            } catch (JSONException ex2) {
                if (campaignType != 23) {
                    showAlertDialog(config.errorTitle, config.requestFailedMessage, true);
                }
                ex2.printStackTrace();
            }
            return;
        } else if (campaignType == 23) {
            return;
        } else {
            title = config.errorTitle;
            msg = config.requestFailedMessage;
        }
        showAlertDialog(title, msg, false);
    }

    /**
     * Adds the banner campaign now shown to participatedKeys when the flipper is on screen, once
     * per id.
     */
    private void rememberParticipation() {
        try {
            if (participatedKeys != null && !participatedKeys.contains(selectedCampaign.getCampaignId()) && TextStyler.isShownOnScreen(viewFlipper)) {
                participatedKeys.add(selectedCampaign.getCampaignId());
            }
        } catch (Exception ex) {
        }
    }

    private void onCloseClicked2(View view) {
        finishActivity();
    }

    private void onOfferWallClicked(View view) {
        showOfferWallDialog();
    }

    private void onTabClicked(View view) {
        selectSubTab(((Integer)view.getTag()).intValue());
    }

    /**
     * Action of the choice-ad dialog: closes it and checks the choice campaign with request 2 on
     * channel 2, so a successful check joins without the coupon dialog.
     */
    private void onCampaignTabClicked(View view) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            currentCampaign = selectedCampaign2;
            campaignType = currentCampaign.getParticipationType();
            authKey = currentCampaign.getAuth();
            campaignId = currentCampaign.getCampaignId();
            showProgressDialog(config.progressMessage, false);
            this.offerWallManager.collectAction("media_offerwall_tab_content_click", this.campaignId);
            this.channelCode = 2;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auth", this.authKey);
            jsonObject.put("network", NetworkUtil.getNetworkType(appContext));
            networkClient.requestWithJsonObject(2, checkCampaignUrl, jsonObject, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Switches the top tab: restyles both tab rows, derives contentMode and sub-strip visibility
     * from the new tab type, resets the reward bar, hides the choice strip, rebuilds offerList and
     * rebinds the choice ad. A tap on the current tab does nothing.
     */
    private void selectTab(int tabIndex) {
        try {
            if (this.currentTabIndex != tabIndex) {
                // The selected underline is 2 dp and the others 1 dp, both at the tab bottom; one
                // params object is shared by all underlines of each kind.
                int titleHeight = DisplayUtil.dpToPx(this.viewContext, 2);
                android.widget.FrameLayout.LayoutParams selectedParams = new android.widget.FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, titleHeight);
                selectedParams.gravity = Gravity.BOTTOM;

                int indicatorHeight = DisplayUtil.dpToPx(this.viewContext, 1.0f);
                android.widget.FrameLayout.LayoutParams unselectedParams = new android.widget.FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, indicatorHeight);
                unselectedParams.gravity = Gravity.BOTTOM;

                int row;
                int i;
                TextView tabTitleView;
                ImageView indicatorView;
                for (row = 0; row < 2; row++) {
                    // Both rows hold the same number of entries, so one index addresses the same
                    // tab in the overlay and in the header.
                    for (i = 0; i < tabInfo.getTabCount(); i++) {
                        if (row == 0) {
                            tabTitleView = altTabTextViews.get(i);
                            indicatorView = altTabIndicatorViews.get(i);
                        } else {
                            tabTitleView = secondRowTitleViews.get(i);
                            indicatorView = secondRowIndicators.get(i);
                        }

                        if (tabIndex == i) {
                            tabTitleView.setTextColor((this.layoutStyle == 4 || this.layoutStyle == 5)
                                    ? Color.parseColor("#000000") : Color.parseColor("#212529"));
                            indicatorView.setBackgroundColor(Color.parseColor("#212529"));
                            tabTitleView.setTypeface(tabTitleView.getTypeface(), Typeface.BOLD);
                            tabTitleView.setPaintFlags(tabTitleView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                            indicatorView.setLayoutParams(selectedParams);
                        } else {
                            tabTitleView.setTextColor((this.layoutStyle == 4 || this.layoutStyle == 5)
                                    ? Color.parseColor("#999999") : Color.parseColor("#808C99"));
                            indicatorView.setBackgroundColor(Color.parseColor("#F1F2F4"));
                            tabTitleView.setTypeface(null, Typeface.NORMAL);
                            // AND NOT clears the fake-bold flag on unselected tabs.
                            tabTitleView.setPaintFlags(tabTitleView.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
                            indicatorView.setLayoutParams(unselectedParams);
                        }
                    }
                }

                this.currentTabType = tabInfo.getTabType(tabIndex);
                // Two-column mode: contentMode 0, sub tabs only on tab type 8. Offer wall type 2:
                // contentMode 2, same sub-tab rule. Otherwise contentMode 2 for tab types 0, 9, 10
                // and 11, and sub tabs only while it stays 0. Example: one-column type 1 on tab
                // type 9 gives contentMode 2 with strips hidden.
                if (this.isEndOfList) {
                    this.contentMode = 0;
                    if (this.currentTabType == 8) {
                        this.firstTabScroll.setVisibility(View.VISIBLE);
                        this.bottomTabScroll.setVisibility(View.VISIBLE);
                    } else {
                        this.firstTabScroll.setVisibility(View.GONE);
                        this.bottomTabScroll.setVisibility(View.GONE);
                    }
                } else if (this.itemWidthPx == 2) {
                    this.contentMode = 2;
                    if (this.currentTabType == 8) {
                        this.firstTabScroll.setVisibility(View.VISIBLE);
                        this.bottomTabScroll.setVisibility(View.VISIBLE);
                    } else {
                        this.firstTabScroll.setVisibility(View.GONE);
                        this.bottomTabScroll.setVisibility(View.GONE);
                    }
                } else {
                    this.contentMode = 0;
                    if (this.currentTabType == 9 || this.currentTabType == 10 || this.currentTabType == 11 || this.currentTabType == 0) {
                        this.contentMode = 2;
                    }

                    if (this.contentMode != 0) {
                        this.firstTabScroll.setVisibility(View.GONE);
                        this.bottomTabScroll.setVisibility(View.GONE);
                    } else {
                        this.firstTabScroll.setVisibility(View.VISIBLE);
                        this.bottomTabScroll.setVisibility(View.VISIBLE);
                    }
                }

                // Outside two-column mode the reward bar gets fresh params, with 16 dp margins in
                // styles 4 and 5, as createRewardBar sets them.
                if (!this.isEndOfList) {
                    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.viewContext, this.rowHeightDp));
                    ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                    if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                        ((LinearLayout.LayoutParams) layoutParams).topMargin = DisplayUtil.dpToPx(this.viewContext, 16);
                        ((LinearLayout.LayoutParams) layoutParams).leftMargin = DisplayUtil.dpToPx(this.viewContext, 16);
                        ((LinearLayout.LayoutParams) layoutParams).rightMargin = DisplayUtil.dpToPx(this.viewContext, 16);
                    }

                    this.rewardBar.setOrientation(LinearLayout.HORIZONTAL);
                    this.rewardBar.setGravity(Gravity.CENTER);
                    this.rewardBar.setLayoutParams(layoutParams);
                }

                this.secondTabRow.invalidate();
                this.contentLayout2.invalidate();
                if (this.listAdapter != null) {
                    this.listAdapter.setMode(this.contentMode);
                }

                if (this.choiceAdView != null) {
                    this.choiceAdView.setVisibility(GONE);
                }

                // loadOfferWall reads currentTabType, set above; currentTabIndex is updated only
                // after the reload.
                this.loadOfferWall(false, false);
                this.currentTabIndex = tabIndex;
                
                // 处理 choiceAdView 点击事件
                if (this.selectedCampaign2 != null && this.choiceAdView != null) {
                    this.choiceAdView.bindCampaign(this.choiceAdView, this.appContext, this.selectedCampaign2, false, this.customViewMode, 0);
                    this.choiceAdView.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            try {
                                if (ApRewardCustomOfferWallLayout.this.progressDialog != null && ApRewardCustomOfferWallLayout.this.progressDialog.isShowing()) {
                                    return;
                                }

                                ApRewardCustomOfferWallLayout.this.currentCampaign = ApRewardCustomOfferWallLayout.this.selectedCampaign2;
                                ApRewardCustomOfferWallLayout.this.campaignType = ApRewardCustomOfferWallLayout.this.currentCampaign.getParticipationType();
                                ApRewardCustomOfferWallLayout.this.authKey = ApRewardCustomOfferWallLayout.this.currentCampaign.getAuth();
                                ApRewardCustomOfferWallLayout.this.campaignId = ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignKey();
                                ApRewardCustomOfferWallLayout.this.showProgressDialog(ApRewardCustomOfferWallLayout.this.config.loadingMessage, false);
                                ApRewardCustomOfferWallLayout.this.offerWallManager.collectAction("media_offerwall_tab_content_click", ApRewardCustomOfferWallLayout.this.campaignId);
                                ApRewardCustomOfferWallLayout.this.channelCode = 2;
                                JSONObject requestBody = new JSONObject();
                                requestBody.put("auth", ApRewardCustomOfferWallLayout.this.authKey);
                                requestBody.put("network", 
                                        NetworkUtil.getNetworkType(ApRewardCustomOfferWallLayout.this.appContext));

                                // Strip taps bound here check with request 0, so they go through
                                // the coupon dialog.
                                ApRewardCustomOfferWallLayout.this.networkClient.requestWithJsonObject(0,
                                        ApRewardCustomOfferWallLayout.this.checkCampaignUrl, requestBody, ApRewardCustomOfferWallLayout.this);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                }
                
                // 发送分析事件
                if (this.offerWallManager != null) {
                    // The tab type is sent as the visit event value.
                    this.offerWallManager.collectAction("media_offerwall_tab_visit", "" + this.currentTabType);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles request 1, the join answer: on success stores the returned Auth and sends the user
     * on according to campaign type; on failure shows the server message, or a generic notice for
     * codes 999 and 1000.
     */
    private void handleJoinCampaignResult(ApiResponse apiResponse) {
        if (apiResponse != null && apiResponse.isTimeout()) {
            this.dismissDialog();
            this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
        } else if (apiResponse != null && apiResponse.getBody().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinCampaign result = " + apiResponse.getBody(), 
                        3);
                JSONObject responseObject = new JSONObject(apiResponse.getBody());
                boolean success = responseObject.getBoolean("Result");
                String resultMessage = responseObject.getString("ResultMsg");
                int resultCode = responseObject.getInt("ResultCode");
                // Reset so that a response without RedirectURL does not reuse the previous
                // campaign's link.
                this.redirectUrl = "";
                if (responseObject.has("RedirectURL") && !responseObject.isNull("RedirectURL")) {
                    this.redirectUrl = responseObject.getString("RedirectURL");
                }

                if (responseObject.has("HideBrowser") && !responseObject.isNull("HideBrowser")) {
                    this.hideBrowser = responseObject.getBoolean("HideBrowser");
                } else {
                    this.hideBrowser = false;
                }

                if (responseObject.has("ParticipatedTid") && !responseObject.isNull("ParticipatedTid")) {
                    this.participatedTid = "" + responseObject.getLong("ParticipatedTid");
                }

                if (!success) {
                    this.dismissDialog();
                    if (resultCode == 999 || resultCode == 1000) {
                        this.showAlertDialog(this.config.noticeTitle, this.config.campaignUnavailableMessage, true);
                    } else {
                        this.showAlertDialog(this.config.noticeTitle, resultMessage, true);
                    }
                } else {
                    AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinCampaign success, useHiddenBrowser = " + this.hideBrowser + ", redirectURL = " + this.redirectUrl, 3);
                    this.authKey2 = responseObject.getString("Auth");
                    // Set when an installed type 7 app at status 125 was joined from
                    // handleTabResult; the join is then followed by the install report instead of
                    // a redirect.
                    if (this.engagementReported) {
                        this.completeInstallCampaign(this.currentCampaign.getPackageName());
                        this.engagementReported = false;
                    } else {
                        // Type 10 passes the redirect value to launchPackage as a package name.
                        if (this.campaignType == 10) {
                            this.dismissDialog();
                            this.launchPackage(this.redirectUrl);
                        } else if (this.campaignType != 16 && this.campaignType != 26 && this.campaignType != 27) {
                            // Type 51 opens the redirect in the web-view dialog; its completion
                            // sends request 31, marks the campaign completed, reloads and checks
                            // pending rewards.
                            if (this.campaignType == 51) {
                                this.dismissDialog();
                                this.currentCampaign.setRedirectUrl(this.redirectUrl);

                                this.activePopup = new ApWebViewDialog(this.appContext, 
                                        this.dialogTheme, this.currentCampaign, this.config, 
                                        new RewardCompleteListener() {
                                            @Override
                                            public void onComplete() {
                                                super.onComplete();
                                                ApRewardCustomOfferWallLayout.this.completeWebViewCampaign(ApRewardCustomOfferWallLayout.this.authKey2);
                                                PreferenceStore.getInstance().markCampaignCompleted(ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignKey());
                                                ApRewardCustomOfferWallLayout.this.loadOfferWall(false, false);
                                                if (ApRewardCustomOfferWallLayout.this.offerWallManager != null) {
                                                    ApRewardCustomOfferWallLayout.this.offerWallManager.loadPendingRewardsIfEnabled(false);
                                                }
                                            }
                                        });
                                this.activePopup.show();
                                this.activePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (ApRewardCustomOfferWallLayout.this.listAdapter != null) {
                                            ApRewardCustomOfferWallLayout.this.listAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                this.dismissDialog();
                                // Type 48 is marked completed and its tracking URLs are pinged;
                                // their answers go to a listener that ignores them.
                                if (this.currentCampaign.getParticipationType() == 48) {
                                    this.currentCampaign.setCompleted(true);
                                    try {
                                        for (String endpoint : this.currentCampaign.getTrackingUrls()) {
                                            this.networkClient.requestWithStrings(14, endpoint, "", 
                                                    new ApNetworkController.NetResponseListener() {
                                                        @Override
                                                        public void onNetResponseListener(int requestId, ApiResponse response) {
                                                        }
                                                    });
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }

                                // External-browser campaigns open their landing URL instead of the
                                // redirect.
                                if (this.currentCampaign.isExternalBrowser()) {
                                    this.redirectUrl = this.currentCampaign.getLandingUrl();
                                }

                                // With PASS_PARTICIPATE_EVENT set, the manager receives the
                                // redirect, campaign id and tid, and nothing is opened here.
                                if (StyleConfig.getInstance().getBoolean("PASS_PARTICIPATE_EVENT")) {
                                    this.offerWallManager.notifyParticipated(redirectUrl, this.campaignId, this.participatedTid, null);
                                } else if (this.hideBrowser) {
                                    this.openWebViewBrowser(this.redirectUrl);
                                } else {
                                    // Otherwise the redirect opens in an external app through
                                    // ACTION_VIEW; if that fails, a browser-error notice appears.
                                    Intent browserIntent = new Intent("android.intent.action.VIEW");
                                    browserIntent.setData(Uri.parse(this.redirectUrl));
                                    try {
                                        this.appContext.startActivity(browserIntent);
                                    } catch (Exception exception) {
                                        this.showAlertDialog(this.config.noticeTitle, this.config.browserErrorMessage, true);
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            this.requestCampaignUpdate(false);
                        }
                    }
                }
            } catch (JSONException exception) {
                this.dismissDialog();
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            }
        } else {
            this.dismissDialog();
            this.showAlertDialog(this.config.networkErrorTitle, this.config.networkErrorMessage, false);
        }
    }

    /**
     * Handles request 29: on a true Result opens the article with the returned Auth, in an
     * external browser or the web-view dialog, and reports completion once; otherwise shows the
     * error popup.
     */
    private void handleJoinNewsCampaignResult(ApiResponse response) {
        this.dismissDialog();
        if (response != null && response.isTimeout()) {
            this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", 
                        "callbackJoinNewsCampaign result = " + response.getBody(), 3);
                JSONObject newsData = new JSONObject(response.getBody());
                boolean result = newsData.getBoolean("Result");
                // Read but not kept; getString throws when the key is absent, which ends in the
                // error popup.
                newsData.getString("NewsParticipatedTid");
                this.authKey2 = newsData.getString("Auth");
                if (result) {
                    if (this.currentCampaign.isExternalBrowser()) {
                        PreferenceStore.getInstance().markNewsViewed(this.appContext, this.currentCampaign.getCampaignId());
                        // Example: minViewSeconds 30 and scrollThreshold 70 put
                        // minViewSec=30&scrollTH=70 into the query, after auth and before sign and
                        // network.
                        String newsUrl = 
                                String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", 
                                this.currentCampaign.getLandingUrl(), this.authKey2, 
                                this.currentCampaign.getMinViewSeconds(), this.currentCampaign.getScrollThreshold(), 
                                NetworkUtil.makeSign(this.currentCampaign.getCampaignId(), this.authKey2), 
                                NetworkUtil.getNetworkType(this.appContext));
                        this.openWebBrowser(newsUrl);
                        return;
                    }

                    this.activePopup = new ApWebViewDialog(this.appContext, this.dialogTheme, 
                            this.currentCampaign, this.config, new RewardCompleteListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // Guarded by isCompleted, so a second completion from the dialog sends
                            // no second report.
                            if (!ApRewardCustomOfferWallLayout.this.currentCampaign.isCompleted()) {
                                ApRewardCustomOfferWallLayout.this.completeNewsCampaign();
                                PreferenceStore.getInstance().markNewsViewed(ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignId());
                                ApRewardCustomOfferWallLayout.this.currentCampaign.setCompleted(true);
                            }
                        }
                    });
                    this.activePopup.show();
                    this.activePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (ApRewardCustomOfferWallLayout.this.listAdapter != null) {
                                ApRewardCustomOfferWallLayout.this.listAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    return;
                }

                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
            } catch (JSONException exception) {
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            } catch (Exception exception) {
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            }
        } else {
            this.showAlertDialog(this.config.networkErrorTitle, this.config.networkErrorMessage, false);
        }
    }

    /**
     * Handles request 32 the same way as the news answer, using the webtoon history and
     * completeWebtoonCampaign.
     */
    private void handleJoinWebtoonCampaignResult(ApiResponse response) {
        this.dismissDialog();
        if (response != null && response.isTimeout()) {
            this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinWebtoonCampaign result = " + response.getBody(), 3);
                JSONObject webtoonData = new JSONObject(response.getBody());
                boolean result = webtoonData.getBoolean("Result");
                this.authKey2 = webtoonData.getString("Auth");
                if (result) {
                    if (this.currentCampaign.isExternalBrowser()) {
                        PreferenceStore.getInstance().markWebtoonViewed(this.appContext, this.currentCampaign.getCampaignId());
                        String webtoonUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", this.currentCampaign.getLandingUrl(), this.authKey2, this.currentCampaign.getMinViewSeconds(), this.currentCampaign.getScrollThreshold(), NetworkUtil.makeSign(this.currentCampaign.getCampaignId(), this.authKey2), NetworkUtil.getNetworkType(this.appContext));
                        this.openWebBrowser(webtoonUrl);
                        return;
                    }

                    this.activePopup = new ApWebViewDialog(this.appContext, this.dialogTheme, this.currentCampaign, this.config, new RewardCompleteListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            if (!ApRewardCustomOfferWallLayout.this.currentCampaign.isCompleted()) {
                                ApRewardCustomOfferWallLayout.this.completeWebtoonCampaign();
                                PreferenceStore.getInstance().markWebtoonViewed(ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignId());
                                ApRewardCustomOfferWallLayout.this.currentCampaign.setCompleted(true);
                            }
                        }
                    });
                    this.activePopup.show();
                    this.activePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (ApRewardCustomOfferWallLayout.this.listAdapter != null) {
                                ApRewardCustomOfferWallLayout.this.listAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    return;
                }

                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
            } catch (JSONException exception) {
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            } catch (Exception exception) {
                this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
                exception.printStackTrace();
            }
        } else {
            this.showAlertDialog(this.config.networkErrorTitle, this.config.networkErrorMessage, false);
        }
    }

    /**
     * Handles request 19: success shows popup 1004, reloads and checks pending rewards; code 2000
     * shows 1005 and 2050 clears the participate flag, both followed by a reload; other codes show
     * the server message.
     */
    private void handleRewardAppResult(ApiResponse response) {
        this.dismissDialog();
        if (response != null && response.isTimeout()) {
            this.showAlertDialog(this.config.errorTitle, this.config.errorMessage, false);
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackRewardAppExecute result = " + response.getBody(), 3);
                JSONObject appData = new JSONObject(response.getBody());
                boolean success = appData.getBoolean("Result");
                int resultCode = appData.getInt("ResultCode");
                String resultMsg = appData.getString("ResultMsg");
                if (success) {
                    this.showErrorPopup(1004);
                    this.loadOfferWall(false, false);
                    if (this.offerWallManager != null) {
                        this.offerWallManager.loadPendingRewardsIfEnabled(false);
                    }
                } else {
                    if (resultCode == 2000) {
                        this.showErrorPopup(1005);
                    } else if (resultCode == 2050) {
                        PreferenceStore.getInstance().putBoolean(this.viewContext, "participateFlag", this.campaignId, false);
                    } else {
                        this.showAlertDialog(this.config.noticeTitle, resultMsg, true);
                        return;
                    }

                    this.loadOfferWall(false, false);
                }
            } catch (JSONException exception) {
                this.showAlertDialog(this.config.participationErrorTitle, this.config.errorTitle, true);
                exception.printStackTrace();
            }
        } else {
            this.showAlertDialog(this.config.participationErrorTitle, this.config.networkErrorMessage, false);
        }
    }

    /**
     * Loads a URL in a hidden WebView added once to this layout, so a redirect chain runs without
     * showing a page. Store web links are rewritten to the market scheme and handed to
     * openWebBrowser; other URLs keep loading in the WebView.
     */
    private void openWebViewBrowser(String url) {
        try {
            if (this.webView == null) {
                this.webView = new WebView(this.viewContext);
                this.webView.getSettings().setJavaScriptEnabled(true);
                this.webView.setWebChromeClient(new WebChromeClient());
                this.addView(this.webView);
                this.webView.setVisibility(INVISIBLE);
                this.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                        try {
                            AdLog.log(ApRewardCustomOfferWallLayout.this.appContext, "ApRewardCustomOfferWallLayout", "shouldOverrideUrlLoading = " + requestUrl, 3);
                            // Both the http and https store prefixes are replaced by the market
                            // scheme, keeping the rest of the path.
                            if (requestUrl != null && requestUrl.startsWith("http://play.google.com/store/apps/")) {
                                requestUrl = requestUrl.replace("http://play.google.com/store/apps/", "market://");
                            } else if (requestUrl != null && requestUrl.startsWith("https://play.google.com/store/apps/")) {
                                requestUrl = requestUrl.replace("https://play.google.com/store/apps/", "market://");
                            }

                            if (requestUrl != null && requestUrl.contains("market://")) {
                                ApRewardCustomOfferWallLayout.this.openWebBrowser(requestUrl);
                                // Returning false lets the WebView also load the rewritten URL
                                // itself.
                                return false;
                            }
                            view.loadUrl(requestUrl);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        return true;
                    }
                });
            }

            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "openWebViewBrowser = " + url, 3);
            this.webView.loadUrl(url);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles requests 3 and 4, the installed-package check for types 6, 7 and 23. Installed:
     * types 7 and 23 at status 0 show 1002; at 50 type 23 offers to launch and type 7 reports the
     * install; at 125 they join. Type 6 at 50 or 125 joins on request 4 and opens the coupon
     * dialog on 3. Not installed: request 4 joins; request 3 opens the coupon dialog or popup
     * 1003.
     */
    private void handleTabResult(int requestCode, ApiResponse response) {
        try {
            if (response != null && response.isPackageInstalled()) {
                if (this.campaignType != 6) {
                    if (this.campaignType != 7 && this.campaignType != 23) {
                        return;
                    }

                    if (this.campaignStatus == 0) {
                        this.dismissDialog();
                        this.showErrorPopup(1002);
                        return;
                    }

                    if (this.campaignStatus == 50) {
                        if (this.campaignType == 23) {
                            this.dismissDialog();
                            this.showErrorPopup(1013);
                            return;
                        }

                        this.completeInstallCampaign(this.currentCampaign.getPackageName());
                        return;
                    }

                    if (this.campaignStatus != 125) {
                        return;
                    }

                    // Set before the join so that handleJoinCampaignResult sends the install
                    // report once the join succeeds.
                    this.engagementReported = true;
                    this.offerWallManager.collectAction("media_offerwall_tab_content_engagement", this.campaignId);

                    try {
                        JSONObject params = new JSONObject();
                        params.put("auth", this.authKey2);
                        params.put("network", NetworkUtil.getNetworkType(this.appContext));
                        params.put("channel_code", this.channelCode);
                        // Request code 1 goes to joinCampaignUrl with authKey2 and the channelCode set on
                        // click (2 for the choice ad).
                        this.networkClient.requestWithJsonObject(1, this.joinCampaignUrl, params, this);
                        return;
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        return;
                    }
                }

                this.dismissDialog();
                if (this.campaignStatus == 0) {
                    this.showErrorPopup(1002);
                    return;
                }

                if (this.campaignStatus != 50 && this.campaignStatus != 125) {
                    return;
                }

                if (requestCode == 4) {
                    this.offerWallManager.collectAction("media_offerwall_tab_content_engagement", this.campaignId);

                    try {
                        JSONObject params = new JSONObject();
                        params.put("auth", this.authKey2);
                        params.put("network", NetworkUtil.getNetworkType(this.appContext));
                        params.put("channel_code", this.channelCode);
                        this.networkClient.requestWithJsonObject(1, this.joinCampaignUrl, params, this);
                        return;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                }
            } else if (requestCode == 4) {
                this.offerWallManager.collectAction("media_offerwall_tab_content_engagement", this.campaignId);

                try {
                    JSONObject params = new JSONObject();
                    params.put("auth", this.authKey2);
                    params.put("network", NetworkUtil.getNetworkType(this.appContext));
                    params.put("channel_code", this.channelCode);
                    this.networkClient.requestWithJsonObject(1, this.joinCampaignUrl, params, this);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            } else {
                this.dismissDialog();
                if (this.campaignType != 6) {
                    if (this.campaignType != 7 && this.campaignType != 23) {
                        return;
                    }

                    if (this.campaignStatus != 0) {
                        if (this.campaignStatus != 50 && this.campaignStatus != 125) {
                            return;
                        }

                        this.showErrorPopup(1003);
                        return;
                    }
                } else if (this.campaignStatus != 0 && this.campaignStatus != 50 && this.campaignStatus != 125) {
                    return;
                }

                this.showCouponDialog();
                return;
            }

            this.showCouponDialog();
        } catch (Exception exception) {
            // Any failure only closes the progress popup.
            this.dismissDialog();
        }

    }

    /**
     * Opens the URL with an ACTION_VIEW intent from appContext; failures, such as no app to handle
     * it, are ignored.
     */
    private void openWebBrowser(String url) {
        try {
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "openWebBrowser = " + url, 3);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            this.appContext.startActivity(intent);
            return;
        } catch (Exception exception) {
        }
    }

    private void onLayoutClick(View view) {
        this.finishActivity();
    }

    /**
     * Reports an installed app: sends request 5 with authKey2, a sign made from campaignId and
     * auth, and the installer package name, which is null when it cannot be read.
     */
    private void completeInstallCampaign(String packageName) {
        String auth = this.authKey2;
        String campaignKey = this.campaignId;
        String installer = null;

        try {
            PackageManager packageManager = this.appContext.getPackageManager();
            installer = packageManager.getInstallerPackageName(packageName);
        } catch (Exception exception) {
            installer = null;
        }

        try {
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeInstallCampaign installer = " + installer, 3);
            JSONObject params = new JSONObject();
            params.put("auth", this.authKey2);
            params.put("network", NetworkUtil.getNetworkType(this.appContext));
            params.put("sign", NetworkUtil.makeSign(campaignKey, auth));
            params.put("installer", installer);
            this.networkClient.requestWithJsonObject(5, this.completeInstallUrl, params, this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Handles request 27: on success opens the landing page and pings the tracking URLs.
     * Integration type 16 adds the tid as an encoded custom parameter; type 40 sends the
     * complete-click report once per campaign.
     */
    private void handleJoinCpmResult(ApiResponse response) {
        this.dismissDialog();
        String title;
        String message;
        if (response != null && response.isTimeout()) {
            title = this.config.errorTitle;
            message = this.config.requestFailedMessage;
        } else {
            if (response != null && response.getBody().length() > 0) {
                String url;

                try {
                    AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinCPMCampaign result = " + response.getBody(), 3);
                    JSONObject result = new JSONObject(response.getBody());
                    boolean joined = result.getBoolean("Result");
                    // Read before the Result check; a missing key throws and ends in the failure
                    // alert.
                    String tid = result.getString("CPMParticipatedTid");
                    if (!joined) {
                        this.showAlertDialog(this.config.errorTitle, this.config.requestFailedMessage, false);
                        return;
                    }

                    if (this.currentCampaign.getIntegrationTypeNo() == 16) {
                        JSONObject custom = new JSONObject();
                        custom.put("tid", tid);
                        String encodedCustom = custom.toString();

                        try {
                            // Example: tid 77 gives {"tid":"77"}, encoded as
                            // %7B%22tid%22%3A%2277%22%7D; if encoding fails the raw JSON is used.
                            encodedCustom = URLEncoder.encode(custom.toString(), "utf-8");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        url = this.currentCampaign.getLandingUrl() + "&custom=" + encodedCustom;
                    } else {
                        if (this.currentCampaign.getIntegrationTypeNo() == 40) {
                            if (!this.currentCampaign.isCompleted()) {
                                this.requestCompleteCampaign(result.getString("Auth"));
                                this.currentCampaign.setCompleted(true);
                            } else {
                                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackJoinCPMCampaign already completed", 3);
                            }
                        }

                        url = this.currentCampaign.getLandingUrl();
                    }

                    this.openWebBrowser(url);
                } catch (JSONException jsonException) {
                    this.showAlertDialog(this.config.errorTitle, this.config.requestFailedMessage, false);
                    jsonException.printStackTrace();
                    return;
                }

                try {
                    for (String trackingUrl : this.currentCampaign.getTrackingUrls()) {
                        this.networkClient.requestWithStrings(14, trackingUrl, "", new ApNetworkController.NetResponseListener() {
                            @Override
                            public void onNetResponseListener(int code, ApiResponse trackingResponse) {
                            }
                        });
                    }
                } catch (Exception exception) {
                }

                return;
            }

            title = this.config.noticeTitle;
            message = this.config.networkErrorMessage;
        }

        this.showAlertDialog(title, message, false);
    }

    /**
     * Passing true hides the load-more view (GONE, 8) and false shows it (VISIBLE, 0).
     * bottomContainer is set by buildLayout, which must have run first.
     */
    private void setBottomViewVisible(boolean hide) {
        LinearLayout container = this.bottomContainer;
        byte visibility;
        if (hide) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        container.setVisibility(visibility);
    }

    // Restyles both rows of sub tabs so that only the given index looks selected.
    private void selectSubTab(int index) {
        try {
            if (this.currentTabIndex2 != index) {
                for (int row = 0; row < 2; ++row) {
                    for (int position = 0; position < this.subTabs.size(); ++position) {
                        List<TextView> tabViews = row == 0 ? this.extraIndicatorViews : this.bottomTabViews;
                        TextView tabView = tabViews.get(position);
                        LinearLayout.LayoutParams params;
                        // Styles 4 and 5 use 34 dp tabs and the timespread drawables; other styles
                        // use 28 dp.
                        if (this.layoutStyle == 4 || this.layoutStyle == 5) {
                            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.viewContext, 34));
                        } else {
                            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.viewContext, 28));
                        }

                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.rightMargin = DisplayUtil.dpToPx(this.viewContext, 8);
                        tabView.setLayoutParams(params);
                        tabView.setGravity(Gravity.CENTER);
                        if (index == position) {
                            TextStyler.setStyledText(tabView, this.subTabs.get(position).getTitle(), 14, Color.parseColor("#ffffff"), null, 0, 1, TextUtils.TruncateAt.END, false);
                            if (this.layoutStyle != 4 && this.layoutStyle != 5) {
                                tabView.setBackgroundResource(R.drawable.ap_reward_subtab_select_round_bg);
                            } else {
                                tabView.setBackgroundResource(R.drawable.ap_reward_subtab_timespread_select_round_bg);
                            }
                        } else {
                            TextStyler.setStyledText(tabView, this.subTabs.get(position).getTitle(), 14, Color.parseColor("#808C99"), null, 0, 1, TextUtils.TruncateAt.END, false);
                            if (this.layoutStyle != 4 && this.layoutStyle != 5) {
                                tabView.setBackgroundResource(R.drawable.ap_reward_subtab_unselect_round_bg);
                            } else {
                                tabView.setBackgroundResource(R.drawable.ap_reward_subtab_timespread_unselect_round_bg);
                            }
                        }

                        tabView.setPadding(DisplayUtil.dpToPx(this.viewContext, 10), 0, DisplayUtil.dpToPx(this.viewContext, 10), 0);
                    }
                }

                // The index is stored before filtering, since filterCampaignsByTab reads it.
                this.currentTabIndex2 = index;
                this.filterCampaignsByTab();
            }
        } catch (Exception exception) {
        }

    }

    // Shows the choice ad dialog at most once a day; otherwise only binds the choice ad view.
    private void showChoiceAdDialog(boolean show) {
        try {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }

            String campaignKey = this.selectedCampaign2.getCampaignId();
            int today = Calendar.getInstance().get(6);
            // Impressions are kept per campaign id as a day of year (Calendar field 6). Example:
            // stored 120 and today 120 skip the dialog; initialize clears the group on a new day.
            int lastShownDay = PreferenceStore.getInstance().getInt(this.appContext, "adpopcorn_choice_impression_sp", campaignKey, -1);
            if (show && lastShownDay != today) {
                this.loadingDialog = new LoadingDialog(this.appContext, this.dialogTheme, this.pageCount, this.selectedCampaign2, (View view) -> {
                    this.onCampaignTabClicked(view);
                });
                this.loadingDialog.show();
                this.loadingDialog.setCancelable(true);
                // On dismiss the banner timer restarts, the first banner slot gets its image and
                // the choice strip is bound with a check-on-tap handler.
                this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        try {
                            if (ApRewardCustomOfferWallLayout.this.campaigns != null && ApRewardCustomOfferWallLayout.this.campaigns.size() > 0) {
                                ApRewardCustomOfferWallLayout.this.restartAutoFlip();
                                if (ApRewardCustomOfferWallLayout.this.browserHelper != null) {
                                    ImageLoader.load(ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.campaigns.get(0).getIconUrl(), ApRewardCustomOfferWallLayout.this.browserHelper, 0, 0, null);
                                }

                                if (ApRewardCustomOfferWallLayout.this.choiceAdView != null) {
                                    ApRewardCustomOfferWallLayout.this.choiceAdView.bindCampaign(ApRewardCustomOfferWallLayout.this.choiceAdView, ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.selectedCampaign2, false, ApRewardCustomOfferWallLayout.this.customViewMode, 0);
                                    ApRewardCustomOfferWallLayout.this.choiceAdView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                if (ApRewardCustomOfferWallLayout.this.progressDialog == null || !ApRewardCustomOfferWallLayout.this.progressDialog.isShowing()) {
                                                    ApRewardCustomOfferWallLayout.this.currentCampaign = ApRewardCustomOfferWallLayout.this.selectedCampaign2;
                                                    ApRewardCustomOfferWallLayout.this.campaignType = ApRewardCustomOfferWallLayout.this.currentCampaign.getParticipationType();
                                                    ApRewardCustomOfferWallLayout.this.authKey = ApRewardCustomOfferWallLayout.this.currentCampaign.getAuth();
                                                    ApRewardCustomOfferWallLayout.this.campaignId = ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignId();
                                                    ApRewardCustomOfferWallLayout.this.showProgressDialog(ApRewardCustomOfferWallLayout.this.config.loadingMessage, false);
                                                    ApRewardCustomOfferWallLayout.this.offerWallManager.collectAction("media_offerwall_tab_content_click", ApRewardCustomOfferWallLayout.this.campaignId);
                                                    ApRewardCustomOfferWallLayout.this.channelCode = 2;
                                                    JSONObject params = new JSONObject();
                                                    params.put("auth", ApRewardCustomOfferWallLayout.this.authKey);
                                                    params.put("network", NetworkUtil.getNetworkType(ApRewardCustomOfferWallLayout.this.appContext));
                                                    // Request code 0 goes to checkCampaignUrl with the
                                                    // campaign's own auth, not authKey2.
                                                    ApRewardCustomOfferWallLayout.this.networkClient.requestWithJsonObject(0, ApRewardCustomOfferWallLayout.this.checkCampaignUrl, params, ApRewardCustomOfferWallLayout.this);
                                                }
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            }

                            if (ApRewardCustomOfferWallLayout.this.listAdapter != null) {
                                ApRewardCustomOfferWallLayout.this.listAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception exception) {
                        }

                    }
                });
                if (this.browserHelper != null) {
                    ImageLoader.load(this.appContext, this.campaigns.get(0).getIconUrl(), this.browserHelper, 0, 0, null);
                }
            } else {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "Today AdpopcornChoiceAd already showed", 3);

                try {
                    if (this.campaigns != null && this.campaigns.size() > 0) {
                        this.restartAutoFlip();
                        if (this.browserHelper != null) {
                            ImageLoader.load(this.appContext, this.campaigns.get(0).getIconUrl(), this.browserHelper, 0, 0, null);
                        }

                        if (this.choiceAdView != null) {
                            this.choiceAdView.bindAppIcon(this.choiceAdView, this.selectedCampaign2);
                        }
                    }

                    if (this.listAdapter != null) {
                        BaseAdapter adapter = this.listAdapter;
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception exception) {
                }

                if (this.choiceAdView != null) {
                    this.choiceAdView.bindCampaign(this.choiceAdView, this.appContext, this.selectedCampaign2, false, this.customViewMode, 0);
                    this.choiceAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (ApRewardCustomOfferWallLayout.this.progressDialog == null || !ApRewardCustomOfferWallLayout.this.progressDialog.isShowing()) {
                                    ApRewardCustomOfferWallLayout.this.currentCampaign = ApRewardCustomOfferWallLayout.this.selectedCampaign2;
                                    ApRewardCustomOfferWallLayout.this.campaignType = ApRewardCustomOfferWallLayout.this.currentCampaign.getParticipationType();
                                    ApRewardCustomOfferWallLayout.this.authKey = ApRewardCustomOfferWallLayout.this.currentCampaign.getAuth();
                                    ApRewardCustomOfferWallLayout.this.campaignId = ApRewardCustomOfferWallLayout.this.currentCampaign.getCampaignId();
                                    ApRewardCustomOfferWallLayout.this.showProgressDialog(ApRewardCustomOfferWallLayout.this.config.loadingMessage, false);
                                    ApRewardCustomOfferWallLayout.this.offerWallManager.collectAction("media_offerwall_tab_content_click", ApRewardCustomOfferWallLayout.this.campaignId);
                                    ApRewardCustomOfferWallLayout.this.channelCode = 2;
                                    JSONObject params = new JSONObject();
                                    params.put("auth", ApRewardCustomOfferWallLayout.this.authKey);
                                    params.put("network", NetworkUtil.getNetworkType(ApRewardCustomOfferWallLayout.this.appContext));
                                    ApRewardCustomOfferWallLayout.this.networkClient.requestWithJsonObject(0, ApRewardCustomOfferWallLayout.this.checkCampaignUrl, params, ApRewardCustomOfferWallLayout.this);
                                }

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                }
            }

            // Today's day is stored on both paths, and adEnabled stops loadOfferWall from calling
            // this again during the current load.
            this.adEnabled = true;
            PreferenceStore.getInstance().putInt(this.appContext, "adpopcorn_choice_impression_sp", campaignKey, today);
            return;
        } catch (Exception exception) {
        }

    }

    /**
     * Shown when nothing can be listed: close finishes the activity; the FAQ button opens the
     * stored no-ad landing URL, or the built-in default when none is stored. useSecondaryMessage
     * swaps in the server-busy text.
     */
    private void showNoAdDialog(boolean useSecondaryMessage) {
        try {
            dismissDialog();
            dismissPopup();
            String title = this.config.noticeTitle;
            String message = this.config.noCampaignMessage + this.config.faqGuideMessage;
            String closeText = this.config.closeText;
            String faqText = this.config.faqText;
            if (useSecondaryMessage) {
                message = this.config.serverBusyMessage + "\n" + this.config.faqGuideMessage;
            }

            (this.dialog = new PopupDialogs.MessagePopup(this.appContext, this.dialogTheme, title, message, -1, closeText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                    ApRewardCustomOfferWallLayout.this.finishActivity();
                }
            }, faqText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                    String landingUrl = PreferenceStore.getInstance().getString(ApRewardCustomOfferWallLayout.this.appContext, "adpopcorn_sdk_flag", "no_ad_landingurl", "https://faq.example/no-ad");
                    if (landingUrl == null || landingUrl.length() <= 0) {
                        landingUrl = "https://faq.example/no-ad";
                    }

                    ApRewardCustomOfferWallLayout.this.openWebBrowser(landingUrl);
                }
            }, isLandscapeMode(this.appContext, false))).setCancelable(false);
            this.dialog.show();
            return;
        } catch (Exception exception) {
        }

    }

    /**
     * Advances the header banner and restarts its timer. Example: 3 banners at index 2 wrap to 0
     * and the label reads 1/3. With one banner or none, nothing moves.
     */
    private void showNextPage() {
        try {
            ++this.pageIndex;
            if (this.campaigns != null && this.campaigns.size() > 1) {
                if (this.pageIndex >= this.campaigns.size()) {
                    this.pageIndex = 0;
                }

                this.selectedCampaign = this.campaigns.get(this.pageIndex);
                if (this.selectedCampaign != null) {
                    this.viewFlipper.showNext();
                    this.restartAutoFlip();
                    TextStyler.setStyledText(this.pageIndicator, this.pageIndex + 1 + "/" + this.campaigns.size(), 10, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Starts the app's launch activity and returns true; returns false when the package has no
     * launch intent, since the null intent then throws, or when starting fails.
     */
    private boolean launchPackage(String packageName) {
        try {
            Intent launchIntent = this.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            // Required when starting an activity from a non-Activity context. setFlags replaces
            // any flags already on the intent.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(launchIntent);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Reports a finished type 51 web mission with request 31, the given auth and a sign made from
     * the campaign id, then tells the event listener; an exception logs and shows a notice.
     */
    private void completeWebViewCampaign(String auth) {
        try {
            String campaignKey = this.currentCampaign.getCampaignId();
            if (this.currentCampaign != null) {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeWebViewCampaign success", 3);
                if (this.networkClient == null) {
                    this.networkClient = new ApNetworkController(this.appContext);
                }

                JSONObject params = new JSONObject();
                params.put("auth", auth);
                params.put("network", NetworkUtil.getNetworkType(this.appContext));
                params.put("sign", NetworkUtil.makeSign(campaignKey, auth));
                ApNetworkController client;
                String url;
                if (AdPopcornManager.isTestMode) {
                    client = this.networkClient;
                    url = "https://api-staging.example/ap/v1/common/conversion/CompleteCpc20Campaign";
                } else {
                    client = this.networkClient;
                    url = "https://api.example/ap/v1/common/conversion/CompleteCpc20Campaign";
                }

                client.requestWithJsonObject(31, url, params, this);
                if (this.eventListener != null) {
                    this.eventListener.OnCompletedWebViewCampaign();
                }
            } else {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeWebViewCampaign failed", 3);
            }

            return;
        } catch (Exception exception) {
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeWebViewCampaign failed : " + exception.getMessage(), 3);
            String title = this.config.noticeTitle;
            String message = this.config.requestFailedMessage;
            this.showAlertDialog(title, message, false);
            return;
        }
    }

    /**
     * Handles check requests 0 and 2. On success stores Auth and Status, then for request 0: types
     * 1 and 2 open the coupon dialog at status 0, 50 or 125 and popup 1004 otherwise; types 6, 7
     * and 23 check the package (request 3); others open the coupon dialog. For request 2: types 6,
     * 7 and 23 check the package (request 4); others join directly. Failure code 2000 shows the
     * unavailable notice and reloads.
     */
    private void handleCampaignResult(int n, ApiResponse apiResponse) {
        String title;
        String message;
        if (apiResponse != null && apiResponse.isTimeout()) {
            this.dismissDialog();
            title = this.config.errorTitle;
            message = this.config.errorMessage;
        } else if (apiResponse != null && apiResponse.getBody().length() > 0) {
            try {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "callbackCheckCampaign result = " + apiResponse.getBody(), 3);
                JSONObject object = new JSONObject(apiResponse.getBody());
                int resultCode = object.getInt("ResultCode");
                boolean result = object.getBoolean("Result");
                // Read before the Result check, so even a failed check updates whether the coupon
                // action asks for confirmation.
                this.adReady = this.currentCampaign.needsConfirm();
                if (!result) {
                    this.dismissDialog();
                    if (resultCode == 2000) {
                        this.showAlertDialog(this.config.noticeTitle, this.config.campaignUnavailableMessage, true);
                        this.loadOfferWall(false, false);
                        return;
                    }
                    this.showAlertDialog(this.config.errorTitle, this.config.checkFailedMessage, true);
                    return;
                }
                // Stored for the join, complete and video-detail requests that follow.
                this.authKey2 = object.getString("Auth");
                this.campaignStatus = object.getInt("Status");
                this.campaignType = this.currentCampaign.getParticipationType();
                if (n != 2) {
                    if (this.campaignType == 1 || this.campaignType == 2) {
                        this.dismissDialog();
                        if (this.campaignStatus != 0 && this.campaignStatus != 50 && this.campaignStatus != 125) {
                            this.showErrorPopup(1004);
                            return;
                        }
                        this.showCouponDialog();
                        return;
                    }
                    if (this.campaignType != 6 && this.campaignType != 7 && this.campaignType != 23) {
                        this.showCouponDialog();
                        return;
                    }
                    // The package name goes as the request value; the answer's isPackageInstalled
                    // drives handleTabResult.
                    this.networkClient.requestWithStrings(3, this.currentCampaign.getPackageName(), "", this);
                    return;
                }
                if (this.campaignType == 6 || this.campaignType == 7 || this.campaignType == 23) {
                    this.networkClient.requestWithStrings(4, this.currentCampaign.getPackageName(), "", this);
                    return;
                }
                this.offerWallManager.collectAction("media_offerwall_tab_content_engagement", this.campaignId);
            }
            catch (JSONException jSONException) {
                this.dismissDialog();
                this.showAlertDialog(this.config.noticeTitle, this.config.errorMessage, true);
                jSONException.printStackTrace();
                return;
            }
            // Only the n == 2 path for campaign types other than 6, 7 and 23 gets this far,
            // because every other branch above returns. It posts the Auth value just stored
            // together with the network type and channel code to joinCampaignUrl as request 1. Failures
            // here are only printed.
            try {
                JSONObject params = new JSONObject();
                params.put("auth", this.authKey2);
                params.put("network", NetworkUtil.getNetworkType(this.appContext));
                params.put("channel_code", this.channelCode);
                this.networkClient.requestWithJsonObject(1, this.joinCampaignUrl, params, this);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return;
        } else {
            this.dismissDialog();
            title = this.config.noticeTitle;
            message = this.config.emptyResponseMessage;
        }
        this.showAlertDialog(title, message, true);
    }

    /**
     * noCampaign picks the no-campaign text over the generic error. The proceed button sends the update
     * request before closing this popup.
     */
    private void showCampaignDialog(boolean noCampaign) {
        try {
            this.dismissDialog();
            this.dismissPopup();
            String title = this.config.noticeTitle;
            String message = noCampaign ? this.config.noCampaignMessage : this.config.errorMessage;
            String confirmText = this.config.confirmText;
            String participateText = this.config.participateText;
            this.dialog = new PopupDialogs.MessagePopup(this.appContext, this.dialogTheme, title, message, -1, confirmText, new View.OnClickListener() {

                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                }
            }, participateText, new View.OnClickListener() {

                public void onClick(View view) {
                    // Retries the video-detail request with a progress popup; its answer arrives
                    // in callbackVideoAdDetailInfoRequest again.
                    ApRewardCustomOfferWallLayout.this.requestCampaignUpdate(true);
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                }
            }, this.isLandscapeMode(this.appContext, false));
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    private void onCloseClicked(View view) {
        this.dismissPopup();
    }

    /**
     * Sends the CPM complete-click report, request 28, with the join Auth and a sign made from the
     * campaign key; handleJoinCpmResult calls it once per campaign.
     */
    private void requestCompleteCampaign(String auth) {
        try {
            String campaignKey = this.currentCampaign.getCampaignKey();
            if (this.currentCampaign != null) {
                AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeCampaign success", 3);
                if (this.networkClient == null) {
                    this.networkClient = new ApNetworkController(this.appContext);
                }
                JSONObject params = new JSONObject();
                params.put("auth", auth);
                params.put("network", NetworkUtil.getNetworkType(this.appContext));
                params.put("sign", NetworkUtil.makeSign(campaignKey, auth));
                if (AdPopcornManager.isTestMode) {
                    this.networkClient.requestWithJsonObject(28, "https://staging-api.offerwall.example/ap/v1/common/conversion/CompleteCPMClick", params, this);
                    return;
                }
                this.networkClient.requestWithJsonObject(28, "https://api.offerwall.example/ap/v1/common/conversion/CompleteCPMClick", params, this);
                return;
            }
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeCampaign failed", 3);
            return;
        }
        catch (Exception exception) {
            AdLog.log(this.appContext, "ApRewardCustomOfferWallLayout", "completeCampaign failed : " + exception.getMessage(), 3);
            this.showAlertDialog(this.config.noticeTitle, this.config.errorMessage, false);
            return;
        }
    }

    /**
     * Handles request 6, a campaign page. The first page clears the campaign cache, then the work
     * runs on the main thread: a blocked SDK state shows a closing notice and stops; a parsed page
     * is stored and listed; a failure closes the screen on page 1, or hides the load-more view on
     * later pages, and stops further paging.
     */
    private void onCampaignListCallback(final ApiResponse apiResponse) {
        if (this.adapterMode == 1) {
            // Only page 1 clears the cached campaigns; later pages keep them.
            PreferenceStore.getInstance().clearCampaignCache(this.appContext);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                boolean loadFailed = false;
                ApRewardCustomOfferWallLayout.this.showMessage("", false);
                // In custom-view mode DisplayUtil is sized from contentFrame's width rather than
                // the screen.
                if (ApRewardCustomOfferWallLayout.this.customViewMode) {
                    DisplayUtil.initWithWidth((Activity) ApRewardCustomOfferWallLayout.this.appContext, ApRewardCustomOfferWallLayout.this.contentFrame.getWidth());
                } else {
                    DisplayUtil.reset();
                }
                // Returns before hasMorePages is set, so a blocked state also stops scroll paging.
                if (ApRewardCustomOfferWallLayout.this.sdkConfig != null && (ApRewardCustomOfferWallLayout.this.sdkConfig.getSign2() || ApRewardCustomOfferWallLayout.this.sdkConfig.getSign3())) {
                    ApRewardCustomOfferWallLayout.this.showConfirmDialog(ApRewardCustomOfferWallLayout.this.config.blockedMessage, ApRewardCustomOfferWallLayout.this.config.confirmText, true);
                    ApRewardCustomOfferWallLayout.this.showMessage(ApRewardCustomOfferWallLayout.this.config.blockedMessage, true);
                    return;
                }
                if (apiResponse != null && apiResponse.isTimeout()) {
                    if (ApRewardCustomOfferWallLayout.this.adapterMode == 1) {
                        ApRewardCustomOfferWallLayout.this.showConfirmDialog(ApRewardCustomOfferWallLayout.this.config.noCampaignMessage, ApRewardCustomOfferWallLayout.this.config.confirmText, true);
                    } else {
                        ApRewardCustomOfferWallLayout.this.showAlertDialog(ApRewardCustomOfferWallLayout.this.config.errorTitle, ApRewardCustomOfferWallLayout.this.config.errorMessage, false);
                    }
                    // With nothing stored yet, the centered no-campaign message is shown as well.
                    if (ApRewardCustomOfferWallLayout.this.allCampaigns == null || ApRewardCustomOfferWallLayout.this.allCampaigns != null && ApRewardCustomOfferWallLayout.this.allCampaigns.size() == 0) {
                        ApRewardCustomOfferWallLayout.this.showMessage(ApRewardCustomOfferWallLayout.this.config.noCampaignMessage, true);
                    }
                } else if (apiResponse != null && apiResponse.getBody() != null && apiResponse.getBody().length() > 0) {
                    try {
                        CampaignListResult campaignListResult = CampaignParser.parseCampaignList(ApRewardCustomOfferWallLayout.this.appContext, apiResponse.getBody());
                        int resultCode;
                        if (campaignListResult != null && campaignListResult.isSuccess()) {
                            // adapterMode is still the page just received: 1 replaces allCampaigns
                            // and higher pages append to it.
                            ApRewardCustomOfferWallLayout.this.updateOfferList(campaignListResult.getCampaigns(), ApRewardCustomOfferWallLayout.this.adapterMode);
                            resultCode = campaignListResult.getResultCode();
                            ApRewardCustomOfferWallLayout.this.maxLoadAttempts = campaignListResult.getTotalPageCount();
                            ApRewardCustomOfferWallLayout.this.lastCursor = campaignListResult.getRewardCurrency();
                        } else {
                            resultCode = 0;
                        }
                        AdLog.log(ApRewardCustomOfferWallLayout.this.appContext, "AP_OFFER", "callbackGetCampaignList: resultCode : " + resultCode, 3);
                        // Example: on page 3 of 3, 3 >= 3 sets isLoading, which ends scroll
                        // paging.
                        if (ApRewardCustomOfferWallLayout.this.adapterMode >= ApRewardCustomOfferWallLayout.this.maxLoadAttempts) {
                            ApRewardCustomOfferWallLayout.this.isLoading = true;
                        }
                        ApRewardCustomOfferWallLayout.this.pageIndex = 0;
                        ApRewardCustomOfferWallLayout.this.initApiUrls();
                        ApRewardCustomOfferWallLayout.this.updateTestModeLabel();
                        try {
                            // Sub tabs come only with the first page, and their strips are rebuilt
                            // from it.
                            if (ApRewardCustomOfferWallLayout.this.adapterMode == 1) {
                                ApRewardCustomOfferWallLayout.this.subTabs = CampaignParser.parseSubTabs(ApRewardCustomOfferWallLayout.this.appContext, apiResponse.getBody());
                                ApRewardCustomOfferWallLayout.this.buildTabs2();
                            }
                        }
                        catch (Exception exception) {
                        }
                        // Result code 500 makes an empty-list popup use the server-busy text; the
                        // second argument rebuilds banners and the choice ad on every received
                        // page.
                        if (resultCode == 500) {
                            ApRewardCustomOfferWallLayout.this.loadOfferWall(true, true);
                        } else {
                            ApRewardCustomOfferWallLayout.this.loadOfferWall(false, true);
                        }
                        // Incremented after loadOfferWall, so that call still sees page 1 and
                        // attaches the adapter and fills the reward bar.
                        ++ApRewardCustomOfferWallLayout.this.adapterMode;
                        ApRewardCustomOfferWallLayout.this.dismissDialog();
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        loadFailed = true;
                    }
                } else {
                    loadFailed = true;
                }
                // Reopens paging for the scroll listener after every response that is not blocked.
                ApRewardCustomOfferWallLayout.this.hasMorePages = true;
                if (loadFailed) {
                    if (ApRewardCustomOfferWallLayout.this.adapterMode == 1) {
                        ApRewardCustomOfferWallLayout.this.showConfirmDialog(ApRewardCustomOfferWallLayout.this.config.noCampaignMessage, ApRewardCustomOfferWallLayout.this.config.confirmText, true);
                        if (ApRewardCustomOfferWallLayout.this.allCampaigns == null || ApRewardCustomOfferWallLayout.this.allCampaigns != null && ApRewardCustomOfferWallLayout.this.allCampaigns.size() == 0) {
                            ApRewardCustomOfferWallLayout.this.showMessage(ApRewardCustomOfferWallLayout.this.config.noCampaignMessage, true);
                        }
                    } else {
                        // A later page's failure keeps the list as it is and hides the load-more
                        // view; true means hidden.
                        new Handler().post(new Runnable(){

                            @Override
                            public void run() {
                                ApRewardCustomOfferWallLayout.this.setBottomViewVisible(true);
                            }
                        });
                    }
                    // Stops scroll paging until initialize runs again.
                    ApRewardCustomOfferWallLayout.this.callbackFinished = true;
                    ApRewardCustomOfferWallLayout.this.dismissDialog();
                }
                if (ApRewardCustomOfferWallLayout.this.eventListener != null) {
                    ApRewardCustomOfferWallLayout.this.eventListener.OnLoadedOfferWallPage();
                }
            }
        });
    }

    /**
     * When finishOnConfirm is true, the confirm button also finishes the hosting activity. Construction errors
     * are swallowed, so no dialog appears.
     */
    private void showConfirmDialog(String message, String buttonText, final boolean finishOnConfirm) {
        try {
            this.dismissDialog();
            this.dismissPopup();
            String title = this.config.noticeTitle;
            this.dialog = new PopupDialogs.MessagePopup(this.appContext, this.dialogTheme, title, message, 1, buttonText, new View.OnClickListener() {

                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                    if (finishOnConfirm) {
                        ApRewardCustomOfferWallLayout.this.finishActivity();
                    }
                }
            }, this.isLandscapeMode(this.appContext, false), false);
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Requests video details, request 11 to videoDetailUrl, with authKey2; on an exception only
     * the progress popup closes.
     */
    private void requestCampaignUpdate(boolean showProgress) {
        try {
            if (showProgress) {
                this.showProgressDialog(this.config.loadingMessage, false);
            }
            if (this.networkClient == null) {
                this.networkClient = new ApNetworkController(this.appContext);
            }
            JSONObject params = new JSONObject();
            params.put("auth", this.authKey2);
            params.put("network", NetworkUtil.getNetworkType(this.appContext));
            this.networkClient.requestWithJsonObject(11, this.videoDetailUrl, params, this);
            return;
        }
        catch (Exception exception) {
            this.dismissDialog();
            return;
        }
    }

    private void onActionClicked(String url, View view) {
        this.dismissPopup();
        this.openWebBrowser(url);
    }

    /**
     * Starts ApVideoAdActivity with the video details as extras, campaignType as PartiTypeCode and
     * fromVideoAPI false; a failure to start is ignored.
     */
    private void startVideoAdActivity(String campaignKey, String joinAuth, double averageRating, String landscapeImageUrl, String clickAction, String description, String iconImageUrl, String campaignName, String numberOfDownloads, String redirectUrl, String videoUrl, int adType, boolean autoRedirect, String rewardName, int skipAllowSeconds, String videoImpressionUrl, String moreClickReportUrl, String campaignCondition) {
        try {
            Intent intent = new Intent(this.appContext, ApVideoAdActivity.class).putExtra("cKey", campaignKey).putExtra("joinAuth", joinAuth).putExtra("averageRating", averageRating).putExtra("landscapeImageURL", landscapeImageUrl).putExtra("clickAction", clickAction).putExtra("campaignDescription", description).putExtra("iconImageURL", iconImageUrl).putExtra("campaignName", campaignName).putExtra("numberOfDownloads", numberOfDownloads).putExtra("redirectURL", redirectUrl).putExtra("videoURL", videoUrl).putExtra("ADType", adType).putExtra("AutoRedirect", autoRedirect).putExtra("fromVideoAPI", false).putExtra("rewardName", rewardName).putExtra("skipAllowSeconds", skipAllowSeconds).putExtra("videoImpressionURL", videoImpressionUrl).putExtra("moreClickReportURL", moreClickReportUrl).putExtra("PartiTypeCode", this.campaignType).putExtra("campaignCondition", campaignCondition);
            this.appContext.startActivity(intent);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Shows a single-button notice that cannot be cancelled, after closing the progress popup and
     * any earlier message popup.
     */
    private void showAlertDialog(String title, String message, final boolean bl) {
        this.dismissDialog();
        this.dismissPopup();
        String confirmText = this.config.confirmText;
        try {
            this.dialog = new PopupDialogs.MessagePopup(this.appContext, this.dialogTheme, title, message, -1, confirmText, new View.OnClickListener() {

                public void onClick(View view) {
                    ApRewardCustomOfferWallLayout.this.dismissPopup();
                }
            }, this.isLandscapeMode(this.appContext, false), false);
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * The centered label is created once and added to contentFrame. Later calls only change its
     * text. INVISIBLE is used instead of GONE so that it keeps its layout space.
     */
    private void showMessage(String message, boolean visible) {
        try {
            if (this.subtitleView == null) {
                this.subtitleView = new TextView(this.viewContext);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                this.subtitleView.setLayoutParams(layoutParams);
                this.subtitleView.setGravity(Gravity.CENTER);
                this.subtitleView.setText(message);
                this.subtitleView.setTextColor(Color.parseColor("#000000"));
                this.subtitleView.setTextSize(15.0f);
                this.contentFrame.addView(this.subtitleView);
            } else {
                this.subtitleView.setText(message);
            }
            if (visible) {
                this.subtitleView.setVisibility(View.VISIBLE);
                return;
            }
            this.subtitleView.setVisibility(View.INVISIBLE);
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * page == 1 marks the first page. That page replaces the list, keeping the incoming list object
     * itself, and later pages append to it. An empty or null first page clears the stored items.
     * An empty later page changes nothing.
     */
    private void updateOfferList(List<Campaign> list, int page) {
        try {
            // A null list on a later page, or a null list before anything is stored, changes
            // nothing.
            if (list == null && (this.allCampaigns == null || page != 1)) {
                return;
            }
            if (list != null && list.size() > 0) {
                if (page == 1) {
                    if (this.allCampaigns != null) {
                        this.allCampaigns.clear();
                    }
                    this.allCampaigns = list;
                    return;
                }
                // Example: pages of 20 and 15 campaigns give 35 entries. If nothing was stored by
                // a first page, addAll on null throws and the catch drops this page.
                this.allCampaigns.addAll(list);
                return;
            }
            if (page == 1 && this.allCampaigns != null) {
                this.allCampaigns.clear();
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * 광고 리스트.
     */
    private void reloadOffers(boolean isInitialLoad) {
        // Rebuilds offerList from allCampaigns for the current tab, and on an initial load also
        // the banner list, the choice ad and the flipper pages, summing the reward total on the
        // way. With isInitialLoad false the banners and choice ad are kept.
        try {
            // 데이터 클리어.
            if (offerList.size() != 0)
                offerList.clear();
            if (bannerOfferList.size() != 0)
                bannerOfferList.clear();
            if (pendingParams != null)
                pendingParams.clear();

            // 최초 로딩 시 선택 캠페인 및 campaign list 초기화
            if (isInitialLoad) {
                // Cleared only on an initial load; tab and sub-tab reloads keep the current banner
                // and choice ad.
                if (selectedCampaign != null)
                    selectedCampaign = null;
                if (selectedCampaign2 != null)
                    selectedCampaign2 = null;
                if (campaigns != null)
                    campaigns.clear();
            }

            // Recounted from zero on each pass, so only entries placed earlier in this pass decide
            // where special offers go.
            this.bottomOffsetDp = 0;
            // 캠페인 array 생성.
            for (int i = 0; i < allCampaigns.size(); i++) {
                Campaign campaign = allCampaigns.get(i);
                boolean isMatchedType = true;

                // 제외 대상 캠페인
                if (campaign.isDisabled()) {
                    continue;
                }

                // 중복 및 필터 대상 체크
                if (!isCampaignAvailable(campaign.getCampaignKey())) {
                    // The availability check also records the key, so a campaign appearing twice
                    // in allCampaigns is listed once.
                    continue;
                }

                // 숨김 처리된 캠페인 제외
                if (PreferenceStore.getInstance().isCampaignCompleted(appContext, campaign.getCampaignKey())) {
                    // Campaigns the response handlers marked completed drop out here.
                    continue;
                }

                // 오퍼월 조건 확인.
                if (this.currentTabType == 8) {
                    // 전체 탭인 경우 다른 탭에 속한 캠페인은 제외
                    for (int j = 0; j < tabInfo.getTabCount(); j++) {
                        // Tab type 8 keeps only campaigns that no specific tab (type other than 8
                        // or 0) would claim. Example: with tabs of types 8, 9 and 2, a campaign
                        // matching type 9 is excluded from tab 8.
                        if (tabInfo.getTabType(j) != 8 && tabInfo.getTabType(j) != 0) {
                            if (TextStyler.matchesTabType(tabInfo.getTabType(j), campaign.getParticipationType()))
                                isMatchedType = false;
                        }
                    }
                } else {
                    isMatchedType = TextStyler.matchesTabType(this.currentTabType, campaign.getParticipationType());
                }

                // Types 43 and 48 are collected in bannerOfferList as well; they are still listed
                // below like other campaigns.
                if (isMatchedType && (campaign.getParticipationType() == 43 || campaign.getParticipationType() == 48)) {
                    this.bannerOfferList.add(campaign);
                } else if (isMatchedType && campaign.getParticipationType() == 46) {
                    // News and webtoon campaigns already viewed are left out; loadCampaigns clears
                    // these histories on a new day.
                    if (PreferenceStore.getInstance().isNewsViewed(appContext, campaign.getCampaignId()))
                        isMatchedType = false;
                } else if (isMatchedType && campaign.getParticipationType() == 53) {
                    if (PreferenceStore.getInstance().isWebtoonViewed(appContext, campaign.getCampaignId()))
                        isMatchedType = false;
                } else {
                    // bottomOffsetDp counts type 7 and 23 campaigns whose "participateFlag" is
                    // set. It is reached whenever the type is not banner, 46 or 53, but only
                    // matched campaigns are counted, so unlisted campaigns do not move the
                    // featured insertion point.
                    if (isMatchedType && (campaign.getParticipationType() == 7 || (campaign.getParticipationType() == 23))) {  // 참여 캠페인 카운트 증가
                        Boolean isScratchCampaign = PreferenceStore.getInstance().getBoolean(appContext, "participateFlag", campaign.getCampaignKey(), false);
                        if (isScratchCampaign) {
                            campaign.setParticipated(true);
                            bottomOffsetDp++;
                        }
                    }
                }

                if (isMatchedType) {
                    // 배너 위치 설정.
                    if (isInitialLoad) {
                        // The special offer becomes the choice ad and goes first if pinned,
                        // otherwise after the counted participated entries. Example:
                        // bottomOffsetDp 2 with 5 entries inserts at index 2; with 1 entry at
                        // index 1.
                        if (campaign.isSpecialOffer()) {

                            selectedCampaign2 = campaign;
                            if (campaign.isPinnedTop())
                                offerList.add(0, campaign);
                            else
                                offerList.add(Math.min(bottomOffsetDp, offerList.size()), campaign);

                            if (ApRewardStyle.useSpecialOffer) {
                                if (campaign.isPinnedTop()) {
                                    campaigns.add(0, campaign);
                                } else {
                                    campaigns.add(Math.min(bottomOffsetDp, campaigns.size()), campaign);
                                }
                                selectedCampaign = campaign;
                            }
                        }
                        else if (ApRewardStyle.useSpecialOffer && campaign.isBannerCampaign()) {
                            // Banner campaigns join the flipper; the first one, when no choice ad
                            // exists yet, becomes the shown banner and is placed like a special
                            // offer.
                            campaigns.add(campaign);
                            if ((campaigns == null || campaigns.size() > 1)) {
                                if (!campaign.isPinnedTop())
                                    offerList.add(campaign);
                                else
                                    offerList.add(0, campaign);
                            } else if (selectedCampaign2 != null) {
                                if (!campaign.isPinnedTop())
                                    offerList.add(campaign);
                                else
                                    offerList.add(0, campaign);
                            } else {
                                selectedCampaign = campaign;

                                if (!campaign.isPinnedTop())
                                    offerList.add(Math.min(bottomOffsetDp, offerList.size()), campaign);
                                else
                                    offerList.add(0, campaign);
                            }
                        }
                        // 일반 캠페인
                        else {
                            // contentMode 2 lists only campaigns with a feed image.
                            if (contentMode == 2) {
                                if (campaign.getFeedImageUrl() != null && campaign.getFeedImageUrl().length() > 0) {
                                    if (!campaign.isPinnedTop())
                                        offerList.add(campaign);
                                    else
                                        offerList.add(0, campaign);
                                }
                            } else {
                                if (!campaign.isPinnedTop())
                                    offerList.add(campaign);
                                else
                                    offerList.add(0, campaign);
                            }
                        }
                    }
                    // 최초 로딩이 아닐 때.
                    else {
                        // Later reloads place special offers as the first load does but leave the
                        // choice ad and banners unchanged.
                        if (contentMode == 2) {
                            if (campaign.getFeedImageUrl() != null && campaign.getFeedImageUrl().length() > 0) {
                                if (!campaign.isSpecialOffer()) {
                                    if (!campaign.isPinnedTop())

                                        offerList.add(campaign);
                                    else
                                        offerList.add(0, campaign);

                                } else {
                                    if (!campaign.isPinnedTop())
                                        offerList.add(Math.min(bottomOffsetDp, offerList.size()), campaign);
                                    else
                                        offerList.add(0, campaign);
                                }
                            }
                        } else {

                            if (!campaign.isSpecialOffer()) {
                                if (!campaign.isPinnedTop())
                                    offerList.add(campaign);
                                else
                                    offerList.add(0, campaign);
                            } else {
                                if (!campaign.isPinnedTop())
                                    offerList.add(Math.min(bottomOffsetDp, offerList.size()), campaign);
                                else
                                    offerList.add(0, campaign);
                            }
                        }
                    }
                }
                // 리워드 합계 계산
                try {
                    // Added for every campaign past the disabled, duplicate and completed checks,
                    // whether or not it matches the tab. With several tabs, campaigns matching tab
                    // types 9, 10 or 11 count only with a feed image. Example: rewards 100 and 50,
                    // the 50 one such a type without an image, give 100.
                    if (this.tabInfo != null && this.tabInfo.getTabCount() > 1) {
                        if (TextStyler.matchesTabType(9, campaign.getParticipationType()) || TextStyler.matchesTabType(10, campaign.getParticipationType()) || TextStyler.matchesTabType(11, campaign.getParticipationType())) {
                            if (campaign.getFeedImageUrl() != null && campaign.getFeedImageUrl().length() > 0) {
                                lastClickTime += campaign.getRewardAmount();
                            }
                        } else {
                            lastClickTime += campaign.getRewardAmount();
                        }
                    } else {
                        lastClickTime += campaign.getRewardAmount();
                    }
                } catch (Exception e) {
                }

            }
            // 배너 이미지 뷰 생성.
            if (!this.isEndOfList && campaigns != null && isInitialLoad) {
                // Flipper pages are rebuilt only on initial loads outside two-column mode.
                if (viewFlipper != null) {
                    viewFlipper.removeAllViews();
                }
                for (int i = 0; i < campaigns.size(); i++) {
                    // While a choice ad exists and has not been shown, the first slot becomes
                    // browserHelper, whose image waits for the choice dialog or loadOfferWall.
                    if (i == 0 && selectedCampaign2 != null && !isLandscapeMode(appContext, false) && !this.adEnabled) {
                        // 배너 레이아웃 설정.
                        browserHelper = new AppIconView(appContext, DisplayUtil.dpToPx(appContext, 10));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        browserHelper.setScaleType(ImageView.ScaleType.FIT_XY);
                        browserHelper.setLayoutParams(params);
                        // 화면에 추가.
                        viewFlipper.addView(browserHelper);
                    } else {
                        final AppIconView browserHelper = new AppIconView(appContext, DisplayUtil.dpToPx(appContext, 10));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        browserHelper.setScaleType(ImageView.ScaleType.FIT_XY);
                        browserHelper.setLayoutParams(params);
                        // 화면에 추가.
                        viewFlipper.addView(browserHelper);

                        ImageLoader.load(appContext, campaigns.get(i).getBannerImageUrl(), browserHelper, 0, 0, null);
                    }
                }
                // Without headerView (the banner header), the page indicator is left as it was.
                if (headerView == null)
                    return;

                // The label starts at 1 of the banner count; with no banners it is hidden.
                if (campaigns.size() > 0) {
                    TextStyler.setStyledText(this.pageIndicator, 1 + "/" + campaigns.size(), 10, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                    this.pageIndicator.setVisibility(View.VISIBLE);
                } else {
                    this.pageIndicator.setVisibility(View.GONE);
                }
            } else if (isInitialLoad && headerView != null) {
                // In two-column mode, or without banners, an initial load hides the banner header.
                headerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 오퍼월을 로딩한다.
     */
    private void loadOfferWall(boolean isInitialLoad, boolean useSpecialOffer) {
        // Rebuilds and shows the list: zeroes the reward total, answers an empty allCampaigns with
        // the no-ad popup, clears the cache when sign1 is set, runs reloadOffers, chooses between
        // the choice dialog and the banner, attaches the adapter on page 1 and refreshes the
        // reward bar. The first argument only picks the server-busy text; the second goes to
        // reloadOffers and restarts the banner timer.
        try {
            // 리워드 합계 초기화.
            lastClickTime = 0;
            dismissDialog();

            // 광고리스트에 정보가 없는 경우.
            if (allCampaigns == null || allCampaigns.size() == 0) {
                showNoAdDialog(isInitialLoad);
                showMessage(config.noCampaignMessage, true);
                return;
            } else {
                showMessage("", false);
            }

            // 캐쉬 삭제.
            if (sdkConfig != null && sdkConfig.getSign1()) {
                AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "sign1 : true",
                        3);
                CacheUtil.clearCache(appContext);
            }

            // 광고 리스트 업데이트.
            reloadOffers(useSpecialOffer);

            // An empty tab of type 8 also gets the no-ad popup; other tabs only show the centered
            // message.
            if (this.currentTabType == 8) {
                if (offerList == null || offerList.size() == 0) {
                    showNoAdDialog(false);
                    // 표시할 광고 리스트가 없는 경우.
                    showMessage(config.noCampaignMessage, true);
                    return;
                }
            } else {
                // 광고 존재 여부 체크.
                if (offerList == null || offerList.size() == 0) {
                    // 표시할 광고 리스트가 없는 경우.
                    showMessage(config.noCampaignMessage, true);
                }
            }
            // A choice ad not yet shown, outside two-column mode, opens its dialog, which binds
            // the strip on dismiss; otherwise the first banner image loads into browserHelper.
            if (selectedCampaign2 != null) {
                if (adEnabled || isLandscapeMode(appContext, false)) {
                    if (useSpecialOffer)
                        restartAutoFlip();

                    if (browserHelper != null)
                        ImageLoader.load(appContext, campaigns.get(0).getBannerImageUrl(), browserHelper, 0, 0, null);
                } else {
                    showChoiceAdDialog(true);
                }
            } else {
                adEnabled = true;
                if (useSpecialOffer)
                    restartAutoFlip();

                if (browserHelper != null)
                    ImageLoader.load(appContext, campaigns.get(0).getBannerImageUrl(), browserHelper, 0, 0, null);
            }

            // The banner area shows only while a banner campaign is current.
            if (this.selectedCampaign != null && this.offerListContainer != null) {
                this.offerListContainer.setVisibility(View.VISIBLE);
            } else if (this.offerListContainer != null) {
                this.offerListContainer.setVisibility(View.GONE);
            }

            // 현재 좌우 상태.
            if (isLandscapeMode(appContext, false)) {
                // The adapter is attached only while adapterMode is 1, during the first page's
                // callback; later reloads only notify it.
                if (adapterMode == 1)
                    landscapeList.setAdapter(listAdapter);
            } else {
                if (adapterMode == 1)
                    layoutConfig.setAdapter(listAdapter);
            }

            // 어댑터가 설정되어 있으면 변경 시킨다.
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();

            // Fills the reward bar only during the first page, because updateRewardText checks
            // adapterMode.
            updateRewardText();
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
        }
    }

    /**
     * 중복 또는 필터 대상 캠페인인지 확인한다.
     *
     * @param campaignKey 캠페인 키.
     * @return 표시 가능한 경우 true.
     */
    private boolean isCampaignAvailable(String campaignKey) {
        // A key without text passes and is not recorded.
        if (!TextStyler.hasText(campaignKey))
            return true;

        // 중복 참여 못하도록 설정한다.
        if (pendingParams != null && pendingParams.containsKey(campaignKey))
            return false;

        // Keys given through setFilterCampaignKeyList are not listed.
        if (campaignKeys != null && campaignKeys.contains(campaignKey))
            return false;

        // Example: keys A, B, A in one pass list A and B; the second A is dropped.
        if (pendingParams != null)
            pendingParams.put(campaignKey, campaignKey);

        return true;
    }

    /**
     * Releases what this layout holds: the progress, coupon, offer wall and choice dialogs, the
     * banner timer, the duplicate map, the adapter's views, the hidden WebView and image caches,
     * then the child views. Errors are swallowed.
     */
    public void destroy() {
        try {
            dismissDialog();
            // 핸들러 해제.
            cancelDelayedTask();
            if (delayedTask != null) {
                // With the runnable cleared, a later initHandlers call creates a new one.
                delayedTask = null;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // 중복 체크 맵 정리
            if (pendingParams != null && pendingParams.size() > 0) {
                pendingParams.clear();
                pendingParams = null;
            }
            // 연관 컴포넌트 해제
            if (listAdapter != null) {
                // Lets the adapter release its row views.
                listAdapter.recycleViews();
            }

            if (this.webView != null) {
                this.webView.destroy();
                this.webView = null;
            }

            //bitmap Loader 초기화
            BitmapLoader.clearCache();
            ImageLoader.release(appContext);

            // 뷰 리소스 해제.
            ViewUtil.releaseViews(this);
        } catch (Exception e) {
        }
    }

    /**
     * Tells the manager the offer wall closed and finishes the host activity; without an activity,
     * the layout is rebuilt through onCustomConfigurationChanged with an empty Configuration.
     */
    public void exitOfferwall() {
        try {
            if (this.offerWallManager != null) {
                this.offerWallManager.notifyOfferWallClosed(null);
            }
            if (this.hostActivity != null) {
                this.hostActivity.finish();
                this.hostActivity.overridePendingTransition(0, 0);
            } else {
                onCustomConfigurationChanged(new Configuration());
            }
        } catch (Exception e) {
        }
    }

    public int getCustomMediaNo() {
        return this.layoutStyle;
    }

    public int getOfferwallType() {
        return this.itemWidthPx;
    }

    /**
     * 오퍼월 초기 레이아웃 추가.
     */
    public void initOfferwallLayout(boolean hasShownNotice, boolean hideButtons) {
        this.hasShownNotice = hasShownNotice;
        this.hideButtons = hideButtons;
        // Order matters: initialize sets the heights, lists and strings buildLayout reads, and
        // initApiUrls sets the endpoints before any request. Style, orientation and tab setters
        // must be called before this method.
        try {
            // 변수 셋팅.
            initialize();
            // url 설정.
            initApiUrls();
            // 레이아웃 설정.
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides the two-column layout: false in multi-window mode on API 24 and later; with
     * isLandscape true, the real orientation of ctx, which must be an Activity; otherwise
     * isEndOfList. Every call in this class passes false.
     */
    public boolean isLandscapeMode(Context ctx, boolean isLandscape) {
        if (Build.VERSION.SDK_INT >= 24 && this.hostActivity != null && this.hostActivity.isInMultiWindowMode()) {
            return false;
        }
        if (isLandscape) {
            Configuration config = ((Activity) ctx).getResources().getConfiguration();
            return config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return this.isEndOfList;
    }

    /**
     * Rebuilds for a new configuration: refreshes display metrics and width, resets paging and
     * choice state, reloads endpoints, closes every dialog and the banner timer, removes and
     * rebuilds all views, then resumes. Stored campaigns stay until the next first page replaces
     * them.
     */
    public void onCustomConfigurationChanged(Configuration newConfig) {
        try {
            // 단말 정보 초기화.
            if (!customViewMode)
                DisplayUtil.reset();
            // 방향 새로 설정.
            DisplayUtil.init((Activity) appContext);
            // 단말 크기에 따른 사이즈 변경.
            Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            pageCount = display.getWidth();

            // Back to page 1, so the coming list callback replaces allCampaigns and attaches the
            // new grid's adapter.
            adapterMode = 1;

            // 변수 새로 설정.
            isLoading = false;
            adEnabled = false;
            channelCode = 1;

            // url 새로 설정.
            initApiUrls();

            // All dialogs are closed before the views are removed and rebuilt.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            if (activePopup != null && activePopup.isShowing()) {
                activePopup.dismiss();
                activePopup = null;
            }

            // 핸들러에 예약된 task 제거.
            cancelDelayedTask();
            // 모든 뷰 제거.
            removeAllViewsInLayout();
            removeAllViews();
            invalidate();

            // 레이아웃 업데이트.
            buildLayout();
            // Passes true as isLoadingError, which only reaches the agreement handler.
            resume(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 서버로부터 데이터 수신.
     */
    @Override
    public void onNetResponseListener(int requestType, ApiResponse response) {
        // Routes each answer by request id; ids not listed here are ignored.
        switch (requestType) {
            case 0:
            case 2:
                handleCampaignResult(requestType, response);
                break;
            case 1:
                handleJoinCampaignResult(response);
                break;
            case 3:
            case 4:
                handleTabResult(requestType, response);
                break;
            case 5:
                handleAppInstallResult(response);
                break;
            case 6:
                onCampaignListCallback(response);
                break;
            case 11:
                callbackVideoAdDetailInfoRequest(response);
                break;
            case 19:
                handleRewardAppResult(response);
                break;
            case 27:
                handleJoinCpmResult(response);
                break;
            case 29:
                handleJoinNewsCampaignResult(response);
                break;
            case 32:
                handleJoinWebtoonCampaignResult(response);
                break;
            case 28:
            case 30:
            case 31:
            case 33:
                handleCompleteResult(response);
                break;
        }
    }

    /**
     * The answer to a completion report (CPM click 28, news 30, web mission 31, webtoon 33): a
     * credited reward is told to the manager's listener.
     */
    private void handleCompleteResult(ApiResponse response) {
        dismissDialog();
        if (response != null && response.isTimeout()) {
            showAlertDialog(config.requestErrorText, config.requestFailedMessage, false);
            return;
        }
        // Failed results and unreadable bodies are ignored without a popup.
        try {
            if (response != null && response.getBody().length() > 0 && new JSONObject(response.getBody()).getBoolean("Result")
                    && offerWallManager != null) {
                offerWallManager.notifyCompletedCampaign();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Pauses the progress of an open web-view dialog; resume(boolean) calls
     * showProgressPopupIfNeeded on it again.
     */
    public void pause() {
        try {
            if (this.activePopup != null && this.activePopup.isShowing()) {
                this.activePopup.pauseProgress();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Call before initOfferwallLayout: initialize, buildLayout and isLandscapeMode all read this
     * value.
     */
    public void setApOfferWallOrientation(boolean isEndOfList) {
        if (this.isEndOfList != isEndOfList) {
            this.isEndOfList = isEndOfList;
        }
    }


    /**
     * Selects layoutStyle, which is read while building, so set it before initOfferwallLayout.
     */
    public void setCustomMediaNo(int layoutMode) {
        this.layoutStyle = layoutMode;
    }

    public void setCustomViewMode(boolean customViewMode) {
        this.customViewMode = customViewMode;
    }

    /**
     * The list is kept by reference and read on each reloadOffers pass.
     */
    public void setFilterCampaignKeyList(List<String> campaignKeyList) {
        campaignKeys = campaignKeyList;
    }

    public void setOfferwallActivity(Activity activity) {
        hostActivity = activity;
    }

    /**
     * Sets the offer wall type and contentMode. Example: type 2 in one-column mode gives 2; type 1
     * on tab type 9 gives 2, on tab type 8 gives 0; two-column mode always gives 0. Reads tabInfo,
     * so call setTabOfferwallInfo first.
     */
    public void setOfferwallType(int offerwallType) {
        //APOfferwallTab 인경우 이곳에서 탭타입 다시 설정함.
        if (tabInfo != null)
            this.currentTabType = tabInfo.getTabType(currentTabIndex);
        itemWidthPx = offerwallType;
        //orientation 인경우 이곳 에서 콘텐츠 구조 설정함.
        if (this.isEndOfList) this.contentMode = 0;
        else {
            if (offerwallType == 2 || this.currentTabType == 9 || this.currentTabType == 10 || this.currentTabType == 11 || this.currentTabType == 0)
                this.contentMode = 2;
            else
                this.contentMode = 0;
        }
    }


    /**
     * Stores the tab info and starts on its start tab; setOfferwallType and buildTabs read both.
     */
    public void setTabOfferwallInfo(APOfferwallTabInfo info) {
        this.tabInfo = info;
        this.currentTabIndex = info.getStartTabIndex();
    }

    public void setViewTypeLoadListener(IViewTypeEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Replaces any progress popup with a new one unless the activity is finishing; appContext must
     * be an Activity, otherwise the cast throws and nothing shows.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        try {
            dismissDialog();
            if (!((Activity) appContext).isFinishing()) {
                loadingDialog2 = new PopupDialogs.PopupParams(appContext, dialogTheme);
                loadingDialog2.setCancelable(cancelable);
                loadingDialog2.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
