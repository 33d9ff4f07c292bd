/*
 * Builds an Anko alert whose OK button finishes the dashboard activity, passed wherever an
 * alert-builder lambda is expected.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal class ExitAlertConfig(private val activity : DashboardActivity) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.positiveButton(android.R.string.ok){  activity.finish()  }
    }
}
