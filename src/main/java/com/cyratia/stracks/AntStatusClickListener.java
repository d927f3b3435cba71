/*
 * A click handler that shows an ANT+ status message and then asks the service, through the config
 * screen, for an ANT+ update.
 */
package com.cyratia.stracks;

import android.view.View;

class AntStatusClickListener implements View.OnClickListener {

    final sTracksConfig config;

    AntStatusClickListener(sTracksConfig config) {
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        config.showMessage("ANT+ Status Update");
        config.sendServiceCommand("ant_update","",null);
    }
}
