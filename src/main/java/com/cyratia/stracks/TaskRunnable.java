/*
 * Run on the UI thread through handler posts, runOnUiThread or map callbacks, each instance
 * carries a kind and owner fixed by its constructor, and run casts owner back to match. Kinds 0
 * and 1 reach their button through the owner of a BackgroundTask. Kinds 10 and 9 work as a pair:
 * kind 10 shows the progress indicator, moves the map and registers a kind-9 runnable wrapping
 * itself as the map callback, and that kind-9 runnable hides the indicator again.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.view.View;

import util.Marker;

/**
 * Runs one of several UI actions; kind selects the action and owner holds its target.
 */
class TaskRunnable implements Runnable
{
	/**
	 * Values 0 to 13, with 13 handled by the default branch.
	 */
	public final int kind;
	final Object owner;

	public TaskRunnable(sTracksLayout.LayoutTouchDetector layoutTouchDetector)
	{
		this.kind = 10;
		this.owner = layoutTouchDetector;
	}
	public TaskRunnable(TaskRunnable taskRunnable)
	{
		this.kind = 9;
		this.owner = taskRunnable;
	}
	public TaskRunnable(LoginTask loginTask)
	{
		this.kind = 3;
		this.owner = loginTask;
	}
	public TaskRunnable(DelayedPostTask delayedPostTask)
	{
		this.kind = 11;
		this.owner = delayedPostTask;
	}
	public TaskRunnable(BackgroundTask backgroundTask)
	{
		this.kind = 0;
		this.owner = backgroundTask;
	}

	/**
	 * The marker argument only selects this constructor and so kind 1; it is not stored.
	 */
	public TaskRunnable(BackgroundTask backgroundTask, Marker marker)
	{
		this.kind = 1;
		this.owner = backgroundTask;
	}
	public TaskRunnable(TrackMenuListener buttonAction)
	{
		this.kind = 2;
		this.owner = buttonAction;
	}

	public TaskRunnable(sTracksActivity.CloseTask closeTask)
	{
		this.kind = 4;
		this.owner = closeTask;
	}
	public TaskRunnable(sTracksTrack.OverlayRefresher refresher)
	{
		this.kind = 13;
		this.owner = refresher;
	}

	public TaskRunnable(ConfigSeekBarListener listener)
	{
		kind = 5;
		owner = listener;
	}

	public TaskRunnable(ViewResetTask resetTask)
	{
		kind = 12;
		owner = resetTask;
	}

	public TaskRunnable(ViewRefreshTask refreshTask)
	{
		kind = 8;
		owner = refreshTask;
	}

	public TaskRunnable(CheckedChangeListener listener)
	{
		kind = 6;
		owner = listener;
	}

	public TaskRunnable(TileCountTask tileCountTask)
	{
		kind = 7;
		owner = tileCountTask;
	}

