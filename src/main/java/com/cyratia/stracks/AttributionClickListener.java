package com.cyratia.stracks;

import android.view.View;

/**
 * Opens the attribution page for the weather overlay or for OSM map sources. Any other source does
 * nothing.
 */
class AttributionClickListener implements View.OnClickListener
{
  final sTracksLayout layout;

  AttributionClickListener(sTracksLayout layout)
  {
    this.layout = layout;
  }

  @Override
  public void onClick(View view)
  {
    if (layout.mapView.isWeatherOverlay())
      layout.openUrl("https://rainviewer.com");

    else if (layout.mapStyle.startsWith("OSM"))
      layout.openUrl("https://www.openstreetmap.org/copyright");
  }

}
