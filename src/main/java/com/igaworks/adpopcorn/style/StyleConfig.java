/*
 * Keeps every offerwall look setting in one map owned by a lazily created singleton. The
 * constructor fills the map once: colours as unparsed hex text, sizes as APSize, numbers as
 * Integer, flags as Boolean and labels as String. The typed getters turn a key back into the
 * wanted type. For an unknown key each getter returns a neutral value (0, an empty string, false
 * or a 0 by 0 size) instead of failing.
 */
package com.igaworks.adpopcorn.style;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * The offerwall's look, by key: colours ("#RRGGBB", read as an int or as that text), sizes in dp,
 * flags and texts. A *_RESOURCE_ID of -100 means no resource: the bundled image is used.
 */
public class StyleConfig {
    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static StyleConfig instance;
    /**
     * The stored value's runtime type, not the key name, decides each getter's result; for
     * example, getBoolean on the Integer under TOP_BAR_HEIGHT gives false.
     */
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Runs once, inside the synchronized getInstance, so the map is complete before any getter can
     * read it; a key put twice keeps its last value.
     */
    private StyleConfig() {
        // These are colour defaults: getInt("OFFERWALL_THEME_COLOR") parses "#4268EC" into
        // 0xFF4268EC, because Color.parseColor adds full alpha to six-digit codes, while getString
        // returns the text unchanged.
        color("CAMPAIGN_LIST_BG_COLOR", "#FFFFFF");
        color("CAMPAIGN_LIST_DIVIDER_COLOR", "#F1F2F4");
        color("CAMPAIGN_LIST_TITLE_TEXT_COLOR", "#212529");
        color("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR", "#4268EC");
        color("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR", "#FFFFFF");
        color("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR", "#4268EC");
        color("REWARD_VIEW_LINE_COLOR", "#4268EC");
        color("COMING_SOON_BADGE_COLOR", "#FFFFFF");
        color("COMING_SOON_BADGE_LINE_COLOR", "#9CA6AF");
        color("COMING_SOON_LAYOUT_BG_COLOR", "#F8F9FA");
        color("COMMON_DIALOG_POSITIVE_BTN_BG_COLOR", "#4268EC");
        color("COMMON_LIST_DIALOG_RADIO_DOT_COLOR", "#4268EC");
        color("FEED_OFFERWALL_BTN_COLOR", "#4268EC");
        color("OFFERWALL_BG_COLOR", "#FFFFFF");
        color("OFFERWALL_THEME_COLOR", "#4268EC");
        color("OFFERWALL_NAVIGATION_TOP_BAR_FAQ_BTN_TEXT_COLOR", "#212529");
        color("TOP_BAR_BG_COLOR", "#FFFFFF");
        color("TOP_BAR_TEXT_COLOR", "#212529");
        color("POPUP_AD_TITLE_TEXT_COLOR", "#212529");
        color("POPUP_AD_DESC_TEXT_COLOR", "#707070");
        color("POPUP_AD_REWARD_BTN_BG_COLOR", "#4268EC");
        color("POPUP_AD_REWARD_BTN_TEXT_COLOR", "#FFFFFF");
        color("PORTRAIT_POPUP_AD_REWARD_CONDITION_ICON_COLOR", "#FF9900");
        color("PORTRAIT_POPUP_AD_REWARD_CONDITION_TEXT_COLOR", "#707070");
        color("LANDSCAPE_POPUP_AD_REWARD_CONDITION_ICON_COLOR", "#FF9900");
        color("LANDSCAPE_POPUP_AD_REWARD_CONDITION_TEXT_COLOR", "#707070");
        // Sizes are APSize objects in dp and are read with getSize; getInt on them returns 0
        // because an APSize is neither a String nor an Integer.
        values.put("CAMPAIGN_LIST_APP_ICON_SIZE", new APSize(56, 56));
        values.put("CAMPAIGN_LIST_BADGE_SIZE", new APSize(40, 18));
        values.put("CAMPAIGN_LIST_COMING_SOON_BADGE_SIZE", new APSize(56, 18));
        values.put("CAMPAIGN_LIST_REWARD_VIEW_SIZE", new APSize(72, 30));
        values.put("OFFERWALL_TITLE_LOGO_RESOURCE_SIZE", new APSize(100, 24));
        values.put("TOP_BAR_BACK_BTN_RESOURCE_SIZE", new APSize(24, 24));
        values.put("TOP_BAR_CLOSE_BTN_RESOURCE_SIZE", new APSize(24, 24));
        // These are plain Integer values read with getInt; getString gives their decimal text, for
        // example "10" for CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP.
        values.put("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP", 10);
        values.put("CAMPAIGN_LIST_CORNER_ROUND_DP", 8);
        values.put("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP", 15);
        values.put("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP", 1);
        values.put("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP", 14);
        values.put("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP", 15);
        values.put("OFFERWALL_LIST_ITEM_HEIGHT", 88);
        values.put("OFFERWALL_LIST_ITEM_DIVIDER_HEIGHT", 1);
        values.put("OFFERWALL_CUSTOM_MEDIA_MODE", 0);
        values.put("OFFERWALL_TOP_PADDING", 0);
        values.put("SPECIAL_OFFER_BOTTOM_MARGIN_DP", 8);
        values.put("DIALOG_BG_OPACITY", 60);
        values.put("POPUP_AD_TITLE_TEXT_SIZE_DP", 16);
        values.put("POPUP_AD_DESC_TEXT_SIZE_DP", 13);
        values.put("OFFERWALL_NAVIGATION_TOP_BAR_FAQ_BTN_TEXT_SIZE_DP", 13);
        values.put("TOP_BAR_HEIGHT", 46);
        values.put("TOP_BAR_TEXT_SIZE_DP", 17);
        values.put("TOP_BAR_BACK_BTN_L_PADDING", 12);
        values.put("TOP_BAR_BACK_BTN_R_PADDING", 8);
        values.put("OFFERWALL_TITLE_LOGO_RESOURCE_ID", -100);
        values.put("TOP_BAR_BACK_BTN_RESOURCE_ID", -100);
        values.put("TOP_BAR_CLOSE_BTN_RESOURCE_ID", -100);
        values.put("PRIVACY_POLICE_DIALOG_NORMAL_CHECKBOX_RESOURCE_ID", -100);
        values.put("PRIVACY_POLICE_DIALOG_SELECT_CHECKBOX_RESOURCE_ID", -100);
        // Flags are Boolean, and getBoolean is true only for a stored true, so unknown keys and
        // non-Boolean values all read as false.
        values.put("DISABLE_CAMPAIGN_BADGE", false);
        values.put("OFFERWALL_NAVIGATION_TOP_BAR_MODE", true);
        values.put("OFFERWALL_NAVIGATION_TOP_BAR_FAQ_BTN_ENABLE", false);
        values.put("PASS_PARTICIPATE_EVENT", false);
        values.put("TOP_BAR_TEXT_BOLD", true);
        // Texts are Strings, like the colours, so they are read with getString; getInt would pass
        // one to Color.parseColor, which throws IllegalArgumentException for text that is not a
        // colour, such as "FAQ".
        values.put("OFFERWALL_TITLE_TEXT", "");
        values.put("OFFERWALL_NAVIGATION_TOP_BAR_FAQ_BTN_TEXT", "FAQ");
        values.put("BOTTOM_BAR_LINK_URL", "https://www.offerwall.example");
        // the dialog offerwall (OfferWallHost), its list rows and its customer-support dialog
        color("OFFERWALL_TAB_SELECT_TEXT_COLOR", "#212529");
        color("OFFERWALL_TAB_UNSELECT_TEXT_COLOR", "#808C99");
        color("COMING_SOON_BADGE_TEXT_COLOR", "#495057");
        color("COMING_SOON_BADGE_DESC_TEXT_COLOR", "#808C99");
        color("REWARD_HISTORY_BTN_LINE_COLOR", "#4268EC");
        color("REWARD_HISTORY_BTN_TEXT_COLOR", "#4268EC");
        color("CS_DIALOG_FAQ_LAYOUT_BG_COLOR", "#F1F3F5");
        color("CS_DIALOG_FAQ_LAYOUT_STROKE_COLOR", "#DEE2E6");
        color("CS_DIALOG_CAMPAIGN_LAYOUT_BG_COLOR", "#FFFFFF");
        color("CS_DIALOG_CAMPAIGN_LAYOUT_STROKE_COLOR", "#CED4DA");
        color("CS_DIALOG_NAME_PHONE_LAYOUT_BG_COLOR", "#FFFFFF");
        color("CS_DIALOG_NAME_PHONE_LAYOUT_STROKE_COLOR", "#CED4DA");
        color("CS_DIALOG_EMAIL_LAYOUT_BG_COLOR", "#FFFFFF");
        color("CS_DIALOG_EMAIL_LAYOUT_STROKE_COLOR", "#CED4DA");
        color("CS_DIALOG_MESSAGE_LAYOUT_BG_COLOR", "#FFFFFF");
        color("CS_DIALOG_MESSAGE_LAYOUT_STROKE_COLOR", "#CED4DA");
        color("CS_DIALOG_SEND_BTN_BG_COLOR", "#4268EC");
        color("CS_DIALOG_SEND_BTN_TEXT_COLOR", "#FFFFFF");
        // Sizes for the reward history and send buttons; for example,
        // getSize("CS_DIALOG_SEND_BTN_SIZE").getWidth() returns 200.
        values.put("REWARD_HISTORY_BTN_SIZE", new APSize(72, 28));
        values.put("CS_DIALOG_SEND_BTN_SIZE", new APSize(200, 46));
        values.put("OFFERWALL_TAB_BAR_HEIGHT", 36);
        values.put("BOTTOM_BAR_HEIGHT", 40);
        values.put("CAMPAIGN_LIST_FOOTER_MARGIN_DP", 40);
        values.put("OFFERWALL_LR_PADDING", 0);
        values.put("SPECIAL_OFFER_TOP_ROUND_DP", 8);
        values.put("COMING_SOON_BADGE_DESC_TEXT_SIZE_DP", 12);
        values.put("COMMON_DIALOG_BTN_CORNER_ROUND_DP", 4);
        values.put("REWARD_HISTORY_BTN_TEXT_SIZE_DP", 12);
        // Looked up by this exact spelling, doubled underscore included; a lookup with a single
        // underscore misses, and getInt then returns 0.
        values.put("REWARD_HISTORY_BTN__CORNER_ROUND_DP", 14);
        values.put("CS_DIALOG_ALL_LAYOUT_CORNER_ROUND_DP", 8);
        values.put("CS_DIALOG_LR_PADDING", 20);
        values.put("CS_DIALOG_TOP_PADDING", 20);
        values.put("CS_DIALOG_FAQ_LAYOUT_STROKE_DP", 1);
        values.put("CS_DIALOG_CAMPAIGN_LAYOUT_STROKE_DP", 1);
        values.put("CS_DIALOG_NAME_PHONE_LAYOUT_STROKE_DP", 1);
        values.put("CS_DIALOG_EMAIL_LAYOUT_STROKE_DP", 1);
        values.put("CS_DIALOG_MESSAGE_LAYOUT_STROKE_DP", 1);
        values.put("CS_DIALOG_SEND_BTN_CORNER_ROUND_DP", 4);
        values.put("CS_DIALOG_SEND_BTN_TEXT_SIZE_DP", 15);
    }

