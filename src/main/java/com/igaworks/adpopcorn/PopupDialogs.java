/*
 * Builds the SDK's popup dialogs from two shared helpers. box sets a dimmed full-screen root as
 * the dialog's content and returns the centred white 300dp box, with the title and message already
 * added. Each popup class then appends its own views to that box. buttons appends a row with an
 * optional grey left button and an always-present blue right button, each made by button. Because
 * box calls setContentView, it must run inside the dialog's constructor before anything is added
 * to the box.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * The SDK's popups. Each fills the screen in the translucent theme of getThemeStyle and draws a
 * white box in the middle of a dimmed background: a progress spinner, a message with one or two
 * buttons, and the privacy agreement.
 */
public class PopupDialogs {
    /** The theme every SDK dialog is created with. */
    public static int getThemeStyle(Context context) {
        // Every SDK dialog uses the platform's translucent full-screen theme without a title bar,
        // so the dimmed root drawn by box covers the whole screen.
        return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    }

    /** The progress spinner shown while a request runs. */
    public static class PopupParams extends Dialog {
        public PopupParams(Context context, int theme) {
            super(context, theme);
            FrameLayout root = new FrameLayout(context);
            // A lighter dim than box uses, with only a spinner and no white box.
            root.setBackgroundColor(Color.parseColor("#33000000"));
            FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // The spinner is centred on the screen.
            root.addView(new ProgressBar(context), center);
            setContentView(root);
        }
    }

    /** A message with one button, or with a left and a right button. */
    public static class MessagePopup extends Dialog {
        public MessagePopup(Context context, int theme, String title, String message, int width, String buttonText,
                View.OnClickListener listener, boolean landscape, boolean multiWindow) {
            super(context, theme);
            LinearLayout box = box(this, title, message);
            // A null left text makes buttons add only the right button, which then spans the full
            // width.
            box.addView(buttons(context, null, null, buttonText, listener));
        }

        public MessagePopup(Context context, int theme, String title, String message, int width, String leftText,
                View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener, boolean landscape) {
            super(context, theme);
            LinearLayout box = box(this, title, message);
            box.addView(buttons(context, leftText, leftListener, rightText, rightListener));
        }
    }

    /**
     * The privacy agreement: the agreement text with a checkbox, and disagree and agree buttons.
     * The agree button is selected exactly while the box is checked, so its listener tells an
     * agreement from a tap on agree without one.
     */
    public static class AgreementPopup extends Dialog {
        public AgreementPopup(Context context, int theme, String title, String message, int width, String disagreeText,
                View.OnClickListener disagreeListener, String agreeText, View.OnClickListener agreeListener, boolean landscape) {
            super(context, theme);
            LinearLayout box = box(this, title, message);
            final CheckboxImageView checkbox = new CheckboxImageView(context);
            int size = DisplayUtil.dpToPx(context, 22);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = DisplayUtil.dpToPx(context, 20);
            // The row is indented like the message text and keeps bottom padding before the
            // buttons.
            row.setPadding(pad, 0, pad, pad);
            row.addView(checkbox, new LinearLayout.LayoutParams(size, size));
            TextView label = new TextView(context);
            TextStyler.setStyledText(label, StringResources2.getInstance().agreementMessage, 13, Color.parseColor("#495057"), null, 0, 0, null, false);
            label.setPadding(pad / 2, 0, 0, 0);
            row.addView(label);
            box.addView(row);
            // The checkbox row is added before the buttons so it sits between the message and
            // them.
            final LinearLayout buttons = buttons(context, disagreeText, disagreeListener, agreeText, agreeListener);
            box.addView(buttons);
            // A tap anywhere on the row toggles the checkbox, not only a tap on the box itself.
            row.setOnClickListener(v -> {
                checkbox.setSelected(!checkbox.isSelected());
                // The agree button is always the last child that buttons adds, so it mirrors the
                // checkbox's selected state. Both start unselected.
                buttons.getChildAt(buttons.getChildCount() - 1).setSelected(checkbox.isSelected());
            });
        }
    }

    /** A list to pick one of: the row picked so far is checked, and a tap on a row goes to the listener. */
    public static class PickerDialog extends Dialog {
        public PickerDialog(Context context, int theme, List<String> items, int selected, AdapterView.OnItemClickListener listener) {
            super(context, theme);
            ListView list = new ListView(context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
            // A negative index leaves no row checked.
            if (selected >= 0) {
                list.setItemChecked(selected, true);
            }
            list.setOnItemClickListener(listener);
            // With null title and message, box adds no text, and the list fills the white box
            // alone.
            box(this, null, null).addView(list);
        }
    }

    /** Sets the dialog's dimmed full-screen content and returns its white box, holding the title and message. */
    static LinearLayout box(Dialog dialog, String title, String message) {
        Context context = dialog.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.parseColor("#99000000"));
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DisplayUtil.dpToPx(context, 8));
        box.setBackground(background);
        // Clipping to the rounded outline keeps children such as the buttons from drawing over the
        // 8dp corners.
        box.setClipToOutline(true);
        // The box is a fixed 300dp wide and as tall as its content, centred on the dim background.
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 300), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(box, center);
        int pad = DisplayUtil.dpToPx(context, 20);
        // A null or empty title adds no view. Otherwise the title shows up to two lines,
        // ellipsized at the end.
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            TextStyler.setStyledText(titleView, title, 16, Color.parseColor("#191919"), null, 0, 2, TextUtils.TruncateAt.END, true);
            titleView.setPadding(pad, pad, pad, pad / 2);
            box.addView(titleView);
        }
        // A null or empty message adds no view, and its text is not limited in lines.
        if (message != null && message.length() > 0) {
            TextView messageView = new TextView(context);
            TextStyler.setStyledText(messageView, message, 14, Color.parseColor("#707070"), null, 0, 0, null, false);
            messageView.setPadding(pad, 0, pad, pad);
            box.addView(messageView);
        }
        dialog.setContentView(root);
        return box;
    }

    /** A row of buttons: the left one (grey) only when it has a text, then the right one (blue). */
    static LinearLayout buttons(Context context, String leftText, View.OnClickListener left, String rightText, View.OnClickListener right) {
        LinearLayout row = new LinearLayout(context);
        int height = DisplayUtil.dpToPx(context, 46);
        // Only null omits the left button, so an empty left text still adds an empty grey button.
        if (leftText != null) {
            row.addView(button(context, leftText, left, Color.parseColor("#F4F4F4"), Color.parseColor("#707070")), new LinearLayout.LayoutParams(0, height, 1));
        }
        // Both buttons have weight 1 with zero width, so two buttons split the row in equal halves
        // and a lone right button fills it.
        row.addView(button(context, rightText, right, Color.parseColor("#4268EC"), Color.WHITE), new LinearLayout.LayoutParams(0, height, 1));
        return row;
    }

    static TextView button(Context context, String text, View.OnClickListener listener, int background, int textColor) {
        TextView button = new TextView(context);
        // Button text is limited to one line and ellipsized at the end.
        TextStyler.setStyledText(button, text, 14, textColor, null, 0, 1, TextUtils.TruncateAt.END, true);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(background);
        button.setOnClickListener(listener);
        return button;
    }
}
