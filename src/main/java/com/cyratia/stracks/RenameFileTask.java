/*
 * Completion hook of a background transfer: it renames the crash log to the target file only when
 * the client reports status 0 and considers the crash log valid.
 */
package com.cyratia.stracks;

import client.ServerClient;
import task.BackgroundTask;

class RenameFileTask extends BackgroundTask
{
  final sTracksBasic basic;
  final ServerClient handler;


  RenameFileTask(sTracksBasic basic, ServerClient handler)
  {
    this.basic = basic;
    this.handler = handler;
  }


  @Override
  public void onFinished() 
  {
    if (handler.getStatus() == 0 && handler.isValid(basic.crashLogFile))
      basic.crashLogFile.renameTo(basic.targetFile);
  }

}
