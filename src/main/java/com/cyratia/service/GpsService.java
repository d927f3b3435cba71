/*
 * A foreground service that drives GpsPlayer from start intents. onCreate builds the player and an
 * ongoing low-priority notification, then enters the foreground. onStartCommand reads the "cmd",
 * "file", "speed", "start", "accuracy" and "skip" extras. For "play" it checks that the app holds
 * the mock-location app-op before it configures and starts the player, and for "stop" it stops
 * both the player and the service. The notification's close button sends a "stop" intent back
 * here. onDestroy stops the player and cancels the notification.
 */
package com.cyratia.service;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import util.DeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class GpsService extends Service {

    GpsPlayer player;
    /**
     * The main looper makes GpsToast runnables show their toasts on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    File filesDir;
    File gpsDir;

    private void logMessage(String msg) {
        if (msg.equals(""))
            msg = " ";
        Log.v("GpsService", msg);
    }

    /**
     * Rebuilds the custom layout with two text lines and a close button. The button's
     * PendingIntent restarts this service with cmd "stop", and FLAG_UPDATE_CURRENT keeps a single
     * PendingIntent for request code 12745. notify with id 9662 replaces the foreground
     * notification in place. onCreate must set notification and notificationManager before the
     * first call.
     */
    void updateNotification(String line1, String line2) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_small);
        remoteViews.setTextColor(R.id.notification_line1, Color.BLACK);
        remoteViews.setTextColor(R.id.notification_line2, Color.BLACK);
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("cmd", "stop");
        PendingIntent clientPendingIntent = PendingIntent.getService(this,
                12745, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.notification_close, clientPendingIntent);
        remoteViews.setTextViewText(R.id.notification_line1, line1);
        remoteViews.setTextViewText(R.id.notification_line2, line2);
        notification.setContent(remoteViews);
        notification.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        notificationManager.notify(9662, notification.build());
    }

    NotificationCompat.Builder notification;
    NotificationManagerCompat notificationManager;

    @Override
    public void onDestroy() {
        logMessage("onDestroy");
        if (player != null)
            player.stop();
        // notificationManager is set in onCreate, so it is available here.
        notificationManager.cancel(9662);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        logMessage("onLowMemory");
        super.onLowMemory();
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();
        PackageManager packageManager = getPackageManager();
        boolean isPhone = DeviceInfo.isPhone(this);
        filesDir = getFilesDir();
        gpsDir = new File(filesDir, "gps");
        // Whether current_track.gps exists only changes the log text; startup is otherwise the
        // same.
        boolean serviceRestart = new File(gpsDir, "current_track.gps").exists();
        player = new GpsPlayer(this);
        if (serviceRestart)
            logMessage("onCreate (RESTART)");
        else
            logMessage("onCreate");
        logMessage("");
        logMessage("start notification");
        notificationManager = NotificationManagerCompat.from(this);
        // API 26 and later need the channel before the builder's channel id means anything, and
        // both branches use the same id "GPS_Service_ID".
        if (Build.VERSION.SDK_INT < 26) {
            notification = new NotificationCompat.Builder(this, "GPS_Service_ID");
        } else {
            @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel
                    ("GPS_Service_ID", "sTracks GPS Service",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            notification = new NotificationCompat.Builder(this, "GPS_Service_ID");
        }
        notification.setPriority(Notification.PRIORITY_LOW);
        notification.setSmallIcon(R.drawable.icon64);
        notification.setOngoing(true);
        updateNotification("GPS Player", "");
        // Using the same id 9662 as updateNotification lets later calls replace this notification
        // and avoids adding a second one.
        startForeground(9662, notification.build());
        if (serviceRestart) {
            logMessage("Service Restart");
        }
        logMessage("onCreate finished");
        logMessage("");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        logMessage("onBind");
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration _config) {
        logMessage("onConfigurationChanged: " + _config.toString());
        super.onConfigurationChanged(_config);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These defaults apply when an extra is missing or the intent is null, which happens when
        // the system recreates a sticky service.
        String command = "";
        String fname = null;
        float speed = 1;
        int start = 0;
        float accuracy = 5;
        // The "skip" extra defaults to true, which keeps the player's 2000 ms cap so that longer
        // recorded gaps are shortened to 2 s. false sets interval to 0, and playback then waits
        // out every full gap.
        boolean interval = true;
        if (intent != null) {
            if (intent.hasExtra("cmd"))
                command = intent.getStringExtra("cmd");
            if (intent.hasExtra("skip"))
                interval = intent.getBooleanExtra("skip", true);
            if (intent.hasExtra("file"))
                fname = intent.getStringExtra("file");
            if (intent.hasExtra("speed"))
                speed = intent.getFloatExtra("speed", 1);
            if (intent.hasExtra("start"))
                start = intent.getIntExtra("start", 0);
            if (intent.hasExtra("accuracy"))
                accuracy = intent.getFloatExtra("accuracy", 5);
        }
        logMessage("");
        logMessage("onStartCommand " + new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(
                new GregorianCalendar().getTime()));
        logMessage("command = " + command);
        logMessage("fname  = " + fname);
        logMessage("speed  = " + speed);
        logMessage("start  = " + start);
        if (command.equals("play")) {

            boolean isAllowed = false;
            // Any exception from the app-op check leaves isAllowed false, so play is refused and
            // the service stops.
            try {
                AppOpsManager opsManager = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
                int uid = Process.myUid();
                isAllowed = (AppOpsManager.MODE_ALLOWED ==
                        opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, uid,
                                getPackageName()));
            } catch (Exception e) {
            }
            if (!isAllowed) {
                handler.post(new GpsToast(this, "Mock Location not enabled"));
                stopSelf();
            } else {
                File file = new File(fname);
                // The speed appears with one decimal, so speed 2 shows as "GPS Player  2.0 x".
                updateNotification(String.format(Locale.US, "GPS Player  %.1f x", speed), file.getName());
                // interval is reset on every play, because an earlier play with skip false leaves
                // it at 0.
                player.interval = 2000;
                if (!interval)
                    player.interval = 0;
                player.speed = speed;
                player.startIndex = start;
                player.accuracy = accuracy;
                // These fields are set before play, so if the player is already busy, play refuses
                // but the running playback picks up the new speed, interval and accuracy at its
                // next point.
                player.play(file);
            }
        }
        if (command.equals("stop")) {
            if (player != null)
                player.stop();
            // The player is cleared so that onDestroy, which checks for null, does not stop it a
            // second time.
            player = null;
            stopSelf();
        }
        // START_STICKY lets the system recreate the service after it is killed, and the null
        // intent that follows falls back to the defaults above.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        logMessage("onTaskRemoved");
        super.onTaskRemoved(intent);
    }

}
