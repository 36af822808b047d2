/*
 * Builds one list row that shows a flipping banner area and, in side-by-side mode, two campaign
 * rows stacked beside it. The constructor makes one rounded button background and one button text
 * color list, and every bound button shares them. buildLayout then lays out either a horizontal
 * pair (flipper on the left, an empty vertical column on the right) or a top spacer above a
 * full-width flipper. setItems later fills that right column with two CampaignItemView2 rows on
 * its first call with a list, and rebinds the same rows on later calls through bindItem. The
 * flipper and the two rows share one click listener and carry tags 0, 1 and 2 so the listener can
 * tell them apart.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Expects setItems to run only after buildLayout has taken the side-by-side branch, because
 * setItems resizes topLayout and flipper and adds rows to bottomLayout, and only that branch
 * assigns those fields.
 */
public class SpecialOfferView extends LinearLayout {
    private Context context;
    private StringResources2 strings;
    private int viewSize;
    private boolean isSideBySide;
    private int itemStyle;

    private LinearLayout topLayout;
    private ViewFlipper flipper;
    private LinearLayout bottomLayout;
    private CampaignItemView2 firstItemView;
    private CampaignItemView2 secondItemView;

    private View.OnClickListener clickListener;

    /**
     * Becomes true only after a setItems call with a list runs to its end; until then the next
     * setItems call creates the two item rows.
     */
    private boolean loaded;
    private StateListDrawable buttonBackground;
    private ColorStateList buttonTextColor;

