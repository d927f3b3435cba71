package com.cyratia.activity;

import task.BackgroundTask;

/**
 * Counts Strava list pages in the background, from page 2 up to 15 at 100 entries each. It stops
 * at the first short page; for example, 37 entries on page 4 stop the loop there. The tab shows
 * each page number, then is reset.
 */
class StravaCountTask extends BackgroundTask {
    final TrackListActivity activity;
    StravaCountTask(TrackListActivity this_activity, int initial_page) {
        activity = this_activity;
    }

    @Override
    public void doWork() {
        for (int page = 2; page <= 15; page++) {
            int count = activity.importStravaList(page, 100);
            activity.stravaTab.setText("Strava " + page);
            if (count < 100) break;
        }
        activity.stravaTab.setTextColor(activity.stravaTabColor);
        activity.stravaTab.setText("Strava");
    }
}
