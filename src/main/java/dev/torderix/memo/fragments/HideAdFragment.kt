/*
 * Shows a list for buying and restoring ad removal and a monthly premium, and stores the outcome
 * in Preferences. A BillingClient is built in onCreate with a purchase callback. That callback
 * acknowledges the purchase and then, on the main thread, sets the matching Preferences value,
 * posts BaseFragment.HideAdStatusChangedEvent and shows a toast. onViewCreated builds the rows,
 * fills their subtitles from stored purchase state, then connects the client and fetches prices
 * for products not yet owned. Rows are addressed by position, so the order in which they are added
 * must match indexes 0 and 3.
 */
package dev.torderix.memo.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingClient
import dev.torderix.memo.R
import dev.torderix.memo.adapters.RecyclerViewAdapter
import dev.torderix.memo.databinding.FragmentHideAdBinding
import dev.torderix.memo.extensions.toLocalizedString
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.PurchaseManager
import dev.torderix.memo.models.setButtonColor
import dev.torderix.memo.models.setToolbar
import org.greenrobot.eventbus.EventBus
import java.time.LocalTime
import java.time.ZonedDateTime

class HideAdFragment : Fragment() {

    private var _binding: FragmentHideAdBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!

    /**
     * Created once per fragment instance in onCreate and shared by every row action and the price
     * fetches; its connection is ended in onDestroyView.
     */
    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()
        // The lambda runs for each purchase the client reports; the purchase is acknowledged
        // first, and only the acknowledge callback updates state.
        billingClient = PurchaseManager.buildClient(context) { purchase ->
            PurchaseManager.acknowledge(billingClient, purchase) {
                // The acknowledge callback may not run on the main thread, so the toast and event
                // are posted to the main looper.
                Handler(Looper.getMainLooper()).post {
                    // Only the first product id of the purchase decides the branch; an empty
                    // product list or an unknown id changes nothing.
                    when (purchase.products.firstOrNull()) {
                        AppSettings.hideAdProductId -> {
                            Preferences.hasPurchasedAdRemoval = true
                            EventBus.getDefault().post(BaseFragment.HideAdStatusChangedEvent())
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.finish_buying),
                                Toast.LENGTH_LONG
                            ).apply {
                                setGravity(Gravity.BOTTOM, 0, 0)
                            }.show()
                        }
                        AppSettings.premiumProductId -> {
                            // Expiry is one month and three days from now, ending one minute
                            // before midnight: a purchase at 15:00 on the 10th becomes the 13th of
                            // next month at 15:00, then 00:00 on the 13th, then 23:59 on the 12th.
                            Preferences.premiumExpiresAt = ZonedDateTime.now()
                                .plusMonths(1).plusDays(3)
                                .with(LocalTime.MIDNIGHT).minusMinutes(1)
                            EventBus.getDefault().post(BaseFragment.HideAdStatusChangedEvent())
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.finish_buying),
                                Toast.LENGTH_LONG
                            ).apply {
                                setGravity(Gravity.BOTTOM, 0, 0)
                            }.show()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHideAdBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val hideAdToolbar = binding.hideAdToolbar
        setToolbar(hideAdToolbar, true)

        val hideAdRecyclerView = binding.hideAdRecyclerView
            .apply {
                layoutManager = LinearLayoutManager(context)
            }
        val adapter = RecyclerViewAdapter()

        // Index 0 is the ad-removal purchase row and index 1 its restore row; the header takes
        // index 2.
        val contents = mutableListOf<RecyclerViewAdapter.Item>()

        contents.add(
            RecyclerViewAdapter.Content(
                getString(R.string.hide_ad),
                action = {
                    PurchaseManager.buyHideAd(billingClient, requireActivity())
                }
            )
        )
        contents.add(
            RecyclerViewAdapter.Content(
                getString(R.string.restoring),
                action = {
                    PurchaseManager.restoreHideAd(billingClient) { result ->
                        if (result) {
                            Preferences.hasPurchasedAdRemoval = true
                            EventBus.getDefault().post(BaseFragment.HideAdStatusChangedEvent())
                            Toast.makeText(
                                activity,
                                R.string.finish_restoring,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                requireContext(),
                                R.string.hide_ad_no_history,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            )
        )

        // premium
        contents.add(RecyclerViewAdapter.Header(""))
        // Index 3, the premium purchase row, is the one whose subtitle shows the monthly price or
        // the expiry.
        contents.add(
            RecyclerViewAdapter.Content(
                getString(R.string.premium),
                action = {
                    PurchaseManager.buyPremium(billingClient, requireActivity())
                }
            )
        )
        contents.add(
            RecyclerViewAdapter.Content(
                getString(R.string.restoring),
                action = {
                    PurchaseManager.restorePremium(billingClient) { expiresAt ->
                        if (expiresAt != null) {
                            Preferences.premiumExpiresAt = expiresAt
                            EventBus.getDefault().post(BaseFragment.HideAdStatusChangedEvent())
                            Toast.makeText(
                                requireContext(),
                                R.string.finish_restoring,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                requireContext(),
                                R.string.hide_ad_no_history,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            )
        )
        contents.add(
            RecyclerViewAdapter.Content(
                getString(R.string.hide_ad_premium_detail),
                action = {
                    AlertDialog.Builder(hideAdRecyclerView.context)
                        .setTitle(R.string.hide_ad_premium_detail_title)
                        .setMessage(R.string.hide_ad_premium_detail_message)
                        .setNegativeButton(android.R.string.ok, null)
                        .create()
                        .setButtonColor()
                        .show()
                }
            )
        )
        contents.add(
            RecyclerViewAdapter.Content(
                getString(R.string.hide_ad_premium_stop),
                action = {
                    AlertDialog.Builder(hideAdRecyclerView.context)
                        .setTitle(R.string.hide_ad_premium_stop)
                        .setMessage(R.string.hide_ad_premium_stop_message)
                        .setNegativeButton(android.R.string.ok, null)
                        .create()
                        .setButtonColor()
                        .show()
                }
            )
        )

        // The subtitle assignments below mutate these same Content objects, so they must run after
        // this list is set.
        adapter.items = contents

        // A stored purchase replaces the price subtitle with the bought label, and the price fetch
        // further down is skipped so it cannot overwrite it.
        if (Preferences.hasPurchasedAdRemoval) {
            (adapter.items[0] as? RecyclerViewAdapter.Content)?.subTitle =
                getString(R.string.bought)
        }
        if (Preferences.current.boughtPremium) {
            // With no stored expiry the label is filled with an empty string instead of a date.
            val expiresAt = Preferences.premiumExpiresAt?.toLocalizedString("yMMdd") ?: ""
            (adapter.items[3] as? RecyclerViewAdapter.Content)?.subTitle =
                getString(R.string.premium_purchased_until, expiresAt)
        }

        // The price lookups need a connected client, so they run only in the connection callback.
        PurchaseManager.startConnection(billingClient) {
            if (!Preferences.hasPurchasedAdRemoval) {
                PurchaseManager.fetchHideAdFormattedPrice(billingClient) {
                    // Skips the update while the list has no RecyclerViewAdapter attached, such as
                    // before the assignment at the end of this method.
                    if (hideAdRecyclerView.adapter !is RecyclerViewAdapter) return@fetchHideAdFormattedPrice

                    (adapter.items[0] as? RecyclerViewAdapter.Content)?.subTitle =
                        it?.let { "$it(${getString(R.string.one_time_purchase)})" } ?: "---"
                    // The subtitle is already set on the shared Content; only the redraw of row 0
                    // is posted to the main thread, where RecyclerView changes are made.
                    Handler(Looper.getMainLooper()).post {
                        hideAdRecyclerView.adapter?.notifyItemChanged(0)
                    }
                }
            }
            // The premium price is formatted as price, a slash and the one-month label, or "---"
            // when the fetch returns null.
            if (!Preferences.current.boughtPremium) {
                PurchaseManager.fetchPremiumFormattedPrice(billingClient) {
                    if (hideAdRecyclerView.adapter !is RecyclerViewAdapter) return@fetchPremiumFormattedPrice

                    (adapter.items[3] as? RecyclerViewAdapter.Content)?.subTitle =
                        it?.let { "$it/${getString(R.string.one_month)}" } ?: "---"
                    Handler(Looper.getMainLooper()).post {
                        // Redraws row 3 on the main thread after its subtitle changed.
                        hideAdRecyclerView.adapter?.notifyItemChanged(3)
                    }
                }
            }
        }

        // Assigned after startConnection is called, so the adapter checks in the price callbacks
        // fail if they run before this line.
        hideAdRecyclerView.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every destroyed view ends the billing connection that this method's startConnection
        // opened.
        billingClient.endConnection()
        _binding = null
    }
}
