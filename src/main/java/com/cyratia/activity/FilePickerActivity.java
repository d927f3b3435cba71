/*
 * Customizes the file explorer screen by supplying the drawables for its title and its empty
 * state.
 */
package com.cyratia.activity;

import com.cyratia.share.activity.FileExplorerActivity;

public class FilePickerActivity extends FileExplorerActivity {

	@Override
	protected int getTitleResId() {
		return R.drawable.folder_title_icon;
	}

	@Override
	protected int getEmptyTextResId() {
		return R.drawable.folder_empty_icon;
	}
}
