/*
 * Builds and shows a full-screen detail dialog for one Campaign, with the whole view tree
 * assembled in code. The constructor only stores the campaign, a string bundle and the click
 * listeners. onCreate configures the window, then calls initDrawables to prepare shared
 * backgrounds and the point flag, then passes buildContentView's result to setContentView; that
 * order matters because buildContentView reads those drawables. buildContentView lays out a
 * scrolling column (top bar, header image, title row, optional sections, reward and condition
 * text) under a fixed bottom button, and fills it through one of two branches: campaign types 43
 * and 48, or every other type. Some sizes are settled only after layout through posted runnables,
 * and images arrive asynchronously through ImageLoader.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.text.DecimalFormat;

/**
 * Every input is set in the constructor and never reassigned, so showing a different campaign
 * takes a new dialog instance.
 */
public class FeedDetailDialog extends Dialog {

    private Context context;
    /**
     * Campaign whose data fills every text and image; buildContentView dereferences it without a
     * null check, so it must be non-null.
     */
    private Campaign item;
    /**
     * Supplies every fixed string in the dialog, such as headers, guide lines and format patterns;
     * only its fields are read.
     */
    private StringResources2 callback;
    /**
     * Attached to the whole bottom button bar rather than to its label, so a tap anywhere on the
     * 50dp bar reaches it.
     */
    private View.OnClickListener buttonListener;
    private View.OnClickListener closeListener;
    /**
     * The three backgrounds are created once in initDrawables and reused by views in
     * buildContentView; they are null until initDrawables runs.
     */
    private GradientDrawable buttonBackground;
    private GradientDrawable overlayBackground;
    private GradientDrawable fadeBackground;

    /**
     * Chooses between the two point-description strings in both content branches; read from
     * StyleConfig in initDrawables.
     */
    private boolean useOneStorePoint;

    /**
     * These three stay null unless buildContentView creates them, and later code tests them for
     * null to learn which description layout was built; thumbnailView and the title pair are never
     * both created.
     */
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView subtitleView;

    /**
     * Returns the height that keeps a 720-wide source's aspect ratio at width h: the source is 780
     * tall when w is true and 376 otherwise. For h = 1080 the ratio is 1.5, giving 1170 with w
     * true and 564 with w false; the int cast drops any fraction.
     */
    private int scaleHeight(boolean w, int h) {
        Double imageWidth = 720d;
        Double imageHeight = w ? 780d : 376d;
        int targetWidth = h;
        // imageWidth is a Double, so this divides in floating point; dividing two ints would
        // truncate most ratios to 0 or 1.
        double ratio = targetWidth / imageWidth;
        return (int) (ratio * imageHeight);
    }

