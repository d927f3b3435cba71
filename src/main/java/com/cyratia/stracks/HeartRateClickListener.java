/*
 * Click handler for the heart-rate sensor button, driven by config.antHrState. It always cancels
 * the timer first, and when ANT+ is unavailable it only shows a notice. Otherwise it disables the
 * button and acts by state. State 0 starts a search. State 1 stops the search, or offers the
 * devices found. State 2 forgets the saved device and disconnects it.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.TextView;

import java.util.Timer;

class HeartRateClickListener implements View.OnClickListener {

    final sTracksConfig config;
    final Timer timer;
    final TextView label;

    HeartRateClickListener(sTracksConfig config,Timer timer,TextView label) {
        this.config = config;
        this.timer = timer;
        this.label = label;
    }
    @Override
    public void onClick(final View v) {
        timer.cancel();
        if(config.antAvailable==0) {
            config.showAntNotAvailable();
            return;
        }
        v.setEnabled(false);
        v.setClickable(false);
        String id;
        switch(config.antHrState) {
            case 0:
                config.sendServiceCommand("ant_start","hrate",null);
                break;
            case 1:
                // In state 1, an empty device list stops the search. Otherwise a device selection
                // is shown that uses the label.
                if(config.antHrDevices.size()==0)
                    config.sendServiceCommand("ant_stop","hrate",null);
                else
                    config.showDeviceSelection("hrate",label,config.antHrDevices);
                break;
            case 2:
                // The name is kept in id before it is cleared, so the disconnect command can still
                // name the device even though the saved settings already hold an empty name.
                id = config.antHrDeviceName;
                config.antHrDeviceName = "";
                config.saveSettings(true);
                config.sendServiceCommand("ant_disconnect","hrate",id);
        }
    }
}
