/*
 * Decides where the app goes at startup. It first checks that every permission declared in the
 * manifest is granted, asking for any that are missing, and then picks a route. When online, the
 * device is validated through APIManager: on success its id, licence key and the current time are
 * stored before the login screen opens; on failure registration opens. When offline, stored
 * credentials that are recent enough open the login screen. Otherwise a blocking alert closes the
 * app.
 */
package `in`.norvedex.scheduler.features.launch

import android.app.Activity
import android.os.Handler
import android.support.v4.app.ActivityCompat
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.api.APIManager
import `in`.norvedex.scheduler.features.login.LoginActivity
import `in`.norvedex.scheduler.features.register.RegistrationActivity
import `in`.norvedex.scheduler.model.Device
import `in`.norvedex.scheduler.utils.SCHConstants
import kotlinx.android.synthetic.main.activity_launch_control.*
import me.rohanpeshkar.helper.HelperActivity
import me.rohanpeshkar.helper.HelperPreferences
import me.rohanpeshkar.helper.HelperUtils
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LaunchControlActivity : HelperActivity() {
    /**
     * Sent with the permission request and checked in onRequestPermissionsResult, so only the
     * answer to this request triggers redirection.
     */
    private val PERMISSION_ALL_REQ_CODE = 101
    /**
     * Filled in create() and kept as a field so the permission callback rechecks the same set.
     */
    private var PERMISSIONS_NEEDED = arrayOf<String>()

    override fun create() {
        PERMISSIONS_NEEDED = HelperUtils.getManifestPermissions(this)

        // When everything is already granted, routing happens at once; otherwise it waits for the
        // permission callback.
        if (HelperUtils.hasPermissions(this, *PERMISSIONS_NEEDED))
            handleRedirection()
        else
            ActivityCompat.requestPermissions(this, PERMISSIONS_NEEDED, PERMISSION_ALL_REQ_CODE)

        txt_version_launchControl.text = "v1.30 (130)"
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If any permission is still denied, no branch runs and the screen stays as it is.
        if (requestCode == PERMISSION_ALL_REQ_CODE && HelperUtils.hasPermissions(this, *PERMISSIONS_NEEDED))
            handleRedirection()
    }

    // Offline use is allowed only while stored credentials are recent enough
    private fun handleRedirection() = when {
        // Being online always forces a fresh validation, even when stored credentials are still
        // within the offline window.
        isConnected() -> validateDevice()
        // The date is only read once non-empty credentials exist.
        validationCredsExist() && checkValidationDate(SCHConstants.FIFTEEN_DAYS_MILLI) -> launchDashboard()
        else -> {
            alert("Please connect to the internet to continue using this app.") {
                // With the dialog not cancelable, OK is the only way out, and finishAffinity
                // closes this activity along with those below it in the task.
                positiveButton(android.R.string.ok) { finishAffinity() }
                setCancelable(false)
            }.show()
        }
    }

    private fun launchDashboard() {
        // The two-second delay keeps the launch screen visible. Finishing afterwards removes it
        // from the back stack.
        Handler().postDelayed({
            startActivity<LoginActivity>()

            finish()
        }, 2000L)
    }

    private fun validateDevice() {
        APIManager.getInstance(this)
                .validateDevice(object : APIManager.OnValidationListener {
                    override fun onValidationFailed(errorMsg: String?) {

                        toast("validation failed " + errorMsg)

                        launch(RegistrationActivity::class.java)
                        finish()
                    }

                    override fun onValidationSuccess(device: Device?) {
                        // Saving before navigating is what lets a later offline start pass
                        // validationCredsExist and checkValidationDate.
                        saveValidationCreds(device)

                        toast("validation success")
                        launchDashboard()
                    }

                })

    }

    private fun saveValidationCreds(device: Device?) {
        // With a null device, the safe calls pass null for both the id and the key.
        HelperPreferences.get(this).saveString(SCHConstants.DEVICE_ID, device?.deviceId)
        HelperPreferences.get(this).saveString(SCHConstants.LICENCE_KEY, device?.licenseKey)
        HelperPreferences.get(this).saveLong(SCHConstants.VALIDATION_DATE, System.currentTimeMillis())
    }

    /**
     * Uses strict less-than. Example: with a maxDaysMillis of 1,296,000,000 (fifteen days), a
     * validation 10 days old (864,000,000 ms elapsed) passes, while one 16 days old fails.
     */
    private fun checkValidationDate(maxDaysMillis: Long): Boolean = (System.currentTimeMillis() - HelperPreferences.get(this).getLong(SCHConstants.VALIDATION_DATE)) < maxDaysMillis

    private fun validationCredsExist(): Boolean {
        val deviceId: String? = HelperPreferences.get(this).getString(SCHConstants.DEVICE_ID)
        val licenceKey: String? = HelperPreferences.get(this).getString(SCHConstants.LICENCE_KEY)

        // A stored empty string counts as missing, just like null.
        return deviceId != null && licenceKey != null
                && deviceId.isNotEmpty() && licenceKey.isNotEmpty()
    }

    override fun getActivity(): Activity = this

    override fun isToolbarPresent(): Boolean = false

    override fun getLayout(): Int = R.layout.activity_launch_control
}
