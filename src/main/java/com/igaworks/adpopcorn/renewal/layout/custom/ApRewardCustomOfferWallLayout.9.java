package com.igaworks.adpopcorn.renewal.layout.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.BitmapLoader;
import com.igaworks.adpopcorn.CacheUtil;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.CampaignGridView;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.EmptyView;
import com.igaworks.adpopcorn.ImageLoader;
import com.igaworks.adpopcorn.ListAdapter;
import com.igaworks.adpopcorn.LoadingDialog;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.StringResources2;
import com.igaworks.adpopcorn.TextStyler;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.ViewUtil;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Offerwall view that turns allCampaigns into offerList, bannerOfferList and the campaigns banner
 * flipper, based on tab type, content mode and orientation. It also receives the server responses
 * for these requests.
 */
public class ApRewardCustomOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {

    /**
     * Callbacks to the host when the offerwall page has loaded and when a web view campaign
     * completes.
     */
    public interface IViewTypeEventListener {
        void OnLoadedOfferWallPage();

        void OnCompletedWebViewCampaign();
    }

    private Context appContext;
    private Context viewContext;
    int dialogTheme;
    private IViewTypeEventListener eventListener;

    private final String logTag;
    private Activity hostActivity;
    private FrameLayout contentFrame;
    private CampaignGridView dataStore;
    private CampaignGridView layoutConfig;
    private AppIconView browserHelper;
    private ViewFlipper viewFlipper;
    private TextView pageIndicator;
    private WebView webView;
    private LoadingDialog loadingDialog;

    StringResources2 config;

    private boolean customViewMode;

    private int layoutStyle;
    private int channelCode;

    /**
     * 오퍼월 리스트.
     */
    private ArrayList<Campaign> campaigns;
    private ArrayList<Campaign> offerList;
    private ArrayList<Campaign> bannerOfferList;

    private List<Campaign> allCampaigns;

    private AdRequestParams adManager;
    private PopupDialogs.PopupParams loadingDialog2;
    private AdPopcornManager offerWallManager;

    private Campaign selectedCampaign2;
    private Campaign selectedCampaign;
    private long lastClickTime;

    private List<String> campaignKeys;
    private HashMap<String, String> pendingParams;
    private Runnable delayedTask;

    private int pageCount;

    private boolean isLoading;

    private boolean adEnabled;

    private boolean isEndOfList;

    private boolean hasShownNotice;

    private ListAdapter listAdapter;

    private int bottomOffsetDp;
    private int contentMode;

    private GradientDrawable selectedBackground;
    private Dialog progressDialog;
    private Dialog confirmDialog;
    private LinearLayout offerListContainer;
    private LinearLayout headerLayout;
    private int adapterMode;

    private boolean hideButtons;

    private TextView subtitleView;

    private int footerHeightDp;
    private int rewardTextHeightDp;
    private int tabHeightDp;
    private EmptyView emptyView;
    private GradientDrawable backgroundDrawable;
    private ApWebViewDialog activePopup;

    private int currentTabType;
    private int currentTabIndex;
    private int itemWidthPx;
    private APOfferwallTabInfo tabInfo;

    private String accountKey;

    private String confirmText;

    private String noticeText;

    /**
     * 광고 리스트.
     */
    private void reloadOffers(boolean isInitialLoad) {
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
                if (selectedCampaign != null)
                    selectedCampaign = null;
                if (selectedCampaign2 != null)
                    selectedCampaign2 = null;
                if (campaigns != null)
                    campaigns.clear();
            }

