/*
 * Click handler that moves the temperature sensor's connection on by config.antTempState and sends
 * the matching command to the service.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.TextView;
import java.util.Timer;

/**
 * Moves the ANT+ temp sensor on by its state: 0 starts a search, 1 stops or offers devices found, 2
 * disconnects.
 */
class AntTempPowerClickListener implements View.OnClickListener {

    final sTracksConfig config;
    final Timer timer;
    final TextView label;

    AntTempPowerClickListener(sTracksConfig config, Timer timer, TextView label) {
        this.config = config;
        this.timer = timer;
        this.label = label;
    }

    @Override
    public void onClick(final View v) {
        // The dialog's timer is stopped on every click, even when ANT+ turns out to be
        // unavailable.
        timer.cancel();
        if (config.antAvailable == 0) {
            config.showAntNotAvailable();
            return;
        }
        v.setEnabled(false);
        v.setClickable(false);
        // A state other than 0, 1 or 2 does nothing beyond leaving the view disabled.
        switch (config.antTempState) {
            case 0:
                config.sendServiceCommand("ant_start", "temp", null);
                break;
            case 1:
                if (config.antTempDevices.size() == 0)
                    config.sendServiceCommand("ant_stop", "temp", null);
                else
                    config.showDeviceSelection("temp", label, config.antTempDevices);
                break;
            case 2:
                String id = config.antTempDeviceName;
                // The stored name is cleared and persisted before the command, and the old value
                // is still sent as the id of the device to disconnect.
                config.antTempDeviceName = "";
                config.saveSettings(true);
                config.sendServiceCommand("ant_disconnect", "temp", id);
        }
    }
}