    public SpecialOfferView(Context context, int viewSize, boolean isSideBySide, int itemStyle, StringResources2 strings, View.OnClickListener clickListener) {
        super(context);

        this.context = context;
        this.viewSize = viewSize;
        this.isSideBySide = isSideBySide;
        this.itemStyle = itemStyle;
        this.clickListener = clickListener;
        this.strings = strings;
        loaded = false;
        // Both stops of each gradient use the same color, so each state draws a flat fill with
        // 22.5dp rounded corners.
        int positiveButtonColor = StyleConfig.getInstance().getInt("COMMON_DIALOG_POSITIVE_BTN_BG_COLOR");

        int[] normalColors = new int[] { positiveButtonColor, positiveButtonColor };
        GradientDrawable btn_normal = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                normalColors);
        btn_normal.setShape(GradientDrawable.RECTANGLE);
        btn_normal.setCornerRadius(DisplayUtil.dpToPx(context, 22.5f));
        btn_normal.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] pressedColors = new int[] { positiveButtonColor, positiveButtonColor };
        GradientDrawable btn_pressed = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                pressedColors);
        btn_pressed.setShape(GradientDrawable.RECTANGLE);
        // 204 of 255 is about 80% opacity, so a pressed button appears as a lighter version of the
        // normal color.
        btn_pressed.setAlpha(204);
        btn_pressed.setCornerRadius(DisplayUtil.dpToPx(context, 22.5f));
        btn_pressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] disableColors = new int[] { 0xff272558, 0xff272558 };
        GradientDrawable btn_disable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                disableColors);
        // The disabled state uses a fixed color at 127 of 255, about half opacity, and does not
        // follow the style config.
        btn_disable.setAlpha(127);
        btn_disable.setShape(GradientDrawable.RECTANGLE);
        btn_disable.setCornerRadius(DisplayUtil.dpToPx(context, 22.5f));
        btn_disable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // StateListDrawable picks the first state that matches, so the wildcard entry must come
        // last; placed earlier, it would match every state and hide the pressed and disabled
        // looks.
        buttonBackground = new StateListDrawable();
        buttonBackground.addState(new int[] {android.R.attr.state_pressed}, btn_pressed);
        buttonBackground.addState(new int[] {-android.R.attr.state_enabled}, btn_disable);
        buttonBackground.addState(StateSet.WILD_CARD, btn_normal);

        // The empty state array matches any state, so it sits last as the default, mirroring the
        // drawable above; disabled text is white at 0x80 alpha.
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
        buttonTextColor = new ColorStateList(states, colors);


        // AbsListView params let this view be added directly as a row of a list.
        this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.parseColor(StyleConfig.getInstance().getString("OFFERWALL_BG_COLOR")));

        buildLayout();

    }

    // Height for a 720x376 banner scaled to the given width
    private int scaleHeight(int width) {
        // Example: width 360 gives 360 / 720 * 376 = 188; the division is done in double, and the
        // cast truncates any fraction.
        return (int) (((width / 720d) * 376d));
    }

    private void buildLayout() {
        int viewCountForSpecialOffer = 0;
        if(isSideBySide) {
            // Flipper on the left, two campaign items stacked on the right
            int contentWidth = DisplayUtil.getDisplayWidth() - DisplayUtil.dpToPx(context, 60);
            int height = scaleHeight((contentWidth ) / 2);

            topLayout = new LinearLayout(context);
            LayoutParams topLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            topLayoutParam.leftMargin = DisplayUtil.dpToPx(context, 20);
            topLayoutParam.rightMargin = DisplayUtil.dpToPx(context, 20);
            topLayout.setLayoutParams(topLayoutParam);
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Ids are numbered from 0 in each branch: topLayout gets 0 and the flipper gets 1
            // here, and the list layout and flipper get 0 and 1 in the other branch.
            topLayout.setId(viewCountForSpecialOffer++);

            flipper = new ViewFlipper(context);
            // The flipper and the right column both use width 0 with weight 1, so they split the
            // row width equally. The flipper is 1dp shorter than the row and the column 2dp
            // taller.
            LayoutParams flipperParam = new LayoutParams(0, height - DisplayUtil.dpToPx(context, 1), 1);
            flipperParam.rightMargin = DisplayUtil.dpToPx(context, 20);
            flipper.setLayoutParams(flipperParam);
            flipper.setId(viewCountForSpecialOffer++);
            // Tag 0 marks a flipper click for the shared listener; the two item rows use 1 and 2.
            flipper.setTag(0);
            flipper.setOnClickListener(clickListener);
            topLayout.addView(flipper);

            bottomLayout = new LinearLayout(context);
            LayoutParams bottomLayoutParam = new LayoutParams(0, height + DisplayUtil.dpToPx(context, 2), 1);
            bottomLayout.setLayoutParams(bottomLayoutParam);
            bottomLayout.setOrientation(LinearLayout.VERTICAL);
            bottomLayout.setGravity(Gravity.TOP);

            topLayout.addView(bottomLayout);

            addView(topLayout);

        } else {
            // The style value is taken as dp; zero or a negative value gives a zero-height spacer,
            // so the spacer is always added and only its height varies.
            int portToPixeledTopPadding = StyleConfig.getInstance().getInt("OFFERWALL_TOP_PADDING");
            View topPaddingView = new View(context);
            if(portToPixeledTopPadding > 0) {
                topPaddingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, portToPixeledTopPadding)));
            } else {
                topPaddingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
            }

            // Here the banner height comes from viewSize less 17dp rather than from the display
            // width.
            int height = scaleHeight((viewSize ) - DisplayUtil.dpToPx(context, 17));

            LinearLayout specialOfferListLayout = new LinearLayout(context);
            LayoutParams specialOfferListLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            specialOfferListLayout.setLayoutParams(specialOfferListLayoutParam);
            specialOfferListLayout.setOrientation(LinearLayout.VERTICAL);
            int portToPixelBottomMargin = StyleConfig.getInstance().getInt("SPECIAL_OFFER_BOTTOM_MARGIN_DP");
            specialOfferListLayout.setPadding(0,0,0,DisplayUtil.dpToPx(context, portToPixelBottomMargin));
            specialOfferListLayout.setId(viewCountForSpecialOffer++);

            ViewFlipper specialOfferFlipper = new ViewFlipper(context);
            LayoutParams flipperParam = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            specialOfferFlipper.setLayoutParams(flipperParam);
            specialOfferFlipper.setId(viewCountForSpecialOffer++);
            specialOfferFlipper.setTag(0);
            specialOfferFlipper.setOnClickListener(clickListener);

            specialOfferListLayout.addView(specialOfferFlipper);

            addView(topPaddingView);
            addView(specialOfferListLayout);
        }
    }

    private void bindItem(int count, Campaign campaign) {
        CampaignItemView2 cv;
        // Slot 0 binds the first row; any other count binds the second.
        if(count == 0) {
            cv = firstItemView;
        } else {
            cv = secondItemView;
        }

        // These ids are looked up inside the item view, so they do not clash with the ids 0 and 1
        // this class gives its own layouts.
        LinearLayout border = cv.findViewById(0);
        LinearLayout bg = cv.findViewById(1);
        ImageView icon = cv.findViewById(2);
        LinearLayout titleLayout = cv.findViewById(3);
        TextView title = cv.findViewById(4);
        TextView subTitle = cv.findViewById(5);
        TextView price = cv.findViewById(6);
        TextView button = cv.findViewById(7);

        LinearLayout allOfferFullBanCampaignHideView = cv.findViewById(100);
        // The hide view, border and backgrounds are reset before the null check, so an empty slot
        // still shows as a blank styled row.
        allOfferFullBanCampaignHideView.setVisibility(View.GONE);

        border.setVisibility(View.VISIBLE);

        titleLayout.setBackgroundColor(Color.TRANSPARENT);
        bg.setBackgroundColor(StyleConfig.getInstance().getInt("CAMPAIGN_LIST_BG_COLOR"));

        if(campaign == null) return;

        String appIconUrl = campaign.getIconUrl();
        String appName =  campaign.getTitle();

        String rewardStringType = campaign.getRewardText();

        String buttonText = strings.receiveButtonText;
        // For participation types 7 and 23, a stored participateFlag for this campaign key
        // switches the label to the participated text.
        if(campaign.getParticipationType() == 7 || campaign.getParticipationType() == 23){
            if(PreferenceStore.getInstance().getBoolean(context, "participateFlag", campaign.getCampaignKey(), false)){
                buttonText = strings.participatedButtonText;
            }
        }

        TextStyler.setStyledText(button, buttonText, 11, Color.parseColor("#ffffff"), null, 0, 0, TextUtils.TruncateAt.END, false);

        button.setBackgroundDrawable(buttonBackground);
        // The state list is set after the styled text call, so the text color follows the button's
        // pressed and enabled states.
        button.setTextColor(buttonTextColor);



        TextStyler.setStyledText(title, appName,14, Color.parseColor("#000000"), null, 0, 2, TextUtils.TruncateAt.END, false);
        // An empty reward text falls back to the default description; a null reward text would
        // throw here.
        if(rewardStringType.isEmpty()) rewardStringType = strings.defaultRewardDescription;
        TextStyler.setStyledText(subTitle, rewardStringType,12, Color.parseColor("#8c8c8c"), null, 0, 1, TextUtils.TruncateAt.END, false);
        icon.clearColorFilter();

        LayoutParams subTitleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 16));
        subTitleParam.rightMargin = DisplayUtil.dpToPx(context, 6);
        subTitle.setLayoutParams(subTitleParam);


        // Groups digits by thousands: a reward amount of 12345 becomes "12,345". If formatting
        // throws, the plain value is used instead. The reward unit is appended in both cases.
        DecimalFormat format = new DecimalFormat("###,###");
        String rewardText;
        try {
            rewardText = format.format(campaign.getRewardAmount());
        }catch(Exception e) {
            rewardText = campaign.getRewardAmount() + "";
        }

        rewardText += campaign.getRewardUnit();

        TextStyler.setStyledText(price, rewardText, 12
                , Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, true);

        // The view is tagged with the URL it now shows and its old image is cleared before the
        // load, so a row being reused does not keep showing the previous campaign's icon.
        icon.setTag(appIconUrl);
        icon.setImageDrawable(null);
        APSize size = StyleConfig.getInstance().getSize("CAMPAIGN_LIST_APP_ICON_SIZE");
        ImageLoader.load(context, appIconUrl, icon, DisplayUtil.dpToPx(context, size.getWidth()), DisplayUtil.dpToPx(context, size.getHeight()), null);
    }

    /**
     * isPlayTrigger only reaches the rows when they are created, so later calls ignore it. A null
     * list returns without setting loaded. Any exception is printed and swallowed, so loaded can
     * stay false and the next call takes the creating path again.
     */
    public void setItems(List<Campaign> list, boolean isPlayTrigger) {
        try {
            if(list != null && !loaded) {
                int contentWidth = DisplayUtil.getDisplayWidth() - DisplayUtil.dpToPx(context, 60);
                int height = scaleHeight((contentWidth ) / 2);

                LayoutParams topLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                topLayoutParam.leftMargin = DisplayUtil.dpToPx(context, 20);
                topLayoutParam.rightMargin = DisplayUtil.dpToPx(context, 20);
                topLayout.setLayoutParams(topLayoutParam);

                // Unlike buildLayout, the flipper gets the full row height here, without the 1dp
                // reduction.
                LayoutParams flipperParam = new LayoutParams(0, height, 1);
                flipperParam.rightMargin = DisplayUtil.dpToPx(context, 20);
                flipper.setLayoutParams(flipperParam);

                firstItemView = CampaignItemView2.create(context, true, false, itemStyle, 0, isPlayTrigger);
                firstItemView.setTag(1);
                firstItemView.setOnClickListener(clickListener);

                bottomLayout.addView(firstItemView);

                secondItemView = CampaignItemView2.create(context, true, false, itemStyle, 0, isPlayTrigger);
                secondItemView.setTag(2);
                secondItemView.setOnClickListener(clickListener);

                bottomLayout.addView(secondItemView);

                // Only the first two campaigns are shown: with one campaign the second row is
                // bound to null and left blank, and campaigns past index 1 are ignored.
                for(int i = 0; i < 2; i++) {
                    if(i < list.size()) {
                        bindItem(i, list.get(i));
                    } else {
                        bindItem(i, null);
                    }
                }

            } else if(list != null){
                for(int i = 0; i < 2; i++) {
                    if(i < list.size()) {
                        bindItem(i, list.get(i));
                    } else {
                        bindItem(i, null);
                    }
                }
            } else {
                return;
            }

            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
