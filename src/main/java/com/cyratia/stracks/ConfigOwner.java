package com.cyratia.stracks;

import task.BackgroundTask;

/**
 * Reads the Strava athlete's name in the background and shows it on the accounts page.
 */
class ConfigOwner extends BackgroundTask {
    final sTracksConfig outer;

    ConfigOwner(sTracksConfig outer) {
        this.outer = outer;
    }

    @Override
    public void doWork() {
        String[] names = {"", "", ""};
        if (!outer.stravaAccessToken.equals("")) outer.stravaClient.getAthleteName(names);
        outer.handler.post(new UiUpdateRunnable(this, names));
    }
}
