/*
 * Handles a choice in the field-type list for one button: it stores the chosen type at the
 * button's row and column, saves, refreshes the fields and closes the chooser. It then starts a
 * kind-0 BackgroundTask, which after one second clears the button's long-press state.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.CustomDialogFragment;

class TileSelectListener implements AdapterView.OnItemClickListener
{
	final TrackMenuListener owner;
	final int[] choices;

	final CustomDialogFragment closer;

	TileSelectListener(TrackMenuListener buttonAction, int[] dia, CustomDialogFragment c)
	{
		this.owner = buttonAction;
		this.choices = dia;
		this.closer = c;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int tileType = choices[position];
		// Negative entries in choices mark rows that cannot be chosen and are ignored.
		if (tileType < 0)
			return;
		TrackMenuListener buttonAction = owner;
		buttonAction.root.buttonIds[buttonAction.row][buttonAction.col] = tileType;
		buttonAction.root.saveState();
		buttonAction.root.updateFields();
		closer.close();
		sTracksRoot root = buttonAction.root;
		// Type 43 also calls setupExtraField, after the fields have been updated.
		if (tileType == 43)
		{
			root.setupExtraField();
		}
		new BackgroundTask(this).start();
	}
}
