/*
 * Runs registration against the licence test server. A refusal, or a reply with no body, ends in
 * the exit alert. A device that is already registered shows its ID and can be validated again with
 * the refresh button.
 */
package `in`.norvedex.scheduler.features.register

import android.view.View
import com.sun.net.httpserver.HttpServer
import android.widget.TextView
import `in`.norvedex.scheduler.LicenceServerTest
import `in`.norvedex.scheduler.R
import me.rohanpeshkar.helper.HelperPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.net.InetAddress
import java.net.InetSocketAddress

class RegistrationActivityTest : LicenceServerTest() {

    private fun start() = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()

    @Test
    fun aRefusedRegistrationExits() {
        val activity = start()
        waitUntil("the refusal") { alertMessage() == "Registration failed, exiting" }
        pressAlert()
        assertTrue(activity.isFinishing)

        // Port 0 lets the system choose a free port, and the server listens on loopback only.
        val bodiless = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A length of -1 sends the 502 with no response body.
        bodiless.createContext("/") { it.sendResponseHeaders(502, -1); it.close() }
        bodiless.start()
        // Points the licence URL at the bodiless server for the start() below.
        System.setProperty("scheduler.licence.url", "http://localhost:${bodiless.address.port}/")
        start()
        waitUntil("the refusal") { alertMessage() == "Registration failed, exiting" }
        bodiless.stop(0)
    }

    @Test
    fun anAlreadyRegisteredDeviceShowsItsIdAndRefreshValidatesAgain() {
        server.setRefusal(app.getString(R.string.device_already_registered))
        HelperPreferences.get(app).saveString("deviceID", "ABC123")
        val activity = start()
        val deviceId = activity.findViewById<TextView>(R.id.txt_deviceID_registration)
        // The stored ID ABC123 is shown with a dash after three characters, as ABC-123.
        waitUntil("the device ID") { deviceId.text.toString() == "ABC-123" }
        assertNull(alertMessage())

        server.setRefusal("Device is not active")
        val progress = activity.findViewById<View>(R.id.pb_registration)
        activity.findViewById<View>(R.id.btn_refresh_registration).performClick()
        // The progress bar shows during the check and hides again once the refusal arrives.
        assertEquals(View.VISIBLE, progress.visibility)
        waitUntil("the refusal") { toast() == "Validation failed, contact admin and try again" }
        assertEquals(View.INVISIBLE, progress.visibility)
        assertNull(activity.nextStarted())
    }
}
