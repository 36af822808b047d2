/*
 * Builds and runs a full-window customer-support inquiry dialog: it fetches the kinds of inquiry
 * from a server, lets the user pick one, shows the matching form, checks the fields and posts the
 * inquiry. onCreate runs initStyles, buildLayout and requestCampaigns in that order. The layout
 * reads the drawables and lists that initStyles creates, and the request needs the device info and
 * network controller set up there. Both requests report back through onNetResponseListener, which
 * either fills the parallel inquiries and inquiryTitles lists or shows the send result. Picking an
 * inquiry calls applyViewState to show or hide form rows, and submitInquiry reads the chosen
 * campaign's type code to decide which fields are required. Pickers and confirmations are separate
 * dialogs held in popupDialog, confirmDialog and historyDialog.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.layout.ApOfferWallLayout;
import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is also the network listener for its own requests, so each response comes back to the
 * instance that asked for it and can update its views directly.
 */
public class CustomerServiceDialog extends Dialog implements ApNetworkController.NetResponseListener  {
	private LinearLayout loadingLayout;
	private LinearLayout rootLayout;
	private LinearLayout contentLayout;

	/**
	 * Campaigns from the last list response, kept at the same indices as inquiryTitles;
	 * inquiryTitles has one extra entry at the end, the default title, with no campaign behind it.
	 */
	private ArrayList<CsCampaign> inquiries;
	/**
	 * The three fixed topic labels shown in optionList; selectedTopic is an index into this list.
	 */
	private ArrayList<String> topicTitles;
	/**
	 * Labels for the inquiry picker. It starts with only the default title, and campaign titles
	 * are inserted in front, so the default entry stays last and position size-1 means no
	 * campaign.
	 */
	private ArrayList<String> inquiryTitles;
	/**
	 * Email domain choices; the last entry is the direct-input option that lets the user type in
	 * domainInput.
	 */
	private ArrayList<String> domainOptions;

	private TextView sendButton;
	private ListView optionList;
	private LinearLayout agreeRow;


	private FrameLayout categoryRow;
	private LinearLayout emailRow;
	private FrameLayout nameRow;
	private FrameLayout phoneRow;

	private EditText nameInput;
	private EditText phoneInput;
	private EditText messageInput;


	private EditText emailIdInput;
	private FrameLayout emailContainer;
	private FrameLayout domainContainer;
	private EditText domainInput;

	/**
	 * Index of the chosen inquiry in inquiryTitles, or -1 before the user picks one; submitInquiry
	 * will not send while it is -1.
	 */
	private int selectedInquiry = -1;
	/**
	 * Index of the checked topic row; the values 0, 1 and 2 choose the matching topic message in
	 * updateTopicHint.
	 */
	private int selectedTopic = 0;

	private ImageView divider;
	private TextView descriptionText;
	private TextView noticeText, privacyText;
	private TextView categoryText;
	/**
	 * One slot for whichever confirmation dialog is showing (send result, topic warning or link
	 * notice); each new dialog replaces the reference, so the code dismisses through it before
	 * reassigning.
	 */
	private DialogFactory.CampaignDialog confirmDialog;
	/**
	 * Used by both the inquiry picker and the domain picker; opening either one first dismisses
	 * the one that is showing.
	 */
	private DialogFactory.ListDialog popupDialog;
	private CheckBoxView agreeCheckBox;

	private GradientDrawable roundedBackground;
	private StateListDrawable inputBackground;
	private StateListDrawable sendBackground;
	private ColorStateList sendTextColor;

	/**
	 * Strings for every label. initStyles replaces it with LocalizedText.getInstance(), so all
	 * views built after that read the singleton's strings, not the instance passed to the
	 * constructor.
	 */
	private LocalizedText config;
	private TopicAdapter topicAdapter;
	private int selectedDomain = 0;
	/**
	 * Kept so onStop can close the history dialog when this dialog stops.
	 */
	private HelpDialog historyDialog;

	/**
	 * View states for applyViewState. STATE_TOPIC (1) and STATE_DETAIL (2) are also compared
	 * directly with a campaign's CSTypeCode in showInquirySelector and submitInquiry, so their
	 * values must equal the server's type codes.
	 */
	private final int STATE_NONE = 0;
	private final int STATE_TOPIC = 1;
	private final int STATE_DETAIL = 2;
	private final int STATE_CONFIRM = 3;
	private final int STATE_CLOSED = 4;
	private final int STATE_LIST = 5;
	/**
	 * Supplies the app key, advertising id and user number sent with the campaign request.
	 */
	private AdRequestParams deviceInfo;
	private ApNetworkController requester;


	/**
	 * Host offer-wall view passed to the constructor. The constructor sets offerWallLayout to
	 * null, so with that constructor the host decides both the feed title and the exit action.
	 */
	private OfferWallLayout offerWallHost;
	private ApOfferWallLayout offerWallLayout;
	/**
	 * The history button can force this to true when the theme is the translucent fullscreen one,
	 * and it then stays true for later history dialogs.
	 */
	private boolean fullScreen;
	private boolean compact;
	/**
	 * When true, the campaign request and the history dialog use customUsn instead of the device's
	 * user number; the constructor sets it to false.
	 */
	private boolean useCustomUsn;
	private String customUsn = "";
	private int theme;
	private Context context;
	/**
	 * FAQ page that the FAQ link under the guide text opens in a browser.
	 */
	private String faqUrl = "https://store.example/mobilepoc/web/customer/faqList.omp?category=MW000406 ";



