/*
 * Builds one offer-list row entirely in code and fills it from a Campaign object. The constructor
 * assembles the row (icon area, title and badge column, reward column, divider), two thin bar
 * views and a card subtree, then tags the views with fixed numeric ids 0–13 and 100–106.
 * bindCampaign and bindAppIcon look those children up by id on a view passed in, and style them
 * from StyleConfig values, stored preferences and TextStyler colors. The constructor also captures
 * the display scale factors, which the bind methods later reuse. The bind methods therefore only
 * work on a view whose ids and child types match the constructor's.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

/**
 * A FrameLayout with four stacked children, added in this order: the row column, the top bar, the
 * bottom bar and the card. Each later child draws over the earlier ones where they overlap.
 */
public class CampaignItemView extends FrameLayout {
	
	/**
	 * Set once in the constructor and used by bindAppIcon. bindCampaign takes its own context
	 * parameter, which shadows this field inside that method.
	 */
	private Context context;
	
	// Card image height for a given screen width (376 per 720)
	public static int scaleBy720(int targetInt) {
		// The cast applies to targetInt before the division, so the division is in floating point
		// and only the final result is truncated. A 1080 px width gives 1080 / 720 = 1.5, times
		// 376 = 564. A 720 px width gives exactly 376.
		return (int) ((double) targetInt / 720 * 376);
	}
	
