/*
 * A holder for a sub tab's number and title. The number defaults to 0 and the title to "".
 */
package com.igaworks.adpopcorn;

/** A sub tab of the offerwall's "all" tab: the campaigns whose sub tab number it holds. */
public class SubTab {
    private int subTabNo;
    private String title = "";

    public void setSubTabNo(int subTabNo) {
        this.subTabNo = subTabNo;
    }

    /** 0 is the sub tab that shows every campaign of the tab. */
    public int getCategory() {
        // getCategory returns the sub tab number unchanged; a sub tab whose number was never set
        // reads as 0.
        return subTabNo;
    }

    public void setSubTabTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
