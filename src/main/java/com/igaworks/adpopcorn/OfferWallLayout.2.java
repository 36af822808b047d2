/*
 * Builds a full-screen offerwall inside a FrameLayout, loads campaigns from the server page by
 * page, sorts them per tab into list, banner, feed and special groups, and walks the user through
 * checking, joining and completing a campaign. Setup order matters: the constructor wires the
 * click and scroll listeners, the setters fix mode, type, tabs and host activity, initialize()
 * creates state, endpoints and the view tree, and startOfferWall() begins loading. Every server
 * reply comes back through onNetResponseListener, which dispatches on the request code to a
 * handler; handlers chain further requests (check, package check, join, completion) and share
 * mutable fields such as selectedCampaign, participateType, auth, campaignId and statusCode, so
 * one participation is tracked at a time. Paging state (campaignStatus, totalPages,
 * allPagesLoaded, listEndReached, campaignListLoaded) is advanced by showAfterCampaignList and
 * read by the scroll listener.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OfferWallLayout -- OfferWall 전체 레이아웃 및 로직
 */
public class OfferWallLayout extends FrameLayout implements ApNetworkController.NetResponseListener {

	private final String logTag = "ApOneStoreOfferWallLayout";
	/**
	 * Expected values of the "Status" field in a check-campaign reply; these three are the only
	 * statuses that lead to a popup or a join, while other values end in reward dialog 1004 for
	 * types 1 and 2 and in no action in handleEngagementResult.
	 */
	private final int STATUS_NONE = 0;
	private final int STATUS_PENDING_50 = 50;
	private final int STATUS_PENDING_125 = 125;

	/**
	 * Endpoints for the participation chain; they stay null until updateServerUrls runs from
	 * initialize, refreshLayout or a page reply, and switch between test-mode and live hosts with
	 * the test-mode flag.
	 */
	private String checkCampaignUrl, joinCampaignUrl, installCompleteUrl, rewardVideoUrl, completeExecuteUrl, cpmJoinUrl;
	/**
	 * Fixed in the constructor; faqUrl is opened from the empty-list dialog and termsUrl from the
	 * feed detail dialog's secondary button.
	 */
	private String termsUrl, faqUrl, mainUrl;

	/**
	 * Must be an Activity, because initOfferWall, refreshLayout, showProgress,
	 * showAfterCampaignList and isLandscapeMode cast it; dialogs and intents are started from it.
	 */
	private Context context;
	/**
	 * Application context used to create most views and to write the participateFlag preferences.
	 */
	private Context appContext;
	/**
	 * Host activity from setOfferwallActivity; when null, closeOfferWall finishes nothing, close()
	 * rebuilds the layout instead, and the multi-window checks are skipped.
	 */
	private Activity activity;

	private AdPopcornStringTable stringTable;
	private AdRequestParams requestParams;
	private AdPopcornManager offerWallManager;
	private ApNetworkController networkRequester;

	private FrameLayout gridView;
	private LinearLayout headerContainer;
	private TextView testModeLabel;
	private TextView centerMessageView;
	private OfferListAdapter adapter;
	private CampaignGridView listView;
	private CampaignGridView feedGridView;

	/**
	 * Every campaign loaded so far: replaced by the first page's list and appended to by later
	 * pages in updateCampaignList; the other collections are recomputed from it on each
	 * refreshOfferWall.
	 */
	private List<Campaign> campaigns;
	/**
	 * Rows shown by the list and indexed by the item click listener; created once in initOfferWall
	 * and afterwards only cleared and refilled in place by clearCampaignLists, never reassigned.
	 */
	private ArrayList<Campaign> listCampaigns;
	private ArrayList<Campaign> bannerCampaigns;
	private ArrayList<Campaign> specialCampaigns;
	private ArrayList<Campaign> feedCampaigns;
	/**
	 * Campaign in the banner slot; set to the first featured campaign by clearCampaignLists, then
	 * to the banner on screen by showNextBanner, and opened when the feed item tagged 0 is
	 * clicked.
	 */
	private Campaign topCampaign;
	/**
	 * Index into bannerCampaigns of the flipper child on screen; reset to 0 when the banners are
	 * rebuilt and wrapped back to 0 by showNextBanner.
	 */
	private int bannerIndex;

	/**
	 * Main-looper handler that runs bannerRotateTask; both are created once in initHandler so
	 * removeCallbacks always targets the same runnable that was posted.
	 */
	private Handler handler;
	private Runnable bannerRotateTask;

	/**
	 * Status from the last check-campaign reply, compared with the STATUS_ constants by the check
	 * and engagement handlers.
	 */
	private int statusCode;
	/**
	 * Type of the campaign being joined; the reply handlers read it to pick the next request or
	 * dialog, so it has to match selectedCampaign when a reply arrives.
	 */
	private int participateType;
	/**
	 * Set when an engagement reply has status 125 so that the following join reply goes straight
	 * to completeInstallCampaign; cleared after that or on any join failure.
	 */
	private boolean pendingJoin;
	private String campaignId;
	private String joinAuthKey;
	/**
	 * Auth token from the latest check or join reply; sent with the join, completion and video
	 * detail requests, unlike joinAuthKey, which is the campaign's own key sent with the check
	 * request.
	 */
	private String auth;
	private String redirectUrl;
	/**
	 * Kept from the last join reply that carried ParticipatedTid and passed to notifyParticipated;
	 * a reply without the field leaves the previous value in place.
	 */
	private String participatedTid;
	private boolean useHiddenBrowser;
	/**
	 * Campaign the user opened; starts as an empty Campaign rather than null.
	 */
	private Campaign selectedCampaign;

	/**
	 * Campaign detail popup; while it is showing, list and feed clicks are ignored, and its
	 * dismiss listener clears the field.
	 */
	private Dialog currentDialog;
	private Dialog termsDialog;
	/**
	 * Keys already seen during the current clearCampaignLists pass; isNewCampaign uses it to drop
	 * duplicates, and it is cleared at the start of each pass.
	 */
	private HashMap<String, String> shownKeys;
	private boolean isFullscreen;

	/**
	 * False while a page request is in flight; the scroll listener only asks for another page
	 * after showAfterCampaignList sets it back to true.
	 */
	private boolean campaignListLoaded;
	/**
	 * Set once campaignStatus has reached totalPages after a page reply, which stops further
	 * paging.
	 */
	private boolean allPagesLoaded;
	/**
	 * Set after a failed page parse or when paging is tried offline; it stops the scroll listener
	 * from requesting more pages.
	 */
	private boolean listEndReached;
	/**
	 * Number of the next page to request, starting at 1; showAfterCampaignList increments it after
	 * each parsed reply, so page-1 work such as attaching the adapter and filling the reward
	 * summary happens only while it is still 1.
	 */
	private int campaignStatus;
	/**
	 * Page count from the last reply, starting at 1 so the first request is allowed.
	 */
	private int totalPages;

	private LinearLayout loadingView;
	private SpecialOfferView specialOfferView;
	private LinearLayout feedContainer;
	private ViewFlipper bannerFlipper;
	/**
	 * Chosen by setApOfferWallOrientation before initialize; true builds a two-column grid with
	 * the whole header scrolling inside it, false a single-column list under a fixed top bar.
	 */
	private boolean isFeedMode;
	private boolean isLoading;
	private Dialog alertDialogHolder;
	private DialogFactory.LoadingDialog progressDialogHolder;
	private int themeId;
	private boolean keepActivityOnClose;
	private boolean hideIcon;
	private boolean customViewMode;

	/**
	 * Session-only lists that keep the same banner impression or feed click from being recorded
	 * twice.
	 */
	private ArrayList<String> impressionKeys;
	private ArrayList<String> clickedKeys;
	/**
	 * Sent with join requests: 1 after a list click or a layout reset, 3 after a feed click.
	 */
	private int channelCode;

	private LinearLayout rewardSummaryLayout;
	private LinearLayout rewardTabLayout;
	private LinearLayout floatingTabBar;
	private TextView rewardPreTextView;
	private TextView rewardTextView;
	/**
	 * Parallel lists indexed by tab position, filled by createTabBar and restyled together by
	 * selectTab so both tab bars show the same selection.
	 */
	private List<TextView> listTabTexts;
	private List<TextView> floatingTabTexts;
	private List<ImageView> listTabIndicators;
	private List<ImageView> floatingTabIndicators;

	/**
	 * Offerwall variant set by setOfferwallType; it picks the filter branch in clearCampaignLists,
	 * the popup class, and whether the banner rotates.
	 */
	private int offerwallType;
	/**
	 * Sub-mode passed to the adapter; values 2 and 3 turn off banners, require landing URLs, and
	 * switch to the feed detail popup.
	 */
	private int tabSubType;
	private boolean inMultiWindow;
	private boolean skipSplash;
	private String rewardCurrency;
	private long totalReward;
	private APOfferwallTabInfo tabInfo;
	/**
	 * Type of the selected tab as reported by tabInfo; clearCampaignLists filters campaigns by it
	 * and treats 8 as the catch-all tab.
	 */
	private int currentTabType;
	/**
	 * Position of the highlighted tab; selectTab ignores taps on it.
	 */
	private int selectedTabIndex;
	/**
	 * Campaign keys that isNewCampaign always rejects, set through setFilterCampaignKeyList.
	 */
	private List<String> filterCampaignKeys;
	private GradientDrawable rewardBarDrawable;
	private GradientDrawable tabIndicatorDrawable;

	private String appKey;
	private String hashKey;
	/**
	 * Bar heights in dp, read from StyleConfig in initOfferWall and converted to pixels where
	 * used; feed mode overrides the top and bottom heights in initLayout.
	 */
	private int topBarHeight;
	private int rewardSummaryHeight;
	private int tabBarHeight;
	private int bottomBarHeight;
	private int screenWidth;
	private ApWebViewDialog webViewDialog;

	/**
	 * Created in the constructor and attached to popups and the campaign list; they have to exist
	 * before initLayout runs.
	 */
	View.OnClickListener joinClickListener;
	AdapterView.OnItemClickListener itemClickListener;
	AbsListView.OnScrollListener scrollListener;

	/**
	 * Builds the tab strip twice from tabInfo: one copy becomes the floating bar added directly
	 * over the list, the other is returned for the list header. Both copies use the tab index as
	 * view tag, so a tap on either calls selectTab with that index. topPadding adds white space
	 * above the floating copy only: with topPadding 10 its height is tabBarHeight + 10 dp and its
	 * tabs start 10 dp down, lining up with the header copy below the reward summary. Any
	 * exception leaves the bars partly built.
	 */
	private LinearLayout createTabBar(int topPadding) {
		floatingTabBar = new LinearLayout(appContext);
		LinearLayout listTabBar = new LinearLayout(appContext);
		try {
			int tabCount = tabInfo.getTabCount();
			FrameLayout.LayoutParams floatingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(appContext, tabBarHeight + topPadding));
			floatingParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			if (!isFeedMode) {
				// In list mode the floating bar sits just under the fixed top bar, so it is pushed
				// down by the top bar height; in feed mode it starts at the very top.
				floatingParams.topMargin = DisplayUtil.dpToPx(appContext, topBarHeight);
				floatingTabBar.setPadding(0, DisplayUtil.dpToPx(appContext, topPadding), 0, 0);
			} else {
				floatingTabBar.setPadding(0, 0, 0, 0);
			}
			floatingTabBar.setOrientation(LinearLayout.HORIZONTAL);
			floatingTabBar.setGravity(Gravity.CENTER);
			floatingTabBar.setLayoutParams(floatingParams);
			floatingTabBar.setBackgroundColor(Color.parseColor("#ffffff"));

			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(appContext, tabBarHeight));
			listTabBar.setOrientation(LinearLayout.HORIZONTAL);
			listTabBar.setGravity(Gravity.CENTER);
			listTabBar.setLayoutParams(listParams);
			listTabBar.setBackgroundColor(Color.parseColor("#ffffff"));

			// The lists are cleared rather than appended to because refreshLayout rebuilds the
			// layout and calls this again; stale entries would make selectTab's index j point at
			// detached views.
			if (listTabTexts == null) {
				listTabTexts = new ArrayList<TextView>();
			} else {
				listTabTexts.clear();
			}
			if (floatingTabTexts == null) {
				floatingTabTexts = new ArrayList<TextView>();
			} else {
				floatingTabTexts.clear();
			}
			if (listTabIndicators == null) {
				listTabIndicators = new ArrayList<ImageView>();
			} else {
				listTabIndicators.clear();
			}
			if (floatingTabIndicators == null) {
				floatingTabIndicators = new ArrayList<ImageView>();
			} else {
				floatingTabIndicators.clear();
			}

