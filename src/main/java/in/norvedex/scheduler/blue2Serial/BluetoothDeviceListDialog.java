/*
 * Turns a set of Bluetooth devices into a tappable list in an AlertDialog and hands the tapped
 * device to a listener. Callers set the title, devices, address flag and listener before show(),
 * which reads them at that moment. The device list keeps the order in which the set was copied, so
 * a row's index leads back to its device.
 */
package in.norvedex.scheduler.blue2Serial;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists Bluetooth devices by name (and address when asked); a tap hands the device on and closes
 * the dialog.
 */
public class BluetoothDeviceListDialog {

    public interface OnDeviceSelectedListener {
        void onBluetoothDeviceSelected(BluetoothDevice device);
    }

    private final Context context;
    private OnDeviceSelectedListener listener;
    private int title;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private boolean showAddress;

    public BluetoothDeviceListDialog(Context context) {
        this.context = context;
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setDevices(Set<BluetoothDevice> devices) {
        // Each call starts from an empty list rather than adding to the last one; a null set
        // leaves the dialog with no rows.
        this.devices.clear();
        if (devices != null) {
            this.devices.addAll(devices);
        }
    }

    public void showAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public void show() {
        String[] items = new String[devices.size()];
        for (int i = 0; i < items.length; i++) {
            BluetoothDevice device = devices.get(i);
            // With showAddress set, a row reads e.g. "BELL-CTRL\n00:11:22:33:44:55", the name over
            // the address.
            items[i] = showAddress ? device.getName() + "\n" + device.getAddress() : device.getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, (dialog, which) -> {
                    // With no listener set, a tap only closes the dialog.
                    if (listener != null) {
                        listener.onBluetoothDeviceSelected(devices.get(which));
                    }
                })
                .show();
    }
}