	/**
	 * Handles both request types. Type 7 (NEWCS_REQ_TYPE) carries the campaign list and type 8
	 * (CSINSERT_REQ_TYPE) carries the result of a submitted inquiry. The spinner is hidden first
	 * for either type. Any exception is printed, not thrown, so a bad response cannot crash the
	 * dialog.
	 */
	@Override
	public void onNetResponseListener(int _reqType, ApiResponse _response) {
		try {
			hideLoading();
			JSONArray csCampaigns;
			String authValue;
			String csSourceValue;
			String titleValue = "";
			// Campaign list response.
			if (_reqType == 7) {
				if (_response != null && _response.getBody().length() > 0) {
					try {
						JSONObject json = new JSONObject(_response.getBody());
					
						if (json.has("CSCampaigns")) {
							csCampaigns = json.getJSONArray("CSCampaigns");
							// The previous campaigns are dropped so a repeated response does not
							// add them twice.
							if (inquiries != null) {
								inquiries.clear();
							}
							// inquiryTitles is cleared only when it holds more than the single
							// default entry. On the first response it holds just that entry, which
							// is kept and stays last after the insertions below.
							if (inquiryTitles != null && inquiryTitles.size() > 1) {
								inquiryTitles.clear();
							}
							for (int i = 0; i < csCampaigns.length(); i++) {
								JSONObject csCampaign = csCampaigns.getJSONObject(i);
								authValue = csCampaign.getString("Auth");
								csSourceValue = csCampaign.getString("CSSource");
								titleValue = csCampaign.getString("Title");

								// On a feed-style offer wall (type 2), the campaign's FeedTitle is
								// used instead of Title when that field is present and not JSON
								// null; offerWallLayout is checked before the host.
								if (offerWallLayout != null && offerWallLayout.getOfferwallType() == 2
										&& csCampaign.has("FeedTitle") && !csCampaign.isNull("FeedTitle")) {
									titleValue = csCampaign.getString("FeedTitle");
								} else if (offerWallHost != null && offerWallHost.getOfferwallType() == 2
										&& csCampaign.has("FeedTitle") && !csCampaign.isNull("FeedTitle")) {
									titleValue = csCampaign.getString("FeedTitle");
								}

								// The type code sets what a pick does later: 1 shows the short
								// form, 2 the full form, 3 and 4 the link notice.
								int csTypeCode = csCampaign.getInt("CSTypeCode");
						
								CsCampaign campaign = new CsCampaign();
								campaign.setAuth(authValue);
								campaign.setSource(csSourceValue);
								campaign.setTitle(titleValue);
								campaign.setTypeCode(csTypeCode);
								// Both lists get the new item at index 0 in the same step, so
								// titles and campaigns share indices and the server's order is
								// reversed. For example, campaigns A then B give inquiries [B, A]
								// and inquiryTitles [B, A, default].
								inquiries.add(0, campaign);
								inquiryTitles.add(0, titleValue);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (_reqType == 8) {
				hideLoading(); 
				if (_response != null && _response.getBody().length() > 0) {
					try {
						JSONObject json = new JSONObject(_response.getBody());
						// getBoolean throws when Result is missing; that exception is swallowed
						// below and the failure message is shown.
						boolean resultFlag = json.getBoolean("Result");
						// On success, a completion dialog that cannot be cancelled is shown, and
						// its button closes both it and this dialog. The return skips the failure
						// message below.
						if (resultFlag) {
							confirmDialog = new DialogFactory.CampaignDialog(context, theme, config.sendCompleteTitle, config.sendCompleteMessage, WindowManager.LayoutParams.MATCH_PARENT,
									config.confirmButtonText, new View.OnClickListener() {

								@Override
								public void onClick(View _v) {
									if (confirmDialog != null) {
										confirmDialog.dismiss();
									}
									dismiss();
								}

							}, compact, true);
							confirmDialog.setCancelable(false);
							confirmDialog.show();
							return;
						}
					} catch (Exception ignored) {
					}
				}
				// Reached on a null or empty response, a false Result or any parse error.
				MessageDialog messageDialog = new MessageDialog(context);
				messageDialog.show(config.sendFailedMessage, 1, Gravity.CENTER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes an open history dialog when this dialog stops, so the history dialog does not stay on
	 * screen after it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (historyDialog != null && historyDialog.isShowing()) {
			historyDialog.dismiss();
			historyDialog = null;
		}
	}

	/**
	 * Only stores the arguments. Views and lists are built in onCreate, so fields such as
	 * loadingLayout are still null until it runs.
	 */
	public CustomerServiceDialog (Context context, int theme, boolean apMediaDetailCompat, LocalizedText config, boolean fullScreen, OfferWallLayout parent) {
        super(context, theme);

		this.context = context;
		this.theme = theme;
		this.compact = apMediaDetailCompat;
		this.config = config;
		this.fullScreen = fullScreen;

		this.useCustomUsn = false;
		this.offerWallLayout = null;
		this.offerWallHost = parent;
	}

	@Override
	public void onAttachedToWindow(){
		// Reads a stored flag each time the dialog is attached; when the flag is set, the window
		// may show over the lock screen.
		if(PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false)){
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);

	 	// DIALOG_BG_OPACITY is a percentage; a value of 60 gives a dim amount of 0.6.
	 	float dimAmount = StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY")/100f;

	 	//다이얼로그 뒷투명 검정 투명도
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// A new LayoutParams replaces the window's attributes as a whole, leaving the dim flag and
		// dim amount as the only settings made here.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = dimAmount; // 투명도
		getWindow().setAttributes(lp);

		// Drawing the system bar background lets the dialog paint the status bar white; the
		// light-status-bar flag makes the status icons dark so they stay visible on white.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
		getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		// The order matters. buildLayout uses the drawables and lists made by initStyles, and
		// requestCampaigns needs deviceInfo and requester from initStyles plus loadingLayout from
		// buildLayout.
		initStyles();
		buildLayout();
		requestCampaigns();

	}

	/**
	 * Prepares everything the layout and the requests read: window flags, drawables for the
	 * message box and send button, the send text colors, the network objects, and the three option
	 * lists with their selection indices reset.
	 */
	private void initStyles() {

		int allLayoutCornerRound = StyleConfig.getInstance().getInt("CS_DIALOG_ALL_LAYOUT_CORNER_ROUND_DP");
		config = LocalizedText.getInstance();
		if (fullScreen) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Light rounded panel behind the guide text and the FAQ link.
		roundedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {-526344, -526344});
		roundedBackground.setShape(GradientDrawable.RECTANGLE);
		roundedBackground.setCornerRadius(DisplayUtil.dpToPxFloat(context, 10.0f));
		roundedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// The normal and focused message-box drawables differ only in stroke color.
		GradientDrawable mesinBgLayout = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {StyleConfig.getInstance().getInt("CS_DIALOG_MESSAGE_LAYOUT_BG_COLOR"), StyleConfig.getInstance().getInt("CS_DIALOG_MESSAGE_LAYOUT_BG_COLOR")});
		mesinBgLayout.setShape(GradientDrawable.RECTANGLE);
		mesinBgLayout.setCornerRadius(DisplayUtil.dpToPx(context, allLayoutCornerRound));
		mesinBgLayout.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mesinBgLayout.setStroke(DisplayUtil.dpToPx(context, 1), StyleConfig.getInstance().getInt("CS_DIALOG_MESSAGE_LAYOUT_STROKE_COLOR"));

		GradientDrawable mesinFocusBgLayout = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {StyleConfig.getInstance().getInt("CS_DIALOG_MESSAGE_LAYOUT_BG_COLOR"), StyleConfig.getInstance().getInt("CS_DIALOG_MESSAGE_LAYOUT_BG_COLOR")});
		mesinFocusBgLayout.setShape(GradientDrawable.RECTANGLE);
		mesinFocusBgLayout.setCornerRadius(DisplayUtil.dpToPx(context, allLayoutCornerRound));
		mesinFocusBgLayout.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mesinFocusBgLayout.setStroke(DisplayUtil.dpToPx(context, 1), -13817478);

		// A StateListDrawable uses the first entry that matches, so pressed wins over focused and
		// the wildcard entry is the fallback.
		inputBackground = new StateListDrawable();
		inputBackground.addState(new int[]{android.R.attr.state_pressed}, mesinBgLayout);
		inputBackground.addState(new int[]{android.R.attr.state_focused}, mesinFocusBgLayout);
		inputBackground.addState(StateSet.WILD_CARD, mesinBgLayout);

		int background_Color = StyleConfig.getInstance().getInt("COMMON_DIALOG_POSITIVE_BTN_BG_COLOR");
		GradientDrawable sendButtonNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {background_Color, background_Color});
		sendButtonNormal.setShape(GradientDrawable.RECTANGLE);
		sendButtonNormal.setCornerRadius(DisplayUtil.dpToPxFloat(context, 22.5f));
		sendButtonNormal.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		GradientDrawable sendButtonHover = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {background_Color, background_Color});
		sendButtonHover.setShape(GradientDrawable.RECTANGLE);
		// Alpha 204 of 255 draws the pressed button at about 80% opacity.
		sendButtonHover.setAlpha(204);
		sendButtonHover.setCornerRadius(DisplayUtil.dpToPxFloat(context, 22.5f));
		sendButtonHover.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		GradientDrawable sendButtonDisable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {-14211752, -14211752});
		// Alpha 127 of 255 draws the disabled button at about half opacity.
		sendButtonDisable.setAlpha(127);
		sendButtonDisable.setShape(GradientDrawable.RECTANGLE);
		sendButtonDisable.setCornerRadius(DisplayUtil.dpToPxFloat(context, 22.5f));
		sendButtonDisable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// Pressed is checked before not-enabled. A disabled button does not get pressed, so a
		// disabled button shows the dimmed shape.
		sendBackground = new StateListDrawable();
		sendBackground.addState(new int[]{android.R.attr.state_pressed}, sendButtonHover);
		sendBackground.addState(new int[]{-android.R.attr.state_enabled}, sendButtonDisable);
		sendBackground.addState(StateSet.WILD_CARD, sendButtonNormal);
		// Same state order as sendBackground. The empty state set matches any state and must come
		// last; disabled text is half-transparent white.
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{-android.R.attr.state_enabled},
				new int[]{}
		};
		int[] colors = new int[]{
				Color.parseColor("#ffffff"), 
				Color.parseColor("#80ffffff"), 
				Color.parseColor("#ffffff")
        };
		sendTextColor = new ColorStateList(states, colors);
		deviceInfo = AdPopcornManager.getInstance(context).getAdRequestParams();
		requester = new ApNetworkController(context);
		// Reset here as well as at declaration, so onCreate starts with no inquiry, the first
		// topic and the first domain.
		selectedInquiry = -1;
		selectedTopic = 0;
		selectedDomain = 0;
		inquiries = new ArrayList<CsCampaign>();
		inquiryTitles = new ArrayList<String>();
		// The default title is the only entry the picker shows until the campaign list arrives.
		inquiryTitles.add(config.defaultInquiryTitle);
		topicTitles = new ArrayList<String>();
		topicTitles.add(config.topicTitle1);
		topicTitles.add(config.topicTitle2);
		topicTitles.add(config.topicTitle3);
		domainOptions = new ArrayList<String>();
		domainOptions.add(config.emailDomain1);
		domainOptions.add(config.emailDomain2);
		domainOptions.add(config.emailDomain3);
		// Direct input must stay last, because showDomainSelector checks the last index to enable
		// typing.
		domainOptions.add(config.emailDomainDirectInput);
	}

