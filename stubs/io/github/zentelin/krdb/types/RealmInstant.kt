// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.types

import java.time.Instant

/**
 * A point in time as seconds and nanoseconds since the epoch. Both parts have the same sign, so
 * 1.5 seconds before the epoch is -1 seconds and -500000000 nanoseconds.
 */
class RealmInstant private constructor(
    val epochSeconds: Long,
    val nanosecondsOfSecond: Int,
) : Comparable<RealmInstant> {

    override fun compareTo(other: RealmInstant): Int =
        compareValuesBy(this, other, { it.epochSeconds }, { it.nanosecondsOfSecond })

    override fun equals(other: Any?): Boolean = other is RealmInstant && compareTo(other) == 0

    override fun hashCode(): Int = 31 * epochSeconds.hashCode() + nanosecondsOfSecond

    companion object {
        private const val NANOS_PER_SECOND = 1_000_000_000

        fun from(epochSeconds: Long, nanosecondAdjustment: Int): RealmInstant {
            var seconds = epochSeconds + nanosecondAdjustment / NANOS_PER_SECOND
            var nanos = nanosecondAdjustment % NANOS_PER_SECOND
            if (seconds > 0 && nanos < 0) {
                seconds -= 1
                nanos += NANOS_PER_SECOND
            } else if (seconds < 0 && nanos > 0) {
                seconds += 1
                nanos -= NANOS_PER_SECOND
            }
            return RealmInstant(seconds, nanos)
        }

        fun now(): RealmInstant = Instant.now().let { from(it.epochSecond, it.nano) }
    }
}
