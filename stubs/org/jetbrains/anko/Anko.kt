/*
 * Stand-in for the parts of Anko (not served) that this app calls: alerts, toasts and
 * startActivity, on real Android dialogs, toasts and intents.
 */
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast

class AndroidAlertBuilder(ctx: Context) : AlertBuilder<DialogInterface> {
    private val builder = AlertDialog.Builder(ctx)
    private var cancelable = true

    fun setMessage(message: CharSequence) {
        builder.setMessage(message)
    }

    /**
     * Real Anko gives no getter for isCancelable and throws if it is read; this stub returns the
     * last value set.
     */
    override fun isCancelable() = cancelable

    override fun setCancelable(value: Boolean) {
        cancelable = value
        builder.setCancelable(value)
    }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): DialogInterface = builder.show()
}

fun Context.alert(message: CharSequence, init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
        AndroidAlertBuilder(this).apply {
            setMessage(message)
            init?.invoke(this)
        }

fun AlertBuilder<*>.yesButton(handler: (dialog: DialogInterface) -> Unit) =
        positiveButton(android.R.string.yes, handler)

fun Context.toast(message: CharSequence): Toast =
        Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.longToast(message: CharSequence): Toast =
        Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    // Unlike Anko, which also puts Int, Boolean, Serializable and other values and throws on
    // unsupported ones, this puts only Strings and silently drops the rest, null included.
    params.forEach { (key, value) -> if (value is String) intent.putExtra(key, value) }
    startActivity(intent)
}
