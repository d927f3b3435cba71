/*
 * Plays one of three sounds for a status code as background work, after an optional four-second
 * pause: codes 0, 1 and 2 play sound indexes 11, 12 and 13, and any other code plays nothing.
 */
package com.cyratia.service;

import task.BackgroundTask;

class DelayedStatusTask extends BackgroundTask {
    DelayedStatusTask(DataService _service, boolean _delay, int _status) {
        service = _service;
        delay = _delay;
        status = _status;
    }

    @Override
    public void doWork() {
        if (delay)
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
        if (status == 0)
            service.playSoundIndex(11);
        if (status == 1)
            service.playSoundIndex(12);
        if (status == 2)
            service.playSoundIndex(13);
    }

    final DataService service;
    final boolean delay;
    final int status;
}
