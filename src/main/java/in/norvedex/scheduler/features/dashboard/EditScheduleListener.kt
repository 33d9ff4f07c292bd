/*
 * Applies an edited schedule by deleting it and then re-adding it. It fills the activity's shared
 * schedulerToAdd from the dialog values and asks the activity to delete by serial number. After
 * 500 ms it raises isEditSchedule and sends the set-schedule command, logging it.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.util.SparseBooleanArray

import `in`.norvedex.scheduler.customDialog.AddScheduleListener

import android.widget.TextView

import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.utils.CommandUtility

class EditScheduleListener(private val activity: DashboardActivity) : AddScheduleListener {

    override fun onClickAdd(type: String, serialNumber: String, selectedDate: Long, selectedTime: Long, daysOfWeek: SparseBooleanArray, fileName: String) {
        activity.schedulerToAdd.mapDays(daysOfWeek)
        activity.schedulerToAdd.serialNumber = serialNumber
        activity.schedulerToAdd.type = type
        activity.schedulerToAdd.setDateTime(selectedDate, selectedTime)
        activity.schedulerToAdd.fileName = fileName
        // The delete uses the same serial number just stored in schedulerToAdd.
        activity.onDelete(serialNumber)

        // Re-add the edited schedule once the delete command has gone out
        activity.mHandler.postDelayed({
            // The flag is set inside the delayed block, so it is raised only after the 500 ms
            // wait.
            activity.isEditSchedule = true
            activity.sendCommandToPort(CommandUtility.setScheduleCommand(activity.schedulerToAdd))
            activity.findViewById<TextView>(R.id.txt_logs_dashboard).append("Sending command: " + CommandUtility.setScheduleCommand(activity.schedulerToAdd) + "\n")
        }, 500)
    }
}
