/*
 * Map button handler with two roles. Over the weather overlay it starts or stops the overlay
 * animation. Otherwise it opens a dialog with a zoom label and a seek bar, and passes the bar, the
 * dialog and the label to ZoomSeekBarListener.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

class ZoomClickListener implements View.OnClickListener
{
  final sTracksLayout activity;

  ZoomClickListener(sTracksLayout activity)
  {
    this.activity = activity;  
  }


  @Override
  public void onClick (View view)
  {
    // weather overlay: toggle its animation instead of zooming
    if (activity.mapView.isWeatherOverlay())
    {
      if (activity.mapView.isAnimating())
        activity.mapView.stopAnimation();
      else
        activity.mapView.startAnimation();

      return;
    }

    CustomDialogFragment dialog = new CustomDialogFragment(activity);

    TextView labelView = dialog.createTextView();

    int currentZoom = activity.mapView.getZoom();
    int maxZoom     = activity.mapView.getMaxZoom();

    labelView.setTextSize(19);
    labelView.setText(activity.format("Zoom Level  %d", currentZoom));

    SeekBar seekBar = dialog.createSeekBar();
    // The bar works in tenths of a zoom level to give finer steps; for example, with maximum zoom
    // 18 and current zoom 12, the bar runs from 0 to 180 and starts at 120.
    seekBar.setMax((maxZoom*10));
    seekBar.setProgress(currentZoom*10);
    seekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(activity, dialog, labelView));

    int dp1 = activity.dpToPx(1);
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation (LinearLayout.VERTICAL);
    layout.setPadding(10*dp1, 7*dp1, 10*dp1, 10*dp1);
    layout.addView(labelView);
    layout.addView(seekBar);

    activity.setMargins(seekBar, 0, 3*dp1, 0, 5*dp1);

    dialog.setContentView(layout);
    dialog.show();    
  }

}
