/*
 * Countdown that closes the dialog activity when no interaction arrives in time. Each tick shows
 * the remaining whole seconds. It adds the recording note while a track is active, or the locating
 * note while only locating. When it finishes, it stops locating unless a track is recording, sets
 * RESULT_OK and finishes the activity.
 */
package com.cyratia.stracks;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

class InteractionCountdownTimer extends CountDownTimer {

    final TextView label;
    final sTracksDialog dialog;

    InteractionCountdownTimer(sTracksDialog dialog,long alis,long dummy,TextView label) {
        super(alis,dummy);
        this.dialog = dialog;
        this.label = label;
    }
    @Override
    public void onFinish() {
        dialog.log("FINISH (Interaction Timeout)");
        if(dialog.locating&&!dialog.trackActive) dialog.stopLocating();
        dialog.setResult(Activity.RESULT_OK);
        dialog.finish();
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the remainder, so 5999 ms left shows 5 sec.
        String msg = "Die App schlie\u00dft in "+millisUntilFinished/1000+" sec.\n";
        if(dialog.trackActive) {
            msg = msg+"\n"+dialog.recordingNote;
        }
        else if(dialog.locating) {
            msg = msg+"\n"+dialog.locatingNote;
        }
        label.setText(msg);
    }
}
