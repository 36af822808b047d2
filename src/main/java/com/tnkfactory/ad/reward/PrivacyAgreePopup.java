/*
 * Builds a modal privacy-consent dialog in code and shows it as a full-screen application window
 * over an Activity. Each constructor stores optional screen metrics and calls buildLayout, which
 * sizes the card from the screen, stacks a title, a scrollable message and a row of two buttons,
 * and wires each button to record the choice through TrackingUtils. A caller then calls show() to
 * attach the view to the WindowManager; the default button handlers detach it again and then
 * notify any AgreePrivacyPopupListener. The setters can change the listener or replace a button's
 * handler after construction.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tnkfactory.ad.AgreePrivacyPopupListener;
import com.tnkfactory.ad.TnkStyle;
import com.tnkfactory.ad.common.AdViewFactory;

public class PrivacyAgreePopup extends RelativeLayout {

    /**
     * Zero in any of these three means the value is unknown, and buildLayout then measures it from
     * the Activity.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int orientation = 0;

    private Button cancelButton = null;
    private Button confirmButton = null;
    private AgreePrivacyPopupListener privacyListener = null;

    public PrivacyAgreePopup(Activity activity) {
        super(activity);

        buildLayout(activity);
    }

    public PrivacyAgreePopup(final Activity activity, int screenWidth, int screenHeight, int orientation) {
        super(activity);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.orientation = orientation;

        buildLayout(activity);
    }

    /**
     * If the Activity is invalid this returns before creating anything, so no children exist and
     * both buttons stay null.
     */
    private void buildLayout(final Activity activity) {
        if (AdHelper.isActivityInvalid(activity)) {
            return;
        }

        if (screenWidth == 0 || screenHeight == 0) {
            int[] size = Utils.getScreenSize(activity);
            screenWidth = size[0];
            screenHeight = size[1];
        }

        if (orientation == 0) {
            orientation = activity.getResources().getConfiguration().orientation;
        }
        // After this block, portrait gives width the longer side and landscape gives it the
        // shorter side; for example, 1080x1920 in portrait gives width 1920 and height 1080, and
        // in landscape gives width 1080 and height 1920.
        int width, height;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenWidth <= screenHeight) {
                width = screenHeight;
                height = screenWidth;
            } else {
                width = screenWidth;
                height = screenHeight;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenWidth <= screenHeight) {
                width = screenWidth;
                height = screenHeight;
            } else {
                width = screenHeight;
                height = screenWidth;
            }
        } else {
            // For any other orientation value, the two sides are swapped without comparing them.
            width = screenHeight;
            height = screenWidth;
        }

        // The click handlers capture this instance to detach the popup, so they need the view to
        // have been added with show() first.
        WindowManager windowManager = (WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE);

        // By default the card is half of width and the message is capped at 65% of it; tablets
        // keep these sizes and only get larger fonts.
        int FIT_POPUP_WIDTH = (int) (width * 0.50f);
        int FIT_POPUP_HEIGHT = (int) (width * .65f) ;
        float titleFontSize = 17;
        float msgFontSize = 15;
        float btnFontSize = 16;
        if(Utils.isTablet(activity)) {
            titleFontSize = 25;
            msgFontSize = 23;
            btnFontSize = 24;
        } else {
            // On phones in landscape, this makes the card half of the longer side; for example,
            // 1080x1920 gives a card width of 960 in both orientations, with a message cap of 594
            // in landscape and 1248 in portrait.
            if(height > width) {
                FIT_POPUP_WIDTH = (int) (height * 0.50f);
                FIT_POPUP_HEIGHT = (int) (width * .55f) ;
                titleFontSize = 16f;
                msgFontSize = 14.5f;
                btnFontSize = 15.5f;
            }
        }


        /***
         * 개인 정보 관련 팝업
         * 버튼 2개짜리
         */
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        // RelativeLayout is translucent, so the format set in show() must carry alpha for this dim
        // to render.
        this.setBackgroundColor(0x80000000);// 투명한 검정색
        // Setting a click listener, even null, makes the overlay clickable, so taps on the dimmed
        // area are consumed there and do nothing.
        this.setOnClickListener(null);


        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(FIT_POPUP_WIDTH, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams2.leftMargin = 30;layoutParams2.rightMargin = 30;
        RelativeLayout subView = new RelativeLayout(activity);
        subView.setLayoutParams(layoutParams2);
        subView.setBackgroundColor(Color.WHITE);
        // The padding is 5.5% of the card width; with a 960 card this gives 52 px of padding, 46
        // px between sections, a 9 px button gap and a 139 px button row.
        int offsetMargin = (int) (FIT_POPUP_WIDTH * 0.055f);
        subView.setPadding(offsetMargin, offsetMargin, offsetMargin, offsetMargin);
        this.addView(subView);

        /***
         * 타이틀 텍스트뷰 구성
         */
        int textId = 200;
        // The views are chained by id: the title is 200, the message 201 sits BELOW it, and the
        // button row 202 sits BELOW the message, so the ids must stay in step.
        int marginObj = (int) (offsetMargin * .90f);
        RelativeLayout.LayoutParams layoutParamsTxt = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsTxt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsTxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsTxt.bottomMargin  = marginObj;
        TextView label = AdViewFactory.createTextView(activity, layoutParamsTxt, textId);
        label.setLines(1);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        label.setTextColor(Color.BLACK);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
        label.setText(AdConfig.getInstance().privacyTitle);

        subView.addView(label);

        /**
         * 텍스트영역 Label
         *
         */
        textId++;
        layoutParamsTxt = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsTxt.addRule(RelativeLayout.BELOW, textId-1);
        layoutParamsTxt.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView label2 = AdViewFactory.createTextView(activity, layoutParamsTxt, textId);
        // The height cap plus ScrollingMovementMethod let long consent text scroll inside the card
        // instead of pushing the buttons off screen.
        label2.setMaxHeight(FIT_POPUP_HEIGHT);
        label2.setVerticalScrollBarEnabled(true);
        label2.setMovementMethod(new ScrollingMovementMethod());
        label2.setGravity(Gravity.TOP | Gravity.LEFT);
        label2.setTextColor(0xff7d7d7d);
        label2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgFontSize);
        // The {device_id} placeholder is removed, and extra text is appended on a new line unless
        // Utils.isNull flags it.
        String contents = AdConfig.getInstance().privacyContent.replace("{device_id}", "");
        if(!Utils.isNull(TnkStyle.privacyExtraText)) { contents = contents + "\n" + TnkStyle.privacyExtraText; }

        label2.setText(contents);

        subView.addView(label2);

        // 버튼 Layout
        int layoutId = 202;
        int margin = (int) (offsetMargin * .19f);     // 버튼 사이 간격
        int llH = (int) (FIT_POPUP_WIDTH * .145f);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, llH);
        layoutParams1.addRule(RelativeLayout.BELOW, textId);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams1.topMargin  = marginObj;
        LinearLayout buttonLayout = AdViewFactory.createLinearLayout(activity, layoutParams1, layoutId);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // With a weight sum of 1 and weight 0.5 each, the two buttons split the row evenly, minus
        // the margin each one keeps toward the middle.
        buttonLayout.setWeightSum(1);
        subView.addView(buttonLayout);


        // 버튼 1
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        buttonParams.weight = 0.5f;  buttonParams.rightMargin = margin;
        int btnId = 203;
        cancelButton = AdViewFactory.createButton(activity, buttonParams, btnId);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        int grayStroke = 0xff808080;
        int grayColor = 0xffe5e5e5;
        int grayPressed = 0xffacacac;
        cancelButton.setTextColor(Utils.getColorList(grayStroke, Color.WHITE));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnFontSize);
        cancelButton.setText(AdConfig.getInstance().privacyCancelText);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()));
        gd.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics()), Color.WHITE);
        gd.setColor(Utils.getColorList(grayColor, grayPressed));
        // Removing the state list animator drops the default raised and press animation, so only
        // the drawable's pressed color shows feedback.
        cancelButton.setStateListAnimator(null);
        cancelButton.setBackground(gd);
        // The cancel choice is recorded before the popup is detached and its children cleared; the
        // listener is told last.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackingUtils.setPrivacyAgreed(activity, false);

                windowManager.removeView(PrivacyAgreePopup.this);
                removeAllViews();

                if(privacyListener != null) { privacyListener.onCancle(); }
            }
        });


        // 버튼 2
        buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        buttonParams.weight = 0.5f;
        buttonParams.leftMargin = margin;
        btnId = 204;
        confirmButton = AdViewFactory.createButton(activity, buttonParams, btnId);
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // A transparent value means no custom text color was set; otherwise the pressed color
        // comes from shifting one channel of it.
        if (TnkStyle.privacyAgreeBtnTextColor != Color.TRANSPARENT) {
            int privacyAgreeBtnTextColor = TnkStyle.privacyAgreeBtnTextColor;
            int a = Color.alpha(privacyAgreeBtnTextColor);
            int r = Color.red(privacyAgreeBtnTextColor);
            int g = Color.green(privacyAgreeBtnTextColor);
            int b = Color.blue(privacyAgreeBtnTextColor);

            // The first channel above 30 is lowered by 30; if all three are at most 30, each is
            // raised by 70. For example, 0xff101010 becomes 0xff565656 when pressed.
            if (r > 30) { r -= 30; } else if (g > 30) { g -= 30; }  else if (b > 30) { b -= 30; }  else { r += 70; g += 70; b += 70; }
            int pressedTextColor = Color.argb(a,r,g,b);
            confirmButton.setTextColor(Utils.getColorList(privacyAgreeBtnTextColor, pressedTextColor));

        } else {
            confirmButton.setTextColor(Utils.getColorList(Color.WHITE, grayStroke));
        }

        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnFontSize);
        confirmButton.setText(AdConfig.getInstance().privacyConfirmText);

        gd = new GradientDrawable();
        gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()));
        gd.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics()), Color.WHITE);


        int privacyAgreeBtnColor = TnkStyle.privacyAgreeBtnColor;
        // Zero (fully transparent) falls back to the default blue background.
        if (privacyAgreeBtnColor == 0) {
            privacyAgreeBtnColor = 0xff00aae9;
        }


        int a = Color.alpha(privacyAgreeBtnColor);
        int r = Color.red(privacyAgreeBtnColor);
        int g = Color.green(privacyAgreeBtnColor);
        int b = Color.blue(privacyAgreeBtnColor);

        // The same rule as for the text color, but dark colors are raised by 40. For example, the
        // default 0xff00aae9 has red 0, so green drops from 170 to 140, giving 0xff008ce9.
        if (r > 30) { r -= 30; } else if (g > 30) { g -= 30; }  else if (b > 30) { b -= 30; }  else { r += 40; g += 40; b += 40; }
        int pressedButtonColor = Color.argb(a,r,g,b);
        gd.setColor(Utils.getColorList(privacyAgreeBtnColor, pressedButtonColor));
        confirmButton.setStateListAnimator(null);
        confirmButton.setBackground(gd);
        // Like cancel, except that agreement is stored as true and onConfirm is called.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackingUtils.setPrivacyAgreed(activity, true);

                windowManager.removeView(PrivacyAgreePopup.this);
                removeAllViews();

                if(privacyListener != null) { privacyListener.onConfirm(); }
            }
        });

        buttonLayout.addView(cancelButton);
        buttonLayout.addView(confirmButton);
    }

    /**
     * This adds the already built view as a full-screen TYPE_APPLICATION window through the
     * Activity's WindowManager; calling it twice would add the same view twice.
     */
    public void show(Activity activity) {
        if (AdHelper.isActivityInvalid(activity)) {
            return;
        }

        WindowManager windowManager = (WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;
        // Because the window is MATCH_PARENT, FLAG_NOT_TOUCH_MODAL leaves no outside area, and the
        // overlay takes every touch.
        params.flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowManager.addView(this, params);
    }

    /**
     * The listener is read only when a default button handler runs, so it can be set before or
     * after show().
     */
    public void setAgreePrivacyPopupListener(AgreePrivacyPopupListener listener) {
        privacyListener = listener;
    }

    /**
     * This replaces the built-in handler completely, so the refusal is no longer recorded, the
     * popup is not removed and the listener is not called unless the new handler does that itself.
     * It does nothing if the layout was never built.
     */
    public void setCancelOnClickListener(OnClickListener l) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(l);
        }
    }

    /**
     * Like setCancelOnClickListener, this discards the built-in agreement recording, removal and
     * onConfirm callback.
     */
    public void setConfirmOnClickListener(OnClickListener l) {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(l);
        }
    }
}
