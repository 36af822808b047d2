/*
 * Builds the offerwall's top bar, a RelativeLayout whose size, colors, text and images come from
 * StyleConfig keys read in the constructor. buildTopBar picks one of two layouts by
 * OFFERWALL_NAVIGATION_TOP_BAR_MODE. Without it, the bar has a centered title text or logo and a
 * close button at the right. With it, the bar has a back button at the left, a title beside it and
 * an optional FAQ text button at the right that opens a landing page. Both layouts then add a
 * fixed-width empty strip on the button's side, and finally the link row from addLinks, which must
 * come last because it looks up the FAQ button by id.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

public class TopBarLayout extends RelativeLayout {
	/**
	 * Kept for dp conversion, for creating child views and for launching the FAQ page from the
	 * click handler.
	 */
	private Context context;
	/**
	 * Bar height in dp from TOP_BAR_HEIGHT; it is converted with dpToPx both for the bar itself
	 * and for the empty strip.
	 */
	private int height;

	private void buildTopBar() {
		StringResources2 sr = StringResources2.getInstance();

		TextView title = new TextView(context.getApplicationContext());

		ImageView titleLogo = new ImageView(context.getApplicationContext());

		// This one ImageView becomes the close button or, in navigation mode, the back button;
		// both get id 0.
		ImageView closeBtn = new ImageView(context.getApplicationContext());

		/* 타이틀과 height 동일 */
		LinearLayout flButtonImgBGView = new LinearLayout(context.getApplicationContext());

		int topTextColor, titleLogRes;
		String topText;

		/* Title */
		titleLogRes = StyleConfig.getInstance().getInt("OFFERWALL_TITLE_LOGO_RESOURCE_ID");
		topText = StyleConfig.getInstance().getString("OFFERWALL_TITLE_TEXT");
		topTextColor = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_COLOR");

		boolean topNavigation = StyleConfig.getInstance().getBoolean("OFFERWALL_NAVIGATION_TOP_BAR_MODE");
		if (!topNavigation) {

			int closeBtnRes = StyleConfig.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_ID");
			APSize closeBtnSize = StyleConfig.getInstance().getSize("TOP_BAR_CLOSE_BTN_RESOURCE_SIZE");

			// The button size is configured in dp and converted to pixels; a 10 dp gap keeps it
			// off the right edge.
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, closeBtnSize.getWidth()), DisplayUtil.dpToPx(context, closeBtnSize.getHeight()));
			closeParams.rightMargin = DisplayUtil.dpToPx(context, 10);

			closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeBtn.setLayoutParams(closeParams);

			// A configured id of -100 makes the bar load the bundled image by file name through
			// BitmapLoader instead of using a resource id.
			if (closeBtnRes == -100) {
				BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_close.png", closeBtn, false);
			} else {
				closeBtn.setImageResource(StyleConfig.getInstance().getInt("TOP_BAR_CLOSE_BTN_RESOURCE_ID"));
			}
			closeBtn.setScaleType(ScaleType.FIT_XY);
			closeBtn.setId(0);

			// Text is shown only when the logo id is -100 and the title text is non-empty. Every
			// other case takes the logo branch, which uses the configured resource or, with -100,
			// the bundled logo image.
			if (titleLogRes == -100 && topText != null && topText.length() > 0) {
				RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
				title.setIncludeFontPadding(false);
				title.setLayoutParams(titleTextParams);
				title.setGravity(Gravity.CENTER);
				title.setBackgroundColor(Color.TRANSPARENT);
				
				int titleSize = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_SIZE_DP");
				boolean isBold = StyleConfig.getInstance().getBoolean("TOP_BAR_TEXT_BOLD");
				TextStyler.setStyledText(title, topText, titleSize, topTextColor, null, Typeface.NORMAL, 1, TextUtils.TruncateAt.END,
						isBold);
				this.addView(title);
			} else {
				try {
					if (titleLogRes != -100) {
						APSize resSize = StyleConfig.getInstance().getSize("OFFERWALL_TITLE_LOGO_RESOURCE_SIZE");

						RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, resSize.getWidth()), DisplayUtil.dpToPx(context, resSize.getHeight()));

						logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
						titleLogo.setLayoutParams(logoParams);
						titleLogo.setScaleType(ScaleType.FIT_XY);

						titleLogo.setImageResource(titleLogRes);
					} else {
						APSize resSize = StyleConfig.getInstance().getSize("OFFERWALL_TITLE_LOGO_RESOURCE_SIZE");
						RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, resSize.getWidth()), DisplayUtil.dpToPx(context, resSize.getHeight()));
						logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
						titleLogo.setLayoutParams(logoParams);
						titleLogo.setScaleType(ScaleType.FIT_XY);

						BitmapLoader.loadBitmapIntoView(this.context, "igaw_ap_main_logo_android.png", titleLogo,
								false);
					}
					this.addView(titleLogo);
				} catch (Exception e) {
					// the bar is shown without a logo
				}
			}

			/* Build Top Bar */		
			this.addView(closeBtn);

		} else {

			// In navigation mode the same ImageView is a back button aligned to the left, with
			// margins from the two padding keys.
			int backBtnRes = StyleConfig.getInstance().getInt("TOP_BAR_BACK_BTN_RESOURCE_ID");
			APSize backBtnSize = StyleConfig.getInstance().getSize("TOP_BAR_BACK_BTN_RESOURCE_SIZE");

			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, backBtnSize.getWidth()), DisplayUtil.dpToPx(context, backBtnSize.getHeight()));

			backParams.leftMargin = DisplayUtil.dpToPx(this.context,
					StyleConfig.getInstance().getInt("TOP_BAR_BACK_BTN_L_PADDING"));
			backParams.rightMargin = DisplayUtil.dpToPx(this.context,
					StyleConfig.getInstance().getInt("TOP_BAR_BACK_BTN_R_PADDING"));

			backParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			closeBtn.setLayoutParams(backParams);

			if (backBtnRes == -100)
				BitmapLoader.loadBitmapIntoView(context, "igaw_ap_back_btn.png", closeBtn, false);
			else
				closeBtn.setImageResource(backBtnRes);
			closeBtn.setScaleType(ScaleType.FIT_XY);
			closeBtn.setId(0);

			/* 탑바 제목 */
			int titleSize = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_SIZE_DP");
			boolean isBold = StyleConfig.getInstance().getBoolean("TOP_BAR_TEXT_BOLD");
			title.setIncludeFontPadding(false);
			title.setBackgroundColor(Color.TRANSPARENT );
			// A null or empty configured title falls back to the default title string.
			if(topText != null && topText.length() > 0){
				TextStyler.setStyledText(title, topText, titleSize, topTextColor,
						null, Typeface.NORMAL, 1, TextUtils.TruncateAt.END, isBold);
			}else{
				TextStyler.setStyledText(title, sr.defaultTitle, titleSize, topTextColor,
						null, Typeface.NORMAL, 1, TextUtils.TruncateAt.END, isBold);
			}			
			title.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The title's left margin is the back button's left padding plus its right padding
			// plus its width, so the title starts just past the button. For example, 10, 5 and 30
			// dp give about 45 dp in pixels, with each term converted separately.
			titleTextParams.leftMargin = DisplayUtil.dpToPx(this.context,
					StyleConfig.getInstance().getInt("TOP_BAR_BACK_BTN_L_PADDING"))
					+ DisplayUtil.dpToPx(this.context,
							StyleConfig.getInstance().getInt("TOP_BAR_BACK_BTN_R_PADDING"))
					+ DisplayUtil.dpToPx(this.context, backBtnSize.getWidth());
			titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			title.setLayoutParams(titleTextParams);

			this.addView(closeBtn);
			this.addView(title);

			// The FAQ button appears only in navigation mode, and only when this flag is set.
			boolean FaqBtnEnable = StyleConfig.getInstance().getBoolean(
					"OFFERWALL_NAVIGATION_TOP_BAR_FAQ_BTN_ENABLE");
			if (FaqBtnEnable) {
				TextView faqBtn = new TextView(context.getApplicationContext());
				String faqText = StyleConfig.getInstance().getString(
						"OFFERWALL_NAVIGATION_TOP_BAR_FAQ_BTN_TEXT");
				int faqTextSize = StyleConfig.getInstance().getInt(
						"OFFERWALL_NAVIGATION_TOP_BAR_FAQ_BTN_TEXT_SIZE_DP");
				int faqTextColor = StyleConfig.getInstance().getInt(
						"OFFERWALL_NAVIGATION_TOP_BAR_FAQ_BTN_TEXT_COLOR");
				faqBtn.setIncludeFontPadding(false);
				faqBtn.setBackgroundColor(Color.TRANSPARENT);
				TextStyler.setStyledText(faqBtn, faqText, faqTextSize, faqTextColor, null,
						Typeface.NORMAL, 1, TextUtils.TruncateAt.END, false);
				faqBtn.setGravity(Gravity.CENTER);

				RelativeLayout.LayoutParams faqLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				faqLayoutParams.rightMargin = DisplayUtil.dpToPx(this.context, 20);
				faqLayoutParams.leftMargin = DisplayUtil.dpToPx(this.context, 10);
				faqLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				faqLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				faqBtn.setLayoutParams(faqLayoutParams);
				// Id 4 is what addLinks looks up to place the link row to this button's left.
				faqBtn.setId(4);

				faqBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							// The stored preference overrides the fixed default address; a null or
							// empty stored value keeps the default.
							String landingUrl = "https://help.example/faq";
							String pref = PreferenceStore.getInstance().getString(context, "adpopcorn_sdk_flag",
									"no_ad_landingurl", "https://help.example/faq");
							if (pref != null && pref.length() > 0)
								landingUrl = pref;
							Intent i = new Intent(Intent.ACTION_VIEW);
							// The context may not be an Activity, and starting an activity from a
							// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setData(Uri.parse(landingUrl));
							context.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				this.addView(faqBtn);
			}
		}

		/* 타이틀과 height 동일 */
		RelativeLayout.LayoutParams flParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 42),
				DisplayUtil.dpToPx(context, this.height));
		// The strip is 42 dp wide and as tall as the bar. It sits on the same side as the back or
		// close button: left in navigation mode, right otherwise.
		flParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if (topNavigation)
			flParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else
			flParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		flButtonImgBGView.setLayoutParams(flParams);
		flButtonImgBGView.setId(1);

		this.addView(flButtonImgBGView);
		// Runs last so the FAQ button, if any, is already a child when addLinks searches for id 4.
		addLinks(topNavigation);
	}

	/**
	 * The offerwall dialog's links (OfferWallHost reads them by id): the reward total (amount id 8,
	 * unit id 7), FAQ (id 2), customer support (id 3) and the privacy policy (id 5), in a row at
	 * the bar's end away from its back or close button.
	 */
	private void addLinks(boolean topNavigation) {
		StringResources2 sr = StringResources2.getInstance();
		LinearLayout links = new LinearLayout(context);
		links.setGravity(Gravity.CENTER_VERTICAL);
		// ids and texts are parallel arrays; the first two entries start with empty text.
		int[] ids = {8, 7, 2, 3, 5};
		String[] texts = {"", "", sr.faqText, sr.csTitle, sr.privacyPolicyText};
		for (int i = 0; i < ids.length; i++) {
			TextView link = new TextView(context);
			link.setId(ids[i]);
			// Every link uses text size 12 in the bar's text color, on one line, truncated at the
			// end.
			TextStyler.setStyledText(link, texts[i], 12, StyleConfig.getInstance().getInt("TOP_BAR_TEXT_COLOR"), null, Typeface.NORMAL, 1,
					TextUtils.TruncateAt.END, false);
			link.setPadding(DisplayUtil.dpToPx(context, 4), 0, DisplayUtil.dpToPx(context, 4), 0);
			links.addView(link);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.rightMargin = DisplayUtil.dpToPx(context, 10);
		// Beside the FAQ button (id 4) when the navigation bar has one, so the two don't overlap.
		if (findViewById(4) != null) {
			params.addRule(RelativeLayout.LEFT_OF, 4);
		} else {
			params.addRule(topNavigation ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
		}
		this.addView(links, params);
	}

	/**
	 * Context and height are stored before buildTopBar runs, since building reads both. The bar
	 * spans the parent's width and is height dp tall.
	 */
	public TopBarLayout(Context context) {
		super(context);
		this.context = context;
		this.height = StyleConfig.getInstance().getInt("TOP_BAR_HEIGHT");
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, this.height)));
		this.setBackgroundColor(StyleConfig.getInstance().getInt("TOP_BAR_BG_COLOR"));
		this.buildTopBar();
	}
}
