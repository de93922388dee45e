// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.query

import io.github.zentelin.krdb.types.TypedRealmObject
import kotlin.reflect.KClass

/**
 * Objects of one class that meet every filter given so far. A filter is TRUEPREDICATE or
 * `property OP $N` with OP one of ==, >= and CONTAINS[c] (a case-insensitive substring), $N being
 * the N-th argument. Nothing is read until find() is called.
 */
interface RealmQuery<T : TypedRealmObject> {
    fun query(filter: String, vararg arguments: Any?): RealmQuery<T>

    fun sort(property: String, sortOrder: Sort = Sort.ASCENDING): RealmQuery<T>

    fun find(): List<T>

    fun first(): RealmSingleQuery<T>

    /**
     * The largest value of property, or null when no object matches.
     */
    fun <N : Any> max(property: String, type: KClass<N>): RealmScalarQuery<N?>

    fun count(): RealmScalarQuery<Long>
}

fun interface RealmSingleQuery<T> {
    fun find(): T?
}

fun interface RealmScalarQuery<T> {
    fun find(): T
}

enum class Sort { ASCENDING, DESCENDING }
