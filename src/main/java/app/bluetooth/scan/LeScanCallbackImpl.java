/*
 * Turns BLE scan results into rows of the scan dialog's device list. Each result is posted to the
 * owner's handler, so addDevice and its view changes run on that handler's thread. addDevice skips
 * any address already in owner.devices and adds a row with name, address and a Connect button. The
 * button stops the scan, reports the choice to the owner for the current sensor filter, then
 * closes the dialog.
 */
package app.bluetooth.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lists each device the scan finds once, with a Connect button that hands it to the dialog's
 * owner for the sensor kind being scanned.
 */
class LeScanCallbackImpl extends ScanCallback {
    final SensorScanDialog owner;

    LeScanCallbackImpl(SensorScanDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onScanResult(int callbackType, final ScanResult result) {
        owner.handler.post(new Runnable() {
            public void run() {
                addDevice(result.getDevice());
            }
        });
    }

    void addDevice(final BluetoothDevice device) {
        for (BluetoothDevice known : owner.devices) {
            // A device already listed is ignored, so repeated results for one address add only one
            // row.
            if (known.getAddress().equals(device.getAddress())) return;
        }
        owner.devices.add(device);
        // Hides the scanning notice once the first device is listed.
        owner.scanningText.setVisibility(View.GONE);
        // A device without a name is labelled by its address, which then appears on both lines of
        // the row.
        final String name = device.getName() == null ? device.getAddress() : device.getName();

        LinearLayout row = new LinearLayout(owner.activity);
        row.setPadding(20, 10, 10, 10);
        TextView text = owner.dialog.createTextView();
        text.setText(name + "\n" + device.getAddress());
        text.setTextSize(17);
        // Zero width with weight 1 lets the text take whatever room the button leaves.
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button connect = owner.dialog.createButton(owner.connectLabel, false);
        connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Order matters: the scan stops before the owner is told. Then onConnect gets the
                // auto-connect checkbox state, and onDeviceFound gets the name and address.
                owner.stopScan();
                owner.onConnect(owner.sensorFilter, owner.autoConnectBox.isChecked());
                owner.onDeviceFound(name, device.getAddress(), owner.sensorFilter);
                owner.dialog.close();
            }
        });
        row.addView(connect);
        owner.deviceList.addView(row);
    }
}
