package app.bluetooth.scan;

import android.content.DialogInterface;

/**
 * The scan dialog is shown: with reconnect set the scan starts at once.
 */
class AutoScanShowListener implements DialogInterface.OnShowListener {
    final SensorScanDialog owner;

    AutoScanShowListener(SensorScanDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (owner.reconnect) owner.startScan();
    }
}
