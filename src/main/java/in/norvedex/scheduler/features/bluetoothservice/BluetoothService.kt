/*
 * Runs as a foreground service that holds the Bluetooth serial link and talks to the UI only
 * through EventBus. After a BLUETOOTH_STARTED StatusEvent hands it a BluetoothSerial, the serial
 * callbacks drive the flow. When Bluetooth is enabled the service reconnects to the remembered
 * address or asks for the device list, and on connection it saves the address, posts status events
 * and sends a serial-number query. The bluetoothSerial reference and the isDeviceConnected flag
 * carry state between these steps.
 */
package `in`.norvedex.scheduler.features.bluetoothservice

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.widget.Toast

import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.blue2Serial.BluetoothSerial
import `in`.norvedex.scheduler.blue2Serial.BluetoothSerialListener
import `in`.norvedex.scheduler.features.bluetoothservice.events.DeviceInfo
import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType
import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType.ACTIVITY_ON_RESUME
import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType.ACTIVITY_VISIBLE
import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType.BLUETOOTH_DISABLED
import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType.BLUETOOTH_STARTED
import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType.DEVICE_CONNECTED
import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType.SHOW_DEVICE_LIST
import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType.UPDATE_BLUETOOTH_STATE
import `in`.norvedex.scheduler.features.bluetoothservice.events.StatusEvent
import `in`.norvedex.scheduler.utils.BLUETOOTH_SERVICE_ID
import `in`.norvedex.scheduler.utils.SchedulerUtils
import `in`.norvedex.scheduler.utils.createNotificationChannel
import `in`.norvedex.scheduler.utils.getBluetoothNotification

import me.rohanpeshkar.helper.HelperPreferences

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BluetoothService : Service(), BluetoothSerialListener {

    private var bluetoothSerial: BluetoothSerial? = null
    /**
     * Set true when connect is called in connectWithRemembered, before any connection callback,
     * and again in onBluetoothDeviceConnected; only a disconnect clears it.
     */
    private var isDeviceConnected = false
    private var rememberedMacAddress: String? = null
    private var isGetSerial = false
    private val cr: Boolean = true
    private var isSerialVerified: Boolean = false

    private val mHandler: Handler = Handler()

    override fun onBind(intent: Intent): IBinder {
        // A bare Binder exposes no methods, so bound clients still have to use EventBus.
        return Binder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        createNotificationChannel(this)

        this.startForeground(BLUETOOTH_SERVICE_ID, getBluetoothNotification(this))

        // Register with activity
        if (!EventBus.getDefault().isRegistered(this)) {
            // onStartCommand runs again on every start request, and registering twice with
            // EventBus throws, so the check guards repeated starts.
            EventBus.getDefault().register(this)
        }

        return START_NOT_STICKY

    }

    override fun onBluetoothNotSupported() {

        // A service has no window for a dialog, so the message is a toast.
        Toast.makeText(this, R.string.msg_bluetooth_not_supported, Toast.LENGTH_LONG).show()
        // Stopping the service also reaches onDestroy, which unregisters it from EventBus.
        stopSelf()

    }

    override fun onBluetoothDisabled() {
        fireStatusEvent(BLUETOOTH_DISABLED)
    }

    override fun onBluetoothDeviceDisconnected() {
        isDeviceConnected = false
        fireUpdateBluetoothStateEvent()
    }

    override fun onConnectingBluetoothDevice() {
        fireUpdateBluetoothStateEvent()
    }

    override fun onBluetoothDeviceConnected(name: String?, address: String?) {

        isDeviceConnected = true
        // The saved address is what connectWithRemembered looks for the next time Bluetooth is
        // enabled.
        HelperPreferences.get(this).saveString(SchedulerUtils.REMEMBERED_ADDRESS, address)
        EventBus.getDefault().post(StatusEvent(DEVICE_CONNECTED, additionalInfo = DeviceInfo(name, address)))
        fireUpdateBluetoothStateEvent()

        sendGetSerialCommand()

    }

    private fun sendGetSerialCommand() {
        isGetSerial = true
        isSerialVerified = false
        sendCommandToPort("?SN")
        mHandler.postDelayed({
            if (isSerialVerified) {

            } else {

            }
        }, 5000)

    }

    private fun sendCommandToPort(command: String) {

        // Does nothing until a BLUETOOTH_STARTED event has supplied bluetoothSerial.
        bluetoothSerial?.write(command, cr)

    }

    override fun onBluetoothEnabled() {
        connectWithRemembered()
    }

    override fun onBluetoothSerialRead(message: String?) {
        // DO NOTHING AS OF NOW
    }

    override fun onBluetoothSerialWrite(message: String?) {
        // DO NOTHING AS OF NOW
    }

    private fun connectWithRemembered() {
        rememberedMacAddress = HelperPreferences.get(this).getString(SchedulerUtils.REMEMBERED_ADDRESS)

        if (rememberedMacAddress == null) {
            fireShowDeviceListEvent()
        } else {

            // If bluetoothSerial or its paired set is null, the method returns without posting
            // anything; an empty paired set likewise runs no iteration and posts nothing.
            val devices = bluetoothSerial?.pairedDevices ?: return

            for ((i, device) in devices.withIndex()) {
                if (device.address == rememberedMacAddress) {
                    bluetoothSerial?.connect(device)
                    isDeviceConnected = true
                }

                // The list is shown only after the last paired device has been checked with no
                // match: with three paired devices and none at the remembered address, the event
                // fires at index 2.
                if (!isDeviceConnected) {
                    if (i == devices.size - 1) {
                        fireShowDeviceListEvent()
                    }
                }
            }

        }

    }

    private fun fireShowDeviceListEvent() {
        EventBus.getDefault().post(StatusEvent(SHOW_DEVICE_LIST, bluetoothSerial))
    }

    private fun fireStatusEvent(eventType: EventType) {
        EventBus.getDefault().post(StatusEvent(eventType))
    }

    private fun fireUpdateBluetoothStateEvent() {
        EventBus.getDefault().post(StatusEvent(UPDATE_BLUETOOTH_STATE, bluetoothSerial))
    }

    @Subscribe
    fun onBluetoothDeviceSelected(device: BluetoothDevice?) {
        bluetoothSerial?.connect(device)
    }

    @Subscribe
    fun onActivityVisible(event: StatusEvent) {

        // Every StatusEvent reaches this method, including those the service posts itself, so only
        // ACTIVITY_ON_RESUME gets a reply and the ACTIVITY_VISIBLE reply it posts is ignored here.
        if (event.eventType == ACTIVITY_ON_RESUME) {
            EventBus.getDefault().post(StatusEvent(ACTIVITY_VISIBLE, bluetoothSerial))
        }

    }

    @Subscribe
    fun onBluetoothStarted(event: StatusEvent) {
        if (event.eventType == BLUETOOTH_STARTED) {
            // The serial object comes from the event, so every later write and connect depends on
            // this event having arrived.
            bluetoothSerial = event.bluetoothSerial
            bluetoothSerial?.setup()
        }
    }

    override fun onDestroy() {

        // Unregistering here stops EventBus from delivering events to a destroyed service.
        EventBus.getDefault().unregister(this)
        super.onDestroy()

    }
}
