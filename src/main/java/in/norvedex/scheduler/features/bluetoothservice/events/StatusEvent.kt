/*
 * Carries one status event, which is an EventType plus optional context.
 */
package `in`.norvedex.scheduler.features.bluetoothservice.events

import android.bluetooth.BluetoothDevice
import `in`.norvedex.scheduler.blue2Serial.BluetoothSerial

/**
 * Only eventType is required, and the others default to null; additionalInfo is typed Any?, so a
 * reader must cast it.
 */
data class StatusEvent(
    val eventType: EventType,
    val bluetoothSerial: BluetoothSerial? = null,
    val bluetoothDevice: BluetoothDevice? = null,
    val additionalInfo: Any? = null
)
