/*
 * Memo is a Realm-stored note that also owns its History snapshots and its Media rows, whose JPEG
 * bytes are kept as files named by Media id in a directory per memo. Methods taking a MutableRealm
 * write and must run inside a write transaction, while the overloads without one read from
 * RealmStore.realm. File and row are always removed together, so disk and database stay in step.
 */
package dev.torderix.memo.models

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import dev.torderix.memo.fragments.MemoFragment
import io.github.zentelin.krdb.MutableRealm
import io.github.zentelin.krdb.ext.query
import io.github.zentelin.krdb.query.Sort
import io.github.zentelin.krdb.types.RealmInstant
import io.github.zentelin.krdb.types.RealmObject
import io.github.zentelin.krdb.types.annotations.Ignore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.Instant
import java.time.ZonedDateTime
import java.util.UUID
import kotlin.io.deleteRecursively

public class Memo : RealmObject, Sortable, Identifiable {
    public var folderId: String? = null
    override var id: String = UUID.randomUUID().toString()
    override var position: Int = 0
    public var body: String = ""

    /**
     * Realm ignores this; it goes through a delegate given the persisted updatedDateTimestamp
     * property.
     */
    @Ignore
    public var updatedDate: Instant by RealmInstantDelegate(::updatedDateTimestamp)

    @Ignore
    public var createdDate: Instant by RealmInstantDelegate(::createdDateTimestamp)
    public var createdDateTimestamp: RealmInstant = RealmInstant.now()
    public var updatedDateTimestamp: RealmInstant = RealmInstant.now()

    public fun createHistory(mutableRealm: MutableRealm) {
        val histories = histories(mutableRealm)
        // Histories come newest first, so this is the latest snapshot; with none it is null, which
        // never equals body, so the first call always records one.
        val lastHistory = histories.firstOrNull()
        if (lastHistory?.body != body) {
            History().apply {
                memoId = this@Memo.id
                body = this@Memo.body
                mutableRealm.copyToRealm(this)
            }
            // Drop histories older than two weeks
            val oldDate = ZonedDateTime.now().minusDays(14).toInstant()
            // This list was fetched before the new snapshot was added, so only older entries are
            // pruned, and only when a new snapshot is written.
            histories.filter { it.updatedDate < oldDate }.forEach {
                mutableRealm.delete(it)
            }
        }
    }

    public fun histories(mutableRealm: MutableRealm): List<History> =
        mutableRealm.query<History>("memoId == $0", id).sort("updatedDateTimestamp", Sort.DESCENDING).find().toList()

    public fun histories(): List<History> =
        RealmStore.realm.query<History>("memoId == $0", id).sort("updatedDateTimestamp", Sort.DESCENDING).find()
            .toList()

    public fun saveImages(mutableRealm: MutableRealm, memoImages: List<MemoFragment.MemoImage>) {
        val mediaIds = memoImages.mapNotNull { it.mediaId }
        // Media whose id is not among the incoming images were removed in the editor, so the file
        // and then the row are deleted.
        medias(mutableRealm).filter { !mediaIds.contains(it.id) }.forEach {
            File(imageDirPath() + "/${it.id}").delete()
            mutableRealm.delete(it)
        }
        // A null mediaId marks an image not yet saved.
        memoImages.filter { it.mediaId == null }.forEach { image ->
            val media = Media().apply {
                memoId = this@Memo.id
                // The maximum is taken over every memo's Media in this write, so it counts the
                // Media added just before: a max of 4 gives 5, and no Media gives 1.
                position = (mutableRealm.query<Media>().max("position", Int::class).find() ?: 0) + 1
                mutableRealm.copyToRealm(this)
                // Inside apply, id is the new Media's id, so the file is named after it.
                val path = imageDirPath() + "/${id}"
                val byteArrayOutputStream = ByteArrayOutputStream()
                image.image.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream)
                val imageFile = File(path)
                // The parent is this memo's image directory, created on the first image.
                imageFile.parentFile.mkdirs()
                FileOutputStream(imageFile).use { it.write(byteArrayOutputStream.toByteArray()) }
            }
        }
    }

    public fun medias(): List<Media> =
        RealmStore.realm.query<Media>("memoId == $0", id).find().toList()

    public fun medias(mutableRealm: MutableRealm): List<Media> =
        mutableRealm.query<Media>("memoId == $0", id).find().toList()

    public fun image(mediaId: String): Bitmap? {
        val path = imageDirPath() + "/${mediaId}"
        return try {
            FileInputStream(File(path)).use { BitmapFactory.decodeStream(it) }
        } catch (_: Exception) {
            null
        }
    }

    private fun imageDirPath(): String {
        return "${MemoImagePath.basePath}/${id}"
    }

    public fun deleteWithChildren(mutableRealm: MutableRealm) {
        medias(mutableRealm).forEach {
            File(imageDirPath() + "/${it.id}").delete()
            mutableRealm.delete(it)
        }
        histories(mutableRealm).forEach { mutableRealm.delete(it) }
        File(imageDirPath()).deleteRecursively()
        // The memo is found again by id so that the instance deleted belongs to this MutableRealm.
        mutableRealm.query<Memo>("id == $0", id).first().find()?.apply { mutableRealm.delete(this) }
    }
}
