/*
 * Plain static fields shared by every wall in the process; each stays 0 until a view measures and
 * writes it.
 */
package com.tnkfactory.ad.reward;

/** Sizes measured on the wall's views, shared by the list and its spacer row. */
final class LayoutMetrics {
    private LayoutMetrics() {}

    static int width, height;
    static int listWidth, listHeight;
    static int headerHeight, bannerHeight, bannerCount;
    static int rowHeight, rowSpacing, dividerHeight, footerCount;
}
