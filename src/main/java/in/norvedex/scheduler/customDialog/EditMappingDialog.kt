/*
 * Dialog for editing a file-name and bell-name pair. Both fields start with the given defaults. OK
 * passes the entered texts to onEditMapping and closes only when neither field is blank, while
 * Cancel closes without calling the callback.
 */
package `in`.norvedex.scheduler.customDialog

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import `in`.norvedex.scheduler.R
import kotlinx.android.synthetic.main.layout_dialog_mapping.*
import me.rohanpeshkar.helper.HelperUtils

class EditMappingDialog(
    context: Context,
    val defaultFileName: String,
    val defaultAlarmName: String,
    val onEditMapping: (newFileName: String, newAlarmName: String) -> Unit
) : android.app.AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_mapping)
        initViews()
    }

    private fun initViews() {
        // Let the soft keyboard show for the text inputs
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        edt_file_name_mapping.setText(defaultFileName)
        edt_bell_name_mapping.setText(defaultAlarmName)

        btn_cancel_mapping.setOnClickListener {
            HelperUtils.hideKeyboard(window.decorView, context)
            dismiss()
        }
        btn_okay_mapping.setOnClickListener {
            if (isValidInput()) {
                onEditMapping(edt_file_name_mapping.text.toString(), edt_bell_name_mapping.text.toString())
                dismiss()
            }
        }
    }

    /**
     * Checks the file name first and returns at the first blank field, so a bell-name error set
     * earlier stays shown until the file name passes. For example, file "a" with bell " " clears
     * the file error, flags the bell field and returns false.
     */
    private fun isValidInput() : Boolean {
        if(edt_file_name_mapping.text.toString().isBlank()) {
            til_fileName_mapping.error = "Please enter a valid file name"
            return false
        }
        til_fileName_mapping.isErrorEnabled = false
        if(edt_bell_name_mapping.text.toString().isBlank()) {
            til_bellName_mapping.error = "Please enter a valid bell name"
            return false
        }
        til_bellName_mapping.isErrorEnabled = false
        return true
    }
}
