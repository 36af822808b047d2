/*
 * Plain public value holder; the wall keeps one instance per list style (itemIcon, itemFeed), each
 * with its own two tag styles.
 */
package com.tnkfactory.ad.reward;

import java.io.Serializable;

/** One list cell: its layout, the ids of its views, row colours and its point tag and campaign label styles. */
public class TnkAdItemLayout implements Serializable {
    public int layout;
    public int idTitle, idSubtitle, idIcon, idFeature, idTag, idPoint, idPointUnit, idCampn, idBanner;
    public int bgItemEven, bgItemOdd;
    public TnkAdTagLayout tag = new TnkAdTagLayout();
    public TnkAdTagLayout campn = new TnkAdTagLayout();
}
