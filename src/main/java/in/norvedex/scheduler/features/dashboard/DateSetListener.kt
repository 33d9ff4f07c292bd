package `in`.norvedex.scheduler.features.dashboard

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import java.util.Calendar

internal class DateSetListener(val activity : DashboardActivity,
                                  private val hour : Int,
                                  private val minute : Int,
                                  val calendarInstance : Calendar) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        // Opens the time picker and carries the chosen date forward; hour and minute only preset
        // it, shown in 12-hour mode.
        TimePickerDialog(activity, TimeSetListener(this, year, month, day), hour, minute, false).show()
    }
}
