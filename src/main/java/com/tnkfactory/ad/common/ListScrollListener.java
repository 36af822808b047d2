/*
 * Links the list's "more" row signal to paging: onPreOpen only calls onLoadMore, and subclasses
 * supply the loading and the scroll tracking.
 */
package com.tnkfactory.ad.common;

import com.tnkfactory.ad.callback.PreOpenListener;

/** The offer wall's paging: reaching the "more" row asks for the next page. */
public abstract class ListScrollListener implements PreOpenListener {
    public abstract void onLoadMore();

    public abstract void onScrolled(int totalItemCount);

    public abstract void onScrollStateChanged(int scrollState);

    @Override
    public void onPreOpen() {
        onLoadMore();
    }
}