			// row 0: floating tab bar, row 1: tab bar inside the list header
			for (int row = 0; row < 2; row++) {
				// Outer row 0 fills the floating bar and row 1 the header bar, each with one
				// weighted cell per tab.
				for (int index = 0; index < tabCount; index++) {
					FrameLayout tabContainer = new FrameLayout(appContext);
					LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0,
							DisplayUtil.dpToPx(appContext, tabBarHeight), 1.0f);
					tabParams.gravity = Gravity.CENTER;
					tabContainer.setLayoutParams(tabParams);
					// The index tag is how the shared click listener knows which tab was tapped.
					tabContainer.setTag(index);
					tabContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectTab((Integer) v.getTag());
						}
					});

					ImageView divider = new ImageView(appContext);
					FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							DisplayUtil.dpFloatToPx(appContext, 1.0f));
					dividerParams.gravity = Gravity.BOTTOM;
					divider.setLayoutParams(dividerParams);
					divider.setBackgroundColor(Color.parseColor("#ececec"));
					tabContainer.addView(divider);

					TextView tabText = new TextView(appContext);
					tabText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							DisplayUtil.dpToPx(appContext, tabBarHeight)));
					tabText.setGravity(Gravity.CENTER);
					tabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
					tabText.setText(tabInfo.getTabTitle(index));
					tabText.setTag(index);
					tabContainer.addView(tabText);

					ImageView tabIndicator = new ImageView(appContext);
					tabIndicator.setTag(index);
					FrameLayout.LayoutParams indicatorParams;
					// Tab 0 is drawn selected at build time, matching selectedTabIndex's starting
					// value of 0: an 86 x 3 dp indicator with the selected drawable and the
					// selected text color.
					if (index == 0) {
						indicatorParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 86),
								DisplayUtil.dpToPx(appContext, 3));
						tabText.setTextColor(StyleConfig.getInstance().getColor("OFFERWALL_TAB_SELECT_TEXT_COLOR"));
						tabIndicator.setBackgroundDrawable(tabIndicatorDrawable);
					} else {
						// Unselected indicators get zero height so they take no space; selectTab
						// swaps between these two parameter sets.
						indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
						tabText.setTextColor(Color.parseColor("#8c8c8c"));
						tabIndicator.setBackgroundColor(Color.parseColor("#00000000"));
					}
					indicatorParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					tabIndicator.setLayoutParams(indicatorParams);
					tabContainer.addView(tabIndicator);

					if (row == 0) {
						floatingTabBar.addView(tabContainer);
						floatingTabTexts.add(tabText);
						floatingTabIndicators.add(tabIndicator);
					} else {
						listTabBar.addView(tabContainer);
						listTabTexts.add(tabText);
						listTabIndicators.add(tabIndicator);
					}
				}
			}
		} catch (Exception error) {
		}
		// Added after the header container, so it draws on top of the list; the scroll listener
		// controls its visibility.
		gridView.addView(floatingTabBar);
		return listTabBar;
	}

	/**
	 * Resets paging to page 1 and sends the first page request, choosing between a loading spinner
	 * and the once-a-day splash reward dialog. The splash shows only when a positive total reward
	 * was saved by updateTotalReward on an earlier visit and today's day-of-year differs from the
	 * stored one, unless ALWAYS_SHOW_SPLASH_DIALOG is set; offerwall type 3 never shows it.
	 * Example: stored day 45, today 45, flag off gives skipSplash true, so the spinner is shown
	 * and no dialog.
	 */
	private void initCampaignLoading() {
		campaignListLoaded = false;
		allPagesLoaded = false;
		campaignStatus = 1;
		long splashReward = PreferenceStore.getInstance().getLong(context, "adpopcorn_splash_reward_sp",
				"adpopcorn_splash_reward_quantity", 0L);
		boolean alwaysShowSplash = StyleConfig.getInstance().getBoolean("ALWAYS_SHOW_SPLASH_DIALOG");
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (!alwaysShowSplash) {
			// 스플래시는 하루에 한번만 노출
			if (today == PreferenceStore.getInstance().getInt(context, "adpopcorn_splash_reward_sp",
					"adpopcorn_splash_reward_imp_day", 0)) {
				skipSplash = true;
			}
		} else {
			skipSplash = false;
		}
		// Right after the reset this holds unless an earlier reply set totalPages below 1;
		// otherwise only the loading row is hidden.
		if (!allPagesLoaded && campaignStatus <= totalPages) {
			AdLog.log(context, logTag, "initCampaignLoading", 3);
			if (NetworkUtil.isConnected(context)) {
				// The spinner is shown only when no splash dialog will follow, so the two do not
				// overlap.
				if (offerwallType == 3 || splashReward == 0L || skipSplash) {
					showProgress(stringTable.loadingMessage, false);
				}
				// With deferred loading no page request is sent here; the splash dismiss listener
				// below only shows a cancelable spinner.
				if (!requestParams.isDeferredLoading()) {
					networkRequester.requestOfferwall(campaignStatus, this);
				}
			} else {
				showMessageDialog(stringTable.networkErrorMessage, stringTable.confirmLabel, true);
			}
		} else {
			hideLoadingView(true);
		}
		try {
			// Mirrors the spinner check above: when a positive reward is saved and the splash has
			// not run today, the splash takes the spinner's place.
			if (offerwallType != 3 && !skipSplash && splashReward > 0L) {
				String currency = PreferenceStore.getInstance().getString(context, "adpopcorn_splash_reward_sp",
						"adpopcorn_splash_reward_currency", "");
				Dialog splashDialog = new SplashRewardDialog(context, splashReward, currency, themeId);
				splashDialog.show();
				splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (requestParams.isDeferredLoading()) {
							showProgress(stringTable.loadingMessage, true);
						}
					}
				});
				// Recording today's day-of-year is what makes the next open on the same day skip
				// the splash.
				PreferenceStore.getInstance().putInt(context, "adpopcorn_splash_reward_sp", "adpopcorn_splash_reward_imp_day",
						today);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Feed-mode header: the top bar, the tab container and the banner/feed block stacked
	 * vertically; initLayout adds it as a grid header so it scrolls away with the items.
	 */
	private View createContentView() {
		LinearLayout contentView = new LinearLayout(context);
		contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.addView(createHeaderView());
		contentView.addView(createHeaderContainer());
		contentView.addView(createFeedView());
		return contentView;
	}

	/**
	 * Wraps the top bar view, whose children are looked up by the numeric ids it assigns: 1 the
	 * back button, 2 the FAQ button, and in feed mode 3 to 5 the reward summary views that
	 * updateTotalReward fills. The FAQ view may be absent, hence the null check. hideIcon makes
	 * the back button invisible while keeping its space, so nothing shifts.
	 */
	private RelativeLayout createHeaderView() {
		OfferWallHeaderView headerView = new OfferWallHeaderView(context, isFeedMode);
		LinearLayout backButton = (LinearLayout) headerView.findViewById(1);
		TextView faqButton = (TextView) headerView.findViewById(2);
		if (isFeedMode) {
			rewardSummaryLayout = (LinearLayout) headerView.findViewById(3);
			rewardPreTextView = (TextView) headerView.findViewById(4);
			rewardTextView = (TextView) headerView.findViewById(5);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOfferWall();
			}
		});
		if (faqButton != null) {
			faqButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						new FaqDialog(context, DialogFactory.getLayoutId(context), stringTable, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showTermsDialog();
							}
						}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (hideIcon) {
			backButton.setVisibility(View.INVISIBLE);
		}
		return headerView;
	}

	/**
	 * Generates the summary reward notice bar.
	 */
	private LinearLayout createRewardSummary() {
		// Used only in list mode through createHeaderContainer; the two text views start empty and
		// updateTotalReward sets their text.
		rewardSummaryLayout = new LinearLayout(appContext);
		try {
			LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(appContext, rewardSummaryHeight));
			summaryParams.gravity = Gravity.CENTER;
			summaryParams.leftMargin = DisplayUtil.dpToPx(context, 20);
			summaryParams.rightMargin = DisplayUtil.dpToPx(context, 20);
			summaryParams.bottomMargin = DisplayUtil.dpToPx(context, 10);
			rewardSummaryLayout.setOrientation(LinearLayout.HORIZONTAL);
			rewardSummaryLayout.setGravity(Gravity.CENTER);
			rewardSummaryLayout.setLayoutParams(summaryParams);
			rewardSummaryLayout.setBackgroundDrawable(rewardBarDrawable);

			ImageView rewardIcon = new ImageView(appContext);
			APSize iconSize = StyleConfig.getInstance().getSize("FEED_OFFERWALL_TOTAL_REWARD_ICON_RESOURCE_SIZE");
			LinearLayout.LayoutParams rewardIconParams = new LinearLayout.LayoutParams(
					DisplayUtil.dpToPx(context, iconSize.width), DisplayUtil.dpToPx(context, iconSize.height));
			rewardIconParams.rightMargin = DisplayUtil.dpToPx(context, 6);
			rewardIcon.setLayoutParams(rewardIconParams);
			rewardSummaryLayout.addView(rewardIcon);
			// When the configured icon id equals -100 the bundled asset is loaded; any other value
			// is used as a drawable resource id.
			if (StyleConfig.getInstance().getColor("FEED_OFFERWALL_TOTAL_REWARD_ICON_RESOURCE_ID") == -100) {
				BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_reward.png", rewardIcon, false);
			} else {
				rewardIcon.setImageResource(StyleConfig.getInstance().getColor("FEED_OFFERWALL_TOTAL_REWARD_ICON_RESOURCE_ID"));
			}

			rewardPreTextView = new TextView(appContext);
			LinearLayout.LayoutParams rewardPreTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rewardPreTextParams.rightMargin = DisplayUtil.dpToPx(context, 16);
			rewardPreTextView.setLayoutParams(rewardPreTextParams);
			rewardPreTextView.setGravity(Gravity.CENTER);
			rewardPreTextView.setSingleLine();
			rewardSummaryLayout.addView(rewardPreTextView);

			rewardTextView = new TextView(appContext);
			LinearLayout.LayoutParams rewardTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rewardTextView.setLayoutParams(rewardTextParams);
			rewardTextView.setGravity(Gravity.CENTER);
			rewardTextView.setSingleLine();
			rewardSummaryLayout.addView(rewardTextView);

			ImageView arrow = new ImageView(appContext);
			LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 10),
					DisplayUtil.dpToPx(context, 15));
			arrowParams.leftMargin = DisplayUtil.dpToPx(context, 2);
			arrow.setLayoutParams(arrowParams);
			arrow.setScaleType(ImageView.ScaleType.FIT_XY);
			arrow.setImageResource(R.drawable.onestore_ic_my_cash);
			rewardSummaryLayout.addView(arrow);
		} catch (Exception error) {
		}
		return rewardSummaryLayout;
	}

	// 최상단 Feed View
	private View createFeedView() {
		// Builds the banner and feed block shown above the grid. A click there starts the same
		// check flow as a list click but with channelCode 3, and is ignored while a detail popup
		// is showing or when offline (then a network error notice appears).
		try {
			ViewGroup container = feedContainer;
			// On a rebuild the old feed container is emptied before the new SpecialOfferView
			// replaces it.
			if (container != null) {
				container.removeAllViews();
				feedContainer = null;
			}
			specialOfferView = new SpecialOfferView(appContext, screenWidth, isFeedMode, offerwallType, stringTable,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (currentDialog == null || !currentDialog.isShowing()) {
									// Tag 0 is the banner slot and maps to topCampaign; tag n maps
									// to feedCampaigns[n - 1], so tag 2 opens
									// feedCampaigns.get(1).
									int index = (Integer) v.getTag();
									if (NetworkUtil.isConnected(context)) {
										if (index == 0) {
											selectedCampaign = topCampaign;
										} else {
											selectedCampaign = feedCampaigns.get(index - 1);
										}
										participateType = selectedCampaign.getType();
										joinAuthKey = selectedCampaign.getAuth();
										campaignId = selectedCampaign.getKey();
										showProgress(stringTable.progressMessage, false);
										// Marks the join that may follow as coming from the feed;
										// the later join requests send this value.
										channelCode = 3;
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("auth", joinAuthKey);
										jsonObject.put("network", NetworkUtil.getNetworkType(context));
										// Request code 0 routes the reply to
										// handleCheckCampaignResult.
										networkRequester.requestWithJsonObject(0, checkCampaignUrl, jsonObject,
												OfferWallLayout.this);
										// Each campaign's feed click is reported at most once per
										// session.
										if (clickedKeys != null && !clickedKeys.contains(campaignId)) {
											offerWallManager.collectAction("media_offerwall_tab_content_click", campaignId);
											clickedKeys.add(campaignId);
										}
									} else {
										showMessageDialog(stringTable.networkErrorMessage, stringTable.confirmLabel, false);
									}
								}
							} catch (Exception e) {
							}
						}
					});
			// Children looked up by ids assigned inside SpecialOfferView: 0 the feed container, 1
			// the banner flipper.
			feedContainer = (LinearLayout) specialOfferView.findViewById(0);
			bannerFlipper = (ViewFlipper) specialOfferView.findViewById(1);

			// The incoming banner slides from one full width to the right into place and the
			// outgoing one slides a full width to the left, both over 1000 ms, well inside the
			// 5-second rotation interval.
			Animation inAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			inAni.setFillAfter(true);
			inAni.setDuration(1000L);
			Animation outAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			outAni.setFillAfter(false);
			outAni.setDuration(1000L);
			bannerFlipper.setInAnimation(inAni);
			bannerFlipper.setOutAnimation(outAni);
			return specialOfferView;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure a zero-height placeholder is returned so createContentView still has a
			// child to add.
			View emptyView = new View(appContext);
			emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			return emptyView;
		}
	}

	/**
	 * Creates a centered label on the first call and afterwards only toggles it, so the calls
	 * after each page reply do not stack labels; outside test mode it is INVISIBLE rather than
	 * GONE.
	 */
	private void updateTestModeLabel() {
		try {
			if (testModeLabel == null) {
				testModeLabel = new TextView(appContext);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				testModeLabel.setLayoutParams(params);
				testModeLabel.setGravity(Gravity.CENTER);
				TextStyler.styleText(testModeLabel, "Test Mode", 20, StyleConfig.getInstance().getColor("OFFERWALL_THEME_COLOR"),
						null, 0, 1, TextUtils.TruncateAt.END, false);
				gridView.addView(testModeLabel);
			}
			if (AdPopcornManager.isTestMode) {
				testModeLabel.setVisibility(View.VISIBLE);
				return;
			}
			testModeLabel.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Update total earning reward (최상단 예상적립금 표시)
	 */
	private void updateTotalReward() {
		// Runs only while campaignStatus is still 1, which holds for the first page because
		// showAfterCampaignList increments it after refreshOfferWall returns, and only for a
		// positive total.
		try {
			if (campaignStatus == 1 && totalReward > 0L) {
				String totalRewardString = "";
				try {
					// Groups thousands, e.g. 1234567 becomes "1,234,567"; the finally block still
					// fills the views, with an empty amount, if formatting throws.
					totalRewardString = new DecimalFormat("###,###").format(totalReward);
				} catch (Exception e) {
				} finally {
					TextStyler.styleText(rewardPreTextView, stringTable.rewardTitle, 14,
							StyleConfig.getInstance().getColor("FEED_OFFERWALL_TOTAL_REWARD_PRE_TEXT_COLOR"), null, 0, 0,
							TextUtils.TruncateAt.END, false);
					// Feed mode uses the smaller amount text size.
					TextStyler.styleText(rewardTextView, totalRewardString, isFeedMode ? 15 : 17,
							StyleConfig.getInstance().getColor("FEED_OFFERWALL_TOTAL_REWARD_TEXT_COLOR"), null, 0, 0,
							TextUtils.TruncateAt.END, false);
					// The summary bar appears only once there is a positive total to show.
					rewardSummaryLayout.setVisibility(View.VISIBLE);
					// 스플레시 광고를 위한 적립총액 저장
					PreferenceStore.getInstance().putLong(context, "adpopcorn_splash_reward_sp",
							"adpopcorn_splash_reward_quantity", totalReward);
					PreferenceStore.getInstance().putString(context, "adpopcorn_splash_reward_sp",
							"adpopcorn_splash_reward_currency", rewardCurrency);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The TabItem's children are found by ids 0 (the loading row) and 1 (its label); the row
	 * starts GONE and hideLoadingView toggles it while further pages load. initLayout passes the
	 * bottom bar height as the margin.
	 */
	private TabItem createLoadingView(int bottomMargin) {
		TabItem tabItem = new TabItem(appContext, bottomMargin);
		loadingView = (LinearLayout) tabItem.findViewById(0);
		TextView loadingViewText = (TextView) tabItem.findViewById(1);
		loadingView.setVisibility(View.GONE);
		loadingViewText.setText(stringTable.loadingLabel);
		return tabItem;
	}

	/**
	 * Add handler for banner flipper
	 */
	private void initHandler() {
		// Both objects are created once and reused, because startBannerRotation and
		// stopBannerRotation rely on removeCallbacks matching the exact runnable that was posted.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if (bannerRotateTask == null) {
			bannerRotateTask = new Runnable() {
				@Override
				public void run() {
					showNextBanner();
				}
			};
		}
	}

	/**
	 * Close offerwall activity
	 */
	private void closeOfferWall() {
		// The manager is told the wall closed even when the activity is kept open.
		try {
			if (offerWallManager != null) {
				offerWallManager.notifyOfferWallClosed(appKey);
			}
			// With keepActivityOnClose the host decides what happens next; otherwise the activity
			// finishes.
			if (!keepActivityOnClose) {
				if (activity != null) {
					activity.finish();
					// Zero animation ids turn off the exit transition.
					activity.overridePendingTransition(0, 0);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set Url (테스트 server, 본 server 분기)
	 */
	private void updateServerUrls() {
		// Called from initialize, refreshLayout and each page reply, so a change of the test-mode
		// flag takes effect at the next of these calls.
		if (AdPopcornManager.isTestMode) {
			checkCampaignUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/checkcampaign";
			joinCampaignUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincampaign";
			installCompleteUrl = "https://api-staging.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
			rewardVideoUrl = "https://api-staging.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
			completeExecuteUrl = "https://api-staging.offerwall.example/ap/v1/common/conversion/completeexecutecampaign";
			cpmJoinUrl = "https://api-staging.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
		} else {
			checkCampaignUrl = "https://api.offerwall.example/ap/v1/sdk/media/checkcampaign";
			joinCampaignUrl = "https://api.offerwall.example/ap/v1/sdk/media/joincampaign";
			installCompleteUrl = "https://api.offerwall.example/ap/v1/common/conversion/completeinstallcampaign";
			rewardVideoUrl = "https://api.offerwall.example/ap/v1/sdk/video/getrewardvideodetail";
			completeExecuteUrl = "https://api.offerwall.example/ap/v1/common/conversion/completeexecutecampaign";
			cpmJoinUrl = "https://api.offerwall.example/ap/v1/sdk/media/joincpmcampaign";
		}
	}

	/**
	 * Init offerwall layout (전체 화면)
	 */
	private void initLayout() {
		// Builds the view tree under gridView: the header container holding the list or grid, the
		// loading row, and the bottom bar on top; createTabBar adds the floating tab bar, and the
		// test label and center message are added later. The adapter is created here but attached
		// only by refreshOfferWall on the first page. Needs initOfferWall to have run, since it
		// reads stringTable, listCampaigns, the drawables and the bar heights.
		gridView = new FrameLayout(appContext);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(rootParams);
		gridView.setBackgroundColor(isFeedMode
				? Color.parseColor(StyleConfig.getInstance().getColorHex("OFFERWALL_BG_COLOR"))
				: Color.parseColor("#f7f7f8"));

		headerContainer = new LinearLayout(appContext);
		FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setLayoutParams(headerParams);
		int headerColor;
		if (isFeedMode) {
			// Feed mode overrides the heights read in initOfferWall; they are set before
			// createLoadingView and createBottomBar below read them.
			topBarHeight = 48;
			bottomBarHeight = 36;
			headerColor = StyleConfig.getInstance().getColor("OFFERWALL_BG_COLOR");
		} else {
			headerColor = Color.parseColor("#f7f7f8");
		}
		headerContainer.setBackgroundColor(headerColor);
		gridView.addView(headerContainer);
		gridView.addView(createLoadingView(bottomBarHeight));

		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (isFeedMode) {
			feedGridView = new CampaignGridView(appContext);
			feedGridView.setLayoutParams(listParams);
			// An empty StateListDrawable removes the default pressed highlight from grid items.
			feedGridView.setSelector(new StateListDrawable());
			feedGridView.setNumColumns(2);
			feedGridView.setHorizontalSpacing(DisplayUtil.dpToPx(context, 20));
			feedGridView.setVerticalSpacing(0);
			// The whole header scrolls with the grid; its tab bar is mirrored by the floating bar.
			feedGridView.addHeaderView(createContentView());
			headerContainer.addView(feedGridView);
			adapter = new OfferListAdapter(appContext, listCampaigns, stringTable, true, offerwallType, tabSubType,
					customViewMode);
			feedGridView.setOnItemClickListener(itemClickListener);
			feedGridView.setOnScrollListener(scrollListener);

			// Footer height is the configured margin plus the bottom bar height, e.g. 20 + 36 = 56
			// dp, so the last row can scroll clear of the bottom bar drawn over the grid.
			int footerMargin = StyleConfig.getInstance().getColor("CAMPAIGN_LIST_FOOTER_MARGIN_DP");
			LinearLayout footer = new LinearLayout(appContext);
			footer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(context, footerMargin + bottomBarHeight)));
			footer.setOrientation(LinearLayout.VERTICAL);
			footer.setGravity(Gravity.BOTTOM);
			feedGridView.addFooterView(footer);
			gridView.addView(createBottomBar());
		} else {
			// In list mode the top bar stays fixed above the list; only the reward summary and tab
			// bar scroll as the list header.
			headerContainer.addView(createHeaderView());
			listView = new CampaignGridView(appContext);
			listView.setVerticalScrollBarEnabled(false);
			listView.setLayoutParams(listParams);
			listView.setSelector(new StateListDrawable());
			listView.setNumColumns(1);
			listView.setHorizontalSpacing(0);
			listView.setVerticalSpacing(0);
			listView.addHeaderView(createHeaderContainer());
			headerContainer.addView(listView);
			gridView.addView(createBottomBar());
			adapter = new OfferListAdapter(appContext, listCampaigns, stringTable, false, offerwallType, tabSubType,
					customViewMode);
			listView.setSelector(new StateListDrawable());
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnScrollListener(scrollListener);
		}
		// Only now is the built tree attached to this layout.
		addView(gridView);
	}

	/**
	 * Initialize all components
	 */
	private void initOfferWall() {
		// Prepares shared state before any view exists: singletons and display metrics, page-1
		// paging flags, empty campaign collections, tab drawables, screen width, theme, the daily
		// impression reset and bar heights. initialize calls it before initLayout, which depends
		// on all of these.
		offerWallManager = AdPopcornManager.getInstance(context);
		requestParams = offerWallManager.getSdkConfig();
		ImageLoader.initialize(context);
		if (!customViewMode) {
			// In a custom view the display metrics are not reset, only updated from the activity.
			DisplayUtil.resetDisplay();
		}
		DisplayUtil.updateDisplay((Activity) context);
		stringTable = AdPopcornStringTable.getInstance();
		stringTable.init();
		campaignStatus = 1;
		allPagesLoaded = false;
		isLoading = false;
		listEndReached = false;
		channelCode = 1;
		listCampaigns = new ArrayList<Campaign>();
		bannerCampaigns = new ArrayList<Campaign>();
		topCampaign = new Campaign();
		feedCampaigns = new ArrayList<Campaign>();
		specialCampaigns = new ArrayList<Campaign>();
		impressionKeys = new ArrayList<String>();
		clickedKeys = new ArrayList<String>();

		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		// Identical start and end colors give a flat fill; the GradientDrawable supplies the
		// rounded corners.
		rewardBarDrawable = new GradientDrawable(orientation, new int[]{0xFF181438, 0xFF181438});
		rewardBarDrawable.setShape(GradientDrawable.RECTANGLE);
		rewardBarDrawable.setCornerRadius(DisplayUtil.dpToPx(context, 15));
		rewardBarDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		tabIndicatorDrawable = new GradientDrawable(orientation, new int[]{0xFF272558, 0xFF272558});
		tabIndicatorDrawable.setShape(GradientDrawable.RECTANGLE);
		tabIndicatorDrawable.setCornerRadius(DisplayUtil.dpFloatToPx(context, 17.5f));
		tabIndicatorDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// Width in pixels of the default display, later passed to SpecialOfferView for sizing.
		screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		if (networkRequester == null) {
			networkRequester = new ApNetworkController(context);
		}
		themeId = DialogFactory.getLayoutId(context);
		// Marks this device as having opened the offerwall.
		PreferenceStore.getInstance().putBoolean(context, "adpopcorn_sdk_flag", "isAdPopcornUser", true);
		initHandler();

		try {
			// 날짜 체크 해서 다른날이면 Impression Key 초기화
			int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			// The default of -1 never equals a real day, so the first run also clears the
			// impression preferences.
			if (nowDay != PreferenceStore.getInstance().getInt(context, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", -1)) {
				PreferenceStore.getInstance().clearPreferences(context, "adpopcorn_choice_impression_sp");
				PreferenceStore.getInstance().putInt(context, "adpopcorn_sdk_flag", "adpopcorn_last_visit_day", nowDay);
			}
		} catch (Exception e) {
		}

		isFullscreen = false;
		// Fullscreen is inferred from the theme and passed to the terms and help dialogs.
		if (themeId == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
			isFullscreen = true;
		}

		// StyleConfig's getColor also returns plain integers such as these dp heights.
		topBarHeight = StyleConfig.getInstance().getColor("TOP_BAR_HEIGHT");
		bottomBarHeight = StyleConfig.getInstance().getColor("BOTTOM_BAR_HEIGHT");
		tabBarHeight = StyleConfig.getInstance().getColor("OFFERWALL_TAB_BAR_HEIGHT");
		rewardSummaryHeight = StyleConfig.getInstance().getColor("OFFERWALL_REWARD_SUMMARY_BAR_HEIGHT");
	}

	/**
	 * Holds the part of the header that contains the tabs. In list mode it stacks the reward
	 * summary over a tab bar padded by 10 dp; in feed mode it holds only a tab bar with no extra
	 * padding and leaves a 20 dp gap below.
	 */
	private LinearLayout createHeaderContainer() {
		rewardTabLayout = new LinearLayout(appContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (isFeedMode) {
			layoutParams.bottomMargin = DisplayUtil.dpToPx(appContext, 20);
		}
		layoutParams.gravity = Gravity.CENTER;
		rewardTabLayout.setOrientation(LinearLayout.VERTICAL);
		rewardTabLayout.setGravity(Gravity.CENTER);
		rewardTabLayout.setLayoutParams(layoutParams);
		rewardTabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		// The vertical spacing at the top of the tab is 10dp in OF mode.
		if (!isFeedMode) {
			rewardTabLayout.addView(createRewardSummary());
			rewardTabLayout.addView(createTabBar(10));
		} else {
			rewardTabLayout.addView(createTabBar(0));
		}
		return rewardTabLayout;
	}

	/**
	 * Create bottombar (other button & notice)
	 */
	private LinearLayout createBottomBar() {
		// Builds the bar pinned to the bottom: a help icon and label that open the terms dialog, a
		// divider, a second icon and label that open the help dialog, and a brand image on the
		// right. The second label has weight 1 with zero width, so it takes the remaining space
		// and pushes the image to the edge. With DISABLE_BOTTOM_BAR_ICON both icons are left out
		// and the second label gets a 12 dp left margin instead.
		String language = Locale.getDefault().getLanguage();
		int textColor = StyleConfig.getInstance().getColor("BOTTOM_BAR_TEXT_COLOR");
		int iconColor = StyleConfig.getInstance().getColor("BOTTOM_BAR_ICON_COLOR");
		int textSize = StyleConfig.getInstance().getColor("BOTTOM_BAR_TEXT_SIZE_DP");
		int dividerColor = StyleConfig.getInstance().getColor("BOTTOM_BAR_TEXT_DIVIDER_COLOR");
		boolean hideAllIcon = StyleConfig.getInstance().getBoolean("DISABLE_BOTTOM_BAR_ICON");
		boolean textBold = StyleConfig.getInstance().getBoolean("BOTTOM_BAR_TEXT_BOLD");

		LinearLayout bottomBarContainer = new LinearLayout(appContext);
		FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(appContext, bottomBarHeight));
		bottomParams.gravity = Gravity.BOTTOM;
		bottomBarContainer.setLayoutParams(bottomParams);
		bottomBarContainer.setBackgroundColor(StyleConfig.getInstance().getColor("BOTTOM_BAR_BG_COLOR"));
		// Feed mode uses wider side padding, 36 dp against 20 dp.
		int sidePadding = isFeedMode ? 36 : 20;
		bottomBarContainer.setPadding(DisplayUtil.dpToPx(context, sidePadding), 0, DisplayUtil.dpToPx(context, sidePadding), 0);
		bottomBarContainer.setOrientation(LinearLayout.HORIZONTAL);
		bottomBarContainer.setGravity(Gravity.CENTER_VERTICAL);

		ImageView button1Image = new ImageView(context);
		LinearLayout.LayoutParams button1ImageParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 11),
				DisplayUtil.dpToPx(context, 11));
		button1ImageParams.rightMargin = DisplayUtil.dpToPx(context, 4);
		button1Image.setLayoutParams(button1ImageParams);
		button1Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermsDialog();
			}
		});
		BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_ques.png", button1Image, false);
		// MULTIPLY tints the loaded icon with the configured icon color.
		button1Image.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);

		TextView button1Text = new TextView(appContext);
		LinearLayout.LayoutParams button1TextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		button1TextParams.rightMargin = DisplayUtil.dpToPx(context, 12);
		button1Text.setLayoutParams(button1TextParams);
		button1Text.setGravity(Gravity.CENTER);
		TextStyler.styleText(button1Text, stringTable.mainBarLabel, textSize, textColor, null, 0, 1,
				TextUtils.TruncateAt.END, textBold);
		button1Text.setIncludeFontPadding(false);
		// For Japanese or English locales the label is forced to 8 dp, overriding the configured
		// size; the second label gets the same treatment below.
		if (language.contains("ja") || language.contains("en")) {
			button1Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
		}
		button1Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermsDialog();
			}
		});

		TextView verticalBar = new TextView(appContext);
		verticalBar.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 1),
				DisplayUtil.dpToPx(context, 10)));
		verticalBar.setBackgroundColor(dividerColor);

		ImageView button2Image = new ImageView(appContext);
		LinearLayout.LayoutParams button2ImageParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 11),
				DisplayUtil.dpToPx(context, 11));
		button2ImageParams.leftMargin = DisplayUtil.dpToPx(context, 7);
		button2ImageParams.rightMargin = DisplayUtil.dpToPx(context, 5);
		button2Image.setLayoutParams(button2ImageParams);
		button2Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HelpDialog(context, themeId, isFeedMode, stringTable, isFullscreen, offerwallType).show();
			}
		});
		BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_lock.png", button2Image, false);
		button2Image.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);

		TextView button2Text = new TextView(appContext);
		LinearLayout.LayoutParams button2TextParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
				1.0f);
		if (hideAllIcon) {
			button2TextParams.leftMargin = DisplayUtil.dpToPx(context, 12);
		}
		button2Text.setLayoutParams(button2TextParams);
		button2Text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TextStyler.styleText(button2Text, stringTable.subBarLabel, textSize, textColor, null, 0, 1,
				TextUtils.TruncateAt.END, textBold);
		if (language.contains("ja") || language.contains("en")) {
			button2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
		}
		button2Text.setIncludeFontPadding(false);
		button2Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HelpDialog(context, themeId, isFeedMode, stringTable, isFullscreen, offerwallType).show();
			}
		});

		ImageView button3Image = new ImageView(appContext);
		LinearLayout.LayoutParams button3ImageParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 70),
				DisplayUtil.dpToPx(context, 14));
		button3ImageParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		button3Image.setLayoutParams(button3ImageParams);
		button3Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		button3Image.setImageResource(R.drawable.onestore_ic_bi_white);

		// The add order sets the left-to-right order in the horizontal bar.
		if (hideAllIcon) {
			bottomBarContainer.addView(button1Text);
			bottomBarContainer.addView(verticalBar);
		} else {
			bottomBarContainer.addView(button1Image);
			bottomBarContainer.addView(button1Text);
			bottomBarContainer.addView(verticalBar);
			bottomBarContainer.addView(button2Image);
		}
		bottomBarContainer.addView(button2Text);
		bottomBarContainer.addView(button3Image);
		return bottomBarContainer;
	}

	/**
	 * Shown by joinClickListener instead of joining when the selected campaign is pending. Cancel
	 * only closes it; join marks types 7 and 23 as participated so the adapter can redraw, sends
	 * the join request with the current auth and channel code, and closes the detail popup.
	 * setCancelable(false) forces one of the two buttons.
	 */
	private void showPendingDialog() {
		try {
			dismissAlert();
			alertDialogHolder = new DialogFactory.CampaignDialog(context, themeId, stringTable.alertTitle,
					stringTable.pendingMessage, -1, stringTable.cancelLabel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlert();
						}
					}, stringTable.joinLabel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (participateType == 7 || participateType == 23) {
								PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, true);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("auth", auth);
								jsonObject.put("network", NetworkUtil.getNetworkType(context));
								jsonObject.put("channel_code", channelCode);
								// Request code 1 routes the reply to handleJoinCampaignResult.
								networkRequester.requestWithJsonObject(1, joinCampaignUrl, jsonObject, OfferWallLayout.this);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (currentDialog != null) {
								currentDialog.dismiss();
								currentDialog = null;
							}
							dismissAlert();
						}
					}, isFeedMode);
			alertDialogHolder.setCancelable(false);
			alertDialogHolder.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Banner rotation stops while the terms are shown; dismissing them advances one banner through
	 * showNextBanner, which restarts rotation when there is more than one banner.
	 */
	private void showTermsDialog() {
		try {
			termsDialog = new TermsDialog(context, themeId, isFeedMode, stringTable, isFullscreen, this);
			termsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showNextBanner();
				}
			});
			termsDialog.show();
			stopBannerRotation();
		} catch (Exception e) {
		}
	}

	/**
	 * Chooses the detail popup for selectedCampaign: FeedDetailDialog for offerwall type 2 or tab
	 * sub-type 2 or 3, otherwise CampaignDialog in landscape and CampaignDetailDialog in portrait
	 * (isLandscapeMode is false in multi-window). Every popup gets joinClickListener for its join
	 * button. The dismiss listener clears currentDialog so list clicks work again.
	 */
	private void showCampaignPopup() {
		dismissProgress();
		try {
			if (offerwallType == 2 || tabSubType == 2 || tabSubType == 3) {
				currentDialog = new FeedDetailDialog(context, themeId, selectedCampaign, stringTable, joinClickListener,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// In the feed detail popup tag 0 opens the in-app terms dialog
									// and tag 1 the external terms page.
									int index = (Integer) v.getTag();
									if (index == 0) {
										showTermsDialog();
										return;
									}
									if (index == 1) {
										openExternalUrl(termsUrl);
									}
								} catch (Exception e) {
								}
							}
						});
				currentDialog.show();
			} else if (offerwallType == 3) {
				if (isLandscapeMode(context, true)) {
					currentDialog = new CampaignDialog(context, themeId, selectedCampaign, stringTable, joinClickListener);
				} else {
					currentDialog = new CampaignDetailDialog(context, themeId, selectedCampaign, stringTable,
							joinClickListener, false, inMultiWindow);
				}
				currentDialog.show();
			} else {
				if (isLandscapeMode(context, true)) {
					currentDialog = new CampaignDialog(context, themeId, selectedCampaign, stringTable, joinClickListener);
				} else {
					currentDialog = new CampaignDetailDialog(context, themeId, selectedCampaign, stringTable,
							joinClickListener, false, inMultiWindow);
				}
				currentDialog.show();
			}
			currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (currentDialog != null) {
						currentDialog = null;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Display banner images at 5sec interval
	 */
	private void startBannerRotation() {
		// Removing before posting keeps at most one pending tick, so repeated calls restart the
		// 5-second wait instead of speeding up rotation.
		try {
			if (handler != null) {
				handler.removeCallbacks(bannerRotateTask);
				handler.postDelayed(bannerRotateTask, 5000L);
			}
		} catch (Exception e) {
		}
	}

	private void stopBannerRotation() {
		if (handler != null) {
			handler.removeCallbacks(bannerRotateTask);
		}
	}

	/**
	 * Tears down everything this view holds: progress and detail dialogs, the banner timer, shown
	 * keys, adapter view references, the manager listener for appKey, and the bitmap and image
	 * caches. Call it when the host is destroyed; afterwards bannerRotateTask is null.
	 */
	public void destroy() {
		try {
			dismissProgress();
			stopBannerRotation();
			if (bannerRotateTask != null) {
				bannerRotateTask = null;
			}
			if (currentDialog != null && currentDialog.isShowing()) {
				currentDialog.dismiss();
				currentDialog = null;
			}
			if (termsDialog != null && termsDialog.isShowing()) {
				termsDialog.dismiss();
				termsDialog = null;
			}
			if (shownKeys != null && shownKeys.size() > 0) {
				shownKeys.clear();
				shownKeys = null;
			}
			if (adapter != null) {
				adapter.clearViewRefs();
			}
			if (offerWallManager != null) {
				offerWallManager.removeOnestoreListener(appKey);
			}
			BitmapLoader.clearCache();
			ImageLoader.release(context);
			TrackingUtils.clear(this);
		} catch (Exception e) {
		}
	}

	/**
	 * With a host activity it finishes it; without one, as in an embedded view, it rebuilds the
	 * layout through refreshLayout, which restarts loading from page 1. Unlike closeOfferWall,
	 * keepActivityOnClose is not consulted.
	 */
	public void close() {
		try {
			if (offerWallManager != null) {
				offerWallManager.notifyOfferWallClosed(appKey);
			}
			if (activity != null) {
				activity.finish();
				activity.overridePendingTransition(0, 0);
				return;
			}
			refreshLayout(new Configuration());
		} catch (Exception e) {
		}
	}

	/**
	 * Records the current banner's key once per session, and only while the flipper is on screen.
	 */
	private void checkBannerImpression() {
		try {
			if (impressionKeys != null && !impressionKeys.contains(topCampaign.getKey())
					&& TextStyler.isViewVisible(bannerFlipper)) {
				impressionKeys.add(topCampaign.getKey());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The holder is cleared only when the dialog is showing; a hidden dialog stays referenced
	 * until replaced.
	 */
	private void dismissAlert() {
		if (alertDialogHolder != null && alertDialogHolder.isShowing()) {
			alertDialogHolder.dismiss();
			alertDialogHolder = null;
		}
	}

	// 설치 적립금
	private void handleRewardAppInstallResult(ApiResponse apiResponse) {
		// Handles request 5, sent by completeInstallCampaign. Type 23 runs silently: no dialogs,
		// only the done mark or participateFlag changes. For other types a true Result shows
		// reward dialog 1004, marks the campaign done, refreshes and reloads pending rewards;
		// ResultCode 2000 shows the already-joined dialog and marks done; 2050 clears
		// participateFlag; any other code shows the server's message and skips the refresh.
		// Example: type 7, Result false, ResultCode 2050 sets the flag false, then
		// refreshOfferWall runs.
		dismissProgress();
		if (apiResponse != null && apiResponse.isError()) {
			if (participateType == 23) {
				return;
			}
			showErrorMessage(stringTable.errorTitle, stringTable.errorMessage, false);
			return;
		}
		// An empty body, like a null response, ends in the network error notice at the bottom.
		if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {
				AdLog.log(context, logTag, "callbackRewardAppInstall result = " + apiResponse.getBody(), 3);
				JSONObject resultJSON = new JSONObject(apiResponse.getBody());
				boolean result = resultJSON.getBoolean("Result");
				int resultCode = resultJSON.getInt("ResultCode");
				String resultMsg = resultJSON.getString("ResultMsg");
				if (result) {
					if (participateType != 23) {
						showResultDialog(1004);
						PreferenceStore.getInstance().setCampaignDone(context, selectedCampaign.getKey());
						refreshOfferWall(false);
						if (offerWallManager != null) {
							offerWallManager.loadPendingRewardsIfEnabled(false);
						}
						return;
					}
					// A type 23 success only marks the campaign done, without a dialog or refresh.
					PreferenceStore.getInstance().setCampaignDone(context, selectedCampaign.getKey());
				} else {
					if (participateType != 23) {
						if (resultCode == 2000) {
							showResultDialog(1005);
							PreferenceStore.getInstance().setCampaignDone(context, selectedCampaign.getKey());
						} else if (resultCode == 2050) {
							PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, false);
						} else {
							showErrorMessage(stringTable.serverMessage, resultMsg, true);
							return;
						}
						refreshOfferWall(false);
						return;
					}
					if (resultCode == 2000) {
						PreferenceStore.getInstance().setCampaignDone(context, selectedCampaign.getKey());
					} else if (resultCode == 2050) {
						PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, false);
					}
				}
			} catch (JSONException e) {
				if (participateType != 23) {
					showErrorMessage(stringTable.alertTitle, stringTable.errorTitle, true);
				}
				e.printStackTrace();
			}
			return;
		}
		if (participateType == 23) {
			return;
		}
		showErrorMessage(stringTable.alertTitle, stringTable.networkErrorMessage, false);
	}

	/**
	 * Handles request 11 from requestRewardVideoDetail. An error response shows the fetch-error
	 * dialog; a true Result with a parsed VideoAd opens the video activity; every other outcome,
	 * including a false Result, a null parse, bad JSON or an empty body, falls through to the
	 * generic error dialog. Both dialogs offer a retry that repeats the request.
	 */
	private void handleVideoAdDetailResult(ApiResponse apiResponse) {
		if (apiResponse != null && apiResponse.isError()) {
			showVideoErrorDialog(true);
			return;
		}
		if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {
				AdLog.log(context, logTag, "callbackVideoAdDetailInfoRequest result = " + apiResponse.getBody(), 3);
				if (new JSONObject(apiResponse.getBody()).getBoolean("Result")) {
					VideoAd videoAd = VideoAdDetailParser.parse(apiResponse.getBody());
					if (videoAd != null) {
						// Progress is dismissed here only on the success path;
						// showVideoErrorDialog dismisses it otherwise.
						dismissProgress();
						startVideoAdActivity(selectedCampaign.getKey(), auth, videoAd.getAverageRating(),
								videoAd.getLandscapeImageUrl(), videoAd.getClickAction(), videoAd.getDescription(),
								videoAd.getIconImageUrl(), videoAd.getCampaignName(), videoAd.getDownloadCount(),
								videoAd.getRedirectUrl(), videoAd.getVideoUrl(), videoAd.getAdType(),
								videoAd.isAutoRedirect(), selectedCampaign.getRewardName(), videoAd.getSkipSeconds(),
								videoAd.getVideoImpressionUrl(), videoAd.getMoreClickReportUrl(),
								selectedCampaign.getCampaignCondition());
						return;
					}
				}
			} catch (JSONException e) {
			}
		}
		showVideoErrorDialog(false);
	}

	private void dismissProgress() {
		try {
			if (progressDialogHolder != null) {
				progressDialogHolder.dismiss();
				progressDialogHolder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles request 1, the join reply. RedirectURL, HideBrowser and ParticipatedTid are read
	 * before Result is checked, so they update even on failure. On success Auth replaces the
	 * stored token and the next step is chosen: a pending install completion, app launch for type
	 * 10, video details for 16, 26 and 27, a web view for 51, or, for every other type, notifying
	 * the host through notifyParticipated.
	 */
	private void handleJoinCampaignResult(ApiResponse apiResponse) {
		if (apiResponse != null && apiResponse.isError()) {
			dismissProgress();
			showErrorMessage(stringTable.errorTitle, stringTable.errorMessage, false);
			return;
		}
		if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {
				AdLog.log(context, logTag, "callbackJoinCampaign result = " + apiResponse.getBody(), 3);
				JSONObject resultJSON = new JSONObject(apiResponse.getBody());
				boolean result = resultJSON.getBoolean("Result");
				String resultMsg = resultJSON.getString("ResultMsg");
				int resultCode = resultJSON.getInt("ResultCode");
				// A missing or JSON-null RedirectURL becomes an empty string.
				redirectUrl = resultJSON.has("RedirectURL") && !resultJSON.isNull("RedirectURL")
						? resultJSON.getString("RedirectURL") : "";
				if (resultJSON.has("HideBrowser") && !resultJSON.isNull("HideBrowser")) {
					useHiddenBrowser = resultJSON.getBoolean("HideBrowser");
				} else {
					useHiddenBrowser = false;
				}
				if (resultJSON.has("ParticipatedTid") && !resultJSON.isNull("ParticipatedTid")) {
					participatedTid = "" + resultJSON.getLong("ParticipatedTid");
				}
				if (!result) {
					dismissProgress();
					pendingJoin = false;
					// Codes 999 and 1000 show the local join-failure text instead of the server's
					// message.
					if (resultCode != 999 && resultCode != 1000) {
						showErrorMessage(stringTable.serverMessage, resultMsg, true);
						return;
					}
					showErrorMessage(stringTable.serverMessage, stringTable.joinFailMessage, true);
					return;
				}
				AdLog.log(context, logTag, "callbackJoinCampaign success, useHiddenBrowser = " + useHiddenBrowser
						+ ", redirectURL = " + redirectUrl, 3);
				auth = resultJSON.getString("Auth");
				// pendingJoin was set by handleEngagementResult for status 125; the install
				// completion sent here replies as request 5.
				if (pendingJoin) {
					completeInstallCampaign(selectedCampaign.getPackageName());
					pendingJoin = false;
					return;
				}
				if (participateType == 10) {
					dismissProgress();
					// For type 10 the redirect value is passed to launchInstalledApp as a package
					// name.
					launchInstalledApp(redirectUrl);
					return;
				}
				if (participateType == 16 || participateType == 26 || participateType == 27) {
					// Types 16, 26 and 27 go on to the video detail request, answered as request
					// 11.
					requestRewardVideoDetail(false);
					return;
				}
				if (participateType == 51) {
					dismissProgress();
					selectedCampaign.setRedirectUrl(redirectUrl);
					// The web view dialog's reward callback sends the completion request, marks
					// the campaign done, refreshes and reloads pending rewards; dismissing the
					// dialog redraws the adapter.
					webViewDialog = new ApWebViewDialog(context, themeId, selectedCampaign, stringTable,
							new RewardCompleteListener() {
								@Override
								public void onRewardComplete() {
									super.onRewardComplete();
									completeWebViewCampaign(auth);
									PreferenceStore.getInstance().setCampaignDone(context, selectedCampaign.getKey());
									refreshOfferWall(false);
									if (offerWallManager != null) {
										offerWallManager.loadPendingRewardsIfEnabled(false);
									}
								}
							});
					webViewDialog.show();
					webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
					return;
				}
				dismissProgress();
				if (selectedCampaign.getType() == 48) {
					selectedCampaign.setRewardDone(true);
					try {
						// Type 48 is marked rewarded locally and each completion URL is hit with
						// request code 14, whose replies go to an empty listener.
						for (String completeUrl : selectedCampaign.getCompleteUrls()) {
							networkRequester.requestWithStrings(14, completeUrl, "", new ApNetworkController.NetResponseListener() {
								@Override
								public void onNetResponseListener(int requestCode, ApiResponse response) {
								}
							});
						}
					} catch (Exception e) {
					}
				}
				// In-app Browser
				if (selectedCampaign.isRedirectEnabled()) {
					// When the campaign enables redirect, its alternate URL replaces the one from
					// the reply before the host is notified.
					redirectUrl = selectedCampaign.getRedirectUrlAlt();
				}
				offerWallManager.notifyParticipated(redirectUrl, campaignId, participatedTid, appKey);
				return;
			} catch (JSONException e) {
				// Malformed JSON also clears pendingJoin so a later join is not treated as an
				// install completion.
				dismissProgress();
				pendingJoin = false;
				showErrorMessage(stringTable.errorTitle, stringTable.errorMessage, false);
				e.printStackTrace();
				return;
			}
		}
		dismissProgress();
		showErrorMessage(stringTable.loadFailTitle, stringTable.networkErrorMessage, false);
	}

	/**
	 * Maps a result code to a message and dialog. Codes 1000, 1001, 1002, 1004 and 1005 show a
	 * one-button notice; for 1004 the button also requests the page numbered by campaignStatus to
	 * refresh the list. 1003 and 1012 ignore the message and reopen the campaign popup. 1013
	 * offers to launch the installed app and, when the launch succeeds, completes the install.
	 * Other codes show nothing. The title is always loadFailTitle.
	 */
	private void showResultDialog(final int resultType) {
		try {
			dismissAlert();
			dismissProgress();
			String title = stringTable.loadFailTitle;
			String message = "";
			if (resultType == 1000) {
				message = stringTable.participateDoneMessage;
			} else if (resultType == 1001) {
				message = stringTable.participateFailMessage;
			} else if (resultType == 1002) {
				message = stringTable.installedMessage;
			} else if (resultType == 1004) {
				message = stringTable.rewardMessage;
			} else if (resultType == 1003) {
				message = stringTable.pendingRewardMessage;
			} else if (resultType == 1005) {
				message = stringTable.alreadyJoinedMessage;
			} else if (resultType == 1012) {
				message = stringTable.retryMessage;
			} else if (resultType == 1013) {
				message = stringTable.runAppMessage;
			}

			if (resultType == 1000 || resultType == 1001 || resultType == 1002 || resultType == 1004 || resultType == 1005) {
				try {
					alertDialogHolder = new DialogFactory.CampaignDialog(context, themeId, title, message, -1,
							stringTable.confirmLabel, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										if (resultType == 1004) {
											if (NetworkUtil.isConnected(context)) {
												showProgress(stringTable.loadingMessage, false);
												networkRequester.requestOfferwall(campaignStatus, OfferWallLayout.this);
											} else {
												showMessageDialog(stringTable.networkErrorMessage, stringTable.confirmLabel,
														false);
											}
										}
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
										dismissAlert();
									} catch (Exception e) {
									}
								}
							}, isFeedMode, false);
					alertDialogHolder.setCancelable(false);
					alertDialogHolder.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultType == 1003 || resultType == 1012) {
				try {
					showCampaignPopup();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultType == 1013) {
				try {
					alertDialogHolder = new DialogFactory.CampaignDialog(context, themeId, title, message, -1,
							stringTable.cancelLabel, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissAlert();
								}
							}, stringTable.launchLabel, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// The install is reported only when the launch intent was
										// actually started.
										if (launchInstalledApp(selectedCampaign.getPackageName())) {
											completeInstallCampaign(selectedCampaign.getPackageName());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									dismissAlert();
								}
							}, isFeedMode);
					alertDialogHolder.setCancelable(false);
					alertDialogHolder.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 필터 & 멤버 변수 데이터 초기화
	private void clearCampaignLists() {
		// Rebuilds every derived collection from campaigns for the current tab, starting with
		// topCampaign cleared. A campaign is skipped when its key was already seen in this pass or
		// is filtered, or when it is marked done. Tab permission normally comes from isTabAllowed;
		// on the catch-all tab 8 a campaign is allowed only when no other concrete tab (neither 8
		// nor 0) accepts it, e.g. tabs [8, 9] with a type accepted by tab 9 keeps it off tab 8.
		// totalReward then adds every campaign that gets past the per-type skips below, whether or
		// not the current tab lists it.
		try {
			if (topCampaign != null) {
				topCampaign = null;
			}
			if (bannerCampaigns != null) {
				bannerCampaigns.clear();
			}
			if (listCampaigns.size() != 0) {
				listCampaigns.clear();
			}
			// Clearing the seen keys first is what limits duplicate removal to this pass; keys
			// seen in an earlier refresh count as new again.
			if (shownKeys != null) {
				shownKeys.clear();
			}
			if (specialCampaigns.size() != 0) {
				specialCampaigns.clear();
			}
			boolean disableFeatured = StyleConfig.getInstance().getBoolean("DISABLE_SPECIAL_OFFER");
			// Sub-types 2 and 3 never use banners.
			if (tabSubType == 2 || tabSubType == 3) {
				disableFeatured = true;
			}
			for (int i = 0; i < campaigns.size(); i++) {
				Campaign campaign = campaigns.get(i);
				if (!isNewCampaign(campaign.getKey())) {
					continue;
				}
				if (PreferenceStore.getInstance().isCampaignDone(context, campaign.getKey())) {
					continue;
				}

				boolean permitted;
				if (currentTabType == 8) {
					permitted = true;
					for (int j = 0; j < tabInfo.getTabCount(); j++) {
						if (tabInfo.getTabType(j) != 8 && tabInfo.getTabType(j) != 0
								&& TextStyler.isTabAllowed(tabInfo.getTabType(j), campaign.getType())) {
							permitted = false;
						}
					}
				} else {
					permitted = TextStyler.isTabAllowed(currentTabType, campaign.getType());
				}
				// Permitted types 43 and 48 are also collected as specials; refreshOfferWall
				// checks this list for tab type 10.
				if (permitted && (campaign.getType() == 43 || campaign.getType() == 48)) {
					specialCampaigns.add(campaign);
				}
				// Type 46 is never listed, but unless skipped below it still counts toward the
				// reward total.
				if (campaign.getType() == 46) {
					permitted = false;
				}

				// Type 2 lists only campaigns that are not excluded and have a landing URL; others
				// are skipped entirely, reward included.
				if (offerwallType == 2) {
					if (campaign.isExcluded() || campaign.getLandingUrl() == null || campaign.getLandingUrl().length() <= 0) {
						continue;
					}
					if (permitted) {
						listCampaigns.add(campaign);
					}
				} else if (offerwallType == 3) {
					if (permitted && !campaign.isExcluded()) {
						// The first featured campaign becomes topCampaign and goes to the front of
						// the list, later featured ones are appended; bannerCampaigns was just
						// added to, so a size of 1 means this is the first.
						if (!disableFeatured && campaign.isFeatured()) {
							bannerCampaigns.add(campaign);
							if (bannerCampaigns != null && bannerCampaigns.size() <= 1) {
								topCampaign = campaign;
								listCampaigns.add(0, campaign);
							} else {
								listCampaigns.add(campaign);
							}
						} else {
							listCampaigns.add(campaign);
						}
					}
					if (campaign.isExcluded()) {
						continue;
					}
				} else {
					if (permitted && !campaign.isExcluded()) {
						if (tabSubType != 2 && tabSubType != 3) {
							if (!disableFeatured && campaign.isFeatured()) {
								bannerCampaigns.add(campaign);
								if (bannerCampaigns != null && bannerCampaigns.size() <= 1) {
									topCampaign = campaign;
									listCampaigns.add(0, campaign);
								} else {
									listCampaigns.add(campaign);
								}
							} else {
								listCampaigns.add(campaign);
							}
						} else if (campaign.getLandingUrl() != null && campaign.getLandingUrl().length() > 0) {
							// Sub-types 2 and 3 list only campaigns with a landing URL.
							listCampaigns.add(campaign);
						}
					}
					try {
						// 탭이 여러 개일 때 게임/앱 탭 캠페인은 랜딩 URL이 있어야 적립금에 포함
						if (tabInfo != null && tabInfo.getTabCount() > 1
								&& (TextStyler.isTabAllowed(9, campaign.getType()) || TextStyler.isTabAllowed(10, campaign.getType()))
								&& (campaign.isExcluded() || campaign.getLandingUrl() == null
										|| campaign.getLandingUrl().length() <= 0)) {
							// Such a campaign may already be in the list; the continue only keeps
							// its reward out of the total.
							continue;
						}
					} catch (Exception e) {
						continue;
					}
				}
				try {
					totalReward += campaign.getReward();
				} catch (Exception e) {
				}
			}

			// In feed mode the first two campaigns are moved from the list to the feed view.
			if (isFeedMode) {
				if (feedCampaigns != null) {
					feedCampaigns.clear();
				}
				// Feed mode moves the first two list entries into feedCampaigns only when a top
				// campaign exists, and the top campaign, inserted at index 0, is the first one
				// moved; without one feedCampaigns stays empty and SpecialOfferView is not
				// updated.
				if (topCampaign != null) {
					if (listCampaigns != null && listCampaigns.size() > 0) {
						feedCampaigns.add(listCampaigns.get(0));
						listCampaigns.remove(0);
					}
					if (listCampaigns != null && listCampaigns.size() > 0) {
						feedCampaigns.add(listCampaigns.get(0));
						listCampaigns.remove(0);
					}
					specialOfferView.setCampaigns(feedCampaigns, customViewMode);
				}
			}

			if (bannerCampaigns != null) {
				bannerIndex = 0;
				if (bannerFlipper != null) {
					bannerFlipper.removeAllViews();
				}
				// One flipper child per banner in bannerCampaigns order, so the flipper's current
				// child and bannerIndex stay in step as showNextBanner advances both.
				for (int i = 0; i < bannerCampaigns.size(); i++) {
					AppIconView icon = new AppIconView(context, DisplayUtil.dpToPx(context, 15));
					FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					icon.setScaleType(ImageView.ScaleType.FIT_XY);
					icon.setLayoutParams(iconParams);
					bannerFlipper.addView(icon);
					ImageLoader.loadImage(context, bannerCampaigns.get(i).getImageUrl(), icon, 0, 0, null);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Advances the banner by one, wrapping at the end: with 3 banners an index of 2 becomes 3 and
	 * then 0. topCampaign follows the banner on screen, so a banner-slot click opens what is
	 * shown. With one banner or none it only increments the index and does not reschedule, so
	 * rotation stops.
	 */
	private void showNextBanner() {
		try {
			bannerIndex++;
			if (bannerCampaigns != null && bannerCampaigns.size() > 1) {
				if (bannerIndex >= bannerCampaigns.size()) {
					bannerIndex = 0;
				}
				topCampaign = bannerCampaigns.get(bannerIndex);
				if (topCampaign != null) {
					bannerFlipper.showNext();
					startBannerRotation();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 실행
	private void handleRewardAppExecuteResult(ApiResponse apiResponse) {
		// Handles request 19. A true Result shows reward dialog 1004, refreshes and reloads
		// pending rewards. A false Result with ResultCode 2000 shows the already-joined dialog and
		// 2050 clears participateFlag, both followed by a refresh; any other code shows the
		// server's message without refreshing. Progress is dismissed up front for every outcome.
		dismissProgress();
		if (apiResponse != null && apiResponse.isError()) {
			showErrorMessage(stringTable.errorTitle, stringTable.errorMessage, false);
			return;
		}
		if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {
				AdLog.log(context, logTag, "callbackRewardAppExecute result = " + apiResponse.getBody(), 3);
				JSONObject resultJSON = new JSONObject(apiResponse.getBody());
				boolean result = resultJSON.getBoolean("Result");
				int resultCode = resultJSON.getInt("ResultCode");
				String resultMsg = resultJSON.getString("ResultMsg");
				if (!result) {
					if (resultCode == 2000) {
						showResultDialog(1005);
					} else if (resultCode == 2050) {
						PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, false);
					} else {
						showErrorMessage(stringTable.serverMessage, resultMsg, true);
						return;
					}
					refreshOfferWall(false);
					return;
				}
				showResultDialog(1004);
				refreshOfferWall(false);
				if (offerWallManager != null) {
					offerWallManager.loadPendingRewardsIfEnabled(false);
				}
			} catch (JSONException e) {
				showErrorMessage(stringTable.alertTitle, stringTable.errorTitle, true);
				e.printStackTrace();
			}
			return;
		}
		showErrorMessage(stringTable.alertTitle, stringTable.networkErrorMessage, false);
	}

	/**
	 * Any failure, such as a null URL or no app able to open it, is swallowed and nothing opens.
	 */
	private void openExternalUrl(String url) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			context.startActivity(browserIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Switches tabs; a tap on the selected tab does nothing. Both tab rows are restyled, the tab
	 * type and sub-type are updated, the list is refiltered by refreshOfferWall, and a tab visit
	 * is recorded. selectedTabIndex changes only after the refresh, so it still holds the old
	 * index while refreshOfferWall runs.
	 */
	private void selectTab(int index) {
		try {
			if (selectedTabIndex != index) {
				FrameLayout.LayoutParams selectedParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(appContext, 86),
						DisplayUtil.dpToPx(appContext, 3));
				selectedParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				FrameLayout.LayoutParams unselectedParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				unselectedParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				for (int row = 0; row < 2; row++) {
					for (int j = 0; j < tabInfo.getTabCount(); j++) {
						TextView tabText;
						ImageView tabIndicator;
						if (row == 0) {
							tabText = floatingTabTexts.get(j);
							tabIndicator = floatingTabIndicators.get(j);
						} else {
							tabText = listTabTexts.get(j);
							tabIndicator = listTabIndicators.get(j);
						}
						if (index == j) {
							tabText.setTextColor(StyleConfig.getInstance().getColor("OFFERWALL_TAB_SELECT_TEXT_COLOR"));
							tabIndicator.setBackgroundDrawable(tabIndicatorDrawable);
							tabIndicator.setLayoutParams(selectedParams);
						} else {
							tabText.setTextColor(Color.parseColor("#8c8c8c"));
							tabIndicator.setBackgroundColor(Color.parseColor("#00000000"));
							tabIndicator.setLayoutParams(unselectedParams);
						}
					}
				}
				currentTabType = tabInfo.getTabType(index);
				// Type 0 always uses sub-type 0 and type 2 sub-type 2; other types keep the
				// current sub-type.
				if (offerwallType == 0) {
					tabSubType = 0;
					if (currentTabType == 9) {
						tabSubType = 0;
					}
				} else if (offerwallType == 2) {
					tabSubType = 2;
				}
				if (adapter != null) {
					adapter.setMode(tabSubType);
				}
				refreshOfferWall(false);
				selectedTabIndex = index;
				if (offerWallManager != null) {
					offerWallManager.collectAction("media_offerwall_tab_visit", "" + currentTabType);
				}
			}
		} catch (Exception e) {
		}
	}

	// 참여형 광고 API Post Processing
	private void handleEngagementResult(int requestCode, ApiResponse apiResponse) {
		// Handles the package checks: request 3, sent after a list or feed click, and request 4,
		// sent when request 2 succeeds. On success, types 7 and 23 act on statusCode: 0 shows
		// dialog 1002, 50 shows 1013 for type 23 or completes the install for type 7, and 125 sets
		// pendingJoin and joins. Type 6 shows 1002 for status 0 and, for 50 or 125, joins on
		// request 4 or opens the popup on request 3. A failed request 4 always joins; other
		// failures of types 6, 7 and 23 with a known status open the popup, or dialog 1003 for
		// types 7 and 23 with status 50 or 125.
		try {
			if (apiResponse != null && apiResponse.isSuccess()) {
				if (participateType != 6) {
					if (participateType != 7 && participateType != 23) {
						return;
					}
					if (statusCode == STATUS_NONE) {
						dismissProgress();
						showResultDialog(1002);
						return;
					}
					if (statusCode == STATUS_PENDING_50) {
						if (participateType == 23) {
							dismissProgress();
							showResultDialog(1013);
							return;
						}
						completeInstallCampaign(selectedCampaign.getPackageName());
						return;
					}
					if (statusCode != STATUS_PENDING_125) {
						return;
					}
					// The join reply sees pendingJoin and completes the install instead of
					// following the type's usual path.
					pendingJoin = true;
					offerWallManager.collectAction("media_offerwall_tab_content_engagement", campaignId);
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("auth", auth);
						jsonObject.put("network", NetworkUtil.getNetworkType(context));
						jsonObject.put("channel_code", channelCode);
						networkRequester.requestWithJsonObject(1, joinCampaignUrl, jsonObject, this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				dismissProgress();
				if (statusCode == STATUS_NONE) {
					showResultDialog(1002);
					return;
				}
				if (statusCode != STATUS_PENDING_50 && statusCode != STATUS_PENDING_125) {
					return;
				}
				if (requestCode == 4) {
					offerWallManager.collectAction("media_offerwall_tab_content_engagement", campaignId);
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("auth", auth);
						jsonObject.put("network", NetworkUtil.getNetworkType(context));
						jsonObject.put("channel_code", channelCode);
						networkRequester.requestWithJsonObject(1, joinCampaignUrl, jsonObject, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				if (requestCode == 4) {
					offerWallManager.collectAction("media_offerwall_tab_content_engagement", campaignId);
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("auth", auth);
						jsonObject.put("network", NetworkUtil.getNetworkType(context));
						jsonObject.put("channel_code", channelCode);
						networkRequester.requestWithJsonObject(1, joinCampaignUrl, jsonObject, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				dismissProgress();
				if (participateType == 6) {
					if (statusCode != STATUS_NONE && statusCode != STATUS_PENDING_50 && statusCode != STATUS_PENDING_125) {
						return;
					}
				} else {
					if (participateType != 7 && participateType != 23) {
						return;
					}
					if (statusCode != STATUS_NONE) {
						if (statusCode != STATUS_PENDING_50 && statusCode != STATUS_PENDING_125) {
							return;
						}
						showResultDialog(1003);
						return;
					}
				}
			}
			showCampaignPopup();
		} catch (Exception e) {
			dismissProgress();
		}
	}

	/**
	 * Sends a signed completion for the web view campaign with request code 31. No case in
	 * onNetResponseListener handles 31, so its reply is ignored. The sign comes from
	 * NetworkUtil.createSign over the campaign key and the auth token.
	 */
	private void completeWebViewCampaign(String authKey) {
		try {
			String campaignKey = selectedCampaign.getKey();
			if (selectedCampaign != null) {
				AdLog.log(context, logTag, "completeWebViewCampaign success", 3);
				if (networkRequester == null) {
					networkRequester = new ApNetworkController(context);
				}
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("auth", authKey);
				jsonObj.put("network", NetworkUtil.getNetworkType(context));
				// Transmits the hashed value of Key(Campaign Key) and Auth combination
				jsonObj.put("sign", NetworkUtil.createSign(campaignKey, authKey));
				if (AdPopcornManager.isTestMode) {
					networkRequester.requestWithJsonObject(31,
							"https://api-staging.offerwall.example/ap/v1/common/conversion/CompleteCpc20Campaign", jsonObj, this);
				} else {
					networkRequester.requestWithJsonObject(31,
							"https://api.offerwall.example/ap/v1/common/conversion/CompleteCpc20Campaign", jsonObj, this);
				}
				return;
			}
			AdLog.log(context, logTag, "completeWebViewCampaign failed", 3);
		} catch (Exception e) {
			AdLog.log(context, logTag, "completeWebViewCampaign failed : " + e.getMessage(), 3);
			showErrorMessage(stringTable.loadFailTitle, stringTable.errorMessage, false);
		}
	}

	/**
	 * Explains an empty list, using the limited-list text when the page reply had ResultCode 500;
	 * the second button closes the dialog and opens faqUrl.
	 */
	private void showEmptyListDialog(boolean limited) {
		try {
			dismissProgress();
			dismissAlert();
			String defaultMessage = stringTable.emptyListMessage + "\n" + stringTable.reasonSuffix;
			String message = limited ? stringTable.limitedListMessage + "\n" + stringTable.reasonSuffix : defaultMessage;
			alertDialogHolder = new DialogFactory.CampaignDialog(context, themeId, stringTable.alertTitle, message, -1,
					stringTable.confirmLabel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlert();
						}
					}, stringTable.actionLabel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlert();
							openExternalUrl(faqUrl);
						}
					}, isFeedMode);
			alertDialogHolder.setCancelable(false);
			alertDialogHolder.show();
		} catch (Exception e) {
		}
	}

	// 광고 정보 요청 Post Processing of request confirmation after receiving campaign
	private void handleCheckCampaignResult(int requestCode, ApiResponse apiResponse) {
		// Handles requests 0 (list or feed click) and 2 (join button on type 48). isLoading takes
		// the campaign's pending flag, which later makes joinClickListener show the pending
		// dialog. On failure, ResultCode 2000 shows the already-joined text and refreshes. On
		// success Auth and Status are stored; request 0 then asks for package check 3 for types 6,
		// 7 and 23, shows reward dialog 1004 for types 1 and 2 when the status is outside the
		// three constants, and otherwise opens the popup. Request 2 asks for check 4 for types 6,
		// 7 and 23 and otherwise joins directly.
		if (apiResponse != null && apiResponse.isError()) {
			dismissProgress();
			showErrorMessage(stringTable.errorTitle, stringTable.errorMessage, true);
			return;
		}
		if (apiResponse != null && apiResponse.getBody().length() > 0) {
			try {
				AdLog.log(context, logTag, "callbackCheckCampaign result = " + apiResponse.getBody(), 3);
				JSONObject resultJSON = new JSONObject(apiResponse.getBody());
				int resultCode = resultJSON.getInt("ResultCode");
				boolean result = resultJSON.getBoolean("Result");
				isLoading = selectedCampaign.isPending();
				if (!result) {
					dismissProgress();
					if (resultCode == 2000) {
						showErrorMessage(stringTable.loadFailTitle, stringTable.alreadyJoinedMessage, true);
						refreshOfferWall(false);
						return;
					}
					showErrorMessage(stringTable.errorTitle, stringTable.checkErrorMessage, true);
					return;
				}
				auth = resultJSON.getString("Auth");
				statusCode = resultJSON.getInt("Status");
				participateType = selectedCampaign.getType();
				if (requestCode != 2) {
					if (participateType == 1 || participateType == 2) {
						dismissProgress();
						if (statusCode != STATUS_NONE && statusCode != STATUS_PENDING_50 && statusCode != STATUS_PENDING_125) {
							showResultDialog(1004);
							return;
						}
						showCampaignPopup();
						return;
					}
					if (participateType != 6 && participateType != 7 && participateType != 23) {
						showCampaignPopup();
						return;
					}
					networkRequester.requestWithStrings(3, selectedCampaign.getPackageName(), "", this);
					return;
				}
				if (participateType == 6 || participateType == 7 || participateType == 23) {
					networkRequester.requestWithStrings(4, selectedCampaign.getPackageName(), "", this);
					return;
				}
				offerWallManager.collectAction("media_offerwall_tab_content_engagement", campaignId);
			} catch (JSONException e) {
				dismissProgress();
				showErrorMessage(stringTable.alertTitle, stringTable.errorTitle, true);
				e.printStackTrace();
				return;
			}
			// Reached only for request 2 with a type other than 6, 7 or 23, after the engagement
			// was recorded.
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("auth", auth);
				jsonObject.put("network", NetworkUtil.getNetworkType(context));
				jsonObject.put("channel_code", channelCode);
				networkRequester.requestWithJsonObject(1, joinCampaignUrl, jsonObject, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		dismissProgress();
		showErrorMessage(stringTable.alertTitle, stringTable.networkErrorMessage, true);
	}

	/**
	 * Handles request 27, sent by joinClickListener for type 43. CPMParticipatedTid is read before
	 * Result, so a reply without it fails as malformed. Integration type 16 appends a custom
	 * parameter holding the URL-encoded JSON {"tid": tid}; e.g. tid 123 gives
	 * &custom=%7B%22tid%22%3A%22123%22%7D. Integration type 40 sends completeCampaign once,
	 * guarded by the rewardDone flag. The host then gets the click URL through notifyParticipated,
	 * and every completion URL is hit with an ignored reply.
	 */
	private void handleJoinCpmCampaignResult(ApiResponse apiResponse) {
		dismissProgress();
		if (apiResponse != null && apiResponse.isError()) {
			showErrorMessage(stringTable.errorTitle, stringTable.errorMessage, false);
			return;
		}
		if (apiResponse != null && apiResponse.getBody().length() > 0) {
			String cpmTid;
			String clickUrl;
			try {
				AdLog.log(context, logTag, "callbackJoinCPMCampaign result = " + apiResponse.getBody(), 3);
				JSONObject resultJSON = new JSONObject(apiResponse.getBody());
				boolean result = resultJSON.getBoolean("Result");
				cpmTid = resultJSON.getString("CPMParticipatedTid");
				campaignId = selectedCampaign.getKey();
				if (!result) {
					showErrorMessage(stringTable.errorTitle, stringTable.errorMessage, false);
					return;
				}
				if (selectedCampaign.getIntegrationType() != 16) {
					if (selectedCampaign.getIntegrationType() == 40) {
						if (!selectedCampaign.isRewardDone()) {
							completeCampaign(resultJSON.getString("Auth"));
							selectedCampaign.setRewardDone(true);
						} else {
							AdLog.log(context, logTag, "callbackJoinCPMCampaign already completed", 3);
						}
					}
					clickUrl = selectedCampaign.getCpmClickUrl();
				} else {
					JSONObject customJSON = new JSONObject();
					customJSON.put("tid", cpmTid);
					// If encoding fails, the raw JSON text is appended unencoded.
					String customParam = customJSON.toString();
					try {
						customParam = URLEncoder.encode(customJSON.toString(), "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					clickUrl = selectedCampaign.getCpmClickUrl() + "&custom=" + customParam;
				}
			} catch (JSONException e) {
				showErrorMessage(stringTable.errorTitle, stringTable.errorMessage, false);
				e.printStackTrace();
				return;
			}
			offerWallManager.notifyParticipated(clickUrl, campaignId, cpmTid, appKey);
			try {
				for (String completeUrl : selectedCampaign.getCompleteUrls()) {
					networkRequester.requestWithStrings(14, completeUrl, "", new ApNetworkController.NetResponseListener() {
						@Override
						public void onNetResponseListener(int requestCode, ApiResponse response) {
						}
					});
				}
			} catch (Exception e) {
			}
			return;
		}
		showErrorMessage(stringTable.loadFailTitle, stringTable.networkErrorMessage, false);
	}

	/**
	 * Reports an installed app with request 5, whose reply goes to handleRewardAppInstallResult.
	 * The installer package comes from the package manager; when the lookup fails it stays null,
	 * and org.json's put removes a key whose value is null, so the field is then left out. The
	 * sign combines campaignId and the auth token current at call time.
	 */
	private void completeInstallCampaign(String packageName) {
		String joinAuth = auth;
		String campaignKey = campaignId;
		String installer = null;
		try {
			installer = context.getPackageManager().getInstallerPackageName(packageName);
		} catch (Exception e) {
		}
		try {
			AdLog.log(context, logTag, "completeInstallCampaign installer = " + installer, 3);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("auth", auth);
			jsonObject.put("network", NetworkUtil.getNetworkType(context));
			jsonObject.put("sign", NetworkUtil.createSign(campaignKey, joinAuth));
			jsonObject.put("installer", installer);
			networkRequester.requestWithJsonObject(5, installCompleteUrl, jsonObject, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Error dialog for video details: networkError picks the fetch-error text, and the retry
	 * button repeats requestRewardVideoDetail with a spinner; neither back nor an outside touch
	 * dismisses it.
	 */
	private void showVideoErrorDialog(boolean networkError) {
		try {
			dismissProgress();
			dismissAlert();
			String message = networkError ? stringTable.fetchErrorMessage : stringTable.errorMessage;
			alertDialogHolder = new DialogFactory.CampaignDialog(context, themeId, stringTable.alertTitle, message, -1,
					stringTable.confirmLabel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlert();
						}
					}, stringTable.retryLabel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestRewardVideoDetail(true);
							dismissAlert();
						}
					}, isFeedMode);
			alertDialogHolder.setCancelable(false);
			alertDialogHolder.setCanceledOnTouchOutside(false);
			alertDialogHolder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the package has no launch intent (the null intent throws inside the try)
	 * or the start fails; NEW_TASK starts the app in its own task.
	 */
	private boolean launchInstalledApp(String packageName) {
		try {
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Refilters the loaded campaigns and updates the screen. Checks run in order: tab 0 of type 10
	 * with no specials jumps to tab 1; an empty list in list mode shows the empty dialog; the
	 * catch-all tab with nothing listed shows it too unless the feed holds campaigns; otherwise
	 * banners start rotating (except for type 2), the banner block shows when there is a top
	 * campaign, and the adapter is attached on page 1 only. limited chooses the empty-dialog text.
	 */
	private void refreshOfferWall(boolean limited) {
		try {
			// The total is rebuilt from zero by clearCampaignLists on every refresh.
			totalReward = 0L;
			dismissProgress();
			if (campaigns != null && campaigns.size() != 0) {
				showCenterMessage("", false);
				if (requestParams != null && requestParams.isSignRequired()) {
					AdLog.log(context, logTag, "sign1 : true", 3);
					SignChecker.check(context);
				}
				clearCampaignLists();
				if (selectedTabIndex == 0 && currentTabType == 10
						&& (specialCampaigns == null || specialCampaigns.size() == 0)) {
					selectTab(1);
					return;
				}
				if (!isFeedMode && (listCampaigns == null || listCampaigns.size() == 0)) {
					showEmptyListDialog(limited);
					showCenterMessage(stringTable.emptyListMessage, true);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					updateTotalReward();
					return;
				}
				// Read as: (type 3 on tab 0, or another type on tab 8) with an empty list.
				if ((offerwallType == 3 && currentTabType == 0 || offerwallType != 3 && currentTabType == 8)
						&& (listCampaigns == null || listCampaigns.size() == 0)) {
					if (!isFeedMode || feedCampaigns == null || feedCampaigns.size() == 0) {
						showEmptyListDialog(false);
						showCenterMessage(stringTable.emptyListMessage, true);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						updateTotalReward();
						return;
					}
				}
				if (offerwallType != 2) {
					startBannerRotation();
					if (topCampaign != null && feedContainer != null) {
						feedContainer.setVisibility(View.VISIBLE);
					} else if (feedContainer != null) {
						feedContainer.setVisibility(View.GONE);
					}
				}
				// Later pages reuse the attached adapter and only notify it, so loading more pages
				// does not reset the list.
				if (isFeedMode) {
					if (campaignStatus == 1) {
						feedGridView.setAdapter(adapter);
					}
				} else if (campaignStatus == 1) {
					listView.setAdapter(adapter);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				updateTotalReward();
				return;
			}
			showEmptyListDialog(limited);
			showCenterMessage(stringTable.emptyListMessage, true);
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgress();
		}
	}

	/**
	 * Rebuilds the whole view after a configuration change and restarts loading from page 1. Type
	 * 1 gets 9 dp side and 15 dp top and bottom padding, and screenWidth loses 9 dp, e.g. if 9 dp
	 * is 27 px a 1080 px width becomes 1053. Open popups are closed and the banner timer stopped
	 * before the views are removed, and startOfferWall runs with null keys.
	 */
	public void refreshLayout(Configuration configuration) {
		try {
			if (!customViewMode) {
				DisplayUtil.resetDisplay();
			}
			DisplayUtil.updateDisplay((Activity) context);
			screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			if (offerwallType == 1) {
				setPadding(DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 9),
						DisplayUtil.dpToPx(context, 15));
				screenWidth -= DisplayUtil.dpToPx(context, 9);
			}
			campaignStatus = 1;
			allPagesLoaded = false;
			channelCode = 1;
			updateServerUrls();
			if (currentDialog != null && currentDialog.isShowing()) {
				currentDialog.dismiss();
				currentDialog = null;
			}
			if (termsDialog != null && termsDialog.isShowing()) {
				termsDialog.dismiss();
				termsDialog = null;
			}
			stopBannerRotation();
			removeAllViewsInLayout();
			removeAllViews();
			invalidate();
			initLayout();
			startOfferWall(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Process campaign list data from server & views
	 */
	private void showAfterCampaignList(final ApiResponse apiResponse) {
		// Handles request 6, a campaign page; everything touching views runs in a main-looper
		// post. A parsed success replaces or extends campaigns, updates totalPages and currency,
		// refreshes, and advances campaignStatus; allPagesLoaded is set when the page just handled
		// is the last, e.g. with 3 pages it is set on page 3, after which campaignStatus becomes
		// 4. An error response shows a notice, one that closes the wall on page 1. An empty body
		// or a parse failure also sets listEndReached, which ends paging.
		if (campaignStatus == 1) {
			PreferenceStore.getInstance().initialize(context);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean error = false;
				showCenterMessage("", false);
				if (customViewMode) {
					DisplayUtil.updateDisplayWidth((Activity) context, gridView.getWidth());
				} else {
					DisplayUtil.resetDisplay();
				}
				// When either flag is true the reply is not processed: an invalid-user dialog that
				// closes the wall is shown instead.
				if (requestParams != null && (requestParams.getInitialized() || requestParams.getAdIdFetched())) {
					showMessageDialog(stringTable.invalidUserMessage, stringTable.confirmLabel, true);
					showCenterMessage(stringTable.invalidUserMessage, true);
					return;
				}
				if (apiResponse != null && apiResponse.isError()) {
					if (campaignStatus == 1) {
						showMessageDialog(stringTable.fetchErrorMessage, stringTable.confirmLabel, true);
						if (campaigns == null || campaigns.size() == 0) {
							showCenterMessage(stringTable.fetchErrorMessage, true);
						}
					} else {
						showErrorMessage(stringTable.errorTitle, stringTable.errorMessage, false);
						if (campaigns == null || campaigns.size() == 0) {
							showCenterMessage(stringTable.fetchErrorMessage, true);
						}
					}
				} else if (apiResponse != null && apiResponse.getBody() != null && apiResponse.getBody().length() > 0) {
					try {
						CampaignListResult campaignListResult = CampaignParser.parseCampaignList(context, apiResponse.getBody());
						int resultCode;
						if (campaignListResult != null && campaignListResult.isSuccess()) {
							updateCampaignList(campaignListResult.getCampaigns(), campaignStatus);
							resultCode = campaignListResult.getResultCode();
							totalPages = campaignListResult.getTotalPages();
							rewardCurrency = campaignListResult.getRewardCurrency();
						} else {
							// An unsuccessful parse still refreshes and advances the page, with
							// the campaign list unchanged.
							resultCode = 0;
						}
						AdLog.logDebug(context, "AP_OFFER", "callbackGetCampaignList: resultCode : " + resultCode, 3);
						if (campaignStatus >= totalPages) {
							allPagesLoaded = true;
						}
						updateServerUrls();
						updateTestModeLabel();
						refreshOfferWall(resultCode == 500);
						campaignStatus++;
						dismissProgress();
					} catch (Exception e) {
						e.printStackTrace();
						error = true;
					}
				} else {
					error = true;
				}
				// Set for every outcome except the invalid-user return above, re-enabling the
				// scroll listener's paging check.
				campaignListLoaded = true;
				if (error) {
					if (campaignStatus == 1) {
						showMessageDialog(stringTable.fetchErrorMessage, stringTable.confirmLabel, true);
						if (campaigns == null || campaigns.size() == 0) {
							showCenterMessage(stringTable.fetchErrorMessage, true);
						}
					} else {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								hideLoadingView(true);
							}
						});
					}
					listEndReached = true;
					dismissProgress();
				}
			}
		});
	}

	/**
	 * Sends the click completion with request code 28, signed with the campaign's tracking key and
	 * the given auth; 28 has no case in onNetResponseListener, so its reply is ignored.
	 */
	private void completeCampaign(String authKey) {
		try {
			String campaignKey = selectedCampaign.getTrackingKey();
			if (selectedCampaign != null) {
				AdLog.log(context, logTag, "completeCampaign success", 3);
				if (networkRequester == null) {
					networkRequester = new ApNetworkController(context);
				}
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("auth", authKey);
				jsonObj.put("network", NetworkUtil.getNetworkType(context));
				jsonObj.put("sign", NetworkUtil.createSign(campaignKey, authKey));
				if (AdPopcornManager.isTestMode) {
					networkRequester.requestWithJsonObject(28,
							"https://api-staging.offerwall.example/ap/v1/common/conversion/CompleteCPMClick", jsonObj, this);
				} else {
					networkRequester.requestWithJsonObject(28,
							"https://api.offerwall.example/ap/v1/common/conversion/CompleteCPMClick", jsonObj, this);
				}
				return;
			}
			AdLog.log(context, logTag, "completeCampaign failed", 3);
		} catch (Exception e) {
			AdLog.log(context, logTag, "completeCampaign failed : " + e.getMessage(), 3);
			showErrorMessage(stringTable.loadFailTitle, stringTable.errorMessage, false);
		}
	}

	/**
	 * Only stores the keys; startOfferWall also saves valid keys through the manager.
	 */
	public void setAppKeyAndHashKey(String appKey, String hashKey) {
		this.appKey = appKey;
		this.hashKey = hashKey;
	}

	/**
	 * One-button notice that replaces any alert and progress; when closeOnConfirm is true,
	 * confirming also closes the offerwall.
	 */
	private void showMessageDialog(String message, String buttonLabel, final boolean closeOnConfirm) {
		try {
			dismissProgress();
			dismissAlert();
			alertDialogHolder = new DialogFactory.CampaignDialog(context, themeId, stringTable.alertTitle, message, 1,
					buttonLabel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlert();
							if (closeOnConfirm) {
								closeOfferWall();
							}
						}
					}, isFeedMode, false);
			alertDialogHolder.setCancelable(false);
			alertDialogHolder.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Has an effect only in custom view mode; the label is created on first use and centered over
	 * the list.
	 */
	private void showCenterMessage(String text, boolean visible) {
		try {
			if (customViewMode) {
				if (centerMessageView == null) {
					centerMessageView = new TextView(appContext);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					centerMessageView.setLayoutParams(params);
					centerMessageView.setGravity(Gravity.CENTER);
					centerMessageView.setText(text);
					centerMessageView.setTextColor(Color.parseColor("#000000"));
					centerMessageView.setTextSize(15.0f);
					gridView.addView(centerMessageView);
				} else {
					centerMessageView.setText(text);
				}
				if (visible) {
					centerMessageView.setVisibility(View.VISIBLE);
					return;
				}
				centerMessageView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * loadingView is set by createLoadingView, so this must not run before initLayout.
	 */
	private void hideLoadingView(boolean hide) {
		loadingView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Starts loading once initialize has run. When the manager exists, valid keys replace and
	 * persist the stored ones. Type 3 refuses landscape outside multi-window with a toast and
	 * closes; in multi-window on API 24 and up, a window at most 300 dp wide or 260 dp high is
	 * refused the same way. Otherwise pending rewards are reloaded and the first page is
	 * requested.
	 */
	public void startOfferWall(String appKey, String hashKey) {
		try {
			if (offerWallManager != null) {
				if (TextStyler.isValidText(appKey)) {
					this.appKey = appKey;
					offerWallManager.saveKey("adpopcorn_app_key", appKey);
				}
				if (TextStyler.isValidText(hashKey)) {
					this.hashKey = hashKey;
					offerWallManager.saveKey("adpopcorn_hash_key", hashKey);
				}
			}
			inMultiWindow = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (activity != null && activity.isInMultiWindowMode()) {
					inMultiWindow = true;
				}
			}
			// In multi-window isLandscapeMode returns false, so type 3 is refused for orientation
			// only outside multi-window.
			if (!inMultiWindow && offerwallType == 3) {
				if (isLandscapeMode(context, true)) {
					Toast.makeText(context, stringTable.landscapeNotSupportedMessage, Toast.LENGTH_LONG).show();
					closeOfferWall();
					return;
				}
			} else if (inMultiWindow && (DisplayUtil.getScreenWidth() <= DisplayUtil.dpToPx(context, 300)
					|| DisplayUtil.getScreenHeight() <= DisplayUtil.dpToPx(context, 260))) {
				Toast.makeText(context, stringTable.windowTooSmallMessage, Toast.LENGTH_LONG).show();
				closeOfferWall();
				return;
			}
			if (offerWallManager != null) {
				offerWallManager.loadPendingRewardsIfEnabled(false);
			}
			initCampaignLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the video activity with every detail as an extra; participateType is added from the
	 * field, and fromVideoAPI is always false here.
	 */
	private void startVideoAdActivity(String campaignKey, String joinAuth, double averageRating, String landscapeImageUrl,
			String clickAction, String description, String iconImageUrl, String campaignName, String downloadCount,
			String videoRedirectUrl, String videoUrl, int adType, boolean autoRedirect, String rewardName,
			int skipSeconds, String videoImpressionUrl, String moreClickReportUrl, String campaignCondition) {
		try {
			Intent intent = new Intent(context, ApVideoAdActivity.class).putExtra("cKey", campaignKey)
					.putExtra("joinAuth", joinAuth).putExtra("averageRating", averageRating)
					.putExtra("landscapeImageURL", landscapeImageUrl).putExtra("clickAction", clickAction)
					.putExtra("campaignDescription", description).putExtra("iconImageURL", iconImageUrl)
					.putExtra("campaignName", campaignName).putExtra("numberOfDownloads", downloadCount)
					.putExtra("redirectURL", videoRedirectUrl).putExtra("videoURL", videoUrl).putExtra("ADType", adType)
					.putExtra("AutoRedirect", autoRedirect).putExtra("fromVideoAPI", false)
					.putExtra("rewardName", rewardName).putExtra("skipAllowSeconds", skipSeconds)
					.putExtra("videoImpressionURL", videoImpressionUrl).putExtra("moreClickReportURL", moreClickReportUrl)
					.putExtra("PartiTypeCode", participateType).putExtra("campaignCondition", campaignCondition);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 에러 메시지 다이얼로그
	 */
	private void showErrorMessage(String title, String message, boolean finishAction) {
		// One-button error notice that replaces any alert and progress and cannot be dismissed by
		// back or an outside touch.
		dismissProgress();
		dismissAlert();
		String confirm = stringTable.confirmLabel;
		try {
			alertDialogHolder = new DialogFactory.CampaignDialog(context, themeId, title, message, -1, confirm,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissAlert();
						}
					}, isFeedMode, false);
			alertDialogHolder.setCancelable(false);
			alertDialogHolder.setCanceledOnTouchOutside(false);
			alertDialogHolder.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces any existing spinner; nothing is shown when the activity is finishing, where
	 * showing a dialog can fail.
	 */
	public void showProgress(String message, boolean cancelable) {
		try {
			dismissProgress();
			if (!((Activity) context).isFinishing()) {
				progressDialogHolder = new DialogFactory.LoadingDialog(context, themeId);
				progressDialogHolder.setCancelable(cancelable);
				progressDialogHolder.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page 1 adopts the reply's list object, later pages append to it. A null or empty page 1
	 * clears the current list, while an empty later page leaves it as is.
	 */
	private void updateCampaignList(List<Campaign> resultCampaigns, int status) {
		try {
			if (resultCampaigns == null) {
				if (campaigns != null && status == 1) {
					campaigns.clear();
				}
				return;
			}
			if (resultCampaigns.size() > 0) {
				if (status == 1) {
					if (campaigns != null) {
						campaigns.clear();
					}
					campaigns = resultCampaigns;
					return;
				}
				campaigns.addAll(resultCampaigns);
				return;
			}
			if (status == 1 && campaigns != null) {
				campaigns.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Request 11 with the auth from the last join reply; replies go to handleVideoAdDetailResult.
	 * Only the retry path passes true here.
	 */
	private void requestRewardVideoDetail(boolean showLoading) {
		try {
			if (showLoading) {
				showProgress(stringTable.progressMessage, false);
			}
			if (networkRequester == null) {
				networkRequester = new ApNetworkController(context);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("auth", auth);
			jsonObject.put("network", NetworkUtil.getNetworkType(context));
			networkRequester.requestWithJsonObject(11, rewardVideoUrl, jsonObject, this);
		} catch (Exception e) {
			dismissProgress();
		}
	}

	/**
	 * Must follow the mode, type, tab and activity setters, since initLayout reads them; the order
	 * inside is state, endpoints, then views.
	 */
	public void initialize(boolean keepActivityOnClose, boolean hideIcon) {
		this.keepActivityOnClose = keepActivityOnClose;
		this.hideIcon = hideIcon;
		try {
			initOfferWall();
			updateServerUrls();
			initLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false in multi-window on API 24 and up. With checkOrientation it reports the
	 * activity's current orientation, so context has to be an Activity; without it, it just
	 * returns isFeedMode.
	 */
	public boolean isLandscapeMode(Context context, boolean checkOrientation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (activity != null && activity.isInMultiWindowMode()) {
				return false;
			}
		}
		if (checkOrientation) {
			Configuration config = ((Activity) context).getResources().getConfiguration();
			return config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		}
		return isFeedMode;
	}

	/**
	 * Returns true for a key not yet seen in this pass and records it; repeated and filtered keys
	 * return false. Example: keys A, A, B give true, false, true. An invalid key returns true
	 * without being recorded, so such campaigns are never treated as duplicates.
	 */
	private boolean isNewCampaign(String key) {
		if (!TextStyler.isValidText(key)) {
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
	 * Sets defaults and creates the three listeners; no view or network work happens here.
	 * campaignStatus stays 0 until initOfferWall sets it to 1, and totalPages starts at 1 so the
	 * first page request is allowed.
	 */
	public OfferWallLayout(Context context) {
		super(context);
		bannerIndex = 0;
		pendingJoin = false;
		useHiddenBrowser = false;
		selectedCampaign = new Campaign();
		shownKeys = new HashMap<String, String>();
		campaignStatus = 0;
		totalPages = 1;
		themeId = 0;
		keepActivityOnClose = false;
		hideIcon = false;
		customViewMode = false;
		channelCode = 1;
		offerwallType = 0;
		tabSubType = 0;
		inMultiWindow = false;
		rewardCurrency = "";
		totalReward = 0L;
		currentTabType = 0;
		selectedTabIndex = 0;
		termsUrl = "https://m.appstore.example/mobilepoc/web/clause/page.omp?termsCode=US010605";
		faqUrl = "https://m.appstore.example/mobilepoc/web/customer/faqList.omp?category=MW000406";
		mainUrl = "https://m.appstore.example/mobilepoc/main/main.omp";

		joinClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A pending campaign asks for confirmation first through showPendingDialog.
					if (isLoading) {
						showPendingDialog();
						return;
					}
					// Type 43 joins through cpmJoinUrl with the SDK identifiers and point; the
					// reply comes back as request 27.
					if (selectedCampaign.getType() == 43) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("app_key", offerWallManager.getSdkConfig().getAppKey());
						jsonObject.put("adid", offerWallManager.getSdkConfig().getAdid());
						jsonObject.put("usn", offerWallManager.getSdkConfig().getUsn());
						jsonObject.put("integration_type_no", selectedCampaign.getIntegrationType());
						jsonObject.put("point", selectedCampaign.getPoint());
						networkRequester.requestWithJsonObject(27, cpmJoinUrl, jsonObject, OfferWallLayout.this);
						if (currentDialog != null) {
							currentDialog.dismiss();
						}
						return;
					}
					// Type 48 is checked again with request 2 using the campaign's own auth;
					// handleCheckCampaignResult then sends the join.
					if (selectedCampaign.getType() == 48) {
						offerWallManager.collectAction("media_offerwall_tab_content_engagement", selectedCampaign.getTrackingKey());
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("auth", selectedCampaign.getAuth());
							jsonObject.put("network", NetworkUtil.getNetworkType(OfferWallLayout.this.context));
							jsonObject.put("channel_code", channelCode);
							networkRequester.requestWithJsonObject(2, checkCampaignUrl, jsonObject, OfferWallLayout.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					}
					// Types 7 and 23 are flagged as participated before joining so the adapter can
					// redraw them.
					if (participateType == 7 || participateType == 23) {
						PreferenceStore.getInstance().putBoolean(appContext, "participateFlag", campaignId, true);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					offerWallManager.collectAction("media_offerwall_tab_content_engagement", campaignId);
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("auth", auth);
						jsonObject.put("network", NetworkUtil.getNetworkType(OfferWallLayout.this.context));
						jsonObject.put("channel_code", channelCode);
						// Join with the auth from the earlier check reply; the reply comes back as
						// request 1.
						networkRequester.requestWithJsonObject(1, joinCampaignUrl, jsonObject, OfferWallLayout.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (currentDialog != null) {
						currentDialog.dismiss();
						currentDialog = null;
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
					// Clicks are ignored while a detail popup is open; position indexes
					// listCampaigns directly.
					if (currentDialog == null || !currentDialog.isShowing()) {
						selectedCampaign = listCampaigns.get(position);
						if (!selectedCampaign.isExcluded()) {
							// Types 43 and 48 open their popup without a check request; other
							// types check first with request 0 and channelCode 1.
							if (selectedCampaign.getType() != 43 && selectedCampaign.getType() != 48) {
								participateType = selectedCampaign.getType();
								joinAuthKey = selectedCampaign.getAuth();
								campaignId = selectedCampaign.getKey();
								showProgress(stringTable.progressMessage, false);
								offerWallManager.collectAction("media_offerwall_tab_content_click", campaignId);
								channelCode = 1;
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("auth", joinAuthKey);
								jsonObject.put("network", NetworkUtil.getNetworkType(OfferWallLayout.this.context));
								networkRequester.requestWithJsonObject(0, checkCampaignUrl, jsonObject, OfferWallLayout.this);
								return;
							}
							campaignId = selectedCampaign.getKey();
							showCampaignPopup();
							offerWallManager.collectAction("media_offerwall_tab_content_click", selectedCampaign.getTrackingKey());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Show the floating tab bar once the in-list tab bar has scrolled out of view
				View firstChild = view.getChildAt(0);
				// The floating bar appears once the in-list tab bar has scrolled past: always when
				// the header row is off screen, otherwise when the header has moved up by the top
				// bar height in feed mode or by the tab bar height plus 10 dp in list mode.
				// Example: with a 44 dp tab bar, 60 dp of scroll exceeds 54 dp, so it shows.
				int visibility;
				if (firstChild != null) {
					int scrollY = -firstChild.getTop();
					if (firstVisibleItem >= 1) {
						visibility = View.VISIBLE;
					} else if (isFeedMode) {
						visibility = scrollY < DisplayUtil.dpToPx(appContext, topBarHeight) ? View.GONE : View.VISIBLE;
					} else {
						visibility = scrollY < DisplayUtil.dpToPx(appContext, tabBarHeight + 10) ? View.GONE : View.VISIBLE;
					}
				} else {
					visibility = View.GONE;
				}
				if (floatingTabBar != null) {
					floatingTabBar.setVisibility(visibility);
				}
				try {
					// Banner impressions are checked only while the header row is at the top and
					// there is more than one banner.
					if (firstVisibleItem == 0 && bannerCampaigns != null && bannerCampaigns.size() > 1) {
						checkBannerImpression();
					}
				} catch (Exception e) {
				}
				// Paging runs only when no page request is pending and no failure has ended the
				// list.
				if (campaignListLoaded && !listEndReached) {
					if (!allPagesLoaded && campaignStatus <= totalPages) {
						// The last item is in view when the first visible index plus the visible
						// count reaches the total, e.g. 10 + 5 = 15 items.
						if (totalItemCount >= 1 && firstVisibleItem + visibleItemCount == totalItemCount) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									hideLoadingView(false);
									if (NetworkUtil.isConnected(OfferWallLayout.this.context)) {
										// Clearing campaignListLoaded blocks requests from later
										// scroll events until this page's reply is handled.
										campaignListLoaded = false;
										allPagesLoaded = false;
										networkRequester.requestOfferwall(campaignStatus, OfferWallLayout.this);
										return;
									}
									// Offline, paging stops: listEndReached stays set and the
									// loading row is hidden.
									listEndReached = true;
									hideLoadingView(true);
								}
							});
						}
					} else {
						// With every page loaded, the loading row is hidden.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								hideLoadingView(true);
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
		this.appContext = context.getApplicationContext();
		this.skipSplash = false;
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public int getOfferwallType() {
		return offerwallType;
	}

	/**
	 * Routes each reply by the request code the call was made with; codes 14, 28 and 31 and any
	 * others fall to default and are ignored.
	 */
	@Override
	public void onNetResponseListener(int requestCode, ApiResponse apiResponse) {
		switch (requestCode) {
			case 0:
			case 2:
				handleCheckCampaignResult(requestCode, apiResponse);
				return;
			case 1:
				handleJoinCampaignResult(apiResponse);
				return;
			case 3:
			case 4:
				handleEngagementResult(requestCode, apiResponse);
				return;
			case 5:
				handleRewardAppInstallResult(apiResponse);
				return;
			case 6:
				showAfterCampaignList(apiResponse);
				return;
			case 11:
				handleVideoAdDetailResult(apiResponse);
				return;
			case 19:
				handleRewardAppExecuteResult(apiResponse);
				return;
			case 27:
				handleJoinCpmCampaignResult(apiResponse);
				return;
			default:
				return;
		}
	}

	/**
	 * Sets the feed-mode flag read by initLayout and most builders; call it before initialize.
	 */
	public void setApOfferWallOrientation(boolean isFeedMode) {
		this.isFeedMode = isFeedMode;
	}

	/**
	 * In custom view mode display metrics are not reset and the center message label is used.
	 */
	public void setCustomViewMode(boolean customViewMode) {
		this.customViewMode = customViewMode;
	}

	/**
	 * Keys in this list are rejected by isNewCampaign on every refresh.
	 */
	public void setFilterCampaignKeyList(List<String> keyList) {
		filterCampaignKeys = keyList;
	}

	/**
	 * Needed for finishing on close and for the multi-window checks; may stay null for embedded
	 * use.
	 */
	public void setOfferwallActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Type 0 forces sub-type 0 and type 2 sub-type 2; the current tab type is taken from the first
	 * tab only when tabInfo was already supplied, so setTabOfferwallInfo should come first.
	 */
	public void setOfferwallType(int type) {
		offerwallType = type;
		if (type == 0) {
			tabSubType = 0;
		} else if (type == 2) {
			tabSubType = 2;
		}
		if (tabInfo != null) {
			currentTabType = tabInfo.getTabType(0);
		}
	}

	/**
	 * Tab titles and types read by createTabBar, selectTab and clearCampaignLists; set it before
	 * initialize builds the tab bars.
	 */
	public void setTabOfferwallInfo(APOfferwallTabInfo tabInfo) {
		this.tabInfo = tabInfo;
	}
}
