/*
 * Builds an offerwall list header row out of Android views created in code: a banner ViewFlipper
 * and, in compact layout, a column that holds two campaign item views. The constructor prepares
 * shared reward-text backgrounds and then calls buildLayout, which picks either the compact or the
 * full-width structure. setCampaigns must be called after that: it sizes the compact row, creates
 * item0 and item1, and has bindItem fill each item's child views from a Campaign. Style values
 * come from StyleConfig lookups and sizes from DisplayUtil scale factors. One click listener is
 * shared by the flipper and both items, which are told apart by their tags 0, 1 and 2.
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

public class CampaignListView2 extends LinearLayout
{
	private Context context;
	/**
	 * Horizontal row holding the flipper, the edge image and the item column; only the compact
	 * branch of buildLayout creates it, and setCampaigns resizes it again.
	 */
	private LinearLayout rowLayout;
	private LinearLayout itemContainer;
	private View.OnClickListener clickListener;
	/**
	 * Total width in pixels given by the caller; only the full-width layout reads it, to derive
	 * the banner height.
	 */
	private int width;
	private boolean compact = false;
	private StringResources2 strings;
	/**
	 * Mode 1 selects the smaller 600x316 scaled row and item mode 1; any other value uses 618x326
	 * and item mode 0.
	 */
	private int mode;
	/**
	 * The two campaign slots, top and bottom; setCampaigns creates them and bindItem reads them,
	 * so they are null until setCampaigns has run.
	 */
	private CampaignItemView item0;
	private CampaignItemView item1;
	/**
	 * Shared reward-text backgrounds: the default one has a transparent fill with the configured
	 * stroke, and the clicked one is filled with the line color and is used once a campaign is
	 * marked as participated.
	 */
	private GradientDrawable defaultGradientDrawable;
	private GradientDrawable clickedGradientDrawable;
	/**
	 * flipper and edgeImage exist only after the compact branch of buildLayout; the full-width
	 * banner flipper is not kept in any field.
	 */
	private ViewFlipper flipper;
	private ImageView edgeImage;

	public CampaignListView2(Context context, int width, boolean compact, int mode, StringResources2 strings, View.OnClickListener clickListener)
	{
		super(context);
		this.context = context;
		this.width = width;
		this.compact = compact;
		this.mode = mode;
		this.clickListener = clickListener;
		this.strings = strings;
		
		
		// Fill colors of 0x00 are fully transparent, so only the rounded stroke shows.
		defaultGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00, 0x00});
		defaultGradientDrawable.setShape(GradientDrawable.RECTANGLE);
		defaultGradientDrawable.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
		defaultGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		defaultGradientDrawable.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")) );

		
		clickedGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
		
		clickedGradientDrawable.setShape(GradientDrawable.RECTANGLE);
		clickedGradientDrawable.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
		clickedGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		clickedGradientDrawable.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")) );

		
		// The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT; AbsListView params suit this
		// view as a row inside a list.
		this.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("OFFERWALL_BG_COLOR")));
		// buildLayout runs last so that it sees every field assigned above, including compact and
		// mode.
		this.buildLayout();
	}

	// Scales a width to the 720x376 banner aspect ratio.
	private int toScaledHeight(int value) {
		// For example, 720 gives 376, and 1080 gives 1080 / 720 * 376 = 564; the cast truncates
		// toward zero.
		return (int)(value / 720.0D * 376.0D);
	}

	private void buildLayout() {
		if(this.compact) {
			LinearLayout.LayoutParams flipperParams = null;
			// Sizes are design pixels multiplied by DisplayUtil's scale factors; setCampaigns
			// recomputes the same values.
			int flipperWidth = (int)(DisplayUtil.getScaleWidth() * 618.0);
			int rowHeight = (int)(DisplayUtil.getScaleHeight() * 326.0);
			if(this.mode == 1) {
				flipperWidth = (int)(DisplayUtil.getScaleWidth() * 600.0);
				rowHeight = (int)(DisplayUtil.getScaleHeight() * 316.0);
			}

			View spacer = new View(this.context);
			spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, 0));
			this.addView(spacer);
			this.rowLayout = new LinearLayout(this.context);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, rowHeight);
			this.rowLayout.setLayoutParams(rowParams);
			this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			this.rowLayout.setId(0);
			
			
			this.flipper = new ViewFlipper(this.context);
			// The flipper is made 1dp shorter than the row it sits in.
			int v1Height = rowHeight - DisplayUtil.dpToPx(this.context, 1);
			flipperParams = new LinearLayout.LayoutParams(flipperWidth, v1Height);	
			this.flipper.setLayoutParams(flipperParams);
			this.flipper.setId(1);
			// Tag 0 marks the flipper for the shared click listener, which also receives item0
			// with tag 1 and item1 with tag 2.
			this.flipper.setTag(0);
			this.flipper.setOnClickListener(this.clickListener);
			this.rowLayout.addView(flipper);
			
			edgeImage = new ImageView(context);
			// An 8dp strip between the flipper and the item column; setCampaigns later changes its
			// width to 15 scaled units.
			LinearLayout.LayoutParams edgeLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 8)
				,-1);
			edgeImage.setLayoutParams(edgeLayoutParams);
			
			this.rowLayout.addView(edgeImage);

			this.itemContainer = new LinearLayout(this.context);
			// The item column has the flipper's width and the full row height; setCampaigns adds
			// the two items to it.
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(flipperWidth, rowHeight);
			this.itemContainer.setLayoutParams(containerParams);
			this.itemContainer.setOrientation(LinearLayout.VERTICAL);
			this.itemContainer.setGravity(Gravity.TOP);
			this.rowLayout.addView(this.itemContainer);
			this.addView(this.rowLayout);
		} else {
			// In the full-width branch, a zero or negative top padding yields a zero-height
			// spacer.
			int topPadding = StyleConfig.getInstance().getInt("OFFERWALL_TOP_PADDING");
			View topSpacer = new View(this.context);
			if(topPadding > 0) {
				topSpacer.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(this.context, topPadding)));
			} else {
				topSpacer.setLayoutParams(new LinearLayout.LayoutParams(-1, 0));
			}

			// Keeps the 720:376 ratio over the width minus 17dp; for example, a width of 1080
			// minus 34px (17dp at density 2) is 1046, which gives a height of 546.
			int flipperHeight = this.toScaledHeight(this.width - DisplayUtil.dpToPx(this.context, 17));
			LinearLayout specialOfferLayout = new LinearLayout(this.context);
			specialOfferLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			specialOfferLayout.setOrientation(LinearLayout.VERTICAL);
			int bottomMargin = StyleConfig.getInstance().getInt("SPECIAL_OFFER_BOTTOM_MARGIN_DP");
			specialOfferLayout.setPadding(DisplayUtil.dpToPx(this.context, 20), 0, DisplayUtil.dpToPx(this.context, 20), DisplayUtil.dpToPx(this.context, bottomMargin) );
			specialOfferLayout.setId(0);
			ViewFlipper offerFlipper = new ViewFlipper(this.context);
			offerFlipper.setLayoutParams(new LinearLayout.LayoutParams(-1, flipperHeight));
			offerFlipper.setId(1);
			offerFlipper.setTag(0);
			offerFlipper.setOnClickListener(this.clickListener);
			specialOfferLayout.addView(offerFlipper);
			// The spacer is added before the offer layout so that the top padding sits above the
			// banner.
			this.addView(topSpacer);
			this.addView(specialOfferLayout);
		}

	}

	/**
	 * Fills one item slot from a campaign: position 0 writes into item0 and any other position
	 * writes into item1, so with three campaigns the third overwrites the second. Both items must
	 * already exist, which setCampaigns ensures.
	 */
	private void bindItem(int position, Campaign campaign)
	{
		String iconUrl = campaign.getIconUrl();
		String titleText = campaign.getTitle();
		String rewardString = campaign.getRewardText();
		int type = campaign.getParticipationType();
		String campaignId = campaign.getCampaignKey();
		int badge = campaign.getBadgeType();
		boolean comingSoon = campaign.isComingSoon();
		int badgeStyle = campaign.getComingSoonType();
		String comingSoonDesc = campaign.getComingSoonDescription();
		int badgeTextColor = TextStyler.getBadgeTextColor(type);
		int badgeColor = TextStyler.getBadgeBackgroundColor(type);
		String badgeLabel = TextStyler.getBadgeLabel(this.strings, type);
		APSize badgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_BADGE_SIZE");
		APSize comingSoonBadgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_COMING_SOON_BADGE_SIZE");
		
		LinearLayout dummyLayout = null;
		ImageView appIcon = null;
		ImageView flipIcon = null;
		LinearLayout labelLayout = null;
		TextView title = null;
		TextView descriptionText = null;
		TextView rewardLabel = null;
		ImageView rewardIcon = null;
		TextView rewardText = null;
		LinearLayout errorLayout = null;
		
		// A corner radius of half the badge height in pixels turns the badge into a pill shape;
		// the drawable is built on each call because its color depends on the campaign type.
		GradientDrawable badgeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{badgeColor, badgeColor});
		badgeBackground.setShape(GradientDrawable.RECTANGLE);
		badgeBackground.setCornerRadius(DisplayUtil.dpToPx(this.context, badgeSize.getHeight()) / 2);
		badgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		GradientDrawable comingSoonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ StyleConfig.getInstance().getInt("COMING_SOON_BADGE_COLOR"), StyleConfig.getInstance().getInt("COMING_SOON_BADGE_COLOR") });
		comingSoonBackground.setShape(GradientDrawable.RECTANGLE);
		comingSoonBackground.setCornerRadius(DisplayUtil.dpToPx(this.context, comingSoonBadgeSize.getHeight()) / 2);
		comingSoonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		comingSoonBackground.setStroke(DisplayUtil.dpToPx(this.context, 1), Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_LINE_COLOR")));
		// Transparent reward background with the default stroke, used for coming-soon campaigns.
		GradientDrawable comingSoonRewardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00, 0x00});
		comingSoonRewardBackground.setShape(GradientDrawable.RECTANGLE);
		comingSoonRewardBackground.setCornerRadius(DisplayUtil.dpToPx(this.context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
		comingSoonRewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		comingSoonRewardBackground.setStroke(DisplayUtil.dpToPx(this.context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));

		// Child views are found by the numeric ids that CampaignItemView assigns; this method uses
		// ids 1 to 6, 8 to 10 and 100.
		if(position == 0) {
			dummyLayout = (LinearLayout)this.item0.findViewById(1);
			appIcon = (ImageView)this.item0.findViewById(2);
			flipIcon = (ImageView)this.item0.findViewById(3);
			labelLayout = (LinearLayout)this.item0.findViewById(4);
			title = (TextView)this.item0.findViewById(5);
			descriptionText = (TextView)this.item0.findViewById(6);
			rewardText = (TextView)this.item0.findViewById(8);
			rewardIcon = (ImageView)this.item0.findViewById(9);
			rewardLabel = (TextView)this.item0.findViewById(10);
			errorLayout = (LinearLayout)this.item0.findViewById(100);
		} else {
			dummyLayout = (LinearLayout)this.item1.findViewById(1);
			appIcon = (ImageView)this.item1.findViewById(2);
			flipIcon = (ImageView)this.item1.findViewById(3);
			labelLayout = (LinearLayout)this.item1.findViewById(4);
			title = (TextView)this.item1.findViewById(5);
			descriptionText = (TextView)this.item1.findViewById(6);
			rewardText = (TextView)this.item1.findViewById(8);
			rewardIcon = (ImageView)this.item1.findViewById(9);
			rewardLabel = (TextView)this.item1.findViewById(10);
			errorLayout = (LinearLayout)this.item1.findViewById(100);
		}
		
		
		// The error layout is hidden on each bind.
		errorLayout.setVisibility(View.GONE);
		
		dummyLayout.setBackgroundColor(StyleConfig.getInstance().getInt(comingSoon?"COMING_SOON_LAYOUT_BG_COLOR":"CAMPAIGN_LIST_BG_COLOR"));
		labelLayout.setBackgroundColor(0x00000000);
		// Types 16, 26 and 27 show a play icon overlay; any other type hides it, which clears an
		// icon left over from an earlier bind.
		if(type == 16 || type == 26 || type == 27) {
			flipIcon.setVisibility(View.VISIBLE);
			BitmapLoader.loadBitmapIntoView(this.context, "igaw_ap_ic_play.png", flipIcon, false);
		} else {
			flipIcon.setVisibility(View.GONE);
		}

		String participateText = "";
		boolean participated = false;
		// Only types 7 and 23 read the stored participated flag for this campaign key; for every
		// other type, participated stays false.
		if(type == 7 || type == 23) {
			participated = PreferenceStore.getInstance().getBoolean(this.context, "participateFlag", campaignId, false);
			if(participated) {
				participateText = this.strings.participateLabel;
			}
		}

		if(participated) {
			// The participate label is padded with one space on each side.
			TextStyler.setStyledText(rewardText, " " + participateText + " ", StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false);
			rewardText.setBackgroundDrawable(this.clickedGradientDrawable);
		} else {
			
			int rewardTextSz = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP");
			
			// Long reward strings get a smaller text size: 9 or more characters lose 4 units, and
			// 7 or 8 characters lose 2. For example, a configured size of 13 with an 8-character
			// string becomes 11, while a null string keeps the full size.
			if(rewardString != null && rewardString.length() >= 9){
				rewardTextSz-=4;
			}
			else if(rewardString != null && rewardString.length() >= 7){
				rewardTextSz-=2;
			}
			
			TextStyler.setStyledText(rewardText, rewardString, rewardTextSz, Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false);
			rewardText.setBackgroundDrawable(this.defaultGradientDrawable);

		}

		TextStyler.setStyledText(title, titleText, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false);
		if(!comingSoon) {
			TextStyler.setStyledText(rewardLabel, badgeLabel, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"), badgeTextColor, null, 0, 1, TextUtils.TruncateAt.END, false);
			rewardLabel.setBackgroundDrawable(badgeBackground);
			descriptionText.setVisibility(View.GONE);
			// Labels longer than 9 characters are forced to 9dip after styling, which overrides
			// the configured badge text size.
			if(badgeLabel!=null && badgeLabel.length() > 9){
				rewardLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
			}
		} else {
			StringResources2 labels = this.strings;
			// The coming-soon badge shows comingSoonBadgeLabel when the coming-soon type is 1, and
			// comingSoonText otherwise.
			TextStyler.setStyledText(rewardLabel, badgeStyle == 1?labels.comingSoonBadgeLabel:labels.comingSoonText, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);
			TextStyler.setStyledText(descriptionText, comingSoonDesc, StyleConfig.getInstance().getInt("COMING_SOON_BADGE_DESC_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_DESC_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false);
			rewardLabel.setBackgroundDrawable(comingSoonBackground);
			descriptionText.setVisibility(View.VISIBLE);
			// Because this runs later, it replaces the reward background set above, including the
			// clicked background of a participated campaign.
			rewardText.setBackgroundDrawable(comingSoonRewardBackground);
		}
		
		// The global DISABLE_CAMPAIGN_BADGE switch hides the corner badge before badge types 1, 2
		// and 3 are checked; any other badge value also hides it.
		if(StyleConfig.getInstance().getBoolean("DISABLE_CAMPAIGN_BADGE")) {
			rewardIcon.setVisibility(View.GONE);
		} else if(badge == 1) {
			rewardIcon.setVisibility(View.VISIBLE);
			BitmapLoader.loadBitmapIntoView(this.context, "igaw_ap_badge_new.png", rewardIcon, false);
		} else if(badge == 2) {
			rewardIcon.setVisibility(View.VISIBLE);
			BitmapLoader.loadBitmapIntoView(this.context, "igaw_ap_badge_hot.png", rewardIcon, false);
		} else if(badge == 3) {
			rewardIcon.setVisibility(View.VISIBLE);
			BitmapLoader.loadBitmapIntoView(this.context, "igaw_ap_badge_end.png", rewardIcon, false);
		} else {
			rewardIcon.setVisibility(View.GONE);
		}
		
		
		// The icon URL is stored as the view's tag before ImageLoader.load is called, with the
		// target size taken from CAMPAIGN_LIST_APP_ICON_SIZE and converted to pixels.
		appIcon.setTag(iconUrl);
		APSize iconSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
		ImageLoader.load(this.context, iconUrl, appIcon, DisplayUtil.dpToPx(this.context, iconSize.getWidth()), DisplayUtil.dpToPx(this.context, iconSize.getHeight()), null);
	
	}

	/**
	 * Sizes the compact row, creates new item0 and item1 views and binds campaigns in list order;
	 * a null list changes nothing. Each call appends two more item views to itemContainer and
	 * removes none of the earlier ones. It uses rowLayout, flipper, edgeImage and itemContainer,
	 * which only the compact branch of buildLayout creates; any exception is printed and the
	 * remaining steps are skipped.
	 */
	public void setCampaigns(List<Campaign> campaigns, boolean tablet) {
		if(campaigns != null) {
			try {
				int flipperWidth = (int)(DisplayUtil.getScaleWidth() * 618.0);
				int rowHeight = (int)(DisplayUtil.getScaleHeight() * 326.0);
				if(this.mode == 1) {
					flipperWidth = (int)(DisplayUtil.getScaleWidth() * 600.0);
					rowHeight = (int)(DisplayUtil.getScaleHeight() * 316.0);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, rowHeight);
				this.rowLayout.setLayoutParams(params);
				// On tablets the flipper loses 2 scaled units of height; on phones it loses 1dp.
				if (tablet) {
					params = new LinearLayout.LayoutParams(flipperWidth, rowHeight - (int)(DisplayUtil.getScaleHeight() * 2));
				}
				else{
					params = new LinearLayout.LayoutParams(flipperWidth, rowHeight - DisplayUtil.dpToPx(this.context, 1));
				}
				this.flipper.setLayoutParams(params);
				
				// Replaces the 8dp edge width set in buildLayout with 15 scaled units.
				params = new LinearLayout.LayoutParams((int)(DisplayUtil.getScaleWidth() * 15),-1);
				edgeImage.setLayoutParams(params);
				
				int itemMode;
				if(this.mode == 1) {
					itemMode = 1;
				} else {
					itemMode = 0;
				}

				// Items are created before the bind loop because bindItem looks up their children.
				this.item0 = CampaignItemView.createItem(this.context, true, false, this.mode, itemMode, tablet);
				
				// Tags 1 and 2 let the shared click listener tell the two items apart from the
				// flipper's tag 0.
				this.item0.setTag(Integer.valueOf(1));
				this.item0.setOnClickListener(this.clickListener);
				this.itemContainer.addView(item0);
				this.item1 = CampaignItemView.createItem(this.context, true, false, this.mode, itemMode, tablet);
				item1.setTag(Integer.valueOf(2));
				item1.setOnClickListener(this.clickListener);
				this.itemContainer.addView(item1);

				for(int i = 0; i < campaigns.size(); ++i) {
					Campaign e = campaigns.get(i);
					this.bindItem(i, e);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
