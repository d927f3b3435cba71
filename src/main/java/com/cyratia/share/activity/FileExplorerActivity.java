/*
 * A file browser over one folder tree: refresh() lists currentDir, folders first, into the
 * ListView and keeps the same sorted array in files, so a tap's position indexes the right file.
 * Tapping a folder descends, and Up climbs until rootDir is reached. Tapping a file opens a dialog
 * of actions handled by FileActionListener; the Return action is offered only when a caller waits
 * for a result. New opens a dialog with name and content fields handled by CreateFileListener.
 * Subclasses can supply icons for the path bar and the empty message.
 */
package com.cyratia.share.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;

import java.io.File;
import java.util.Arrays;

/**
 * Browses a folder: a tap on a folder opens it, a tap on a file offers open, share, delete,
 * rename and (for a caller waiting for a result) return. Extras: {@code dir_path} start folder
 * (default the app's files), {@code read_only}, {@code theme}.
 */
public class FileExplorerActivity extends FragmentActivity
{
	/**
	 * open() shows all five only when a caller waits for a result; otherwise the first four,
	 * leaving out Return.
	 */
	static final String[] ACTIONS = {"Open", "Share", "Delete", "Rename", "Return"};

	String authority;
	boolean readOnly;
	File currentDir;
	File rootDir;
	Handler handler;
	int padding;
	int theme;
	ListView listView;
	TextView pathView;
	TextView emptyView;
	File[] files = new File[0];

	/** Icon shown before the path. */
	protected int getTitleResId()
	{
		return 0;
	}

	/** Icon shown when the folder is empty. */
	protected int getEmptyTextResId()
	{
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new Handler(Looper.getMainLooper());
		authority = getPackageName() + ".fileprovider";
		// One density-independent pixel in pixels, for example 3 at density 3.0 (the cast
		// truncates).
		padding = (int) getResources().getDisplayMetrics().density;
		String path = getIntent().getStringExtra("dir_path");
		currentDir = path != null ? new File(path) : getFilesDir();
		// Up goes as far as the app's folder, or the given folder when that lies elsewhere.
		rootDir = currentDir.getPath().startsWith(getFilesDir().getPath()) ? getFilesDir() : currentDir;
		readOnly = getIntent().getBooleanExtra("read_only", false);
		theme = getIntent().getIntExtra("theme", 0);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Themes 2 and 4 get a white background; every other value, including the default 0, gets
		// black.
		layout.setBackgroundColor(theme == 2 || theme == 4 ? Color.WHITE : Color.BLACK);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		pathView = new TextView(this);
		pathView.setTextSize(16);
		pathView.setTextColor(Color.GRAY);
		if (getTitleResId() != 0) pathView.setCompoundDrawablesWithIntrinsicBounds(getTitleResId(), 0, 0, 0);
		bar.addView(pathView, new LinearLayout.LayoutParams(0, -2, 1));
		Button up = new Button(this);
		up.setText("Up");
		up.setOnClickListener(v -> {
			// Up stops at rootDir or at the filesystem root; either way the list is refreshed.
			if (!currentDir.equals(rootDir) && currentDir.getParentFile() != null) currentDir = currentDir.getParentFile();
			refresh();
		});
		bar.addView(up);
		Button create = new Button(this);
		create.setText("New");
		create.setOnClickListener(v -> showCreateDialog());
		bar.addView(create);
		layout.addView(bar);
		emptyView = new TextView(this);
		emptyView.setText("Empty");
		emptyView.setTextColor(Color.GRAY);
		if (getEmptyTextResId() != 0) emptyView.setCompoundDrawablesWithIntrinsicBounds(getEmptyTextResId(), 0, 0, 0);
		layout.addView(emptyView);
		listView = new ListView(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Valid because refresh() fills files and the adapter from the same sorted array.
				open(files[position], position);
			}
		});
		layout.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(layout);
		refresh();
	}

	void open(File file, int position)
	{
		if (file.isDirectory())
		{
			currentDir = file;
			refresh();
			return;
		}
		CustomDialogFragment builder = new CustomDialogFragment(this, file.getName());
		// Arrays.copyOf with length 4 drops Return, the last entry.
		builder.setItems(getCallingActivity() != null ? ACTIONS : Arrays.copyOf(ACTIONS, 4),
				new FileActionListener(this, file, ACTIONS[0], position, builder));
		builder.show();
	}

	void showCreateDialog()
	{
		CustomDialogFragment builder = new CustomDialogFragment(this, "New File");
		EditText nameField = builder.createEditText();
		EditText contentField = builder.createEditText();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(nameField);
		layout.addView(contentField);
		builder.setContentView(layout);
		builder.setRightButton("OK", new CreateFileListener(this, nameField, contentField));
		builder.setLeftButton("Cancel", new CancelCreateListener(this));
		builder.show();
	}

	/** Lists the current folder, folders first, each group by name. */
	void refresh()
	{
		// listFiles gives null for a folder that cannot be read or no longer exists; that case
		// lists as empty.
		File[] list = currentDir.listFiles();
		if (list == null) list = new File[0];
		// Folders sort before files, then by String.compareTo, which is case-sensitive: Z.txt
		// comes before a.txt, and any folder before both.
		Arrays.sort(list, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
		files = list;
		String[] names = new String[list.length];
		// A trailing slash marks folders in the list.
		for (int i = 0; i < list.length; i++) names[i] = list[i].isDirectory() ? list[i].getName() + "/" : list[i].getName();
		pathView.setText(currentDir.getPath());
		// The empty message is shown only when the folder has no entries.
		emptyView.setVisibility(list.length == 0 ? View.VISIBLE : View.GONE);
		listView.setAdapter(new FileListAdapter(this, names));
	}

	void openAsText(File file)
	{
		android.content.Intent intent = new android.content.Intent(this, FileViewerActivity.class);
		intent.putExtra("file_name", file.getPath());
		// An interval of 0 makes the viewer load the file once and not reload it.
		intent.putExtra("update_interval", 0);
		startActivity(intent);
	}
}
