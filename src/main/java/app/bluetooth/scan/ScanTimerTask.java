package app.bluetooth.scan;

/**
 * Kind 0 counts the seconds left down on the dialog, once a second; kind 1 ends the scan.
 */
class ScanTimerTask implements Runnable {
    final SensorScanDialog owner;
    final int kind;

    ScanTimerTask(SensorScanDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            owner.stopScan();
            return;
        }
        int left = Integer.parseInt(owner.timerText.getText().toString()) - 1;
        owner.timerText.setText(String.valueOf(Math.max(0, left)));
        if (left > 0) owner.handler.postDelayed(this, 1000);
    }
}
