/*
 * Builds and shows a bottom-anchored campaign detail dialog whose whole view tree is created in
 * code. The constructor only stores the context, campaign, strings and click listener. onCreate
 * sets window dimming and animation, then calls initDrawables to fill the shared drawable and
 * color fields, and only after that calls buildContentView, which reads those fields.
 * buildContentView fills the text views from the campaign with one of two text sets chosen by
 * campaign type, and posts runnables that resize views once their measured heights are known. The
 * positive button hands clicks to the caller's listener, while the cancel button just dismisses
 * the dialog.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.StyleConfig;

import java.text.DecimalFormat;

/**
 * Dialog whose content is a header, a scrollable body and a fixed footer stacked at the bottom of
 * the window, with a white fade overlaid above the footer while more content lies below.
 */
public class CampaignDialog extends Dialog {

    /**
     * Kept from the constructor because every dpToPx conversion and every view built in
     * initDrawables and buildContentView needs it.
     */
    private Context context;

    /**
     * Source of every campaign-specific text, the icon URL and the campaign type that selects
     * which text set buildContentView applies.
     */
    private Campaign campaignData;
    private StringResources2 stringResources;
    /**
     * Attached only to the positive footer button, so the dialog itself decides nothing about what
     * a confirm click does.
     */
    private View.OnClickListener clickListener;

    /**
     * Drawables and color lists shared between initDrawables, which creates them, and
     * buildContentView, which assigns them, so they are null until onCreate has run initDrawables.
     */
    private GradientDrawable dialogBackground;
    private GradientDrawable bottomFadeDrawable;
    private GradientDrawable overlayDrawable;

    private StateListDrawable positiveButtonBackground;
    private StateListDrawable negativeButtonBackground;
    private ColorStateList positiveTextColors;
    private ColorStateList negativeTextColors;

    /**
     * Read once from StyleConfig in initDrawables and used in both branches of buildContentView to
     * pick the common-point description over the plain one.
     */
    private boolean useOnestorePoint;

