/*
 * Stores folders in Realm ordered by position, and deletes a folder together with its memos.
 */
package dev.torderix.memo.models

import android.content.Context
import io.github.zentelin.krdb.MutableRealm
import io.github.zentelin.krdb.ext.query
import io.github.zentelin.krdb.types.RealmObject
import java.util.UUID

open class Folder() : RealmObject, Sortable {
    var id: String = UUID.randomUUID().toString()

    var title: String = ""
    override var position: Int = 0

    companion object {
        /**
         * Sorts ascending by position.
         */
        fun list(): List<Folder> = RealmStore.realm.query<Folder>().sort("position").find().toList()

        fun deleteWithMemo(id:String, realm: MutableRealm, context: Context) {
            // Memos belong to this folder through a folderId equal to its id.
            val memos = realm.query<Memo>("folderId == $0", id).find()
            memos.forEach { it.deleteWithChildren(realm) }

            // If no folder has this id, find() returns null and nothing is deleted.
            realm.query<Folder>("id == $0", id).first().find()?.let { realm.delete(it) }
        }
    }
}
