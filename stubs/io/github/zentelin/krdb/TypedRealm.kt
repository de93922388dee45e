// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb

import io.github.zentelin.krdb.query.RealmQuery
import io.github.zentelin.krdb.types.BaseRealmObject
import io.github.zentelin.krdb.types.TypedRealmObject
import kotlin.reflect.KClass

interface TypedRealm {
    val configuration: Configuration

    fun <T : TypedRealmObject> query(clazz: KClass<T>, query: String, vararg args: Any?): RealmQuery<T>
}

/**
 * The realm inside a write transaction. Objects found or copied here are live: what is changed on
 * them is stored when the transaction ends.
 */
interface MutableRealm : TypedRealm {
    /**
     * Stores a copy of instance and returns that copy; later changes to instance itself are not
     * stored.
     */
    fun <T : TypedRealmObject> copyToRealm(instance: T): T

    fun delete(deleteable: BaseRealmObject)
}

enum class UpdatePolicy { ERROR, ALL }
