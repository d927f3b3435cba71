package com.cyratia.activity;

/**
 * Dialog step posted for a TrackDetailsTask: kind 0 shows its progress dialog, and any other kind
 * closes it through dismissDialogSafely and also dismisses the done dialog.
 */
class DelayedDialogRunnable implements Runnable {
    public final int kind;
    final TrackListActivity.TrackDetailsTask owner;

    public DelayedDialogRunnable(TrackListActivity.TrackDetailsTask this_owner, int this_kind) {
        kind = this_kind;
        owner = this_owner;
    }

    @Override
    public void run() {
        if (kind == 0) {
            owner.progressDialog.show();
        }
        else {
            owner.activity.dismissDialogSafely(owner.progressDialog);
            owner.doneDialog.dismiss();
        }
    }
}
