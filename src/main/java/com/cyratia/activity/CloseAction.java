/*
 * Dialog click listener that does nothing; the activity passed in is not kept.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

class CloseAction implements DialogInterface.OnClickListener {

  CloseAction(TrackListActivity mainActivity) {
  }

  @Override
  public void onClick(DialogInterface dialog, int index) {
  }
}
