/*
 * Holds the ad items for a list screen and exposes them through the List interface by delegating
 * to an internal items list, while pinned banners and banners held back in landscape sit in
 * separate lists. Static factories purge old cached icons and then obtain a list from
 * AdItemListBase. refresh runs loadItems, which merges all three lists, filters out entries that
 * should not be shown, sorts the rest and redistributes them, so it can be called repeatedly.
 * getTotalPointAmount combines a server-side total with the points of a freshly fetched default
 * list.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * 광고리스트.
 * 
 * 기본 광고 목록에 대한 요청을 나타내는 클래스.
 * 
 */
public class AdItemList extends AdItemListBase implements List<AdItem> {

	/**
	 * Return the total point amount of AdItems in this list.
	 * 
	 * @param context activity context
	 * @return total point amount of items loaded in this list.
	 */
    public static long getTotalPointAmount(Context context) {
		// Any exception from the request or from reading pnt_amt resets the server part to 0, so
		// only local points are counted.
		long sum = 0;
        try {
			// 검색리스트 사용자 적립 리스트의 pnt_amt를 전송 받아서 리스트의 포인트를 같이 합산해 주기로 한다.
            RewardManager manager = AdDatabase.getInstance(context).getRewardManager();
            sum = manager.getProductTotalPoint(manager.config.buildBaseRequest(context)).getInt("pnt_amt");
		} catch (Exception e) {
			e.printStackTrace();
			sum = 0;
		}
        
        // 기본 광고리스트를 새로 요청한다.
		AdItemList localItems = AdItemListBase.getList(context, 0);
		// 결과로 받은 리스트 최신 정보를 갱신한다.
        localItems.refresh(context);
		
        // Only items that survive refresh filtering are summed; pinned and held-back banners sit
        // in separate lists and are not iterated.
        for (AdItem item : localItems) {
			sum += item.getPointAmount();
		}
        
		return sum;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Static methods to create lists
	////////////////////////////////////////////////////////////////////////////////////////////////////

    public static AdItemList createList(Context context, int pageSize, int pageNumber, int unitType, int sortType) {
        // Old cached icon files are purged before each new list is created.
        IconCache.getInstance().purgeOldFiles(context);
        
        // 기본 광고리스트를 생성한다.
        AdItemList items = AdItemListBase.getList(context, pageSize, pageNumber, unitType, sortType);
        return items;
    }

	/**
	 * Linear search of the listed items only; pinned and held-back banners are not searched.
	 * Returns the first match or null.
	 */
	public AdItem findByAppId(long appId) {
		for (AdItem item : this) {
			if (item.getAppId() == appId) {
				return item;
			}
		}
		return null;
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////
	// Static methods to create lists with headers
	////////////////////////////////////////////////////////////////////////////////////////////////////

    public static AdItemList createListWithHeader(Context context, int unitType, String category, int sortType, int pageSize, int pageNumber) {
        IconCache.getInstance().purgeOldFiles(context);
        
        // 기본 광고 리스트를 생성한다.
    	AdItemList items = AdItemListBase.getList(context, pageSize, pageNumber, category, unitType, sortType, "");        
        return items;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
	// Static methods to create lists with headers and messages
	////////////////////////////////////////////////////////////////////////////////////////////////////

    public static AdItemList createListWithHeaderAndMessage(Context context, int pageSize, int pageNumber, String pointUnit, int category, int sortType, String header) {
        IconCache.getInstance().purgeOldFiles(context);
        
        // 기본 광고 리스트를 생성한다.
    	AdItemList items = AdItemListBase.getList(context, pageSize, pageNumber, pointUnit, category, sortType, header);        
        return items;
    }

	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private java.util.List<AdItem> items = new java.util.ArrayList<AdItem>();
	/**
	 * Banners whose rollYn is "Y", sorted separately by loadItems and reached through
	 * getPinnedItems rather than the List methods.
	 */
	private java.util.List<AdItem> pinnedItems = new java.util.ArrayList<AdItem>();
	/**
	 * Banners that the last refresh held back in landscape, so a later refresh in portrait lists them.
	 */
	private java.util.List<AdItem> heldBackItems = new java.util.ArrayList<AdItem>();
    
    /**
     * Header values keyed by string; setHeaderMessage stores under "hdr_msg" and clear empties the
     * map.
     */
    private Map<String, Object> pointHeaders = new HashMap<String, Object>();
    
    /**
     * Public display switches, all true by default; nothing in this class reads them.
     */
    public boolean showHeader = true; 		// default display settings
    public boolean showFooter = true;
    public boolean showMessage = true;
    public boolean showBadge = true;
    public boolean showIcon = true;
    public boolean showPoint = true;
    public boolean showTitle = true;
    public boolean showStar = true;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// List operations
	////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean addAll(int arg0, Collection<? extends AdItem> arg1) {
		return items.addAll(arg0, arg1);
	}
	@Override
	public AdItem remove(int arg0) {
		return items.remove(arg0);
	}
	@Override
	public ListIterator<AdItem> listIterator() {
		return items.listIterator();
	}
	@Override
	public Object[] toArray() {
		return items.toArray();
	}
	@Override
	public AdItem get(int arg0) {
		return items.get(arg0);
	}
	@Override
	public boolean addAll(Collection<? extends AdItem> arg0) {
		return items.addAll(arg0);
	}
	@Override
	public AdItem set(int arg0, AdItem arg1) {
		return items.set(arg0, arg1);
	}
	@Override
	public ListIterator<AdItem> listIterator(int arg0) {
		return items.listIterator(arg0);
	}
	@Override
	public boolean remove(Object arg0) {
		return items.remove(arg0);
	}
	@Override
	public <T> T[] toArray(T[] arg0) {
		return items.toArray(arg0);
	}
	public void setHeaderMessage(String m) {
        pointHeaders.put("hdr_msg", m);
    }
	/**
	 * Returns the live list, so changes by the caller persist until the next refresh clears and
	 * refills it.
	 */
	public List<AdItem> getPinnedItems() {
		return pinnedItems;
	}
    /**
     * Filters and sorts the current items in place. The result replaces items; pinned banners and
     * banners held back in landscape are kept apart and filtered again by a later refresh.
     */
    private void loadItems(Context context) {
    	// loadedItems snapshots all three lists before pinnedItems and heldBackItems are cleared,
    	// so no entry is lost while items are redistributed.
    	final ArrayList<AdItem> allItems = new java.util.ArrayList<AdItem>();
    	final ArrayList<AdItem> loadedItems = new java.util.ArrayList<AdItem>(items);
    	loadedItems.addAll(pinnedItems);
    	loadedItems.addAll(heldBackItems);

        // 리스트에 노출되지 않게 할 광고의 appId 목록을 취득한다.
        Set<Long> excludeAppIds = TrackingUtils.getHiddenAppIds(context);

        pinnedItems.clear();
        heldBackItems.clear();
        
        boolean landscape = false;
        try {
            // A value of 2 at index 2 sets landscape; any failure, such as a context that is not
            // an Activity failing the cast, counts as portrait.
            int size[] = Utils.getActivitySize((Activity)context);
            landscape = size[2] == 2;
        } catch (Exception e) {
            landscape = false;
        }
        
        // 리스팅 대상이 되는지 여부를 체크한다.
        for (AdItem item : loadedItems) {
            long appId = item.getAppId();
            // appId 0 drops empty entries, including the padding added by AdItemAdapter.
            if (appId == 0) {
                continue;
            }
            
            if (Utils.isNull(item.categoryId)) {
            	continue;
            }

            if (excludeAppIds.contains(appId)) {
                continue;
            }
        	
        	boolean installed = item.isInstalled(context);

            boolean isOpen = "Y".equals(item.noInstall);
            // Types 1 and 4 need a positive point amount and a unit. An installed item flagged
            // noInstall "Y" is dropped unless it has a valid click, and an installed item with a
            // valid click stays and is marked completed.
            if (item.adType == 1 || item.adType == 4) {
                if (item.getPointAmount() <= 0 || item.getPointUnit() == null) {
                    continue;
                }
                
                boolean clickFlag = item.hasValidClick(context); 
                if (installed && isOpen && !clickFlag) {
                	continue;
                }                

                if (installed == true && clickFlag == true) {
                    item.completed = true;      // 포인트 적립 받은경우 체크 표시
                } else {
                    item.completed = false;
                }
            } else if (isOpen && installed) {
                continue;
            }
            
            // Items failing the install-based targeting check are dropped.
            boolean result = Utils.checkTargeting(context, item.installAppsNot, item.installAppsOr1, item.installAppsOr2, item.installAppsAnd, item.installAppsOr1Count, item.installAppsOr2Count);
            if (result == false) {
                continue;
            }
            
            // Surviving banners go to pinnedItems when rollYn is "Y", otherwise to heldBackItems
            // in landscape; everything else is listed.
            if (item.hasBanner() && item.rollYn.equals("Y")) {
            	pinnedItems.add(item);
            } else if (item.hasBanner() && landscape) {
            	// 랜드스케이프에서는 보이지 않아야 함.
            	heldBackItems.add(item);
            } else {
            	allItems.add(item);
            }
        }
        
        sortItems(allItems);
        // heldBackItems stays unsorted; it is only filtered again on the next refresh.
        sortItems(pinnedItems);
        
        // Assigns a new list rather than changing the old one, so an earlier subList or iterator
        // still refers to the old contents.
        this.items = allItems;
    }
    
    
    /*
	 * 기본 정렬 후, adType 4 광고는 rank가 같으면 secondaryRank(내림차순)로 정렬한다.
	 */
	public void sortItems(List<AdItem> items) {
		// Collections.sort is stable; afterwards only adType 4 items of the same rank are reordered
		// among the positions they already hold, so all other items keep this natural order.
		Collections.sort(items);
        Comparator<AdItem> bySecondaryRank = new Comparator<AdItem>() {
			@Override
			public int compare(AdItem lhs, AdItem rhs) {
				if(lhs.getAdType() == 4 
						&& lhs.rank == rhs.rank) {
					return lhs.secondaryRank > rhs.secondaryRank ? -1 : lhs.secondaryRank == rhs.secondaryRank ? 0 : 1;
				}
				return 0;
			}
		};
		// Collects the positions of adType 4 items per rank. Example: rank 3 items at positions 2
		// and 5 with secondaryRank 10 and 40 are sorted to 40, 10 and written back, so position 2
		// gets the 40 item and position 5 the 10 item.
		Map<Object, List<Integer>> groups = new HashMap<Object, List<Integer>>();
		for (int i = 0; i < items.size(); i++) {
			AdItem item = items.get(i);
			if (item.getAdType() == 4) {
				List<Integer> positions = groups.get(item.rank);
				if (positions == null) {
					positions = new ArrayList<Integer>();
					groups.put(item.rank, positions);
				}
				positions.add(i);
			}
		}
		for (List<Integer> positions : groups.values()) {
			List<AdItem> group = new ArrayList<AdItem>();
			for (Integer position : positions) {
				group.add(items.get(position));
			}
			Collections.sort(group, bySecondaryRank);
			for (int i = 0; i < positions.size(); i++) {
				items.set(positions.get(i), group.get(i));
			}
		}
	}
    
    @Override
    public void add(int location, AdItem object) {
    	items.add(location, object);
    }
    @Override
    public boolean add(AdItem object) {
    	return items.add(object);
    }
    @Override
    public void clear() {
    	// Clears listed and held-back items and headers; pinnedItems are kept and rejoin the list
    	// on the next refresh.
    	items.clear();
        heldBackItems.clear();
        pointHeaders.clear();
    }
    @Override
    public boolean contains(Object object) {
    	return items.contains(object);
    }
    @Override
    public boolean containsAll(Collection<?> collection) {
    	return items.containsAll(collection);
    }
    @Override
    public int indexOf(Object object) {
    	return items.indexOf(object);
    }
    @Override
    public boolean isEmpty() {
    	return items.isEmpty();
    }
    @Override
    public Iterator<AdItem> iterator() {
    	return items.iterator();
    }
    @Override
    public int lastIndexOf(Object object) {
    	return items.lastIndexOf(object);
    }
    public void refresh(Context context) {
        loadItems(context);
    }
    @Override
    public boolean removeAll(Collection<?> collection) {
    	return items.removeAll(collection);
    }
    @Override
    public boolean retainAll(Collection<?> collection) {
    	return items.retainAll(collection);
    }    
    @Override
    public int size() {
    	return items.size();
    }
    @Override
    public List<AdItem> subList(int location, int length) {
    	// Returns a view of the current items list, which loadItems later replaces.
    	return items.subList(location, length);
    }
    @Override
    public String toString() {
    	return items.toString();
    }    
}
