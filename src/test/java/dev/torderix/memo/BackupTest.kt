/*
 * Tests backup and restore end to end through the settings dialog. The system document picker is
 * answered by hand, and documents are files in the cache directory served through the shadow
 * content resolver. The first test changes a preference, a memo in the Realm store and an image
 * file after the backup, then checks that restore brings back all three and kills the process. The
 * second test feeds in a plain text file and expects the error dialog with nothing changed.
 * dialogTexts reads the Compose texts of the latest dialog, which is how each step's dialog is
 * told apart.
 */
package dev.torderix.memo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Process
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.getAllSemanticsNodes
import dev.torderix.memo.models.Memo
import dev.torderix.memo.models.MemoImagePath
import dev.torderix.memo.models.Preferences
import dev.torderix.memo.models.RealmStore
import io.github.zentelin.krdb.Realm
import io.github.zentelin.krdb.ext.query
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import net.lingala.zip4j.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/** Backup to a chosen document and restore from one, from the settings row. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private lateinit var activity: MainActivity

    private fun openBackupDialog() {
        activity.scrollTo("setting_list", 6)
        activity.tap(activity.getString(R.string.settings_backup))
    }

    private fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog().window!!.decorView.allViews().filterIsInstance<RootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .flatMap { it.texts() }

    /**
     * A document as a provider hands it out: a content URI whose streams read and write [file]
     * (read each time anew, as restore opens it twice).
     */
    private fun document(file: File): Uri {
        val uri = Uri.parse("content://documents.test/${file.name}")
        val resolver = shadowOf(activity.contentResolver)
        resolver.registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        resolver.registerInputStreamSupplier(uri) { FileInputStream(file) }
        return uri
    }

    /** Answers the document picker that the dialog's button started, with [uri]. */
    private fun pick(button: Int, action: String, uri: Uri) {
        activity.tap(activity.getString(button))
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Checks that the button started the expected picker: ACTION_CREATE_DOCUMENT for backup,
        // ACTION_OPEN_DOCUMENT for restore.
        assertEquals(action, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /** Picks [uri] for restore and confirms both dialogs. */
    private fun restore(uri: Uri) {
        openBackupDialog()
        pick(R.string.restore_backup, Intent.ACTION_OPEN_DOCUMENT, uri)
        // The first dialog after the pick asks about restoring, and the second asks for
        // confirmation; each needs its own OK.
        assertTrue(activity.getString(R.string.restore_backup_text) in dialogTexts())
        activity.tap(activity.getString(android.R.string.ok))
        assertTrue(activity.getString(R.string.restore_confirm_text) in dialogTexts())
        activity.tap(activity.getString(android.R.string.ok))
    }

    @Test
    fun backupIsRestoredAfterTwoConfirmations() {
        Preferences.memoTextSize = 24
        val memo = Memo().apply { body = "kept in the backup" }
        RealmStore.realm.writeBlocking { copyToRealm(memo) }
        // The image sits in a folder named by the memo id, the same path that appears as
        // images/<id>/photo in the archive.
        val image = File(MemoImagePath.basePath, "${memo.id}/photo").apply { parentFile!!.mkdirs(); writeText("jpeg") }
        activity = launchMain().get().openSettings()
        val document = File(activity.cacheDir, "memo.backup")
        openBackupDialog()
        pick(R.string.create_backup, Intent.ACTION_CREATE_DOCUMENT, document(document))
        assertEquals(activity.getString(R.string.created_backup_text), ShadowToast.getTextOfLatestToast())
        val zip = ZipFile(document)
        assertTrue(zip.isEncrypted)
        // Comparing whole sets fails on any extra or missing entry in the archive.
        assertEquals(setOf("d", "r", "images/${memo.id}/photo"), zip.fileHeaders.map { it.fileName }.toSet())

        // Everything changes after the backup; the restore brings it all back.
        Preferences.memoTextSize = 12
        RealmStore.realm.writeBlocking { delete(query<Memo>("id == $0", memo.id).first().find()!!) }
        image.delete()
        restore(document(document))

        assertTrue(activity.getString(R.string.restored_backup_text) in dialogTexts())
        assertEquals(24, Preferences.memoTextSize)
        assertEquals("jpeg", image.readText())
        val reopened = Realm.open(RealmStore.realm.configuration)
        // Read through a second Realm opened on the same configuration as the app's store.
        assertEquals("kept in the backup", reopened.query<Memo>("id == $0", memo.id).first().find()!!.body)
        // Closing the dialog ends the process, so the app starts again on the restored data.
        activity.tap(activity.getString(android.R.string.ok))
        // The process is killed only after this last OK, not when restore finishes.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun aFileThatIsNoBackupGivesTheErrorDialog() {
        Preferences.memoTextSize = 20
        activity = launchMain().get().openSettings()
        // Plain text and no archive, so restoring it takes the error path.
        val document = File(activity.cacheDir, "notes.txt").apply { writeText("not a backup") }

        restore(document(document))

        assertTrue(activity.getString(R.string.restore_error_text) in dialogTexts())
        // The preference keeps its earlier value and the process stays alive, so a failed restore
        // changes nothing.
        assertEquals(20, Preferences.memoTextSize)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
    }
}
