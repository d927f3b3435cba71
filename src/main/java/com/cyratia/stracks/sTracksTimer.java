/*
 * Handles each timer tick. onTimerTick checks the display and interaction timeouts, handles the
 * first GPS fix and the preview before recording, and while a track is active turns each step that
 * is long enough into either a break record or a new track point. The statistics are then updated,
 * and updateClimb accumulates slope, ascent and descent for each altitude source. State passes
 * between ticks through fields of the layout class, and -9999 marks a missing altitude.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.os.CountDownTimer;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

import java.text.SimpleDateFormat;

/**
 * Timer
 * =====
 *
 * * onTimerTick
 */

public abstract class sTracksTimer extends sTracksLayout
{

    /**
     * Compares an altitude source's current value with an anchor value taken at a known track
     * distance (anchorTimes holds meters). Nothing counts until the track has moved at least
     * max(accuracy, minAccuracy) meters past the anchor. Then the grade dh/dt updates the slope,
     * and if |dh| reaches the source's threshold it goes into the ascent or descent sum and the
     * anchor moves; a smaller change keeps the old anchor, so small changes can add up.
     */
    void updateClimb(int sensor, double accuracy)
    {
        double value = altitudeValues[sensor];

        // minimal change of the value that counts as climb or descent
        double minDiff = 1.0;
        // The thresholds scale with noiseScale: with noiseScale 1, source 0 needs 11.5 m and
        // source 2 needs 0.9 m, source 3 counts any change, and other indices keep 1.0.
        switch (sensor)
        {
            case 0:   minDiff = 11.5f * noiseScale; break;
            case 1:   minDiff =  5.0f * noiseScale; break;
            case 2:   minDiff =  0.9f * noiseScale; break;
            case 3:   minDiff =  0.0; break;
        }

        // -9999 marks a missing value
        if (value == -9999.0)
            return;
        
        if (refAltitude[sensor] == -9999.0)
        {   refAltitude[sensor] = value;
            anchorTimes [sensor] = trackDistance; // meters
            return;
        }

        double dt = trackDistance - anchorTimes[sensor];
        // Example: accuracy 4 with minAccuracy 10 waits for 10 m of track; accuracy 25 waits for
        // 25 m.
        double minDist = (accuracy < minAccuracy) ? minAccuracy : accuracy;
        if (dt < minDist)
            return;

        double dh = (value - refAltitude[sensor]);
        // Grade is rise over run: 3 m over 60 m gives 0.05. A grade of 25% or more leaves the
        // slope unchanged; otherwise the slope becomes the mean of the old slope and this grade,
        // so 0.02 and 0.05 give 0.035.
        double mDh = dh/dt;
        
        // compute slope everywhere
        if (Math.abs(mDh) < 0.25) // max = 25%
            slopes[sensor] = (slopes[sensor] + mDh) /2;

        // add climb and descent sums
        if (Math.abs(dh) >= minDiff)
        {
            // A grade steeper than 50% is left out of the sums but still moves the anchor below,
            // so that jump is not counted on a later tick.
            if (Math.abs(mDh) < 0.50) // max = 50%
            {  
               if (dh > 0)  ascentSum[sensor]   += dh;
               if (dh < 0)  descentSum[sensor] -= dh;
            }
            refAltitude[sensor] = value;
            anchorTimes [sensor] = trackDistance; // meters    
        }
    }


