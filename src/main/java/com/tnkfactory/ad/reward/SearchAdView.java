/*
 * Shows ads that match a search keyword inside the ad wall list. search stores the keyword and
 * requested page, then loadSearchList fetches that page on a background thread and merges it into
 * the current list on the main looper. updateFilteredList sorts a received page by point and
 * appends an adType 99 next-page item when the page is full. loadIfEmpty reruns the stored
 * keyword, or asks for one with a toast when none is set.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tnkfactory.ad.AdListType;
import com.tnkfactory.ad.TnkLayout;

@SuppressLint("ViewConstructor")
public class SearchAdView extends AdWallListView {
	/**
	 * Stays empty until search is called; loadIfEmpty reloads only when it holds text.
	 */
	String searchKeyword = "";

	protected SearchAdView(Activity activity, TnkLayout tnkLayout, boolean noChangeOrientation, AdListType adListType, int openType) {
		super(activity, tnkLayout, noChangeOrientation, adListType, openType);
		setCheckSearch(true);
	}

	public void search(String keyword, int nextPage) {
		this.searchKeyword = keyword;
		// The requested page is recorded in pageNumsByKey under currentFilterKey before the fetch
		// starts.
		pageNumsByKey.put(currentFilterKey, nextPage);
		loadSearchList(activity, 100, nextPage, 4, 0, keyword);
	}

	@Override
	protected void loadIfEmpty(AdItemList avlCurr) {
		if (!TextUtils.isEmpty(searchKeyword)) {
			// 이전 리스트 클리어와 다음하면서 페이지체크 다음페이지 하도록 함
			refresh(activity);
			getCurrentAdList().clear();
			loadSearchList(activity, 100, getPageNum(), 4, 0, searchKeyword);
		} else {
			Toast.makeText(activity, "검색어를 입력해 주세요", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void updateFilteredList(AdItemList newAdList) {
		// A null list re-requests the same page with the stored keyword instead of touching
		// filteredAdList.
		if (newAdList == null) {
			loadSearchList(activity, 100, getPageNum(), 4, 0, searchKeyword);
		} else {
			filteredAdList.clear();

			// A page of fewer than 90 items counts as the last one. Otherwise an adType 99 entry
			// is appended as the next-page item.
			boolean lessSize = newAdList.size() < 90;

			sortByPoint(newAdList);

			addFilteredItems(newAdList);

			if (!lessSize) {
				// 다음 페이지 항목
				AdItem item = new AdItem();
				item.adType = 99;
				filteredAdList.add(item);
			}

			updateAmountAndList();
			dismissProgress();
		}
	}


	@Override
	public void loadSearchList(final Context context, final int pageSize, final int pageNum, final int type, final int offset, final String keyword) {

		// The search runs on a background thread. Adapter changes and toasts go through the
		// main-looper Handler or adListHandler.
		new Thread() {
			@Override
			public void run() {
				SearchAdView.this.dismissProgress();
				AdItemList newAdList = AdItemList.createListWithHeaderAndMessage(context, pageSize, pageNum, SearchAdView.this.currentFilterKey, type, offset, keyword);
				new Handler(Looper.getMainLooper()).post(() -> {
				// On page 0 the current list is cleared first, so the new results replace the old
				// ones. On later pages results are appended, and an empty page leaves the list as
				// it was and only shows a delayed toast.
				if (SearchAdView.this.getPageNum() == 0) {
					SearchAdView.this.getCurrentAdList().clear();
					if (newAdList.size() == 0) {
						new Handler(Looper.getMainLooper()).post(() -> showNoResultToast(context));
					} else {
						SearchAdView.this.getCurrentAdList().addAll(newAdList);
						SearchAdView.this.adListHandler.sendEmptyMessage(0);
						new Handler(Looper.getMainLooper()).post(() -> refreshAdapter());
					}
				} else {
					if (newAdList.size() == 0) {
						SearchAdView.this.showEmptyToastDelayed(context);
					} else {
						SearchAdView.this.getCurrentAdList().addAll(newAdList);
						SearchAdView.this.adListHandler.sendEmptyMessage(0);
					}
				}
				});
			}

			private void refreshAdapter() {
				SearchAdView.this.adapter.notifyDataSetInvalidated();
			}

			private void showNoResultToast(final Context context) {
				// Points the adapter at the list that was just cleared, so the previous results
				// disappear behind the no-result toast.
				SearchAdView.this.adapter.setItems(SearchAdView.this.getCurrentAdList());
				Toast.makeText(context, "검색 결과가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
			}
		}.start();
	}
}
