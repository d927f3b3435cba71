/*
 * Click handler for the power sensor button, driven by config.antPwrState. It always cancels the
 * timer first, and when ANT+ is unavailable it only shows a notice. Otherwise it disables the
 * button and acts by state. State 0 starts a search. State 1 stops the search, or offers the
 * devices found. State 2 forgets the saved device and disconnects it.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.TextView;

import java.util.Timer;

class PowerClickListener implements View.OnClickListener {

    final sTracksConfig config;
    final Timer timer;
    final TextView label;

    PowerClickListener(sTracksConfig config,Timer timer,TextView label) {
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
        switch(config.antPwrState) {
            case 0:
                config.sendServiceCommand("ant_start","power",null);
                break;
            case 1:
                // In state 1, an empty device list stops the search. Otherwise a device selection
                // is shown that uses the label.
                if(config.antPwrDevices.size()==0)
                    config.sendServiceCommand("ant_stop","power",null);
                else
                    config.showDeviceSelection("power",label,config.antPwrDevices);
                break;
            case 2:
                // The name is kept in id before it is cleared, so the disconnect command still
                // names the device while the saved settings hold an empty name.
                id = config.antPwrDeviceName;
                config.antPwrDeviceName = "";
                config.saveSettings(true);
                config.sendServiceCommand("ant_disconnect","power",id);
        }
    }
}
