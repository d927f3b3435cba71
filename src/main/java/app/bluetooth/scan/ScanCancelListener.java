package app.bluetooth.scan;

import android.content.DialogInterface;

/**
 * The scan dialog was cancelled: the scan and its timers stop.
 */
class ScanCancelListener implements DialogInterface.OnCancelListener {
    final SensorScanDialog owner;

    ScanCancelListener(SensorScanDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.handler.removeCallbacksAndMessages(null);
        owner.leScanner.stopScan(owner.scanCallback);
    }
}
