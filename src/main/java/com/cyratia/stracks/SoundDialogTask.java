/*
 * Builds and shows the full-screen acoustic signals dialog. It gathers a sound list of fixed
 * entries plus the device's notification ringtones and fills label and value rows from config. It
 * then wires a volume seek bar and the event and sound spinners to their listeners, and hands the
 * edit fields to SoundDialogOkListener for the OK button. Sound labels and their keys are kept in
 * two lists that are always appended in pairs, so an index in one names the same sound in the
 * other.
 */
package com.cyratia.stracks;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

import java.util.ArrayList;

class SoundDialogTask extends sTracksConfig.BaseTask {
    final sTracksConfig config;

    /**
     * config.super binds this BaseTask to the given config instance, which the inner class
     * BaseTask of sTracksConfig requires.
     */
    SoundDialogTask(sTracksConfig config, String string) {
        config.super(string);
        this.config = config;
    }

    @Override
    public void execute() {
        CustomDialogFragment dialog = new CustomDialogFragment(config, config.acousticSignalsTitle);
        dialog.setAnimation(R.style.sound_dialog_animation);
        dialog.setLeftIcon(-1, null);
        config.addLinkButton(dialog, "acoustic_signals.html");

        View layout = dialog.inflateContentView(R.layout.sound_settings);

        // Holds the raw display labels; uris keeps the matching key at the same index, so index 2
        // is the label Beep with the key beep.
        ArrayList soundsList = new ArrayList();
        final ArrayList<String> uris = new ArrayList<String>();
        RingtoneManager ringtoneManager = new RingtoneManager(config);
        // Restricts the ringtone cursor below to notification sounds.
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

        // The first ten entries are built-in choices whose keys are plain words rather than URIs,
        // so device ringtones start at index 10.
        soundsList.add(config.silentText);
        uris.add("silent");
        soundsList.add(config.speechText);
        uris.add("tts");
        soundsList.add("Beep");
        uris.add("beep");
        soundsList.add("ECG");
        uris.add("ecg");
        soundsList.add("Theetone");
        uris.add("theetone");
        soundsList.add("Arcturus");
        uris.add("arcturus");
        soundsList.add("Soft Bell");
        uris.add("soft_bell");
        soundsList.add("Kuhglocken");
        uris.add("cowbell");
        soundsList.add("Adlerschrei");
        uris.add("hawkcall");
        soundsList.add("Jodeln");
        uris.add("jodel");

        // Each cursor row adds exactly one label and one URI, which keeps both lists the same
        // length.
        Cursor cursorAlarms = ringtoneManager.getCursor();
        while (cursorAlarms.moveToNext()) {
            String notificationTitle = cursorAlarms.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursorAlarms.getString(RingtoneManager.URI_COLUMN_INDEX);
            String notificationRingtoneId = cursorAlarms.getString(RingtoneManager.ID_COLUMN_INDEX);
            soundsList.add(notificationTitle);
            // append the id unless the uri already ends with it
            uris.add(notificationUri.indexOf("/" + notificationRingtoneId) == -1 ? notificationUri + "/" + notificationRingtoneId : notificationUri);
        }

        // Copies the labels into an array for the adapters and listeners; element order still
        // matches uris.
        String[] soundLabels = new String[soundsList.size()];
        for (int soundIndex = 0; soundIndex < soundsList.size(); soundIndex++) {
            soundLabels[soundIndex] = (String)soundsList.get(soundIndex);
        }

        TextView textView0 = (TextView)layout.findViewById(R.id.row0_label);
        textView0.setText(config.row0Label);
        final EditText nameField = (EditText)layout.findViewById(R.id.row0_field);
        // Appending to a StringBuilder turns the stored value into its text form whatever its
        // type; every field below is filled the same way.
        nameField.setText(new StringBuilder().append(config.row0Value).toString());

        TextView textView1 = (TextView)layout.findViewById(R.id.field1_label);
        textView1.setText(config.field1Label);
        final EditText editText1 = (EditText)layout.findViewById(R.id.field1_value);
        editText1.setText(new StringBuilder().append(config.field1Value).toString());

        TextView textView2 = (TextView)layout.findViewById(R.id.field2_label);
        textView2.setText(config.field2Label);
        final EditText editText2 = (EditText)layout.findViewById(R.id.field2_value);
        editText2.setText(new StringBuilder().append(config.field2Value).toString());

        TextView textView3 = (TextView)layout.findViewById(R.id.field3_label);
        // The three threshold rows share one label with suffixes 1 to 3 and show
        // thresholdValues[0] to [2], so that array needs at least three entries.
        textView3.setText(config.thresholdLabel + " 1");
        final EditText editText3 = (EditText)layout.findViewById(R.id.field3_value);
        editText3.setText(new StringBuilder().append(config.thresholdValues[0]).toString());

        TextView textView4 = (TextView)layout.findViewById(R.id.field4_label);
        textView4.setText(config.thresholdLabel + " 2");
        final EditText editText4 = (EditText)layout.findViewById(R.id.field4_value);
        editText4.setText(new StringBuilder().append(config.thresholdValues[1]).toString());

        TextView textView5 = (TextView)layout.findViewById(R.id.field5_label);
        textView5.setText(config.thresholdLabel + " 3");
        final EditText editText5 = (EditText)layout.findViewById(R.id.field5_value);
        editText5.setText(new StringBuilder().append(config.thresholdValues[2]).toString());

        final Spinner eventSpinner = (Spinner)layout.findViewById(R.id.spinner_1);
        final Spinner soundSpinner = (Spinner)layout.findViewById(R.id.spinner_2);

        TextView textView6 = (TextView)layout.findViewById(R.id.volume_label);
        textView6.setText(config.volumeText);
        final TextView volumeLabel = (TextView)layout.findViewById(R.id.volume_value);
        // Example: signalVolume 75 shows as "75 %", because %% yields a literal percent sign.
        volumeLabel.setText(config.format("%d %%", new Object[] {config.signalVolume}));

        final SeekBar volumeSeekBar = (SeekBar)layout.findViewById(R.id.volume_bar);
        // The range is 0 to 100 to match the percent in the label; the listener also receives the
        // sound spinner and the value label.
        volumeSeekBar.setMax(100);
        volumeSeekBar.setProgress(config.signalVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new ConfigSeekBarListener(config, soundSpinner, volumeLabel));

        // The event adapter takes both names and keys, while the sound adapters below take labels
        // only; each one gets the current theme colour and starts on item 0.
        final sTracksConfig.ConfigSpinnerAdapter eventAdapter = config.new ConfigSpinnerAdapter(config, config.eventNames, config.eventKeys);
        eventAdapter.setItemColor(CustomDialogFragment.themes[config.themeIndex]);
        eventAdapter.textSize = 20;
        eventAdapter.setSelectedItem(0);

        final sTracksConfig.ConfigSpinnerAdapter soundAdapter = config.new ConfigSpinnerAdapter(config, soundLabels );
        soundAdapter.setItemColor(CustomDialogFragment.themes[config.themeIndex]);
        soundAdapter.textSize = 20;
        soundAdapter.setSelectedItem(0);

        // Two-item adapters that offer either silence or one specific sound; both spinner
        // listeners receive them together with the full sound adapter.
        final sTracksConfig.ConfigSpinnerAdapter ecgAdapter = config.new ConfigSpinnerAdapter(config,
                new String[]{config.silentText, "ECG"});
        ecgAdapter.setItemColor(CustomDialogFragment.themes[config.themeIndex]);
        ecgAdapter.textSize = 20;
        ecgAdapter.setSelectedItem(0);

        final sTracksConfig.ConfigSpinnerAdapter theetoneAdapter = config.new ConfigSpinnerAdapter(config,
                new String[]{config.silentText, "Theetone"});
        theetoneAdapter.setItemColor(CustomDialogFragment.themes[config.themeIndex]);
        theetoneAdapter.setSelectedItem(0);

        eventSpinner.setAdapter(eventAdapter);
        eventSpinner.setPrompt("Event");
        soundSpinner.setAdapter(soundAdapter);
        soundSpinner.setPrompt("Sound");
        soundSpinner.setGravity(Gravity.CENTER_VERTICAL);
        // Both listeners share the adapter instances created above along with the sound labels,
        // and the sound listener also receives uris, so it has the key for each position.
        eventSpinner.setOnItemSelectedListener(new ConfigItemSelectedListener(config, eventAdapter, soundSpinner, soundAdapter, ecgAdapter, theetoneAdapter, soundLabels ));
        soundSpinner.setOnItemSelectedListener(new ConfigSpinnerSelectedListener(config, eventSpinner, ecgAdapter, theetoneAdapter, soundAdapter, uris, soundLabels ));

        // Cancelling runs an empty callback, and the Cancel button gets no listener.
        dialog.setOnCancelListener(new NoOpCancelListener(config));
        // Only the six edit fields go to the OK listener; the volume and the spinner choices are
        // handled by their own listeners.
        dialog.setRightButton(config.okText, new SoundDialogOkListener(config, nameField, editText1, editText2, editText3, editText4, editText5));
        dialog.setLeftButton(config.cancelText, null);
        dialog.showFullscreen();
    }
}
