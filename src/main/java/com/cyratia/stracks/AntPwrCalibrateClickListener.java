/*
 * Click handler that first cancels the Timer it was given and then has the config send the
 * ant_pwr_calibrate service command, with an empty argument.
 */
package com.cyratia.stracks;

import android.view.View;

import java.util.Timer;

class AntPwrCalibrateClickListener implements View.OnClickListener 
{
  final sTracksConfig config;
  final Timer timer;


  AntPwrCalibrateClickListener(sTracksConfig config, Timer timer) 
  {
    this.config = config;
    this.timer = timer; 
  }
    

  @Override
  public void onClick(View view) 
  {
    timer.cancel();

    config.sendServiceCommand("ant_pwr_calibrate", "", null);
  }

}
