/*
 * Sets text on the UI thread for one of three targets chosen by kind: 0 the map status text, 1 the
 * map detail text, 2 the Strava upload progress dialog. owner is cast back according to kind.
 */
package com.cyratia.activity;

class TextUpdater implements Runnable {
    public final int kind;
    final Object owner;
    final String text;
    final int color;

    public TextUpdater(WayPointMapActivity.MapHolder this_owner, int this_color, String this_text, int this_kind) {
        kind = this_kind;
        owner = this_owner;
        color = this_color;
        text = this_text;
    }

    /**
     * The Strava constructor fixes kind at 2 and keeps the progress value in the color field.
     */
    public TextUpdater(TrackListActivity.StravaUploadTask this_owner, String this_message, int this_progress) {
        kind = 2;
        owner = this_owner;
        text = this_message;
        color = this_progress;
    }

    @Override
    public void run() {
        // Any kind other than 0 or 1 casts owner to StravaUploadTask, so the map constructor must
        // receive only 0 or 1.
        if (kind == 0) {
            ((WayPointMapActivity.MapHolder) owner).activity.statusText.setTextColor(color);
            ((WayPointMapActivity.MapHolder) owner).activity.statusText.setText(text);
        }
        else if (kind == 1) {
            ((WayPointMapActivity.MapHolder) owner).activity.detailText.setTextColor(color);
            ((WayPointMapActivity.MapHolder) owner).activity.detailText.setText(text);
        }
        else {
            ((TrackListActivity.StravaUploadTask) owner).activity.progressDialog.setMessage(
					"Strava Upload Status\n" + text);
            ((TrackListActivity.StravaUploadTask) owner).activity.progressDialog.setProgress(color);
        }
    }
}
