/*
 * Runs the main activity under Robolectric with native graphics and follows the background image
 * through the app. It covers a preset chosen in the footer's gallery, the gallery's reset and
 * random rows, and an own picture picked from the settings row. The checks read
 * Preferences.presetBackgroundImageName, BackgroundImageUseCase and the drawables of the screens'
 * image views. The local helpers tap by string resource or by footer item and then call idle, so
 * each check sees the screen after it has settled.
 */
package dev.torderix.memo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.compose.ui.semantics.SemanticsActions
import dev.torderix.memo.fragments.BackgroundFragment
import dev.torderix.memo.fragments.GalleryListFragment
import dev.torderix.memo.models.AppSettings
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.usecases.BackgroundImageUseCase
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The background image, from the footer's gallery and the settings row. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Resolves the string resource to its text, taps it, then calls idle(500) so the next
     * assertion sees what the tap did.
     */
    private fun MainActivity.tap(textId: Int) {
        tap(getString(textId))
        idle(500)
    }

    /**
     * True when any Compose node on screen has the string among its texts.
     */
    private fun MainActivity.shows(textId: Int) = composeNodes().any { getString(textId) in it.texts() }

    private fun footer(activity: MainActivity, itemId: Int) {
        activity.findViewById<View>(itemId).performClick()
        idle(500)
    }

    /**
     * The drawable is null when the ImageView shows nothing, so assertNotNull on it checks that an
     * image was set.
     */
    private fun shownImage(activity: MainActivity, id: Int) = activity.findViewById<ImageView>(id).drawable

    @Test
    fun presetFromTheFooterGalleryShowsBehindListAndEditorAndOnTheSplash() {
        Preferences.presetBackgroundImageName = null
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup()
        val activity = controller.get()
        // The splash shows an image even though no preset is chosen.
        assertNotNull(shownImage(activity, R.id.splash_view_image))
        idle(1000)
        footer(activity, R.id.menu_footer_gallery)
        assertNotNull(activity.shown<GalleryListFragment>())

        // A tap on the first illustration asks first; the ad is hidden while the dialog shows.
        activity.composeNodes().first { SemanticsActions.OnClick in it.config && it.texts().isEmpty() }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle(500)
        val dialog = ShadowDialog.getLatestDialog()
        // While the dialog shows, the ad view is INVISIBLE rather than GONE, and it is VISIBLE
        // again once the dialog closes.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ad_base_view).visibility)
        activity.tap(R.string.set_background)
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ad_base_view).visibility)
        // The first illustration tapped above is stored by the first name in
        // AppSettings.backgroundImageNames.
        assertEquals(AppSettings.backgroundImageNames.first(), Preferences.presetBackgroundImageName)
        assertTrue(activity.shows(R.string.gallery_list_finish))

        footer(activity, R.id.menu_footer_memo_list)
        // The same preset shows behind the memo list, and behind the editor once the add button
        // opens a new memo.
        assertNotNull(shownImage(activity, R.id.memo_list_background_image_view))
        activity.findViewById<View>(R.id.memo_list_add).performClick()
        idle(500)
        assertNotNull(shownImage(activity, R.id.memo_background_image_view))

        // Reset and random, from the gallery's rows (a new screen, so its snackbar shows at once).
        activity.onBackPressedDispatcher.onBackPressed()
        footer(activity, R.id.menu_footer_gallery)
        activity.tap(R.string.gallery_list_reset)
        assertNull(Preferences.presetBackgroundImageName)
        assertNull(BackgroundImageUseCase.image(app))
        assertTrue(activity.shows(R.string.gallery_list_did_reset))
        activity.tap(R.string.gallery_list_random)
        // Random is stored as a marker string, not as a picture name, yet the list still shows an
        // image for it.
        assertEquals("BACKGROUND_IMAGE_NAME_RANDOM", Preferences.presetBackgroundImageName)
        footer(activity, R.id.menu_footer_memo_list)
        assertNotNull(shownImage(activity, R.id.memo_list_background_image_view))
    }

    @Test
    fun ownPictureIsSavedDownscaledAndResetFromTheSettingsRow() {
        // With no preset, the picked picture is the only source of a background in this test.
        Preferences.presetBackgroundImageName = null
        val activity = launchMain().get()
        footer(activity, R.id.menu_footer_setting)
        activity.tap(R.string.settings_background_image)
        assertNotNull(activity.shown<BackgroundFragment>())

        // The illustrations open the gallery with a back arrow, which returns here.
        activity.tap(R.string.background_illustration)
        assertNotNull(activity.shown<GalleryListFragment>())
        activity.tap(R.string.back_button)
        assertNotNull(activity.shown<BackgroundFragment>())

        // An own picture, 1600x1200, comes back from the photo picker and is saved at most 500dp.
        activity.tap(R.string.background_image)
        val picked = File(app.cacheDir, "own.jpg").apply {
            outputStream().use { Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The photo picker was started for a result; replying with a file URI plays the user's
        // pick.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The save runs on the IO dispatcher; the snackbar tells when it is done.
        repeat(50) { if (!activity.shows(R.string.gallery_list_finish)) { Thread.sleep(100); idle(100) } }
        val saved = File(app.filesDir, "images/backgroundImage.jpg")
        // inJustDecodeBounds reads only the width and height of the saved JPEG and decodes no
        // pixels.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            .also { BitmapFactory.decodeFile(saved.path, it) }.let { it.outWidth to it.outHeight }
        // 500dp in pixels at the test density. Scaling keeps the 4:3 ratio of 1600x1200, so at
        // density 1 the saved size is 500x375.
        val max = (500 * app.resources.displayMetrics.density).toInt()
        assertEquals(max to max * 3 / 4, size)
        assertTrue(BackgroundImageUseCase.isCustomImage(app))

        activity.tap(R.string.background_reset)
        // Reset deletes the saved file as well as clearing the image.
        assertFalse(saved.exists())
        assertNull(BackgroundImageUseCase.image(app))
    }
}
