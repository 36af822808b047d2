/*
 * Provides the rows of a list of Campaign objects, drawing each one in one of two layouts built by
 * ItemViewFactory. The constructor builds the rounded and stroked GradientDrawable backgrounds
 * once from StyleConfig. getView then either creates a row and caches its children in a ViewHolder
 * tag, or reuses a recycled row through that tag. It fills either the feed-style block (mode 2) or
 * the standard container, choosing text, image and reward format by the campaign's participation
 * type. Each returned row is tracked by weak reference so that recycleViews can release all of
 * them later, and a single ApNetworkController is created lazily and shared for prefetch requests.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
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

public class CampaignListAdapter extends BaseAdapter {
    /**
     * Backing list read directly by getCount and getView; a null list reports zero rows.
     */
    private List<Campaign> items;
    private Context context;
    /**
     * Supplies the point unit suffix and the coming-soon label used in the feed-style price text.
     */
    private StringResources2 options;
    /**
     * variant and mode are passed to ItemViewFactory when a row is created; mode also picks the
     * layout in every getView call, so a change through setMode affects later rows, while the
     * drawables keep the mode given to the constructor.
     */
    private int variant, mode;
    private GradientDrawable rewardBackground;
    private GradientDrawable rewardInnerBackground;
    private GradientDrawable comingSoonBadgeBackground;
    private GradientDrawable rewardBorder;
    private GradientDrawable topRoundBackground;
    private GradientDrawable bottomRoundBackground;
    private GradientDrawable comingSoonTopBackground;
    private GradientDrawable comingSoonBottomBackground;
    private boolean useAltLayout;
    private GradientDrawable offerwallButtonBackground;
    private GradientDrawable offerwallButtonBorder;
    private boolean compact;
    /**
     * Created on the first campaign that needs its prefetch URLs requested, then reused for every
     * later row.
     */
    private ApNetworkController requester;
    /**
     * Weak references, so tracking a row never keeps a view alive after the list has dropped it.
     */
    private List<WeakReference<View>> viewRefs = new ArrayList<>();

    /**
     * Passes each tracked row to ViewUtil.releaseViews, then clears and drops the tracking list; a
     * second call finds the list null and does nothing.
     */
    public void recycleViews() {
        try {
            if(viewRefs != null) {

                for(WeakReference<View> ref : viewRefs) {
                    View v = ref.get();
                    ViewUtil.releaseViews(v);
                }

                viewRefs.clear();
                viewRefs = null;
            }
        } catch(Exception e) {}
    }

    /**
     * Only stores the value; getView reads it on its next call, but backgrounds already built in
     * the constructor are not rebuilt.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Caches the children found by numeric id when a row is created, so a recycled row needs no
     * new lookups; it is stored as the row's tag.
     */
    public class ViewHolder {
        public int position;
        public LinearLayout container;
        public LinearLayout contentLayout;
        public AppIconView iconView;
        public LinearLayout backgroundLayout;
        public TextView titleView;
        public TextView descriptionView;
        public LinearLayout rewardLayout;
        public TextView rewardView;
        public ImageView badgeIcon;
        public LinearLayout comingSoonLayout;
        public ImageView comingSoonIcon;
        public TextView comingSoonTitle;
        public TextView subtitleView;
        public TextView priceView;
    }

    public CampaignListAdapter(Context context, List<Campaign> campaigns, StringResources2 options, boolean useAltLayout, int variant, int mode, boolean compact) {
        this.context = context;
        this.variant = variant;
        this.mode = mode;
        this.items = campaigns;
        this.options = options;
        this.useAltLayout = useAltLayout;
        this.compact = compact;

        // Outside mode 4 the reward background is a transparent fill (colour 0 on both gradient
        // stops) with a stroke in the line colour; in mode 4 it is filled with the line colour and
        // has no stroke.
        if(mode != 4) {
            rewardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0, 0});
            rewardBackground.setShape(GradientDrawable.RECTANGLE);
            rewardBackground.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
            rewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // Color.parseColor throws IllegalArgumentException if the configured string is not a
            // valid colour, which would abort construction.
            rewardBackground.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));
            rewardInnerBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {(StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
            rewardInnerBackground.setShape(GradientDrawable.RECTANGLE);
            rewardInnerBackground.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
            rewardInnerBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            rewardInnerBackground.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));
        } else {
            rewardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
            rewardBackground.setShape(GradientDrawable.RECTANGLE);
            rewardBackground.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
            rewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            rewardInnerBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")});
            rewardInnerBackground.setShape(GradientDrawable.RECTANGLE);
            rewardInnerBackground.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
            rewardInnerBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }

        APSize badgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_COMING_SOON_BADGE_SIZE");
        comingSoonBadgeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("COMING_SOON_BADGE_COLOR"), StyleConfig.getInstance().getInt("COMING_SOON_BADGE_COLOR")});
        comingSoonBadgeBackground.setShape(GradientDrawable.RECTANGLE);
        // Half the badge height as corner radius gives fully rounded ends; for example a 20dp
        // height at density 2 is 40px, giving a 20px radius.
        comingSoonBadgeBackground.setCornerRadius(DisplayUtil.dpToPx(context, badgeSize.getHeight()) / 2);
        comingSoonBadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        comingSoonBadgeBackground.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor(StyleConfig.getInstance().getString("COMING_SOON_BADGE_LINE_COLOR")));

        // A transparent rectangle that only draws a rounded stroke in the reward line colour.
        rewardBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0, 0});
        rewardBorder.setShape(GradientDrawable.RECTANGLE);
        rewardBorder.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP")));
        rewardBorder.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        rewardBorder.setStroke(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR")));

        // Shared corner radius, in pixels, for the four top-only and bottom-only backgrounds
        // below.
        int round = DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_CORNER_ROUND_DP"));
        topRoundBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR")});
        topRoundBackground.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so this array rounds only the two top corners.
        topRoundBackground.setCornerRadii(new float[]{round, round, round, round, 0, 0, 0, 0});
        topRoundBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        bottomRoundBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR")});
        bottomRoundBackground.setShape(GradientDrawable.RECTANGLE);
        // The same order with the first four values zero rounds only the bottom-right and
        // bottom-left corners.
        bottomRoundBackground.setCornerRadii(new float[]{0, 0, 0, 0, round, round, round, round});
        bottomRoundBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        comingSoonTopBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR"), StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR")});
        comingSoonTopBackground.setShape(GradientDrawable.RECTANGLE);
        comingSoonTopBackground.setCornerRadii(new float[]{round, round, round, round, 0, 0, 0, 0});
        comingSoonTopBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        comingSoonBottomBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR"), StyleConfig.getInstance().getInt("COMING_SOON_LAYOUT_BG_COLOR")});
        comingSoonBottomBackground.setShape(GradientDrawable.RECTANGLE);
        comingSoonBottomBackground.setCornerRadii(new float[]{0, 0, 0, 0, round, round, round, round});
        comingSoonBottomBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Solid rounded background in the feed button colour; getView puts it behind the price
        // text in every mode 2 branch.
        offerwallButtonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{StyleConfig.getInstance().getInt("FEED_OFFERWALL_BTN_COLOR"), StyleConfig.getInstance().getInt("FEED_OFFERWALL_BTN_COLOR")});
        offerwallButtonBackground.setShape(GradientDrawable.RECTANGLE);
        offerwallButtonBackground.setCornerRadius(DisplayUtil.dpToPx(context, 8));
        offerwallButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // A transparent fill with a 1dp stroke in the feed button colour, giving an outline-only
        // button shape.
        offerwallButtonBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0, 0});
        offerwallButtonBorder.setShape(GradientDrawable.RECTANGLE);
        offerwallButtonBorder.setCornerRadius(DisplayUtil.dpToPx(context, 3));
        offerwallButtonBorder.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        offerwallButtonBorder.setStroke(DisplayUtil.dpToPx(context, 1), Color.parseColor(StyleConfig.getInstance().getString("FEED_OFFERWALL_BTN_COLOR")));
    }

    @Override
    public int getCount() {
        // Returns zero for a null list, so an adapter built without campaigns shows an empty list
        // instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are bound from the items list inside getView, not
        // through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Campaign campaign = items.get(position);

        final String iconUrl = campaign.getIconUrl();
        final String title = campaign.getTitle();
        final String description = campaign.getDescription();
        // The participation type decides, in both layouts, which title, image URL and reward text
        // a row gets, and whether its prefetch URLs are requested.
        final int appBadge = campaign.getParticipationType();
        int badgeColor = TextStyler.getBadgeBackgroundColor(appBadge);
        LinearLayout container;
        LinearLayout back;
        LinearLayout contentLayout;
        AppIconView iconView;
        TextView titleView;
        TextView descriptionView;
        LinearLayout rewardLayout;
        TextView rewardView;
        ImageView badgeIcon;
        LinearLayout cslayout;
        ImageView csicon;
        TextView cstitle;
        TextView cssubtitle;
        TextView csprice;
        View v;
        ViewHolder holder;

        APSize badgeSize = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_BADGE_SIZE");
        GradientDrawable combadgeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {badgeColor, badgeColor});
        combadgeBackground.setShape(GradientDrawable.RECTANGLE);
        combadgeBackground.setCornerRadius(DisplayUtil.dpToPx(context, badgeSize.getHeight()) / 2);
        combadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // A new row is built only when the list offers no view to recycle; otherwise the holder
        // stored on the recycled view is reused.
        if(convertView == null) {
            holder = new ViewHolder();
            v = ItemViewFactory.create(context, useAltLayout, true, variant, mode, compact);

            // Children are found by fixed numeric ids, so these ids and casts must match those set
            // on the view returned by ItemViewFactory.create, or the lookups return null or the
            // casts fail.
            container = (LinearLayout) v.findViewById(0);
            contentLayout = (LinearLayout) v.findViewById(1);
            iconView = (AppIconView) v.findViewById(2);
            back = (LinearLayout) v.findViewById(3);
            titleView = (TextView) v.findViewById(4);
            descriptionView = (TextView) v.findViewById(5);
            rewardLayout = (LinearLayout) v.findViewById(6);
            rewardView = (TextView) v.findViewById(7);
            badgeIcon = (ImageView) v.findViewById(8);
            cslayout = (LinearLayout) v.findViewById(100);
            csicon = (ImageView) v.findViewById(101);
            cstitle = (TextView) v.findViewById(102);
            cssubtitle = (TextView) v.findViewById(103);
            csprice = (TextView) v.findViewById(106);

            holder.container = container;
            holder.contentLayout = contentLayout;
            holder.iconView = iconView;
            holder.backgroundLayout = back;
            holder.titleView = titleView;
            holder.descriptionView = descriptionView;
            holder.rewardLayout = rewardLayout;
            holder.rewardView = rewardView;
            holder.badgeIcon = badgeIcon;
            holder.comingSoonLayout = cslayout;
            holder.comingSoonIcon = csicon;
            holder.comingSoonTitle = cstitle;
            holder.subtitleView = cssubtitle;
            holder.priceView = csprice;
            holder.position = position;

            // Storing the holder as the tag is what lets the else branch below reuse the row's
            // children.
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // Mode 2 hides the standard container and shows the feed-style block; every other mode
        // does the reverse, so a recycled row never shows both.
        if(mode == 2) {
            holder.container.setVisibility(View.GONE);
            holder.comingSoonLayout.setVisibility(View.VISIBLE);
            holder.comingSoonLayout.setClipToOutline(true);

            String point;

            // Types other than 43, 46, 48 and 53 take this path: alternate title, feed image, and
            // always the point text, with no coming-soon check.
            if(appBadge != 46 && appBadge != 53 && appBadge != 43 && appBadge != 48) {
                TextStyler.setStyledText(holder.comingSoonTitle, campaign.getAltTitle(), 14, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, true);
                TextStyler.setStyledText(holder.subtitleView, campaign.getDescription() + " ", 13, Color.parseColor("#626669"), null, 0, 0, TextUtils.TruncateAt.END, false);

                try {
                    // Groups digits in threes; for example 1500 becomes "1,500" in a locale that
                    // groups with commas, and the price reads "+1,500 P" when the point unit is
                    // "P".
                    DecimalFormat formatter = new DecimalFormat("###,###");
                    point = formatter.format(campaign.getRewardAmount());
                } catch(Exception e) {
                    // If formatting fails, the raw number is shown without grouping.
                    point = campaign.getRewardAmount() + "";
                }

                TextStyler.setStyledText(holder.priceView, "+" + point + " " + options.pointUnit, 14, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                holder.priceView.setBackgroundDrawable(offerwallButtonBackground);
                // Sets a fixed 97dp width on the existing layout params of the price view.
                holder.priceView.getLayoutParams().width = DisplayUtil.dpToPx(context, 97);
                // The tag records the URL this row now shows, and the old image is cleared first,
                // so a recycled row does not keep showing the previous campaign's picture while
                // the new one loads.
                holder.comingSoonIcon.setTag(campaign.getFeedImageUrl());
                holder.comingSoonIcon.setImageDrawable(null);

                ImageLoader.load(context, campaign.getFeedImageUrl(), holder.comingSoonIcon, 0, 0, null);
            } else if(appBadge == 46 || appBadge == 53) {
                TextView titleView2 = holder.comingSoonTitle;

                TextStyler.setStyledText(titleView2, campaign.getTitle(), 16, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
                TextStyler.setStyledText(holder.subtitleView, campaign.getDescription() + " ", 14, Color.parseColor("#626669"), null, 0, 0, TextUtils.TruncateAt.END, false);

                try {
                    DecimalFormat formatter = new DecimalFormat("###,###");
                    point = formatter.format(campaign.getRewardAmount());
                } catch(Exception e) {
                    point = campaign.getRewardAmount() + "";
                }

                if(campaign.isComingSoon())
                    TextStyler.setStyledText(holder.priceView, options.comingSoonText, 14, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                else
                    TextStyler.setStyledText(holder.priceView, "+" + point + " " + options.pointUnit, 14, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);

                holder.priceView.setBackgroundDrawable(offerwallButtonBackground);
                holder.priceView.getLayoutParams().width = DisplayUtil.dpToPx(context, 97);
                holder.comingSoonIcon.setTag(campaign.getThumbnailUrl());
                holder.comingSoonIcon.setImageDrawable(null);

                ImageLoader.load(context, campaign.getThumbnailUrl(), holder.comingSoonIcon, 0, 0, null);
            } else {
                TextView titleView2 = holder.comingSoonTitle;

                TextStyler.setStyledText(titleView2, campaign.getTitle(), 16, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
                TextStyler.setStyledText(holder.subtitleView, campaign.getDescription() + " ", 14, Color.parseColor("#626669"), null, 0, 0, TextUtils.TruncateAt.END, false);

                try {
                    DecimalFormat formatter = new DecimalFormat("###,###");
                    point = formatter.format(campaign.getRewardAmount());
                } catch(Exception e) {
                    point = campaign.getRewardAmount() + "";
                }

                if(campaign.isComingSoon())
                    TextStyler.setStyledText(holder.priceView, options.comingSoonText, 14, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);
                else
                    TextStyler.setStyledText(holder.priceView, "+" + point + " " + options.pointUnit, 14, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);

                holder.priceView.setBackgroundDrawable(offerwallButtonBackground);
                holder.priceView.getLayoutParams().width = DisplayUtil.dpToPx(context, 97);
                holder.comingSoonIcon.setTag(campaign.getThumbnailUrl());
                holder.comingSoonIcon.setImageDrawable(null);

                ImageLoader.load(context, campaign.getThumbnailUrl(), holder.comingSoonIcon, 0, 0, null);

                // The flag is set before the requests go out, so scrolling the same campaign back
                // into view never sends its URLs again; a campaign shown three times sends them
                // once.
                if(!campaign.isPrefetched()) {
                    campaign.setPrefetched(true);

                    // The shared controller is created on first need and kept for later rows.
                    if(requester == null) {
                        requester = new ApNetworkController(context);
                    }

                    List<String> beacons = campaign.getPrefetchUrls();

                    for(String url : beacons) {
                        // Each URL is requested with request type 14 and an empty string argument,
                        // and the listener ignores the response.
                        requester.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                            @Override
                            public void onNetResponseListener(int i, ApiResponse apiResponse) {

                            }
                        });
                    }
                }
            }
        } else {
            // Standard layout: the container is shown and the feed-style block hidden, since a
            // recycled row may last have been used in mode 2.
            holder.container.setVisibility(View.VISIBLE);
            holder.comingSoonLayout.setVisibility(View.GONE);

            container = holder.container;

            container.setClipToOutline(true);

            // Colour 0 clears the background layout to transparent, while the content layout takes
            // the configured list background colour.
            holder.backgroundLayout.setBackgroundColor(0);
            holder.contentLayout.setBackgroundColor(StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"));

            // Types 43 and 48 show the grouped amount followed by the campaign's own reward unit,
            // and request their prefetch URLs the same way as in mode 2.
            if(appBadge == 43 || appBadge == 48) {
                long pointValue = campaign.getRewardAmount();
                String point;

                try {
                    DecimalFormat formatter = new DecimalFormat("###,###");
                    point =  formatter.format(pointValue);
                } catch (Exception e) {
                    point = String.valueOf(pointValue);
                }

                titleView = holder.titleView;

                TextStyler.setStyledText(titleView, campaign.getTitle(), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), null, 0, 2, TextUtils.TruncateAt.END, false);
                TextStyler.setStyledText(holder.descriptionView, campaign.getDescription(), 14, Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);
                // No separator is added, so 1500 with unit "P" shows as "1,500P".
                TextStyler.setStyledText(holder.rewardView, point + campaign.getRewardUnit(), StyleConfig.getInstance().getInt("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, true);

                holder.iconView.setTag(iconUrl);
                holder.iconView.setImageDrawable(null);

                APSize iconSize= StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");

                // The icon is loaded at the configured icon size converted from dp to pixels.
                ImageLoader.load(context, campaign.getIconUrl(), holder.iconView, DisplayUtil.dpToPx(context, iconSize.getWidth()), DisplayUtil.dpToPx(context, iconSize.getHeight()), null);

                // Same once-per-campaign guard as in mode 2, using the same prefetched flag, so a
                // campaign prefetched in one mode is not requested again in the other.
                if(!campaign.isPrefetched()) {
                    campaign.setPrefetched(true);

                    if(requester == null) {
                        requester = new ApNetworkController(context);
                    }

                    List<String> beacons = campaign.getPrefetchUrls();

                    for(String url : beacons) {
                        requester.requestWithStrings(14, url, "", new ApNetworkController.NetResponseListener() {
                            @Override
                            public void onNetResponseListener(int i, ApiResponse apiResponse) {

                            }
                        });
                    }
                }
            } else {
                // All other types show "+" with the grouped amount and no unit, a serif title and
                // a trimmed description.
                long rewardValue = campaign.getRewardAmount();
                String reward;

                try {
                    DecimalFormat formatter = new DecimalFormat("###,###");
                    reward =  formatter.format(rewardValue);
                } catch (Exception e) {
                    reward = String.valueOf(rewardValue);
                }

                titleView = holder.titleView;

                TextStyler.setStyledText(titleView, title, StyleConfig.getInstance().getInt("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP"), Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), Typeface.SERIF, 0, 1, TextUtils.TruncateAt.END, false);
                // trim() removes leading and trailing whitespace before the description is drawn.
                TextStyler.setStyledText(holder.descriptionView, description.trim(), 14, Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_TITLE_TEXT_COLOR")), null, 0, 1, TextUtils.TruncateAt.END, false);
                TextStyler.setStyledText(holder.rewardView, "+" + reward, 16, Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR")), null, 0, 0, TextUtils.TruncateAt.END, true);

                holder.iconView.setTag(iconUrl);
                holder.iconView.setImageDrawable(null);

                APSize iconSize= StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");

                ImageLoader.load(context, iconUrl, holder.iconView, DisplayUtil.dpToPx(context, iconSize.getWidth()), DisplayUtil.dpToPx(context, iconSize.getHeight()), null);
            }
        }

        // Every call adds a reference, including calls that return a recycled view, so one row can
        // be tracked more than once; recycleViews later walks this list.
        viewRefs.add(new WeakReference<>(v));
        return v;
    }
}
