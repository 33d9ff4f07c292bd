/*
 * Builds the command strings sent for scheduler operations and parses numeric replies. Fixed
 * queries are constants, while the set-schedule command is assembled from a Scheduler's fields.
 */
package `in`.norvedex.scheduler.utils

import com.crashlytics.android.Crashlytics
import `in`.norvedex.scheduler.model.Scheduler

object CommandUtility {

    const val GET_NUMBER_OF_SCHEDULERS = "\$SN"

    const val GET_SCHEDULE = "\$SR"

    const val DELETE_SCHEDULER = "\$SD"

    const val GET_BATTERY_STATUS = "?V"

    const val GET_DATE_TIME = "?T"

    const val GET_SERIAL = "?SN"

    fun setScheduleCommand(scheduler: Scheduler): String {
        // Parts follow the $SC prefix with no separators, so each field's width comes only from
        // the Scheduler's own formatting.
        return "\$SC${scheduler.serialNumber}${scheduler.type}${scheduler.getDaysAsString()}${scheduler.getDateAsString()}${scheduler.getTimeAsString()}${scheduler.fileName}"
    }

    fun stringToInt(number: String): Int {
        try {
            // Strip non-ASCII and control characters before parsing
            var cleaned = number.replace("[^\\x00-\\x7F]".toRegex(), "")
            cleaned = cleaned.replace("[\\p{Cntrl}&&[^\r\n\t]]".toRegex(), "")
            cleaned = cleaned.replace("\\p{C}".toRegex(), "")
            return cleaned.trim().toInt()
        } catch (ex: NumberFormatException) {
            Crashlytics.logException(ex)
        }
        return -1
    }
}
