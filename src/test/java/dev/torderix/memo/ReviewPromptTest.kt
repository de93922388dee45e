/*
 * Checks when the review prompt is asked for. The rule is tested through
 * Preferences.current.isReviewTarget with install and last-prompt times one minute on each side of
 * the limits. Then leaving a memo, and closing What's New, must record a prompt time.
 */
package dev.torderix.memo

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import dev.torderix.memo.dialogs.WhatsNewDialogFragment
import dev.torderix.memo.models.Preferences
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The review prompt. */
@RunWith(RobolectricTestRunner::class)
class ReviewPromptTest {
    @Test
    fun eligibleMoreThanThreeWholeDaysAfterInstallAndAtLeast100DaysAfterTheLastPrompt() {
        val now = ZonedDateTime.now()
        Preferences.reviewAlertShownAt = null
        // Installed 3 days 23 hours 59 minutes ago means only three whole days, so not yet
        // eligible; a time two minutes earlier gives four and is eligible.
        Preferences.installedAt = now.minusDays(4).plusMinutes(1)
        assertFalse(Preferences.current.isReviewTarget)
        Preferences.installedAt = now.minusDays(4).minusMinutes(1)
        assertTrue(Preferences.current.isReviewTarget)
        // A last prompt one minute short of 100 days ago blocks the prompt; one minute past allows
        // it.
        Preferences.reviewAlertShownAt = now.minusDays(100).plusMinutes(1)
        assertFalse(Preferences.current.isReviewTarget)
        Preferences.reviewAlertShownAt = now.minusDays(100).minusMinutes(1)
        assertTrue(Preferences.current.isReviewTarget)
    }

    @Test
    fun leavingAMemoAsksForAReviewWhenEligible() {
        Preferences.appVersionCode = 2700 // not a first launch, which would set installedAt
        Preferences.installedAt = ZonedDateTime.now().minusDays(10)
        Preferences.reviewAlertShownAt = null
        // With a memo selected, the launch opens it, and the back press leaves it.
        Preferences.selectedMemoId = storeMemo("reviewed").id
        val activity = launchMain().get()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertNotNull(Preferences.reviewAlertShownAt)

        // Asked five days ago: leaving a memo again does not ask.
        Preferences.reviewAlertShownAt = ZonedDateTime.now().minusDays(5)
        val before = Preferences.reviewAlertShownAt
        // The + button opens a new memo to leave. A prompt five days ago is within 100 days, so
        // the stored time stays the same.
        activity.findViewById<View>(R.id.memo_list_add).performClick()
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(before, Preferences.reviewAlertShownAt)
    }

    @Test
    fun closingWhatsNewAsksForAReview() {
        // A stored version older than the one launch stores makes What's New show; its positive
        // button closes it.
        Preferences.appVersionCode = 2600
        Preferences.reviewAlertShownAt = null
        val activity = launchMain().get()
        val whatsNew = activity.allFragments().filterIsInstance<WhatsNewDialogFragment>().single()
        (whatsNew.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNotNull(Preferences.reviewAlertShownAt)
    }
}
