/*
 * Dialog click listener that takes no action; its constructor keeps no reference to the activity.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

class DismissAction implements DialogInterface.OnClickListener {

  DismissAction(TrackListActivity mainActivity) {
    }

  @Override
  public void onClick(DialogInterface dialog, int index) {
    }
  }
