package dev.torderix.memo

import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.recordActionLog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J15: analytics. The events go to Firebase Analytics, which shows nothing here, so this checks
 * that the status log on pause and an action log run through without failing.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @Test
    fun statusLogOnPauseAndActionLogRun() {
        Preferences.collapsedFolderIds = setOf(storeFolder("Collapsed", 1).id, "a deleted folder")
        Preferences.presetBackgroundImageName = Preferences.BACKGROUND_IMAGE_NAME_RANDOM
        val controller = launchMain()
        controller.pause()
        controller.get().recordActionLog("background", "view")
        idle(1000)
    }
}
