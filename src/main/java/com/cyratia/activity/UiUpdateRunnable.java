/*
 * Runnable carrying one of five view updates for the track list and way point screens. The
 * constructor used sets kind, stores the owner in target and the data in value. run casts both
 * back according to kind, so the two must match.
 */
package com.cyratia.activity;

import android.graphics.Color;
import android.location.Address;
import android.widget.TextView;

import java.io.File;

/**
   * Aktualisiert Views.
   */
  class UiUpdateRunnable implements Runnable {
    final Object target;
    final Object value;
    /**
     * 0 FitFileImportTask, 1 GpxFileImportTask, 2 HighlightListener, 3 TrackDetailsTask, 4 AddressHandler.
     */
    public final int kind;

    public UiUpdateRunnable(WayPointListActivity.AddressHandler addressHandler, Address address) {
        kind = 4;
        target = addressHandler;
        value = address;
    }

    public UiUpdateRunnable(TrackListActivity.TrackDetailsTask detailsTask, String line) {
      kind = 3;
      target = detailsTask;
      value = line;
  }

    public UiUpdateRunnable(TrackListActivity.GpxFileImportTask gpxImportTask, File file) {
        kind = 1;
        target = gpxImportTask;
        value = file;
    }

    public UiUpdateRunnable(TrackListActivity.FitFileImportTask fitImportTask, File file) {
        kind = 0;
        target = fitImportTask;
        value = file;
    }

    public UiUpdateRunnable(TrackListActivity.HighlightListener textView, TextView text) {
        kind = 2;
        target = textView;
        value = text;
    }

    @Override
    public void run() {
        switch (kind) {
        
            // Kinds 0 and 1 both redraw one file's list element through the activity's
            // refreshFile.
            case 0:
                ((TrackListActivity.FitFileImportTask)target).activity.editTrackInfo((File)value, ((TrackListActivity.FitFileImportTask)target).element);
                break;
            
            case 1:
                ((TrackListActivity.GpxFileImportTask)target).activity.editTrackInfo((File)value, ((TrackListActivity.GpxFileImportTask)target).element);
                break;
                
            // Undoes a highlight. The help view gets light grey text on the listener's stored
            // background; any other view gets black text on near-white.
            case 2:
                final boolean help = ((TextView)value).getId() == R.id.help_button;
                if( help ) {
                    ((TextView)value).setTextColor(0xFFC0C0C0);
                    ((TextView)value).setBackground(((TrackListActivity.HighlightListener)target).background);
                } else {
                    ((TextView)value).setTextColor(Color.BLACK);
                    ((TextView)value).setBackgroundColor(0xFFF0F0F0);
                }
                break;
                
            case 3:
                ((TrackListActivity.TrackDetailsTask)target).textView.setText((String)value);
                break;
                
            case 4:
                // getMaxAddressLineIndex is -1 when the address has no lines, so count is 0 and
                // the loop below sets an empty text.
                int count = ((Address)value).getMaxAddressLineIndex() + 1;
                String line = "";
                // A single line is split at commas into separate trimmed lines, e.g. A, B gives A
                // and B on two lines. Several lines are joined with newlines as they are.
                if (count == 1) {
                    String split = ((Address)value).getAddressLine(0);
                    String[] strings = split.split(",");
                    for (int i = 0; i < strings.length; i++) {
                        if (i > 0) {
                            line += "\n";
                        }
                        line += strings[i].trim();
                    }
                    ((WayPointListActivity.AddressHandler)target).addressView.setText(line);
                } else {
                    for (int i = 0; i < count; i++) {
                        if (i > 0) {
                            line += "\n";
                        }
                        line += ((Address)value).getAddressLine(i);
                    }
                    ((WayPointListActivity.AddressHandler)target).addressView.setText(line);
                }
                break;
        }
    }
}
