/*
 * Builds and runs a full-screen offer wall inside a FrameLayout: a top bar, two copies of a tab
 * row, an optional rotating special-offer banner, and a paged campaign list that is a two-column
 * grid in landscape and one column otherwise. The host sets the offer-wall type, tab info,
 * activity and orientation, then calls init() and checkUserAgreement(), which loads page one only
 * once the stored consent flag is true. Most server calls go through one ApNetworkController with
 * an integer request code and this object as listener, so their replies come back to
 * onNetResponseListener, which dispatches by that code to a handle method. Clicks and replies pass
 * state through fields such as selectedCampaign, participateType, campaignKey, auth and
 * campaignStatus, so each step of a participation flow reads what the previous reply stored.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OfferWallHost extends FrameLayout implements
		ApNetworkController.NetResponseListener {

	/**
	 * Used for dialogs, intents and the Activity casts in initState, showLoading and
	 * isLandscapeMode, so these casts expect an Activity here; views and preferences mostly use
	 * appContext instead.
	 */
	private Context context;
	private Context appContext;
	private Activity hostActivity;
	private final String logTag = "ApTPMNOfferWallLayout";

	/**
	 * Localised message and button texts, loaded in initState; the popups and list views built
	 * here read their texts from it, so it must be set before any of them is created.
	 */
	private StringResources2 strings; // 다국어 설정

	/**
	 * Created once in initState and reused; the request code passed with each call decides which
	 * handle method receives the reply in onNetResponseListener.
	 */
	private ApNetworkController apiClient; // 서버와 통신 담당
	/**
	 * At most one loading popup is held: showLoading hides the previous one first, and hideLoading
	 * dismisses and clears it.
	 */
	private PopupDialogs.PopupParams loadingDialog; // 로딩창
	private AdPopcornManager adPopcornManager;
	/**
	 * Position in bannerCampaigns of the banner on screen; reset to 0 whenever the banner list is
	 * rebuilt and wrapped back to 0 by showNextBanner.
	 */
	private int bannerIndex = 0; // 배너 인덱스

	private FrameLayout rootLayout; // 루트
	private TextView testModeLabel; // 테스트모드 표시
	private LinearLayout tabRowTop;

	/**
	 * Six parallel lists filled by createTabBar: the top lists hold the tab views inside
	 * floatingTabBar and the bottom lists those in the list header, and index i in each list
	 * belongs to tab i of tabInfo, which tabClickListener relies on when restyling both rows.
	 */
	private List<TextView> bottomRowTitles;
	private List<TextView> topRowTitles;
	private List<ImageView> bottomRowIcons;
	private List<ImageView> topRowIcons;
	private List<LinearLayout> bottomRowItems;
	private List<LinearLayout> topRowItems;

	/**
	 * Keys of banner campaigns recorded by recordImpression, at most once each; clickedKeys guards
	 * the banner click event in the same way.
	 */
	private ArrayList<String> impressionKeys; // 본 타이틀
	private ArrayList<String> clickedKeys; // 클릭한 타이틀
	/**
	 * Set to true by loadInitialPage when the splash reward popup was already shown today, unless
	 * the style config forces it each time; it then suppresses the splash and lets the loading
	 * popup show.
	 */
	private boolean skipSplash; // 오늘 스플래시 리워드 창을 이미 보여줬는지

	private ViewFlipper bannerFlipper; // 배너 플리퍼
	private Handler bannerHandler;
	private Runnable bannerRunnable;
	private WebView webView;
	private ApWebViewDialog webViewDialog;

	private LinearLayout contentLayout; // 컨텐츠 레이아웃
	private CampaignGridView gridView;
	private CampaignGridView listView;
	private CampaignListView2 campaignListView; //캠페인 리스트
	private CampaignListAdapter listAdapter; // 캠패인 어댑터
	/**
	 * The list given to the adapter. resetCampaignLists clears and refills this same object, so
	 * the adapter sees the new rows after notifyDataSetChanged without being handed a new list.
	 */
	private ArrayList<Campaign> visibleCampaigns; // 실제 보여지는 캠페인 목록

	/**
	 * Landscape only: up to two campaigns moved off the front of visibleCampaigns to fill the
	 * header; a banner click at position p above 0 opens specialCampaigns.get(p - 1).
	 */
	private ArrayList<Campaign> specialCampaigns;
	/**
	 * Special-offer campaigns, one flipper page each; the first one added becomes topCampaign.
	 */
	private ArrayList<Campaign> bannerCampaigns;
	/**
	 * All campaigns loaded so far across pages, unfiltered; updateCampaignList replaces it on page
	 * 1 and appends later pages, and resetCampaignLists filters it into the visible lists.
	 */
	private List<Campaign> campaigns; // 전체 캠페인입니다.
	private LinearLayout headerRow;
	private LinearLayout listWrapper;
	private LinearLayout topBarLayout, floatingTabBar;
	/**
	 * SDK configuration from the manager; its initialized flag decides whether loadInitialPage
	 * requests page one, and its sign flags clear the cache or block the list.
	 */
	private AdRequestParams adRequestParams;

	/**
	 * The banner currently shown; set to null by resetCampaignLists and set again only when a
	 * special offer is found, so a null value hides the banner area in refreshOfferList.
	 */
	private Campaign topCampaign; // 배너형태 광고타입입니다.
	/**
	 * Display width in pixels; offer-wall type 1 subtracts its side padding.
	 */
	private int screenWidth; // 스크린 너비
	/**
	 * Paging guards read by the scroll listener: listLoaded is false while a page request is in
	 * flight, allPagesLoaded turns true once pageNumber reaches totalPages, and listEndReached
	 * stops paging after a failed or offline load.
	 */
	private boolean listEndReached;
	private boolean allPagesLoaded; // 마지막 페이지까지 불러왔는지
	private boolean listLoaded; // 리스트를 불러왔는지 아닌지
	/**
	 * Copied from the selected campaign on each successful check reply; when true, the join button
	 * first asks for confirmation.
	 */
	private boolean needsConfirm; // 이용자 동의가 필요한 캠페인인지
	/**
	 * campaignDialog is the detail popup and termsDialog the support popup; currentDialog holds
	 * one message popup at a time, replaced through dismissCurrentDialog.
	 */
	private Dialog campaignDialog;
	private Dialog termsDialog;
	private Dialog currentDialog; // 메시지창


	//	캠페인 상태
	private	int campaignStatus; // [CheckCampaign] > Status

	/**
	 * Values of the Status field in the check reply that handleCheckCampaignResult and
	 * handleEngagementResult branch on; in the type 1 and 2 path any other status shows the
	 * reward-completed popup.
	 */
	private final int STATUS_NONE 		= 0;
	private final int STATUS_PENDING_50 = 50;
	private final int STATUS_PENDING_125 = 125;

	/**
	 * Set when an installed app with status 125 needs a join first; the next successful join reply
	 * then requests install completion instead of opening the redirect, and clears it.
	 */
	private	boolean pendingJoin = false;
	/**
	 * Both come from the last successful join reply; a missing or null field gives an empty URL
	 * and a visible browser.
	 */
	private	String redirectUrl; // [JoinCampaign] > RedirectURL
	private	boolean hideBrowser = false; // [JoinCampaign] > HideBrowser
	/**
	 * Starts as an empty Campaign so handlers can read it before any click; list, banner and flow
	 * handlers overwrite it.
	 */
	private Campaign selectedCampaign = new Campaign();

	/**
	 * Campaign keys already placed during one resetCampaignLists pass; cleared at the start of
	 * each pass so a campaign repeated across loaded pages shows once.
	 */
	private	HashMap<String, String> shownKeys = new HashMap<String, String>();
	private	List<String> excludedKeys;

	/**
	 * Next page to request: set to 1 on load or reload and increased by one after each parsed
	 * page, so during a list reply's refresh it still equals the page just received.
	 */
	private	int pageNumber = 0; // 페이지 번호
	/**
	 * Page count reported by the last list reply; the scroll listener stops paging once pageNumber
	 * exceeds it.
	 */
	private	int totalPages = 1; // 토탈 페이지
	private	int themeId = 0;
	/**
	 * Sent as channel_code in join requests: 1 for a list item click, 3 for a banner click.
	 */
	private	int channelCode = 1;
	/**
	 * Layout type set by setOfferwallType; it fixes tabMode as 0→0, 1→1, 2→2, 3→4, and
	 * tabClickListener moves type 0 to mode 2 and type 1 to mode 3 when the tab type is 9.
	 */
	private	int offerwallType	= 0;
	private		int tabMode		= 0;
	/**
	 * Orientation the host asked for; isLandscapeMode returns it whenever a realtime check is not
	 * requested.
	 */
	private	boolean landscapeOverride; // 화면 모드 (True:가로, False:세로)
	private	boolean inMultiWindow = false;
	/**
	 * Currency name from the list reply and the reward sum of the visible tab, shown in the top
	 * bar by updateRewardSummary; totalReward is zeroed by each refreshOfferList before
	 * resetCampaignLists adds to it.
	 */
	private	String rewardCurrency = ""; //보상 화폐 단위
	private long totalReward = 0;

	/**
	 * Tab type of the selected tab, which resetCampaignLists matches against each campaign's
	 * participation type; type 8 collects campaigns that match no other tab.
	 */
	private	int currentTabType = 0;	//	현재 선택된 타입
	private	int selectedTabIndex = 0;	//	현재 선택된 탭 인덱스

	// Tab Setting info
	private APOfferwallTabInfo tabInfo;

	// Join Campaign Param
	private	int	participateType;
	/**
	 * Values of the last clicked list or banner item, read later by the check, join and engagement
	 * replies.
	 */
	private	String joinAuth;
	private	String campaignKey;

	// Reward Video API Params
	private		String rewardVideoUrl;
	/**
	 * Token from the latest check, join, news or webtoon reply; each follow-up request sends the
	 * value the previous reply stored here.
	 */
	private		String auth;

	private TextView rewardAmountText;
	private TextView rewardCurrencyText;

	/**
	 * Endpoints chosen by updateServerUrls from the test-mode flag.
	 */
	private	String checkCampaignUrl;

	private	String joinCampaignUrl;

	private	String	installCompleteUrl;

	private String cpmJoinUrl;
	private	String newsJoinUrl;

	private String participatedTid;

	private	String webtoonJoinUrl;

	private OfferWallPageListener pageListener;

	//	탭 클릭 listener
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		// Handles a tab tap in either row: restyles both rows so the tapped index is highlighted,
		// derives tabMode from offerwallType and the tab's type, and re-filters the already loaded
		// campaigns through refreshOfferList without a network request.
		@Override
		public void onClick(View v) {
			try {
				// The tag holds the tab index set in createTabBar; a view without an Integer tag
				// throws and the catch drops the tap.
				int tabIndex = (Integer) v.getTag();

				// A tap on the already selected tab does nothing, so no refresh or event is sent.
				if (selectedTabIndex == tabIndex) {
					return;
				}

				GradientDrawable mShadowGradient = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFFFFFFF});
				mShadowGradient.setShape(GradientDrawable.RECTANGLE);
				mShadowGradient.setCornerRadius(DisplayUtil.dpToPx(context, 37.0F));
				mShadowGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

				// Both rows are restyled, keeping the floating bar and the list header in step.
				for(int row = 0; row < 2; row++){
					for(int i=0; i<tabInfo.getTabCount(); i++){
						TextView tabTextView;
						ImageView tabImageView;
						LinearLayout item;

						if(row == 0) {
							tabTextView = topRowTitles.get(i);
							tabImageView = topRowIcons.get(i);
							item = topRowItems.get(i);
						}else{
							tabTextView = bottomRowTitles.get(i);
							tabImageView = bottomRowIcons.get(i);
							item = bottomRowItems.get(i);
						}

						int imageId;
						// 첫번째 탭이면서 선택 > R.drawable.tpmn_point
						// 첫번째 탭이면서 선택 X > R.drawable.tpmn_pointoff
						// 그 외 탭 선택 > R.drawable.tpmn_shoppingbag
						// 그 외 탭 선택 X > R.drawable.tpmn_shoppingbagoff
						if(tabIndex == i){
							item.setBackgroundDrawable(mShadowGradient);
							tabTextView.setTextColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_SELECT_TEXT_COLOR"));
							// Tab 0 uses the point icons and every other tab the shopping-bag
							// icons, on or off by selection.
							imageId = i == 0 ? R.drawable.tpmn_point : R.drawable.tpmn_shoppingbag;
						}else{
							item.setBackgroundDrawable(null);
							tabTextView.setTextColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_UNSELECT_TEXT_COLOR"));
							imageId = i == 0 ? R.drawable.tpmn_pointoff : R.drawable.tpmn_shoppingbagoff;
						}
						tabImageView.setImageResource(imageId);
					}
				}

				currentTabType = tabInfo.getTabType(tabIndex);

				// Example: offerwallType 0 with a tab of type 9 gives tabMode 2, the photo mode
				// that resetCampaignLists fills only with campaigns that have a feed image and
				// that turns off the special-offer banner.
				if(offerwallType == 0){
					tabMode = 0;
					if(currentTabType == 9){
						tabMode = 2;
					}
				}else if (offerwallType == 1){
					tabMode = 1;
					if(currentTabType == 9){
						tabMode = 3;
					}
				}else if(offerwallType == 2){
					tabMode = 2;
				}else if(offerwallType == 3){
					tabMode = 4;
				}

				if (listAdapter != null) {
					listAdapter.setMode(tabMode);
				}
				// The refresh runs while selectedTabIndex still holds the old tab; only
				// currentTabType and tabMode feed the filtering.
				refreshOfferList(false);
				selectedTabIndex = tabIndex;

				if(adPopcornManager != null)
					adPopcornManager.collectAction("media_offerwall_tab_visit", currentTabType+"");

			} catch (Exception e) {
			}
		}
	};

	// 참여하기 클릭 리스너
	View.OnClickListener joinClickListener = new View.OnClickListener() {
		// Join button of the detail popup. With needsConfirm set it only opens the confirmation
		// popup, whose confirm button sends the same join; otherwise it sends the join at once
		// with the auth stored by the last check reply.
		@Override
		public void onClick(View p1) {
			try {
				// 이용자 동의가 필요한 캠페인일 경우 동의 확인창을 노출한다.
				if (needsConfirm)
				{
					showCampaignDialog();
				} else {
					//앱푸시 타입일 경우 리스트 새로고침 및 쉐어프리퍼런스 참가 flag 업데이트
					if(participateType == 7 || participateType == 23){
						// For types 7 and 23 a participate flag is stored under the campaign key
						// before joining and the adapter redrawn; result code 2050 in a later
						// reply resets it to false.
						PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, true);
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					adPopcornManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);

					try {
						JSONObject obj = new JSONObject();
						obj.put("auth", auth);
						obj.put("network", NetworkUtil.getNetworkType(context));
						obj.put("channel_code", channelCode);
						// Request code 1 routes the reply to handleJoinCampaignResult.
						apiClient.requestWithJsonObject(1, joinCampaignUrl, obj, OfferWallHost.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (campaignDialog != null) {
						campaignDialog.dismiss();
						campaignDialog = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 리스트 아이템 클릭 리스너
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Routes a list tap by participation type: 43 joins a CPM campaign, 48 checks with request
		// code 2, 46 and 53 open or join news and webtoon content, and all other types check with
		// request code 0, each reply reaching its handler through onNetResponseListener.
		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int pos, long p4) {
			try {
				// Taps are ignored while the detail or web popup is open, so a second request
				// cannot start over a running flow.
				if (campaignDialog != null && campaignDialog.isShowing()) {
					return;
				}
				if (webViewDialog != null && webViewDialog.isShowing()) {
					return;
				}
				selectedCampaign = visibleCampaigns.get(pos);

				//리워드 완료한 캠페인은 광고 클릭 API를 호출하지 않는다.
				if(selectedCampaign.isCompleted()){
					return;
				}

				// CPM type: the join carries app key, ad id, user number, integration type and
				// reward points, no loading popup is shown, and handleJoinCpmResult opens the
				// landing page.
				if(selectedCampaign.getParticipationType() == 43) {
					JSONObject obj = new JSONObject();

					obj.put("app_key", adPopcornManager.getSdkConfig().getAppKey());
					obj.put("adid", adPopcornManager.getSdkConfig().getAdid());
					obj.put("usn", adPopcornManager.getSdkConfig().getUsn());
					obj.put("integration_type_no", selectedCampaign.getIntegrationTypeNo());
					obj.put("point", selectedCampaign.getRewardAmount());

					apiClient.requestWithJsonObject(27, cpmJoinUrl, obj, OfferWallHost.this);
					adPopcornManager.collectAction("media_offerwall_tab_content_click", selectedCampaign.getCampaignId());
					return;

				}else if(selectedCampaign.getParticipationType() == 48){
					// Type 48 checks with request code 2, whose reply for a type outside 6, 7 and
					// 23 sends the join right away instead of showing the detail popup.
					showLoading(strings.processingMessage, false);
					adPopcornManager.collectAction("media_offerwall_tab_content_click", selectedCampaign.getCampaignId());
					channelCode = 1;
					JSONObject obj = new JSONObject();
					obj.put("auth", selectedCampaign.getAuth());
					obj.put("network", NetworkUtil.getNetworkType(context));
					apiClient.requestWithJsonObject(2, checkCampaignUrl, obj, OfferWallHost.this);

					// 뉴스형
				}else if(selectedCampaign.getParticipationType() == 46)
				{
					// News (46) and webtoon (53) items already participated in open directly, in
					// the external browser or in an in-app web popup; otherwise a join is sent
					// first and its reply opens the content.
					if (selectedCampaign.isParticipated()) {
						if(selectedCampaign.isExternalBrowser()){
							PreferenceStore.getInstance().markNewsViewed(context, selectedCampaign.getCampaignId());
							// The landing URL gets minViewSec and scrollTH from the campaign's
							// minimum view seconds and scroll threshold, plus the network type.
							String strUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
									selectedCampaign.getLandingUrl(),
									"",
									selectedCampaign.getMinViewSeconds(),
									selectedCampaign.getScrollThreshold(),
									"",
									NetworkUtil.getNetworkType(context));
							openExternalUrl(strUrl);
						}else {
							// This completion listener only calls the base method, so reopening a
							// participated item sends no completion request.
							webViewDialog = new ApWebViewDialog(context, themeId, selectedCampaign, strings, new RewardCompleteListener() {
								@Override
								public void onComplete() {
									super.onComplete();
								}
							});
							webViewDialog.show();
						}
					} else {
						JSONObject obj = new JSONObject();

						obj.put("app_key", adPopcornManager.getSdkConfig().getAppKey());
						obj.put("adid", adPopcornManager.getSdkConfig().getAdid());
						obj.put("usn", adPopcornManager.getSdkConfig().getUsn());
						obj.put("integration_type_no", selectedCampaign.getIntegrationTypeNo());
						obj.put("point", selectedCampaign.getRewardAmount());
						obj.put("newsId", selectedCampaign.getCampaignId());

						// Request code 29 routes the reply to handleNewsJoinResult, which stores
						// the returned auth before opening the article.
						apiClient.requestWithJsonObject( 29, newsJoinUrl , obj, OfferWallHost.this);
					}
					adPopcornManager.collectAction("media_offerwall_tab_content_click", selectedCampaign.getCampaignId());
					// 웹툰형
				}else if(selectedCampaign.getParticipationType() == 53) {
					if (selectedCampaign.isParticipated()) {
						if (selectedCampaign.isExternalBrowser()) {
							PreferenceStore.getInstance().markNewsViewed(context, selectedCampaign.getCampaignId());
							String strUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
									selectedCampaign.getLandingUrl(),
									"",
									selectedCampaign.getMinViewSeconds(),
									selectedCampaign.getScrollThreshold(),
									"",
									NetworkUtil.getNetworkType(context));
							openExternalUrl(strUrl);
						} else {
							webViewDialog = new ApWebViewDialog(context, themeId, selectedCampaign, strings, new RewardCompleteListener() {
								@Override
								public void onComplete() {
									super.onComplete();
								}
							});
							webViewDialog.show();
						}
					} else {
						JSONObject obj = new JSONObject();

						obj.put("app_key", adPopcornManager.getSdkConfig().getAppKey());
						obj.put("adid", adPopcornManager.getSdkConfig().getAdid());
						obj.put("usn", adPopcornManager.getSdkConfig().getUsn());
						obj.put("integration_type_no", selectedCampaign.getIntegrationTypeNo());
						obj.put("point", selectedCampaign.getRewardAmount());
						obj.put("webtoon_id", selectedCampaign.getCampaignId());

						// Request code 32 routes the reply to handleJoinWebtoonResult.
						apiClient.requestWithJsonObject(32, webtoonJoinUrl, obj, OfferWallHost.this);
					}
					adPopcornManager.collectAction("media_offerwall_tab_content_click", selectedCampaign.getCampaignId());


					// 일반
				}else {
					// General types keep type, auth and key in fields because the check,
					// engagement and join replies read them later; channel code 1 marks a
					// list-origin click.
					participateType = selectedCampaign.getParticipationType();
					joinAuth = visibleCampaigns.get(pos).getAuth();
					campaignKey = visibleCampaigns.get(pos).getCampaignKey();
					showLoading(strings.processingMessage, false);
					adPopcornManager.collectAction("media_offerwall_tab_content_click", campaignKey);
					channelCode = 1;
					JSONObject obj = new JSONObject();
					obj.put("auth", joinAuth);
					obj.put("network", NetworkUtil.getNetworkType(context));
					// Request code 0 routes the reply to the normal branch of
					// handleCheckCampaignResult.
					apiClient.requestWithJsonObject(0, checkCampaignUrl, obj, OfferWallHost.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	// 리스트 스크롤 리스너
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		// Does three things on each scroll: for offer-wall type 0 toggles the floating tab copy,
		// records a banner impression when the list top is visible, and requests the next page
		// once the last row is on screen.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 상단 바 높이만큼 스크롤되면 floatingTabBar를 보여준다.
			if (offerwallType == 0) {
				if(view.getChildAt(0) != null) {
					// Pixels the first visible child has scrolled above the list top. Example:
					// TOP_BAR_HEIGHT 50 at 3 px per dp is 150 px; a child top of -100 keeps the
					// floating bar hidden, while a top of -200, or any first visible position of 1
					// or more, shows it.
					int nTopMargin = -view.getChildAt(0).getTop();
					int nHeaderHeight = StyleConfig.getInstance().getInt("TOP_BAR_HEIGHT");

					if (firstVisibleItem >= 1) {
						if (floatingTabBar != null) {
							floatingTabBar.setVisibility(View.VISIBLE);
						}
					} else if (nTopMargin < DisplayUtil.dpToPx(appContext, nHeaderHeight)) {
						if (floatingTabBar != null) {
							floatingTabBar.setVisibility(View.GONE);
						}
					} else {
						if (floatingTabBar != null) {
							floatingTabBar.setVisibility(View.VISIBLE);
						}
					}
				}else{
					// With no child laid out, the floating bar stays hidden.
					if (floatingTabBar != null) {
						floatingTabBar.setVisibility(View.GONE);
					}
				}
			}

			try {
				// Impressions are only considered when more than one banner exists and the list is
				// at its top.
				if (firstVisibleItem == 0 && ( bannerCampaigns != null && bannerCampaigns.size() > 1)) {
					recordImpression();
				}
			} catch (Exception e) {}

			// 리스트를 불러왔고 오류가 없을 때 다음 페이지를 불러온다.
			if (listLoaded && !listEndReached) {
				// Everything loaded: the loading footer is hidden instead of sending a request.
				if (allPagesLoaded || pageNumber > totalPages) {

					new Handler().post(new Runnable() {
						public void run() {
							setHeaderHidden(true);
						}
					});
				} else {
					if (totalItemCount >= 1) {
						// Example: 20 rows with rows 14 to 19 visible gives 14 + 6 = 20, so the
						// last row is on screen and the next page is requested.
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							new Handler().post(new Runnable() {
								public void run() {
									setHeaderHidden(false);

									if (NetworkUtil.isConnected(context)) {
										// listLoaded goes false before the request so further
										// scroll events send no duplicate;
										// handleCampaignListResult sets it true again.
										listLoaded = false;
										allPagesLoaded = false;
										apiClient.requestOfferwall(pageNumber, OfferWallHost.this);
										return;
									}
									// Offline at the list end: paging stops for this session and
									// the footer hides.
									listEndReached = true;
									setHeaderHidden(true);
								}
							});
						}
					}
				}
			}
		}
	};

	/**
	 * Sizes itself to fill the parent; nothing else is built until init.
	 */
	public OfferWallHost(Context c) {
		super(c);
		context = c;
		appContext = c.getApplicationContext();
		skipSplash = false;
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	// 상단 바 (홈, FAQ, 이용약관, 개인정보 처리방침)
	private RelativeLayout createTopBar()
	{
		// TopBarLayout exposes its children by ids 0, 2, 3, 5, 7 and 8; the last two are the
		// currency and amount texts that updateRewardSummary fills.
		TopBarLayout topBar = new TopBarLayout(appContext);
		View btnHome = topBar.findViewById(0);
		TextView btnFaq = (TextView) topBar.findViewById(2);
		TextView btnTerms = (TextView) topBar.findViewById(3);
		TextView btnPrivacy = (TextView) topBar.findViewById(5);
		rewardCurrencyText = (TextView) topBar.findViewById(7);
		rewardAmountText = (TextView) topBar.findViewById(8);

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//화면 종료.
				closeOfferWall();
			}
		});
		btnFaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The FAQ address comes from preferences with a built-in default; an empty stored
				// value also falls back to the default.
				String landingUrl = PreferenceStore.getInstance().getString(context,
						"adpopcorn_sdk_flag", "no_ad_landingurl",
						"https://help.offerwall.example/FAQ-35edb7e2c4ff4311b2bcf616c8e1b022");
				if(landingUrl == null || landingUrl.length() <= 0){
					landingUrl = "https://help.offerwall.example/FAQ-35edb7e2c4ff4311b2bcf616c8e1b022";
				}
				openExternalUrl(landingUrl);
			}
		});
		btnTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCsDialog();
			}
		});
		btnPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String landingUrl = "https://www.offerwall.example/policy/privacy";
				openExternalUrl(landingUrl);
			}
		});

        return topBar;
	}

	// 특별 상품 배너 영역
	private View createCampaignList()
	{
		// Builds the header that holds the special-offer banner. Clicking position 0 opens
		// topCampaign and position p above 0 opens specialCampaigns.get(p - 1), then sends a check
		// with request code 0 and channel code 3. On any exception an empty zero-height view is
		// returned so the caller can still add a header.
		try {
			// A previous wrapper is emptied and dropped, since reloadLayout rebuilds this header.
			if (listWrapper != null) {
				listWrapper.removeAllViews();
				listWrapper = null;
			}
			boolean isLandscape = isLandscapeMode(context, false);
			campaignListView = new CampaignListView2(appContext, screenWidth, isLandscape, offerwallType, strings,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if ((campaignDialog != null && campaignDialog.isShowing())) {
									return;
								}

								int pos = (Integer) v.getTag();

								// Offline taps show a message and send nothing.
								if (!NetworkUtil.isConnected(context)) {
									showMessageDialog(strings.networkErrorMessage, strings.confirmText, false);
									return;
								}

								selectedCampaign = ((pos == 0) ? topCampaign : specialCampaigns.get(pos - 1));
								participateType = selectedCampaign.getParticipationType();

								joinAuth = selectedCampaign.getAuth();
								campaignKey = selectedCampaign.getCampaignKey();

								showLoading(strings.processingMessage, false);

								// Channel code 3 marks the banner as the click origin for the
								// later join request.
								channelCode = 3;
								JSONObject obj = new JSONObject();
								obj.put("auth", joinAuth);
								obj.put("network", NetworkUtil.getNetworkType(context));

								apiClient.requestWithJsonObject(0,
										checkCampaignUrl, obj, OfferWallHost.this);

								if (clickedKeys != null && !clickedKeys.contains(topCampaign.getCampaignKey())) {
									adPopcornManager.collectAction("media_offerwall_tab_content_click", campaignKey);
									clickedKeys.add(campaignKey);
								}
							} catch (Exception e) {
							}
						}
					});
			// Child id 0 is the banner area whose visibility refreshOfferList toggles, id 1 the
			// flipper that shows one banner at a time.
			listWrapper = (LinearLayout) campaignListView.findViewById(0);
			bannerFlipper = (ViewFlipper) campaignListView.findViewById(1);
			// A new banner slides in from one full width to the right while the old one slides out
			// one width to the left, over 1000 ms each.
			Animation slide_in_left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			slide_in_left.setFillAfter(true);
			slide_in_left.setDuration(1000);

			Animation slide_out_left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			slide_out_left.setFillAfter(false);
			slide_out_left.setDuration(1000);

			bannerFlipper.setInAnimation(slide_in_left); // in Animation 지정
			bannerFlipper.setOutAnimation(slide_out_left); // out Animation 지정

			return campaignListView;
		} catch (Exception e) {
			e.printStackTrace();
			View v = new View(appContext);
			v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));

			return v;
		}
	}

	/**
	 * Portrait header: top bar, then the tab row, then the banner area except for offer-wall type
	 * 2, which has no banner.
	 */
	private LinearLayout createSingleColumnContent() {

		topBarLayout = new LinearLayout(appContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		topBarLayout.setOrientation(LinearLayout.VERTICAL);
		topBarLayout.setGravity(Gravity.CENTER);
		topBarLayout.setLayoutParams(params);
		topBarLayout.setBackgroundColor(Color.parseColor("#e6fcfcfc"));

		topBarLayout.addView(createTopBar());
		switch (offerwallType) {
		case 2:	// 탭만 추가
			topBarLayout.addView(createTabBar(0));
			break;
		default:
			topBarLayout.addView(createTabBar(0));
			topBarLayout.addView(createCampaignList());
			break;
		}

		return topBarLayout;
	}

	// 배너 타이머 및 roll 설정
	private void scheduleBannerRotation() {
		// Removes a pending rotation before posting a new one, so at most one showNextBanner is
		// queued; each banner stays 5000 ms.
		try {
			if (bannerHandler != null) {
				bannerHandler.removeCallbacks(bannerRunnable); // 동일한 스케줄링이 돌고 있을 경우 제거한 후 다시 실행
				bannerHandler.postDelayed(bannerRunnable, 5000); // 5 seconds
			}
		} catch (Exception e) {}
	}

	private void cancelBannerRotation() {
		if (bannerHandler != null) {
			bannerHandler.removeCallbacks(bannerRunnable);
		}
	}

	// 배너 핸들러 생성
	private void initBannerHandler()
	{
		// Handler and runnable are made once and bound to the main looper, so banner changes run
		// on the UI thread.
		if (bannerHandler == null) {
			bannerHandler = new Handler(Looper.getMainLooper());
		}

		if (bannerRunnable == null)
		{
			bannerRunnable = new Runnable() {
				@Override
				public void run() {
					showNextBanner();
				}
			};
		}
	}

	// 로딩창 닫기
	private void hideLoading() {
		try {
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 화면 종료
	public void closeOfferWall() {
		// Finishes the host activity with no transition and tells the manager the wall closed;
		// without a host activity nothing happens.
		try {
			if(hostActivity != null) {
				hostActivity.finish();
				hostActivity.overridePendingTransition(0, 0);
				if (adPopcornManager != null) {
					adPopcornManager.notifyOfferWallClosed((String)null);
				}
			}
		} catch (Exception e) {}
	}

	//	서버 도메인 설정
	private void updateServerUrls() {
		// Chooses staging or production endpoints from the test-mode flag; called in init, after
		// each parsed list reply and on reload, so a change of the flag takes effect at the next
		// of these.
		if (AdPopcornManager.isTestMode) {
			checkCampaignUrl    	 = "https://api-staging.offerwall.example/ap/v1/sdk/media/checkcampaign";
			joinCampaignUrl      	 = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincampaign";
			installCompleteUrl    	 = "https://api-staging.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
			rewardVideoUrl       	 = "https://api-staging.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
			cpmJoinUrl		 		 = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
			newsJoinUrl				 = "https://api-staging.offerwall.example/ap/v1/sdk/media/joinnewscampaign";
			webtoonJoinUrl			 = "https://api-staging.offerwall.example/ap/v1/sdk/media/JoinWebtoonCampaign";
		} else {
			checkCampaignUrl    	 = "https://api.offerwall.example/ap/v1/sdk/media/checkcampaign";
			joinCampaignUrl      	 = "https://api.offerwall.example/ap/v1/sdk/media/joincampaign";
			installCompleteUrl    	 = "https://api.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
			rewardVideoUrl       	 = "https://api.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
			cpmJoinUrl		 		 = "https://api.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
			newsJoinUrl				 = "https://api.offerwall.example/ap/v1/sdk/media/joinnewscampaign";
			webtoonJoinUrl			 = "https://api.offerwall.example/ap/v1/sdk/media/JoinWebtoonCampaign";
		}
	}

	/**
	 * Builds the view tree: rootLayout holds contentLayout with the campaign list, the loading
	 * footer, the floating tab bar added by createTabBar and later the test-mode label. Landscape
	 * gets a two-column grid with only the banner header; portrait gets one column with top bar,
	 * tabs and banner as header. The adapter wraps visibleCampaigns but is attached in
	 * refreshOfferList.
	 */
	private void initLayout()
	{
		int tabBarHeight = StyleConfig.getInstance().getInt("BOTTOM_BAR_HEIGHT");
		if (offerwallType == 1) {
			setBackgroundColor(Color.parseColor("#a6000000"));
		}

		// rootLayout must exist before the header is built, because createTabBar adds the floating
		// bar to it.
		rootLayout = new FrameLayout(appContext);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("OFFERWALL_BG_COLOR"))); // solid color

		contentLayout = new LinearLayout(appContext);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(StyleConfig.getInstance().getInt("OFFERWALL_BG_COLOR"));
		contentLayout.setLayoutParams(contentParams);
		// Bottom padding as tall as the footer row keeps the last rows above the loading footer.
		contentLayout.setPadding(0, 0, 0, DisplayUtil.dpToPx(context, tabBarHeight));

		rootLayout.addView(contentLayout);
		rootLayout.addView(createStatusView(tabBarHeight));

		//	포토 타입은 좌우 패딩 없음
		int lr_margin = StyleConfig.getInstance().getInt("OFFERWALL_LR_PADDING");
		// Type 2 (photo) uses no side padding.
		if(offerwallType == 2) {
			lr_margin = 0;
		}

		int footerHeight = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_FOOTER_MARGIN_DP");
		LinearLayout footerView = new LinearLayout(appContext);
		footerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,DisplayUtil.dpToPx(context, footerHeight)));

		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// 가로 모드는 2열 그리드, 세로 모드는 1열 리스트
		if (isLandscapeMode(context, false)) {
			gridView = new CampaignGridView(appContext);
			gridView.setLayoutParams(params);
			gridView.setSelector(new StateListDrawable());
			gridView.setPadding(DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8),  0);
			gridView.setNumColumns(2);
			gridView.setHorizontalSpacing(DisplayUtil.dpToPx(context, 8));
			gridView.setVerticalSpacing(0);
			gridView.addHeader(createCampaignList());
			gridView.addFooter(footerView);

			contentLayout.addView(gridView);

			listAdapter = new CampaignListAdapter(appContext, visibleCampaigns, strings, true, offerwallType, tabMode, false);

			gridView.setOnItemClickListener(itemClickListener);
			gridView.setOnScrollListener(scrollListener);
		} else {
			listView = new CampaignGridView(appContext);
			listView.setVerticalScrollBarEnabled(false);
			listView.setLayoutParams(params);
			listView.setSelector(new StateListDrawable());
			listView.setNumColumns(1);
			listView.setHorizontalSpacing(0);
			listView.setVerticalSpacing(0);
			listView.addHeader(createSingleColumnContent());

			contentLayout.addView(listView);
			listAdapter = new CampaignListAdapter(appContext, visibleCampaigns, strings, false, offerwallType, tabMode, false);

			listView.setSelector(new StateListDrawable());

			listView.setOnItemClickListener(itemClickListener);
			listView.setOnScrollListener(scrollListener);
			listView.setPadding(DisplayUtil.dpToPx(context, lr_margin), 0 , DisplayUtil.dpToPx(context, lr_margin) , 0);

		}

		addView(rootLayout);
	}

	/**
	 * Resets per-session state; must run before initLayout, which reads strings, the campaign
	 * lists and screenWidth. DisplayUtil.init casts context to Activity, so with another context
	 * this throws and init only logs the exception.
	 */
	private void initState()
	{
		adRequestParams = (adPopcornManager = AdPopcornManager.getInstance(context)).getSdkConfig();
		ImageLoader.init(context);
		DisplayUtil.reset();
		DisplayUtil.init((Activity) context);
		(strings = StringResources2.getInstance()).load();
		pageNumber = 1;
		allPagesLoaded = false;
		needsConfirm = false;
		listEndReached = false;
		channelCode = 1;
		visibleCampaigns = new ArrayList<Campaign>();
		bannerCampaigns = new ArrayList<Campaign>();
		topCampaign = new Campaign();
		specialCampaigns = new ArrayList<Campaign>();
		impressionKeys = new ArrayList<String>();
		clickedKeys = new ArrayList<String>();
		// Example: a 1080 px wide display at 3 px per dp with type 1 loses 18 dp, that is 54 px,
		// of side padding, leaving 1026 px.
		screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		if (offerwallType == 1) {
			setPadding(DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 15),
					DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 15));
			screenWidth -= DisplayUtil.dpToPx(context, 18);
		}
		if (apiClient == null) {
			apiClient = new ApNetworkController(context);
		}
		themeId = PopupDialogs.getThemeStyle(context);
		PreferenceStore.getInstance().putBoolean(context, "adpopcorn_sdk_flag", "isAdPopcornUser", true);
		initBannerHandler();
		try {
			// 날짜가 바뀌면 노출 기록을 초기화한다.
			int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			if (today != PreferenceStore.getInstance().getInt(context, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", -1)) {
				PreferenceStore.getInstance().clearPreferences(context, "adpopcorn_choice_impression_sp");
				PreferenceStore.getInstance().putInt(context, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", today);
			}
		} catch (Exception e) {}
	}

	// 참여 확인창 (이용자 동의가 필요한 캠페인)
	private void showCampaignDialog() {
		// Confirmation popup for campaigns that need consent: cancel only closes it, while confirm
		// stores the participate flag for types 7 and 23, sends the join with request code 1 and
		// closes the detail popup as well.
		try {
			dismissCurrentDialog();
			currentDialog = new PopupDialogs.MessagePopup(context, themeId, strings.noticeTitle, strings.confirmParticipateMessage, -1,
					strings.cancelText, new OnClickListener() {
						@Override
						public void onClick(View view) {
							dismissCurrentDialog();
						}
					}, strings.confirmText, new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (participateType == 7 || participateType == 23) {
								PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, true);
								if (listAdapter != null) {
									listAdapter.notifyDataSetChanged();
								}
							}
							try {
								JSONObject obj = new JSONObject();
								obj.put("auth", auth);
								obj.put("network", NetworkUtil.getNetworkType(context));
								obj.put("channel_code", channelCode);
								apiClient.requestWithJsonObject(1, joinCampaignUrl, obj, OfferWallHost.this);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (campaignDialog != null) {
								campaignDialog.dismiss();
								campaignDialog = null;
							}
							dismissCurrentDialog();
						}
					}, isLandscapeMode(context, false));
			currentDialog.setCancelable(false);
			currentDialog.show();
		} catch(Exception e) {}
	}

	//	FAQ, 이용약관, 개인정보 처리방침 창
	private void showCsDialog() {
		// Opens the support popup and pauses the banner; on dismiss showNextBanner advances one
		// banner and restarts the timer.
		try {
			boolean fullScreen = (themeId == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			termsDialog = new CsDialog(context, themeId, isLandscapeMode(context, false), strings, fullScreen, this);
			termsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showNextBanner();
				}
			});
			termsDialog.show();

			cancelBannerRotation();
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the loading popup and opens the detail popup for selectedCampaign, whose join button
	 * runs joinClickListener; its layout follows the current screen orientation rather than the
	 * host's request.
	 */
	private void showDetailDialog()
	{
		hideLoading();

		try {
			if (isLandscapeMode(context, true))
				campaignDialog = new CouponDialog(context, themeId, selectedCampaign, strings, true, joinClickListener, inMultiWindow);
			else
				campaignDialog = new CouponDialog(context, themeId, selectedCampaign, strings, false, joinClickListener, inMultiWindow);
			campaignDialog.show();
			campaignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (campaignDialog != null) {
							campaignDialog = null;
						}
					}
				});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the label once on rootLayout and shows it only in test mode; it is refreshed after
	 * every parsed list reply.
	 */
	private void updateTestModeLabel() {
		try {
			if (testModeLabel == null)
			{
				testModeLabel = new TextView(appContext);
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				p.gravity = Gravity.CENTER;
				testModeLabel.setLayoutParams(p);
				testModeLabel.setGravity(Gravity.CENTER);
				TextStyler.setStyledText(testModeLabel, "Test Mode", 20, StyleConfig.getInstance().getInt("OFFERWALL_THEME_COLOR"), null,
						0, 1, TextUtils.TruncateAt.END, false);
				rootLayout.addView(testModeLabel);
			}

			if (AdPopcornManager.isTestMode) {
				testModeLabel.setVisibility(VISIBLE);
			} else {
				testModeLabel.setVisibility(INVISIBLE);
			}
		} catch (Exception ex) {}
	}

	// 첫 페이지의 총 리워드를 표시하고 스플래시 리워드용으로 저장
	private void updateRewardSummary() {
		// Runs only for page 1 with a positive total: shows the amount with grouping, e.g. 12345
		// becomes "12,345 ", and stores amount and currency so the next launch's splash popup can
		// show them.
		try {
			if (pageNumber == 1 && totalReward > 0) {
				String formatPrice = "";
				try {
					formatPrice = new DecimalFormat("###,###").format(totalReward);
				} catch (Exception e) {}
				TextStyler.setStyledText(rewardAmountText, formatPrice + " ", 15, Color.parseColor("#5e5e5e"), null, 0, 0, TextUtils.TruncateAt.END, true);
				TextStyler.setStyledText(rewardCurrencyText, rewardCurrency, 15, Color.parseColor("#5e5e5e"), null, 0, 0, TextUtils.TruncateAt.END, true);
				PreferenceStore.getInstance().putLong(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", totalReward);
				PreferenceStore.getInstance().putString(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", rewardCurrency);
			}
		} catch (Exception e) {}
	}

	/**
	 * Releases what the wall holds: loading popup, banner timer, dialogs, adapter views, the
	 * hidden WebView and image caches; exceptions are swallowed so a partial teardown does not
	 * throw.
	 */
	public void destroy() {
		try {
			hideLoading();
			cancelBannerRotation();
			if (bannerRunnable != null) {
				bannerRunnable = null;
			}
			if (campaignDialog != null && campaignDialog.isShowing()) {
				campaignDialog.dismiss();
				campaignDialog = null;
			}
			if (termsDialog != null && termsDialog.isShowing()) {
				termsDialog.dismiss();
				termsDialog = null;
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
	 * Without a host activity the layout is rebuilt instead; reloadLayout does not read the
	 * Configuration it receives.
	 */
	public void finishHost(){
		try {
			if(adPopcornManager != null) {
				adPopcornManager.notifyOfferWallClosed((String)null);
			}
			if(hostActivity != null) {
				hostActivity.finish();
				hostActivity.overridePendingTransition(0, 0);
			}else{
				reloadLayout(new Configuration());
			}
		} catch (Exception ex) {}
	}

	/**
	 * Called after each list reply on the main thread, parsed or not, when a listener has been
	 * set.
	 */
	public interface OfferWallPageListener
	{
		void OnLoadedOfferWallPage();
	}

	/**
	 * The order matters: state and strings first, then endpoints, then the views that use both.
	 */
	public void init()
	{
		try {
			initState();
			updateServerUrls();
			initLayout();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getOfferwallType()
	{
		return offerwallType;
	}

	//네트워크 api들의 callback 처리
	@Override
	public void onNetResponseListener(int requestCode, final ApiResponse apiResponse) {
		// Dispatch table by request code: 0 and 2 check, 1 join, 3 and 4 installed-package check,
		// 5 install completion, 6 campaign list, 11 video detail, 19 reward-app execution, 27 CPM
		// join, 29 news join, 32 webtoon join; any other code, such as the completion requests 28,
		// 30 and 33, is ignored.
		switch(requestCode)
		{
			case 0:
			case 2:
			handleCheckCampaignResult(requestCode, apiResponse);
			break;

			case 1:
				handleJoinCampaignResult(apiResponse);
				break;

			case 3:
			case 4:
				handleEngagementResult(requestCode, apiResponse);
				break;

			case 5:
				handleRewardAppInstallResult(apiResponse);
				break;

			case 6:
				handleCampaignListResult(apiResponse);
				break;

			case 11:
				handleVideoAdDetailResult(apiResponse);
				break;

			case 19:
				handleRewardAppExecuteResult(apiResponse);
				break;

			case 27: { // CPM 응답 콜백
				handleJoinCpmResult(apiResponse);
			}
			break;

			case 29: { // News 콜백
				handleNewsJoinResult(apiResponse);
			}
			break;

			case 32: { // 웹툰형
				handleJoinWebtoonResult(apiResponse);
			}
			break;

			default:
				break;
		}
	}

	// 초기 offerlist 로딩
	private void loadInitialPage() {
		// Starts page one. The splash popup shows the reward saved by updateRewardSummary in an
		// earlier session, at most once a day unless forced; the loading popup is shown only when
		// no splash will cover it, and the splash's dismiss listener shows it afterwards when the
		// config is initialized.
		listLoaded = false;
		allPagesLoaded = false;
		pageNumber = 1;

		// Reward saved from a previous first page; 0 means none.
		long quantity = PreferenceStore.getInstance().getLong(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_quantity", 0L);
		boolean alwaysShowSplashReward = StyleConfig.getInstance().getBoolean("ALWAYS_SHOW_SPLASH_DIALOG");
		final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		if (!alwaysShowSplashReward) {
			if(today == PreferenceStore.getInstance().getInt(context, "adpopcorn_splash_reward_sp",
					"adpopcorn_splash_reward_imp_day", 0)){
				skipSplash = true;
			}
		} else {
			skipSplash = false;
		}

		// pageNumber was just set to 1 and allPagesLoaded to false, so this branch runs only when
		// totalPages is below 1.
		if (allPagesLoaded || pageNumber > totalPages) {
			setHeaderHidden(true);
		} else {
			AdLog.log(context, logTag, "initCampaignLoading", 3);
			if (NetworkUtil.isConnected(context)) {
				// Loading popup only when no splash will appear: type 3, nothing saved, or splash
				// already shown today.
				if(offerwallType == 3 || quantity == 0 || skipSplash == true)
					showLoading(strings.loadingMessage, false);
				if(!adRequestParams.getInitialized())
					apiClient.requestOfferwall(pageNumber, this);
			} else {
				showMessageDialog(strings.networkErrorMessage, strings.confirmText, true);
			}
		}

		//스플래쉬 리워드 화면
		try {
			// The splash is skipped for type 3, when already shown today, or while any other popup
			// is open.
			if (offerwallType == 3 || skipSplash == true)
				return;

			if (campaignDialog != null && campaignDialog.isShowing())  return;
			if (termsDialog != null && termsDialog.isShowing()) return;
			if (currentDialog != null && currentDialog.isShowing()) return;

			// Show SplashRewardDialog if it has a reward to show to the user
            if (quantity > 0) {
				String product = PreferenceStore.getInstance().getString(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_currency", "");
				RewardSplashDialog dialog = new RewardSplashDialog(context, quantity, product, themeId);
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if(adRequestParams.getInitialized()) {
							showLoading(strings.loadingMessage, true);
						}
					}
				});

				// Records today so later opens the same day skip the splash.
				PreferenceStore.getInstance().putInt(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day", today);

            }

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Back press only pauses the web popup's progress; the host decides whether to close.
	 */
	public void onBackPressed() {
		try {
			if (webViewDialog != null && webViewDialog.isShowing()) {
				webViewDialog.pauseProgress();
			}
		} catch (Exception ex) {}
	}

	/**
	 * Entry point after init and after each reload. It closes the wall when the screen is
	 * currently landscape, resumes an open web popup, asks for stored consent if missing, and
	 * otherwise loads page one. Agreeing stores the flag and calls this method again, which then
	 * reaches loadInitialPage; disagreeing notifies and closes.
	 */
	public void checkUserAgreement() {

		try {
			inMultiWindow = false;

			// Multi-window mode, API 24 and later, makes isLandscapeMode report portrait and is
			// passed on to the detail popup.
			if(Build.VERSION.SDK_INT >= 24) {
				if(hostActivity != null && hostActivity.isInMultiWindowMode())
					inMultiWindow = true;
			}

			if(isLandscapeMode(context, true)) {
				Toast.makeText(context, strings.landscapeNotSupportedMessage, Toast.LENGTH_LONG).show();
				closeOfferWall();
				return;
			}

			if (webViewDialog != null && webViewDialog.isShowing()) {
				webViewDialog.showProgressPopupIfNeeded();
				return;
			}

        if (adPopcornManager != null) {
			adPopcornManager.loadPendingRewardsIfEnabled(false);
        }

		boolean checkUserAgreement = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);

		if (checkUserAgreement != true){
			dismissCurrentDialog();

			String title = strings.agreementTitle;
			String cancelButtonTitle = strings.disagreeText;
			String okButtonTitle = strings.agreeText;

			currentDialog = new PopupDialogs.AgreementPopup(context, themeId, title, "", -1, cancelButtonTitle,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (AdPopcornManager.getInstance(context) != null) {
								AdPopcornManager.getInstance(context).notifyDisagreePrivacy();
                            }

							dismissCurrentDialog();
							closeOfferWall();
						}
					}, okButtonTitle,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// 동의 체크가 된 경우에만 진행한다.
								if (v != null && v.isSelected()) {
									dismissCurrentDialog();

									PreferenceStore.getInstance().putBoolean(context, "adpopcorn_parameter", "check_user_agreement", true);
									checkUserAgreement();

									if (AdPopcornManager.getInstance(context) != null) {
										AdPopcornManager.getInstance(context).notifyAgreePrivacy();

									}
								} else {
									dismissCurrentDialog();
									String title = strings.noticeTitle;
									String content = strings.agreementMessage;
									String okButtonTitle = strings.noticeTitle;

									currentDialog =	new PopupDialogs.MessagePopup(context, themeId, title, content, -1, okButtonTitle, new OnClickListener() {
												@Override
												public void onClick(View view) {
													dismissCurrentDialog();
													checkUserAgreement();
												}
											}, isLandscapeMode(context, false), false);
									currentDialog.setCancelable(true);
									currentDialog.show();
								}
							} catch (Exception e) {
							}
						}
					}, isLandscapeMode(context, false));

			currentDialog.setCancelable(false);
			currentDialog.show();

		} else
		{
			loadInitialPage();
		}

		    } catch (Exception e) {
				e.printStackTrace();
			}
		}

		// floatingTabBar(상단 고정 탭)를 rootLayout에 추가하고, 리스트 헤더용 탭을 반환한다.
		private LinearLayout createTabBar(int selectedTabIdx) {
			// Builds the same tabs twice: row 0 goes into floatingTabBar, which is added over the
			// list on rootLayout, and row 1 is returned as a list header. The six view lists are
			// cleared and refilled so index i matches tab i, and tab 0 starts selected. rootLayout
			// must already exist.
			floatingTabBar = new LinearLayout(appContext);
			tabRowTop = new LinearLayout(appContext);
			LinearLayout tabRowBottom = new LinearLayout(appContext);

			LinearLayout.LayoutParams linearParams;

			try {
				int tabCount = tabInfo.getTabCount();
				int tabBarHeight = StyleConfig.getInstance().getInt("OFFERWALL_TAB_BAR_HEIGHT");

				// 그래디언트 설정
				GradientDrawable mShadowGradient = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFececec, 0xFFececec});
				mShadowGradient.setShape(GradientDrawable.RECTANGLE);
				mShadowGradient.setCornerRadius(DisplayUtil.dpToPx(context, 37.0F));
				mShadowGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

				GradientDrawable mSelectedGradient = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFFFFFFF});
				mSelectedGradient.setShape(GradientDrawable.RECTANGLE);
				mSelectedGradient.setCornerRadius(DisplayUtil.dpToPx(context, 37.0F));
				mSelectedGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

				// The floating bar is the tab height plus 33 dp tall, with 21 dp top padding and
				// 50 dp sides, so it overlays the list top with room around the row.
				FrameLayout.LayoutParams floatingTapBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, tabBarHeight + 33));
				floatingTapBarParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				floatingTapBarParams.bottomMargin = DisplayUtil.dpToPx(appContext, 12);
				floatingTabBar.setOrientation(LinearLayout.HORIZONTAL);
				floatingTabBar.setPadding(DisplayUtil.dpToPx(appContext, 50), DisplayUtil.dpToPx(appContext, 21), DisplayUtil.dpToPx(appContext, 50), 0);
				floatingTabBar.setLayoutParams(floatingTapBarParams);
				floatingTabBar.setBackgroundColor(Color.parseColor("#fcfcfc"));
				floatingTabBar.setElevation(DisplayUtil.dpToPx(context, 2)); // 2dp

				linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, tabBarHeight));
				linearParams.leftMargin = DisplayUtil.dpToPx(appContext, 50);
				linearParams.rightMargin = DisplayUtil.dpToPx(appContext, 50);
				linearParams.bottomMargin = DisplayUtil.dpToPx(appContext, 12);
				tabRowBottom.setOrientation(LinearLayout.HORIZONTAL);
				tabRowBottom.setGravity(Gravity.CENTER);
				tabRowBottom.setLayoutParams(linearParams);
				tabRowBottom.setBackgroundDrawable(mShadowGradient);
				tabRowBottom.setElevation(DisplayUtil.dpToPx(context, 2));

				tabRowTop.setOrientation(LinearLayout.HORIZONTAL);
				tabRowTop.setGravity(Gravity.CENTER);
				tabRowTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtil.dpToPx(appContext, tabBarHeight)));
				tabRowTop.setBackgroundDrawable(mShadowGradient);

				floatingTabBar.addView(tabRowTop);

				if (bottomRowTitles == null) {
					bottomRowTitles = new ArrayList<TextView>();
				} else {
					bottomRowTitles.clear();
				}

				if (topRowTitles == null) {
					topRowTitles = new ArrayList<TextView>();
				} else {
					topRowTitles.clear();
				}

				if (bottomRowIcons == null) {
					bottomRowIcons = new ArrayList<ImageView>();
				} else {
					bottomRowIcons.clear();
				}

				if (topRowIcons == null) {
					topRowIcons = new ArrayList<ImageView>();
				} else {
					topRowIcons.clear();
				}

				if (bottomRowItems == null) {
					bottomRowItems = new ArrayList<LinearLayout>();
				} else {
					bottomRowItems.clear();
				}

				if (topRowItems == null) {
					topRowItems = new ArrayList<LinearLayout>();
				} else {
					topRowItems.clear();
				}

				// 0행: floatingTabBar 내부 탭, 1행: 리스트 헤더 탭
				for (int row = 0; row < 2; row++) {

					for (int i = 0; i < tabCount; ++i) {

						// The second tab gets weight 139, the others 121. Example with two tabs:
						// 121 / 260 ≈ 46.5% and 139 / 260 ≈ 53.5% of the row width.
						int weight = 121;
						if(i ==1){
							weight = 139;
						}

						LinearLayout item = new LinearLayout(appContext);
						linearParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(appContext, tabBarHeight), weight);
						linearParams.gravity = Gravity.CENTER;
						item.setOrientation(LinearLayout.HORIZONTAL);
						item.setLayoutParams(linearParams);
						item.setGravity(Gravity.CENTER);
						// Item, icon and text all carry the tab index as tag, read by
						// tabClickListener.
						item.setTag(i);
						item.setOnClickListener(tabClickListener); // 리스너 등록

						item.setPadding(
								DisplayUtil.dpToPx(appContext, 2),
								DisplayUtil.dpToPx(appContext, 2),
								DisplayUtil.dpToPx(appContext, 2),
								DisplayUtil.dpToPx(appContext, 2));

						// item 내부에 이미지 설정
						ImageView imgView = new ImageView(appContext);
						FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 14), DisplayUtil.dpToPx(appContext, 14));
						imgParams.gravity = Gravity.CENTER_VERTICAL;
						imgParams.rightMargin = DisplayUtil.dpToPx(appContext, 5);
						imgParams.leftMargin = DisplayUtil.dpToPx(appContext, 22);
						imgView.setLayoutParams(imgParams);
						imgView.setTag(i);
						item.addView(imgView);

						// item 내부에 텍스트 설정
						TextView itemTextView = new TextView(appContext);
						itemTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(appContext, 32)));
						itemTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10); // 10dp
						itemTextView.setText(tabInfo.getTabTitle(i));
						itemTextView.setTag(i);
						item.addView(itemTextView);

						// 첫번째 탭이 선택된 상태로 시작한다.
						int imageId;
						if (i == 0) {
							item.setBackgroundDrawable(mSelectedGradient);
							itemTextView.setTextColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_SELECT_TEXT_COLOR"));
							imageId = R.drawable.tpmn_point;
						} else {
							item.setBackgroundDrawable(null);
							itemTextView.setTextColor(StyleConfig.getInstance().getInt("OFFERWALL_TAB_UNSELECT_TEXT_COLOR"));
							imageId = R.drawable.tpmn_shoppingbagoff;
						}
						imgView.setImageResource(imageId);

						if (row == 0){
							tabRowTop.addView(item);
								topRowIcons.add(imgView);
								topRowTitles.add(itemTextView);
								topRowItems.add(item);
						}
						else {
								tabRowBottom.addView(item);
								bottomRowIcons.add(imgView);
								bottomRowTitles.add(itemTextView);
								bottomRowItems.add(item);
						}
					}
				}

			} catch (Exception e){
				e.printStackTrace();
			}

			rootLayout.addView(floatingTabBar);
			return tabRowBottom;
		}

	/**
	 * Maps the type to its base tabMode (0→0, 1→1, 2→2, 3→4; other values keep the previous mode)
	 * and takes the first tab's type only if setTabOfferwallInfo has already run.
	 */
	public void setOfferwallType(int nOfferwallType)
	{
		offerwallType = nOfferwallType;

		if (offerwallType == 0) {
			tabMode = 0;
		} else if (offerwallType == 1) {
			tabMode = 1;
		} else if (offerwallType == 2) {
			tabMode = 2;
		} else if (offerwallType == 3) {
			tabMode = 4;
		}

		if (tabInfo != null)
		{
			currentTabType = tabInfo.getTabType(0);
		}
	}

	public void setTabOfferwallInfo(APOfferwallTabInfo aTbInfo)
	{
		tabInfo = aTbInfo;
	}

	// 이미 표출했거나 제외된 캠페인이면 false
	private boolean isNewCampaign(String aCampaignKey) {
		// Returns true for a key not yet seen and records it; a key already seen or listed in
		// excludedKeys gives false. A key with no text counts as new and is not recorded, so such
		// campaigns are not dropped as duplicates.
		if (!TextStyler.hasText(aCampaignKey)) return true;

		if (shownKeys != null && shownKeys.containsKey(aCampaignKey)) return false;
		if (excludedKeys != null && excludedKeys.contains(aCampaignKey)) return false;

		if (shownKeys != null) shownKeys.put(aCampaignKey, aCampaignKey);
		return true;
	}


	// 다음 배너로 넘김
	private void showNextBanner() {
		// Advances the banner by one and wraps. Example with three banners: index 0, 1, 2, then
		// back to 0. With one or no banner nothing happens and no new timer is set, so rotation
		// stops.
		try {

			bannerIndex++;

			if (bannerCampaigns != null && bannerCampaigns.size() > 1)
			{
				if (bannerIndex >= bannerCampaigns.size())
				{
					bannerIndex = 0;
				}

				topCampaign = bannerCampaigns.get(bannerIndex);
				if (topCampaign != null)
				{
					bannerFlipper.showNext();
					scheduleBannerRotation();
				}
			}

		} catch (Exception ex) { ex.printStackTrace(); }
	}


	// 로딩된 캠페인 목록을 탭과 offerwallType에 따라 분류하고 특별 상품 배너를 구성한다.
	private void resetCampaignLists() {
		// Rebuilds visibleCampaigns, bannerCampaigns and topCampaign from campaigns for the
		// current tab and offer-wall type, adds eligible rewards to totalReward, then in landscape
		// moves the first two visible items to specialCampaigns and rebuilds the banner flipper.
		// Campaigns already seen in this pass or stored as completed are skipped.
		try {
			if (topCampaign != null) {
				topCampaign = null;
			}

			if (bannerCampaigns != null) {
				bannerCampaigns.clear();
			}

			if (visibleCampaigns.size() != 0) {
				visibleCampaigns.clear();
			}

			if (shownKeys != null)
			{
				shownKeys.clear();
			}

			// 특별한 상품 비활성화 세팅값을 가져옵니다.
			boolean disableSpecialOffer = StyleConfig.getInstance().getBoolean("DISABLE_SPECIAL_OFFER");
			// Photo modes 2 and 3 never show the banner.
			if (tabMode == 2 || tabMode == 3) {
				disableSpecialOffer = true;
			}

			for (int i = 0; i < campaigns.size(); i++) {
				Campaign temp = campaigns.get(i);

				if (isNewCampaign(temp.getCampaignKey()) && !PreferenceStore.getInstance().isCampaignCompleted(context, temp.getCampaignKey()))
				{
					boolean appendable = false;
					// 타입 8 탭은 다른 탭에 속하지 않는 캠페인을 모은다.
					if (currentTabType == 8) {
						appendable = true;
						for (int t = 0; t < tabInfo.getTabCount(); t++) {
							if (tabInfo.getTabType(t) != 8 && tabInfo.getTabType(t) != 0) {
								if (TextStyler.matchesTabType(tabInfo.getTabType(t), temp.getParticipationType())) {
									appendable = false;
								}
							}
						}
					}
					else {
						appendable = TextStyler.matchesTabType(currentTabType, temp.getParticipationType());
					}

					// Type 2 keeps only campaigns with a feed image; their reward counts toward
					// the total even when the current tab does not show them.
					if(offerwallType == 2) {
						if (temp.isCompleted()) continue;

						if (temp.getFeedImageUrl() == null || temp.getFeedImageUrl().length() <= 0) {
							continue;
						}

						if(appendable) {
							visibleCampaigns.add(temp);
						}

						try
						{
							totalReward += temp.getRewardAmount();
						}
						catch (Exception ex)
						{
							continue;
						}
					}
					else if (offerwallType == 3){
						if (appendable) {
							if (!temp.isCompleted()) {
								// The first special offer becomes topCampaign and moves to the
								// front; later ones keep their place. Example: loaded order C, A,
								// D, B with A and B special gives visible A, C, D, B and banners
								// A, B.
								if (disableSpecialOffer == false && temp.isSpecialOffer()) {

									bannerCampaigns.add(temp);
									if (bannerCampaigns != null && bannerCampaigns.size() <= 1) {
										topCampaign = temp;
										visibleCampaigns.add(0, temp);
									}else{
										visibleCampaigns.add(temp);
									}
								} else {
									visibleCampaigns.add(temp);
								}
							}
						}
						// Completed campaigns add nothing to the total.
						if (temp.isCompleted()){
							continue;
						}

						try
						{
							totalReward += temp.getRewardAmount();
						}
						catch (Exception ex)
						{
							continue;
						}
					}
					else {

						if (appendable) {
							if (tabMode == 2 || tabMode == 3) {
								if (!temp.isCompleted())
								{
									if (temp.getFeedImageUrl() != null && temp.getFeedImageUrl().length() > 0) {
										visibleCampaigns.add(temp);
									}
								}
							} else if (!temp.isCompleted()) {
									if(disableSpecialOffer == false && temp.isSpecialOffer()){
										bannerCampaigns.add(temp);

										if (bannerCampaigns != null && bannerCampaigns.size() <= 1) {
											topCampaign = temp;
											visibleCampaigns.add(0, temp);
										}else{
											visibleCampaigns.add(temp);
										}
									}else {
										visibleCampaigns.add(temp);
									}
								}
						}

						try
						{
							// 탭이 여러 개일 때 타입 9,10은 리워드 미완료 포토 캠페인만 합산한다.
							if (tabInfo != null && tabInfo.getTabCount() > 1
									&& (TextStyler.matchesTabType(9, temp.getParticipationType()) || TextStyler.matchesTabType(10, temp.getParticipationType())))
							{
								if (temp.isCompleted() || temp.getFeedImageUrl() == null || temp.getFeedImageUrl().length() <= 0) {
									continue;
								}
							}
							totalReward += temp.getRewardAmount();
						}
						catch (Exception ex)
						{
							continue;
						}
					}
				}
			}

			// Landscape shows topCampaign and the next visible item in the header and drops both
			// from the list rows; nothing moves without a topCampaign.
			if (isLandscapeMode(context, false)){
				if(specialCampaigns != null) {
					specialCampaigns.clear();
				}
				if(topCampaign != null) {
					if (visibleCampaigns != null && visibleCampaigns.size() > 0) {
						specialCampaigns.add(visibleCampaigns.get(0));
						visibleCampaigns.remove(0);
					}
					if (visibleCampaigns != null && visibleCampaigns.size() > 0) {
						specialCampaigns.add(visibleCampaigns.get(0));
						visibleCampaigns.remove(0);
					}

					campaignListView.setCampaigns(specialCampaigns, false);
				}
			}

			// 특별 상품 배너 세팅
			if (bannerCampaigns != null) {
				bannerIndex = 0;

				if(bannerFlipper != null)
					bannerFlipper.removeAllViews();

				int bannerRoundRadius = 0;
				if(!isLandscapeMode(context, false)){
					bannerRoundRadius = StyleConfig.getInstance().getInt("SPECIAL_OFFER_TOP_ROUND_DP");
				}

				for (int i = 0; i < bannerCampaigns.size(); i++) {
					AppIconView imgView = new AppIconView(context, DisplayUtil.dpToPx(context, bannerRoundRadius));
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					imgView.setScaleType(ImageView.ScaleType.FIT_XY);
					imgView.setLayoutParams(params);
					bannerFlipper.addView(imgView);
					ImageLoader.load(context, bannerCampaigns.get(i).getBannerImageUrl(), imgView, 0, 0, null);
				}
			}

		} catch(Exception e) {
		}
	}

	// 로딩된 Campaigns의 목록을 저장 (1페이지면 교체, 그 외에는 추가)
	private void updateCampaignList(List<Campaign> list, int pageNumber) {
		// Page 1 replaces the list with the one received; later pages append. A null or empty page
		// 1 clears the stored list; a null or empty later page changes nothing.
		try {
			if (list == null) {
				if (campaigns == null || pageNumber != 1) {
					return;
				}
				campaigns.clear();
				return;
			}

			if (list.size() > 0) {

				if (pageNumber == 1) {

					if (campaigns != null) {
						campaigns.clear();
					}

					campaigns = list;
				} else {
					campaigns.addAll(list);
				}

				return;
			}
			if (pageNumber != 1 || campaigns == null) {
				return;
			}

			campaigns.clear();
		}
		catch (Exception e) {
		}
	}

	// 캠페인 리스트 화면 갱신
	private void refreshOfferList(boolean errorInfo)
	{

		// Redraws the list from campaigns already loaded; errorInfo picks the server-busy text for
		// the empty-state popup. An empty result in portrait, or an empty catch-all tab, opens
		// that popup instead.
		try {
			totalReward = 0;

			hideLoading();

			// Nothing loaded: the empty-state popup, which closes the wall or opens the FAQ.
			if (campaigns == null || campaigns.size() == 0)
			{
				updateEmptyState(errorInfo);
				return;
			}

			if (adRequestParams != null && adRequestParams.getSign1())
			{
				AdLog.log(context, logTag, "sign1 : true", 3);
				CacheUtil.clearCache(context);
			}

			resetCampaignLists();

			if (!isLandscapeMode(context, false) && (visibleCampaigns == null || visibleCampaigns.size() == 0)) {
				updateEmptyState(errorInfo);
				return;
			}

			// The catch-all tab (type 0 for offer-wall type 3, type 8 otherwise) also counts the
			// landscape header when the list rows are empty.
			if ((this.offerwallType == 3 && currentTabType == 0) || (this.offerwallType != 3 && currentTabType == 8)) {
				if (visibleCampaigns == null || visibleCampaigns.size() == 0 ) {
					if (this.isLandscapeMode(context, false) == false) {
						updateEmptyState(false);
						return;
					} else {
						if (specialCampaigns == null || specialCampaigns.size() == 0) {
							updateEmptyState(false);
							return;
						}
					}
				}
			}

			// The banner area shows only when a topCampaign was found.
			if(offerwallType != 2)
			{
				scheduleBannerRotation();

				if (topCampaign != null && listWrapper != null) {
					listWrapper.setVisibility(VISIBLE);
				} else {
					if (listWrapper != null)
						listWrapper.setVisibility(GONE);
				}
			}

			// The adapter is attached only while pageNumber is 1, that is during the first page's
			// reply; later refreshes rely on notifyDataSetChanged since the list object stays the
			// same.
			if (isLandscapeMode(context, false)) {
				if(pageNumber == 1) {
					gridView.setAdapter(listAdapter);
				}
			} else {
				if(pageNumber == 1){
					listView.setAdapter(listAdapter);
				}
			}

			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
				}

			updateRewardSummary();
			} catch (Exception e) {
				e.printStackTrace();
				hideLoading();
			}
		}


	// 캠페인이 없을 때 안내창 (닫기 / FAQ)
	private void updateEmptyState(boolean errorInfo) {
		// Replaces any message popup with the empty-state popup; it cannot be cancelled, so the
		// user either closes the wall or opens the FAQ.
		try {
			hideLoading();
			dismissCurrentDialog();

			String title = strings.noticeTitle;
			String noCampaignMsg = strings.noCampaignMessage + "\n" + strings.faqGuideMessage;
			String closeButton = strings.confirmText;
			String faqButton = strings.faqText;
			String message = errorInfo ? strings.serverBusyMessage + "\n" + strings.faqGuideMessage : noCampaignMsg;

			currentDialog = new PopupDialogs.MessagePopup(context, themeId, title, message, -1, closeButton,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissCurrentDialog();
							closeOfferWall();
						}
					}, faqButton, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissCurrentDialog();
							String landingUrl = PreferenceStore.getInstance().getString(context,
									"adpopcorn_sdk_flag", "no_ad_landingurl",
									"https://help.offerwall.example/FAQ-35edb7e2c4ff4311b2bcf616c8e1b022");
							if(landingUrl == null || landingUrl.length() <= 0){
								landingUrl = "https://help.offerwall.example/FAQ-35edb7e2c4ff4311b2bcf616c8e1b022";
							}
							openExternalUrl(landingUrl);
						}
					}, isLandscapeMode(context, false));
			currentDialog.setCancelable(false);
			currentDialog.show();
		} catch (Exception e) {}
	}

	// 화면 설정이 바뀌었을 때 레이아웃을 다시 구성한다.
	public void reloadLayout(Configuration newConfig) {

		// Rebuilds the whole view after a configuration change: remeasures the display, resets
		// paging and channel code, closes open popups and the banner timer, removes all children,
		// builds the layout again and reruns checkUserAgreement, which reloads page one.
		try {
			//	디스플레이 옵션 갱신
			DisplayUtil.reset();
			DisplayUtil.init((Activity) context);

			screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

			if(offerwallType == 1) {
				setPadding(DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 15),
						DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 15));

				screenWidth -= DisplayUtil.dpToPx(context, 9);
			}

			// 값 초기화
			pageNumber = 1;
			allPagesLoaded = false;
			channelCode = 1;
			updateServerUrls();

			if (campaignDialog != null && campaignDialog.isShowing()) {
				campaignDialog.dismiss();
				campaignDialog = null;
			}
			if (termsDialog != null && termsDialog.isShowing()) {
				termsDialog.dismiss();
				termsDialog = null;
			}
			if (webViewDialog != null && webViewDialog.isShowing()) {
				webViewDialog.dismiss();
				webViewDialog = null;
			}

			cancelBannerRotation();

			// 레이아웃 제거
			this.removeAllViewsInLayout();
			this.removeAllViews();
			this.invalidate();

			initLayout();

			checkUserAgreement();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 캠페인 목록 응답 처리
	private void handleCampaignListResult(final ApiResponse anApiResponse) {
		// Campaign-list reply. Page-1 replies clear the stored campaign cache; the rest runs on
		// the main looper because it changes views.
		if (pageNumber == 1) {
			PreferenceStore.getInstance().clearCampaignCache(context);
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			    DisplayUtil.reset();
				// Either blocking flag stops here with a message whose button closes the wall.
				if((adRequestParams != null && (adRequestParams.getSign2() || adRequestParams.getSign3()))){
					showMessageDialog(strings.blockedMessage, strings.confirmText, true);
					return;
				}

				boolean validationError = false;

				// A timeout on page 1 closes the wall after the message; on later pages only an
				// alert appears and, since validationError stays false, listLoaded comes back true
				// and the next scroll to the end retries.
				if (anApiResponse != null && anApiResponse.isTimeout()) {
					if (pageNumber == 1) {
						showMessageDialog(strings.loadFailedMessage, strings.confirmText, true);
					} else {
						showAlertDialog(strings.errorTitle, strings.requestFailedMessage, false);
					}
				}
				else if (anApiResponse != null && anApiResponse.getBody() != null && anApiResponse.getBody().length() > 0) {
					try {
						CampaignListResult cmResult = CampaignParser.parseCampaignList(context, anApiResponse.getBody());
						int resultCode = 0;
						if (cmResult != null && cmResult.isSuccess())
						{
							updateCampaignList(cmResult.getCampaigns(), pageNumber);
							resultCode = cmResult.getResultCode();
							totalPages = cmResult.getTotalPageCount(); // 페이지 갯수 갱신
							rewardCurrency = cmResult.getRewardCurrency(); // 화폐 단위 초기화
						}

						AdLog.log(context, "AP_OFFER", "callbackGetCampaignList: resultCode : " + resultCode, 3);

						// Example: page 3 of 3 sets allPagesLoaded, so the scroll listener hides
						// the footer instead of requesting page 4.
						if (pageNumber >= totalPages)
						{
							allPagesLoaded = true;
						}

						updateServerUrls();

						updateTestModeLabel();

						// 리스트 업데이트
						if (resultCode == 500) {
							refreshOfferList(true);
						} else {
							refreshOfferList(false);
						}

						// Incremented only after the refresh, so refreshOfferList and
						// updateRewardSummary still see the page just loaded.
						pageNumber += 1;

						hideLoading();

					} catch (Exception ex) {
						ex.printStackTrace();
						validationError = true;
					}
				}
				else {
					validationError = true;
				}

				listLoaded = true;

				// A failed parse or empty body closes the wall on page 1; on later pages the
				// footer hides and listEndReached stops paging.
				if (validationError == true) {
					if(pageNumber == 1){
						showMessageDialog(strings.loadFailedMessage, strings.confirmText, true);
					} else {
						new Handler().post(new Runnable() {
								public void run() {
									setHeaderHidden(true);
								}
						});
					}

					listEndReached = true;
					hideLoading();
				}

				if (pageListener != null)
				{
					pageListener.OnLoadedOfferWallPage();
				}
			}
		});

	}

	// 메세지 창 (제목은 고정, 확인시 오퍼월 종료 여부 선택)
	private void showMessageDialog(String message, String buttonText, final boolean finishOfferWall) {
        // Message popup with one button; when finishOfferWall is true that button also closes the
        // wall.
        try {
            hideLoading();
            dismissCurrentDialog();

            String main_title = strings.noticeTitle;

            currentDialog = new PopupDialogs.MessagePopup(context,themeId, main_title, message, 1,
                                                             buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismissCurrentDialog();
                    if(finishOfferWall)
                        closeOfferWall();

                }
            }, isLandscapeMode(context, false), false);
            currentDialog.setCancelable(false);
            currentDialog.show();
        } catch(Exception ex) {
        }
    }

	// 리스트 하단 로딩 표시
	private void setHeaderHidden(boolean hidden)
	{
		// Footer row made in createStatusView; initLayout must have run or this throws.
		headerRow.setVisibility(hidden ? GONE : VISIBLE);
	}

	// 동영상 광고 액티비티 실행
	private void startVideoAdActivity(String cpKey, String auth, double averageRating,
									  String landscapeImageURL, String clickAction, String campaignDescription, String iconImageURL,
									  String campaignName, String numberOfDownloads, String redirectURL, String videoURL,
									  int adType, boolean isAutoRedirect, String rewardName, int skipAllowSeconds,
									  String videoImpressionURL, String moreClickReportURL, String campaignCondition) {
		// Starts the video activity with the detail fields, the current participation type and
		// fromVideoAPI false.
		try {
			Intent intent = new Intent(context, ApVideoAdActivity.class)
			.putExtra("cKey", cpKey)
			.putExtra("joinAuth", auth)
			.putExtra("averageRating", averageRating)
			.putExtra("landscapeImageURL", landscapeImageURL)
			.putExtra("clickAction", clickAction)
			.putExtra("campaignDescription", campaignDescription)
			.putExtra("iconImageURL", iconImageURL)
			.putExtra("campaignName", campaignName)
			.putExtra("numberOfDownloads", numberOfDownloads)
			.putExtra("redirectURL", redirectURL)
			.putExtra("videoURL", videoURL)
			.putExtra("ADType", adType)
			.putExtra("AutoRedirect", isAutoRedirect)
			.putExtra("fromVideoAPI", false)
			.putExtra("rewardName", rewardName)
			.putExtra("skipAllowSeconds", skipAllowSeconds)
			.putExtra("videoImpressionURL", videoImpressionURL)
			.putExtra("moreClickReportURL", moreClickReportURL)
			.putExtra("PartiTypeCode", participateType)
					.putExtra("campaignCondition", campaignCondition);

			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	// 배너가 화면에 보인 경우 임프레션 기록
	private void recordImpression() {
		// Adds topCampaign's key once, and only while the flipper is on screen.
		try {
			if (impressionKeys != null && !impressionKeys.contains(topCampaign.getCampaignKey()) && TextStyler.isShownOnScreen(bannerFlipper)) {
				impressionKeys.add(topCampaign.getCampaignKey());
			}

		} catch (Exception e) {
		}
	}

	private void dismissCurrentDialog()
	{
		// A popup that is no longer showing is left in the field; the next one replaces it.
		if (currentDialog != null && currentDialog.isShowing())
		{
			currentDialog.dismiss();
			currentDialog = null;
		}
	}


	// Webtoon 타입 완료
	private void completeWebtoonCampaign() {

		// Sends the webtoon completion with request code 33, signing the campaign id with the
		// current auth; onNetResponseListener has no case for 33, so the reply is not handled.
		try {
			String joinAuthKey = auth;
			Campaign tempCampaign = selectedCampaign;

			if (tempCampaign != null) {
				String cKey = tempCampaign.getCampaignId();

				AdLog.log(context, logTag, ("completeWebtoonCampaign : " + cKey), 3);

				if (apiClient == null) {
					apiClient = new ApNetworkController(context);
				}
				JSONObject jObj = new JSONObject();
				jObj.put("auth",	auth);
				jObj.put("network", NetworkUtil.getNetworkType(context));
				jObj.put("sign",	NetworkUtil.makeSign(cKey, joinAuthKey));


				if (AdPopcornManager.isTestMode)
					apiClient.requestWithJsonObject(33, "https://api-staging.offerwall.example/ap/v1/common/conversion/CompleteWebtoonCampaign", jObj, this);
				else
					apiClient.requestWithJsonObject(33, "https://api.offerwall.example/ap/v1/common/conversion/CompleteWebtoonCampaign", jObj, this);
			} else
			{
				AdLog.log(context, logTag, "completeWebtoonCampaign failed", 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AdLog.log(context, logTag, "completeWebtoonCampaign failed : " + e.getMessage(), 3);
		}
	}

	// 설치형 설치 완료시 callback 받는 부분
	private void handleRewardAppInstallResult(ApiResponse apiResponse) {
		// Install-completion reply (code 5). For type 23 every outcome is silent apart from stored
		// flags; other types show the reward, already-completed or error popup. Success and result
		// 2000 mark the campaign completed, 2050 clears the participate flag, and those three
		// outcomes redraw the list for other types.
		hideLoading();


		String title = null;
		String msg = null;
		boolean bSuccess = false;
		if (apiResponse != null && apiResponse.isTimeout()) {
			if (participateType == 23) {
				return;
			}
			title = strings.errorTitle;
			msg = strings.requestFailedMessage;
		}
		else if (apiResponse != null && apiResponse.getBody().length() > 0) {

			try {

				AdLog.log(context, logTag, "callbackRewardAppInstall result = " + apiResponse.getBody(), 3);

				JSONObject jObj = new JSONObject(apiResponse.getBody());

				bSuccess = jObj.getBoolean("Result");
				int resultCode = jObj.getInt("ResultCode");
				String resultMsg = jObj.getString("ResultMsg");

				if (bSuccess == true) // 참가 완료시
				{
					if(participateType == 23) {
						PreferenceStore.getInstance().markCampaignCompleted(context, selectedCampaign.getCampaignKey());
						return;
					} else {
						// 리워드 확인 창
						showResultDialog(1004);
						PreferenceStore.getInstance().markCampaignCompleted(context, selectedCampaign.getCampaignKey());

						refreshOfferList(false);

						//리워드앱 완료시 미지급건 있으면 지급 시킨다.
						if(adPopcornManager != null)
							adPopcornManager.loadPendingRewardsIfEnabled(false);
						return;
					}

				} else {

					if(participateType == 23) {

						if (resultCode == 2000) { // 이미 완료된 캠페인
							PreferenceStore.getInstance().markCampaignCompleted(context, selectedCampaign.getCampaignKey());
							return;
						} else if (resultCode == 2050) {
							PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, false);
							return;
						}
						return;
					} else
					{
						if (resultCode == 2000)
						{
							showResultDialog(1005);
							PreferenceStore.getInstance().markCampaignCompleted(context, selectedCampaign.getCampaignKey());
						} else if (resultCode == 2050)
						{
							PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, false);
						} else
						{
							showAlertDialog(strings.participationErrorTitle,resultMsg,true);
							return;
						}

						refreshOfferList(false);
						return;

					}
				}

			} catch (JSONException e) {
				if(participateType != 23) {
					showAlertDialog(strings.noticeTitle, strings.errorTitle, true);
				}
				e.printStackTrace();
			}
			return;
		}
		else {

			if(participateType == 23){
				return;
			} else {
				title = strings.noticeTitle;
				msg = strings.networkErrorMessage;
			}
		}


		showAlertDialog(title, msg, false);
	}

	// 동영상 광고 상세 정보 응답 처리
	private void handleVideoAdDetailResult(ApiResponse apiResponse) {
		// Video-detail reply: a timeout offers a retry with the load-failed text; a positive
		// result with at least one video starts the video activity; anything else offers a retry
		// with the request-failed text.
		if (apiResponse != null && apiResponse.isTimeout()) {
			showErrorDialog(true);
		}
		else if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {
				AdLog.log(context, logTag, ("callbackVideoAdDetailInfoRequest result = " + apiResponse.getBody()), 3);

				if(new JSONObject(apiResponse.getBody()).getBoolean("Result"))
				{
					List<VideoAd> videoAds = VideoAdDetailParser.parse(apiResponse.getBody()); VideoAd oVideoAd = videoAds == null || videoAds.isEmpty() ? null : videoAds.get(0);

					if (oVideoAd!= null)
					{
						hideLoading();
						startVideoAdActivity(selectedCampaign.getCampaignKey(), auth,
								oVideoAd.getAverageRating(),
								oVideoAd.getLandscapeImageUrl(),
								oVideoAd.getClickAction(),
								oVideoAd.getDescription(),
								oVideoAd.getIconImageUrl(),
								oVideoAd.getName(),
								oVideoAd.getNumberOfDownloads(),
								oVideoAd.getRedirectUrl(),
								oVideoAd.getVideoUrl(),
								oVideoAd.getAdType(),
								oVideoAd.isAutoRedirect(),
								selectedCampaign.getRewardUnit(),
								oVideoAd.getSkipAllowSeconds(),
								oVideoAd.getVideoImpressionUrl(),
								oVideoAd.getMoreClickReportUrl(),
								selectedCampaign.getCampaignCondition());
						return;
					}
				}
			} catch (final JSONException e) {
			}
		}

		showErrorDialog(false);
	}

	// 결과 코드별 안내창
	private void showResultDialog(final int resultCode) {
		// Maps internal result codes to popups: 1000, 1001, 1002, 1004 and 1005 show a message
		// with one confirm button, 1003 and 1012 open the detail popup, and 1013 asks to launch
		// the installed app. Other codes show nothing.
		try {
			String title;
			String key;

			dismissCurrentDialog();
			hideLoading();

			title = strings.noticeTitle;
			key = "";

			if (resultCode == 1000) {
				key = strings.campaignClosedMessage;
			} else if (resultCode == 1001) {
				key = strings.campaignUnavailableMessage;
			} else if (resultCode == 1002) {
				key = strings.alreadyInstalledMessage;
			} else if (resultCode == 1004) {
				key = strings.rewardCompletedMessage;
			} else if (resultCode == 1003) {
				key = strings.alreadyParticipatedMessage;
			} else if (resultCode == 1005) {
				key = strings.alreadyCompletedMessage;
			} else if (resultCode == 1012) {
				key = strings.participateGuideMessage;
			} else if (resultCode == 1013) {
				key = strings.launchAppMessage;
			}

			if (resultCode == 1000 || resultCode == 1001 || resultCode == 1002 || resultCode == 1004 || resultCode == 1005) {

				String button = strings.confirmText;

				try {
					currentDialog = new PopupDialogs.MessagePopup(context,themeId, title, key, -1,
							button, new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							try {
								//완료팝업 확인을 누르면 리스트 refresh
								if (resultCode == 1004)
								{
									// Confirming a reward completion reloads the list from the
									// current pageNumber.
									if (NetworkUtil.isConnected(context)) {
										showLoading(strings.loadingMessage, false);
										apiClient.requestOfferwall(pageNumber,OfferWallHost.this);
									}else {
										showMessageDialog(strings.networkErrorMessage, strings.confirmText, false);
									}
								}
								if (listAdapter != null) {
									listAdapter.notifyDataSetChanged();
								}
								dismissCurrentDialog();
							} catch (Exception e) {
							}
						}
					}, isLandscapeMode(context, false), false);
					currentDialog.setCancelable(false);
					currentDialog.show();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (resultCode == 1003 || resultCode == 1012) {
				try {
					showDetailDialog();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (resultCode == 1013) {
				try {
					String btnNo = strings.cancelText;
					String btnYes = strings.launchAppText;

					currentDialog =
							new PopupDialogs.MessagePopup(context, themeId, title, key, -1, btnNo, new OnClickListener() {
								@Override
								public void onClick(View p1){
									dismissCurrentDialog();
								}
							}, btnYes, new OnClickListener() {
								@Override
								public void onClick(View p1) {
									try	{
										// 앱 실행에 성공하면 설치 완료를 요청한다.
										if(launchApp(selectedCampaign.getPackageName()))
											completeInstallCampaign(selectedCampaign.getPackageName());
									} catch (Exception e)
									{
										e.printStackTrace();
									}
									dismissCurrentDialog();
								}
							}, isLandscapeMode(context, false));
					currentDialog.setCancelable(false);
			        currentDialog.show();
			        return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//뉴스형 카드형식으로 읽기할 경우 API 호출
	private void completeNewsCampaign() {

		// Sends the news completion with request code 30, signing the campaign id with the current
		// auth; no dispatcher case handles 30.
		try {
			String joinAuthKey = auth;
			Campaign tempCampaign = selectedCampaign;

			if (tempCampaign != null) {
				String cKey = tempCampaign.getCampaignId();

				AdLog.log(context, logTag, ("completeNewsCampaign : " + cKey), 3);

				if (apiClient == null) {
					apiClient = new ApNetworkController(context);
				}
				JSONObject jObj = new JSONObject();
				jObj.put("auth",	auth);
				jObj.put("network", NetworkUtil.getNetworkType(context));
				jObj.put("sign",	NetworkUtil.makeSign(cKey, joinAuthKey));


				if (AdPopcornManager.isTestMode)
					apiClient.requestWithJsonObject(30, "https://api-staging.offerwall.example/ap/v1/common/conversion/CompleteNewsCampaign", jObj, this);
				else
					apiClient.requestWithJsonObject(30, "https://api.offerwall.example/ap/v1/common/conversion/CompleteNewsCampaign", jObj, this);
			} else
			{
				AdLog.log(context, logTag, "completeNewsCampaign failed", 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AdLog.log(context, logTag, "completeNewsCampaign failed : " + e.getMessage(), 3);
		}
	}

	//JoinNewsCampaign API callback 처리
	private void handleNewsJoinResult(ApiResponse apiResponse) {
		// News join reply: stores the returned auth, then opens the article externally or in the
		// web popup. The popup's completion listener sends completeNewsCampaign once per campaign,
		// marking it viewed and participated, and the list redraws when the popup closes.
		hideLoading();

		String title = null;
		String msg = null;

		if (apiResponse != null && apiResponse.isTimeout()) {
			title = strings.errorTitle;
			msg = strings.requestFailedMessage;
		}
		else if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {

				AdLog.log(context, logTag, "callbackJoinNewsCampaign result = " + apiResponse.getBody(), 3);

				JSONObject jObj = new JSONObject(apiResponse.getBody());

				boolean bSuccess = jObj.getBoolean("Result");
				jObj.getString("NewsParticipatedTid");
				auth = jObj.getString("Auth");


				if (bSuccess)
				{
					if(selectedCampaign.isExternalBrowser()){
						PreferenceStore.getInstance().markNewsViewed(context, selectedCampaign.getCampaignId());
						String strUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
										selectedCampaign.getLandingUrl(),
										"",
										selectedCampaign.getMinViewSeconds(),
										selectedCampaign.getScrollThreshold(),
										"",
										NetworkUtil.getNetworkType(context));
						openExternalUrl(strUrl);
					}else {
						webViewDialog = new ApWebViewDialog(context, themeId, selectedCampaign, strings, new RewardCompleteListener() {
							@Override
							public void onComplete() {
								super.onComplete();
								if (!selectedCampaign.isParticipated()) {
									completeNewsCampaign();
									PreferenceStore.getInstance().markNewsViewed(context, selectedCampaign.getCampaignId());
									selectedCampaign.setParticipated(true);
								}
							}
						});
						webViewDialog.show();
						webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (listAdapter != null)
									listAdapter.notifyDataSetChanged();
							}
						});
					}
					return;

				}
				else
				{
					title = strings.errorTitle;
					msg = strings.requestFailedMessage;
					showAlertDialog(title, msg, false);
					return;
				}

			} catch (JSONException e) {
				title = strings.errorTitle;
				msg = strings.requestFailedMessage;

				showAlertDialog(title, msg, false);
				e.printStackTrace();
			}
			return;
		}
		else {
			title = strings.noticeTitle;
			msg = strings.networkErrorMessage;
		}
		showAlertDialog(title, msg, false);
	}

	//webComic 타입 callback 처리
	private void handleJoinWebtoonResult(ApiResponse apiResponse) {
		// Webtoon join reply, like the news one, except that the external URL carries the new auth
		// and a sign made from the campaign id and that auth.
		hideLoading();

		String title = null;
		String msg = null;

		if (apiResponse != null && apiResponse.isTimeout()) {
			title = strings.errorTitle;
			msg = strings.requestFailedMessage;
		}
		else if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {

				AdLog.log(context, logTag, "callbackJoinWebtoonCampaign result = " + apiResponse.getBody(), 3);

				JSONObject jObj = new JSONObject(apiResponse.getBody());

				boolean bSuccess = jObj.getBoolean("Result");
				auth = jObj.getString("Auth");


				if (bSuccess)
				{
					if(selectedCampaign.isExternalBrowser()){
						PreferenceStore.getInstance().markWebtoonViewed(context, selectedCampaign.getCampaignId());
						String strUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s",
								selectedCampaign.getLandingUrl(),
								auth,
								selectedCampaign.getMinViewSeconds(),
								selectedCampaign.getScrollThreshold(),
								NetworkUtil.makeSign(selectedCampaign.getCampaignId(),auth),
								NetworkUtil.getNetworkType(context));
						openExternalUrl(strUrl);
					} else{
						webViewDialog = new ApWebViewDialog(context, themeId, selectedCampaign, strings, new RewardCompleteListener() {
							@Override
							public void onComplete() {
								super.onComplete();
								if (!selectedCampaign.isParticipated()) {
									completeWebtoonCampaign();
									PreferenceStore.getInstance().markWebtoonViewed(context, selectedCampaign.getCampaignId());
									selectedCampaign.setParticipated(true);
								}
							}
						});
						webViewDialog.show();
						webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (listAdapter != null)
									listAdapter.notifyDataSetChanged();
							}
						});
					}

				}
				else
				{
					title = strings.errorTitle;
					msg = strings.requestFailedMessage;
					showAlertDialog(title, msg, false);
					return;
				}

			} catch (JSONException e) {
				title = strings.errorTitle;
				msg = strings.requestFailedMessage;

				showAlertDialog(title, msg, false);
				e.printStackTrace();
			}
			catch (Exception ex) {
				title = strings.errorTitle;
				msg = strings.requestFailedMessage;

				showAlertDialog(title, msg, false);
				ex.printStackTrace();
			}
			return;
		}
		else {
			title = strings.noticeTitle;
			msg = strings.networkErrorMessage;
		}
		showAlertDialog(title, msg, false);
	}

	// 리스트 하단 로딩 표시 영역
	private TabItem createStatusView(int tabBarHeight) {

		// TabItem exposes the footer row as id 0 and its text as id 1; the row starts hidden and
		// the scroll listener shows it while a page loads.
		TabItem tabItem = new TabItem(appContext,tabBarHeight);
        headerRow = (LinearLayout) tabItem.findViewById(0);
		TextView headerText = (TextView) tabItem.findViewById(1);

		headerRow.setVisibility(GONE);

		headerText.setText(strings.loadMoreText);

	    return tabItem;
	}

	// 참여 상태 확인 요청(3, 4) 결과 처리
	private void handleEngagementResult(int requestCode, ApiResponse apiResponse) {
		// Result of the installed-package check: code 3 from the normal check path, code 4 from
		// the request-code-2 path. Installed types 7 and 23: status 0 says already installed, 50
		// completes the install directly for type 7 and asks to launch first for type 23, 125
		// joins with pendingJoin set. Installed type 6 with status 50 or 125 joins on code 4. Not
		// installed, code 4 joins at once. Uninstalled types 7 and 23 with status 50 or 125 show
		// 1003; remaining cases open the detail popup.
		try {

			if (apiResponse != null && apiResponse.isPackageInstalled()) {
				if (participateType != 6) {
					if (participateType != 7 && participateType != 23) {
						return;
					}
					if (campaignStatus == STATUS_NONE) {
						hideLoading();
						showResultDialog(1002);
						return;
					}
					if (campaignStatus == STATUS_PENDING_50) {
						if (participateType == 23) {
							hideLoading();
							showResultDialog(1013);
							return;
						}
						completeInstallCampaign(selectedCampaign.getPackageName());
						return;
					}
					if (campaignStatus != STATUS_PENDING_125) {
						return;
					}
					pendingJoin = true;
					adPopcornManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
					try {
						JSONObject obj = new JSONObject();
						obj.put("auth", auth);
						obj.put("network", NetworkUtil.getNetworkType(context));
						obj.put("channel_code", channelCode);

						apiClient.requestWithJsonObject(1, joinCampaignUrl, obj, this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}

				hideLoading();

				if (campaignStatus == STATUS_NONE) {
					showResultDialog(1002);
					return;
				}

				if (campaignStatus != STATUS_PENDING_50 && campaignStatus != STATUS_PENDING_125) {
					return;
				}

				if (requestCode == 4) {
					adPopcornManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
					try {
						JSONObject obj = new JSONObject();
						obj.put("auth", auth);
						obj.put("network", NetworkUtil.getNetworkType(context));
						obj.put("channel_code", channelCode);

						apiClient.requestWithJsonObject(1, joinCampaignUrl, obj, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
			else {
				if (requestCode == 4) {
					adPopcornManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
					try {
						JSONObject obj = new JSONObject();
						obj.put("auth", auth);
						obj.put("network", NetworkUtil.getNetworkType(context));
						obj.put("channel_code", channelCode);

						apiClient.requestWithJsonObject(1, joinCampaignUrl, obj, this);

					} catch (Exception e) {
						e.printStackTrace();
					}

					return;
				}

				hideLoading();

				if (participateType == 6) {
					if (campaignStatus != STATUS_NONE && campaignStatus != STATUS_PENDING_50 && campaignStatus != STATUS_PENDING_125) {
						return;
					}
				} else {
					if (participateType != 7 && participateType != 23) {
						return;
					}
					if (campaignStatus != STATUS_NONE) {
						if (campaignStatus != STATUS_PENDING_50 && campaignStatus != STATUS_PENDING_125) {
							return;
						}
						showResultDialog(1003);
						return;
					}
				}
			}

			// 캠패인 상세보기
			showDetailDialog();
		}
		catch (Exception ex) {
			hideLoading();
		}
	}

	// 설치 완료 요청
	private void completeInstallCampaign(String packageName) {

		// Install completion with request code 5; the installer package name is looked up and
		// sent, null when unknown.
		String joinAuthKey = auth;
		String cKey = campaignKey;

		String installer = null;

		try {
			installer = context.getPackageManager().getInstallerPackageName(packageName);
		} catch (Exception ex) {}

		try {

			AdLog.log(context, logTag, "completeInstallCampaign installer = " + installer, 3);

			JSONObject obj = new JSONObject();
			obj.put("auth", auth);
			obj.put("network", NetworkUtil.getNetworkType(context));
			obj.put("sign", NetworkUtil.makeSign(cKey, joinAuthKey));
			obj.put("installer", installer);

			apiClient.requestWithJsonObject(5, installCompleteUrl, obj, this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 동영상 광고 로딩 오류 안내창 (재시도 가능)
	private void showErrorDialog(boolean retry) {
		// Video error popup: its retry button re-requests the video detail with a loading popup;
		// retry true picks the load-failed text.
		try {
			hideLoading();

			dismissCurrentDialog();

			String title = strings.noticeTitle;
			String button = strings.confirmText;
			String retryButton = strings.retryText;
			String key = retry ? strings.loadFailedMessage : strings.requestFailedMessage;

			currentDialog = new PopupDialogs.MessagePopup(context,themeId, title, key, -1,
					button, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dismissCurrentDialog();
						}
					}, retryButton, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									requestVideoAdDetail(true);
									dismissCurrentDialog();
								}
							}, isLandscapeMode(context, false));
						currentDialog.setCancelable(false);
						currentDialog.setCanceledOnTouchOutside(false);

			       currentDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 숨겨진 WebView에서 리다이렉트 URL 열기 (스토어 링크는 외부로)
	private void openWebViewBrowser(String url) {
		try {
			if (webView == null) {
				webView = new WebView(appContext);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebChromeClient(new WebChromeClient());
				this.addView(webView);
				webView.setVisibility(INVISIBLE);

				webView.setWebViewClient(new WebViewClient() {
					@Override
                	public boolean shouldOverrideUrlLoading (WebView view, String url)
					{
						try {
							String originUrl = "https://play.google.com/store/apps/";
							AdLog.log(context, logTag, ("shouldOverrideUrlLoading = " + url), 3);
							if (url != null && url.startsWith("http://play.google.com/store/apps/"))
							{
								originUrl = "http://play.google.com/store/apps/";
								url = url.replace(originUrl, "market://");
							}else if (url != null && url.startsWith("https://play.google.com/store/apps/"))
							{
								url = url.replace(originUrl, "market://");
							}

							if (url != null && url.contains("market://"))
							{
								openExternalUrl(url);
								return false;
							}

							view.loadUrl(url);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Returning true tells the WebView the URL was handled here, after loading
						// it manually.
						return true;
					}
				});
			}
			AdLog.log(context, logTag, ("openWebViewBrowser = " + url), 3);
			webView.loadUrl(url);
		} catch (Exception e) {
		}
	}

	// JoinCpmCampaign API callback 처리
	private void handleJoinCpmResult(ApiResponse apiResponse) {
		// CPM join reply (code 27): on success opens the landing page externally, for integration
		// 16 with the participation id appended as URL-encoded JSON, for 40 after a one-time click
		// completion; then fires each tracking URL with a listener that ignores the reply.
		hideLoading();

		String title = null;
		String msg = null;

		if (apiResponse != null && apiResponse.isTimeout()) {
			title = strings.errorTitle;
			msg = strings.requestFailedMessage;
		}
		else if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {

				AdLog.log(context, logTag, "callbackJoinCPMCampaign result = " + apiResponse.getBody(), 3);

				JSONObject jObj = new JSONObject(apiResponse.getBody());

				boolean bSuccess = jObj.getBoolean("Result");
				String tid = jObj.getString("CPMParticipatedTid");

				if (!bSuccess) {
					title = strings.errorTitle;
					msg = strings.requestFailedMessage;
					showAlertDialog(title, msg, false);
					return;
				}

				String strUrl;
				if(selectedCampaign.getIntegrationTypeNo() == 16){
					//Json Object에 받은 tid를 추가한다.
					JSONObject customData = new JSONObject();
					// Example: tid 42 gives {"tid":"42"}, encoded as %7B%22tid%22%3A%2242%22%7D.
					customData.put("tid", tid);

					String tempValue = customData.toString();
					try {
						tempValue = URLEncoder.encode(customData.toString(), "utf-8");
					} catch (Exception ex){
						ex.printStackTrace();
					}

					strUrl = selectedCampaign.getLandingUrl() + "&custom=" + tempValue;
				}
				else {

					if (selectedCampaign.getIntegrationTypeNo() == 40) {
						if (!selectedCampaign.isParticipated()) {
							completeCPMClick(jObj.getString("Auth"));
							selectedCampaign.setParticipated(true);
						} else{
							AdLog.log(context, logTag, "callbackJoinCPMCampaign already completed", 3);
						}
					}
					strUrl = selectedCampaign.getLandingUrl();
				}

				openExternalUrl(strUrl);
			}
			catch (JSONException ex) {
				title = strings.errorTitle;
				msg = strings.requestFailedMessage;
				showAlertDialog(title, msg, false);
				ex.printStackTrace();
				return;
			}

			try {
				for (String riUrl : selectedCampaign.getTrackingUrls()) {
					apiClient.requestWithStrings(14, riUrl, "", new ApNetworkController.NetResponseListener() {
						@Override
						public void onNetResponseListener(int requestCode, final ApiResponse apiResponse) {}
					});
				}
			} catch (Exception ex) {}
			return;
		}
		else {
			title = strings.noticeTitle;
			msg = strings.networkErrorMessage;
		}
		showAlertDialog(title, msg, false);
	}

	// 캠패인 확인시 callback 처리 부분 (참여 타입별 분기)
	private void handleCheckCampaignResult(int requestCode, ApiResponse apiResponse) {
		// Check reply (codes 0 and 2). A failure shows an alert, and result 2000 also redraws the
		// list. Success stores auth and status; code 2 then sends the package check (4) for types
		// 6, 7 and 23 or joins directly, while code 0 routes types 1 and 2 to the detail or
		// reward-completed popup, types 6, 7 and 23 to the package check (3) and the rest to the
		// detail popup.
		if (apiResponse != null && apiResponse.isTimeout())
		{
			hideLoading();

			String title = strings.errorTitle;
			String msg = strings.requestFailedMessage;


			showAlertDialog(title, msg, true);
			return;
		}
		else if (apiResponse != null && apiResponse.getBody().length() > 0) {
			int resultCode = 0;
			boolean bSuccess = false;

			try {

				AdLog.log(context, logTag, "callbackCheckCampaign result = " + apiResponse.getBody(), 3);

				JSONObject jObj = new JSONObject(apiResponse.getBody());

				resultCode = jObj.getInt("ResultCode");
				bSuccess = jObj.getBoolean("Result");
				needsConfirm = selectedCampaign.needsConfirm();
				if (bSuccess == false)
				{
					hideLoading();
					if (resultCode == 2000)
					{
						String title = strings.noticeTitle;
						String msg = strings.alreadyCompletedMessage;

						showAlertDialog(title, msg, true);

						refreshOfferList(false);
						return;
					}
					else {
						String title = strings.errorTitle;
						String msg = strings.checkFailedMessage;

						showAlertDialog(title, msg, true);
						return;
					}
				}

			    auth = jObj.getString("Auth");
			    campaignStatus = jObj.getInt("Status");
				participateType = selectedCampaign.getParticipationType();

					if (requestCode == 2) {
						if (participateType == 6 || participateType == 7 || participateType == 23) {
							apiClient.requestWithStrings(4, selectedCampaign.getPackageName(), "", this);

							return;
						}
						adPopcornManager.collectAction("media_offerwall_tab_content_engagement", campaignKey);
					}
					else {
						if (participateType == 1 || participateType == 2) {
							hideLoading();
							// Statuses 0, 50 and 125 mean participation is still open; any other
							// status shows the reward-completed popup.
							if (campaignStatus == STATUS_NONE || campaignStatus == STATUS_PENDING_50 || campaignStatus == STATUS_PENDING_125) {
								showDetailDialog();
							}
							else {
								showResultDialog(1004);
							}

							return;
						}
						else if (participateType == 6 || participateType == 7 || participateType == 23) {

							apiClient.requestWithStrings(3, selectedCampaign.getPackageName(), "", OfferWallHost.this);

							return;
						}

						showDetailDialog();
						return;
					}
			}
			catch (JSONException ex) {
				hideLoading();

				String title = strings.noticeTitle;
				String msg = strings.errorTitle;


				showAlertDialog(title, msg, true);
				ex.printStackTrace();
				return;
			}

			// Reached only from the code-2 branch for types other than 6, 7 and 23.
			try {

				JSONObject obj = new JSONObject();
				obj.put("auth", auth);
				obj.put("network", NetworkUtil.getNetworkType(context));
				obj.put("channel_code", channelCode);

				apiClient.requestWithJsonObject(1, joinCampaignUrl, obj, OfferWallHost.this);


			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		else {
			hideLoading();

			String title = strings.noticeTitle;
			String msg = strings.networkErrorMessage;

			showAlertDialog(title, msg, true);
			return;
		}
	}

	// 참여(JoinCampaign) 응답 처리
	private void handleJoinCampaignResult(ApiResponse apiResponse) {

		// Join reply (code 1). Redirect, browser flag and participation id are read first; a
		// failure shows an alert, with results 999 and 1000 using the limit text. On success the
		// new auth is stored and the next step is install completion when pendingJoin is set, an
		// app launch for type 10, a video detail request for types 16, 26 and 27, and otherwise
		// the redirect in the hidden WebView or an external view intent.
		String title = null;
		String msg = null;

		if (apiResponse != null && apiResponse.isTimeout())
		{
			hideLoading();

			title = strings.errorTitle;
			msg = strings.requestFailedMessage;


			showAlertDialog(title, msg, false);
			return;
		}
		else if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {

				AdLog.log(context, logTag, "callbackJoinCampaign result = " + apiResponse.getBody(), 3);

				JSONObject jObj = new JSONObject(apiResponse.getBody());

				boolean bResult = jObj.getBoolean("Result");
				String msgTmp = jObj.getString("ResultMsg");
				int resultCode = jObj.getInt("ResultCode");

				if (jObj.has("RedirectURL") == true && !jObj.isNull("RedirectURL"))
					redirectUrl = jObj.getString("RedirectURL");
				else
					redirectUrl = "";

				if (jObj.has("HideBrowser") == true && !jObj.isNull("HideBrowser"))
					hideBrowser = jObj.getBoolean("HideBrowser");
				else
					hideBrowser = false;

				if (jObj.has("ParticipatedTid") == true && !jObj.isNull("ParticipatedTid"))
					participatedTid = "" + jObj.getLong("ParticipatedTid");

				if (bResult == false)
				{
					hideLoading();

					if (resultCode == 999 || resultCode == 1000) {
						title = strings.participationErrorTitle;
						msg = strings.participationLimitMessage;


						showAlertDialog(title, msg, true);
						return;
					}

					title = strings.participationErrorTitle;
					msg = msgTmp;

					showAlertDialog(title, msg, true);
					return;
				}


				AdLog.log(context, logTag, "callbackJoinCampaign success, useHiddenBrowser = " + hideBrowser + ", redirectURL = " + redirectUrl, 3);

				auth = jObj.getString("Auth");

				if (pendingJoin == true)
				{
					completeInstallCampaign(selectedCampaign.getPackageName());
					pendingJoin = false;
				}
				else if (participateType == 10)
				{
					hideLoading();

					// For type 10 the redirect value is used as the package name to launch.
					launchApp(redirectUrl);

				}

				// 동영상 광고
				else if(participateType == 16 || participateType == 26 || participateType == 27)
				{
					requestVideoAdDetail(false);

				}
				else {
					hideLoading();
					// Type 48 is marked participated and its tracking URLs are fired.
					if (selectedCampaign.getParticipationType() == 48) {
						selectedCampaign.setParticipated(true);

						try {
							for (String riUrl : selectedCampaign.getTrackingUrls()) {
								apiClient.requestWithStrings(14, riUrl, "", new ApNetworkController.NetResponseListener() {
									@Override
									public void onNetResponseListener(int requestCode, final ApiResponse apiResponse) {
									}
								});
							}
						}catch (Exception ex){
						}
					}

					// A campaign's custom redirect replaces the server's redirect.
					if(selectedCampaign.useCustomRedirect()) {
						redirectUrl = selectedCampaign.getCustomRedirectUrl();
					}
					if (hideBrowser == true)
					{
						openWebViewBrowser(redirectUrl);
					} else {

						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse(redirectUrl));
						try {
							context.startActivity(intent);
						} catch (Exception ex) {

							title = strings.participationErrorTitle;
							msg = strings.openBrowserErrorMessage;

							showAlertDialog(title, msg, true);
							ex.printStackTrace();
						}
					}
				}

			} catch (JSONException e) {
				hideLoading();

				title = strings.errorTitle;
				msg = strings.requestFailedMessage;

				showAlertDialog(title, msg, false);

				e.printStackTrace();
			}
			return;
		}
		else {
			hideLoading();

			title = strings.noticeTitle;
			msg = strings.networkErrorMessage;
		}

		showAlertDialog(title, msg, false);
	}

	// 리워드앱 실행 응답 처리
	private void handleRewardAppExecuteResult(ApiResponse apiResponse) {
		// Reward-app execution reply (code 19), handled like the install reply for types other
		// than 23 except that nothing is marked completed.
		hideLoading();

		String title = null;
		String msg = null;

		if (apiResponse != null && apiResponse.isTimeout())
		{
			title = strings.errorTitle;
			msg = strings.requestFailedMessage;
		}
		else if (apiResponse != null && apiResponse.getBody().length() > 0) {

			try {

				AdLog.log(context, logTag, "callbackRewardAppExecute result = " + apiResponse.getBody(), 3);

				JSONObject jObj = new JSONObject(apiResponse.getBody());

				boolean bSuccess = jObj.getBoolean("Result");
				int resultCode = jObj.getInt("ResultCode");
				String resultMsg = jObj.getString("ResultMsg");

				if (bSuccess)
				{
					showResultDialog(1004);
					refreshOfferList(false);
					//리워드앱 완료시 미지급건 있으면 지급 시킨다.
					if(adPopcornManager != null)
						adPopcornManager.loadPendingRewardsIfEnabled(false);
				} else
				{
					if (resultCode == 2000)
					{
						showResultDialog(1005);
					} else if (resultCode == 2050)
					{
						PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignKey, false);
					} else
					{
						showAlertDialog(strings.participationErrorTitle,resultMsg,true);
						return;
					}

					refreshOfferList(false);
				}
			}catch (JSONException e) {
				title = strings.noticeTitle;
				msg = strings.errorTitle;

				showAlertDialog(title, msg, true);
				e.printStackTrace();
			}

			return;

		}
		else
		{
			title = strings.noticeTitle;
			msg = strings.networkErrorMessage;
		}

		showAlertDialog(title, msg, false);
	}

	// CPM 클릭 완료 요청
	private void completeCPMClick(String joinAuthKey) {
		// Sends the CPM click completion with request code 28, signed from the campaign id and the
		// auth from the CPM reply; the dispatcher ignores code 28.
		try {
			String cKey = selectedCampaign.getCampaignId();
			if (selectedCampaign != null) {
				AdLog.log(context, logTag, "completeCampaign success", 3);

				if (apiClient == null) {
					apiClient = new ApNetworkController(context);
				}
				JSONObject jObj = new JSONObject();
				jObj.put("auth", joinAuthKey);
				jObj.put("network", NetworkUtil.getNetworkType(context));
				jObj.put("sign", NetworkUtil.makeSign(cKey, joinAuthKey));

				if (AdPopcornManager.isTestMode)
					apiClient.requestWithJsonObject(28, "https://api-staging.offerwall.example/ap/v1/common/conversion/CompleteCPMClick", jObj, this);
				else
					apiClient.requestWithJsonObject(28, "https://api.offerwall.example/ap/v1/common/conversion/CompleteCPMClick", jObj, this);
				return;
			}
			AdLog.log(context, logTag, "completeCampaign failed", 3);
		} catch (Exception e) {
			AdLog.log(context, logTag, "completeCampaign failed : " + e.getMessage(), 3);
			showAlertDialog(strings.noticeTitle, strings.requestFailedMessage, false);
		}
	}

	// 외부 앱(브라우저, 스토어)으로 URL 열기
	private void openExternalUrl(String url) {
		// Opens the URL with a view intent; a failure such as no matching app is ignored.
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {}
	}

	// 패키지의 실행 화면을 연다. 실패하면 false
	private boolean launchApp(String packageName) {
		// Returns false when the package has no launch intent or the start fails.
		try {
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 알림창 (확인 버튼만)
	private void showAlertDialog(String title, String msg, final boolean finishOfferWall) {
		// Alert with one confirm button that only dismisses it; it replaces any open message popup
		// and cannot be cancelled.
		hideLoading();

		dismissCurrentDialog();

		String button = strings.confirmText;

		try {
			currentDialog = new PopupDialogs.MessagePopup(context,themeId, title, msg, -1,
			        button, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismissCurrentDialog();
				}}, isLandscapeMode(context, false), false);
			currentDialog.setCancelable(false);
			currentDialog.setCanceledOnTouchOutside(false);
			currentDialog.show();
		} catch (Exception e) {

		}

	}

	/**
	 * Replaces any loading popup with a new one unless the activity is finishing; closable decides
	 * whether back cancels it.
	 */
	public void showLoading(String title, boolean closable) {
		try {
			hideLoading();

			if (false == ((Activity)context).isFinishing()) {
			loadingDialog = new PopupDialogs.PopupParams(context,themeId);
			loadingDialog.setCancelable(closable);
			loadingDialog.show();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 동영상 광고 상세 정보 요청
	private void requestVideoAdDetail(boolean showProgress) {
		// Video detail request with code 11 and the current auth; a failure closes the loading
		// popup.
		try {
			if (showProgress)
			{
				showLoading(strings.processingMessage, false);
			}

			if (apiClient == null)
			{
				apiClient = new ApNetworkController(context);
			}
			JSONObject oObj = new JSONObject();
			oObj.put("auth", auth);
			oObj.put("network", NetworkUtil.getNetworkType(context));

			apiClient.requestWithJsonObject(11, rewardVideoUrl, oObj, this);
		} catch (Exception e) {
			hideLoading();
		}
	}

	//	오퍼월 화면 방향
	public void setApOfferWallOrientation(boolean isLandscape) {
		this.landscapeOverride = isLandscape;
	}

	public void setOfferwallActivity(Activity a)
    {
		// The host activity is needed for closing, the multi-window check and finishHost.
		hostActivity = a;
    }

	//	화면 방향 정보를 가져온다. (멀티 윈도우에서는 항상 세로)
	public boolean isLandscapeMode(Context context, boolean realtime) {

		// Multi-window on API 24 and later always reports portrait. realtime true reads the
		// activity's current orientation; false returns the orientation set by the host.
		if(Build.VERSION.SDK_INT >= 24) {
			if(hostActivity != null && hostActivity.isInMultiWindowMode())
				return false;
		}

		if (realtime) {
			Configuration configuration = ((Activity)context).getResources().getConfiguration();
			return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
		}
		return landscapeOverride;
	}

}
