/*
 * Plain public holder for the header's layout resources, the view ids of its category and sort
 * controls, and its colours, all zero until set.
 */
package com.tnkfactory.ad.reward;

import java.io.Serializable;

/** The list header: the point total, and for shopping lists the category and sort buttons. */
public class TnkAdHeaderLayout implements Serializable {
    public int layout, cpsLayout;
    public int idAll, idFood, idMerchandise, idLife, idHealth, idBeauty, idSort, idSortIcon, idPointAmount, idPointUnit;
    public int tcPointTextColor, tcFilterCheck, tcFilterUncheck, bgSearchBtn;
}
