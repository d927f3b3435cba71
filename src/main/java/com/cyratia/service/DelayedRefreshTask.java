package com.cyratia.service;

/**
 * Waits 2 s, then starts the ANT scan again.
 */
class DelayedRefreshTask implements Runnable {
    DelayedRefreshTask(AntRestartTask tracker) {
        this.tracker = tracker;
    }

    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        tracker.service.startAntScan();
    }

    final AntRestartTask tracker;
}
