// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.ext

import io.github.zentelin.krdb.TypedRealm
import io.github.zentelin.krdb.query.RealmQuery
import io.github.zentelin.krdb.types.TypedRealmObject

inline fun <reified T : TypedRealmObject> TypedRealm.query(
    query: String = "TRUEPREDICATE",
    vararg args: Any?,
): RealmQuery<T> = this.query(T::class, query, *args)
