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

import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.RewardCompleteListener;
import com.igaworks.adpopcorn.SubTab;
import com.igaworks.adpopcorn.ChoiceAdView;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.LoadingDialog;
import com.igaworks.adpopcorn.ListAdapter;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.SpecialOfferView;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;
import com.igaworks.adpopcorn.CampaignGridView;
import com.igaworks.adpopcorn.StringResources2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests started here pass this layout as the listener, so their responses come back to it.
 */
public class ApRewardCustomOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {

    /**
     * Callbacks to the host for a finished WebView campaign and a loaded offer wall page.
     */
    public interface IViewTypeEventListener {
        void OnCompletedWebViewCampaign();

        void OnLoadedOfferWallPage();
    }

    private String baseUrl;
    private LinearLayout secondTabRow;
    private String redirectUrl;
    private LinearLayout secondTab;
    private String joinCpmUrl;
    private LinearLayout rewardBar;
    private String joinNewsletterUrl;
    private LinearLayout contentLayout2;
    private String joinWebtoonUrl;
    private HorizontalScrollView tabScrollView;
    private Handler handler;
    private HorizontalScrollView subTabScrollView;
    private Runnable delayedTask;
    private TextView rewardTextView;
    private int campaignStatus;
    private ImageView rewardIconView;
    private int campaignType;
    private TextView rewardAmountView;
    private List<TextView> bottomTabViews;
    private List<TextView> altTabTextViews;
    private List<TextView> extraIndicatorViews;
    private List<TextView> secondRowTitleViews;
    private String campaignId;
    private List<ImageView> altTabIndicatorViews;
    private List<ImageView> secondRowIndicators;
    private String authKey;
    private String authKey2;
    private String accountKey;
    private String confirmText;
    private Dialog progressDialog;
    private Dialog confirmDialog;
    private IViewTypeEventListener eventListener;
    private ApWebViewDialog activePopup;
    private APOfferwallTabInfo tabInfo;
    private List<SubTab> subTabs;
    private int itemWidthPx;
    private ApNetworkController networkClient;
    private LinearLayout bottomBar;
    private boolean hasMorePages;
    private List<String> tabKeys;
    private boolean isLoading;
    private int itemHeightDp;
    StringResources2 config;
    private boolean callbackFinished;
    private int bottomOffsetDp;
    private AdRequestParams requestParams;
    private int rowHeightDp;
    private FrameLayout contentFrame;
    private int rewardTextHeightDp;
    private LinearLayout headerLayout;
    private LinearLayout listLayout;
    private int footerHeightDp;
    private TextView titleView;
    private LoadingDialog loadingDialog;
    private int tabHeightDp;
    private TextView subtitleView;
    private SpecialOfferView specialOfferView;
    private ListAdapter listAdapter;
    private LinearLayout offerListContainer;
    private GradientDrawable selectedBackground;
    private CampaignGridView firstGridView;
    private ViewFlipper viewFlipper;
    private GradientDrawable unselectedBackground;
    private CampaignGridView secondGridView;
    private TextView emptyTextView;
    private List<Campaign> campaignList;
    private boolean isEndOfList;
    private ArrayList<Campaign> offerList;
    private boolean adReady;
    private ArrayList<Campaign> campaigns;
    Dialog dialog;
    private ArrayList<Campaign> otherCampaigns;
    private PopupDialogs.PopupParams popupParams;
    private Campaign selectedCampaign;
    private Campaign featuredCampaign;
    private ChoiceAdView choiceAdView;
    private Activity hostActivity;
    private boolean adEnabled;
    private AppIconView appIconView;
    private WebView webView;
    private AdPopcornManager offerWallManager;
    private ArrayList<String> participatedKeys;
    private String requestUrl;
    private ArrayList<String> reportedTabKeys;
    private String trafficUrl;
    private final String logTag = "ApRewardCustomOfferWallLayout";
    private int pageIndex = 0;
    private boolean hideBrowser = false;
    private final int pageSize = 0;
    private final int layoutType = 50;
    private final int defaultTabIndex = 125;
    private boolean hasShownNotice = false;
    private Campaign currentCampaign = new Campaign();
    private HashMap<String, String> pendingParams = new HashMap<>();
    private int adapterMode = 0;
    private int maxLoadAttempts = 1;
    int dialogTheme = 0;
    private boolean hideButtons = false;
    private boolean customViewMode = false;
    private boolean isMultiWindow = false;
    private int channelCode = 1;
    private int currentTabIndex = 0;
    private int currentSubTabIndex = 0;
    private int layoutStyle = 0;
    private boolean engagementReported = false;
    private long lastClickTime = 0L;
    private String lastCursor = "";
    private int currentTabType = 0;
    private int secondTabIndex = 0;
    private int pageCount = 0;
    Context context;
    private Context applicationContext;
    private boolean isSplashShownToday;

