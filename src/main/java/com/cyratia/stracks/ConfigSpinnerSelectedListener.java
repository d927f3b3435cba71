/*
 * Handles picking a sound for the event currently selected in the event spinner. The pick is
 * recorded in that event's adapter, and its key and label are stored in the config. A preview is
 * then played at the current signal volume. The first call after an adapter is set is counted
 * through thirdSelection.changeCount and plays nothing.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

class ConfigSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

    final sTracksConfig config;
    final sTracksConfig.ConfigSpinnerAdapter firstSelection;
    final sTracksConfig.ConfigSpinnerAdapter secondSelection;
    final sTracksConfig.ConfigSpinnerAdapter thirdSelection;
    final Spinner spinner;
    final String[] values;
    final ArrayList items;

    ConfigSpinnerSelectedListener(sTracksConfig config,Spinner spinner,sTracksConfig.ConfigSpinnerAdapter firstSelection,sTracksConfig.ConfigSpinnerAdapter secondSelection,sTracksConfig.ConfigSpinnerAdapter thirdSelection,ArrayList items,String[] values) {
        this.config = config;
        this.spinner = spinner;
        this.firstSelection = firstSelection;
        this.secondSelection = secondSelection;
        this.thirdSelection = thirdSelection;
        this.items = items;
        this.values = values;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent,View view,int index,long id) {
        // k is the event position, taken from the event spinner. index is the position within the
        // sound list that was just clicked.
        int k = spinner.getSelectedItemPosition();
        if(k==0) {
            firstSelection.setSelectedItem(index);
            // Events 0 and 1 use two-entry adapters, so their second entry is mapped into the
            // shared item list. Entry 1 becomes item 3 for event 0 and item 4 for event 1.
            if(index==1) index = 3;
        }
        else if(k==1) {
            secondSelection.setSelectedItem(index);
            if(index==1) index = 4;
        }
        else thirdSelection.setSelectedItem(index);

        // the first call after the adapter was set only initializes the selection
        if((thirdSelection.changeCount++)==0) return;

        String s = (String)items.get(index);
        // The key and display label are saved under event k. items and values must be indexed
        // alike, so the remapped index picks the matching pair.
        config.soundKeys[k] = s;
        config.soundLabels[k] = values[index];

        if(index==1&&k==0) s = "ecg";
        if(index==1&&k==1) s = "theetone";

        // A speech entry is turned into a "tts:" string. Event 14 adds the custom speech text and
        // the event name. Event 10 adds the meter speech with "100 Meter", and event 9 adds the
        // kilometer speech with "10 Kilometer". Any other event adds only its name: k 3 gives
        // "tts:" plus eventNames[3].
        if(s.equals("tts")) {
            if(k==14) {
                s = "tts:"+config.customSpeech+":"+config.eventNames[k];
            }
            else if(k==10) {
                s = "tts:"+config.meterSpeech+":100 Meter";
            }
            else if(k==9) {
                s = "tts:"+config.kilometerSpeech+":10 Kilometer";
            }
            else s = "tts:"+config.eventNames[k];
        }
        // The preview uses the volume last set by the signal-volume seek bar.
        config.playSound(s,config.signalVolume);
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
