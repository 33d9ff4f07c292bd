package in.norvedex.scheduler.blue2Serial;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Serial (SPP) link to one Bluetooth device. Every event reaches the listener on the main thread;
 * what the device sends is handed on one reply a call, each ending in its line-end character.
 */
public class BluetoothSerial {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final BluetoothSerialListener listener;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile BluetoothSocket socket;
    private int state = STATE_DISCONNECTED;
    private String connectedDeviceName;

    public BluetoothSerial(Context context, BluetoothSerialListener listener) {
        this.listener = listener;
    }

    /**
     * Reports whether Bluetooth is not supported, disabled or enabled.
     */
    public void setup() {
        if (adapter == null) {
            listener.onBluetoothNotSupported();
        } else if (!adapter.isEnabled()) {
            listener.onBluetoothDisabled();
        } else {
            listener.onBluetoothEnabled();
        }
    }

    public Set<BluetoothDevice> getPairedDevices() {
        return adapter == null ? Collections.<BluetoothDevice>emptySet() : adapter.getBondedDevices();
    }

    /**
     * Opens the serial socket off the main thread, then reads until the link fails or drops.
     */
    public void connect(final BluetoothDevice device) {
        stop();
        state = STATE_CONNECTING;
        listener.onConnectingBluetoothDevice();
        new Thread(() -> {
            BluetoothSocket connecting = null;
            try {
                connecting = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket = connecting;
                adapter.cancelDiscovery();
                connecting.connect();
                final String name = device.getName();
                mainHandler.post(() -> {
                    state = STATE_CONNECTED;
                    connectedDeviceName = name;
                    listener.onBluetoothDeviceConnected(name, device.getAddress());
                });
                read(connecting.getInputStream());
            } catch (IOException e) {
                // the link failed or dropped
            }
            final BluetoothSocket lost = connecting;
            mainHandler.post(() -> {
                if (socket == lost) {
                    socket = null;
                    state = STATE_DISCONNECTED;
                    listener.onBluetoothDeviceDisconnected();
                }
            });
        }, "bluetooth-serial").start();
    }

    private void read(InputStream in) throws IOException {
        StringBuilder reply = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            reply.append((char) b);
            if (b == '\r' || b == '\n') {
                final String message = reply.toString();
                reply.setLength(0);
                // The LF of a CR LF pair ends nothing of its own.
                if (message.length() > 1) {
                    mainHandler.post(() -> listener.onBluetoothSerialRead(message));
                }
            }
        }
    }

    /**
     * Sends the text, with a CR after it when crlf is set.
     */
    public void write(String message, boolean crlf) {
        BluetoothSocket connected = socket;
        if (connected == null || state != STATE_CONNECTED) {
            return;
        }
        try {
            connected.getOutputStream().write((crlf ? message + "\r" : message).getBytes(StandardCharsets.US_ASCII));
            connected.getOutputStream().flush();
            listener.onBluetoothSerialWrite(message);
        } catch (IOException e) {
            // The reader then fails too and reports the drop.
            close(connected);
        }
    }

    /**
     * Closes the link.
     */
    public void stop() {
        BluetoothSocket open = socket;
        socket = null;
        state = STATE_DISCONNECTED;
        if (open != null) {
            close(open);
        }
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * 0 when not connected, 1 while connecting, 2 when connected.
     */
    public int getState() {
        return state;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public String getConnectedDeviceName() {
        return connectedDeviceName;
    }
}
