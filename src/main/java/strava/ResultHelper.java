package strava;

import android.app.Activity;

/**
 * Held by the track list and the main screen beside the Strava client.
 */
public abstract class ResultHelper {
    final Activity activity;

    public ResultHelper(Activity activity) {
        this.activity = activity;
    }
}
