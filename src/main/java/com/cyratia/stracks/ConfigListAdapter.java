/*
 * Array adapter for the settings dialog's list: each item's text goes into the android.R.id.text1
 * view of the given row layout, and the config is kept alongside.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.widget.ArrayAdapter;
import java.util.List;

/**
 * The settings pages listed in the settings dialog.
 */
class ConfigListAdapter extends ArrayAdapter {
    final sTracksConfig config;

    ConfigListAdapter(Context context, sTracksConfig config, int layout, List items) {
        super(context, layout, android.R.id.text1, items);
        this.config = config;
    }
}
