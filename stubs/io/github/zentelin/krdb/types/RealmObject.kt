// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.types

interface BaseRealmObject

interface TypedRealmObject : BaseRealmObject

/**
 * A stored class: its mutable properties without @Ignore are stored, and it needs a constructor
 * without parameters.
 */
interface RealmObject : TypedRealmObject
