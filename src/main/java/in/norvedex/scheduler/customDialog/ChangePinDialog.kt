/*
 * Dialog that replaces the stored pin. It checks the old pin against the secured preference
 * "password", needs the new pin typed twice, and saves it only when every check passes. Cancel and
 * a successful save both hide the keyboard before closing.
 */
package `in`.norvedex.scheduler.customDialog

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.utils.SecuredHelperPreferences
import kotlinx.android.synthetic.main.layout_dialog_change_pin.*
import me.rohanpeshkar.helper.HelperUtils

class ChangePinDialog(mContext: Context) : android.app.AlertDialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_change_pin)
        initViews()
    }


    private fun initViews() {
        // Let the soft keyboard show for the pin inputs
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        btn_cancel_pinDialog.setOnClickListener{
            HelperUtils.hideKeyboard(window.decorView, context)
            dismiss()
        }

        btn_save_pinDialog.setOnClickListener{
            saveNewPin()
        }

    }

    /**
     * The checks run in order, and the first failure shows a toast and returns with the dialog
     * still open; for example, a wrong old pin is reported even when the new pins also differ.
     */
    private fun saveNewPin() {
        val oldPin = pin_oldPin.value
        val newPin = pin_newPin.value
        val confirmPin = pin_confirmPin.value
        if (oldPin != SecuredHelperPreferences.get(context).getString("password")) {
            Toast.makeText(context, "Please enter the correct old pin", Toast.LENGTH_SHORT).show()
            return
        }
        if(newPin != confirmPin) {
            Toast.makeText(context,"Pins do not match",Toast.LENGTH_SHORT).show()
            return
        }
        // Rejects pins shorter than four characters, so a matching "123" still fails here.
        if (newPin.length < 4) {
            Toast.makeText(context,"Please enter a four digit pin",Toast.LENGTH_SHORT).show()
            return
        }
        SecuredHelperPreferences.get(context).saveString("password",newPin)
        HelperUtils.hideKeyboard(window.decorView, context)
        dismiss()
    }
}
