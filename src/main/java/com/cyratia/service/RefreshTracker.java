package com.cyratia.service;

import task.BackgroundTask;

/**
 * The background step of restarting the ANT scan.
 */
abstract class RefreshTracker extends BackgroundTask {
    final DataService service;

    RefreshTracker(DataService service) {
        this.service = service;
    }
}
