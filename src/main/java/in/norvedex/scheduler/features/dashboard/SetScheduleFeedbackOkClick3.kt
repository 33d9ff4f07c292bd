/*
 * Click handler for the OK button that SetScheduleFeedbackBuilder3 adds; it does nothing.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.content.DialogInterface

internal object SetScheduleFeedbackOkClick3 : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // OK button pressed
    }
}
