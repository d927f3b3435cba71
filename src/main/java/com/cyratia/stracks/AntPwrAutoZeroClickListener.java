/*
 * Click handler that first cancels the Timer it was given and then has the config send the
 * ant_pwr_auto_zero service command, with an empty argument.
 */
package com.cyratia.stracks;

import android.view.View;

import java.util.Timer;

class AntPwrAutoZeroClickListener implements View.OnClickListener 
{
  final sTracksConfig config;
  final Timer timer;


  AntPwrAutoZeroClickListener(sTracksConfig config, Timer timer) 
  {
    this.config = config;
    this.timer = timer; 
  }
    

  @Override
  public void onClick(View view) 
  {
    timer.cancel(); // ANT PWR auto-zero

    config.sendServiceCommand("ant_pwr_auto_zero", "", null);
  }

}