    /**
     * Must run before buildContentView, which sets these drawables as view backgrounds and reads
     * the point flag; onCreate keeps that order.
     */
    private void initDrawables() {
        // Both gradient stops take the same configured color, so the linear gradient renders as a
        // solid fill with 15dp rounded corners.
        this.buttonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{StyleConfig.getInstance().getIntValue("FEED_DETAIL_DIALOG_BTN_COLOR"), StyleConfig.getInstance().getIntValue("FEED_DETAIL_DIALOG_BTN_COLOR")});
        this.buttonBackground.setShape(GradientDrawable.RECTANGLE);
        this.buttonBackground.setCornerRadius(DisplayUtil.dpToPx(this.context, 15));
        this.buttonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Goes from transparent to opaque white, top to bottom, and is used on the strip just
        // above the bottom button so that scrolled content fades out behind it.
        this.overlayBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00FFFFFF, 0xB3FFFFFF, 0xFFFFFFFF});
        this.overlayBackground.setShape(GradientDrawable.RECTANGLE);
        this.overlayBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Two equal stops again give a flat tint; buildContentView later lays it over the reward
        // section at 10% alpha.
        this.fadeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x80272558, 0x80272558});
        this.fadeBackground.setShape(GradientDrawable.RECTANGLE);
        this.fadeBackground.setCornerRadius(DisplayUtil.dpToPx(this.context, 15));
        this.fadeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.useOneStorePoint = StyleConfig.getInstance().getBooleanValue("USE_ONESTORE_COMMON_POINT");
    }

    /**
     * Builds the toolbar row, whose height is the TOP_BAR_HEIGHT style value in dp; both of its
     * children dismiss the dialog when tapped.
     */
    private RelativeLayout buildTopBar() {
        RelativeLayout topBar = new RelativeLayout(this.context);
        int topBarHeight = StyleConfig.getInstance().getIntValue("TOP_BAR_HEIGHT");
        topBar.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(this.context, topBarHeight)
        ));
        topBar.setBackgroundColor(StyleConfig.getInstance().getIntValue("TOP_BAR_BG_COLOR"));

        ImageView backButton = new ImageView(this.context);
        RelativeLayout.LayoutParams backButtonLayout;

        // -100 means no custom back button resource is configured
        if (StyleConfig.getInstance().getIntValue("TOP_BAR_BACK_BTN_RESOURCE_ID") == -100) {

            // Default branch: a fixed 24dp square icon, loaded from a bundled asset by
            // BitmapLoader.
            backButtonLayout = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 24), DisplayUtil.dpToPx(this.context, 24));
            BitmapLoader.loadBitmapIntoView(this.context, "igaw_ap_ic_arrow_back.png",
                    backButton, false);

        } else {

            // Custom branch: the icon size comes from the configured APSize and the image from a
            // drawable resource.
            APSize buttonSize = StyleConfig.getInstance().getSizeValue("TOP_BAR_BACK_BTN_RESOURCE_SIZE");
            backButtonLayout = new RelativeLayout.LayoutParams(
                    DisplayUtil.dpToPx(this.context, buttonSize.getWidth()),
                    DisplayUtil.dpToPx(this.context, buttonSize.getHeight())
            );
            backButton.setScaleType(ImageView.ScaleType.FIT_XY);
            backButton.setImageResource(R.drawable.onestore_gnb_gnb_back);
        }
        // Tapping the icon dismisses the dialog; the wider wrapper added below does the same.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedDetailDialog.this.dismiss();
            }
        });
        backButtonLayout.leftMargin = DisplayUtil.dpToPx(this.context, 16);
        backButtonLayout.rightMargin = DisplayUtil.dpToPx(this.context, 8);
        backButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        backButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(backButtonLayout);
        // Set after the branch so that the default asset also stretches to fill its 24dp box; the
        // custom branch has already set the same scale type.
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topBar.addView(backButton);

        // An empty strip 42dp wide and as tall as the bar, over the icon's left side. It is added
        // after the icon, so it is on top and catches taps over a larger area than the 24dp image.
        LinearLayout backButtonClickWrapper = new LinearLayout(this.context);
        RelativeLayout.LayoutParams wrapperLayout = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(this.context, 42),
                DisplayUtil.dpToPx(this.context, topBarHeight)
        );
        wrapperLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        wrapperLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonClickWrapper.setLayoutParams(wrapperLayout);
        backButtonClickWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedDetailDialog.this.dismiss();
            }
        });
        topBar.addView(backButtonClickWrapper);
        return topBar;
    }

    /**
     * Builds the whole view tree and fills it from item and callback in one pass, and it is called
     * only from onCreate. It reads the fields set by initDrawables, and it also sets
     * thumbnailView, titleView and subtitleView.
     */
    private View buildContentView() {
        FrameLayout root = new FrameLayout(this.context);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        root.setBackgroundColor(Color.parseColor("#ffffff"));

        ScrollView scrollView = new ScrollView(this.context);
        scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
        FrameLayout.LayoutParams scrollViewLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Leaves 70dp free at the bottom for the overlaid button bar, which takes 50dp plus a 16dp
        // bottom margin, so the last content is not hidden behind it.
        scrollViewLayout.bottomMargin = DisplayUtil.dpToPx(this.context, 70);
        scrollView.setLayoutParams(scrollViewLayout);
        // Stretches the content column to at least the viewport height, which lets the weighted
        // gap view further down absorb the spare space when content is short.
        scrollView.setFillViewport(true);

        LinearLayout contentContainer = new LinearLayout(this.context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        contentContainer.setBackgroundColor(Color.parseColor("#ffffff"));

        contentContainer.addView(buildTopBar());

        // Picks the header shape from whether the detail image URL is usable. A null URL, or one
        // of 4 characters or fewer, counts as absent and gives the 376/720 shape; anything longer
        // gives the 780/720 shape. The later image load uses the same test, so the height matches
        // the image chosen.
        int imageHeight;
        if (this.item.getDetailImageUrl() == null || this.item.getDetailImageUrl().length() <= 4) {
            imageHeight = scaleHeight(false, DisplayUtil.getScreenWidth());
        } else {
            imageHeight = scaleHeight(true, DisplayUtil.getScreenWidth());
        }

        ImageView mainImageView = new ImageView(this.context);
        mainImageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
        contentContainer.addView(mainImageView);

        // Divider line1
        LinearLayout line1 = new LinearLayout(this.context);
        LinearLayout.LayoutParams lineLayout1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(this.context, 1));
        line1.setBackgroundColor(Color.parseColor("#0a000000"));
        line1.setLayoutParams(lineLayout1);
        contentContainer.addView(line1);

        // Title section
        LinearLayout titleSection = new LinearLayout(this.context);
        titleSection.setOrientation(LinearLayout.VERTICAL);
        titleSection.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(this.context, LinearLayout.LayoutParams.WRAP_CONTENT)));
        titleSection.setBackgroundColor(Color.parseColor("#ffffff"));
        contentContainer.addView(titleSection);

        // Title wrapper
        LinearLayout titleWrapper = new LinearLayout(this.context);
        titleWrapper.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapperLp.leftMargin = DisplayUtil.dpToPx(this.context, 20);
        wrapperLp.rightMargin = DisplayUtil.dpToPx(this.context, 20);
        titleWrapper.setLayoutParams(wrapperLp);
        titleSection.addView(titleWrapper);

        // Title and reward text container
        RelativeLayout textRow = new RelativeLayout(this.context);
        LinearLayout.LayoutParams textRowLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, 92));
        // Fixed at 92dp high; a runnable posted later raises it to 115dp when the title wraps onto
        // two lines.
        textRow.setGravity(Gravity.CENTER_VERTICAL);
        textRow.setLayoutParams(textRowLayout);
        titleWrapper.addView(textRow);

        TextView label1 = new TextView(this.context);
        RelativeLayout.LayoutParams lt1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lt1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lt1.bottomMargin = DisplayUtil.dpToPx(this.context, 2);
        label1.setLayoutParams(lt1);
        label1.setMaxLines(2);
        // Ids 1 to 4 exist only so that RelativeLayout rules can refer to sibling views, and they
        // must differ within this row.
        label1.setId(1);

        TextView label2 = new TextView(this.context);
        RelativeLayout.LayoutParams lt2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dpToPx(this.context, 19));
        lt2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // label2, label3 and label4 share one line under label1, each placed to the right of the
        // previous one by id; the non-mission branch fills them with the subtitle, the amount and
        // the unit.
        lt2.addRule(RelativeLayout.BELOW, label1.getId());
        lt2.rightMargin = DisplayUtil.dpToPx(this.context, 2);
        label2.setLayoutParams(lt2);
        label2.setGravity(Gravity.CENTER_VERTICAL);
        label2.setId(2);
        label2.setSingleLine();

        TextView label3 = new TextView(this.context);
        RelativeLayout.LayoutParams lt3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dpToPx(this.context, 19));
        lt3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lt3.addRule(RelativeLayout.BELOW, label1.getId());
        lt3.addRule(RelativeLayout.RIGHT_OF, label2.getId());
        label3.setLayoutParams(lt3);
        label3.setGravity(Gravity.CENTER_VERTICAL);
        label3.setId(3);
        label3.setSingleLine();

        TextView label4 = new TextView(this.context);
        RelativeLayout.LayoutParams lt4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dpToPx(this.context, 19));
        lt4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lt4.addRule(RelativeLayout.BELOW, label1.getId());
        lt4.addRule(RelativeLayout.RIGHT_OF, label3.getId());
        label4.setLayoutParams(lt4);
        label4.setGravity(Gravity.CENTER_VERTICAL);
        label4.setId(4);
        label4.setSingleLine();

        textRow.addView(label1);
        textRow.addView(label2);
        textRow.addView(label3);
        textRow.addView(label4);

        // Bullet list for campaign type 35
        if (this.item.getCampaignType() == 35) {

            // Built only for type 35: a block of three guide lines from callback.eventGuide1 to
            // eventGuide3, inserted directly after the title section.
            Drawable bulletImg = getContext().getDrawable(R.drawable.igaw_ap_list_bullet);
            // setCompoundDrawables draws the drawable at its own bounds, so the bounds must be set
            // here, or the bullet would have no size; the same Drawable instance is shared by the
            // first two lines.
            bulletImg.setBounds(0, 0, DisplayUtil.dpToPx(this.context, 4), DisplayUtil.dpToPx(this.context, 4));

            LinearLayout bulletContainer = new LinearLayout(this.context);
            bulletContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams bulletContainerLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bulletContainerLp.leftMargin = DisplayUtil.dpToPx(this.context, 24);
            bulletContainerLp.rightMargin = DisplayUtil.dpToPx(this.context, 24);
            bulletContainerLp.bottomMargin = DisplayUtil.dpToPx(this.context, 16);
            bulletContainerLp.gravity = Gravity.CENTER;
            bulletContainer.setLayoutParams(bulletContainerLp);
            bulletContainer.setGravity(Gravity.CENTER);
            bulletContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            contentContainer.addView(bulletContainer);

            TextView bulletTv1 = new TextView(this.context);
            LinearLayout.LayoutParams btLp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btLp1.gravity = Gravity.CENTER_VERTICAL;
            bulletTv1.setLayoutParams(btLp1);
            bulletTv1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            bulletTv1.setIncludeFontPadding(false);
            bulletTv1.setCompoundDrawables(bulletImg, null, null, null);
            bulletTv1.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.context, 8));
            bulletTv1.setMinimumHeight(DisplayUtil.dpToPx(this.context, 24));
            bulletContainer.addView(bulletTv1);

            TextView bulletTv2 = new TextView(this.context);
            LinearLayout.LayoutParams btLp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btLp2.topMargin = DisplayUtil.dpToPx(this.context, 4);
            btLp2.gravity = Gravity.CENTER_VERTICAL;
            bulletTv2.setLayoutParams(btLp2);
            bulletTv2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            bulletTv2.setCompoundDrawables(bulletImg, null, null, null);
            bulletTv2.setCompoundDrawablePadding(DisplayUtil.dpToPx(this.context, 8));
            bulletTv2.setMinimumHeight(DisplayUtil.dpToPx(this.context, 24));
            bulletTv2.setIncludeFontPadding(false);
            bulletContainer.addView(bulletTv2);

            TextView bulletTv3 = new TextView(this.context);
            LinearLayout.LayoutParams btLp3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btLp3.gravity = Gravity.CENTER_VERTICAL;
            // The third line has no bullet. Its 12dp left margin equals the 4dp bullet plus 8dp of
            // drawable padding, so its text lines up with the two bulleted lines above.
            btLp3.leftMargin = DisplayUtil.dpToPx(this.context, 12);
            bulletTv3.setLayoutParams(btLp3);
            bulletTv3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            bulletTv3.setIncludeFontPadding(false);
            bulletContainer.addView(bulletTv3);

            TextStyler.setText(bulletTv1, this.callback.eventGuide1, 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
            TextStyler.setText(bulletTv2, this.callback.eventGuide2, 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
            TextStyler.setText(bulletTv3, this.callback.eventGuide3, 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
            bulletTv3.setLineSpacing(DisplayUtil.dpToPx(this.context, 5), 1);

        }

        // A non-empty description image URL takes the place of the text description: only the
        // image view is created here, with wrap-content height until a bitmap sizes it.
        if (this.item.getDescriptionImageUrl() != null && this.item.getDescriptionImageUrl().length() > 0) {

            this.thumbnailView = new ImageView(this.context);
            LinearLayout.LayoutParams thumbnailViewLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.thumbnailView.setLayoutParams(thumbnailViewLayout);
            contentContainer.addView(this.thumbnailView);

        } else {

            // Without a description image, a divider and a title/subtitle pair are built for types
            // 43 and 48, or when the campaign has a non-empty text description; otherwise nothing
            // is added and both fields stay null.
            if (this.item.getCampaignType() == 43 ||
                    this.item.getCampaignType() == 48 ||
                    (this.item.getDescription() != null && this.item.getDescription().length() > 0)
            ) {

                LinearLayout line = new LinearLayout(this.context);
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dpToPx(this.context, 1));
                lineLp.leftMargin = DisplayUtil.dpToPx(this.context, 20);
                lineLp.rightMargin = DisplayUtil.dpToPx(this.context, 20);
                line.setBackgroundColor(Color.parseColor("#eeeeee"));
                line.setLayoutParams(lineLp);
                contentContainer.addView(line);

                LinearLayout textSection = new LinearLayout(this.context);
                LinearLayout.LayoutParams textSectionLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textSection.setLayoutParams(textSectionLayout);
                textSection.setOrientation(LinearLayout.VERTICAL);
                textSection.setPadding(DisplayUtil.dpToPx(this.context, 20),
                        DisplayUtil.dpToPx(this.context, 24), DisplayUtil.dpToPx(this.context, 20), 0);
                textSection.setBackgroundColor(Color.parseColor("#ffffff"));
                contentContainer.addView(textSection);

                // The title is held to one line and the subtitle below it wraps freely; whichever
                // content branch runs fills them later.
                this.titleView = new TextView(this.context);
                LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                titleLayout.bottomMargin = DisplayUtil.dpToPx(this.context, 8);
                this.titleView.setLayoutParams(titleLayout);
                this.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                this.titleView.setIncludeFontPadding(false);
                this.titleView.setSingleLine();
                textSection.addView(this.titleView);

                this.subtitleView = new TextView(this.context);
                LinearLayout.LayoutParams subtitleLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                this.subtitleView.setLayoutParams(subtitleLayout);
                this.subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                this.subtitleView.setIncludeFontPadding(false);
                // The spacing is given in sp, so the gap scales with the user's font size, unlike
                // the dp spacings used elsewhere.
                this.subtitleView.setLineSpacing((float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, this.context.getResources().getDisplayMetrics()), 1);
                textSection.addView(this.subtitleView);
            }

        }

        // Reward info section
        RelativeLayout rewardSection = new RelativeLayout(this.context);
        LinearLayout.LayoutParams rewardSectionLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rewardSectionLayout.topMargin = DisplayUtil.dpToPx(this.context, 24);
        rewardSectionLayout.leftMargin = DisplayUtil.dpToPx(this.context, 20);
        rewardSectionLayout.rightMargin = DisplayUtil.dpToPx(this.context, 20);
        rewardSectionLayout.bottomMargin = DisplayUtil.dpToPx(this.context, 20);
        rewardSectionLayout.gravity = Gravity.CENTER_VERTICAL;
        rewardSection.setLayoutParams(rewardSectionLayout);
        contentContainer.addView(rewardSection);

        // Posted so that it runs after layout, when getHeight returns the measured section height;
        // during building the height would still be 0. As the last child added, the overlay draws
        // over the icon and texts, and if anything throws, no overlay is added.
        rewardSection.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView fadeOverlay = new TextView(FeedDetailDialog.this.context);
                    RelativeLayout.LayoutParams fadeOverlayLp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            rewardSection.getHeight()
                    );
                    fadeOverlay.setBackgroundDrawable(FeedDetailDialog.this.fadeBackground);
                    // The 10% alpha turns fadeBackground into a faint tint across the whole
                    // section.
                    fadeOverlay.setAlpha((float) 0.1);
                    fadeOverlay.setLayoutParams(fadeOverlayLp);
                    rewardSection.addView(fadeOverlay);
                } catch (Exception ignored) {

                }
            }
        });

        ImageView appIcon = new ImageView(this.context);
        RelativeLayout.LayoutParams appIconLp = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(this.context, 19),
                DisplayUtil.dpToPx(this.context, 19));
        appIconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        appIconLp.topMargin = DisplayUtil.dpToPx(this.context, 21);
        appIconLp.bottomMargin = DisplayUtil.dpToPx(this.context, 9);
        appIconLp.leftMargin = DisplayUtil.dpToPx(this.context, 20);
        appIconLp.rightMargin = DisplayUtil.dpToPx(this.context, 6);
        appIcon.setLayoutParams(appIconLp);
        appIcon.setImageResource(R.drawable.onestore_ic_sc_appicon);
        // Ids 10 to 12 anchor the reward texts: the points title sits to the right of the icon,
        // and the description sits below it.
        appIcon.setId(10);
        rewardSection.addView(appIcon);

        // Shows callback.pointTitle in both branches; its 21dp top margin equals the icon's top
        // margin, so the tops of the two line up.
        TextView pointsReceived = new TextView(this.context);
        RelativeLayout.LayoutParams pointsReceivedLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dpToPx(this.context, 21));
        pointsReceivedLp.addRule(RelativeLayout.RIGHT_OF, appIcon.getId());
        pointsReceivedLp.bottomMargin = DisplayUtil.dpToPx(this.context, 7);
        pointsReceivedLp.topMargin = DisplayUtil.dpToPx(this.context, 21);
        pointsReceived.setLayoutParams(pointsReceivedLp);
        pointsReceived.setMaxLines(1);
        pointsReceived.setIncludeFontPadding(false);
        pointsReceived.setId(11);
        pointsReceived.setGravity(Gravity.TOP);
        rewardSection.addView(pointsReceived);

        TextView rewardDescription = new TextView(this.context);
        RelativeLayout.LayoutParams rewardDescriptionLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width within 20dp margins, below the icon; it carries one of the two
        // point-description strings, chosen by the flag.
        rewardDescriptionLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rewardDescriptionLp.addRule(RelativeLayout.BELOW, appIcon.getId());
        rewardDescriptionLp.leftMargin = DisplayUtil.dpToPx(this.context,20);
        rewardDescriptionLp.rightMargin = DisplayUtil.dpToPx(this.context,20);
        rewardDescription.setLayoutParams(rewardDescriptionLp);
        rewardDescription.setId(12);
        rewardDescription.setLineSpacing(DisplayUtil.dpToPx(this.context,6), 1);
        // The 20dp gap is bottom padding rather than a margin, so it stays inside the section and
        // the posted overlay height includes it.
        rewardDescription.setPadding(0, 0, 0, DisplayUtil.dpToPx(this.context,20));
        rewardSection.addView(rewardDescription);

        // Divider line2
        LinearLayout line2 = new LinearLayout(this.context);
        LinearLayout.LayoutParams lineLayout2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(this.context, 1));
        line2.setBackgroundColor(Color.parseColor("#dddddd"));
        line2.setLayoutParams(lineLayout2);

        // Header plus body for the condition text; the section is added after the reward section,
        // while the weighted gap goes below it.
        LinearLayout conditionSection = new LinearLayout(this.context);
        conditionSection.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        conditionSection.setOrientation(LinearLayout.VERTICAL);
        conditionSection.setPadding(DisplayUtil.dpToPx(this.context, 20),
                DisplayUtil.dpToPx(this.context, 0), DisplayUtil.dpToPx(this.context, 20), 0);
        conditionSection.setBackgroundColor(Color.parseColor("#ffffff"));
        contentContainer.addView(conditionSection);

        // Single-line header that shows callback.conditionHeader in both branches.
        TextView conditionTitle = new TextView(this.context);
        LinearLayout.LayoutParams conditionTitleLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dpToPx(this.context, 21));
        conditionTitleLayout.bottomMargin = DisplayUtil.dpToPx(this.context, 9);
        conditionTitle.setLayoutParams(conditionTitleLayout);
        conditionTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        conditionTitle.setIncludeFontPadding(false);
        conditionTitle.setSingleLine();
        conditionSection.addView(conditionTitle);

        TextView conditionBody = new TextView(this.context);
        conditionBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        conditionBody.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        conditionBody.setIncludeFontPadding(false);
        conditionBody.setLineSpacing((float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, this.context.getResources().getDisplayMetrics()), 1);
        conditionSection.addView(conditionBody);

        // Zero height with weight 1, so it takes whatever vertical space the column has left.
        // Because of setFillViewport, that space exists only when content is shorter than the
        // viewport; otherwise the gap collapses to nothing.
        View gap = new View(this.context);
        LinearLayout.LayoutParams gapLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1
        );
        gap.setLayoutParams(gapLayout);
        gap.setBackgroundColor(Color.parseColor("#eceff1"));
        contentContainer.addView(gap);

        // The button bar is a child of root rather than of the scroll column, so it stays fixed at
        // the bottom while content scrolls: 50dp high, inset 20dp on each side and 16dp from the
        // bottom, with a 6dp elevation shadow.
        LinearLayout fixedButtons = new LinearLayout(this.context);
        fixedButtons.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams fixedButtonsLp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(this.context, 50));
        fixedButtonsLp.bottomMargin = DisplayUtil.dpToPx(this.context, 16);
        fixedButtonsLp.leftMargin = DisplayUtil.dpToPx(this.context, 20);
        fixedButtonsLp.rightMargin = DisplayUtil.dpToPx(this.context, 20);
        fixedButtonsLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        fixedButtons.setLayoutParams(fixedButtonsLp);
        fixedButtons.setGravity(Gravity.CENTER);
        fixedButtons.setBackgroundDrawable(this.buttonBackground);
        fixedButtons.setElevation(DisplayUtil.dpToPx(this.context, 6));

        TextView joinButton = new TextView(this.context);
        LinearLayout.LayoutParams joinButtonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        joinButtonLp.gravity = Gravity.CENTER_VERTICAL;
        joinButton.setLayoutParams(joinButtonLp);
        joinButton.setGravity(Gravity.CENTER);
        joinButton.setIncludeFontPadding(false);
        joinButton.setSingleLine();
        fixedButtons.addView(joinButton);

        // The listener is set on the bar, not on joinButton, so the whole rounded area is
        // clickable and the label only shows text.
        fixedButtons.setOnClickListener(this.buttonListener);

        // The 42dp fade strip starts 58dp above the bottom, which is 8dp below the button's top
        // edge (16 + 50 = 66dp). Its lower 8dp therefore sits behind the button, and the rest
        // covers the content just above it.
        LinearLayout fixedButtonsFade = new LinearLayout(this.context);
        fixedButtonsFade.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams fixedButtonsFadeLp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(this.context, 42));
        fixedButtonsFadeLp.bottomMargin = DisplayUtil.dpToPx(this.context, 58);
        fixedButtonsFadeLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        fixedButtonsFade.setLayoutParams(fixedButtonsFadeLp);
        fixedButtonsFade.setBackgroundDrawable(this.overlayBackground);

        // Child order sets the drawing order in the FrameLayout: scroll content first, the fade
        // strip above it, and the button on top.
        scrollView.addView(contentContainer);
        root.addView(scrollView);
        root.addView(fixedButtonsFade);
        root.addView(fixedButtons);

        // Mission campaigns (types 48 and 43)
        if (this.item.getCampaignType() == 48 || this.item.getCampaignType() == 43) {

            // Same URL test as the height calculation, so a short or missing detail URL falls back
            // to getImageUrl inside the short 376/720 frame.
            if (this.item.getDetailImageUrl() == null || this.item.getDetailImageUrl().length() <= 4) {
                ImageLoader.load(this.context, this.item.getImageUrl(), mainImageView, 0, 0, null);
            } else {
                ImageLoader.load(this.context, this.item.getDetailImageUrl(), mainImageView, 0, 0, null);
            }

            // True only when the text description block was built; in this branch it shows
            // callback.missionDescriptionTitle, and below it the mission description followed by
            // missionDescriptionSuffix.
            if (this.titleView != null && subtitleView != null) {
                TextStyler.setText(this.titleView, this.callback.missionDescriptionTitle, 15, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, true);
                TextStyler.setText(subtitleView, this.item.getMissionDescription() + this.callback.missionDescriptionSuffix, 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
            }

            TextStyler.setText(pointsReceived, this.callback.pointTitle, 15, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);

            String rewardDescriptionText;

            // Both branches choose the description string the same way, from the flag read in
            // initDrawables.
            if (this.useOneStorePoint == true) {
                rewardDescriptionText = this.callback.oneStorePointDescription;
            } else {
                rewardDescriptionText = this.callback.pointDescription;
            }
            TextStyler.setText(rewardDescription, rewardDescriptionText, 13, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);

            // The title is limited to two lines by label1.setMaxLines(2); the runnable below
            // checks after layout whether it actually wrapped.
            TextStyler.setText(label1, this.item.getMissionTitle(), 17, Color.parseColor("#000000"), null, 0, 2, TextUtils.TruncateAt.END, false);

            final TextView finalLabel1 = label1;
            // Posted because getLineCount is meaningful only once the TextView has been laid out.
            // When the title wraps, the row grows from 92dp to 115dp, adding 23dp for the second
            // line; a one-line title leaves it at 92dp.
            label1.post(new Runnable() {
                @Override
                public void run() {
                    if (finalLabel1.getLineCount() > 1) {
                        LinearLayout.LayoutParams titleWrapperLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DisplayUtil.dpToPx(context, 92 + 23)
                        );
                        textRow.setLayoutParams(titleWrapperLp);
                    }
                }
            });

            String pointsFormatted;
            try {
                // Groups thousands, so a mission reward of 1234567 becomes "1,234,567". If
                // formatting throws, getRewardQuantity is used as plain text instead.
                pointsFormatted = new DecimalFormat("###,###").format(this.item.getMissionReward());
            } catch (Exception ignored) {
                pointsFormatted = this.item.getRewardQuantity() + "";
            }

            String rewardInfoText;
            // The grouped amount and the unit are joined and substituted into
            // callback.missionRewardFormat; the identical string is built again below for the
            // button label.
            rewardInfoText = String.format(this.callback.missionRewardFormat, pointsFormatted + this.item.getRewardUnit());

            TextStyler.setText(label3, rewardInfoText, 12,
                    StyleConfig.getInstance().getIntValue("FEED_DETAIL_DIALOG_REWARD_INFO_TEXT_COLOR"), null, 0, 0,
                    TextUtils.TruncateAt.END, true);

            String buttonLabel = String.format(this.callback.missionRewardFormat, pointsFormatted + this.item.getRewardUnit());
            TextStyler.setText(joinButton, buttonLabel, 16, StyleConfig.getInstance().getIntValue("FEED_DETAIL_DIALOG_REWARD_TEXT_COLOR"),
                    null, 0, 0, TextUtils.TruncateAt.END, true);

            TextStyler.setText(conditionTitle, this.callback.conditionHeader, 15, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);

            // Starts from callback.defaultCondition and switches to the campaign's own condition
            // only when that is non-null and non-empty.
            String conditionText = this.callback.defaultCondition;
            if (this.item.getCondition() != null && this.item.getCondition().length() > 0) {
                conditionText = this.item.getCondition();
            }
            TextStyler.setText(conditionBody, conditionText, 13, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);

        } else {

            // Same URL choice as in the mission branch, matching the header height picked earlier.
            if (this.item.getDetailImageUrl() == null || this.item.getDetailImageUrl().length() <= 4) {
                ImageLoader.load(this.context, this.item.getImageUrl(), mainImageView, 0, 0, null);
            } else {
                ImageLoader.load(this.context, this.item.getDetailImageUrl(), mainImageView, 0, 0, null);
            }

            // The image view exists only when a description image URL was given; otherwise the
            // title pair may exist, or neither does.
            if (this.thumbnailView != null) {
                // Passes null as the target view, so the bitmap comes back to the listener, which
                // sizes the view before showing it; a null bitmap leaves the view empty at
                // wrap-content height.
                ImageLoader.load(this.context, this.item.getDescriptionImageUrl(), null, 0, 0, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            // Scale the image height to the screen width, based on a 720px wide source
                            int thumbnailHeight = (int) (bitmap.getHeight() * (DisplayUtil.getScreenWidth() / 720.0));
                            // For a 400px-tall bitmap on a 1080px-wide screen, the height is 400 *
                            // 1.5 = 600px, and FIT_XY stretches the bitmap to the full width at
                            // that height.
                            LinearLayout.LayoutParams thumbnailLp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, thumbnailHeight);
                            FeedDetailDialog.this.thumbnailView.setLayoutParams(thumbnailLp);
                            FeedDetailDialog.this.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                            FeedDetailDialog.this.thumbnailView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else if (this.titleView != null && subtitleView != null) {
                TextStyler.setText(this.titleView, this.callback.descriptionTitle, 15, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, true);
                TextStyler.setText(subtitleView, this.item.getDescription(), 14, Color.parseColor("#343940"), null, 0, 0, TextUtils.TruncateAt.END, false);
            }

            TextStyler.setText(pointsReceived, this.callback.pointTitle, 15, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);

            String rewardDescriptionText;

            if (this.useOneStorePoint == true) {
                rewardDescriptionText = this.callback.oneStorePointDescription;
            } else {
                rewardDescriptionText = this.callback.pointDescription;
            }
            TextStyler.setText(rewardDescription, rewardDescriptionText, 13, Color.parseColor("#4b469c"), null, 0, 0, TextUtils.TruncateAt.END, false);

            // Non-mission campaigns show getTitle here instead of getMissionTitle, with the same
            // two-line check posted afterwards.
            TextStyler.setText(label1, this.item.getTitle(), 17, Color.parseColor("#000000"), null, 0, 2, TextUtils.TruncateAt.END, false);

            final TextView finalLabel1 = label1;
            label1.post(new Runnable() {
                @Override
                public void run() {
                    if (finalLabel1.getLineCount() > 1) {
                        LinearLayout.LayoutParams titleWrapperLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DisplayUtil.dpToPx(context, 92+23)
                        );
                        textRow.setLayoutParams(titleWrapperLp);
                    }
                }
            });

            // label2 gets the subtitle, label3 the grouped amount and label4 the unit, so under
            // the title they read side by side, for example subtitle, then "1,500", then the unit.
            String completionCriteria = this.item.getSubtitle();
            TextStyler.setText(label2, completionCriteria, 12, Color.parseColor("#8c8c8c"), null, 0, 2, TextUtils.TruncateAt.END, false);

            String pointsFormatted;
            try {
                // Same grouping as the mission branch, applied to getRewardQuantity: a quantity of
                // 1500 shows as "1,500".
                pointsFormatted = new DecimalFormat("###,###").format(this.item.getRewardQuantity());
            } catch (Exception ignored) {
                pointsFormatted = this.item.getRewardQuantity() + "";
            }

            TextStyler.setText(label3, pointsFormatted, 12,
                    StyleConfig.getInstance().getIntValue("FEED_DETAIL_DIALOG_REWARD_INFO_TEXT_COLOR"), null, 0, 0,
                    TextUtils.TruncateAt.END, true);

            TextStyler.setText(label4, this.item.getRewardUnit(), 12, StyleConfig.getInstance().getIntValue("FEED_DETAIL_DIALOG_REWARD_INFO_TEXT_COLOR"),
                    null, 0, 0, TextUtils.TruncateAt.END, false);

            // The button text joins the quantity and the unit by string concatenation, without
            // grouping, so 1500 with a unit of P yields "1500P", which is then placed into
            // callback.rewardButtonFormat.
            String buttonLabel = String.format(this.callback.rewardButtonFormat, this.item.getRewardQuantity() + this.item.getRewardUnit());
            TextStyler.setText(joinButton, buttonLabel, 16, StyleConfig.getInstance().getIntValue("FEED_DETAIL_DIALOG_REWARD_TEXT_COLOR"),
                    null, 0, 0, TextUtils.TruncateAt.END, true);

            TextStyler.setText(conditionTitle, this.callback.conditionHeader, 15, Color.parseColor("#000000"), null, 0, 0, TextUtils.TruncateAt.END, false);

            String conditionText = this.callback.defaultCondition;
            if (this.item.getCondition() != null && this.item.getCondition().length() > 0) {
                conditionText = this.item.getCondition();
            }
            TextStyler.setText(conditionBody, conditionText, 13, Color.parseColor("#8c8c8c"), null, 0, 0, TextUtils.TruncateAt.END, false);
        }
        return root;
    }

    /**
     * Only stores its arguments; nothing is built until onCreate, which reads the campaign and the
     * strings through the fields. themeResId is passed on to Dialog.
     */
    public FeedDetailDialog(Context context, int themeResId, Campaign selectedItem, StringResources2 stringResources2,
                            View.OnClickListener onStartClick, View.OnClickListener onCloseClick) {
        super(context, themeResId);
        this.context = context;
        this.item = selectedItem;
        this.callback = stringResources2;
        this.buttonListener = onStartClick;
        this.closeListener = onCloseClick;
    }

    /**
     * Adds FLAG_SHOW_WHEN_LOCKED, which lets the dialog appear over the lock screen, only when the
     * stored preference flag reads true.
     */
    @Override
    public void onAttachedToWindow() {

        if (PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false) == true) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DIALOG_BG_OPACITY is treated as a percentage, so a value of 60 gives a dim amount of
        // 0.6.
        float dimOpacity = StyleConfig.getInstance().getIntValue("DIALOG_BG_OPACITY") / 100f;

        // A fresh LayoutParams replaces the window attributes, so at this point the flags hold
        // only FLAG_DIM_BEHIND; the enter and exit animation style is set on the same object.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = dimOpacity;
        windowParams.windowAnimations = R.style.IGAWFeedDialogAnimation;
        getWindow().setAttributes(windowParams);
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds,
        // which is why this flag is added first; the light-status-bar flag then makes the status
        // icons dark so they stay visible on white.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // initDrawables must come before buildContentView, which reads the drawables and the point
        // flag that initDrawables sets.
        this.initDrawables();
        this.setContentView(this.buildContentView());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the superclass stop, the decor view tree is handed to ViewUtil.releaseViews once
        // the dialog is no longer visible.
        ViewUtil.releaseViews(getWindow().getDecorView());
    }
}