            this.bottomOffsetDp = 0;
            // 캠페인 array 생성.
            for (int i = 0; i < allCampaigns.size(); i++) {
                Campaign campaign = allCampaigns.get(i);
                boolean isMatchedType = true;

                // 제외 대상 캠페인
                if (campaign.isExcluded()) {
                    continue;
                }

                // 중복 및 필터 대상 체크
                if (!isCampaignAvailable(campaign.getKey())) {
                    continue;
                }

                // 숨김 처리된 캠페인 제외
                if (PreferenceStore.getInstance().isHiddenCampaign(appContext, campaign.getKey())) {
                    continue;
                }

                // 오퍼월 조건 확인.
                if (this.currentTabType == 8) {
                    // 전체 탭인 경우 다른 탭에 속한 캠페인은 제외
                    for (int j = 0; j < tabInfo.getTabCount(); j++) {
                        if (tabInfo.getTabType(j) != 8 && tabInfo.getTabType(j) != 0) {
                            if (TextStyler.matchesTabType(tabInfo.getTabType(j), campaign.getType()))
                                isMatchedType = false;
                        }
                    }
                } else {
                    isMatchedType = TextStyler.matchesTabType(this.currentTabType, campaign.getType());
                }

                // Banner types 43 and 48 keep isMatchedType true, so they go into bannerOfferList
                // and also into offerList below.
                if (isMatchedType && (campaign.getType() == 43 || campaign.getType() == 48)) {
                    this.bannerOfferList.add(campaign);
                } else if (isMatchedType && campaign.getType() == 46) {
                    // Type 46 campaigns disappear once marked completed, and type 53 campaigns
                    // once dismissed.
                    if (PreferenceStore.getInstance().isCompletedCampaign(appContext, campaign.getIdentifier()))
                        isMatchedType = false;
                } else if (isMatchedType && campaign.getType() == 53) {
                    if (PreferenceStore.getInstance().isDismissedCampaign(appContext, campaign.getIdentifier()))
                        isMatchedType = false;
                } else {
                    // bottomOffsetDp counts type 7 and 23 campaigns whose "participateFlag" is
                    // set. It is reached whenever the type is not banner, 46 or 53, even when
                    // isMatchedType is false, so unlisted campaigns still move the featured
                    // insertion point.
                    if (campaign.getType() == 7 || (campaign.getType() == 23)) {  // 참여 캠페인 카운트 증가
                        Boolean isScratchCampaign = PreferenceStore.getInstance().getFlag(appContext, "participateFlag", campaign.getKey(), false);
                        if (isScratchCampaign) {
                            campaign.setParticipated(true);
                            bottomOffsetDp++;
                        }
                    }
                }

                if (isMatchedType) {
                    // 배너 위치 설정.
                    if (isInitialLoad) {
                        if (campaign.isFeatured()) {

                            selectedCampaign2 = campaign;
                            if (campaign.isPriority())
                                offerList.add(0, campaign);
                            else
                                offerList.add(bottomOffsetDp, campaign);

                            if (ApRewardStyle.useSpecialOffer) {
                                if (campaign.isPriority()) {
                                    campaigns.add(0, campaign);
                                } else {
                                    campaigns.add(bottomOffsetDp, campaign);
                                }
                                selectedCampaign = campaign;
                            }
                        }
                        else if (ApRewardStyle.useSpecialOffer && campaign.isSpecialOffer()) {
                            campaigns.add(campaign);
                            // The special offer has already been added, so a size of 1 means it is
                            // the first. The first special offer, when no featured campaign was
                            // seen, becomes selectedCampaign and takes the featured slot at
                            // bottomOffsetDp.
                            if ((campaigns == null || campaigns.size() > 1)) {
                                if (!campaign.isPriority())
                                    offerList.add(campaign);
                                else
                                    offerList.add(0, campaign);
                            } else if (selectedCampaign2 != null) {
                                if (!campaign.isPriority())
                                    offerList.add(campaign);
                                else
                                    offerList.add(0, campaign);
                            } else {
                                selectedCampaign = campaign;

                                if (!campaign.isPriority())
                                    offerList.add(bottomOffsetDp, campaign);
                                else
                                    offerList.add(0, campaign);
                            }
                        }
                        // 일반 캠페인
                        else {
                            // In contentMode 2, only campaigns with a non-empty action URL are
                            // listed.
                            if (contentMode == 2) {
                                if (campaign.getActionUrl() != null && campaign.getActionUrl().length() > 0) {
                                    if (!campaign.isPriority())
                                        offerList.add(campaign);
                                    else
                                        offerList.add(0, campaign);
                                }
                            } else {
                                if (!campaign.isPriority())
                                    offerList.add(campaign);
                                else
                                    offerList.add(0, campaign);
                            }
                        }
                    }
                    // 최초 로딩이 아닐 때.
                    else {
                        if (contentMode == 2) {
                            if (campaign.getActionUrl() != null && campaign.getActionUrl().length() > 0) {
                                if (!campaign.isFeatured()) {
                                    if (!campaign.isPriority())

                                        offerList.add(campaign);
                                    else
                                        offerList.add(0, campaign);

                                } else {
                                    if (!campaign.isPriority())
                                        offerList.add(bottomOffsetDp, campaign);
                                    else
                                        offerList.add(0, campaign);
                                }
                            }
                        } else {

                            if (!campaign.isFeatured()) {
                                if (!campaign.isPriority())
                                    offerList.add(campaign);
                                else
                                    offerList.add(0, campaign);
                            } else {
                                if (!campaign.isPriority())
                                    offerList.add(bottomOffsetDp, campaign);
                                else
                                    offerList.add(0, campaign);
                            }
                        }
                    }
                }
                // 리워드 합계 계산
                try {
                    if (this.tabInfo != null && this.tabInfo.getTabCount() > 1) {
                        if (TextStyler.matchesTabType(9, campaign.getType()) || TextStyler.matchesTabType(10, campaign.getType()) || TextStyler.matchesTabType(11, campaign.getType())) {
                            if (campaign.getActionUrl() != null && campaign.getActionUrl().length() > 0) {
                                lastClickTime += campaign.getReward();
                            }
                        } else {
                            lastClickTime += campaign.getReward();
                        }
                    } else {
                        lastClickTime += campaign.getReward();
                    }
                } catch (Exception e) {
                }

            }
            // 배너 이미지 뷰 생성.
            if (!this.isEndOfList && campaigns != null && isInitialLoad) {
                if (viewFlipper != null) {
                    viewFlipper.removeAllViews();
                }
                for (int i = 0; i < campaigns.size(); i++) {
                    // In portrait, with a featured campaign and adEnabled false, the first slot is
                    // kept in the browserHelper field with no image. loadOfferWall loads
                    // campaigns' first image into it later.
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

                        ImageLoader.load(appContext, campaigns.get(i).getImageUrl(), browserHelper, 0, 0, null);
                    }
                }
                // Without an emptyView, the page indicator is left as it was.
                if (emptyView == null)
                    return;

