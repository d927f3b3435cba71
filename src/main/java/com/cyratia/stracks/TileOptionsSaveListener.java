package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Copies four checkbox states into the tile options when the dialog button is pressed, then saves.
 */
class TileOptionsSaveListener implements DialogInterface.OnClickListener
{
	final sTracksConfig c;

	final CheckBox firstBox;
	final CheckBox secondBox;
	final CheckBox thirdBox;
	final CheckBox fourthBox;

	/**
	 * The boxes map in order to the first through fourth tile option.
	 */
	TileOptionsSaveListener(sTracksConfig tConfig, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4)
	{
		this.c = tConfig;
		this.firstBox = checkBox;
		this.secondBox = checkBox2;
		this.thirdBox = checkBox3;
		this.fourthBox = checkBox4;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		this.c.hrtAutoConnect = this.firstBox.isChecked();
		this.c.pwrAutoConnect = this.secondBox.isChecked();
		this.c.cadAutoConnect = this.thirdBox.isChecked();
		this.c.tmpAutoConnect = this.fourthBox.isChecked();
		// Saving comes after all four fields are set so one save holds the full selection.
		this.c.saveSettings(true);
	}
}
