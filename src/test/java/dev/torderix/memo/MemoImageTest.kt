/*
 * Tests memo images end to end. The editor's image menu opens a dialog: its positive button starts
 * a content picker and its negative button a camera capture. Robolectric hands back the result,
 * and the test checks the strip, the stored Media rows and the files under the memo's image
 * folder. Test images are 40x20 JPEGs tagged with an EXIF rotation, and size reads their
 * dimensions without decoding pixels. A saved 20x40 file therefore shows the image was turned
 * upright. Saving happens on leaving the editor through the back dispatcher, so store and disk are
 * checked after that.
 */
package dev.torderix.memo

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.widget.Toolbar
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.ortiz.touchview.TouchImageView
import dev.torderix.memo.fragments.MemoFragment
import dev.torderix.memo.models.Media
import dev.torderix.memo.models.MemoImagePath
import dev.torderix.memo.models.MemoListSortMode
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Memo images from the editor menu, through the picker or the camera. */
@RunWith(RobolectricTestRunner::class)
class MemoImageTest {
    /**
     * A getter, so each use asks Robolectric for the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A 40x20 JPEG whose EXIF orientation says how to turn it upright. */
    private fun jpeg(name: String, orientation: Int): File {
        val file = File(app.cacheDir, name)
        // The bitmap is blank; only its 40x20 size and the orientation tag matter to the checks.
        file.outputStream().use {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The orientation is added to the finished JPEG and written back into the same file.
        ExifInterface(file).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            saveAttributes()
        }
        return file
    }

    private fun size(file: File): Pair<Int, Int> {
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        return options.outWidth to options.outHeight
    }

    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /** Opens a new memo from the list and answers the image dialog with the given button. */
    private fun openImageDialog(activity: MainActivity, button: Int): MemoFragment {
        activity.findViewById<android.view.View>(R.id.memo_list_add).performClick()
        idle(100)
        // The fragment is kept so its memo's id can be read after the back press that saves it.
        val fragment = activity.shown<MemoFragment>()!!
        activity.findViewById<Toolbar>(R.id.memo_toolbar).menu.performIdentifierAction(R.id.menu_memo_image, 0)
        latestDialog().getButton(button).performClick()
        idle()
        return fragment
    }

    private fun medias(memoId: String) = RealmStore.realm.query(Media::class, "memoId == $0", memoId).find()

    @Test
    fun pickedImageIsTurnedUprightSavedShownAndDeleted() {
        Preferences.memoListSortMode = MemoListSortMode.Free
        val activity = launchMain().get()
        val fragment = openImageDialog(activity, DialogInterface.BUTTON_POSITIVE)

        // The started intent is passed back to receiveResult, so the answer reaches the same
        // request the app made.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, started.action)
        assertEquals("image/*", started.type)
        // A ROTATE_90 tag on a 40x20 image means that, upright, it is 20 wide and 40 tall.
        val picked = Uri.fromFile(jpeg("picked.jpg", ExifInterface.ORIENTATION_ROTATE_90))
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(picked))
        idle(100)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.memo_recycle_view).adapter!!.itemCount)

        // Leaving the editor saves the memo with its image, as a JPEG in the memo's folder.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(100)
        val memoId = fragment.memo!!.id
        val media = medias(memoId).single()
        // Each image file sits in a folder named by the memo's id and is named by its Media id.
        val file = File("${MemoImagePath.basePath}/$memoId/${media.id}")
        assertEquals(20 to 40, size(file))

        // The reopened memo (the last row: the newest of the unfiled memos in Free order) shows
        // the image in its strip; a tap shows it full size.
        val list = activity.findViewById<RecyclerView>(R.id.memo_list_recycle_view)
        // The last row is the newest unfiled memo in Free order, which is the one just saved.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()
        idle(100)
        assertEquals(memoId, activity.shown<MemoFragment>()!!.memo!!.id)
        val strip = activity.findViewById<RecyclerView>(R.id.memo_recycle_view)
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val imageDialog = latestDialog()
        assertTrue(imageDialog.isShowing)
        val full = shadowOf(imageDialog).view as TouchImageView
        // The full-size view shows the image upright, so its drawable is 20 wide.
        assertEquals(20, full.drawable.intrinsicWidth)

        // Delete, confirmed: the image leaves the strip, and on leaving the store and the disk.
        imageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        // The strip empties at once; the store and disk are checked only after the editor is left.
        assertEquals(0, strip.adapter!!.itemCount)
        activity.onBackPressedDispatcher.onBackPressed()
        idle(100)
        assertTrue(medias(memoId).isEmpty())
        assertFalse(file.exists())
    }

    @Test
    fun cameraPhotoIsReadFromItsOutputUriKeepsItsPlaceAndACancelAddsNothing() {
        val activity = launchMain().get()
        val fragment = openImageDialog(activity, DialogInterface.BUTTON_NEGATIVE)

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.action)
        // The camera writes the photo to the URI that the app handed it.
        val output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        val photo = jpeg("photo.jpg", ExifInterface.ORIENTATION_ROTATE_270)
        // The shadow content resolver serves the ROTATE_270 photo's bytes for the output URI the
        // app chose.
        shadowOf(app.contentResolver).registerInputStreamSupplier(output) { photo.inputStream() }
        // The result carries no data, as with a capture to an output URI, so the app must read the
        // photo from that URI.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null)
        idle(100)

        // A picked image in the same save goes after the photo.
        activity.findViewById<Toolbar>(R.id.memo_toolbar).menu.performIdentifierAction(R.id.menu_memo_image, 0)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // ORIENTATION_NORMAL leaves the picked image at 40x20, which tells it apart from the
        // turned photo.
        val picked = Uri.fromFile(jpeg("picked.jpg", ExifInterface.ORIENTATION_NORMAL))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle(100)

        // A second camera start that is cancelled adds nothing.
        activity.findViewById<Toolbar>(R.id.memo_toolbar).menu.performIdentifierAction(R.id.menu_memo_image, 0)
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The cancelled camera result must add no Media row.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle(100)

        activity.onBackPressedDispatcher.onBackPressed()
        idle(100)
        val memoId = fragment.memo!!.id
        // Sorted by position, two distinct positions show the images did not share a slot. The
        // photo, upright at 20x40, must come first and the picked image, 40x20, second.
        val byPosition = medias(memoId).sortedBy { it.position }
        assertEquals(2, byPosition.map { it.position }.distinct().size)
        assertEquals(listOf(20 to 40, 40 to 20), byPosition.map { size(File("${MemoImagePath.basePath}/$memoId/${it.id}")) })
    }
}
