/*
 * A serializable tab description in which titles and types are parallel arrays read by the same
 * index.
 */
package com.igaworks.adpopcorn.style;

import java.io.Serializable;

/**
 * The offerwall's tabs, handed to the offerwall screen: each tab's title and type (which
 * campaigns it lists, see TextStyler.matchesTabType; 8 is "all"), and the tab selected first.
 */
public class APOfferwallTabInfo implements Serializable {
    private final String[] titles;
    private final int[] types;
    private final int startTabIndex;

    public APOfferwallTabInfo(String[] titles, int[] types, int startTabIndex) {
        this.titles = titles;
        this.types = types;
        // An out-of-range start falls back to the first tab: with 3 titles, 2 stays 2, while 3 or
        // -1 becomes 0. titles must be non-null because its length is read here.
        this.startTabIndex = startTabIndex >= 0 && startTabIndex < titles.length ? startTabIndex : 0;
    }

    public int getTabCount() {
        return titles.length;
    }

    public String getTabTitle(int index) {
        return titles[index];
    }

    /**
     * The index must also be below types.length, and nothing checks that types and titles have the
     * same length.
     */
    public int getTabType(int index) {
        return types[index];
    }

    public int getStartTabIndex() {
        return startTabIndex;
    }
}
