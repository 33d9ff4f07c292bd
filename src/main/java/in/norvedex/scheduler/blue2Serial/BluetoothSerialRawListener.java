package in.norvedex.scheduler.blue2Serial;

/**
 * Adds raw byte variants of the read and write events declared in BluetoothSerialListener.
 */
public interface BluetoothSerialRawListener extends BluetoothSerialListener {

    /**
     * Called when the {@link BluetoothSerial} received something from the connected {@link BluetoothDevice}.
     * This callback returns the raw data.
     *
     * @param rawData Data read
     */
    void onBluetoothSerialReadRaw(byte[] rawData);

    /**
     * Called when the {@link BluetoothSerial} sent something from the connected {@link BluetoothDevice}.
     * This callback returns the raw data.
     *
     * @param rawData Data send
     */
    void onBluetoothSerialWriteRaw(byte[] rawData);

}
