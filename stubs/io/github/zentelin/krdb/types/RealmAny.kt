// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.types

import kotlin.reflect.KClass

/**
 * A value of any stored kind: a list holds RealmAny elements, a dictionary RealmAny values.
 */
class RealmAny(val value: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun asList(): List<RealmAny?> = value as List<RealmAny?>

    @Suppress("UNCHECKED_CAST")
    fun asDictionary(): Map<String, RealmAny?> = value as Map<String, RealmAny?>

    fun <T : Any> asRealmObject(clazz: KClass<T>): T = clazz.java.cast(value)

    fun asRealmObject(): BaseRealmObject? = value as BaseRealmObject?
}