	/**
	 * The root holds the top bar above the scrollable content. The content starts in STATE_NONE,
	 * so only the intro, the FAQ link and the inquiry picker show until an inquiry is chosen.
	 */
	private void buildLayout() {
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(createTopBar());
		rootLayout.addView(createContentView());
		setContentView(rootLayout);
		applyViewState(STATE_NONE);
	}

	/**
	 * Stacks the scrollable form and a full-size loading overlay in one FrameLayout; the overlay
	 * is added last so it draws over the form while visible. The form rows sit in contentLayout,
	 * and applyViewState shows or hides them for each inquiry type.
	 */
	private FrameLayout createContentView() {
		FrameLayout container = new FrameLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// fillViewport stretches short content to the full height so the white background reaches
		// the bottom.
		scrollView.setFillViewport(true);
		LinearLayout innerContainer = new LinearLayout(context);
		innerContainer.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		innerContainer.setOrientation(LinearLayout.VERTICAL);
		innerContainer.setBackgroundColor(Color.WHITE);
		// A focusable container placed before the EditTexts can take the initial focus, so no
		// input field is focused as soon as the dialog opens.
		innerContainer.setFocusable(true);
		innerContainer.setFocusableInTouchMode(true);
		int lrPadding = StyleConfig.getInstance().getInt("CS_DIALOG_LR_PADDING");
		int topPadding = StyleConfig.getInstance().getInt("CS_DIALOG_TOP_PADDING");
		innerContainer.setPadding(DisplayUtil.dpToPx(context, lrPadding), DisplayUtil.dpToPx(context, topPadding),
				DisplayUtil.dpToPx(context, lrPadding), 0);

		TextView titleLabel = new TextView(context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = DisplayUtil.dpToPx(context, 10);
		titleParams.bottomMargin = DisplayUtil.dpToPx(context, 10);

		titleLabel.setLayoutParams(titleParams);
		titleLabel.setGravity(Gravity.LEFT);
		titleLabel.setIncludeFontPadding(false);
		String title = config.csTitle;
		TextStyler.applyStyle(titleLabel, title, 15, Color.parseColor("#000000"), null, 0, 1, TextUtils.TruncateAt.END, false);
		innerContainer.addView(titleLabel);

		LinearLayout layoutCs = new LinearLayout(context);
		LinearLayout.LayoutParams layoutCsParams = new LinearLayout.LayoutParams(-1, -2);
		layoutCsParams.bottomMargin = DisplayUtil.dpToPx(context, 10);
		layoutCs.setLayoutParams(layoutCsParams);
		layoutCs.setOrientation(LinearLayout.VERTICAL);
		layoutCs.setBackgroundDrawable(roundedBackground);
		layoutCs.setPadding(
			DisplayUtil.dpToPx(context, lrPadding),
			DisplayUtil.dpToPx(context,topPadding),
			DisplayUtil.dpToPx(context,lrPadding),
			0);
		innerContainer.addView(layoutCs);

		TextView guideText = new TextView(context);
		LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
				-1,
				DisplayUtil.dpToPx(context, 180));
		noticeParams.topMargin=DisplayUtil.dpToPx(context,20);
		
		guideText.setLayoutParams(noticeParams);
		guideText.setGravity(Gravity.LEFT);

		// The four guide lines are joined with newlines inside a fixed 180dp box.
		String message = config.csGuideLine1 + "\n" + config.csGuideLine2 + "\n" + config.csGuideLine3 + "\n" + config.csGuideLine4;

		TextStyler.applyStyle(guideText, message, 12, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
		guideText.setLineSpacing(DisplayUtil.dpToPx(context, 10), 1f);
		layoutCs.addView(guideText);
		new Handler().post(new Runnable() {

			@Override
			public void run() {
			}
		});
		TextView tvFaq = new TextView(context);
		LinearLayout.LayoutParams layoutTvFaq = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 40));
		layoutTvFaq.gravity = Gravity.CENTER_HORIZONTAL;
		layoutTvFaq.bottomMargin=DisplayUtil.dpToPx(context,6);

		tvFaq.setLayoutParams(layoutTvFaq);
		tvFaq.setGravity(Gravity.CENTER);
		String faqText = config.faqLinkText;
		TextStyler.applyStyle(tvFaq, faqText, 13, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);
		layoutCs.addView(tvFaq);

