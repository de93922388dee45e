/*
 * Writes an old-style Data.xml into shared_prefs, runs the app's rename step and then
 * Preferences.migrate. It checks that each old key lands in its new property and that UserInfo.xml
 * is gone afterwards. A second pass checks that when UserInfo.xml already exists, the rename
 * leaves both files as they are.
 */
package dev.torderix.memo

import dev.torderix.memo.models.Preferences
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start's steps for an install that still has the oldest preferences file. */
@RunWith(RobolectricTestRunner::class)
class LegacyPreferencesTest {
    @Test
    fun dataXmlIsRenamedAndItsValuesMoveIntoTheDataStore() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // The shared_prefs directory may not exist yet in a fresh test app, so it is created
        // before the file is written.
        val prefs = File(app.dataDir, "shared_prefs").apply { mkdirs() }
        File(prefs, "Data.xml").writeText(
            """
            <?xml version='1.0' encoding='utf-8' standalone='yes' ?>
            <map>
                <int name="themeColor" value="-16776961" />
                <int name="textSize" value="22" />
                <string name="passCode">2468</string>
                <int name="appVersionCode" value="2700" />
                <boolean name="boughtHideAd" value="true" />
            </map>
            """.trimIndent(),
        )

        // The rename must run before migrate, which reads the file under its new name,
        // UserInfo.xml.
        app.renamePreferencesFile()
        assertFalse(File(prefs, "Data.xml").exists())
        val userInfo = File(prefs, "UserInfo.xml")
        assertTrue(userInfo.exists())
        userInfo.setLastModified(System.currentTimeMillis() + 60_000)

        Preferences.migrate(app)
        assertEquals(-16776961, Preferences.themeColor)
        assertEquals(22, Preferences.memoTextSize)
        assertEquals("2468", Preferences.passcode)
        assertEquals(2700, Preferences.appVersionCode)
        // The old boughtHideAd key comes out as hideAd on the current preferences, and textSize
        // becomes memoTextSize.
        assertTrue(Preferences.current.hideAd)
        assertFalse(userInfo.exists())

        // A newer file under the new name is never overwritten by an old one.
        File(prefs, "Data.xml").writeText("<map />")
        // UserInfo.xml here holds textSize 30. Finding 30 in it after the rename shows the old
        // Data.xml did not replace it.
        File(prefs, "UserInfo.xml").writeText("<map><int name=\"textSize\" value=\"30\" /></map>")
        app.renamePreferencesFile()
        assertTrue(File(prefs, "Data.xml").exists())
        assertTrue(File(prefs, "UserInfo.xml").readText().contains("30"))
    }
}
