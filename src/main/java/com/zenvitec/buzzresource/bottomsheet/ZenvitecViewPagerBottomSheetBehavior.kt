/*
 * A bottom sheet behavior that decides when the sheet, rather than a ViewPager's page content,
 * gets a vertical drag. On its first layout it finds a ViewPager inside the sheet. On every layout
 * it locates the nested-scrolling view in the current page and caches it until the page changes.
 * Touch handling tracks drag direction from ACTION_DOWN. A collapsed sheet intercepts any drag
 * past the threshold, and an expanded sheet intercepts a downward drag only when that view cannot
 * scroll further up; all other events go to the base behavior.
 */
package com.zenvitec.buzzresource.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.zenvitec.lib.BuzzLog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.lang.ref.WeakReference

class ZenvitecViewPagerBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {
    /**
     * Weak references keep the behavior from holding on to views after they leave the hierarchy.
     */
    private var viewPagerReference: WeakReference<ViewPager?>? = null
    private var scrollingChildReference: WeakReference<View?>? = null
    /**
     * Page index the cached scrolling child belongs to; null until the first lookup.
     */
    private var currentPagerItem: Int? = null
    /**
     * Cleared on detach so the next layout searches for the ViewPager again.
     */
    private var isLayoutInitialized = false
    private var isDraggingDown = false
    private var isDraggingUp = false
    /**
     * Y of the last ACTION_DOWN; each move is compared against it.
     */
    private var initialTouchY: Float? = null

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onDetachedFromLayoutParams() {
        super.onDetachedFromLayoutParams()
        isLayoutInitialized = false
    }

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: V,
        event: MotionEvent
    ): Boolean {
        trackTouchDirection(event)
        val action = event.actionMasked
        // Example: with DRAG_THRESHOLD 10, a move 15 pixels below the down point sets
        // isDraggingDown, so a collapsed sheet takes the gesture.
        return if (state == STATE_COLLAPSED && (isDraggingDown || isDraggingUp) && action == MotionEvent.ACTION_MOVE) {
            true
        } else if (state == STATE_EXPANDED && isDraggingDown && action == MotionEvent.ACTION_MOVE && !canScrollScrollingChildUp()) {
            true
        } else {
            super.onInterceptTouchEvent(parent, child, event)
        }
    }

    /**
     * Without a scrolling child this reports false, so an expanded sheet intercepts downward
     * drags.
     */
    private fun canScrollScrollingChildUp(): Boolean {
        val child = scrollingChildReference?.get()
        return child?.canScrollVertically(-1) ?: false
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        if (!isLayoutInitialized) {
            isLayoutInitialized = true
            viewPagerReference = WeakReference(findViewPager(child))
        }
        // Runs on every layout so a page swipe changes which view is checked.
        updateScrollingChild()

        return super.onLayoutChild(parent, child, layoutDirection)
    }

    /**
     * The direction flags stay set for the rest of a gesture until the next down, up or cancel.
     */
    private fun trackTouchDirection(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isDraggingDown = false
                isDraggingUp = false
                initialTouchY = event.y
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDraggingDown = false
                isDraggingUp = false
                initialTouchY = 0F
            }

            MotionEvent.ACTION_MOVE -> {
                val currentY = event.y
                if (initialTouchY == null) return
                if (currentY - initialTouchY!! > DRAG_THRESHOLD) {
                    isDraggingDown = true
                }
                if (initialTouchY!! - currentY > DRAG_THRESHOLD) {
                    isDraggingUp = true
                }
                return
            }
        }
    }

    private fun findViewPager(child: View?): ViewPager? {
        return if (child is ViewPager) {
            child
        } else {
            if (child is ViewGroup) {
                for (i in 0..child.childCount) {
                    // Searches depth-first and returns the first match; a null result moves on to
                    // the next child.
                    return findViewPager(child.getChildAt(i)) ?: continue
                }
            }
            BuzzLog.d(TAG, "ViewPager is not found.")
            null
        }
    }

    private fun updateScrollingChild() {
        val pager = viewPagerReference?.get() ?: return
        // Refreshes when the page changed or the cached view was collected.
        if (pager.currentItem != currentPagerItem || scrollingChildReference?.get() == null) {
            currentPagerItem = pager.currentItem
            scrollingChildReference = WeakReference(findScrollingChildInPager(pager))
        }
    }

    private fun findScrollingChildInPager(pager: ViewPager): View? {
        // Each page is looked up by VIEW_PAGER_TAG with its index appended, e.g. the tag ending in
        // 2 for item 2.
        val view = pager.findViewWithTag<View>("$VIEW_PAGER_TAG${pager.currentItem}")
            ?: run {
                BuzzLog.d(TAG, "No view found with the VIEW_PAGER_TAG.")
                return null
            }
        return findNestedScrollingChild(view)
    }

    private fun findNestedScrollingChild(child: View?): View? {
        // The first view found depth-first with nested scrolling enabled counts as the scrolling
        // child, including the tagged page itself.
        return if (child != null && ViewCompat.isNestedScrollingEnabled(child)) {
            child
        } else {
            if (child is ViewGroup) {
                for (i in 0..child.childCount) {
                    return findNestedScrollingChild(child.getChildAt(i)) ?: continue
                }
            }
            BuzzLog.d(TAG, "Scrolling Child is not found.")
            null
        }
    }

    companion object {
        const val VIEW_PAGER_TAG =
            "com.zenvitec.buzzresource.bottomsheet.dialogfragment.ZenvitecBottomSheetBehavior.VIEW_PAGER_TAG"
        private const val TAG = "BzViewPagerBottomSheetBehavior"
        private const val DRAG_THRESHOLD = 10F
    }
}
