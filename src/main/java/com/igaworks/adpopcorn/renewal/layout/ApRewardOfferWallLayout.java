/*
 * Builds and runs an offer wall screen inside a FrameLayout. It lays out a title bar, a list
 * header with a rotating banner, two copies of a tab bar, a reward total bar and a campaign grid,
 * then fills the grid from paged server responses. Every network result comes back through
 * onNetResponseListener, which routes it by request code to a handler. Handlers chain further
 * requests: a campaign check (0 or 2) leads to a package check (3 or 4) or a join (1), and a join
 * may lead to a video detail request (11) or an install completion (5). Shared fields such as
 * currentCampaign, campaignType, campaignKey, sessionAuth and channelCode carry the campaign being
 * joined from one step to the next, so each tap overwrites them before its first request.
 * initOfferwallLayout must run before resume, because loading uses the session, strings and views
 * it creates; onCustomConfigurationChanged rebuilds and reloads, and destroy releases dialogs, the
 * web view and image caches.
 */
package com.igaworks.adpopcorn.renewal.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.R;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.OfferWallDialog;
import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.CacheUtil;
import com.igaworks.adpopcorn.CampaignListAdapter;
import com.igaworks.adpopcorn.RewardCompleteListener;
import com.igaworks.adpopcorn.CouponDialog;
import com.igaworks.adpopcorn.SubTab;
import com.igaworks.adpopcorn.CampaignItemView;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.LoadingDialog;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.TextStyler;
import com.igaworks.adpopcorn.TitleBarView;
import com.igaworks.adpopcorn.VideoAd;
import com.igaworks.adpopcorn.VideoAdDetailParser;
import com.igaworks.adpopcorn.OfferwallHeaderView;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.RewardSplashDialog;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.ImageLoader;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;
import com.igaworks.adpopcorn.style.StyleConfig;
import com.igaworks.adpopcorn.ViewUtil;
import com.igaworks.adpopcorn.CampaignGridView;
import com.igaworks.adpopcorn.BitmapLoader;
import com.igaworks.adpopcorn.TabItem;
import com.igaworks.adpopcorn.CampaignListResult;
import com.igaworks.adpopcorn.StringResources2;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApRewardOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {
    private final String logTag = "ApRewardOfferWallLayout";

    /**
     * Endpoint for install completion (request 5). This and the other endpoint fields
     * (videoDetailUrl, joinCpmUrl, joinNewsUrl, joinWebtoonUrl, checkCampaignUrl, joinCampaignUrl)
     * stay null until initUrls runs, which picks a test or production base from
     * AdPopcornManager.isTestMode.
     */
    private String completeInstallUrl;
    /**
     * Row under the tab bar that shows the formatted reward total. createRewardBar builds it,
     * showRewardText fills it and makes it visible, and selectTab resizes it when the selected tab
     * type is 8.
     */
    private LinearLayout rewardBar;
    private String videoDetailUrl;
    /**
     * List header built by createListHeader: banner header, the in-list tab row and the reward
     * bar, stacked top to bottom.
     */
    private LinearLayout listHeaderLayout;
    private String joinCpmUrl;
    /**
     * Tab row 1 from createTabBar. It sits inside the list header and scrolls away with the list,
     * while tabContainer floats above the list at a fixed place.
     */
    private LinearLayout secondaryTabContainer;
    private String joinNewsUrl;
    /**
     * Tab row 0 from createTabBar, added straight to rootLayout so it floats over the list. The
     * scroll listener hides it while the banner part of the list header is still on screen.
     */
    private LinearLayout tabContainer;
    private String joinWebtoonUrl;
    /**
     * Sub tab strip of the in-list tab row. buildSubTabs fills it, and selectTab shows or hides it
     * together with tabScroll.
     */
    private HorizontalScrollView secondaryTabScroll;
    /**
     * Main-looper handler created by initRotationTask; it carries the delayed banner rotation
     * posted by scheduleRotation.
     */
    private Handler handler;
    /**
     * Sub tab strip of the floating tab row; starts GONE and follows the same visibility rules as
     * secondaryTabScroll.
     */
    private HorizontalScrollView tabScroll;
    /**
     * Runnable that calls rotateBanner. scheduleRotation and stopRotation remove it by identity,
     * and destroy drops it.
     */
    private Runnable rotationTask;
    private TextView rewardText;
    /**
     * Status number from the last successful check response. handleCheckCampaign and
     * handleRewardStatusResult compare it with statusIdle, statusInProgress and statusCompleted;
     * any other value ends those flows early or shows the reward popup.
     */
    private int campaignStatus;
    /**
     * Title views of the in-list tab row. Index i in this list and in tabIndicatorsRow2 belongs to
     * tab i, and selectTab relies on that to restyle both rows in one loop.
     */
    private List<TextView> tabTitlesRow2;
    /**
     * Participation type of the campaign being joined. A tap sets it first and handleCheckCampaign
     * sets it again from currentCampaign, and the later handlers branch on it.
     */
    private int campaignType;
    /**
     * Title views of the floating tab row, paired by index with tabIndicatorsRow1.
     */
    private List<TextView> tabTitlesRow1;
    /**
     * Sub tab chips of the in-list strip, in the same order as subTabs, so selectSubTab can
     * restyle chip i from subTabs.get(i).
     */
    private List<TextView> subTabTitlesRow2;
    /**
     * Sub tab chips of the floating strip, indexed like subTabs.
     */
    private List<TextView> subTabTitlesRow1;
    /**
     * Underline views of the in-list tab row, indexed by tab.
     */
    private List<ImageView> tabIndicatorsRow2;
    /**
     * Underline views of the floating tab row, indexed by tab.
     */
    private List<ImageView> tabIndicatorsRow1;
    /**
     * Key of the campaign being joined; used for click and engagement actions, the participation
     * flag and the install completion signature.
     */
    private String campaignKey;
    /**
     * Campaign-specific auth taken from the list entry and sent with the check request.
     */
    private String campaignAuth;
    /**
     * Auth returned by the check, join, news join or webtoon join responses. Join, install
     * completion, video detail and news or webtoon completion requests send it, so it belongs to
     * the most recent check or join.
     */
    private String sessionAuth;
    /**
     * Redirect taken from the last join response; may be replaced by the campaign's custom
     * redirect before it is opened.
     */
    private String redirectUrl;
    /**
     * Participation id from the last join response, stored as text; left unchanged when a response
     * lacks it, and passed to the host when participate events are handed over.
     */
    private String participatedTid;
    /**
     * Optional host listener told about loaded pages and completed web view campaigns.
     */
    private IViewTypeEventListener viewTypeListener;
    /**
     * Tab configuration supplied by setTabOfferwallInfo; gives the tab count, titles, types and
     * starting index.
     */
    private APOfferwallTabInfo tabInfo;
    /**
     * Coupon dialog for currentCampaign. While it is showing, list, banner and special offer taps
     * are ignored; its dismiss listener clears the field.
     */
    private Dialog offerwallDialog;
    /**
     * Sub tabs parsed from the first page; buildSubTabs turns them into chips and updateSubTabList
     * filters by their categories.
     */
    private List<SubTab> subTabs;
    /**
     * Menu dialog opened from the title bar or the coupon dialog's menu button; banner rotation
     * pauses while it is open, and resume does nothing while it shows.
     */
    private Dialog fullscreenDialog;
    /**
     * Web view dialog used for news, webtoon and type 51 campaigns. List taps are ignored while it
     * shows, and resume and pause forward to it.
     */
    private ApWebViewDialog missionDialog;
    /**
     * Bottom bar overlaid on rootLayout; the scroll listener shows it only at the end of the list.
     */
    private LinearLayout footerLayout;
    /**
     * Campaign keys the host wants hidden; isCampaignVisible drops campaigns whose key is in this
     * list.
     */
    private List<String> filterCampaignKeys;
    /**
     * Title bar height in dp: 44 in landscape, 46 in portrait, set by initState.
     */
    private int headerHeight;
    private int screenWidth;
    /**
     * Sends every request and calls back onNetResponseListener with the request code; created in
     * initState and lazily again by the completion helpers.
     */
    private ApNetworkController networkRequester;
    private int tabHeight;
    /**
     * Guards paging: set to false when a page request starts and back to true when
     * handleCampaignList finishes, so the scroll listener sends at most one page request at a
     * time.
     */
    private boolean campaignListLoaded;
    private int subTabHeight;
    /**
     * Set once the last page (maxPageCount) has been parsed; stops further page requests from the
     * scroll listener.
     */
    private boolean allPagesLoaded;
    private int rewardBarHeight;
    /**
     * String table loaded in initState; supplies every message, title and button text shown by
     * this class.
     */
    StringResources2 config;
    /**
     * Set when a page response fails to parse or is empty.
     */
    private boolean loadFailed;
    private int footerHeight;
    /**
     * SDK configuration taken from the manager in initState; read for the initialized flag and the
     * sign flags that block or refresh loading.
     */
    private AdRequestParams session;
    private int insertIndex;
    /**
     * Top-level child holding the list container, load-more view, special offer strip, floating
     * tab row and bottom bar, plus the notice and test mode labels added on demand. Later children
     * draw on top of earlier ones.
     */
    private FrameLayout rootLayout;
    private LinearLayout listContainer;
    /**
     * Inner layout of the load-more view from createEmptyView; setLoadMoreHidden toggles it, so it
     * must exist before any page request is made.
     */
    private LinearLayout progressLayout;
    private TextView testModeText;
    /**
     * Choice ad dialog shown once a day for the special offer by showChoiceAd.
     */
    private LoadingDialog choiceDialog;
    /**
     * Centered label on rootLayout for empty or error states; created on first use by
     * setNoticeText.
     */
    private TextView noticeText;
    /**
     * Banner header view created by createHeaderBanner; the scroll listener compares scroll
     * offsets with its height.
     */
    private OfferwallHeaderView headerView;
    /**
     * Adapter bound to displayCampaigns. The rebuild methods edit that same list in place, so
     * refreshList's notifyDataSetChanged is enough to show changes.
     */
    private CampaignListAdapter listAdapter;
    /**
     * Container of the banner area; refreshOfferwall shows it only when a banner campaign exists,
     * and the scroll listener uses its height.
     */
    private LinearLayout headerContainer;
    /**
     * Single-column grid used in portrait; only one of portraitList and landscapeList is created
     * by buildLayout.
     */
    private CampaignGridView portraitList;
    /**
     * Flipper holding one image view per banner campaign; rotateBanner advances it.
     */
    private ViewFlipper bannerFlipper;
    /**
     * Two-column grid used in landscape.
     */
    private CampaignGridView landscapeList;
    /**
     * Counter text on the banner, such as "2/5".
     */
    private TextView bannerCountText;
    /**
     * All campaigns of every loaded page, merged by setCampaigns; the source for
     * rebuildCampaignLists and sub tab filtering.
     */
    private List<Campaign> allCampaigns;
    /**
     * Orientation flag set by setApOfferWallOrientation; decides list mode, grid type and several
     * sizes.
     */
    private boolean landscapeMode;
    /**
     * Rows currently shown, owned by the adapter; rebuilt by rebuildCampaignLists and filtered by
     * updateSubTabList.
     */
    private ArrayList<Campaign> displayCampaigns;
    /**
     * Whether the checked campaign needs a confirmation popup before its join; set from the
     * campaign during the check.
     */
    private boolean requiresConfirm;
    /**
     * Banner campaigns of the current tab, in rotation order; filled on the first page only when
     * special offers are enabled by style.
     */
    private ArrayList<Campaign> specialCampaigns;
    /**
     * The single message popup. Each helper that opens one calls dismissMessageDialog first, so a
     * new popup replaces the visible one.
     */
    Dialog messageDialog;
    /**
     * Campaigns of types 43 and 48 matching the current tab, collected during each rebuild.
     */
    private ArrayList<Campaign> pendingCampaigns;
    /**
     * Current progress popup; showProgressDialog replaces it and dismissProgressDialog clears it.
     */
    private PopupDialogs.PopupParams progressDialog;
    /**
     * Campaign the banner currently stands for; a banner tap joins it, and rotateBanner moves it
     * along specialCampaigns.
     */
    private Campaign bannerCampaign;
    /**
     * Special offer found on the first page; it drives the choice ad and the floating special
     * offer strip.
     */
    private Campaign specialCampaign;
    /**
     * Special offer strip overlaid below the tab bar; visible only on tab type 8 and only after
     * the list header scrolls away.
     */
    private CampaignItemView specialOfferView;
    private Activity activity;
    /**
     * Whether the choice ad step has run in this layout; reset on configuration change, so the
     * dialog's daily limit alone stops a repeat.
     */
    private boolean bannerShown;
    /**
     * First banner slot, created only when a special offer exists and the choice ad has not run;
     * its image loads after the choice ad step.
     */
    private AppIconView bannerImage;
    /**
     * Web view used when a join says the browser should be hidden; created once and kept until
     * destroy.
     */
    private WebView webView;
    private AdPopcornManager sdkManager;
    /**
     * Banner keys already recorded by recordBannerImpression.
     */
    private ArrayList<String> reportedKeys;
    private String checkCampaignUrl;
    /**
     * Banner keys whose click action was already sent, so a banner click is reported once per key.
     */
    private ArrayList<String> clickedKeys;
    private String joinCampaignUrl;
    /**
     * Position of the visible banner in specialCampaigns; reset to 0 on each page parse.
     */
    private int bannerIndex = 0;
    /**
     * Set by handleRewardStatusResult before a join for an installed campaign in the completed
     * status; the join handler then sends the install completion instead of opening the redirect.
     */
    private boolean joinPending = false;
    /**
     * Status values compared with campaignStatus; the numbers come from check responses.
     */
    private final int statusIdle = 0;
    private final int statusInProgress = 50;
    private final int statusCompleted = 125;
    /**
     * From the join response: open the redirect in the hidden web view instead of an external
     * browser.
     */
    private boolean hideBrowser = false;
    /**
     * Campaign being handled; starts as an empty Campaign rather than null and is overwritten by
     * every tap.
     */
    private Campaign currentCampaign = new Campaign();
    /**
     * Keys seen during the current rebuild, used by isCampaignVisible to keep the first campaign
     * of each key; destroy drops the map.
     */
    private HashMap<String, String> shownKeys = new HashMap<>();
    /**
     * Next page to request. loadCampaigns sets it to 1 and handleCampaignList adds one after each
     * parsed page, so page-1 checks inside refreshOfferwall hold only during the first page's
     * handling.
     */
    private int pageNumber = 0;
    /**
     * Total page count from the last parsed page; starts at 1 so the first request can go out.
     */
    private int maxPageCount = 1;
    /**
     * Dialog theme taken from PopupDialogs; the menu dialog treats the translucent full-screen
     * theme as full screen.
     */
    int themeStyle = 0;
    /**
     * Full screen mode: no title bar, so offsets drop the title bar height, and finishActivity
     * does nothing.
     */
    private boolean fullScreen = false;
    private boolean hideHeaderIcons = false;
    /**
     * Custom view mode: display metrics are not reset in initState and are re-initialised from
     * rootLayout's width when a page arrives.
     */
    private boolean customViewMode = false;
    /**
     * Channel sent with joins: 1 for list rows, 2 for the special offer strip and choice ad, 3 for
     * the header banner.
     */
    private int channelCode = 1;
    /**
     * Offer wall type from setOfferwallType; type 2 in portrait makes every tab use list mode 2.
     */
    private int offerwallType = 0;
    /**
     * Row layout passed to the adapter: 0 or 2. In mode 2 the first-page and later-page rebuilds
     * keep only campaigns with a feed image.
     */
    private int listMode = 0;
    private boolean inMultiWindow = false;
    /**
     * Sum of reward amounts from the last rebuild, reset to 0 by refreshOfferwall and shown by
     * showRewardText.
     */
    private long rewardPoints = 0L;
    private String rewardCurrency = "";
    /**
     * Tab type of the selected tab; rebuildCampaignLists matches campaigns against it.
     */
    private int currentTabType = 0;
    private int currentTabIndex = 0;
    private int currentSubTabIndex = 0;
    Context context;
    /**
     * Application context, used to build views; context (the activity) is used for dialogs,
     * display setup and starting activities.
     */
    private Context appContext;
    /**
     * True once the reward splash has been shown today; loadCampaigns sets it from the stored day.
     */
    private boolean rewardShown;

    /**
     * Click handler handed to CouponDialog. The view with id 1 opens the menu dialog; any other
     * view joins the current campaign with request code 1, using sessionAuth from the check that
     * opened the dialog.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // id 1 is the menu button of the campaign dialog
            if (view.getId() == 1) {
                showFullscreenDialog();
                return;
            }
            try {
                // A campaign needing confirmation defers the join to showPopupPage, whose
                // participate button repeats the steps below.
                if (requiresConfirm) {
                    showPopupPage();
                    return;
                }
                // Types 7 and 23 are flagged as participated before the join, so
                // rebuildCampaignLists marks the row and counts it into insertIndex.
                if (campaignType == 7 || campaignType == 23) {
                    PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, true);
                    refreshList();
                }
                sdkManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
                try {
                    JSONObject main = new JSONObject();
                    main.put("auth", sessionAuth);
                    main.put("network", NetworkUtil.getNetworkType(context));
                    main.put("channel_code", channelCode);
                    networkRequester.requestWithJsonObject(1, joinCampaignUrl, main, ApRewardOfferWallLayout.this);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // The coupon dialog closes once the join is sent; the answer arrives in
                // handleJoinCampaignResult.
                if (offerwallDialog != null) {
                    offerwallDialog.dismiss();
                    offerwallDialog = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles a tap on a list row by the tapped campaign's participation type: 43 joins a CPM
     * campaign, 46 and 53 open or join news and webtoon items, and all other types go through the
     * check flow.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Taps are skipped while a coupon or mission dialog is open, so currentCampaign
                // stays on the campaign being handled.
                if ((offerwallDialog == null || !offerwallDialog.isShowing())
                        && (missionDialog == null || !missionDialog.isShowing())) {
                    // currentCampaign is set here, before any request, and every later handler in
                    // the chain reads it.
                    currentCampaign = displayCampaigns.get(position);
                    if (!currentCampaign.isDisabled()) {
                        // Type 43 skips the check and sends the CPM join (request 27) with the app
                        // key, ad id, user number, integration type and reward amount;
                        // handleJoinCpmResult opens the landing page.
                        if (currentCampaign.getParticipationType() == 43) {
                            JSONObject main = new JSONObject();
                            main.put("app_key", sdkManager.getSdkConfig().getAppKey());
                            main.put("adid", sdkManager.getSdkConfig().getAdid());
                            main.put("usn", sdkManager.getSdkConfig().getUsn());
                            main.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
                            main.put("point", currentCampaign.getRewardAmount());
                            networkRequester.requestWithJsonObject(27, joinCpmUrl, main, ApRewardOfferWallLayout.this);
                        } else if (currentCampaign.getParticipationType() == 48) {
                            showProgressDialog(config.processingMessage, false);
                            sdkManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getCampaignId());
                            channelCode = 1;
                            JSONObject main = new JSONObject();
                            main.put("auth", currentCampaign.getAuth());
                            main.put("network", NetworkUtil.getNetworkType(context));
                            networkRequester.requestWithJsonObject(2, checkCampaignUrl, main, ApRewardOfferWallLayout.this);
                            return;
                        } else if (currentCampaign.getParticipationType() == 46) {
                            if (currentCampaign.isCompleted()) {
                                if (currentCampaign.isExternalBrowser()) {
                                    // Marking the news id viewed makes rebuildCampaignLists drop
                                    // the row on the next rebuild, and loadCampaigns clears that
                                    // history on a new day.
                                    PreferenceStore.getInstance().markNewsViewed(context, currentCampaign.getCampaignId());
                                    // Example: with minViewSec 10 and scrollTH 50 the result is
                                    // <landing>?auth=&minViewSec=10&scrollTH=50&sign=&network=<type>,
                                    // with no auth or sign because no join ran.
                                    String reqUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                            currentCampaign.getLandingUrl(), "",
                                            Integer.valueOf(currentCampaign.getMinViewSeconds()),
                                            Integer.valueOf(currentCampaign.getScrollThreshold()), "",
                                            NetworkUtil.getNetworkType(context));
                                    openExternalUrl(reqUrl);
                                } else {
                                    missionDialog = new ApWebViewDialog(context, themeStyle, currentCampaign, config,
                                            new RewardCompleteListener() {
                                                @Override
                                                public void onComplete() {
                                                    super.onComplete();
                                                }
                                            });
                                    missionDialog.show();
                                }
                            } else {
                                JSONObject main = new JSONObject();
                                main.put("app_key", sdkManager.getSdkConfig().getAppKey());
                                main.put("adid", sdkManager.getSdkConfig().getAdid());
                                main.put("usn", sdkManager.getSdkConfig().getUsn());
                                main.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
                                main.put("point", currentCampaign.getRewardAmount());
                                main.put("newsId", currentCampaign.getCampaignId());
                                networkRequester.requestWithJsonObject(29, joinNewsUrl, main, ApRewardOfferWallLayout.this);
                            }
                        } else if (currentCampaign.getParticipationType() == 53) {
                            if (currentCampaign.isCompleted()) {
                                if (currentCampaign.isExternalBrowser()) {
                                    PreferenceStore.getInstance().markWebtoonViewed(context, currentCampaign.getCampaignId());
                                    String reqUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                            currentCampaign.getLandingUrl(), "",
                                            Integer.valueOf(currentCampaign.getMinViewSeconds()),
                                            Integer.valueOf(currentCampaign.getScrollThreshold()), "",
                                            NetworkUtil.getNetworkType(context));
                                    openExternalUrl(reqUrl);
                                } else {
                                    missionDialog = new ApWebViewDialog(context, themeStyle, currentCampaign, config,
                                            new RewardCompleteListener() {
                                                @Override
                                                public void onComplete() {
                                                    super.onComplete();
                                                }
                                            });
                                    missionDialog.show();
                                }
                            } else {
                                JSONObject main = new JSONObject();
                                main.put("app_key", sdkManager.getSdkConfig().getAppKey());
                                main.put("adid", sdkManager.getSdkConfig().getAdid());
                                main.put("usn", sdkManager.getSdkConfig().getUsn());
                                main.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
                                main.put("point", currentCampaign.getRewardAmount());
                                main.put("webtoon_id", currentCampaign.getCampaignId());
                                networkRequester.requestWithJsonObject(32, joinWebtoonUrl, main, ApRewardOfferWallLayout.this);
                            }
                        } else {
                            campaignType = currentCampaign.getParticipationType();
                            campaignAuth = currentCampaign.getAuth();
                            campaignKey = currentCampaign.getCampaignKey();
                            showProgressDialog(config.processingMessage, false);
                            sdkManager.collectAction("media_offerwall_tab_content_click", campaignKey);
                            // Channel 1 marks a join that started from a list row.
                            channelCode = 1;
                            JSONObject main = new JSONObject();
                            main.put("auth", campaignAuth);
                            main.put("network", NetworkUtil.getNetworkType(context));
                            networkRequester.requestWithJsonObject(0, checkCampaignUrl, main, ApRewardOfferWallLayout.this);
                            return;
                        }
                        // Reached by types 43, 46 and 53, the branches that do not return; the
                        // click is logged by campaign id rather than key.
                        sdkManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getCampaignId());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Keeps the floating tab bar, the special offer strip and the bottom footer in step with the
     * list's scroll position, and asks for the next page at the end of the list.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The negated top of the first visible child is how far the first row has scrolled;
            // while the header row is first, it is how much of the header has left the screen.
            View firstChild = view.getChildAt(0);
            if (firstChild != null) {
                int scrollY = -firstChild.getTop();
                // Past the first row the floating bar shows. On the first row it stays hidden
                // until the banner container has scrolled away, but only when banner campaigns
                // exist; with none it shows right away.
                if (firstVisibleItem >= 1) {
                    if (tabContainer != null) {
                        tabContainer.setVisibility(View.VISIBLE);
                    }
                } else if (specialCampaigns != null && specialCampaigns.size() > 0) {
                    if (scrollY < (headerContainer != null ? headerContainer.getHeight() : 0)) {
                        if (tabContainer != null) {
                            tabContainer.setVisibility(View.INVISIBLE);
                        }
                    } else if (tabContainer != null) {
                        tabContainer.setVisibility(View.VISIBLE);
                    }
                } else if (tabContainer != null) {
                    tabContainer.setVisibility(View.VISIBLE);
                }
            } else if (tabContainer != null) {
                tabContainer.setVisibility(View.INVISIBLE);
            }
            tabContainer.invalidate();

            // The special offer strip can appear only on tab type 8 with a special offer. It shows
            // past the first row, or on the first row once the whole header has scrolled away in
            // portrait with special offers enabled.
            if (specialCampaign != null && currentTabType == 8) {
                if (firstChild != null) {
                    int scrollY = -firstChild.getTop();
                    if (firstVisibleItem >= 1) {
                        if (specialOfferView != null) {
                            specialOfferView.setVisibility(View.VISIBLE);
                        }
                    } else if (!ApRewardStyle.useSpecialOffer) {
                        if (specialOfferView != null) {
                            specialOfferView.setVisibility(View.GONE);
                        }
                    } else if (landscapeMode || scrollY < headerView.getHeight()) {
                        if (specialOfferView != null) {
                            specialOfferView.setVisibility(View.GONE);
                        }
                    } else if (specialOfferView != null) {
                        specialOfferView.setVisibility(View.VISIBLE);
                    }
                } else if (specialOfferView != null) {
                    specialOfferView.setVisibility(View.GONE);
                }
            } else if (specialOfferView != null) {
                specialOfferView.setVisibility(View.GONE);
            }

            try {
                // With at least two banner campaigns and the header row in view, the current
                // banner is recorded.
                if (firstVisibleItem == 0 && specialCampaigns != null && specialCampaigns.size() > 1) {
                    recordBannerImpression();
                }
            } catch (Exception ex) {}

            // the footer is only shown once the end of the list is reached
            Handler footerHandler;
            Runnable footerTask;
            // End-of-list test. Example: 20 items, first visible 14 and 6 visible gives 14 + 6 =
            // 20, so the end is reached and the footer shows.
            if (totalItemCount >= 1 && firstVisibleItem + visibleItemCount == totalItemCount) {
                // At the end of the list the next page is requested, once per page.
                if (campaignListLoaded && !allPagesLoaded && NetworkUtil.isConnected(context)) {
                    // Clearing the flag before the request stops the next scroll callbacks from
                    // asking for the same pageNumber; handleCampaignList sets it back when the
                    // page is handled.
                    campaignListLoaded = false;
                    setLoadMoreHidden(false);
                    networkRequester.requestOfferwall(pageNumber, ApRewardOfferWallLayout.this);
                }
                // The footer change is posted to run after this scroll callback returns rather
                // than inside it.
                footerHandler = new Handler();
                footerTask = new Runnable() {
                    @Override
                    public void run() {
                        if (footerLayout != null) {
                            footerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                };
            } else {
                footerHandler = new Handler();
                footerTask = new Runnable() {
                    @Override
                    public void run() {
                        if (footerLayout != null) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                };
            }
            footerHandler.post(footerTask);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}
    };

    /**
     * Code constructor: keeps both contexts and fills the parent. No views are built until
     * initOfferwallLayout runs.
     */
    public ApRewardOfferWallLayout(Context context) {
        super(context);
        this.context = context;
        this.appContext = context.getApplicationContext();
        rewardShown = false;
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Inflation constructor: keeps both contexts and the layout params from the attributes;
     * rewardShown keeps its default false.
     */
    public ApRewardOfferWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.appContext = context.getApplicationContext();
    }

    /**
     * Shows the reward total after the first page and stores amount and currency, which
     * loadCampaigns reads on a later visit to show the reward splash. Runs only while pageNumber
     * is 1 and the sum from the rebuild is above zero.
     */
    private void showRewardText() {
        try {
            if (pageNumber == 1 && rewardPoints > 0L) {
                String formattedPoints = "";
                try {
                    // Grouping pattern. Example: 1234567 becomes "1,234,567".
                    formattedPoints = new DecimalFormat("###,###").format(rewardPoints);
                } catch (Exception ex) {
                    // an unformattable amount is shown as empty
                } finally {
                    // Runs in finally, so the bar is shown and the amount stored even when
                    // formatting failed, in which case the text carries an empty amount.
                    TextStyler.setStyledText(rewardText, String.format(config.totalRewardFormat, formattedPoints), 14,
                            Color.parseColor("#212529"), null, 0, 0, TextUtils.TruncateAt.END, false);
                    rewardBar.setVisibility(View.VISIBLE);
                    PreferenceStore.getInstance().putLong(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", rewardPoints);
                    PreferenceStore.getInstance().putString(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", rewardCurrency);
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Closes the progress popup if one exists and clears the field; showProgressDialog calls this
     * first, so at most one progress popup is held.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares shared helpers and resets paging, banner and list state before the views are built.
     * The context must be an Activity, because DisplayUtil.init casts it.
     */
    private void initState() {
        sdkManager = AdPopcornManager.getInstance(context);
        session = sdkManager.getSdkConfig();
        ImageLoader.init(context);

        if (!customViewMode) {
            DisplayUtil.reset();
        }
        DisplayUtil.init((Activity) context);
        config = StringResources2.getInstance();
        config.load();

        pageNumber = 1;
        allPagesLoaded = false;
        requiresConfirm = false;
        loadFailed = false;
        bannerShown = false;
        channelCode = 1;
        insertIndex = 0;
        displayCampaigns = new ArrayList<>();
        specialCampaigns = new ArrayList<>();
        pendingCampaigns = new ArrayList<>();
        bannerCampaign = new Campaign();
        reportedKeys = new ArrayList<>();
        clickedKeys = new ArrayList<>();

        // Screen width in pixels, passed to the banner header and the choice ad dialog for sizing.
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        if (networkRequester == null) {
            networkRequester = new ApNetworkController(context);
        }
        themeStyle = PopupDialogs.getThemeStyle(context);

        PreferenceStore.getInstance().putBoolean(context, "adpopcorn_sdk_flag", "isAdPopcornUser", true);

        initRotationTask();

        // When the stored visit day differs from today, the per-key choice ad days are wiped and
        // today is stored. Example: stored day 45, today 46, so the choice ad history is cleared
        // and 46 saved.
        try {
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if (currentDay != PreferenceStore.getInstance().getInt(context, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", -1)) {
                PreferenceStore.getInstance().clearPreferences(context, "adpopcorn_choice_impression_sp");
                PreferenceStore.getInstance().putInt(context, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", currentDay);
            }
        } catch (Exception e) {}

        // Heights in dp used by the builders below and by the special offer offset.
        headerHeight = landscapeMode ? 44 : 46;
        tabHeight = 42;
        subTabHeight = 48;
        rewardBarHeight = 42;
        footerHeight = 38;
    }

    /**
     * Builds the title bar and wires its back, close and menu buttons; the children are looked up
     * by ids 0 to 3 inside the title bar view.
     */
    private RelativeLayout createHeaderView() {
        TitleBarView contentView = new TitleBarView(appContext, headerHeight);
        contentView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dpToPx(context, headerHeight)
                )
        );

        ImageView backButton = (ImageView) contentView.findViewById(0);
        TextView headerTitle = (TextView) contentView.findViewById(1);
        ImageView menuButton = (ImageView) contentView.findViewById(2);
        LinearLayout closeButtonLayout = (LinearLayout) contentView.findViewById(3);

        backButton.setOnClickListener(clickView -> onBackClick(clickView));
        closeButtonLayout.setOnClickListener(clickView -> onCloseClick(clickView));
        menuButton.setOnClickListener(clickView -> onMenuClick(clickView));

        // With icons hidden, back and close keep their space (INVISIBLE) and the title moves to
        // the left edge with a 16 dp margin.
        if (hideHeaderIcons) {
            backButton.setVisibility(View.INVISIBLE);
            closeButtonLayout.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
            layoutParams.leftMargin = DisplayUtil.dpToPx(context, 16);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            headerTitle.setLayoutParams(layoutParams);
        }
        return contentView;
    }

    /**
     * Builds the reward bar with a single-line text. Landscape uses a bar 12 dp shorter (42
     * becomes 30) with a 6 dp top margin; portrait uses the full 42 dp. Exceptions are swallowed
     * and the bar is returned anyway.
     */
    private LinearLayout createRewardBar() {
        rewardBar = new LinearLayout(appContext);
        try {
            LinearLayout.LayoutParams layoutParams;
            if (landscapeMode) {
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dpToPx(appContext, rewardBarHeight - 12)
                );
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = DisplayUtil.dpToPx(appContext, 6);
                rewardBar.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dpToPx(appContext, rewardBarHeight)
                );
                layoutParams.gravity = Gravity.CENTER;
                rewardBar.setOrientation(LinearLayout.HORIZONTAL);
            }
            rewardBar.setGravity(Gravity.CENTER);
            rewardBar.setLayoutParams(layoutParams);
            rewardBar.setBackgroundColor(Color.parseColor("#ffffff"));

            rewardText = new TextView(appContext);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            textLayoutParams.leftMargin = DisplayUtil.dpToPx(appContext, 16);
            rewardText.setLayoutParams(textLayoutParams);
            rewardText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            rewardText.setSingleLine();

            rewardBar.addView(rewardText);
        } catch (Exception e) {}

        return rewardBar;
    }

    /**
     * Builds the banner header, its tap handler and the flipper animations. On any exception it
     * returns a zero-height view, so createListHeader still has something to add.
     */
    private View createHeaderBanner() {
        try {
            // A rebuild empties and drops the previous banner container before a new header is
            // made.
            if (headerContainer != null) {
                headerContainer.removeAllViews();
                headerContainer = null;
            }

            headerView = new OfferwallHeaderView(
                    appContext, screenWidth, isLandscapeMode(context, false),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A banner tap joins bannerCampaign through the normal check (request
                            // 0) with channel 3; without a network it shows the network error
                            // instead.
                            try {
                                if (offerwallDialog == null || !offerwallDialog.isShowing()) {
                                    if (NetworkUtil.isConnected(context)) {
                                        currentCampaign = bannerCampaign;
                                        campaignType = currentCampaign.getParticipationType();
                                        campaignAuth = currentCampaign.getAuth();
                                        campaignKey = currentCampaign.getCampaignKey();

                                        showProgressDialog(config.processingMessage, false);

                                        channelCode = 3;

                                        JSONObject main = new JSONObject();
                                        main.put("auth", campaignAuth);
                                        main.put("network", NetworkUtil.getNetworkType(context));

                                        networkRequester.requestWithJsonObject(0, checkCampaignUrl, main, ApRewardOfferWallLayout.this);

                                        // bannerCampaign's key equals campaignKey here; the click
                                        // action goes out only the first time for each key.
                                        if (clickedKeys != null && !clickedKeys.contains(bannerCampaign.getCampaignKey())) {
                                            sdkManager.collectAction("media_offerwall_tab_content_click", campaignKey);
                                            clickedKeys.add(campaignKey);
                                        }
                                    } else {
                                        showMessageDialog(config.networkErrorMessage, config.confirmText, false);
                                    }
                                }
                            } catch (Exception ex) {}
                        }
                    }
            );
            // Child views are looked up by ids 0, 1 and 2 inside the header view.
            headerContainer = (LinearLayout) headerView.findViewById(0);
            bannerFlipper = (ViewFlipper) headerView.findViewById(1);
            bannerCountText = (TextView) headerView.findViewById(2);

            // The new banner slides in from one full width
            // to the right, and the old one slides one width left, both over 1 second.
            Animation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            // Fill-after keeps the incoming banner at its final place once the slide ends.
            inAnim.setFillAfter(true);
            inAnim.setDuration(1000L);

            Animation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            outAnim.setFillAfter(false);
            outAnim.setDuration(1000L);

            bannerFlipper.setInAnimation(inAnim);
            bannerFlipper.setOutAnimation(outAnim);

            return headerView;
        } catch (Exception e) {
            e.printStackTrace();
            View root = new View(appContext);
            root.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            0
                    )
            );
            return root;
        }
    }

    /**
     * Stacks the banner header, in-list tab row and reward bar. createTabBar also adds the
     * floating row to rootLayout, so rootLayout must exist before this runs.
     */
    private LinearLayout createListHeader() {
        listHeaderLayout = new LinearLayout(appContext);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;

        listHeaderLayout.setOrientation(LinearLayout.VERTICAL);
        listHeaderLayout.setGravity(Gravity.CENTER);
        listHeaderLayout.setLayoutParams(layoutParams);
        listHeaderLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        listHeaderLayout.addView(createHeaderBanner());
        listHeaderLayout.addView(createTabBar());
        listHeaderLayout.addView(createRewardBar());

        return listHeaderLayout;
    }

    /**
     * Builds the bottom bar pinned to rootLayout's bottom edge: the left text opens the configured
     * bottom link and the right text opens the privacy page.
     */
    private LinearLayout createFooter() {
        footerLayout = new LinearLayout(appContext);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(appContext, footerHeight)
        );
        layoutParams.gravity = Gravity.BOTTOM;

        footerLayout.setLayoutParams(layoutParams);
        footerLayout.setBackgroundColor(Color.parseColor("#F8F9FA"));
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView copyrightText = new TextView(appContext);
        LinearLayout.LayoutParams titleLayoutAlign =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        titleLayoutAlign.leftMargin = DisplayUtil.dpToPx(context, 16);
        copyrightText.setLayoutParams(titleLayoutAlign);
        copyrightText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        TextStyler.setStyledText(copyrightText, "Offerwall All Rights Reserved", 12, Color.parseColor("#9CA6AF"), null, 0, 1, TextUtils.TruncateAt.END, false);

        copyrightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomBarLink();
            }
        });

        TextView privacyText = new TextView(appContext);
        LinearLayout.LayoutParams titleLayoutAlign_2 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
        titleLayoutAlign_2.rightMargin = DisplayUtil.dpToPx(context, 16);
        privacyText.setLayoutParams(titleLayoutAlign_2);
        privacyText.setGravity(Gravity.CENTER);

        TextStyler.setStyledText(privacyText, config.privacyPolicyText, 12, Color.parseColor("#9CA6AF"), null, 0, 1, TextUtils.TruncateAt.END, false);

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExternalUrl("https://www.offerwall.example/policy/privacy");
            }
        });

        footerLayout.addView(copyrightText);
        footerLayout.addView(privacyText);

        return footerLayout;
    }

    /**
     * Replaces the progress popup with a coupon dialog for currentCampaign. Its buttons use
     * buttonClickListener, and its dismiss clears offerwallDialog so taps are accepted again.
     */
    private void showOfferDialog() {
        dismissProgressDialog();
        try {
            offerwallDialog = new CouponDialog(context, themeStyle, currentCampaign, config, landscapeMode, buttonClickListener, false);
            offerwallDialog.show();
            offerwallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (offerwallDialog != null) {
                        offerwallDialog = null;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the centered test mode label on first use and afterwards only toggles it from
     * AdPopcornManager.isTestMode; called after each parsed page.
     */
    private void showTestModeLabel() {
        try {
            if (testModeText == null) {
                testModeText = new TextView(appContext);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.gravity = Gravity.CENTER;

                testModeText.setLayoutParams(layoutParams);
                testModeText.setGravity(Gravity.CENTER);

                TextStyler.setStyledText(testModeText, "Test Mode", 20, StyleConfig.getInstance().getInt("OFFERWALL_THEME_COLOR"), null, 0, 1, TextUtils.TruncateAt.END, false);

                rootLayout.addView(testModeText);
            }

            if (AdPopcornManager.isTestMode) {
                testModeText.setVisibility(View.VISIBLE);
                return;
            }
            testModeText.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {}
    }

    /**
     * Resume without a configuration change; see resume(boolean).
     */
    public void resume() {
        resume(false);
    }

    /**
     * Removing before posting keeps one pending rotation, so repeated calls restart the
     * five-second wait instead of stacking. Example: two calls a second apart give one
     * rotateBanner five seconds after the second.
     */
    private void scheduleRotation() {
        try {
            if (handler != null) {
                handler.removeCallbacks(rotationTask);
                handler.postDelayed(rotationTask, 5000L);
            }
        } catch (Exception e) {}
    }

    private void stopRotation() {
        if (handler != null) {
            handler.removeCallbacks(rotationTask);
        }
    }

    /**
     * Builds the load-more view placed over the list bottom and keeps its inner layout in
     * progressLayout, which starts hidden.
     */
    private TabItem createEmptyView(int heightValue) {
        TabItem tabItem = new TabItem(appContext, heightValue);

        progressLayout = (LinearLayout) tabItem.findViewById(0);
        TextView progressText = (TextView) tabItem.findViewById(1);
        progressLayout.setVisibility(View.GONE);
        progressText.setText(config.loadMoreText);

        return tabItem;
    }

    /**
     * Handles request 5, the install completion. Type 23 stays silent on timeouts, empty bodies
     * and failures, only marking completion or clearing the participation flag; other types show
     * popups and refresh the list.
     */
    private void handleRewardAppInstall(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String text;
        if (response != null && response.isTimeout()) {
            if (campaignType == 23) {
                return;
            }
            title = config.requestErrorText;
            text = config.requestFailedMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, "ApRewardOfferWallLayout", "callbackRewardAppInstall result = " + response.getBody(), 3);
                JSONObject json = new JSONObject(response.getBody());
                // The body must hold Result, ResultCode and ResultMsg; a missing key throws and
                // lands in the JSON error branch.
                boolean result = json.getBoolean("Result");
                int resultCode = json.getInt("ResultCode");
                String resultMsg = json.getString("ResultMsg");
                // On success, types other than 23 show the reward popup (1004), mark the campaign
                // completed so rebuilds drop it, refresh, and load pending rewards; every type
                // then tells the manager.
                if (result) {
                    if (campaignType == 23) {
                        PreferenceStore.getInstance().markCampaignCompleted(context, currentCampaign.getCampaignKey());
                    } else {
                        popupForCode(1004);
                        PreferenceStore.getInstance().markCampaignCompleted(context, currentCampaign.getCampaignKey());
                        refreshOfferwall(false, false);
                        if (sdkManager != null) {
                            sdkManager.loadPendingRewardsIfEnabled(false);
                        }
                    }
                    if (AdPopcornManager.getInstance(context) != null) {
                        AdPopcornManager.getInstance(context).notifyCompletedCampaign();
                    }
                    return;
                }
                // ResultCode 2000 marks the campaign completed locally; 2050 clears the
                // participation flag so the row is no longer shown as participated.
                if (campaignType == 23) {
                    if (resultCode == 2000) {
                        PreferenceStore.getInstance().markCampaignCompleted(context, currentCampaign.getCampaignKey());
                    } else if (resultCode == 2050) {
                        PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, false);
                    }
                    return;
                }
                if (resultCode == 2000) {
                    popupForCode(1005);
                    PreferenceStore.getInstance().markCampaignCompleted(context, currentCampaign.getCampaignKey());
                } else if (resultCode == 2050) {
                    PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, false);
                } else {
                    showNoticeDialog(config.participationErrorTitle, resultMsg, true);
                    return;
                }
                refreshOfferwall(false, false);
                return;
            } catch (JSONException ex) {
                if (campaignType != 23) {
                    showNoticeDialog(config.noticeTitle, config.requestErrorText, true);
                }
                ex.printStackTrace();
                return;
            }
        } else {
            if (campaignType == 23) {
                return;
            }
            title = config.noticeTitle;
            text = config.networkErrorMessage;
        }
        showNoticeDialog(title, text, false);
    }

    /**
     * Closes the host activity without a transition and reports the close. Nothing happens in full
     * screen mode or when no activity was set.
     */
    private void finishActivity() {
        try {
            if (!fullScreen) {
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    if (sdkManager != null) {
                        sdkManager.notifyOfferWallClosed(null);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Picks endpoints by test mode. Runs at init, after every parsed page and after configuration
     * changes, so each of those picks up the current test mode flag.
     */
    private void initUrls() {
        if (AdPopcornManager.isTestMode) {
            String stagingBaseUrl = "https://apapi-staging.offerwall.example/";
            checkCampaignUrl = stagingBaseUrl + "ap/v1/sdk/media/checkcampaign";
            joinCampaignUrl = stagingBaseUrl + "ap/v1/sdk/media/joincampaign";
            completeInstallUrl = stagingBaseUrl + "ap/v1/common/conversion/completeinstallcampaign";
            videoDetailUrl = stagingBaseUrl + "ap/v1/sdk/video/getrewardvideodetail";
            joinCpmUrl = stagingBaseUrl + "ap/v1/sdk/media/joincpmcampaign";
            joinNewsUrl = stagingBaseUrl + "ap/v1/sdk/media/joinnewscampaign";
            joinWebtoonUrl = stagingBaseUrl + "ap/v1/sdk/media/JoinWebtoonCampaign";
        } else {
            String productionBaseUrl = "https://apapi.offerwall.example/";
            checkCampaignUrl = productionBaseUrl + "ap/v1/sdk/media/checkcampaign";
            joinCampaignUrl = productionBaseUrl + "ap/v1/sdk/media/joincampaign";
            completeInstallUrl = productionBaseUrl + "ap/v1/common/conversion/completeinstallcampaign";
            videoDetailUrl = productionBaseUrl + "ap/v1/sdk/video/getrewardvideodetail";
            joinCpmUrl = productionBaseUrl + "ap/v1/sdk/media/joincpmcampaign";
            joinNewsUrl = productionBaseUrl + "ap/v1/sdk/media/joinnewscampaign";
            joinWebtoonUrl = productionBaseUrl + "ap/v1/sdk/media/JoinWebtoonCampaign";
        }
    }

    /**
     * Starts loading from page 1: resets paging, clears stale daily news and webtoon history,
     * decides on the reward splash and progress popup, and requests page 1 when the session is not
     * initialized yet.
     */
    private void loadCampaigns() {
        campaignListLoaded = false;
        allPagesLoaded = false;
        pageNumber = 1;

        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        long savedRewardQuantity = PreferenceStore.getInstance().getLong(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", 0L);

        // A stored day different from today clears the news viewed history, so viewed news rows
        // return the next day. Example: stored 100, today 101, so the history is cleared and 101
        // saved.
        if (PreferenceStore.getInstance().getInt(context, "adpopcorn_news_sp", "adpopcorn_news_imp_day", 0) != currentDay) {
            PreferenceStore.getInstance().clearNewsHistory(context);
        }
        PreferenceStore.getInstance().putInt(context, "adpopcorn_news_sp", "adpopcorn_news_imp_day", currentDay);

        if (PreferenceStore.getInstance().getInt(context, "adpopcorn_webtoon_sp", "adpopcorn_webtoon_imp_day", 0) != currentDay) {
            PreferenceStore.getInstance().clearWebtoonHistory(context);
        }
        PreferenceStore.getInstance().putInt(context, "adpopcorn_webtoon_sp", "adpopcorn_webtoon_imp_day", currentDay);

        // The splash was already shown today, so the splash block below is skipped.
        if (currentDay == PreferenceStore.getInstance().getInt(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", 0)) {
            rewardShown = true;
        }

        // With paging just reset this holds whenever maxPageCount is at least 1; a count of 0 only
        // hides the load-more view.
        if (!allPagesLoaded && pageNumber <= maxPageCount) {
            AdLog.log(context, "ApRewardOfferWallLayout", "initCampaignLoading", 3);

            if (NetworkUtil.isConnected(context)) {
                // When the splash is about to show, the progress popup is left to the splash's
                // dismiss listener.
                if (savedRewardQuantity == 0L || rewardShown) {
                    showProgressDialog(config.loadingMessage, false);
                }
                if (!session.getInitialized()) {
                    networkRequester.requestOfferwall(pageNumber, this);
                }
            } else {
                showMessageDialog(config.networkErrorMessage, config.confirmText, true);
            }
        } else {
            setLoadMoreHidden(true);
        }

        try {
            // Shows the reward amount stored by showRewardText on an earlier visit, once a day,
            // then stores today as the splash day.
            if (!rewardShown && savedRewardQuantity > 0L) {
                String currency = PreferenceStore.getInstance().getString(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", "");
                Dialog rewardSplashDialog = new RewardSplashDialog(context, savedRewardQuantity, currency, themeStyle);
                rewardSplashDialog.show();
                rewardSplashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (session.getInitialized()) {
                            showProgressDialog(config.loadingMessage, true);
                        }
                    }
                });
                PreferenceStore.getInstance().putInt(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", currentDay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole view tree into rootLayout and adds it as this layout's child; runs at init
     * and again after removeAllViews on a configuration change. rootLayout must exist before
     * createListHeader, which adds the floating tab row to it.
     */
    private void buildLayout() {
        rootLayout = new FrameLayout(appContext);
        FrameLayout.LayoutParams rootLayoutAlign =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
        rootLayout.setLayoutParams(rootLayoutAlign);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        listContainer = new LinearLayout(appContext);
        FrameLayout.LayoutParams listContainerAlign = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        listContainer.setLayoutParams(listContainerAlign);
        rootLayout.addView(listContainer);

        rootLayout.addView(createEmptyView(footerHeight));

        // The special offer strip sits under the tab area: 42 + 48 - 12 = 78 dp, plus the title
        // bar when not full screen, so 124 dp in portrait.
        int offsetHeight = DisplayUtil.dpToPx(appContext, tabHeight + subTabHeight - 12);
        if (fullScreen) {
            specialOfferView = CampaignItemView.createWithTopMargin(context, offsetHeight, 0, 0, false);
        } else {
            specialOfferView = CampaignItemView.createWithTopMargin(context, DisplayUtil.dpToPx(context, headerHeight) + offsetHeight, 0, 0, false);
        }
        specialOfferView.setVisibility(View.GONE);
        rootLayout.addView(specialOfferView);

        if (!fullScreen) {
            listContainer.addView(createHeaderView());
        }

        // Spacer inside the grid as tall as the bottom bar, so the last row can scroll clear of
        // the overlaid bar.
        View footer = new LinearLayout(appContext);
        footer.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dpToPx(context, footerHeight)
                )
        );

        LinearLayout.LayoutParams listLayoutAlign =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );

        // Landscape gets a two-column grid with 14 dp side padding and 8 dp spacing, portrait a
        // single column. refreshOfferwall uses the same check to pick the grid, so only the
        // created one is used.
        if (isLandscapeMode(context, false)) {
            landscapeList = new CampaignGridView(appContext);
            landscapeList.setLayoutParams(listLayoutAlign);
            landscapeList.setSelector(new StateListDrawable());
            landscapeList.setPadding(
                    DisplayUtil.dpToPx(context, 14),
                    0,
                    DisplayUtil.dpToPx(context, 14),
                    0
            );
            landscapeList.setNumColumns(2);
            landscapeList.setHorizontalSpacing(DisplayUtil.dpToPx(context, 8));
            landscapeList.addHeader(createListHeader());
            landscapeList.addFooter(footer);
            listContainer.addView(landscapeList);
            listAdapter = new CampaignListAdapter(appContext, displayCampaigns, config, true, offerwallType, listMode, false);
            landscapeList.setOnItemClickListener(itemClickListener);
            landscapeList.setOnScrollListener(scrollListener);
            landscapeList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rootLayout.addView(createFooter());
        } else {
            portraitList = new CampaignGridView(appContext);
            portraitList.setVerticalScrollBarEnabled(false);
            portraitList.setLayoutParams(listLayoutAlign);
            portraitList.setSelector(new StateListDrawable());
            portraitList.setNumColumns(1);
            portraitList.setHorizontalSpacing(0);
            portraitList.setVerticalSpacing(0);
            portraitList.addHeader(createListHeader());
            listContainer.addView(portraitList);
            portraitList.addFooter(footer);
            rootLayout.addView(createFooter());
            listAdapter = new CampaignListAdapter(appContext, displayCampaigns, config, false, offerwallType, listMode, false);
            portraitList.setSelector(new StateListDrawable());
            portraitList.setOnItemClickListener(itemClickListener);
            portraitList.setOnScrollListener(scrollListener);
            portraitList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        addView(rootLayout);
    }

    /**
     * Builds two identical tab rows: row 0 into tabContainer, which is added to rootLayout and
     * floats over the list, and row 1 into secondaryTabContainer, which is returned for the list
     * header. Each row also gets a sub tab strip that starts hidden.
     */
    private LinearLayout createTabBar() {
        tabContainer = new LinearLayout(appContext);
        LinearLayout tabRow1 = new LinearLayout(appContext);
        tabScroll = new HorizontalScrollView(appContext);

        secondaryTabContainer = new LinearLayout(appContext);
        LinearLayout tabRow2 = new LinearLayout(appContext);
        secondaryTabScroll = new HorizontalScrollView(appContext);

        try {
            int tabCount = tabInfo.getTabCount();
            // The floating row is pushed below the title bar unless full screen.
            int headerOffset = fullScreen ? 0 : headerHeight;

            LinearLayout.LayoutParams container1_alin =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            tabContainer.setOrientation(LinearLayout.VERTICAL);
            tabContainer.setGravity(Gravity.CENTER);
            tabContainer.setLayoutParams(container1_alin);

            FrameLayout.LayoutParams tab1Layout =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dpToPx(appContext, tabHeight)
                    );
            tab1Layout.gravity = Gravity.TOP | Gravity.CENTER;
            tab1Layout.topMargin = DisplayUtil.dpToPx(appContext, headerOffset);

            tabRow1.setOrientation(LinearLayout.HORIZONTAL);
            tabRow1.setGravity(Gravity.CENTER);
            tabRow1.setLayoutParams(tab1Layout);
            tabRow1.setBackgroundColor(Color.parseColor("#ffffff"));
            tabContainer.addView(tabRow1);

            LinearLayout.LayoutParams subtabContainer =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            secondaryTabContainer.setOrientation(LinearLayout.VERTICAL);
            secondaryTabContainer.setGravity(Gravity.CENTER);
            secondaryTabContainer.setLayoutParams(subtabContainer);

            LinearLayout.LayoutParams tab2Layout =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dpToPx(appContext, tabHeight)
                    );
            tabRow2.setOrientation(LinearLayout.HORIZONTAL);
            tabRow2.setGravity(Gravity.CENTER);
            tabRow2.setLayoutParams(tab2Layout);
            tabRow2.setBackgroundColor(Color.parseColor("#ffffff"));
            secondaryTabContainer.addView(tabRow2);

            // Existing lists are cleared rather than replaced, so a rebuild starts from empty
            // lists and the old views are no longer referenced here.
            if (tabTitlesRow2 == null) {
                tabTitlesRow2 = new ArrayList<>();
            } else {
                tabTitlesRow2.clear();
            }
            if (tabTitlesRow1 == null) {
                tabTitlesRow1 = new ArrayList<>();
            } else {
                tabTitlesRow1.clear();
            }
            if (tabIndicatorsRow2 == null) {
                tabIndicatorsRow2 = new ArrayList<>();
            } else {
                tabIndicatorsRow2.clear();
            }
            if (tabIndicatorsRow1 == null) {
                tabIndicatorsRow1 = new ArrayList<>();
            } else {
                tabIndicatorsRow1.clear();
            }
            if (subTabTitlesRow2 == null) {
                subTabTitlesRow2 = new ArrayList<>();
            } else {
                subTabTitlesRow2.clear();
            }
            if (subTabTitlesRow1 == null) {
                subTabTitlesRow1 = new ArrayList<>();
            } else {
                subTabTitlesRow1.clear();
            }

            // the tab bar is built twice: once floating over the list, once inside the list header
            for (int row = 0; row < 2; row++) {
                for (int i = 0; i < tabCount; i++) {
                    FrameLayout tabBtn = new FrameLayout(appContext);
                    LinearLayout.LayoutParams tabBtnLayout =
                            new LinearLayout.LayoutParams(
                                    0,
                                    DisplayUtil.dpToPx(appContext, tabHeight),
                                    1.0F
                            );
                    tabBtnLayout.gravity = Gravity.TOP | Gravity.CENTER;
                    tabBtn.setLayoutParams(tabBtnLayout);
                    // The tag holds the tab index, which the tap passes to selectTab.
                    tabBtn.setTag(Integer.valueOf(i));
                    tabBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectTab(((Integer) v.getTag()).intValue());
                        }
                    });

                    TextView tabTitle = new TextView(appContext);
                    tabTitle.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dpToPx(appContext, tabHeight)
                    ));
                    tabTitle.setGravity(Gravity.CENTER);
                    TextStyler.setStyledText(tabTitle, tabInfo.getTabTitle(i), 16, Color.parseColor("#212529"), null, 0, 1, TextUtils.TruncateAt.END, false);
                    tabTitle.setTag(Integer.valueOf(i));
                    tabBtn.addView(tabTitle);

                    ImageView indicator = new ImageView(appContext);
                    indicator.setTag(Integer.valueOf(i));

                    FrameLayout.LayoutParams indicatorLayoutAlign;
                    int tabPaintFlag;
                    // The selected tab gets a 2 dp dark underline and a bold title, using both the
                    // bold typeface and the fake-bold paint flag; the others get a 1 dp light line
                    // and normal weight.
                    if (i == currentTabIndex) {
                        indicatorLayoutAlign = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, 2));
                        tabTitle.setTextColor(Color.parseColor("#212529"));
                        indicator.setBackgroundColor(Color.parseColor("#212529"));
                        tabTitle.setTypeface(tabTitle.getTypeface(), Typeface.BOLD);
                        tabPaintFlag = tabTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG;
                    } else {
                        indicatorLayoutAlign = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, 1.0F));
                        tabTitle.setTextColor(Color.parseColor("#808C99"));
                        indicator.setBackgroundColor(Color.parseColor("#F1F2F4"));
                        tabTitle.setTypeface(null, Typeface.NORMAL);
                        tabPaintFlag = tabTitle.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG;
                    }
                    tabTitle.setPaintFlags(tabPaintFlag);
                    indicatorLayoutAlign.gravity = Gravity.BOTTOM;
                    indicator.setLayoutParams(indicatorLayoutAlign);
                    tabBtn.addView(indicator);

                    // Row 0 views go to the Row1 lists and row 1 views to the Row2 lists;
                    // selectTab walks both by the same index.
                    if (row == 0) {
                        tabRow1.addView(tabBtn);
                        tabTitlesRow1.add(tabTitle);
                        tabIndicatorsRow1.add(indicator);
                    } else {
                        tabRow2.addView(tabBtn);
                        tabTitlesRow2.add(tabTitle);
                        tabIndicatorsRow2.add(indicator);
                    }
                }
            }

            FrameLayout.LayoutParams scrollLayout =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dpToPx(appContext, subTabHeight)
                    );

            tabScroll.setLayoutParams(scrollLayout);
            tabScroll.setVisibility(View.GONE);
            tabScroll.setHorizontalScrollBarEnabled(false);
            tabScroll.setBackgroundColor(Color.parseColor("#ffffff"));
            tabContainer.addView(tabScroll);

            secondaryTabScroll.setLayoutParams(scrollLayout);
            secondaryTabScroll.setVisibility(View.GONE);
            secondaryTabScroll.setHorizontalScrollBarEnabled(false);
            secondaryTabScroll.setBackgroundColor(Color.parseColor("#ffffff"));
            secondaryTabContainer.addView(secondaryTabScroll);

            secondaryTabContainer.invalidate();
            tabContainer.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Added after the try block, so rootLayout receives the floating container even when
        // building the rows failed.
        rootLayout.addView(tabContainer);
        return secondaryTabContainer;
    }

    /**
     * Confirmation popup for campaigns that need it. Participate flags types 7 and 23, sends the
     * join (request 1), closes the coupon dialog and itself; cancel only closes it.
     */
    private void showPopupPage() {
        try {
            dismissMessageDialog();
            messageDialog = new PopupDialogs.MessagePopup(
                    context,
                    themeStyle, config.noticeTitle, config.confirmParticipateMessage,
                    -1, config.cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                }
            }, config.participateText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (campaignType == 7 || campaignType == 23) {
                        PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, true);
                        refreshList();
                    }
                    try {
                        JSONObject main = new JSONObject();
                        main.put("auth", sessionAuth);
                        main.put("network", NetworkUtil.getNetworkType(context));
                        main.put("channel_code", channelCode);
                        networkRequester.requestWithJsonObject(1, joinCampaignUrl, main, ApRewardOfferWallLayout.this);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    if (offerwallDialog != null) {
                        offerwallDialog.dismiss();
                        offerwallDialog = null;
                    }
                    dismissMessageDialog();
                }
            }, isLandscapeMode(context, false));
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception e) {}
    }

    /**
     * Redraws the grid from displayCampaigns; failures are swallowed.
     */
    private void refreshList() {
        try {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {}
    }

    /**
     * Applies the selected sub tab. Category 0 rebuilds the full tab list through
     * refreshOfferwall; any other category refills displayCampaigns from allCampaigns by sub
     * category alone. Example: category 3 keeps only campaigns whose sub category is 3.
     */
    private void updateSubTabList() {
        try {
            if (subTabs != null) {
                int category = subTabs.get(currentSubTabIndex).getCategory();
                if (category == 0) {
                    refreshOfferwall(false, false);
                    return;
                }
                if (displayCampaigns.size() != 0) {
                    displayCampaigns.clear();
                }
                int selectedCategory = subTabs.get(currentSubTabIndex).getCategory();
                for (int i = 0; i < allCampaigns.size(); i++) {
                    Campaign campaign = allCampaigns.get(i);
                    if (campaign.getSubCategory() == selectedCategory) {
                        displayCampaigns.add(campaign);
                    }
                }
                refreshList();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills both sub tab strips from subTabs after page 1 parses. The first chip starts selected
     * and currentSubTabIndex returns to 0; each strip gets its own views, listed in step by index.
     */
    private void buildSubTabs() {
        try {
            if (tabScroll != null) {
                tabScroll.removeAllViews();
            }
            if (secondaryTabScroll != null) {
                secondaryTabScroll.removeAllViews();
            }
            if (subTabTitlesRow2 == null) {
                subTabTitlesRow2 = new ArrayList<>();
            } else {
                subTabTitlesRow2.clear();
            }
            if (subTabTitlesRow1 == null) {
                subTabTitlesRow1 = new ArrayList<>();
            } else {
                subTabTitlesRow1.clear();
            }

            currentSubTabIndex = 0;

            for (int row = 0; row < 2; row++) {
                LinearLayout layout = new LinearLayout(appContext);
                layout.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        )
                );
                layout.setPadding(
                        DisplayUtil.dpToPx(appContext, 16),
                        0,
                        DisplayUtil.dpToPx(appContext, 8),
                        0
                );
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                (row == 0 ? tabScroll : secondaryTabScroll).addView(layout);

                for (int i = 0; i < subTabs.size(); i++) {
                    TextView subTabText = new TextView(appContext);
                    LinearLayout.LayoutParams subLayoutAlign =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    DisplayUtil.dpToPx(appContext, 28)
                            );
                    subLayoutAlign.gravity = Gravity.CENTER_VERTICAL;
                    subLayoutAlign.rightMargin = DisplayUtil.dpToPx(appContext, 8);
                    subTabText.setLayoutParams(subLayoutAlign);
                    subTabText.setGravity(Gravity.CENTER);

                    int background;
                    if (i == 0) {
                        TextStyler.setStyledText(subTabText, subTabs.get(i).getTitle(), 14, Color.parseColor("#ffffff"), null, 0, 1, TextUtils.TruncateAt.END, false);
                        background = R.drawable.ap_reward_subtab_select_round_bg;
                    } else {
                        TextStyler.setStyledText(subTabText, subTabs.get(i).getTitle(), 14, Color.parseColor("#808C99"), null, 0, 1, TextUtils.TruncateAt.END, false);
                        background = R.drawable.ap_reward_subtab_unselect_round_bg;
                    }
                    subTabText.setBackgroundResource(background);
                    subTabText.setTag(Integer.valueOf(i));
                    layout.addView(subTabText);
                    subTabText.setPadding(
                            DisplayUtil.dpToPx(appContext, 10),
                            0,
                            DisplayUtil.dpToPx(appContext, 10),
                            0
                    );
                    (row == 0 ? subTabTitlesRow1 : subTabTitlesRow2).add(subTabText);
                    // The chip's tag holds its index, which onSubTabClick passes to selectSubTab.
                    subTabText.setOnClickListener(clickView -> onSubTabClick(clickView));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the menu dialog and stops banner rotation; its dismiss calls rotateBanner, which
     * advances one banner at once and schedules the next.
     */
    private void showFullscreenDialog() {
        try {
            boolean isFullScreen = (themeStyle == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            fullscreenDialog = new OfferWallDialog(context, themeStyle, isLandscapeMode(context, false), config, isFullScreen, this);
            fullscreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    rotateBanner();
                }
            });
            fullscreenDialog.show();
            stopRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main load entry, skipped while the menu dialog is open. It closes the screen in a too-small
     * multi-window, lets an open mission dialog resume its progress, asks for agreement until it
     * is stored, and otherwise starts loadCampaigns.
     */
    public void resume(boolean isConfigChange) {
        try {
            if (fullscreenDialog == null || !fullscreenDialog.isShowing()) {
                inMultiWindow = false;
                if (Build.VERSION.SDK_INT >= 24) {
                    if (activity != null && activity.isInMultiWindowMode()) {
                        inMultiWindow = true;
                    }
                }
                // Example: in multi-window, a window up to 300 dp wide or up to 260 dp tall shows
                // the unsupported message and closes the screen.
                if (inMultiWindow && (DisplayUtil.getDisplayWidth() <= DisplayUtil.dpToPx(context, 300)
                        || DisplayUtil.getDisplayHeight() <= DisplayUtil.dpToPx(context, 260))) {
                    Toast.makeText(context, config.multiWindowNotSupportedMessage, Toast.LENGTH_LONG).show();
                    finishActivity();
                    return;
                }

                // An open mission dialog returns early, so no reload happens during a web mission.
                if (missionDialog != null && missionDialog.isShowing()) {
                    missionDialog.showProgressPopupIfNeeded();
                    return;
                }

                if (sdkManager != null) {
                    sdkManager.loadPendingRewardsIfEnabled(false);
                }

                // Agreement is read from stored preferences; disagree reports it to the manager
                // and closes the screen, agree goes to AgreementClickListener with this layout and
                // the configuration-change flag.
                if (!PreferenceStore.getInstance().getBoolean(context, "adpopcorn_parameter", "check_user_agreement", false)) {
                    dismissMessageDialog();
                    messageDialog = new PopupDialogs.AgreementPopup(
                            context,
                            themeStyle, config.agreementTitle, "",
                            -1, config.disagreeText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AdPopcornManager.getInstance(context) != null) {
                                AdPopcornManager.getInstance(context).notifyDisagreePrivacy();
                            }
                            dismissMessageDialog();
                            finishActivity();
                        }
                    }, config.agreeText, new AgreementClickListener(this, isConfigChange), isLandscapeMode(context, false));
                    messageDialog.setCancelable(false);
                    messageDialog.show();
                    return;
                }
                loadCampaigns();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and clears the single message popup when it is showing; a popup that is not showing
     * stays in the field.
     */
    final void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Creates the handler and rotation runnable only when missing, so scheduleRotation and
     * stopRotation always deal with the same runnable until destroy drops it.
     */
    private void initRotationTask() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (rotationTask == null) {
            rotationTask = new Runnable() {
                @Override
                public void run() {
                    rotateBanner();
                }
            };
        }
    }

    /**
     * Handles request 11. A true Result with at least one parsed video starts the video activity
     * for the first entry; a timeout offers a retry with the load-failed text, and every other
     * case with the request-failed text.
     */
    private void handleVideoDetailResult(ApiResponse response) {
        if (response != null && response.isTimeout()) {
            showVideoRetryDialog(true);
            return;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, "ApRewardOfferWallLayout", "callbackVideoAdDetailInfoRequest result = " + response.getBody(), 3);
                if (new JSONObject(response.getBody()).getBoolean("Result")) {
                    List<VideoAd> videoAds = VideoAdDetailParser.parse(response.getBody()); VideoAd videoAd = videoAds == null || videoAds.isEmpty() ? null : videoAds.get(0);
                    if (videoAd != null) {
                        dismissProgressDialog();
                        startVideoAdActivity(currentCampaign.getCampaignKey(), sessionAuth, videoAd.getAverageRating(),
                                videoAd.getLandscapeImageUrl(), videoAd.getClickAction(), videoAd.getDescription(),
                                videoAd.getIconImageUrl(), videoAd.getName(), videoAd.getNumberOfDownloads(),
                                videoAd.getRedirectUrl(), videoAd.getVideoUrl(), videoAd.getAdType(), videoAd.isAutoRedirect(),
                                currentCampaign.getRewardUnit(), videoAd.getSkipAllowSeconds(), videoAd.getVideoImpressionUrl(),
                                videoAd.getMoreClickReportUrl(), currentCampaign.getCampaignCondition());
                        return;
                    }
                }
            } catch (JSONException e) {}
        }
        showVideoRetryDialog(false);
    }

    /**
     * Opens the configured bottom bar link. When it equals the fixed home address a popup asks
     * first; any other value, including null, goes straight to openExternalUrl.
     */
    private void openBottomBarLink() {
        try {
            String linkUrl = StyleConfig.getInstance().getString("BOTTOM_BAR_LINK_URL");
            if (linkUrl != null && linkUrl.contentEquals("https://www.offerwall.example")) {
                dismissMessageDialog();
                messageDialog = new PopupDialogs.MessagePopup(context, themeStyle, config.noticeTitle, config.externalLinkMessage, -1,
                        config.externalLinkCancelText, clickView -> onCancelClick(clickView),
                        config.externalLinkConfirmText, clickView -> onBottomLinkConfirm(linkUrl, clickView),
                        isLandscapeMode(context, false));
                messageDialog.setCancelable(true);
                messageDialog.show();
                return;
            }
            openExternalUrl(linkUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps popup codes to actions: 1000, 1001, 1002, 1004 and 1005 show a one-button notice, 1003
     * and 1012 open the coupon dialog, and 1013 offers to launch the app. Any other code only
     * closes the open popups.
     */
    private void popupForCode(final int code) {
        try {
            dismissMessageDialog();
            dismissProgressDialog();
            String title = config.noticeTitle;
            String text = "";
            if (code == 1000) {
                text = config.campaignClosedMessage;
            } else if (code == 1001) {
                text = config.campaignUnavailableMessage;
            } else if (code == 1002) {
                text = config.alreadyInstalledMessage;
            } else if (code == 1004) {
                text = config.rewardCompletedMessage;
            } else if (code == 1003) {
                text = config.alreadyParticipatedMessage;
            } else if (code == 1005) {
                text = config.alreadyCompletedMessage;
            } else if (code == 1012) {
                text = config.participateGuideMessage;
            } else if (code == 1013) {
                text = config.launchAppMessage;
            }

            if (code == 1000 || code == 1001 || code == 1002 || code == 1004 || code == 1005) {
                try {
                    messageDialog = new PopupDialogs.MessagePopup(context, themeStyle, title, text, -1, config.confirmText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Confirming the reward notice (1004) requests the list again for
                                // pageNumber when connected, otherwise shows the network error.
                                if (code == 1004) {
                                    if (NetworkUtil.isConnected(context)) {
                                        showProgressDialog(config.loadingMessage, false);
                                        networkRequester.requestOfferwall(pageNumber, ApRewardOfferWallLayout.this);
                                    } else {
                                        showMessageDialog(config.networkErrorMessage, config.confirmText, false);
                                    }
                                }
                                refreshList();
                                dismissMessageDialog();
                            } catch (Exception ex) {}
                        }
                    }, isLandscapeMode(context, false), false);
                    messageDialog.setCancelable(false);
                    messageDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (code == 1003 || code == 1012) {
                try {
                    showOfferDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (code == 1013) {
                try {
                    messageDialog = new PopupDialogs.MessagePopup(context, themeStyle, title, text, -1, config.cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissMessageDialog();
                        }
                    }, config.launchAppText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Install completion is sent only when the launch succeeded;
                                // launchApp returns false when the package has no launch intent.
                                if (launchApp(currentCampaign.getPackageName())) {
                                    completeInstallCampaign(currentCampaign.getPackageName());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            dismissMessageDialog();
                        }
                    }, isLandscapeMode(context, false));
                    messageDialog.setCancelable(false);
                    messageDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a finished news view (request 30) signed with the campaign id and sessionAuth, then
     * tells the host listener. The mission dialog calls it once per campaign, guarded by
     * isCompleted there.
     */
    private void completeNewsCampaign() {
        try {
            String auth = sessionAuth;
            Campaign campaign = currentCampaign;
            if (campaign == null) {
                AdLog.log(context, "ApRewardOfferWallLayout", "completeNewsCampaign failed", 3);
                return;
            }
            String campaignId = campaign.getCampaignId();
            AdLog.log(context, "ApRewardOfferWallLayout", "completeNewsCampaign : " + campaignId, 3);
            if (networkRequester == null) {
                networkRequester = new ApNetworkController(context);
            }
            JSONObject main = new JSONObject();
            main.put("auth", sessionAuth);
            main.put("network", NetworkUtil.getNetworkType(context));
            main.put("sign", NetworkUtil.makeSign(campaignId, auth));
            String url;
            if (AdPopcornManager.isTestMode) {
                url = "https://apapi-staging.offerwall.example/ap/v1/common/conversion/CompleteNewsCampaign";
            } else {
                url = "https://apapi.offerwall.example/ap/v1/common/conversion/CompleteNewsCampaign";
            }
            networkRequester.requestWithJsonObject(30, url, main, this);
            if (viewTypeListener != null) {
                viewTypeListener.OnCompletedWebViewCampaign();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.log(context, "ApRewardOfferWallLayout", "completeNewsCampaign failed : " + e.getMessage(), 3);
        }
    }

    /**
     * Reports a finished webtoon view (request 33) in the same way as the news completion.
     */
    private void completeWebtoonCampaign() {
        try {
            String auth = sessionAuth;
            Campaign campaign = currentCampaign;
            if (campaign == null) {
                AdLog.log(context, "ApRewardOfferWallLayout", "completeWebtoonCampaign failed", 3);
                return;
            }
            String campaignId = campaign.getCampaignId();
            AdLog.log(context, "ApRewardOfferWallLayout", "completeWebtoonCampaign : " + campaignId, 3);
            if (networkRequester == null) {
                networkRequester = new ApNetworkController(context);
            }
            JSONObject main = new JSONObject();
            main.put("auth", sessionAuth);
            main.put("network", NetworkUtil.getNetworkType(context));
            main.put("sign", NetworkUtil.makeSign(campaignId, auth));
            String url;
            if (AdPopcornManager.isTestMode) {
                url = "https://apapi-staging.offerwall.example/ap/v1/common/conversion/CompleteWebtoonCampaign";
            } else {
                url = "https://apapi.offerwall.example/ap/v1/common/conversion/CompleteWebtoonCampaign";
            }
            networkRequester.requestWithJsonObject(33, url, main, this);
            if (viewTypeListener != null) {
                viewTypeListener.OnCompletedWebViewCampaign();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.log(context, "ApRewardOfferWallLayout", "completeWebtoonCampaign failed : " + e.getMessage(), 3);
        }
    }

    /**
     * Handles request 19. Success shows the reward popup, refreshes and loads pending rewards;
     * ResultCode 2000 shows the already-completed popup, 2050 clears the participation flag, and
     * other codes show the server message without a refresh.
     */
    private void handleRewardAppExecute(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String text;
        if (response != null && response.isTimeout()) {
            title = config.requestErrorText;
            text = config.requestFailedMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, "ApRewardOfferWallLayout", "callbackRewardAppExecute result = " + response.getBody(), 3);
                JSONObject json = new JSONObject(response.getBody());
                boolean result = json.getBoolean("Result");
                int resultCode = json.getInt("ResultCode");
                String resultMsg = json.getString("ResultMsg");
                if (!result) {
                    if (resultCode == 2000) {
                        popupForCode(1005);
                    } else if (resultCode == 2050) {
                        PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, false);
                    } else {
                        showNoticeDialog(config.participationErrorTitle, resultMsg, true);
                        return;
                    }
                    refreshOfferwall(false, false);
                    return;
                }
                popupForCode(1004);
                refreshOfferwall(false, false);
                if (sdkManager != null) {
                    sdkManager.loadPendingRewardsIfEnabled(false);
                }
                if (AdPopcornManager.getInstance(context) != null) {
                    AdPopcornManager.getInstance(context).notifyCompletedCampaign();
                }
            } catch (JSONException e) {
                showNoticeDialog(config.noticeTitle, config.requestErrorText, true);
                e.printStackTrace();
            }
            return;
        } else {
            title = config.noticeTitle;
            text = config.networkErrorMessage;
        }
        showNoticeDialog(title, text, false);
    }

    /**
     * Records each banner key once, and only while the flipper is on screen.
     */
    private void recordBannerImpression() {
        try {
            if (reportedKeys != null && !reportedKeys.contains(bannerCampaign.getCampaignKey()) && TextStyler.isShownOnScreen(bannerFlipper)) {
                reportedKeys.add(bannerCampaign.getCampaignKey());
            }
        } catch (Exception e) {}
    }

    private void onCloseClick(View v) {
        finishActivity();
    }

    private void onMenuClick(View v) {
        showFullscreenDialog();
    }

    private void onSubTabClick(View v) {
        selectSubTab(((Integer) v.getTag()).intValue());
    }

    /**
     * Tap in the choice ad dialog: closes it and checks specialCampaign with request code 2 and
     * channel 2, so a successful check leads straight to a join or a package check.
     */
    private void onChoiceAdClick(View v) {
        try {
            if (choiceDialog != null) {
                choiceDialog.dismiss();
            }
            currentCampaign = specialCampaign;
            campaignType = currentCampaign.getParticipationType();
            campaignAuth = currentCampaign.getAuth();
            campaignKey = currentCampaign.getCampaignKey();
            showProgressDialog(config.processingMessage, false);
            sdkManager.collectAction("media_offerwall_tab_content_click", campaignKey);
            channelCode = 2;
            JSONObject main = new JSONObject();
            main.put("auth", campaignAuth);
            main.put("network", NetworkUtil.getNetworkType(context));
            networkRequester.requestWithJsonObject(2, checkCampaignUrl, main, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches tabs: restyles both rows, chooses the list mode and sub tab visibility for the new
     * tab type, resizes the reward bar, rebuilds the list and rebinds the special offer strip.
     * Selecting the current tab does nothing.
     */
    private void selectTab(int index) {
        try {
            if (currentTabIndex != index) {
                FrameLayout.LayoutParams selectedLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, 2));
                selectedLayout.gravity = Gravity.BOTTOM;
                FrameLayout.LayoutParams unselectedLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, 1.0F));
                unselectedLayout.gravity = Gravity.BOTTOM;

                for (int row = 0; row < 2; row++) {
                    for (int i = 0; i < tabInfo.getTabCount(); i++) {
                        TextView tabTitle;
                        List<ImageView> indicators;
                        if (row == 0) {
                            tabTitle = tabTitlesRow1.get(i);
                            indicators = tabIndicatorsRow1;
                        } else {
                            tabTitle = tabTitlesRow2.get(i);
                            indicators = tabIndicatorsRow2;
                        }
                        ImageView indicator = indicators.get(i);
                        FrameLayout.LayoutParams indicatorLayout;
                        if (index == i) {
                            tabTitle.setTextColor(Color.parseColor("#212529"));
                            indicator.setBackgroundColor(Color.parseColor("#212529"));
                            tabTitle.setTypeface(tabTitle.getTypeface(), Typeface.BOLD);
                            tabTitle.setPaintFlags(tabTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                            indicatorLayout = selectedLayout;
                        } else {
                            tabTitle.setTextColor(Color.parseColor("#808C99"));
                            indicator.setBackgroundColor(Color.parseColor("#F1F2F4"));
                            tabTitle.setTypeface(null, Typeface.NORMAL);
                            tabTitle.setPaintFlags(tabTitle.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
                            indicatorLayout = unselectedLayout;
                        }
                        indicator.setLayoutParams(indicatorLayout);
                    }
                }

                // List mode rules: landscape uses 0; offerwallType 2 in portrait uses 2; otherwise
                // tab types 9, 10, 11 and 0 use 2 and the rest 0. Example: portrait, type 1, tab
                // type 10 gives mode 2 and hidden strips.
                int tabType = tabInfo.getTabType(index);
                currentTabType = tabType;
                if (landscapeMode) {
                    listMode = 0;
                    if (tabType != 8) {
                        tabScroll.setVisibility(View.GONE);
                        secondaryTabScroll.setVisibility(View.GONE);
                    } else {
                        tabScroll.setVisibility(View.VISIBLE);
                        secondaryTabScroll.setVisibility(View.VISIBLE);
                    }
                } else if (offerwallType == 2) {
                    listMode = 2;
                    if (tabType != 8) {
                        tabScroll.setVisibility(View.GONE);
                        secondaryTabScroll.setVisibility(View.GONE);
                    } else {
                        tabScroll.setVisibility(View.VISIBLE);
                        secondaryTabScroll.setVisibility(View.VISIBLE);
                    }
                } else {
                    listMode = 0;
                    if (tabType == 9 || tabType == 10 || tabType == 11 || tabType == 0) {
                        listMode = 2;
                    }
                    if (listMode != 0) {
                        tabScroll.setVisibility(View.GONE);
                        secondaryTabScroll.setVisibility(View.GONE);
                    } else {
                        tabScroll.setVisibility(View.VISIBLE);
                        secondaryTabScroll.setVisibility(View.VISIBLE);
                    }
                }

                // In portrait, tab type 8 shortens the reward bar by 12 dp (42 to 30) and anchors
                // it to the top.
                if (!landscapeMode) {
                    LinearLayout.LayoutParams rewardLayout;
                    if (currentTabType == 8) {
                        rewardLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, rewardBarHeight - 12));
                        rewardLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    } else {
                        rewardLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, rewardBarHeight));
                        rewardLayout.gravity = Gravity.CENTER;
                    }
                    rewardBar.setOrientation(LinearLayout.HORIZONTAL);
                    rewardBar.setGravity(Gravity.CENTER);
                    rewardBar.setLayoutParams(rewardLayout);
                }

                secondaryTabContainer.invalidate();
                tabContainer.invalidate();

                if (listAdapter != null) {
                    listAdapter.setMode(listMode);
                }
                if (specialOfferView != null) {
                    specialOfferView.setVisibility(View.GONE);
                }
                // The rebuild reads currentTabType, already set above, so it runs for the new tab
                // even though currentTabIndex is updated only afterwards.
                refreshOfferwall(false, false);
                currentTabIndex = index;

                // The strip's tap checks specialCampaign with request 0 and channel 2, unless a
                // coupon dialog is open.
                if (specialCampaign != null && specialOfferView != null) {
                    specialOfferView.bindCampaign(specialOfferView, context, specialCampaign, false, customViewMode, 0);
                    specialOfferView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (offerwallDialog == null || !offerwallDialog.isShowing()) {
                                    currentCampaign = specialCampaign;
                                    campaignType = currentCampaign.getParticipationType();
                                    campaignAuth = currentCampaign.getAuth();
                                    campaignKey = currentCampaign.getCampaignKey();
                                    showProgressDialog(config.processingMessage, false);
                                    sdkManager.collectAction("media_offerwall_tab_content_click", campaignKey);
                                    channelCode = 2;
                                    JSONObject main = new JSONObject();
                                    main.put("auth", campaignAuth);
                                    main.put("network", NetworkUtil.getNetworkType(context));
                                    networkRequester.requestWithJsonObject(0, checkCampaignUrl, main, ApRewardOfferWallLayout.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                if (sdkManager != null) {
                    // The tab visit action carries the tab type as text.
                    sdkManager.collectAction("media_offerwall_tab_visit", "" + currentTabType);
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Handles request 27. On success the landing page opens in the browser: integration type 16
     * appends the participation id, integration type 40 first reports completion once (request
     * 28). Tracking URLs are then hit with request 14 and their answers ignored.
     */
    private void handleJoinCpmResult(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String text;
        if (response != null && response.isTimeout()) {
            title = config.requestErrorText;
            text = config.requestFailedMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, "ApRewardOfferWallLayout", "callbackJoinCPMCampaign result = " + response.getBody(), 3);
                JSONObject json = new JSONObject(response.getBody());
                boolean result = json.getBoolean("Result");
                String tid = json.getString("CPMParticipatedTid");
                if (!result) {
                    showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                    return;
                }
                String targetUrl;
                // Integration type 40 reports the click with the join's Auth and marks the
                // campaign completed, so a second tap skips the report.
                if (currentCampaign.getIntegrationTypeNo() != 16) {
                    if (currentCampaign.getIntegrationTypeNo() == 40) {
                        if (!currentCampaign.isCompleted()) {
                            completeCpmCampaign(json.getString("Auth"));
                            currentCampaign.setCompleted(true);
                        } else {
                            AdLog.log(context, "ApRewardOfferWallLayout", "callbackJoinCPMCampaign already completed", 3);
                        }
                    }
                    targetUrl = currentCampaign.getLandingUrl();
                } else {
                    // Example: tid 77 gives {"tid":"77"}, encoded as %7B%22tid%22%3A%2277%22%7D
                    // and appended after &custom=.
                    JSONObject obj = new JSONObject();
                    obj.put("tid", tid);
                    String params = obj.toString();
                    try {
                        params = URLEncoder.encode(obj.toString(), "utf-8");
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    targetUrl = currentCampaign.getLandingUrl() + "&custom=" + params;
                }
                openExternalUrl(targetUrl);
            } catch (JSONException e) {
                showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                e.printStackTrace();
                return;
            }
            try {
                for (String url : currentCampaign.getTrackingUrls()) {
                    networkRequester.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                        @Override
                        public void onNetResponseListener(int requestCode, ApiResponse trackingResponse) {}
                    });
                }
            } catch (Exception e) {}
            return;
        } else {
            title = config.noticeTitle;
            text = config.networkErrorMessage;
        }
        showNoticeDialog(title, text, false);
    }

    /**
     * Handles request 1, the join. It stores redirect, hide-browser flag, id and a fresh
     * sessionAuth, then picks one path by joinPending and campaignType; the fallback opens the
     * redirect through the host, the hidden web view or an external browser.
     */
    private void handleJoinCampaignResult(ApiResponse response) {
        String title;
        String text;
        if (response != null && response.isTimeout()) {
            dismissProgressDialog();
            title = config.requestErrorText;
            text = config.requestFailedMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, "ApRewardOfferWallLayout", "callbackJoinCampaign result = " + response.getBody(), 3);
                JSONObject json = new JSONObject(response.getBody());
                boolean result = json.getBoolean("Result");
                String msg = json.getString("ResultMsg");
                int resultCode = json.getInt("ResultCode");
                redirectUrl = json.has("RedirectURL") && !json.isNull("RedirectURL")
                        ? json.getString("RedirectURL") : "";
                if (json.has("HideBrowser") && !json.isNull("HideBrowser")) {
                    hideBrowser = json.getBoolean("HideBrowser");
                } else {
                    hideBrowser = false;
                }
                if (json.has("ParticipatedTid") && !json.isNull("ParticipatedTid")) {
                    // Stored as text from a long; a response without it keeps the previous value.
                    participatedTid = "" + json.getLong("ParticipatedTid");
                }

                if (!result) {
                    joinPending = false;
                    dismissProgressDialog();
                    // Codes 999 and 1000 show the fixed participation limit text instead of the
                    // server message.
                    if (resultCode != 999 && resultCode != 1000) {
                        showNoticeDialog(config.participationErrorTitle, msg, true);
                        return;
                    }
                    showNoticeDialog(config.participationErrorTitle, config.participationLimitMessage, true);
                    return;
                }

                AdLog.log(context, "ApRewardOfferWallLayout",
                        "callbackJoinCampaign success, useHiddenBrowser = " + hideBrowser + ", redirectURL = " + redirectUrl, 3);
                sessionAuth = json.getString("Auth");
                // The join only refreshed sessionAuth; the pending install completion is sent with
                // it and the flag cleared.
                if (joinPending) {
                    completeInstallCampaign(currentCampaign.getPackageName());
                    joinPending = false;
                    return;
                }
                // For type 10 the redirect value is passed to launchApp as the package to start.
                if (campaignType == 10) {
                    dismissProgressDialog();
                    launchApp(redirectUrl);
                    return;
                }
                // Types 16, 26 and 27 keep the progress popup and ask for video details;
                // handleVideoDetailResult continues.
                if (campaignType == 16 || campaignType == 26 || campaignType == 27) {
                    requestVideoDetail(false);
                    return;
                }
                if (campaignType == 51) {
                    dismissProgressDialog();
                    currentCampaign.setLandingUrl(redirectUrl);
                    // Type 51 opens the redirect in a mission dialog. Completion reports request
                    // 31 with the join auth, marks the campaign completed, refreshes and loads
                    // pending rewards; dismissing only redraws.
                    missionDialog = new ApWebViewDialog(context, themeStyle, currentCampaign, config, new RewardCompleteListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            ApRewardOfferWallLayout.this.completeWebViewCampaign(ApRewardOfferWallLayout.this.sessionAuth);
                            PreferenceStore.getInstance().markCampaignCompleted(ApRewardOfferWallLayout.this.context, ApRewardOfferWallLayout.this.currentCampaign.getCampaignKey());
                            ApRewardOfferWallLayout.this.refreshOfferwall(false, false);
                            if (ApRewardOfferWallLayout.this.sdkManager != null) {
                                ApRewardOfferWallLayout.this.sdkManager.loadPendingRewardsIfEnabled(false);
                            }
                        }
                    });
                    missionDialog.show();
                    missionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshList();
                        }
                    });
                    return;
                }
                dismissProgressDialog();
                // Type 48 is marked completed locally and its tracking URLs are hit; the redirect
                // is then opened like any other type.
                if (currentCampaign.getParticipationType() == 48) {
                    currentCampaign.setCompleted(true);
                    try {
                        for (String url : currentCampaign.getTrackingUrls()) {
                            networkRequester.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                                @Override
                                public void onNetResponseListener(int requestCode, ApiResponse trackingResponse) {}
                            });
                        }
                    } catch (Exception e) {}
                }

                // A campaign with a custom redirect replaces the server's redirect.
                if (currentCampaign.useCustomRedirect()) {
                    redirectUrl = currentCampaign.getCustomRedirectUrl();
                }
                // With PASS_PARTICIPATE_EVENT set, the redirect goes to the manager's callback and
                // nothing opens here.
                if (StyleConfig.getInstance().getBoolean("PASS_PARTICIPATE_EVENT")) {
                    sdkManager.notifyParticipated(redirectUrl, campaignKey, participatedTid, null);
                    return;
                }
                if (hideBrowser) {
                    openInWebView(redirectUrl);
                    return;
                }
                // Otherwise the redirect opens with a VIEW intent; a failure shows the browser
                // error notice.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(redirectUrl));
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    showNoticeDialog(config.participationErrorTitle, config.browserErrorMessage, true);
                    e.printStackTrace();
                }
                return;
            } catch (JSONException ex) {
                joinPending = false;
                dismissProgressDialog();
                showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                ex.printStackTrace();
                return;
            }
        } else {
            dismissProgressDialog();
            title = config.noticeTitle;
            text = config.networkErrorMessage;
        }
        joinPending = false;
        showNoticeDialog(title, text, false);
    }

    /**
     * Handles request 29, the news join. On success it either opens the landing page in the
     * browser with the fresh auth and a signature, or opens a mission dialog whose completion
     * reports the view once (request 30). Every failure shows the generic request failed notice.
     */
    private void handleJoinNewsResult(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String text;
        if (response != null && response.isTimeout()) {
            title = config.requestErrorText;
            text = config.requestFailedMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, "ApRewardOfferWallLayout", "callbackJoinNewsCampaign result = " + response.getBody(), 3);
                JSONObject json = new JSONObject(response.getBody());
                boolean result = json.getBoolean("Result");
                // Auth is read before Result is checked, so a body without Auth goes to the JSON
                // error branch even when Result is false.
                sessionAuth = json.getString("Auth");
                if (result) {
                    if (currentCampaign.isExternalBrowser()) {
                        PreferenceStore.getInstance().markNewsViewed(context, currentCampaign.getCampaignId());
                        // Example: minViewSec 15 and scrollTH 70 give
                        // <landing>?auth=<auth>&minViewSec=15&scrollTH=70&sign=<sign>&network=<type>.
                        openExternalUrl(String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", currentCampaign.getLandingUrl(), sessionAuth,
                                Integer.valueOf(currentCampaign.getMinViewSeconds()), Integer.valueOf(currentCampaign.getScrollThreshold()),
                                NetworkUtil.makeSign(currentCampaign.getCampaignId(), sessionAuth), NetworkUtil.getNetworkType(context)));
                        return;
                    }
                    missionDialog = new ApWebViewDialog(context, themeStyle, currentCampaign, config, new RewardCompleteListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // The isCompleted guard keeps a second completion callback from
                            // reporting the same news item again.
                            if (!ApRewardOfferWallLayout.this.currentCampaign.isCompleted()) {
                                ApRewardOfferWallLayout.this.completeNewsCampaign();
                                PreferenceStore.getInstance().markNewsViewed(ApRewardOfferWallLayout.this.context, ApRewardOfferWallLayout.this.currentCampaign.getCampaignId());
                                ApRewardOfferWallLayout.this.currentCampaign.setCompleted(true);
                            }
                        }
                    });
                    missionDialog.show();
                    missionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshList();
                        }
                    });
                    return;
                }
                showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                return;
            } catch (JSONException e) {
                showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                e.printStackTrace();
                return;
            } catch (Exception e) {
                showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                e.printStackTrace();
                return;
            }
        } else {
            title = config.noticeTitle;
            text = config.networkErrorMessage;
        }
        showNoticeDialog(title, text, false);
    }

    /**
     * Handles request 32, the webtoon join, with the same flow as the news join but the webtoon
     * history and completion request 33.
     */
    private void handleJoinWebtoonResult(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String text;
        if (response != null && response.isTimeout()) {
            title = config.requestErrorText;
            text = config.requestFailedMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, "ApRewardOfferWallLayout", "callbackJoinWebtoonCampaign result = " + response.getBody(), 3);
                JSONObject json = new JSONObject(response.getBody());
                boolean result = json.getBoolean("Result");
                sessionAuth = json.getString("Auth");
                if (result) {
                    if (currentCampaign.isExternalBrowser()) {
                        PreferenceStore.getInstance().markWebtoonViewed(context, currentCampaign.getCampaignId());
                        openExternalUrl(String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", currentCampaign.getLandingUrl(), sessionAuth,
                                Integer.valueOf(currentCampaign.getMinViewSeconds()), Integer.valueOf(currentCampaign.getScrollThreshold()),
                                NetworkUtil.makeSign(currentCampaign.getCampaignId(), sessionAuth), NetworkUtil.getNetworkType(context)));
                        return;
                    }
                    missionDialog = new ApWebViewDialog(context, themeStyle, currentCampaign, config, new RewardCompleteListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            if (!ApRewardOfferWallLayout.this.currentCampaign.isCompleted()) {
                                ApRewardOfferWallLayout.this.completeWebtoonCampaign();
                                PreferenceStore.getInstance().markWebtoonViewed(ApRewardOfferWallLayout.this.context, ApRewardOfferWallLayout.this.currentCampaign.getCampaignId());
                                ApRewardOfferWallLayout.this.currentCampaign.setCompleted(true);
                            }
                        }
                    });
                    missionDialog.show();
                    missionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshList();
                        }
                    });
                    return;
                }
                showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                return;
            } catch (JSONException e) {
                showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                e.printStackTrace();
                return;
            } catch (Exception e) {
                showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                e.printStackTrace();
                return;
            }
        } else {
            title = config.noticeTitle;
            text = config.networkErrorMessage;
        }
        showNoticeDialog(title, text, false);
    }

    /**
     * Loads a join redirect in a hidden web view created once and added to this layout. Web store
     * app links are rewritten to the market scheme and opened externally; other links are loaded
     * inside the web view.
     */
    private void openInWebView(String url) {
        try {
            if (webView == null) {
                webView = new WebView(appContext);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebChromeClient());
                addView(webView);
                webView.setVisibility(View.INVISIBLE);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    @SuppressLint("SuspiciousIndentation")
                    public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
                        try {
                            String googleUrl = "https://play.google.com/store/apps/";
                            AdLog.log(context, "ApRewardOfferWallLayout", "shouldOverrideUrlLoading = " + loadingUrl, 3);
                            if (loadingUrl != null && loadingUrl.startsWith("http://play.google.com/store/apps/")) {
                                googleUrl = "http://play.google.com/store/apps/";
                                loadingUrl = loadingUrl.replace(googleUrl, "market://");
                            } else if (loadingUrl != null && loadingUrl.startsWith("https://play.google.com/store/apps/")) {
                                loadingUrl = loadingUrl.replace(googleUrl, "market://");
                            }
                            if (loadingUrl != null && loadingUrl.contains("market://")) {
                                openExternalUrl(loadingUrl);
                                return false;
                            }
                            view.loadUrl(loadingUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }
            AdLog.log(context, "ApRewardOfferWallLayout", "openWebViewBrowser = " + url, 3);
            webView.loadUrl(url);
        } catch (Exception e) {}
    }

    /**
     * Handles requests 3 and 4, the installed-package checks sent by handleCheckCampaign: 3 after
     * a request 0 check, 4 after a request 2 check. The outcome depends on installation, on the
     * type (6, or 7 and 23) and on campaignStatus, and is a popup, an install completion, a join
     * or the coupon dialog.
     */
    private void handleRewardStatusResult(int requestCode, ApiResponse response) {
        try {
            // Installed, types 7 and 23: idle shows already installed (1002); in progress, type 23
            // offers to launch (1013) and type 7 completes the install; completed sets joinPending
            // and joins. Other types return.
            if (response != null && response.isPackageInstalled()) {
                if (campaignType != 6) {
                    if (campaignType != 7 && campaignType != 23) {
                        return;
                    }
                    if (campaignStatus == statusIdle) {
                        dismissProgressDialog();
                        popupForCode(1002);
                        return;
                    }
                    if (campaignStatus == statusInProgress) {
                        if (campaignType == 23) {
                            dismissProgressDialog();
                            popupForCode(1013);
                            return;
                        }
                        completeInstallCampaign(currentCampaign.getPackageName());
                        return;
                    }
                    if (campaignStatus != statusCompleted) {
                        return;
                    }
                    joinPending = true;
                    sdkManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("auth", sessionAuth);
                        json.put("network", NetworkUtil.getNetworkType(context));
                        json.put("channel_code", channelCode);
                        networkRequester.requestWithJsonObject(1, joinCampaignUrl, json, this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Installed, type 6: idle shows already installed; in progress or completed,
                // request 4 joins at once while request 3 falls through to the coupon dialog.
                dismissProgressDialog();
                if (campaignStatus == statusIdle) {
                    popupForCode(1002);
                    return;
                }
                if (campaignStatus != statusInProgress && campaignStatus != statusCompleted) {
                    return;
                }
                if (requestCode == 4) {
                    sdkManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("auth", sessionAuth);
                        json.put("network", NetworkUtil.getNetworkType(context));
                        json.put("channel_code", channelCode);
                        networkRequester.requestWithJsonObject(1, joinCampaignUrl, json, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            } else {
                // Not installed: request 4 joins for any type.
                if (requestCode == 4) {
                    sdkManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("auth", sessionAuth);
                        json.put("network", NetworkUtil.getNetworkType(context));
                        json.put("channel_code", channelCode);
                        networkRequester.requestWithJsonObject(1, joinCampaignUrl, json, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Not installed, request 3: type 6 with a known status opens the coupon dialog;
                // types 7 and 23 open it when idle and show 1003 otherwise, which also opens the
                // coupon dialog.
                dismissProgressDialog();
                if (campaignType == 6) {
                    if (campaignStatus != statusIdle && campaignStatus != statusInProgress && campaignStatus != statusCompleted) {
                        return;
                    }
                } else {
                    if (campaignType != 7 && campaignType != 23) {
                        return;
                    }
                    if (campaignStatus != statusIdle) {
                        if (campaignStatus != statusInProgress && campaignStatus != statusCompleted) {
                            return;
                        }
                        popupForCode(1003);
                        return;
                    }
                }
            }
            // Reached only by the fall-through cases above.
            showOfferDialog();
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    /**
     * Opens a URL with a VIEW intent from the activity context; an exception, such as no app for
     * the URL, is swallowed.
     */
    private void openExternalUrl(String url) {
        try {
            AdLog.log(context, "ApRewardOfferWallLayout", "openWebBrowser = " + url, 3);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {}
    }

    private void onBackClick(View v) {
        finishActivity();
    }

    /**
     * Reports an install (request 5) signed with the campaign key and sessionAuth, and sends the
     * installer package name the platform reports for the package. Key and auth are read at call
     * time.
     */
    private void completeInstallCampaign(String packageName) {
        String auth = sessionAuth;
        String key = campaignKey;
        String installer = null;
        try {
            // The installer lookup throws for a package that is not installed; installer then
            // stays null.
            installer = context.getPackageManager().getInstallerPackageName(packageName);
        } catch (Exception e) {}
        try {
            AdLog.log(context, "ApRewardOfferWallLayout", "completeInstallCampaign installer = " + installer, 3);
            JSONObject main = new JSONObject();
            main.put("auth", sessionAuth);
            main.put("network", NetworkUtil.getNetworkType(context));
            main.put("sign", NetworkUtil.makeSign(key, auth));
            main.put("installer", installer);
            networkRequester.requestWithJsonObject(5, completeInstallUrl, main, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the choice ad for specialCampaign at most once a day per key. When skipped, it goes
     * straight to what the dialog's dismiss does: schedule rotation, load the first banner and
     * bind the strip's tap. bannerShown and today's day are stored either way.
     */
    private void showChoiceAd(boolean visible) {
        try {
            if (choiceDialog != null) {
                choiceDialog.dismiss();
            }
            String choiceKey = specialCampaign.getCampaignKey();
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int savedDay = PreferenceStore.getInstance().getInt(context, "adpopcorn_choice_impression_sp", choiceKey, -1);

            // Example: saved day 120 and today 120 skip the dialog; a saved -1 shows it.
            if (visible && savedDay != currentDay) {
                choiceDialog = new LoadingDialog(context, themeStyle, screenWidth, specialCampaign, clickView -> onChoiceAdClick(clickView));
                choiceDialog.show();
                choiceDialog.setCancelable(true);
                choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            if (specialCampaigns != null && specialCampaigns.size() > 0) {
                                scheduleRotation();
                                if (bannerImage != null) {
                                    ImageLoader.load(context, specialCampaigns.get(0).getBannerImageUrl(), bannerImage, 0, 0, null);
                                }
                                if (specialOfferView != null) {
                                    specialOfferView.bindCampaign(specialOfferView, context, specialCampaign, false, customViewMode, 0);
                                    specialOfferView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        @SuppressLint("SuspiciousIndentation")
                                        public void onClick(View v) {
                                            try {
                                                if (offerwallDialog == null || !offerwallDialog.isShowing()) {
                                                    currentCampaign = specialCampaign;
                                                    campaignType = currentCampaign.getParticipationType();
                                                    campaignAuth = currentCampaign.getAuth();
                                                    campaignKey = currentCampaign.getCampaignKey();
                                                    showProgressDialog(config.processingMessage, false);
                                                    sdkManager.collectAction("media_offerwall_tab_content_click", campaignKey);
                                                    channelCode = 2;
                                                    JSONObject main = new JSONObject();
                                                    main.put("auth", campaignAuth);
                                                    main.put("network", NetworkUtil.getNetworkType(context));
                                                    networkRequester.requestWithJsonObject(0, checkCampaignUrl, main, ApRewardOfferWallLayout.this);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            refreshList();
                        } catch (Exception ex) {}
                    }
                });
                // The first banner image also loads now, behind the dialog.
                if (bannerImage != null) {
                    ImageLoader.load(context, specialCampaigns.get(0).getBannerImageUrl(), bannerImage, 0, 0, null);
                }
            } else {
                AdLog.log(context, "ApRewardOfferWallLayout", "Today OfferwallChoiceAd already showed", 3);
                try {
                    if (specialCampaigns != null && specialCampaigns.size() > 0) {
                        scheduleRotation();
                        if (bannerImage != null) {
                            ImageLoader.load(context, specialCampaigns.get(0).getBannerImageUrl(), bannerImage, 0, 0, null);
                        }
                        if (specialOfferView != null) {
                            specialOfferView.bindAppIcon(specialOfferView, specialCampaign);
                        }
                    }
                    refreshList();
                } catch (Exception ex) {}

                if (specialOfferView != null) {
                    specialOfferView.bindCampaign(specialOfferView, context, specialCampaign, false, customViewMode, 0);
                    specialOfferView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (offerwallDialog == null || !offerwallDialog.isShowing()) {
                                    currentCampaign = specialCampaign;
                                    campaignType = currentCampaign.getParticipationType();
                                    campaignAuth = currentCampaign.getAuth();
                                    campaignKey = currentCampaign.getCampaignKey();
                                    showProgressDialog(config.processingMessage, false);
                                    sdkManager.collectAction("media_offerwall_tab_content_click", campaignKey);
                                    channelCode = 2;
                                    JSONObject main = new JSONObject();
                                    main.put("auth", campaignAuth);
                                    main.put("network", NetworkUtil.getNetworkType(context));
                                    networkRequester.requestWithJsonObject(0, checkCampaignUrl, main, ApRewardOfferWallLayout.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            bannerShown = true;
            PreferenceStore.getInstance().putInt(context, "adpopcorn_choice_impression_sp", choiceKey, currentDay);
        } catch (Exception e) {}
    }

    /**
     * Shown when nothing can be listed. OK closes the screen; FAQ opens the stored no-ad landing
     * URL, or the default help page when none is stored or it is empty. isServerBusy swaps the
     * text for the busy message.
     */
    private void showNoAdsDialog(boolean isServerBusy) {
        try {
            dismissProgressDialog();
            dismissMessageDialog();
            String title = config.noticeTitle;
            String defaultText = config.noCampaignMessage + config.faqGuideMessage;
            String ok = config.confirmText;
            String faq = config.faqText;
            String text = isServerBusy ? config.serverBusyMessage + "\n" + config.faqGuideMessage : defaultText;
            messageDialog = new PopupDialogs.MessagePopup(context, themeStyle, title, text, -1, ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                    finishActivity();
                }
            }, faq, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                    String savedUrl = PreferenceStore.getInstance().getString(context, "adpopcorn_sdk_flag", "no_ad_landingurl",
                            "https://help.offerwall.example/faq");
                    String url = savedUrl != null && savedUrl.length() > 0 ? savedUrl
                            : "https://help.offerwall.example/faq";
                    openExternalUrl(url);
                }
            }, isLandscapeMode(context, false));
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception e) {}
    }

    /**
     * Moves to the next banner when at least two exist, wrapping to 0, updates the counter and
     * schedules the next step. Example: 3 banners at index 2 step to 3, wrap to 0, and the counter
     * shows 1/3.
     */
    private void rotateBanner() {
        try {
            bannerIndex++;
            if (specialCampaigns != null && specialCampaigns.size() > 1) {
                if (bannerIndex >= specialCampaigns.size()) {
                    bannerIndex = 0;
                }
                bannerCampaign = specialCampaigns.get(bannerIndex);
                if (bannerCampaign != null) {
                    bannerFlipper.showNext();
                    scheduleRotation();
                    TextStyler.setStyledText(bannerCountText, (bannerIndex + 1) + "/" + specialCampaigns.size(), 10, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles request 6, one page of the list. Page 1 clears the stored campaign cache first; the
     * rest runs on the main thread. A good page merges campaigns, updates paging, builds sub tabs
     * on page 1, refreshes and advances pageNumber; bad responses show load errors.
     */
    private void handleCampaignList(final ApiResponse response) {
        if (pageNumber == 1) {
            PreferenceStore.getInstance().clearCampaignCache(context);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean isError = false;
                setNoticeText("", false);
                // Custom view mode takes its display width from rootLayout instead of the screen.
                if (customViewMode) {
                    DisplayUtil.initWithWidth((Activity) context, rootLayout.getWidth());
                } else {
                    DisplayUtil.reset();
                }

                // Either block flag stops here with a message that closes the screen; paging stays
                // disabled and the listener is not told.
                if (session != null && (session.getSign2() || session.getSign3())) {
                    showMessageDialog(config.blockedMessage, config.confirmText, true);
                    setNoticeText(config.blockedMessage, true);
                    return;
                }

                if (response != null && response.isTimeout()) {
                    if (pageNumber == 1) {
                        showMessageDialog(config.loadFailedMessage, config.confirmText, true);
                    } else {
                        showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
                    }
                    if (allCampaigns == null || allCampaigns.size() == 0) {
                        setNoticeText(config.loadFailedMessage, true);
                    }
                } else if (response != null && response.getBody() != null && response.getBody().length() > 0) {
                    try {
                        CampaignListResult campaignListResult = CampaignParser.parseCampaignList(context, response.getBody());
                        int resultCode;
                        if (campaignListResult != null && campaignListResult.isSuccess()) {
                            setCampaigns(campaignListResult.getCampaigns(), pageNumber);
                            resultCode = campaignListResult.getResultCode();
                            maxPageCount = campaignListResult.getTotalPageCount();
                            rewardCurrency = campaignListResult.getRewardCurrency();
                        } else {
                            resultCode = 0;
                        }
                        AdLog.log(context, "AP_OFFER", "callbackGetCampaignList: resultCode : " + resultCode, 3);
                        // Example: maxPageCount 3 and this is page 3, so allPagesLoaded becomes
                        // true and the scroll listener stops asking.
                        if (pageNumber >= maxPageCount) {
                            allPagesLoaded = true;
                        }
                        bannerIndex = 0;
                        initUrls();
                        showTestModeLabel();
                        try {
                            if (pageNumber == 1) {
                                subTabs = CampaignParser.parseSubTabs(context, response.getBody());
                                buildSubTabs();
                            }
                        } catch (Exception ex) {}
                        // Result code 500 becomes the server-error flag, which selects the busy
                        // text if the list turns out empty.
                        if (resultCode == 500) {
                            refreshOfferwall(true, true);
                        } else {
                            refreshOfferwall(false, true);
                        }
                        // Advanced only after a parse that did not throw, so a failed page is
                        // requested again later with the same number.
                        pageNumber++;
                        dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        isError = true;
                    }
                } else {
                    isError = true;
                }

                // Paging is re-enabled for every outcome except the blocked return, and the
                // load-more view hidden.
                setLoadMoreHidden(true);
                campaignListLoaded = true;
                if (isError) {
                    if (pageNumber == 1) {
                        showMessageDialog(config.loadFailedMessage, config.confirmText, true);
                        if (allCampaigns == null || allCampaigns.size() == 0) {
                            setNoticeText(config.loadFailedMessage, true);
                        }
                    } else {
                        // A failed later page only hides the load-more view, keeping the rows
                        // already shown.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                setLoadMoreHidden(true);
                            }
                        });
                    }
                    loadFailed = true;
                    dismissProgressDialog();
                }

                if (viewTypeListener != null) {
                    viewTypeListener.OnLoadedOfferWallPage();
                }
            }
        });
    }

    /**
     * Shows or hides the load-more view; progressLayout must already be built by createEmptyView.
     */
    private void setLoadMoreHidden(boolean hidden) {
        if (hidden) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restyles both sub tab strips for the new position, stores it and filters the list; selecting
     * the current chip does nothing.
     */
    private void selectSubTab(int position) {
        try {
            if (currentSubTabIndex != position) {
                for (int row = 0; row < 2; row++) {
                    for (int i = 0; i < subTabs.size(); i++) {
                        TextView tabText = (row == 0 ? subTabTitlesRow1 : subTabTitlesRow2).get(i);
                        LinearLayout.LayoutParams tabLayoutAlign =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        DisplayUtil.dpToPx(appContext, 28)
                                );
                        tabLayoutAlign.gravity = Gravity.CENTER_VERTICAL;
                        tabLayoutAlign.rightMargin = DisplayUtil.dpToPx(appContext, 8);
                        tabText.setLayoutParams(tabLayoutAlign);
                        tabText.setGravity(Gravity.CENTER);

                        int background;
                        if (position == i) {
                            TextStyler.setStyledText(tabText, subTabs.get(i).getTitle(), 14, Color.parseColor("#ffffff"), null, 0, 1, TextUtils.TruncateAt.END, false);
                            background = R.drawable.ap_reward_subtab_select_round_bg;
                        } else {
                            TextStyler.setStyledText(tabText, subTabs.get(i).getTitle(), 14, Color.parseColor("#808C99"), null, 0, 1, TextUtils.TruncateAt.END, false);
                            background = R.drawable.ap_reward_subtab_unselect_round_bg;
                        }
                        tabText.setBackgroundResource(background);
                        tabText.setPadding(
                                DisplayUtil.dpToPx(appContext, 10),
                                0,
                                DisplayUtil.dpToPx(appContext, 10),
                                0
                        );
                    }
                }
                currentSubTabIndex = position;
                updateSubTabList();
            }
        } catch (Exception ex) {}
    }

    /**
     * Reports a finished type 51 mission (request 31) signed with the campaign key and the given
     * join auth, then tells the host listener; on an exception it shows the request failed notice.
     */
    private void completeWebViewCampaign(String auth) {
        try {
            String key = currentCampaign.getCampaignKey();
            if (currentCampaign == null) {
                AdLog.log(context, "ApRewardOfferWallLayout", "completeWebViewCampaign failed", 3);
                return;
            }
            AdLog.log(context, "ApRewardOfferWallLayout", "completeWebViewCampaign success", 3);
            if (networkRequester == null) {
                networkRequester = new ApNetworkController(context);
            }
            JSONObject main = new JSONObject();
            main.put("auth", auth);
            main.put("network", NetworkUtil.getNetworkType(context));
            main.put("sign", NetworkUtil.makeSign(key, auth));
            String url;
            if (AdPopcornManager.isTestMode) {
                url = "https://apapi-staging.offerwall.example/ap/v1/common/conversion/CompleteCpc20Campaign";
            } else {
                url = "https://apapi.offerwall.example/ap/v1/common/conversion/CompleteCpc20Campaign";
            }
            networkRequester.requestWithJsonObject(31, url, main, this);
            if (viewTypeListener != null) {
                viewTypeListener.OnCompletedWebViewCampaign();
            }
        } catch (Exception e) {
            AdLog.log(context, "ApRewardOfferWallLayout", "completeWebViewCampaign failed : " + e.getMessage(), 3);
            showNoticeDialog(config.noticeTitle, config.requestFailedMessage, false);
        }
    }

    /**
     * Starts the package's launcher activity in a new task. Returns false when that throws,
     * including when the package has no launch intent and the null intent fails.
     */
    private boolean launchApp(String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles requests 0 and 2, the campaign check. Failure with ResultCode 2000 reports already
     * completed and refreshes; other failures show check failed. Success stores sessionAuth and
     * campaignStatus and routes by participation type and request code.
     */
    private void handleCheckCampaign(int requestCode, ApiResponse response) {
        String title;
        String text;
        if (response != null && response.isTimeout()) {
            dismissProgressDialog();
            title = config.requestErrorText;
            text = config.requestFailedMessage;
        } else if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, "ApRewardOfferWallLayout", "callbackCheckCampaign result = " + response.getBody(), 3);
                JSONObject json = new JSONObject(response.getBody());
                int resultCode = json.getInt("ResultCode");
                boolean result = json.getBoolean("Result");
                // Read before the result test, so the join path knows whether to confirm first.
                requiresConfirm = currentCampaign.needsConfirm();
                if (!result) {
                    dismissProgressDialog();
                    if (resultCode == 2000) {
                        showNoticeDialog(config.noticeTitle, config.alreadyCompletedMessage, true);
                        refreshOfferwall(false, false);
                        return;
                    }
                    showNoticeDialog(config.requestErrorText, config.checkFailedMessage, true);
                    return;
                }
                sessionAuth = json.getString("Auth");
                campaignStatus = json.getInt("Status");
                int type = currentCampaign.getParticipationType();
                campaignType = type;
                // Request 0: types 1 and 2 open the coupon dialog for the three known statuses and
                // show the reward popup for any other; types 6, 7 and 23 ask about the package
                // (request 3); all others open the coupon dialog.
                if (requestCode != 2) {
                    if (type == 1 || type == 2) {
                        dismissProgressDialog();
                        if (campaignStatus != statusIdle && campaignStatus != statusInProgress && campaignStatus != statusCompleted) {
                            popupForCode(1004);
                            return;
                        }
                        showOfferDialog();
                        return;
                    }
                    if (type != 6 && type != 7 && type != 23) {
                        showOfferDialog();
                        return;
                    }
                    networkRequester.requestWithStrings(3, currentCampaign.getPackageName(), "", this);
                    return;
                }
                // Request 2: types 6, 7 and 23 go to the package check with request 4; all others
                // log engagement and join at once below.
                if (type == 6 || type == 7 || type == 23) {
                    networkRequester.requestWithStrings(4, currentCampaign.getPackageName(), "", this);
                    return;
                }
                sdkManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
            } catch (JSONException ex) {
                dismissProgressDialog();
                showNoticeDialog(config.noticeTitle, config.requestErrorText, true);
                ex.printStackTrace();
                return;
            }
            // Join with the fresh sessionAuth and the channel set by the tap that started this
            // flow.
            try {
                JSONObject main = new JSONObject();
                main.put("auth", sessionAuth);
                main.put("network", NetworkUtil.getNetworkType(context));
                main.put("channel_code", channelCode);
                networkRequester.requestWithJsonObject(1, joinCampaignUrl, main, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else {
            dismissProgressDialog();
            title = config.noticeTitle;
            text = config.networkErrorMessage;
        }
        showNoticeDialog(title, text, true);
    }

    /**
     * Popup offering a retry of the video detail request; the retry shows a progress popup and
     * sends request 11 again with the current sessionAuth.
     */
    private void showVideoRetryDialog(boolean loadFailedError) {
        try {
            dismissProgressDialog();
            dismissMessageDialog();
            String title = config.noticeTitle;
            String ok = config.confirmText;
            String retry = config.retryText;
            String text = loadFailedError ? config.loadFailedMessage : config.requestFailedMessage;
            messageDialog = new PopupDialogs.MessagePopup(context, themeStyle, title, text, -1, ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                }
            }, retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestVideoDetail(true);
                    dismissMessageDialog();
                }
            }, isLandscapeMode(context, false));
            messageDialog.setCancelable(false);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCancelClick(View v) {
        dismissMessageDialog();
    }

    /**
     * Reports a CPM click (request 28) signed with the campaign id and the auth returned by the
     * CPM join.
     */
    private void completeCpmCampaign(String auth) {
        try {
            String campaignId = currentCampaign.getCampaignId();
            if (currentCampaign != null) {
                AdLog.log(context, "ApRewardOfferWallLayout", "completeCPMCampaign success", 3);
                if (networkRequester == null) {
                    networkRequester = new ApNetworkController(context);
                }
                JSONObject main = new JSONObject();
                main.put("auth", auth);
                main.put("network", NetworkUtil.getNetworkType(context));
                main.put("sign", NetworkUtil.makeSign(campaignId, auth));
                String url;
                if (AdPopcornManager.isTestMode) {
                    url = "https://apapi-staging.offerwall.example/ap/v1/common/conversion/CompleteCPMClick";
                } else {
                    url = "https://apapi.offerwall.example/ap/v1/common/conversion/CompleteCPMClick";
                }
                networkRequester.requestWithJsonObject(28, url, main, this);
                return;
            }
            AdLog.log(context, "ApRewardOfferWallLayout", "completeCPMCampaign failed", 3);
        } catch (Exception e) {
            AdLog.log(context, "ApRewardOfferWallLayout", "completeCPMCampaign failed : " + e.getMessage(), 3);
            showNoticeDialog(config.noticeTitle, config.requestFailedMessage, false);
        }
    }

    /**
     * Shared handler for completion reports 28, 30, 31 and 33: a timeout shows a notice, a true
     * Result tells the manager, and other bodies or parse errors are dropped.
     */
    private void handleCompleteResponse(ApiResponse response) {
        dismissProgressDialog();
        if (response != null && response.isTimeout()) {
            showNoticeDialog(config.requestErrorText, config.requestFailedMessage, false);
            return;
        }
        if (response != null && response.getBody().length() > 0) {
            try {
                AdLog.log(context, "ApRewardOfferWallLayout", "callbackCompletCampaign result = " + response.getBody(), 3);
                if (new JSONObject(response.getBody()).getBoolean("Result") && AdPopcornManager.getInstance(context) != null) {
                    AdPopcornManager.getInstance(context).notifyCompletedCampaign();
                }
            } catch (JSONException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-button notice; with finishOnClose set, confirming also closes the screen.
     */
    private void showMessageDialog(String message, String buttonText, final boolean finishOnClose) {
        try {
            dismissProgressDialog();
            dismissMessageDialog();
            messageDialog = new PopupDialogs.MessagePopup(context, themeStyle, config.noticeTitle, message, 1, buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                    if (finishOnClose) {
                        finishActivity();
                    }
                }
            }, isLandscapeMode(context, false), false);
            messageDialog.setCancelable(false);
            messageDialog.show();
        } catch (Exception ex) {}
    }

    /**
     * Asks for video details (request 11) with sessionAuth from the join. The first call from the
     * join handler keeps that handler's progress popup; retries pass true to show a new one.
     */
    private void requestVideoDetail(boolean showProgress) {
        try {
            if (showProgress) {
                showProgressDialog(config.processingMessage, false);
            }
            if (networkRequester == null) {
                networkRequester = new ApNetworkController(context);
            }
            JSONObject main = new JSONObject();
            main.put("auth", sessionAuth);
            main.put("network", NetworkUtil.getNetworkType(context));
            networkRequester.requestWithJsonObject(11, videoDetailUrl, main, this);
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    private void onBottomLinkConfirm(String url, View v) {
        dismissMessageDialog();
        openExternalUrl(url);
    }

    /**
     * Starts the video activity with every detail as an extra; PartiTypeCode carries campaignType
     * and fromVideoAPI is false for this path.
     */
    private void startVideoAdActivity(String campaignKey, String joinAuth, double averageRating, String landscapeImageUrl,
            String clickAction, String campaignDescription, String iconImageUrl, String campaignName, String numberOfDownloads,
            String videoRedirectUrl, String videoUrl, int adType, boolean autoRedirect, String rewardName, int skipAllowSeconds,
            String videoImpressionUrl, String moreClickReportUrl, String campaignCondition) {
        try {
            Intent intent = new Intent(context, ApVideoAdActivity.class).putExtra("cKey", campaignKey).putExtra("joinAuth", joinAuth)
                    .putExtra("averageRating", averageRating).putExtra("landscapeImageURL", landscapeImageUrl).putExtra("clickAction", clickAction)
                    .putExtra("campaignDescription", campaignDescription).putExtra("iconImageURL", iconImageUrl).putExtra("campaignName", campaignName)
                    .putExtra("numberOfDownloads", numberOfDownloads).putExtra("redirectURL", videoRedirectUrl).putExtra("videoURL", videoUrl)
                    .putExtra("ADType", adType).putExtra("AutoRedirect", autoRedirect).putExtra("fromVideoAPI", false)
                    .putExtra("rewardName", rewardName).putExtra("skipAllowSeconds", skipAllowSeconds).putExtra("videoImpressionURL", videoImpressionUrl)
                    .putExtra("moreClickReportURL", moreClickReportUrl).putExtra("PartiTypeCode", campaignType).putExtra("campaignCondition", campaignCondition);
            context.startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Closes the progress popup and any message popup, then shows a one-button notice that cannot
     * be cancelled by back or outside touches.
     */
    private void showNoticeDialog(String title, String message, boolean visibleNoticeText) {
        dismissProgressDialog();
        dismissMessageDialog();
        String ok = config.confirmText;
        try {
            messageDialog = new PopupDialogs.MessagePopup(context, themeStyle, title, message, -1, ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMessageDialog();
                }
            }, isLandscapeMode(context, false), false);
            messageDialog.setCancelable(false);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.show();
        } catch (Exception e) {}
    }

    /**
     * Adds a centered text to rootLayout on first use, then sets its text; visible false hides it
     * while keeping its place.
     */
    private void setNoticeText(String text, boolean visible) {
        try {
            if (noticeText == null) {
                noticeText = new TextView(appContext);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.gravity = Gravity.CENTER;
                noticeText.setLayoutParams(layoutParams);
                noticeText.setGravity(Gravity.CENTER);
                noticeText.setText(text);
                noticeText.setTextColor(Color.parseColor("#000000"));
                noticeText.setTextSize(15.0F);
                rootLayout.addView(noticeText);
            } else {
                noticeText.setText(text);
            }
            if (visible) {
                noticeText.setVisibility(View.VISIBLE);
                return;
            }
            noticeText.setVisibility(View.INVISIBLE);
        } catch (Exception e) {}
    }

    /**
     * Merges a parsed page into allCampaigns: page 1 replaces it, later pages append; an empty
     * page 1 empties it, and an empty later page leaves it as is.
     */
    private void setCampaigns(List<Campaign> campaigns, int pageNum) {
        try {
            if (campaigns != null && campaigns.size() > 0) {
                if (pageNum == 1) {
                    if (allCampaigns != null) {
                        allCampaigns.clear();
                    }
                    // The parser's list becomes allCampaigns itself, and later pages append into
                    // that object.
                    allCampaigns = campaigns;
                    return;
                }
                allCampaigns.addAll(campaigns);
            } else if (pageNum == 1 && allCampaigns != null) {
                allCampaigns.clear();
            }
        } catch (Exception ex) {}
    }

    /**
     * Rebuilds displayCampaigns, and on the first page the banner lists, from allCampaigns for the
     * current tab. A campaign is kept when enabled, not a repeated or filtered key, and not stored
     * as completed; placement follows pinned, special offer and banner rules. Kept rewards are
     * summed into rewardPoints.
     */
    private void rebuildCampaignLists(boolean isFirstPage) {
        try {
            if (displayCampaigns.size() != 0) {
                displayCampaigns.clear();
            }
            if (pendingCampaigns.size() != 0) {
                pendingCampaigns.clear();
            }
            if (shownKeys != null) {
                shownKeys.clear();
            }
            // Only a first-page rebuild drops the banner and special offer state; later rebuilds
            // keep them.
            if (isFirstPage) {
                if (bannerCampaign != null) {
                    bannerCampaign = null;
                }
                if (specialCampaign != null) {
                    specialCampaign = null;
                }
                if (specialCampaigns != null) {
                    specialCampaigns.clear();
                }
            }
            // insertIndex counts participated type 7/23 campaigns of the current tab seen so far in this pass.
            // Non-pinned special offers and first banners are inserted at that index, after those
            // participated rows. Example: two participated campaigns before a special offer put
            // the offer at index 2.
            insertIndex = 0;

            for (int i = 0; i < allCampaigns.size(); i++) {
                Campaign campaign = allCampaigns.get(i);
                if (!campaign.isDisabled() && isCampaignVisible(campaign.getCampaignKey())
                        && !PreferenceStore.getInstance().isCampaignCompleted(context, campaign.getCampaignKey())) {
                    boolean matchesTab;
                    if (currentTabType == 8) {
                        // the "all" tab only keeps campaigns no other specific tab claims
                        matchesTab = true;
                        for (int tab = 0; tab < tabInfo.getTabCount(); tab++) {
                            if (tabInfo.getTabType(tab) != 8 && tabInfo.getTabType(tab) != 0
                                    && TextStyler.matchesTabType(tabInfo.getTabType(tab), campaign.getParticipationType())) {
                                matchesTab = false;
                            }
                        }
                    } else {
                        matchesTab = TextStyler.matchesTabType(currentTabType, campaign.getParticipationType());
                    }

                    // Types 43 and 48 of this tab are also collected into pendingCampaigns.
                    if (matchesTab && (campaign.getParticipationType() == 43 || campaign.getParticipationType() == 48)) {
                        pendingCampaigns.add(campaign);
                    } else if (matchesTab && campaign.getParticipationType() == 46) {
                        // News and webtoon rows already viewed are hidden until the daily history
                        // reset in loadCampaigns.
                        if (PreferenceStore.getInstance().isNewsViewed(context, campaign.getCampaignId())) {
                            matchesTab = false;
                        }
                    } else if (matchesTab && campaign.getParticipationType() == 53) {
                        if (PreferenceStore.getInstance().isWebtoonViewed(context, campaign.getCampaignId())) {
                            matchesTab = false;
                        }
                    } else if ((campaign.getParticipationType() == 7 || campaign.getParticipationType() == 23)
                            && PreferenceStore.getInstance().getBoolean(context, "participateFlag", campaign.getCampaignKey(), false)) {
                        campaign.setParticipated(true);
                        if (matchesTab) {
                            insertIndex++;
                        }
                    }

                    if (matchesTab) {
                        if (isFirstPage) {
                            // The special offer becomes specialCampaign; pinned goes to index 0,
                            // others to insertIndex capped at the list size. Example: insertIndex
                            // 2 with one row so far gives index 1.
                            if (campaign.isSpecialOffer()) {
                                specialCampaign = campaign;
                                if (campaign.isPinnedTop()) {
                                    displayCampaigns.add(0, campaign);
                                } else {
                                    displayCampaigns.add(Math.min(insertIndex, displayCampaigns.size()), campaign);
                                }
                                if (ApRewardStyle.useSpecialOffer) {
                                    if (campaign.isPinnedTop()) {
                                        specialCampaigns.add(0, campaign);
                                    } else {
                                        specialCampaigns.add(Math.min(insertIndex, specialCampaigns.size()), campaign);
                                    }
                                    bannerCampaign = campaign;
                                }
                            } else if (ApRewardStyle.useSpecialOffer && campaign.isBannerCampaign()) {
                                specialCampaigns.add(campaign);
                                if (specialCampaigns == null || specialCampaigns.size() > 1) {
                                    if (!campaign.isPinnedTop()) {
                                        displayCampaigns.add(campaign);
                                    } else {
                                        displayCampaigns.add(0, campaign);
                                    }
                                } else if (specialCampaign != null) {
                                    if (!campaign.isPinnedTop()) {
                                        displayCampaigns.add(campaign);
                                    } else {
                                        displayCampaigns.add(0, campaign);
                                    }
                                } else {
                                    bannerCampaign = campaign;
                                    if (!campaign.isPinnedTop()) {
                                        displayCampaigns.add(Math.min(insertIndex, displayCampaigns.size()), campaign);
                                    } else {
                                        displayCampaigns.add(0, campaign);
                                    }
                                }
                            } else if (listMode == 2) {
                                if (campaign.getFeedImageUrl() != null && campaign.getFeedImageUrl().length() > 0) {
                                    if (!campaign.isPinnedTop()) {
                                        displayCampaigns.add(campaign);
                                    } else {
                                        displayCampaigns.add(0, campaign);
                                    }
                                }
                            } else if (!campaign.isPinnedTop()) {
                                displayCampaigns.add(campaign);
                            } else {
                                displayCampaigns.add(0, campaign);
                            }
                        } else if (listMode == 2) {
                            if (campaign.getFeedImageUrl() != null && campaign.getFeedImageUrl().length() > 0) {
                                if (!campaign.isSpecialOffer()) {
                                    if (!campaign.isPinnedTop()) {
                                        displayCampaigns.add(campaign);
                                    } else {
                                        displayCampaigns.add(0, campaign);
                                    }
                                } else if (!campaign.isPinnedTop()) {
                                    displayCampaigns.add(Math.min(insertIndex, displayCampaigns.size()), campaign);
                                } else {
                                    displayCampaigns.add(0, campaign);
                                }
                            }
                        } else if (!campaign.isSpecialOffer()) {
                            if (!campaign.isPinnedTop()) {
                                displayCampaigns.add(campaign);
                            } else {
                                displayCampaigns.add(0, campaign);
                            }
                        } else if (!campaign.isPinnedTop()) {
                            displayCampaigns.add(Math.min(insertIndex, displayCampaigns.size()), campaign);
                        } else {
                            displayCampaigns.add(0, campaign);
                        }
                    }

                    // With more than one tab, rows of tab types 9, 10 and 11 without a feed image
                    // are left out of the sum; the sum covers kept campaigns of any tab.
                    try {
                        if (tabInfo != null && tabInfo.getTabCount() > 1) {
                            if (TextStyler.matchesTabType(9, campaign.getParticipationType())
                                    || TextStyler.matchesTabType(10, campaign.getParticipationType())
                                    || TextStyler.matchesTabType(11, campaign.getParticipationType())) {
                                if (campaign.getFeedImageUrl() == null || campaign.getFeedImageUrl().length() <= 0) {
                                    continue;
                                }
                            }
                        }
                        rewardPoints = rewardPoints + campaign.getRewardAmount();
                    } catch (Exception e) {}
                }
            }

            // Portrait first page: the flipper gets one image view per banner. The first slot
            // becomes bannerImage, loaded later, when a special offer exists and the choice ad has
            // not run; other slots load now.
            if (!landscapeMode && specialCampaigns != null && isFirstPage) {
                if (bannerFlipper != null) {
                    bannerFlipper.removeAllViews();
                }
                for (int i = 0; i < specialCampaigns.size(); i++) {
                    if (i == 0 && specialCampaign != null && !isLandscapeMode(context, false) && !bannerShown) {
                        bannerImage = new AppIconView(context, DisplayUtil.dpToPx(context, 10));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        bannerImage.setLayoutParams(params);
                        bannerFlipper.addView(bannerImage);
                    } else {
                        AppIconView bannerItem = new AppIconView(context, DisplayUtil.dpToPx(context, 10));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        bannerItem.setScaleType(ImageView.ScaleType.FIT_XY);
                        bannerItem.setLayoutParams(params);
                        bannerFlipper.addView(bannerItem);
                        ImageLoader.load(context, specialCampaigns.get(i).getBannerImageUrl(), bannerItem, 0, 0, null);
                    }
                }
                // The counter starts at "1/N" and rotateBanner advances it; with no banners it is
                // hidden.
                if (specialCampaigns.size() > 0) {
                    TextStyler.setStyledText(bannerCountText, "1/" + specialCampaigns.size(), 10, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                    bannerCountText.setVisibility(View.VISIBLE);
                    return;
                }
                bannerCountText.setVisibility(View.GONE);
            } else if (isFirstPage && headerView != null) {
                headerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central refresh: resets rewardPoints, rebuilds the lists, handles empty results, starts the
     * choice ad or banner rotation, shows or hides the banner container, binds the adapter on page
     * 1 and updates the reward text. With no campaigns at all it shows the no-ads popup, using the
     * busy text when isServerError is set.
     */
    private void refreshOfferwall(boolean isServerError, boolean isFirstPage) {
        try {
            rewardPoints = 0L;
            dismissProgressDialog();
            if (allCampaigns != null && allCampaigns.size() != 0) {
                setNoticeText("", false);
                showProgressDialog(config.processingMessage, false);

                // With sign1 set the cached signature is refreshed before rebuilding.
                if (session != null && session.getSign1()) {
                    AdLog.log(context, "ApRewardOfferWallLayout", "sign1 : true", 3);
                    CacheUtil.refreshSignature(context);
                }

                rebuildCampaignLists(isFirstPage);

                // On tab type 8 an empty result is handled like no ads at all; other tabs only
                // show the notice text over the empty grid.
                if (currentTabType == 8) {
                    if (displayCampaigns == null || displayCampaigns.size() == 0) {
                        showNoAdsDialog(false);
                        setNoticeText(config.noCampaignMessage, true);
                        dismissProgressDialog();
                        return;
                    }
                } else if (displayCampaigns == null || displayCampaigns.size() == 0) {
                    setNoticeText(config.noCampaignMessage, true);
                }

                // The choice ad runs the first time in portrait; afterwards only rotation is
                // scheduled on first pages and the first banner image reloaded.
                if (specialCampaign != null) {
                    if (!bannerShown && !isLandscapeMode(context, false)) {
                        showChoiceAd(true);
                    } else {
                        if (isFirstPage) {
                            scheduleRotation();
                        }
                        if (bannerImage != null) {
                            ImageLoader.load(context, specialCampaigns.get(0).getBannerImageUrl(), bannerImage, 0, 0, null);
                        }
                    }
                } else {
                    // Without a special offer the choice ad step counts as done.
                    bannerShown = true;
                    if (isFirstPage) {
                        scheduleRotation();
                    }
                    if (bannerImage != null) {
                        ImageLoader.load(context, specialCampaigns.get(0).getBannerImageUrl(), bannerImage, 0, 0, null);
                    }
                }

                if (bannerCampaign != null && headerContainer != null) {
                    headerContainer.setVisibility(View.VISIBLE);
                } else if (headerContainer != null) {
                    headerContainer.setVisibility(View.GONE);
                }

                // The adapter is bound while pageNumber is still 1, that is during the first page
                // before handleCampaignList advances it; later refreshes only notify it.
                if (isLandscapeMode(context, false)) {
                    if (pageNumber == 1) {
                        landscapeList.setAdapter(listAdapter);
                    }
                } else if (pageNumber == 1) {
                    portraitList.setAdapter(listAdapter);
                }

                refreshList();
                showRewardText();
                dismissProgressDialog();
                return;
            }
            showNoAdsDialog(isServerError);
            setNoticeText(config.noCampaignMessage, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Returns false for a key already seen in this pass or listed in filterCampaignKeys, otherwise
     * records it and returns true; keys without text pass unrecorded. Example: two campaigns
     * sharing a key keep only the first.
     */
    private boolean isCampaignVisible(String key) {
        if (!TextStyler.hasText(key)) {
            return true;
        }
        if (shownKeys != null && shownKeys.containsKey(key)) {
            return false;
        }
        if (filterCampaignKeys != null && filterCampaignKeys.contains(key)) {
            return false;
        }
        if (shownKeys != null) {
            shownKeys.put(key, key);
        }
        return true;
    }

    /**
     * Tears down: closes popups and dialogs, stops rotation, recycles adapter views, destroys the
     * web view and releases image caches and views; exceptions are swallowed.
     */
    public void destroy() {
        try {
            dismissProgressDialog();
            stopRotation();
            if (rotationTask != null) {
                rotationTask = null;
            }
            if (offerwallDialog != null && offerwallDialog.isShowing()) {
                offerwallDialog.dismiss();
                offerwallDialog = null;
            }
            if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
                fullscreenDialog.dismiss();
                fullscreenDialog = null;
            }
            if (choiceDialog != null && choiceDialog.isShowing()) {
                choiceDialog.dismiss();
                choiceDialog = null;
            }
            if (shownKeys != null && shownKeys.size() > 0) {
                shownKeys.clear();
                shownKeys = null;
            }
            if (listAdapter != null) {
                listAdapter.recycleViews();
            }
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            BitmapLoader.clearCache();
            ImageLoader.release(context);
            ViewUtil.releaseViews(this);
        } catch (Exception ex) {}
    }

    /**
     * Reports the close and finishes the activity; with no activity set it rebuilds the layout
     * through onCustomConfigurationChanged with a blank configuration.
     */
    public void exitOfferwall() {
        try {
            if (sdkManager != null) {
                sdkManager.notifyOfferWallClosed(null);
            }
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
                return;
            }
            onCustomConfigurationChanged(new Configuration());
        } catch (Exception ex) {}
    }

    public int getOfferwallType() {
        return offerwallType;
    }

    /**
     * Public setup: stores the full-screen and hidden-icon flags, then runs initState, initUrls
     * and buildLayout in that order, since buildLayout needs the heights, strings and lists
     * initState prepares.
     */
    public void initOfferwallLayout(boolean isFullScreen, boolean hideIcons) {
        fullScreen = isFullScreen;
        hideHeaderIcons = hideIcons;
        try {
            initState();
            initUrls();
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-window on API 24 and above reports portrait. Otherwise useConfiguration reads the
     * activity's current orientation (2 is landscape), and without it the flag from
     * setApOfferWallOrientation is returned.
     */
    public boolean isLandscapeMode(Context context, boolean useConfiguration) {
        if (Build.VERSION.SDK_INT >= 24) {
            if (activity != null && activity.isInMultiWindowMode()) {
                return false;
            }
        }
        if (useConfiguration) {
            Configuration configuration = ((Activity) context).getResources().getConfiguration();
            return configuration != null && configuration.orientation == 2;
        }
        return landscapeMode;
    }

    /**
     * Rebuilds after a configuration change: re-measures the display, resets paging and banner
     * state, closes open dialogs, stops rotation, removes every view, builds them again and
     * reloads through resume(true).
     */
    public void onCustomConfigurationChanged(Configuration configuration) {
        try {
            if (!customViewMode) {
                DisplayUtil.reset();
            }
            DisplayUtil.init((Activity) context);
            screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            pageNumber = 1;
            allPagesLoaded = false;
            bannerShown = false;
            channelCode = 1;
            initUrls();
            if (offerwallDialog != null && offerwallDialog.isShowing()) {
                offerwallDialog.dismiss();
                offerwallDialog = null;
            }
            if (choiceDialog != null && choiceDialog.isShowing()) {
                choiceDialog.dismiss();
                choiceDialog = null;
            }
            if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
                fullscreenDialog.dismiss();
                fullscreenDialog = null;
            }
            if (missionDialog != null && missionDialog.isShowing()) {
                missionDialog.dismiss();
                missionDialog = null;
            }
            stopRotation();
            removeAllViewsInLayout();
            removeAllViews();
            invalidate();
            buildLayout();
            resume(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each response by the request code it was sent with. Codes without a case, such as 14
     * used for tracking calls that carry their own listener, are ignored.
     */
    @Override
    public void onNetResponseListener(int requestType, ApiResponse response) {
        switch (requestType) {
            case 0:
            case 2:
                handleCheckCampaign(requestType, response);
                return;
            case 1:
                handleJoinCampaignResult(response);
                return;
            case 3:
            case 4:
                handleRewardStatusResult(requestType, response);
                return;
            case 5:
                handleRewardAppInstall(response);
                return;
            case 6:
                handleCampaignList(response);
                return;
            case 11:
                handleVideoDetailResult(response);
                return;
            case 19:
                handleRewardAppExecute(response);
                return;
            case 27:
                handleJoinCpmResult(response);
                return;
            case 28:
            case 30:
            case 31:
            case 33:
                handleCompleteResponse(response);
                return;
            case 29:
                handleJoinNewsResult(response);
                return;
            case 32:
                handleJoinWebtoonResult(response);
                return;
            default:
                return;
        }
    }

    /**
     * Pauses an open mission dialog's progress; resume later lets it show its progress popup.
     */
    public void pause() {
        try {
            if (missionDialog != null && missionDialog.isShowing()) {
                missionDialog.pauseProgress();
            }
        } catch (Exception ex) {}
    }

    public void setApOfferWallOrientation(boolean isLandscape) {
        landscapeMode = isLandscape;
    }

    public void setCustomViewMode(boolean isCustom) {
        customViewMode = isCustom;
    }

    public void setFilterCampaignKeyList(List<String> campaignKeys) {
        filterCampaignKeys = campaignKeys;
    }

    public void setOfferwallActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets offerwallType and derives listMode with the same rules selectTab uses. The tab type
     * comes from tabInfo when set, otherwise the previous currentTabType counts. Example:
     * portrait, type 1, tab type 0 gives mode 2.
     */
    public void setOfferwallType(int type) {
        if (tabInfo != null) {
            currentTabType = tabInfo.getTabType(currentTabIndex);
        }
        offerwallType = type;
        if (landscapeMode) {
            listMode = 0;
            return;
        }
        if (type != 2) {
            listMode = 0;
            if (currentTabType != 9 && currentTabType != 10 && currentTabType != 11 && currentTabType != 0) {
                return;
            }
        }
        listMode = 2;
    }

    /**
     * Stores the tab configuration and starts on its starting tab; the tab bar is built from it
     * later, so it has to be set before initOfferwallLayout.
     */
    public void setTabOfferwallInfo(APOfferwallTabInfo tabInfo) {
        this.tabInfo = tabInfo;
        currentTabIndex = tabInfo.getStartTabIndex();
    }

    public void setViewTypeLoadListener(IViewTypeEventListener listener) {
        viewTypeListener = listener;
    }

    /**
     * Replaces any progress popup with a new one unless the activity is finishing; the context
     * must be an Activity.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        try {
            dismissProgressDialog();
            if (!((Activity) context).isFinishing()) {
                progressDialog = new PopupDialogs.PopupParams(context, themeStyle);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host callbacks: OnCompletedWebViewCampaign after a news, webtoon or type 51 completion is
     * sent, OnLoadedOfferWallPage after each list response is handled except when the session is
     * blocked.
     */
    public interface IViewTypeEventListener {
        void OnCompletedWebViewCampaign();

        void OnLoadedOfferWallPage();
    }
}
