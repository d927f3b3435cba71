/*
 * Reacts to choosing an event in the event spinner by giving a second spinner the matching sound
 * adapter and preselecting the sound stored for that event. The event index picks both the adapter
 * and how the preselection is found. Events 0 and 1 each use their own two-entry adapter, where
 * position 0 means "silent" and 1 means anything else. Every other event uses the shared adapter
 * and is matched by its stored label. The shared adapter's changeCount is reset before the new
 * adapter is set.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class ConfigItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final sTracksConfig config;
    final sTracksConfig.ConfigSpinnerAdapter firstSelection;
    final sTracksConfig.ConfigSpinnerAdapter secondSelection;
    final sTracksConfig.ConfigSpinnerAdapter thirdSelection;
    final sTracksConfig.ConfigSpinnerAdapter fourthSelection;
    final Spinner spinner;
    final String[] labels;

    ConfigItemSelectedListener(sTracksConfig config,sTracksConfig.ConfigSpinnerAdapter firstSelection,Spinner spinner,sTracksConfig.ConfigSpinnerAdapter secondSelection,sTracksConfig.ConfigSpinnerAdapter thirdSelection,sTracksConfig.ConfigSpinnerAdapter fourthSelection,String[] labels) {
        this.config = config;
        this.firstSelection = firstSelection;
        this.spinner = spinner;
        this.secondSelection = secondSelection;
        this.thirdSelection = thirdSelection;
        this.fourthSelection = fourthSelection;
        this.labels = labels;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent,View view,int index,long id) {
        firstSelection.setSelectedItem(index);
        spinner.setPrompt(config.eventNames[index]);
        String selected = config.soundLabels[index];
        String mode = config.soundKeys[index];
        // Events with no stored label fall back to the default sound, so the label search below
        // always compares against a non-null string.
        if(selected==null) selected = config.defaultSound;
        secondSelection.changeCount = 0;

        if(index==0) {
            spinner.setAdapter(thirdSelection);
            // soundKeys must hold a non-null key for events 0 and 1. Example: a key of "silent"
            // selects position 0, and any other key selects position 1.
            if(mode.equals("silent")) spinner.setSelection(0,true);
            else spinner.setSelection(1,true);
        }
        else if(index==1) {
            spinner.setAdapter(fourthSelection);
            if(mode.equals("silent")) spinner.setSelection(0,true);
            else spinner.setSelection(1,true);
        }
        else {
            spinner.setAdapter(secondSelection);
            // Linear search for the stored label in the shared list. If no label matches, the
            // spinner keeps the selection the new adapter starts with.
            for(int i=0;i<labels.length;i++) {
                if(selected.equals(labels[i])) {
                    spinner.setSelection(i,true);
                    break;
                }
            }
        }

    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
