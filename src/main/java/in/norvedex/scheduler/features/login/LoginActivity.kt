/*
 * Gates the dashboard behind a pin compared with the value kept under "password" in
 * SecuredHelperPreferences. create() makes sure that value exists, caches it and then wires the
 * login button. When no organisation name is saved yet, a dialog that cannot be dismissed asks for
 * one and stores it through SchedulerUtils.
 */
package `in`.norvedex.scheduler.features.login

import android.app.Activity
import android.text.InputType
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.features.dashboard.DashboardActivity
import `in`.norvedex.scheduler.utils.SchedulerUtils
import `in`.norvedex.scheduler.utils.SecuredHelperPreferences
import kotlinx.android.synthetic.main.activity_login.*
import me.rohanpeshkar.helper.HelperActivity
import me.rohanpeshkar.helper.HelperUtils
import org.jetbrains.anko.toast

class LoginActivity : HelperActivity() {
    /**
     * Read once in create(), so checkPin compares against this copy and does not see later changes
     * to the stored value.
     */
    private var storedPassword: String? = null

    override fun create() {
        setTitle("Login")

        // Seed a default pin on first launch
        if (SecuredHelperPreferences.get(this).getString("password") == null)
            SecuredHelperPreferences.get(this).saveString("password", "1234")

        storedPassword = SecuredHelperPreferences.get(this).getString("password")

        initViews()
    }

    private fun initViews() {
        txt_version_login.text = "v1.30 (130)"

        btn_login.setOnClickListener {
            // On a match, the dashboard opens and login is finished so Back cannot return to it. A
            // mismatch only shows a toast. The keyboard is hidden in both cases.
            if (checkPin()) {
                pb_login.visibility = View.VISIBLE
                launch(DashboardActivity::class.java)
                finish()
            } else
                toast("Sorry, you have entered the wrong pin")

            HelperUtils.hideKeyboard(window.decorView, this)
        }

        // Shown only when no name has been saved, so it appears on first use, on top of the login
        // screen.
        if(SchedulerUtils.getOrgName(this) == null) {
           showInputOrganisationNameDialog {
               orgName -> SchedulerUtils.saveOrgName(this, orgName)
           }
        }
    }

    /**
     * Exact string equality with the cached value.
     */
    private fun checkPin(): Boolean = pinview.value == storedPassword

    override fun getActivity(): Activity = this
    override fun getLayout(): Int = R.layout.activity_login
    override fun isToolbarPresent(): Boolean = true

    private fun showInputOrganisationNameDialog(onOrganisationNameSelected: (String) -> Unit){
        MaterialDialog.Builder(this)
                .title("Enter Organisation name")
                .inputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .positiveText("Okay")
                .input("Organisation Name", "",false) {
                    dialog, input ->
                    onOrganisationNameSelected(input.toString())
                }
                .cancelable(false)
                .build().show()

    }
}
