/*
 * Starts login on a fresh install and checks that the organisation name entered in the first
 * dialog is saved. It then checks that a wrong PIN only gives a toast, while 1234 opens the
 * dashboard.
 */
package `in`.norvedex.scheduler.features.login

import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.goodiebag.pinview.Pinview
import `in`.norvedex.scheduler.PhoneTest
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.features.dashboard.DashboardActivity
import `in`.norvedex.scheduler.utils.SchedulerUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class LoginActivityTest : PhoneTest() {

    @Test
    fun firstRunAsksTheOrganisationAndTakesOnlyTheSeededPin() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val orgDialog = dialog() as MaterialDialog
        orgDialog.inputEditText!!.setText("Green Valley School")
        orgDialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals("Green Valley School", SchedulerUtils.getOrgName(app))

        val pin = activity.findViewById<Pinview>(R.id.pinview)
        val login = activity.findViewById<View>(R.id.btn_login)
        // Pinview is an EditText here, so setText enters the PIN directly.
        pin.setText("4321")
        login.performClick()
        assertEquals("Sorry, you have entered the wrong pin", toast())
        // A refused PIN must start no activity.
        assertNull(activity.nextStarted())

        pin.setText("1234")
        login.performClick()
        assertEquals(DashboardActivity::class.java, activity.nextStarted())
    }
}
