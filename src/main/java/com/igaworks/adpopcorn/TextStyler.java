/*
 * Static helpers of two kinds: those that style TextViews and format colours, and a fixed table
 * that maps participation type codes to offerwall tab types. The badge label and the two badge
 * colours are all derived from that same table through badgeKind, so changing one case in
 * matchesTabType moves a type's tab and its badge together.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** Text styling for the offerwall's views, and the rules that sort campaigns into tabs and badges. */
public class TextStyler {
    /**
     * Sets text, size (dp), colour, typeface with style (bold adds Typeface.BOLD), the line limit (0
     * for none) and where a cut text is ellipsized.
     */
    public static void setStyledText(TextView view, String text, int sizeDp, int color, Typeface typeface, int style, int maxLines,
            TextUtils.TruncateAt ellipsize, boolean bold) {
        // A null text is shown as empty rather than passed to the view.
        view.setText(text == null ? "" : text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(color);
        // The bold flag is ORed onto the given style, so style 2 with bold gives 3, which is bold
        // plus italic.
        view.setTypeface(typeface, bold ? style | Typeface.BOLD : style);
        // With maxLines 0 neither the line limit nor the ellipsize mode is touched, so a reused
        // view keeps whatever it had before.
        if (maxLines > 0) {
            view.setMaxLines(maxLines);
            view.setEllipsize(ellipsize);
        }
    }

    /** The colour as "RRGGBBAA" hex (no '#', so that it can stand in a URL), alpha given in percent. */
    public static String toHexColor(int color, int alphaPercent) {
        // The alpha byte of the int is masked off and replaced by the clamped percent scaled to 0
        // to 255. For example, 0x4268EC at 50 gives 127.5, which rounds to 128, so the result is
        // "4268EC80"; 150 clamps to 100 and gives "FF", and -5 gives "00".
        return String.format("%06X%02X", color & 0xFFFFFF, Math.round(Math.max(0, Math.min(100, alphaPercent)) * 255 / 100f));
    }

    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** Whether any part of the view is on screen. */
    public static boolean isShownOnScreen(View view) {
        // getGlobalVisibleRect is false when the view is fully clipped or off screen, so a view
        // that is shown but scrolled out of sight counts as not on screen.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * Whether a campaign of the participation type belongs on the tab of the tab type. Tab 1 holds
     * app installs and launches, 2 the web and action missions, 3 the videos, 9 news, 10 webtoons,
     * 11 and 0 the CPM feed; tab 8 ("all") is decided by the layout.
     */
    public static boolean matchesTabType(int tabType, int participationType) {
        // Tab type 8 accepts every participation type, and any tab type not listed accepts none.
        switch (tabType) {
            case 8:
                return true;
            case 1:
                return participationType == 6 || participationType == 7 || participationType == 10 || participationType == 23;
            case 2:
                return participationType == 1 || participationType == 2 || participationType == 51;
            case 3:
                return participationType == 16 || participationType == 26 || participationType == 27;
            case 9:
                return participationType == 46;
            case 10:
                return participationType == 53;
            case 11:
                return participationType == 43 || participationType == 48;
            case 0:
                // Tab 0 takes types 43 and 48, as tab 11 does, and also 46 and 53, so these four
                // codes match two tabs each.
                return participationType == 43 || participationType == 46 || participationType == 48 || participationType == 53;
            default:
                return false;
        }
    }

    /** The badge of a participation type: install, action, video, news, webtoon or CPM. */
    private static int badgeKind(int participationType) {
        // The tabs are tried in this fixed order and the first match wins. Since tab 0 is never
        // tried, 46 gets the news badge (9), 53 the webtoon badge (10) and 43 or 48 badge 11. A
        // code that matches none of them gets 0.
        for (int tab : new int[] {1, 2, 3, 9, 10, 11}) {
            if (matchesTabType(tab, participationType)) {
                return tab;
            }
        }
        return 0;
    }

    public static String getBadgeLabel(StringResources2 strings, int participationType) {
        // Badge 11 shows shoppingBadgeText, and an unmatched type shows an empty label.
        switch (badgeKind(participationType)) {
            case 1: return strings.installBadgeText;
            case 2: return strings.missionBadgeText;
            case 3: return strings.videoBadgeText;
            case 9: return strings.newsBadgeText;
            case 10: return strings.webtoonBadgeText;
            case 11: return strings.shoppingBadgeText;
            default: return "";
        }
    }

    public static int getBadgeBackgroundColor(int participationType) {
        // Only badges 1, 3, 9 and 10 have their own colours; action (2), badge 11 and unmatched
        // types share the default. The text colour below follows the same split.
        switch (badgeKind(participationType)) {
            case 1: return Color.parseColor("#E8EEFF");
            case 3: return Color.parseColor("#FFF1E0");
            case 9: case 10: return Color.parseColor("#E6F7EC");
            default: return Color.parseColor("#F1F2F4");
        }
    }

    public static int getBadgeTextColor(int participationType) {
        switch (badgeKind(participationType)) {
            case 1: return Color.parseColor("#4268EC");
            case 3: return Color.parseColor("#C26A00");
            case 9: case 10: return Color.parseColor("#1E7A3C");
            default: return Color.parseColor("#495057");
        }
    }
}
