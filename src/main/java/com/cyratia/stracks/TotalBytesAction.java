package com.cyratia.stracks;

/**
 * The download's size in kB becomes its progress maximum.
 */
class TotalBytesAction implements Runnable {
    final DownloadProgressListener listener;
    final int kbytes;

    TotalBytesAction(DownloadProgressListener listener, int kbytes) {
        this.listener = listener;
        this.kbytes = kbytes;
    }

    public void run() {
        listener.callback.setMax(kbytes);
        listener.callback.setProgress(0);
    }
}
