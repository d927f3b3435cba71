/*
 * Converts transfer callbacks from bytes to kilobytes and posts them to the UI handler of
 * sTracksBasic: onStart posts the total through TotalBytesAction, and onProgress posts
 * LongClickAction.
 */
package com.cyratia.stracks;

import app.dialog.ProgressDialog;
import client.TransferListener;

class DownloadProgressListener extends TransferListener
{
    final sTracksBasic basic;
    final ProgressDialog callback;
    
    /**
     * The last kilobyte count that was posted, so a post happens only when the whole-kilobyte
     * count changes; because it starts at 0, progress under 1024 bytes posts nothing.
     */
    int lastKilobytes = 0;

    
    DownloadProgressListener(sTracksBasic basic, ProgressDialog callback)
    {
      this.basic = basic;
      this.callback = callback;
    }
    
    @Override
    public void onProgress(int loaded, int total)
    {
      int kbytes = loaded / 1024;
      total /= 1024;

      if (kbytes == lastKilobytes)
        return;

      basic.handler.post(new LongClickAction(this, kbytes, total));
      lastKilobytes = kbytes;
    }

    @Override
    public void onStart(int total)
    {
      int kbytes = total / 1024;
      basic.logMessage("total bytes: " + total);

      basic.handler.post(new TotalBytesAction(this, kbytes));
    }

}
