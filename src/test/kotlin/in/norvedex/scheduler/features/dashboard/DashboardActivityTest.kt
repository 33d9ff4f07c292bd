/*
 * Drives DashboardActivity through its start, its Bluetooth link to the controller paired by
 * DashboardTest, and the commands it sends that controller. Each test first sets storage,
 * preferences or the Bluetooth adapter, then starts the dashboard and its service. pass() moves
 * app time so the dashboard's delayed steps run. waitUntil() gives the link's threads real time
 * until their results reach the main looper. The connection status text and the colour behind it
 * show the link state.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.db.MappingStorage
import `in`.norvedex.scheduler.db.SchedulerStorage
import `in`.norvedex.scheduler.model.Mapping
import `in`.norvedex.scheduler.model.Scheduler
import `in`.norvedex.scheduler.texts
import `in`.norvedex.scheduler.utils.SchedulerUtils
import me.rohanpeshkar.helper.HelperPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBluetoothAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DashboardActivityTest : DashboardTest() {

    /**
     * Every scheduler built here has the same type, file name and date; only the serial and the
     * time of day differ.
     */
    private fun scheduler(serial: String, hour: Int, minute: Int) = Scheduler().apply {
        serialNumber = serial
        type = "Y"
        fileName = "0001"
        dateTime = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 2, hour, minute) }.timeInMillis
    }

    @Test
    fun startMakesBellNamesOnceRunsTheServiceAndListsSchedulesByTimeOfDay() {
        SchedulerUtils.saveOrgName(app, "Green Valley School")
        SchedulerStorage.saveOrUpdateScheduler(scheduler("02", 10, 30))
        // This one is five days later (5 × 86,400,000 ms) yet earlier in the day. Listing "01" at
        // 08:15 before "02" at 10:30 therefore shows that the order goes by time of day, not by
        // date.
        SchedulerStorage.saveOrUpdateScheduler(scheduler("01", 8, 15).apply { dateTime = dateTime!! + 86_400_000L * 5 })
        startDashboard()

        // The first start stores 25 bell-name mappings, and the service it starts must have gone
        // to the foreground with this notification id.
        assertEquals(25, MappingStorage.getAllMappings().size)
        assertEquals(7655, shadowOf(service).lastForegroundNotificationId)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertEquals("Green Valley School", text(R.id.txt_orgName))
        assertEquals("v1.30 (130)", text(R.id.txt_version))
        val list = activity.findViewById<RecyclerView>(R.id.rev_scheduler)
        assertEquals(listOf("01", "02"), (0..1).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView).first() })

        // A name saved under "0001" still reads "Prayer" after a second start, so the start does
        // not overwrite names already stored.
        MappingStorage.saveOrUpdateMapping(Mapping("0001", "Prayer"))
        startDashboard()
        assertEquals("Prayer", MappingStorage.getBellName("0001"))
    }

    @Test
    fun theControllerIsPickedConnectedRememberedAndItsDropShown() {
        controller.start()
        startDashboard()
        // The colour is red before any link, yellow while connecting, green once connected, and
        // red again after the drop.
        assertEquals(colour(R.color.colorRed), statusColour())
        // The paired-device list appears only after this span of app time.
        pass(2000)
        val list = ShadowAlertDialog.getLatestAlertDialog()
        // The one bonded device is shown with its name and its address on two lines.
        assertEquals("BELL-CTRL\n$address", shadowOf(list).items.single().toString())
        shadowOf(list).clickOnItem(0)
        assertEquals(colour(R.color.colorYellow), statusColour())
        waitUntil("the connection") { status() == "Connected: BELL-CTRL" }
        assertEquals(colour(R.color.colorGreen), statusColour())
        // The address of a connected device is kept under "remembered_mac_address" for the next
        // start, which aRememberedControllerIsReconnectedWithoutTheList relies on.
        assertEquals(address, HelperPreferences.get(app).getString("remembered_mac_address"))

        // Closing the socket's streams from the controller side ends the link the way a drop
        // would.
        unplugController()
        waitUntil("the drop") { status() == app.getString(R.string.status_disconnected) }
        assertEquals(colour(R.color.colorRed), statusColour())
        // After a drop, a tap on the status bar opens the device list again.
        activity.findViewById<View>(R.id.frl_connectionStatus_dashboard).performClick()
        assertEquals("Paired devices", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun aFailedConnectionShowsDisconnected() {
        // The socket's connect now throws, so picking the device ends in the disconnected status
        // and the red colour.
        socket.setConnectException(java.io.IOException("out of range"))
        bluetoothSocket.close()
        startDashboard()
        pass(2000)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil("the failure") { status() == app.getString(R.string.status_disconnected) }
        assertEquals(colour(R.color.colorRed), statusColour())
    }

    @Test
    fun aRememberedControllerIsReconnectedWithoutTheList() {
        // With an address saved, the dashboard connects to it by itself and never shows the list.
        HelperPreferences.get(app).saveString("remembered_mac_address", address)
        controller.start()
        startDashboard()
        pass(2000)
        waitUntil("the connection") { status() == "Connected: BELL-CTRL" }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun bluetoothOffAsksToEnableItAndNoBluetoothSaysSo() {
        // With the adapter off, the dashboard asks Android to turn Bluetooth on. Answering
        // RESULT_OK with the adapter back on brings up the device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        startDashboard()
        pass(2000)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("Paired devices", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // With no Bluetooth at all, the dashboard shows the not-supported message, and its
        // positive button finishes the activity.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        startDashboard()
        pass(2000)
        assertEquals(app.getString(R.string.msg_bluetooth_not_supported), dialog()!!.findViewById<android.widget.TextView>(android.R.id.message).text)
        dialog()!!.let { (it as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aVerifiedControllerGivesItsTimeCountAndSchedules() {
        // These answers are queued on the controller for the dashboard's requests; the assertions
        // below check what the dashboard makes of them.
        controller.answer("\$SC03Y00000001503" + "08150005")
        controller.answer("\$SC07WSM0000S00000930" + "0016")
        connect()
        waitUntil("the time") { activity.findViewById<View>(R.id.txt_showTime).visibility == View.VISIBLE }
        // The shown time is parsed and must lie within 60 seconds of this machine's clock.
        val shown = SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").parse(text(R.id.txt_showTime))!!
        assertTrue(Math.abs(shown.time - System.currentTimeMillis()) < 60_000)
        pass(1000)
        // Two schedules were queued, so the count reads 2 one second later; the schedules
        // themselves are stored and listed after three more seconds.
        assertEquals("2", text(R.id.txt_schedulerNumber))
        pass(3000)
        val stored = SchedulerStorage.getAllSchedulers().sortedBy { it.serialNumber }
        assertEquals(listOf("03", "07"), stored.map { it.serialNumber })
        assertEquals("SM0000S", stored[1].getDaysAsString())
        assertEquals("0016", stored[1].fileName!!.trim())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rev_scheduler).adapter!!.itemCount)
    }

    @Test
    fun aBadSerialShowsTheExitDialog() {
        // This controller answers with a serial that the dashboard refuses.
        controller = controller("N-42")
        connect()
        waitUntil("the refusal") { alertMessage() == "Could not verify machine serial number, exiting!" }
        pressAlert()
        assertTrue(activity.isFinishing)
        // The time row never appears for a refused controller.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txt_showTime).visibility)
    }

    @Test
    fun noSerialWithinFiveSecondsShowsTheExitDialog() {
        connect(controllerOn = false)
        // The controller is silent, so no alert shows at 4800 ms of app time. One is showing by
        // 5100 ms, which puts the deadline between the two.
        pass(4800)
        assertNull(alertMessage())
        pass(300)
        assertEquals("Could not verify machine serial number, exiting!", alertMessage())
    }

    @Test
    fun theSetTimeIsSentAndReadBack() {
        connect()
        pass(1000)
        shadowOf(activity).clickMenuItem(R.id.menu_setTime)
        (dialog() as DatePickerDialog).apply { updateDate(2026, Calendar.JANUARY, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        (dialog() as TimePickerDialog).apply { updateTime(7, 45) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the answer") { toast() == "Set time successfully" }
        // The picked 5 January 2026, 07:45 comes back in the controller's ?T answer as
        // ">050126,0745": day, month, two-digit year, then hour and minute.
        assertTrue(controller.answer("?T").startsWith(">050126,0745"))

        // A tap on the time row asks the controller again, and the picked time must now show.
        activity.findViewById<View>(R.id.txt_showTime).performClick()
        waitUntil("the time") { text(R.id.txt_showTime).startsWith("05-01-2026 07:45") }
    }

    @Test
    fun theBatteryVoltageIsShownAndALowOneWarned() {
        connect()
        pass(1000)
        activity.findViewById<View>(R.id.txt_getBatteryLabel).performClick()
        // The voltage is shown with a space on each side, and 12.6 raises no low-battery warning.
        waitUntil("the voltage") { text(R.id.txt_showBattery) == " 12.6 " }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txt_lowBattery).visibility)

        // At 9.8 volts the low-battery warning shows.
        controller.setVoltage("9.8")
        activity.findViewById<View>(R.id.txt_showBattery).performClick()
        waitUntil("the voltage") { text(R.id.txt_showBattery) == " 9.8 " }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txt_lowBattery).visibility)
    }
}
