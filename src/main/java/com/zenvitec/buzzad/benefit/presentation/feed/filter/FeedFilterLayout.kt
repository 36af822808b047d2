/*
 * Horizontal strip of selectable filter chips. setFilters hands the list to a ListAdapter, which
 * diffs it and binds each filter to a TextView. The adapter keeps the selected index, and on a
 * click it updates that index, rebinds the old and new rows, reports the new filter to
 * onFilterChangedListener and scrolls the chip into view. newUiEnabled is shared state read by the
 * padding, the item spacing and the row layout, so setNewUiEnabled reapplies the padding and
 * reattaches the adapter to rebuild the rows. Selection starts at index 0.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.filter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenvitec.buzzad.benefit.presentation.feed.R

internal class FeedFilterLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView
    private val layoutManager: LinearLayoutManager
    private val listAdapter: FeedFilterListAdapter

    /**
     * Called only when the selected filter actually changes, and it receives the filter that is
     * now selected.
     */
    internal var onFilterChangedListener: OnFilterChangedListener? = null
    /**
     * The item decoration reads this through a lambda and the adapter reads it directly, so both
     * follow later changes.
     */
    private var newUiEnabled = false

    /**
     * Text color for filter.
     */
    var filterColorStateList: ColorStateList? = null
    /**
     * Background tint color for filter. Nullable.
     */
    var backgroundColorStateList: ColorStateList? = null

    /**
     * Counts the filters the adapter currently holds, which follows the last submitted list once
     * ListAdapter has applied its diff.
     */
    val itemCount: Int
        get() = listAdapter.itemCount

    init {
        recyclerView = RecyclerView(context, attrs, defStyleAttr).apply {
            // Padding is set here while newUiEnabled is still false, so the old-UI padding applies
            // until setNewUiEnabled is called.
            applyPadding(this)
            setHorizontalFadingEdgeEnabled(true)
            // Gives the first chip a leading gap and the last chip a trailing gap. The lambda lets
            // the gap size follow newUiEnabled without re-adding the decoration.
            addItemDecoration(FeedFilterItemDecoration({ newUiEnabled }))
            val imageDecoration = DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL)
            // The divider between chips is added only when the space drawable resolves.
            ContextCompat.getDrawable(context, R.drawable.bz_feed_filter_space)?.let {
                imageDecoration.setDrawable(it)
                addItemDecoration(imageDecoration)
            }
        }
        layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The adapter holds this layout so it can read its flag, colors, listener, layout manager
        // and recycler.
        listAdapter = FeedFilterListAdapter(context, this, FeedFilterDiffCallback())

        recyclerView.layoutManager = layoutManager
        applyAdapter()
        addView(recyclerView)
    }

    private fun applyAdapter() {
        recyclerView.adapter = listAdapter
    }

    /**
     * With the new UI, top padding is zero and bottom padding uses the new-UI margin. Otherwise
     * both top and bottom use space_16.
     */
    private fun applyPadding(recyclerView: RecyclerView) {
        val space = context.resources.getDimensionPixelSize(
            if (newUiEnabled) {
                R.dimen.bzv_feed_new_ui_vertical_margin
            } else {
                R.dimen.bzv_space_16
            }
        )
        recyclerView.setPadding(0, if (newUiEnabled) 0 else space, 0, space)
    }

    fun setFilters(filters: List<FeedFilter>) {
        // The selected index is not reset here, so after a new list arrives it may point at a
        // different filter.
        listAdapter.submitList(filters)
    }

    fun setOnFilterChangedListener(listener: OnFilterChangedListener) {
        this.onFilterChangedListener = listener
    }

    fun setNewUiEnabled(newUiEnabled: Boolean) {
        this.newUiEnabled = newUiEnabled
        applyPadding(recyclerView)
        // Setting the adapter again drops the existing rows, so they are recreated in
        // onCreateViewHolder with the layout that matches the new flag.
        applyAdapter()
    }

    private class FeedFilterViewHolder(view: TextView) : RecyclerView.ViewHolder(view)

    private class FeedFilterDiffCallback : DiffUtil.ItemCallback<FeedFilter>() {
        override fun areItemsTheSame(oldItem: FeedFilter, newItem: FeedFilter): Boolean =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: FeedFilter, newItem: FeedFilter): Boolean =
            oldItem.type == newItem.type
    }

    private class FeedFilterItemDecoration(
        private val newUiEnabledProvider: () -> Boolean,
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val position = parent.getChildAdapterPosition(view)
            val space = view.context.resources.getDimensionPixelSize(
                if (newUiEnabledProvider()) {
                    R.dimen.bzv_space_24
                } else {
                    R.dimen.bzv_space_16
                }
            )

            // In a three-item list, position 0 gets a left gap, position 2 a right gap and
            // position 1 none. With a single item only the left gap is set, because the first
            // branch matches.
            when (position) {
                0 -> {
                    outRect.left = space
                }
                state.itemCount - 1 -> {
                    outRect.right = space
                }
                else -> {
                    outRect.setEmpty()
                }
            }
        }
    }

    private class FeedFilterListAdapter(
        private val context: Context,
        private val layout: FeedFilterLayout,
        diffCallback: DiffUtil.ItemCallback<FeedFilter>,
    ) : ListAdapter<FeedFilter, RecyclerView.ViewHolder>(diffCallback) {

        /**
         * Index of the selected chip in the current list. It starts at the first filter.
         */
        private var selectedPosition: Int = 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val filter = getItem(position)
            val button = holder.itemView as TextView
            button.apply {
                text = filter.displayText
                // The click below reads the holder's current position, not the one bound here.
                isSelected = position == selectedPosition

                setOnClickListener {
                    val clickedPosition = holder.adapterPosition
                    if (clickedPosition != RecyclerView.NO_POSITION) {
                        onItemClick(clickedPosition, this, this@FeedFilterListAdapter.layout, it)
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            // The layout is chosen when the row is created, so rows made before a flag change keep
            // the old layout until they are recreated.
            val view = LayoutInflater.from(context)
                .inflate(
                    if (layout.newUiEnabled) {
                        R.layout.bz_view_feed_filter_new
                    } else {
                        R.layout.bz_view_feed_filter
                    },
                    parent,
                    false
                ) as TextView

            // The custom text and background colors apply only to the old-UI layout.
            if (!layout.newUiEnabled) {
                layout.filterColorStateList?.let { view.setTextColor(it) }
                // The background is wrapped and mutated before tinting so the tint stays on this
                // chip and not on other views that share the drawable. SRC mode paints the tint
                // color in place of the drawable's own colors.
                layout.backgroundColorStateList?.let { backgroundColorStateList ->
                    DrawableCompat.wrap(view.background).mutate().also { drawable ->
                        view.background = drawable
                        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC)
                        DrawableCompat.setTintList(drawable, backgroundColorStateList)
                    }
                }
            }

            return FeedFilterViewHolder(view)
        }

        private fun onItemClick(
            position: Int,
            view: TextView,
            layout: FeedFilterLayout,
            v: View,
        ) {
            // Kept so both the old and the new row can be rebound.
            val prevSelectedPosition = selectedPosition
            // Clicking the selected filter again falls back to the first one.
            val needsUpdate = when {
                // If 2 is selected and 2 is clicked, selection moves to 0, needsUpdate is true and
                // the listener receives filter 0. If 0 is selected and 0 is clicked, selection
                // stays 0 and needsUpdate is false, so there is no callback and no scroll.
                selectedPosition == position -> {
                    (prevSelectedPosition != 0).also {
                        selectedPosition = 0
                    }
                }
                else -> {
                    selectedPosition = position
                    true
                }
            }

            view.isSelected = true

            // Posting defers the rebind until the click handler returns. Rebinding both rows lets
            // each recompute isSelected from selectedPosition.
            layout.recyclerView.post {
                notifyItemChanges(layout, prevSelectedPosition)
            }

            if (needsUpdate) {
                layout.onFilterChangedListener?.onFilterChanged(getItem(selectedPosition))
                // Only a fully visible chip counts as visible, so a chip cut off at the edge
                // triggers a smooth scroll to it.
                val isVisible =
                    layout.layoutManager.findFirstCompletelyVisibleItemPosition() <= selectedPosition && selectedPosition <= layout.layoutManager.findLastCompletelyVisibleItemPosition()

                if (!isVisible) {
                    layout.recyclerView.post {
                        scrollToSelected(layout)
                    }
                }
            }
        }

        private fun notifyItemChanges(
            layout: FeedFilterLayout,
            prevSelectedPosition: Int,
        ) {
            // When the previous and the new index are equal, the same row is notified twice.
            layout.recyclerView.adapter?.notifyItemChanged(prevSelectedPosition)
            layout.recyclerView.adapter?.notifyItemChanged(selectedPosition)
        }

        private fun scrollToSelected(layout: FeedFilterLayout) {
            layout.recyclerView.smoothScrollToPosition(selectedPosition)
        }
    }
}
