package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Copies four checkbox states into the sensors' auto-connect options when the dialog button is pressed, then saves.
 */
class SensorAutoConnectSaveListener implements DialogInterface.OnClickListener
{
	final sTracksConfig config;

	final CheckBox heartRateBox;
	final CheckBox powerBox;
	final CheckBox cadenceBox;
	final CheckBox temperatureBox;

	/**
	 * The boxes map in order to heart rate, power, cadence and temperature.
	 */
	SensorAutoConnectSaveListener(sTracksConfig tConfig, CheckBox hrBox, CheckBox pwrBox, CheckBox cadBox, CheckBox tmpBox)
	{
		this.config = tConfig;
		this.heartRateBox = hrBox;
		this.powerBox = pwrBox;
		this.cadenceBox = cadBox;
		this.temperatureBox = tmpBox;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		this.config.hrtAutoConnect = this.heartRateBox.isChecked();
		this.config.pwrAutoConnect = this.powerBox.isChecked();
		this.config.cadAutoConnect = this.cadenceBox.isChecked();
		this.config.tmpAutoConnect = this.temperatureBox.isChecked();
		// Saving comes after all four fields are set so one save holds the full selection.
		this.config.saveSettings(true);
	}
}
