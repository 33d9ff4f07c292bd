/*
 * When run, raises isDeleteCommand on the activity, sends the delete command for this scheduler's
 * serial number to the port, and logs it on the dashboard.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.widget.TextView

import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.model.Scheduler

internal class DeleteSchedulerRunnable(private val scheduler: Scheduler, private val activity: DashboardActivity, private val totalSchedulers: Int) : Runnable {

    override fun run() {
        activity.isDeleteCommand = true
        // The backslash escapes the dollar sign, so a literal $SD prefix is sent instead of a
        // string template.
        activity.sendCommandToPort("\$SD" + scheduler.serialNumber)
        activity.findViewById<TextView>(R.id.txt_logs_dashboard).append("Sending command: \$SD" + scheduler.serialNumber + " \n")
    }
}
