/*
 * Checks two ways the licence check in APIManager fails: a phone without an Android ID, and a
 * licence server that cannot be reached. The listener fails the test on any success and keeps the
 * failure text for the assertions.
 */
package `in`.norvedex.scheduler.api

import android.provider.Settings
import `in`.norvedex.scheduler.PhoneTest
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.model.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.LicenceServer

class APIManagerTest : PhoneTest() {

    private var failure: String? = null

    private val listener = object : APIManager.OnValidationListener {
        override fun onValidationSuccess(device: Device) = throw AssertionError("the licence check passed")
        override fun onValidationFailed(msg: String) {
            failure = msg
        }
    }

    @Test
    fun aDeviceWithoutAnAndroidIdFailsBeforeAnyRequest() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "")
        APIManager.getInstance(app).validateDevice(listener)
        // No wait is needed here, because the failure is reported within validateDevice itself,
        // before any request.
        assertEquals("Failed to get device details", failure)
    }

    @Test
    fun anUnreachableServerIsReportedAsTheServersFault() {
        val closed = LicenceServer(0)
        // The server is opened and then closed, so its address points the app at a server that is
        // no longer running.
        closed.close()
        System.setProperty("scheduler.licence.url", closed.url())
        APIManager.getInstance(app).validateDevice(listener)
        waitUntil("the failure") { failure != null }
        assertEquals(app.getString(R.string.error_msg_server), failure)
    }
}
