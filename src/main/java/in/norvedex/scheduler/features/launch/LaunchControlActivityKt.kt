/*
 * Reports whether the device has an active network that is connected. A missing
 * ConnectivityManager or no active network both give false.
 */
@file:JvmName("LaunchControlActivityKt")

package `in`.norvedex.scheduler.features.launch

import android.content.Context
import android.net.ConnectivityManager

fun Context.isConnected(): Boolean {
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE)

    if (connectivityManager is ConnectivityManager) {
        return connectivityManager.activeNetworkInfo?.isConnected ?: false
    }
    return false
}
