/*
 * Shows a full-screen dialog that hosts a WebView and credits a reward once the user has swiped
 * far enough and then stayed on the page for a set number of seconds. One of three constructors
 * copies the URL, title, reward amount, thresholds and display strings from a campaign object.
 * onCreate then builds the view tree, loads the page and, if needed, restarts the timer. The
 * WebView's touch listener adds up vertical swipe distance and starts a main-thread Runnable that
 * advances a progress ring every 150 ms; when it reaches the limit it sets rewardCompleted, shows
 * the result popup and calls the listener. Overlay popups pause and resume that timer, and the
 * back key is routed through them. In webtoon mode, page scripts call the JavaScript bridge
 * methods to drive page-by-page reading with a bottom bar.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.StyleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps reward, timer and page state in plain fields. The ticker, view listeners and posted bridge
 * callbacks all run on the main thread, while startWebtoon writes webtoonStarted straight from the
 * bridge call on the WebView's script thread.
 */
public class ApWebViewDialog extends Dialog {

	/**
	 * Context used to build every view, to write logs and to start external ACTION_VIEW
	 * activities.
	 */
	private Context context;
	
	private final String logTag = "APWebViewDialog";
	
	private int dialogType;
	
	/**
	 * True once the reward is credited, either taken from the campaign at construction or set by
	 * the ticker. If it is already true when the view tree is built, the banner, badge, progress
	 * popup and result popup are never created and their fields stay null.
	 */
	private boolean rewardCompleted;
	/**
	 * Armed by a tap in the touch listener. The next http, https or market link then opens outside
	 * the dialog, and the flag is cleared by that link or when a page finishes loading.
	 */
	private boolean openExternally = false;
	/**
	 * Set once, when summed swipe distance passes swipeLimit. After that, swipes are no longer
	 * summed and the resume paths are allowed to post ticks.
	 */
	private boolean progressStarted = false;
	/**
	 * Set by the startWebtoon bridge call. Until then, back shows the exit popup and swipes never
	 * start the timer.
	 */
	private boolean webtoonStarted = false;
	
	/**
	 * Largest movement in pixels, on either axis, between touch-down and touch-up for the gesture
	 * to still count as a tap.
	 */
	private int touchSlopX = 200;
	/**
	 * Total vertical pixels of swiping needed before the timer starts; the constructors replace
	 * this default with the campaign's scroll threshold.
	 */
	private int swipeLimit = 1000;
	
	/**
	 * Page loaded on create; in webtoon mode it is a prefix, and the current page path is appended
	 * to it.
	 */
	private String baseUrl = "";
	
	/**
	 * Self-reposting tick built by initProgressTimer; it is null until onCreate runs.
	 */
	private Runnable progressTicker;
	/**
	 * Main-looper handler that schedules every tick; dismiss removes its pending ticks.
	 */
	private Handler progressHandler;
	/**
	 * Viewing time in seconds required for credit; it is multiplied by 1000 to get the millisecond
	 * maximum for both the counter and the ring.
	 */
	private int rewardSeconds = 0;
	/**
	 * Elapsed viewing time in milliseconds, grown in 150 ms steps and kept across pauses.
	 */
	private int progressValue;
	private int progressMax;
	/**
	 * Gate checked by each tick. Clearing it stops the repost chain at the next tick, and setting
	 * it plus posting a tick resumes.
	 */
	private boolean progressRunning;
	
	// 웹뷰 캐시 옵션 
	private boolean useNewsCache = false;
	// 웹뷰 제목
	private String title = "";
	// 타이틀 바 배경색 / 아이콘 색
	private int backgroundColor = Color.parseColor("#ffffff");
	/**
	 * Tint for the title bar back icon; the webtoon branch turns it white to stand out on the dark
	 * bar.
	 */
	private int textColor = Color.parseColor("#191919");
	
	// 웹툰 체크
	private boolean isWebtoonMode = false;
	
	// 웹툰 관련
	private int pageIndex = 0;
	/**
	 * Path of the page now shown in webtoon mode, kept in step with pageIndex by navigate.
	 */
	private String currentUrl = "";
	/**
	 * Page paths for webtoon mode, in reading order; navigate moves through them by pageIndex.
	 */
	private List<String> pageUrls = new ArrayList<String>();
	
	// 마지막 페이지 다음에 외부 브라우저로 여는 url
	private String nextPageUrl;
	
	// UI
	private LinearLayout progressPopup;
	/**
	 * The two button rows inside progressPopup; switchProgressPopupState shows exactly one of them
	 * at a time.
	 */
	private LinearLayout progressPopupSingleButton;
	private LinearLayout progressPopupDualButtons;
	/**
	 * Dimmed result overlay; showResultState fills and shows it, and hideResultViews removes it.
	 */
	private LinearLayout resultPopup;
	/**
	 * Exit confirmation overlay, built only in webtoon mode; onBackPressed shows it before the
	 * webtoon has started.
	 */
	private LinearLayout exitPopup;
	/**
	 * Ring on the reward badge, fed the same millisecond value as progressValue.
	 */
	private CircleProgressBar progressRing;
	/**
	 * Bottom-left hint card; its close controls only make it invisible.
	 */
	private RelativeLayout floatingBanner;
	private FrameLayout rewardBadge;
	private TextView titleText;
	private TextView resultTitle;
	private TextView resultSubtitle;
	private TextView resultButton;
	/**
	 * Webtoon page bar, null outside webtoon mode; page scripts show and hide it.
	 */
	private LinearLayout bottomNavBar;
	private ImageView prevIcon;
	private ImageView nextIcon;
	private TextView prevText;
	private TextView nextText;
	
	/**
	 * Each background is built once per dialog and the same instance is set on several views, so
	 * editing one drawable changes every view that uses it.
	 */
	private GradientDrawable roundedBackground;
	private GradientDrawable circleBackground;
	private GradientDrawable rewardBadgeBackground;
	private GradientDrawable topButtonBackground;
	private GradientDrawable leftButtonBackground;
	private GradientDrawable rightButtonBackground;
	
	/**
	 * WebView created in createContentView; onCreate loads it, and onDetachedFromWindow blanks and
	 * detaches it.
	 */
	private RewardWebView webView;
	
	/**
	 * Reward shown as "+N" on the badge and on the progress popup.
	 */
	private long rewardAmount;
	
	/**
	 * Set by the Campaign and CampaignInfo constructors. It is read when building the webtoon
	 * bottom bar and exit popup, and only those constructors can turn webtoon mode on.
	 */
	private StringResources2 stringResources;
	
	private String subtitle;
	private String progressMessage;
	/**
	 * Continue label for the right-hand button of the cancel/continue row.
	 */
	private String secondaryButtonText;
	private String resultTitleText;
	/**
	 * Filled from the incomplete-title strings; showResultState shows it when the reward has not
	 * been credited.
	 */
	private String completeTitleText;
	/**
	 * Incomplete message used as a String.format pattern with rewardSeconds as its only argument.
	 */
	private String completeSubtitleFormat;
	/**
	 * Heading shown on the hint banner and on the progress popup.
	 */
	private String mainTitle;
	/**
	 * Message shown in the result popup after credit.
	 */
	private String completeSubtitle;
	private String primaryButtonText;
	private String cancelButtonText;
	private String completeButtonText;
	
	/**
	 * Called by the ticker when the reward is credited, and again by onBackPressed when back
	 * closes the dialog after credit.
	 */
	private RewardCompleteListener completeListener;
	
