/*
 * Click handler that uses the enabled state of the weather button as the toggle: it hides the
 * layer when the button is enabled and shows the layer when it is not.
 */
package com.cyratia.stracks;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
  final sTracksLayout layout;

  ToggleClickListener(sTracksLayout layout)
  {
    this.layout = layout;
  }

  @Override
  public void onClick(View view)
  {
    if (layout.weatherButton.isEnabled())
      layout.hideLayer();
    else
      layout.showLayer();
  }

}