	/**
	 * Assumes v holds children with the ids and types set by the constructor. A wrong cast, a
	 * missing child or a bad color string throws, and the catch only prints it, which leaves the
	 * row partly bound. A null campaign changes nothing, so a reused view keeps the previous
	 * campaign's content.
	 */
	public void bindCampaign(View v, Context context, Campaign campaign, boolean listType, boolean isLargeScreen, int theme) {
		
		if (campaign != null) {
			try {
				String imageUrl = campaign.getIconUrl();
				String title = campaign.getTitle();
				String rewardText = campaign.getRewardText();
				int campaignType = campaign.getParticipationType();
				String campaignKey = campaign.getCampaignKey();
				int badgeType = campaign.getBadgeType();
				// Supplies the participation label and the badge label text.
				StringResources2 strRes = StringResources2.getInstance();
				boolean comingSoon = campaign.isComingSoon();

				// These ids mirror the setId block at the end of the constructor. Ids 7 and 11 are
				// not looked up here.
				LinearLayout llItem = (LinearLayout) v.findViewById(1);
				AppIconView appIconImgView = (AppIconView) v.findViewById(2);
				ImageView imgvAppIconBG = (ImageView) v.findViewById(3);
				LinearLayout llTitleView = (LinearLayout) v.findViewById(4);
				TextView txtTitle = (TextView) v.findViewById(5);
				TextView txtSublabelBottom = (TextView) v.findViewById(6);
				TextView txtRewardView = (TextView) v.findViewById(8);
				ImageView imgvBadge = (ImageView) v.findViewById(9);
				TextView txtBadge = (TextView) v.findViewById(10);

				ImageView imgvGradientTop = (ImageView) v.findViewById(12);
				ImageView imgvGradientBottom = (ImageView) v.findViewById(13);
				LinearLayout llCardView = (LinearLayout) v.findViewById(100);

				GradientDrawable rewardViewBGGradientDrawable;
				GradientDrawable rewardViewCheckedBGGradientDrawable;
				
				// The card subtree is hidden on every bind, so only the row layout is visible
				// after binding.
				llCardView.setVisibility(View.GONE);
				
				// When theme is not 4, the normal reward background is a transparent fill with a
				// configured outline, and the checked one is a filled rectangle with an outline.
				// Theme 4 gets filled rectangles with no stroke.
				if(theme != 4) {
					// Both gradient stops are transparent, so only the stroke set below is drawn.
					rewardViewBGGradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
							Color.TRANSPARENT, Color.TRANSPARENT	});							
					rewardViewBGGradientDrawable.setShape(GradientDrawable.RECTANGLE);
					// The corner radius and the stroke width are configured in dp and converted to
					// pixels here.
					rewardViewBGGradientDrawable
							.setCornerRadius(DisplayUtil.dpToPx(
									context,
									StyleConfig.getInstance().getInt(
											"CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
					rewardViewBGGradientDrawable
							.setGradientType(GradientDrawable.LINEAR_GRADIENT);
					rewardViewBGGradientDrawable
							.setStroke(
									DisplayUtil.dpToPx(
											context,
											StyleConfig
													.getInstance()
													.getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")),
									android.graphics.Color.parseColor(StyleConfig
											.getInstance()
											.getString(
													"CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));
					

					// Using the same value for both gradient stops produces a flat fill rather
					// than a visible gradient.
					rewardViewCheckedBGGradientDrawable = new GradientDrawable(
							Orientation.TOP_BOTTOM,
							new int[] {
									StyleConfig
											.getInstance()
											.getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"),
									StyleConfig
											.getInstance()
											.getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR") });
					rewardViewCheckedBGGradientDrawable
							.setShape(GradientDrawable.RECTANGLE);
					rewardViewCheckedBGGradientDrawable
							.setCornerRadius(DisplayUtil.dpToPx(
									context,
									StyleConfig.getInstance().getInt(
											"CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
					rewardViewCheckedBGGradientDrawable
							.setGradientType(GradientDrawable.LINEAR_GRADIENT);
					rewardViewCheckedBGGradientDrawable
							.setStroke(
									DisplayUtil.dpToPx(
											context,
											StyleConfig
													.getInstance()
													.getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")),
									android.graphics.Color.parseColor(StyleConfig
											.getInstance()
											.getString(
													"REWARD_VIEW_LINE_COLOR")));
				}
				else {
					// In theme 4 the unchecked and checked drawables are built identically, so
					// participation changes the reward text but not its background.
					rewardViewBGGradientDrawable = new GradientDrawable(
							Orientation.TOP_BOTTOM,
							new int[] {
									StyleConfig
											.getInstance()
											.getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"),
									StyleConfig
											.getInstance()
											.getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR") });
					rewardViewBGGradientDrawable
							.setShape(GradientDrawable.RECTANGLE);
					rewardViewBGGradientDrawable
							.setCornerRadius(DisplayUtil.dpToPx(
									context,
									StyleConfig.getInstance().getInt(
											"CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
					rewardViewBGGradientDrawable
							.setGradientType(GradientDrawable.LINEAR_GRADIENT);

					rewardViewCheckedBGGradientDrawable = new GradientDrawable(
							Orientation.TOP_BOTTOM,
							new int[] {
									StyleConfig
											.getInstance()
											.getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"),
									StyleConfig
											.getInstance()
											.getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR") });
					rewardViewCheckedBGGradientDrawable
							.setShape(GradientDrawable.RECTANGLE);
					rewardViewCheckedBGGradientDrawable
							.setCornerRadius(DisplayUtil.dpToPx(
									context,
									StyleConfig.getInstance().getInt(
											"CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
					rewardViewCheckedBGGradientDrawable
							.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				}
				
				// Badge text color, badge background color and badge label all depend only on the
				// participation type.
				int badgeTextColor = TextStyler.getBadgeTextColor(campaignType);
				int badgeBackgroundColor = TextStyler.getBadgeBackgroundColor(campaignType);
				String badgeLabel = TextStyler.getBadgeLabel(strRes, campaignType);
				
				// Large screens size the icon request from this instance's scaleWidth: at 1.5 it
				// is 192 px square. Other screens request 64 dp square.
				if (isLargeScreen) {
					int asswSideBySideAppIconSize = (int) (scaleWidth * 128);
					ImageLoader.load(context, imageUrl, appIconImgView, asswSideBySideAppIconSize, asswSideBySideAppIconSize, null);
				} else {						
					ImageLoader.load(context, imageUrl, appIconImgView, DisplayUtil.dpToPx(context, 64), DisplayUtil.dpToPx(context, 64), null);														
				}
				
				llTitleView.setBackgroundColor(Color.TRANSPARENT);
				
				int badgeRadius;
				APSize badgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_BADGE_SIZE");
				APSize comigSoonBadgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_COMING_SOON_BADGE_SIZE");
				
				// Equal gradient stops give the badge a solid background in the per-type color.
				GradientDrawable txtBadgeBGGradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {badgeBackgroundColor, badgeBackgroundColor});				
				
				// Coming-soon campaigns use their own background color and badge size keys. Both
				// branches replace the badge's layout params, so any margins the constructor set
				// on it are dropped.
				if(comingSoon) {
					llItem.setBackgroundColor(StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR"));
										
					LinearLayout.LayoutParams txtBadgeLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, comigSoonBadgeSize.getWidth()), DisplayUtil.dpToPx(context, comigSoonBadgeSize.getHeight()));
					// On large screens the margin is 10 design units scaled, for example 15 px at
					// a scaleWidth of 1.5. Otherwise it is 5 dp.
					txtBadgeLayoutParams.rightMargin = (isLargeScreen) ? (int)(scaleWidth * 10) : DisplayUtil.dpToPx(context, 5);
					txtBadge.setLayoutParams(txtBadgeLayoutParams);					
					
					// Half the badge height gives pill-shaped ends. If the height converts to 40
					// px, the radius is 20.
					badgeRadius = DisplayUtil.dpToPx(context, comigSoonBadgeSize.getHeight()) / 2;
				}
				else {
					llItem.setBackgroundColor(StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"));					
									
					LinearLayout.LayoutParams txtBadgeLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, badgeSize.getWidth()), DisplayUtil.dpToPx(context, badgeSize.getHeight()));
					txtBadgeLayoutParams.rightMargin = (isLargeScreen) ? (int)(scaleWidth * 10) : DisplayUtil.dpToPx(context, 5);
					txtBadge.setLayoutParams(txtBadgeLayoutParams);										
					
					badgeRadius = DisplayUtil.dpToPx(context, badgeSize.getHeight()) / 2;
				}
				
				// The radius is applied after the branch because both branches compute
				// badgeRadius.
				txtBadgeBGGradientDrawable.setCornerRadius(badgeRadius);
				txtBadgeBGGradientDrawable.setShape(GradientDrawable.RECTANGLE);
				txtBadgeBGGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
								
				int titleTextSize = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP");
				// Color.parseColor throws on a malformed config string. The outer catch absorbs
				// that, and every step after this point is skipped.
				int titleTextColor = android.graphics.Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR"));
				TextUtils.TruncateAt ellipsizeType = TextUtils.TruncateAt.END;
				TextStyler.setStyledText(txtTitle, title, titleTextSize, titleTextColor, null, 0, 2, ellipsizeType, false);
					
				// The lower sublabel is hidden on every bind.
				txtSublabelBottom.setVisibility(View.GONE);								
							
				// Stays empty unless the stored participation flag is set below.
				String checkedText = "";				
				
				// Only these three participation types show the play overlay in the view with id
				// 3. All other types hide it.
				if (campaignType == 16 
						|| campaignType == 26
						|| campaignType == 27) {
					imgvAppIconBG.setVisibility(View.VISIBLE);										
					BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_play.png", imgvAppIconBG, false);
				}else{
					imgvAppIconBG.setVisibility(View.GONE);					
				}

				boolean isParticipate = false;
				
				// Only types 7 and 23 read the stored flag, keyed by campaignKey. A missing entry
				// counts as false.
				if(campaignType == 7 || campaignType == 23) {
					isParticipate = PreferenceStore.getInstance().getBoolean(context, "participateFlag", campaignKey, false);
								
					if (isParticipate) {
						checkedText = strRes.participateLabel;
					}
				}
				
				// The reward view shows one of three states: the participation label padded with
				// one space on each side on the checked background, a blank label with no
				// background when the reward text is null or empty, or the reward text on the
				// normal background.
				if(isParticipate) {
					TextStyler.setStyledText(txtRewardView, " " + checkedText + " ",
							StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"),
							android.graphics.Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR")),
							null, 0, 1, ellipsizeType, false);
					txtRewardView.setBackgroundDrawable(rewardViewCheckedBGGradientDrawable);
				}
				else {
					if((rewardText == null) || (rewardText.length() == 0)) {
						TextStyler.setStyledText(txtRewardView, "",
								StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"),
								android.graphics.Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR")),
								null, 0, 1, ellipsizeType, false);
						txtRewardView.setBackgroundDrawable(null);						
					}
					else {			

						int rewardTextSize = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP");
						// Long reward texts are shrunk. A length of 9 or more removes 4 units from
						// the size and a length of 7 or 8 removes 2. For example, a configured
						// size of 14 becomes 10 for a 9-character text and 12 for a 7-character
						// one.
						if(rewardText.length() >= 9) {
							rewardTextSize -= 4;
						}
						else if(rewardText.length() >= 7) {
							rewardTextSize -= 2;							
						}

						TextStyler.setStyledText(txtRewardView, rewardText, rewardTextSize,
								android.graphics.Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")),
								null, 0, 1, ellipsizeType, false);
						txtRewardView.setBackgroundDrawable(rewardViewBGGradientDrawable);
					}
				}	

				// The badge is styled first. A label over 9 characters then has its size
				// overridden to 9 dip, because this call runs later and wins.
				TextStyler.setStyledText(txtBadge, badgeLabel, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"),
						badgeTextColor, null, 0, 1, ellipsizeType, false);
				
				if(badgeLabel != null && badgeLabel.length() > 9) {
					txtBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				}
				
				// In theme 4 the badge background is not touched here, so it keeps whatever
				// background the view already had.
				if(theme != 4) {					
					txtBadge.setBackgroundDrawable(txtBadgeBGGradientDrawable);
				}
				
				// The top bar is shown in both modes and the bottom bar is hidden in both. Only
				// list mode repositions the top bar.
				imgvGradientTop.setVisibility(View.VISIBLE);
				if (listType) {					
					imgvGradientBottom.setVisibility(View.GONE);
					
					LayoutParams gradientTopLayoutParams;
					if (isLargeScreen) {
						// List mode places the bar at the bottom edge of a 163-unit row. With a
						// scaleHeight of 2, the bar is 12 px tall at a top margin of 326 px. On
						// small screens it is 3 dp tall at 84 dp.
						gradientTopLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(scaleHeight * 6));
						gradientTopLayoutParams.topMargin = (int)(163 * scaleHeight);
					}
					else {						
						gradientTopLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 3));
						gradientTopLayoutParams.topMargin = DisplayUtil.dpToPx(context, 84);						
					}
					imgvGradientTop.setLayoutParams(gradientTopLayoutParams);
				} else {
					imgvGradientBottom.setVisibility(View.GONE);
					
					// these params are built but never applied to a view
					if (isLargeScreen) {						
						LayoutParams gradientLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(16 * scaleHeight));
						gradientLayoutParams.topMargin = (int)(169 * scaleHeight);
					}
					else {
						LayoutParams gradientLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 8));
						gradientLayoutParams.topMargin = DisplayUtil.dpToPx(context, 85);
					}
				}
				
				// A global config switch hides the image badge entirely. Otherwise badge types 1,
				// 2 and 3 each load their own asset into view 9, and any other value hides it.
				if (!StyleConfig.getInstance().getBoolean("DISABLE_CAMPAIGN_BADGE")) {
					if (badgeType == 1) {
						imgvBadge.setVisibility(View.VISIBLE);
						BitmapLoader.loadBitmapIntoView(context, "igaw_ap_badge_new.png", imgvBadge, false);
					}
					else if (badgeType == 2) {
						imgvBadge.setVisibility(View.VISIBLE);
						BitmapLoader.loadBitmapIntoView(context, "igaw_ap_badge_hot.png", imgvBadge, false);
					}
					else if (badgeType == 3) {
						imgvBadge.setVisibility(View.VISIBLE);
						BitmapLoader.loadBitmapIntoView(context, "igaw_ap_badge_end.png", imgvBadge, false);
					}
					else {
						imgvBadge.setVisibility(View.GONE);							
					}
				}
				else {
					imgvBadge.setVisibility(View.GONE);
				}			

			} catch (Exception e) { e.printStackTrace();}
		}
	}

	/**
	 * Reloads only the icon in view 2, sized by CAMPAIGN_LIST_APP_ICON_SIZE. It uses this
	 * instance's context field, so the receiver must have been built by the constructor. A null
	 * campaign leaves the view unchanged. Failures are printed and otherwise ignored.
	 */
	public void bindAppIcon(View v, Campaign campaign) {

		if (campaign != null) {
			try {
				String imageUrl = campaign.getIconUrl();

				AppIconView appIconImgView = (AppIconView) v.findViewById(2);
				APSize appIconSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
				
				ImageLoader.load(context, imageUrl, appIconImgView, DisplayUtil.dpToPx(context, appIconSize.getWidth()), DisplayUtil.dpToPx(context, appIconSize.getHeight()), null);				
				
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * Both scale factors are captured once in the constructor. bindCampaign multiplies design
	 * units by these values instead of re-reading DisplayUtil.
	 */
	private double scaleWidth;
	private double scaleHeight;
	
	/**
	 * Always builds the non-list layout. The int parameter is forwarded as the constructor's
	 * fourth argument. A zero topMargin leaves the default margin in place.
	 */
	public static CampaignItemView createWithTopMargin(Context c, int topMargin, int theme, int listType, boolean isLargeScreen) {
		CampaignItemView asv = new CampaignItemView(c, false, theme, listType, isLargeScreen);

		LayoutParams lParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		if (topMargin != 0) {
			lParams.topMargin = topMargin;
		}

		asv.setLayoutParams(lParams);

		return asv;
	}

	/**
	 * List mode gives the view a fixed pixel size of 618 by 163 design units, or 600 by 158 for
	 * theme 1. With a scaleWidth of 1.5 the width is 927 px. Non-list mode fills the parent in
	 * both directions.
	 */
	public static CampaignItemView createItem(Context c, boolean listType,
			boolean useAbsLayout, int theme, int campaignType, boolean isLargeScreen) {
		if (listType) {
			// This size formula matches the constructor's layoutWidth and layoutHeight, so the two
			// must change together.
			int itemWidth = (int) (618 * DisplayUtil.getScaleWidth());
			int itemHeight = (int) (163 * DisplayUtil.getScaleHeight());

			if(theme == 1) {
				itemWidth = (int) (600 * DisplayUtil.getScaleWidth());
				itemHeight = (int) (158 * DisplayUtil.getScaleHeight());
			}

			CampaignItemView asv = new CampaignItemView(c, listType, theme, campaignType, isLargeScreen);

			ViewGroup.LayoutParams lParams;
			// The params class is chosen to suit the kind of container the view will be placed in.
			if (useAbsLayout) {
				lParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
			} else {
				lParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			}

			asv.setLayoutParams(lParams);

			return asv;
		} else {
			CampaignItemView asv = new CampaignItemView(c, listType, theme, campaignType, isLargeScreen);

			AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			asv.setLayoutParams(lParams);

			return asv;
		}
	}

	/**
	 * Child creation order matters only for the addView calls. The ids assigned at the end are
	 * what the bind methods depend on.
	 */
	public CampaignItemView(Context context, boolean listType, int theme, int campaignType, boolean isLargeScreen) {		
		super(context);
		this.context = context;

		// Cached for bindCampaign, which sizes the icon, margins and bars from these values.
		scaleWidth = DisplayUtil.getScaleWidth();
		scaleHeight = DisplayUtil.getScaleHeight();

		int layoutWidth = (int) (618 * DisplayUtil.getScaleWidth());
		int layoutHeight = (int) (163 * DisplayUtil.getScaleHeight());
		
		if(theme == 1) {
			layoutWidth = (int) (600 * DisplayUtil.getScaleWidth());
			layoutHeight = (int) (158 * DisplayUtil.getScaleHeight());
		}
		
		/// Offerwall View Layout
		LinearLayout linearLayout = new LinearLayout(this.context);
		LayoutParams llParams;
		// Both values are in dp. Outside list mode on small screens, the row takes itemHeight
		// minus itemDividerHeight and the divider occupies the rest.
		int itemHeight = StyleConfig.getInstance().getInt("OFFERWALL_LIST_ITEM_HEIGHT");
		int itemDividerHeight = StyleConfig.getInstance().getInt("OFFERWALL_LIST_ITEM_DIVIDER_HEIGHT");		
		int customMediaMode = StyleConfig.getInstance().getInt("OFFERWALL_CUSTOM_MEDIA_MODE"); 
		int linearLayoutMinHeight;
		
		// List mode uses the fixed scaled design size and pins the column to the top. Non-list
		// mode spans the full width, with a height of 163 scaled units on large screens or the
		// configured item height elsewhere.
		if (listType) {
			llParams = new LayoutParams(layoutWidth, layoutHeight);
			llParams.gravity = Gravity.TOP;
			
			linearLayoutMinHeight = layoutHeight;
		} else {
			if (isLargeScreen) {
				llParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(scaleHeight * 163));
				linearLayoutMinHeight = (int)(scaleHeight * 163);
			}
			else {
				llParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, itemHeight));
				linearLayoutMinHeight = DisplayUtil.dpToPx(this.context, DisplayUtil.dpToPx(context, itemHeight));
			}
		}

		linearLayout.setLayoutParams(llParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		/// Campaing Layout
		LinearLayout linearLayout2 = new LinearLayout(this.context);
		LinearLayout.LayoutParams llParams2;
		
		// The row's height plus the divider's height equals the outer column's height. On large
		// screens that is 163 minus the 2-unit divider (161 outside list mode). On small screens
		// in list mode it is 1 dp less, for the 1 dp divider.
		if (listType) {
			if (isLargeScreen) {
				llParams2 = new LinearLayout.LayoutParams(layoutWidth, layoutHeight - (int) (2 * scaleHeight));	
			}
			else {
				llParams2 = new LinearLayout.LayoutParams(layoutWidth, layoutHeight - DisplayUtil.dpToPx(this.context, 1));
			}			
		} else {
			if (isLargeScreen) {															
				llParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(161 * this.scaleHeight));				
			}
			else {
				llParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, itemHeight - itemDividerHeight));				
			}
		}

		linearLayout2.setLayoutParams(llParams2);
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout2.setGravity(Gravity.CENTER_VERTICAL);

		/// App Icon View Layout

		APSize appIconSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
		FrameLayout imgLayout = new FrameLayout(this.context);
		// Custom media mode 1 makes the icon slot only 10 dp wider than the icon and left-aligns
		// the icon with a 10 dp right margin and FIT_XY scaling. Otherwise the slot is 30 dp wider
		// and the icon is centered. A 60 dp icon therefore gets a 70 dp or a 90 dp slot.
		if (customMediaMode == 1) {
			imgLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, appIconSize.getWidth() + 10), linearLayoutMinHeight));
		}
		else {
			imgLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, appIconSize.getWidth() + 30), linearLayoutMinHeight));
		}
							
		AppIconView appIconAppIconView;
		
		// The AppIconView's second argument is 4 dp for campaignType 4. For other types it is 20
		// scaled units on large screens or 15 dp elsewhere.
		if(campaignType != 4) {
			if (isLargeScreen) {
				appIconAppIconView = new AppIconView(this.context, (int)(20 * scaleWidth));
			}
			else {
				appIconAppIconView = new AppIconView(this.context, DisplayUtil.dpToPx(context, 15));
			}
		}
		else {
			appIconAppIconView = new AppIconView(this.context, DisplayUtil.dpToPx(context, 4));
		}
		
		LayoutParams appIconImgViewLayoutParams = new LayoutParams(DisplayUtil.dpToPx(context, appIconSize.getWidth()), DisplayUtil.dpToPx(context, appIconSize.getHeight()));	
		if (customMediaMode == 1) {
			appIconImgViewLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 10);
			appIconImgViewLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			appIconAppIconView.setScaleType(ScaleType.FIT_XY);
		}
		else {
			appIconImgViewLayoutParams.gravity = Gravity.CENTER;
		}
		
		appIconAppIconView.setLayoutParams(appIconImgViewLayoutParams);

		// Becomes view 3, the centered overlay into which bindCampaign loads the play image for
		// some campaign types.
		ImageView imgIcon = new ImageView(this.context);
								
		LayoutParams imgIconLayoutParams;
		if (isLargeScreen) {
			imgIconLayoutParams = new LayoutParams((int)(74 * scaleWidth), (int)(74 * scaleWidth));
		}
		else {
			imgIconLayoutParams = new LayoutParams(DisplayUtil.dpToPx(this.context, 37), DisplayUtil.dpToPx(this.context, 37));
		}
		
		if (customMediaMode == 1) {
			imgIconLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 5);			
		}
		
		imgIconLayoutParams.gravity = Gravity.CENTER;					
		imgIcon.setLayoutParams(imgIconLayoutParams);

		// Becomes view 9, the top-left image badge that bindCampaign loads or hides.
		ImageView iconImage = new ImageView(this.context);
				
		LayoutParams titleIconLayoutParams;
		if (isLargeScreen) {
			titleIconLayoutParams = new LayoutParams((int)(80 * scaleWidth), (int)(80 * scaleHeight));
		}
		else {
			titleIconLayoutParams = new LayoutParams(DisplayUtil.dpToPx(context, 40), DisplayUtil.dpToPx(context, 40));
		}
		
		titleIconLayoutParams.gravity = Gravity.LEFT;
		iconImage.setLayoutParams(titleIconLayoutParams);

		// FrameLayout draws later children on top, so the overlay and the badge image sit above
		// the app icon.
		imgLayout.addView(appIconAppIconView);
		imgLayout.addView(imgIcon);
		imgLayout.addView(iconImage);

		linearLayout2.addView(imgLayout);

		/// Title, Badge, Sublabel Top, Sublabel Bottom, Reward, Rewad View
		LinearLayout linearLayout3 = new LinearLayout(this.context);

		// Zero width with weight 1 makes the text column take whatever width remains after the
		// icon slot and the reward column.
		LinearLayout.LayoutParams llParams3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		llParams3.rightMargin = DisplayUtil.dpToPx(this.context, 16);

		linearLayout3.setLayoutParams(llParams3);
		linearLayout3.setOrientation(LinearLayout.VERTICAL);
		linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
									
		TextView textView1 = new TextView(this.context);
		LinearLayout.LayoutParams layoutParamsTxtView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// campaignType 4 leaves no gap under the title, because in that layout the title sits
		// below the badge row rather than above it.
		if(campaignType != 4) {
			int titleBottomMargin;
			if (isLargeScreen) {
				titleBottomMargin = (int)(10 * scaleHeight);	
			}
			else {
				titleBottomMargin = DisplayUtil.dpToPx(context, 5);
			}
			layoutParamsTxtView.bottomMargin = titleBottomMargin;									
		}
				
		textView1.setLayoutParams(layoutParamsTxtView);
		textView1.setMaxLines(2);
		
		LinearLayout linearLayout3_1 = new LinearLayout(this.context);
		LinearLayout.LayoutParams llParams3_1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout3_1.setLayoutParams(llParams3_1);
		linearLayout3_1.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout3_1.setGravity(Gravity.CENTER_VERTICAL);
										
		// Becomes view 10. bindCampaign later replaces these layout params with new ones carrying
		// only a size and a right margin.
		TextView txtBadge = new TextView(this.context);
		
		APSize badgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_BADGE_SIZE");
		
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, badgeSize.getWidth()), DisplayUtil.dpToPx(context, badgeSize.getHeight()));
		
		int gravity = Gravity.CENTER;
		if(campaignType != 4) {
			int badgeRightMargin;
			if (isLargeScreen) {
				badgeRightMargin = (int) (10 * scaleWidth);	
			}
			else {
				badgeRightMargin = DisplayUtil.dpToPx(context, 5);				
			}
			
			textViewLayoutParams.rightMargin = badgeRightMargin;					
		} else {
			gravity = Gravity.LEFT;
			
			textViewLayoutParams.bottomMargin = DisplayUtil.dpToPx(context, 2);
		}
		
		txtBadge.setGravity(gravity);						
		txtBadge.setLayoutParams(textViewLayoutParams);
		
		txtBadge.setSingleLine();
		txtBadge.setIncludeFontPadding(false);
		
		// Becomes view 6, the sublabel beside the badge. It takes the remaining row width, and
		// bindCampaign hides it.
		TextView textView2 = new TextView(this.context);
		textView2.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		textView2.setIncludeFontPadding(false);
		textView2.setMaxLines(2);

		// Type 4 stacks the badge row above the title. Every other type stacks the title above the
		// badge row.
		if(campaignType == 4) {
			linearLayout3_1.addView(txtBadge);
			linearLayout3_1.addView(textView2);

			linearLayout3.addView(linearLayout3_1);		
			linearLayout3.addView(textView1);	
		}
		else {
			linearLayout3.addView(textView1);		

			linearLayout3_1.addView(txtBadge);
			linearLayout3_1.addView(textView2);

			linearLayout3.addView(linearLayout3_1);					
		}
											
		linearLayout2.addView(linearLayout3);

		/// Reward Text View
		
		LinearLayout linearLayout4 = new LinearLayout(this.context);
				
		// The reward column is as wide as the configured reward view, with a right margin of 15
		// dp, or 24 dp for campaignType 4.
		APSize rewardViewSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_REWARD_VIEW_SIZE");
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, rewardViewSize.getWidth()), LayoutParams.WRAP_CONTENT);		
		if((campaignType != 4)) {
			layoutParams.rightMargin = DisplayUtil.dpToPx(context, 15);
		}
		else {
			layoutParams.rightMargin = DisplayUtil.dpToPx(context, 24);
		}
				
		linearLayout4.setLayoutParams(layoutParams);
		linearLayout4.setOrientation(LinearLayout.VERTICAL);
		linearLayout4.setGravity(Gravity.CENTER_VERTICAL);

		TextView rewardView = new TextView(this.context);

		LinearLayout.LayoutParams rewardViewLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, rewardViewSize.getWidth()), DisplayUtil.dpToPx(context, rewardViewSize.getHeight()));
		rewardView.setLayoutParams(rewardViewLayoutParams);
		rewardView.setGravity(Gravity.CENTER);

		linearLayout4.addView(rewardView);
						
		linearLayout2.addView(linearLayout4);

		/// Divider View
		ImageView divider = new ImageView(this.context);
		// The divider's height, 2 scaled units or 1 dp, matches the amount subtracted from the row
		// height above.
		if (isLargeScreen) {
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(scaleHeight * 2));
			
			divider.setLayoutParams(imageLayoutParams);
		}
		else {
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 1));
			
			divider.setLayoutParams(imageLayoutParams);
		}	
		// An invalid color string makes parseColor throw. Nothing here catches it, so construction
		// itself fails.
		divider.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_DIVIDER_COLOR")));		
		
		// Card View
		int cardImageSize = CampaignItemView.scaleBy720(DisplayUtil.getDisplayWidth());
		// The card height is the 6 dp shadow plus the image height plus the 80 dp info row. On a
		// 1080 px display where dp doubles as px, that is 12 + 564 + 160 = 736 px.
		int cardHeight =
				DisplayUtil.dpToPx(this.context, 6) 
				+ cardImageSize
				+ DisplayUtil.dpToPx(this.context, 80);
		
		
		// The card subtree is white, offset 20 dp from the top, and hidden by every bindCampaign
		// call. Its ids 101–106 are never looked up by either bind method.
		LinearLayout assv_card_linearLayout1 = new LinearLayout(this.context);		
		LayoutParams assv_card_llParams_layer0 = new LayoutParams(LayoutParams.MATCH_PARENT, cardHeight);
		assv_card_llParams_layer0.topMargin = DisplayUtil.dpToPx(context, 20);
		assv_card_linearLayout1.setLayoutParams(assv_card_llParams_layer0);	
		assv_card_linearLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
		assv_card_linearLayout1.setOrientation(LinearLayout.VERTICAL);

		
		// The card image spans the full width at the 376-per-720 height from scaleBy720.
		AppIconView assv_card_appIconImgView = new AppIconView(this.context, DisplayUtil.dpToPx(context, 0));
		LinearLayout.LayoutParams assv_card_appIconImgViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cardImageSize);
		assv_card_appIconImgViewLayoutParams.gravity = Gravity.CENTER;
		assv_card_appIconImgView.setLayoutParams(assv_card_appIconImgViewLayoutParams);
		assv_card_linearLayout1.addView(assv_card_appIconImgView);	
		
		LinearLayout assv_card_linearLayout2 = new LinearLayout(this.context);	
		LinearLayout.LayoutParams assv_card_LayoutParams_layer1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(this.context, 80));
		assv_card_LayoutParams_layer1.leftMargin = DisplayUtil.dpToPx(this.context, 16);		
		assv_card_LayoutParams_layer1.rightMargin = DisplayUtil.dpToPx(this.context, 16);		
		assv_card_LayoutParams_layer1.gravity = Gravity.CENTER_VERTICAL;
		assv_card_linearLayout2.setLayoutParams(assv_card_LayoutParams_layer1);		
		assv_card_linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
		assv_card_linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		assv_card_linearLayout2.setBackgroundColor(Color.parseColor("#ffffff"));			
		assv_card_linearLayout1.addView(assv_card_linearLayout2);
		LinearLayout assv_card_layer2_LinearLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams assv_card_layer2_LayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		assv_card_layer2_LayoutParams.rightMargin = DisplayUtil.dpToPx(this.context, 14);
		assv_card_layer2_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
		assv_card_layer2_LinearLayout.setLayoutParams(assv_card_layer2_LayoutParams);
		assv_card_layer2_LinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		assv_card_layer2_LinearLayout.setOrientation(LinearLayout.VERTICAL);
		assv_card_linearLayout2.addView(assv_card_layer2_LinearLayout);
		// The card title is a single line in a 21 dp slot, with a 2 dp gap below it.
		TextView assv_card_txtView_layer3 = new TextView(this.context);
		LinearLayout.LayoutParams assv_card_LayoutParams_layer2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 21));
		assv_card_LayoutParams_layer2.bottomMargin = DisplayUtil.dpToPx(this.context, 2);							
		assv_card_txtView_layer3.setSingleLine();
		assv_card_txtView_layer3.setLayoutParams(assv_card_LayoutParams_layer2);
		assv_card_layer2_LinearLayout.addView(assv_card_txtView_layer3);			
		// An 18 dp horizontal strip holding three single-line texts side by side, separated by 4
		// dp and 2 dp left margins.
		LinearLayout assv_card_subLabel_wrapper = new LinearLayout(this.context);
		LinearLayout.LayoutParams assv_card_LayoutParams_layer3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 18));
		assv_card_LayoutParams_layer3.gravity = Gravity.CENTER_VERTICAL;
		assv_card_subLabel_wrapper.setGravity(Gravity.CENTER_VERTICAL);
		assv_card_subLabel_wrapper.setLayoutParams(assv_card_LayoutParams_layer3);
		assv_card_subLabel_wrapper.setOrientation(LinearLayout.HORIZONTAL);
		assv_card_layer2_LinearLayout.addView(assv_card_subLabel_wrapper);
		TextView assv_card_txt_price = new TextView(this.context);		
		LinearLayout.LayoutParams assv_card_txt_price_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 18));
		assv_card_txt_price.setLayoutParams(assv_card_txt_price_LayoutParams);
		assv_card_txt_price.setGravity(Gravity.CENTER);
		assv_card_txt_price.setSingleLine();
		assv_card_txt_price.setIncludeFontPadding(false);
		assv_card_subLabel_wrapper.addView(assv_card_txt_price);
		TextView assv_card_txt_start_price = new TextView(this.context);
		LinearLayout.LayoutParams assv_card_txt_start_price_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 18));
		assv_card_txt_start_price_LayoutParams.leftMargin = DisplayUtil.dpToPx(this.context, 4);
		assv_card_txt_start_price.setSingleLine();
		assv_card_txt_start_price.setIncludeFontPadding(false);
		assv_card_txt_start_price.setLayoutParams(assv_card_txt_start_price_LayoutParams);
		assv_card_txt_start_price.setGravity(Gravity.CENTER);
		assv_card_txt_start_price.setSingleLine();						
		assv_card_subLabel_wrapper.addView(assv_card_txt_start_price);
		TextView assv_card_txtView_discount_rate = new TextView(this.context);		
		LinearLayout.LayoutParams assv_card_txtView_discount_rate_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 18));
		assv_card_txtView_discount_rate_LayoutParams.leftMargin = DisplayUtil.dpToPx(this.context, 2);
		assv_card_txtView_discount_rate.setSingleLine();
		assv_card_txtView_discount_rate.setIncludeFontPadding(false);
		assv_card_txtView_discount_rate.setLayoutParams(assv_card_txtView_discount_rate_LayoutParams);
		assv_card_txtView_discount_rate.setGravity(Gravity.CENTER);
		assv_card_txtView_discount_rate.setSingleLine();						
		assv_card_subLabel_wrapper.addView(assv_card_txtView_discount_rate);
		TextView assv_card_linearLayout2_btn_layer2 = new TextView(this.context);			
		// A fixed 84 by 42 dp centered text placed at the right end of the card's info row.
		RelativeLayout.LayoutParams assv_card_txtView2_LayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 84), DisplayUtil.dpToPx(this.context, 42));
		assv_card_linearLayout2_btn_layer2.setLayoutParams(assv_card_txtView2_LayoutParams);
		assv_card_linearLayout2_btn_layer2.setGravity(Gravity.CENTER);
		assv_card_linearLayout2.addView(assv_card_linearLayout2_btn_layer2);
		
		// The 6 dp strip, stretched with FIT_XY, fills the shadow allowance included in
		// cardHeight.
		ImageView assv_card_imgView_shadow = new ImageView(this.context);
		LinearLayout.LayoutParams assv_card_imgView_shadow_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 6));
		assv_card_imgView_shadow.setLayoutParams(assv_card_imgView_shadow_LayoutParams);
		assv_card_imgView_shadow.setScaleType(ScaleType.FIT_XY);
		BitmapLoader.loadBitmapIntoView(context, "igaw_ap_card_shadow.png", assv_card_imgView_shadow, true);
		assv_card_linearLayout1.addView(assv_card_imgView_shadow);				
		
		/// Assembly Layout Add
			
		linearLayout.addView(linearLayout2);	
		// Added after the row so the divider sits directly beneath it inside the vertical column.
		linearLayout.addView(divider);		
		
		// The row column is added first, so the bars and the card added later draw over it.
		this.addView(linearLayout);
		
		// Starts hidden. bindCampaign makes it visible and, in list mode, replaces its size and
		// position.
		ImageView imgvGradientTop = new ImageView(this.context);		
		LayoutParams gradientTopLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 3));
		if (isLargeScreen) {
			gradientTopLayoutParams.topMargin = (int)(163 * scaleHeight);
		}
		else {
			// On small screens the top margin equals the row height, so the bar starts exactly
			// where the divider begins.
			gradientTopLayoutParams.topMargin = DisplayUtil.dpToPx(this.context, itemHeight - itemDividerHeight);
		}
		imgvGradientTop.setLayoutParams(gradientTopLayoutParams);
			
		imgvGradientTop.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("OFFERWALL_THEME_COLOR")));
		imgvGradientTop.setVisibility(View.GONE);

		// Starts hidden, and bindCampaign keeps it hidden in both modes.
		ImageView imgvGradientBottom = new ImageView(this.context);		
		LayoutParams gradientBottomLayoutParams;

		if (isLargeScreen) {
			gradientBottomLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(scaleHeight * 16));
			gradientBottomLayoutParams.topMargin = (int)(169 * scaleHeight);
		}
		else {
			gradientBottomLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 8));
			gradientBottomLayoutParams.topMargin = DisplayUtil.dpToPx(this.context, 85);
		}
		
		imgvGradientBottom.setLayoutParams(gradientBottomLayoutParams);

		imgvGradientBottom.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_DIVIDER_COLOR")));
		imgvGradientBottom.setVisibility(View.GONE);
		
		this.addView(imgvGradientTop);
		this.addView(imgvGradientBottom);
		
		// The bind methods find children through exactly these numbers. Renumbering any view
		// requires changing the matching findViewById call.
		linearLayout.setId(0);
		linearLayout2.setId(1);
		appIconAppIconView.setId(2);
		imgIcon.setId(3);
		linearLayout3.setId(4);
		textView1.setId(5);
		textView2.setId(6);
		linearLayout4.setId(7);
		rewardView.setId(8);
		iconImage.setId(9);
		txtBadge.setId(10);
		divider.setId(11);
		imgvGradientTop.setId(12);
		imgvGradientBottom.setId(13);
		
		assv_card_linearLayout1.setId(100);
		assv_card_appIconImgView.setId(101);
		assv_card_txtView_layer3.setId(102);
		assv_card_txt_price.setId(103);
		assv_card_txt_start_price.setId(104);
		assv_card_txtView_discount_rate.setId(105);
		assv_card_linearLayout2_btn_layer2.setId(106);	
		
		// Added last, so when shown the card draws above every other layer of this view.
		this.addView(assv_card_linearLayout1);

	}

}
