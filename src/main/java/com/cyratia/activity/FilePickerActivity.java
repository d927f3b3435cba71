package com.cyratia.activity;

import com.cyratia.share.activity.FileExplorerActivity;

/**
 * File explorer that supplies only its own title and empty-list text.
 */
public class FilePickerActivity extends FileExplorerActivity {

	@Override
	protected int getTitleResId() {
		return 2131099728;
	}

	@Override
	protected int getEmptyTextResId() {
		return 2131099730;
	}
}
