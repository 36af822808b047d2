/*
 * Builds and runs a full-screen offerwall as a FrameLayout. It lays out a top bar, an optional tab
 * strip, a rotating special-offer banner and a campaign list (portrait) or two-column grid
 * (landscape). It fetches campaign pages over the network and handles each reply by request-type
 * code in onNetResponseListener. A campaign click starts a chain of requests (check, optional
 * package check, join, sometimes a completion report), and each step leaves its result in shared
 * fields such as selectedCampaign, campaignKey, userAuth, campaignType and campaignStatus for the
 * next step to read. Callers set tab info, type, activity and orientation, then call start2 to
 * initialize and build the views, then refreshOfferWall to pass the agreement gate and load page
 * one. applyConfiguration tears the views down and rebuilds them, and destroy releases dialogs,
 * the banner timer, caches and the hidden WebView.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request this class sends names itself as the listener, so all replies come back through
 * onNetResponseListener and are routed by the integer request type passed when the request was
 * made.
 */
public class OfferwallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {
    private String rewardVideoUrl;
    private List<TextView> tabTitleViews;
    private String cpmJoinUrl;
    private List<ImageView> tabImageViews;
    private String joinNewsUrl;
    private List<ImageView> tabLineViews;
    private String joinWebtoonUrl;
    /**
     * Main-looper handler that drives the banner rotation; it is created once in initHandler and
     * reused by startBannerAutoScroll and cancelBannerAutoScroll.
     */
    private Handler bannerHandler;
    /**
     * Posted with a five-second delay; running it calls showNextBanner, which posts it again, so
     * the banner keeps rotating until a cancel or until fewer than two special offers remain.
     */
    private Runnable bannerRunnable;
    /**
     * Status integer from the last successful check reply; handleEngagementResult branches on the
     * values 0, 50 and 125 and does nothing for any other value.
     */
    private int campaignStatus;
    /**
     * Set from the selected campaign on click and again from the check reply; join, install and
     * execute handlers branch on it, and it is forwarded to the video activity as PartiTypeCode.
     */
    private int campaignType;
    private OfferWallPageListener pageListener;
    private APOfferwallTabInfo tabInfo;
    /**
     * Campaign keys supplied by the host that isNewCampaign rejects, so they never reach any
     * displayed list.
     */
    private List<String> filterCampaignKeys;
    private String campaignKey;
    private String campaignAuth;
    /**
     * Replaced by the Auth value of each successful check, join, news or webtoon reply and sent as
     * "auth" in the next request of the chain, so a request made out of order carries the token of
     * whatever step ran last.
     */
    private String userAuth;
    private String redirectUrl;
    /**
     * Only written when a join reply carries ParticipatedTid, so a reply without it leaves the
     * value from an earlier join in place for notifyParticipated.
     */
    private String participatedTid;
    private Dialog participateDialog;
    private Dialog sideMenuDialog;
    private ApWebViewDialog webViewDialog;
    private ApNetworkController networkController;
    private int screenWidth;
    /**
     * True once a page reply has been handled; the scroll listener only asks for another page
     * while this is true, and clears it before each request, so at most one page request runs at a
     * time.
     */
    private boolean pageLoaded;
    /**
     * Set when the page just loaded is at or past totalPages; stops the scroll listener from
     * requesting more pages.
     */
    private boolean lastPageReached;
    /**
     * Set when a page reply fails or the network is gone during paging; once set, scrolling never
     * requests another page until the layout is reinitialized.
     */
    private boolean loadStopped;
    StringResources2 strings;
    private AdRequestParams sdkConfig;
    private FrameLayout rootLayout;
    private LinearLayout loadingFooter;
    private LinearLayout contentLayout;
    private SpecialOfferHeaderView specialOfferHeader;
    private TextView testModeView;
    private LinearLayout specialOfferLayout;
    private TextView centerMessageView;
    private ViewFlipper bannerFlipper;
    private CampaignListAdapter campaignAdapter;
    private boolean landscapeOrientation;
    private CampaignGridView listView;
    /**
     * Copied from the selected campaign by the check handler; joinClickListener reads it to decide
     * whether a consent dialog must come before the join request.
     */
    private boolean needsParticipateDialog;
    private CampaignGridView gridView;
    Dialog alertDialog;
    /**
     * Every campaign received so far across all pages; updateCampaigns replaces it on page one and
     * appends on later pages, and clearCampaignLists rebuilds the visible lists from it.
     */
    private List<Campaign> campaigns;
    private DialogFactory.LoadingDialog progressDialog;
    /**
     * Backing list of the adapter; clearCampaignLists empties and refills this same object, so a
     * notifyDataSetChanged is enough to show the new contents.
     */
    private ArrayList<Campaign> displayCampaigns;
    private ArrayList<Campaign> secondaryCampaigns;
    /**
     * Campaigns shown as banner pages; index i matches child i of the flipper, which is why
     * showNextBanner can pick the current offer by flipIndex.
     */
    private ArrayList<Campaign> specialOffers;
    private ArrayList<Campaign> cpmCampaigns;
    private Activity activity;
    /**
     * Banner campaign currently on screen; a tap on header position 0 selects it, and
     * renderCampaigns hides the special-offer layout when it is null.
     */
    private Campaign currentSpecialOffer;
    private Campaign pinnedCampaign;
    private WebView hiddenWebView;
    /**
     * In landscape the first two display campaigns are moved here and drawn beside the banner; a
     * header tap with tag n selects entry n - 1.
     */
    private ArrayList<Campaign> headerCampaigns;
    /**
     * Campaign keys whose banner was seen; each key is added at most once.
     */
    private ArrayList<String> impressionKeys;
    /**
     * Keys whose header tap has already been reported, so the click event is sent once per key
     * while this layout lives.
     */
    private ArrayList<String> clickedKeys;
    private AdPopcornManager adPopcornManager;
    private String checkCampaignUrl;
    private LinearLayout headerContainer;
    private String joinCampaignUrl;
    private LinearLayout tabBar;
    private String completeInstallUrl;
    private List<TextView> tabLabelViews;
    private final String TAG;
    /**
     * Index into specialOffers of the banner shown; reset to 0 each time the flipper is refilled.
     */
    private int flipIndex;
    /**
     * Set by handleEngagementResult for status 125 on types 7 and 23; the next successful join
     * reply sees it, calls completeInstallCampaign instead of the normal redirect route and clears
     * it.
     */
    private boolean pendingJoin;
    private final int STATUS_NONE;
    private final int STATUS_PENDING_50;
    private final int STATUS_PENDING_125;
    private boolean hideBrowser;
    private Campaign selectedCampaign;
    /**
     * Keys already accepted in the current rebuild; cleared at the start of clearCampaignLists and
     * filled by isNewCampaign so a key repeated in the campaign list shows only once.
     */
    private HashMap<String, String> shownKeys;
    /**
     * Next page to request. The constructor leaves it at 0, initialize and initCampaignLoading set
     * it to 1, and each successful page reply adds one.
     */
    private int pageIndex;
    /**
     * Page count from the last list reply, defaulting to 1, so page one can be requested before
     * any reply has arrived.
     */
    private int totalPages;
    int themeId;
    private boolean hideHeader;
    private boolean hideIcon;
    private boolean customViewMode;
    /**
     * Sent as channel_code in join requests: list and type-48 clicks set 1 and banner or header
     * clicks set 3, and the value stays until the next click changes it.
     */
    private int channelCode;
    /**
     * Layout variant chosen by the host. Value 1 adds outer padding and a dim backdrop, value 2
     * shows only campaigns with a detail URL and skips the banner timer, and value 3 uses the
     * no-ad rule for tab 0 and shows or hides the tab bar on scroll.
     */
    private int offerwallType;
    private int tabSubType;
    private boolean inMultiWindow;
    /**
     * Sum of reward amounts collected during clearCampaignLists; renderCampaigns resets it to 0
     * before each rebuild.
     */
    private long totalReward;
    /**
     * Tab type of the selected tab, from tabInfo; clearCampaignLists uses it to match campaigns,
     * with 8 acting as a catch-all.
     */
    private int currentTabType;
    /**
     * Index of the highlighted tab; selectTab returns early when asked for the same index.
     */
    private int selectedTabIndex;
    View.OnClickListener joinClickListener;
    AdapterView.OnItemClickListener itemClickListener;
    AbsListView.OnScrollListener scrollListener;
    Context context;
    private Context appContext;

