/*
 * On OK, reads six text fields in the order given to the constructor into the config, then saves
 * once.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stores the sound page's signal, announcement and ascent threshold values.
 */
class SoundDialogOkListener implements DialogInterface.OnClickListener {
    final sTracksConfig config;
    final EditText[] fields;

    SoundDialogOkListener(sTracksConfig config, EditText row0, EditText field1, EditText field2, EditText threshold1,
                          EditText threshold2, EditText threshold3) {
        this.config = config;
        // The array order fixes which field feeds which value: 0 to 2 the single values, 3 to 5
        // the thresholds.
        this.fields = new EditText[]{row0, field1, field2, threshold1, threshold2, threshold3};
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each field's text goes to parseInt with the value stored now as the second argument.
        config.row0Value = config.parseInt(fields[0].getText(), config.row0Value);
        config.field1Value = config.parseInt(fields[1].getText(), config.field1Value);
        config.field2Value = config.parseInt(fields[2].getText(), config.field2Value);
        // fields 3 to 5 map to thresholdValues 0 to 2; for example i = 1 reads fields[4].
        for (int i = 0; i < 3; i++) {
            config.thresholdValues[i] = config.parseInt(fields[3 + i].getText(), config.thresholdValues[i]);
        }
        config.saveSettings(true);
    }
}
