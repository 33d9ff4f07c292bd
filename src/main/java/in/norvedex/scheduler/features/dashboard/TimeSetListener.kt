/*
 * Finishes the date-then-time pick begun by DateSetListener: stores the picked moment in the
 * shared calendar, builds a command string from it, sends it through the activity's port and
 * echoes it to the on-screen log.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.app.TimePickerDialog
import android.widget.TextView
import android.widget.TimePicker
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.utils.getFormattedDate
import java.util.Calendar

internal class TimeSetListener(private val listener: DateSetListener,
                                          private val year : Int,
                                          private val month : Int,
                                          private val day : Int) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {

        // The month is zero-based, as DatePicker supplies it, and the seconds keep whatever the
        // calendar already held.
        listener.calendarInstance.set(year, month, day, hour, minute)
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so it fills one digit
        // between the date and the time.
        val dayOfWeek = listener.calendarInstance.get(Calendar.DAY_OF_WEEK)
        // Command format: "%" + ddMMyy + day of week + HHmmss
        val str = "%" + listener.calendarInstance.getFormattedDate("ddMMyy${dayOfWeek}HHmmss")
        listener.activity.sendCommandToPort(str)
        listener.activity.findViewById<TextView>(R.id.txt_logs_dashboard).append("Sending Command: $str\n")
    }
}
