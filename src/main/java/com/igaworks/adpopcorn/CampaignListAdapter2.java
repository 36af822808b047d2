/*
 * Binds a list of Campaign objects to list rows, choosing the row layout from the adapter's layout
 * type and each campaign's action type. The constructor builds shared rounded backgrounds from
 * StyleConfig values once. getView then creates a row or reuses one through a ViewHolder, fills
 * text, colors, badges and images, and picks a background by whether the row is first, last or in
 * between. Rows for some action types also send impression URLs once per Campaign object through a
 * lazily created ApNetworkController. Every bound view is recorded as a weak reference so
 * recycleViews can later release them through TrackingUtils.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CampaignListAdapter2 extends BaseAdapter {
	/**
	 * Caches the child views of one row so a reused row skips the id lookups; it is stored as the
	 * row's tag and read back from convertView.
	 */
	public class ViewHolder {
		/**
		 * Set only when the row view is first created; a reused view keeps that earlier position.
		 */
		public int position;
		public LinearLayout rootLayout;
		public LinearLayout contentLayout;
		public AppIconView appIconView;
		
		public ImageView playIcon;
		
		public LinearLayout thumbnailLayout;
		public TextView titleView;
		public TextView comingSoonDescView;

		public LinearLayout badgeLayout;
		public TextView rewardView;

		public ImageView badgeImage;
		public TextView badgeView;

		public ImageView dividerView;

		public ImageView stateIcon;

		public ImageView overlayImage;

		// Offerwall View
		public LinearLayout offerLayout;
		public ImageView offerIcon;
		public TextView offerTitleView;
		public TextView offerSubView;
		public TextView offerPointsView;
		public TextView offerBonusView;
		public TextView offerButtonView;
	}

	private Context context;
	private List<Campaign> items;
	private StringResources2 listInfo;
	/**
	 * Selects the row style: 2 and 3 use the feed layout, and 4 changes the reward backgrounds and
	 * suppresses the badge fill and the state icon. Other values use the standard rows.
	 */
	private int layoutType;
	/**
	 * Forwarded to CampaignItemView.createItem; when true it also keeps the first-row state icon
	 * hidden.
	 */
	private boolean compact;
	/**
	 * Created on the first impression send and reused for later ones; stays null if no bound row
	 * needs impressions.
	 */
	private ApNetworkController requestManager;

	private boolean wide;

	/**
	 * Shared by standard rows' reward views. With layout type 4 it is a solid fill in the line
	 * color without a stroke; otherwise it is a transparent fill with a stroke in the line color.
	 */
	private GradientDrawable rewardBg;
	/**
	 * Used when a campaign is marked participated: filled with the line color in both layouts, and
	 * also stroked outside layout type 4.
	 */
	private GradientDrawable checkedRewardBg;
	private GradientDrawable comingSoonBadgeBg;
	/**
	 * Same outlined shape as the non-type-4 reward background, but built in every layout and
	 * applied only to coming-soon rewards.
	 */
	private GradientDrawable comingSoonRewardBg;

	/**
	 * Only forwarded to CampaignItemView.createItem.
	 */
	private int displayType;
	
	/**
	 * Hands each recorded view to TrackingUtils.releaseView. get() returns null for a view the
	 * collector has already cleared, and that null is passed on unchanged. The list is then
	 * cleared and set to null, so a second call finds null and does nothing. Any exception is
	 * swallowed, which also ends the loop at the failing view.
	 */
	public void recycleViews() {
		try {
			if (viewRefs != null) {
				for (WeakReference<View> v : viewRefs) {
					TrackingUtils.releaseView(v.get());
				}
				viewRefs.clear();
				viewRefs = null;
			}
		} catch(Exception e) { }
	}

	/**
	 * Gains one weak reference on every getView call, including rebinds of the same reused view,
	 * so one view can appear many times. Weak references let rows be garbage-collected while they
	 * are still listed.
	 */
	private List<WeakReference<View>> viewRefs = new ArrayList<WeakReference<View>>();
	/**
	 * The card backgrounds round only the top corners (first row) or only the bottom corners (last
	 * row), so consecutive rows read as one rounded card; middle rows get a flat color instead.
	 */
	private GradientDrawable topRoundBg;
	private GradientDrawable bottomRoundBg;
	private GradientDrawable comingSoonTopBg;
	private GradientDrawable comingSoonBottomBg;
	/**
	 * Filled button background for the feed layout; the stroke-only variant below marks a campaign
	 * already participated in.
	 */
	private GradientDrawable offerwallBtnBg;
	private GradientDrawable offerwallBtnStrokeBg;

	/**
	 * Affects only later getView calls. The reward backgrounds built in the constructor keep the
	 * style chosen by the original layout type, and reused rows keep the structure
	 * CampaignItemView built for the layout type current when they were created.
	 */
	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

	/**
	 * Stores the inputs and builds every shared drawable up front, so getView only assigns them.
	 * Colors, sizes and radii come from StyleConfig, with dp values converted to pixels by
	 * DisplayUtil for this context. A color string that Color.parseColor cannot read throws
	 * IllegalArgumentException here.
	 */
	public CampaignListAdapter2(Context context, List<Campaign> items,
			StringResources2 listInfo, boolean isCountryCodeJp,
			int displayType, int layoutType, boolean isWide) {
		this.context = context;
		this.displayType = displayType;
		this.layoutType = layoutType;
		this.items = items;
		this.listInfo = listInfo;
		this.compact = isCountryCodeJp;
		this.wide = isWide;
		
		// Layout type 4 gets solid reward backgrounds with no stroke. Every other type gets an
		// outlined reward whose two-zero color array makes the fill fully transparent.
		if(layoutType != 4) {
			rewardBg = new GradientDrawable(
	                GradientDrawable.Orientation.TOP_BOTTOM,
	                new int[] {0, 0});
	        rewardBg.setShape(GradientDrawable.RECTANGLE);
	        rewardBg.setCornerRadius(DisplayUtil
	        		.dpToPx(context, StyleConfig.getInstance()
	        		.getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
	        rewardBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	        rewardBg.setStroke(
	        		DisplayUtil
	        		.dpToPx(context, StyleConfig.getInstance()
	        				.getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), 
	        		Color.parseColor(
	        				StyleConfig.getInstance()
	        				.getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));
	        
	        checkedRewardBg = new GradientDrawable(
	                GradientDrawable.Orientation.TOP_BOTTOM,
	                new int[] {
	                		StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"), 
	                		StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
	        checkedRewardBg.setShape(GradientDrawable.RECTANGLE);
	        checkedRewardBg.setCornerRadius(DisplayUtil
	        		.dpToPx(context, StyleConfig.getInstance()
	        		.getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
	        checkedRewardBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	        checkedRewardBg.setStroke(
	        		DisplayUtil
	        		.dpToPx(context, StyleConfig.getInstance()
	        				.getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), 
	        		Color.parseColor(
	        				StyleConfig.getInstance()
	        				.getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));
		} else {
			rewardBg = new GradientDrawable(
	                GradientDrawable.Orientation.TOP_BOTTOM,
	                new int[] {
	                		StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"), 
	                		StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
			rewardBg.setShape(GradientDrawable.RECTANGLE);
			rewardBg.setCornerRadius(DisplayUtil
		        		.dpToPx(context, StyleConfig.getInstance()
		        		.getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
			rewardBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			
			checkedRewardBg = new GradientDrawable(
	                GradientDrawable.Orientation.TOP_BOTTOM,
	                new int[] {
	                		StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"), 
	                		StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
	        checkedRewardBg.setShape(GradientDrawable.RECTANGLE);
	        checkedRewardBg.setCornerRadius(DisplayUtil
	        		.dpToPx(context, StyleConfig.getInstance()
	        		.getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
	        checkedRewardBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		}
        
        APSize comingSoonBadgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_COMING_SOON_BADGE_SIZE");
        
        comingSoonBadgeBg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {StyleConfig.getInstance().getInt("COMING_SOON_BADGE_COLOR"), StyleConfig.getInstance().getInt("COMING_SOON_BADGE_COLOR")});
        comingSoonBadgeBg.setShape(GradientDrawable.RECTANGLE);
        // Half the badge height as the corner radius gives pill-shaped ends; for example, if
        // dpToPx yields 40 px for the height, the radius is 20 px.
        comingSoonBadgeBg.setCornerRadius(DisplayUtil.dpToPx(context, comingSoonBadgeSize.getHeight()) / 2);
        comingSoonBadgeBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        comingSoonBadgeBg.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_LINE_COLOR")));
        
        comingSoonRewardBg = new GradientDrawable(
        		GradientDrawable.Orientation.TOP_BOTTOM,
        		new int[] {0, 0});
        comingSoonRewardBg.setShape(GradientDrawable.RECTANGLE);
        comingSoonRewardBg.setCornerRadius(DisplayUtil
        		.dpToPx(context, StyleConfig.getInstance()
        		.getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
        comingSoonRewardBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        comingSoonRewardBg.setStroke(
        		DisplayUtil
        		.dpToPx(context, StyleConfig.getInstance()
        				.getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), 
        		Color.parseColor(
        				StyleConfig.getInstance()
        				.getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));
        
        // Radius shared by the four card backgrounds. setCornerRadii takes x/y pairs for top-left,
        // top-right, bottom-right and bottom-left, so the first four values round the top edge and
        // the last four round the bottom edge.
        int cornerRadius = DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_CORNER_ROUND_DP"));
        topRoundBg = new GradientDrawable(
        		GradientDrawable.Orientation.TOP_BOTTOM,
        		new int[] {StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR")});
        topRoundBg.setShape(GradientDrawable.RECTANGLE);
        topRoundBg.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
		topRoundBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
        bottomRoundBg = new GradientDrawable(
        		GradientDrawable.Orientation.TOP_BOTTOM,
        		new int[] {StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR")});
        bottomRoundBg.setShape(GradientDrawable.RECTANGLE);
        bottomRoundBg.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        bottomRoundBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        comingSoonTopBg = new GradientDrawable(
        		GradientDrawable.Orientation.TOP_BOTTOM,
        		new int[] {StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR"), StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR")});
        comingSoonTopBg.setShape(GradientDrawable.RECTANGLE);
        comingSoonTopBg.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
        comingSoonTopBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
        comingSoonBottomBg = new GradientDrawable(
        		GradientDrawable.Orientation.TOP_BOTTOM,
        		new int[] {StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR"), StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR")});
        comingSoonBottomBg.setShape(GradientDrawable.RECTANGLE);
        comingSoonBottomBg.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        comingSoonBottomBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        
        // Both feed buttons use a fixed 3 dp corner rather than a StyleConfig value. The stroke
        // variant draws a 1 dp outline in the button color over a transparent fill.
        offerwallBtnBg = new GradientDrawable(
        		GradientDrawable.Orientation.TOP_BOTTOM,
        		new int[] {StyleConfig.getInstance().getInt("FEED_OFFERWALL_BTN_COLOR"), StyleConfig.getInstance().getInt("FEED_OFFERWALL_BTN_COLOR")});
        offerwallBtnBg.setShape(GradientDrawable.RECTANGLE);
        offerwallBtnBg.setCornerRadius(DisplayUtil
        		.dpToPx(context, 3));
        		offerwallBtnBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        offerwallBtnStrokeBg = new GradientDrawable(
         GradientDrawable.Orientation.TOP_BOTTOM,
         new int[] {0, 0});
        offerwallBtnStrokeBg.setShape(GradientDrawable.RECTANGLE);
        offerwallBtnStrokeBg.setCornerRadius(DisplayUtil
        		.dpToPx(context, 3));
        		offerwallBtnStrokeBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        		offerwallBtnStrokeBg.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor(StyleConfig.getInstance().getString("FEED_OFFERWALL_BTN_COLOR")));
	}

	@Override
	public int getCount() {
		// A null list yields an empty adapter; getView reads items directly and relies on
		// receiving positions below this count.
		if (items == null)
			return 0;
		else
			return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so no Campaign can be obtained through this adapter's
		// getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		final ViewHolder holder;

		Campaign item = items.get(position);

		String icon = item.getIconUrl();
		String thumbnail = item.getThumbnailUrl();
		String title = item.getTitle();

        String revText = item.getRewardText();
		int type = item.getActionType();
		String id = item.getCampaignKey();
		int badgeType = item.getBadgeType();
		// Badge color, text color and label come from the action type, not from badgeType, which
		// only chooses the corner badge image further down.
		int badgeTextColor = TextStyler.getBadgeTextColor(type);
		int badgeColor = TextStyler.getBadgeColor(type);
		String badgeText = TextStyler.getBadgeText(listInfo, type);

		boolean isComingSoon = item.isComingSoon();
		int coMsgType = item.getComingSoonMessageType();
		String coDesc = item.getComingSoonDescription();

		// Both sizes are read on every call; the coming-soon size is used only by coming-soon
		// rows.
		APSize badgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_BADGE_SIZE");
		APSize comingSoonBadgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_COMING_SOON_BADGE_SIZE");
		
		// Built fresh on each call because its fill depends on this item's action type, unlike the
		// shared drawables built in the constructor.
		GradientDrawable badgeDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { badgeColor, badgeColor });
		badgeDrawable.setShape(GradientDrawable.RECTANGLE);
		badgeDrawable.setCornerRadius(DisplayUtil.dpToPx(context, badgeSize.getHeight()) / 2);
		badgeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// New rows come from CampaignItemView.createItem with the current compact, display, layout
		// and wide settings. The numeric ids below must be the ones that builder assigns:
		// findViewById returns null for an unknown id, and later calls on that holder field would
		// throw.
		if (convertView == null) {
			holder = new ViewHolder();
			ret = CampaignItemView.createItem(context, compact, true, displayType, this.layoutType, wide);
			
			holder.rootLayout = (LinearLayout) ret.findViewById(0);
			
			holder.contentLayout = (LinearLayout) ret.findViewById(1);
			holder.appIconView = (AppIconView) ret.findViewById(2);
			
			holder.playIcon = (ImageView) ret.findViewById(3);
			
			holder.thumbnailLayout = (LinearLayout) ret.findViewById(4);
			holder.titleView = (TextView) ret.findViewById(5);
			holder.comingSoonDescView = (TextView) ret.findViewById(6);
			
			holder.badgeLayout = (LinearLayout) ret.findViewById(7);
			holder.rewardView = (TextView) ret.findViewById(8);
			
			holder.badgeImage = (ImageView) ret.findViewById(9);
			holder.badgeView = (TextView) ret.findViewById(10);
			
			holder.dividerView = (ImageView) ret.findViewById(11);
			
			holder.stateIcon = (ImageView) ret.findViewById(12);
			
			holder.overlayImage = (ImageView) ret.findViewById(13);
			
			// Feed-layout children use a separate id range starting at 100.
			holder.offerLayout = (LinearLayout) ret.findViewById(100);
			holder.offerIcon = (ImageView) ret.findViewById(101);
			holder.offerTitleView = (TextView) ret.findViewById(102);
			holder.offerSubView = (TextView) ret.findViewById(103);
			holder.offerPointsView = (TextView) ret.findViewById(104);
			holder.offerBonusView = (TextView) ret.findViewById(105);
			holder.offerButtonView = (TextView) ret.findViewById(106);
			
			holder.position = position;
			ret.setTag(holder);
		} else {
			ret = convertView;
			// The tag set when the row was created carries its holder, so reuse repeats no
			// lookups.
			holder = (ViewHolder) ret.getTag();
		}
		
		// Layout types 2 and 3 use the feed offerwall item layout
		if(this.layoutType == 2 || this.layoutType == 3) {
			holder.rootLayout.setVisibility(View.GONE);
			holder.stateIcon.setVisibility(View.GONE);
			holder.overlayImage.setVisibility(View.GONE);
			
			holder.offerLayout.setVisibility(View.VISIBLE);
			
			// Clips the children to the layout's outline so content follows the shape of its
			// background; this method exists only from Android API level 21.
			holder.offerLayout.setClipToOutline(true);
			
			// Action types 43 and 48 use the ad title, description and reward amount, always with
			// the filled participate button, and they send impressions.
			if(type == 43 || type == 48) {
				TextStyler.applyTextStyle(holder.offerTitleView, item.getAdTitle(), 16, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);        				
				TextStyler.applyTextStyle(holder.offerSubView, item.getAdDescription() + " ", 14, Color.parseColor("#6c757d"), null, 0, 0, TextUtils.TruncateAt.END, false); 
				String rewardValue = "";
				// The "###,###" pattern groups digits in threes, so 1234567 becomes 1,234,567 in a
				// locale that groups with commas. If formatting throws, string concatenation of
				// the raw value is used instead.
				try{
					DecimalFormat df = new DecimalFormat("###,###");
					rewardValue = df.format(item.getRewardAmount());
				}catch(Exception e){
					rewardValue = item.getRewardAmount() + "";
				}				
				TextStyler.applyTextStyle(holder.offerPointsView, "+"+rewardValue, 14, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null , 0, 0, TextUtils.TruncateAt.END, true);
    			TextStyler.applyTextStyle(holder.offerBonusView, item.getRewardUnit(), 14, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
				TextStyler.applyTextStyle(holder.offerButtonView, listInfo.participateButtonText, 14, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false); 
				holder.offerButtonView.setBackgroundDrawable(offerwallBtnBg);

				// The width is set to 84 dp on every bind because a reused row may still carry the
				// 97 dp width set for types 46 and 53.
				holder.offerButtonView.getLayoutParams().width = DisplayUtil.dpToPx(context, 84);
				holder.offerIcon.setTag(item.getAdImageUrl());
				holder.offerIcon.setImageDrawable(null);
				ImageLoader.loadImage(context, item.getAdImageUrl(), holder.offerIcon, 0, 0, null);
				
				// The flag is set before any request is sent, so rebinding the same Campaign
				// object sends nothing again. The empty listener ignores every response.
				if (!item.isImpressionSent()) {
					item.setImpressionSent(true);
					
					if (requestManager == null)
						requestManager = new ApNetworkController(context);
					
					for(String url : item.getImpressionUrls()) {
						requestManager.sendRequest(14, url, "", new ApNetworkController.NetResponseListener() {
							@Override
							public void onNetResponseListener(int mathodId, ApiResponse responseObj) {
							}
						});
					}
				}
			} else if(type != 46 && type != 53){
				TextStyler.applyTextStyle(holder.offerTitleView, item.getFeedTitle(), 16, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);        				
				TextStyler.applyTextStyle(holder.offerSubView, item.getFeedSubTitle() + " ", 14, Color.parseColor("#6c757d"), null, 0, 0, TextUtils.TruncateAt.END, false); 
				String rewardValue = "";
				try{
					DecimalFormat df = new DecimalFormat("###,###");
					rewardValue = df.format(item.getFeedReward());
				}catch(Exception e){
					rewardValue = item.getFeedReward() + "";
				}				
				TextStyler.applyTextStyle(holder.offerPointsView, "+"+rewardValue, 14, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null , 0, 0, TextUtils.TruncateAt.END, true);
				TextStyler.applyTextStyle(holder.offerBonusView, item.getRewardUnit(), 14, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
				// For action types 7 and 23, a stored participateFlag for this campaign key
				// switches the button to the participated text in the outline style; otherwise the
				// filled participate button is shown.
				if((type == 7 || type == 23) && 
						PreferenceStore.getInstance().getBoolean(context, "participateFlag", id, false)){
					TextStyler.applyTextStyle(holder.offerButtonView, listInfo.participatedText, 14, Color.parseColor("#4169e1"), null, 0, 0, TextUtils.TruncateAt.END, false); 
					holder.offerButtonView.setBackgroundDrawable(offerwallBtnStrokeBg);
				}else{
					TextStyler.applyTextStyle(holder.offerButtonView, listInfo.participateButtonText, 14, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false); 
					holder.offerButtonView.setBackgroundDrawable(offerwallBtnBg);
				}
				holder.offerButtonView.getLayoutParams().width = DisplayUtil.dpToPx(context, 84);
				holder.offerIcon.setTag(thumbnail);
				holder.offerIcon.setImageDrawable(null);
				ImageLoader.loadImage(context, thumbnail, holder.offerIcon, 0, 0, null);
			}else{
				TextStyler.applyTextStyle(holder.offerTitleView, item.getAdTitle(), 16, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);        				
				TextStyler.applyTextStyle(holder.offerSubView, item.getAdSubTitle() + " ", 14, Color.parseColor("#626669"), null, 0, 0, TextUtils.TruncateAt.END, false); 
				String rewardValue = "";
				try{
					DecimalFormat df = new DecimalFormat("###,###");
					rewardValue = df.format(item.getRewardAmount());
				}catch(Exception e){
					rewardValue = item.getRewardAmount() + "";
				}
				
				if(item.isRewardCompleted()){
					TextStyler.applyTextStyle(holder.offerButtonView, listInfo.rewardCompletedText, 14, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false); 
				}else{
					TextStyler.applyTextStyle(holder.offerButtonView,  "+" +  rewardValue + " " + listInfo.participateButtonText, 14, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false); 
				}
				holder.offerButtonView.setBackgroundDrawable(offerwallBtnBg);
				
				holder.offerButtonView.getLayoutParams().width = DisplayUtil.dpToPx(context, 97);
				holder.offerIcon.setTag(item.getAdImageUrl());
				holder.offerIcon.setImageDrawable(null);
				ImageLoader.loadImage(context, item.getAdImageUrl(), holder.offerIcon, 0, 0, null);
			}
		} else {
			// Standard rows: the feed container is hidden and the root is shown, undoing whatever
			// a reused feed row left behind.
			holder.rootLayout.setVisibility(View.VISIBLE);
			holder.offerLayout.setVisibility(View.GONE);
			
			// The state icon appears only on the first row when its campaign is highlighted, and
			// never in compact mode or layout type 4.
			if (position == 0 && item.isHighlighted() && !compact && this.layoutType != 4) {
				holder.stateIcon.setVisibility(View.VISIBLE);
			} else {
				holder.stateIcon.setVisibility(View.GONE);
			}
			
			holder.overlayImage.setVisibility(View.GONE);
			
			// Clears any thumbnail background a reused row might carry.
			holder.thumbnailLayout.setBackgroundColor(0);
			
			// Types other than 43 and 48 split again: 46 and 53 use the ad fields, and the rest
			// use the general campaign fields with coming-soon handling.
			if(type != 43 &&
					type != 48) {
				if(type == 46 ||
						type == 53) {
					// The first row rounds the top, the last row rounds the bottom, and other rows
					// get the flat list color. With a single row only the top is rounded, because
					// position 0 is tested first.
					if (position == 0) {
						holder.contentLayout.setBackgroundDrawable(topRoundBg);
					} else if (position == items.size() - 1) {
						holder.contentLayout.setBackgroundDrawable(bottomRoundBg);
					} else {
						holder.contentLayout.setBackgroundColor(StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"));
					}
	        		
					if (item.isRewardCompleted()) {
						TextStyler.applyTextStyle(holder.rewardView, listInfo.rewardCompletedText, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"), 
								Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false);
					} else {
		        		TextStyler.applyTextStyle(holder.rewardView, item.getRewardAmount() + item.getRewardUnit(), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"), 
		        				Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false);
					}
	        		holder.rewardView.setBackgroundDrawable(rewardBg);

	        		TextStyler.applyTextStyle(holder.titleView, item.getAdTitle(), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false);
					
					if(this.layoutType != 4) holder.badgeView.setBackgroundDrawable(badgeDrawable);
					TextStyler.applyTextStyle(holder.badgeView, badgeText, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"), badgeTextColor, null, 0, 1, TextUtils.TruncateAt.END, false);

					// Labels longer than nine characters drop to 9 dp text to fit the fixed badge
					// size; a null label skips this check.
					if (badgeText != null && badgeText.length() > 9) {
						holder.badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
					}

					holder.comingSoonDescView.setVisibility(View.GONE);
					
	        		holder.rewardView.setAlpha(1);
	        		holder.playIcon.setVisibility(View.GONE);
	        		holder.badgeImage.setVisibility(View.GONE);

	        		// Every row except the last draws a divider, so the card has no line below its
	        		// final item.
	        		if (position < items.size() - 1) {
	        			holder.dividerView.setVisibility(View.VISIBLE);
	        			holder.dividerView.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_DIVIDER_COLOR")));
	        		} else {
	        			holder.dividerView.setVisibility(View.GONE);
	        		}

	        		holder.appIconView.clearColorFilter();

	        		// The badge size is reset on each bind because coming-soon rows put a
	        		// different size on the same view.
	        		int w = DisplayUtil.dpToPx(context, badgeSize.getWidth());
	        		int h = DisplayUtil.dpToPx(context, badgeSize.getHeight());
	        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
	        		lp.rightMargin = DisplayUtil.dpToPx(context, 10);
	        		holder.badgeView.setLayoutParams(lp);

	        		holder.appIconView.setTag(icon);
	        		holder.appIconView.setImageDrawable(null);

	        		APSize s = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
	        		ImageLoader.loadImage(context, item.getIconUrl(), holder.appIconView, DisplayUtil.dpToPx(context, s.getWidth()), DisplayUtil.dpToPx(context, s.getHeight()), null);
				} else {
					if (isComingSoon) {
						// Coming-soon rows use their own tinted backgrounds. The tests are ordered
						// differently from the normal path but give the same first, middle and
						// last choice.
						if (position == 0) {
							holder.contentLayout.setBackgroundDrawable(comingSoonTopBg);
						} else if (position != items.size() - 1) {
							holder.contentLayout.setBackgroundColor(StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR"));
						} else {
							holder.contentLayout.setBackgroundDrawable(comingSoonBottomBg);
						}
					} else if (position != 0) {
						if (position == items.size() - 1) {
							holder.contentLayout.setBackgroundDrawable(bottomRoundBg);
						} else {
							holder.contentLayout.setBackgroundColor(StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"));
						}
					} else {
						holder.contentLayout.setBackgroundDrawable(topRoundBg);
					}

					// Action types 16, 26 and 27 show the play icon loaded from a bundled bitmap;
					// all others hide it so a reused row loses a stale icon.
					if(type == 16 || type == 26 || type == 27) {
						holder.playIcon.setVisibility(View.VISIBLE);
						BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_play.png", holder.playIcon, false);
					} else {
						holder.playIcon.setVisibility(View.GONE);
					}
					
					// participate ends up as the participated text only for types 7 and 23 with a
					// stored flag for this campaign key. In every other case it is empty and
					// isParticipated stays false.
					String participate = "";
					boolean isParticipated = false;
					if(type == 7 ||
							type == 23) {
						participate = listInfo.participatedText;
						isParticipated = PreferenceStore.getInstance().getBoolean(context, "participateFlag", id, false);
						if(isParticipated) participate = listInfo.participatedText;
						else participate = "";
					}
					
					// Alpha is reset to full here because a reused coming-soon row may have left
					// it dimmed.
					holder.rewardView.setAlpha(1);
					
					// Reward view precedence: participated comes first, then empty reward text
					// (cleared text and no background), then the normal reward label.
					if (isParticipated) {
						TextStyler.applyTextStyle(holder.rewardView, " " + participate + " ", StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"), 
							Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false);
				        holder.rewardView.setBackgroundDrawable(checkedRewardBg);
					} else if (revText == null || revText.length() == 0) {
						TextStyler.applyTextStyle(holder.rewardView, "", StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"), 
								Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);
						holder.rewardView.setBackgroundDrawable(null);
					} else {
						// Long reward text shrinks the font. With a configured size of 14, an
						// 11-character label drops to 10, a 7- or 8-character label drops to 12,
						// and shorter labels keep 14.
						int textSize = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP");
						
						if (revText.length() >= 9) textSize -= 4;
						else if (revText.length() >= 7) textSize -= 2;
						
						TextStyler.applyTextStyle(holder.rewardView, revText, textSize, 
								Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false);
						holder.rewardView.setBackgroundDrawable(rewardBg);
					}

					TextStyler.applyTextStyle(holder.titleView, title, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP"), 
							Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false);

					// Open campaigns get the type-colored badge and standard sizing. Coming-soon
					// campaigns replace the badge with a schedule label, show a description, fade
					// the reward and tint the icon.
					if (!isComingSoon) {
						if(this.layoutType != 4) holder.badgeView.setBackgroundDrawable(badgeDrawable);
						
						TextStyler.applyTextStyle(holder.badgeView, badgeText, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"), 
								badgeTextColor, null, 0, 1, TextUtils.TruncateAt.END, false);

						if (badgeText != null && badgeText.length() > 9) {
							holder.badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
						}

						holder.comingSoonDescView.setVisibility(View.GONE);

						if (position < items.size() - 1) {
							holder.dividerView.setVisibility(View.VISIBLE);
							holder.dividerView.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_DIVIDER_COLOR")));
						} else {
							holder.dividerView.setVisibility(View.GONE);
						}

						holder.appIconView.clearColorFilter();

						int w = DisplayUtil.dpToPx(context, badgeSize.getWidth());
						int h = DisplayUtil.dpToPx(context, badgeSize.getHeight());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
						lp.rightMargin = DisplayUtil.dpToPx(context, 10);
						holder.badgeView.setLayoutParams(lp);
					} else {
						// Message type 1 picks the open-date label; any other value falls back to
						// the generic coming-soon label.
						if (coMsgType == 1) {
							TextStyler.applyTextStyle(holder.badgeView, listInfo.comingSoonOpenDateText, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"), 
									Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);
						} else {
							TextStyler.applyTextStyle(holder.badgeView, listInfo.comingSoonText, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"), 
									Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);
						}

						TextStyler.applyTextStyle(holder.comingSoonDescView, coDesc, StyleConfig.getInstance().getInt("COMING_SOON_BADGE_DESC_TEXT_SIZE_DP"), 
									Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_DESC_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false);

						int w = DisplayUtil.dpToPx(context, comingSoonBadgeSize.getWidth());
						int h = DisplayUtil.dpToPx(context, comingSoonBadgeSize.getHeight());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
						lp.rightMargin = DisplayUtil.dpToPx(context, 10);
						holder.badgeView.setLayoutParams(lp);
						
						holder.badgeView.setBackgroundDrawable(comingSoonBadgeBg);
						holder.comingSoonDescView.setVisibility(View.VISIBLE);
						holder.rewardView.setBackgroundDrawable(comingSoonRewardBg);
						
						// The setting is a percentage, so 40 becomes an alpha of 0.4f. Casting to
						// float before dividing keeps the fraction; integer division would give 0.
						int alphaPercent = StyleConfig.getInstance().getInt("CAMPAIGN_LIST_COMING_SOON_REWARD_VIEW_OPACITY");
						float alpha = (float) alphaPercent / 100;
						holder.rewardView.setAlpha(alpha);
						
						if (position < items.size() - 1) {
							holder.dividerView.setVisibility(View.VISIBLE);
							holder.dividerView.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("SCHEDULE_CAMPAIGN_LIST_DIVIDER_COLOR")));
						} else {
							holder.dividerView.setVisibility(View.GONE);
						}

						// Dim the app icon of campaigns that are not open yet
						holder.appIconView.setColorFilter(0x1A000000 , PorterDuff.Mode.SRC_ATOP);
					}
					
					// Badge images are shown for badgeType 1, 2 or 3 unless DISABLE_CAMPAIGN_BADGE
					// is set; any other value, or the disable flag, hides the image.
					if (!StyleConfig.getInstance().getBoolean("DISABLE_CAMPAIGN_BADGE")) {
						if (badgeType == 1) {
							holder.badgeImage.setVisibility(View.VISIBLE);
							BitmapLoader.loadBitmapIntoView(context, "igaw_ap_badge_new.png", holder.badgeImage, false);
						} else if (badgeType == 2) {
							holder.badgeImage.setVisibility(View.VISIBLE);
							BitmapLoader.loadBitmapIntoView(context, "igaw_ap_badge_hot.png", holder.badgeImage, false);
						} else if (badgeType == 3) {
							holder.badgeImage.setVisibility(View.VISIBLE);
							BitmapLoader.loadBitmapIntoView(context, "igaw_ap_badge_end.png", holder.badgeImage, false);
						} else {
							holder.badgeImage.setVisibility(View.GONE);
						}
					} else {
						holder.badgeImage.setVisibility(View.GONE);
					}
					
					// Clearing the drawable before the load keeps a reused row from showing the
					// previous campaign's icon while the new one loads. The icon is requested at
					// the configured size in pixels.
					holder.appIconView.setTag(icon);
					holder.appIconView.setImageDrawable(null);

					APSize s = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
					ImageLoader.loadImage(context, icon, holder.appIconView, DisplayUtil.dpToPx(context, s.getWidth()), DisplayUtil.dpToPx(context, s.getHeight()), null);
				}
			} else {
				// Types 43 and 48 in the standard layout use the same card backgrounds, ad title
				// and reward label as types 46 and 53. They differ by loading the ad icon URL and
				// by sending impressions.
				if (position == 0) {
					holder.contentLayout.setBackgroundDrawable(topRoundBg);
				} else if (position == items.size() - 1) {
					holder.contentLayout.setBackgroundDrawable(bottomRoundBg);
				} else {
					holder.contentLayout.setBackgroundColor(StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"));
				}
				
				TextStyler.applyTextStyle(holder.rewardView, item.getRewardAmount() + item.getRewardUnit(), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"), 
						Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, false);
				
				holder.rewardView.setBackgroundDrawable(rewardBg);
				
				TextStyler.applyTextStyle(holder.titleView, item.getAdTitle(), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false);
				
				if(this.layoutType != 4) holder.badgeView.setBackgroundDrawable(badgeDrawable);
				
				TextStyler.applyTextStyle(holder.badgeView, badgeText, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP"), 
						badgeTextColor, null, 0, 1, TextUtils.TruncateAt.END, false);
				
				if (badgeText != null && badgeText.length() > 9) {
					holder.badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
				}
				
				holder.comingSoonDescView.setVisibility(View.GONE);

        		if (position < items.size() - 1) {
        			holder.dividerView.setVisibility(View.VISIBLE);
        			holder.dividerView.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_DIVIDER_COLOR")));
        		} else {
        			holder.dividerView.setVisibility(View.GONE);
        		}

        		holder.appIconView.clearColorFilter();

        		int w = DisplayUtil.dpToPx(context, badgeSize.getWidth());
        		int h = DisplayUtil.dpToPx(context, badgeSize.getHeight());
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        		lp.rightMargin = DisplayUtil.dpToPx(context, 10);
        		holder.badgeView.setLayoutParams(lp);

        		holder.appIconView.setTag(icon);
        		holder.appIconView.setImageDrawable(null);

        		APSize s = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
        		// Resets the alpha, play icon and badge image that a reused coming-soon or general
        		// row may have set.
        		holder.rewardView.setAlpha(1);
        		holder.playIcon.setVisibility(View.GONE);
        		holder.badgeImage.setVisibility(View.GONE);

        		ImageLoader.loadImage(context, item.getAdIconUrl(), holder.appIconView, DisplayUtil.dpToPx(context, s.getWidth()), DisplayUtil.dpToPx(context, s.getHeight()), null);

				// Same one-time impression send as in the feed branch, sharing the same lazily
				// created controller.
				if (!item.isImpressionSent()) {
					item.setImpressionSent(true);
					
					if (requestManager == null)
						requestManager = new ApNetworkController(context);
					
					for(String url : item.getImpressionUrls()) {
						requestManager.sendRequest(14, url, "", new ApNetworkController.NetResponseListener() {
							@Override
							public void onNetResponseListener(int mathodId, ApiResponse responseObj) {
							}
						});
					}
				}
        	}
		}
		
		// Recorded for recycleViews; every call adds an entry, even when ret is a reused view that
		// is already listed.
		viewRefs.add(new WeakReference<View>(ret));
		
		return ret;
	}
}
