/*
 * Lists the .wpt files of one folder (the extra_file_path extra, else "waypoints" under the app's
 * files directory) in a list kept sorted by name, and lets the user open one, add, reload, send,
 * receive or delete waypoints. The files list backs the adapter, so updateList refills that same
 * list and then notifies the adapter. A ServerClient is set up once from the intent extras;
 * sendWayPoints runs off the UI thread, and every result that touches views goes back through the
 * handler bound to the main looper.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import client.TransferListener;
import client.ServerClient;
import track.Waypoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The waypoint files (.wpt) in one folder: show one with its address, delete it (also on the
 * server), delete all, send all to the server and receive the server's. Extras:
 * {@code extra_file_path} the folder, {@code extra_server_host}, {@code extra_server_port},
 * {@code extra_user_name}, {@code extra_password}, {@code extra_language}, {@code extra_dialog_style}.
 */
public class WayPointListActivity extends FragmentActivity
{
	/**
	 * This activity itself; AddressHandler passes it to the Geocoder.
	 */
	FragmentActivity context;
	/**
	 * Bound to the main looper, so background threads can post view updates and dialogs through
	 * it.
	 */
	Handler handler;
	ServerClient serverClient;
	File wayPointFolder;
	File tmpFolder;
	/**
	 * The adapter holds this very list, so it must only be cleared and refilled, never replaced,
	 * or the list view stops seeing changes.
	 */
	final List<File> files = new ArrayList<>();
	ArrayAdapter<File> adapter;
	/**
	 * True only when extra_language is exactly "Deutsch"; a missing extra gives English.
	 */
	boolean german;

	/** Fills a text view with the address of a place, looked up off the UI thread. */
	class AddressHandler extends Thread
	{
		final TextView addressView;
		final Location location;

		AddressHandler(TextView addressView, Location location)
		{
			this.addressView = addressView;
			this.location = location;
		}

