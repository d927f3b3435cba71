package com.cyratia.share.activity;

import app.dialog.ProgressDialog;
import task.BackgroundTask;

import java.io.File;

/**
 * Deletes a folder with everything in it, then closes the progress dialog and refreshes the list.
 */
class FolderDeleteTask extends BackgroundTask
{
	final FileExplorerActivity activity;
	final File dir;
	final ProgressDialog progress;

	FolderDeleteTask(FileExplorerActivity activity, File dir, ProgressDialog progress)
	{
		this.activity = activity;
		this.dir = dir;
		this.progress = progress;
	}

	static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}

	@Override
	public void doWork()
	{
		delete(dir);
	}

	@Override
	public void onFinished()
	{
		progress.close();
		activity.refresh();
	}
}
