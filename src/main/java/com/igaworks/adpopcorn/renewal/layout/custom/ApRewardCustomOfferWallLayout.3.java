package com.igaworks.adpopcorn.renewal.layout.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.RewardCompleteListener;
import com.igaworks.adpopcorn.ChoiceAdView;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.ListAdapter;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.VideoAd;
import com.igaworks.adpopcorn.VideoAdDetailParser;
import com.igaworks.adpopcorn.SpecialOfferHeaderView;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.ApWebViewDialog;
import com.igaworks.adpopcorn.AdRequestParams;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.renewal.ApRewardStyle;
import com.igaworks.adpopcorn.CampaignGridView;
import com.igaworks.adpopcorn.TabItem;
import com.igaworks.adpopcorn.StringResources2;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer wall layout that receives its own network responses. Taps on list rows start a
 * campaign-specific request, and the scroll listener drives header visibility, the footer and
 * paging.
 */
public class ApRewardCustomOfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {

	private final String logTag = "ApRewardCustomOfferWallLayout";

	Context appContext;
	private AdPopcornManager offerWallManager;
	private ApNetworkController networkClient;
	private Handler handler;
	private Runnable delayedTask;
	StringResources2 config;

	private Context viewContext;

	private String listRequestUrl, infoRequestUrl;

	private String accountKey;

	private int currentTabIndex;

	private int adapterMode = 0;

	private AdRequestParams adManager;

	int dialogTheme = 0;

	private ArrayList<Campaign> campaigns;

	private ArrayList<Campaign> offerList;

	private int pageIndex = 0;
	private boolean isLastPage, canLoadMore, loadFailed;

	private int maxPageIndex = 1;

	private final int pageSize = 0;

	private int channelCode = 1;

	private LinearLayout contentLayout2, bottomContainer, headerLayout, offerListContainer, bottomBar;

	private TextView titleView;

	private final int layoutType = 50;

	private int layoutStyle = 0, contentMode = 0, contentListMode = 0;

	private CampaignGridView layoutConfig;

	private FrameLayout contentFrame;

	private ListAdapter listAdapter;

	private boolean hasShownNotice = false, isMultiWindow = false, customViewMode = false, isInitialized = false;

	private Campaign selectedCampaign, currentCampaign = new Campaign();
	private ApWebViewDialog activePopup;

	private final int defaultTabIndex = 125;
	private HashMap<String, String> mediaInfoMap = new HashMap<>();
	private String authKey, campaignId;
	private boolean adReady;
	private int campaignType;
	private ChoiceAdView choiceAdView;

	private boolean hideBrowser = false;
	private boolean isEndOfList;
	private boolean isRefreshing = false;
	private long lastClickTime = 0L;
	private String selectedTabName = "";
	private String joinCpmUrl, joinNewsUrl, joinWebtoonUrl;
	private Dialog progressDialog;
	private String requestUrl, authKey2;
	private int selectedTabIndex, viewMode;
	private int currentTabType = 0, previousTabType = 0, tabPosition = 0;
	private SpecialOfferHeaderView specialOfferHeader;
	private AppIconView browserHelper;

