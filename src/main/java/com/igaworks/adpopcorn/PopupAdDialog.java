/*
 * Shows a popup advertisement as a dialog and lets the user join the campaign or hide it. The
 * dialog builds its whole view tree in code, as a landscape or a portrait layout, from the ad data
 * given to the constructor. onCreate sets the dim level and the shared drawables, then calls one
 * of the two layout builders. The reward button in either layout calls joinCampaign, which shows a
 * progress popup and posts a join request with this dialog as the listener. The response reaches
 * handleJoinResponse through onNetResponseListener, which either opens the returned redirect URL
 * or shows a message popup. Hiding the ad stores its campaign key as closed.
 */
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.StyleConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 팝업 광고 다이얼로그 클래스
 */
public class PopupAdDialog extends Dialog implements ApNetworkController.NetResponseListener {

    /**
     * Tag passed to the ad log when the join response body and redirect URL are logged.
     */
    private final String logTag = "APPopupAdDialog";

    private Context context;
    /**
     * Set once in the constructor. onCreate uses it to pick the layout builder, and
     * showResultAlert passes it on so the message popup matches the orientation.
     */
    private boolean isLandscape;
    /**
     * Source of every text, image URL, campaign key and auth value shown or sent. Both layout
     * builders read it without a null check, so it must be non-null before onCreate runs.
     */
    private PopupAd adData;

    /**
     * These three drawables are built in onCreate before any layout so the builders can assign
     * them. titleGradient backs the portrait text overlay, bottomGradient backs the landscape
     * overlay, and rewardButtonBackground backs both reward buttons.
     */
    private GradientDrawable titleGradient;
    private GradientDrawable bottomGradient;
    private GradientDrawable rewardButtonBackground;
    /**
     * Only the landscape layout creates this view. In portrait it stays null, which is why every
     * use of it checks for null first.
     */
    private CheckboxImageView checkBox;
    /**
     * Holds the one progress popup shown while a join request is pending. showProgressDialog and
     * dismissProgressDialog replace or clear it, so at most one popup is referenced at a time.
     */
    private PopupDialogs.PopupParams progressDialog;               // 참여 요청 중 프로그레스
    /**
     * Current result message popup. showResultAlert closes a showing one before building the next,
     * and the popup's own button clears the field.
     */
    private PopupDialogs.MessagePopup resultDialog;
    /**
     * Created on the first join and reused for every later join from the same dialog.
     */
    private ApNetworkController joinRequestClient;
    /**
     * Shared string set, fetched in onCreate. Layouts and alerts read their fixed texts from it,
     * so it is null until onCreate has run.
     */
    private StringResources2 adInfo;

    /**
     * Only stores the values. No views exist until onCreate builds them.
     */
    public PopupAdDialog(Context context, int themeResId, boolean isLandscape, PopupAd adData) {
        super(context, themeResId);
        this.context = context;
        this.isLandscape = isLandscape;
        this.adData = adData;
    }

