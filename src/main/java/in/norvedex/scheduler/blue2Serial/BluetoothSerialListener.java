package in.norvedex.scheduler.blue2Serial;

/**
 * Events for Bluetooth Serial Interface
 */
public interface BluetoothSerialListener {

    /**
     * Called when the {@link BluetoothSerial} connects to {@link BluetoothDevice}.
     */
    void onBluetoothDeviceConnected(String name, String address);

    /**
     * Called when the {@link BluetoothSerial} is actually trying to connect to a {@link BluetoothDevice}.
     */
    void onConnectingBluetoothDevice();


    /**
     * Called when the {@link BluetoothSerial} disconnects from {@link BluetoothDevice}.
     */
    void onBluetoothDeviceDisconnected();


    /**
     * Called when Bluetooth is not supported.
     */
    void onBluetoothNotSupported();

    /**
     * Called when the {@link BluetoothSerial} received something from the connected {@link BluetoothDevice}.
     *
     * @param message String read
     */
    void onBluetoothSerialRead(String message);

    /**
     * Called when the {@link BluetoothSerial} sent something from the connected {@link BluetoothDevice}.
     *
     * @param message String send
     */
    void onBluetoothSerialWrite(String message);

    /**
     * Called when Bluetooth is disabled.
     */
    void onBluetoothDisabled();

    /**
     * Called when Bluetooth is enabled.
     */
    void onBluetoothEnabled();
}
