/*
 * Dispatches scan dialog clicks by the kind fixed at construction. Kind 1 toggles scanning by
 * reading the right button's label. Kind 2 stops the scan and any pending handler work, then
 * reports either onConnect or onDeviceSelected. Any other kind just stops and closes.
 */
package app.bluetooth.scan;

import android.content.DialogInterface;

/**
 * The scan dialog's title icon (kind 0: close), Scan/Stop button (kind 1) and Done/Disconnect
 * button (kind 2).
 */
class ScanDialogButtonListener implements DialogInterface.OnClickListener {
    final SensorScanDialog owner;
    final int kind;

    ScanDialogButtonListener(SensorScanDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                // The button label carries the scan state: "Stop" is read as a running scan.
                if (owner.dialog.getRightButton().getText().toString().equals("Stop")) owner.stopScan();
                else owner.startScan();
                break;
            case 2:
                owner.handler.removeCallbacksAndMessages(null);
                owner.leScanner.stopScan(owner.scanCallback);
                // With an empty deviceName, onConnect gets the filter and checkbox state;
                // otherwise onDeviceSelected gets the stored name. deviceName must not be null.
                if (owner.deviceName.equals("")) owner.onConnect(owner.sensorFilter, owner.autoConnectBox.isChecked());
                else owner.onDeviceSelected(owner.deviceName, owner.sensorFilter);
                owner.dialog.close();
                break;
            default:
                owner.handler.removeCallbacksAndMessages(null);
                owner.leScanner.stopScan(owner.scanCallback);
                owner.dialog.close();
                break;
        }
    }
}
