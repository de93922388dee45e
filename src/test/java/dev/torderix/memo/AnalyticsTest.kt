/*
 * Runs the main screen under Robolectric with Firebase Analytics shadowed. It checks that pausing
 * logs one RecordStatus event whose values come from the stored folders and preferences, and that
 * recordActionLog logs an Action event. ShadowFirebaseAnalytics appends every logEvent call to one
 * shared list, which the test then reads.
 */
package dev.torderix.memo

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.recordActionLog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Keeps each event that the app hands to Firebase Analytics, which logs nothing here. */
@Implements(FirebaseAnalytics::class)
class ShadowFirebaseAnalytics {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        // A null bundle is stored as an empty one, so the checks can call keySet or getString on
        // it without a null check.
        events += name to (params ?: Bundle())
    }

    companion object {
        /**
         * Kept in the companion, so events from every shadowed analytics instance end up in this
         * one list.
         */
        val events = mutableListOf<Pair<String, Bundle>>()
    }
}

/** The status log on pause and an action log hand their events to analytics. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class AnalyticsTest {
    @Test
    fun statusLogOnPauseAndActionLogAreHandedToAnalytics() {
        storeFolder("Open", 0)
        // Only one of the two ids belongs to a stored folder, which is why the collapsed count
        // checked below is 1 and not 2.
        Preferences.collapsedFolderIds = setOf(storeFolder("Collapsed", 1).id, "a deleted folder")
        Preferences.presetBackgroundImageName = "caho_background7"
        val controller = launchMain()
        controller.pause()
        // single fails unless pause logged RecordStatus exactly once.
        val status = ShadowFirebaseAnalytics.events.single { it.first == "RecordStatus" }.second
        assertEquals("1", status.getString("collapsedFolderCount"))
        assertEquals("caho_background7", status.getString("backgroundImageName"))
        assertEquals("1", status.getString("isFolderLimited"))
        assertEquals("0", status.getString("widgetCount"))

        controller.get().recordActionLog("gallery", "open")
        val (action, pair) = ShadowFirebaseAnalytics.events.last()
        assertEquals("Action", action)
        assertEquals(setOf("gallery"), pair.keySet())
        assertEquals("open", pair.getString("gallery"))
    }
}
