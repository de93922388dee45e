/*
 * Checks the ad-removal and Premium screen, the purchase checks at launch and the ad area, all
 * against Preferences flags. Each test sets hasPurchasedAdRemoval and premiumExpiresAt before
 * launching the main activity. It then reads row texts, toasts, dialogs or the ad container. The
 * settings list is Compose, reached through scrollTo and tap, while the hide-ad screen is a
 * RecyclerView read through row and rowTexts. Results that depend on the billing client are polled
 * with waitUntil instead of read once.
 */
package dev.torderix.memo

import android.app.AlertDialog
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import dev.torderix.memo.extensions.toLocalizedString
import dev.torderix.memo.fragments.BaseFragment
import dev.torderix.memo.models.Preferences
import java.time.ZonedDateTime
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The hide-ad / Premium screen, the purchase checks at the start and the ad area. */
@RunWith(RobolectricTestRunner::class)
class HideAdTest {
    private fun openHideAd(): MainActivity {
        val activity = launchMain().get().openSettings()
        // Item 7 of the lazy settings list must be composed before tap can find its Remove ads
        // node, since a lazy list holds nodes only for composed items.
        activity.scrollTo("setting_list", 7)
        activity.tap("Remove ads")
        return activity
    }

    private fun MainActivity.row(index: Int): View {
        val list = findViewById<RecyclerView>(R.id.hide_ad_recycler_view)
        // Scrolling first lays the row out, so findViewHolderForAdapterPosition returns a holder
        // rather than null.
        list.scrollToPosition(index)
        idle()
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Only visible TextViews count, so labels a row hides in its current state are left out of the
     * list.
     */
    private fun MainActivity.rowTexts(index: Int): List<String> =
        row(index).allViews().filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    /** The billing client answers on its own threads: the main looper runs until it has. */
    private fun waitUntil(done: () -> Boolean) {
        // Polls up to 50 times, 100 ms apart, about five seconds in all. If the condition never
        // holds, it returns quietly and the caller's assertion reports the failure.
        repeat(50) {
            idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun unpaidRestoreFindsNoHistoryAndPremiumDialogsUseTheThemeColor() {
        Preferences.hasPurchasedAdRemoval = false
        Preferences.premiumExpiresAt = null
        val activity = openHideAd()
        // Unpaid, rows 0 and 3 show only their titles, with no Purchased or expiry text.
        assertEquals(listOf("Remove ads"), activity.rowTexts(0))
        assertEquals(listOf("Premium"), activity.rowTexts(3))

        // Row 1 starts a restore. The answer arrives from the billing client, so the toast is
        // waited for rather than read at once.
        activity.row(1).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No purchase history was found.", ShadowToast.getTextOfLatestToast())
        assertEquals(false, Preferences.hasPurchasedAdRemoval)

        // Rows 5 and 6 each open a dialog with their own message. Each negative button's text
        // colour must equal the theme colour. Closing each dialog keeps the next latest-dialog
        // lookup on the new one.
        for ((index, message) in listOf(5 to R.string.hide_ad_premium_detail_message, 6 to R.string.hide_ad_premium_stop_message)) {
            activity.row(index).performClick()
            idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(activity.getString(message), shadowOf(dialog).message)
            assertEquals(Preferences.themeColor, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).currentTextColor)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            idle()
        }
    }

    @Test
    fun boughtProductsShowTheirStateInsteadOfAPrice() {
        val expiresAt = ZonedDateTime.now().plusDays(10)
        Preferences.hasPurchasedAdRemoval = true
        Preferences.premiumExpiresAt = expiresAt
        val activity = openHideAd()
        assertEquals(listOf("Remove ads", "Purchased"), activity.rowTexts(0))
        // The expiry is formatted with the same extension and pattern the screen uses, so the
        // expected text matches in any locale.
        assertEquals(listOf("Premium", "Premium until ${expiresAt.toLocalizedString("yMMdd")}"), activity.rowTexts(3))
    }

    @Test
    fun expiredPremiumIsRenewedAtTheStartFromTheStore() {
        // The store holds no subscription here, so the renewal finds none and Premium ends.
        Preferences.hasPurchasedAdRemoval = false
        // A date one day in the past makes the start run the renewal against the store.
        Preferences.premiumExpiresAt = ZonedDateTime.now().minusDays(1)
        launchMain()
        waitUntil { Preferences.premiumExpiresAt == null }
        assertNull(Preferences.premiumExpiresAt)

        // A Premium still running is left as it is.
        val running = ZonedDateTime.now().plusDays(3).withNano(0)
        Preferences.premiumExpiresAt = running
        launchMain()
        // Nothing is expected to change here, so there is no condition to wait on; a fixed idle
        // gives any renewal time to run first.
        idle(1000)
        assertEquals(running.toInstant(), Preferences.premiumExpiresAt!!.toInstant())
    }

    @Test
    fun adAreaHasItsHeightUnpaidAndCollapsesOnceAdRemovalIsBought() {
        Preferences.hasPurchasedAdRemoval = false
        Preferences.premiumExpiresAt = null
        val activity = launchMain().get()
        waitUntil { AdMobInitializer.initialized }
        val adArea = activity.findViewById<FrameLayout>(R.id.ad_base_view)
        // The ads SDK reports its initialization: a banner is placed, fails to load and is cleared.
        EventBus.getDefault().post(AdMobInitializer.InitializedEvent())
        // The banner is present straight after the post, before any idle, and gone after it, so
        // the order of these checks matters.
        assertTrue(adArea.getChildAt(0) is AdView)
        idle()
        assertEquals(0, adArea.childCount)
        // Even with no banner, the area keeps the height its layout params give it.
        assertTrue(adArea.height > 0)
        assertEquals(adArea.layoutParams.height, adArea.height)

        // Test code buys ad removal; the purchase listener posts this event.
        Preferences.hasPurchasedAdRemoval = true
        EventBus.getDefault().post(BaseFragment.HideAdStatusChangedEvent())
        idle()
        // Once the event is handled with ad removal bought, the same area collapses to zero
        // height.
        assertEquals(0, adArea.height)
    }
}
