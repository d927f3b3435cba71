/*
 * Background upload of log files to the server under a remote name. A failed connect or a failed
 * send is reported only as a short message.
 */
package com.cyratia.stracks;

import java.io.File;

import client.ServerClient;
import task.BackgroundTask;

class LogUploadTask extends BackgroundTask {

    final sTracksBasic basic;
    final ServerClient client;
    final String remoteName;
    final File[] files;

    LogUploadTask(sTracksBasic basic,ServerClient client,File[] files,String remoteName) {
        this.basic = basic;
        this.client = client;
        this.files = files;
        this.remoteName = remoteName;
    }
    @Override
    public void doWork() {
        if(client.connect()!=0) {
            basic.showMessage("connect failed");
            return;
        }
        int uploadMode = 3;
        // Mode 3 is used when the third file exists and mode 2 when it does not, so files needs at
        // least three entries.
        if(!files[2].exists()) uploadMode = 2;
        boolean ok = client.sendFiles(files,uploadMode,remoteName);
        if(!ok) {
            basic.showMessage("sending log files failed");
        }
    }
}
