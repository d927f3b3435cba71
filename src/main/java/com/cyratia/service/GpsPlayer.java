/*
 * Replays a stored track file as mock GPS fixes. play copies the given file to a private play
 * file, registers the GPS test provider and starts a PlaybackTask that sends the fixes. While the
 * play file exists, the player counts as busy. stop deletes the play file, sets stopped and
 * removes the test provider. The playback thread reads speed, interval, accuracy and startIndex
 * for each point, and messages reach the user as toasts posted through the handler.
 */
package com.cyratia.service;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;
import android.util.Log;

import task.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GpsPlayer {

    public GpsPlayer(Context _context) {
        context = _context;
        // The Handler is bound to the looper of the thread that builds the player, so toasts
        // posted from the playback thread run on that thread.
        handler = new Handler();
        filesDir = _context.getFilesDir();
        playFile = new File(filesDir, "gps_player.trk");
        // A play file left from an earlier run would make play report busy, so it is removed at
        // startup.
        if (playFile.exists()) {
            handler.post(new ToastMessage(this,"GPS-Player: delete play file."));
            playFile.delete();
        }
        speed = 1;
        // interval is the longest pause in milliseconds between two points; 0 removes the cap.
        interval = 2000;
        locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
    }

    void postMessage(String msg) {
        handler.post(new ToastMessage(this, msg));
    }

    void play(File file) {
        // The play file exists from the start of a copy until stop, so its presence refuses a
        // second playback.
        if (playFile.exists()) {
            handler.post(new ToastMessage(this, "GPS-Player is busy."));
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            FileOutputStream out = new FileOutputStream(playFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
            in.close();
            out.close();
        } catch (IOException e) {
            Log.v("GpsPlayer", "copy_file: " + e.toString());
            // Without a whole copy there is nothing to play, and the copy would mark it busy.
            playFile.delete();
            postMessage("GpsPlayer: " + e.toString());
            return;
        }

        postMessage("GpsPlayer: " + file.getName() + "  speed: " + speed);
        // If test provider setup fails, the error is only shown and playback still starts; each
        // later failing fix is logged by the playback.
        try {
            locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false,
                    true, true, false, 1, 1);
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider
                    .AVAILABLE, null, System.currentTimeMillis());
        } catch (Exception ex) {
            postMessage(ex.toString());
        }

        // stopped is cleared before the task starts, because the playback returns false for every
        // point while it is true.
        stopped = false;
        playbackTask = new PlaybackTask(this);
        playbackTask.start();
    }

    void stop() {
        // stop can be called both by the service and by the playback's onFinish, and the stopped
        // flag turns the second call into a no-op.
        if ( stopped ) return;
        if (!playFile.exists()) {
            handler.post(new ToastMessage(this,"GPS-Player not running."));
            return;
        }
        playFile.delete();
        stopped = true;
        try {
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.v("GpsPlayer", ex.toString());
        }
        handler.post(new ToastMessage(this,"GpsPlayer stopped."));
    }

    Context context;
    Handler handler;
    File filesDir;
    File playFile;
    LocationManager locationManager;
    float speed;
    long interval;
    float accuracy = 5;
    /**
     * Points whose distance value is below startIndex are skipped without being sent.
     */
    int startIndex = 0;
    boolean stopped = false;

    BackgroundTask playbackTask = null;
}