    @Override
    public void onAttachedToWindow() {
        // Read each time the dialog is attached to a window, with false as the default. The
        // lock-screen flag is added only when the stored preference is true.
        boolean useFlagShowWhenLocked = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
        if(useFlagShowWhenLocked){
            // 잠금 화면 위에 다이얼로그 표시
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style value is a percent, so a stored value of 60 becomes a dim amount of 0.6.
        float baseDimAmount = StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY") / 100f;
        // A fresh LayoutParams carrying only the dim flag and the dim amount is applied to the
        // window before any content is set.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = baseDimAmount;

        this.getWindow().setAttributes(layoutParams);
        // Must be fetched before a layout is built, because both builders read the reward suffix,
        // hide and close texts from it.
        adInfo = StringResources2.getInstance();

        // 그레디언트 설정
        titleGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0X0, 0XFF000000 });
        // The title gradient runs from fully transparent at the top to opaque black at the bottom.
        // Text placed on its lower part stays readable over any image.
        titleGradient.setShape(GradientDrawable.RECTANGLE);
        titleGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Same top-to-bottom fade as the title gradient, but it ends in black with alpha 0xCC, so
        // the image still shows faintly under the landscape text.
        bottomGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0X0, 0XCC000000 });
        bottomGradient.setShape(GradientDrawable.RECTANGLE);
        bottomGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Both gradient stops use the same style color, so the button gets a solid fill with 2dp
        // rounded corners.
        rewardButtonBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { StyleConfig.getInstance().getInt("POPUP_AD_REWARD_BTN_BG_COLOR"), StyleConfig.getInstance().getInt("POPUP_AD_REWARD_BTN_BG_COLOR") });
        rewardButtonBackground.setShape(GradientDrawable.RECTANGLE);
        rewardButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        rewardButtonBackground.setCornerRadius(DisplayUtil.dpToPx(context, 2));

        // The orientation is chosen only here. The dialog never rebuilds its layout afterwards.
        setContentView(isLandscape ? createLandscapeLayout() : createPortraitLayout());

    }

    /**
     * 가로모드 디자인 layout 생성
     *
     * @return 가로모드 디자인 layout 객체
     */
    private View createLandscapeLayout() {
        // Read once up front and passed straight to TextStyler. The reward gets a plus sign in
        // front of it further down.
        String campaignTitle = adData.getTitle();
        String campaignDescription = adData.getDescription();
        String campaignCondition = adData.getCondition();
        String campaignReward = adData.getReward();

        // Sizes fit together like this: the frame is 274dp high; the text overlay is 204dp tall
        // and sits 70dp above the bottom; the reward band is 70dp and sits at the bottom. So 204 +
        // 70 fills the 274dp frame exactly, and both overlays lie on top of the 524x274dp image.
        int imageViewWidth = DisplayUtil.dpToPx(context, 524);
        int topContentViewHeight = DisplayUtil.dpToPx(context, 274);
        int imageViewHeight = DisplayUtil.dpToPx(context, 274);
        int middleContentViewWidth = DisplayUtil.dpToPx(context, 524);
        int middleContentViewHeight = DisplayUtil.dpToPx(context, 204);
        int bottomContentViewWidth = DisplayUtil.dpToPx(context, 524);
        int bottomContentViewHeight = DisplayUtil.dpToPx(context, 70);
        int rewardBtnWidth = DisplayUtil.dpToPx(context, 492);
        int rewardBtnHeight = DisplayUtil.dpToPx(context, 42);
        int closeCheckboxHeight = DisplayUtil.dpToPx(context, 24);

        // Landscape Layout
        LinearLayout landscapeLayout = new LinearLayout(context.getApplicationContext());
        // The root stacks the image frame and the hide-checkbox row vertically and centers them.
        landscapeLayout.setOrientation(LinearLayout.VERTICAL);
        landscapeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        landscapeLayout.setGravity(Gravity.CENTER);

        // top content layout
        FrameLayout topContentLayout = new FrameLayout(context.getApplicationContext());
        // A FrameLayout lets the image, text overlay, close-icon layer and reward band overlap.
        // Each child added later draws on top of the ones before it.
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topContentViewHeight);
        topLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        topContentLayout.setLayoutParams(topLayoutParams);
        landscapeLayout.addView(topContentLayout);

        // top content image
        ImageView imageView = new ImageView(context.getApplicationContext());
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(imageViewWidth, imageViewHeight);
        imageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImageLoader.load(context, adData.getLandscapeImageUrl(), imageView, DisplayUtil.dpToPx(context, 300), DisplayUtil.dpToPx(context, 325), null);

        imageView.setLayoutParams(imageViewLayoutParams);
        topContentLayout.addView(imageView);

        // middle content layout
        LinearLayout middleContentLayout = new LinearLayout(context.getApplicationContext());
        FrameLayout.LayoutParams middleContentLayoutParams = new FrameLayout.LayoutParams(middleContentViewWidth, middleContentViewHeight);
        // BOTTOM gravity plus a bottom margin equal to the band height puts the overlay's lower
        // edge exactly on the top edge of the reward band.
        middleContentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        middleContentLayoutParams.bottomMargin = bottomContentViewHeight;

        middleContentLayout.setOrientation(LinearLayout.VERTICAL);
        middleContentLayout.setGravity(Gravity.BOTTOM);
        // With BOTTOM gravity the title and description collect at the overlay's bottom, where
        // bottomGradient is darkest.
        middleContentLayout.setBackgroundDrawable(bottomGradient);
        middleContentLayout.setLayoutParams(middleContentLayoutParams);
        topContentLayout.addView(middleContentLayout);

        // close icon layout
        LinearLayout topInfoContentLayout = new LinearLayout(context.getApplicationContext());
        // Same size as the text overlay but pinned to the top. Its only child is the close icon,
        // placed top-right by the gravity below.
        FrameLayout.LayoutParams topInfoContentLayoutParams = new FrameLayout.LayoutParams(middleContentViewWidth, middleContentViewHeight);
        topInfoContentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        topInfoContentLayout.setOrientation(LinearLayout.VERTICAL);
        topInfoContentLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
        topInfoContentLayout.setLayoutParams(topInfoContentLayoutParams);
        topContentLayout.addView(topInfoContentLayout);

        // close icon
        ImageView closeIcon = new ImageView(context.getApplicationContext());
        LinearLayout.LayoutParams closeIconLayOutParams =
                new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 32), DisplayUtil.dpToPx(context, 32));
        closeIconLayOutParams.topMargin = DisplayUtil.dpToPx(context, 4);
        closeIconLayOutParams.rightMargin = DisplayUtil.dpToPx(context, 4);
        closeIconLayOutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeIcon.setLayoutParams(closeIconLayOutParams);
        BitmapLoader.loadBitmapIntoView(context, "igaw_ap_tcpa_close_button.png", closeIcon, false);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon goes through closeDialog, so the campaign is stored as closed
                // only if the checkbox was ticked first.
                closeDialog();
            }
        });
        topInfoContentLayout.addView(closeIcon);

        // middle content info layout

        // title
        TextView txtTitle = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams txtTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtTitle.setLayoutParams(txtTitleLayoutParams);

        TextStyler.setStyledText(txtTitle, campaignTitle, StyleConfig.getInstance().getInt("POPUP_AD_TITLE_TEXT_SIZE_DP"), StyleConfig.getInstance().getInt("POPUP_AD_TITLE_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
        // The 4dp bottom padding separates the title from the description below it; both have 15dp
        // side padding.
        txtTitle.setPadding(DisplayUtil.dpToPx(context, 15), 0, DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 4));
        txtTitle.setGravity(Gravity.LEFT);
        middleContentLayout.addView(txtTitle);

        // description
        TextView txtDesc = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams txtDescLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtDesc.setLayoutParams(txtDescLayoutParams);

        TextStyler.setStyledText(txtDesc, campaignDescription, StyleConfig.getInstance().getInt("POPUP_AD_DESC_TEXT_SIZE_DP"), StyleConfig.getInstance().getInt("POPUP_AD_DESC_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, false);
        txtDesc.setPadding(DisplayUtil.dpToPx(context, 15), 0, DisplayUtil.dpToPx(context, 15), 0);
        txtDesc.setGravity(Gravity.LEFT);
        middleContentLayout.addView(txtDesc);

        // bottom content layout
        LinearLayout bottomContentLayout = new LinearLayout(context.getApplicationContext());
        FrameLayout.LayoutParams bottomContentLayoutParams = new FrameLayout.LayoutParams(bottomContentViewWidth, bottomContentViewHeight);
        // The top margin equals the overlay height. Because the gravity is BOTTOM, the band still
        // lands on the last 70dp of the frame.
        bottomContentLayoutParams.topMargin = middleContentViewHeight;
        bottomContentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        bottomContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Same alpha-0xCC black that bottomGradient ends in, so the gradient runs into the band
        // without a visible edge.
        bottomContentLayout.setBackgroundColor(Color.parseColor("#CC000000"));
        bottomContentLayout.setLayoutParams(bottomContentLayoutParams);
        topContentLayout.addView(bottomContentLayout);

        // reward button
        LinearLayout rewardButton = new LinearLayout(context.getApplicationContext());
        LinearLayout.LayoutParams rewardButtonLayoutParams = new LinearLayout.LayoutParams(rewardBtnWidth, rewardBtnHeight);
        rewardButtonLayoutParams.gravity = Gravity.CENTER;
        rewardButton.setOrientation(LinearLayout.HORIZONTAL);
        rewardButton.setLayoutParams(rewardButtonLayoutParams);
        rewardButton.setBackgroundDrawable(rewardButtonBackground);
        rewardButton.setGravity(Gravity.CENTER_VERTICAL);
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the join flow. A progress popup stays up until the response arrives.
                joinCampaign();
            }
        });

        bottomContentLayout.addView(rewardButton);
        // reg icon
        ImageView regIcon = new ImageView(context.getApplicationContext());
        LinearLayout.LayoutParams regIconLayoutParams =
                new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 18), DisplayUtil.dpToPx(context, 18));
        regIconLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 15);
        regIconLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 6);
        regIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        regIcon.setLayoutParams(regIconLayoutParams);
        BitmapLoader.loadBitmapIntoView(context, "igaw_ap_tcpa_ic_download_circle.png", regIcon, false);
        // MULTIPLY tints the download icon with the landscape condition icon color from the style
        // config.
        regIcon.setColorFilter(StyleConfig.getInstance().getInt("LANDSCAPE_POPUP_AD_REWARD_CONDITION_ICON_COLOR"), PorterDuff.Mode.MULTIPLY);
        rewardButton.addView(regIcon);

        // reward condition text
        TextView txtRewardCondition = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams txtRewardConditionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        txtRewardCondition.setLayoutParams(txtRewardConditionParams);
        TextStyler.setStyledText(txtRewardCondition, campaignCondition, 12, StyleConfig.getInstance().getInt("LANDSCAPE_POPUP_AD_REWARD_CONDITION_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, false);
        txtRewardCondition.setGravity(Gravity.CENTER | Gravity.LEFT);
        txtRewardCondition.setIncludeFontPadding(false);
        rewardButton.addView(txtRewardCondition);

        // reward text plus sign
        TextView remarkText = new TextView(context.getApplicationContext());
        // Width 0 with weight 1 gives the reward amount all the space left after the icon and
        // condition text, pushing the suffix text and chevron to the right end.
        LinearLayout.LayoutParams remarkLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        remarkText.setLayoutParams(remarkLayoutParams);
        // The reward gets a plus sign in front; a reward of "100" shows as "+100".
        TextStyler.setStyledText(remarkText, "+" + campaignReward, 16, StyleConfig.getInstance().getInt("POPUP_AD_REWARD_BTN_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
        remarkText.setPadding(DisplayUtil.dpToPx(context, 12), 0, DisplayUtil.dpToPx(context, 12), 0);
        remarkText.setGravity(Gravity.CENTER | Gravity.LEFT);

        rewardButton.addView(remarkText);
        // reward text
        TextView txtReward = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams txtRewardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        txtReward.setLayoutParams(txtRewardParams);
        TextStyler.setStyledText(txtReward, adInfo.rewardSuffixText, 12, StyleConfig.getInstance().getInt("POPUP_AD_REWARD_BTN_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
        txtReward.setGravity(Gravity.CENTER | Gravity.LEFT);
        rewardButton.addView(txtReward);

        ImageView rightIcon = new ImageView(context.getApplicationContext());
        LinearLayout.LayoutParams rightIconLayoutParams =
                new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 18), DisplayUtil.dpToPx(context, 18));
        rightIconLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 6);
        rightIconLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 12);
        rightIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        rightIcon.setLayoutParams(rightIconLayoutParams);
        BitmapLoader.loadBitmapIntoView(context, "igaw_ap_tcpa_ic_chevron_circle_fill_right.png", rightIcon, true);
        rewardButton.addView(rightIcon);

        // checkbox layout
        LinearLayout checkBoxLayout = new LinearLayout(context.getApplicationContext());
        // The checkbox row sits below the frame. It is as wide as the 524dp overlay, with its
        // content right-aligned.
        LinearLayout.LayoutParams checkBoxLayoutParams =
                new LinearLayout.LayoutParams(middleContentViewWidth, closeCheckboxHeight);
        checkBoxLayoutParams.topMargin = DisplayUtil.dpToPx(context, 4);
        checkBoxLayout.setLayoutParams(checkBoxLayoutParams);
        checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkBoxLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        landscapeLayout.addView(checkBoxLayout);

        // checkbox image
        checkBox = new CheckboxImageView(context.getApplicationContext());
        // The box is kept in a field so closeDialog can read whether it was ticked when the dialog
        // closes.
        LinearLayout.LayoutParams checkImageViewParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 24), DisplayUtil.dpToPx(context, 24));
        checkImageViewParams.rightMargin = DisplayUtil.dpToPx(context, 8);
        checkImageViewParams.gravity = Gravity.CENTER_VERTICAL;
        checkBox.setLayoutParams(checkImageViewParams);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the box only flips its selected state. Nothing is stored until the
                // dialog closes through closeDialog.
                if (checkBox != null) {
                    checkBox.setSelected(!checkBox.isSelected()); // 클릭 시 상태 반전
                }
            }
        });
        checkBoxLayout.addView(checkBox);
        // Starts unticked, so closing with the icon alone does not hide the campaign.
        checkBox.setSelected(false);

        // checkbox text
        TextView txtClose = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams txtCloseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, closeCheckboxHeight);
        txtClose.setLayoutParams(txtCloseParams);
        TextStyler.setStyledText(txtClose, adInfo.hideAdText, 14, Color.parseColor("#FFFFFF"), null, 0, 0, TextUtils.TruncateAt.END, false);
        txtClose.setGravity(Gravity.CENTER);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forcing the box ticked before closeDialog means this text always stores the
                // campaign as closed.
                if (checkBox != null) {
                    checkBox.setSelected(true); // 클릭 시 체크 상태로 설정
                }
                closeDialog();
            }
        });
        checkBoxLayout.addView(txtClose);
        return landscapeLayout;
    }

    /**
     * Only the landscape layout calls this. It stores the campaign key as closed when the checkbox
     * is ticked, then clears any progress popup. The finally block dismisses the dialog on every
     * path, even when the catch returns, so a failure while saving still closes the dialog.
     */
    private void closeDialog() {
        try {
            // 체크박스가 선택된 경우
            if (adData != null && checkBox != null && checkBox.isSelected()) {

                // 닫은 캠페인 저장
                PreferenceStore.getInstance().saveClosedCampaign(context, adData.getCampaignKey());
            }

            dismissProgressDialog();

        } catch (Exception e) {
            return;
        } finally {
            this.dismiss();
        }
    }

    /**
     * 진행 프로그레스를 닫는다.
     */
    private void dismissProgressDialog() {
        // The null check lets this run when no popup exists. Clearing the field afterwards makes
        // any second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 세로모드 디자인 layout 생성
     *
     * @return 세로모드 디자인 layout 객체
     */
    private View createPortraitLayout() {
        // Same four campaign fields as the landscape builder, used with portrait sizes and colors.
        String campaignTitle = adData.getTitle();
        String campaignDescription = adData.getDescription();
        String campaignCondition = adData.getCondition();
        String campaignReward = adData.getReward();

        // Sizes fit together like this: the frame is 420dp high and the 300x325dp image sits at
        // its top. The 95dp band covers 325 to 420dp, starting right where the image ends. The
        // 180dp overlay, lifted 95dp from the bottom, covers 145 to 325dp, so its gradient lies
        // over the lower part of the image.
        int imageViewWidth = DisplayUtil.dpToPx(context, 300);
        int topContentViewHeight = DisplayUtil.dpToPx(context, 420);
        int imageViewHeight = DisplayUtil.dpToPx(context, 325);
        int middleContentViewWidth = DisplayUtil.dpToPx(context, 300);
        int middleContentViewHeight = DisplayUtil.dpToPx(context, 180);
        int bottomContentViewWidth = DisplayUtil.dpToPx(context, 300);
        int bottomContentViewHeight = DisplayUtil.dpToPx(context, 95);
        int rewardBtnWidth = DisplayUtil.dpToPx(context, 270);
        int rewardBtnHeight = DisplayUtil.dpToPx(context, 42);
        // Height of the bottom bar that holds the hide and close buttons.
        int closeReasonBtnHeight = DisplayUtil.dpToPx(context, 48);

        // Portrait Layout
        LinearLayout portraitLayout = new LinearLayout(context.getApplicationContext());
        portraitLayout.setOrientation(LinearLayout.VERTICAL);
        portraitLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        portraitLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        View topSpace = new View(context.getApplicationContext());
        // topSpace and bottomSpace both have weight 1. They split the spare height equally, which
        // centers the 420dp frame vertically, and the button bar added last stays at the bottom.
        topSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        portraitLayout.addView(topSpace);

        // top content layout
        FrameLayout topContentLayout = new FrameLayout(context.getApplicationContext());
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topContentViewHeight);
        topLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        topContentLayout.setLayoutParams(topLayoutParams);


        // top content image
        ImageView imageView = new ImageView(context.getApplicationContext());
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(imageViewWidth, imageViewHeight);
        imageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImageLoader.load(context, adData.getPortraitImageUrl(), imageView, DisplayUtil.dpToPx(context, 300), DisplayUtil.dpToPx(context, 325), null);

        imageView.setLayoutParams(imageViewLayoutParams);
        topContentLayout.addView(imageView);

        // middle content layout
        LinearLayout middleContentLayout = new LinearLayout(context.getApplicationContext());
        FrameLayout.LayoutParams middleContentLayoutParams = new FrameLayout.LayoutParams(middleContentViewWidth, middleContentViewHeight);
        middleContentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        middleContentLayoutParams.bottomMargin = bottomContentViewHeight;

        middleContentLayout.setOrientation(LinearLayout.VERTICAL);
        middleContentLayout.setGravity(Gravity.BOTTOM);
        // Portrait uses titleGradient, which ends fully opaque, so the overlay meets the solid
        // black band below it without a visible edge.
        middleContentLayout.setBackgroundDrawable(titleGradient);
        middleContentLayout.setLayoutParams(middleContentLayoutParams);
        topContentLayout.addView(middleContentLayout);

        // title
        TextView txtTitle = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams txtTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtTitle.setLayoutParams(txtTitleLayoutParams);

        TextStyler.setStyledText(txtTitle, campaignTitle, StyleConfig.getInstance().getInt("POPUP_AD_TITLE_TEXT_SIZE_DP"), StyleConfig.getInstance().getInt("POPUP_AD_TITLE_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
        txtTitle.setPadding(DisplayUtil.dpToPx(context, 15), 0, DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 4));
        txtTitle.setGravity(Gravity.LEFT);
        middleContentLayout.addView(txtTitle);

        // description
        TextView txtDesc = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams txtDescLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtDesc.setLayoutParams(txtDescLayoutParams);

        TextStyler.setStyledText(txtDesc, campaignDescription, StyleConfig.getInstance().getInt("POPUP_AD_DESC_TEXT_SIZE_DP"), StyleConfig.getInstance().getInt("POPUP_AD_DESC_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, false);
        txtDesc.setPadding(DisplayUtil.dpToPx(context, 15), 0, DisplayUtil.dpToPx(context, 15), 0);
        txtDesc.setGravity(Gravity.LEFT);
        middleContentLayout.addView(txtDesc);

        // bottom content layout
        LinearLayout bottomContentLayout = new LinearLayout(context.getApplicationContext());
        FrameLayout.LayoutParams bottomContentLayoutParams = new FrameLayout.LayoutParams(bottomContentViewWidth, bottomContentViewHeight);
        bottomContentLayoutParams.topMargin = middleContentViewHeight;
        bottomContentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        bottomContentLayout.setOrientation(LinearLayout.VERTICAL);
        // Solid black, matching the opaque end of titleGradient above it.
        bottomContentLayout.setBackgroundColor(Color.parseColor("#000000"));
        bottomContentLayout.setLayoutParams(bottomContentLayoutParams);
        topContentLayout.addView(bottomContentLayout);

        // reward Info. View
        LinearLayout rewardInfoViewLayout = new LinearLayout(context.getApplicationContext());
        // The condition row sits above the reward button inside the vertical band, with a 10dp gap
        // above it.
        LinearLayout.LayoutParams rewardInfoViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rewardInfoViewLayoutParams.topMargin = DisplayUtil.dpToPx(context, 10);
        rewardInfoViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        rewardInfoViewLayout.setLayoutParams(rewardInfoViewLayoutParams);
        bottomContentLayout.addView(rewardInfoViewLayout);

        // reg icon
        ImageView regIcon = new ImageView(context.getApplicationContext());
        LinearLayout.LayoutParams regIconLayoutParams =
                new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 18), DisplayUtil.dpToPx(context, 18));
        regIconLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 15);
        regIconLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 6);
        regIcon.setLayoutParams(regIconLayoutParams);
        BitmapLoader.loadBitmapIntoView(context, "igaw_ap_tcpa_ic_download_circle.png", regIcon, false);
        // Tinted with the portrait condition icon color; landscape uses its own style key.
        regIcon.setColorFilter(StyleConfig.getInstance().getInt("PORTRAIT_POPUP_AD_REWARD_CONDITION_ICON_COLOR"), PorterDuff.Mode.MULTIPLY);
        rewardInfoViewLayout.addView(regIcon);

        // reward condition text
        TextView txtRewardCondition = new TextView(context.getApplicationContext());
        // The fixed 18dp height equals the icon height, so the text centers vertically against the
        // icon.
        LinearLayout.LayoutParams txtRewardConditionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 18));
        txtRewardCondition.setLayoutParams(txtRewardConditionParams);
        TextStyler.setStyledText(txtRewardCondition, campaignCondition, 12, StyleConfig.getInstance().getInt("PORTRAIT_POPUP_AD_REWARD_CONDITION_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, false);
        txtRewardCondition.setGravity(Gravity.CENTER | Gravity.LEFT);
        txtRewardCondition.setIncludeFontPadding(false);
        rewardInfoViewLayout.addView(txtRewardCondition);

        // reward button
        LinearLayout rewardButton = new LinearLayout(context.getApplicationContext());
        LinearLayout.LayoutParams rewardButtonLayoutParams = new LinearLayout.LayoutParams(rewardBtnWidth, rewardBtnHeight);
        rewardButtonLayoutParams.gravity = Gravity.CENTER;
        // The band's contents add up to its full height: 10dp margin + 18dp condition row + 10dp
        // margin + 42dp button + 15dp margin = 95dp, the band height.
        rewardButtonLayoutParams.topMargin = DisplayUtil.dpToPx(context, 10);
        rewardButtonLayoutParams.bottomMargin = DisplayUtil.dpToPx(context, 15);
        rewardButton.setOrientation(LinearLayout.HORIZONTAL);
        rewardButton.setGravity(Gravity.CENTER_VERTICAL);
        rewardButton.setBackgroundDrawable(rewardButtonBackground);
        rewardButton.setLayoutParams(rewardButtonLayoutParams);
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinCampaign();
            }
        });
        bottomContentLayout.addView(rewardButton);

        // reward text plus sign
        TextView remarkText = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams remarkLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        remarkText.setLayoutParams(remarkLayoutParams);
        // Portrait draws the amount at size 18; landscape uses 16.
        TextStyler.setStyledText(remarkText, "+" + campaignReward, 18, StyleConfig.getInstance().getInt("POPUP_AD_REWARD_BTN_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);
        remarkText.setPadding(DisplayUtil.dpToPx(context, 12), 0, DisplayUtil.dpToPx(context, 12), 0);
        remarkText.setGravity(Gravity.CENTER | Gravity.LEFT);
        rewardButton.addView(remarkText);

        // reward text
        TextView txtReward = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams txtRewardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        txtReward.setLayoutParams(txtRewardParams);
        TextStyler.setStyledText(txtReward, adInfo.rewardSuffixText, 12, StyleConfig.getInstance().getInt("POPUP_AD_REWARD_BTN_TEXT_COLOR"), null, 0, 0, TextUtils.TruncateAt.END, true);

        txtReward.setGravity(Gravity.CENTER | Gravity.LEFT);
        rewardButton.addView(txtReward);

        ImageView rightIcon = new ImageView(context.getApplicationContext());
        LinearLayout.LayoutParams rightIconLayoutParams =
                new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 18), DisplayUtil.dpToPx(context, 18));
        rightIconLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 6);
        rightIconLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 12);
        rightIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        rightIcon.setLayoutParams(rightIconLayoutParams);
        BitmapLoader.loadBitmapIntoView(context, "igaw_ap_tcpa_ic_chevron_circle_fill_right.png", rightIcon, true);
        rewardButton.addView(rightIcon);

        // The frame is added after all its children are in place, and between the two spacers so
        // their weights can center it.
        portraitLayout.addView(topContentLayout);

        View bottomSpace = new View(context.getApplicationContext());
        bottomSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        portraitLayout.addView(bottomSpace);

        // close button layout
        LinearLayout closeBtnLayout = new LinearLayout(context.getApplicationContext());
        LinearLayout.LayoutParams closeBtnLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, closeReasonBtnHeight);
        closeBtnLayout.setLayoutParams(closeBtnLayoutParams);
        closeBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Light grey bar with two equal halves separated by a 1dp line.
        closeBtnLayout.setBackgroundColor(Color.parseColor("#F6F6F6"));
        portraitLayout.addView(closeBtnLayout);

        // button
        TextView txtCancel = new TextView(context.getApplicationContext());
        // Width 0 with weight 1 on both buttons splits the bar into equal halves.
        LinearLayout.LayoutParams txtCancelParams = new LinearLayout.LayoutParams(0, closeReasonBtnHeight, 1);
        txtCancel.setLayoutParams(txtCancelParams);
        TextStyler.setStyledText(txtCancel, adInfo.hideAdText, 14, Color.parseColor("#7F000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
        txtCancel.setGravity(Gravity.CENTER);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike closeDialog, this button stores the campaign as closed with no checkbox
                // involved, then dismisses the dialog.
                if (adData != null) {

                    // 닫은 캠페인 저장
                    PreferenceStore.getInstance().saveClosedCampaign(context, adData.getCampaignKey());
                }

                dismiss();
            }
        });
        closeBtnLayout.addView(txtCancel);

        // vertical line
        View verticalLine = new ImageView(context.getApplicationContext());
        // A 1dp-wide translucent black divider between the two buttons.
        verticalLine.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 1), ViewGroup.LayoutParams.MATCH_PARENT));
        verticalLine.setBackgroundColor(Color.parseColor("#14000000"));
        closeBtnLayout.addView(verticalLine);

        TextView txtClose = new TextView(context.getApplicationContext());
        LinearLayout.LayoutParams txtCloseParams = new LinearLayout.LayoutParams(0, closeReasonBtnHeight, 1);
        txtClose.setLayoutParams(txtCloseParams);
        TextStyler.setStyledText(txtClose, adInfo.closeText, 14, Color.parseColor("#7F000000"), null, 0, 0, TextUtils.TruncateAt.END, false);
        txtClose.setGravity(Gravity.CENTER);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plain close button only dismisses. Nothing is stored, so the campaign is not
                // marked as closed.
                dismiss();
            }
        });
        closeBtnLayout.addView(txtClose);

        return portraitLayout;
    }

    /**
     * The reward button in either layout calls this. The progress popup is shown first so it is
     * visible while the request runs. The request sends the auth value, the network type and a
     * fixed channel code, with request id 1 and this dialog as the listener, and the answer
     * arrives in onNetResponseListener. Any exception while building or sending dismisses the
     * progress and shows the generic error alert.
     */
    private void joinCampaign() {
        try {
            showProgressDialog();

            if (joinRequestClient == null) {
                joinRequestClient = new ApNetworkController(context);
            }

            JSONObject params = new JSONObject();
            params.put("auth", adData.getAuth());
            params.put("network", NetworkUtil.getNetworkType(context));
            params.put("channel_code", 4);

            // The manager's test-mode flag picks the staging endpoint over the live one. Both use
            // request id 1, which onNetResponseListener routes to handleJoinResponse.
            if (AdPopcornManager.isTestMode)
                joinRequestClient.requestWithJsonObject(1, "https://api-staging.rewardoffers.example/ap/v1/sdk/media/joincampaign", params, this);
            else
                joinRequestClient.requestWithJsonObject(1, "https://api.rewardoffers.example/ap/v1/sdk/media/joincampaign", params, this);

            // The click action is recorded only after the request call returns. An exception in
            // building the parameters or sending skips it too.
            if (context != null && adData != null)
                AdPopcornManager.getInstance(context).collectAction("click_popup_ad", adData.getCampaignKey());

        } catch (Exception e) {
            dismissProgressDialog();
            showResultAlert(adInfo.errorTitle, adInfo.errorMessage);
        }
    }

    /**
     * 로딩 프로그레스를 생성 후 표시한다.
     */
    private void showProgressDialog() {
        // The context is cast to Activity to check isFinishing. If it is not an Activity, or the
        // popup fails to show, the exception is swallowed and the join goes on without a progress
        // popup. Any earlier popup is dismissed before the new one is made.
        try {
            if (!((Activity) context).isFinishing()) {
                dismissProgressDialog();
                progressDialog = new PopupDialogs.PopupParams(context, PopupDialogs.getThemeStyle(context));
                // Not cancelable, so the back key cannot close the progress popup while the
                // request is pending.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onNetResponseListener(int reqId, ApiResponse res) {
        // Only request id 1, the join request, is handled. Any other id is ignored.
        switch (reqId) {

            case 1:
                handleJoinResponse(res);
                break;
        }
    }

    private void handleJoinResponse(ApiResponse res) {
        // Closing the progress popup first means it goes away on every result path below.
        dismissProgressDialog();                                    // 응답을 받았으므로 프로그레스 창 닫기

        // A null response enters this branch and is then caught by the empty check below. Only a
        // non-null, timed-out response falls through to the generic error at the end.
        if (res == null || !res.isTimeout()) {

            // A null response or an empty body shows the empty-response alert and returns before
            // any parsing.
            if (res == null || res.getBody().length() <= 0) {
                showResultAlert(adInfo.emptyResponseTitle, adInfo.emptyResponseMessage);
                return;
            }

            String alertTitle = adInfo.joinResultTitle;
            String alertMessage;

            try {

                AdLog.log(context, logTag, "callbackJoinPopupAd result = " + res.getBody(), 3);

                // Result, ResultMsg and ResultCode are required. If any is missing or has the
                // wrong type, getBoolean, getString or getInt throws JSONException, and the
                // generic error alert is shown.
                JSONObject resultObj = new JSONObject(res.getBody());
                boolean result = resultObj.getBoolean("Result");
                String resultMsg = resultObj.getString("ResultMsg");
                int resultCode = resultObj.getInt("ResultCode");
                String redirectURL;

                // RedirectURL is optional. If it is absent or JSON null, the code uses an empty
                // string rather than reading it, which would turn JSON null into the text "null".
                if (resultObj.has("RedirectURL") && !resultObj.isNull("RedirectURL")) {

                    redirectURL = resultObj.getString("RedirectURL");

                } else {
                    redirectURL = "";
                }

                if (result) {

                    AdLog.log(context, logTag, "callbackJoinPopupAd success, redirectURL = " + redirectURL, 3);

                    // 광고 참여에 성공한 경우 RedirectURL 을 바로 연다.
                    dismissProgressDialog();
                    // The popup dialog itself stays open after the view intent is sent. If
                    // starting the activity throws, for example because no app handles the URI,
                    // the open-URL failure message is shown instead.
                    try {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                        openUrlIntent.setData(Uri.parse(redirectURL));
                        context.startActivity(openUrlIntent);
                    } catch (Exception e) {
                        alertTitle = adInfo.joinResultTitle;
                        alertMessage = adInfo.openUrlFailedMessage;
                        showResultAlert(alertTitle, alertMessage);
                    }

                } else {

                    // 광고 참여에 실패한 경우, ResultCode 에 따라서 alert 표시한다.
                    if (resultCode == 999 || resultCode == 1000) {
                        // Result codes 999 and 1000 show the fixed join-failed message. Any other
                        // failure code shows the server's ResultMsg unchanged.
                        alertTitle = adInfo.joinResultTitle;
                        alertMessage = adInfo.joinFailedMessage;
                        showResultAlert(alertTitle, alertMessage);
                    } else {
                        showResultAlert(adInfo.joinResultTitle, resultMsg);
                    }
                }

            } catch (JSONException e) {
                showResultAlert(adInfo.errorTitle, adInfo.errorMessage);
            }

        } else {
            // Reached only for a non-null response that timed out.
            showResultAlert(adInfo.errorTitle, adInfo.errorMessage);
        }
    }

    private void showResultAlert(String title, String message) {
        // Only a popup that is showing is dismissed here. In every case the field is then
        // overwritten by the new popup.
        if (resultDialog != null) {
            if (resultDialog.isShowing()) {
                resultDialog.dismiss();
                resultDialog = null;
            }
        }

        // The popup's single positive button is labeled with the close text.
        String btnTxt = adInfo.closeText;

        try {
            // The button's listener dismisses the popup and clears the field. Since the popup can
            // be neither cancelled nor closed by touching outside, that button is the only way to
            // close it. A failure while building or showing it is swallowed, so no alert appears.
            resultDialog =
                    new PopupDialogs.MessagePopup(context, PopupDialogs.getThemeStyle(context), title, message, DialogInterface.BUTTON_POSITIVE, btnTxt,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (resultDialog != null) {
                                        if (resultDialog.isShowing()) {
                                            resultDialog.dismiss();
                                            resultDialog = null;
                                        }
                                    }
                                }
                            }, isLandscape, false);

            resultDialog.setCancelable(false);
            resultDialog.setCanceledOnTouchOutside(false);
            resultDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the base onStop runs, every view under the window's decor view is passed to
        // ViewUtil.releaseViews.
        ViewUtil.releaseViews(this.getWindow().getDecorView());
    }
}
