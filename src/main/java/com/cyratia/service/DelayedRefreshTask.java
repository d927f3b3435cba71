package com.cyratia.service;

/**
 * Runs on a worker thread because it sleeps 2 s before starting the ANT scan again.
 */
class DelayedRefreshTask implements Runnable {
    DelayedRefreshTask(RefreshTracker tracker) {
        this.tracker = tracker;
    }

    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        tracker.service.startAntScan();
    }

    final RefreshTracker tracker;
}