		// Opens faqUrl with ACTION_VIEW; if no app can handle it, the exception is caught and
		// printed.
		tvFaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(faqUrl));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Tapping anywhere on the row opens the inquiry picker.
		categoryRow = new FrameLayout(context);
		LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 43));
		categoryParams.bottomMargin=DisplayUtil.dpToPx(context,10);
		categoryRow.setLayoutParams(categoryParams);
		categoryRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInquirySelector();
			}
		});
		LinearLayout line = new LinearLayout(context);
		FrameLayout.LayoutParams bottomLineParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, 8));
		bottomLineParams.gravity = Gravity.BOTTOM;
		line.setLayoutParams(bottomLineParams);
		line.setGravity(Gravity.BOTTOM);
		line.setBackgroundResource(R.drawable.onestore_input_bg);
		categoryRow.addView(line);

		// Shows the hint in grey until a pick replaces it with the chosen title in black.
		categoryText = new TextView(context);
		FrameLayout.LayoutParams categoryTextParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 260), -1);
		categoryTextParams.leftMargin = DisplayUtil.dpToPx(context,15);
		categoryTextParams.rightMargin=DisplayUtil.dpToPx(context,45);
		categoryText.setLayoutParams(categoryTextParams);
		categoryText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        String inquiryCat = config.inquiryTypeHint;
		TextStyler.applyStyle(categoryText, inquiryCat, 15, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);
		categoryText.setPadding(0,0,0,0);
		categoryText.setSingleLine();
		categoryRow.addView(categoryText);

		ImageView ivArr = new ImageView(context);
		FrameLayout.LayoutParams ivParamArr = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 30), DisplayUtil.dpToPx(context, 30));
		ivParamArr.rightMargin=DisplayUtil.dpToPx(context,5);
		ivParamArr.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		ivArr.setLayoutParams(ivParamArr);
		ivArr.setImageResource(R.drawable.onestore_btn_dropdown_n);

		categoryRow.addView(ivArr);

		innerContainer.addView(categoryRow);

		contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				-1,
				-2);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		descriptionText = new TextView(context);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
				-1,
				-2);
		descParams.bottomMargin=DisplayUtil.dpToPx(context,40);
		descriptionText.setLayoutParams(descParams);
		descriptionText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		descriptionText.setLineSpacing(DisplayUtil.dpToPx(context,6), 1f);
		descriptionText.setIncludeFontPadding(false);
		String descText = config.csDescription;
		// compact mode removes the line breaks from the description so it flows as one paragraph.
		if (compact) {
			descText = descText.replaceAll("\n", "");
		}
		TextStyler.applyStyle(descriptionText, descText, 13, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);
		contentLayout.addView(descriptionText);

		nameRow = new FrameLayout(context);
		LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 43));
		nameRowParams.bottomMargin=DisplayUtil.dpToPx(context,12);
		nameRow.setLayoutParams(nameRowParams);
		LinearLayout nameBottomline = new LinearLayout(context);
		FrameLayout.LayoutParams nameBottomlineParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, 8));
		nameBottomlineParams.gravity = Gravity.BOTTOM;
		nameBottomline.setLayoutParams(nameBottomlineParams);
		nameBottomline.setGravity(Gravity.BOTTOM);
		nameBottomline.setBackgroundResource(R.drawable.onestore_input_bg);
		nameRow.addView(nameBottomline);
		nameInput = new EditText(context);
		FrameLayout.LayoutParams nameInputParams = new FrameLayout.LayoutParams(-1, -1);
		nameInputParams.leftMargin=DisplayUtil.dpToPx(context,15);
		nameInput.setLayoutParams(nameInputParams);
		nameInput.setGravity(Gravity.CENTER_VERTICAL);
		TextStyler.applyStyle(nameInput, "", 15, Color.parseColor("#000000"), null, 0, 1, TextUtils.TruncateAt.END, false);
		nameInput.setHint(config.nameHint + config.requiredHintSuffix);
		nameInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		nameInput.setPadding(0,0,0,0);
		nameInput.setBackgroundColor(Color.parseColor("#00000000"));
		nameRow.addView(nameInput);
		contentLayout.addView(nameRow);

		phoneRow = new FrameLayout(context);
		LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 43));
		phoneRowParams.bottomMargin=DisplayUtil.dpToPx(context,12);
		phoneRow.setLayoutParams(phoneRowParams);
		LinearLayout phoneBottomline = new LinearLayout(context);
		FrameLayout.LayoutParams phoneBottomlineParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, 8));
		phoneBottomlineParams.gravity = Gravity.BOTTOM;
		phoneBottomline.setLayoutParams(phoneBottomlineParams);
		phoneBottomline.setGravity(Gravity.BOTTOM);
		phoneBottomline.setBackgroundResource(R.drawable.onestore_input_bg);
		phoneRow.addView(phoneBottomline);
		phoneInput = new EditText(context);
		FrameLayout.LayoutParams phoneInputParams = new FrameLayout.LayoutParams(-1, -1);
		phoneInputParams.leftMargin=DisplayUtil.dpToPx(context,15);
		phoneInput.setLayoutParams(phoneInputParams);
		phoneInput.setGravity(Gravity.CENTER_VERTICAL);
		TextStyler.applyStyle(phoneInput, "", 15, Color.parseColor("#000000"), null, 0, 1, TextUtils.TruncateAt.END, false);
		phoneInput.setHint(config.phoneHint + config.requiredHintSuffix);
		phoneInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		phoneInput.setPadding(0,0,0,0);
		phoneInput.setBackgroundColor(Color.parseColor("#00000000")); 
		// Number-only keyboard; submitInquiry also requires at least 10 characters.
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneRow.addView(phoneInput);
		contentLayout.addView(phoneRow);
		// The email row holds the id field, which takes the leftover width (weight 1), then a 22dp
		// "@" label, then a 150dp domain picker.
		emailRow = new LinearLayout(context);
		LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, 43));
		emailParams.bottomMargin=DisplayUtil.dpToPx(context,12);

		emailRow.setLayoutParams(emailParams);
		emailRow.setOrientation(LinearLayout.HORIZONTAL);
		emailContainer = new FrameLayout(context);
		LinearLayout.LayoutParams emailContainerParams = new LinearLayout.LayoutParams(0, -1, 1f);
		emailContainer.setLayoutParams(emailContainerParams);
		LinearLayout emailBottomline = new LinearLayout(context);
		FrameLayout.LayoutParams emailBlineParams = new FrameLayout.LayoutParams(
				-1,
				DisplayUtil.dpToPx(context, 8));
		emailBlineParams.gravity = Gravity.BOTTOM;
		emailBottomline.setLayoutParams(phoneBottomlineParams);
		emailBottomline.setGravity(Gravity.BOTTOM);
		emailBottomline.setBackgroundResource(R.drawable.onestore_input_bg);
		emailContainer.addView(emailBottomline);
		emailIdInput = new EditText(context);
		LinearLayout.LayoutParams emailIdInputParams = new LinearLayout.LayoutParams(-1, -1);
		emailIdInput.setLayoutParams(emailIdInputParams);
		emailIdInput.setGravity(Gravity.CENTER_VERTICAL);
		TextStyler.applyStyle(emailIdInput, "", 15, Color.parseColor("#000000"), null, 0, 1, TextUtils.TruncateAt.END, false);
		emailIdInput.setHint(config.emailIdHint + config.requiredHintSuffix);
		emailIdInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		emailIdInput.setBackgroundColor(Color.parseColor("#00000000"));
		emailIdInput.setPadding(DisplayUtil.dpToPx(context,15),0,0,0);
		emailContainer.addView(emailIdInput);
		emailRow.addView(emailContainer);
		TextView atText = new TextView(context);
		atText.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 22), -1));
		atText.setGravity(Gravity.CENTER);
		TextStyler.applyStyle(atText, "@", 13, Color.parseColor("#181818"), null, 0, 0, TextUtils.TruncateAt.END, false);
		emailRow.addView(atText);
		domainContainer = new FrameLayout(context);
		LinearLayout.LayoutParams domainParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,150), -1);
		domainContainer.setLayoutParams(domainParams);
		// Both the container and the inner wrapper open the domain picker, so a tap anywhere on
		// the domain area opens it.
		domainContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDomainSelector();
			}
		});
		LinearLayout domainLine = new LinearLayout(context);
		FrameLayout.LayoutParams domainLineParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, 8));
		domainLineParams.gravity = Gravity.BOTTOM;
		domainLine.setLayoutParams(domainLineParams);
		domainLine.setGravity(Gravity.BOTTOM);
		domainLine.setBackgroundResource(R.drawable.onestore_input_bg);
		domainContainer.addView(domainLine);
		LinearLayout domainWrapper = new LinearLayout(context);
		FrameLayout.LayoutParams domainWrapParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		domainWrapper.setGravity(Gravity.CENTER_VERTICAL);
		domainWrapper.setLayoutParams(domainWrapParams);
		domainWrapper.setOrientation(LinearLayout.HORIZONTAL);
		domainWrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDomainSelector();
			}
		});
		domainContainer.addView(domainWrapper);
		domainInput = new EditText(context);
		LinearLayout.LayoutParams domainInputParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 90), -1);
		domainInputParams.rightMargin=DisplayUtil.dpToPx(context,10);
		domainInput.setLayoutParams(domainInputParams);
		domainInput.setGravity(Gravity.CENTER_VERTICAL);
		// Starts with the first domain and disabled, to match selectedDomain 0; only the
		// direct-input choice enables typing.
		TextStyler.applyStyle(domainInput, config.emailDomain1, 15, Color.parseColor("#000000"), null, 0, 1, TextUtils.TruncateAt.END, false);
		domainInput.setHint(config.emailDomainDirectInput);
		domainInput.setBackgroundColor(Color.parseColor("#00000000"));
		domainInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		domainInput.setPadding(DisplayUtil.dpToPx(context,15), 0, 0, 0);
		domainWrapper.addView(domainInput);
		domainInput.setEnabled(false);
		ImageView ivArr1 = new ImageView(context);
		LinearLayout.LayoutParams ivParamArr1 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 30), DisplayUtil.dpToPx(context, 30));
		ivParamArr1.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		ivParamArr1.rightMargin = DisplayUtil.dpToPx(context, 5);
		ivArr1.setLayoutParams(ivParamArr1);
		ivArr1.setImageResource(R.drawable.onestore_btn_dropdown_n);
		domainWrapper.addView(ivArr1);
		emailRow.addView(domainContainer);
		contentLayout.addView(emailRow);

		// Topic choices shown for the default entry. Tapping a row records selectedTopic, redraws
		// the check marks and rewrites the message text.
		optionList = new ListView(context);
		LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(-1, -2);
		optionParams.bottomMargin=DisplayUtil.dpToPx(context,24);
		optionList.setLayoutParams(optionParams);
		topicAdapter = new TopicAdapter(context, topicTitles);
		optionList.setAdapter(topicAdapter);
		optionList.setDivider(new ColorDrawable(0));
		optionList.setDividerHeight(DisplayUtil.dpToPx(context, 4));
		optionList.setSelector(new ColorDrawable(0));
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				selectedTopic = position;
				if (topicAdapter != null) {
					// Invalidating makes every row go through getView again, so each check icon
					// reflects the new selectedTopic.
					topicAdapter.notifyDataSetInvalidated();
				}
				updateTopicHint();
			}
		});
		contentLayout.addView(optionList);
		divider = new ImageView(context);
		// The divider is the screen width minus 40dp instead of matching the parent's width.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(context, 40),
				DisplayUtil.dpToPx(context, 1));
		dividerParams.gravity = Gravity.CENTER;
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(Color.parseColor("#f7f7f8"));
		contentLayout.addView(divider);

		messageInput = new EditText(context);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, 143));
		if (compact) {
			messageParams.bottomMargin=DisplayUtil.dpToPx(context,20);

		}
		messageInput.setLayoutParams(messageParams);
		messageInput.setGravity(Gravity.LEFT);
		TextStyler.applyStyle(messageInput, "", 15, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
		messageInput.setHint(config.messageHint + config.requiredHintSuffix);
		messageInput.setHintTextColor(Color.parseColor("#8c8c8c"));
		// inputBackground changes the border color when the field has focus.
		messageInput.setBackgroundDrawable(inputBackground);
		messageInput.setLineSpacing(DisplayUtil.dpToPx(context,6), 1.0f);
		messageInput.setPadding(0, DisplayUtil.dpToPx(context, 24), 0, DisplayUtil.dpToPx(context, 20));
		contentLayout.addView(messageInput);

		noticeText = new TextView(context);
		LinearLayout.LayoutParams noticeTextParams = new LinearLayout.LayoutParams(-2, -2);
		noticeTextParams.topMargin=DisplayUtil.dpToPx(context,10);
		noticeTextParams.bottomMargin=DisplayUtil.dpToPx(context,13);

		noticeText.setIncludeFontPadding(false);
		noticeText.setLayoutParams(noticeTextParams);
		noticeText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		noticeText.setLineSpacing(DisplayUtil.dpToPx(context,6), 1.0f);
        String notice = config.inquiryNotice;
		TextStyler.applyStyle(noticeText, notice, 13, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);
		contentLayout.addView(noticeText);

		privacyText = new TextView(context);
		LinearLayout.LayoutParams privacyParams = new LinearLayout.LayoutParams(-2, -2);
		privacyParams.bottomMargin=DisplayUtil.dpToPx(context,12);

		privacyText.setIncludeFontPadding(false);
		privacyText.setLayoutParams(noticeTextParams);
		privacyText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		privacyText.setLineSpacing(DisplayUtil.dpToPx(context,6), 1.0f);
		String privacy = config.privacyNotice;
		TextStyler.applyStyle(privacyText, privacy, 13, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);
		contentLayout.addView(privacyText);

		agreeRow = new LinearLayout(context);
		LinearLayout.LayoutParams agreeRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		agreeRowParams.bottomMargin=DisplayUtil.dpToPx(context,30);
		agreeRow.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		agreeRow.setLayoutParams(agreeRowParams);
		agreeRow.setOrientation(LinearLayout.HORIZONTAL);

		agreeCheckBox = new CheckBoxView(context);
		LinearLayout.LayoutParams agreeCheckBoxParams = new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 30),
				DisplayUtil.dpToPx(context, 30));

		agreeCheckBox.setLayoutParams(agreeCheckBoxParams);
		agreeCheckBox.setSelected(false);
		// Flips its own selected state and copies it to the send button's enabled state, so the
		// button can be used only while the privacy box is checked.
		agreeCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (agreeCheckBox == null || sendButton == null) {
					return;
				}
				agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
				if (agreeCheckBox.isSelected()) {
					sendButton.setEnabled(true);
				} else {
					sendButton.setEnabled(false);
				}
			}
		});
		TextView agreeLabel = new TextView(context);
		LinearLayout.LayoutParams agreeLabelParams = new LinearLayout.LayoutParams(0, -1, 1f);
		agreeLabelParams.leftMargin=DisplayUtil.dpToPx(context,12);
		agreeLabel.setLayoutParams(agreeLabelParams);
		agreeLabel.setGravity(Gravity.CENTER_VERTICAL);
        String agreeMsg = config.privacyAgreeLabel;
		TextStyler.applyStyle(agreeLabel, agreeMsg, 15, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
		agreeRow.addView(agreeCheckBox);
		agreeRow.addView(agreeLabel);
		contentLayout.addView(agreeRow);

		sendButton = new TextView(context);
		LinearLayout.LayoutParams sendButtonParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 140), DisplayUtil.dpToPx(context, 45));
		sendButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
		sendButtonParams.bottomMargin=DisplayUtil.dpToPx(context,20);
		sendButton.setLayoutParams(sendButtonParams);
		sendButton.setGravity(Gravity.CENTER);
		sendButton.setBackgroundDrawable(sendBackground);
		TextStyler.applyStyle(sendButton,
				config.sendButtonText,
				StyleConfig.getInstance().getInt("CS_DIALOG_SEND_BTN_TEXT_SIZE_DP"),
				Color.parseColor(StyleConfig.getInstance().getString("CS_DIALOG_SEND_BTN_TEXT_COLOR")),
				null,
				0,
				0,
				TextUtils.TruncateAt.END,
				false);
		// Sending is blocked for the default entry (the last index) and while the box is
		// unchecked, even if the button is enabled.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedInquiry == inquiryTitles.size() - 1) { 
					return;
				}
				if (agreeCheckBox == null || !agreeCheckBox.isSelected()) {
					return;
				}
				submitInquiry();
			}
		});

		// Starts disabled because the box starts unchecked.
		sendButton.setEnabled(false);
		sendButton.setTextColor(sendTextColor);
		contentLayout.addView(sendButton);
		innerContainer.addView(contentLayout);
		scrollView.addView(innerContainer);
		container.addView(scrollView);

		// Full-size overlay with a large spinner; showLoading and hideLoading only change its
		// visibility.
		loadingLayout = new LinearLayout(context);
		FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		loadingLayout.setLayoutParams(loadingParams);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		loadingLayout.setGravity(Gravity.CENTER);
		ProgressBar loadingSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		loadingSpinner.setLayoutParams(new ViewGroup.LayoutParams(
				DisplayUtil.dpToPx(context, 50),
				DisplayUtil.dpToPx(context, 50)));
		loadingLayout.addView(loadingSpinner);
		container.addView(loadingLayout);
		return container;
	}

	/**
	 * Puts the text for selectedTopic into the read-only message box. Topic 2 also opens a
	 * two-step dialog: cancel only closes it, while proceed opens a notice whose confirm clears
	 * the stored agreement flag, closes this dialog and leaves the offer wall.
	 */
	private void updateTopicHint() {
		if (selectedTopic == 0) {
			messageInput.setText(config.topicMessage1);
		} else if (selectedTopic == 1) {
			messageInput.setText(config.topicMessage2);
		} else if (selectedTopic == 2) {
			messageInput.setText(config.topicMessage3);
			// Any open confirmation is dismissed first, so at most one is on screen.
			if (confirmDialog != null && confirmDialog.isShowing()) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
			confirmDialog = new DialogFactory.CampaignDialog(context, theme, config.agreementDialogTitle,
					config.topicMessage3 + "\n\n" + config.agreementDialogNotice,
					WindowManager.LayoutParams.MATCH_PARENT,
					config.cancelButtonText, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (confirmDialog != null && confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
				}

			}, config.proceedButtonText, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (confirmDialog != null && confirmDialog.isShowing()) {
							confirmDialog.dismiss();
						}
						confirmDialog = new DialogFactory.CampaignDialog(context, theme, config.agreementDialogTitle, config.agreementWithdrawnMessage,
								WindowManager.LayoutParams.MATCH_PARENT,
								config.confirmButtonText, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Writing false for check_user_agreement records that the
										// user withdrew agreement.
										PreferenceStore.getInstance().putBoolean(context, "adpopcorn_parameter", "check_user_agreement", false);
										if (confirmDialog != null) {
											confirmDialog.dismiss();
										}
										dismiss();
										// offerWallLayout is used first; otherwise the host
										// handles the exit as a back press.
										if (offerWallLayout != null) {
											offerWallLayout.exitOfferwall();
										} else if (offerWallHost != null) {
											offerWallHost.handleBackPressed();
										}
									}

								}, compact, true);
						// The withdrawal notice cannot be cancelled, so the user has to press
						// confirm to leave.
						confirmDialog.setCancelable(false);
						confirmDialog.show();
					} catch (Exception e2) { 
					}
				}
			}, compact);
			confirmDialog.setCancelable(false);
			confirmDialog.show();
		}
	}

	/**
	 * Posts the app key, advertising id and user number with request type 7, to the staging
	 * endpoint in test mode and the production one otherwise. The reply arrives in
	 * onNetResponseListener, which hides the spinner shown here.
	 */
	private void requestCampaigns() {
		try {
			showLoading(false);
			JSONObject params = new JSONObject();
			params.put("app_key", deviceInfo.getAppKey());
			params.put("adid", deviceInfo.getAdid());
			// If a custom user number is enabled but empty, the advertising id is sent instead;
			// without a custom user number, the device's own user number is used.
			String usn = useCustomUsn ?
					(customUsn == null || customUsn.length() <= 0 ? deviceInfo.getAdid() : customUsn) :
					deviceInfo.getUsn();
			params.put("usn", usn);

			if(AdPopcornManager.isTestMode){
				requester.requestWithJsonObject(NEWCS_REQ_TYPE,"https://api-staging.example/ap/v1/sdk/media/cscampaign", params, this);
			}else{
				requester.requestWithJsonObject(NEWCS_REQ_TYPE,"https://api.example/ap/v1/sdk/media/cscampaign", params, this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the top bar with a history button, a title and a back button, placed according to the
	 * OFFERWALL_NAVIGATION_TOP_BAR_MODE flag.
	 */
	private RelativeLayout createTopBar() {
		boolean isCenterTitle = StyleConfig.getInstance().getBoolean("OFFERWALL_NAVIGATION_TOP_BAR_MODE");
		RelativeLayout topBar = new RelativeLayout(context);
		int topBarHeight = StyleConfig.getInstance().getInt("TOP_BAR_HEIGHT");
		topBar.setLayoutParams(new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, topBarHeight)));
		topBar.setBackgroundColor(StyleConfig.getInstance().getInt("TOP_BAR_BG_COLOR"));
	
		TextView historyButton = new TextView(context);
		RelativeLayout.LayoutParams historyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context,21));

		// When the flag is true, the history button sits at the right edge and the title is
		// left-aligned after a 58dp margin. When it is false, the button gets no placement rules
		// and the title is centered.
		if (isCenterTitle) {
			historyParams.addRule(RelativeLayout.CENTER_VERTICAL);
			historyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			historyParams.rightMargin=DisplayUtil.dpToPx(context,20);
		}
		historyButton.setLayoutParams(historyParams);
		historyButton.setGravity(Gravity.CENTER);

		String btnText = config.historyButtonText;
		int textSize = StyleConfig.getInstance().getInt("REWARD_HISTORY_BTN_TEXT_SIZE_DP");
		int textColor = StyleConfig.getInstance().getInt("REWARD_HISTORY_BTN_TEXT_COLOR");
		TextStyler.applyStyle(historyButton, btnText, textSize, textColor, null, 0, 1, TextUtils.TruncateAt.END, false);
		topBar.addView(historyButton);
		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The translucent fullscreen theme sets fullScreen, and the flag is then passed to
				// the history dialog.
				if (theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
					fullScreen = true;
				}
				HelpDialog dialog;
				// With a custom user number, that number is passed to the history dialog;
				// otherwise the offer-wall type is passed, or 0 when no offer wall is set.
				if (useCustomUsn) {
					dialog = new HelpDialog(context, theme, compact, config,
							fullScreen, customUsn);
				} else {
					int typeValue = 0;
					if (offerWallLayout != null) {
						typeValue = offerWallLayout.getOfferwallType();
					} else if (offerWallHost != null) {
						typeValue = offerWallHost.getOfferwallType();
					}
					dialog = new HelpDialog(context, theme, compact, config,
							fullScreen, typeValue);
				}
				// Stored so onStop can close it.
				historyDialog = dialog;
				dialog.show();
			}
		});
 
		TextView titleView = new TextView(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isCenterTitle) {
			titleParams.leftMargin=DisplayUtil.dpToPx(context,58);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleView.setLayoutParams(titleParams);
		int topBarTextColor = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_COLOR");
		int topBarTextSize = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_SIZE_DP");
		boolean topBarTextBold = StyleConfig.getInstance().getBoolean("TOP_BAR_TEXT_BOLD");
		String title = config.topBarTitle;
		TextStyler.applyStyle(titleView, title, topBarTextSize, topBarTextColor, null, 0, 1, TextUtils.TruncateAt.END, topBarTextBold);
		titleView.setGravity(Gravity.CENTER);
		topBar.addView(titleView);
		// 백버튼
		ImageView backButton = new ImageView(context);
		int backButtonResourceId = StyleConfig.getInstance().getInt("TOP_BAR_BACK_BTN_RESOURCE_ID");
		RelativeLayout.LayoutParams backButtonParams;

		// -100 means no custom back button resource is configured
		if (backButtonResourceId == -100) {
			backButtonParams = new RelativeLayout.LayoutParams( 
					DisplayUtil.dpToPx(context, 24),
					DisplayUtil.dpToPx(context, 24));
			BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_arrow_back.png", backButton, false);
		} else { 
			// With a custom back icon, its size comes from the style configuration and it is
			// stretched with FIT_XY to fit.
			APSize backButtonSize = StyleConfig.getInstance().getSize("TOP_BAR_BACK_BTN_RESOURCE_SIZE");
			backButtonParams = new RelativeLayout.LayoutParams(
					DisplayUtil.dpToPx(context, backButtonSize.getWidth()),
					DisplayUtil.dpToPx(context, backButtonSize.getHeight()));
			backButton.setScaleType(ImageView.ScaleType.FIT_XY);
			backButton.setImageResource(R.drawable.onestore_gnb_gnb_back);
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		backButtonParams.leftMargin=DisplayUtil.dpToPx(context,20);
		backButtonParams.rightMargin=DisplayUtil.dpToPx(context,8);
		backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(backButtonParams);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);
		topBar.addView(backButton);
		// A transparent strip 42dp wide and the full bar height at the left edge. It is added
		// after the back icon so it sits on top and receives taps, which gives the small icon a
		// larger touch area.
		LinearLayout backLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams closeExpandParams =
				new RelativeLayout.LayoutParams(
						DisplayUtil.dpToPx(context, 42),
						DisplayUtil.dpToPx(context, topBarHeight));
		closeExpandParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeExpandParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayout.setLayoutParams(closeExpandParams);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		topBar.addView(backLayout);

		return topBar;
	}

	/**
	 * Checks the form for the chosen campaign and posts it with request type 8. Each failed check
	 * shows one message and returns, so the user sees only the first problem.
	 */
	private void submitInquiry() {
		if (selectedInquiry == -1) {
			MessageDialog messageDialog = new MessageDialog(context);
			String status = config.selectInquiryMessage;
			messageDialog.show(status, 1, Gravity.CENTER);
			return;
		}
		try {
			// Type code 2 (compared through STATE_DETAIL) also requires name and phone; other
			// types send only auth, email and message.
			int requestType = inquiries.get(selectedInquiry).getTypeCode();
			JSONObject params = new JSONObject();
			params.put("auth", inquiries.get(selectedInquiry).getAuth());
			if (requestType == STATE_DETAIL) {
				if (nameInput == null || nameInput.getText() == null || nameInput.getText().toString().length() <= 0) {
					MessageDialog messageDialog = new MessageDialog(context);
					messageDialog.show(config.requiredInputMessage, 1, Gravity.CENTER);
					return;
				} else {
					params.put("customer_name", nameInput.getText().toString());
				}
				if (phoneInput == null || phoneInput.getText() == null || phoneInput.getText().toString().length() <= 0) {
					MessageDialog messageDialog = new MessageDialog(context);
					messageDialog.show(config.requiredInputMessage, 1, Gravity.CENTER);
					return;
				} else if (phoneInput.getText().toString().length() < 10) {
					MessageDialog messageDialog = new MessageDialog(context);
					messageDialog.show(config.invalidPhoneMessage, 1, Gravity.CENTER);
					return;
				} else {
					params.put("customer_phone", phoneInput.getText().toString());
				}
			}
			// Both halves of the email must be non-empty before the address is put together.
			if (emailIdInput == null || emailIdInput.getText() == null || emailIdInput.getText().toString().length() <= 0 ||
					domainInput == null || domainInput.getText() == null || domainInput.getText().toString().length() <= 0) {
				MessageDialog messageDialog = new MessageDialog(context);
				messageDialog.show(config.requiredInputMessage, 1, Gravity.CENTER);
				return;
			}
			String email = emailIdInput.getText().toString().trim();
			String domain = domainInput.getText().toString().trim();
			if (!isValidEmail(email + "@" + domain)) {
				MessageDialog messageDialog = new MessageDialog(context);
				messageDialog.show(config.invalidEmailMessage, 1, Gravity.CENTER);
				return;
			}
			params.put("customer_email", email + "@" + domain);
			if (messageInput == null || messageInput.getText() == null || messageInput.getText().toString().length() <= 0) {
				MessageDialog messageDialog = new MessageDialog(context);
				messageDialog.show(config.emptyMessageWarning, 1, Gravity.CENTER);
				return;
			}
			params.put("message", messageInput.getText().toString());
			// The spinner covers the form until the result arrives in onNetResponseListener.
			showLoading(false);

			if(AdPopcornManager.isTestMode){
				requester.requestWithJsonObject(CSINSERT_REQ_TYPE,"https://api-staging.example/ap/v1/sdk/media/addcs", params, this);
			}else{
				requester.requestWithJsonObject(CSINSERT_REQ_TYPE,"https://api.example/ap/v1/sdk/media/addcs", params, this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the picker over inquiryTitles with the current choice marked. A pick updates the
	 * category label, then shows the topic list (for the last, default entry), the short or full
	 * form (type 1 or 2), or a notice for link types 3 and 4.
	 */
	private void showInquirySelector() {
		try {
			if (popupDialog != null && popupDialog.isShowing()) {
				popupDialog.dismiss();
			}
			// Puts the default entry back if the list was emptied, so the picker always has at
			// least one row.
			if (inquiryTitles != null && inquiryTitles.size() == 0) {
				inquiryTitles.add(config.defaultInquiryTitle);
			}
			if (inquiryTitles == null || inquiryTitles.size() <= 0) {
				return;
			}
			popupDialog = new DialogFactory.ListDialog(context,
					DialogFactory.getDialogTheme(context),
					inquiryTitles, selectedInquiry,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							selectedInquiry = position;
							if (categoryText != null) {
								categoryText.setText(inquiryTitles.get(position));
								categoryText.setTextColor(Color.parseColor("#000000"));
							}
							// The last row never has a campaign, so it is handled before
							// inquiries.get(position) runs.
							if (position == inquiryTitles.size() - 1) {
								applyViewState(STATE_LIST);
							} else {
								// type and url are final so the click listener below can use them.
								final int type = inquiries.get(position).getTypeCode();
								final String url = inquiries.get(position).getSource();
								if (type == STATE_TOPIC) {
									applyViewState(STATE_TOPIC);
								} else if (type == STATE_DETAIL) {
									applyViewState(STATE_DETAIL);
								} else if (type == CS_LINK || type == mailLink) {

									if (confirmDialog != null && confirmDialog.isShowing()) {
										confirmDialog.dismiss();
									}
									confirmDialog = new DialogFactory.CampaignDialog(context, theme, config.linkDialogTitle, config.linkDialogMessage,
											WindowManager.LayoutParams.MATCH_PARENT,
											config.confirmButtonText, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (confirmDialog != null) {
														confirmDialog.dismiss();
													}
													dismiss();
													if (type == CS_LINK) {
														try {
															Intent intent = new Intent(Intent.ACTION_VIEW);
															intent.setData(Uri.parse(url));
															context.startActivity(intent);
														} catch (Exception e) {
															e.printStackTrace();
														}
													} else if (type == mailLink) {
														try {
															Intent intent = new Intent(Intent.ACTION_SENDTO);
															intent.setType("text/plain");
															intent.setData(Uri.parse("mailto:" + url));
															intent.putExtra(Intent.EXTRA_SUBJECT,
																    config.mailSubject);
															context.startActivity(intent);
														} catch (Exception ignored) {
														}
													}
												}
											}, compact, true);
									// Unlike the send-result and withdrawal dialogs, this notice
									// can be cancelled with back.
									confirmDialog.setCancelable(true);
									confirmDialog.show();
								}
							}
							// The picker closes only after the chosen row has been handled.
							popupDialog.dismiss();
						}
					});
			popupDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the domain picker with the current domain marked; a pick updates domainInput and
	 * closes the picker.
	 */
	private void showDomainSelector() {
		try {
			if (popupDialog != null && popupDialog.isShowing()) {
				popupDialog.dismiss();
			}
			if (domainOptions == null || domainOptions.size() <= 0) {
				return;
			}
			popupDialog = new DialogFactory.ListDialog(context, DialogFactory.getDialogTheme(context), domainOptions, selectedDomain, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedDomain = position;
					if (domainInput != null) {
						// With the four configured options, position 3 is direct input: the field
						// is cleared and enabled for typing. Any other position writes that domain
						// into the field and locks it.
						if (selectedDomain == domainOptions.size() - 1) {
							domainInput.setText("");
							domainInput.setHint(config.emailDomainDirectInput);
							domainInput.setEnabled(true);
						} else {
							domainInput.setText(domainOptions.get(position));
							domainInput.setEnabled(false);
						}
					}
					popupDialog.dismiss();
				}
			});
			popupDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isValidEmail(final String email) {
		return Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$").matcher(email).matches();
	}

	/**
	 * Any exception, such as one from a null overlay, is printed, not thrown.
	 */
	private void hideLoading() {
		try {
			loadingLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the rows each state needs. STATE_NONE hides the whole form. STATE_TOPIC and
	 * STATE_DETAIL show an editable, cleared message box with the email row, and STATE_DETAIL adds
	 * name and phone. STATE_LIST shows the topic list and a read-only message box filled by
	 * updateTopicHint. Other values change nothing.
	 */
	private void applyViewState(int state) {
		if (state == STATE_NONE) {
			contentLayout.setVisibility(View.GONE);
			descriptionText.setVisibility(View.GONE);
		} else if (state == STATE_TOPIC) {
			contentLayout.setVisibility(View.VISIBLE);
			nameRow.setVisibility(View.GONE);
			phoneRow.setVisibility(View.GONE);
			emailRow.setVisibility(View.VISIBLE);
			optionList.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			descriptionText.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			agreeRow.setVisibility(View.VISIBLE);
			noticeText.setVisibility(View.VISIBLE);
			privacyText.setVisibility(View.VISIBLE);
			// Both form states shrink the category row to 40dp with a 10dp gap below; STATE_LIST
			// uses a 19dp gap.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 40));
			params.bottomMargin=DisplayUtil.dpToPx(context,10);

			categoryRow.setLayoutParams(params);
			// The message box is 190dp in the short form and 104dp in the full form, which leaves
			// room for the name and phone rows.
			LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 190));
			messageInput.setLayoutParams(messageParams);
			messageInput.setEnabled(true);
			// Clearing removes any topic text left over from STATE_LIST.
			messageInput.setText("");
			messageInput.setBackgroundDrawable(inputBackground);
		} else if (state == STATE_DETAIL) {
			contentLayout.setVisibility(View.VISIBLE);
			nameRow.setVisibility(View.VISIBLE);
			phoneRow.setVisibility(View.VISIBLE);
			emailRow.setVisibility(View.VISIBLE);
			optionList.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			descriptionText.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			agreeRow.setVisibility(View.VISIBLE);
			noticeText.setVisibility(View.VISIBLE);
			privacyText.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(context, 40));
			params.bottomMargin=DisplayUtil.dpToPx(context,10);

			categoryRow.setLayoutParams(params);
			LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(context, 104));
			messageInput.setLayoutParams(messageParams);
			messageInput.setEnabled(true);
			messageInput.setText("");
			messageInput.setBackgroundDrawable(inputBackground);
		} else if (state == STATE_LIST) {
			contentLayout.setVisibility(View.VISIBLE);
			nameRow.setVisibility(View.GONE);
			phoneRow.setVisibility(View.GONE);
			emailRow.setVisibility(View.GONE);
			optionList.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			messageInput.setVisibility(View.VISIBLE);
			descriptionText.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			agreeRow.setVisibility(View.GONE);
			noticeText.setVisibility(View.GONE);
			privacyText.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.dpToPx(context, 40));
			params.bottomMargin=DisplayUtil.dpToPx(context,19);
			categoryRow.setLayoutParams(params);
			LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (compact) {
				messageParams.bottomMargin=DisplayUtil.dpToPx(context,20);
			}
			messageInput.setLayoutParams(messageParams);
			// Disabled and without a background, the box reads as plain text showing the selected
			// topic's message.
			messageInput.setEnabled(false);
			messageInput.setBackgroundDrawable(null);
			updateTopicHint();
		}
	}

	/**
	 * Makes the loading overlay visible over the form until hideLoading runs.
	 */
	public void showLoading(boolean oldLoading) {
		try {
			loadingLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Server type codes for link campaigns: 3 opens the source in a browser, 4 starts an email to
     * it.
     */
    private static final int CS_LINK = 3;
    private static final int mailLink = 4;
    /**
     * Request types passed to the controller and returned as _reqType to onNetResponseListener.
     */
    private static final int CSINSERT_REQ_TYPE = 8;
    private static final int NEWCS_REQ_TYPE = 7;

	/**
	 * List adapter for the topic rows. Each row is a check icon and a label, and a row is checked
	 * when its position equals the outer selectedTopic.
	 */
	private class TopicAdapter extends BaseAdapter {
		private Context context;
		private List<String> items;

		public TopicAdapter(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			LinearLayout rowLayout;
			SelectableIconView checkIcon;
			TextView titleText;
			// New rows give ids 0 and 1 to the icon and the label, so a recycled row can find them
			// again with findViewById.
			if (convertView == null) {
				rowLayout = new LinearLayout(context);
				rowLayout.setLayoutParams(new AbsListView.LayoutParams( 
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setGravity(Gravity.CENTER_VERTICAL);
				checkIcon = new SelectableIconView(context);
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 30), DisplayUtil.dpToPx(context, 30));
				iconParams.rightMargin=DisplayUtil.dpToPx(context,12);

				iconParams.gravity = Gravity.TOP;
				checkIcon.setLayoutParams(iconParams);
				checkIcon.setId(0);
				titleText = new TextView(context);
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
						DisplayUtil.dpToPx(context,278),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textParams.topMargin=DisplayUtil.dpToPx(context,5);
				textParams.gravity = Gravity.TOP;
				titleText.setLayoutParams(textParams);
				titleText.setGravity(Gravity.TOP);

				titleText.setIncludeFontPadding(false);
				titleText.setId(1);
				rowLayout.addView(checkIcon);
				rowLayout.addView(titleText);
				rowView = rowLayout;
			} else {
				rowView = convertView;
				rowLayout = (LinearLayout) rowView;
				checkIcon = (SelectableIconView) rowLayout.findViewById(0);
				titleText = (TextView) rowLayout.findViewById(1);
			}
			// Text and checked state are set on every call, for new and recycled rows alike, so a
			// reused row does not keep old values.
			String itemText = items.get(position);
			TextStyler.applyStyle(titleText, itemText, 15, Color.parseColor("#919191"), null, 0, 2, TextUtils.TruncateAt.END, false);
			if (selectedTopic == position) {
	             checkIcon.setSelected(true);
			} else {
				checkIcon.setSelected(false);
			}
			return rowView;
		}
	}
}
