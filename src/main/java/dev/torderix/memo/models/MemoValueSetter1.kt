/*
 * Writes an already converted RealmValue into one property of a managed Memo, with no conversion
 * or checks of its own; the Memo and the property key are fixed at construction.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dev.torderix.memo.models

import io.github.zentelin.krdb.internal.RealmObjectHelper
import io.github.zentelin.krdb.internal.RealmObjectReference
import io.github.zentelin.krdb.internal.interop.RealmValue

class MemoValueSetter1(
    val obj: RealmObjectReference<Memo>,
    val key: io.github.zentelin.krdb.internal.interop.PropertyKey
) : Function1<RealmValue, Unit> {
    override fun invoke(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(obj, key, realmValue)
    }
}
