/*
 * Runnable that updates the track screen for a track state, with the mode choosing the work. Mode
 * 1 writes a status line of total time, distance and altitude, and sets the progress bar. Mode 0
 * relabels the buttons to LAP and STOP. Any other mode finishes the progress bar and resets,
 * recenters and redraws the map. It then notifies the user, waits one second, closes the dialog
 * and hides the progress panel.
 */
package com.cyratia.stracks;

import android.view.View;

class TrackUpdateTask implements Runnable {

    final sTracksTrack.TrackState owner;
    public final int mode;

    public TrackUpdateTask(sTracksTrack.TrackState state,int mode) {
        this.mode = mode;
        // Every branch stores the same state, so mode only matters in run.
        switch(mode) {
            case 1:
                this.owner = state;

                break;
            case 2:
                this.owner = state;

                break;
            default:
                this.owner = state;

        }
    }
    @Override
    public void run() {
        String status;
        switch(mode) {
            case 1:
                status = owner.outer.formatTime(owner.outer.totalTime)+" h          ";
                // Distances below 1000 are shown in meters, others in kilometers: 850 gives "850
                // m" and 12345 gives " 12 km".
                if(owner.outer.trackDistance<1000) {
                    status += owner.outer.format("%3.0f m",owner.outer.trackDistance);
                }
                else {
                    status += owner.outer.format("%3.0f km",owner.outer.trackDistance/ 1000);
                }
                status += owner.outer.format("          %4.0f m",owner.outer.currentAltitude());
                owner.progressBar.setProgress(owner.progress);
                owner.statusText.setText(status);
                break;
            case 0:
                owner.outer.setLeftLabel("LAP");
                owner.outer.setRightLabel("STOP");
                break;
            default:
                owner.progressBar.setProgress(owner.progress);
                owner.outer.mapView.setRotation(0.0f);
                owner.outer.mapOverlay.reset();
                owner.outer.mapOverlay.recenter();
                owner.outer.mapOverlay.redraw();
                owner.outer.mapView.postInvalidate();
                owner.outer.notifyUser();
                // short pause before the dialog is closed
                {
                    long delay = 1000;
                    try {
                        // The sleep blocks whichever thread runs this task for one second before
                        // the dialog is dismissed.
                        Thread.sleep(delay);
                    } catch (InterruptedException ignored) {
                    }
                }
                owner.dialog.dismiss();
                owner.outer.progressPanel.setVisibility(View.GONE);
        }
    }
}
