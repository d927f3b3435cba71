/*
 * Builds and shows a Bluetooth LE dialog with the device name and four auto-connect checkboxes
 * (HR, PWR, CAD, TMP), each seeded from its config flag. OK hands all four boxes to
 * SensorAutoConnectSaveListener, and Cancel goes to NoOpClickListener.
 */
package com.cyratia.stracks;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

class BluetoothLeDialogAction extends sTracksConfig.BaseTask
{
  final sTracksConfig config;

  BluetoothLeDialogAction(sTracksConfig config, String url)
  {
    // BaseTask is an inner class of sTracksConfig, so its constructor must be called through
    // config.super, which ties this task to that config instance.
    config.super(url);
    this.config = config;
  }

  @Override
  public void execute()
  {
    final sTracksConfig config = this.config;

    CustomDialogFragment dialog = new CustomDialogFragment(config);
    dialog.setTitle("Bluetooth LE");

    LinearLayout layout = new LinearLayout(config);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding (30, 20, 20, 20);

    TextView deviceView = dialog.createTextView();

    deviceView.setTextSize(19);
    deviceView.setText(config.deviceName);
    layout.addView(deviceView);

    CheckBox hrBox  = dialog.createCheckBox();
    hrBox.setText ("  HR   Auto Connect");
    hrBox.setChecked(config.hrtAutoConnect);

    CheckBox pwrBox = dialog.createCheckBox();
    pwrBox.setText("  PWR Auto Connect");
    pwrBox.setChecked(config.pwrAutoConnect);

    CheckBox cadBox = dialog.createCheckBox();
    cadBox.setText("  CAD Auto Connect");
    cadBox.setChecked(config.cadAutoConnect);

    CheckBox tmpBox = dialog.createCheckBox();
    tmpBox.setText("  TMP Auto Connect");
    tmpBox.setChecked(config.tmpAutoConnect);

    layout.addView(hrBox);
    layout.addView(pwrBox);
    layout.addView(cadBox);
    layout.addView(tmpBox);

    dialog.setContentView(layout);

    // The listener gets the checkbox objects rather than their current states, so it reads what
    // the user has ticked at the moment OK is pressed.
    dialog.setRightButton (config.okText,
        new SensorAutoConnectSaveListener(config, hrBox, pwrBox, cadBox, tmpBox));

    dialog.setLeftButton  (config.cancelText, new NoOpClickListener(config));
    dialog.show();
  }

}
