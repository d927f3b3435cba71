package com.cyratia.stracks;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import app.dialog.ClickableListAdapter;

/**
 * The Bluetooth menu: scan and connect a sensor of one kind (1 heart rate, 2 power, 3 cadence,
 * 4 temperature, 5 fitness machine, 0 any) or open the system's Bluetooth settings (6).
 */
class BluetoothMenu extends ClickableListAdapter
{
	final sTracksInit owner;

	BluetoothMenu(sTracksInit owner, Context context)
	{
		super(context);
		this.owner = owner;
	}

	@Override
	public void onItemSelected(View anchor, int position, int action)
	{
		dismiss();
		if (owner.bluetoothMenuText != null) owner.bluetoothMenuText.setTypeface(null, android.graphics.Typeface.NORMAL);
		switch (action)
		{
			case 1: owner.configureSensor("hrt", owner.hrtAutoConnect); break;
			case 2: owner.configureSensor("pwr", owner.pwrAutoConnect); break;
			case 3: owner.configureSensor("cad", owner.cadAutoConnect); break;
			case 4: owner.configureSensor("tmp", owner.tmpAutoConnect); break;
			case 5: owner.configureSensor("fit", false); break;
			case 6: owner.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)); break;
			default: owner.configureSensor("all", false); break;
		}
	}
}
