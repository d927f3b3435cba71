/*
 * Shows a text file as UTF-8 in a monospace, selectable view. The reload runnable loads the file
 * and, while the interval is positive, posts itself again every interval seconds on the
 * main-thread handler. onDestroy removes it to end that loop.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows a text file. Extras: {@code file_name} the path, {@code update_interval} seconds between
 * reloads (0 shows it once).
 */
public class FileViewerActivity extends Activity
{
	TextView textView;
	File file;
	int interval;
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable reload = new Runnable()
	{
		public void run()
		{
			load();
			// Rescheduling only when the interval is positive is what makes 0 a single load; 5
			// reloads every 5000 ms.
			if (interval > 0) handler.postDelayed(this, interval * 1000L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("file_name");
		// A missing extra becomes an empty path; the read then fails and the view shows the error
		// text.
		file = new File(name == null ? "" : name);
		interval = getIntent().getIntExtra("update_interval", 0);
		setTitle(file.getName());
		textView = new TextView(this);
		textView.setTypeface(Typeface.MONOSPACE);
		textView.setTextIsSelectable(true);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(textView);
		setContentView(scroll);
		// The first load runs at once, not after the first interval.
		reload.run();
	}

	void load()
	{
		try
		{
			// The whole file is read into memory in one call.
			textView.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			textView.setText("Cannot read " + file.getPath() + "\n" + e);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removing the pending post ends the reload loop; otherwise it would keep running after
		// the activity is gone.
		handler.removeCallbacks(reload);
		super.onDestroy();
	}
}
