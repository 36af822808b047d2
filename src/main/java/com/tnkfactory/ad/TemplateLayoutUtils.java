/*
 * Fills a TnkLayout with fixed layout resources, view ids and colours, so that the offer wall can
 * inflate its screens and find each part by id. getBlueTabStyle_01 sets the wall's frame, its
 * header, two item layouts (icon and feed) that share one set of item ids, the detail page and the
 * tab bar. Every call builds a new TnkLayout. makeSelector stands apart: it gives a
 * StateListDrawable for toggles.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tnkfactory.ad.reward.TnkAdWallLayout;

/** The SDK's built-in offer wall look, and the selector of its toggle buttons. */
public final class TemplateLayoutUtils {
    private TemplateLayoutUtils() {}

    /** A checked toggle in the colour, an unchecked one in light grey. */
    public static Drawable makeSelector(Context context, int color) {
        // A StateListDrawable picks the first state set that matches, so the checked state must be
        // added first; the empty set matches everything and would otherwise always win.
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(color));
        // Opaque light grey, the same value as the unselected tab background below.
        d.addState(new int[]{}, new ColorDrawable(0xFFEEEEEE));
        return d;
    }

    /** The blue wall with tabs: icon and feed list styles, a point header, and shopping category buttons. */
    public static TnkLayout getBlueTabStyle_01() {
        // A new layout on each call, so a caller can change the result without touching walls
        // built earlier.
        TnkLayout layout = new TnkLayout();
        TnkAdWallLayout w = layout.adwall;
        w.layout = R.layout.com_tnk_offerwall_layout;
        w.listLayout = R.layout.com_tnk_offerwall_layout_only_list;
        w.idList = R.id.com_tnk_offerwall_list;
        w.idEmptySign = R.id.com_tnk_offerwall_empty;
        w.idTitle = R.id.com_tnk_offerwall_title;
        w.idTitleBackground = R.id.com_tnk_offerwall_title_bg;
        w.idClose = R.id.com_tnk_offerwall_close;
        w.idListStyle = R.id.com_tnk_offerwall_style;
        w.idSearch = R.id.com_tnk_offerwall_search;
        w.idFilter = R.id.com_tnk_offerwall_filter;
        w.idHelpdesk = R.id.com_tnk_offerwall_help;
        // White title text on the blue 0xFF1E88E5 title bar; the same blue marks the search
        // button, the tag text and the selected tab.
        w.tcTitle = Color.WHITE;
        w.bgTitleColor = 0xFF1E88E5;
        w.bgListStyleIcon = R.drawable.com_tnk_list_style_icon;
        w.bgListStyleFeed = R.drawable.com_tnk_list_style_feed;

        // Header: a normal layout and a cps one, plus the ids of the category filters (all, food,
        // merchandise, life, health, beauty), the sort toggle and the point display.
        w.header.layout = R.layout.com_tnk_offerwall_header;
        w.header.cpsLayout = R.layout.com_tnk_offerwall_header_cps;
        w.header.idAll = R.id.com_tnk_offerwall_all;
        w.header.idFood = R.id.com_tnk_offerwall_food;
        w.header.idMerchandise = R.id.com_tnk_offerwall_merchandise;
        w.header.idLife = R.id.com_tnk_offerwall_life;
        w.header.idHealth = R.id.com_tnk_offerwall_health;
        w.header.idBeauty = R.id.com_tnk_offerwall_beauty;
        w.header.idSort = R.id.com_tnk_offerwall_sort;
        w.header.idSortIcon = R.id.com_tnk_offerwall_sort_icon;
        w.header.idPointAmount = R.id.com_tnk_offerwall_point_amount;
        w.header.idPointUnit = R.id.com_tnk_offerwall_point_unit;
        w.header.tcPointTextColor = 0xFF1565C0;
        w.header.tcFilterCheck = Color.WHITE;
        // Checked filters get white text and unchecked ones 0xFF616161, the same grey as
        // unselected tab text.
        w.header.tcFilterUncheck = 0xFF616161;
        w.header.bgSearchBtn = 0xFF1E88E5;

        w.itemIcon.layout = R.layout.com_tnk_offerwall_item;
        w.itemFeed.layout = R.layout.com_tnk_offerwall_item_feed;
        // Both item layouts get the same ids, so the same lookups serve icon rows and feed rows;
        // each of the two layout files must hold views with these ids for the lookups to find
        // them.
        for (com.tnkfactory.ad.reward.TnkAdItemLayout item : new com.tnkfactory.ad.reward.TnkAdItemLayout[]{w.itemIcon, w.itemFeed}) {
            item.idTitle = R.id.com_tnk_offerwall_item_title;
            item.idSubtitle = R.id.com_tnk_offerwall_item_subtitle;
            item.idIcon = R.id.com_tnk_offerwall_item_icon;
            item.idFeature = R.id.com_tnk_offerwall_item_feature;
            item.idTag = R.id.com_tnk_offerwall_item_tag;
            item.idCampn = R.id.com_tnk_offerwall_item_campn;
            item.idBanner = R.id.com_tnk_offerwall_item_banner;
            // bgItemOdd is set to a near-white grey.
            item.bgItemOdd = 0xFFF5F5F5;
            // Each textColors array holds two colours; the campn pair here matches the detail
            // page's campn pair.
            item.tag.textColors = new int[]{Color.WHITE, 0xFF1E88E5};
            item.campn.textColors = new int[]{0xFFE53935, 0xFF8E24AA};
        }

        // A short alias for the detail page; all of its ids start with com_tnk_detail.
        com.tnkfactory.ad.reward.TnkAdDetailLayout d = w.detail;
        d.layout = R.layout.com_tnk_offerwall_detail;
        // priceLayout takes a view id (R.id), not a layout resource as d.layout does.
        d.priceLayout = R.id.com_tnk_detail_price;
        d.idHeaderTitle = R.id.com_tnk_detail_header_title;
        d.idHeaderTitleBg = R.id.com_tnk_detail_header_bg;
        d.idCancel = R.id.com_tnk_detail_cancel;
        d.idConfirm = R.id.com_tnk_detail_confirm;
        d.idIcon = R.id.com_tnk_detail_icon;
        d.idCampnType = R.id.com_tnk_detail_campn;
        d.idTitle = R.id.com_tnk_detail_title;
        d.idSubtitle = R.id.com_tnk_detail_subtitle;
        d.idTag = R.id.com_tnk_detail_tag;
        d.idAction = R.id.com_tnk_detail_action;
        d.idPoint = R.id.com_tnk_detail_point;
        d.idUnit = R.id.com_tnk_detail_unit;
        d.idContent = R.id.com_tnk_detail_content;
        d.idOrgPrice = R.id.com_tnk_detail_org_price;
        d.idPrdPrice = R.id.com_tnk_detail_prd_price;
        d.idAppDesc = R.id.com_tnk_detail_app_desc;
        d.idDescButton = R.id.com_tnk_detail_desc_button;
        d.idAppDescSeparator = R.id.com_tnk_detail_separator;
        d.idJoinDesc = R.id.com_tnk_detail_join_desc;
        d.campn.textColors = new int[]{0xFFE53935, 0xFF8E24AA};

        // Tab bar: a selected tab has white text on blue, an unselected one dark grey text on the
        // light grey that makeSelector uses for the unchecked state.
        w.tab.layout = R.layout.com_tnk_offerwall_layout_tab;
        w.tab.idTab = R.id.com_tnk_offerwall_tab;
        w.tab.idList = R.id.com_tnk_offerwall_tab_list;
        w.tab.tcTabSelect = Color.WHITE;
        w.tab.tcTabNotSelect = 0xFF616161;
        w.tab.bgTabSelectColor = 0xFF1E88E5;
        w.tab.bgTabNotSelectColor = 0xFFEEEEEE;
        return layout;
    }
}
