/*
 * Checks the Compose settings screen opened from the footer. Rows are found by their texts and
 * tapped by label. Font size, font and sort dialogs store a choice as soon as it is tapped. The
 * theme colour recolours the status bar, footer and memo list toolbar. Dark mode stores its choice
 * on OK and asks for a restart only when it changed. Recommended apps leave out an installed
 * package and open a store page.
 */
package dev.torderix.memo

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jaredrummler.android.colorpicker.ColorPickerView
import dev.torderix.memo.models.AppFont
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.DarkMode
import dev.torderix.memo.models.MemoListSortMode
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.actionBarColorToStatusBarColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The settings screen, opened from the footer. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * The title must equal one of a node's texts, so "Font" does not match the "Font size" row.
     * The first such node gives the whole row's texts.
     */
    private fun MainActivity.rowTexts(title: String) = composeNodes().first { title in it.texts() }.texts()

    @Test
    fun rowsShowCurrentValuesAndDialogsSaveTheChoice() {
        Preferences.memoTextSize = 18
        Preferences.appFont = AppFont.DEFAULT
        val activity = launchMain().get().openSettings()
        assertEquals(listOf("Font size", "18dp"), activity.rowTexts("Font size"))
        assertEquals(listOf("Font", "Default"), activity.rowTexts("Font"))

        activity.tap("Font size")
        activity.tap("16dp")
        // The size is stored on the tap, before OK closes the dialog.
        assertEquals(16, Preferences.memoTextSize)
        activity.tap("OK")
        assertEquals(listOf("Font size", "16dp"), activity.rowTexts("Font size"))

        activity.tap("Font")
        activity.tap("Mincho")
        assertEquals(AppFont.MINCHO, Preferences.appFont)
        activity.tap("OK")

        // The sort row is at item 8, so the list is scrolled before its label is tapped.
        activity.scrollTo("setting_list", 8)
        activity.tap("Sort memos")
        activity.tap("Alphabetical")
        assertEquals(MemoListSortMode.AlphabetAsc, Preferences.memoListSortMode)
        activity.tap("OK")
        assertEquals(listOf("Sort memos", "Alphabetical"), activity.rowTexts("Sort memos"))
    }

    @Test
    fun themeColorRecoloursStatusBarFooterAndToolbars() {
        Preferences.themeColor = AppSettings.defaultThemeColor
        val activity = launchMain().get().openSettings()
        activity.tap("Theme color")
        activity.tap("Green")
        val green = Color.parseColor("#73dda6")
        assertEquals(green, Preferences.themeColor)
        val statusBar = activity.findViewById<View>(R.id.base_status_bar_background)
        // The status bar takes a colour derived from the theme colour, while the footer's selected
        // icon tint takes the theme colour itself.
        assertEquals(green.actionBarColorToStatusBarColor(), (statusBar.background as ColorDrawable).color)
        val footer = activity.findViewById<BottomNavigationView>(R.id.base_footer)
        assertEquals(green, footer.itemIconTintList!!.getColorForState(intArrayOf(android.R.attr.state_selected), 0))

        // The custom entry opens the colour picker; each picked colour applies at once.
        activity.tap("Custom")
        // The colour picker is in the newest window, the one of the dialog just opened.
        val picker = activity.windowViews().last().allViews().filterIsInstance<ColorPickerView>().single()
        // Passing true reports the change to the listener, so the colour is stored before Save.
        picker.setColor(Color.rgb(0x12, 0x34, 0x56), true)
        assertEquals(Color.rgb(0x12, 0x34, 0x56), Preferences.themeColor)
        activity.tap("Save")
        activity.tap("OK")

        // Switching to the memo list shows its toolbar, which must already carry the custom
        // colour.
        footer.selectedItemId = R.id.menu_footer_memo_list
        idle()
        val toolbar = activity.findViewById<Toolbar>(R.id.memo_list_toolbar)
        assertEquals(Color.rgb(0x12, 0x34, 0x56), (toolbar.background as ColorDrawable).color)
    }

    @Test
    fun darkModeAsksForARestartOnlyWhenItChanged() {
        Preferences.darkMode = DarkMode.OFF
        val activity = launchMain().get().openSettings()
        activity.tap("Dark mode")
        activity.tap("OK")
        // Confirming the unchanged mode shows no restart notice.
        assertTrue(activity.composeNodes().none { "Restart the app to apply the change." in it.texts() })

        activity.tap("Dark mode")
        activity.tap("On")
        // Unlike font size, the dark mode choice is not stored until OK.
        assertEquals(DarkMode.OFF, Preferences.darkMode)
        activity.tap("OK")
        assertEquals(DarkMode.ON, Preferences.darkMode)
        // This second OK dismisses the restart notice. Then night mode is set to YES and
        // MainActivity is restarted.
        activity.tap("OK")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val restart = activity.startedActivity()!!
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // Comparing the flags for equality means CLEAR_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.flags)
    }

    @Test
    fun recommendedAppsOpenTheirStorePageAndInstalledOnesAreLeftOut() {
        val packageInfo = PackageInfo().apply { packageName = "dev.torderix.calendar.caho" }
        // Installing this package makes the settings leave its app out of the recommended list.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(packageInfo)
        val activity = launchMain().get().openSettings()
        activity.scrollTo("setting_list", 11)
        assertTrue(activity.composeNodes().any { "Recommended apps" in it.texts() })
        assertTrue(activity.composeNodes().none { "Calendar" in it.texts() })

        activity.tap("Diet")
        val intent = activity.startedActivity()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store page link carries the app's id and a URL-encoded referrer.
        assertEquals(
            "https://play.google.com/store/apps/details?id=dev.torderix.diet.caho&referrer=" +
                "utm_source%3Dmemo_caho%26utm_medium%3Dcross_promo%26utm_campaign%3Dsetting_recommended_apps",
            intent.dataString,
        )
    }
}
