/*
 * Turns the points of a track file into mock GPS fixes in real time. For each point, onTrackPoint
 * sleeps for the recorded gap to the previous point, capped by the player's interval and divided
 * by its speed. It then sets a fix with the point's position and altitude, the current time, the
 * configured accuracy and a speed scaled by the player's speed. It returns false once the player
 * is stopped, and onFinish calls the player's stop.
 */
package com.cyratia.service;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;

import track.TrackFile;

import java.io.File;

class LocationPlayback extends TrackFile {
    final GpsPlayer player;
    long lastTime = 0;

    LocationPlayback(GpsPlayer _player, File path) {
        super(path);
        player = _player;
    }

    @Override
    public void onLog(String title, String msg) {
        player.postMessage("Error: " + msg);
    }

    @Override
    public void onFinish() {
        player.stop();
    }

    @Override
    public boolean onTrackPoint(int trid, Location location, double dst, double speed, double slope,
                                  int timer, int speed_id, int grade_id, int power_id) {
        // Skipped points don't update lastTime, so the first point that is played is sent without
        // a pause.
        if (dst < player.startIndex)
            return true;
        if (player.stopped)
            return false;
        long time = location.getTime();
        double lon = location.getLongitude();
        double lat = location.getLatitude();
        double alt = location.getAltitude();
        // barometric pressure ratio, result not used
        Math.pow(1 - location.getAltitude() * 0.0065 / 288.15, 5.225);

        // 10 ms is subtracted from each recorded gap, and the cap is applied before dividing by
        // speed. Example: points 5000 ms apart with interval 2000 and speed 2 give 4990, which is
        // capped to 2000, and the sleep is (int)(1000 + 0.5) = 1000 ms. With interval 0 the sleep
        // is (int)(2495 + 0.5) = 2495 ms.
        long sleep = 10;
        if (lastTime != 0) {
            sleep = time - lastTime - sleep;
            if (player.interval > 0 && sleep > player.interval)
                sleep = player.interval;
            // Equal or decreasing timestamps give a gap of zero or less, and the point is sent
            // without sleeping.
            if (sleep > 0)
                try {
                    Thread.sleep((int) ((sleep / player.speed) + 0.5f));
                } catch (InterruptedException e) {
                }
        }

        float accuracy = player.accuracy;
        // The reported speed is multiplied by the playback speed, so at 2x it doubles along with
        // the pace of the positions.
        float sp3d = (float) speed * player.speed;
        long now = System.currentTimeMillis();
        Location playLocation = new Location(LocationManager.GPS_PROVIDER);
        // The fix carries the current wall time and elapsed-realtime stamp, not the recorded time;
        // setTestProviderLocation needs both stamps set.
        playLocation.setTime(now); // milli-second
        playLocation.setLongitude(lon);
        playLocation.setLatitude(lat);
        playLocation.setAltitude(alt);
        playLocation.setAccuracy(accuracy);
        playLocation.setSpeed(sp3d);
        playLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        try {
            player.locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, playLocation);
        } catch (Exception ex) {
            Log.v("GpsPlayer", ex.toString());
        }
        // lastTime keeps the recorded time, so the next gap is measured within the file and not
        // against the clock.
        lastTime = time;
        return true;
    }

}
