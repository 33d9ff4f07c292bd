/*
 * Opens the add-schedule dialog on click. When the user confirms, it copies the chosen type,
 * serial number, date, time, weekdays and file name into the activity's shared schedulerToAdd. It
 * then raises isSetSchedule and sends the set-schedule command built from that object to the port,
 * logging it on the dashboard.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.util.SparseBooleanArray
import android.view.View
import android.widget.TextView

import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.customDialog.AddScheduleListener
import `in`.norvedex.scheduler.customDialog.AddSchedulerDialog
import `in`.norvedex.scheduler.utils.CommandUtility

internal class AddSchedulerClickListener(private val activity: DashboardActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val addScheduleDialog = AddSchedulerDialog(activity, object : AddScheduleListener {
            override fun onClickAdd(type: String, serialNumber: String, selectedDate: Long, selectedTime: Long, daysOfWeek: SparseBooleanArray, fileName: String) {
                // The flag is raised before the command goes out, ahead of any later handling in
                // the activity.
                activity.isSetSchedule = true
                activity.schedulerToAdd.mapDays(daysOfWeek)
                activity.schedulerToAdd.serialNumber = serialNumber
                activity.schedulerToAdd.type = type
                // Date and time arrive as separate values and are combined by setDateTime.
                activity.schedulerToAdd.setDateTime(selectedDate, selectedTime)
                activity.schedulerToAdd.fileName = fileName

                activity.sendCommandToPort(CommandUtility.setScheduleCommand(activity.schedulerToAdd))
                // The command is built a second time from the same schedulerToAdd, so the logged
                // text matches what was sent only if that object is unchanged between the two
                // calls.
                activity.findViewById<TextView>(R.id.txt_logs_dashboard).append("Sending command: " + CommandUtility.setScheduleCommand(activity.schedulerToAdd) + "\n")
            }
        })
        addScheduleDialog.show()
    }
}
