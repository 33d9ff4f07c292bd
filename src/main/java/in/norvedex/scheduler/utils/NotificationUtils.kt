/*
 * Creates the notification channel and builds the notification shown while a background Bluetooth
 * connection is active; both use NOTIFICATION_CHANNEL_ID. On Android 8.0 and later,
 * createNotificationChannel must run before this notification is posted, or the system will not
 * show it.
 */
package `in`.norvedex.scheduler.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import `in`.norvedex.scheduler.R

fun createNotificationChannel(context: Context) {
    // Notification channels exist only from API 26, so older versions skip this step and
    // NotificationCompat ignores the channel ID.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(
                        NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
                )
    }
}

fun getBluetoothNotification(context: Context): Notification {
    return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(BLUETOOTH_NOTIFICATION_TITLE)
            .setSmallIcon(R.drawable.logo_onista)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
}

val NOTIFICATION_CHANNEL_NAME = "Onista"

val NOTIFICATION_CHANNEL_ID = "OnistaServices"

private val BLUETOOTH_NOTIFICATION_TITLE = "Background bluetooth connection active"

val BLUETOOTH_SERVICE_ID = 7655
