/*
 * Pairs a device's name and address, either of which may be null.
 */
package `in`.norvedex.scheduler.features.bluetoothservice.events

data class DeviceInfo(val name: String?, val address: String?)
