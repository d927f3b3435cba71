package com.cyratia.service;

import task.BackgroundTask;

/**
 * The background step of restarting the ANT scan.
 */
abstract class AntRestartTask extends BackgroundTask {
    final DataService service;

    AntRestartTask(DataService service) {
        this.service = service;
    }
}
