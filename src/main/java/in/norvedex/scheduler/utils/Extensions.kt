/*
 * Extension and helper functions that convert scheduler data to and from text. Weekday sets are
 * kept in a SparseBooleanArray keyed 0..6 and turned into letter strings, millisecond timestamps
 * become US-formatted time and date, and raw device replies become a voltage or date-time text.
 * Several helpers catch failures, log them to Crashlytics and return a fallback such as "-1", 0.0
 * or an empty string.
 */
package `in`.norvedex.scheduler.utils

import android.util.Log
import android.util.SparseBooleanArray
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.ConcurrentModificationException
import java.util.Date
import java.util.Locale

/**
 * Appends one letter per true entry in key order, 0 as S through 6 as S, and nothing for false
 * ones. Keys 0..6 all true except 2 give "SMWTFS". The result has no placeholders, so it is
 * shorter than seven characters whenever any day is false, unlike the fixed-width text
 * toSparseBooleanArray reads.
 */
fun SparseBooleanArray.getDaysAsString(): String {
    var weekdays = ""

    val size = size()
    for (index in 0 until size) {
        // Size is rechecked on every pass, so a change to the array during the loop throws instead
        // of reading shifted indices.
        if (size != size()) throw ConcurrentModificationException()
        val key = keyAt(index)
        val dayName = if (valueAt(index)) {
            when (key) {
                0 -> "S"
                1 -> "M"
                2 -> "T"
                3 -> "W"
                4 -> "T"
                5 -> "F"
                6 -> "S"
                else -> ""
            }
        } else {
            ""
        }

        weekdays += dayName
    }
    return weekdays
}

/**
 * Formats this epoch-millisecond value as 12-hour time with AM/PM in the default time zone.
 */
fun Long.toTime(): CharSequence {
    return try {
        SimpleDateFormat("hh:mm a", Locale.US).format(this)
    } catch (e: Exception) {
        Crashlytics.logException(e)
        "-1"
    }
}

fun Long.toDate(): CharSequence {
    return try {
        SimpleDateFormat("dd-MMM-yy", Locale.US).format(this)
    } catch (e: Exception) {
        Crashlytics.logException(e)
        "-1"
    }

}

private fun TextView.setBatteryStatus(message: String?) {

}

// Drops the first and last character of the trimmed feedback and parses the rest
fun String.toVoltage(): Double {
    // For "A12.6B" the outer characters are dropped and 12.6 is returned; empty or one-character
    // input throws inside the try and gives 0.0.
    return try {
        val builder = StringBuilder(this.trim())
        builder.deleteCharAt(0)
        builder.deleteCharAt(builder.length - 1)
        builder.toString().toDouble()
    } catch (e: Exception) {
        Crashlytics.logException(e)
        0.0
    }
}

// Removes the leading marker and the separator between date and time before parsing
fun getDateTime(feedback: String): String {
    // Example: "X010223_143005" loses "X", then the "_" now at index 6, giving "010223143005",
    // which parses and formats as "01-02-2023 02:30:05 PM".
    return try {
        val date = StringBuilder(feedback)
                .deleteCharAt(0)
                .deleteCharAt(6).toString()
        SimpleDateFormat("ddMMyyHHmmss", Locale.US).parse(date).convertTo("dd-MM-yyyy hh:mm:ss a") ?:
        ""
    } catch (e: Exception) {
        Crashlytics.logException(e)
        ""
    }
}

/**
 * Uses the default locale, unlike the Locale.US helpers. It returns null if formatting fails, but
 * an invalid pattern throws from the constructor, which is outside the try.
 */
fun Date.convertTo(format: String): String? {
    val simpleDateFormat = SimpleDateFormat(format)
    try {
        return simpleDateFormat.format(this)
    } catch (e: Exception) {
        Log.d("date", e.toString())
    }
    return null
}

fun String.toSparseBooleanArray(): SparseBooleanArray {
    // All seven days start false. Only an exact 7-character \w string is read. Position i counts
    // only if it holds that day's letter, so "SM_W__S" sets 0, 1, 3 and 6.
    val array = SparseBooleanArray(7)
    for (i in 0..6) {
        array.put(i, false)
    }

    if (length == 7) {
        // \w allows letters, digits and underscore, so a string containing a space or hyphen fails
        // and leaves all seven days false.
        if (this.matches("\\w\\w\\w\\w\\w\\w\\w".toRegex())) {
            var i = 0
            while (i < length) {
                val c = this[i]
                if (i == 0 && c == 'S') array.put(0, true)
                if (i == 1 && c == 'M') array.put(1, true)
                if (i == 2 && c == 'T') array.put(2, true)
                if (i == 3 && c == 'W') array.put(3, true)
                if (i == 4 && c == 'T') array.put(4, true)
                if (i == 5 && c == 'F') array.put(5, true)
                if (i == 6 && c == 'S') array.put(6, true)
                i++
            }
        }
    }
    return array
}

fun Calendar.getFormattedDate(format: String): String {
    return SimpleDateFormat(format, Locale.ENGLISH).format(this.timeInMillis)
}

/**
 * Maps 0..6 to 1..7, matching Calendar's SUNDAY = 1 numbering when 0 is Sunday; 7 or more returns
 * 1, and -1 returns 0.
 */
fun getDayOfWeek(dayOfWeek: Int): Int = when {
    dayOfWeek < 7 -> 1 + dayOfWeek
    else -> 1
}

/**
 * Returns true at the first stored true value; an empty array returns false.
 */
fun SparseBooleanArray.atleastOneTrue(): Boolean {
    val size = size()
    for (index in 0 until size) {
        if (size != size()) throw ConcurrentModificationException()
        if (valueAt(index)) {
            return true
        }
    }
    return false
}
