/*
 * Static loaders turn the server's ad-list answers into AdItemList or PpiAdItemList through the
 * same steps: one item per row of the ValueObject, then refresh, then the optional "hdr_msg"
 * header. The AdItemList loaders return null when the call throws, while getAdList always returns
 * a list, possibly empty. The instance fields hold the wall's filter: every include flag starts
 * true and date sorting starts off.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.TnkLayout;
import com.tnkfactory.framework.vo.ValueObject;

/**
 * Ad lists from the server, and the wall's filter over them: the sort order, the ad types and
 * the shopping categories that the filter popup and the category buttons set.
 */
abstract class AdItemListBase {
    boolean sortByDate = false;
    boolean includeType1 = true;
    boolean includeType4 = true;
    boolean includeCode005 = true;
    boolean includeCode006 = true;
    boolean includeCode001 = true;
    boolean includeCode007 = true;
    boolean includeCode003 = true;

    /** Every ad of a type (0: all). */
    static AdItemList getList(Context context, int adType) {
        try {
            return toList(context, ApiProvider.getInstance(context).getApi().requestAdList(context, adType, TnkLayout.IMAGE_NONE));
        } catch (Throwable t) {
            Logger.e("getList " + t);
            return null;
        }
    }

    /** One page of the offer wall's ads of a type. */
    static AdItemList getList(Context context, int pageSize, int pageNumber, int adType, int imageType) {
        try {
            // The offset sent is pageNumber * pageSize, so pages count from 0: page 2 of size 20
            // starts at ad 40.
            return toList(context, ApiProvider.getInstance(context).getApi().getOfferList(context, adType, imageType, pageNumber * pageSize, pageSize));
        } catch (Throwable t) {
            Logger.e("getList " + t);
            return null;
        }
    }

    /** One page of shopping ads in a category, those that match the search text if it is given. */
    static AdItemList getList(Context context, int pageSize, int pageNumber, String category, int adType, int searchField, String searchText) {
        try {
            // Unlike the wall's page call, this one sends the page number itself, not an offset.
            return toList(context, ApiProvider.getInstance(context).getApi().requestOfferPage(context, pageNumber, pageSize, category, adType, searchField, searchText));
        } catch (Throwable t) {
            Logger.e("getList " + t);
            return null;
        }
    }

    /** Every ad of a type (0: all) as pay-per-install items, filtered; empty when the server can't be had. */
    static PpiAdItemList getAdList(Context context, int adType, int imageType) {
        PpiAdItemList list = new PpiAdItemList();
        try {
            ValueObject vo = ApiProvider.getInstance(context).getApi().requestAdList(context, adType, imageType);
            // With vo != null in the loop condition, a null answer gives an empty list, and
            // refresh still runs on it.
            for (int i = 0; vo != null && i < vo.size(); i++) list.add(new PpiAdItem(vo.getRowAsVo(i)));
            list.refresh(context);
            if (vo != null && vo.getString("hdr_msg") != null) list.setHeaderMessage(vo.getString("hdr_msg"));
        } catch (Throwable t) {
            Logger.e("getAdList " + t);
        }
        return list;
    }

    private static AdItemList toList(Context context, ValueObject vo) {
        AdItemList list = new AdItemList();
        // A null answer gives an empty list that is neither refreshed nor given a header.
        if (vo == null) return list;
        for (int i = 0; i < vo.size(); i++) list.add(new AdItem(vo.getRowAsVo(i)));
        list.refresh(context);
        if (vo.getString("hdr_msg") != null) list.setHeaderMessage(vo.getString("hdr_msg"));
        return list;
    }
}
