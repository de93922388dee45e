/*
 * Checks what starting the app from the launcher does. A first launch stores version 2700, enables
 * the folder count limit, shows the memo list with a three-item footer and removes the splash,
 * with no What's New. An older stored version leads to the version being stored and What's New
 * showing. Recreating the activity must leave the process lifecycle with the same number of
 * observers.
 */
package dev.torderix.memo

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.material.bottomnavigation.BottomNavigationView
import dev.torderix.memo.dialogs.WhatsNewDialogFragment
import dev.torderix.memo.fragments.MemoListFragment
import dev.torderix.memo.models.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start from the manifest's Application and the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstLaunchStoresVersionAndShowsTheMemoList() {
        val activity = launchMain().get()

        // On a first launch the version is stored without a What's New dialog.
        assertEquals(2700, Preferences.appVersionCode)
        assertTrue(Preferences.isFolderCountLimitEnabled)
        assertNotNull(activity.shown<MemoListFragment>())
        val footer = activity.findViewById<BottomNavigationView>(R.id.base_footer)
        assertEquals(View.VISIBLE, footer.visibility)
        assertEquals(
            listOf(R.id.menu_footer_memo_list, R.id.menu_footer_gallery, R.id.menu_footer_setting),
            (0 until footer.menu.size()).map { footer.menu.getItem(it).itemId },
        )
        // The splash is gone once the first screen has settled.
        assertNull(activity.findViewById<View>(R.id.splash_view_image))
        assertNull(activity.allFragments().filterIsInstance<WhatsNewDialogFragment>().firstOrNull())
    }

    @Test
    fun anOlderStoredVersionShowsWhatsNew() {
        Preferences.appVersionCode = 2600
        val activity = launchMain().get()

        assertEquals(2700, Preferences.appVersionCode)
        // single fails unless exactly one dialog fragment is showing.
        val whatsNew = activity.allFragments().filterIsInstance<DialogFragment>().single()
        assertTrue(whatsNew is WhatsNewDialogFragment)
        assertTrue(whatsNew.dialog!!.isShowing)
    }

    @Test
    fun aRecreatedActivityLeavesTheProcessLifecycleWithTheOldOne() {
        val controller = launchMain()
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Recreating the activity must leave the observer count unchanged: the old activity's
        // observer is removed and the new one's added.
        val observers = lifecycle.observerCount
        controller.recreate()
        idle()
        assertEquals(observers, lifecycle.observerCount)
    }
}
