/*
 * Click listener that only reloads its activity's way point list, whichever button was pressed.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {
  final WayPointListActivity activity;

  ReloadClickListener(WayPointListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activity.updateList();
  }
}
