package com.cyratia.activity;

import task.BackgroundTask;

/**
 * Deletes one Strava activity by name on a background task, and a null client result shows an
 * error message. Either way the progress indicator is hidden and tab 2 is reloaded.
 */
class StravaDeleteTask extends BackgroundTask {
    StravaDeleteTask(TrackListActivity this_activity, String strava_name) {
        activity = this_activity;
        trackName = strava_name;
    }
    final TrackListActivity activity;
    final String trackName;

    @Override
    public void doWork() {
        activity.stravaClient.deleteActivity(trackName);
        if (activity.stravaClient.getResult() == null) activity.showMessage("Strava Delete", "Something went wrong.");
        activity.showProgress(false);
        activity.reloadTracks(2, false);
    }
}
