package com.cyratia.activity;

import android.content.DialogInterface;

/**
 * Cancel of the address search: the dialog just closes.
 */
class CancelSearchListener implements DialogInterface.OnClickListener
{
    final WayPointMapActivity activity;

    CancelSearchListener(WayPointMapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
