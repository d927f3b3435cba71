/*
 * Dialog OK handler that reads the replay options from its fields and starts GpsService with the
 * "play" command for the chosen file. Speed, accuracy and start are parsed through helpers of the
 * dialog, each given a default, and are sent as intent extras together with the skip flag and the
 * file name.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyratia.service.GpsService;

class PlayFileClickListener implements DialogInterface.OnClickListener
{
  final sTracksDialog dialog;

  final EditText speedField;
  final EditText accuracyField;
  final EditText startField;
  final CheckBox skipBox;
  final String fileName;


  PlayFileClickListener(sTracksDialog dialog, EditText speedField, EditText accuracyField, EditText startField, CheckBox skipCheck, String fileName)
  {
    this.dialog = dialog;
    this.speedField = speedField;
    this.accuracyField = accuracyField;
    this.startField = startField;
    this.skipBox = skipCheck;
    this.fileName = fileName;
  }


  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The second argument is the default passed to each helper: 1.0 for speed, 5.0 for accuracy
    // and 0 for start.
    float speed    = this.dialog.parseFloat(speedField.getText(), 1.0f);
    float accuracy = this.dialog.parseFloat(accuracyField.getText(), 5.0f);
    int start      = this.dialog.parseInt  (startField.getText(), 0);

    boolean skip = skipBox.isChecked();

    this.dialog.logMessage("play: file = " + fileName + "  speed = " + speed);

    // let the gps service replay the file
    Intent intent = new Intent(this.dialog.context, GpsService.class);
    intent.putExtra("cmd", "play");
    intent.putExtra("skip", skip);
    intent.putExtra("file", fileName);
    intent.putExtra("speed", speed);
    intent.putExtra("start", start);
    intent.putExtra("accuracy", accuracy);
    // startService returns at once; the service handles the intent later, so replay begins after
    // this handler has finished.
    this.dialog.startService(intent);
  }

}
