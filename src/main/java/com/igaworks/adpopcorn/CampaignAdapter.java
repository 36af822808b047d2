/*
 * Builds every page in code. onCreateViewHolder lays out a vertical column of a rounded image, a
 * title, a description and a button, and onBindViewHolder fills them from one OfferData and the
 * ApNativeRewardCPM style. The page and its button get the same click listener, and no position is
 * attached to either view here. setCampaigns only swaps the list, so the caller must notify the
 * adapter before pages redraw.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igaworks.adpopcorn.nativead.ApNativeRewardCPM;

import java.util.List;

/**
 * The pages of ApNativeRewardCPM's carousel: a campaign's image, title, description and its
 * button, drawn in the view's style. A tap on a page or its button goes to the click listener.
 */
public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.PageHolder> {
    private final Context context;
    private final View.OnClickListener clickListener;
    private final ApNativeRewardCPM style;
    private List<OfferData> campaigns;

    public CampaignAdapter(Context context, List<OfferData> campaigns, View.OnClickListener clickListener, ApNativeRewardCPM style) {
        this.context = context;
        this.campaigns = campaigns;
        this.clickListener = clickListener;
        this.style = style;
    }

    public void setCampaigns(List<OfferData> campaigns) {
        this.campaigns = campaigns;
    }

    @Override
    public int getItemCount() {
        // A null list shows no pages rather than throwing.
        return campaigns == null ? 0 : campaigns.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;
        final TextView button;

        PageHolder(View page, ImageView image, TextView title, TextView description, TextView button) {
            super(page);
            this.image = image;
            this.title = title;
            this.description = description;
            this.button = button;
        }
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 12 dp in pixels; it pads the page and spaces the title from the image and the button
        // from the description.
        int pad = DisplayUtil.dpToPx(context, 12);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setPadding(pad, pad, pad, pad);
        // Only with the outline option does the page get a white box with a 1 dp grey border and 8
        // dp corners; otherwise it has no background.
        if (style.isEnableTextBoxOutLine()) {
            page.setBackground(box(Color.WHITE, Color.parseColor("#dbdbdb"), 8));
        }
        // The corner radius is converted to pixels, because AppIconView takes px.
        AppIconView image = new AppIconView(context, DisplayUtil.dpToPx(context, 6));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is full width and 150 dp tall; CENTER_CROP fills that area and trims the
        // overflow.
        page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 150)));
        TextView title = new TextView(context);
        title.setPadding(0, pad, 0, 0);
        page.addView(title);
        TextView description = new TextView(context);
        page.addView(description);
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 44));
        buttonParams.topMargin = pad;
        page.addView(button, buttonParams);
        // The page and its button share one listener, so a tap anywhere on the page acts like a
        // tap on the button.
        page.setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);
        return new PageHolder(page, image, title, description, button);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        OfferData campaign = campaigns.get(position);
        // The tag records which URL this view now expects.
        holder.image.setTag(campaign.getThumbnailUrl());
        // Clearing the drawable keeps a recycled page from showing the previous campaign's image
        // while the new one loads.
        holder.image.setImageDrawable(null);
        ImageLoader.load(context, campaign.getThumbnailUrl(), holder.image, 0, 0, null);
        // The title is cut to one line with an ellipsis, and the description below is cut to two.
        TextStyler.setStyledText(holder.title, campaign.getTitle(), style.getTitleTextSizeDp(), style.getTitleTextColor(), null, 0, 1, TextUtils.TruncateAt.END, true);
        TextStyler.setStyledText(holder.description, campaign.getDescription(), style.getDescTextSizeDp(), style.getDescTextColor(), null, 0, 2, TextUtils.TruncateAt.END, false);

        // A completed campaign (a read news item) shows the completed text; the others their call
        // to action, or the default one, with the reward.
        boolean completed = campaign.isNewsCampaign() ? campaign.isNewsCompleted() : campaign.isCompleted();
        // The + binds before ?:, so the reward is appended only when the campaign is not
        // completed. With no CTA, a default text of "Join" and a reward of 50, the button reads
        // "Join  +50"; a completed campaign shows only the completed text.
        String text = completed ? style.getCtaCompleteDefaultText()
                : (TextStyler.hasText(campaign.getCta()) ? campaign.getCta() : style.getCtaDefaultText()) + "  +" + campaign.getRewardAmount();
        int color = style.getCtaBtnColor();
        // The text size is fixed at 15. Line style draws the text in the button color on a white
        // box; filled style fills the box with that color and uses the CTA text color.
        TextStyler.setStyledText(holder.button, text, 15, style.isCtaBtnLineType() ? color : style.getCtaTextColor(), null, 0, 1, TextUtils.TruncateAt.END, true);
        holder.button.setBackground(style.isCtaBtnLineType() ? box(Color.WHITE, color, 6) : box(color, color, 6));
        // Clears any icon a recycled page had before deciding whether to add one.
        holder.button.setCompoundDrawables(null, null, null, null);
        // An icon id of -100 draws no icon, and completed campaigns never show one.
        if (!completed && style.getCtaRewardIconResourceId() != -100) {
            android.graphics.drawable.Drawable icon = context.getResources().getDrawable(style.getCtaRewardIconResourceId(), null);
            // setCompoundDrawables uses the drawable's bounds as given, so they are set first,
            // from the style's dp size converted to pixels.
            icon.setBounds(0, 0, DisplayUtil.dpToPx(context, style.getCtaRewardIconResourceSize().getWidth()),
                    DisplayUtil.dpToPx(context, style.getCtaRewardIconResourceSize().getHeight()));
            holder.button.setCompoundDrawables(icon, null, null, null);
        }
    }

    /**
     * A rounded rectangle with the fill color, a 1 dp border in the line color, and corners given
     * in dp and converted to pixels.
     */
    private GradientDrawable box(int fill, int line, int radiusDp) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(fill);
        box.setStroke(DisplayUtil.dpToPx(context, 1), line);
        box.setCornerRadius(DisplayUtil.dpToPx(context, radiusDp));
        return box;
    }
}
