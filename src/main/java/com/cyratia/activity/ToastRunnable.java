package com.cyratia.activity;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Toast;

import app.dialog.StyledToast;

/**
 * Shows a message; run it on the UI thread, since it creates views. Kind 0 (track list) shows a
 * StyledToast, kind 1 (web view) a short plain toast in the given activity; the WebViewActivity
 * argument is not stored.
 */
class ToastRunnable implements Runnable {
	final int kind;
	final Activity activity;
	final String message;

	ToastRunnable( TrackListActivity activity, String message ) {
		this.kind = 0;
		this.activity = activity;
		this.message = message;
	}

	ToastRunnable(WebViewActivity webViewActivity, Activity activity, String message)
	{
		this.kind = 1;
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		if (kind == 1) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			return;
		}
		// A non-zero background id is used, which sets white text; the next line overrides it with
		// black.
		StyledToast toast = new StyledToast( ((TrackListActivity) activity).appContext, message, R.drawable.toast_info );
		toast.setTextColor( Color.BLACK );
		toast.show();
	}
}