                if (campaigns.size() > 0) {
                    // The indicator starts at the first page, for example "1/3" for three banners.
                    TextStyler.applyTextStyle(this.pageIndicator, 1 + "/" + campaigns.size(), 10, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                    this.pageIndicator.setVisibility(View.VISIBLE);
                } else {
                    this.pageIndicator.setVisibility(View.GONE);
                }
            } else if (isInitialLoad && emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 오퍼월을 로딩한다.
     */
    private void loadOfferWall(boolean isInitialLoad, boolean useSpecialOffer) {
        try {
            // 리워드 합계 초기화.
            lastClickTime = 0;
            dismissDialog();

            // 광고리스트에 정보가 없는 경우.
            if (allCampaigns == null || allCampaigns.size() == 0) {
                showNoAdDialog(isInitialLoad);
                showMessage(config.emptyText, true);
                return;
            } else {
                showMessage("", false);
            }

            // 캐쉬 삭제.
            if (adManager != null && adManager.getSign1()) {
                AdLog.log(appContext, "ApRewardCustomOfferWallLayout", "sign1 : true",
                        3);
                CacheUtil.clearCache(appContext);
            }

            // 광고 리스트 업데이트.
            reloadOffers(useSpecialOffer);

            // On the all tab, an empty list stops here with the no-ad dialog. Other tabs show the
            // empty message but still finish setup.
            if (this.currentTabType == 8) {
                if (offerList == null || offerList.size() == 0) {
                    showNoAdDialog(false);
                    // 표시할 광고 리스트가 없는 경우.
                    showMessage(config.emptyText, true);
                    return;
                }
            } else {
                // 광고 존재 여부 체크.
                if (offerList == null || offerList.size() == 0) {
                    // 표시할 광고 리스트가 없는 경우.
                    showMessage(config.emptyText, true);
                }
            }
            if (selectedCampaign2 != null) {
                if (adEnabled || isLandscapeMode(appContext, false)) {
                    if (useSpecialOffer)
                        restartAutoFlip();

                    if (browserHelper != null)
                        ImageLoader.load(appContext, campaigns.get(0).getImageUrl(), browserHelper, 0, 0, null);
                } else {
                    showChoiceAdDialog(true);
                }
            } else {
                // With no featured campaign, adEnabled becomes true. The next flipper rebuild then
                // loads the first banner's image directly instead of deferring it.
                adEnabled = true;
                if (useSpecialOffer)
                    restartAutoFlip();

                if (browserHelper != null)
                    ImageLoader.load(appContext, campaigns.get(0).getImageUrl(), browserHelper, 0, 0, null);
            }

            if (this.selectedCampaign != null && this.offerListContainer != null) {
                this.offerListContainer.setVisibility(View.VISIBLE);
            } else if (this.offerListContainer != null) {
                this.offerListContainer.setVisibility(View.GONE);
            }

            // 현재 좌우 상태.
            if (isLandscapeMode(appContext, false)) {
                if (adapterMode == 1)
                    dataStore.setAdapter(listAdapter);
            } else {
                if (adapterMode == 1)
                    layoutConfig.setAdapter(listAdapter);
            }

            // 어댑터가 설정되어 있으면 변경 시킨다.
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();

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
        // A missing or invalid key is always treated as available and never recorded, so such
        // campaigns are never de-duplicated.
        if (!TextStyler.isValid(campaignKey))
            return true;

        // 중복 참여 못하도록 설정한다.
        if (pendingParams != null && pendingParams.containsKey(campaignKey))
            return false;

        if (campaignKeys != null && campaignKeys.contains(campaignKey))
            return false;

        // The key is recorded on first sight, so a repeat in the same pass is rejected.
        // reloadOffers clears this map at the start of each pass. If pendingParams is null, only
        // the filter list applies.
        if (pendingParams != null)
            pendingParams.put(campaignKey, campaignKey);

        return true;
    }

    /**
     * One catch wraps the whole teardown, so an exception at any step skips the remaining steps
     * without any report.
     */
    public void destroy() {
        try {
            dismissDialog();
            // 핸들러 해제.
            cancelPendingRunnable();
            if (delayedTask != null) {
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
                listAdapter.clearCache();
            }

            if (this.webView != null) {
                this.webView.destroy();
                this.webView = null;
            }

            //bitmap Loader 초기화
            BitmapLoader.clearCache();
            ImageLoader.release(appContext);

            // 뷰 리소스 해제.
            ViewUtil.recycleView(this);
        } catch (Exception e) {
        }
    }

    public void exitOfferwall() {
        try {
            if (this.offerWallManager != null) {
                this.offerWallManager.notifyOfferWallClosed(null);
            }
            if (this.hostActivity != null) {
                this.hostActivity.finish();
                this.hostActivity.overridePendingTransition(0, 0);
            } else {
                // Without a host activity nothing is finished, and the layout is rebuilt in place
                // through onCustomConfigurationChanged.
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
     * In multi-window mode this always returns false. With isLandscape true, ctx must be an
     * Activity and the real orientation is read. Otherwise the result is isEndOfList, as set by
     * setApOfferWallOrientation; every call in this class passes false.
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
     * appContext must be an Activity because of the cast. Dialogs and pending runnables are
     * cleared before the views are removed, so nothing is left pointing at the old views when
     * buildLayout and resume(true) rebuild them.
     */
    public void onCustomConfigurationChanged(Configuration newConfig) {
        try {
            // 단말 정보 초기화.
            if (!customViewMode)
                DisplayUtil.init();
            // 방향 새로 설정.
            DisplayUtil.applyOrientation((Activity) appContext);
            // 단말 크기에 따른 사이즈 변경.
            Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // pageCount holds the display width in pixels.
            pageCount = display.getWidth();

            adapterMode = 1;

            // 변수 새로 설정.
            isLoading = false;
            adEnabled = false;
            channelCode = 1;

            // url 새로 설정.
            initApiUrls();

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
            cancelPendingRunnable();
            // 모든 뷰 제거.
            removeAllViewsInLayout();
            removeAllViews();
            invalidate();

            // 레이아웃 업데이트.
            buildLayout();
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
        // Request types not listed here are ignored.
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
                handleVideoAdDetailResult(response);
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
        }
    }

    public void pause() {
        try {
            if (this.activePopup != null && this.activePopup.isShowing()) {
                this.activePopup.pauseProgress();
            }
        } catch (Exception e) {
        }
    }

    public void setApOfferWallOrientation(boolean isEndOfList) {
        if (this.isEndOfList != isEndOfList) {
            this.isEndOfList = isEndOfList;
        }
    }


    public void setCustomMediaNo(int layoutMode) {
        this.layoutStyle = layoutMode;
    }

    public void setCustomViewMode(boolean customViewMode) {
        this.customViewMode = customViewMode;
    }

    public void setFilterCampaignKeyList(List<String> campaignKeyList) {
        campaignKeys = campaignKeyList;
    }

    public void setOfferwallActivity(Activity activity) {
        hostActivity = activity;
    }

    /**
     * setTabOfferwallInfo must run first for the tab type to be synced. When isEndOfList is true,
     * contentMode is always 0. Otherwise it is 2 for offerwallType 2 or tab types 9, 10, 11 and 0,
     * and 0 for anything else.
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


    public void setTabOfferwallInfo(APOfferwallTabInfo info) {
        this.tabInfo = info;
        // info must be non-null. The start tab index becomes currentTabIndex, which
        // setOfferwallType reads.
        this.currentTabIndex = info.getStartTabIndex();
    }

    public void setViewTypeLoadListener(IViewTypeEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * appContext must be an Activity. Nothing is shown if it is finishing, and any earlier dialog
     * is dismissed first.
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
