/*
 * Binds a list of Campaign objects to reusable row views, showing each one either as a wide banner
 * card when mode is 2 or as a compact icon row otherwise. The constructor builds one
 * StateListDrawable and one ColorStateList that getView puts on the button of every row. getView
 * creates a row through CampaignItemView2 only when no view is recycled, caches its children in a
 * ViewHolder by the numeric ids 0–8 and 100–106, and records each returned view as a weak
 * reference for clearViewRefs to recycle later. For ad types 43 and 48 it also sends impression
 * URLs once per campaign through an ApNetworkController created on first use.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OfferListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read by position in getView; getCount reports 0 when the list is null.
     */
    private List<Campaign> items;
    /**
     * expanded, showBadge and style only reach CampaignItemView2.createView, so they shape newly
     * created rows only.
     */
    private boolean expanded;
    private boolean showBadge;
    private int style;
    /**
     * 2 selects the banner layout in getView, and any other value selects the icon row. It is also
     * passed to createView, so rows created earlier were built under the value current at that
     * time.
     */
    private int mode;
    /**
     * Supplies the button texts and the fallback subtitle.
     */
    private StringResources2 data;
    /**
     * Holds one entry per getView call; clearViewRefs empties it and sets it to null.
     */
    private List<WeakReference<View>> viewRefs = new ArrayList<WeakReference<View>>();

    /**
     * Hands each tracked view to ViewUtil.recycleView, including a null for any view already
     * collected, then drops the list. Any exception is swallowed, which can leave the list only
     * partly processed.
     */
    public void clearViewRefs() {
        try {
            if (viewRefs != null) {
                for (WeakReference<View> ref : viewRefs) {
                    ViewUtil.recycleView(ref.get());
                }
                viewRefs.clear();
                viewRefs = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the next getView calls see the new value; nothing here refreshes the list.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Stores the configuration and prepares the shared button background and text colors; no row
     * views are created here.
     */
    public OfferListAdapter(Context context, List<Campaign> list,  StringResources2 strs, boolean expanded, int style, int mode, boolean showBadge) {
        super();
        this.context = context;
        this.style = style;
        this.mode = mode;
        this.items = list;
        this.data = strs;
        this.expanded = expanded;
        this.showBadge = showBadge;

        // The normal and pressed states use the same configured color and differ only by alpha.
        int bgColor = StyleConfig.getInstance().getInt("COMMON_DIALOG_POSITIVE_BTN_BG_COLOR");

        // Normal 상태 drawable 설정
        GradientDrawable normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{bgColor, bgColor});
        normal.setShape(GradientDrawable.RECTANGLE);
        // All three states use the same 22.5 dp radius, converted to pixels, so the button keeps
        // its shape when its state changes.
        normal.setCornerRadius(DisplayUtil.dpToPxFloat(context, 22.5f));
        normal.setGradientType(GradientDrawable.LINEAR_GRADIENT);


        // Pressed 상태 drawable 설정 (alpha 204 = 불투명도 80%)
        GradientDrawable pressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{bgColor, bgColor});
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setAlpha(204);
        pressed.setCornerRadius(DisplayUtil.dpToPxFloat(context, 22.5f));
        pressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // disable 상태 drawable 설정 (alpha 127 = 불투명도 약 50%)
        GradientDrawable disabled = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF272558, 0xFF272558});
        // The disabled state uses a fixed color, not one from StyleConfig.
        disabled.setAlpha(127);
        disabled.setShape(GradientDrawable.RECTANGLE);
        disabled.setCornerRadius(DisplayUtil.dpToPxFloat(context, 22.5f));
        disabled.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 버튼 stateList 적용
        backgroundDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so pressed is checked before
        // disabled, and the wild card must stay last as the fallback. If it moved up, it would
        // match every state and hide the other two.
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        backgroundDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        backgroundDrawable.addState(StateSet.WILD_CARD, normal);

        // textcolor 설정 (disabled 상태는 불투명도 50% 흰색)
        int[][] states = new int[][]{
                {android.R.attr.state_pressed},  // pressed
                {-android.R.attr.state_enabled}, // disabled
                new int[]{} // default
        };

        // Entries match states index by index; the empty state set at the end matches anything, so
        // it must stay last.
        int[] colors = new int[]{
                Color.parseColor("#ffffff"), // pressed
                Color.parseColor("#80ffffff"), // disabled
                Color.parseColor("#ffffff")  // default
        };

        textColors = new ColorStateList(states, colors);

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No lookup is done here: every position returns null, and getItemId returns 0 for all of
        // them.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Applied only to statusText in the icon layout; the banner button keeps the single color that
     * TextStyler gives it.
     */
    private ColorStateList textColors;
    /**
     * Built once in the constructor and set as the button background in both layouts.
     */
    private StateListDrawable backgroundDrawable;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Reads the campaign before the row is prepared; a position outside the list throws here.
        final Campaign c = items.get(position);

        String appIconUrl = c.getIconImageUrl();
        String bannerImageUrl = c.getBannerImageUrl();
        String title = c.getTitle();
        int adType = c.getAdType();
        String cpKey = c.getCampaignKey();

        // A fresh row is built and its children are found by the numeric ids the created view
        // carries. holder.position records only the position at creation and is not updated when
        // the row is reused.
        if (v == null) {
            holder = new ViewHolder();
            v = CampaignItemView2.createView(context, expanded, true, style, mode, showBadge);

            holder.rootLayout = (LinearLayout) v.findViewById(0);
            holder.leftLayout = (LinearLayout)v.findViewById(1);
            holder.appIcon = (AppIconView)v.findViewById(2);
            holder.rightLayout = (LinearLayout)v.findViewById(3);
            holder.titleText =  (TextView)v.findViewById(4);
            holder.subtitleText =  (TextView)v.findViewById(5);
            holder.rewardText =  (TextView)v.findViewById(6);
            holder.statusText =  (TextView)v.findViewById(7);
            holder.badgeImage =  (ImageView)v.findViewById(8);
            holder.bannerLayout = (LinearLayout)v.findViewById(100);
            holder.bannerImage = (ImageView) v.findViewById(101);
            holder.bannerTitle = (TextView) v.findViewById(102);
            holder.bannerSubtitle = (TextView) v.findViewById(103);
            holder.bannerReward = (TextView) v.findViewById(104);
            holder.bannerExtra = (TextView) v.findViewById(105);
            holder.bannerButton = (TextView) v.findViewById(106);
            holder.position = position;

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        String rewardPointsStr = "";
        try {
            // Groups digits in the default locale, for example 12345 becomes 12,345 where the
            // separator is a comma. If formatting throws, the value is converted with plain string
            // concatenation.
            rewardPointsStr = new DecimalFormat("###,###").format(c.getRewardQuantity());
        } catch (Exception e) {
            rewardPointsStr = "" + c.getRewardQuantity();
        }

        // 이미지(배너) 모드
        if(mode == 2) {
            // ListView Layout visibility change
            holder.rootLayout.setVisibility(View.GONE);
            // Both layouts are looked up in every row, and their visibility is set on each bind,
            // so a reused row shows only the layout for the current mode.
            holder.bannerLayout.setVisibility(View.VISIBLE);
            // Clips the card's children to the layout's outline.
            holder.bannerLayout.setClipToOutline(true);

            // The first card gets 20 dp on all sides. Later cards drop the top margin, so the
            // previous card's 20 dp bottom margin is the only gap between cards. Both branches set
            // all four margins, so a reused view never keeps the margins of its last position.
            if(position == 0) {
                FrameLayout.LayoutParams paramsLinearLayoutBanner = (FrameLayout.LayoutParams) holder.bannerLayout.getLayoutParams();
                paramsLinearLayoutBanner.leftMargin = DisplayUtil.dpToPx(context, 20);
                paramsLinearLayoutBanner.rightMargin = DisplayUtil.dpToPx(context, 20);
                paramsLinearLayoutBanner.topMargin = DisplayUtil.dpToPx(context, 20);
                paramsLinearLayoutBanner.bottomMargin = DisplayUtil.dpToPx(context, 20) ;
                holder.bannerLayout.setLayoutParams(paramsLinearLayoutBanner);
            } else {
                FrameLayout.LayoutParams paramsLinearLayoutBanner = (FrameLayout.LayoutParams) holder.bannerLayout.getLayoutParams();
                paramsLinearLayoutBanner.leftMargin = DisplayUtil.dpToPx(context, 20);
                paramsLinearLayoutBanner.rightMargin = DisplayUtil.dpToPx(context, 20);
                paramsLinearLayoutBanner.bottomMargin = DisplayUtil.dpToPx(context, 20) ;
                paramsLinearLayoutBanner.topMargin = DisplayUtil.dpToPx(context, 0);
                holder.bannerLayout.setLayoutParams(paramsLinearLayoutBanner);
            }

            // Ad types 46 and 53 take title, description, reward quantity and image from the ad
            // fields and send no impression.
            if(adType == 46 || adType == 53) {

                TextStyler.applyStyle(holder.bannerTitle , c.getAdTitle(), 16, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
                TextStyler.applyStyle(holder.bannerSubtitle, c.getAdDescription() + " ", 14, Color.parseColor("#6c757d"), null, 0, 0, TextUtils.TruncateAt.END, false);

                String rewardPointsStrNative = "";
                try {
                    // Formats the ad reward quantity rather than the one already in
                    // rewardPointsStr, with the same comma grouping and fallback.
                    rewardPointsStrNative = new DecimalFormat("###,###").format(c.getAdRewardQuantity());
                } catch (Exception e) {
                     rewardPointsStrNative = "" + c.getAdRewardQuantity();
                }
                TextStyler.applyStyle(holder.bannerReward, rewardPointsStrNative, 12, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
                TextStyler.applyStyle(holder.bannerExtra, c.getRewardUnit(), 12, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
                String rewardNativeText = data.rewardButtonText;
                TextStyler.applyStyle(holder.bannerButton, rewardNativeText , 11, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                // The same drawable instance goes on the button of every row.
                holder.bannerButton.setBackgroundDrawable(this.backgroundDrawable);

                holder.bannerImage.setTag(c.getAdImageUrl());
                // The previous image is cleared before loading, so a reused row does not show the
                // last campaign's picture while the new one arrives.
                holder.bannerImage.setImageDrawable(null);
                ImageLoader.loadImage(context, c.getAdImageUrl(), holder.bannerImage, 0, 0, null);

            } else if (adType == 43 || adType == 48) {

                // Ad types 43 and 48 fill the card the same way as 46 and 53, and also report an
                // impression.
                TextStyler.applyStyle(holder.bannerTitle , c.getAdTitle(), 16, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
                TextStyler.applyStyle(holder.bannerSubtitle, c.getAdDescription() + " ", 14, Color.parseColor("#6c757d"), null, 0, 0, TextUtils.TruncateAt.END, false);

                String rewardPointsStrAd = "";
                try {
                    rewardPointsStrAd = new DecimalFormat("###,###").format(c.getAdRewardQuantity());
                } catch (Exception e) {
                    rewardPointsStrAd = "" + c.getAdRewardQuantity();
                }
                TextStyler.applyStyle(holder.bannerReward, rewardPointsStrAd, 12, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
                TextStyler.applyStyle(holder.bannerExtra, c.getRewardUnit(), 12, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
                TextStyler.applyStyle(holder.bannerButton, data.rewardButtonText, 11, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                holder.bannerButton.setBackgroundDrawable(this.backgroundDrawable);

                holder.bannerImage.setTag(c.getAdImageUrl());
                holder.bannerImage.setImageDrawable(null);
                ImageLoader.loadImage(context, c.getAdImageUrl(), holder.bannerImage, 0, 0, null);

                // 최초 노출 시 impression URL 호출
                if (!c.isImpressionSent()) {
                    // The flag is set before any request is sent, so each Campaign object triggers
                    // at most one impression pass, even if the requests fail or the row is bound
                    // again. The empty listener ignores every response.
                    c.setImpressionSent(true);

                    // Created on the first impression and reused for all later rows.
                    if (this.networkManager == null) {
                        this.networkManager = new ApNetworkController(context);
                    }

                    // Sends one request of type 14 per URL; an empty list sends nothing.
                    for(String impressionUrllList : c.getImpressionUrls()) {
                        this.networkManager.sendRequest(14, impressionUrllList, "", new ApNetworkController.NetResponseListener() {
                            @Override
                            public void onNetResponseListener(int networkType, ApiResponse response) {

                            }
                        });
                    }
                }

            } else {

                // For other ad types, the button shows the participated text only for types 7 and
                // 23 when PreferenceStore holds true under participateFlag for this campaign key.
                // A missing entry counts as false.
                String rewardTextInner = data.rewardButtonText;
                boolean isExistParticipate = PreferenceStore.getInstance().getBoolean(this.context, "participateFlag", cpKey, false);

                if((adType == 7 || adType == 23) && isExistParticipate) {
                    rewardTextInner = data.participatedButtonText;
                }

                // Uses the banner title and description with smaller fonts and the general reward
                // string formatted above.
                TextStyler.applyStyle(holder.bannerTitle , c.getBannerTitle(), 13, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
                TextStyler.applyStyle(holder.bannerSubtitle, c.getDescription() + " ", 12, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);
                TextStyler.applyStyle(holder.bannerReward, rewardPointsStr, 12, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
                TextStyler.applyStyle(holder.bannerExtra, c.getRewardUnit(), 12, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
                TextStyler.applyStyle(holder.bannerButton, rewardTextInner, 11, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                holder.bannerButton.setBackgroundDrawable(this.backgroundDrawable);

                holder.bannerImage.setTag(bannerImageUrl);
                holder.bannerImage.setImageDrawable(null);
                // Loads bannerImageUrl, passing 0 and 0 as the size, unlike the icon row, which
                // passes a configured size.
                ImageLoader.loadImage(context, bannerImageUrl, holder.bannerImage, 0, 0, null);
            }

        } else {
            // ListView Layout visibility change
            holder.rootLayout.setVisibility(View.VISIBLE);
            // Icon mode hides the banner and resets the row's background and badge visibility on
            // every bind, so a reused row carries nothing over from before.
            holder.bannerLayout.setVisibility(View.GONE);

            // rightLayout 배경 투명 처리
            holder.rightLayout.setBackgroundColor(0);

            // badge 이미지 표시
            holder.badgeImage.setVisibility(View.VISIBLE);

            // leftLayout color 처리
            holder.leftLayout.setBackgroundColor(StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"));

            // Margins alternate by position: even rows get 20 dp on the left and odd rows 20 dp on
            // the right, so position 3 gets left 0 and right 20 dp. The badge receives the same
            // pair as the left layout.
            LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) holder.leftLayout.getLayoutParams();
            LinearLayout.LayoutParams paramsLeftBadge = (LinearLayout.LayoutParams) holder.badgeImage.getLayoutParams();

            if (position % 2 == 0) {
                paramsLeft.leftMargin = DisplayUtil.dpToPx(this.context, 20);
                paramsLeft.rightMargin = DisplayUtil.dpToPx(this.context, 0);
                paramsLeftBadge.leftMargin = DisplayUtil.dpToPx(this.context, 20);
                paramsLeftBadge.rightMargin = DisplayUtil.dpToPx(this.context, 0);
            } else {
                paramsLeft.leftMargin = DisplayUtil.dpToPx(this.context, 0);
                paramsLeft.rightMargin = DisplayUtil.dpToPx(this.context, 20);
                paramsLeftBadge.leftMargin = DisplayUtil.dpToPx(this.context, 0);
                paramsLeftBadge.rightMargin = DisplayUtil.dpToPx(this.context, 20);
            }

            // The changed params are set back so the new margins take effect on a reused view.
            holder.badgeImage.setLayoutParams(paramsLeftBadge);
            holder.leftLayout.setLayoutParams(paramsLeft);

            // Same participated rule as in the banner branch: types 7 and 23 with a stored true
            // flag.
            String rewardStatus = data.rewardButtonText;
            boolean isExistParticipate = PreferenceStore.getInstance().getBoolean(this.context, "participateFlag", cpKey, false);

            if((adType == 7 || adType == 23) && isExistParticipate) {
                rewardStatus = data.participatedButtonText;
            }

            TextStyler.applyStyle(holder.statusText, rewardStatus, 11, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
            holder.statusText.setBackgroundDrawable(this.backgroundDrawable);
            // Called after applyStyle so the state list becomes the final text color, which dims
            // the text to half-transparent white when the button is disabled.
            holder.statusText.setTextColor(this.textColors);

            if(adType == 43 || adType == 48) {

                // Ad types 43 and 48 show the ad title and description in place of the campaign
                // fields.
                TextStyler.applyStyle(holder.titleText , c.getAdTitle(), 13, Color.parseColor("#000000"), null, 0, 2, TextUtils.TruncateAt.END, false);
                TextStyler.applyStyle(holder.subtitleText, c.getAdDescription(), 11, Color.parseColor("#8c8c8c"), null, 0, 1, TextUtils.TruncateAt.END, false);

                holder.appIcon.clearColorFilter();

                // Each bind creates new params: the subtitle is fixed at 16 dp high with a 6 dp
                // right margin, the same as in the other branch.
                LinearLayout.LayoutParams paramsSubTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 16));
                paramsSubTitle.rightMargin = DisplayUtil.dpToPx(this.context, 6);
                holder.subtitleText.setLayoutParams(paramsSubTitle);

                try {
                    // Replaces rewardPointsStr with the ad reward quantity, so the reward text
                    // below shows it for these types.
                    rewardPointsStr = new DecimalFormat("###,###").format(c.getAdRewardQuantity());
                } catch (Exception e) {
                    rewardPointsStr = "" + c.getAdRewardQuantity();
                }

                // 최초 노출 시 impression URL 호출
                if (!c.isImpressionSent()) {
                    // Same one-time impression logic as the banner branch, using the same flag on
                    // the Campaign.
                    c.setImpressionSent(true);

                    if (this.networkManager == null) {
                        this.networkManager = new ApNetworkController(context);
                    }

                    for(String impressionUrllList : c.getImpressionUrls()) {
                        this.networkManager.sendRequest(14, impressionUrllList, "", new ApNetworkController.NetResponseListener() {
                            @Override
                            public void onNetResponseListener(int networkType, ApiResponse response) {

                            }
                        });
                    }
                }

            } else {

                TextStyler.applyStyle(holder.titleText , title, 14, Color.parseColor("#000000"), null, 0, 2, TextUtils.TruncateAt.END, false);
                String subtile = c.getDescription();

                // An empty description falls back to data.defaultSubtitleText.
                if(subtile.isEmpty()) {
                    subtile = data.defaultSubtitleText;
                }
                TextStyler.applyStyle(holder.subtitleText, subtile, 12, Color.parseColor("#8c8c8c"), null, 0, 1, TextUtils.TruncateAt.END, false);

                // 앱 아이콘 color filter 제거
                holder.appIcon.clearColorFilter();

                LinearLayout.LayoutParams paramsSubTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(this.context, 16));
                paramsSubTitle.rightMargin = DisplayUtil.dpToPx(this.context, 6);
                holder.subtitleText.setLayoutParams(paramsSubTitle);
            }

            // The number and the unit are joined with no separator, for example "1,000" followed
            // by the unit text.
            TextStyler.applyStyle(holder.rewardText, rewardPointsStr + c.getRewardUnit(), 12, StyleConfig.getInstance().getInt("FEED_OFFERWALL_LIST_REWARD_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
            holder.appIcon.setTag(appIconUrl);
            holder.appIcon.setImageDrawable(null);
            // The icon size comes from the style config in dp and is converted to pixels for the
            // loader.
            APSize listAppIconSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
            ImageLoader.loadImage(context, appIconUrl, holder.appIcon, DisplayUtil.dpToPx(context, listAppIconSize.getWidth()), DisplayUtil.dpToPx(context, listAppIconSize.getHeight()), null);
        }

        // Adds an entry on every bind, even for a reused view, so the list keeps growing while the
        // user scrolls until clearViewRefs runs.
        viewRefs.add(new WeakReference<View>(v));

        return v;
    }

    private ApNetworkController networkManager;

    /**
     * Stored as the row's tag, so findViewById runs only once per created row and reused rows read
     * their children from here.
     */
    public class ViewHolder {
        public int position;
        public LinearLayout rootLayout;
        public LinearLayout leftLayout;
        public AppIconView appIcon;
        public LinearLayout rightLayout;
        public TextView titleText;
        public TextView subtitleText;
        public TextView rewardText;
        public TextView statusText;
        public ImageView badgeImage;
        public LinearLayout bannerLayout;
        public ImageView bannerImage;
        public TextView bannerTitle;
        public TextView bannerSubtitle;
        public TextView bannerReward;
        public TextView bannerExtra;
        public TextView bannerButton;
    }

}
