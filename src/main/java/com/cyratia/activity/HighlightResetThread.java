package com.cyratia.activity;

import android.view.View;

import marker.ConstructorTag;

/**
 * Undoes a button's touch highlight after a short while, on the UI thread.
 */
class HighlightResetThread extends Thread
{
    final View.OnTouchListener owner;
    final View view;

    HighlightResetThread(View.OnTouchListener owner, View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(750);
        }
        catch (InterruptedException e) { }
        view.post(new DismissDialogRunnable(this, (ConstructorTag) null));
    }
}
