/*
 * Cycles the view mode from fixed (0) to navigation (1) to compass (2) and back to fixed, and
 * toasts the name of the new mode. Any value other than 0 or 1 goes to fixed.
 */
package com.cyratia.stracks;

import android.view.View;

class ViewModeClickListener implements View.OnClickListener
{
  final sTracksLayout layout;

  ViewModeClickListener(sTracksLayout layout)
  {
    this.layout = layout;
  }

  @Override
  public void onClick(View view)
  {
    if (layout.viewMode == 0) // fixed
    {
      layout.showToast("Navigation View");
      layout.setViewMode(1);
    }
    else if (layout.viewMode == 1) // navigation
    {
      layout.showToast("Compass View");
      layout.setViewMode(2);
    }
    else                         // compass
    {
      layout.showToast("Fixed View");
      layout.setViewMode(0);
    }
  }

}