	@Override
	public void run()
	{
		long sum = 0;

		switch (this.kind)
		{
		// Clears the long-press flag and redraws the button at its row and column, undoing the
		// long-press look.
		case 0:
			((TileSelectListener)((BackgroundTask)owner).owner).owner.longPressed = false;
			((TileSelectListener)((BackgroundTask)owner).owner).owner.root.redrawButton(((TileSelectListener)((BackgroundTask)owner).owner).owner.row, null, ((TileSelectListener)((BackgroundTask)owner).owner).owner.col);
			return;
		case 1:
			((MenuCancelListener)((BackgroundTask)owner).owner).menu.longPressed = false;
			((MenuCancelListener)((BackgroundTask)owner).owner).menu.root.redrawButton(((MenuCancelListener)((BackgroundTask)owner).owner).menu.row, null, ((MenuCancelListener)((BackgroundTask)owner).owner).menu.col);
			return;
		// The click counter is reset on every run, so the next tap starts a new count.
		case 2:
			if (((TrackMenuListener)owner).clickCount == 1)
			{
				boolean locked = ((TrackMenuListener)owner).root.tilesLocked;
			}
			((TrackMenuListener)owner).clickCount = 0;
			return;
		case 3:
			// For user "anna" this shows "'anna'  logged in.", then saves state and dismisses the
			// login dialog.
			String str = "'" + ((LoginTask) owner).outer.userName + "'  logged in.";
			((LoginTask)owner).outer.showMessage(str);
			((LoginTask)owner).outer.saveState();
			((LoginTask)owner).dialog.dismiss();
			return;
		case 4:
			((sTracksActivity.CloseTask)owner).dialog.close();
			return;
		case 5:
			// Reselecting the current position reapplies the spinner's selection.
			int selectedItemPosition = ((ConfigSeekBarListener)owner).spinner.getSelectedItemPosition();
			((ConfigSeekBarListener)owner).spinner.setSelection(selectedItemPosition);
			return;
		case 6:
			// Sums the tile counts of the checked levels 0 to 18, skipping null checkboxes; for
			// example, checked levels with 120 and 480 tiles show "Selected Tiles:  600".
			// owner.owner of the CheckedChangeListener is the TileCountTask.
			for (int i = 0; i <= 18; i++)
			{
				if (((TileCountTask)((CheckedChangeListener)owner).owner.owner).checkBoxes[i] != null && ((TileCountTask)((CheckedChangeListener)owner).owner.owner).checkBoxes[i].isChecked())
					sum += ((TileCountTask)((CheckedChangeListener)owner).owner.owner).values[i];
			}
			((TileCountTask)((CheckedChangeListener)owner).owner.owner).summary.setText(String.format("Selected Tiles:  %d", Long.valueOf(sum)));
			return;
		// Closes the current dialog before showing the tile count dialog.
		case 7:
			((TileCountTask)owner).closer.close();
			((TileCountTask)owner).dialog.show();
			return;
		case 8:
			((ViewRefreshTask)owner).outer.updateView(false);
			return;
		// The owner is the kind-10 runnable that registered this one as the map callback, and this
		// hides the indicator it showed.
		case 9:
			((sTracksLayout.LayoutTouchDetector)((TaskRunnable)owner).owner).outer.progressIndicator.setVisibility(View.GONE);
			return;

		case 10:
			// Prefers the current location and falls back to the last one; with neither, nothing
			// is shown and the map stays put.
			Location location = ((sTracksLayout.LayoutTouchDetector)owner).outer.currentLocation;
			if (location == null)
			{
				location = ((sTracksLayout.LayoutTouchDetector)owner).outer.lastLocation;
			}
			if (location != null)
			{
				((sTracksLayout.LayoutTouchDetector)owner).outer.progressIndicator.setVisibility(View.VISIBLE);
				((sTracksLayout.LayoutTouchDetector)owner).outer.mapView.setCallback(new TaskRunnable(this));
				((sTracksLayout.LayoutTouchDetector)owner).outer.mapView.moveTo(location, -1, 0.0f);
			}
			return;

		case 11:
			// Zooms one level in around the point (x, y), converted to a map location.
			location = ((DelayedPostTask) owner).outer.layout.mapView.toLocation(((DelayedPostTask)owner).x, ((DelayedPostTask)owner).y);
			int zoom = ((DelayedPostTask)owner).outer.layout.mapView.getZoom() + 1;
			((DelayedPostTask)owner).outer.layout.mapView.zoomTo(location, zoom);

			return;
		case 12:
			// Resets the map rotation and overlay. If tab 3 is enabled, it steps forward from the
			// current page until toTabIndex gives 3, selects that page without animation, and
			// redraws. A negative elapsedOffset is clamped to 0 before saving, and the dialog
			// closes after one second.
			int delay = 1000;
			((ViewResetTask)owner).root.mapView.setRotation(0.0f);
			((ViewResetTask)owner).root.mapOverlay.reset();
			((ViewResetTask)owner).root.mapOverlay.refresh();
			((ViewResetTask)owner).root.mapOverlay.redraw();
			((ViewResetTask)owner).root.mapView.postInvalidate();
			if (((ViewResetTask)owner).root.enabledTabs[3])
			{
				int l = ((ViewResetTask)owner).root.viewPager.getCurrentItem();
				while (((ViewResetTask)owner).root.toTabIndex(l) != 3)
				{
					l++;
				}
				((ViewResetTask)owner).root.viewPager.setCurrentItem(l, false);
				((ViewResetTask)owner).root.updateDisplay();
				((ViewResetTask)owner).root.mapOverlay.redraw();
				((ViewResetTask)owner).root.mapView.postInvalidate();
			}
			if (((ViewResetTask)owner).root.elapsedOffset < 0)
			{
				((ViewResetTask)owner).root.elapsedOffset = 0L;
			}
			((ViewResetTask)owner).root.saveState();
			try
			{
				Thread.sleep(delay);
			}
			catch (InterruptedException ex)
			{ }
			((ViewResetTask)owner).closer.close();
			return;
		// Kind 13 refreshes the track's map overlay.
		default:
			((sTracksTrack.OverlayRefresher)owner).outer.mapOverlay.refresh();
		}
	}
}
