/*
 * Builds a full-screen, half-transparent overlay holding a centred, scrollable privacy-consent
 * dialog, and writes the user's checkbox choices straight into the AdItemList given to the
 * constructor. The constructor runs buildLayout once. buildLayout sizes the dialog from the
 * screen, creates every checkbox first, and then wires the rows, listeners and initial states from
 * agreeState for up to three sections chosen by the AdListType. Checkbox listeners keep the
 * choices consistent: agree and disagree exclude each other, a user change that would clear both
 * the required and optional boxes re-checks the other, and the five item boxes follow the optional
 * box. Callers then attach button listeners and call show to add the view as its own window.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tnkfactory.ad.AdListType;
import com.tnkfactory.ad.R;
import com.tnkfactory.ad.TnkStyle;
import com.tnkfactory.ad.common.AdViewFactory;

/**
 * Serves as the full-screen root. The dialog is a ScrollView centred inside it, so everything
 * outside the dialog shows the dimmed background.
 */
public class PrivacyAgreeView extends RelativeLayout {

	/**
	 * Fixed view IDs handed to AdViewFactory. The title, state-layout and second-state-layout IDs
	 * are also targets of RelativeLayout.BELOW rules, so every value here must stay distinct
	 * within this view tree.
	 */
	private static final int ID_DIALOG_SCROLLVIEW_BACKGROUND = 400;
	private static final int ID_DIALOG_DIV1 = 401;
	private static final int ID_DIALOG_DIV2 = 402;
	private static final int ID_DIALOG_DIV3 = 403;
	private static final int ID_DIALOG_DIV1_TITLE_TEXTVIEW = 404;
	private static final int ID_DIALOG_DIV1_STATE_LAYOUT = 405;
	private static final int ID_DIALOG_AGREE_LAYOUT = 406;
	private static final int ID_DIALOG_AGREE_CHECK = 407;
	private static final int ID_DIALOG_AGREE_TEXTVIEW = 408;
	private static final int ID_DIALOG_DISAGREE_LAYOUT = 409;
	private static final int ID_DIALOG_DISAGREE_CHECK = 410;
	private static final int ID_DIALOG_DISAGREE_TEXTVIEW = 411;
	private static final int ID_DIALOG_DIV2_TITLE_TEXTVIEW = 412;
	private static final int ID_DIALOG_DIV2_STATE_LAYOUT = 413;
	private static final int ID_DIALOG_DIV2_REQUIRED_LAYOUT = 414;
	private static final int ID_DIALOG_REQUIRED_CHECK = 415;
	private static final int ID_DIALOG_DIV2_REQUIRED_TEXTVIEW = 416;
	private static final int ID_DIALOG_DIV2_OPTIONAL_AGREE_LAYOUT = 417;
	private static final int ID_DIALOG_OPTIONAL_AGREE_CHECK = 418;
	private static final int ID_DIALOG_DIV2_OPTIONAL_AGREE_TEXTVIEW = 419;
	private static final int ID_DIALOG_DIV3_TITLE_TEXTVIEW = 420;
	private static final int ID_DIALOG_DIV3_STATE_LAYOUT = 421;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT1 = 422;
	private static final int ID_DIALOG_OPTIONAL_ITEM_CHECK1 = 423;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW1 = 424;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT2 = 425;
	private static final int ID_DIALOG_OPTIONAL_ITEM_CHECK2 = 426;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW2 = 427;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT3 = 428;
	private static final int ID_DIALOG_OPTIONAL_ITEM_CHECK3 = 429;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW3 = 430;
	private static final int ID_DIALOG_DIV3_STATE_LAYOUT2 = 431;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT4 = 432;
	private static final int ID_DIALOG_OPTIONAL_ITEM_CHECK4 = 433;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW4 = 434;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT5 = 435;
	private static final int ID_DIALOG_OPTIONAL_ITEM_CHECK5 = 436;
	private static final int ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW5 = 437;
	private static final int ID_DIALOG_BUTTON_LAYOUT = 438;
	private static final int ID_DIALOG_BUTTON_CANCEL = 439;
	private static final int ID_DIALOG_BUTTON_OK = 440;

	/**
	 * Screen size in pixels as given by the caller; 0 in either one makes buildLayout read both
	 * from Utils.getScreenSize.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * A Configuration orientation value; 0 makes buildLayout use the activity's current
	 * configuration instead.
	 */
	private int orientation;

	/**
	 * Caller-owned state that the listeners change in place as boxes change, so the caller's
	 * object already holds the choices when a button is clicked; nothing here restores earlier
	 * values on cancel. Fields map to boxes as: sortByDate to agree, includeType1 to required,
	 * includeType4 to optional, and includeCode005, 006, 001, 007, 003 to items one to five in
	 * that order.
	 */
	private AdItemList agreeState;

	/**
	 * Selects the sections shown: the first is always added, the second only for AdListType.ALL,
	 * and the third for every type except PPI.
	 */
	private AdListType listType;

	/**
	 * Builds the whole view tree immediately, so both buttons exist by the time
	 * setCancelOnClickListener or setConfirmOnClickListener can be called.
	 */
	public PrivacyAgreeView(Activity activity, int screenWidth, int screenHeight, int orientation,
							AdItemList agreeState, AdListType listType) {
		super(activity);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.orientation = orientation;
		this.agreeState = agreeState;
		this.listType = listType;
		buildLayout(activity);
	}