    /**
     * Stores the hex text as it is; parsing waits until getInt, so a malformed code fails only
     * when that key is read as an int.
     */
    private void color(String key, String hex) {
        values.put(key, hex);
    }

    /**
     * The method is synchronized, so two threads making the first call at the same time cannot
     * build two instances; every later call also takes the lock.
     */
    public static synchronized StyleConfig getInstance() {
        if (instance == null) {
            instance = new StyleConfig();
        }
        return instance;
    }

    /** A number, or a colour as its ARGB int; 0 for an unknown key. */
    public int getInt(String key) {
        // A String is parsed as a colour on every call, with no caching; an Integer is unboxed; a
        // Boolean or an APSize also gives 0.
        Object value = values.get(key);
        if (value instanceof String) {
            return Color.parseColor((String) value);
        }
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** A text, or a colour as its "#RRGGBB" text (for Color.parseColor). */
    public String getString(String key) {
        Object value = values.get(key);
        // String.valueOf turns any stored value into text: an Integer such as TOP_BAR_HEIGHT gives
        // "46", and a Boolean gives "true" or "false"; a missing key gives an empty String, not
        // null.
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        // Boolean.TRUE.equals accepts only a Boolean true, so null and non-Boolean values read as
        // false without a cast.
        return Boolean.TRUE.equals(values.get(key));
    }

    public APSize getSize(String key) {
        Object value = values.get(key);
        // A missing key or a non-APSize value gets a new APSize(0, 0) on every call, so callers
        // never receive null.
        return value instanceof APSize ? (APSize) value : new APSize(0, 0);
    }
}