	/**
	 * Builds from OfferData. Only participation type 46 fills the URL, title, reward amount and
	 * completion flag, so every other type keeps the empty URL and title defaults. Display
	 * strings, thresholds and the cache flag are copied for every type. A null offerData leaves
	 * every field at its default.
	 */
	public ApWebViewDialog(Context context, int theme, OfferData offerData, StringResources2 string, RewardCompleteListener listener) {
		super(context, theme);
		
		this.context = context;
		
		this.completeListener = listener;
		
		// White card background: 8 dp corners with a 1 dp faint border, shared by the banner and
		// all three popup cards.
		roundedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE, });
		roundedBackground.setShape(GradientDrawable.RECTANGLE);
		roundedBackground.setCornerRadius(DisplayUtil.dpToPx(context, 8));
		roundedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		roundedBackground.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor("#1a000000"));

		// A 29 dp corner radius is half of the 58 dp reward badge, which turns that square badge
		// into a circle.
		circleBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		circleBackground.setShape(GradientDrawable.RECTANGLE);
		circleBackground.setCornerRadius(DisplayUtil.dpToPx(context, 29));
		circleBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		circleBackground.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor("#1a000000"));

		// Translucent orange fill with a 2 dp orange ring, used behind the "+N" label on both the
		// badge and the progress popup.
		rewardBadgeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0x1aff9900, 0x1aff9900 });
		rewardBadgeBackground.setShape(GradientDrawable.RECTANGLE);
		rewardBadgeBackground.setCornerRadius(DisplayUtil.dpToPx(context, 16));
		rewardBadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		rewardBadgeBackground.setStroke(DisplayUtil.dpToPx(context, 2), Color.parseColor("#33ff9900"));

		topButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xff4268ec, 0xff4268ec });
		topButtonBackground.setShape(GradientDrawable.RECTANGLE);
		// setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left.
		// Here only the two bottom corners are rounded, so a full-width button matches the card's
		// 8 dp corners.
		topButtonBackground.setCornerRadii(new float[] { 0, 0, 0, 0, DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8) });
		topButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		leftButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xfff4f4f4, 0xfff4f4f4 });
		leftButtonBackground.setShape(GradientDrawable.RECTANGLE);
		// Only the bottom-left pair is rounded, because this is the left half of a split button
		// row.
		leftButtonBackground.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), });
		leftButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		rightButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xff4268ec, 0xff4268ec });
		rightButtonBackground.setShape(GradientDrawable.RECTANGLE);
		// Only the bottom-right pair is rounded, because this is the right half of a split button
		// row.
		rightButtonBackground.setCornerRadii(new float[] { 0, 0, 0, 0, DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), 0, 0, });
		rightButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		if(offerData != null)
		{
			// Other type values skip this block and load nothing but the strings and thresholds
			// below.
			if (offerData.getParticipationType() == 46) { // campaign type 안드로이드 웹뷰 적립형
				this.rewardCompleted = offerData.isCompleted();
				this.baseUrl = offerData.getUrl();
				this.title = offerData.getTitle();
				this.rewardAmount = offerData.getRewardAmount();
			}
			
			this.subtitle = string.webViewBannerMessage;
			this.progressMessage = string.webViewProgressMessage;
			this.secondaryButtonText = string.webViewContinueButton;
			this.resultTitleText = string.webViewCompleteTitle;
			this.completeTitleText = string.webViewIncompleteTitle;
			this.completeSubtitleFormat = string.webViewIncompleteMessage;
			
			this.mainTitle = string.webViewTitle;
			this.completeSubtitle = string.webViewCompleteMessage;
			this.primaryButtonText = string.confirmText;
			this.cancelButtonText = string.cancelText;
			this.completeButtonText = string.completeButton;
			
			// Replaces the 1000-pixel default with the offer's own swipe requirement.
			this.swipeLimit = offerData.getScrollThreshold();
			
			// Feeds progressMax and the badge ring maximum once onCreate builds them.
			this.rewardSeconds = offerData.getMinViewSeconds();
			
			this.useNewsCache = offerData.isUseWebViewCache();
			
		}
	}
	
	/**
	 * Builds from a Campaign and picks strings and state by participation type. Type 46 loads its
	 * URL with the web-view strings. Type 53 turns on webtoon mode with a dark title bar and paged
	 * URLs. Any other type loads the landing URL with generic strings and always starts
	 * uncredited. A null campaign leaves every field at its default.
	 */
	public ApWebViewDialog(Context context, int theme, Campaign campaign, StringResources2 string, RewardCompleteListener listener) {
		super(context, theme);
		
		this.context = context;
		
		this.completeListener = listener;
		
		this.dialogType = theme;
		
		roundedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE, });
		roundedBackground.setShape(GradientDrawable.RECTANGLE);
		roundedBackground.setCornerRadius(DisplayUtil.dpToPx(context, 8));
		roundedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		roundedBackground.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor("#1a000000"));

		circleBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		circleBackground.setShape(GradientDrawable.RECTANGLE);
		circleBackground.setCornerRadius(DisplayUtil.dpToPx(context, 29));
		circleBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		circleBackground.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor("#1a000000"));

		rewardBadgeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0x1aff9900, 0x1aff9900 });
		rewardBadgeBackground.setShape(GradientDrawable.RECTANGLE);
		rewardBadgeBackground.setCornerRadius(DisplayUtil.dpToPx(context, 16));
		rewardBadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		rewardBadgeBackground.setStroke(DisplayUtil.dpToPx(context, 2), Color.parseColor("#33ff9900"));

		topButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xff4268ec, 0xff4268ec });
		topButtonBackground.setShape(GradientDrawable.RECTANGLE);
		topButtonBackground.setCornerRadii(new float[] { 0, 0, 0, 0, DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8) });
		topButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		leftButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xfff4f4f4, 0xfff4f4f4 });
		leftButtonBackground.setShape(GradientDrawable.RECTANGLE);
		leftButtonBackground.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), });
		leftButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		rightButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xff4268ec, 0xff4268ec });
		rightButtonBackground.setShape(GradientDrawable.RECTANGLE);
		rightButtonBackground.setCornerRadii(new float[] { 0, 0, 0, 0, DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), 0, 0, });
		rightButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		if(campaign != null)
		{
			// Each branch below sets its own reward and text fields; the shared labels and
			// thresholds follow after the chain.
			if (campaign.getParticipationType() == 46) { // campaign type 안드로이드 웹뷰 적립형
				this.rewardCompleted = campaign.isCompleted();
				this.baseUrl = campaign.getUrl();
				this.title = campaign.getTitle();
				this.rewardAmount = campaign.getRewardAmount();
				
				this.subtitle = string.webViewBannerMessage;
				this.progressMessage = string.webViewProgressMessage;
				this.secondaryButtonText = string.webViewContinueButton;
				this.resultTitleText = string.webViewCompleteTitle;
				this.completeSubtitle = string.webViewCompleteMessage;
				this.completeTitleText = string.webViewIncompleteTitle;
				this.completeSubtitleFormat = string.webViewIncompleteMessage;
				
				
			} else if (campaign.getParticipationType() == 53) { // campaign type 안드로이드 웹뷰 웹툰 적립형
				// Dark title bar with a white back icon in webtoon mode; the bottom bar uses the
				// same dark colour.
				this.backgroundColor = Color.parseColor("#212529");
				this.textColor = Color.parseColor("#ffffff");
				this.rewardCompleted = campaign.isCompleted();
				this.title = campaign.getTitle();
				this.rewardAmount = campaign.getRewardAmount();
				
				this.subtitle = string.webtoonBannerMessage;
				this.progressMessage = string.webtoonProgressMessage;
				this.secondaryButtonText = string.webtoonContinueButton;
				this.resultTitleText = string.completeTitle;
				this.completeSubtitle = string.webtoonCompleteMessage;
				this.completeTitleText = string.incompleteTitle;
				this.completeSubtitleFormat = string.webtoonIncompleteMessage;
				
				// 웹툰체크
				this.isWebtoonMode = true;
				
				// 웹툰 url 배열
				this.pageUrls = campaign.getPageUrls();
				// The page list must hold at least one entry, because get(0) throws on an empty
				// list and the constructor then fails. pageIndex is still 0, so this picks the
				// first page.
				this.currentUrl = this.pageUrls.get(this.pageIndex);
				// In this mode the URL is only a prefix; onCreate and navigate append the page
				// path to it.
				this.baseUrl = campaign.getUrl();
				
				// 마지막 페이지 다음 url
				this.nextPageUrl = campaign.getLandingUrl();
				
			} else { // 다른 타입은 적립을 기본 값으로 처리
				// Forced false whatever the campaign reports, so for these types the timer and
				// popups are always built.
				this.rewardCompleted = false;
				this.baseUrl = campaign.getLandingUrl();
				this.title = campaign.getTitle();
				this.rewardAmount = campaign.getRewardAmount();
				
				this.subtitle = string.bannerMessage;
				this.progressMessage = string.progressMessage;
				this.secondaryButtonText = string.continueButton;
				this.resultTitleText = string.completeTitle;
				this.completeSubtitle = string.completeMessage;
				this.completeTitleText = string.incompleteTitle;
				this.completeSubtitleFormat = string.incompleteMessage;
			}
			
			this.mainTitle = string.webViewTitle;
			this.primaryButtonText = string.confirmText;
			this.cancelButtonText = string.cancelText;
			this.completeButtonText = string.completeButton;
			
			this.swipeLimit = campaign.getScrollThreshold();
			this.rewardSeconds = campaign.getMinViewSeconds();
			
			this.useNewsCache = campaign.isUseWebViewCache();
			
			// Kept only here and in the CampaignInfo constructor; the webtoon views read their
			// labels from it.
			this.stringResources = string;
		}
	}

	/**
	 * Builds from a CampaignInfo with the same type-by-type choices as the Campaign constructor,
	 * reading each value from campaignInfo instead.
	 */
	public ApWebViewDialog(Context context, int theme, CampaignInfo campaignInfo, StringResources2 string, RewardCompleteListener listener) {
		super(context, theme);
		
		this.context = context;
		
		this.completeListener = listener;
		
		this.dialogType = theme;
		
		roundedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE, });
		roundedBackground.setShape(GradientDrawable.RECTANGLE);
		roundedBackground.setCornerRadius(DisplayUtil.dpToPx(context, 8));
		roundedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		roundedBackground.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor("#1a000000"));

		circleBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		circleBackground.setShape(GradientDrawable.RECTANGLE);
		circleBackground.setCornerRadius(DisplayUtil.dpToPx(context, 29));
		circleBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		circleBackground.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor("#1a000000"));

		rewardBadgeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0x1aff9900, 0x1aff9900 });
		rewardBadgeBackground.setShape(GradientDrawable.RECTANGLE);
		rewardBadgeBackground.setCornerRadius(DisplayUtil.dpToPx(context, 16));
		rewardBadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		rewardBadgeBackground.setStroke(DisplayUtil.dpToPx(context, 2), Color.parseColor("#33ff9900"));

		topButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xff4268ec, 0xff4268ec });
		topButtonBackground.setShape(GradientDrawable.RECTANGLE);
		topButtonBackground.setCornerRadii(new float[] { 0, 0, 0, 0, DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8) });
		topButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		leftButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xfff4f4f4, 0xfff4f4f4 });
		leftButtonBackground.setShape(GradientDrawable.RECTANGLE);
		leftButtonBackground.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), });
		leftButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		rightButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xff4268ec, 0xff4268ec });
		rightButtonBackground.setShape(GradientDrawable.RECTANGLE);
		rightButtonBackground.setCornerRadii(new float[] { 0, 0, 0, 0, DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 8), 0, 0, });
		rightButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		if(campaignInfo != null)
		{
			if (campaignInfo.getParticipationType() == 46) { // campaign type 안드로이드 웹뷰 적립형
				this.rewardCompleted = campaignInfo.isCompleted();
				this.baseUrl = campaignInfo.getUrl();
				this.title = campaignInfo.getTitle();
				this.rewardAmount = campaignInfo.getRewardAmount();
				
				this.subtitle = string.webViewBannerMessage;
				this.progressMessage = string.webViewProgressMessage;
				this.secondaryButtonText = string.webViewContinueButton;
				this.resultTitleText = string.webViewCompleteTitle;
				this.completeSubtitle = string.webViewCompleteMessage;
				this.completeTitleText = string.webViewIncompleteTitle;
				this.completeSubtitleFormat = string.webViewIncompleteMessage;
				
			} else if (campaignInfo.getParticipationType() == 53) { // campaign type 안드로이드 웹뷰 웹툰 적립형
				this.backgroundColor = Color.parseColor("#212529");
				this.textColor = Color.parseColor("#ffffff");
				this.rewardCompleted = campaignInfo.isCompleted();
				this.title = campaignInfo.getTitle();
				this.rewardAmount = campaignInfo.getRewardAmount();
				
				this.subtitle = string.webtoonBannerMessage;
				this.progressMessage = string.webtoonProgressMessage;
				this.secondaryButtonText = string.webtoonContinueButton;
				this.resultTitleText = string.completeTitle;
				this.completeSubtitle = string.webtoonCompleteMessage;
				this.completeTitleText = string.incompleteTitle;
				this.completeSubtitleFormat = string.webtoonIncompleteMessage;
				
				// 웹툰체크
				this.isWebtoonMode = true;
				
				// 웹툰 url 배열
				this.pageUrls = campaignInfo.getPageUrls();
				// The same rule holds here: an empty page list makes get(0) throw, and pageIndex
				// is 0, so this is the first page.
				this.currentUrl = this.pageUrls.get(this.pageIndex);
				this.baseUrl = campaignInfo.getUrl();
				
				// 마지막 페이지 다음 url
				this.nextPageUrl = campaignInfo.getLandingUrl();
				
			} else { // 다른 타입은 적립을 기본 값으로 처리
				this.rewardCompleted = false;
				this.baseUrl = campaignInfo.getLandingUrl();
				this.title = campaignInfo.getTitle();
				this.rewardAmount = campaignInfo.getRewardAmount();
				
				this.subtitle = string.bannerMessage;
				this.progressMessage = string.progressMessage;
				this.secondaryButtonText = string.continueButton;
				this.resultTitleText = string.completeTitle;
				this.completeSubtitle = string.completeMessage;
				this.completeTitleText = string.incompleteTitle;
				this.completeSubtitleFormat = string.incompleteMessage;
			}
			
			this.mainTitle = string.webViewTitle;
			this.primaryButtonText = string.confirmText;
			this.cancelButtonText = string.cancelText;
			this.completeButtonText = string.completeButton;
			
			this.swipeLimit = campaignInfo.getScrollThreshold();
			this.rewardSeconds = campaignInfo.getMinViewSeconds();
			
			this.useNewsCache = campaignInfo.isUseWebViewCache();
			
			this.stringResources = string;
		}
	}

	/**
	 * Builds the view tree. The root FrameLayout's first child is a vertical column holding the
	 * title bar, a 1 dp divider and the web area. Overlays are added to the root after the column,
	 * so later children draw over earlier ones, and the webtoon bottom bar is added last and lies
	 * on top. The method relies on the constructor having set rewardCompleted and isWebtoonMode,
	 * which decide which overlays exist. It also assigns webView and bottomNavBar, which onCreate
	 * and later calls use.
	 */
	private View createContentView() {
		FrameLayout rootView = new FrameLayout(context);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		rootView.addView(container);

		container.addView(createTitleBar());

		LinearLayout divider = new LinearLayout(context);
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 1)));
		divider.setBackgroundColor(Color.parseColor("#eeeeee"));

		container.addView(divider);
		
		FrameLayout webWrapper = new FrameLayout(context.getApplicationContext());
		// A height of 0 with weight 1 gives the web area all the height left under the 48 dp title
		// bar and the 1 dp divider.
		LayoutParams WebParam = new LayoutParams(LayoutParams.MATCH_PARENT, 0,1);
		webWrapper.setLayoutParams(WebParam);
		

		// Built on the application context, as is its wrapper.
		webView = new RewardWebView(context.getApplicationContext());
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	
		
		// 컨텐츠 뷰 디버깅 사용;
		WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		
		// 자바 스크립트 허용
		webView.getSettings().setJavaScriptEnabled(true);
		// The client decides whether a link opens in an external app or in place, using the tap
		// flag.
		webView.setWebViewClient(webViewClient);
		// Scrollbars are hidden; the touch listener attached below watches gestures without
		// consuming them.
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		// 웹뷰 컨텐츠 배경색 설정
		webView.setBackgroundColor(Color.WHITE);
		
		// 컨텐츠 뷰 터치 이벤트
		webView.setOnTouchListener(touchListener);
		// 컨텐츠 뷰 인코딩
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 파일엑세스 허용
		webView.getSettings().setAllowFileAccess(true);
		// 윈도우 열기 허용
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 로컬 스토리지 옵션 ( localStorage, sessionStorage )
		webView.getSettings().setDomStorageEnabled(true);
		// DB 사용
		webView.getSettings().setDatabaseEnabled(true);
		// 캐시 옵션이 꺼져 있으면 캐시 사용하지 않음
		AdLog.log(this.context, this.logTag, "APNewsWebViewDialog isUseNewsWebViewCache : "+this.useNewsCache, 3);
		// With caching off, every load bypasses the cache, and clearCache(true) also deletes
		// cached files on disk, so each open fetches pages fresh.
		if(!this.useNewsCache) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		    webView.clearCache(true);
		}
		
		// 폰트 사이즈 설정
		webView.getSettings().setTextZoom(100);
		
		// Exposes this dialog's @JavascriptInterface methods to page scripts as the object named
		// apreward; only the four annotated methods can be called from scripts.
		webView.addJavascriptInterface(this, "apreward");
		
	     webWrapper.addView(webView);
		
		if (!rewardCompleted) {
			// The banner and badge are laid over the WebView inside the same wrapper, at the
			// bottom corners.
			webWrapper.addView(createFloatingBanner());
			webWrapper.addView(createRewardBadge());
		}		
		
		container.addView(webWrapper);

		if (!rewardCompleted) {

			// Full-screen overlays above the whole column; both start GONE and appear only through
			// the popup methods.
			rootView.addView(createProgressPopup());
			rootView.addView(createResultPopup());

		}

		// 웹툰인 경우 추가 뷰 생성
		if (isWebtoonMode) {
			// 종료 팝업
			rootView.addView(createExitPopup());
			// 웹툰에서는최초 보이지 않게.
			if (floatingBanner != null) {
				// In webtoon mode the banner and badge wait, invisible, until the page script
				// calls startWebtoon.
				floatingBanner.setVisibility(View.INVISIBLE);
			}
			if (rewardBadge != null) {
				rewardBadge.setVisibility(View.INVISIBLE);
			}
			// 하단 네비게이션 바
			rootView.addView(createBottomNavBar());
			// 시작 시 숨김
			bottomNavBar.setVisibility(View.GONE);
		}

		return rootView;
	}
	
	// 웹툰 전용 뷰 하단 navigation 바
	private View createBottomNavBar() {
		// Builds the 56 dp dark bar pinned to the bottom: previous arrow and label on the left, a
		// weighted spacer, and the next label and arrow on the right. On each side the arrow and
		// the label both call navigate, so either works as the same button. Previous starts grey
		// because reading begins on page 0. It reads stringResources, so it needs one of the
		// constructors that keep it.
		bottomNavBar = new LinearLayout(context);
		FrameLayout.LayoutParams bottomNavBarParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 56));
		bottomNavBarParam.gravity = Gravity.BOTTOM;
		bottomNavBar.setLayoutParams(bottomNavBarParam);
		// 위젯 방향 설정(가로 방향으로 정렬)
		bottomNavBar.setOrientation(LinearLayout.HORIZONTAL);
		// 위젯 정렬 (가운데 정렬)
		bottomNavBar.setGravity(Gravity.CENTER);
		bottomNavBar.setBackgroundColor(Color.parseColor("#212529"));

		// 이전 화살표
		prevIcon = new ImageView(context);
		LinearLayout.LayoutParams prevIconParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 20), DisplayUtil.dpToPx(context, 20));
		prevIconParams.gravity = Gravity.CENTER;
		prevIconParams.leftMargin = DisplayUtil.dpToPx(context, 16);
		prevIcon.setLayoutParams(prevIconParams);
		BitmapLoader.loadBitmapIntoView(context, "ap_webview_prev_navigation.png", prevIcon, false);
		// 아이콘 색상 적용
		prevIcon.setColorFilter(Color.parseColor("#9CA6AF"), PorterDuff.Mode.MULTIPLY);
		bottomNavBar.addView(prevIcon);
		prevIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 이전 클릭시 처리
				navigate(false);

			}

		});
		// 이전 btn
		prevText = new TextView(context);
		LinearLayout.LayoutParams prevBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		prevText.setLayoutParams(prevBtnParams);
		prevText.setGravity(Gravity.CENTER_VERTICAL);
		bottomNavBar.addView(prevText);
		TextStyler.setStyledText(prevText, stringResources.webtoonPreviousButton, 14, Color.parseColor("#9CA6AF"), null, 0, 1, TruncateAt.END, false);
		prevText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 이전 클릭시 처리
				navigate(false);

			}

		});
		
		// 빈 공간
		View blankView = new View(context); 
	    // Width 0 with weight 1 makes this spacer take all free width and push the next controls
	    // to the right edge.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams ( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1); 
	    blankView.setLayoutParams (params);
	    bottomNavBar.addView(blankView);
	    
		// 다음 btn
		nextText = new TextView(context);
		LinearLayout.LayoutParams nextBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		nextText.setLayoutParams(nextBtnParams);
		nextText.setGravity(Gravity.CENTER_VERTICAL);
		bottomNavBar.addView(nextText);
		TextStyler.setStyledText(nextText, stringResources.webtoonNextButton, 14, Color.parseColor("#ffffff"), null, 0, 1, TruncateAt.END, false);
		nextText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 다음 클릭시 처리
				navigate(true);

			}

		});
		// 다음 화살표
		nextIcon = new ImageView(context);
		LinearLayout.LayoutParams nextIconParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 20), DisplayUtil.dpToPx(context, 20));
		nextIconParams.gravity = Gravity.CENTER;
		nextIconParams.rightMargin = DisplayUtil.dpToPx(context, 16);
		nextIcon.setLayoutParams(nextIconParams);
		BitmapLoader.loadBitmapIntoView(context, "ap_webview_next_navigation.png", nextIcon, false);
		// 아이콘 색상 적용
		nextIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
		nextIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 다음 클릭시 처리
				navigate(true);

			}

		});
		
		bottomNavBar.addView(nextIcon);
		
		return bottomNavBar;

	}

	/**
	 * 하단 안내 배너
	 */
	@SuppressWarnings("deprecation")
	private RelativeLayout createFloatingBanner() {
		// Builds the 240 by 96 dp card in the bottom-left corner, showing mainTitle above a
		// subtitle of up to three lines. Its bottom margin is 70 dp in webtoon mode, which clears
		// the 56 dp bottom bar with 14 dp to spare, and 20 dp otherwise. Its close controls only
		// set it INVISIBLE, so the timer and the rest of the layout are unaffected.
		floatingBanner = new RelativeLayout(context);
		FrameLayout.LayoutParams floatingBannerParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 240), DisplayUtil.dpToPx(context, 96));
		floatingBannerParams.gravity = Gravity.BOTTOM;
		// 웹툰인 경우 하단 네비게이션 바를 피하기 위해 bottom margin을 더 준다.
		floatingBannerParams.bottomMargin = isWebtoonMode ? DisplayUtil.dpToPx(context, 70) : DisplayUtil.dpToPx(context, 20);
		floatingBannerParams.leftMargin = DisplayUtil.dpToPx(context, 30);
		floatingBanner.setLayoutParams(floatingBannerParams);

		floatingBanner.setBackgroundDrawable(roundedBackground);

		TextView titleText = new TextView(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.leftMargin = DisplayUtil.dpToPx(context, 16);
		titleParams.rightMargin = DisplayUtil.dpToPx(context, 14);
		titleParams.topMargin = DisplayUtil.dpToPx(context, 14);
		titleText.setLayoutParams(titleParams);

		floatingBanner.addView(titleText);
		
		TextStyler.setStyledText(titleText, mainTitle, 13, Color.parseColor("#191919"), null, 0, 1, TruncateAt.END, true);
		

		TextView subtitleText = new TextView(context);
		RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		subtitleParams.leftMargin = DisplayUtil.dpToPx(context, 16);
		subtitleParams.rightMargin = DisplayUtil.dpToPx(context, 38);
		subtitleParams.topMargin = DisplayUtil.dpToPx(context, 37);
		subtitleText.setLayoutParams(subtitleParams);

		floatingBanner.addView(subtitleText);

		TextStyler.setStyledText(subtitleText, subtitle, 12, Color.parseColor("#707070"), null, 0, 3, TruncateAt.END, false);		

		ImageView closeButton = new ImageView(context);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 9));
		BitmapLoader.loadBitmapIntoView(context, "igaw_ap_webview_close.png", closeButton, false);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (floatingBanner != null) {

					floatingBanner.setVisibility(View.INVISIBLE);

				}

			}

		});

		// CloseButton 위치 설정(상단, 오른쪽)
		closeButtonParams.topMargin = DisplayUtil.dpToPx(context, 18);
		closeButtonParams.rightMargin = DisplayUtil.dpToPx(context, 17);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		closeButton.setColorFilter(Color.parseColor("#191919"), PorterDuff.Mode.MULTIPLY);
		closeButton.setLayoutParams(closeButtonParams);
		closeButton.setScaleType(ScaleType.FIT_XY);
		floatingBanner.addView(closeButton);
		
		// A transparent 42 dp square over the top-right corner, added after the 9 dp icon so it
		// lies on top and receives the taps; any tap in that corner closes the banner, not only a
		// tap on the icon.
		LinearLayout closeBtnContainer = new LinearLayout(context);
		RelativeLayout.LayoutParams closeBtnContainerParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 42), DisplayUtil.dpToPx(context, 42));
		closeBtnContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtnContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnContainer.setLayoutParams(closeBtnContainerParams);
		closeBtnContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (floatingBanner != null) {

					floatingBanner.setVisibility(View.INVISIBLE);

				}

			}

		});
		
		floatingBanner.addView(closeBtnContainer);

		return floatingBanner;
	}

	/**
	 * Builds the 58 dp circular badge at the bottom-right: a progress ring around "+rewardAmount".
	 * The bottom margin follows the same 70 dp or 20 dp rule as the banner.
	 */
	private View createRewardBadge() {
		rewardBadge = new FrameLayout(context);
		FrameLayout.LayoutParams rewardBadgeParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 58), DisplayUtil.dpToPx(context, 58));
		rewardBadgeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// 웹툰의 경우 navigationBottomBar를 피하기 위해 bottom margin을 더 준다.
		rewardBadgeParams.bottomMargin = isWebtoonMode ? DisplayUtil.dpToPx(context, 70) : DisplayUtil.dpToPx(context, 20);
		rewardBadgeParams.rightMargin = DisplayUtil.dpToPx(context, 20);
		rewardBadge.setLayoutParams(rewardBadgeParams);

		rewardBadge.setBackgroundDrawable(circleBackground);

		int progressViewPadding = DisplayUtil.dpToPx(context, 2);

		// The ring's maximum is rewardSeconds × 1000, so the ticker can pass it elapsed
		// milliseconds directly; for example, 15 seconds gives a maximum of 15000.
		progressRing = new CircleProgressBar(context, 5);
		progressRing.setStyle(2);
		progressRing.setPadding(progressViewPadding, progressViewPadding, progressViewPadding, progressViewPadding);
		progressRing.setProgressBackgroundColor(Color.parseColor("#F6F6F6"));
		progressRing.setProgressStartColor(Color.parseColor("#FF9900"));
		progressRing.setProgressEndColor(Color.parseColor("#FF9900"));
		progressRing.setMax(rewardSeconds * 1000);
		progressRing.setProgress(0);
		rewardBadge.addView(progressRing);

		TextView textView = new TextView(context);
		FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 32), DisplayUtil.dpToPx(context, 32));
		textViewParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(textViewParams);

		textView.setBackgroundDrawable(rewardBadgeBackground);

		textView.setGravity(Gravity.CENTER);
		TextStyler.setStyledText(textView, "+" + rewardAmount, 15, Color.parseColor("#ff9900"), null, 0, 1, TruncateAt.END, false);

		rewardBadge.addView(textView);
		
		// Tapping the badge pauses the timer and opens the progress popup with its single confirm
		// button.
		rewardBadge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				switchProgressPopupState(false);
				
			}
			
		});

		return rewardBadge;
	}

	/**
	 * 웹뷰 상단 Action Bar
	 */
	private RelativeLayout createTitleBar() {
		// Builds the 48 dp title bar with a back arrow and the campaign title. The arrow and a
		// transparent 42 by 48 dp strip over it both call onBackPressed, so this arrow follows
		// exactly the same exit and confirmation rules as the system back key.
		RelativeLayout titleBar = new RelativeLayout(context);
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 48)));

		titleBar.setBackgroundColor(backgroundColor);

		ImageView closeButton = new ImageView(context);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 24), DisplayUtil.dpToPx(context, 24));
		BitmapLoader.loadBitmapIntoView(context, "ap_webview_back_navigation.png", closeButton, false);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				onBackPressed();

			}

		});

		// CloseButton 위치 설정(세로 가운데, 왼쪽)
		closeButtonParams.leftMargin = DisplayUtil.dpToPx(context, 16);
		closeButtonParams.rightMargin = DisplayUtil.dpToPx(context, 8);
		closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Tinted with textColor, so the arrow turns white on the dark webtoon bar.
		closeButton.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
		closeButton.setLayoutParams(closeButtonParams);
		closeButton.setScaleType(ScaleType.FIT_XY);
		titleBar.addView(closeButton);
		
		LinearLayout closeBtnContainer = new LinearLayout(context);
		RelativeLayout.LayoutParams closeBtnContainerParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 42), DisplayUtil.dpToPx(context, 48));
		closeBtnContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeBtnContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeBtnContainer.setLayoutParams(closeBtnContainerParams);
		closeBtnContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				onBackPressed();

			}

		});
		
		titleBar.addView(closeBtnContainer);

		titleText = new TextView(context);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Webtoon mode centres a larger white title; otherwise the title sits left-aligned just
		// past the arrow, with ellipsis truncation on one line.
		if (isWebtoonMode) {
			titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextStyler.setStyledText(titleText, title, 18, Color.parseColor("#ffffff"), null, 0, 1, TruncateAt.END, true);
		} else {
			titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			titleTextParams.leftMargin = DisplayUtil.dpToPx(context, 45);
			titleTextParams.rightMargin = DisplayUtil.dpToPx(context, 24);
			TextStyler.setStyledText(titleText, title, 14, Color.parseColor("#191919"), null, 0, 1, TruncateAt.END, true);
		}

		titleText.setLayoutParams(titleTextParams);
		titleText.setGravity(Gravity.CENTER);

		titleBar.addView(titleText);

		return titleBar;
	}

	/**
	 * Shows the result popup and fills it according to rewardCompleted: after credit, the
	 * completed title and message; before credit, the incomplete title, the formatted message and
	 * the confirm label. Callers are the ticker on completion, the cancel button and
	 * onBackPressed. When the reward was already credited at build time the popup views are null,
	 * and each guarded step does nothing.
	 */
	private void showResultState() {

		if (resultPopup != null) {
			resultPopup.setVisibility(View.VISIBLE);
		}

		if (rewardCompleted) {

			if (resultTitle != null) {
				TextStyler.setStyledText(resultTitle, resultTitleText, 16, Color.parseColor("#191919"), null, 0, 1, TruncateAt.END, true);
			}

			if (resultSubtitle != null) {
				TextStyler.setStyledText(resultSubtitle, completeSubtitle, 14, Color.parseColor("#8E8E8E"), null, 0, 2, TruncateAt.END, false);
			}
			
			if(resultButton == null)
				return;
			
			// In webtoon mode the result button only clears the overlays so reading can continue,
			// so it gets the confirm label rather than the complete label.
			if(!isWebtoonMode) {
				TextStyler.setStyledText(resultButton, completeButtonText, 14, Color.parseColor("#ffffff"), null, 0, 1, TruncateAt.END, false);
			} else {
				TextStyler.setStyledText(resultButton, primaryButtonText, 14, Color.parseColor("#ffffff"), null, 0, 1, TruncateAt.END, false);
			}

		} else {

			if (resultTitle != null) {
				TextStyler.setStyledText(resultTitle, completeTitleText, 16, Color.parseColor("#191919"), null, 0, 1, TruncateAt.END, true);
			}

			if (resultSubtitle != null) {
				// The incomplete message is formatted with rewardSeconds; for example, a pattern
				// with one %d and a value of 20 yields the text with 20 in place of %d.
				TextStyler.setStyledText(resultSubtitle, String.format(completeSubtitleFormat, rewardSeconds), 14, Color.parseColor("#8E8E8E"), null, 0, 2, TruncateAt.END, false);

			}
			
			if(resultButton == null)
				return;

			TextStyler.setStyledText(resultButton, primaryButtonText, 14, Color.parseColor("#ffffff"), null, 0, 1, TruncateAt.END, false);

		}

	}

	/**
	 * Marks the timer running and schedules the first tick 300 ms later; each tick after that
	 * reposts itself every 150 ms. It needs initProgressTimer to have created the handler, which
	 * onCreate does first; with a null handler only the flag changes.
	 */
	private void startProgress() {

		try {

			// 300ms 후 적립 타이머 시작
			progressRunning = true;

			if (progressHandler != null) {

				progressHandler.postDelayed(progressTicker, 300);

			}

		} catch (Exception ex) {
		}

	}
	
	/**
	 * Never shows a popup. It resumes the timer by setting progressRunning and posting a tick 300
	 * ms out, but only after progress has started, while the reward is still uncredited and while
	 * the progress popup is not visible. Callers hide that popup first so the visibility check
	 * lets the resume through.
	 */
	public void showProgressPopupIfNeeded() {

		try {

			if (progressStarted && !rewardCompleted) {
				
				if (progressPopup != null && (progressPopup.getVisibility() == View.VISIBLE)) {
		
					return;
		
				}
		
				if (progressHandler != null) {

					progressRunning = true;
					progressHandler.postDelayed(progressTicker, 300);

				}

			}

		} catch (Exception ex) {
		}
	}
	
	/**
	 * Pauses by clearing the flag only. The tick already posted still runs, finds the flag false
	 * and does not repost, which ends the chain. progressValue is kept, so a later resume carries
	 * on from the same point.
	 */
	public void pauseProgress() {
		
		try	{
			progressRunning = false;
		} catch(Exception e) {}
		
	}

	/**
	 * Hides with GONE so the overlay stops catching taps over the page.
	 */
	private void hideProgressPopup() {

		try {
			
			if (progressPopup != null) {

				progressPopup.setVisibility(View.GONE);

			}

		} catch (Exception ex) {
		}

	}

	/**
	 * Pauses the timer and shows the progress popup with one of its two button rows. True shows
	 * cancel and continue, which back and pre-credit navigation use; false shows the single
	 * confirm button, which the badge tap uses. The popup then stays open with the timer paused
	 * until a button, an outside tap or back resumes or cancels.
	 */
	private void switchProgressPopupState(boolean tryCancellation) {

		try {

			// 현재 타이머 잠시 멈추자.
			pauseProgress();

			if (tryCancellation) {

				if (progressPopupSingleButton != null) {

					progressPopupSingleButton.setVisibility(View.GONE);

				}

				if (progressPopupDualButtons != null) {

					progressPopupDualButtons.setVisibility(View.VISIBLE);

				}

			} else {

				if (progressPopupSingleButton != null) {

					progressPopupSingleButton.setVisibility(View.VISIBLE);

				}

				if (progressPopupDualButtons != null) {

					progressPopupDualButtons.setVisibility(View.GONE);

				}

			}

			if (progressPopup != null) {
				
				if (progressPopup.getVisibility() != View.VISIBLE) {
					
					progressPopup.setVisibility(View.VISIBLE);
					
				}

			}

		} catch (Exception ex) {

		}

	}

	/**
	 * Creates the main-thread handler and the tick Runnable and resets the counter to zero, so it
	 * must run before startProgress and before any resume posts progressTicker. Each tick adds 150
	 * ms. For rewardSeconds 10, progressMax is 10000, and the 67th tick reaches 10050 and
	 * completes, about 300 + 66 × 150 = 10200 ms after the start if never paused. With
	 * rewardSeconds 0 the first tick completes at once.
	 */
	private void initProgressTimer() {

		progressHandler = new Handler(Looper.getMainLooper());
		progressRunning = false;
		progressValue = 0;
		progressMax = rewardSeconds * 1000;
		progressTicker = new Runnable() {
				
			@Override
			public void run() {
				
				// A tick that finds the timer paused, or the reward already credited, exits
				// without reposting, which ends the chain.
				if (progressRunning && !rewardCompleted) {
					
					int tickDuration = 150;
					
					progressValue += tickDuration;
					
					try {
						
						progressRing.setProgress(progressValue);
						
					} catch(Exception ex) {
						
						progressRing.setProgress(rewardSeconds * 1000);
						
					}
					
					// Below the maximum the tick schedules the next one; at or past it the reward
					// is credited and no further tick is posted.
					if (progressValue < progressMax) {
						
						progressHandler.postDelayed(progressTicker, tickDuration);
						
					} else {
						AdLog.log(context, "APWebViewDialog", "on complete", 3);
						// The flag is set before showResultState so the popup picks the completed
						// texts and any stray pending tick exits.
						rewardCompleted = true;
						showResultState();

						if (completeListener != null) {

							completeListener.onComplete();

						}
						
					}
					
				}

			}
			
		};

	}

	/**
	 * Builds the webtoon exit confirmation: a dimmed full-screen overlay around a 320 dp card with
	 * a title, a message and a split button row. The left button, with the cancel label, dismisses
	 * the whole dialog; the right button, with the continue label, only hides the overlay. The
	 * overlay starts GONE.
	 */
	private View createExitPopup() {
		exitPopup = new LinearLayout(context);
		FrameLayout.LayoutParams exitPopupParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		exitPopupParams.gravity = Gravity.CENTER;
		exitPopup.setLayoutParams(exitPopupParams);
		// 위젯 방향 설정(세로 방향으로 정렬)
		exitPopup.setOrientation(LinearLayout.VERTICAL);
		// 위젯 정렬 (가운데 정렬)
		exitPopup.setGravity(Gravity.CENTER);

		// A tap on the dim area outside the card hides the overlay, the same as the continue
		// button.
		exitPopup.setBackgroundColor(Color.parseColor("#33000000"));

		// 외부 클릭시 처리
		exitPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitPopup.setVisibility(View.GONE);
			}
		});

		LinearLayout popup = new LinearLayout(context);
		LinearLayout.LayoutParams popUpLp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 320), LinearLayout.LayoutParams.WRAP_CONTENT);
		popUpLp.gravity = Gravity.CENTER;

		popup.setLayoutParams(popUpLp);

		popup.setOrientation(LinearLayout.VERTICAL);

		popup.setBackgroundDrawable(roundedBackground);

		exitPopup.addView(popup);

		TextView titleText = new TextView(context);

		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 23));
		titleTextParams.gravity = Gravity.CENTER;
		titleTextParams.topMargin = DisplayUtil.dpToPx(context, 24);
		titleTextParams.bottomMargin = DisplayUtil.dpToPx(context, 6);
		titleText.setLayoutParams(titleTextParams);

		popup.addView(titleText);

		TextStyler.setStyledText(titleText, stringResources.webtoonExitTitle, 16, Color.parseColor("#191919"), null, 0, 1, TruncateAt.END, false);

		TextView contentText = new TextView(context);

		LinearLayout.LayoutParams contentTextParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 220), LinearLayout.LayoutParams.WRAP_CONTENT);
		contentTextParams.bottomMargin = DisplayUtil.dpToPx(context, 24);
		contentTextParams.gravity = Gravity.CENTER;
		contentText.setLayoutParams(contentTextParams);

		contentText.setGravity(Gravity.CENTER);

		popup.addView(contentText);

		TextStyler.setStyledText(contentText, stringResources.webtoonExitMessage, 14, Color.parseColor("#8E8E8E"), null, 0, 2, TruncateAt.END, false);

		LinearLayout buttonContainer = new LinearLayout(context);
		LayoutParams buttonContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 42));

		buttonContainer.setLayoutParams(buttonContainerParams);

		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);

		buttonContainer.setGravity(Gravity.CENTER);

		popup.addView(buttonContainer);

		TextView buttonLeft = new TextView(context);
		LinearLayout.LayoutParams btnLparam = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(context, 42), 1);
		btnLparam.gravity = Gravity.CENTER;
		buttonLeft.setLayoutParams(btnLparam);

		buttonLeft.setGravity(Gravity.CENTER);

		buttonLeft.setBackgroundDrawable(leftButtonBackground);

		buttonContainer.addView(buttonLeft);

		TextStyler.setStyledText(buttonLeft, cancelButtonText, 14, Color.parseColor("#B1B1B1"), null, 0, 2, TruncateAt.END, false);

		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();

			}
		});

		TextView buttonRight = new TextView(context);
		LayoutParams btnRparam = new LayoutParams(0, DisplayUtil.dpToPx(context, 42), 1);
		btnRparam.gravity = Gravity.CENTER;
		buttonRight.setLayoutParams(btnRparam);

		buttonRight.setGravity(Gravity.CENTER);

		buttonRight.setBackgroundDrawable(rightButtonBackground);

		buttonContainer.addView(buttonRight);
		
		TextStyler.setStyledText(buttonRight, stringResources.webtoonExitContinueButton, 14, Color.parseColor("#ffffff"), null, 0, 2, TextUtils.TruncateAt.END, false);
		

		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				exitPopup.setVisibility(View.GONE);

			}
			
		});
		// Starts hidden; only onBackPressed shows it, and only before the webtoon has started.
		exitPopup.setVisibility(View.GONE);
		
		return exitPopup;
		
	}

	/**
	 * Builds the dimmed result overlay around a 320 dp card with a title, a message and one
	 * full-width button. The texts set here are only initial values; showResultState rewrites them
	 * every time before showing the overlay.
	 */
	private View createResultPopup() {
		resultPopup = new LinearLayout(context);
		FrameLayout.LayoutParams resultPopupParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		resultPopupParams.gravity = Gravity.CENTER;
		resultPopup.setLayoutParams(resultPopupParams);

		// 위젯 방향 설정(세로 방향으로 정렬)
		resultPopup.setOrientation(LinearLayout.VERTICAL);

		// 위젯 정렬 (가운데 정렬)
		resultPopup.setGravity(Gravity.CENTER);

		// A tap on the dim area closes the overlays only after credit. Before credit the user has
		// to use the button, which hides the overlays and closes the dialog.
		resultPopup.setBackgroundColor(Color.parseColor("#33000000"));

		// 외부 클릭시 처리
		resultPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AdLog.log(context, "APWebViewDialog", "click outside resultpopup", 3);

				if (rewardCompleted) {
					
					hideResultViews();

				}
				
			}

		});

		/*******************************************************************************************************************************************
		 * 포그라운드 텍스트 팝업
		 *******************************************************************************************************************************************/
		LinearLayout popup = new LinearLayout(context);
		LinearLayout.LayoutParams popUpLp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 320), LinearLayout.LayoutParams.WRAP_CONTENT);
		popUpLp.gravity = Gravity.CENTER;

		popup.setLayoutParams(popUpLp);

		popup.setOrientation(LinearLayout.VERTICAL);

		popup.setBackgroundDrawable(roundedBackground);

		resultPopup.addView(popup);

		resultTitle = new TextView(context);

		LinearLayout.LayoutParams resultTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 23));
		resultTitleParams.gravity = Gravity.CENTER;
		resultTitleParams.topMargin = DisplayUtil.dpToPx(context, 24);
		resultTitleParams.bottomMargin = DisplayUtil.dpToPx(context, 6);
		resultTitle.setLayoutParams(resultTitleParams);

		popup.addView(resultTitle);

		TextStyler.setStyledText(resultTitle, resultTitleText, 16, Color.parseColor("#191919"), null, 0, 1, TruncateAt.END, true);

		resultSubtitle = new TextView(context);

		LinearLayout.LayoutParams resultSubtitleParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 220), LinearLayout.LayoutParams.WRAP_CONTENT);
		resultSubtitleParams.bottomMargin = DisplayUtil.dpToPx(context, 24);
		resultSubtitleParams.gravity = Gravity.CENTER;
		resultSubtitle.setLayoutParams(resultSubtitleParams);

		resultSubtitle.setGravity(Gravity.CENTER);

		popup.addView(resultSubtitle);

		TextStyler.setStyledText(resultSubtitle, completeSubtitle, 14, Color.parseColor("#8E8E8E"), null, 0, 2, TruncateAt.END, false);

		resultButton = new TextView(context);
		LinearLayout.LayoutParams btnLparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 42));
		btnLparam.gravity = Gravity.CENTER;

		resultButton.setLayoutParams(btnLparam);

		resultButton.setGravity(Gravity.CENTER);

		resultButton.setBackgroundDrawable(topButtonBackground);

		popup.addView(resultButton);

		TextStyler.setStyledText(resultButton, primaryButtonText, 14, Color.parseColor("#ffffff"), null, 0, 2, TruncateAt.END, false);
		
		resultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In webtoon mode after credit, the button only clears the overlays so reading
				// continues; in every other case it also closes the dialog.
				if(isWebtoonMode && rewardCompleted) {
					hideResultViews();
				} else {
					hideResultViews();
					dismiss();
				}
				
			}
			
		});

		resultPopup.setVisibility(View.GONE);

		return resultPopup;
	}

	/**
	 * Removes the badge, result popup and banner with GONE so they no longer take space; the null
	 * checks cover a dialog built after credit, where these views were never created.
	 */
	private void hideResultViews() {
		// 적립 배지 숨김
		if (rewardBadge != null) {
			rewardBadge.setVisibility(View.GONE);
		}
		// 결과 팝업 숨김
		if (resultPopup != null) {
			resultPopup.setVisibility(View.GONE);
		}
		// 안내 배너 숨김
		if(floatingBanner != null) {
			floatingBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * 적립 중 팝업
	 */
	private View createProgressPopup() {
		// Builds the dimmed overlay shown while the timer is paused: a 320 by 239 dp card with
		// mainTitle, a ring around "+rewardAmount", the progress message, and two alternative
		// button rows. Every way out except the cancel button hides the overlay and resumes the
		// timer; cancel instead shows the incomplete result with the timer still paused.
		progressPopup = new LinearLayout(context);
		FrameLayout.LayoutParams progressPopupParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressPopupParams.gravity = Gravity.CENTER;
		progressPopup.setLayoutParams(progressPopupParams);

		// 위젯 방향 설정(세로 방향으로 정렬)
		progressPopup.setOrientation(LinearLayout.VERTICAL);

		// 위젯 정렬 (가운데 정렬)
		progressPopup.setGravity(Gravity.CENTER);

		// A tap on the dim area outside the card hides the overlay and resumes the timer.
		progressPopup.setBackgroundColor(Color.parseColor("#33000000"));

		// 외부 클릭시 처리
		progressPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideProgressPopup();
				showProgressPopupIfNeeded();

			}

		});

		/*******************************************************************************************************************************************
		 * 진행중 팝업
		 *******************************************************************************************************************************************/
		LinearLayout popup = new LinearLayout(context);
		LinearLayout.LayoutParams popUpLp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 320), DisplayUtil.dpToPx(context, 239));
		popUpLp.gravity = Gravity.CENTER;

		popup.setLayoutParams(popUpLp);

		popup.setOrientation(LinearLayout.VERTICAL);

		popup.setBackgroundDrawable(roundedBackground);

		progressPopup.addView(popup);

		TextView titleText = new TextView(context);

		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 23));
		titleTextParams.gravity = Gravity.CENTER;
		titleTextParams.bottomMargin = DisplayUtil.dpToPx(context, 16);
		titleTextParams.topMargin = DisplayUtil.dpToPx(context, 24);
		titleText.setLayoutParams(titleTextParams);

		popup.addView(titleText);

		TextStyler.setStyledText(titleText, mainTitle, 16, Color.parseColor("#191919"), null, 0, 1, TruncateAt.END, true);

		FrameLayout tickerWrapper = new FrameLayout(context);
		LinearLayout.LayoutParams tickerWrapperParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 54), DisplayUtil.dpToPx(context, 54));
		tickerWrapperParams.gravity = Gravity.CENTER;
		tickerWrapper.setLayoutParams(tickerWrapperParams);

		tickerWrapper.setBackgroundDrawable(circleBackground);

		int progressViewPadding = DisplayUtil.dpToPx(context, 2);

		CircleProgressBar progressBar = new CircleProgressBar(context, 5);
		progressBar.setStyle(2);
		progressBar.setPadding(progressViewPadding, progressViewPadding, progressViewPadding, progressViewPadding);
		progressBar.setProgressBackgroundColor(Color.parseColor("#F6F6F6"));
		progressBar.setProgressStartColor(Color.parseColor("#FF9900"));
		progressBar.setProgressEndColor(Color.parseColor("#FF9900"));
		// This ring is decoration only: a maximum of 4 with progress 1 draws a quarter arc, and
		// nothing updates it later.
		progressBar.setMax(4);
		progressBar.setProgress(1);
		tickerWrapper.addView(progressBar);

		TextView textView = new TextView(context);
		FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 32), DisplayUtil.dpToPx(context, 32));
		textViewParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(textViewParams);

		textView.setBackgroundDrawable(rewardBadgeBackground);

		textView.setGravity(Gravity.CENTER);
		TextStyler.setStyledText(textView, "+" + rewardAmount, 15, Color.parseColor("#ff9900"), null, 0, 1, TruncateAt.END, false);
		tickerWrapper.addView(textView);

		popup.addView(tickerWrapper);

		TextView subtitle = new TextView(context);

		LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 249), DisplayUtil.dpToPx(context, 40));
		subTitleParams.topMargin = DisplayUtil.dpToPx(context, 16);
		subTitleParams.bottomMargin = DisplayUtil.dpToPx(context, 24);
		subTitleParams.gravity = Gravity.CENTER;
		subtitle.setLayoutParams(subTitleParams);

		subtitle.setGravity(Gravity.CENTER);

		popup.addView(subtitle);

		TextStyler.setStyledText(subtitle, progressMessage, 14, Color.parseColor("#707070"), null, 0, 3, TruncateAt.END, false);

		progressPopupSingleButton = new LinearLayout(context);
		LayoutParams buttonContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 42));

		progressPopupSingleButton.setLayoutParams(buttonContainerParams);

		progressPopupSingleButton.setOrientation(LinearLayout.HORIZONTAL);

		progressPopupSingleButton.setGravity(Gravity.CENTER);

		popup.addView(progressPopupSingleButton);

		TextView button = new TextView(context);
		LinearLayout.LayoutParams btnLparamSingle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 42));
		btnLparamSingle.gravity = Gravity.CENTER;
		button.setLayoutParams(btnLparamSingle);

		button.setGravity(Gravity.CENTER);

		button.setBackgroundDrawable(topButtonBackground);

		progressPopupSingleButton.addView(button);

		TextStyler.setStyledText(button, primaryButtonText, 14, Color.parseColor("#ffffff"), null, 0, 2, TruncateAt.END, false);

		// The listener is on the row, so a tap on the confirm button reaches it through the child;
		// it hides the overlay and resumes the timer.
		progressPopupSingleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 창을 내린다.
				hideProgressPopup();

				// 적립 진행을 재개한다.
				showProgressPopupIfNeeded();

			}

		});

		/*******************************************************************************************************************************************
		 * 듀얼 버튼 영역
		 *******************************************************************************************************************************************/

		progressPopupDualButtons = new LinearLayout(context);
		LayoutParams dualButtonsContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 42));

		progressPopupDualButtons.setLayoutParams(dualButtonsContainerParams);

		progressPopupDualButtons.setOrientation(LinearLayout.HORIZONTAL);

		progressPopupDualButtons.setGravity(Gravity.CENTER);

		popup.addView(progressPopupDualButtons);

		TextView buttonLeft = new TextView(context);

		LinearLayout.LayoutParams buttonLeftParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(context, 42), 1);
		buttonLeftParams.gravity = Gravity.CENTER;
		buttonLeft.setLayoutParams(buttonLeftParams);

		buttonLeft.setGravity(Gravity.CENTER);

		buttonLeft.setBackgroundDrawable(leftButtonBackground);

		progressPopupDualButtons.addView(buttonLeft);

		TextStyler.setStyledText(buttonLeft, cancelButtonText, 14, Color.parseColor("#B1B1B1"), null, 0, 2, TruncateAt.END, false);
		
		// Cancel keeps the timer paused and swaps to the result popup, which shows the incomplete
		// message because rewardCompleted is still false.
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 적립 중 / 적립 미완료 팝업 닫는다...
				hideProgressPopup();
				
				// 결과 팝업 보여준다!
				showResultState();

			}

		});

		TextView buttonRight = new TextView(context);
		LinearLayout.LayoutParams buttonRightParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(context, 42), 1);
		buttonRightParams.gravity = Gravity.CENTER;
		buttonRight.setLayoutParams(buttonRightParams);

		buttonRight.setGravity(Gravity.CENTER);

		buttonRight.setBackgroundDrawable(rightButtonBackground);

		progressPopupDualButtons.addView(buttonRight);

		TextStyler.setStyledText(buttonRight, secondaryButtonText, 14, Color.parseColor("#ffffff"), null, 0, 2, TruncateAt.END, false);

		// Continue hides the overlay and resumes counting from the saved progressValue.
		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideProgressPopup();
				showProgressPopupIfNeeded();

			}

		});

		// Starts hidden; switchProgressPopupState is the only place that makes it visible.
		progressPopup.setVisibility(View.GONE);

		return progressPopup;

	}

	/**
	 * Handles back in priority order. In a webtoon not yet started, back toggles the exit popup
	 * and closes the dialog only on the second press. An open progress popup is hidden and the
	 * timer resumed. Before credit, back is ignored while the result popup is open and otherwise
	 * opens the cancel/continue popup. Only after credit does back close the dialog, call the
	 * listener and refresh the result state.
	 */
	@Override
	public void onBackPressed() {
		
		if(isWebtoonMode && !webtoonStarted) {
			if(exitPopup != null && exitPopup.getVisibility() == View.VISIBLE) {
				super.onBackPressed();
			} else {
				// The exit popup is always built in webtoon mode, so on this path it exists.
				exitPopup.setVisibility(View.VISIBLE);
			}
			return;
		}
		
		// 적립 알럿 창이 떠 있는 경우엔 back 버튼을 적립창을 없애고 광고 진행을 계속한다.
		if(progressPopup != null && (progressPopup.getVisibility() == View.VISIBLE)) {
			
			hideProgressPopup();
			showProgressPopupIfNeeded();
			
			return;
			
		}
		
		// 적립 전인 경우 back 버튼 클릭시 팝업 알럿을 보여준다.
		if(!rewardCompleted)	{
			
			if(resultPopup != null && (resultPopup.getVisibility() == View.VISIBLE))	{
				
				return;
				
			}
			
			// Before credit, back never closes the dialog directly; the user must pass through
			// cancel and then the result popup.
			switchProgressPopupState(true);
			
			return;

		}

		// On this path the listener is called here as well as by the ticker's call at completion.
		super.onBackPressed();
		
		if (completeListener != null)	{
			
			completeListener.onComplete();
			
		}
		
		showResultState();
		
	}

	/**
	 * Sets the window dim from the style setting; for example, a DIALOG_BG_OPACITY of 60 gives a
	 * dimAmount of 0.6. It then creates the timer, builds and installs the view tree and loads the
	 * first page. Order matters: initProgressTimer resets progress and must come before
	 * startProgress, and loading needs webView, which only createContentView creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		float alpha = StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY") / 100f;
		// A fresh LayoutParams replaces the window attributes wholesale with the dim flag, dim
		// amount and slide-from-bottom animation set here.
		WindowManager.LayoutParams param = new WindowManager.LayoutParams();
		param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		param.dimAmount = alpha;
		param.windowAnimations = R.style.IGAWDialogAnimationFromBottom;
		getWindow().setAttributes(param);

		initProgressTimer();
		
		setContentView(createContentView());
		
		if(isWebtoonMode) {
			if(webView != null)	{
				// The page path is appended straight to baseUrl, with no separator added, so the
				// prefix must already end where the path begins.
				webView.loadUrl(this.baseUrl+this.currentUrl);
			}
		} else {
			if(webView != null)	{
				webView.loadUrl(this.baseUrl);
			}
		}
		
		// 이미 적립이 시작된 경우 타이머를 다시 시작한다.
		if (!rewardCompleted && progressStarted) {

			// Restarts the timer when swiping had already started it. The counter was just reset
			// to zero, so the full duration runs again.
			startProgress();

		}

	}

	/**
	 * Clears the WebView once the window is gone. The work is posted to the main looper so it runs
	 * after detachment finishes: it loads a blank page to stop the current content, removes child
	 * views and detaches the WebView from its wrapper. Failures are only logged.
	 */
	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		try	{
			AdLog.log(context, "APWebViewDialog", "APNewsWebViewDialog onDetachedFromWindow", 3);

			new Handler(Looper.getMainLooper()).post(new Runnable()	{

				@Override
				public void run(){

					try {
						
						if(webView != null) {

							webView.loadUrl("about:blank");
							webView.clearDisappearingChildren();
							webView.removeAllViews();
							
							if (webView.getParent() != null){
								
								((ViewGroup) webView.getParent()).removeView(webView);
							
							}
							
						}
						
					} catch (Exception e) {
						AdLog.log(context, "APWebViewDialog", "onDetachedFromWindow" + e, 3);

					}

				}

			});

		} catch (Exception e) {
			AdLog.log(context, "APWebViewDialog", "onDetachedFromWindow" + e, 3);

		}

	}

	/**
	 * Reads a stored boolean flag that defaults to false; when it is set, this dialog's window may
	 * appear over the lock screen via FLAG_SHOW_WHEN_LOCKED.
	 */
	@Override
	public void onAttachedToWindow() {
		boolean useWakeLock = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
		if (useWakeLock) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}

	/**
	 * 웹 컨텐츠에서 호출: 하단 네비게이션 바 표시 여부
	 */
	@JavascriptInterface
	public void setBottomNavigationVisibility(final boolean visibble) {
		// Page scripts call this on a background thread, so the change is posted to the bar's UI
		// thread; navigate also calls it directly to hide the bar after each page change. Outside
		// webtoon mode bottomNavBar is null, the call throws inside the try, and nothing changes.
		try {
			AdLog.log(this.context, "ApRewardJsBridge", "setBottomNavigationVisibility : " + visibble, 3);

			this.bottomNavBar.post(new Runnable() {

				@Override
				public void run() {
					if (visibble) {
						bottomNavBar.setVisibility(View.VISIBLE);
					} else {
						bottomNavBar.setVisibility(View.GONE);
					}

				}

			});
		} catch(Exception e) {
			
		}
		
	}

	/**
	 * 웹툰 컨텐츠에서 호출: 웹툰 시작
	 */
	@JavascriptInterface
	public void startWebtoon() {
		// Marks the webtoon as started, which ends the exit-popup handling of back and lets swipes
		// start the timer. On the UI thread it then shows the banner and badge if the reward is
		// still pending, or removes them if the reward was already credited.
		try {
			AdLog.log(this.context, "ApRewardJsBridge", "startWebtoon", 3);
			
			this.webtoonStarted = true;
			this.webView.post(new Runnable() {

				@Override
				public void run() {
					
					if (!rewardCompleted) {
						
						if(floatingBanner != null) {
							floatingBanner.setVisibility(View.VISIBLE);
						}
						if(rewardBadge != null) {
							rewardBadge.setVisibility(View.VISIBLE);
						}
					} else {
						if(floatingBanner != null) {
							floatingBanner.setVisibility(View.GONE);
						}
						if(rewardBadge != null) {
							rewardBadge.setVisibility(View.GONE);
						}
					}
					
				}

			});
		} catch(Exception e) {
			
		}

	}

	/**
	 * 웹툰 컨텐츠에서 호출되며, Android에서는 무시한다.
	 */
	@JavascriptInterface
	public void startScroll() {
		// Called by webtoon pages as well; on this platform it only writes a log line and changes
		// no state.
		try {
			AdLog.log(this.context, "ApRewardJsBridge", "Android ignore startScroll", 3);
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * 웹툰 컨텐츠에서 X버튼(웹툰 닫기) 클릭 시 호출 된다.
	 */
	@JavascriptInterface
	public void closeWebtoon() {
		// Closes the dialog from the page's close control; dismiss also removes any pending tick,
		// so no credit happens after this.
		try {
			AdLog.log(this.context, "ApRewardJsBridge", "closeWebtoon", 3);
			
			dismiss();
		} catch(Exception e) {
			
		}
	}

	/**
	 * 이전/다음 페이지 이동. 적립 전이면 적립 중단 확인 팝업을 띄운다.
	 */
	private void navigate(boolean isForward) {
		// After credit, moves pageIndex one step, loads baseUrl plus the new page path in the
		// WebView, recolours the arrows and hides the bar. Forward from the last page instead
		// opens nextPageUrl in an external app, and back from page 0 does nothing. With three
		// pages, forward on index 2 opens the landing URL and leaves the index at 2. Before
		// credit, no page change happens.
		try {
			
			if (rewardCompleted) {
				if (isForward) {
					// The last valid index is size − 1, so with three pages forward moves only
					// from index 0 or 1.
					if (this.pageIndex < this.pageUrls.size() - 1) {
						this.pageIndex++;
					} else {
						openUrl(this.nextPageUrl, false);
						return;
					}
				} else {
					if (this.pageIndex > 0) {
						this.pageIndex--;
					} else {
						return;
					}
				}
				
				this.currentUrl = this.pageUrls.get(pageIndex);
				
				this.updateNavigationColors();
				
				this.openUrl(this.baseUrl + this.currentUrl, true);
				
				// The bar stays hidden on the new page until that page's script asks for it again.
				setBottomNavigationVisibility(false);
				
			} else {
				// Before credit, any forward move or any back move off page 0 pauses the timer and
				// opens the cancel/continue popup; back on page 0 does nothing.
				if (isForward || this.pageIndex != 0) {
					this.switchProgressPopupState(true);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * webView에서 다른 url을 열었을 때
	 */
	private void openUrl(final String url, final boolean isEmbedded) {
		// When isEmbedded is false, the URL goes to an external ACTION_VIEW activity with NEW_TASK
		// so the start works from any context. When it is true, loadUrl is posted onto the
		// WebView's thread. Failures, such as no app handling the URL, are printed and ignored.
		try{
			
			// 새로운 웹브라우저 열기
			if(!isEmbedded) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
				return;
			}
			
			if(this.webView != null) {
				this.webView.post(new Runnable() {
	
					@Override
					public void run() {
						// 현재 웹뷰에서 url 열기
						webView.loadUrl(url);
						
					}
					
				});
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 하단 네비게이션 색상 갱신
	 */
	private void updateNavigationColors() {
		// Recolours on the UI thread: the previous controls turn grey on page 0, where back does
		// nothing, and white otherwise. Next stays white because forward always acts, either
		// turning the page or opening the landing URL.
		if(this.bottomNavBar == null)
			return;
		
		this.bottomNavBar.post(new Runnable() {
			
			@Override
			public void run() {
				// 조건에 따른 색상 적용
			    if (pageIndex == 0) {
			    	prevText.setTextColor(Color.parseColor("#9CA6AF"));
			    	prevIcon.setColorFilter(Color.parseColor("#9CA6AF"), PorterDuff.Mode.MULTIPLY);
			    } else {
			    	prevText.setTextColor(Color.parseColor("#ffffff"));
			    	prevIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
			    }

			    // 다음 텍스트와 아이콘 색상 설정
			    nextText.setTextColor(Color.parseColor("#ffffff"));
			    nextIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
			   
			}
				
		});
	}
	
	/**
	 * Judges each gesture from its down and up points only; move events are ignored. A tap within
	 * touchSlopX on both axes arms openExternally. Before progress has started, each gesture's
	 * vertical distance is added to a running total, and once that total passes swipeLimit the
	 * timer starts if the page qualifies.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		private float lastX;
		private float lastY;

		// Never reset, so distance keeps adding up across every page viewed in this dialog.
		private float accumulatedDistance = 0;

		/**
		 * 누적거리
		 * 
		 * @param startY
		 * @param currentY
		 */
		private boolean accumulateDistance(float startY, float currentY) {

			// The vertical distance from down to up is added each time; with swipeLimit 1000,
			// three 400-pixel swipes give 400, 800 and then 1200, and the third starts the timer.
			float distance = Math.abs(startY - currentY);

			accumulatedDistance += distance;

			if (accumulatedDistance > swipeLimit) return true;

			return false;

		}

		/**
		 * 탭여부
		 * 
		 * @param prevX
		 * @param currentX
		 * @param prevY
		 * @param currentY
		 */
		private boolean isTap(float prevX, float currentX, float prevY, float currentY) {

			float distanceX = Math.abs(prevX - currentX);

			float distanceY = Math.abs(prevY - currentY);

			// The test is strictly greater than, so a movement of exactly 200 pixels on an axis
			// still counts as a tap.
			if (distanceX > touchSlopX || distanceY > touchSlopX) return false;

			return true;

		}

		// Always returns false, so the WebView still scrolls and receives clicks after this
		// listener has looked at the event.
		@Override
		public boolean onTouch(View v, MotionEvent e) {

			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = e.getX();
					lastY = e.getY();
					break;
				case MotionEvent.ACTION_UP:
					final float currentX = e.getX();

					final float currentY = e.getY();

					boolean isTap = isTap(lastX, currentX, lastY, currentY);

					if (isTap) {openExternally = true;}

					// Short-circuit evaluation means distance stops being added once progress has
					// started.
					if (!progressStarted && accumulateDistance(lastY, currentY)) {

						boolean shouldStartProgress = false;
						
						// A webtoon starts the timer only after startWebtoon; other pages start it
						// whenever the reward is still uncredited.
						if(isWebtoonMode) {
							
							shouldStartProgress = webtoonStarted;
						
						} else	{
							
							shouldStartProgress = !rewardCompleted;
							
						}

						if (shouldStartProgress) {

							progressStarted = true;
							startProgress();

						}
					}

					break;


				default :
					break;
			}

			return false;
		}
	};

	/**
	 * Both overloads funnel into handleUrl: the WebResourceRequest form is called on newer
	 * platform versions and the String form on older ones. Either returns false if handling
	 * throws.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

			try	{
				String url = request.getUrl().toString();
			   		   	
				AdLog.log(context, logTag, "shouldOverrideUrlLoading : " + url, 3);

				return handleUrl(view, url);
			
			} catch(Exception ex) {
				
				ex.printStackTrace();
				
				return false;
			} 

		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			try	{
			   		   	
				AdLog.log(context, logTag, "shouldOverrideUrlLoading : " + url, 3);

				return handleUrl(view, url);
			
			} catch(Exception ex) {
				
				ex.printStackTrace();
				
				return false;
			} 

		}
		
		
		private boolean handleUrl(WebView view, String url)	{

			AdLog.log(context, logTag, "urlLoading : " + url, 3);

			// 광고 탭 직후의 링크는 외부 브라우저로 연다.
			if (openExternally && url != null) {
				
				if(url.contains("http://") || url.contains("https://") || url.startsWith("market://")) {
				
					// 플래그 해제.
					openExternally = false;
					
					Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					
					return true;
					
				}

			}
			
			// Other links, including every link when no tap armed the flag, load inside this
			// WebView.
			view.loadUrl(url);
			return false;
			
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);

			AdLog.log(context, logTag, "onPageFinished : " + url, 3);

			// Finishing a page disarms the flag, so a tap counts only for links that start before
			// the next page finishes loading.
			if (openExternally)	{

				// 플래그 해제.
				openExternally = false;

			}
		}

	};

	/**
	 * Closes the dialog and removes any queued tick, so no credit or listener call fires after the
	 * dialog is gone; progressRunning is left unchanged.
	 */
	@Override
	public void dismiss() {
		
		super.dismiss();
		
		AdLog.log(context, this.logTag, "APNewsWebViewDialog dismiss", 3);

		try {

			if (progressHandler != null) {

				progressHandler.removeCallbacks(progressTicker);

			}

		} catch (Exception ex) {}
		
	}
	
}
