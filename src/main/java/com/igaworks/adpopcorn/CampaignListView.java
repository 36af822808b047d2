/*
 * Builds a two-slot campaign panel for an offerwall list row. The constructor prepares shared
 * reward backgrounds and calls buildLayout. In banner mode that lays out a horizontal row of a
 * ViewFlipper, an edge strip image and a vertical slot column; otherwise it lays out a padded
 * full-width flipper sized by calcImageHeight. setCampaigns then resizes the banner-mode views,
 * creates two CampaignItemView slots in the column and passes each campaign to bindCampaign, which
 * fills a slot's child views by numeric id. All styling comes from the StyleConfig singleton, and
 * one click listener is attached to the flipper and both slots, which carry tags 0, 1 and 2.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.util.List;

public class CampaignListView extends LinearLayout {

	/**
	 * Set on the flipper and on both item slots; the views carry distinct tags (0 for the flipper,
	 * 1 and 2 for the slots) that the listener can read.
	 */
	private View.OnClickListener clickListener;

	/**
	 * These three fields and edgeImage are assigned only in the banner branch of buildLayout, and
	 * setCampaigns resizes or fills them, so setCampaigns relies on banner mode having been used.
	 */
	private ViewFlipper flipper;
	private LinearLayout campaignContainer;
	private LinearLayout listContainer;

	/**
	 * The two slots that bindCampaign writes into: position 0 goes to firstItemView and every
	 * other position to secondItemView. Both stay null until setCampaigns creates them.
	 */
	private CampaignItemView firstItemView;
	private CampaignItemView secondItemView;

	private boolean bannerMode;
	private int containerWidth;
	/**
	 * Value 1 selects the smaller 600x316 design-unit flipper size and passes the landscape flag
	 * to the item views; any other value uses 618x326 and flag 0.
	 */
	private int layoutType;

	private Context context;
	private StringResources2 textResources;

	/**
	 * Built once in the constructor and reused on every bind: a transparent rounded outline for
	 * the normal reward, and a variant filled with the configured color for participated
	 * campaigns.
	 */
	private GradientDrawable rewardDrawable;
	private GradientDrawable checkedRewardDrawable;

	private ImageView edgeImage;

	public CampaignListView(Context context, int containerWidth, boolean bannerMode, int layoutType, StringResources2 textResources, View.OnClickListener listenerRef) {
		super(context);

		this.context = context;
		this.containerWidth = containerWidth;
		this.bannerMode = bannerMode;
		this.layoutType = layoutType;
		this.clickListener = listenerRef;
		this.textResources = textResources;

		// 너비 및 모서리 둥근 처리가 필요한 드로어블 객체를 미리 담아둔다.
		this.rewardDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, Color.TRANSPARENT});
		this.rewardDrawable.setShape(GradientDrawable.RECTANGLE);
		this.rewardDrawable.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
		this.rewardDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.rewardDrawable.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));

		this.checkedRewardDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
		this.checkedRewardDrawable.setShape(GradientDrawable.RECTANGLE);
		this.checkedRewardDrawable.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
		this.checkedRewardDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.checkedRewardDrawable.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));

		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; AbsListView.LayoutParams is
		// the type a ListView or GridView expects for its row views.
		this.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("OFFERWALL_BG_COLOR")));

		// Runs last because the layout reads containerWidth, bannerMode, layoutType and
		// clickListener, all assigned above.
		this.buildLayout();
	}

	/**
	 * Scales a width to the 720:376 aspect ratio, truncating toward zero; for example a width of
	 * 1080 gives 1080 / 720 * 376 = 564.
	 */
	private int calcImageHeight(int imageWidth) {
		return (int)(((double)imageWidth / (double)720) * 376.0);
	}

	private void buildLayout() {
		LinearLayout rootView = this;
		ViewFlipper flipperView;

		if(this.bannerMode == true) {
			View blankSpaceView = new View(this.context);
			blankSpaceView.setLayoutParams(new LayoutParams(-1, 0));
			this.addView(blankSpaceView);

			// Design sizes are scaled by separate width and height ratios, so the panel's aspect
			// can change with the screen instead of staying fixed.
			int flipperWidth = (int)(DisplayUtil.getWidthRatio() * 618.0);
			int flipperHeight = (int)(DisplayUtil.getHeightRatio() * 326.0);

			if (this.layoutType == 1) {
				flipperWidth = (int)(DisplayUtil.getWidthRatio() * 600.0);
				flipperHeight = (int)(DisplayUtil.getHeightRatio() * 316.0);
			}

			listContainer = new LinearLayout(context);
			listContainer.setLayoutParams(new LayoutParams(-1, flipperHeight));
			listContainer.setOrientation(LinearLayout.HORIZONTAL);
			listContainer.setId(0);

			flipper = new ViewFlipper(context);
			LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(flipperWidth, flipperHeight - DisplayUtil.dpToPx(context, 1));
			flipper.setLayoutParams(fp);
			flipper.setId(1);
			flipper.setTag(0);
			flipper.setOnClickListener(clickListener);
			listContainer.addView(flipper);

			edgeImage = new ImageView(context);
			// An 8dp strip between the flipper and the slot column; setCampaigns later replaces
			// this width with 15 times the width ratio.
			edgeImage.setLayoutParams(new LayoutParams(DisplayUtil.dpToPx(context, 8), -1));
			listContainer.addView(edgeImage);

			campaignContainer = new LinearLayout(context);
			// The slot column gets the same width and height as the flipper, so the row holds two
			// equal panels separated by the strip.
			LayoutParams rewardViewParams = new LayoutParams(flipperWidth, flipperHeight);
			campaignContainer.setLayoutParams(rewardViewParams);
			campaignContainer.setOrientation(LinearLayout.VERTICAL);
			campaignContainer.setGravity(Gravity.TOP);

			listContainer.addView(campaignContainer);

			this.addView(listContainer);

		} else {
			// Non-banner branch: the top spacer is OFFERWALL_TOP_PADDING dp high, or zero high
			// when that value is zero or negative.
			int padding = StyleConfig.getInstance().getInt("OFFERWALL_TOP_PADDING");
			View blankSpaceView = new View(this.context);

			if (padding > 0) {
				blankSpaceView.setLayoutParams(new LayoutParams(-1, DisplayUtil.dpToPx(this.context, padding)));
			} else {
				blankSpaceView.setLayoutParams(new LayoutParams(-1, 0));
			}

			// For example, a 737px container at density 1 leaves a 720px flipper width, and
			// calcImageHeight turns that into a 376px height.
			int flipperWidth = containerWidth - DisplayUtil.dpToPx(this.context, 17);
			int flipperHeight = calcImageHeight(flipperWidth);

			LinearLayout flipperContainer = new LinearLayout(this.context);
			flipperContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			flipperContainer.setOrientation(LinearLayout.VERTICAL);

			int bottomMargin = StyleConfig.getInstance().getInt("SPECIAL_OFFER_BOTTOM_MARGIN_DP");
			flipperContainer.setPadding(0, 0, 0, DisplayUtil.dpToPx(this.context, bottomMargin));
			flipperContainer.setId(0);

			// Kept only in a local variable; the flipper field is not assigned in this branch.
			flipperView = new ViewFlipper(this.context);
			flipperView.setLayoutParams(new LinearLayout.LayoutParams(-1, flipperHeight));
			flipperView.setId(1);
			flipperView.setTag(0);
			flipperView.setOnClickListener(clickListener);

			flipperContainer.addView(flipperView);

			// The spacer is added before the flipper container so the configured padding sits
			// above it.
			rootView.addView(blankSpaceView);
			rootView.addView(flipperContainer);
		}
	}


	/**
	 * Fills one slot from a Campaign, so setCampaigns must have created both slots first. It looks
	 * up the slot's children by fixed ids, resets visibility and backgrounds on every call so a
	 * reused slot keeps nothing from an earlier bind, then sets the reward, title, badge, award
	 * image and icon in that order.
	 */
	private void bindCampaign(int position, Campaign info) {

		String iconUrl = info.getIconUrl();
		String title = info.getTitle();
		String reward = info.getReward();

		int offerType = info.getOfferType();
		String campId = info.getCampaignKey();

		boolean isComingSoon = info.isComingSoon();
		int comingSoonType = info.getComingSoonType();
		String comingSoonDescription = info.getComingSoonDescription();

		int award = info.getBadgeType();

		ImageView iconImageView;
		ImageView indicatorView;

		TextView titleTextView;
		TextView rewardViewTextView;
		TextView badgeTextView;

		ImageView awardImageView;
		LinearLayout rootLayout;
		LinearLayout bgLayout;

		LinearLayout subInfoLayout;

		TextView comingSoonDescTextView;

		int rewardTextSize;

		int offerTypeTextColor = TextStyler.getOfferTypeTextColor(offerType);
		int offerTypeBgColor = TextStyler.getOfferTypeBgColor(offerType);

		String offerTypeTitle = TextStyler.getOfferTypeTitle(this.textResources, offerType);

		APSize badgeSizes = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_BADGE_SIZE");
		APSize comingSoonBadgeSizes = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_COMING_SOON_BADGE_SIZE");

		GradientDrawable badgeBgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {offerTypeBgColor, offerTypeBgColor});
		badgeBgDrawable.setShape(GradientDrawable.RECTANGLE);
		// Half the badge height in pixels rounds the ends into a pill; for example, a 20dp height
		// at density 2 gives 40px and a 20px radius.
		badgeBgDrawable.setCornerRadius((DisplayUtil.dpToPx(context, badgeSizes.getHeight()) / 2));
		badgeBgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		GradientDrawable comingSoonBadgeBgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {StyleConfig.getInstance().getInt("COMING_SOON_BADGE_COLOR"), StyleConfig.getInstance().getInt("COMING_SOON_BADGE_COLOR")});
		comingSoonBadgeBgDrawable.setShape(GradientDrawable.RECTANGLE);
		comingSoonBadgeBgDrawable.setCornerRadius((DisplayUtil.dpToPx(context, comingSoonBadgeSizes.getHeight()) / 2));
		comingSoonBadgeBgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		comingSoonBadgeBgDrawable.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_LINE_COLOR")));

		// Transparent outlined box that replaces the reward background for coming-soon campaigns
		// further down.
		GradientDrawable descriptionDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, Color.TRANSPARENT});
		descriptionDrawable.setShape(GradientDrawable.RECTANGLE);
		descriptionDrawable.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
		descriptionDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		descriptionDrawable.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));

		if(position == 0) {
			rootLayout = (LinearLayout)firstItemView.findViewById(1);
			iconImageView = ((ImageView)firstItemView.findViewById(2));
			indicatorView = ((ImageView)firstItemView.findViewById(3));

			bgLayout = ((LinearLayout)firstItemView.findViewById(4));
			titleTextView =  (TextView)firstItemView.findViewById(5);
			comingSoonDescTextView = (TextView)firstItemView.findViewById(6);
			rewardViewTextView =(TextView)firstItemView.findViewById(8);
			awardImageView = (ImageView)firstItemView.findViewById(9);
			badgeTextView = ((TextView)firstItemView.findViewById(10));
			subInfoLayout = (LinearLayout)firstItemView.findViewById(100);
		} else {
			rootLayout = (LinearLayout)secondItemView.findViewById(1);
			iconImageView = ((ImageView)secondItemView.findViewById(2));
			indicatorView = ((ImageView)secondItemView.findViewById(3));

			bgLayout = ((LinearLayout)secondItemView.findViewById(4));
			titleTextView =  (TextView)secondItemView.findViewById(5);
			comingSoonDescTextView = (TextView)secondItemView.findViewById(6);
			rewardViewTextView =(TextView)secondItemView.findViewById(8);
			awardImageView = (ImageView)secondItemView.findViewById(9);
			badgeTextView = ((TextView)secondItemView.findViewById(10));
			subInfoLayout = (LinearLayout)secondItemView.findViewById(100);
		}

		subInfoLayout.setVisibility(LinearLayout.GONE);

		// Coming-soon campaigns get their own row color; the inner layout is always cleared to
		// transparent so only this color shows.
		int bgcolor = StyleConfig.getInstance().getInt(isComingSoon ? "COMING_SOON_LAYOUT_BG_COLOR" : "CAMPAIGN_LIST_BG_COLOR");

		rootLayout.setBackgroundColor(bgcolor);
		bgLayout.setBackgroundColor(Color.TRANSPARENT);

		// Offer types 16, 26 and 27 show the play indicator; every other type hides it.
		if(offerType == 16 || offerType == 26 || offerType == 27) {
			indicatorView.setVisibility(LinearLayout.VISIBLE);
			BitmapLoader.loadImage(context, "igaw_ap_ic_play.png", indicatorView, false);
		} else {
			indicatorView.setVisibility(LinearLayout.GONE);
		}

		String participatedText = "";
		boolean isParticipated = false;

		// Participation is looked up only for offer types 7 and 23, from a stored boolean keyed by
		// the campaign key that defaults to false.
		if(offerType == 7 || offerType == 23) {
			isParticipated = PreferenceStore.getInstance().getBoolean(context, "participateFlag", campId, false);
			if(isParticipated) {
				participatedText = textResources.participatedText;
			}
		}

		// A participated campaign shows participatedText, padded with one space on each side, on
		// the filled checked background instead of the reward amount.
		if(isParticipated) {
			TextStyler.applyTextStyle(rewardViewTextView, 		 " " + participatedText + " ", 			StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"), 			Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false);
			rewardViewTextView.setBackgroundDrawable(checkedRewardDrawable);
		} else {
			rewardTextSize = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP");

			// Long rewards shrink the text: 9 or more characters take 4 off the configured size, 7
			// or 8 take 2; for example, a base of 14 gives 10 for a 9-character reward. A null
			// reward keeps the base size.
			if (reward != null && reward.length() >= 9) {
				rewardTextSize = rewardTextSize - 4;
			} else if (reward != null && reward.length() >= 7) {
				rewardTextSize = rewardTextSize - 2;
			}

			TextStyler.applyTextStyle(rewardViewTextView, 		 reward, 			rewardTextSize, 			Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false);
			rewardViewTextView.setBackgroundDrawable(rewardDrawable);
		}

		TextStyler.applyTextStyle(titleTextView, 			 			title, 										StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP"), 			Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false);

		if(isComingSoon == false) {
			TextStyler.applyTextStyle(badgeTextView, 		 offerTypeTitle, 				StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"), 			offerTypeTextColor, null, 0, 1, TextUtils.TruncateAt.END, false);
			badgeTextView.setBackgroundDrawable(badgeBgDrawable);

			comingSoonDescTextView.setVisibility(LinearLayout.GONE);

			// Runs after applyTextStyle, so offer-type titles longer than 9 characters end up at
			// 9dip, overriding the configured badge size.
			if(offerTypeTitle != null && offerTypeTitle.length() > 9) {
				badgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0F);
			}
		} else {
			// comingSoonType 1 picks its own badge text; every other value uses the default text.
			String comingSoonTypeText = comingSoonType == 1 ? textResources.comingSoonTypeOneText : textResources.comingSoonDefaultText;

			TextStyler.applyTextStyle(badgeTextView, 			 comingSoonTypeText, 														StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"), 			Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);
			TextStyler.applyTextStyle(comingSoonDescTextView, 			 comingSoonDescription, 											StyleConfig.getInstance().getInt("COMING_SOON_BADGE_DESC_TEXT_SIZE_DP"), 			Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_DESC_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false);

			badgeTextView.setBackgroundDrawable(comingSoonBadgeBgDrawable);
			comingSoonDescTextView.setVisibility(LinearLayout.VISIBLE);

			// Set after the reward branch above, so for coming-soon campaigns this outline
			// replaces both the normal and the checked reward background.
			rewardViewTextView.setBackgroundDrawable(descriptionDrawable);
		}

		// 노출 배지 뷰 처리
		if (!StyleConfig.getInstance().getBoolean("DISABLE_CAMPAIGN_BADGE")) {
			// Badge types 1, 2 and 3 load the new, hot and end images; any other value, or a true
			// DISABLE_CAMPAIGN_BADGE flag, hides the image.
			if(award == 1) {
				awardImageView.setVisibility(LinearLayout.VISIBLE);
				BitmapLoader.loadImage(this.context, "igaw_ap_badge_new.png", awardImageView, false);
			} else if(award == 2) {
				awardImageView.setVisibility(LinearLayout.VISIBLE);
				BitmapLoader.loadImage(this.context, "igaw_ap_badge_hot.png", awardImageView, false);
			} else if(award == 3) {
				awardImageView.setVisibility(LinearLayout.VISIBLE);
				BitmapLoader.loadImage(this.context, "igaw_ap_badge_end.png", awardImageView, false);
			} else {
				awardImageView.setVisibility(LinearLayout.GONE);
			}
		} else {
			awardImageView.setVisibility(LinearLayout.GONE);
		}

		iconImageView.setTag(iconUrl);

		APSize campaignIconSizes = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
		// The icon's target size is CAMPAIGN_LIST_APP_ICON_SIZE in dp, converted to pixels for the
		// loader.
		ImageLoader.loadImage(context, iconUrl, iconImageView, DisplayUtil.dpToPx(context, campaignIconSizes.getWidth()), DisplayUtil.dpToPx(context, campaignIconSizes.getHeight()), null);
	}

	/**
	 * A null list does nothing. Otherwise this recomputes the banner sizes, resizes the row,
	 * flipper and edge strip, creates two new slots and binds each campaign in order. Each call
	 * appends two more slots to campaignContainer without removing earlier ones. Any exception is
	 * printed and swallowed, leaving whatever was built up to that point.
	 */
	public void setCampaigns(List<Campaign> campaigns, boolean isUpcoming) {
		try {
			if(campaigns != null) {
				int flipperWidth = (int)(DisplayUtil.getWidthRatio() * 618.0);
				int flipperHeight = (int)(DisplayUtil.getHeightRatio() * 326.0);

				if (layoutType == 1) {
					flipperWidth = (int)(DisplayUtil.getWidthRatio() * 600.0);
					flipperHeight = (int)(DisplayUtil.getHeightRatio() * 316.0);
				}

				listContainer.setLayoutParams(new LayoutParams(-1, flipperHeight));

				// Upcoming lists shrink the flipper by twice the height ratio instead of 1dp; for
				// example, a ratio of 1.5 leaves the flipper 3px shorter than the row.
				android.widget.LinearLayout.LayoutParams fp = isUpcoming ? new LinearLayout.LayoutParams(flipperWidth, flipperHeight - (int)(DisplayUtil.getHeightRatio() * 2.0)) : new LinearLayout.LayoutParams(flipperWidth, flipperHeight - DisplayUtil.dpToPx(context, 1));
				flipper.setLayoutParams(fp);

				// Replaces the 8dp width set in buildLayout with 15 design units scaled by the
				// width ratio.
				edgeImage.setLayoutParams(new LayoutParams((int)(DisplayUtil.getWidthRatio() * 15.0), -1));

				boolean isLandscape = false;

				if (layoutType == 1) {
					isLandscape = true;
				}

				// Both slots are built with the same arguments; tags 1 and 2 set them apart from
				// each other and from the flipper's tag 0.
				firstItemView = CampaignItemView.createItem(context, true, false, layoutType, isLandscape ? 1 : 0, isUpcoming);
				firstItemView.setTag(1);
				firstItemView.setOnClickListener(clickListener);
				campaignContainer.addView(firstItemView);

				secondItemView = CampaignItemView.createItem(context, true, false, layoutType, isLandscape ? 1 : 0, isUpcoming);
				secondItemView.setTag(2);
				secondItemView.setOnClickListener(clickListener);
				campaignContainer.addView(secondItemView);

				// Index 0 fills the first slot and every later index rewrites the second, so with
				// three or more campaigns the second slot shows the last one.
				for(int i = 0 ; i < campaigns.size() ; i++) {
					bindCampaign(i, campaigns.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
