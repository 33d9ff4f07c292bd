/*
 * Forwards text typed into a MaterialDialog input to a callback; a null input arrives as the
 * string "null".
 */
package `in`.norvedex.scheduler.features.dashboard

import com.afollestad.materialdialogs.MaterialDialog

internal class OrganisationNameInputCallback(private val onOrganisationNameSelected : (String) -> Unit) : MaterialDialog.InputCallback {

    override fun onInput(dialog: MaterialDialog, input: CharSequence?) {onOrganisationNameSelected(input.toString())}
}
