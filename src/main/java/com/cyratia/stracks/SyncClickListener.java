/*
 * Starts a forced Strava token refresh: it disables the refresh button, shows a placeholder expiry
 * text, sets the client's expiry to zero and requests a new token. UiUpdateRunnable enables the
 * button again when it redraws the account section.
 */
package com.cyratia.stracks;

import android.view.View;

class SyncClickListener implements View.OnClickListener {

    final sTracksConfig config;

    SyncClickListener(sTracksConfig config) {
        this.config = config;
    }

    @Override
    public void onClick(View view) {
        config.stravaRefreshButton.setEnabled(false);
        config.stravaExpiryView.setText("bis");

        config.stravaClient.setExpiresAt(0);
        config.stravaClient.refreshToken();
    }
}