    /**
     * Builds the tab strip and adds it directly to rootLayout as an overlay pinned below the top
     * bar. It returns a separate, childless white row of the same height, which the list header
     * uses as a spacer so the first rows start below the overlay. For example, with a top bar
     * height of 48, the expand menu off and an extra margin of 0, the strip's top margin is 48dp
     * converted to pixels.
     */
    private LinearLayout createTabBar(int extraTopMargin) {
        tabBar = new LinearLayout(appContext);
        LinearLayout layout = new LinearLayout(appContext);
        try {
            int tabCount = tabInfo.getTabCount();
            int topBarHeight = StyleConfig.getInstance().getInt("TOP_BAR_HEIGHT");
            int tabBarHeight = StyleConfig.getInstance().getInt("OFFERWALL_TAB_BAR_HEIGHT");
            boolean expandMenu = StyleConfig.getInstance().getBoolean("ENABLE_TOP_BAR_EXPAND_MENU");
            int expandMenuHeight = expandMenu ? StyleConfig.getInstance().getInt("TOP_BAR_EXPAND_MENU_HEIGHT") : 0;
            // With the header hidden, buildLayout adds no top bar, so both offsets drop to zero
            // and the strip sits at the top edge.
            if (hideHeader) {
                topBarHeight = 0;
                expandMenuHeight = 0;
            }
            FrameLayout.LayoutParams tabParams = new FrameLayout.LayoutParams(-1, DisplayUtil.dpToPx(appContext, tabBarHeight));
            tabParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            tabParams.topMargin = DisplayUtil.dpToPx(appContext, topBarHeight + expandMenuHeight + extraTopMargin);
            tabBar.setOrientation(LinearLayout.HORIZONTAL);
            tabBar.setGravity(Gravity.LEFT);
            tabBar.setLayoutParams(tabParams);
            tabBar.setBackgroundColor(Color.parseColor("#ffffff"));
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(appContext, tabBarHeight));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.LEFT);
            layout.setLayoutParams(contentParams);
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
            List<TextView> labels = this.tabLabelViews;
            if (labels == null) {
                this.tabLabelViews = new ArrayList<>();
            } else {
                labels.clear();
            }
            List<TextView> titles = tabTitleViews;
            if (titles == null) {
                tabTitleViews = new ArrayList<>();
            } else {
                titles.clear();
            }
            List<ImageView> images = tabImageViews;
            if (images == null) {
                tabImageViews = new ArrayList<>();
            } else {
                images.clear();
            }
            List<ImageView> lines = tabLineViews;
            if (lines == null) {
                tabLineViews = new ArrayList<>();
            } else {
                lines.clear();
            }
            // Tab 0 starts selected with a 1dp line in the select colours and every other tab gets
            // a zero-height line, using the same sizes and colours selectTab applies later, so a
            // fresh strip and a switched strip look alike.
            for (int i = 0; i < tabCount; i++) {
                FrameLayout tabContainer = new FrameLayout(appContext);
                LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(-2, DisplayUtil.dpToPx(appContext, tabBarHeight));
                tabLayoutParams.gravity = Gravity.LEFT;
                if (i == 0) {
                    tabLayoutParams.leftMargin = DisplayUtil.dpToPx(appContext, 16);
                }
                tabLayoutParams.rightMargin = DisplayUtil.dpToPx(appContext, 20);
                tabContainer.setLayoutParams(tabLayoutParams);
                // The index is stored as a tag because the anonymous listener cannot capture the
                // changing loop variable; the listener reads it back and hands it to selectTab.
                tabContainer.setTag(Integer.valueOf(i));
                tabContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OfferwallLayout.this.selectTab(((Integer) view.getTag()).intValue());
                    }
                });
                TextView tabText = new TextView(appContext);
                tabText.setLayoutParams(new FrameLayout.LayoutParams(-1, DisplayUtil.dpToPx(appContext, 50)));
                tabText.setGravity(Gravity.CENTER);
                tabText.setTextColor(Color.parseColor("#222222"));
                tabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                tabText.setText(tabInfo.getTabTitle(i));
                tabText.setTag(Integer.valueOf(i));
                tabContainer.addView(tabText);
                ImageView tabLine = new ImageView(appContext);
                tabLine.setTag(Integer.valueOf(i));
                FrameLayout.LayoutParams lineParams;
                if (i == 0) {
                    lineParams = new FrameLayout.LayoutParams(-1, DisplayUtil.dpToPx(appContext, 1));
                    tabText.setTextColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_SELECT_TEXT_COLOR"));
                    tabLine.setBackgroundColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_SELECT_LINE_COLOR"));
                } else {
                    lineParams = new FrameLayout.LayoutParams(-1, DisplayUtil.dpFloatToPx(appContext, 0.0F));
                    tabText.setTextColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_UNSELECT_TEXT_COLOR"));
                    tabLine.setBackgroundColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_UNSELECT_LINE_COLOR"));
                }
                lineParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                tabLine.setLayoutParams(lineParams);
                tabContainer.addView(tabLine);
                tabBar.addView(tabContainer);
                // These lists are indexed by tab position and selectTab walks them up to
                // getTabCount(), so they must stay in the same order and count as tabInfo.
                tabTitleViews.add(tabText);
                tabLineViews.add(tabLine);
            }
        } catch (Exception ignored) {
        }
        // The strip is attached even if building it threw part-way, because the exception is
        // swallowed above; rootLayout must already exist, which buildLayout guarantees by creating
        // it before the list header.
        rootLayout.addView(tabBar);
        return layout;
    }

    /**
     * Resets paging to page one, resets the daily news and webtoon impression stores when the
     * stored day differs, then either requests page one behind a progress dialog or shows a
     * network error whose confirm closes the offerwall.
     */
    private void initCampaignLoading() {
        pageLoaded = false;
        lastPageReached = false;
        pageIndex = 1;
        PreferenceStore.getInstance().getLong(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", 0L);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Compares the stored day of the year with today's; on a mismatch the news impression
        // records are reset before today's stamp is written below, so the reset runs at most once
        // per day.
        if (PreferenceStore.getInstance().getInt(context, "adpopcorn_news_sp", "adpopcorn_news_imp_day", 0) != today) {
            PreferenceStore.getInstance().resetNewsImpressions(context);
        }
        // The stamp is written on every call, so a second visit on the same day finds a match and
        // keeps its impression records.
        PreferenceStore.getInstance().putInt(context, "adpopcorn_news_sp", "adpopcorn_news_imp_day", today);
        if (PreferenceStore.getInstance().getInt(context, "adpopcorn_webtoon_sp", "adpopcorn_webtoon_imp_day", 0) != today) {
            PreferenceStore.getInstance().resetWebtoonImpressions(context);
        }
        PreferenceStore.getInstance().putInt(context, "adpopcorn_webtoon_sp", "adpopcorn_webtoon_imp_day", today);
        // Since pageIndex was just set to 1 and lastPageReached to false, this branch runs
        // whenever totalPages is at least 1, which holds for the constructor default; only an
        // earlier reply reporting zero pages reaches the footer-hiding call at the end.
        if (!lastPageReached && pageIndex <= totalPages) {
            AdLog.log(context, "ApLottemMemOfferWallLayout", "initCampaignLoading", 3);
            if (NetworkUtil.isNetworkAvailable(context)) {
                showProgressDialog(strings.loadingText, false);
                // When the config reports that a load is running, no request is sent, yet the
                // progress dialog shown above is not dismissed here.
                if (!sdkConfig.isLoading()) {
                    networkController.requestOfferwall(pageIndex, this);
                }
                return;
            }
            // Passing true makes the dialog's confirm button call closeOfferwall.
            showConfirmMessage(strings.networkErrorMessage, strings.confirmText, true);
            return;
        }
        setLoadingVisible(true);
    }

    /**
     * Builds the special-offer header: view id 0 is the offer layout and id 1 is the ViewFlipper
     * of banner images. Taps on it start the same check chain as a list click, but with channel
     * code 3. Any exception during construction returns a zero-height placeholder view instead.
     */
    private View createSpecialOfferHeader() {
        try {
            // The header is rebuilt on every layout build, so the old offer layout is emptied
            // first to detach its children before the new header takes over the field.
            ViewGroup oldLayout = specialOfferLayout;
            if (oldLayout != null) {
                oldLayout.removeAllViews();
                specialOfferLayout = null;
            }
            specialOfferHeader = new SpecialOfferHeaderView(appContext, screenWidth, isLandscape(context, false), offerwallType, strings,
                    new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Taps are ignored while a participation dialog is showing, so a second
                        // check request cannot overwrite selectedCampaign mid-chain.
                        if (OfferwallLayout.this.participateDialog == null || !OfferwallLayout.this.participateDialog.isShowing()) {
                            int position = (Integer) view.getTag();
                            if (NetworkUtil.isNetworkAvailable(OfferwallLayout.this.context)) {
                                // Tag 0 is the banner itself; other tags count the side campaigns
                                // from 1. For example, tag 2 selects headerCampaigns.get(1), the
                                // second campaign that clearCampaignLists moved out of the display
                                // list in landscape.
                                if (position == 0) {
                                    OfferwallLayout.this.selectedCampaign = OfferwallLayout.this.currentSpecialOffer;
                                } else {
                                    position--;
                                    OfferwallLayout.this.selectedCampaign = OfferwallLayout.this.headerCampaigns.get(position);
                                }
                                OfferwallLayout.this.campaignType = OfferwallLayout.this.selectedCampaign.getType();
                                OfferwallLayout.this.campaignAuth = OfferwallLayout.this.selectedCampaign.getAuth();
                                OfferwallLayout.this.campaignKey = OfferwallLayout.this.selectedCampaign.getCampaignKey();
                                OfferwallLayout.this.showProgressDialog(OfferwallLayout.this.strings.requestingText, false);
                                OfferwallLayout.this.channelCode = 3;
                                JSONObject object = new JSONObject();
                                object.put("auth", OfferwallLayout.this.campaignAuth);
                                object.put("network", NetworkUtil.getNetworkType(OfferwallLayout.this.context));
                                // Request type 0 routes the reply to handleCheckCampaignResult,
                                // which then follows its non-type-2 branch: a participation dialog
                                // or a package check, depending on the campaign type.
                                OfferwallLayout.this.networkController.requestWithJsonObject(0, OfferwallLayout.this.checkCampaignUrl,
                                        object, OfferwallLayout.this);
                                // The click event is reported only for keys not seen before; the
                                // return just leaves the handler, since nothing else follows.
                                if (OfferwallLayout.this.clickedKeys != null
                                        && !OfferwallLayout.this.clickedKeys.contains(OfferwallLayout.this.campaignKey)) {
                                    OfferwallLayout.this.adPopcornManager.collectAction("media_offerwall_tab_content_click",
                                            OfferwallLayout.this.campaignKey);
                                    OfferwallLayout.this.clickedKeys.add(OfferwallLayout.this.campaignKey);
                                    return;
                                }
                            } else {
                                OfferwallLayout.this.showConfirmMessage(OfferwallLayout.this.strings.networkErrorMessage,
                                        OfferwallLayout.this.strings.confirmText, false);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            View flipperView;
            if (isLandscape(context, false)) {
                specialOfferLayout = (LinearLayout) specialOfferHeader.findViewById(0);
                flipperView = specialOfferHeader.findViewById(1);
            } else {
                specialOfferLayout = (LinearLayout) specialOfferHeader.findViewById(0);
                flipperView = specialOfferHeader.findViewById(1);
            }
            bannerFlipper = (ViewFlipper) flipperView;
            // The incoming banner slides from one full width to the right into place over one
            // second, while the outgoing one slides one width to the left; only the incoming
            // animation keeps its end state.
            Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            inAnimation.setFillAfter(true);
            inAnimation.setDuration(1000L);
            Animation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            outAnimation.setFillAfter(false);
            outAnimation.setDuration(1000L);
            bannerFlipper.setInAnimation(inAnimation);
            bannerFlipper.setOutAnimation(outAnimation);
            return specialOfferHeader;
        } catch (Exception e) {
            e.printStackTrace();
            View emptyView = new View(appContext);
            emptyView.setLayoutParams(new FrameLayout.LayoutParams(-1, 0));
            return emptyView;
        }
    }

    /**
     * Portrait list header: the tab spacer returned by createTabBar stacked above the
     * special-offer header. The real tab strip is an overlay on rootLayout, added as a side effect
     * of this call.
     */
    private LinearLayout createListHeader() {
        headerContainer = new LinearLayout(appContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.gravity = Gravity.CENTER;
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setGravity(Gravity.CENTER);
        headerContainer.setLayoutParams(params);
        headerContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        headerContainer.addView(createTabBar(0));
        headerContainer.addView(createSpecialOfferHeader());
        return headerContainer;
    }

    /**
     * Consent dialog shown before joining when the campaign requires it. Cancel only closes the
     * dialog. Agree marks types 7 and 23 as participated, sends the join request (type 1) with
     * userAuth and channelCode, and closes the participation dialog. These are the same steps as
     * joinClickListener, except that no engagement event is reported.
     */
    private void showParticipateDialog() {
        try {
            dismissAlert();
            StringResources2 res = strings;
            alertDialog = new DialogFactory.CampaignDialog(context, themeId, res.noticeTitle, res.participateMessage, -1,
                    res.cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfferwallLayout.this.dismissAlert();
                }
            }, res.agreeText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (OfferwallLayout.this.campaignType == 7 || OfferwallLayout.this.campaignType == 23) {
                        // The participated flag is stored per campaign key before the join is
                        // sent, and the adapter is refreshed so the row can show it straight away;
                        // a later reply with result code 2050 clears the flag again.
                        PreferenceStore.getInstance().putBoolean(OfferwallLayout.this.appContext, "participateFlag",
                                OfferwallLayout.this.campaignKey, true);
                        if (OfferwallLayout.this.campaignAdapter != null) {
                            OfferwallLayout.this.campaignAdapter.notifyDataSetChanged();
                        }
                    }
                    try {
                        JSONObject object = new JSONObject();
                        object.put("auth", OfferwallLayout.this.userAuth);
                        object.put("network", NetworkUtil.getNetworkType(OfferwallLayout.this.context));
                        object.put("channel_code", OfferwallLayout.this.channelCode);
                        OfferwallLayout.this.networkController.requestWithJsonObject(1, OfferwallLayout.this.joinCampaignUrl, object,
                                OfferwallLayout.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (OfferwallLayout.this.participateDialog != null) {
                        OfferwallLayout.this.participateDialog.dismiss();
                        OfferwallLayout.this.participateDialog = null;
                    }
                    OfferwallLayout.this.dismissAlert();
                }
            }, isLandscape(context, false));
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the test-mode label once and adds it to rootLayout, then on each call shows or hides
     * it to match the manager's test-mode flag; INVISIBLE keeps the centred label in the layout.
     */
    private void initTestModeTextView() {
        try {
            if (testModeView == null) {
                testModeView = new TextView(appContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                params.gravity = Gravity.CENTER;
                testModeView.setLayoutParams(params);
                testModeView.setGravity(Gravity.CENTER);
                OfferwallUtils.applyTextStyle(testModeView, "Test Mode", 20, StyleConfig.getInstance().getInt("OFFERWALL_THEME_COLOR"),
                        null, 0, 1, TextUtils.TruncateAt.END, false);
                rootLayout.addView(testModeView);
            }
            if (AdPopcornManager.isTestMode) {
                testModeView.setVisibility(View.VISIBLE);
                return;
            }
            testModeView.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Removing any pending callback before posting keeps exactly one flip scheduled, so repeated
     * calls restart the five-second wait instead of stacking flips. Before initHandler has run
     * this does nothing.
     */
    private void startBannerAutoScroll() {
        try {
            Handler handler = bannerHandler;
            if (handler != null) {
                handler.removeCallbacks(bannerRunnable);
                bannerHandler.postDelayed(bannerRunnable, 5000L);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops only the pending flip; the handler and runnable stay, so startBannerAutoScroll can
     * resume the rotation later.
     */
    private void cancelBannerAutoScroll() {
        Handler handler = bannerHandler;
        if (handler != null) {
            handler.removeCallbacks(bannerRunnable);
        }
    }

    /**
     * Reports a finished news view: it signs the campaign id with userAuth and posts to the news
     * completion endpoint as request type 30. That code has no case in onNetResponseListener, so
     * the reply is not acted on. Without a selected campaign it only logs.
     */
    private void completeNewsCampaign() {
        try {
            String auth = userAuth;
            Campaign campaign = selectedCampaign;
            if (campaign != null) {
                String campaignId = campaign.getCampaignId();
                AdLog.log(context, "ApLottemMemOfferWallLayout", "completeNewsCampaign : " + campaignId, 3);
                // The controller is created on demand, so this also works from a dialog callback
                // that fires before initialize has created it.
                if (networkController == null) {
                    networkController = new ApNetworkController(context);
                }
                JSONObject object = new JSONObject();
                object.put("auth", userAuth);
                object.put("network", NetworkUtil.getNetworkType(context));
                object.put("sign", NetworkUtil.createSign(campaignId, auth));
                String url;
                // The test-mode flag picks the staging host over production; the path is the same
                // on both.
                if (AdPopcornManager.isTestMode) {
                    url = "https://api-staging.offerwall.example/ap/v1/common/conversion/CompleteNewsCampaign";
                } else {
                    url = "https://api.offerwall.example/ap/v1/common/conversion/CompleteNewsCampaign";
                }
                networkController.requestWithJsonObject(30, url, object, this);
                return;
            }
            AdLog.log(context, "ApLottemMemOfferWallLayout", "completeNewsCampaign failed", 3);
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.log(context, "ApLottemMemOfferWallLayout", "completeNewsCampaign failed : " + e.getMessage(), 3);
        }
    }

    /**
     * Webtoon counterpart of completeNewsCampaign: the same signed body is sent to the webtoon
     * completion endpoint as request type 33, which also has no case in onNetResponseListener.
     */
    private void completeWebtoonCampaign() {
        try {
            String auth = userAuth;
            Campaign campaign = selectedCampaign;
            if (campaign != null) {
                String campaignId = campaign.getCampaignId();
                AdLog.log(context, "ApLottemMemOfferWallLayout", "completeWebtoonCampaign : " + campaignId, 3);
                if (networkController == null) {
                    networkController = new ApNetworkController(context);
                }
                JSONObject object = new JSONObject();
                object.put("auth", userAuth);
                object.put("network", NetworkUtil.getNetworkType(context));
                object.put("sign", NetworkUtil.createSign(campaignId, auth));
                String url;
                if (AdPopcornManager.isTestMode) {
                    url = "https://api-staging.offerwall.example/ap/v1/common/conversion/CompleteWebtoonCampaign";
                } else {
                    url = "https://api.offerwall.example/ap/v1/common/conversion/CompleteWebtoonCampaign";
                }
                networkController.requestWithJsonObject(33, url, object, this);
                return;
            }
            AdLog.log(context, "ApLottemMemOfferWallLayout", "completeWebtoonCampaign failed", 3);
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.log(context, "ApLottemMemOfferWallLayout", "completeWebtoonCampaign failed : " + e.getMessage(), 3);
        }
    }

    /**
     * Creates the banner handler and runnable only when missing, so later calls keep the existing
     * pair; destroy nulls the runnable, so a call after destroy builds a new one.
     */
    private void initHandler() {
        if (bannerHandler == null) {
            bannerHandler = new Handler(Looper.getMainLooper());
        }
        if (bannerRunnable == null) {
            bannerRunnable = new Runnable() {
                @Override
                public void run() {
                    OfferwallLayout.this.showNextBanner();
                }
            };
        }
    }

    /**
     * Safe to call with no dialog open. Clearing the field lets showProgressDialog and later
     * handlers tell that nothing is showing; almost every reply handler calls this first.
     */
    private void dismissProgressDialog() {
        try {
            Dialog dialog = this.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
                this.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes only when the header is shown and an activity was set. With hideHeader true, as in an
     * embedded view, this is a no-op, so close buttons and closing dialogs leave the layout in
     * place.
     */
    private void closeOfferwall() {
        try {
            if (!hideHeader) {
                Activity activity = this.activity;
                if (activity != null) {
                    activity.finish();
                    // Passing zero for both animations finishes the activity with no transition.
                    this.activity.overridePendingTransition(0, 0);
                    AdPopcornManager manager = adPopcornManager;
                    if (manager != null) {
                        manager.notifyOfferWallClosed((String) null);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks staging or production hosts for all seven endpoints by the test-mode flag. It runs at
     * start2, in applyConfiguration and after every page reply, so a flag change takes effect at
     * the next page load.
     */
    private void setApiUrls() {
        if (AdPopcornManager.isTestMode) {
            checkCampaignUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/checkcampaign";
            joinCampaignUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincampaign";
            completeInstallUrl = "https://api-staging.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
            rewardVideoUrl = "https://api-staging.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
            cpmJoinUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
            joinNewsUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joinnewscampaign";
            joinWebtoonUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/JoinWebtoonCampaign";
        } else {
            checkCampaignUrl = "https://api.offerwall.example/ap/v1/sdk/media/checkcampaign";
            joinCampaignUrl = "https://api.offerwall.example/ap/v1/sdk/media/joincampaign";
            completeInstallUrl = "https://api.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
            rewardVideoUrl = "https://api.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
            cpmJoinUrl = "https://api.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
            joinNewsUrl = "https://api.offerwall.example/ap/v1/sdk/media/joinnewscampaign";
            joinWebtoonUrl = "https://api.offerwall.example/ap/v1/sdk/media/JoinWebtoonCampaign";
        }
    }

    /**
     * Builds the view tree. rootLayout holds contentLayout (top bar plus list or grid), the bottom
     * bar drawn over it, and later overlays such as the tab strip and the centre and test-mode
     * labels. Landscape uses a two-column grid with the special-offer header and no tab strip;
     * portrait uses a one-column list whose header holds the tab spacer and the offer header. The
     * adapter is created here but only attached by renderCampaigns on page one.
     */
    private void buildLayout() {
        int bottomBarHeight = StyleConfig.getInstance().getInt("BOTTOM_BAR_HEIGHT");
        if (offerwallType == 1) {
            // Value 1 gives the layout itself a translucent dark backdrop, visible around the
            // padded rootLayout that initialize sets up.
            setBackgroundColor(Color.parseColor("#a6000000"));
        }
        rootLayout = new FrameLayout(appContext);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(-1, -1);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getColorString("OFFERWALL_BG_COLOR")));
        contentLayout = new LinearLayout(appContext);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(StyleConfig.getInstance().getInt("OFFERWALL_BG_COLOR"));
        contentLayout.setLayoutParams(contentParams);
        // The bottom bar sits over contentLayout inside rootLayout, so this bottom padding keeps
        // the last rows from being covered.
        contentLayout.setPadding(0, 0, 0, DisplayUtil.dpToPx(context, bottomBarHeight));
        rootLayout.addView(contentLayout);
        // createBottomLayout reads the string table, so initialize must have loaded strings before
        // this runs.
        rootLayout.addView(createBottomLayout(bottomBarHeight));
        int sidePadding = StyleConfig.getInstance().getInt("OFFERWALL_LR_PADDING");
        if (!hideHeader) {
            contentLayout.addView(createTopBar());
        }
        int footerMargin = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_FOOTER_MARGIN_DP");
        // Only the landscape grid gets this spacer footer, sized by
        // CAMPAIGN_LIST_FOOTER_MARGIN_DP.
        View footerView = new LinearLayout(appContext);
        footerView.setLayoutParams(new FrameLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, footerMargin)));
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(-1, -1);
        if (isLandscape(context, false)) {
            gridView = new CampaignGridView(appContext);
            gridView.setLayoutParams(listParams);
            gridView.setSelector(new StateListDrawable());
            gridView.setPadding(DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), 0);
            gridView.setNumColumns(2);
            gridView.setHorizontalSpacing(DisplayUtil.dpToPx(context, 8));
            gridView.setVerticalSpacing(0);
            // Building the header here points specialOfferHeader, specialOfferLayout and
            // bannerFlipper at the grid header, replacing references to any earlier build.
            gridView.addHeader(createSpecialOfferHeader());
            gridView.addFooter(footerView);
            contentLayout.addView(gridView);
            // The adapter wraps the displayCampaigns object itself, so the in-place refill in
            // clearCampaignLists reaches it without handing over a new list.
            campaignAdapter = new CampaignListAdapter(appContext, displayCampaigns, strings, true, offerwallType, tabSubType, customViewMode);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setOnScrollListener(scrollListener);
        } else {
            listView = new CampaignGridView(appContext);
            listView.setVerticalScrollBarEnabled(false);
            listView.setLayoutParams(listParams);
            listView.setSelector(new StateListDrawable());
            listView.setNumColumns(1);
            listView.setHorizontalSpacing(0);
            listView.setVerticalSpacing(0);
            // createListHeader adds the tab strip to rootLayout as a side effect, which only works
            // because rootLayout was created above.
            listView.addHeader(createListHeader());
            contentLayout.addView(listView);
            campaignAdapter = new CampaignListAdapter(appContext, displayCampaigns, strings, false, offerwallType, tabSubType, customViewMode);
            listView.setSelector(new StateListDrawable());
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnScrollListener(scrollListener);
            listView.setPadding(DisplayUtil.dpToPx(context, sidePadding), 0, DisplayUtil.dpToPx(context, sidePadding), 0);
        }
        addView(rootLayout);
    }

    /**
     * One-time setup before the first build: it fetches the manager and config, loads strings,
     * resets paging and the campaign lists, measures the screen, creates the network controller
     * and banner timer, and clears yesterday's choice-impression store. context is cast to
     * Activity, so the layout must be built with an Activity.
     */
    private void initialize() {
        adPopcornManager = AdPopcornManager.getInstance(context);
        sdkConfig = adPopcornManager.getSdkConfig();
        ImageLoader.init(context);
        if (!customViewMode) {
            DisplayUtil.refreshDisplayMetrics();
        }
        DisplayUtil.updateScreenSize((Activity) context);
        strings = StringResources2.getInstance();
        strings.load();
        pageIndex = 1;
        lastPageReached = false;
        needsParticipateDialog = false;
        loadStopped = false;
        channelCode = 1;
        displayCampaigns = new ArrayList<>();
        secondaryCampaigns = new ArrayList<>();
        specialOffers = new ArrayList<>();
        cpmCampaigns = new ArrayList<>();
        currentSpecialOffer = new Campaign();
        headerCampaigns = new ArrayList<>();
        impressionKeys = new ArrayList<>();
        clickedKeys = new ArrayList<>();
        // Raw pixel width of the default display. For type 1 it is reduced by the 18dp of side
        // padding; for example, at density 3 a 1080px screen becomes 1080 - 54 = 1026, the width
        // passed to the special-offer header.
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        if (offerwallType == 1) {
            setPadding(DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 9),
                    DisplayUtil.dpToPx(context, 15));
            screenWidth -= DisplayUtil.dpToPx(context, 18);
        }
        if (networkController == null) {
            networkController = new ApNetworkController(context);
        }
        themeId = DialogFactory.getThemeId(context);
        PreferenceStore.getInstance().putBoolean(context, "adpopcorn_sdk_flag", "isAdPopcornUser", true);
        initHandler();
        try {
            // Stores today's day of the year under a separate key with default -1, so the first
            // visit always clears the choice-impression store and later visits clear it only when
            // the day changes.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if (today != PreferenceStore.getInstance().getInt(context, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", -1)) {
                PreferenceStore.getInstance().clearPreferences(context, "adpopcorn_choice_impression_sp");
                PreferenceStore.getInstance().putInt(context, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", today);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The top bar's children are found by the fixed ids 0, 1 and 2: logo, title and menu. Logo and
     * title close the offerwall, and the menu opens the side menu; hideIcon only makes logo and
     * title invisible while keeping their space.
     */
    private RelativeLayout createTopBar() {
        TopBarLayout topBar = new TopBarLayout(appContext);
        ImageView logoImage = (ImageView) topBar.findViewById(0);
        View titleLayout = (LinearLayout) topBar.findViewById(1);
        View menuImage = (ImageView) topBar.findViewById(2);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfferwallLayout.this.closeOfferwall();
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfferwallLayout.this.closeOfferwall();
            }
        });
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfferwallLayout.this.showSideMenu();
            }
        });
        if (hideIcon) {
            logoImage.setVisibility(View.INVISIBLE);
            titleLayout.setVisibility(View.INVISIBLE);
        }
        return topBar;
    }

    /**
     * Opens the side menu and pauses the banner timer while it is up. Dismissing the menu calls
     * showNextBanner, which flips at once and restarts the five-second cycle. The translucent flag
     * is true only when the dialog theme is the platform translucent fullscreen theme.
     */
    private void showSideMenu() {
        try {
            boolean translucent = themeId == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            sideMenuDialog = new SideMenuDialog(context, themeId, isLandscape(context, false), strings, translucent, this);
            sideMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    OfferwallLayout.this.showNextBanner();
                }
            });
            sideMenuDialog.show();
            cancelBannerAutoScroll();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the participation dialog for selectedCampaign after closing the progress dialog. Its
     * join button runs joinClickListener, and its second button opens the side menu.
     */
    private void showCampaignDialog() {
        dismissProgressDialog();
        try {
            participateDialog = new ParticipateDialog(context, themeId, selectedCampaign, strings, joinClickListener,
                    new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        OfferwallLayout.this.showSideMenu();
                    } catch (Exception ignored) {
                    }
                }
            });
            participateDialog.show();
            // The dismiss listener clears the field so the click handlers, which refuse to act
            // while this dialog is showing, accept taps again.
            participateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (OfferwallLayout.this.participateDialog != null) {
                        OfferwallLayout.this.participateDialog = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases everything the layout holds: progress dialog, pending banner flip and runnable,
     * visible participation and side-menu dialogs, the shown-key map, adapter resources, the
     * hidden WebView, and the bitmap and image caches. Exceptions stop the remaining steps
     * silently.
     */
    public void destroy() {
        try {
            dismissProgressDialog();
            cancelBannerAutoScroll();
            if (bannerRunnable != null) {
                bannerRunnable = null;
            }
            Dialog dialog = participateDialog;
            if (dialog != null && dialog.isShowing()) {
                participateDialog.dismiss();
                participateDialog = null;
            }
            Dialog menuDialog = sideMenuDialog;
            if (menuDialog != null && menuDialog.isShowing()) {
                sideMenuDialog.dismiss();
                sideMenuDialog = null;
            }
            HashMap<String, String> keys = shownKeys;
            if (keys != null && keys.size() > 0) {
                shownKeys.clear();
                shownKeys = null;
            }
            CampaignListAdapter adapter = campaignAdapter;
            if (adapter != null) {
                adapter.release();
            }
            WebView webView = this.hiddenWebView;
            if (webView != null) {
                webView.destroy();
                this.hiddenWebView = null;
            }
            BitmapLoader.clearCache();
            ImageLoader.clearMemory(context);
            TrackingUtils.release(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tells the manager the offerwall closed, then finishes the activity with no transition. With
     * no activity set, it rebuilds the views through applyConfiguration instead.
     */
    public void goBack() {
        try {
            AdPopcornManager manager = adPopcornManager;
            if (manager != null) {
                manager.notifyOfferWallClosed((String) null);
            }
            Activity activity = this.activity;
            if (activity != null) {
                activity.finish();
                this.activity.overridePendingTransition(0, 0);
                return;
            }
            applyConfiguration(new Configuration());
        } catch (Exception ignored) {
        }
    }

    /**
     * Pauses the progress tracking of an open web dialog; refreshOfferWall resumes it when the
     * host returns.
     */
    public void pauseDialogProgress() {
        try {
            Dialog dialog = webViewDialog;
            if (dialog != null && dialog.isShowing()) {
                webViewDialog.pauseProgress();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Resuming is a non-forced refresh: it runs the window checks, resumes any open web dialog or
     * reloads page one, and may show the agreement dialog.
     */
    public void resumeOfferWall() {
        refreshOfferWall(false);
    }

    /**
     * The bottom bar's children are found by fixed ids: 0 is the loading footer, hidden until
     * scrolling near the end reveals it, and 1 is its text, set to the load-more string.
     */
    private BottomBarLayout createBottomLayout(int height) {
        BottomBarLayout bottomLayout = new BottomBarLayout(appContext, height);
        loadingFooter = (LinearLayout) bottomLayout.findViewById(0);
        TextView loadMoreView = (TextView) bottomLayout.findViewById(1);
        loadingFooter.setVisibility(View.GONE);
        loadMoreView.setText(strings.loadMoreText);
        return bottomLayout;
    }

    /**
     * Records a banner impression for the current offer only when the flipper is on screen and the
     * key is not already recorded; the scroll listener calls this while the first item is visible
     * and more than one offer rotates.
     */
    private void addBannerImpression() {
        try {
            ArrayList<String> keys = this.impressionKeys;
            if (keys != null && !keys.contains(currentSpecialOffer.getCampaignKey()) && OfferwallUtils.isViewVisible(bannerFlipper)) {
                this.impressionKeys.add(currentSpecialOffer.getCampaignKey());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * All message dialogs share alertDialog, so each show method calls this first and a new
     * message replaces the old one instead of stacking.
     */
    final void dismissAlert() {
        Dialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
    }

    /**
     * Handles the webtoon join reply (type 32). A network error or an empty body shows an error
     * dialog. On success, video campaigns open the external browser with a query built from the
     * campaign; others open an in-app web dialog that reports completion once. For example, base B
     * with auth A, 10 seconds and threshold 30 gives
     * B?auth=A&minViewSec=10&scrollTH=30&sign=S&network=N, where S is the sign and N the network
     * type.
     */
    private void handleJoinWebtoonResult(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String message;
        if (response != null && response.isNetworkError()) {
            title = strings.errorTitle;
            message = strings.errorMessage;
        } else {
            if (response != null && response.getResult().length() > 0) {
                try {
                    AdLog.log(context, "ApLottemMemOfferWallLayout", "callbackJoinWebtoonCampaign result = " + response.getResult(), 3);
                    JSONObject object = new JSONObject(response.getResult());
                    boolean success = object.getBoolean("Result");
                    // Auth is read before Result is checked, so a reply without Auth throws and
                    // shows the error dialog even when Result is true.
                    userAuth = object.getString("Auth");
                    if (success) {
                        if (selectedCampaign.isVideoCampaign()) {
                            PreferenceStore.getInstance().markWebtoonViewed(context, selectedCampaign.getNewsId());
                            openWebBrowser(String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                    selectedCampaign.getBaseUrl(), userAuth, Integer.valueOf(selectedCampaign.getMinViewSeconds()),
                                    Integer.valueOf(selectedCampaign.getScrollThreshold()),
                                    NetworkUtil.createSign(selectedCampaign.getCampaignId(), userAuth), NetworkUtil.getNetworkType(context)));
                            return;
                        }
                        webViewDialog = new ApWebViewDialog(context, themeId, selectedCampaign, strings, new RewardCompleteListener() {
                            @Override
                            public void onRewardComplete() {
                                super.onRewardComplete();
                                // The completed mark on the campaign object guards against a
                                // second onRewardComplete sending another completion report for
                                // the same campaign.
                                if (!OfferwallLayout.this.selectedCampaign.isAlreadyCompleted()) {
                                    OfferwallLayout.this.completeWebtoonCampaign();
                                    PreferenceStore.getInstance().markWebtoonViewed(OfferwallLayout.this.context,
                                            OfferwallLayout.this.selectedCampaign.getNewsId());
                                    OfferwallLayout.this.selectedCampaign.markCompleted(true);
                                }
                            }
                        });
                        webViewDialog.show();
                        webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Refreshing on dismiss lets the row show the completed state set
                                // during the dialog.
                                if (OfferwallLayout.this.campaignAdapter != null) {
                                    OfferwallLayout.this.campaignAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        return;
                    }
                    showMessage(strings.errorTitle, strings.errorMessage, false);
                    return;
                } catch (JSONException e) {
                    showMessage(strings.errorTitle, strings.errorMessage, false);
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    showMessage(strings.errorTitle, strings.errorMessage, false);
                    e.printStackTrace();
                    return;
                }
            }
            title = strings.alertTitle;
            message = strings.networkErrorMessage;
        }
        showMessage(title, message, false);
    }

    /**
     * Handles request type 19. On success it shows the reward-complete dialog (1004), rebuilds the
     * list and asks the manager for pending rewards. On failure, code 2000 shows the
     * already-participated dialog (1005) and 2050 clears the participated flag, both followed by a
     * rebuild, while any other code shows the server's own ResultMsg.
     */
    private void handleRewardAppExecuteResult(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String message;
        // A network-error flag takes priority over the body; an empty body without that flag falls
        // to the notice-titled network message at the end.
        if (response != null && response.isNetworkError()) {
            title = strings.errorTitle;
            message = strings.errorMessage;
        } else {
            if (response != null && response.getResult().length() > 0) {
                try {
                    AdLog.log(context, "ApLottemMemOfferWallLayout", "callbackRewardAppExecute result = " + response.getResult(), 3);
                    JSONObject object = new JSONObject(response.getResult());
                    boolean success = object.getBoolean("Result");
                    int resultCode = object.getInt("ResultCode");
                    String resultMessage = object.getString("ResultMsg");
                    if (!success) {
                        if (resultCode == 2000) {
                            showResultDialogByCode(1005);
                        } else {
                            if (resultCode != 2050) {
                                showMessage(strings.failTitle, resultMessage, true);
                                return;
                            }
                            PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, false);
                        }
                        renderCampaigns(false);
                        return;
                    }
                    showResultDialogByCode(1004);
                    renderCampaigns(false);
                    AdPopcornManager manager = adPopcornManager;
                    if (manager != null) {
                        manager.loadPendingRewardsIfEnabled(false);
                        return;
                    }
                } catch (JSONException e) {
                    showMessage(strings.noticeTitle, strings.errorTitle, true);
                    e.printStackTrace();
                }
                return;
            }
            title = strings.noticeTitle;
            message = strings.networkErrorMessage;
        }
        showMessage(title, message, false);
    }

    /**
     * Handles the install completion reply (type 5, sent by completeInstallCampaign). Type 23
     * campaigns run silently: only the rewarded mark or the participated flag is updated, and no
     * dialog or rebuild follows, even on error. Other types mirror the execute handler, and also
     * mark the campaign rewarded on success and on code 2000.
     */
    private void handleRewardAppInstallResult(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String message;
        if (response != null && response.isNetworkError()) {
            // For type 23 a network error ends here without closing alerts or showing a message;
            // only the progress dialog was closed above.
            if (campaignType == 23) {
                return;
            }
            title = strings.errorTitle;
            message = strings.errorMessage;
        } else {
            if (response != null && response.getResult().length() > 0) {
                try {
                    AdLog.log(context, "ApLottemMemOfferWallLayout", "callbackRewardAppInstall result = " + response.getResult(), 3);
                    JSONObject object = new JSONObject(response.getResult());
                    boolean success = object.getBoolean("Result");
                    int resultCode = object.getInt("ResultCode");
                    String resultMessage = object.getString("ResultMsg");
                    if (success) {
                        if (campaignType != 23) {
                            showResultDialogByCode(1004);
                            PreferenceStore.getInstance().markRewarded(context, selectedCampaign.getCampaignKey());
                            renderCampaigns(false);
                            AdPopcornManager manager = adPopcornManager;
                            if (manager != null) {
                                manager.loadPendingRewardsIfEnabled(false);
                            }
                            return;
                        }
                        PreferenceStore.getInstance().markRewarded(context, selectedCampaign.getCampaignKey());
                        return;
                    }
                    if (campaignType != 23) {
                        if (resultCode == 2000) {
                            showResultDialogByCode(1005);
                            PreferenceStore.getInstance().markRewarded(context, selectedCampaign.getCampaignKey());
                        } else {
                            if (resultCode != 2050) {
                                showMessage(strings.failTitle, resultMessage, true);
                                return;
                            }
                            PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, false);
                        }
                        renderCampaigns(false);
                        return;
                    }
                    if (resultCode == 2000) {
                        PreferenceStore.getInstance().markRewarded(context, selectedCampaign.getCampaignKey());
                    } else if (resultCode == 2050) {
                        PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, false);
                    }
                    return;
                } catch (JSONException e) {
                    if (campaignType != 23) {
                        showMessage(strings.noticeTitle, strings.errorTitle, true);
                    }
                    e.printStackTrace();
                    return;
                }
            }
            if (campaignType == 23) {
                return;
            }
            title = strings.noticeTitle;
            message = strings.networkErrorMessage;
        }
        showMessage(title, message, false);
    }

    /**
     * Handles the video detail reply (type 11). When Result is true and the body parses, the
     * progress dialog closes and the video activity starts with the parsed fields. Any other
     * outcome shows showErrorDialog, whose retry button sends the request again with a progress
     * dialog; a network error uses the load-error wording.
     */
    private void handleVideoAdDetailResult(ApiResponse response) {
        if (response != null && response.isNetworkError()) {
            showErrorDialog(true);
            return;
        } else if (response != null && response.getResult().length() > 0) {
            try {
                AdLog.log(context, "ApLottemMemOfferWallLayout", "callbackVideoAdDetailInfoRequest result = " + response.getResult(), 3);
                if (new JSONObject(response.getResult()).getBoolean("Result")) {
                    VideoAd videoAd = VideoAdDetailParser.parse(response.getResult());
                    if (videoAd != null) {
                        dismissProgressDialog();
                        startVideoAdActivity(selectedCampaign.getCampaignKey(), userAuth, videoAd.getAverageRating(),
                                videoAd.getLandscapeImageUrl(), videoAd.getClickAction(), videoAd.getDescription(),
                                videoAd.getIconImageUrl(), videoAd.getName(), videoAd.getDownloadCount(), videoAd.getRedirectUrl(),
                                videoAd.getVideoUrl(), videoAd.getAdType(), videoAd.isAutoRedirect(), selectedCampaign.getRewardName(),
                                videoAd.getSkipSeconds(), videoAd.getImpressionUrl(), videoAd.getMoreClickUrl(),
                                selectedCampaign.getCampaignCondition());
                        return;
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        showErrorDialog(false);
    }

    /**
     * Handles the join reply (type 1). It stores the redirect, hide-browser and participation-id
     * fields, then routes a success in this order: pending install, type 10 app launch, types 16,
     * 26 and 27 video detail, type 51 in-app web dialog, and otherwise the default redirect. The
     * progress dialog stays up on routes that send a follow-up request, and closes on the others.
     */
    private void handleJoinCampaignResult(ApiResponse response) {
        String title;
        String message;
        if (response != null && response.isNetworkError()) {
            dismissProgressDialog();
            title = strings.errorTitle;
            message = strings.errorMessage;
        } else {
            if (response != null && response.getResult().length() > 0) {
                try {
                    AdLog.log(context, "ApLottemMemOfferWallLayout", "callbackJoinCampaign result = " + response.getResult(), 3);
                    JSONObject object = new JSONObject(response.getResult());
                    boolean success = object.getBoolean("Result");
                    String resultMessage = object.getString("ResultMsg");
                    int resultCode = object.getInt("ResultCode");
                    // A missing or null RedirectURL becomes an empty string, so later Uri.parse
                    // and notifyParticipated calls get "" rather than null.
                    redirectUrl = object.has("RedirectURL") && !object.isNull("RedirectURL") ? object.getString("RedirectURL") : "";
                    if (object.has("HideBrowser") && !object.isNull("HideBrowser")) {
                        hideBrowser = object.getBoolean("HideBrowser");
                    } else {
                        hideBrowser = false;
                    }
                    if (object.has("ParticipatedTid") && !object.isNull("ParticipatedTid")) {
                        participatedTid = "" + object.getLong("ParticipatedTid");
                    }
                    if (!success) {
                        dismissProgressDialog();
                        // Codes 999 and 1000 swap the server text for the local join-limit
                        // message; every other failure code shows ResultMsg as sent.
                        if (resultCode != 999 && resultCode != 1000) {
                            showMessage(strings.failTitle, resultMessage, true);
                            return;
                        }
                        showMessage(strings.failTitle, strings.joinLimitMessage, true);
                        return;
                    }
                    AdLog.log(context, "ApLottemMemOfferWallLayout",
                            "callbackJoinCampaign success, useHiddenBrowser = " + hideBrowser + ", redirectURL = " + redirectUrl, 3);
                    userAuth = object.getString("Auth");
                    // pendingJoin comes from a status-125 package check on types 7 or 23; the join
                    // then turns into an install completion, and the flag is cleared so the next
                    // join takes the normal route.
                    if (pendingJoin) {
                        completeInstallCampaign(selectedCampaign.getPackageName());
                        pendingJoin = false;
                        return;
                    }
                    int type = campaignType;
                    if (type == 10) {
                        dismissProgressDialog();
                        // For type 10 the redirect value is used as a package name to launch; if
                        // no launch intent exists, launchInstalledApp returns false and nothing
                        // else happens.
                        launchInstalledApp(redirectUrl);
                        return;
                    }
                    if (type == 16 || type == 26 || type == 27) {
                        requestVideoAdDetail(false);
                        return;
                    }
                    if (type == 51) {
                        dismissProgressDialog();
                        selectedCampaign.setRedirect(redirectUrl);
                        webViewDialog = new ApWebViewDialog(context, themeId, selectedCampaign, strings, new RewardCompleteListener() {
                            @Override
                            public void onRewardComplete() {
                                super.onRewardComplete();
                                // The in-app dialog's completion sends the web-view completion
                                // report with the join token, marks the campaign rewarded and
                                // rebuilds the list.
                                OfferwallLayout.this.completeWebViewCampaign(OfferwallLayout.this.userAuth);
                                PreferenceStore.getInstance().markRewarded(OfferwallLayout.this.context,
                                        OfferwallLayout.this.selectedCampaign.getCampaignKey());
                                OfferwallLayout.this.renderCampaigns(false);
                                if (OfferwallLayout.this.adPopcornManager != null) {
                                    OfferwallLayout.this.adPopcornManager.loadPendingRewardsIfEnabled(false);
                                }
                            }
                        });
                        webViewDialog.show();
                        webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (OfferwallLayout.this.campaignAdapter != null) {
                                    OfferwallLayout.this.campaignAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        return;
                    }
                    dismissProgressDialog();
                    // Type 48 is marked completed at once, and each of its pixel URLs is fired as
                    // request type 14 with a listener that ignores the reply.
                    if (selectedCampaign.getType() == 48) {
                        selectedCampaign.markCompleted(true);
                        try {
                            for (String pixelUrl : selectedCampaign.getPixelUrls()) {
                                networkController.requestWithString(14, pixelUrl, "", new ApNetworkController.NetResponseListener() {
                                    @Override
                                    public void onNetResponseListener(int requestType, ApiResponse result) {
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // A campaign that asks for its own redirect overrides the URL the server
                    // returned.
                    if (selectedCampaign.shouldUseRedirect()) {
                        redirectUrl = selectedCampaign.getRedirect();
                    }
                    // With PASS_PARTICIPATE_EVENT on, the redirect, key and participation id go to
                    // the host through the manager and nothing is opened here.
                    if (StyleConfig.getInstance().getBoolean("PASS_PARTICIPATE_EVENT")) {
                        adPopcornManager.notifyParticipated(redirectUrl, campaignKey, participatedTid, null);
                        return;
                    }
                    // HideBrowser sends the redirect to the invisible WebView, so it is followed
                    // without showing a page.
                    if (hideBrowser) {
                        openWebViewBrowser(redirectUrl);
                        return;
                    }
                    // Default route: an ACTION_VIEW intent for the redirect; if no activity can
                    // handle it, the browser-error message is shown instead.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(redirectUrl));
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        showMessage(strings.failTitle, strings.browserErrorMessage, true);
                        e.printStackTrace();
                    }
                    return;
                } catch (JSONException e) {
                    dismissProgressDialog();
                    showMessage(strings.errorTitle, strings.errorMessage, false);
                    e.printStackTrace();
                    return;
                }
            }
            dismissProgressDialog();
            title = strings.alertTitle;
            message = strings.networkErrorMessage;
        }
        showMessage(title, message, false);
    }

    /**
     * Maps internal result codes to dialogs. Codes 1000, 1001, 1002, 1004 and 1005 show a
     * one-button message, and for 1004 the OK button also reloads the list. Codes 1003 and 1012
     * reopen the participation dialog. Code 1013 offers to launch the installed app and then
     * report the install. Any other code only closes the alert and progress dialogs.
     */
    private void showResultDialogByCode(final int code) {
        try {
            dismissAlert();
            dismissProgressDialog();
            StringResources2 res = strings;
            String title = res.alertTitle;
            String message = "";
            if (code == 1000) {
                message = res.joinedMessage;
            } else if (code == 1001) {
                message = res.joinPendingMessage;
            } else if (code == 1002) {
                message = res.installRequiredMessage;
            } else if (code == 1004) {
                message = res.rewardCompleteMessage;
            } else if (code == 1003) {
                message = res.executeRequiredMessage;
            } else if (code == 1005) {
                message = res.alreadyParticipatedMessage;
            } else if (code == 1012) {
                message = res.installCheckMessage;
            } else if (code == 1013) {
                message = res.launchAppMessage;
            }
            if (code == 1000 || code == 1001 || code == 1002 || code == 1004 || code == 1005) {
                String confirm = res.confirmText;
                try {
                    alertDialog = new DialogFactory.CampaignDialog(context, themeId, title, message, -1, confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // After a reward, OK requests page pageIndex through the normal
                                // list flow (type 6) so reward states refresh; without network it
                                // shows a message that does not close the offerwall.
                                if (code == 1004) {
                                    if (NetworkUtil.isNetworkAvailable(OfferwallLayout.this.context)) {
                                        OfferwallLayout.this.showProgressDialog(OfferwallLayout.this.strings.loadingText, false);
                                        OfferwallLayout.this.networkController.requestOfferwall(OfferwallLayout.this.pageIndex,
                                                OfferwallLayout.this);
                                    } else {
                                        OfferwallLayout.this.showConfirmMessage(OfferwallLayout.this.strings.networkErrorMessage,
                                                OfferwallLayout.this.strings.confirmText, false);
                                    }
                                }
                                if (OfferwallLayout.this.campaignAdapter != null) {
                                    OfferwallLayout.this.campaignAdapter.notifyDataSetChanged();
                                }
                                OfferwallLayout.this.dismissAlert();
                            } catch (Exception ignored) {
                            }
                        }
                    }, isLandscape(context, false), false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (code == 1003 || code == 1012) {
                try {
                    showCampaignDialog();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (code == 1013) {
                try {
                    String cancel = res.cancelText;
                    String launch = res.launchText;
                    alertDialog = new DialogFactory.CampaignDialog(context, themeId, title, message, -1, cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OfferwallLayout.this.dismissAlert();
                        }
                    }, launch, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The install is reported only when launching the app succeeded;
                                // if the package has no launch intent, nothing is sent.
                                if (OfferwallLayout.this.launchInstalledApp(OfferwallLayout.this.selectedCampaign.getPackageName())) {
                                    OfferwallLayout.this.completeInstallCampaign(OfferwallLayout.this.selectedCampaign.getPackageName());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OfferwallLayout.this.dismissAlert();
                        }
                    }, isLandscape(context, false));
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows a redirect inside an invisible, JavaScript-enabled WebView that is created once and
     * kept as a child of this layout. Store links are rewritten and handed to an external viewer,
     * and every other URL is loaded in place, so redirect chains run without any visible page.
     */
    private void openWebViewBrowser(String url) {
        try {
            if (hiddenWebView == null) {
                hiddenWebView = new WebView(appContext);
                hiddenWebView.getSettings().setJavaScriptEnabled(true);
                hiddenWebView.setWebChromeClient(new WebChromeClient());
                addView(hiddenWebView);
                hiddenWebView.setVisibility(View.INVISIBLE);
                hiddenWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
                        try {
                            AdLog.log(OfferwallLayout.this.context, "ApLottemMemOfferWallLayout", "shouldOverrideUrlLoading = " + loadingUrl, 3);
                            // Play Store links are rewritten to market:// so the store app opens them
                            if (loadingUrl != null && loadingUrl.startsWith("http://play.google.com/store/apps/")) {
                                loadingUrl = loadingUrl.replace("http://play.google.com/store/apps/", "market://");
                            } else if (loadingUrl != null && loadingUrl.startsWith("https://play.google.com/store/apps/")) {
                                loadingUrl = loadingUrl.replace("https://play.google.com/store/apps/", "market://");
                            }
                            // Market URLs go to openWebBrowser and the method returns false; all
                            // other URLs are loaded explicitly and true is returned, so the
                            // WebView does not also load them on its own.
                            if (loadingUrl != null && loadingUrl.contains("market://")) {
                                OfferwallLayout.this.openWebBrowser(loadingUrl);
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
            AdLog.log(context, "ApLottemMemOfferWallLayout", "openWebViewBrowser = " + url, 3);
            hiddenWebView.loadUrl(url);
        } catch (Exception ignored) {
        }
    }

    /**
     * Advances the banner one page and reschedules itself. With three offers and flipIndex at 2,
     * the index becomes 3, wraps to 0, and offer 0 becomes current. With one offer or none,
     * nothing flips and nothing is rescheduled, so the rotation stops, although the index still
     * grows.
     */
    private void showNextBanner() {
        try {
            flipIndex++;
            ArrayList<Campaign> offers = specialOffers;
            if (offers != null && offers.size() > 1) {
                if (flipIndex >= specialOffers.size()) {
                    flipIndex = 0;
                }
                currentSpecialOffer = specialOffers.get(flipIndex);
                if (currentSpecialOffer != null) {
                    bannerFlipper.showNext();
                    startBannerAutoScroll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the news join reply (type 29) the same way the webtoon handler does, but uses the
     * news viewed mark and the news completion report. NewsParticipatedTid is read only so that a
     * reply without it throws and shows the error dialog.
     */
    private void handleJoinNewsResult(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String message;
        if (response != null && response.isNetworkError()) {
            title = strings.errorTitle;
            message = strings.errorMessage;
        } else {
            if (response != null && response.getResult().length() > 0) {
                try {
                    AdLog.log(context, "ApLottemMemOfferWallLayout", "callbackJoinNewsCampaign result = " + response.getResult(), 3);
                    JSONObject object = new JSONObject(response.getResult());
                    boolean success = object.getBoolean("Result");
                    // The value is discarded, but getString still throws when the key is missing,
                    // so the key must be present for a success to be handled.
                    object.getString("NewsParticipatedTid");
                    userAuth = object.getString("Auth");
                    if (success) {
                        if (selectedCampaign.isVideoCampaign()) {
                            PreferenceStore.getInstance().markNewsViewed(context, selectedCampaign.getNewsId());
                            openWebBrowser(String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                    selectedCampaign.getBaseUrl(), userAuth, Integer.valueOf(selectedCampaign.getMinViewSeconds()),
                                    Integer.valueOf(selectedCampaign.getScrollThreshold()),
                                    NetworkUtil.createSign(selectedCampaign.getCampaignId(), userAuth), NetworkUtil.getNetworkType(context)));
                            return;
                        }
                        webViewDialog = new ApWebViewDialog(context, themeId, selectedCampaign, strings, new RewardCompleteListener() {
                            @Override
                            public void onRewardComplete() {
                                super.onRewardComplete();
                                if (!OfferwallLayout.this.selectedCampaign.isAlreadyCompleted()) {
                                    OfferwallLayout.this.completeNewsCampaign();
                                    PreferenceStore.getInstance().markNewsViewed(OfferwallLayout.this.context,
                                            OfferwallLayout.this.selectedCampaign.getNewsId());
                                    OfferwallLayout.this.selectedCampaign.markCompleted(true);
                                }
                            }
                        });
                        webViewDialog.show();
                        webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (OfferwallLayout.this.campaignAdapter != null) {
                                    OfferwallLayout.this.campaignAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        return;
                    }
                    showMessage(strings.errorTitle, strings.errorMessage, false);
                    return;
                } catch (JSONException e) {
                    showMessage(strings.errorTitle, strings.errorMessage, false);
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    showMessage(strings.errorTitle, strings.errorMessage, false);
                    e.printStackTrace();
                    return;
                }
            }
            title = strings.alertTitle;
            message = strings.networkErrorMessage;
        }
        showMessage(title, message, false);
    }

    /**
     * Opens any URL with an ACTION_VIEW intent on the layout's context. Failures, such as no
     * handler, are swallowed, so the caller gets no sign that nothing opened.
     */
    private void openWebBrowser(String url) {
        try {
            AdLog.log(context, "ApLottemMemOfferWallLayout", "openWebBrowser = " + url, 3);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles package-check replies: type 3 from a list click and type 4 from a type-48 click. On
     * success, type 6 with status 0 shows the install-required dialog, and statuses 50 and 125
     * either join (type 4) or show the participation dialog (type 3). For types 7 and 23, status
     * 50 launches or reports the install and status 125 joins with pendingJoin set. On failure,
     * type 4 joins directly and type 3 shows the participation dialog for statuses 0, 50 and 125.
     */
    private void handleEngagementResult(int requestType, ApiResponse response) {
        try {
            if (response != null && response.isSuccess()) {
                int type = campaignType;
                if (type != 6) {
                    if (type != 7 && type != 23) {
                        return;
                    }
                    int status = campaignStatus;
                    if (status == 0) {
                        dismissProgressDialog();
                        showResultDialogByCode(1002);
                        return;
                    }
                    if (status == 50) {
                        // Type 23 asks the user to launch the app first (dialog 1013), while type
                        // 7 reports the install at once.
                        if (type == 23) {
                            dismissProgressDialog();
                            showResultDialogByCode(1013);
                            return;
                        }
                        completeInstallCampaign(selectedCampaign.getPackageName());
                        return;
                    }
                    if (status != 125) {
                        return;
                    }
                    // Set before the join is sent so that handleJoinCampaignResult finishes with
                    // completeInstallCampaign instead of a redirect.
                    pendingJoin = true;
                    adPopcornManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("auth", userAuth);
                        object.put("network", NetworkUtil.getNetworkType(context));
                        object.put("channel_code", channelCode);
                        networkController.requestWithJsonObject(1, joinCampaignUrl, object, this);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                dismissProgressDialog();
                int status = campaignStatus;
                if (status == 0) {
                    showResultDialogByCode(1002);
                    return;
                }
                if (status != 50 && status != 125) {
                    return;
                }
                // With type 6 and status 50 or 125, a type-4 check goes straight to the join
                // request; a type-3 check drops through to the participation dialog at the end.
                if (requestType == 4) {
                    adPopcornManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("auth", userAuth);
                        object.put("network", NetworkUtil.getNetworkType(context));
                        object.put("channel_code", channelCode);
                        networkController.requestWithJsonObject(1, joinCampaignUrl, object, this);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            } else {
                // A failed type-4 check still sends the join request, keeping the progress dialog
                // up for the join reply.
                if (requestType == 4) {
                    adPopcornManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("auth", userAuth);
                        object.put("network", NetworkUtil.getNetworkType(context));
                        object.put("channel_code", channelCode);
                        networkController.requestWithJsonObject(1, joinCampaignUrl, object, this);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                dismissProgressDialog();
                int type = campaignType;
                if (type == 6) {
                    int status = campaignStatus;
                    if (status != 0 && status != 50 && status != 125) {
                        return;
                    }
                } else {
                    if (type != 7 && type != 23) {
                        return;
                    }
                    int status = campaignStatus;
                    // For types 7 and 23, statuses 50 and 125 go through dialog code 1003, which
                    // opens the same participation dialog; status 0 reaches showCampaignDialog
                    // directly.
                    if (status != 0) {
                        if (status != 50 && status != 125) {
                            return;
                        }
                        showResultDialogByCode(1003);
                        return;
                    }
                }
            }
            showCampaignDialog();
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    /**
     * Reports an install (request type 5) with a sign built from the campaign key and userAuth. It
     * also sends the installer package name, which is null when the lookup fails or the system
     * does not know it.
     */
    private void completeInstallCampaign(String packageName) {
        String auth = userAuth;
        String key = campaignKey;
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(packageName);
        } catch (Exception ignored) {
        }
        try {
            AdLog.log(context, "ApLottemMemOfferWallLayout", "completeInstallCampaign installer = " + installer, 3);
            JSONObject object = new JSONObject();
            object.put("auth", userAuth);
            object.put("network", NetworkUtil.getNetworkType(context));
            object.put("sign", NetworkUtil.createSign(key, auth));
            // org.json's put removes a key when given a null value, so the installer field is
            // simply absent when the installer is unknown.
            object.put("installer", installer);
            networkController.requestWithJsonObject(5, completeInstallUrl, object, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error dialog for the video detail step: confirm only closes it, and retry calls
     * requestVideoAdDetail(true), which shows a progress dialog and sends the request again. The
     * networkError flag picks the load-error text over the generic one.
     */
    private void showErrorDialog(boolean networkError) {
        try {
            dismissProgressDialog();
            dismissAlert();
            StringResources2 res = strings;
            String title = res.noticeTitle;
            String confirm = res.confirmText;
            String retry = res.retryText;
            String message = networkError ? res.loadErrorMessage : res.errorMessage;
            alertDialog = new DialogFactory.CampaignDialog(context, themeId, title, message, -1, confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfferwallLayout.this.dismissAlert();
                }
            }, retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfferwallLayout.this.requestVideoAdDetail(true);
                    OfferwallLayout.this.dismissAlert();
                }
            }, isLandscape(context, false));
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-ad dialog: confirm closes the offerwall, and the second button opens the stored no-ad
     * landing URL, falling back to the built-in FAQ address when the stored value is missing or
     * empty. The retry flag swaps in the retry wording above the shared second line.
     */
    private void showNoAdDialog(boolean retry) {
        try {
            dismissProgressDialog();
            dismissAlert();
            String title = strings.noticeTitle;
            String defaultMessage = strings.noAdMessage + "\n" + strings.noAdSubMessage;
            String confirm = strings.confirmText;
            String faq = strings.faqText;
            String message = retry ? strings.noAdRetryMessage + "\n" + strings.noAdSubMessage : defaultMessage;
            alertDialog = new DialogFactory.CampaignDialog(context, themeId, title, message, -1, confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfferwallLayout.this.dismissAlert();
                    OfferwallLayout.this.closeOfferwall();
                }
            }, faq, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfferwallLayout.this.dismissAlert();
                    String link = PreferenceStore.getInstance().getString(OfferwallLayout.this.context, "adpopcorn_sdk_flag",
                            "no_ad_landingurl", "https://faq.offerwall.example/faq");
                    String url = link != null && link.length() > 0 ? link : "https://faq.offerwall.example/faq";
                    OfferwallLayout.this.openWebBrowser(url);
                }
            }, isLandscape(context, false));
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the visible lists from campaigns for the current tab and layout type. A campaign
     * passes when its key is new and not stored as completed, and when the current tab matches it.
     * Passing campaigns go into displayCampaigns, with pinned and highlighted ones also feeding
     * specialOffers and the banner. Finally the landscape header campaigns are picked and the
     * banner flipper is refilled with one image per special offer.
     */
    private void clearCampaignLists() {
        try {
            if (currentSpecialOffer != null) {
                currentSpecialOffer = null;
            }
            if (pinnedCampaign != null) {
                pinnedCampaign = null;
            }
            ArrayList<Campaign> offers = specialOffers;
            if (offers != null) {
                offers.clear();
            }
            if (displayCampaigns.size() != 0) {
                displayCampaigns.clear();
            }
            if (secondaryCampaigns.size() != 0) {
                secondaryCampaigns.clear();
            }
            if (cpmCampaigns.size() != 0) {
                cpmCampaigns.clear();
            }
            HashMap<String, String> keys = shownKeys;
            if (keys != null) {
                keys.clear();
            }
            boolean disableSpecialOffer = StyleConfig.getInstance().getBoolean("DISABLE_SPECIAL_OFFER");
            int subType = tabSubType;
            // Sub-types 2 and 3, set by selectTab for tab types 10 and 11, always turn the banner
            // off, whatever the style flag says.
            if (subType == 2 || subType == 3) {
                disableSpecialOffer = true;
            }
            for (int i = 0; i < campaigns.size(); i++) {
                Campaign campaign = campaigns.get(i);
                // isNewCampaign records each key as it passes, so a key repeated later in
                // campaigns is skipped for the rest of this rebuild.
                if (isNewCampaign(campaign.getCampaignKey())
                        && !PreferenceStore.getInstance().isCampaignCompleted(context, campaign.getCampaignKey())) {
                    int tabType = currentTabType;
                    boolean showCampaign;
                    // Tab type 8 keeps only campaigns that no other specific tab (neither 8 nor 0)
                    // would match; for example, a campaign matched by a type-9 tab appears under
                    // that tab but not under tab 8.
                    if (tabType == 8) {
                        // the "all" tab leaves out campaigns that another tab already shows
                        showCampaign = true;
                        for (int tab = 0; tab < tabInfo.getTabCount(); tab++) {
                            if (tabInfo.getTabType(tab) != 8 && tabInfo.getTabType(tab) != 0
                                    && OfferwallUtils.isTabMatch(tabInfo.getTabType(tab), campaign.getType())) {
                                showCampaign = false;
                            }
                        }
                    } else {
                        showCampaign = OfferwallUtils.isTabMatch(tabType, campaign.getType());
                    }
                    // Types 43 and 48 are also collected in cpmCampaigns and then continue through
                    // the normal placement below.
                    if (showCampaign && (campaign.getType() == 43 || campaign.getType() == 48)) {
                        cpmCampaigns.add(campaign);
                    } else if (showCampaign && campaign.getType() == 46) {
                        // News (46) and webtoon (53) campaigns whose article was already rewarded
                        // stay out of view, but still reach the reward sum at the end of the loop.
                        if (PreferenceStore.getInstance().isNewsRewarded(context, campaign.getNewsId())) {
                            showCampaign = false;
                        }
                    } else if (showCampaign && campaign.getType() == 53
                            && PreferenceStore.getInstance().isWebtoonRewarded(context, campaign.getNewsId())) {
                        showCampaign = false;
                    }
                    int type = offerwallType;
                    if (type == 2) {
                        // Type 2 accepts only visible campaigns with a non-empty detail URL, and
                        // never fills the banner lists.
                        if (campaign.isHidden() || campaign.getDetailUrl() == null || campaign.getDetailUrl().length() <= 0) {
                            continue;
                        }
                        if (showCampaign) {
                            displayCampaigns.add(campaign);
                        }
                    } else if (type == 3) {
                        if (showCampaign && !campaign.isHidden()) {
                            // A pinned campaign goes to the front of both lists and becomes the
                            // banner. For example, [A highlighted, B, C pinned] gives display [C,
                            // A, B], specialOffers [C, A] and current C; A was current until C
                            // arrived.
                            if (campaign.isPinned()) {
                                pinnedCampaign = campaign;
                                displayCampaigns.add(0, campaign);
                                if (!disableSpecialOffer) {
                                    specialOffers.add(0, campaign);
                                    currentSpecialOffer = campaign;
                                }
                            } else if (!disableSpecialOffer && campaign.isHighlighted()) {
                                specialOffers.add(campaign);
                                ArrayList<Campaign> highlighted = specialOffers;
                                // The first highlighted campaign, when nothing is pinned, becomes
                                // the current banner and moves to the front of the list; later
                                // ones join the banner rotation and are appended at the end.
                                if (highlighted != null && highlighted.size() <= 1 && pinnedCampaign == null) {
                                    currentSpecialOffer = campaign;
                                    displayCampaigns.add(0, campaign);
                                } else {
                                    displayCampaigns.add(campaign);
                                }
                            } else {
                                displayCampaigns.add(campaign);
                            }
                        }
                        if (campaign.isHidden()) {
                            continue;
                        }
                    } else {
                        if (showCampaign) {
                            int currentSubType = tabSubType;
                            if (currentSubType != 2 && currentSubType != 3) {
                                if (!campaign.isHidden()) {
                                    if (campaign.isPinned()) {
                                        pinnedCampaign = campaign;
                                        displayCampaigns.add(0, campaign);
                                        if (!disableSpecialOffer) {
                                            specialOffers.add(0, campaign);
                                            currentSpecialOffer = campaign;
                                        }
                                    } else if (!disableSpecialOffer && campaign.isHighlighted()) {
                                        specialOffers.add(campaign);
                                        ArrayList<Campaign> highlighted = specialOffers;
                                        if (highlighted != null && highlighted.size() <= 1 && pinnedCampaign == null) {
                                            currentSpecialOffer = campaign;
                                            displayCampaigns.add(0, campaign);
                                        } else {
                                            displayCampaigns.add(campaign);
                                        }
                                    } else {
                                        displayCampaigns.add(campaign);
                                    }
                                }
                            } else if (!campaign.isHidden() && campaign.getDetailUrl() != null && campaign.getDetailUrl().length() > 0) {
                                displayCampaigns.add(campaign);
                            }
                        }
                        try {
                            APOfferwallTabInfo info = tabInfo;
                            // With more than one tab, campaigns matching tab types 9, 10 or 11
                            // that are hidden or lack a detail URL skip the reward sum; an
                            // exception during this check skips it too.
                            if (info != null && info.getTabCount() > 1
                                    && (OfferwallUtils.isTabMatch(9, campaign.getType()) || OfferwallUtils.isTabMatch(10, campaign.getType())
                                    || OfferwallUtils.isTabMatch(11, campaign.getType()))
                                    && (campaign.isHidden() || campaign.getDetailUrl() == null || campaign.getDetailUrl().length() <= 0)) {
                                continue;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        // Adds the reward of every campaign that reaches this point, whether or
                        // not it was placed in a list.
                        totalReward = totalReward + campaign.getRewardAmount();
                    } catch (Exception ignored) {
                    }
                }
            }
            // In landscape, when a banner exists, the first two display campaigns move into
            // headerCampaigns beside the banner; with only one available, only that one moves.
            if (isLandscape(context, false)) {
                ArrayList<Campaign> header = headerCampaigns;
                if (header != null) {
                    header.clear();
                }
                if (currentSpecialOffer != null) {
                    ArrayList<Campaign> shown = displayCampaigns;
                    if (shown != null && shown.size() > 0) {
                        headerCampaigns.add(displayCampaigns.get(0));
                        displayCampaigns.remove(0);
                    }
                    ArrayList<Campaign> remaining = displayCampaigns;
                    if (remaining != null && remaining.size() > 0) {
                        headerCampaigns.add(displayCampaigns.get(0));
                        displayCampaigns.remove(0);
                    }
                    specialOfferHeader.setCampaigns(headerCampaigns, customViewMode);
                }
            }
            // The flipper is cleared and refilled on every rebuild, and flipIndex returns to 0, so
            // child order always matches the new specialOffers order.
            if (specialOffers != null) {
                flipIndex = 0;
                ViewGroup flipper = bannerFlipper;
                if (flipper != null) {
                    flipper.removeAllViews();
                }
                // Portrait banners get rounded top corners of SPECIAL_OFFER_TOP_ROUND_DP;
                // landscape banners are square.
                int cornerRadius = !isLandscape(context, false) ? StyleConfig.getInstance().getInt("SPECIAL_OFFER_TOP_ROUND_DP") : 0;
                for (int i = 0; i < specialOffers.size(); i++) {
                    AppIconView bannerImage = new AppIconView(context, DisplayUtil.dpToPx(context, cornerRadius));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                    bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    bannerImage.setLayoutParams(params);
                    bannerFlipper.addView(bannerImage);
                    ImageLoader.loadImage(context, specialOffers.get(i).getImageUrl(), bannerImage, 0, 0, null);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles the CPM join reply (type 27). When Result is true it builds a landing URL, opens it
     * externally and fires every pixel URL. Integration type 16 appends a URL-encoded custom tid,
     * and type 40 first sends a one-time completion report with the reply's Auth.
     * CPMParticipatedTid is read before Result, so a reply without it shows the error dialog.
     */
    private void handleCpmResult(ApiResponse response) {
        dismissProgressDialog();
        String title;
        String message;
        if (response != null && response.isNetworkError()) {
            title = strings.errorTitle;
            message = strings.errorMessage;
        } else {
            if (response != null && response.getResult().length() > 0) {
                String landingUrl;
                try {
                    AdLog.log(context, "ApLottemMemOfferWallLayout", "callbackJoinCPMCampaign result = " + response.getResult(), 3);
                    JSONObject object = new JSONObject(response.getResult());
                    boolean success = object.getBoolean("Result");
                    String cpmParticipatedTid = object.getString("CPMParticipatedTid");
                    if (!success) {
                        showMessage(strings.errorTitle, strings.errorMessage, false);
                        return;
                    }
                    if (selectedCampaign.getIntegrationType() != 16) {
                        if (selectedCampaign.getIntegrationType() == 40) {
                            if (!selectedCampaign.isAlreadyCompleted()) {
                                completeCpm(object.getString("Auth"));
                                selectedCampaign.markCompleted(true);
                            } else {
                                AdLog.log(context, "ApLottemMemOfferWallLayout", "callbackJoinCPMCampaign already completed", 3);
                            }
                        }
                        landingUrl = selectedCampaign.getBaseUrl();
                    } else {
                        // The tid is wrapped in JSON and URL-encoded. For example, tid 123 becomes
                        // {"tid":"123"} and then %7B%22tid%22%3A%22123%22%7D, giving
                        // base&custom=%7B%22tid%22%3A%22123%22%7D; if encoding throws, the raw
                        // JSON text is appended instead.
                        JSONObject custom = new JSONObject();
                        custom.put("tid", cpmParticipatedTid);
                        String customValue = custom.toString();
                        try {
                            customValue = URLEncoder.encode(custom.toString(), "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        landingUrl = selectedCampaign.getBaseUrl() + "&custom=" + customValue;
                    }
                    openWebBrowser(landingUrl);
                } catch (JSONException e) {
                    showMessage(strings.errorTitle, strings.errorMessage, false);
                    e.printStackTrace();
                    return;
                }
                // Pixel URLs fire after the landing page opens, each as request type 14 with a
                // listener that ignores the reply.
                try {
                    for (String pixelUrl : selectedCampaign.getPixelUrls()) {
                        networkController.requestWithString(14, pixelUrl, "", new ApNetworkController.NetResponseListener() {
                            @Override
                            public void onNetResponseListener(int requestType, ApiResponse result) {
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            title = strings.alertTitle;
            message = strings.networkErrorMessage;
        }
        showMessage(title, message, false);
    }

    /**
     * Resets the reward sum and rebuilds the lists, then attaches the adapter on page one and
     * refreshes it. An empty campaigns list shows the no-ad dialog, with retry choosing its
     * wording. An empty main tab (tab type 0 for type 3, or 8 otherwise) shows the dialog too,
     * while other empty tabs only show the centre message.
     */
    private void renderCampaigns(boolean retry) {
        try {
            totalReward = 0L;
            dismissProgressDialog();
            List<Campaign> list = campaigns;
            if (list != null && list.size() != 0) {
                showCenterMessage("", false);
                AdRequestParams config = sdkConfig;
                // When the config asks for a signature check, it runs on every render before the
                // lists are rebuilt.
                if (config != null && config.needsSignCheck()) {
                    AdLog.log(context, "ApLottemMemOfferWallLayout", "sign1 : true", 3);
                    SignatureChecker.verify(context);
                }
                clearCampaignLists();
                int type = offerwallType;
                if (type == 3 && currentTabType == 0 || type != 3 && currentTabType == 8) {
                    ArrayList<Campaign> shown = displayCampaigns;
                    if (shown == null || shown.size() == 0) {
                        // In landscape the list may be empty only because its entries moved into
                        // the header, so the no-ad dialog appears only when the header is empty as
                        // well.
                        if (!isLandscape(context, false)) {
                            showNoAdDialog(false);
                            showCenterMessage(strings.noAdMessage, true);
                            return;
                        }
                        ArrayList<Campaign> header = headerCampaigns;
                        if (header == null || header.size() == 0) {
                            showNoAdDialog(false);
                            showCenterMessage(strings.noAdMessage, true);
                            return;
                        }
                    }
                } else {
                    ArrayList<Campaign> shown = displayCampaigns;
                    if (shown == null || shown.size() == 0) {
                        showCenterMessage(strings.noAdMessage, true);
                    }
                }
                // Every type except 2 restarts the banner timer and shows the offer layout only
                // while a current special offer exists.
                if (offerwallType != 2) {
                    startBannerAutoScroll();
                    View offerLayout = specialOfferLayout;
                    if (currentSpecialOffer != null && offerLayout != null) {
                        offerLayout.setVisibility(View.VISIBLE);
                    } else if (offerLayout != null) {
                        offerLayout.setVisibility(View.GONE);
                    }
                }
                if (isLandscape(context, false)) {
                    // The adapter is attached only on page one; later pages add to the same lists
                    // and rely on notifyDataSetChanged.
                    if (pageIndex == 1) {
                        gridView.setAdapter(campaignAdapter);
                    }
                } else if (pageIndex == 1) {
                    listView.setAdapter(campaignAdapter);
                }
                BaseAdapter adapter = campaignAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            showNoAdDialog(retry);
            showCenterMessage(strings.noAdMessage, true);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Reports completion of a web-view campaign (request type 31) with the given join token and a
     * sign built from the campaign key. That code has no case in onNetResponseListener, so only a
     * failure to build the request shows a message.
     */
    private void completeWebViewCampaign(String auth) {
        try {
            String key = selectedCampaign.getCampaignKey();
            if (selectedCampaign != null) {
                AdLog.log(context, "ApLottemMemOfferWallLayout", "completeWebViewCampaign success", 3);
                if (networkController == null) {
                    networkController = new ApNetworkController(context);
                }
                JSONObject object = new JSONObject();
                object.put("auth", auth);
                object.put("network", NetworkUtil.getNetworkType(context));
                object.put("sign", NetworkUtil.createSign(key, auth));
                String url;
                if (AdPopcornManager.isTestMode) {
                    url = "https://api-staging.offerwall.example/ap/v1/common/conversion/CompleteCpc20Campaign";
                } else {
                    url = "https://api.offerwall.example/ap/v1/common/conversion/CompleteCpc20Campaign";
                }
                networkController.requestWithJsonObject(31, url, object, this);
                return;
            }
            AdLog.log(context, "ApLottemMemOfferWallLayout", "completeWebViewCampaign failed", 3);
        } catch (Exception e) {
            AdLog.log(context, "ApLottemMemOfferWallLayout", "completeWebViewCampaign failed : " + e.getMessage(), 3);
            showMessage(strings.alertTitle, strings.errorMessage, false);
        }
    }

    /**
     * Starts the app's launch intent in a new task and returns true. When the package has no
     * launch intent, the null intent throws and the method returns false; callers use this to
     * decide whether to report the install.
     */
    private boolean launchInstalledApp(String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void selectTab(int tabIndex) {
        try {
            if (selectedTabIndex != tabIndex) {
                FrameLayout.LayoutParams selectedParams = new FrameLayout.LayoutParams(-1, DisplayUtil.dpToPx(appContext, 1));
                selectedParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                FrameLayout.LayoutParams unselectedParams = new FrameLayout.LayoutParams(-1, DisplayUtil.dpFloatToPx(appContext, 0.0F));
                unselectedParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                for (int i = 0; i < tabInfo.getTabCount(); i++) {
                    TextView tabTitle = tabTitleViews.get(i);
                    View tabLine = tabLineViews.get(i);
                    FrameLayout.LayoutParams lineParams;
                    if (tabIndex == i) {
                        tabTitle.setTextColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_SELECT_TEXT_COLOR"));
                        tabLine.setBackgroundColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_SELECT_LINE_COLOR"));
                        lineParams = selectedParams;
                    } else {
                        tabTitle.setTextColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_UNSELECT_TEXT_COLOR"));
                        tabLine.setBackgroundColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_UNSELECT_LINE_COLOR"));
                        lineParams = unselectedParams;
                    }
                    tabLine.setLayoutParams(lineParams);
                }
                int tabType = tabInfo.getTabType(tabIndex);
                currentTabType = tabType;
                tabSubType = 0;
                // Tab types 10 and 11 set sub-type 2, which limits the list to campaigns with a
                // detail URL and turns off the banner; the adapter gets the same value so rows can
                // match.
                if (tabType == 11 || tabType == 10) {
                    tabSubType = 2;
                }
                CampaignListAdapter adapter = campaignAdapter;
                if (adapter != null) {
                    adapter.setTabSubType(tabSubType);
                }
                renderCampaigns(false);
                selectedTabIndex = tabIndex;
                AdPopcornManager manager = adPopcornManager;
                if (manager != null) {
                    manager.collectAction("media_offerwall_tab_visit", "" + currentTabType);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs when the offerwall is entered or resumed. Outside multi-window, a real landscape
     * configuration shows a toast and closes. In multi-window, a window no wider than 300dp or no
     * taller than 260dp does the same; for example, at density 2 a 560px-wide window is under 600
     * and closes. An open web dialog is resumed and nothing reloads. Otherwise, until the user
     * agreement is stored, the agreement dialog is shown; after that page one loads.
     */
    public void refreshOfferWall(boolean forceRefresh) {
        try {
            inMultiWindow = false;
            if (Build.VERSION.SDK_INT >= 24) {
                Activity activity = this.activity;
                if (activity != null && activity.isInMultiWindowMode()) {
                    inMultiWindow = true;
                }
            }
            boolean multiWindow = inMultiWindow;
            if (!multiWindow) {
                // Passing true reads the real configuration rather than the orientation flag, so a
                // landscape device is rejected even when the host asked for a landscape layout.
                if (isLandscape(context, true)) {
                    Toast.makeText(context, strings.landscapeNotSupportedMessage, Toast.LENGTH_LONG).show();
                    closeOfferwall();
                    return;
                }
            } else if (multiWindow && (DisplayUtil.getScreenWidth() <= DisplayUtil.dpToPx(context, 300)
                    || DisplayUtil.getScreenHeight() <= DisplayUtil.dpToPx(context, 260))) {
                Toast.makeText(context, strings.windowTooSmallMessage, Toast.LENGTH_LONG).show();
                closeOfferwall();
                return;
            }
            Dialog dialog = webViewDialog;
            if (dialog != null && dialog.isShowing()) {
                webViewDialog.resumeProgress();
                return;
            }
            AdPopcornManager manager = adPopcornManager;
            if (manager != null) {
                manager.loadPendingRewardsIfEnabled(false);
            }
            if (!PreferenceStore.getInstance().getBoolean(context, "adpopcorn_parameter", "check_user_agreement", false)) {
                dismissAlert();
                String title = strings.agreementTitle;
                String disagreeButton = strings.disagreeText;
                String agreeButton = strings.agreementConfirmText;
                // Disagree sends the manager's go-back and closes; agree is handled by
                // AgreementListener, which receives this layout and the forceRefresh flag.
                alertDialog = new DialogFactory.AgreementDialog(context, themeId, title, "", -1, disagreeButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AdPopcornManager.getInstance((Context) OfferwallLayout.this.context) != null) {
                            AdPopcornManager.getInstance((Context) OfferwallLayout.this.context).goBack();
                        }
                        OfferwallLayout.this.dismissAlert();
                        OfferwallLayout.this.closeOfferwall();
                    }
                }, agreeButton, new AgreementListener(this, forceRefresh), isLandscape(context, false));
                alertDialog.setCancelable(false);
                alertDialog.show();
                return;
            }
            initCampaignLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles check replies: type 0 from list and banner clicks, and type 2 from type-48 clicks.
     * On failure, code 2000 shows the already-participated message and rebuilds the list. On
     * success it stores Auth, Status and the type. Type 0 then shows the reward dialog or the
     * participation dialog for types 1 and 2, checks the package for types 6, 7 and 23, and shows
     * the participation dialog for all others. Type 2 checks the package for types 6, 7 and 23 and
     * joins directly otherwise.
     */
    private void handleCheckCampaignResult(int requestType, ApiResponse response) {
        String title;
        String message;
        if (response != null && response.isNetworkError()) {
            dismissProgressDialog();
            title = strings.errorTitle;
            message = strings.errorMessage;
        } else {
            if (response != null && response.getResult().length() > 0) {
                try {
                    AdLog.log(context, "ApLottemMemOfferWallLayout", "callbackCheckCampaign result = " + response.getResult(), 3);
                    JSONObject object = new JSONObject(response.getResult());
                    int resultCode = object.getInt("ResultCode");
                    boolean success = object.getBoolean("Result");
                    // Read before Result, so the consent requirement is taken from the campaign
                    // even when the check fails.
                    needsParticipateDialog = selectedCampaign.requiresParticipation();
                    if (!success) {
                        dismissProgressDialog();
                        if (resultCode == 2000) {
                            showMessage(strings.alertTitle, strings.alreadyParticipatedMessage, true);
                            renderCampaigns(false);
                            return;
                        }
                        showMessage(strings.errorTitle, strings.checkFailMessage, true);
                        return;
                    }
                    userAuth = object.getString("Auth");
                    campaignStatus = object.getInt("Status");
                    int type = selectedCampaign.getType();
                    campaignType = type;
                    if (requestType != 2) {
                        if (type == 1 || type == 2) {
                            dismissProgressDialog();
                            int status = campaignStatus;
                            // For types 1 and 2, any status other than 0, 50 or 125 is shown as
                            // already rewarded (dialog 1004) instead of opening the participation
                            // dialog.
                            if (status != 0 && status != 50 && status != 125) {
                                showResultDialogByCode(1004);
                                return;
                            }
                            showCampaignDialog();
                            return;
                        }
                        if (type != 6 && type != 7 && type != 23) {
                            showCampaignDialog();
                            return;
                        }
                        // The package name is sent in the URL slot with request type 3; the reply
                        // goes to handleEngagementResult.
                        networkController.requestWithString(3, selectedCampaign.getPackageName(), "", this);
                        return;
                    }
                    if (type == 6 || type == 7 || type == 23) {
                        networkController.requestWithString(4, selectedCampaign.getPackageName(), "", this);
                        return;
                    }
                    adPopcornManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
                    try {
                        JSONObject joinObject = new JSONObject();
                        joinObject.put("auth", userAuth);
                        joinObject.put("network", NetworkUtil.getNetworkType(context));
                        joinObject.put("channel_code", channelCode);
                        networkController.requestWithJsonObject(1, joinCampaignUrl, joinObject, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } catch (JSONException e) {
                    dismissProgressDialog();
                    showMessage(strings.noticeTitle, strings.errorTitle, true);
                    e.printStackTrace();
                    return;
                }
            }
            dismissProgressDialog();
            title = strings.noticeTitle;
            message = strings.networkErrorMessage;
        }
        showMessage(title, message, true);
    }

    /**
     * Rebuilds everything for a new window size or orientation. It measures the screen again,
     * resets paging and the channel code, reselects the endpoints and closes open participation,
     * side-menu and web dialogs. It then stops the banner, removes all children, builds the layout
     * again and runs a forced refresh that reloads page one.
     */
    public void applyConfiguration(Configuration configuration) {
        try {
            if (!customViewMode) {
                DisplayUtil.refreshDisplayMetrics();
            }
            DisplayUtil.updateScreenSize((Activity) context);
            screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            if (offerwallType == 1) {
                setPadding(DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 9),
                        DisplayUtil.dpToPx(context, 15));
                screenWidth -= DisplayUtil.dpToPx(context, 18);
            }
            pageIndex = 1;
            lastPageReached = false;
            channelCode = 1;
            setApiUrls();
            Dialog dialog = participateDialog;
            if (dialog != null && dialog.isShowing()) {
                participateDialog.dismiss();
                participateDialog = null;
            }
            Dialog menuDialog = sideMenuDialog;
            if (menuDialog != null && menuDialog.isShowing()) {
                sideMenuDialog.dismiss();
                sideMenuDialog = null;
            }
            Dialog webDialog = webViewDialog;
            if (webDialog != null && webDialog.isShowing()) {
                webViewDialog.dismiss();
                webViewDialog = null;
            }
            cancelBannerAutoScroll();
            // Both removal calls run so that the old rootLayout and the hidden WebView are
            // detached before buildLayout adds a new rootLayout.
            removeAllViewsInLayout();
            removeAllViews();
            invalidate();
            buildLayout();
            refreshOfferWall(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a page of the campaign list (type 6). Clearing the completed store for page one runs
     * on the calling thread; everything else is posted to the main thread because it touches
     * views. A blocked or suspended config shows a closing message and stops there. Otherwise the
     * page is merged, totalPages is updated, the list is rendered and pageIndex advances. Every
     * path except the blocked one ends by telling pageListener.
     */
    private void handleCampaignListResult(final ApiResponse response) {
        if (pageIndex == 1) {
            PreferenceStore.getInstance().clearCompletedCampaigns(context);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                OfferwallLayout.this.showCenterMessage("", false);
                if (OfferwallLayout.this.customViewMode) {
                    // In custom-view mode the screen width is taken from rootLayout's measured
                    // width rather than the display, so rows fit the host's container.
                    DisplayUtil.setScreenWidth((Activity) OfferwallLayout.this.context, OfferwallLayout.this.rootLayout.getWidth());
                } else {
                    DisplayUtil.refreshDisplayMetrics();
                }
                if (OfferwallLayout.this.sdkConfig != null
                        && (OfferwallLayout.this.sdkConfig.isBlocked() || OfferwallLayout.this.sdkConfig.isSuspended())) {
                    OfferwallLayout.this.showConfirmMessage(OfferwallLayout.this.strings.blockedMessage, OfferwallLayout.this.strings.confirmText, true);
                    OfferwallLayout.this.showCenterMessage(OfferwallLayout.this.strings.blockedMessage, true);
                    return;
                }
                ApiResponse result = response;
                if (result != null && result.isNetworkError()) {
                    // A network error on page one shows a message that closes the offerwall, while
                    // on later pages it only warns. In both cases the centre message appears when
                    // no campaigns are held.
                    if (OfferwallLayout.this.pageIndex == 1) {
                        OfferwallLayout.this.showConfirmMessage(OfferwallLayout.this.strings.loadErrorMessage,
                                OfferwallLayout.this.strings.confirmText, true);
                    } else {
                        OfferwallLayout.this.showMessage(OfferwallLayout.this.strings.errorTitle, OfferwallLayout.this.strings.errorMessage, false);
                    }
                    if (OfferwallLayout.this.campaigns == null
                            || OfferwallLayout.this.campaigns != null && OfferwallLayout.this.campaigns.size() == 0) {
                        OfferwallLayout.this.showCenterMessage(OfferwallLayout.this.strings.loadErrorMessage, true);
                    }
                } else {
                    if (result != null && result.getResult() != null && response.getResult().length() > 0) {
                        try {
                            CampaignListResult listResult = CampaignListParser.parse(OfferwallLayout.this.context, response.getResult());
                            int resultCode;
                            if (listResult != null && listResult.isSuccess()) {
                                OfferwallLayout.this.updateCampaigns(listResult.getCampaigns(), OfferwallLayout.this.pageIndex);
                                resultCode = listResult.getResultCode();
                                OfferwallLayout.this.totalPages = listResult.getTotalPages();
                            } else {
                                // A parse failure or unsuccessful result keeps the existing
                                // campaigns and totalPages and uses result code 0, so the normal
                                // render still runs.
                                resultCode = 0;
                            }
                            AdLog.logAlways(OfferwallLayout.this.context, "AP_OFFER", "callbackGetCampaignList: resultCode : " + resultCode, 3);
                            // For example, with totalPages 3, loading page 3 sets lastPageReached
                            // and pageIndex then becomes 4, so the scroll listener stops asking
                            // for pages.
                            if (OfferwallLayout.this.pageIndex >= OfferwallLayout.this.totalPages) {
                                OfferwallLayout.this.lastPageReached = true;
                            }
                            OfferwallLayout.this.setApiUrls();
                            OfferwallLayout.this.initTestModeTextView();
                            // Result code 500 passes retry=true so an empty result shows the retry
                            // wording in the no-ad dialog.
                            if (resultCode == 500) {
                                OfferwallLayout.this.renderCampaigns(true);
                            } else {
                                OfferwallLayout.this.renderCampaigns(false);
                            }
                            OfferwallLayout.this.pageIndex++;
                            OfferwallLayout.this.dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    } else {
                        failed = true;
                    }
                }
                OfferwallLayout.this.pageLoaded = true;
                // Setting loadStopped ends scroll paging for this session; page one shows a
                // closing message, and later pages only hide the footer on the next main-loop
                // pass.
                if (failed) {
                    if (OfferwallLayout.this.pageIndex == 1) {
                        OfferwallLayout.this.showConfirmMessage(OfferwallLayout.this.strings.loadErrorMessage,
                                OfferwallLayout.this.strings.confirmText, true);
                        if (OfferwallLayout.this.campaigns == null
                                || OfferwallLayout.this.campaigns != null && OfferwallLayout.this.campaigns.size() == 0) {
                            OfferwallLayout.this.showCenterMessage(OfferwallLayout.this.strings.loadErrorMessage, true);
                        }
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                OfferwallLayout.this.setLoadingVisible(true);
                            }
                        });
                    }
                    OfferwallLayout.this.loadStopped = true;
                    OfferwallLayout.this.dismissProgressDialog();
                }
                if (OfferwallLayout.this.pageListener != null) {
                    OfferwallLayout.this.pageListener.OnLoadedOfferWallPage();
                }
            }
        });
    }

    /**
     * Reports a CPM click completion (request type 28) signed with the campaign id and the join
     * reply's Auth. That code has no case in onNetResponseListener, so only a failure to build the
     * request shows a message.
     */
    private void completeCpm(String auth) {
        try {
            String campaignId = selectedCampaign.getCampaignId();
            if (selectedCampaign != null) {
                AdLog.log(context, "ApLottemMemOfferWallLayout", "completeCampaign success", 3);
                if (networkController == null) {
                    networkController = new ApNetworkController(context);
                }
                JSONObject object = new JSONObject();
                object.put("auth", auth);
                object.put("network", NetworkUtil.getNetworkType(context));
                object.put("sign", NetworkUtil.createSign(campaignId, auth));
                String url;
                if (AdPopcornManager.isTestMode) {
                    url = "https://api-staging.offerwall.example/ap/v1/common/conversion/CompleteCPMClick";
                } else {
                    url = "https://api.offerwall.example/ap/v1/common/conversion/CompleteCPMClick";
                }
                networkController.requestWithJsonObject(28, url, object, this);
                return;
            }
            AdLog.log(context, "ApLottemMemOfferWallLayout", "completeCampaign failed", 3);
        } catch (Exception e) {
            AdLog.log(context, "ApLottemMemOfferWallLayout", "completeCampaign failed : " + e.getMessage(), 3);
            showMessage(strings.alertTitle, strings.errorMessage, false);
        }
    }

    /**
     * Single-button notice that cannot be cancelled with back; closeOnConfirm makes the button
     * close the whole offerwall as well as the dialog.
     */
    private void showConfirmMessage(String message, String buttonText, final boolean closeOnConfirm) {
        try {
            dismissProgressDialog();
            dismissAlert();
            String title = strings.noticeTitle;
            alertDialog = new DialogFactory.CampaignDialog(context, themeId, title, message, 1, buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfferwallLayout.this.dismissAlert();
                    if (closeOnConfirm) {
                        OfferwallLayout.this.closeOfferwall();
                    }
                }
            }, isLandscape(context, false), false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Lazily adds a centred label to rootLayout and then updates its text. Callers pass an empty
     * string with false to clear it, and INVISIBLE keeps the view in place for the next message.
     */
    private void showCenterMessage(String message, boolean visible) {
        try {
            TextView messageView = centerMessageView;
            if (messageView == null) {
                centerMessageView = new TextView(appContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                params.gravity = Gravity.CENTER;
                centerMessageView.setLayoutParams(params);
                centerMessageView.setGravity(Gravity.CENTER);
                centerMessageView.setText(message);
                centerMessageView.setTextColor(Color.parseColor("#000000"));
                centerMessageView.setTextSize(15.0F);
                rootLayout.addView(centerMessageView);
            } else {
                messageView.setText(message);
            }
            if (visible) {
                centerMessageView.setVisibility(View.VISIBLE);
                return;
            }
            centerMessageView.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }

    // true hides the "load more" footer, false shows it
    private void setLoadingVisible(boolean hide) {
        loadingFooter.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts the video ad activity with every detail passed as an intent extra; PartiTypeCode
     * comes from campaignType set by the check reply, and fromVideoAPI is always false from here.
     * A failed start is swallowed.
     */
    private void startVideoAdActivity(String campaignKey, String joinAuth, double averageRating, String landscapeImageUrl,
            String clickAction, String campaignDescription, String iconImageUrl, String campaignName, String numberOfDownloads,
            String redirectUrl, String videoUrl, int adType, boolean autoRedirect, String rewardName, int skipSeconds,
            String videoImpressionUrl, String moreClickUrl, String campaignCondition) {
        try {
            Intent intent = new Intent(context, ApVideoAdActivity.class).putExtra("cKey", campaignKey).putExtra("joinAuth", joinAuth)
                    .putExtra("averageRating", averageRating).putExtra("landscapeImageURL", landscapeImageUrl)
                    .putExtra("clickAction", clickAction).putExtra("campaignDescription", campaignDescription)
                    .putExtra("iconImageURL", iconImageUrl).putExtra("campaignName", campaignName)
                    .putExtra("numberOfDownloads", numberOfDownloads).putExtra("redirectURL", redirectUrl).putExtra("videoURL", videoUrl)
                    .putExtra("ADType", adType).putExtra("AutoRedirect", autoRedirect).putExtra("fromVideoAPI", false)
                    .putExtra("rewardName", rewardName).putExtra("skipAllowSeconds", skipSeconds)
                    .putExtra("videoImpressionURL", videoImpressionUrl).putExtra("moreClickReportURL", moreClickUrl)
                    .putExtra("PartiTypeCode", campaignType).putExtra("campaignCondition", campaignCondition);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a one-button message that neither back nor outside taps can dismiss, after closing the
     * progress and alert dialogs.
     */
    private void showMessage(String title, String message, boolean isForce) {
        dismissProgressDialog();
        dismissAlert();
        String confirm = strings.confirmText;
        try {
            alertDialog = new DialogFactory.CampaignDialog(context, themeId, title, message, -1, confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfferwallLayout.this.dismissAlert();
                }
            }, isLandscape(context, false), false);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces any open loading dialog with a new one, unless the activity is finishing, in which
     * case the old one is closed and none is shown.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        try {
            dismissProgressDialog();
            if (!((Activity) context).isFinishing()) {
                progressDialog = new DialogFactory.LoadingDialog(context, themeId);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges a page into campaigns. Page one replaces the list, clearing the old list object
     * first; later pages append. An empty or null page one clears the list, while an empty later
     * page changes nothing. For example, 20 held campaigns plus 10 on page 2 gives 30, but an
     * empty page 1 leaves 0.
     */
    private void updateCampaigns(List<Campaign> newCampaigns, int page) {
        try {
            List<Campaign> current;
            if (newCampaigns == null) {
                current = campaigns;
                if (current == null || page != 1) {
                    return;
                }
            } else {
                if (newCampaigns.size() > 0) {
                    if (page == 1) {
                        List<Campaign> old = campaigns;
                        if (old != null) {
                            old.clear();
                        }
                        campaigns = newCampaigns;
                        return;
                    }
                    campaigns.addAll(newCampaigns);
                    return;
                }
                if (page != 1) {
                    return;
                }
                current = campaigns;
                if (current == null) {
                    return;
                }
            }
            current.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests the reward-video details (type 11) with the join reply's Auth; the reply reaches
     * handleVideoAdDetailResult. If building the request fails, the progress dialog is closed.
     */
    private void requestVideoAdDetail(boolean showProgress) {
        try {
            if (showProgress) {
                showProgressDialog(strings.requestingText, false);
            }
            if (networkController == null) {
                networkController = new ApNetworkController(context);
            }
            JSONObject object = new JSONObject();
            object.put("auth", userAuth);
            object.put("network", NetworkUtil.getNetworkType(context));
            networkController.requestWithJsonObject(11, rewardVideoUrl, object, this);
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    /**
     * Entry point after configuration: it stores the header and icon flags, initializes, picks
     * endpoints and builds the views. No data is fetched until refreshOfferWall runs, and
     * exceptions are only printed.
     */
    public void start2(boolean hideHeader, boolean hideIcon) {
        this.hideHeader = hideHeader;
        this.hideIcon = hideIcon;
        try {
            initialize();
            setApiUrls();
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-window on API 24 and later always counts as portrait. Otherwise true reads the real
     * configuration, as refreshOfferWall does to reject landscape devices, and false returns the
     * flag from setApOfferWallOrientation, which picks the grid or list layout.
     */
    public boolean isLandscape(Context context, boolean checkConfiguration) {
        if (Build.VERSION.SDK_INT >= 24) {
            Activity activity = this.activity;
            if (activity != null && activity.isInMultiWindowMode()) {
                return false;
            }
        }
        if (checkConfiguration) {
            Configuration configuration = ((Activity) context).getResources().getConfiguration();
            return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return landscapeOrientation;
    }

    /**
     * Returns whether a campaign key may be shown in this rebuild. Empty keys always pass and are
     * never recorded. Keys already recorded or in the host's filter list fail. Any other key is
     * recorded and passes, so for keys [a, b, a] only the first a and b pass.
     */
    private boolean isNewCampaign(String key) {
        if (!OfferwallUtils.isNotEmpty(key)) {
            return true;
        }
        HashMap<String, String> keys = shownKeys;
        if (keys != null && keys.containsKey(key)) {
            return false;
        }
        List<String> filtered = filterCampaignKeys;
        if (filtered != null && filtered.contains(key)) {
            return false;
        }
        HashMap<String, String> seen = shownKeys;
        if (seen != null) {
            seen.put(key, key);
        }
        return true;
    }

    /**
     * Sets the field defaults and builds the three shared listeners before any layout exists, so
     * buildLayout and showCampaignDialog can attach them. The context must be an Activity, because
     * later code casts it.
     */
    public OfferwallLayout(Context context) {
        super(context);
        TAG = "ApLottemMemOfferWallLayout";
        flipIndex = 0;
        pendingJoin = false;
        STATUS_NONE = 0;
        STATUS_PENDING_50 = 50;
        STATUS_PENDING_125 = 125;
        hideBrowser = false;
        selectedCampaign = new Campaign();
        shownKeys = new HashMap<>();
        pageIndex = 0;
        totalPages = 1;
        themeId = 0;
        hideHeader = false;
        hideIcon = false;
        customViewMode = false;
        channelCode = 1;
        offerwallType = 0;
        tabSubType = 0;
        inMultiWindow = false;
        totalReward = 0L;
        currentTabType = 0;
        selectedTabIndex = 0;
        joinClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // When the campaign needs consent, the dialog runs the join on agree;
                    // otherwise types 7 and 23 are marked participated, the engagement event is
                    // reported and the join (type 1) is sent with the current token and channel
                    // code.
                    if (OfferwallLayout.this.needsParticipateDialog) {
                        OfferwallLayout.this.showParticipateDialog();
                        return;
                    }
                    if (OfferwallLayout.this.campaignType == 7 || OfferwallLayout.this.campaignType == 23) {
                        PreferenceStore.getInstance().putBoolean(OfferwallLayout.this.appContext, "participateFlag",
                                OfferwallLayout.this.campaignKey, true);
                        if (OfferwallLayout.this.campaignAdapter != null) {
                            OfferwallLayout.this.campaignAdapter.notifyDataSetChanged();
                        }
                    }
                    OfferwallLayout.this.adPopcornManager.collectAction("media_offerwall_tab_content_engagement",
                            OfferwallLayout.this.campaignKey);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("auth", OfferwallLayout.this.userAuth);
                        object.put("network", NetworkUtil.getNetworkType(OfferwallLayout.this.context));
                        object.put("channel_code", OfferwallLayout.this.channelCode);
                        OfferwallLayout.this.networkController.requestWithJsonObject(1, OfferwallLayout.this.joinCampaignUrl, object,
                                OfferwallLayout.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (OfferwallLayout.this.participateDialog != null) {
                        OfferwallLayout.this.participateDialog.dismiss();
                        OfferwallLayout.this.participateDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Taps are ignored while a participation or web dialog is open. The tapped
                    // position indexes displayCampaigns to pick the campaign, and hidden campaigns
                    // do nothing.
                    if ((OfferwallLayout.this.participateDialog == null || !OfferwallLayout.this.participateDialog.isShowing())
                            && (OfferwallLayout.this.webViewDialog == null || !OfferwallLayout.this.webViewDialog.isShowing())) {
                        OfferwallLayout.this.selectedCampaign = OfferwallLayout.this.displayCampaigns.get(position);
                        if (!OfferwallLayout.this.selectedCampaign.isHidden()) {
                            Campaign campaign = OfferwallLayout.this.selectedCampaign;
                            // Type 43 joins directly through the CPM endpoint (type 27) with app
                            // key, ad id, user number, integration type and points; no check step
                            // and no progress dialog.
                            if (campaign.getType() == 43) {
                                JSONObject object = new JSONObject();
                                object.put("app_key", OfferwallLayout.this.adPopcornManager.getSdkConfig().getAppKey());
                                object.put("adid", OfferwallLayout.this.adPopcornManager.getSdkConfig().getAdid());
                                object.put("usn", OfferwallLayout.this.adPopcornManager.getSdkConfig().getUsn());
                                object.put("integration_type_no", campaign.getIntegrationType());
                                object.put("point", campaign.getPoint());
                                OfferwallLayout.this.networkController.requestWithJsonObject(27, OfferwallLayout.this.cpmJoinUrl, object,
                                        OfferwallLayout.this);
                                OfferwallLayout.this.adPopcornManager.collectAction("media_offerwall_tab_content_click",
                                        OfferwallLayout.this.selectedCampaign.getCampaignId());
                                return;
                            }
                            // Type 48 sends a check with request type 2, so a successful check
                            // joins directly instead of opening the participation dialog.
                            if (campaign.getType() == 48) {
                                OfferwallLayout.this.campaignKey = campaign.getCampaignKey();
                                OfferwallLayout.this.showProgressDialog(OfferwallLayout.this.strings.requestingText, false);
                                OfferwallLayout.this.adPopcornManager.collectAction("media_offerwall_tab_content_click",
                                        OfferwallLayout.this.selectedCampaign.getCampaignId());
                                OfferwallLayout.this.channelCode = 1;
                                JSONObject object = new JSONObject();
                                object.put("auth", OfferwallLayout.this.selectedCampaign.getAuth());
                                object.put("network", NetworkUtil.getNetworkType(OfferwallLayout.this.context));
                                OfferwallLayout.this.networkController.requestWithJsonObject(2, OfferwallLayout.this.checkCampaignUrl, object,
                                        OfferwallLayout.this);
                                return;
                            }
                            // News (46): already completed articles open again without reward,
                            // externally for video ones with empty auth and sign, and in-app
                            // otherwise; new ones join through the news endpoint (type 29) with
                            // the news id.
                            if (campaign.getType() == 46) {
                                if (campaign.isAlreadyCompleted()) {
                                    if (campaign.isVideoCampaign()) {
                                        PreferenceStore.getInstance().markNewsViewed(OfferwallLayout.this.context, campaign.getNewsId());
                                        String articleUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                                campaign.getBaseUrl(), "", Integer.valueOf(campaign.getMinViewSeconds()),
                                                Integer.valueOf(campaign.getScrollThreshold()), "",
                                                NetworkUtil.getNetworkType(OfferwallLayout.this.context));
                                        OfferwallLayout.this.openWebBrowser(articleUrl);
                                    } else {
                                        OfferwallLayout.this.webViewDialog = new ApWebViewDialog(OfferwallLayout.this.context,
                                                OfferwallLayout.this.themeId, campaign, OfferwallLayout.this.strings,
                                                new RewardCompleteListener() {
                                            @Override
                                            public void onRewardComplete() {
                                                super.onRewardComplete();
                                            }
                                        });
                                        OfferwallLayout.this.webViewDialog.show();
                                    }
                                } else {
                                    JSONObject object = new JSONObject();
                                    object.put("app_key", OfferwallLayout.this.adPopcornManager.getSdkConfig().getAppKey());
                                    object.put("adid", OfferwallLayout.this.adPopcornManager.getSdkConfig().getAdid());
                                    object.put("usn", OfferwallLayout.this.adPopcornManager.getSdkConfig().getUsn());
                                    object.put("integration_type_no", campaign.getIntegrationType());
                                    object.put("point", campaign.getPoint());
                                    object.put("newsId", campaign.getNewsId());
                                    OfferwallLayout.this.networkController.requestWithJsonObject(29, OfferwallLayout.this.joinNewsUrl, object,
                                            OfferwallLayout.this);
                                }
                                OfferwallLayout.this.adPopcornManager.collectAction("media_offerwall_tab_content_click",
                                        OfferwallLayout.this.selectedCampaign.getCampaignId());
                                return;
                            }
                            // Types other than 53 take the standard route: the type, auth and key
                            // are stored, a progress dialog opens, channel code 1 is set and a
                            // check (type 0) is sent.
                            if (campaign.getType() != 53) {
                                OfferwallLayout.this.campaignType = campaign.getType();
                                OfferwallLayout.this.campaignAuth = OfferwallLayout.this.displayCampaigns.get(position).getAuth();
                                OfferwallLayout.this.campaignKey = OfferwallLayout.this.displayCampaigns.get(position).getCampaignKey();
                                OfferwallLayout.this.showProgressDialog(OfferwallLayout.this.strings.requestingText, false);
                                OfferwallLayout.this.adPopcornManager.collectAction("media_offerwall_tab_content_click",
                                        OfferwallLayout.this.campaignKey);
                                OfferwallLayout.this.channelCode = 1;
                                JSONObject object = new JSONObject();
                                object.put("auth", OfferwallLayout.this.campaignAuth);
                                object.put("network", NetworkUtil.getNetworkType(OfferwallLayout.this.context));
                                OfferwallLayout.this.networkController.requestWithJsonObject(0, OfferwallLayout.this.checkCampaignUrl, object,
                                        OfferwallLayout.this);
                                return;
                            }
                            // Webtoon (53) follows the news pattern, but joins through the webtoon
                            // endpoint (type 32) with the id sent as webtoon_id; completed video
                            // items still use the news viewed mark here.
                            if (campaign.isAlreadyCompleted()) {
                                if (campaign.isVideoCampaign()) {
                                    PreferenceStore.getInstance().markNewsViewed(OfferwallLayout.this.context, campaign.getNewsId());
                                    String articleUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
                                            campaign.getBaseUrl(), "", Integer.valueOf(campaign.getMinViewSeconds()),
                                            Integer.valueOf(campaign.getScrollThreshold()), "",
                                            NetworkUtil.getNetworkType(OfferwallLayout.this.context));
                                    OfferwallLayout.this.openWebBrowser(articleUrl);
                                } else {
                                    OfferwallLayout.this.webViewDialog = new ApWebViewDialog(OfferwallLayout.this.context,
                                            OfferwallLayout.this.themeId, campaign, OfferwallLayout.this.strings,
                                            new RewardCompleteListener() {
                                        @Override
                                        public void onRewardComplete() {
                                            super.onRewardComplete();
                                        }
                                    });
                                    OfferwallLayout.this.webViewDialog.show();
                                }
                            } else {
                                JSONObject object = new JSONObject();
                                object.put("app_key", OfferwallLayout.this.adPopcornManager.getSdkConfig().getAppKey());
                                object.put("adid", OfferwallLayout.this.adPopcornManager.getSdkConfig().getAdid());
                                object.put("usn", OfferwallLayout.this.adPopcornManager.getSdkConfig().getUsn());
                                object.put("integration_type_no", campaign.getIntegrationType());
                                object.put("point", campaign.getPoint());
                                object.put("webtoon_id", campaign.getNewsId());
                                OfferwallLayout.this.networkController.requestWithJsonObject(32, OfferwallLayout.this.joinWebtoonUrl, object,
                                        OfferwallLayout.this);
                            }
                            OfferwallLayout.this.adPopcornManager.collectAction("media_offerwall_tab_content_click",
                                    OfferwallLayout.this.selectedCampaign.getCampaignId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Handles scrolling. For type 3 it shows the tab strip only once the list has scrolled
        // past the summary bar, which at density 3 with height 40 is 120px, so 100px scrolled
        // hides it and 130 shows it. It records banner impressions near the top and loads the next
        // page when the last item comes into view.
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (OfferwallLayout.this.offerwallType == 3) {
                    View firstChild = view.getChildAt(0);
                    if (firstChild != null) {
                        int scrolled = -firstChild.getTop();
                        int summaryHeight = StyleConfig.getInstance().getInt("OFFERWALL_REWARD_SUMMARY_BAR_HEIGHT");
                        if (firstVisibleItem >= 1) {
                            if (OfferwallLayout.this.tabBar != null) {
                                OfferwallLayout.this.tabBar.setVisibility(View.VISIBLE);
                            }
                        } else if (scrolled < DisplayUtil.dpToPx((Context) OfferwallLayout.this.appContext, summaryHeight)) {
                            if (OfferwallLayout.this.tabBar != null) {
                                OfferwallLayout.this.tabBar.setVisibility(View.GONE);
                            }
                        } else if (OfferwallLayout.this.tabBar != null) {
                            OfferwallLayout.this.tabBar.setVisibility(View.VISIBLE);
                        }
                    } else if (OfferwallLayout.this.tabBar != null) {
                        OfferwallLayout.this.tabBar.setVisibility(View.GONE);
                    }
                }
                try {
                    if (firstVisibleItem == 0 && OfferwallLayout.this.specialOffers != null && OfferwallLayout.this.specialOffers.size() > 1) {
                        OfferwallLayout.this.addBannerImpression();
                    }
                } catch (Exception ignored) {
                }
                // Paging runs only after the previous page has been handled and while no failure
                // has stopped it; the footer is toggled on the next main-loop pass rather than
                // during the scroll callback.
                if (OfferwallLayout.this.pageLoaded && !OfferwallLayout.this.loadStopped) {
                    if (!OfferwallLayout.this.lastPageReached && OfferwallLayout.this.pageIndex <= OfferwallLayout.this.totalPages) {
                        // reached the end of the list: load the next page
                        if (totalItemCount >= 1 && firstVisibleItem + visibleItemCount == totalItemCount) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    OfferwallLayout.this.setLoadingVisible(false);
                                    if (NetworkUtil.isNetworkAvailable(OfferwallLayout.this.context)) {
                                        // Clearing pageLoaded before the request blocks further
                                        // scroll events from sending a duplicate until
                                        // handleCampaignListResult sets it again.
                                        OfferwallLayout.this.pageLoaded = false;
                                        OfferwallLayout.this.lastPageReached = false;
                                        OfferwallLayout.this.networkController.requestOfferwall(OfferwallLayout.this.pageIndex, OfferwallLayout.this);
                                        return;
                                    }
                                    OfferwallLayout.this.loadStopped = true;
                                    OfferwallLayout.this.setLoadingVisible(true);
                                }
                            });
                        }
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                OfferwallLayout.this.setLoadingVisible(true);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        };
        this.context = context;
        appContext = context.getApplicationContext();
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    }

    public int getOfferwallType() {
        return offerwallType;
    }

    /**
     * Routes each reply by the request type given when it was sent; types used only for pixel and
     * completion reports (14, 28, 30, 31 and 33) reach the default case and are ignored.
     */
    @Override
    public void onNetResponseListener(int requestType, ApiResponse response) {
        switch (requestType) {
            case 0:
            case 2:
                handleCheckCampaignResult(requestType, response);
                return;
            case 1:
                handleJoinCampaignResult(response);
                return;
            case 3:
            case 4:
                handleEngagementResult(requestType, response);
                return;
            case 5:
                handleRewardAppInstallResult(response);
                return;
            case 6:
                handleCampaignListResult(response);
                return;
            case 11:
                handleVideoAdDetailResult(response);
                return;
            case 19:
                handleRewardAppExecuteResult(response);
                return;
            case 27:
                handleCpmResult(response);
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
     * Used by isLandscape when not reading the real configuration; buildLayout reads it, so set it
     * before start2 or applyConfiguration.
     */
    public void setApOfferWallOrientation(boolean landscapeOrientation) {
        this.landscapeOrientation = landscapeOrientation;
    }

    /**
     * In custom-view mode display metrics are not refreshed; list width comes from rootLayout's
     * measured width after each page reply.
     */
    public void setCustomViewMode(boolean customViewMode) {
        this.customViewMode = customViewMode;
    }

    public void setFilterCampaignKeyList(List<String> keyList) {
        filterCampaignKeys = keyList;
    }

    public void setOfferwallActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads tabInfo to take tab 0's type, so setTabOfferwallInfo must be called first, or
     * currentTabType stays at its previous value. For example, a first tab of type 10 sets
     * sub-type 2.
     */
    public void setOfferwallType(int type) {
        APOfferwallTabInfo info = tabInfo;
        if (info != null) {
            currentTabType = info.getTabType(0);
        }
        offerwallType = type;
        tabSubType = 0;
        int tabType = currentTabType;
        if (tabType != 11 && tabType != 10) {
            return;
        }
        tabSubType = 2;
    }

    public void setTabOfferwallInfo(APOfferwallTabInfo info) {
        tabInfo = info;
    }

    public void setViewTypeLoadListener(OfferWallPageListener listener) {
        pageListener = listener;
    }

    public interface OfferWallPageListener {
        void OnLoadedOfferWallPage();
    }
}
