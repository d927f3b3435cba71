package com.cyratia.stracks;

import app.dialog.CustomDialogFragment;

/**
 * Resets the map view to the current track and page, then closes the dialog that asked for it.
 */
class ViewResetTask {
    final sTracksLayout root;
    final CustomDialogFragment closer;

    ViewResetTask(sTracksLayout root, CustomDialogFragment closer) {
        this.root = root;
        this.closer = closer;
    }
}
