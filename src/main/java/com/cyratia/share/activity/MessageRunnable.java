/*
 * A Runnable that shows its message as a short toast in the given context when it is posted to a
 * handler.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message on the UI thread.
 */
class MessageRunnable implements Runnable
{
	final FileExplorerActivity activity;
	final Context context;
	final String message;

	MessageRunnable(FileExplorerActivity activity, Context context, String message)
	{
		this.activity = activity;
		this.context = context;
		this.message = message;
	}

	public void run()
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