    /**
     * The time is in milliseconds, and nothing happens while not running. Order matters: the
     * timeout checks come first, a missing fix returns early, the first-fix and preview logic
     * follow, and logging starts only with an active track and, unless quiet, at least five fixes.
     */
    @Override
    void onTimerTick (long time)
    {
      if (!running)
        return;

      currentTime = time; // msec

      if (trackActive && currentTime < startTime)
      {
        startTime = time;
        logMessage("timer_action: set track_begin_time = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime));
      }

      // check for interaction timeout
      if (!quietMode && activeDialogs == 0)
      {
        // interactionTimeout is in minutes, so 5 means 300000 ms; displayTimeout is compared in
        // milliseconds as it stands.
        long noInteraction = currentTime - lastInteractionTime;

        if (autoMode && displayTimeout > 0 
          && noInteraction > displayTimeout)
        {
          finishTrack("Display Timeout");
        }

        if ((autoMode || !interactionMode.equals(""))
          && interactionTimeout > 0
          && noInteraction > (interactionTimeout * 60 * 1000))
        {
          // Resetting the interaction time first stops the following ticks from opening a second
          // dialog during this countdown.
          lastInteractionTime = currentTime;          
          logMessage("Interaction Timeout Dialog");

          CustomDialogFragment dialog = new CustomDialogFragment(this, "Interaction Timeout");
          
          final int PADDING = dpToPx(10);
          
          TextView textView = dialog.createTextView();
          textView.setTextSize(19);
          textView.setPadding(PADDING, PADDING, PADDING, PADDING/2);
          textView.setText("Finish sTracks in 15 sec.");
          dialog.setContentView(textView);

          // A 15000 ms countdown with 1000 ms ticks, matching the 15 seconds in the text; the
          // Cancel button and the cancel listener both get this timer.
          CountDownTimer timer = new InteractionCountdownTimer(this, 15000, 1000, textView);

          dialog.setRightButton ("Cancel", new TimerResetClickListener(this, timer));
          dialog.setOnCancelListener (new ContinueTimeoutListener(this, timer));
          dialog.show();

          timer.start();
        }
      }

      if (currentLocation == null) // no GPS-signal
      {
        // Before the first fix of an active track, the whole time since startTime is held as the
        // current break.
        if (trackActive && lastLocation == null) // was never fixed
          currentBreakTime = currentTime - startTime;

        updateDisplay();
        return;
      }

      if (!trackActive && mapOverlay != null)
        mapOverlay.updateLocation(currentLocation, true);


      // on very first GPS-signal
      if (lastLocation == null)
      {
        // First fix: the start location, timestamp, speed and live distance are reset here, so
        // later steps are measured from this point.
        startLocation = currentLocation;
        
        lastTimestamp = currentTime;

        currentSpeed = 0;

        liveDistance = 0.0;

        // check for home position
        if (homeLocation == null && barometerSensor != null)
        {
          if (!homeEnabled)
          {
            showToast("No Home Position");
          }
          else // homePosition == null
          {
            CustomDialogFragment dialog = new CustomDialogFragment(this, "Home Position");
            
            if (language.equals("Deutsch"))
              dialog.setMessage("Es wird empfohlen, eine\nHome-Position f\u00fcr die\nBarometer-Kalibrierung\nfestzulegen.");
            else
              dialog.setMessage("It is recommended to define a home position to be used for barometer calibration.");
            
            CheckBox checkBox = dialog.createCheckBox();
            checkBox.setText(homeCheckboxText);
            // homeEnabled is true in this branch, so the box starts unchecked.
            checkBox.setChecked(!homeEnabled);
            checkBox.setOnCheckedChangeListener(new HomePositionCheckListener(this));

            LinearLayout linearLayout = new LinearLayout(this);

            checkBox.setPadding(dpToPx(10), 0, 0, 0);
            linearLayout.addView(checkBox);
            setLeftMargin(checkBox, 5);
            setTopMargin(checkBox, 15);
            dialog.setContentView(linearLayout);

            dialog.setRightButton(okText, new HomePositionOkListener(this));
            dialog.setLeftButton(cancelText, new HomePositionCancelListener(this));
            dialog.show();
          }
        }
      }
    
      lastLocation = currentLocation;

      // Until five fixes have arrived, only the display is refreshed; quiet mode skips this wait.
      if (!quietMode && fixCount < 5)
      {
        updateDisplay();
        return;
      }


      if (!trackActive) // preview
      {
        lastTimestamp = currentTime;
        updateDisplay();

        if (startLocation != null)
        {
          // Preview: once the position is more than 100 m from the first fix, startLocation is
          // cleared, so this check fires only once.
          double accuracy = startLocation.distanceTo(lastLocation);

          if (accuracy > 100)
          {
            startLocation = null;

            // Adding 0.5 makes the later int cast round to the nearest meter: 123.6 shows as 124.
            accuracy += 0.5;

            if (autoStart)
            {
              String message = movedMessage + "\n(dist = " + (int)accuracy + " m)\n";
              postDialog(distanceTitle, message, -6000L);
              resetTrackState();
            }
            else
            { 
              setState(2);
              CustomDialogFragment dialog = new CustomDialogFragment(this, distanceTitle);

              if (autoMode)
                dialog.setMessage(autoDistanceQuestion + " ?");
              else
                dialog.setMessage(manualDistanceQuestion + " ?");

              dialog.setRightButton (okText, new TrackpointPromptListener(this));
              dialog.setLeftButton(cancelText, null);
              dialog.show();
            }
          }
        }

        return;
      }

      // logging mode
      long duration = currentTime - lastTimestamp; // millis
      // lastTimestamp moves on every tick, so duration is the time since the previous tick, not
      // since the last point.
      lastTimestamp = currentTime;

      // trackDistance catches up to liveDistance only at the end of a step that passes the test,
      // so step is the distance since the last step that passed.
      double step = liveDistance - trackDistance; // meters

      // start the track
      if (pointCount == 0)
      {
        // The first point is written with startTime, the charts get their zero-distance entries,
        // and the sums are seeded, so the later averages divide by the point count. There is no
        // return here, so this tick goes on to the step test.
        pointCount++;

        trackWriter.writePoint(
            startTime, currentLocation, getElevation(), currentSpeed,
            trackDistance, getSlope(), heartRate, cadence, (int)(power+0.5f), (int)(temperature+0.5f));

        if (mapOverlay != null)
          mapOverlay.addLocation(currentLocation);

        for (int sensor = 0; sensor <= 2; sensor++)
        {
          if (altitudeValues[sensor] == -9999.0)
            continue;

          altitudeChart.addValue(sensor, 0, altitudeValues[sensor]);
        }

        // reset charts
        speedChart.addValue(0, 0, 0);
        speedChart.addValue(1, 0, 0);

        heartRateSum = heartRate;
        cadenceSum = cadence;
        powerSum = power;
        lastElevation = getElevation();
      }

      // Steps shorter than the fix accuracy (at least minAccuracy) are not logged, and their time
      // adds to the current break; with accuracy 8 and minAccuracy 5, the threshold is 8 m.
      double minDistance = currentLocation.getAccuracy();
      if (minDistance < minAccuracy)
        minDistance = minAccuracy;

      // skip
      if (step < minDistance)
      {
        currentBreakTime += duration;
        updateDisplay();
        return;
      }

      // Chart x values here use the distance before this step is added.
      double kilometers = trackDistance / 1000.0;

      // consider break
      if (currentBreakTime >= breakThresholdMs)
      {
        // A break at or over breakThresholdMs is written as a break record, with no point, and its
        // time goes to totalBreakTime. A break of 2 minutes or more also shows a toast, ends the
        // map segment and adds 0 to the smoothed-speed series.
        logMessage("timer_action: break = " + formatDuration(currentBreakTime));

        trackWriter.writeBreak(
            currentTime, lastLocation, getElevation(), currentSpeed,
            trackDistance, getSlope(), heartRate, cadence, (int)(power+0.5f), (int)(temperature+0.5f));

        if (currentBreakTime >= 120000)
        {
          showToast(breakLabel + format(": %d sec", currentBreakTime / 1000));

          if (mapOverlay != null)
            mapOverlay.finishSegment(lastLocation);

          speedChart.addValue(1, kilometers, 0.0);
        }

        totalBreakTime += currentBreakTime;
        currentBreakTime = 0;
      }
      else
      {
        // A shorter pause counts as moving time, and a normal point is written.
        totalTime += currentBreakTime;
        currentBreakTime = 0;

        // A step over 1 km is logged and, unless quiet, shown in a dialog; a step of 1530 m reads
        // "1.5 km".
        if (step > 1000)
        {
          String header = format("Trackpoint %d", pointCount);
          String message = distanceLabel + format("  %.1f km", (step / 1000.0));

          logMessage(header);
          logMessage(message);

          if (!quietMode)
            postDialog(header, message, -5000L);
        }

        pointCount++;

        trackWriter.writePoint(
            currentTime, lastLocation, getElevation(), currentSpeed,
            trackDistance, getSlope(), heartRate, cadence, (int)(power+0.5f), (int)(temperature+0.5f));

        if (mapOverlay != null)
          mapOverlay.addLocation(lastLocation);

        for (int sensor = 0; sensor <= 2; sensor++)
        {
          if (altitudeValues[sensor] == -9999.0)
            continue;

          altitudeChart.addValue(sensor, kilometers, altitudeValues[sensor]);
        }

        // update current speed (m/s to km/h)
        speedChart.addValue(0, kilometers, currentSpeed * 3.6f);

        // smoothed speed (current speed for the first 200 meters)
        if (trackDistance < 200)
          speedChart.addValue(1, kilometers, currentSpeed * 3.6f);
        else
          speedChart.addValue(1, kilometers, averageSpeed * 3.6f);

        // A heart rate of 0 means no reading, so that tick adds nothing to the sum or the charts.
        if (heartRate > 0)
        {
          // update average heart rate
          heartRateSum += heartRate;
          avgHeartRate = heartRateSum / pointCount;

          heartChart.addValue(0, kilometers, heartRate);
          heartChart.addValue(1, kilometers, avgHeartRate);
        }

        if (cadence > 0)
        {
          // update average cadence
          cadenceSum += cadence;
          avgCadence = cadenceSum / pointCount;

          cadenceChart.addValue(0, kilometers, cadence);
          cadenceChart.addValue(1, kilometers, avgCadence);
        }

        if (power > 0)
        {
          // update average power
          powerSum += power;
          avgPower = powerSum / pointCount;
        }
      }

      totalTime += duration;
      trackDistance = liveDistance;
      // totalTime has just absorbed the tick duration, whether this tick wrote a break or a point.
      // Average speed is in m/s: 5000 m over 1000000 ms gives 5. Below 1 s of total time, the
      // current speed is used instead of dividing by a near-zero time.
      averageSpeed = (totalTime > 1000) ? (1000.0 * trackDistance) / totalTime : currentSpeed;

      if (currentSpeed > maxSpeed)   maxSpeed   = currentSpeed;
      if (cadence > maxCadence)      maxCadence = cadence;
      if (heartRate > maxHeartRate)  maxHeartRate = heartRate;
      // A minHeartRate of 0 means it is unset, so the next value replaces it; a reading of 0 is
      // no value.
      if (heartRate > 0 && (heartRate < minHeartRate || minHeartRate == 0))  minHeartRate = heartRate;

      // Climb uses the same distance threshold as the step test; this method passes sources 0 and
      // 1, and 2 only when there is a barometer.
      updateClimb(0, minDistance);
      updateClimb(1, minDistance);
      if (barometerSensor != null)
        updateClimb(2, minDistance);

      if (trackDistance > 30)
      {
        if (getAltitude() > maxAltitude)  maxAltitude = getAltitude();
        if (getAltitude() < minAltitude)  minAltitude = getAltitude();
      }

      // These entries use the updated distance, unlike the ones added with the point above.
      if (altitudeValues[0] != -9999.0)
        altitudeChart.addValue(0, trackDistance/1000.0, altitudeValues[0]);

      if (altitudeValues[1] != -9999.0)
        altitudeChart.addValue(1, trackDistance/1000.0, altitudeValues[1]);

      if (barometerSensor != null && altitudeValues[2] != -9999.0)
        altitudeChart.addValue(2, trackDistance/1000.0, altitudeValues[2]);

      updateDisplay();
    }

}
