/*
 * Starts the camera when the waypoint dialog's touch target is released, asking it to write the
 * photo into the dialog's image folder, and then closes the dialog fragment.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import app.dialog.CustomDialogFragment;

class CameraTouchListener implements View.OnTouchListener
{

	final sTracksDialog dialog;
	final EditText txt;

	final CustomDialogFragment closer;

	CameraTouchListener(sTracksDialog tDialog, EditText editText, CustomDialogFragment customDialogFragment)
	{
		this.dialog = tDialog;
		this.txt = editText;
		this.closer = customDialogFragment;
	}

	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		String line;
		// Action 1 is ACTION_UP, so the camera starts once per finger release and not on press or
		// move.
		if (motionEvent.getAction() == 1)
		{
			this.dialog.log("Start Camera");
			line = this.txt.getText().toString();
			// Starts the camera, writing the waypoint photo into the image folder.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// "output" is the capture intent's output-file extra, so every photo overwrites the
			// same file in imageDir.
			intent.putExtra("output", Uri.fromFile(new File(this.dialog.imageDir, "waypoint.jpg")));
			// The result comes back to the dialog under request code 9000.
			this.dialog.startActivityForResult(intent, 9000);
			this.closer.close();
		}
		// Returning true consumes every touch event, including ones that start nothing.
		return true;
	}
}
