/*
 * Shows or closes the download progress dialog of the TileDownloadOkListener behind a background
 * task: type 0 shows it, and any other type closes it. The task's owner must be that listener, or
 * the cast fails.
 */
package com.cyratia.stracks;

class DialogTaskRunnable implements Runnable {
public final int type;
final BackgroundTask owner;


public DialogTaskRunnable(BackgroundTask owner, int type) {
    this.type = type;
    switch (type)
    {
        case 0:
            this.owner = owner;
            break;
        default:
            this.owner = owner;
            break;
    }
}

public void run() {
    switch (type) {
        case 0:
            ((TileDownloadOkListener)(owner.owner)).outer.downloadProgress.show();
            return;
        default:
            ((TileDownloadOkListener)(owner.owner)).outer.downloadProgress.close();
    }
}
}
