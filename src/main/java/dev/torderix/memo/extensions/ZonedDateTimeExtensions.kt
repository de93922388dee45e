package dev.torderix.memo.extensions

import android.text.format.DateFormat

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formats this date/time with the best pattern for the default locale.
 *
 * @param skeleton The skeleton passed to DateFormat.getBestDateTimePattern()
 * @return The date/time formatted for the default locale
 */
fun ZonedDateTime.toLocalizedString(skeleton: String): String {
    val locale: Locale = Locale.getDefault()
    // The skeleton lists fields only; the platform picks their order and separators for the
    // locale. For US English, "MMMd" yields "MMM d".
    val pattern: String = DateFormat.getBestDateTimePattern(locale, skeleton)
    return format(DateTimeFormatter.ofPattern(pattern, locale))
}
