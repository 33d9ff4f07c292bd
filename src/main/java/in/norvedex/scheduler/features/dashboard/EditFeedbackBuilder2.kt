/*
 * Configures an Anko alert builder with one OK button, whose click goes to EditFeedbackOkClick2.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder

internal object EditFeedbackBuilder2 : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.positiveButton(android.R.string.ok, EditFeedbackOkClick2)
    }
}