		@Override
		public void run()
		{
			try
			{
				// getFromLocation blocks, which is why this runs on its own thread; it asks for at
				// most one result and only the first is shown, posted to the handler because the
				// view may only change on the UI thread.
				List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) handler.post(new UiUpdateRunnable(this, found.get(0)));
			}
			catch (Exception e)
			{
				// Failures, such as no network, are only logged, so the address line stays empty.
				writeLog(WayPointListActivity.this, "geocoder: " + e);
			}
		}
	}

	/** Reports a transfer's size and progress in kilobytes to the progress dialog. */
	class TransferProgressListener extends TransferListener
	{
		final ProgressDialog progress;

		TransferProgressListener(ProgressDialog progress)
		{
			this.progress = progress;
		}

		@Override
		public void onStart(int totalBytes)
		{
			// Integer division gives whole kilobytes, e.g. 5000 bytes gives 4, and anything under
			// 1024 bytes gives 0.
			handler.post(new WayPointListProgressRunnable(this, totalBytes / 1024, 0));
		}

		@Override
		public void onProgress(int bytesDone, int totalBytes)
		{
			handler.post(new WayPointListProgressRunnable(this, bytesDone / 1024, 1));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		handler = new Handler(Looper.getMainLooper());
		String path = getIntent().getStringExtra("extra_file_path");
		wayPointFolder = path != null ? new File(path) : new File(getFilesDir(), "waypoints");
		wayPointFolder.mkdirs();
		tmpFolder = new File(getFilesDir(), "tmp");
		tmpFolder.mkdirs();
		german = "Deutsch".equals(getIntent().getStringExtra("extra_language"));
		// The listener given here is replaced by a progress listener in sendWayPoints before each
		// upload.
		serverClient = new ServerClient(this, new TransferListener(), 1.0f);
		serverClient.setHost(getIntent().getStringExtra("extra_server_host"));
		// Falls back to the client's own default port when the extra is missing.
		serverClient.setPort(getIntent().getIntExtra("extra_server_port", 9667));
		serverClient.setUser(getIntent().getStringExtra("extra_user_name"));
		serverClient.setPassword(getIntent().getStringExtra("extra_password"));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(button(this, german ? "Neu" : "New", v -> {
			android.content.Intent intent = new android.content.Intent(this, WayPointMapActivity.class);
			intent.putExtras(getIntent());
			// The map activity gets all of this activity's extras; onActivityResult reloads the
			// list whatever the result.
			startActivityForResult(intent, 1);
		}));
		buttons.addView(button(this, "Reload", v -> new ReloadClickListener(this).onClick(null, 0)));
		buttons.addView(button(this, german ? "Senden" : "Send", v -> {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setProgressStyle(1);
			progress.setMessage("Upload");
			new WayPointSendDialog(this, this, "Waypoints", german ? "Alle Waypoints senden ?" : "Send all waypoints ?",
					files.toArray(new File[0]), progress).show();
		}));
		buttons.addView(button(this, german ? "Empfangen" : "Receive", v ->
				new WayPointReceiveDialog(this, this, "Waypoints", german ? "Waypoints empfangen ?" : "Receive waypoints ?").show()));
		buttons.addView(button(this, german ? "Alle l\u00f6schen" : "Delete all", v -> {
			CustomDialogFragment dialog = new CustomDialogFragment(this, "Waypoints");
			dialog.setMessage(german ? "Alle Waypoints l\u00f6schen ?" : "Delete all waypoints ?");
			dialog.setRightButton("OK", new DeleteAllFilesClickListener(this, wayPointFolder));
			dialog.setLeftButton("Cancel", null);
			dialog.show();
		}));
		layout.addView(buttons);
		adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, files)
		{
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent)
			{
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).getName().replace(".wpt", ""));
				return view;
			}
		};
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> showWayPoint(files.get(position)));
		// Height 0 with weight 1 lets the list take all the height left below the button row.
		layout.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(layout);
		updateList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs on every result, cancelled ones included, so a waypoint saved on the map shows up
		// at once.
		updateList();
	}

	/** A button of a row of buttons (here and on the waypoint map). */
	static Button button(android.content.Context context, String text, View.OnClickListener listener)
	{
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		// The row's buttons share its width, so each can be seen and touched.
		button.setMinWidth(0);
		button.setMinimumWidth(0);
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/** Re-reads the folder's .wpt files, sorted by name. */
	void updateList()
	{
		files.clear();
		// listFiles gives null when the folder can't be read; the list then stays empty.
		File[] list = wayPointFolder.listFiles((dir, name) -> name.endsWith(".wpt"));
		if (list != null)
		{
			// File ordering compares paths, which within one folder is ordering by file name.
			Arrays.sort(list);
			files.addAll(Arrays.asList(list));
		}
		adapter.notifyDataSetChanged();
	}

	/** One waypoint: position, height and address; deleting offers to delete it on the server too. */
	void showWayPoint(File file)
	{
		Waypoint wpt = new Waypoint();
		wpt.load(file);
		// An empty waypoint name, which could mean the file didn't load, makes the file name the
		// title and skips position and address.
		CustomDialogFragment dialog = new CustomDialogFragment(this, wpt.getName().isEmpty() ? file.getName() : wpt.getName());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView position = new TextView(this);
		TextView addressView = new TextView(this);
		layout.addView(position);
		layout.addView(addressView);
		CheckBox box = new CheckBox(this);
		box.setText(german ? "  Auch auf dem Server l\u00f6schen" : "  Delete on server too");
		layout.addView(box);
		if (!wpt.getName().isEmpty())
		{
			Location location = wpt.getLocation();
			// Five decimals for latitude and longitude and whole metres for height, e.g. "48.13700
			// 11.57500" then "519 m"; the default locale picks the decimal separator.
			position.setText(String.format("%.5f %.5f\n%.0f m", location.getLatitude(), location.getLongitude(), location.getAltitude()));
			new AddressHandler(addressView, location).start();
		}
		dialog.setContentView(layout);
		// Cuts the four characters of ".wpt"; every listed file ends with it, so the name is never
		// too short.
		String name = file.getName().substring(0, file.getName().length() - 4);
		dialog.setRightButton(german ? "L\u00f6schen" : "Delete", new WayPointTransferRequest(this, file, dialog, box, name));
		dialog.setLeftButton("OK", new DismissAndCloseListener(this, dialog));
		dialog.show();
	}

	/** Sends the files to the server; called off the UI thread. */
	void sendWayPoints(File[] files, ProgressDialog progress)
	{
		serverClient.setListener(new TransferProgressListener(progress));
		// connect first closes any earlier connection and logs in again; a nonzero result leaves
		// the reason in the error.
		if (serverClient.connect() != 0)
		{
			showMessage(this, "Server", serverClient.getError());
			return;
		}
		// uploadFiles keeps going after a failed file, and each failure overwrites the error, so
		// only the last failure's message is shown.
		if (!serverClient.uploadFiles(files)) showMessage(this, "Server", serverClient.getError());
	}

	static void showMessage(WayPointListActivity a, String title, String message)
	{
		// Posted, because this is called off the UI thread and a dialog must be shown on it.
		a.handler.post(new WayPointMessageDialogRunnable(a, title, message));
	}

	/**
	 * The activity argument is not used; every message goes to the verbose log under one tag.
	 */
	static void writeLog(WayPointListActivity a, String message)
	{
		Log.v("sTracksLog", message);
	}
}