	/**
	 * All nine boxes are created at the top of buildLayout, before any listener is attached,
	 * because each listener reaches into other boxes: agree and disagree, required and optional,
	 * and optional and the items.
	 */
	private CheckBox agreeCheck = null;			//개인정보 제3 동의 선택
	private CheckBox disagreeCheck = null;		//개인정보 제3 미동의 선택
	private CheckBox requiredCheck = null;		//개인정보 기본항목 동의 선택
	private CheckBox optionalAgreeCheck = null;	//개인정보 선택항목 동의 선택
	private CheckBox optionalItemCheck1 = null;	//개인정보 선택항목 첫번째 선택
	private CheckBox optionalItemCheck2 = null;	//개인정보 선택항목 두번째 선택
	private CheckBox optionalItemCheck3 = null;	//개인정보 선택항목 세번째 선택
	private CheckBox optionalItemCheck4 = null;	//개인정보 선택항목 네번째 선택
	private CheckBox optionalItemCheck5 = null;	//개인정보 선택항목 다섯번째 선택
	/**
	 * Kept as fields so the listener setters at the end of the class can reach them after
	 * construction.
	 */
	private Button cancelButton = null;
	private Button confirmButton = null;

	/**
	 * Sizes the dialog from the screen, then builds the tree top-down: root scrim, scroll view,
	 * padded white column, the three section groups, their checkbox rows, and the two-button bar.
	 * Hidden sections are still fully built and wired; they are only left out of the column, so
	 * their boxes still feed hasOptionalChecked and setProductCheckboxEnabled.
	 */
	private void buildLayout(Activity context) {
		// Both dimensions are replaced together, so a partly known size is discarded. Element 0 of
		// the array is used as the width and element 1 as the height.
		if (screenWidth == 0 || screenHeight == 0) {
			int[] screenSize = Utils.getScreenSize(context);
			screenWidth = screenSize[0];
			screenHeight = screenSize[1];
		}

		// 0 equals Configuration.ORIENTATION_UNDEFINED, so it means the caller did not supply an
		// orientation.
		if (orientation == 0) orientation = context.getResources().getConfiguration().orientation;

		int sw = screenWidth;
		int sh = screenHeight;

		// swap width and height depending on the orientation
		if (orientation == Configuration.ORIENTATION_PORTRAIT ? sw <= sh
				: orientation != Configuration.ORIENTATION_LANDSCAPE || sh <= sw) {
			// Traced: portrait 1080x1920 swaps to sw 1920, sh 1080; landscape 1920x1080 swaps to
			// sw 1080, sh 1920; portrait 1920x1080 and landscape 1080x1920 stay as given; any
			// other orientation value always swaps.
			int temp = sh;
			sh = sw;
			sw = temp;
		}

		// Half of sw; on a phone it is recomputed below from sh when sh is the larger side.
		// Example: landscape 1920x1080 gives sw 1080, so 540 here and then 960 in the phone
		// branch; portrait 1080x1920 gives sw 1920, so 960 here and the branch is skipped.
		int contentWidth = (int)(sw * 0.5f);	//컨텐츠 크기
		float infoTitleFontSize = 17;			//"개인정보 ~~~에 대한 동의" FontSize
		float infoSubTitleFontSize = 15;		//"개인정보 ~~~~" FontSize
		float buttonFontSize = 16;				//button FontSize

		// Tablets keep contentWidth from sw and use larger fonts in any orientation. Phones only
		// change sizes when sh exceeds sw after the swap.
		if (Utils.isTablet(context)) {
			infoTitleFontSize = 25;
			infoSubTitleFontSize = 23;
			buttonFontSize = 24;
		} else {
			if (sh > sw) {
				contentWidth = (int)(sh * 0.5f);
				infoTitleFontSize = 16f;
				infoSubTitleFontSize = 14.5f;
				buttonFontSize = 15.5f;
			}
		}
		// The labels beside every checkbox share the subtitle size.
		float divStateCheckFontSize = infoSubTitleFontSize;

		LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(rootLayoutParams);
		// 0x80000000 is black at about half alpha, the scrim behind the dialog.
		this.setBackgroundColor(0x80000000);
		// Passing null still makes the view clickable, so taps on the scrim are consumed here and
		// do nothing.
		this.setOnClickListener(null);

		/* contentLayout */
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// These margins are in pixels, unlike the dp font sizes.
		contentParams.leftMargin = 30;
		contentParams.rightMargin = 30;
		// Wrapping the column in a ScrollView lets the dialog scroll when its WRAP_CONTENT height
		// exceeds the screen.
		ScrollView scrollView = AdViewFactory.createScrollView(context, contentParams, ID_DIALOG_SCROLLVIEW_BACKGROUND);
		this.addView(scrollView);

		LinearLayout.LayoutParams contentParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(contentParams2);
		contentLayout.setBackgroundColor(Color.WHITE);
		// Padding is 5.5% of contentWidth on all sides; 960 gives 52 after truncation. The same
		// value scales the title margins, the button bar margin and the gap between the buttons
		// below.
		int padding = (int)(contentWidth * 0.055f);		//padding
		contentLayout.setPadding(padding, padding, padding, padding);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The white column is the scroll view's single child. Sections and the button bar stack in
		// it in the order they are added.
		scrollView.addView(contentLayout);

		/* div1 */
		RelativeLayout.LayoutParams div1LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		div1LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ViewGroup div1Layout = AdViewFactory.createGroupLayout(context, div1LayoutParams, ID_DIALOG_DIV1);
		contentLayout.addView(div1Layout);

		/* div2 */
		RelativeLayout.LayoutParams div2LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		div2LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ViewGroup div2Layout = AdViewFactory.createGroupLayout(context, div2LayoutParams, ID_DIALOG_DIV2);
		// The group is always built, but it is only attached for AdListType.ALL.
		if (listType == AdListType.ALL) contentLayout.addView(div2Layout);

		/* div3 */
		RelativeLayout.LayoutParams div3LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		div3LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ViewGroup div3Layout = AdViewFactory.createGroupLayout(context, div3LayoutParams, ID_DIALOG_DIV3);
		// Attached for every list type except PPI. With PPI the item boxes still exist and keep
		// their listeners.
		if (listType != AdListType.PPI) contentLayout.addView(div3Layout);

		/* widget layout and checkbox set */
		LinearLayout.LayoutParams widgetLayoutParams1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		widgetLayoutParams1.weight = 1f;

		LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Shared by all labels: a fixed 200-pixel width with a 15-pixel left gap from the
		// checkbox.
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(200, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.setMargins(15, 0, 0, 0);

		agreeCheck = AdViewFactory.createCheckBox(context, checkBoxLayoutParams, ID_DIALOG_AGREE_CHECK);
		disagreeCheck = AdViewFactory.createCheckBox(context, checkBoxLayoutParams, ID_DIALOG_DISAGREE_CHECK);
		requiredCheck = AdViewFactory.createCheckBox(context, checkBoxLayoutParams, ID_DIALOG_REQUIRED_CHECK);
		optionalAgreeCheck = AdViewFactory.createCheckBox(context, checkBoxLayoutParams, ID_DIALOG_OPTIONAL_AGREE_CHECK);
		optionalItemCheck1 = AdViewFactory.createCheckBox(context, checkBoxLayoutParams, ID_DIALOG_OPTIONAL_ITEM_CHECK1);
		optionalItemCheck2 = AdViewFactory.createCheckBox(context, checkBoxLayoutParams, ID_DIALOG_OPTIONAL_ITEM_CHECK2);
		optionalItemCheck3 = AdViewFactory.createCheckBox(context, checkBoxLayoutParams, ID_DIALOG_OPTIONAL_ITEM_CHECK3);
		optionalItemCheck4 = AdViewFactory.createCheckBox(context, checkBoxLayoutParams, ID_DIALOG_OPTIONAL_ITEM_CHECK4);
		optionalItemCheck5 = AdViewFactory.createCheckBox(context, checkBoxLayoutParams, ID_DIALOG_OPTIONAL_ITEM_CHECK5);

		/* 개인정보 제3자 동의에 대한 안내 Info */
		RelativeLayout.LayoutParams div1TitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		div1TitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		div1TitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// 90% of padding, e.g. 46 when padding is 52.
		div1TitleLayoutParams.topMargin = (int)(padding * 0.9f);

		TextView div1TitleTextView = AdViewFactory.createTextView(context, div1TitleLayoutParams, ID_DIALOG_DIV1_TITLE_TEXTVIEW);
		// Fixed to one line of height, so a longer title from ServerConfig does not grow the
		// header.
		div1TitleTextView.setLines(1);
		div1TitleTextView.setTextColor(Color.BLACK);
		div1TitleTextView.setTypeface(div1TitleTextView.getTypeface(), Typeface.BOLD);
		div1TitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, infoTitleFontSize);
		// All visible strings are read once here from the ServerConfig singleton; later changes
		// there do not update this view.
		div1TitleTextView.setText(ServerConfig.getInstance().privacyThirdPartyTitle);

		div1Layout.addView(div1TitleTextView);

		RelativeLayout.LayoutParams div1StateLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the row 10 pixels under the title inside the RelativeLayout group.
		div1StateLayoutParams.addRule(RelativeLayout.BELOW, ID_DIALOG_DIV1_TITLE_TEXTVIEW);
		div1StateLayoutParams.setMargins(0, 10, 0, 0);
		LinearLayout div1StateLayout = AdViewFactory.createLinearLayout(context, div1StateLayoutParams, ID_DIALOG_DIV1_STATE_LAYOUT);
		div1StateLayout.setOrientation(LinearLayout.HORIZONTAL);
		div1StateLayout.setWeightSum(3f);

		div1Layout.addView(div1StateLayout);

		/* 개인정보 제3자 동의에 대한 동의 선택 및 메시지 */
		if (agreeState.sortByDate) agreeCheck.setChecked(true);
		else disagreeCheck.setChecked(true);

		// The initial agree or disagree choice is set before any listener is attached, so building
		// the view does not write to agreeState.
		LinearLayout agreeLayout = AdViewFactory.createLinearLayout(context, widgetLayoutParams1, ID_DIALOG_AGREE_LAYOUT);
		agreeLayout.setOrientation(LinearLayout.HORIZONTAL);
		agreeLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
		agreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping anywhere in the row toggles the box, which in turn runs the box's change
				// listener.
				agreeCheck.setChecked(agreeCheck.isChecked() ? false : true);
			}
		});

		div1StateLayout.addView(agreeLayout);

		agreeCheck.setScaleX(0.8f);
		agreeCheck.setScaleY(0.8f);
		agreeCheck.setButtonDrawable(R.drawable.com_tnk_check_box_selector);
		// Keeps the pair exclusive. Example: with agree on, a tap turns it off, sortByDate becomes
		// false, and disagree is set on. Disagree's listener then sets sortByDate false again and
		// calls agreeCheck.setChecked(false), which changes nothing and so ends the chain.
		agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreeState.sortByDate = isChecked;
				disagreeCheck.setChecked(agreeState.sortByDate ? false : true);
			}
		});

		agreeLayout.addView(agreeCheck);

		TextView agreeTextView = AdViewFactory.createTextView(context, titleLayoutParams, ID_DIALOG_AGREE_TEXTVIEW);
		agreeTextView.setTextColor(0xFF7D7D7D);
		agreeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, divStateCheckFontSize);
		agreeTextView.setText(ServerConfig.getInstance().privacyAgreeLabel);

		agreeLayout.addView(agreeTextView);

		LinearLayout disagreeLayout = AdViewFactory.createLinearLayout(context, widgetLayoutParams1, ID_DIALOG_DISAGREE_LAYOUT);
		disagreeLayout.setOrientation(LinearLayout.HORIZONTAL);
		disagreeLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
		disagreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				disagreeCheck.setChecked(disagreeCheck.isChecked() ? false : true);
			}
		});

		div1StateLayout.addView(disagreeLayout);

		disagreeCheck.setScaleX(0.8f);
		disagreeCheck.setScaleY(0.8f);
		disagreeCheck.setButtonDrawable(R.drawable.com_tnk_check_box_selector);
		// Mirror of the agree listener: sortByDate always ends as the opposite of disagree, so one
		// of the two boxes is on after any user tap.
		disagreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreeState.sortByDate = isChecked ? false : true;
				agreeCheck.setChecked(agreeState.sortByDate);
			}
		});

		disagreeLayout.addView(disagreeCheck);

		TextView disagreeTextView = AdViewFactory.createTextView(context, titleLayoutParams, ID_DIALOG_DISAGREE_TEXTVIEW);
		disagreeTextView.setTextColor(0xFF7D7D7D);
		disagreeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, divStateCheckFontSize);
		disagreeTextView.setText(ServerConfig.getInstance().privacyDisagreeLabel);

		disagreeLayout.addView(disagreeTextView);

		/* 개인정보 수집 및 사용에 대한 안내 Info */
		RelativeLayout.LayoutParams div2TitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		div2TitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		div2TitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		div2TitleLayoutParams.topMargin = (int)(padding * 0.9f);

		TextView div2TitleTextView = AdViewFactory.createTextView(context, div2TitleLayoutParams, ID_DIALOG_DIV2_TITLE_TEXTVIEW);
		div2TitleTextView.setLines(1);
		div2TitleTextView.setTextColor(Color.BLACK);
		// Takes its base typeface from the first title view, as the third title does.
		div2TitleTextView.setTypeface(div1TitleTextView.getTypeface(), Typeface.BOLD);
		div2TitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, infoTitleFontSize);
		div2TitleTextView.setText(ServerConfig.getInstance().privacyCollectTitle);

		div2Layout.addView(div2TitleTextView);

		RelativeLayout.LayoutParams div2StateLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		div2StateLayoutParams.addRule(RelativeLayout.BELOW, ID_DIALOG_DIV2_TITLE_TEXTVIEW);
		div2StateLayoutParams.setMargins(0, 10, 0, 0);
		LinearLayout div2StateLayout = AdViewFactory.createLinearLayout(context, div2StateLayoutParams, ID_DIALOG_DIV2_STATE_LAYOUT);
		div2StateLayout.setOrientation(LinearLayout.HORIZONTAL);
		div2StateLayout.setWeightSum(3f);

		div2Layout.addView(div2StateLayout);

		/* 개인정보 수집 및 사용에 대한 동의 선택 및 메시지 */
		LinearLayout requiredLayout = AdViewFactory.createLinearLayout(context, widgetLayoutParams1, ID_DIALOG_DIV2_REQUIRED_LAYOUT);
		requiredLayout.setOrientation(LinearLayout.HORIZONTAL);
		requiredLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
		requiredLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requiredCheck.setChecked(requiredCheck.isChecked() ? false : true);
			}
		});

		div2StateLayout.addView(requiredLayout);

		requiredCheck.setScaleX(0.8f);
		requiredCheck.setScaleY(0.8f);
		requiredCheck.setButtonDrawable(R.drawable.com_tnk_check_box_selector);
		// The initial state is applied before the listener is attached, so it does not trigger the
		// forcing rule below. If agreeState has both includeType1 and includeType4 false, both
		// boxes start off.
		if (agreeState.includeType1) requiredCheck.setChecked(true);
		requiredCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreeState.includeType1 = isChecked;

				// When the user unchecks required while optional is off, optional is forced on.
				// Through its own listener, that enables and checks all five item boxes.
				if (!agreeState.includeType1 && !optionalAgreeCheck.isChecked()) {
					optionalAgreeCheck.setChecked(true);
				}
			}
		});

		requiredLayout.addView(requiredCheck);

		TextView requiredTextView = AdViewFactory.createTextView(context, titleLayoutParams, ID_DIALOG_DIV2_REQUIRED_TEXTVIEW);
		requiredTextView.setTextColor(0xFF7D7D7D);
		requiredTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, divStateCheckFontSize);
		requiredTextView.setText(ServerConfig.getInstance().privacyRequiredLabel);

		requiredLayout.addView(requiredTextView);

		LinearLayout optionalAgreeLayout = AdViewFactory.createLinearLayout(context, widgetLayoutParams1, ID_DIALOG_DIV2_OPTIONAL_AGREE_LAYOUT);
		optionalAgreeLayout.setOrientation(LinearLayout.HORIZONTAL);
		optionalAgreeLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
		optionalAgreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				optionalAgreeCheck.setChecked(optionalAgreeCheck.isChecked() ? false : true);
			}
		});

		div2StateLayout.addView(optionalAgreeLayout);

		optionalAgreeCheck.setScaleX(0.8f);
		optionalAgreeCheck.setScaleY(0.8f);
		optionalAgreeCheck.setButtonDrawable(R.drawable.com_tnk_check_box_selector);
		// Set before the listener, so setProductCheckboxEnabled is not called at build time and
		// the item boxes keep their own initial states from agreeState.
		if (agreeState.includeType4) optionalAgreeCheck.setChecked(true);
		optionalAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreeState.includeType4 = isChecked;

				// The same rule in reverse: clearing optional while required is off forces
				// required back on.
				if (!agreeState.includeType4 && !requiredCheck.isChecked()) {
					requiredCheck.setChecked(true);
				}
				// Turning optional on enables and checks all five items; turning it off disables
				// and unchecks them all. Each item's listener records the change in agreeState.
				if(isChecked) {
					setProductCheckboxEnabled(true);
				} else {
					setProductCheckboxEnabled(false);
				}
			}
		});

		optionalAgreeLayout.addView(optionalAgreeCheck);

		TextView optionalAgreeTextView = AdViewFactory.createTextView(context, titleLayoutParams, ID_DIALOG_DIV2_OPTIONAL_AGREE_TEXTVIEW);
		optionalAgreeTextView.setTextColor(0xFF7D7D7D);
		optionalAgreeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, divStateCheckFontSize);
		optionalAgreeTextView.setText(ServerConfig.getInstance().privacyOptionalLabel);

		optionalAgreeLayout.addView(optionalAgreeTextView);

		/* 선택항목에 대한 개인정보 수집 및 이용 Info */
		RelativeLayout.LayoutParams div3TitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		div3TitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		div3TitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		div3TitleLayoutParams.topMargin = (int)(padding * 0.9f);

		TextView div3TitleTextView = AdViewFactory.createTextView(context, div3TitleLayoutParams, ID_DIALOG_DIV3_TITLE_TEXTVIEW);
		div3TitleTextView.setLines(1);
		div3TitleTextView.setTextColor(Color.BLACK);
		div3TitleTextView.setTypeface(div1TitleTextView.getTypeface(), Typeface.BOLD);
		div3TitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, infoTitleFontSize);
		div3TitleTextView.setText(ServerConfig.getInstance().privacyOptionalItemTitle);

		div3Layout.addView(div3TitleTextView);

		RelativeLayout.LayoutParams div3StateLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		div3StateLayoutParams.addRule(RelativeLayout.BELOW, ID_DIALOG_DIV3_TITLE_TEXTVIEW);
		div3StateLayoutParams.setMargins(0, 10, 0, 0);
		LinearLayout div3StateLayout = AdViewFactory.createLinearLayout(context, div3StateLayoutParams, ID_DIALOG_DIV3_STATE_LAYOUT);
		div3StateLayout.setOrientation(LinearLayout.HORIZONTAL);
		div3StateLayout.setWeightSum(3f);

		div3Layout.addView(div3StateLayout);

		/* 선택항목에 대한 개인정보 수집 및 이용에 대한 동의 선택 및 메시지 */
		LinearLayout optionalItemLayout1 = AdViewFactory.createLinearLayout(context, widgetLayoutParams1, ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT1);
		optionalItemLayout1.setOrientation(LinearLayout.HORIZONTAL);
		optionalItemLayout1.setGravity(RelativeLayout.CENTER_VERTICAL);
		optionalItemLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The row respects the box's enabled state, so a disabled item cannot be toggled
				// through its row either.
				if (optionalItemCheck1.isEnabled()) optionalItemCheck1.setChecked(optionalItemCheck1.isChecked() ? false : true);
			}
		});

		div3StateLayout.addView(optionalItemLayout1);

		optionalItemCheck1.setScaleX(0.8f);
		optionalItemCheck1.setScaleY(0.8f);
		optionalItemCheck1.setButtonDrawable(R.drawable.com_tnk_check_box_selector);
		if (agreeState.includeCode005) optionalItemCheck1.setChecked(true);
		// While optional is on, unchecking the last checked item re-checks it. The nested
		// setChecked(true) runs this listener again, hasOptionalChecked is now true, and
		// includeCode005 is recorded as true. Example: only item one is checked and the user taps
		// it, so it flips back on. When optional is off, every change is recorded as given.
		optionalItemCheck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (optionalAgreeCheck.isChecked() && !hasOptionalChecked()) {
					optionalItemCheck1.setChecked(true);
				} else {
					agreeState.includeCode005 = isChecked;
				}
			}
		});

		optionalItemLayout1.addView(optionalItemCheck1);

		TextView optionalItemTextView1 = AdViewFactory.createTextView(context, titleLayoutParams, ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW1);
		optionalItemTextView1.setTextColor(0xFF7D7D7D);
		optionalItemTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, divStateCheckFontSize);
		optionalItemTextView1.setText(ServerConfig.getInstance().privacyOptionalItemLabel1);

		optionalItemLayout1.addView(optionalItemTextView1);

		LinearLayout optionalItemLayout2 = AdViewFactory.createLinearLayout(context, widgetLayoutParams1, ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT2);
		optionalItemLayout2.setOrientation(LinearLayout.HORIZONTAL);
		optionalItemLayout2.setGravity(RelativeLayout.CENTER_VERTICAL);
		optionalItemLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (optionalItemCheck2.isEnabled()) optionalItemCheck2.setChecked(optionalItemCheck2.isChecked() ? false : true);
			}
		});

		div3StateLayout.addView(optionalItemLayout2);

		optionalItemCheck2.setScaleX(0.8f);
		optionalItemCheck2.setScaleY(0.8f);
		optionalItemCheck2.setButtonDrawable(R.drawable.com_tnk_check_box_selector);
		if (agreeState.includeCode006) optionalItemCheck2.setChecked(true);
		// Item two records into includeCode006, guarded the same way as item one.
		optionalItemCheck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (optionalAgreeCheck.isChecked() && !hasOptionalChecked()) {
					optionalItemCheck2.setChecked(true);
				} else {
					agreeState.includeCode006 = isChecked;
				}
			}
		});

		optionalItemLayout2.addView(optionalItemCheck2);

		TextView optionalItemTextView2 = AdViewFactory.createTextView(context, titleLayoutParams, ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW2);
		optionalItemTextView2.setTextColor(0xFF7D7D7D);
		optionalItemTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, divStateCheckFontSize);
		optionalItemTextView2.setText(ServerConfig.getInstance().privacyOptionalItemLabel2);

		optionalItemLayout2.addView(optionalItemTextView2);

		LinearLayout optionalItemLayout3 = AdViewFactory.createLinearLayout(context, widgetLayoutParams1, ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT3);
		optionalItemLayout3.setOrientation(LinearLayout.HORIZONTAL);
		optionalItemLayout3.setGravity(RelativeLayout.CENTER_VERTICAL);
		optionalItemLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (optionalItemCheck3.isEnabled()) optionalItemCheck3.setChecked(optionalItemCheck3.isChecked() ? false : true);
			}
		});

		div3StateLayout.addView(optionalItemLayout3);

		optionalItemCheck3.setScaleX(0.8f);
		optionalItemCheck3.setScaleY(0.8f);
		optionalItemCheck3.setButtonDrawable(R.drawable.com_tnk_check_box_selector);
		if (agreeState.includeCode001) optionalItemCheck3.setChecked(true);
		// Item three records into includeCode001, not a field numbered three; same guard as item
		// one.
		optionalItemCheck3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (optionalAgreeCheck.isChecked() && !hasOptionalChecked()) {
					optionalItemCheck3.setChecked(true);
				} else {
					agreeState.includeCode001 = isChecked;
				}
			}
		});

		optionalItemLayout3.addView(optionalItemCheck3);

		TextView optionalItemTextView3 = AdViewFactory.createTextView(context, titleLayoutParams, ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW3);
		optionalItemTextView3.setTextColor(0xFF7D7D7D);
		optionalItemTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, divStateCheckFontSize);
		optionalItemTextView3.setText(ServerConfig.getInstance().privacyOptionalItemLabel3);

		optionalItemLayout3.addView(optionalItemTextView3);

		RelativeLayout.LayoutParams div3StateLayout2RLParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Second row of the third section, placed under the first row. It holds items four and
		// five, and its weightSum of 3 leaves a third empty.
		div3StateLayout2RLParams.addRule(RelativeLayout.BELOW, ID_DIALOG_DIV3_STATE_LAYOUT);
		div3StateLayout2RLParams.setMargins(0, 10, 0, 0);
		LinearLayout div3StateLayout2 = AdViewFactory.createLinearLayout(context, div3StateLayout2RLParams, ID_DIALOG_DIV3_STATE_LAYOUT2);
		div3StateLayout2.setOrientation(LinearLayout.HORIZONTAL);
		div3StateLayout2.setWeightSum(3f);

		div3Layout.addView(div3StateLayout2);

		LinearLayout optionalItemLayout4 = AdViewFactory.createLinearLayout(context, widgetLayoutParams1, ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT4);
		optionalItemLayout4.setOrientation(LinearLayout.HORIZONTAL);
		optionalItemLayout4.setGravity(RelativeLayout.CENTER_VERTICAL);
		optionalItemLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (optionalItemCheck4.isEnabled()) optionalItemCheck4.setChecked(optionalItemCheck4.isChecked() ? false : true);
			}
		});

		div3StateLayout2.addView(optionalItemLayout4);

		optionalItemCheck4.setScaleX(0.8f);
		optionalItemCheck4.setScaleY(0.8f);
		optionalItemCheck4.setButtonDrawable(R.drawable.com_tnk_check_box_selector);
		if (agreeState.includeCode007) optionalItemCheck4.setChecked(true);
		// Item four records into includeCode007, with the same guard.
		optionalItemCheck4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (optionalAgreeCheck.isChecked() && !hasOptionalChecked()) {
					optionalItemCheck4.setChecked(true);
				} else {
					agreeState.includeCode007 = isChecked;
				}
			}
		});

		optionalItemLayout4.addView(optionalItemCheck4);

		TextView optionalItemTextView4 = AdViewFactory.createTextView(context, titleLayoutParams, ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW4);
		optionalItemTextView4.setTextColor(0xFF7D7D7D);
		optionalItemTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, divStateCheckFontSize);
		optionalItemTextView4.setText(ServerConfig.getInstance().privacyOptionalItemLabel4);

		optionalItemLayout4.addView(optionalItemTextView4);

		LinearLayout optionalItemLayout5 = AdViewFactory.createLinearLayout(context, widgetLayoutParams1, ID_DIALOG_DIV3_OPTIONAL_ITEM_LAYOUT5);
		optionalItemLayout5.setOrientation(LinearLayout.HORIZONTAL);
		optionalItemLayout5.setGravity(RelativeLayout.CENTER_VERTICAL);
		optionalItemLayout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (optionalItemCheck5.isEnabled()) optionalItemCheck5.setChecked(optionalItemCheck5.isChecked() ? false : true);
			}
		});

		div3StateLayout2.addView(optionalItemLayout5);

		optionalItemCheck5.setScaleX(0.8f);
		optionalItemCheck5.setScaleY(0.8f);
		optionalItemCheck5.setButtonDrawable(R.drawable.com_tnk_check_box_selector);
		if (agreeState.includeCode003) optionalItemCheck5.setChecked(true);
		// Item five records into includeCode003, with the same guard.
		optionalItemCheck5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (optionalAgreeCheck.isChecked() && !hasOptionalChecked()) {
					optionalItemCheck5.setChecked(true);
				} else {
					agreeState.includeCode003 = isChecked;
				}
			}
		});

		optionalItemLayout5.addView(optionalItemCheck5);

		TextView optionalItemTextView5 = AdViewFactory.createTextView(context, titleLayoutParams, ID_DIALOG_DIV3_OPTIONAL_ITEM_TEXTVIEW5);
		optionalItemTextView5.setTextColor(0xFF7D7D7D);
		optionalItemTextView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, divStateCheckFontSize);
		optionalItemTextView5.setText(ServerConfig.getInstance().privacyOptionalItemLabel5);

		optionalItemLayout5.addView(optionalItemTextView5);

		/* buttons */
		int buttonHeight = (int)(contentWidth * 0.145f);

		RelativeLayout.LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
		buttonsLayoutParams.addRule(RelativeLayout.BELOW, ID_DIALOG_DIV3_STATE_LAYOUT2);
		buttonsLayoutParams.topMargin = (int)(padding * 0.9f);
		LinearLayout buttonLayout = AdViewFactory.createLinearLayout(context, buttonsLayoutParams, ID_DIALOG_BUTTON_LAYOUT);
		buttonLayout.setGravity(Gravity.CENTER);
		// Both buttons have weight 0.5, so with weightSum 1 they split, in equal halves, the width
		// left after their wrapped text and the cancel button's margin.
		buttonLayout.setWeightSum(1f);

		// Added after the sections, so the button bar sits at the bottom of the column.
		contentLayout.addView(buttonLayout);

		LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		cancelButtonParams.weight = 0.5f;
		// 19% of padding, e.g. 9 pixels for padding 52; this is the gap between the two buttons.
		cancelButtonParams.rightMargin = (int)(padding * 0.19f);
		cancelButton = AdViewFactory.createButton(context, cancelButtonParams, ID_DIALOG_BUTTON_CANCEL);

		// Padding is removed so the text centres within the short fixed button height.
		cancelButton.setPadding(0, 0, 0, 0);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextColor(Utils.getColorList(0xFF808080, 0xFFFFFFFF));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonFontSize);
		cancelButton.setText(ServerConfig.getInstance().privacyCancelLabel);

		GradientDrawable cancelButtonBg = new GradientDrawable();
		// Corner radius and stroke are given in dp and converted to pixels with the display
		// density.
		cancelButtonBg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
		cancelButtonBg.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()), Color.WHITE);
		cancelButtonBg.setColor(Utils.getColorList(0xFFE5E5E5, 0xFFACACAC));

		// Removes the default elevation and press animation that the platform button style adds.
		cancelButton.setStateListAnimator(null);
		cancelButton.setBackground(cancelButtonBg);

		buttonLayout.addView(cancelButton);

		LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		confirmButtonParams.weight = 0.5f;
		confirmButton = AdViewFactory.createButton(context, confirmButtonParams, ID_DIALOG_BUTTON_OK);

		confirmButton.setPadding(0, 0, 0, 0);
		confirmButton.setGravity(Gravity.CENTER);
		// 0 means no custom text colour. Otherwise a second shade is derived: subtract 30 from the
		// first of red, green or blue that is above 30, or add 70 to all three if none is; alpha
		// is kept. Example: 0xFFFFFFFF gives 0xFFE1FFFF, and 0xFF101010 gives 0xFF565656.
		if (TnkStyle.privacyAgreeBtnTextColor != 0) {
			int a = Color.alpha(TnkStyle.privacyAgreeBtnTextColor);
			int r = Color.red(TnkStyle.privacyAgreeBtnTextColor);
			int g = Color.green(TnkStyle.privacyAgreeBtnTextColor);
			int b = Color.blue(TnkStyle.privacyAgreeBtnTextColor);
			if (r > 30) {
				r -= 30;
			} else if (g > 30) {
				g -= 30;
			} else if (b > 30) {
				b -= 30;
			} else {
				r += 70;
				g += 70;
				b += 70;
			}
			int pressColor = Color.argb(a, r, g, b);
			// The derived shade is passed as the second colour to Utils.getColorList.
			confirmButton.setTextColor(Utils.getColorList(TnkStyle.privacyAgreeBtnTextColor, pressColor));
		} else {
			// Default: white text, with grey as the second colour.
			confirmButton.setTextColor(Utils.getColorList(Color.WHITE, 0xFF808080));
		}
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonFontSize);
		confirmButton.setText(ServerConfig.getInstance().privacyConfirmLabel);

		GradientDrawable confirmButtonBg = new GradientDrawable();
		confirmButtonBg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
		confirmButtonBg.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()), Color.WHITE);
		// The background defaults to 0xFF00AAE9 when no custom colour is set. Its second shade
		// uses the same rule as the text but adds 40 instead of 70. Example: 0xFF00AAE9 has red 0,
		// so green drops from 170 to 140, giving 0xFF008CE9.
		int dialogGradationColor = TnkStyle.privacyAgreeBtnColor != 0 ? TnkStyle.privacyAgreeBtnColor : 0xFF00AAE9;
		int a2 = Color.alpha(dialogGradationColor);
		int r2 = Color.red(dialogGradationColor);
		int g2 = Color.green(dialogGradationColor);
		int b2 = Color.blue(dialogGradationColor);
		if (r2 > 30) {
			r2 -= 30;
		} else if (g2 > 30) {
			g2 -= 30;
		} else if (b2 > 30) {
			b2 -= 30;
		} else {
			r2 += 40;
			g2 += 40;
			b2 += 40;
		}
		int dialogPressColor = Color.argb(a2, r2, g2, b2);
		confirmButtonBg.setColor(Utils.getColorList(dialogGradationColor, dialogPressColor));

		confirmButton.setStateListAnimator(null);
		confirmButton.setBackground(confirmButtonBg);

		buttonLayout.addView(confirmButton);
	}

	/**
	 * Adds this view as its own full-screen application window of the activity. Nothing in this
	 * class removes it, so dismissal needs WindowManager.removeView with this view. A second call
	 * while the view is attached makes the window manager throw.
	 */
	public void show(Activity activity) {
		WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.width = LayoutParams.MATCH_PARENT;
		windowParams.height = LayoutParams.MATCH_PARENT;
		// A format with an alpha channel, so the scrim's half alpha lets the activity show
		// through.
		windowParams.format = PixelFormat.RGBA_8888;
		// Without FLAG_NOT_FOCUSABLE, FLAG_ALT_FOCUSABLE_IM keeps this focusable window from
		// interacting with the input method. FLAG_NOT_TOUCH_MODAL passes touches outside the
		// window to windows behind it, though at MATCH_PARENT size there is little outside.
		windowParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		windowManager.addView(this, windowParams);
	}

	/**
	 * True when any of the five item boxes is checked, whether or not the third section is
	 * attached. The item listeners use it to stop the last checked item from being cleared while
	 * optional is on.
	 */
	private boolean hasOptionalChecked() {
		boolean result = optionalItemCheck1.isChecked()
				|| optionalItemCheck2.isChecked()
				|| optionalItemCheck3.isChecked()
				|| optionalItemCheck4.isChecked()
				|| optionalItemCheck5.isChecked();
		return result;
	}

	/**
	 * Enables and checks all five items, or disables and unchecks them. Each setChecked runs that
	 * item's listener, which sees the optional box already changed and so records the new value in
	 * agreeState.
	 */
	private void setProductCheckboxEnabled(boolean bool) {
		optionalItemCheck1.setEnabled(bool);
		optionalItemCheck2.setEnabled(bool);
		optionalItemCheck3.setEnabled(bool);
		optionalItemCheck4.setEnabled(bool);
		optionalItemCheck5.setEnabled(bool);
		optionalItemCheck1.setChecked(bool);
		optionalItemCheck2.setChecked(bool);
		optionalItemCheck3.setChecked(bool);
		optionalItemCheck4.setChecked(bool);
		optionalItemCheck5.setChecked(bool);
	}

	/**
	 * Replaces any earlier listener. buildLayout always assigns both buttons, so after
	 * construction the null check always passes. This class adds no dismissal of its own to either
	 * button.
	 */
	public void setCancelOnClickListener(OnClickListener cancelListener) {
		if (cancelButton != null) cancelButton.setOnClickListener(cancelListener);
	}

	/**
	 * Same as the cancel setter, but for the confirm button.
	 */
	public void setConfirmOnClickListener(OnClickListener confirmListener) {
		if (confirmButton != null) confirmButton.setOnClickListener(confirmListener);
	}
}
