/*
 * Root of the wall's style tree: the wall's own view ids and colours, plus nested header, cell,
 * detail and tab settings. All of them are Serializable, so the tree serializes as one object.
 */
package com.tnkfactory.ad.reward;

import java.io.Serializable;

/** The offer wall's layout: its resource, the ids of its views, its colours and column counts, and its parts' layouts. */
public class TnkAdWallLayout implements Serializable {
    public int layout, listLayout;
    public int idList, idEmptySign, idTitle, idTitleBackground, idClose, idListStyle, idSearch, idFilter, idHelpdesk;
    public int tcTitle, bgTitleColor, bgSearchColor;
    /** Backgrounds of the list style button, which shows the style it switches to. */
    public int bgListStyleIcon, bgListStyleFeed;
    /**
     * One divider height per list style, matching the icon and feed cells.
     */
    public int listDividerHeightIcon, listDividerHeightFeed;
    /**
     * Defaults: one column on a portrait phone and two in landscape; two and three on a tablet.
     */
    public int numColumnsPortrait = 1, numColumnsLandscape = 2, numColumnsPortraitTablet = 2, numColumnsLandscapeTablet = 3;
    public boolean isHelpDeskPopupStyle;
    public TnkAdHeaderLayout header = new TnkAdHeaderLayout();
    public TnkAdItemLayout itemIcon = new TnkAdItemLayout();
    public TnkAdItemLayout itemFeed = new TnkAdItemLayout();
    public TnkAdDetailLayout detail = new TnkAdDetailLayout();
    public Tab tab = new Tab();

    /** The tabbed wall: its layout, the tab bar and list container ids, and the tabs' look. */
    public static class Tab implements Serializable {
        public int layout, idTab, idList;
        public int tabButtonWidth = 80, tabButtonHeight = 36;
        public float tabTextSize = 40;
        public int tcTabSelect, tcTabNotSelect, bgTabSelect, bgTabNotSelect, bgTabSelectColor, bgTabNotSelectColor;
    }
}
