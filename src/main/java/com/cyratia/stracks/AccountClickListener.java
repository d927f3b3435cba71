/*
 * Toggles the Strava account link from one button: with no stored access token it opens the Strava
 * web login for a result, otherwise it revokes access and clears every stored Strava credential
 * before refreshing the status display.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.view.View;

import com.cyratia.activity.StravaWebView;

class AccountClickListener implements View.OnClickListener {

    final sTracksConfig config;

    AccountClickListener(sTracksConfig config) {
        this.config = config;
    }

    @Override
    public void onClick(View view) {
        if (config.stravaAccessToken.equals("")) {
            Intent intent0 = new Intent(config, StravaWebView.class);
            // Request code 9007 marks this login when its result comes back to the config activity
            // that started it.
            config.startActivityForResult(intent0, 9007);
        }
        else {
            config.stravaClient.revoke();

            config.stravaAccessToken = "";
            config.stravaRefreshToken = "";
            config.stravaUserName = "";
            config.stravaExpiresAt = 0;
            config.updateStravaStatus();
        }
    }
}
