/*
 * Shows the user's progress toward the minimum redeemable point amount. onViewCreated gets the
 * PointManager and subscribes to the app config. Once the config arrives, it subscribes to the
 * balance, and each balance update marks points as active and rewrites the description with the
 * amount still needed. The reward icons come from an optional BridgePointConfig in the arguments,
 * otherwise from default drawables tinted with the theme colors. Subscriptions and the binding are
 * dropped when the view is destroyed.
 */
package com.zenvitec.buzzad.benefit.presentation.bridgepoint

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.zenvitec.buzzad.benefit.BuzzAdBenefitBase
import com.zenvitec.buzzad.benefit.base.R
import com.zenvitec.buzzad.benefit.base.databinding.BzFragmentBridgePointBinding
import com.zenvitec.buzzad.benefit.core.point.BuzzAdPointConfig
import com.zenvitec.buzzad.benefit.core.point.PointManager
import com.zenvitec.buzzad.benefit.presentation.BuzzAdTheme
import com.zenvitec.buzzresource.toBitmap
import com.zenvitec.lib.BuzzLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.a

class BridgePointFragment : Fragment() {

    private val tag = BridgePointFragment::class.java.simpleName
    private var disposables = a()
    private lateinit var pointManager: PointManager
    private lateinit var pointConfig: BuzzAdPointConfig
    private var _binding: BzFragmentBridgePointBinding? = null
    /**
     * This throws if used before onCreateView or after onDestroyView, because _binding is null
     * outside that span.
     */
    private val binding get() = _binding!!
    /**
     * bindContent reads this only in onViewCreated, so setTheme must be called before then to
     * affect the colors.
     */
    private var theme = BuzzAdTheme.getGlobalTheme()

    companion object {

        private val DEFAULT_REWARD_ICON = R.drawable.bzv_ic_bridge_point_gift_gray

        const val EXTRA_CONFIG = "com.zenvitec.buzzad.benefit.presentation.bridgepoint.EXTRA_CONFIG"

        fun newInstance() = BridgePointFragment()
    }

    fun setTheme(buzzAdTheme: BuzzAdTheme) {
        this.theme = buzzAdTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BzFragmentBridgePointBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.d()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the view references and subscriptions are dropped here.
        disposables.d()
        disposables = a()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.bridgePointCloseButton.setOnClickListener { onCloseClicked(it) }

        initPointManager()
        // initPointManager can return without assigning the field, so this check avoids an
        // uninitialized lateinit access; bindContent still runs.
        if (::pointManager.isInitialized) subscribeAppConfig()
        bindContent()
    }

    private fun bindContent() {
        val mainColor = theme.colorPrimary(requireContext())
        val grayScaleColor = theme.colorPrimaryLighter(requireContext())
        // The title and description replace the layout text only when the config supplies them.
        getConfig()?.title?.let { binding.bridgePointTitle.text = it }
        getConfig()?.description?.let { binding.bridgePointDescription.text = it }
        binding.bridgePointLayout.applyCustomRewardIcon(
            createRewardIconStateList(
                createRewardIcon(grayScaleColor),
                createHighlightedRewardIcon(mainColor),
                createAppCurrencyIcon()
            )
        )
        tintProgressBar(mainColor)
    }

    private fun getConfig(): BridgePointConfig? =
        arguments?.getSerializable(EXTRA_CONFIG) as? BridgePointConfig

    private fun createRewardIcon(color: Int): Drawable {
        // A custom icon is used untinted. The default drawable is mutated before tinting so the
        // tint does not spread to other drawables sharing its state.
        return getConfig()?.rewardIcon?.let { getDrawableCompat(it) }
            ?: DrawableCompat.wrap(getDrawableCompat(DEFAULT_REWARD_ICON)).also { mutatedDrawable ->
                mutatedDrawable.mutate()
                DrawableCompat.setTint(mutatedDrawable, color)
            }
    }

    private fun createHighlightedRewardIcon(color: Int): Drawable {
        return getConfig()?.highlightedRewardIcon?.let { getDrawableCompat(it) }
            ?: DrawableCompat.wrap(getDrawableCompat(DEFAULT_REWARD_ICON)).also { mutatedDrawable ->
                mutatedDrawable.mutate()
                DrawableCompat.setTint(mutatedDrawable, color)
            }
    }

