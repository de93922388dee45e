/*
 * Picks the caho3 icon from the settings screen and checks that the activity aliases change only
 * once the app is stopped. Before stop the chosen alias is still in its default state. After stop
 * it is enabled and the default alias is disabled.
 */
package dev.torderix.memo

import android.content.ComponentName
import android.content.pm.PackageManager
import dev.torderix.memo.models.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app icon setting. A class of its own: the switch runs on ProcessLifecycleOwner's
 * ON_STOP, which only the first start in a process gets (see launchMain).
 */
@RunWith(RobolectricTestRunner::class)
class AppIconTest {
    @Test
    fun chosenIconAliasIsSwitchedWhenTheAppGoesToBackground() {
        val controller = launchMain()
        val activity = controller.get().openSettings()
        activity.scrollTo("setting_list", 9)
        activity.tap("App icon")
        activity.tap("caho3")
        assertEquals("caho3", Preferences.selectedAlternateIconName)
        activity.tap("Close")

        val packageManager = activity.packageManager
        val chosen = ComponentName(activity, "dev.torderix.memo.MainActivity_caho3")
        val default = ComponentName(activity, "dev.torderix.memo.MainActivity_default")
        // Right after the choice only the preference has changed; the alias is still untouched.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packageManager.getComponentEnabledSetting(chosen))
        controller.pause().stop()
        // Gives the ON_STOP handling time to run before the enabled states are read.
        idle(1000)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(chosen))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(default))
    }
}
