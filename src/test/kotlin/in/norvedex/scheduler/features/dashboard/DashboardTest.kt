package `in`.norvedex.scheduler.features.dashboard

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.widget.TextView
import `in`.norvedex.scheduler.PhoneTest
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.features.bluetoothservice.BluetoothService
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.BellController
import java.util.UUID

/**
 * The dashboard as its user reaches it, behind the licence check, with the bell-controller
 * stand-in paired and attached to the Bluetooth socket.
 */
abstract class DashboardTest : PhoneTest() {

    val address = "00:11:22:33:44:55"
    lateinit var device: BluetoothDevice
    lateinit var controller: BellController
    lateinit var activity: DashboardActivity
    lateinit var service: BluetoothService
    val bluetoothSocket by lazy { device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")) }
    val socket by lazy { shadowOf(bluetoothSocket) }

    @Before
    fun pairController() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(address)
        shadowOf(device).setName("BELL-CTRL")
        shadowOf(adapter).setBondedDevices(setOf(device))
        controller = controller("NVX042")
    }

    /** A controller on the other end of the link, answering ?SN with [serial]. */
    fun controller(serial: String) = BellController(socket.outputStreamSink, socket.inputStreamFeeder, serial, "12.6")

    @After
    fun unplugController() {
        socket.inputStreamFeeder.close()
        socket.outputStreamSink.close()
    }

    /** Starts the dashboard, and the Bluetooth service it asks for, as Android would. */
    fun startDashboard(): DashboardActivity {
        activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val started = shadowOf(app).nextStartedService
        service = Robolectric.buildService(BluetoothService::class.java, started).create().startCommand(0, 1).get()
        return activity
    }

    /** Starts the dashboard and picks the controller from the paired-device list. */
    fun connect(controllerOn: Boolean = true) {
        if (controllerOn) controller.start()
        startDashboard()
        pass(2000)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitUntil("the connection") { status() == "Connected: BELL-CTRL" }
    }

    fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun status() = text(R.id.txt_connectionStatus_dashboard)

    fun statusColour() = (activity.findViewById<android.view.View>(R.id.frl_connectionStatus_dashboard).background as ColorDrawable).color

    fun colour(id: Int) = ContextCompat.getColor(app, id)
}
