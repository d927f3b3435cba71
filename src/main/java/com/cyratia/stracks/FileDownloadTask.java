/*
 * Background toggle for a single map file: an existing file is deleted, and a missing file is
 * downloaded from the layout's download source. After a delete or a successful download, it waits
 * 1.5 seconds. It then clears the map status text, reloads the overlay and requests a redraw.
 */
package com.cyratia.stracks;

import java.io.File;

import download.Downloader;
import task.BackgroundTask;

class FileDownloadTask extends BackgroundTask {

    final sTracksLayout layout;
    final File file;
    final Downloader downloader;

    FileDownloadTask(sTracksLayout layout,File file,Downloader downloader) {
        this.layout = layout;
        this.file = file;
        this.downloader = downloader;
    }
    @Override
    public void doWork() {
        boolean ok = true;
        if(file.exists()) {
            layout.showMessage("Delete "+file.getName());
            ok = file.delete();
        }
        else {
            layout.showMessage("Download "+file.getName());
            ok = downloader.download(file,layout.downloadSource);
            if(!ok) {
                // A failed download shows a dialog and returns early, so the map is neither
                // reloaded nor redrawn.
                layout.postDialog(file.getName(),"Download failed.",0);
                return;
            }
        }
        try {
            Thread.sleep(1500);
        }
        catch(InterruptedException ignored) {
        }
        layout.mapStatusText = "";
        layout.mapOverlay.reload();
        layout.mapView.postInvalidate();
    }
}
