@file:JvmName("SchedulerUtilsKt")

package `in`.norvedex.scheduler.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Formats epoch millis with the given pattern; an invalid pattern yields an empty string instead
 * of an exception.
 */
fun Long.getFormattedTime(format: String) : String {
    return try {
        val simpleDateFormat = SimpleDateFormat(format, Locale.US)
        simpleDateFormat.format(this)
    } catch (e: Exception) {
        ""
    }
}
