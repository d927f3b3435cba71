/*
 * Background task that waits about 100 ms, ignoring an interruption, and then posts a TaskRunnable
 * carrying this task and its stored x and y onto the layout's handler.
 */
package com.cyratia.stracks;

import task.BackgroundTask;

class DelayedPostTask extends BackgroundTask {
final sTracksLayout.LayoutTouchDetector outer;
final int x;
final int y;

DelayedPostTask(sTracksLayout.LayoutTouchDetector outer, int x, int y) {
    this.outer = outer;
    this.x = x;
    this.y = y;
}

@Override
public void doWork() {
    try {
        Thread.sleep(100L);
    }
    catch (InterruptedException e) {
    }

    this.outer.layout.handler.post(new TaskRunnable(this));
}
}
