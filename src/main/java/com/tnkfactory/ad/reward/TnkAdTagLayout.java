/*
 * Per-tag styling read by index: the two-entry colour and background arrays are looked up by style
 * number.
 */
package com.tnkfactory.ad.reward;

import java.io.Serializable;

/**
 * A point tag or label: its text formats ({point}, {unit}), its text colours and backgrounds by
 * style (0 normal, 1 completed or highlighted), and the detail screen's colours.
 */
public class TnkAdTagLayout implements Serializable {
    public String tagNormalFormat = "{point} {unit}";
    /**
     * Contains an HTML character reference, so it shows as a symbol only where the text is
     * rendered as HTML.
     */
    public String tagCheckFormat = "&#10003; {point} {unit}";
    public String pointFormat = "{point}";
    public String pointUnitFormat = "{unit}";
    public int bgTagOverlayColor;
    public int[] textColors = {0, 0};
    public int[] backgrounds = {0, 0};
    public int tcHeaderTitle, bgHeaderTitle, tcDescButton, tcConfirm, bgConfirm;

    public int getTextColor(int style) {
        // style must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return textColors[style];
    }

    public int getBackgroundRes(int style) {
        return backgrounds[style];
    }
}
