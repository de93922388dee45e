/*
 * Formats an instant in the system default zone via a pattern skeleton.
 */
package dev.torderix.memo.extensions

import java.time.Instant
import java.time.ZoneId

fun Instant.toLocalizedString(skeleton: String): String {
    return atZone(ZoneId.systemDefault()).toLocalizedString(skeleton)
}
