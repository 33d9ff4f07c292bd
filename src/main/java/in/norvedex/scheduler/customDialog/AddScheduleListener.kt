/*
 * Receives a new schedule's values when the add action fires: type, serial number, date, time,
 * weekday flags and file name.
 */
package `in`.norvedex.scheduler.customDialog

import android.util.SparseBooleanArray

interface AddScheduleListener {
    fun onClickAdd(type: String,
                   serialNumber: String,
                   selectedDate: Long,
                   selectedTime: Long,
                   daysOfWeek: SparseBooleanArray,
                   fileName: String
    )
}