    /**
     * The application context is kept apart from the view's context. The participation flag is
     * stored with it.
     */
    public ApRewardCustomOfferWallLayout(Context context) {
        super(context);
        this.context = context;
        applicationContext = context.getApplicationContext();
        isSplashShownToday = false;
        // Fills its parent in both directions.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A view with id 1 opens the offer wall dialog. Every other view goes through the
            // engagement path.
            if (v.getId() == 1) {
                showOfferWallDialog();
            } else {
                try {

                    // When an ad is ready, the confirm dialog replaces the whole flow: no
                    // participation flag, no engagement event and no traffic request.
                    if (adReady) {
                        showConfirmDialog();

                        return;
                    }

                    // Types 7 and 23 are marked participated before the traffic request is sent,
                    // so the flag stays even if that request fails. The adapter is refreshed so
                    // the row shows it at once.
                    if (campaignType == 7 || campaignType == 23) {
                        PreferenceStore.getInstance().saveFlag(applicationContext, "participateFlag", campaignId, true);
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }

                    // The engagement event goes out before the traffic request, whether or not
                    // that request can be built.
                    offerWallManager.sendEvent("media_offerwall_tab_content_engagement", campaignId);

                    try {
                        JSONObject jsonpars = new JSONObject();
                        jsonpars.put("auth", authKey2);
                        jsonpars.put("network", NetworkUtil.getNetworkType(context));
                        jsonpars.put("channel_code", channelCode);
                        // request type 1: traffic
                        networkClient.sendRequest(1, trafficUrl, jsonpars, ApRewardCustomOfferWallLayout.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Dispatches a tapped row by campaign type: 43 CPM, 48, 46 newsletter, 53 webtoon, and all
     * others to the default request.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {

            try {
                // Taps are ignored while the progress dialog or a WebView popup is showing, so one
                // campaign cannot fire a second request. currentCampaign is replaced only when
                // neither is up.
                if (!(progressDialog != null && progressDialog.isShowing()) && (activePopup == null || !activePopup.isShowing())) {
                    currentCampaign = offerList.get(pos);
                }else{
                    return;
                }

                if (currentCampaign.isParticipated()) {
                    return;
                }

                // CPM join shows no progress dialog. The click event is sent after the request.
                if(currentCampaign.getCampaignType() == 43)
                {
                    /**
                     * CPM 참여하기
                     */

                    JSONObject jsonpars = new JSONObject();
                    jsonpars.put("app_key", offerWallManager.getUserInfo().getAppKey());
                    jsonpars.put("adid", offerWallManager.getUserInfo().getAdid());
                    jsonpars.put("usn", offerWallManager.getUserInfo().getUsn());
                    jsonpars.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
                    jsonpars.put("point", currentCampaign.getPoint());

                    networkClient.sendRequest(27, joinCpmUrl, jsonpars, ApRewardCustomOfferWallLayout.this);

                    offerWallManager.sendEvent("media_offerwall_tab_content_click", currentCampaign.getReportKey());

                    return;

                }
                else if(currentCampaign.getCampaignType() == 48)
                {
                    showProgressDialog(config.loadingMessage, false);
                    offerWallManager.sendEvent("media_offerwall_tab_content_click", currentCampaign.getReportKey());

                    // The channel code is reset before every campaign request, so the traffic
                    // request carries 1 unless it is changed elsewhere afterwards.
                    channelCode = 1;

                    JSONObject jsonpars = new JSONObject();
                    jsonpars.put("auth", currentCampaign.getAuth());
                    jsonpars.put("network", NetworkUtil.getNetworkType(context));
                    networkClient.sendRequest(2, requestUrl, jsonpars, ApRewardCustomOfferWallLayout.this);

                    return;
                }
                else if(currentCampaign.getCampaignType() == 46)
                {

                    // Already joined: the content opens directly. Not joined: a join request goes
                    // out first. The click event is sent either way.
                    if(currentCampaign.isJoined()) {

                            if (currentCampaign.useExternalBrowser()) {

                                // The content is recorded as viewed before the browser opens.
                                PreferenceStore.getInstance().addViewedContent(context, currentCampaign.getContentId());

                                // The view-time and scroll thresholds are formatted as integers.
                                // With 10 and 50 the query holds minViewSec=10&scrollTH=50.
                                String tmpUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s"
                                        , currentCampaign.getLandingUrl()
                                        , ""
                                        , currentCampaign.getMinViewSec()
                                        , currentCampaign.getScrollThreshold()
                                        , ""
                                        , NetworkUtil.getNetworkType(context));

                                openWebBrowser(tmpUrl);

                            } else {

                                activePopup = new ApWebViewDialog(context, dialogTheme, currentCampaign, config, new RewardCompleteListener() {
                                    @Override
                                    public void onCompleted() {
                                        super.onCompleted();
                                    }
                                });
                                // Kept in activePopup so further taps are ignored while it shows.
                                activePopup.show();
                            }

                    }
                    else
                    {
                        JSONObject jsonpars = new JSONObject();
                        jsonpars.put("app_key", offerWallManager.getUserInfo().getAppKey());
                        jsonpars.put("adid", offerWallManager.getUserInfo().getAdid());
                        jsonpars.put("usn", offerWallManager.getUserInfo().getUsn());
                        jsonpars.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
                        jsonpars.put("point", currentCampaign.getPoint());
                        jsonpars.put("newsId", currentCampaign.getContentId());

                        // Newsletter join sends the content id as newsId.
                        networkClient.sendRequest(29, joinNewsletterUrl, jsonpars, ApRewardCustomOfferWallLayout.this);
                    }

                    offerWallManager.sendEvent("media_offerwall_tab_content_click", currentCampaign.getReportKey());

                    return;

                }else if(currentCampaign.getCampaignType() == 53)
                {
                    if(currentCampaign.isJoined()) {

                        if (currentCampaign.useExternalBrowser()) {

                            PreferenceStore.getInstance().addViewedContent(context, currentCampaign.getContentId());

                            String tmpUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s"
                                    , currentCampaign.getLandingUrl()
                                    , ""
                                    , currentCampaign.getMinViewSec()
                                    , currentCampaign.getScrollThreshold()
                                    , ""
                                    , NetworkUtil.getNetworkType(context));

                            openWebBrowser(tmpUrl);

                        } else {

                            activePopup = new ApWebViewDialog(context, dialogTheme, currentCampaign, config, new RewardCompleteListener() {
                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                }
                            });
                            activePopup.show();
                        }

                    }
                    else
                    {
                        JSONObject jsonpars = new JSONObject();
                        jsonpars.put("app_key", offerWallManager.getUserInfo().getAppKey());
                        jsonpars.put("adid", offerWallManager.getUserInfo().getAdid());
                        jsonpars.put("usn", offerWallManager.getUserInfo().getUsn());
                        jsonpars.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
                        jsonpars.put("point", currentCampaign.getPoint());
                        jsonpars.put("webtoon_id", currentCampaign.getContentId());

                        // Webtoon join sends the content id as webtoon_id.
                        networkClient.sendRequest(32, joinWebtoonUrl, jsonpars, ApRewardCustomOfferWallLayout.this);
                    }

                    offerWallManager.sendEvent("media_offerwall_tab_content_click", currentCampaign.getReportKey());

                    return;

                }

                else {

                    // Only this branch copies type, auth and key into fields, and the click
                    // listener later reads campaignType and campaignId from them. The type 48
                    // branch leaves them as they were.
                    campaignType = currentCampaign.getCampaignType();
                    authKey = currentCampaign.getAuth();
                    campaignId = currentCampaign.getCampaignKey();

                    showProgressDialog(config.loadingMessage, false);
                    offerWallManager.sendEvent("media_offerwall_tab_content_click", campaignId);

                    channelCode = 1;

                    JSONObject jsonpars = new JSONObject();
                    jsonpars.put("auth", authKey);
                    jsonpars.put("network", NetworkUtil.getNetworkType(context));
                    networkClient.sendRequest(0, requestUrl, jsonpars, ApRewardCustomOfferWallLayout.this);

                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Drives the visibility of contentLayout2, choiceAdView and the bottom bar, and requests the
     * next page when the end is reached.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, final int totalItemCount) {

            View rowView = view.getChildAt(0);

            if (rowView != null) {
                // How far the first row has scrolled above the list top. A row top at -120 px
                // gives 120.
                int offset = -rowView.getTop();

                if (firstVisibleItem >= 1) {
                    if (contentLayout2 != null) {
                        contentLayout2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With campaigns loaded, the layout appears only after scrolling past the
                    // container's height. With no container the threshold is 0, so it shows as
                    // soon as the first row's top reaches the list top.
                    if (campaigns != null && campaigns.size() > 0) {
                        int headerHeight = offerListContainer != null ? offerListContainer.getHeight() : 0;
                        if (offset < headerHeight) {

                            if (contentLayout2 != null) {
                                contentLayout2.setVisibility(View.INVISIBLE);
                            }

                        } else {

                            if (contentLayout2 != null) {
                                contentLayout2.setVisibility(VISIBLE);
                            }
                        }
                    } else if(layoutStyle == 4 || layoutStyle == 5) {
                        // Styles 4 and 5 without campaigns use a fixed 64 dp threshold instead of
                        // a measured height.
                        if(offset < DisplayUtil.dpToPx(context, 64)) {
                            if (contentLayout2 != null) {
                                contentLayout2.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (contentLayout2 != null) {
                                contentLayout2.setVisibility(VISIBLE);
                            }
                        }
                    }



                    else {
                        if (contentLayout2 != null) {
                            contentLayout2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // No first child means nothing is laid out, so the layout stays hidden.
                if (contentLayout2 != null) {
                    contentLayout2.setVisibility(View.INVISIBLE);
                }
            }
            contentLayout2.invalidate();

            // choiceAdView is touched only when a featured campaign exists and the tab type is 8.
            // Otherwise its visibility is left as it was.
            if (featuredCampaign != null) {
                if (currentTabType == 8) {
                    if (rowView != null) {
                        int offset = -rowView.getTop();

                        if (firstVisibleItem >= 1) {
                            if (choiceAdView != null) {
                                choiceAdView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (ApRewardStyle.useSpecialOffer) {

                                // With a special offer, the choice view stays hidden at the end of
                                // the list or until the special offer view has scrolled past.
                                if (isEndOfList || offset < specialOfferView.getHeight()) {
                                    if (choiceAdView != null) {
                                        choiceAdView.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (choiceAdView != null) {
                                        choiceAdView.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                if (choiceAdView != null) {
                                    choiceAdView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        if (choiceAdView != null) {
                            choiceAdView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            try{
                // The header banner refreshes only at the top with more than one campaign. Its
                // failures are ignored so scrolling goes on.
                if(firstVisibleItem == 0 && campaigns != null && campaigns.size() > 1) {
                    updateHeaderBanner();
                }
            } catch (Exception e) {}

            // The last item is visible when first plus visible equals total. For example 7 + 3 =
            // 10 shows the bar. The change is posted so it happens after this callback.
            if (totalItemCount >= 1
                    && firstVisibleItem + visibleItemCount == totalItemCount) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomBar != null) {
                            bottomBar.setVisibility(VISIBLE);
                        }
                    }
                });
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomBar != null) {
                            bottomBar.setVisibility(GONE);
                        }
                    }
                });
            }

            // Paging from scroll stops once there are no more pages or a previous attempt was
            // abandoned for lack of network.
            if(!hasMorePages || callbackFinished) {
                return;
            }

            // While a load is flagged or adapterMode is above maxLoadAttempts (1 unless changed),
            // only the bottom view is shown and no page is requested.
            if(isLoading || adapterMode > maxLoadAttempts) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        setBottomViewVisible(true);
                    }
                });

                return;
            }

            // load the next page once the last item is visible
            if (totalItemCount >= 1
                    && firstVisibleItem + visibleItemCount == totalItemCount) {
                // Posted so the check and request run after this scroll callback returns.
                // hasMorePages is cleared before the request so later callbacks stop at the check
                // above. When offline, callbackFinished is set instead, and from then on scrolling
                // never requests another page.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        setBottomViewVisible(false);

                        if(NetworkUtil.isNetworkAvailable(context)) {
                            hasMorePages = false;
                            isLoading = false;
                            networkClient.loadCampaignList(adapterMode, ApRewardCustomOfferWallLayout.this);
                        }
                        else {
                            callbackFinished = true;
                            setBottomViewVisible(true);
                        }
                    }
                });
            }
        }
    };
}
