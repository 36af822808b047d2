/*
 * Adapter that places one shared filter strip as a single row inside an outer RecyclerView and
 * styles it from the feed theme. The constructor builds the strip's text and background color
 * lists before any row is created. setFilters, setNewUiEnabled and setOnFilterChangedListener pass
 * straight through to the strip. Because the same strip view is reused, each new holder first
 * takes it from any earlier parent.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.filter

import android.content.Context
import android.content.res.ColorStateList
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenvitec.buzzad.benefit.presentation.feed.BuzzAdFeedTheme
import com.zenvitec.buzzad.benefit.presentation.feed.R

/**
 * Hosts one shared FeedFilterLayout. The item count is one while there are filters, so nothing shows
 * while the list is empty.
 */
internal class FilterAdapter(
    private val context: Context,
    buzzAdFeedTheme: BuzzAdFeedTheme,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One strip instance lives as long as this adapter, so its filters, selection and listener
     * survive rebinding.
     */
    private val feedFilterLayout: FeedFilterLayout = FeedFilterLayout(context)

    init {
        // For text, the fallback uses bz_text_overlay when selected and the primary color
        // otherwise. For the background, it uses the primary color when selected and the lightest
        // primary otherwise.
        feedFilterLayout.filterColorStateList =
            createColorStateList(
                buzzAdFeedTheme.getFilterTextColorSelector(),
                buzzAdFeedTheme.getColorPrimary(),
                R.color.bz_text_overlay
            )
        feedFilterLayout.backgroundColorStateList =
            createColorStateList(
                buzzAdFeedTheme.getFilterBackgroundColorSelector(),
                buzzAdFeedTheme.getColorPrimaryLightest(),
                buzzAdFeedTheme.getColorPrimary()
            )
    }

    private fun createColorStateList(resId: Int, unselected: Int, selected: Int): ColorStateList {
        // If the state list resource throws, or returns null and !! turns that into an exception,
        // a two-state list is built instead. The selected entry is listed first so a selected view
        // matches it before the not-selected entry.
        return try {
            ContextCompat.getColorStateList(context, resId)!!
        } catch (e: Exception) {
            ColorStateList(
                arrayOf(
                    intArrayOf(
                        android.R.attr.state_selected
                    ),
                    intArrayOf(
                        -android.R.attr.state_selected
                    )
                ),
                intArrayOf(
                    ContextCompat.getColor(context, selected),
                    ContextCompat.getColor(context, unselected)
                )
            )
        }
    }

    override fun getItemCount(): Int =
        if (feedFilterLayout.itemCount > 0) 1 else 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // A view can have only one parent, so the strip is removed from its previous parent before
        // a new holder wraps it.
        if (feedFilterLayout.parent != null) {
            (feedFilterLayout.parent as ViewGroup).removeView(feedFilterLayout)
        }
        return FilterViewHolder(feedFilterLayout)
    }

    /**
     * Nothing to bind, because the strip keeps its own content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    fun setFilters(filters: List<FeedFilter>) {
        feedFilterLayout.setFilters(filters)
    }

    fun setNewUiEnabled(newUiEnabled: Boolean) {
        feedFilterLayout.setNewUiEnabled(newUiEnabled)
    }

    fun setOnFilterChangedListener(onFilterChangedListener: OnFilterChangedListener) {
        feedFilterLayout.setOnFilterChangedListener(onFilterChangedListener)
    }

    private class FilterViewHolder(view: FeedFilterLayout) : RecyclerView.ViewHolder(view)
}
