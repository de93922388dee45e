/*
 * Exposes a mutable RealmInstant property as a java.time.Instant by delegation, converting on each
 * read and write.
 */
package dev.torderix.memo.models

import io.github.zentelin.krdb.types.RealmInstant
import java.time.Instant
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

class RealmInstantDelegate(
    private val realmInstantProperty: KMutableProperty0<RealmInstant>
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Instant {
        val rValue = realmInstantProperty.get()
        return Instant.ofEpochSecond(rValue.epochSeconds, rValue.nanosecondsOfSecond.toLong())
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Instant) {
        // Instant keeps nano non-negative. For negative times this yields same-sign parts, e.g. -2
        // s + 500000000 ns becomes -1 s and -500000000 ns, which ofEpochSecond normalizes back on
        // read.
        val rValue = if ((value.epochSecond < 0) && value.nano > 0)
            RealmInstant.from(value.epochSecond + 1, value.nano - 1_000_000_000)
        else
            RealmInstant.from(value.epochSecond, value.nano)
        realmInstantProperty.set(rValue)
    }
}