    private fun createAppCurrencyIcon(): Drawable {
        val config = getConfig()
        // The fallback scales the theme's reward icon to a square of bzv_bridge_point_icon_size
        // pixels, with filtering.
        return config?.appCurrencyIcon?.let { getDrawableCompat(it) }
            ?: BitmapDrawable(
                resources, Bitmap.createScaledBitmap(
                    getDrawableCompat(theme.rewardIcon).toBitmap(),
                    resources.getDimensionPixelSize(R.dimen.bzv_bridge_point_icon_size),
                    resources.getDimensionPixelSize(R.dimen.bzv_bridge_point_icon_size),
                    true
                )
            )
    }

    private fun getDrawableCompat(drawableResId: Int): Drawable =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resources.getDrawable(drawableResId, null)
        } else {
            resources.getDrawable(drawableResId)
        }

    private fun createRewardIconStateList(
        defaultIcon: Drawable,
        selectedIcon: Drawable,
        activatedIcon: Drawable
    ): StateListDrawable {
        return StateListDrawable().apply {
            // StateListDrawable uses the first matching entry in the order added, so a view that
            // is both activated and selected shows the activated icon. The wildcard entry comes
            // last as the fallback.
            addState(intArrayOf(android.R.attr.state_activated), activatedIcon)
            addState(intArrayOf(android.R.attr.state_selected), selectedIcon)
            addState(StateSet.WILD_CARD, defaultIcon)
        }
    }

    private fun tintProgressBar(color: Int) {
        DrawableCompat.wrap(binding.progressBar.indeterminateDrawable).also { mutatedDrawable ->
            mutatedDrawable.mutate()
            DrawableCompat.setTint(mutatedDrawable, color)
        }
    }

    private fun getDescriptionText(): String {
        // The returned text is used as a format template that takes one number.
        return getConfig()?.description ?: getString(R.string.bz_bridge_point_main_description)
    }

    private fun subscribeAppConfig() {
        val disposable = pointManager.appConfig
            .o(AndroidSchedulers.mainThread())
            .subscribe({
                onPointConfigLoaded(it)
            }, {
                onPointConfigError(it)
            })

        disposables.b(disposable)
    }

    private fun subscribeBalance() {
        // This formats whatever description the view holds at this point, either the layout
        // default or the config text, with the minimum amount.
        binding.bridgePointLayout.setTotal(requireContext(), pointConfig.minRedeemAmount)
        binding.bridgePointDescription.text = binding.bridgePointDescription.text.toString().format(pointConfig.minRedeemAmount)

        // The balance subscription starts only after the config has loaded, because
        // onBalanceUpdated reads pointConfig.minRedeemAmount.
        val disposable = pointManager.balance
            .o(AndroidSchedulers.mainThread())
            .subscribe({
                onBalanceUpdated(it)
            }, {
                onBalanceError(it)
            })

        disposables.b(disposable)
    }

    private fun initPointManager() {
        val pointManager = BuzzAdBenefitBase.getInstance().benefitBaseComponent.pointManager()

        if (pointManager == null) {
            // Without a PointManager the host activity is closed, and the field is left
            // uninitialized.
            activity?.finish()
            return
        }

        this.pointManager = pointManager
    }

    private fun onCloseClicked(view: View) {
        activity?.finish()
    }

    private fun onPointConfigLoaded(config: BuzzAdPointConfig) {
        pointConfig = config
        // pointConfig must be assigned before subscribeBalance, which reads it straight away.
        subscribeBalance()
    }

    private fun onPointConfigError(throwable: Throwable) {
        BuzzLog.e(tag, "", throwable)
        activity?.finish()
    }

    private fun onBalanceUpdated(balance: Int) {
        // Only the progress inside the current cycle counts. For example, with a minimum of 100, a
        // balance of 250 gives 50 granted and 50 remaining, and a balance of 300 gives 0 granted
        // and 100 remaining.
        val grantedPoint = balance % pointConfig.minRedeemAmount

        binding.bridgePointLayout.markPointsActive(grantedPoint)
        binding.bridgePointDescription.text = getDescriptionText().format(pointConfig.minRedeemAmount - grantedPoint)
        binding.bridgePointLayout.visibility = View.VISIBLE
        // The first update swaps the progress bar for the point layout.
        binding.progressBar.visibility = View.GONE
    }

    private fun onBalanceError(throwable: Throwable) {
        // On an error no points are marked active, and the visibility of the progress bar and
        // layout is left as it was.
        binding.bridgePointLayout.markPointsActive(0)
    }
}
