/*
 * A click starts the system screen listing battery optimisation exemptions, using the layout as
 * the Context that launches it.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's battery optimisation settings.
 */
class PowerSaveSettingsListener implements DialogInterface.OnClickListener {
    final sTracksLayout layout;

    PowerSaveSettingsListener(sTracksLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        layout.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }
}
