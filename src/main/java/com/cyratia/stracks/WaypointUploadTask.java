/*
 * Background upload of one waypoint file. If the connect or the upload fails, it shows the
 * client's error message and stops. On success it shows the file name followed by "uploaded.".
 */
package com.cyratia.stracks;

import java.io.File;

import client.ServerClient;
import task.BackgroundTask;

class WaypointUploadTask extends BackgroundTask {

    final sTracksBasic basic;
    final File file;
    final ServerClient client;

    WaypointUploadTask(sTracksBasic basic,ServerClient client,File file) {
        this.basic = basic;
        this.client = client;
        this.file = file;
    }
    @Override
    public void doWork() {
        if(client.connect()!=0) {
            basic.showMessage("Upload Waypoint: "+client.getErrorMessage());
            return;
        }
        if(!client.uploadFiles(new File[]{file})) {
            basic.showMessage("Upload Waypoint: "+client.getErrorMessage());
            return;
        }
        basic.showMessage(file.getName()+" uploaded.");
    }
}
