/*
 * Shows one tab of an ad feed in a RecyclerView, driven by a FeedAdViewModel. init stores the
 * config, factory, scroll listener and session id. initViewModel does the setup once both a config
 * and a view exist, whichever of init or onViewCreated comes last: it builds a FeedAdapterManager,
 * sets up the error view and the list, and registers LiveData observers on the view lifecycle.
 * Each observer maps view model state onto the list adapter, the loading view, the error frame and
 * the list's padding and background. Scrolling and a load-if-space signal ask the view model for
 * further pages.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zenvitec.buzzad.benefit.presentation.feed.FeedAdapterManager
import com.zenvitec.buzzad.benefit.presentation.feed.FeedConfig
import com.zenvitec.buzzad.benefit.presentation.feed.FeedDividerItemDecoration
import com.zenvitec.buzzad.benefit.presentation.feed.FeedFragment
import com.zenvitec.buzzad.benefit.presentation.feed.FeedLinearLayoutManager
import com.zenvitec.buzzad.benefit.presentation.feed.FeedViewModelFactory
import com.zenvitec.buzzad.benefit.presentation.feed.R
import com.zenvitec.buzzad.benefit.presentation.feed.databinding.BzFragmentFeedAdTabBinding
import com.zenvitec.buzzad.benefit.presentation.feed.domain.model.FeedListItem
import com.zenvitec.buzzad.benefit.presentation.feed.error.DefaultFeedErrorViewHolder
import com.zenvitec.buzzad.benefit.presentation.feed.error.FeedErrorViewHolder
import com.zenvitec.buzzad.benefit.presentation.feed.filter.FeedFilter
import com.zenvitec.buzzad.benefit.presentation.feed.privacy.PrivacyPolicyItemDecoration
import com.zenvitec.buzzad.benefit.presentation.feed.viewmodel.FeedAdViewModel
import com.zenvitec.buzzad.benefit.presentation.nativead.NativeAd

class FeedTabAdFragment : FeedTabFragment() {

    /**
     * Pending layout listener from handleLoadIfSpaceAvailable, kept so that a newer request can
     * remove it before adding its own.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Stored by init or setFeedScrollListener, applied to the list in onViewCreated, and given
     * offsets on every scroll.
     */
    private var scrollListener: FeedFragment.FeedScrollListener? = null
    /**
     * Not cleared in onDestroyView, so a recreated view reuses the same view model and only
     * registers its observers again.
     */
    private var viewModel: FeedAdViewModel? = null
    private var errorViewHolder: FeedErrorViewHolder? = null
    private var layoutManager: FeedLinearLayoutManager? = null
    private var viewModelFactory: ViewModelProvider.Factory? = null
    /**
     * The view whose observers are already registered. It is cleared in onDestroyView so the next
     * view is set up again.
     */
    private var setUpView: View? = null
    /**
     * Throws when read outside the span from onCreateView to onDestroyView, while _binding is
     * null.
     */
    private val binding get() = _binding!!
    private var _binding: BzFragmentFeedAdTabBinding? = null

    /*
        For feed configuration
     */
    private var config: FeedConfig? = null

    /*
        For feed list adapter
     */
    private var adapterManager: FeedAdapterManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = BzFragmentFeedAdTabBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        // Applied here rather than in init because configureFeedList touches the binding, which
        // exists only from this point on.
        scrollListener?.let { setFeedScrollListener(it) }
        // Tags the container with the string passed in the arguments under CONTAINER_TAG, or with
        // null if it is absent.
        binding.tabContainer.tag = arguments?.getString(FeedTabFragment.CONTAINER_TAG)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping setUpView lets the next onViewCreated rebuild the adapter and observers for the
        // new view.
        _binding = null
        setUpView = null
    }

    override fun onParticipated(nativeAd: NativeAd) {
        super.onParticipated(nativeAd)
        // Forwards the event to the outer listener first, then asks the view model to update the
        // total reward.
        viewModel?.updateTotalReward()
    }

    override fun onResume() {
        super.onResume()
        viewModel?.onResume()
    }

    private fun initViewModel() {
        // Returns quietly until init has supplied a config and the view exists. The view check
        // below stops a second call for the same view from registering every observer twice.
        val config = this.config ?: return
        val view = view ?: return
        if (view === setUpView) {
            return
        }
        // Reuses an existing view model. Otherwise the factory is required, and a null factory
        // returns from initViewModel without any setup.
        viewModel = (viewModel ?: ViewModelProvider(
            this,
            viewModelFactory ?: return
        ).get(FeedAdViewModel::class.java).apply {
            this.tabIndex = this@FeedTabAdFragment.tabIndex
            setSessionId(this@FeedTabAdFragment.sessionId)
        }).apply {
            // Assigned inside apply because createAdapterManager reads this.viewModel. Without it,
            // the first call would return early, before the outer assignment takes effect.
            viewModel = this
            setUpView = view
            createAdapterManager()
            observeFeedListItems()
            observeError()
            observeLoading()
            observeChangedSdkItemIndex()
            observeLoadIfSpaceAvailable()
            observeIsNewUiEnabled()
        }
    }

    /**
     * Needs the fragment attached and a config, context and view model, or it does nothing and
     * leaves the list without an adapter. The manager gets the view model's current session id,
     * this fragment as its native ad listener, a filter listener that tracks clicks, and a UI
     * listener that reattaches the adapter. The error view and list are set up afterwards because
     * setupRecyclerView reads the manager's listAdapter.
     */
    private fun FeedTabAdFragment.createAdapterManager() {
        if (!isAdded) return
        val config = this.config ?: return
        val context2 = context ?: return
        val viewModel = this.viewModel ?: return
        val adapterManager = FeedAdapterManager(
            context = context2,
            lifecycleOwner = viewLifecycleOwner,
            sessionId = viewModel.sessionId.value,
            config = config,
            viewModel = viewModel,
            nativeAdEventListener = this,
            filterEventListener = object : FeedAdapterManager.FilterEventListener {
                override fun onClicked(filter: FeedFilter) {
                    viewModel.trackFilterClickEvent(filter)
                }
            },
            uiChangedListener = object : FeedAdapterManager.UiChangedListener {
                override fun onUiChanged() {
                    updateAdapter()
                }
            }
        )
        this.adapterManager = adapterManager

        setupErrorView()
        setupRecyclerView(config)
    }

    override fun init(
        feedConfig: FeedConfig?,
        feedScrollListener: FeedFragment.FeedScrollListener?,
        feedViewModelFactory: FeedViewModelFactory,
        sessionId: String?
    ) {
        // A missing activity or config ignores the call and keeps any earlier values.
        if (activity == null || feedConfig == null) {
            return
        }
        config = feedConfig
        viewModelFactory = feedViewModelFactory
        scrollListener = feedScrollListener
        this.sessionId = sessionId

        // Runs setup now if the view already exists; otherwise onViewCreated will run it.
        initViewModel()
    }

    override fun setFeedScrollListener(feedScrollListener: FeedFragment.FeedScrollListener) {
        scrollListener = feedScrollListener
        // Also resets the list to its top through configureFeedList, so this needs a live view.
        configureFeedList()
    }

    override fun refresh() {
        val config = this.config
        // When a config is set but the fragment is detached, the method returns before loading.
        // With no config, it skips the adapter refresh and still loads.
        if (config != null) {
            if (!isAdded) return
            val context = context ?: return
            adapterManager?.refresh(context, config)
        }
        // Refresh passes true to load, whereas loads triggered by scrolling or by free space pass
        // false.
        viewModel?.load(true)
    }

    override fun notifyAppBarOffsetChanged() {
        // Reads binding, so it is only valid while the view exists.
        binding.feedListView.w0()
    }

    private fun setupRecyclerView(config: FeedConfig) {
        binding.apply {
            feedListView.adapter = adapterManager?.listAdapter
            // Kept in the field so that scrolling, auto-load and the divider decoration all use
            // the same layout manager.
            layoutManager =
                FeedLinearLayoutManager(context)
            feedListView.layoutManager = layoutManager
            feedListView.addItemDecoration(PrivacyPolicyItemDecoration())
            feedListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // RecyclerView also calls onScrolled with zero deltas after a layout change.
                    // Those calls skip auto-load but still report the offset.
                    if (dx != 0 || dy != 0) {
                        checkAutoLoad()
                    }
                    scrollListener?.onScroll(
                        layoutManager?.getCalculatedVerticalScrollOffset() ?: 0,
                        binding.feedListView.computeVerticalScrollRange()
                    )
                }
            })
        }
    }

    private fun addDividerDecoration(isNewUiEnabled: Boolean) {
        val config = config
        val layoutManager = layoutManager
        // The divider is added only for the old UI and only once both config and layoutManager are
        // set.
        if (config != null && layoutManager != null && !isNewUiEnabled) {
            binding.feedListView.addItemDecoration(
                FeedDividerItemDecoration(config, layoutManager)
            )
        }
    }

    private fun updateAdapter() {
        binding.feedListView.adapter = adapterManager?.listAdapter
    }

    /**
     * Inside apply, layoutManager is the RecyclerView's own property, so a list without one is not
     * scrolled. clipToPadding false lets items scroll into the top padding that applyTopPadding
     * sets.
     */
    private fun configureFeedList() {
        binding.feedListView.apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            clipToPadding = false
            layoutManager?.scrollToPosition(0)
        }
    }

    private fun setupErrorView() {
        if (activity == null || binding.feedErrorViewFrame == null) {
            return
        }
        // A holder built from the config takes priority; a null result falls back to the default
        // holder.
        errorViewHolder = config?.buildFeedErrorViewHolder()
            ?: DefaultFeedErrorViewHolder()

        binding.apply {
            // Clearing first keeps a single error view when setup runs again for a new view.
            feedErrorViewFrame.removeAllViews()
            feedErrorViewFrame.addView(errorViewHolder!!.getErrorView(requireActivity()))
        }
    }

    private fun checkAutoLoad() {
        viewModel?.let {
            // Without a layout manager, position 0 is passed and shouldAutoLoad makes the
            // decision.
            val lastVisibleItem = layoutManager?.findLastVisibleItemPosition() ?: 0
            if (it.shouldAutoLoad(lastVisibleItem)) {
                it.load(false)
                it.trackAutoLoadingEvent()
            }
        }
    }

    private fun observeFeedListItems() {
        // Every observer is tied to viewLifecycleOwner, so it stops with the view, and the
        // setUpView check keeps it from being added twice.
        viewModel?.feedListItems?.observe(viewLifecycleOwner) { feedListItems -> handleFeedListItems(feedListItems) }
    }

    private fun observeError() {
        viewModel?.error?.observe(viewLifecycleOwner) { error -> handleError(error) }
    }

    private fun observeLoading() {
        viewModel?.loading?.observe(viewLifecycleOwner) { updateLoadingVisibility() }
    }

    private fun observeChangedSdkItemIndex() {
        viewModel?.changedSdkItemIndex?.observe(viewLifecycleOwner) { index -> handleChangedSdkItemIndex(index) }
    }

    private fun observeLoadIfSpaceAvailable() {
        viewModel?.loadIfSpaceAvailable?.observe(viewLifecycleOwner) { handleLoadIfSpaceAvailable() }
    }

    private fun observeIsNewUiEnabled() {
        viewModel?.isNewUiEnabled?.observe(viewLifecycleOwner) { handleIsNewUiEnabled(it) }
    }

    private fun handleIsNewUiEnabled(isNewUi: Boolean) {
        updateTabBackground(isNewUi)
        addDividerDecoration(isNewUi)
        applyTopPadding(isNewUi)
    }

    private fun handleChangedSdkItemIndex(index: Int) {
        // Posted so the change is announced after the current pass, not while the list may be
        // laying out or scrolling.
        binding.feedListView.post {
            notifyItemChanged(index)
        }
    }

    private fun handleError(error: Throwable?) {
        // A null error leaves the views as they are; only a non-null error recomputes the error
        // frame.
        error?.let {
            updateErrorVisibility()
        }
    }

    private fun handleLoadIfSpaceAvailable() {
        // Only one pending listener is kept; an earlier one is removed first.
        globalLayoutListener?.let {
            binding.feedListView.viewTreeObserver.removeOnGlobalLayoutListener(it)
            globalLayoutListener = null
        }
        globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                adapterManager?.listAdapter?.let { listAdapter ->
                    if (listAdapter.itemCount == (viewModel?.feedListItems?.value?.size ?: 0)) {
                        binding.feedListView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        globalLayoutListener = null

                        val lastVisibleItem =
                            layoutManager?.findLastVisibleItemPosition() ?: 0
                        // For example, with 10 items and position 9 visible, 9 >= 9 holds and a
                        // load starts, because the screen still has room below the last item.
                        if (lastVisibleItem >= listAdapter.itemCount - 1) {
                            viewModel?.load(false)
                        }
                    }
                }
            }
        }
        binding.feedListView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun handleFeedListItems(feedListItems: List<FeedListItem>?) {
        // toList gives a new list instance, so an adapter that skips an identical list reference
        // still compares the items. A null list clears the adapter.
        adapterManager?.listAdapter?.submitList(feedListItems?.toList())
        // A null view model counts as having no items and shows the error frame.
        if (viewModel?.itemsAvailable() != true) {
            updateErrorVisibility()
        } else {
            hideStatusViews()
        }
    }

    private fun updateErrorVisibility() {
        val isAvailable = viewModel?.itemsAvailable() ?: false
        binding.feedErrorViewFrame.visibility = if (isAvailable) View.GONE else View.VISIBLE

        // The full rebind is posted only when the error frame becomes visible.
        if (binding.feedErrorViewFrame.visibility == View.VISIBLE) {
            binding.feedListView.post {
                notifyAdapterDataChanged()
            }
        }
    }

    private fun updateLoadingVisibility() {
        val isLoading = viewModel?.loading?.value ?: false
        binding.feedLoadingView.visibility = if (isLoading) View.VISIBLE else View.GONE

        // While loading, the error frame is hidden even if it was visible.
        if (isLoading) {
            binding.feedErrorViewFrame.visibility = View.GONE
        }
    }

    private fun updateTabBackground(isNewUi: Boolean) {
        context?.let {
            binding.tabContainer.setBackgroundColor(
                ContextCompat.getColor(
                    it,
                    if (isNewUi) R.color.bz_background_seperator
                    else R.color.bz_background_base
                )
            )
        }
    }

    private fun notifyAdapterDataChanged() {
        adapterManager?.listAdapter?.notifyDataSetChanged()
    }

    private fun notifyItemChanged(index: Int) {
        // Checked because the call comes from a posted runnable, which may run after the fragment
        // is detached.
        if (isAdded) {
            adapterManager?.listAdapter?.notifyItemChanged(index)
        }
    }

    private fun hideStatusViews() {
        binding.feedErrorViewFrame.visibility = View.GONE
        binding.feedLoadingView.visibility = View.GONE
    }

    private fun applyTopPadding(isNewUi: Boolean) {
        context?.let {
            // The old UI gets no top padding at all.
            val topPadding = if (isNewUi) {
                it.resources.getDimensionPixelSize(R.dimen.bzv_feed_new_ui_vertical_margin)
            } else 0

            // Only the top padding changes; the left, right and bottom values are kept.
            binding.feedListView.setPadding(
                binding.feedListView.paddingLeft,
                topPadding,
                binding.feedListView.paddingRight,
                binding.feedListView.paddingBottom
            )
        }
    }

    companion object
}
