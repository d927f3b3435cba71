package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Cancel listener that does nothing and keeps no reference to the config.
 */
class ConfigCancelListener2 implements DialogInterface.OnCancelListener {

    ConfigCancelListener2(sTracksConfig config) {
    }
    @Override
    public void onCancel(final DialogInterface dialog) {
    }
}
