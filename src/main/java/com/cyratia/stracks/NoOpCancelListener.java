/*
 * Provides a cancel listener whose callback does nothing, for dialogs that take one but need no
 * cancel action.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {
    NoOpCancelListener(sTracksConfig config) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
