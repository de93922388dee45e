/*
 * Looks up a plural string for count, passing count again as its only format argument.
 */
package dev.torderix.memo.extensions

import android.content.res.Resources
import androidx.annotation.IntRange
import androidx.annotation.PluralsRes

fun Resources.pluralString(
    @PluralsRes id: Int,
    @IntRange(from = 0) count: Int
): String {
    return getQuantityString(id, count, count)
}
