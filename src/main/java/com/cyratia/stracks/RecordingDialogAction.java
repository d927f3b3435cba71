/*
 * Builds the fullscreen recording settings dialog: an Auto-Start checkbox, and two auto-lap
 * options, by time in minutes and by distance in kilometers, each with a checkbox, a seek bar and
 * a value label. lapMode selects the option: 1 turns on the time widgets, 2 the distance widgets,
 * and any other value leaves both off. OK passes the widgets to RecordingSaveListener, while
 * back-cancel goes to NoOpCancelListener.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

class RecordingDialogAction extends sTracksConfig.BaseTask
{
  final sTracksConfig config;


  RecordingDialogAction(sTracksConfig config, String url)
  {
    // BaseTask is an inner class of sTracksConfig, so its constructor is called through
    // config.super, which ties this task to that config.
    config.super(url);
    this.config = config;
  }


  @Override
  public void execute()
  {
    final sTracksConfig config = this.config;

    CustomDialogFragment dialog = new CustomDialogFragment(config);
    dialog.setAnimation(R.anim.custom_rotate);
    
    dialog.setTitle(config.recordingTitle);
    config.addLinkButton(dialog, "recording.html");

    View contentView = dialog.inflateContentView(R.layout.config_recording);

    TextView labelView = (TextView)contentView.findViewById(R.id.recording_auto_start);
    labelView.setText("Auto-Start");
    // Making the label focusable in touch mode and requesting focus gives the initial focus to
    // this label, so no input widget starts out focused.
    labelView.setFocusableInTouchMode (true);
    labelView.requestFocus();

    labelView = (TextView)contentView.findViewById(R.id.recording_autostart_text);
    labelView.setText(config.autoStartHint);

    CheckBox checkBox = dialog.findCheckBox(R.id.recording_autostart);
    checkBox.setText("");
    checkBox.setChecked(config.autoStart);

    labelView = (TextView)contentView.findViewById(R.id.recording_auto_laps);
    labelView.setText("Auto-Laps");
    labelView.requestFocus();

    TextView durationView = (TextView)contentView.findViewById(R.id.recording_auto_lap_time_seconds);
    durationView.setText(config.format("%3d", config.lapMinutes));
    durationView.setEnabled(config.lapMode == 1);

    TextView distanceView = (TextView)contentView.findViewById(R.id.recording_auto_lap_distance_meters);
    distanceView.setText(config.format("%3d", config.lapKilometers));
    distanceView.setEnabled(config.lapMode == 2);

    SeekBar durationBar = (SeekBar)contentView.findViewById(R.id.recording_auto_lap_time_bar);
    durationBar.setEnabled(config.lapMode == 1);
    // The time bar spans 0 to 120 minutes and the distance bar 0 to 50 km, and the stored config
    // values are used directly as progress; a stored value above the maximum is shown at the
    // maximum.
    durationBar.setMax(120);
    durationBar.setProgress(config.lapMinutes);
    // The time bar gets ValueSeekListener and the distance bar gets LabelSeekListener; each is
    // given its own label view.
    durationBar.setOnSeekBarChangeListener(new ValueSeekListener(config, durationView));

    SeekBar distanceBar = (SeekBar)contentView.findViewById(R.id.recording_auto_lap_distance_bar);
    distanceBar.setEnabled(config.lapMode == 2);
    distanceBar.setMax(50);
    distanceBar.setProgress(config.lapKilometers);
    distanceBar.setOnSeekBarChangeListener(new LabelSeekListener(config, distanceView));

    CheckBox durationCheck = dialog.findCheckBox(R.id.recording_auto_lap_time);
    durationCheck.setText("   " + config.timeLapText + " (min)");
    durationCheck.setChecked(config.lapMode == 1);

    CheckBox distanceCheck = dialog.findCheckBox(R.id.recording_auto_lap_distance);
    distanceCheck.setText("   "+ config.distanceLapText + " (km)");
    distanceCheck.setChecked(config.lapMode == 2);

    // recording check boxes
    durationCheck.setOnCheckedChangeListener(
        new ToggleCheckListener(config, distanceCheck, durationBar, durationView, distanceBar, distanceView));

    // This mirrors the listener above with the roles swapped: each listener gets the other
    // checkbox first, then its own bar and label, then the other option's bar and label, so one
    // class covers both directions.
    distanceCheck.setOnCheckedChangeListener(
        new ToggleCheckListener(config, durationCheck, distanceBar, distanceView, durationBar, durationView));

    dialog.setOnCancelListener(new NoOpCancelListener(config));
    // The save listener gets the live widgets, so it reads the user's final choices when OK is
    // pressed.
    dialog.setRightButton(config.okText, new RecordingSaveListener(config, checkBox, durationCheck, distanceCheck, durationBar, distanceBar));
    dialog.setLeftButton(config.cancelText, null);

    dialog.showFullscreen();
  }
}
