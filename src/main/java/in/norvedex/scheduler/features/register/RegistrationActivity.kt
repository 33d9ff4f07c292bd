/*
 * Registers the device as soon as the screen opens, then lets the user check whether it has been
 * approved. create sets the title and calls initViews, which shows the prompt and hides the
 * device-ID section. makeRegistrationCall then shows that section at once and calls
 * registerDevice. A new ID is stored under "deviceID" and shown. If the device is already
 * registered, the stored ID is shown instead. Any other failure shows an alert that closes the
 * app. The refresh button calls validateDevice. On success, it opens DashboardActivity and closes
 * this screen; on failure, it shows a toast.
 */
package `in`.norvedex.scheduler.features.register

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.api.APIManager
import `in`.norvedex.scheduler.features.dashboard.DashboardActivity
import `in`.norvedex.scheduler.model.Device
import kotlinx.android.synthetic.main.activity_registration.*
import me.rohanpeshkar.helper.HelperActivity
import me.rohanpeshkar.helper.HelperPreferences
import org.jetbrains.anko.alert
import org.jetbrains.anko.yesButton

class RegistrationActivity : HelperActivity() {
    override fun create() {
        setTitle("Device Registration")
        // The order matters: makeRegistrationCall overrides the visibility that initViews sets, so
        // the prompt disappears straight away.
        initViews()
        makeRegistrationCall()
    }

    private fun initViews() {
        findViewById<LinearLayout>(R.id.lnl_regPrompt).visibility = View.VISIBLE
        txt_regHeadline_registration.visibility = View.INVISIBLE
        frl_deviceID.visibility = View.INVISIBLE
        btn_refresh_registration.visibility = View.INVISIBLE
        txt_contactAdmin.visibility = View.INVISIBLE
        txt_yourDeviceID.visibility = View.INVISIBLE

        // The refresh button is the only way validation starts.
        findViewById<Button>(R.id.btn_refresh_registration).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The progress bar is shown before the call and hidden in both validation
                // callbacks.
                findViewById<ProgressBar>(R.id.pb_registration).visibility = View.VISIBLE
                validateDevice()
            }
        })
    }

    private fun validateDevice() {
        APIManager.getInstance(this).validateDevice(object : APIManager.OnValidationListener {
            override fun onValidationFailed(errorMsg: String?) {
                // Kotlin's nullable equals returns false here when errorMsg is null, so a null
                // message gets the generic toast.
                if (errorMsg.equals(getString(R.string.device_not_valid))){
                    val toast = Toast.makeText(
                        this@RegistrationActivity,
                        "Device registered but is not valid, contact your admin",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()


                } else {
                    val toast = Toast.makeText(
                        this@RegistrationActivity,
                        "Validation failed, contact admin and try again",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
                findViewById<ProgressBar>(R.id.pb_registration).visibility = View.INVISIBLE
            }

            override fun onValidationSuccess(device: Device?) {
                findViewById<ProgressBar>(R.id.pb_registration).visibility = View.INVISIBLE
                // finish keeps the back button from returning to registration.
                launch(DashboardActivity::class.java)
                finish()
            }

        })

    }

    private fun makeRegistrationCall() {
        frl_deviceID.visibility = View.VISIBLE
        // GONE, unlike INVISIBLE, also frees the prompt's layout space.
        lnl_regPrompt.visibility = View.GONE
        txt_regHeadline_registration.visibility = View.VISIBLE
        btn_refresh_registration.visibility=View.VISIBLE
        txt_contactAdmin.visibility = View.VISIBLE
        txt_yourDeviceID.visibility = View.VISIBLE

        APIManager.getInstance(this).registerDevice(object : APIManager.OnRegistrationListener {
            override fun onRegistrationFailed(errorMsg: String?) {
                // The ID comes from an earlier successful registration; if nothing is stored, the
                // ID label is left unchanged.
                if (errorMsg.equals(getString(R.string.device_already_registered))) {
                    //Fetch the device ID from shared prefs and display
                    val deviceId = HelperPreferences.get(this@RegistrationActivity).getString("deviceID")

                    deviceId?.let { deviceID ->
                        val dvID = StringBuilder(deviceID)
                        // Shows the ID with a dash after the third character, for example "ABC123"
                        // becomes "ABC-123". insert throws if the ID is shorter than three
                        // characters.
                        dvID.insert(3, '-')
                        txt_deviceID_registration.text = dvID.toString()

                    }
                } else {
                    alert("Registration failed, exiting") {

                        yesButton {
                            // finishAffinity closes this activity and any activities below it in
                            // the same task.
                            finishAffinity()
                        }
                    }.show()

                }
            }

            override fun onRegistrationSuccess(device: Device?) {
                // The ID is saved before it is shown, so a later "already registered" failure can
                // read it back; a null device or ID saves and shows nothing.
                device?.deviceId?.let { deviceID ->
                    HelperPreferences.get(this@RegistrationActivity).saveString(
                        "deviceID",
                        deviceID
                    )
                    val dvID = StringBuilder(device.deviceId)
                    dvID.insert(3, '-')
                    txt_deviceID_registration.text = dvID.toString()

                }

            }
        })
    }

    override fun getLayout() = R.layout.activity_registration
    override fun getActivity(): Activity = this
    fun savetoSharedPrefs(key: String, value: String) {

    }

    override fun isToolbarPresent() = true
}
