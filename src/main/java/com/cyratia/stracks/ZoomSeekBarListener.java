/*
 * Zoom seek bar handler in which progress counts tenths of a zoom level. Dragging only updates the
 * label. On release, the rounded zoom is applied to the map, a redraw is requested and the
 * progress dialog is dismissed.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

import chart.MapView;
import app.dialog.CustomDialogFragment;

class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final sTracksDialog dialog;
    final CustomDialogFragment progress;
    final TextView label;

    ZoomSeekBarListener(sTracksDialog dialog,CustomDialogFragment progress,TextView label) {
        this.dialog = dialog;
        this.progress = progress;
        this.label = label;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar,int position,boolean fromUser) {
        label.setText(dialog.format("Zoom Level  %.0f",position/10f));
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Adding 0.5 before the int cast rounds halves up. Progress 125 gives 12.5 + 0.5 = 13, and
        // progress 124 gives 12.9, which is cut to 12.
        int zoom = (int)(0.5f+seekBar.getProgress()/10f);
        MapView mapRenderer = dialog.mapView;
        mapRenderer.setZoom(zoom);
        mapRenderer.postInvalidate();
        progress.dismiss();
    }
}
