package com.cyratia.activity;

import android.graphics.Color;

import app.dialog.StyledToast;

/**
 * Shows a StyledToast for the given message; run it on the UI thread, since it creates views.
 */
class ToastRunnable implements Runnable {
	final TrackListActivity activity;
	final String message;

	ToastRunnable( TrackListActivity activity, String message ) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		// A non-zero background id is used, which sets white text; the next line overrides it with
		// black.
		StyledToast toast = new StyledToast( activity.appContext, message, 2131099827 );
		toast.setTextColor( Color.BLACK );
		toast.show();
	}
}
