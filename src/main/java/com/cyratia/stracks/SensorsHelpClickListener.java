/*
 * Dialog button handler that opens the sensors help page through the config screen.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

class SensorsHelpClickListener implements DialogInterface.OnClickListener {

    final sTracksConfig config;

    SensorsHelpClickListener(sTracksConfig config) {
        this.config = config;
    }
    @Override
    public void onClick(final DialogInterface dialog,int arg1) {
        config.showHelpPage("sensors.html");
    }
}
