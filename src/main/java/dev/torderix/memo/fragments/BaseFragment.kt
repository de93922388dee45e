/*
 * Hosts the app shell: a bottom footer that swaps child fragments into the container through the
 * parent fragment manager, plus a banner ad area whose height and content are set by updateAd.
 * updateAd runs when the view is created and again whenever EventBus delivers a hide-ad status
 * change or the AdMob initialized event, while ShowAdEvent and HideAdEvent only toggle visibility.
 * A keyboard listener hides the ad and footer while the keyboard is shown. The EventBus
 * registration, the keyboard listener and the ad view last from onViewCreated to onDestroyView,
 * where they are released before the binding is cleared.
 */
package dev.torderix.memo.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

import dev.torderix.memo.AdMobInitializer
import dev.torderix.memo.R
import dev.torderix.memo.databinding.FragmentBaseBinding
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.KeyboardVisibility
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.viewmodels.BaseViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BaseFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: FragmentBaseBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so fragments of the same activity share one instance.
     */
    private val vm: BaseViewModel by activityViewModels()

    // AdMob
    private var adView: AdView? = null
    /**
     * Kept so its listener can be removed in onDestroyView, since the callback touches binding.
     */
    private var keyboardVisibility: KeyboardVisibility? = null

    /**
     * Marker events: this one makes updateAd recompute everything, while the next two only change
     * the ad container's visibility.
     */
    class HideAdStatusChangedEvent
    class ShowAdEvent
    class HideAdEvent

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout
        _binding = FragmentBaseBinding.inflate(inflater, container, false)
        binding.vm = vm
        // Using the view lifecycle lets LiveData observed by bindings stop when the view is
        // destroyed, not when the fragment is.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no activity, no keyboard listener is installed and the ad and footer stay visible.
        activity?.let {
            keyboardVisibility = KeyboardVisibility(it)
            keyboardVisibility?.initKeyboardVisibilityListener(object : KeyboardVisibility.OnKeyboardVisibilityListener {
                override fun onVisibilityChanged(visible: Boolean) {
                    // Change visibility depending on the state of the keyboard
                    binding.adBaseView.visibility = if (visible) View.GONE else View.VISIBLE
                    binding.baseFooter.visibility = if (visible) View.GONE else View.VISIBLE
                }
            })
        }

        // Hide [Gallery] menu when no background images
        binding.baseFooter.apply {
            // Checked once per view creation, so a gallery item removed here only returns when the
            // view is recreated.
            if (AppSettings.backgroundImageNames.isEmpty()) {
                menu.removeItem(R.id.menu_footer_gallery)
            }
            setOnNavigationItemSelectedListener {
                // Any other item id opens MemoListFragment, which is a different class from the
                // MemoListBaseFragment used for the memo list item.
                val fragment = when (it.itemId) {
                    R.id.menu_footer_memo_list -> MemoListBaseFragment()
                    R.id.menu_footer_gallery -> GalleryListFragment()
                    R.id.menu_footer_setting -> SettingFragment()
                    else -> MemoListFragment()
                }
                parentFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
                // Returning true marks the tapped item as selected.
                return@setOnNavigationItemSelectedListener true
            }
        }
        updateFooterColor()

        // If the first time
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the fragment manager restores the previous
            // child, and replacing it here would reset the user's tab.
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, MemoListBaseFragment())
                .commit()
        }

        // Paired with the unregister in onDestroyView; EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this)
        updateAd()

        // Handle Edge-to-Edge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Installed only on Android 15 and later; earlier versions keep default inset
            // handling.
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
                // Pad the bottom by the keyboard while it is visible, otherwise by the system bars.
                val safeDrawingInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                // For example, with an IME bottom inset of 800 px and a navigation bar of 48 px,
                // the root is padded by 800 while typing and by 48 otherwise.
                val bottomPadding = if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                    imeInsets.bottom
                } else {
                    safeDrawingInsets.bottom
                }
                v.updatePadding(bottom = bottomPadding)

                // Adjust the height to the status bar size
                binding.baseStatusBarBackground.updateLayoutParams {
                    height = safeDrawingInsets.top
                }

                // Consuming the insets stops them reaching child views, so children do not pad a
                // second time.
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering first keeps event handlers from running against the binding that is
        // cleared below.
        EventBus.getDefault().unregister(this)
        keyboardVisibility?.removeKeyboardVisibilityListener()
        // Runs before _binding is nulled so that removeAllViews still reaches the ad container.
        clearAdView()
        _binding = null
    }

    /**
     * Delivered on the main thread because every handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideAdStatusChanged(event: HideAdStatusChangedEvent) {
        updateAd()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdMobInitialized(event: AdMobInitializer.InitializedEvent) {
        updateAd()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showAd(event: ShowAdEvent) {
        binding.adBaseView.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideAd(event: HideAdEvent) {
        // INVISIBLE keeps the container's space reserved, unlike the GONE used by the keyboard
        // listener.
        binding.adBaseView.visibility = View.INVISIBLE
    }

    /**
     * The height is reapplied on every call, but an ad is created and loaded only when AdMob is
     * initialized and no adView exists. After hiding or a load failure, adView is null, so the
     * next call creates a new one.
     */
    private fun updateAd() {
        if (Preferences.current.hideAd) {
            // Do not show AD
            clearAdView()
            (view as? ConstraintLayout)?.let { constraintLayout ->
                ConstraintSet().apply {
                    clone(constraintLayout)
                    constrainHeight(R.id.ad_base_view, 0)
                    applyTo(constraintLayout)
                }
            }
        } else {
            // Show AD
            val adSize: AdSize = getAdSize()

            // Set the height of the AD area
            (view as? ConstraintLayout)?.let { constraintLayout ->
                ConstraintSet().apply {
                    clone(constraintLayout)
                    // Converts dp to px and truncates; a 50 dp banner at density 2.75 gives 137
                    // px.
                    constrainHeight(
                        R.id.ad_base_view,
                        (adSize.height * resources.displayMetrics.density).toInt()
                    )
                    applyTo(constraintLayout)
                }
            }

            // If AdMob is initialized
            if (AdMobInitializer.initialized) {
                // Guards against adding a second ad view and repeating the load when events call
                // updateAd again.
                if (adView == null) {
                    adView = AdView(requireContext())
                    binding.adBaseView.addView(adView)

                    val adUnitId = getString(R.string.admob_ad_unit_id)
                    val bannerAdRequest: BannerAdRequest = BannerAdRequest.Builder(adUnitId, adSize).build()
                    adView?.loadAd(bannerAdRequest, object : AdLoadCallback<BannerAd> {
                        override fun onAdLoaded(ad: BannerAd) {
                            super.onAdLoaded(ad)
                        }
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            // Remove AD when failed to load
                            Handler(Looper.getMainLooper()).post { clearAdView() }
                        }
                    })
                }
            }
        }
    }

    /**
     * Public so it can be rerun to reapply the current Preferences.themeColor.
     */
    fun updateFooterColor() {
        binding.baseFooter.apply {
            // The first state that matches wins: the selected item gets the theme color, and other
            // enabled items are gray.
            val colorStateList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(android.R.attr.state_enabled)
                ),
                intArrayOf(
                    Preferences.themeColor,
                    Color.GRAY
                )
            )
            itemIconTintList = colorStateList
            itemTextColor = colorStateList
        }
    }

    /**
     * Measures the banner width in dp and asks for an anchored adaptive size for the current
     * orientation.
     */
    private fun getAdSize(): AdSize {
        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            activity?.display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }

        // The container is 0 wide before layout, for example during onViewCreated, so the display
        // width is used instead.
        val adWidthPixels: Float = binding.adBaseView.width.toFloat().takeIf { it != 0.0F }
            ?: displayMetrics.widthPixels.toFloat()
        // The pixel width becomes dp: 1080 px at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / displayMetrics.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth)
    }

    /**
     * Removes and destroys the banner AD view.
     */
    private fun clearAdView() {
        // The null-safe binding lets a posted failure handler that runs after onDestroyView skip
        // the view removal.
        _binding?.adBaseView?.removeAllViews()
        adView?.destroy()
        adView = null
    }
}
