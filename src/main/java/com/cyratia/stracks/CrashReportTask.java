/*
 * Background job that waits about two seconds, sends the "crash" command through the basic screen,
 * and then dismisses the progress dialog. An interrupt only shortens the wait; the command is
 * still sent.
 */
package com.cyratia.stracks;

import app.dialog.ProgressDialog;
import task.BackgroundTask;

class CrashReportTask extends BackgroundTask {

    final sTracksBasic basic;
    final ProgressDialog dialog;

    CrashReportTask(sTracksBasic basic,ProgressDialog dialog) {
        this.basic = basic;
        this.dialog = dialog;
    }
    @Override
    public void doWork() {
        try {
            Thread.sleep(2000);
        }
        catch(InterruptedException e) {
        }
        basic.sendServiceCommand("crash","",null);
        dialog.dismiss();
    }
}
