/*
 * ServerClient that forwards each onLog message to logMessage of sTracksBasic; it is built from a
 * context and a timeout in seconds.
 */
package com.cyratia.stracks;

import android.content.Context;

import client.ServerClient;
import client.TransferListener;

class LogWriter extends ServerClient
{
  final sTracksBasic basic;


  LogWriter (sTracksBasic basic, Context context, TransferListener options, float timeoutSecs) 
  {
      super (context, null, timeoutSecs);
      this.basic = basic;
  }
                

  @Override
  public void onLog(String message)
  {
    basic.logMessage(message);
  }

}