    /**
     * Assigned near the end of buildContentView but read by the runnable and scroll listener
     * registered earlier in that method, which is safe only because those callbacks run after the
     * method returns.
     */
    private LinearLayout scrollHintView;
    /**
     * Creates every shape and state drawable the layout uses, reading corner radius, stroke width
     * and button colors from StyleConfig. It has to run after the constructor has stored context,
     * since each dpToPx call uses it. Every gradient here is given the same color at both ends,
     * except the fade, so each one paints a solid fill.
     */
    private void initDrawables() {
        int[] colors;
        GradientDrawable.Orientation verticalOrientation = GradientDrawable.Orientation.TOP_BOTTOM;

        colors = new int[] { 0xFFFFFFFF, 0xFFFFFFFF };
        dialogBackground = new GradientDrawable(verticalOrientation, colors);
        dialogBackground.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for top-left, top-right, bottom-right and bottom-left
        // in that order, so only the two top corners are rounded by 15dp and the bottom edge stays
        // square where the scroll view joins it.
        dialogBackground.setCornerRadii(new float[] {
                DisplayUtil.dpToPx(context, 15),
                DisplayUtil.dpToPx(context, 15),
                DisplayUtil.dpToPx(context, 15),
                DisplayUtil.dpToPx(context, 15),
                0,0,0,0,
        });
        dialogBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Runs top to bottom from fully transparent, through about 70% white (0xB3 of 0xFF), to
        // opaque white, so content under the hint view fades out toward the footer.
        colors = new int[] { 0x00FFFFFF, 0xB3FFFFFF, 0xFFFFFFFF };
        bottomFadeDrawable = new GradientDrawable(verticalOrientation, colors);
        bottomFadeDrawable.setShape(GradientDrawable.RECTANGLE);
        bottomFadeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Half-transparent fill (0x80 alpha) with all four corners rounded; buildContentView
        // places it over the point block and lowers it further with setAlpha(0.1f).
        colors = new int[] { 0x80272558, 0x80272558 };
        overlayDrawable = new GradientDrawable(verticalOrientation, colors);
        overlayDrawable.setShape(GradientDrawable.RECTANGLE);
        overlayDrawable.setCornerRadius(DisplayUtil.dpToPx(context, 15));
        overlayDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // The positive button's normal and pressed backgrounds share this one configured color;
        // only the alpha differs between them.
        int mainColor = StyleConfig.getInstance().getInt("COMMON_DIALOG_POSITIVE_BTN_BG_COLOR");

        colors = new int[] { mainColor, mainColor};
        GradientDrawable buttonBackgroundNormal = new GradientDrawable(verticalOrientation, colors);
        buttonBackgroundNormal.setShape(GradientDrawable.RECTANGLE);
        buttonBackgroundNormal.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_CORNER_ROUND_DP")));
        buttonBackgroundNormal.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        colors = new int[] { mainColor, mainColor };
        GradientDrawable buttonBackgroundPressed = new GradientDrawable(verticalOrientation, colors);
        buttonBackgroundPressed.setShape(GradientDrawable.RECTANGLE);
        // 204 of 255 is 80% opacity, so the pressed state looks like the normal button slightly
        // faded.
        buttonBackgroundPressed.setAlpha(204);
        buttonBackgroundPressed.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_CORNER_ROUND_DP")));
        buttonBackgroundPressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        colors = new int[] { StyleConfig.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR"), StyleConfig.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR") };
        GradientDrawable buttonDisabledDrawableNormal = new GradientDrawable(verticalOrientation, colors);
        buttonDisabledDrawableNormal.setShape(GradientDrawable.RECTANGLE);
        buttonDisabledDrawableNormal.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_CORNER_ROUND_DP")));
        buttonDisabledDrawableNormal.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Color.parseColor throws IllegalArgumentException if the configured line color string is
        // malformed, which would abort initDrawables and with it onCreate.
        buttonDisabledDrawableNormal.setStroke(DisplayUtil.dpToPx(context,StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR")));

        colors = new int[] { StyleConfig.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR"), StyleConfig.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR") };
        GradientDrawable buttonDisabledDrawablePressed = new GradientDrawable(verticalOrientation, colors);
        buttonDisabledDrawablePressed.setShape(GradientDrawable.RECTANGLE);
        buttonDisabledDrawablePressed.setAlpha(204);
        buttonDisabledDrawablePressed.setCornerRadius(DisplayUtil.dpToPx(context, StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_CORNER_ROUND_DP")));
        buttonDisabledDrawablePressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        buttonDisabledDrawablePressed.setStroke(DisplayUtil.dpToPx(context,StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_STROKE_DP")), Color.parseColor(StyleConfig.getInstance().getString("COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR")));

        // StateListDrawable returns the first entry whose states match, so the pressed entry must
        // be added before WILD_CARD; in the opposite order the wildcard would match every state
        // and the pressed look would never appear.
        positiveButtonBackground = new StateListDrawable();
        positiveButtonBackground.addState(new int[]{android.R.attr.state_pressed},buttonBackgroundPressed);
        positiveButtonBackground.addState(StateSet.WILD_CARD,buttonBackgroundNormal);

        negativeButtonBackground = new StateListDrawable();
        negativeButtonBackground.addState(new int[]{android.R.attr.state_pressed},buttonDisabledDrawablePressed);
        negativeButtonBackground.addState(StateSet.WILD_CARD,buttonDisabledDrawableNormal);

        // As with the drawables, ColorStateList takes the first matching row and the empty set
        // matches any state, so the pressed row has to come first.
        int[][] states = new int[][] {
                new int[]{ android.R.attr.state_pressed},
                new int[]{},
        };
        int[] textColors = new int[]{
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff")
        };

        positiveTextColors = new ColorStateList(states, textColors);

        states = new int[][] {
                new int[]{ android.R.attr.state_pressed},
                new int[]{},
        };
        // Pressed text uses the same color at about half opacity (0x7f alpha) while the normal
        // state is fully opaque.
        textColors = new int[]{
                Color.parseColor("#7f4b469c"),
                Color.parseColor("#4b469c")
        };

        negativeTextColors = new ColorStateList(states, textColors);

        useOnestorePoint = StyleConfig.getInstance().getBoolean("USE_ONESTORE_COMMON_POINT");
    }

    /**
     * Only stores its arguments; no views or drawables are built until onCreate, so the dialog is
     * cheap to construct before it is shown.
     */
    public CampaignDialog(Context context, int theme, Campaign campaignData, StringResources2 stringResources2, View.OnClickListener clickListener) {
        super(context, theme);
        this.context = context;
        this.campaignData = campaignData;
        this.stringResources = stringResources2;
        this.clickListener = clickListener;
    }

    /**
     * Runs when the dialog window is attached and reads a stored boolean that defaults to false
     * when absent. Only when it is true does it add FLAG_SHOW_WHEN_LOCKED, letting the dialog
     * appear over the lock screen.
     */
    @Override
    public void onAttachedToWindow() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();

        boolean lockOverlay = preferenceStore.getBoolean(context,"adpopcorn_sdk_flag","use_flag_show_When_locked_sp", false);

        if (lockOverlay) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Sets window attributes before any content exists, and then builds drawables and content in
     * that order, because buildContentView assigns the drawable fields and would set null
     * backgrounds if initDrawables had not run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The configured opacity is a percentage, divided as a float so that, for example, 60
        // becomes a dimAmount of 0.6 rather than an integer division result of 0.
        float focusSize = StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY") / (float)100;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = focusSize;
        layoutParams.windowAnimations = R.style.IGAWDialogAnimationFromBottom;
        // The freshly created LayoutParams carries only these flags, dim amount and animation
        // style, and it is set as the window's attributes in one call.
        getWindow().setAttributes(layoutParams);

        // setStatusBarColor only takes effect while the window draws system bar backgrounds, so
        // this flag is added first; the light status bar flag then gives dark icons on the white
        // bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        initDrawables();
        setContentView(buildContentView());
    }

    /**
     * Each time the dialog stops, the whole decor view tree is passed to ViewUtil.release.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ViewUtil.release(getWindow().getDecorView());
    }

    /**
     * Builds the root FrameLayout: a bottom-aligned column holding a 15dp rounded cap, a
     * ScrollView with the header and body, and a fixed 55dp footer, with the fade hint laid over
     * it. Views are created with neutral settings first; text and styling are applied afterward in
     * one of two branches chosen by campaign type.
     */
    private View buildContentView() {
        String thumnailUrl = campaignData.getIconUrl();
        String title = campaignData.getTitle();
        String priceUnit = campaignData.getPriceUnit();
        String condition = campaignData.getCondition();

        FrameLayout mainLayout = new FrameLayout(context);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);

        LinearLayout mainLinearLayout = new LinearLayout(context);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        mainLayout.addView(mainLinearLayout);

        LinearLayout wrapRoundLayout = new LinearLayout(context);
        wrapRoundLayout.setOrientation(LinearLayout.VERTICAL);
        // A 480dp by 15dp strip carrying the top-rounded white background, forming the rounded top
        // edge of the panel above the square-edged scroll view.
        LinearLayout.LayoutParams wrapRoundLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), DisplayUtil.dpToPx(context, 15));
        wrapRoundLayout.setLayoutParams(wrapRoundLayoutParams);
        wrapRoundLayout.setBackgroundDrawable(dialogBackground);
        mainLinearLayout.addView(wrapRoundLayout);

        final ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
        // Starts at WRAP_CONTENT height; the posted runnable below may replace this with a fixed,
        // capped height once the real height is known.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLinearLayout.addView(scrollView);

        // cap the scroll area at 90% of the screen and show the fade hint when content is cut off
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when getHeight is real. For example, if
                // getScreenHeight returns 2000 and dpToPx(context, 95) returns 190, the cap is
                // 1800 minus 190, or 1610.
                int maxExternalHeight = (int) (DisplayUtil.getScreenHeight() * 0.9) - DisplayUtil.dpToPx(context, 95);
                // The comparison is >=, so content that is exactly as tall as the cap is also
                // fixed to that height and shows the hint. Below the cap the hint is made
                // INVISIBLE, which keeps its space but draws nothing.
                if(scrollView != null && scrollView.getHeight() >= maxExternalHeight) {
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), maxExternalHeight);
                    scrollView.setLayoutParams(linearLayoutParams);
                    scrollHintView.setVisibility(View.VISIBLE);
                } else {
                    scrollHintView.setVisibility(View.INVISIBLE);
                }
            }
        });

        try {
            // Listens on the view tree observer, so it fires for scroll changes anywhere in this
            // window's tree. The hint is hidden once the scroll view cannot scroll further down
            // (direction 1) and shown again whenever more content lies below.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    try {
                        if (!scrollView.canScrollVertically(1)) {
                            if(scrollHintView != null) {
                                scrollHintView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if(scrollHintView != null) {
                                scrollHintView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A ScrollView accepts a single direct child, so the header and body are both placed in
        // this wrapper rather than added to the scroll view separately.
        LinearLayout wrapAllLayout = new LinearLayout(context);
        wrapAllLayout.setOrientation(LinearLayout.VERTICAL);
        wrapAllLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wrapAllLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        scrollView.addView(wrapAllLayout);

        // headerLayout
        LinearLayout headerLayout = new LinearLayout(context);
        FrameLayout.LayoutParams headerLayoutParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayoutParams.bottomMargin = DisplayUtil.dpToPx(context, 19);
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.TOP);

        // thumnail
        AppIconView imageView = new AppIconView(context, DisplayUtil.dpToPx(context, 15));
        // The icon slot is 50dp square with 25dp on the left and 18dp on the right, leaving the
        // rest of the 480dp header row to textLayout.
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 50), DisplayUtil.dpToPx(context, 50));
        imageViewParams.leftMargin = DisplayUtil.dpToPx(context, 25);
        imageViewParams.rightMargin = DisplayUtil.dpToPx(context, 18);
        imageViewParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageViewParams);
        headerLayout.addView(imageView);

        // contentTextLayout

        LinearLayout textLayout = new LinearLayout(context);
        // A width of 0 with weight 1 makes textLayout take whatever header width remains after the
        // icon and its margins.
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.TOP);

        final TextView titleTextView = new TextView(context);
        titleTextView.setGravity(Gravity.TOP);
        LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextViewParams.topMargin = DisplayUtil.dpToPx(context, 4);
        titleTextViewParams.rightMargin = DisplayUtil.dpToPx(context, 25);
        titleTextViewParams.gravity = Gravity.TOP;
        titleTextView.setLayoutParams(titleTextViewParams);
        titleTextView.setIncludeFontPadding(false);
        // The title wraps to at most two lines.
        titleTextView.setMaxLines(2);
        textLayout.addView(titleTextView);

        // languageIconTextLayout

        LinearLayout languageIconTextLayout = new LinearLayout(context);
        // A fixed 19dp row: iconTextView wraps its own text with a 2dp gap, and icon2TextView
        // takes the remaining width through weight 1.
        languageIconTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 19)));
        languageIconTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        languageIconTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        textLayout.addView(languageIconTextLayout);

        TextView iconTextView = new TextView(context);
        LinearLayout.LayoutParams iconTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iconTextViewParams.rightMargin = DisplayUtil.dpToPx(context, 2);
        iconTextView.setLayoutParams(iconTextViewParams);
        iconTextView.setSingleLine();
        iconTextView.setIncludeFontPadding(false);
        iconTextView.setGravity(Gravity.CENTER);
        languageIconTextLayout.addView(iconTextView);

        TextView icon2TextView = new TextView(context);
        icon2TextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        icon2TextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        languageIconTextLayout.addView(icon2TextView);
        headerLayout.addView(textLayout);

        LinearLayout contentsLayout = new LinearLayout(context);
        contentsLayout.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), ViewGroup.LayoutParams.WRAP_CONTENT));
        contentsLayout.setOrientation(LinearLayout.VERTICAL);
        contentsLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        ImageView view = new ImageView(context);
        // The divider is 50dp narrower than the 480dp panel and centered, leaving 25dp on each
        // side, which matches the 25dp side margins of the text below it.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480) - DisplayUtil.dpToPx(context, 50), DisplayUtil.dpToPx(context, 1));
        viewParams.gravity = Gravity.CENTER;
        view.setLayoutParams(viewParams);
        view.setBackgroundColor(Color.parseColor("#dddddd"));
        contentsLayout.addView(view);

        // titleLayout

        TextView titleTextView3 = new TextView(context);
        LinearLayout.LayoutParams titleTextView3Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 21));
        titleTextView3Params.topMargin = DisplayUtil.dpToPx(context, 24);
        titleTextView3Params.leftMargin = DisplayUtil.dpToPx(context, 25);
        titleTextView3Params.rightMargin = DisplayUtil.dpToPx(context, 25);
        titleTextView3Params.bottomMargin = DisplayUtil.dpToPx(context, 8);
        titleTextView3.setLayoutParams(titleTextView3Params);
        titleTextView3.setGravity(Gravity.CENTER_VERTICAL);
        contentsLayout.addView(titleTextView3);

        TextView conditionTextView = new TextView(context);
        LinearLayout.LayoutParams conditionTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        conditionTextViewParams.leftMargin = DisplayUtil.dpToPx(context, 25);
        conditionTextViewParams.rightMargin = DisplayUtil.dpToPx(context, 25);
        conditionTextView.setLayoutParams(conditionTextViewParams);
        contentsLayout.addView(conditionTextView);

        // onestoreLayout

        final RelativeLayout onestoreLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams onestoreLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        onestoreLayoutParams.topMargin = DisplayUtil.dpToPx(context, 24);
        onestoreLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 20);
        onestoreLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 20);
        onestoreLayoutParams.bottomMargin = DisplayUtil.dpToPx(context, 20);
        onestoreLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        onestoreLayout.setLayoutParams(onestoreLayoutParams);
        contentsLayout.addView(onestoreLayout);

        // Posted because onestoreLayout has no height until it is laid out. The added view copies
        // that measured height and, being the last child of the RelativeLayout, draws over the
        // icon and texts as a faint tint. Any exception here is caught and ignored, so the tint is
        // simply missing.
        onestoreLayout.post(new Runnable()
        {
            @Override
            public void run() {

                try {
                    TextView view = new TextView(context);
                    RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, onestoreLayout.getHeight());
                    view.setBackgroundDrawable(overlayDrawable);
                    view.setAlpha(0.1f);
                    view.setLayoutParams(overlayParams);
                    onestoreLayout.addView(view);
                } catch (Exception e) {

                }
            }
        });

        ImageView onestoreIconImageView = new ImageView(context);
        RelativeLayout.LayoutParams onestoreIconImageViewParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 19), DisplayUtil.dpToPx(context, 19));
        onestoreIconImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        onestoreIconImageViewParams.topMargin = DisplayUtil.dpToPx(context, 21);
        onestoreIconImageViewParams.bottomMargin = DisplayUtil.dpToPx(context, 9);
        onestoreIconImageViewParams.leftMargin = DisplayUtil.dpToPx(context, 20);
        onestoreIconImageViewParams.rightMargin = DisplayUtil.dpToPx(context, 6);
        onestoreIconImageView.setLayoutParams(onestoreIconImageViewParams);
        // The ids 10, 11 and 12 let the RelativeLayout rules refer to siblings; each id is set
        // before getId is read for RIGHT_OF and BELOW, since reading it earlier would give
        // View.NO_ID and the rule would anchor to nothing.
        onestoreIconImageView.setId(10);
        onestoreIconImageView.setImageResource(R.drawable.onestore_ic_sc_appicon);
        onestoreLayout.addView(onestoreIconImageView);

        TextView onestorePointTextView = new TextView(context);
        RelativeLayout.LayoutParams onestorePointTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 21));
        onestorePointTextViewParams.addRule(RelativeLayout.RIGHT_OF, onestoreIconImageView.getId());
        onestorePointTextViewParams.bottomMargin = DisplayUtil.dpToPx(context, 7);
        onestorePointTextViewParams.topMargin = DisplayUtil.dpToPx(context, 21);
        onestorePointTextView.setLayoutParams(onestorePointTextViewParams);
        onestorePointTextView.setMaxLines(1);
        onestorePointTextView.setId(11);
        onestorePointTextView.setIncludeFontPadding(false);
        onestorePointTextView.setGravity(Gravity.TOP);
        onestoreLayout.addView(onestorePointTextView);

        TextView onestoreDescTextView = new TextView(context);
        RelativeLayout.LayoutParams onestoreDescTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        onestoreDescTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Placed below the icon rather than the point title, so its top edge follows the icon's
        // 9dp bottom margin.
        onestoreDescTextViewParams.addRule(RelativeLayout.BELOW, onestoreIconImageView.getId());
        onestoreDescTextViewParams.leftMargin = DisplayUtil.dpToPx(context, 20);
        onestoreDescTextViewParams.rightMargin = DisplayUtil.dpToPx(context, 20);
        onestoreDescTextView.setLayoutParams(onestoreDescTextViewParams);
        onestoreDescTextView.setId(12);
        onestoreDescTextView.setLineSpacing(DisplayUtil.dpToPx(context, 6), 1);
        // The 20dp bottom padding sits inside the view, so the overlay added later, which matches
        // the layout's measured height, also covers it.
        onestoreDescTextView.setPadding(0, 0, 0, DisplayUtil.dpToPx(context, 20));
        onestoreLayout.addView(onestoreDescTextView);

        LinearLayout noticeLayout = new LinearLayout(context);
        noticeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noticeLayout.setOrientation(LinearLayout.VERTICAL);
        noticeLayout.setPadding(DisplayUtil.dpToPx(context, 20), DisplayUtil.dpToPx(context, 0), DisplayUtil.dpToPx(context, 20), 0);
        noticeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        contentsLayout.addView(noticeLayout);

        TextView noticeTextView = new TextView(context);
        LinearLayout.LayoutParams noticeTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context,21));
        noticeTextViewParams.bottomMargin = DisplayUtil.dpToPx(context, 9);
        noticeTextView.setLayoutParams(noticeTextViewParams);
        noticeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        noticeTextView.setIncludeFontPadding(false);
        noticeTextView.setSingleLine();
        noticeLayout.addView(noticeTextView);

        TextView noticeDescTextView = new TextView(context);
        noticeDescTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noticeDescTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        noticeDescTextView.setIncludeFontPadding(false);
        // Extra line spacing of 3sp converted to pixels with the display metrics; with a scaled
        // density of 2 that adds 6 pixels between lines.
        noticeDescTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, context.getResources().getDisplayMetrics()), 1);
        noticeLayout.addView(noticeDescTextView);

        View view2 = new View(context);
        // Height 0 with weight 1 lets this filler take any vertical space left over inside
        // contentsLayout.
        view2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        view2.setBackgroundColor(Color.parseColor("#eceff1"));
        contentsLayout.addView(view2);

        // footerLayout

        LinearLayout footerLayout = new LinearLayout(context);
        footerLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), DisplayUtil.dpToPx(context,55)));
        footerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(1|48);

        // footerButtonLayout

        TextView footerButtonTextView = new TextView(context);
        footerButtonTextView.setGravity(Gravity.CENTER);
        // The cancel button is 100dp wide with a 10dp right margin, and the positive button is
        // 260dp, so the pair uses 370dp of the 480dp footer.
        LinearLayout.LayoutParams footerButtonTextViewParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 100), DisplayUtil.dpToPx(context, 40));
        footerButtonTextViewParams.rightMargin = DisplayUtil.dpToPx(context, 10);
        footerButtonTextView.setLayoutParams(footerButtonTextViewParams);
        footerButtonTextView.setBackgroundDrawable(negativeButtonBackground);

        // Cancel only dismisses the dialog; it never reaches clickListener.
        footerButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView positiveButtonTextView1 = new TextView(context);
        positiveButtonTextView1.setGravity(Gravity.CENTER);
        positiveButtonTextView1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 260), DisplayUtil.dpToPx(context, 40)));
        // Confirm clicks go straight to the caller's listener, and nothing here dismisses the
        // dialog on that path.
        positiveButtonTextView1.setOnClickListener(clickListener);
        positiveButtonTextView1.setBackgroundDrawable(positiveButtonBackground);

        footerButtonTextView.setTextColor(negativeTextColors);
        positiveButtonTextView1.setTextColor(positiveTextColors);

        footerLayout.addView(footerButtonTextView);
        footerLayout.addView(positiveButtonTextView1);

        // The header and body go inside the scrolling wrapper, while the footer is added to
        // mainLinearLayout after the scroll view, so it stays fixed below the scroll area and
        // never scrolls.
        wrapAllLayout.addView(headerLayout);
        wrapAllLayout.addView(contentsLayout);
        mainLinearLayout.addView(footerLayout);

        // Added to the FrameLayout after mainLinearLayout, so it draws on top. Its 55dp bottom
        // margin equals the footer height, which puts the 42dp fade directly above the footer
        // buttons.
        scrollHintView = new LinearLayout(context);
        FrameLayout.LayoutParams scrollHintViewParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 480), DisplayUtil.dpToPx(context, 42));
        scrollHintViewParams.gravity = Gravity.CENTER|Gravity.BOTTOM;
        scrollHintViewParams.bottomMargin = DisplayUtil.dpToPx(context, 55);
        scrollHintView.setLayoutParams(scrollHintViewParams);
        scrollHintView.setOrientation(LinearLayout.VERTICAL);
        scrollHintView.setBackgroundDrawable(bottomFadeDrawable);
        mainLayout.addView(scrollHintView);

        // campaign types 43 and 48 show the alternate title and a formatted reward amount
        if (campaignData.getCampaignType() == 43 || campaignData.getCampaignType() == 48) {
            // This branch shows the alternate title instead of getTitle.
            TextStyler.applyStyle(titleTextView, campaignData.getAlternateTitle(), 17, Color.parseColor("#000000"), null, Typeface.NORMAL, 2, TextUtils.TruncateAt.END, false);

            // Replaces the title's params with a fresh copy of the values set when it was built;
            // setLayoutParams requests a new layout pass after the styled text is in place.
            titleTextView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    titleTextViewParams.topMargin = DisplayUtil.dpToPx(context, 4);
                    titleTextViewParams.rightMargin = DisplayUtil.dpToPx(context, 25);
                    titleTextViewParams.gravity = Gravity.TOP;
                    titleTextView.setLayoutParams(titleTextViewParams);
                }
            });

            // getRewardAmount is formatted with grouping in the default locale, so 1500000 becomes
            // "1,500,000" where the comma is the separator. If formatting throws, the raw
            // getReward value is used as the text instead.
            String point = "";
            try {
                DecimalFormat myFormatter = new DecimalFormat("###,###");
                point = myFormatter.format(campaignData.getRewardAmount());
            } catch (Exception e) {
                point = "" + campaignData.getReward();
            }

            TextStyler.applyStyle(titleTextView3, stringResources.pointConditionTitle, 15, Color.parseColor("#000000"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            // The condition text is the campaign's condition subject followed by the configured
            // suffix, sized and colored from StyleConfig.
            TextStyler.applyStyle(conditionTextView, campaignData.getConditionSubject() + stringResources.conditionSuffix,
                    StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_DESC_TEXT_SIZE_DP"),
                    Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_DESC_TEXT_COLOR")), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(footerButtonTextView, stringResources.cancel, 15, Color.parseColor("#3e3877"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            // The same formatted amount fills both the button and the header's second label; with
            // point "1,500" and reward unit "P", the format argument is "1,500P".
            TextStyler.applyStyle(positiveButtonTextView1, String.format(stringResources.pointRewardFormat, point + campaignData.getRewardUnit()), 15, Color.parseColor("#ffffff"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(icon2TextView, String.format(stringResources.pointRewardFormat, point + campaignData.getRewardUnit()), 12, Color.parseColor("#3e3877"), null, Typeface.NORMAL, 1, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(onestorePointTextView, stringResources.onestorePointTitle, 15, Color.parseColor("#4b469c"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);

            if(useOnestorePoint) {
                TextStyler.applyStyle(onestoreDescTextView, stringResources.onestoreCommonPointDesc, 13, Color.parseColor("#4b469c"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            } else {
                TextStyler.applyStyle(onestoreDescTextView, stringResources.onestorePointDesc, 13, Color.parseColor("#4b469c"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            }

            TextStyler.applyStyle(noticeTextView, stringResources.noticeTitle, 15, Color.parseColor("#000000"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);

            // A null or empty campaign notice falls back to defaultNotice, so the notice body is
            // never left blank by the campaign data alone.
            String temp = stringResources.defaultNotice;

            if(campaignData.getNotice() != null && campaignData.getNotice().length() > 0) {
                temp = campaignData.getNotice();
            }

            TextStyler.applyStyle(noticeDescTextView, temp, 12, Color.parseColor("#8c8c8c"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);

        } else {
            // Default branch for every other campaign type: it uses the plain title, a price and
            // price unit in the header row, and the raw reward for the button.
            TextStyler.applyStyle(titleTextView, title, 17, Color.parseColor("#000000"), null, Typeface.NORMAL, 2, TextUtils.TruncateAt.END, false);

            titleTextView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    titleTextViewParams.topMargin = DisplayUtil.dpToPx(context, 4);
                    titleTextViewParams.rightMargin = DisplayUtil.dpToPx(context, 25);
                    titleTextViewParams.gravity = Gravity.TOP;
                    titleTextView.setLayoutParams(titleTextViewParams);
                }
            });

            // An empty price string is replaced by defaultPrice before it is shown in the header's
            // price label.
            String price = campaignData.getPrice().isEmpty() ? stringResources.defaultPrice : campaignData.getPrice();

            TextStyler.applyStyle(iconTextView, price, 13, Color.parseColor("#8c8c8c"), null, Typeface.NORMAL, 1, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(footerButtonTextView, stringResources.cancel, 15, Color.parseColor("#3e3877"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            // The reward is used unformatted here, unlike the grouped amount in the other branch;
            // reward and unit are joined before being passed to rewardButtonFormat.
            TextStyler.applyStyle(positiveButtonTextView1, String.format(stringResources.rewardButtonFormat, campaignData.getReward() + campaignData.getRewardUnit()), 15, Color.parseColor("#ffffff"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(titleTextView3, stringResources.conditionTitle, 15, Color.parseColor("#000000"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(conditionTextView, condition,
                    StyleConfig.getInstance().getInt("CAMPAIGN_DIALOG_DESC_TEXT_SIZE_DP"),
                    Color.parseColor(StyleConfig.getInstance().getString("CAMPAIGN_DIALOG_DESC_TEXT_COLOR")),
                    null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(icon2TextView, priceUnit, 12, Color.parseColor("#3e3877"), null, Typeface.NORMAL, 1, TextUtils.TruncateAt.END, false);
            TextStyler.applyStyle(onestorePointTextView, stringResources.onestorePointTitle, 15, Color.parseColor("#4b469c"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);

            if(useOnestorePoint) {
                TextStyler.applyStyle(onestoreDescTextView, stringResources.onestoreCommonPointDesc, 13, Color.parseColor("#4b469c"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            } else {
                TextStyler.applyStyle(onestoreDescTextView, stringResources.onestorePointDesc, 13, Color.parseColor("#4b469c"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
            }

            TextStyler.applyStyle(noticeTextView, stringResources.noticeTitle, 15, Color.parseColor("#000000"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);

            // Same notice fallback as the first branch: defaultNotice is used unless the campaign
            // supplies a non-empty notice.
            String temp = stringResources.defaultNotice;

            if(campaignData.getNotice() != null && campaignData.getNotice().length() > 0) {
                temp = campaignData.getNotice();
            }

            TextStyler.applyStyle(noticeDescTextView, temp, 12, Color.parseColor("#8c8c8c"), null, Typeface.NORMAL, 0, TextUtils.TruncateAt.END, false);
        }

        // The loader is initialized with the context before the load request, and the thumbnail is
        // then requested into the AppIconView at a 56dp square size.
        ImageLoader.init(context);
        ImageLoader.loadImage(context, thumnailUrl, imageView, DisplayUtil.dpToPx(context, 56), DisplayUtil.dpToPx(context, 56), null);

        // Returns the FrameLayout root, which onCreate passes to setContentView. The posted
        // runnables run only after that view is attached and laid out.
        return mainLayout;
    }
}
