/*
 * Names eight event kinds that tag each StatusEvent: Bluetooth state, device choice and activity
 * lifecycle.
 */
package `in`.norvedex.scheduler.features.bluetoothservice.events

enum class EventType {
    BLUETOOTH_DISABLED,
    SHOW_DEVICE_LIST,
    DEVICE_SELECTED,
    DEVICE_CONNECTED,
    UPDATE_BLUETOOTH_STATE,
    ACTIVITY_VISIBLE,
    ACTIVITY_ON_RESUME,
    BLUETOOTH_STARTED
}
