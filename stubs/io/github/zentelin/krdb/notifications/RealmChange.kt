// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.notifications

/**
 * The realm as it was when a flow started (InitialRealm), then after each write (UpdatedRealm).
 */
sealed interface RealmChange<R> {
    val realm: R
}

class InitialRealm<R>(override val realm: R) : RealmChange<R>

class UpdatedRealm<R>(override val realm: R) : RealmChange<R>
