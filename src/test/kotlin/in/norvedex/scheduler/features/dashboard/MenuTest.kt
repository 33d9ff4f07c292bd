/*
 * Works through the dashboard's options menu and the long press on its version text. It covers the
 * pin change, the organisation name, the PDF report and its viewer, the bell-name screen, the log
 * pane and app update. Each test starts DashboardActivity with the controller paired by
 * DashboardTest but never connects to it. menu() clicks an item and then runs the main looper, so
 * dialogs and started activities are in place before the checks.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.goodiebag.pinview.Pinview
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.customDialog.ChangePinDialog
import `in`.norvedex.scheduler.db.SchedulerStorage
import `in`.norvedex.scheduler.features.login.LoginActivity
import `in`.norvedex.scheduler.features.mapping.AlarmMappingActivity
import `in`.norvedex.scheduler.model.Scheduler
import `in`.norvedex.scheduler.pdf.PdfViewerActivity
import `in`.norvedex.scheduler.utils.SchedulerUtils
import `in`.norvedex.scheduler.utils.SecuredHelperPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

class MenuTest : DashboardTest() {

    private fun menu(id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    @Test
    fun changePinChecksTheOldPinAMatchAndFourDigits() {
        // The test treats this saved password as the current pin.
        SecuredHelperPreferences.get(app).saveString("password", "1234")
        startDashboard()
        menu(R.id.menu_changePin)
        val pins = dialog() as ChangePinDialog
        // Fills the three pin fields and presses save; each refused case shows a toast.
        fun save(old: String, new: String, confirm: String) {
            pins.findViewById<Pinview>(R.id.pin_oldPin).setText(old)
            pins.findViewById<Pinview>(R.id.pin_newPin).setText(new)
            pins.findViewById<Pinview>(R.id.pin_confirmPin).setText(confirm)
            pins.findViewById<View>(R.id.btn_save_pinDialog).performClick()
        }
        // The checks run in this order: a wrong old pin is refused even when the new and confirmed
        // pins agree, then a mismatch is refused, then a pin that is not four digits.
        save("0000", "5678", "5678")
        assertEquals("Please enter the correct old pin", toast())
        save("1234", "5678", "5679")
        assertEquals("Pins do not match", toast())
        save("1234", "567", "567")
        assertEquals("Please enter a four digit pin", toast())
        // The dialog stays open after each refusal and closes only on a valid change.
        assertTrue(pins.isShowing)
        save("1234", "5678", "5678")
        assertFalse(pins.isShowing)

        // Logging in with the new pin leads to the dashboard, so the change was stored.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Pinview>(R.id.pinview).setText("5678")
        login.findViewById<View>(R.id.btn_login).performClick()
        assertTrue(shadowOf(login).nextStartedActivity.component!!.className.endsWith("DashboardActivity"))
    }

    @Test
    fun theOrganisationNameIsSavedAndShown() {
        startDashboard()
        menu(R.id.menu_setOrgName)
        val input = dialog() as MaterialDialog
        // The name from the input dialog is saved and shown on the dashboard at once.
        input.inputEditText!!.setText("Hill Top School")
        input.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals("Hill Top School", SchedulerUtils.getOrgName(app))
        assertEquals("Hill Top School", text(R.id.txt_orgName))
    }

    @Test
    fun theReportIsAPdfOfTheSchedulesShownInTheViewer() {
        SchedulerUtils.saveOrgName(app, "Green Valley School")
        // One scheduler with a known time and file name, so both can be found in the report text.
        SchedulerStorage.saveOrUpdateScheduler(Scheduler().apply {
            serialNumber = "04"; type = "W"; fileName = "0017"; isMonday = true
            dateTime = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 2, 8, 15) }.timeInMillis
        })
        startDashboard()
        menu(R.id.menu_generateReports)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, opened.component!!.className)
        val path = opened.getStringExtra("intent_file_path")!!
        // The text of the report's first page is read back with iText, and each expected string
        // must appear in it.
        val text = PdfTextExtractor.getTextFromPage(PdfReader(path), 1)
        for (expected in listOf("School bell report", "Green Valley School", "Sat", "08:15 AM", "0017", "Recess")) {
            assertTrue("$expected in $text", text.contains(expected))
        }

        // The viewer stays open for an existing file. Its share button wraps an ACTION_SEND of
        // type application/pdf whose stream path is the report's own.
        val viewer = Robolectric.buildActivity(PdfViewerActivity::class.java, opened).setup().get()
        assertFalse(viewer.isFinishing)
        viewer.findViewById<View>(R.id.imv_share).performClick()
        val share = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "application/pdf"), listOf(share.action, share.type))
        assertEquals(path, share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.path)
        viewer.findViewById<View>(R.id.imv_back).performClick()
        assertTrue(viewer.isFinishing)

        // A path to a file that does not exist makes the viewer finish at once.
        val missing = Intent(app, PdfViewerActivity::class.java).putExtra("intent_file_path", File(path).parent + "/none.pdf")
        assertTrue(Robolectric.buildActivity(PdfViewerActivity::class.java, missing).setup().get().isFinishing)

        // A plain file now stands where the report folder was, so the next report fails: a toast
        // shows and no viewer is started.
        File(path).parentFile!!.apply { deleteRecursively(); writeText("") }
        menu(R.id.menu_generateReports)
        assertEquals("Error generating pdf report", toast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun bellNamesOpenFromTheMenu() {
        startDashboard()
        menu(R.id.menu_AlarmMapping)
        assertEquals(AlarmMappingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theLogPaneTakesTheSuperadminPasswordAndHidesAgain() {
        startDashboard()
        val version = activity.findViewById<View>(R.id.txt_version)
        val logs = activity.findViewById<View>(R.id.txt_logs_dashboard)
        // A long press on the version asks for a password while the log pane is hidden; only the
        // right password shows the pane.
        fun enter(password: String) {
            version.performLongClick()
            val ask = dialog() as MaterialDialog
            ask.inputEditText!!.setText(password)
            ask.getActionButton(DialogAction.POSITIVE).performClick()
        }
        enter("letmein")
        assertEquals("Incorrect password", toast())
        assertEquals(View.GONE, logs.visibility)
        enter("@#123@#")
        assertEquals(View.VISIBLE, logs.visibility)
        assertEquals("Hide Logs", text(R.id.btn_toggleLogs))
        // While the pane is showing, a long press hides it without asking for a password, and the
        // toggle button's text flips back.
        version.performLongClick()
        assertEquals(View.GONE, logs.visibility)
        assertEquals("Show Logs", text(R.id.btn_toggleLogs))
    }

    @Test
    fun appUpdateIsComingSoon() {
        startDashboard()
        // The app-update item only answers with a toast.
        menu(R.id.menu_appUdate)
        assertEquals("Coming soon", toast())
    }
}