	public ApRewardCustomOfferWallLayout(Context context, AttributeSet set) {
		super(context, set);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {

			try {
				// Taps are ignored while a progress dialog or web popup is showing, so a second
				// tap cannot send a duplicate request or stack another dialog.
				if ((progressDialog != null && progressDialog.isShowing()) ||
						(activePopup != null && activePopup.isShowing())) {
					return;
				}

				currentCampaign = offerList.get(position);
				// A completed campaign does nothing when tapped.
				if (currentCampaign.isCompleted()) return;

				// Type 43 sends request code 27 without a progress dialog and returns before the
				// shared tracking call further down.
				if (currentCampaign.getCampaignType() == 43) {

					JSONObject requestObj = new JSONObject();
					requestObj.put("app_key", offerWallManager.getSdkConfig().getAppKey());
					requestObj.put("adid",offerWallManager.getSdkConfig().getAdid());
					requestObj.put("usn", offerWallManager.getSdkConfig().getUsn());
					requestObj.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
					requestObj.put("point", currentCampaign.getPoint());
					networkClient.requestWithJsonObject(27, accountKey, requestObj, ApRewardCustomOfferWallLayout.this);

					offerWallManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getTrackingId());

					return;
				} else if(currentCampaign.getCampaignType() == 48) {

					// The progress dialog shown here also keeps the tap guard above active until
					// something dismisses it.
					showProgressDialog(config.loadingMessage, false);

					offerWallManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getTrackingId());

					// channelCode is reset to 1 before every detail request and is later sent as
					// channel_code in the join request.
					channelCode = 1;
					JSONObject requestObj = new JSONObject();
					requestObj.put("auth", currentCampaign.getAuth());
					requestObj.put("network", NetworkUtil.getNetworkType(appContext));
					networkClient.requestWithJsonObject(2, requestUrl, requestObj, ApRewardCustomOfferWallLayout.this);
					return;
				} else if(currentCampaign.getCampaignType() == 46) {
					if(currentCampaign.isWebParticipation()) {
						if(currentCampaign.hasLandingUrl()) {

							PreferenceStore.getInstance().saveContentId(appContext, currentCampaign.getContentId());
							// The content id is saved before the browser opens. minViewSec and
							// scrollTH use %d, so they must be integral; any other type throws,
							// the outer catch swallows it, and the tap has no effect.
							String str = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s"
									,currentCampaign.getLandingUrl()
									,""
									,currentCampaign.getMinViewSec()
									,currentCampaign.getScrollThreshold()
									,""
									,NetworkUtil.getNetworkType(appContext));
							openWebBrowser(str);

						} else {

							// Assigning activePopup lets the tap guard see this dialog while it is
							// open.
							activePopup = new ApWebViewDialog(appContext, dialogTheme, currentCampaign, config, new RewardCompleteListener() {
								@Override
								public void onComplete() {
									super.onComplete();
								}
							});
							activePopup.show();

						}
					} else {
						JSONObject requestObj = new JSONObject();

						requestObj.put("app_key", offerWallManager.getSdkConfig().getAppKey());
						requestObj.put("adid", offerWallManager.getSdkConfig().getAdid());
						requestObj.put("usn", offerWallManager.getSdkConfig().getUsn());
						requestObj.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
						requestObj.put("point", currentCampaign.getPoint());
						requestObj.put("newsId", currentCampaign.getContentId());

						networkClient.requestWithJsonObject(29, joinNewsUrl, requestObj, ApRewardCustomOfferWallLayout.this);
					}

					// Types 46 and 53 record the click after whichever branch ran, because they do
					// not return early.
					offerWallManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getTrackingId());

				} else if(currentCampaign.getCampaignType() == 53) {


					if(currentCampaign.isWebParticipation()) {
						if(currentCampaign.hasLandingUrl()) {

							PreferenceStore.getInstance().saveContentId(appContext, currentCampaign.getContentId());
							String str2 = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s"
									,currentCampaign.getLandingUrl()
									,""
									,currentCampaign.getMinViewSec()
									,currentCampaign.getScrollThreshold()
									,""
									,NetworkUtil.getNetworkType(appContext));
							openWebBrowser(str2);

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

						JSONObject requestObj = new JSONObject();

						requestObj.put("app_key", offerWallManager.getSdkConfig().getAppKey());
						requestObj.put("adid", offerWallManager.getSdkConfig().getAdid());
						requestObj.put("usn", offerWallManager.getSdkConfig().getUsn());
						requestObj.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
						requestObj.put("point", currentCampaign.getPoint());
						requestObj.put("webtoon_id", currentCampaign.getContentId());

						networkClient.requestWithJsonObject(32, joinWebtoonUrl, requestObj, ApRewardCustomOfferWallLayout.this);

					}

					offerWallManager.collectAction("media_offerwall_tab_content_click", currentCampaign.getTrackingId());

				} else {

					// These values stay in fields because the participate button handler reads
					// campaignType and campaignId afterwards.
					campaignType = currentCampaign.getCampaignType();
					authKey = currentCampaign.getAuth();

					campaignId = currentCampaign.getCampaignKey();

					showProgressDialog(config.loadingMessage, false);

					offerWallManager.collectAction("media_offerwall_tab_content_click", campaignId);

					channelCode = 1;
					JSONObject requestObj = new JSONObject();
					requestObj.put("auth", authKey);
					requestObj.put("network", NetworkUtil.getNetworkType(appContext));
					// Same URL as type 48, but request code 0 instead of 2, so the response is
					// handled differently.
					networkClient.requestWithJsonObject(0, requestUrl, requestObj, ApRewardCustomOfferWallLayout.this);
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {


			// Id 1 opens the offer wall dialog. Every other id is treated as the participate
			// button.
			if(view.getId() == 1)
			{
				showOfferWallDialog();

			} else {
				try {
					// When adReady is set, a confirmation is shown instead of sending the join
					// request.
					if(adReady) {
						showConfirmDialog();

					} else {
						// Types 7 and 23 are marked as participated locally before the request,
						// and the adapter is refreshed so the row updates at once.
						if(campaignType == 7 || campaignType == 23) {

							PreferenceStore.getInstance().setFlag(viewContext, "participateFlag", campaignId, true);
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
							// The join request uses authKey2 and request code 1.
							networkClient.requestWithJsonObject(1, joinCpmUrl, json, ApRewardCustomOfferWallLayout.this);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
						// The dialog is cleared right after sending, which re-enables row taps.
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

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// This is the first visible child. It is null when the list shows nothing, which hides
			// contentLayout2.
			View childView = view.getChildAt(0);

			if (childView != null) {
				int firstVisibleItemTopEdge = -(childView.getTop()); //최초로 보이는 화면내의 상단 엣지 높이
				// Once the first row has scrolled past, contentLayout2 is always visible.
				if (firstVisibleItem >= 1) {
					if (contentLayout2 != null) {
						contentLayout2.setVisibility(View.VISIBLE);
					}
				} else {
					if (campaigns == null || campaigns.size() <= 0) {
						if (layoutStyle == 4 || layoutStyle == 5) {
							// With no campaigns in layout styles 4 and 5, the threshold is a fixed
							// 64dp. At density 2.0 that is 128px, so contentLayout2 stays hidden
							// until the first row has moved up 128px.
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
						// Otherwise the threshold is the container's height. It is 0 when the
						// container is null, so the layout shows unless the first row's top sits
						// below the list top.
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
				if (contentLayout2 != null) {
					contentLayout2.setVisibility(View.INVISIBLE);
				}
			}

			contentLayout2.invalidate();


			// The choice ad is managed only on tab type 8 with a selected campaign.
			if (selectedCampaign != null && currentTabType == 8) {
				if (childView != null) {
					int topEdge = -(childView.getTop());

					if (firstVisibleItem >= 1) {
						if (choiceAdView != null) {
							choiceAdView.setVisibility(View.VISIBLE);
						}
					} else {
						if (!ApRewardStyle.useSpecialOffer) {
							if (choiceAdView != null) {
								choiceAdView.setVisibility(View.GONE);
							}
						} else {
							// At the end of the list the choice ad stays hidden whatever the
							// scroll offset.
							if (isEndOfList || (topEdge < specialOfferHeader.getHeight())) {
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
				// Runs only at the top with more than one campaign. Errors are ignored so
				// scrolling continues.
				if (firstVisibleItem == 0 && campaigns != null && campaigns.size() > 1) {
					rememberParticipation();
				}
			} catch (Exception ex) {
			}

			// 리스트 끝에 도달했을 때만 하단 뷰 표시
			if (totalItemCount >= 1 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
				// Visibility changes are posted so they run after this scroll callback. new
				// Handler() binds to the calling thread's looper.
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
			if (canLoadMore && !loadFailed) {
				// Pages are requested while pageIndex <= maxPageIndex. With maxPageIndex 1, that
				// means indexes 0 and 1.
				if (!isLastPage && pageIndex <= maxPageIndex) {
					if (totalItemCount >= 1 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								setBottomViewVisible(false);
								if (NetworkUtil.isNetworkAvailable(appContext)) {
									canLoadMore = false;
									isLastPage = false;
									networkClient.requestOfferwall(pageIndex, ApRewardCustomOfferWallLayout.this);
									return;
								}
								// When offline, loadFailed stops all further paging from scrolling
								// until it is reset, and the bottom view is shown.
								loadFailed = true;
								setBottomViewVisible(true);
							}
						});
					}
				} else {
					// When there are no more pages, only the bottom view is shown.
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
	 * Removes only the runnable currently held in delayedTask. Without a handler this does
	 * nothing.
	 */
	private void cancelDelayedTask() {
		if (handler != null) {
			handler.removeCallbacks(delayedTask);
		}
	}

	/**
	 * Every call overwrites bottomContainer, so it refers to the most recently created tab.
	 */
	private TabItem createTabItem(int tab_type) {
		TabItem tabItem = new TabItem(viewContext, tab_type);
		bottomContainer = (LinearLayout) tabItem.findViewById(0);
		TextView title = (TextView) tabItem.findViewById(1);
		bottomContainer.setVisibility(GONE);
		title.setText(config.tabTitle);

		return tabItem;
	}

	private void callbackVideoAdDetailInfoRequest(ApiResponse response) {
		// A network error reports true. Every other failure, including a null response or empty
		// body, falls through to showCampaignDialog(false).
		if (response != null && response.isNetworkError()) {
			showCampaignDialog(true);
		} else if (response != null && response.getBody().length() > 0) {
			try {

				AdLog.log(appContext, logTag, "callbackVideoAdDetailInfoRequest result = " + response.getBody(), 3);

				JSONObject jsonObj = new JSONObject(response.getBody());
				// A missing "Result" key throws JSONException, which is caught and ends in
				// showCampaignDialog(false).
				if (jsonObj.getBoolean("Result") == true) {
					final VideoAd videoObj = VideoAdDetailParser.parse(response.getBody());

					if (videoObj != null) {
						startVideoAdActivity(currentCampaign.getCampaignKey(), authKey2, videoObj.getDuration(), videoObj.getVastUrl(), videoObj.getVastTitle(), videoObj.getVastCompany(), videoObj.getVastDescription(), videoObj.getTextDescription(), videoObj.getClickWindowType(), videoObj.getShowInfo(), videoObj.getClickUrl(),
								videoObj.getSkipTime(), videoObj.isShowProgress(), currentCampaign.getRewardType(), videoObj.getImpressionType(), videoObj.getSkipType(), videoObj.getHtmlContent(), currentCampaign.getWrapperDepth());
						// Returning here skips the failure dialog below, which is reached only
						// when the video could not be parsed or started.
						return;
					}
				}
			} catch (JSONException e) {
			}
		}

		showCampaignDialog(false);
	}

}
