/*
 * Stand-in for the helper library's utilities (not served): keyboard and permission helpers.
 */
package me.rohanpeshkar.helper

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager

object HelperUtils {

    fun hideKeyboard(view: View, context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The permissions the manifest asks for. */
    fun getManifestPermissions(context: Context): Array<String> =
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions ?: arrayOf()

    fun hasPermissions(context: Context, vararg permissions: String) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
