/*
 * Ad list that implements List by delegating to an inner ArrayList and adds filtering on top.
 * refresh keeps items that have a nonzero app id, are not hidden, have a positive point amount and
 * a unit, pass the install and click rule, and pass targeting. filterItems swaps in a new backing
 * list, so iterators and subLists obtained before a refresh keep viewing the old one.
 * getEarnPoints sums point amounts over the list returned by AdItemListBase.getAdList.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class PpiAdItemList extends AdItemListBase implements List<PpiAdItem> {

    /**
     * Every List method here delegates to this list.
     */
    private List<PpiAdItem> items = new ArrayList<PpiAdItem>();

    /**
     * Only setHeaderMessage writes it, under "hdr_msg", and clear empties it.
     */
    private Map<String, Object> headerParams = new HashMap<String, Object>();

    public void add(int index, PpiAdItem object) {
        items.add(index, object);
    }

    public boolean addAll(int index, Collection<? extends PpiAdItem> collection) {
        return items.addAll(index, collection);
    }

    public PpiAdItem get(int i) {
        return items.get(i);
    }

    public ListIterator<PpiAdItem> listIterator() {
        return items.listIterator();
    }

    public PpiAdItem remove(int index) {
        return items.remove(index);
    }

    public PpiAdItem set(int index, PpiAdItem object) {
        return items.set(index, object);
    }

    public Object[] toArray() {
        return items.toArray();
    }

    public boolean addAll(Collection<? extends PpiAdItem> collection) {
        return items.addAll(collection);
    }

    public ListIterator<PpiAdItem> listIterator(int location) {
        return items.listIterator(location);
    }

    public <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }

    public boolean add(PpiAdItem object) {
        return items.add(object);
    }

    public boolean remove(Object object) {
        return items.remove(object);
    }

    private void filterItems(Context context) {
        // 숨김 처리, 설치 상태, 클릭 유효 여부, 타겟팅 조건에 따라 아이템을 걸러낸다.
        List<PpiAdItem> filteredItems = new ArrayList<PpiAdItem>();

        Set<Long> hiddenAppIds = TrackingUtils.getHiddenAppIds(context);

        for (PpiAdItem item : items) {
            long appId = item.getAppId();
            if (appId == 0)
                continue;
            if (hiddenAppIds.contains(appId))
                continue;

            boolean installed = item.isInstalled(context);
            boolean isNoInstall = "Y".equals(item.noInstall);
            // Items without a positive point amount or with a null unit are dropped. Both getters
            // read campaignItems.get(0), so an item with no campaigns throws here.
            if ((item.getPointAmount() > 0) && item.getPointUnit() != null) {
                boolean validClick = item.hasValidClick(context);
                // An item is dropped only when it is a no-install offer that is already installed
                // and has no valid click. For example, installed, noInstall "Y" and no valid click
                // drops it. The same item with a valid click is kept and marked completed.
                if (!installed || !isNoInstall || validClick) { // 설치안할 오퍼인데 이미 설치되어 있고 유효 클릭이 없으면 제외

                    // Set only on items that reach this point; skipped items keep their previous
                    // value.
                    item.completed = installed && validClick;

                    String installAppsNot = item.installAppsNot;
                    String installAppsOr1 = item.installAppsOr1;
                    String installAppsOr2 = item.installAppsOr2;
                    String installAppsAnd = item.installAppsAnd;
                    int installAppsOr1Count = item.installAppsOr1Count;
                    int installAppsOr2Count = item.installAppsOr2Count;

                    // The six install-app targeting fields go to Utils.checkTargeting, and only a
                    // true result keeps the item.
                    if (Utils.checkTargeting(context, installAppsNot, installAppsOr1, installAppsOr2,
                            installAppsAnd, installAppsOr1Count, installAppsOr2Count)) {
                        filteredItems.add(item);
                    }
                }
            }
        }
        // Surviving items keep their original order.
        items = filteredItems;
    }

    public static PpiAdItemList getAdItemList(Context context) {
        return AdItemListBase.getAdList(context, 0, 0);
    }

    /**
     * 설치 리워드 광고의 총 획득 포인트를 반환합니다.
     * @param context context
     * @return 총 포인트
     */
    public static int getEarnPoints(Context context) {
        int sum = 0;
        PpiAdItemList itemList = getAdItemList(context);
        for (PpiAdItem item : itemList) {
            // Each long amount is cast to int before it is added, so large totals can overflow the
            // int sum. An empty list returns 0.
            sum += (int) item.getPointAmount();
        }
        return sum;
    }

    public void clear() {
        // Also empties headerParams, unlike removeAll and retainAll, which touch only items.
        items.clear();
        headerParams.clear();
    }

    public boolean contains(Object object) {
        return items.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Iterator<PpiAdItem> iterator() {
        return items.iterator();
    }

    public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    /**
     * 설치 상태, 클릭 유효 여부, 타겟팅 조건 등에 따라 광고 리스트를 필터링하고 리프레시 합니다.
     * @param context context
     */
    public void refresh(Context context) {
        // Reapplies every check against the device's current state, removing items that no longer
        // qualify. Items already removed are not restored.
        filterItems(context);
    }

    public boolean removeAll(Collection<?> collection) {
        return items.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return items.retainAll(collection);
    }

    public void setHeaderMessage(String headerMessage) {
        headerParams.put("hdr_msg", headerMessage);
    }

    public int size() {
        return items.size();
    }

    public List<PpiAdItem> subList(int start, int end) {
        return items.subList(start, end);
    }

    public String toString() {
        return items.toString();
    }

}
