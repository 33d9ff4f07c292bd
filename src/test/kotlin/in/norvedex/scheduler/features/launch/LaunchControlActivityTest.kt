/*
 * Launches the start-up activity under different network, permission and credential states and
 * checks where it sends the user. The licence server's refusal leads to registration, offline with
 * recent credentials leads to login, and offline without them leads to a closing alert.
 */
package `in`.norvedex.scheduler.features.launch

import android.content.Context
import android.net.ConnectivityManager
import `in`.norvedex.scheduler.LicenceServerTest
import `in`.norvedex.scheduler.features.login.LoginActivity
import `in`.norvedex.scheduler.features.register.RegistrationActivity
import `in`.norvedex.scheduler.utils.SCHConstants
import me.rohanpeshkar.helper.HelperPreferences
import me.rohanpeshkar.helper.HelperUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LaunchControlActivityTest : LicenceServerTest() {

    private fun launch() = Robolectric.buildActivity(LaunchControlActivity::class.java).setup().get()

    private fun goOffline() {
        // A null active network is how these tests make the device read as offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
    }

    private fun saveCredentials(ageInDays: Long) {
        HelperPreferences.get(app).saveString(SCHConstants.DEVICE_ID, "D-1")
        HelperPreferences.get(app).saveString(SCHConstants.LICENCE_KEY, "K-1")
        // 86_400_000 ms is one day, so ageInDays = 14 backdates the validation date by
        // 1,209,600,000 ms.
        HelperPreferences.get(app).saveLong(SCHConstants.VALIDATION_DATE, System.currentTimeMillis() - ageInDays * 86_400_000L)
    }

    @Test
    fun onlineTheRefusedDeviceIsSentToRegistration() {
        val activity = launch()
        waitUntil("the refusal") { toast() == "validation failed Device is not registered" }
        assertEquals(RegistrationActivity::class.java, activity.nextStarted())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissionsGrantedWhenAskedGoOnToTheLicenceCheck() {
        shadowOf(app).denyPermissions(*HelperUtils.getManifestPermissions(app))
        val activity = launch()
        val asked = shadowOf(activity).lastRequestedPermission
        // While the permissions are pending, 500 ms pass with no toast, so the licence check has
        // not run yet.
        pass(500)
        assertNull(toast())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // An IntArray of zeros reports every permission as granted, since PERMISSION_GRANTED is 0.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        waitUntil("the refusal") { toast() == "validation failed Device is not registered" }
        assertEquals(RegistrationActivity::class.java, activity.nextStarted())
    }

    @Test
    fun offlineWithoutCredentialsTheAlertClosesTheApp() {
        goOffline()
        val activity = launch()
        assertEquals("Please connect to the internet to continue using this app.", alertMessage())
        pressAlert()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineOnlyCredentialsYoungerThanFifteenDaysOpenLogin() {
        goOffline()
        saveCredentials(ageInDays = 14)
        val recent = launch()
        assertNull(alertMessage())
        // Login must start between 1900 and 2100 ms after launch, not at once.
        pass(1900)
        assertNull(recent.nextStarted())
        pass(200)
        assertEquals(LoginActivity::class.java, recent.nextStarted())

        // Sixteen days is past the fifteen-day limit, so the offline alert shows and nothing else
        // starts.
        saveCredentials(ageInDays = 16)
        val old = launch()
        assertEquals("Please connect to the internet to continue using this app.", alertMessage())
        pass(2100)
        assertNull(old.nextStarted())
        assertFalse(old.isFinishing)
    }
}
