/*
 * Runs as a foreground Android service that keeps the live position, sensor readings and the
 * recorded track, and reports them by broadcast. onCreate opens the logs, loads the preferences,
 * wires up the GPS, NMEA, barometer, Bluetooth, battery and network listeners, reloads an
 * unfinished track file, and starts a one-second tick timer and ANT scanning. The listeners only
 * write shared fields such as currentLocation, pressure, heartRate, power and cadence. Each tick
 * reads those fields to work out altitude, heading, course position and laps, then appends a track
 * line and broadcasts a trackpoint. onStartCommand turns intents carrying cmd, param1 and param2
 * into actions such as begin, resume, finish, update_config and device connects. onDestroy undoes
 * the registrations and ends the process half a second later.
 */
package com.cyratia.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cyratia.share.bluetooth.Bluetooth;
import com.cyratia.share1.ant.AntSensorManager;
import com.cyratia.share1.ant.SampleWindow;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksRoot;
import download.Downloader;
import util.AssetCopier;
import util.HtmlUtil;
import task.BackgroundTask;
import track.Waypoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Keeps all of its state in package-private fields near the bottom. The sensor callbacks, the tick
 * timer and the command handler all read and write those same fields; no accessor methods stand
 * between them.
 */
public class DataService extends Service
{
  /**
   * Holds the level from the previous onTrimMemory call, so a repeated level is not logged again.
   */
  int trimLevel = 0;

  @Override
  public IBinder onBind(Intent intent)
  {
    // Returning null means no client can bind. Callers send commands through startService intents,
    // handled in onStartCommand, and receive results as package-restricted broadcasts.
    logWithTime("onBind");
    return null;
  }

  @Override
  public void onConfigurationChanged(Configuration config)
  {
    logWithTime("onConfigurationChanged");
    super.onConfigurationChanged(config);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    Context context = getBaseContext();
    // The cache copies bundled audio assets into tmpDir, because playSound plays them from a file
    // through FileProvider.
    soundFileCache = new AssetCopier(context);

    // Checked only once per service start. refreshStatus shows the no-permission text whenever
    // this is false.
    hasLocationPermission = (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);

    // The integer version code is scaled by 0.001; for example, code 1234 becomes 1.234. The
    // result is logged with three decimals and sent in every tracking message.
    appVersion = HtmlUtil.getVersionCode(this) * 0.001f;

    appDir  = getFilesDir();
    // gps holds the current and finished tracks, log holds the service and Bluetooth logs, and tmp
    // holds the copied sound files.
    gpsDir  = new File(appDir, "gps");
    logDir  = new File(appDir, "log");
    tmpDir  = new File(appDir, "tmp");

    srtmDir = new File(appDir, "srtm3");
    waypointsDir = new File(appDir, "WayPoints");

    serviceLogFile = new File(logDir, "service_log.txt");
    btLogFile      = new File(logDir, "bluetooth_log.txt");

    // This file exists only while a track is being recorded: finish and exit both rename it.
    // Finding it at startup therefore means the service is restarting during an unfinished track.
    trackFile = new File(gpsDir, "current_track.gps");
    calibrationFile = new File(gpsDir, "current_track.cal");
    courseFile = new File(appDir, "current_course.trk");

    // Sampled before anything can create or rename the track file, so it reflects the state left
    // by the previous run.
    boolean exists = trackFile.exists();

    trackWriter = null;
    serviceLogWriter = null;
    btLogWriter = null;

    try
    {
      // FileWriter without the append flag truncates both logs, so each service start begins fresh
      // log files.
      serviceLogWriter = new FileWriter(serviceLogFile);
      btLogWriter      = new FileWriter(btLogFile);
    }
    catch (IOException e)
    {
      // If opening fails, the writers stay null. writeLine returns early for a null writer, so
      // from then on messages reach only logcat.
      showToast(e.toString());
    }

    logDebug("");

    String format = "sTracks-%.3f DataService ";
    logDebug(format2(format, appVersion));

    Date startDate = Calendar.getInstance().getTime();
    String timeStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", startDate).toString();

    String startString;
    if (exists) startString = timeStr + "  restart";
    else        startString = timeStr + "  start";

    logDebug("--------------------------------");
    logDebug("");
    logDebug(startString);
    logDebug("");

    // The preferences must be loaded this early. Later steps read what loadConfig sets: srtmUrl
    // for the downloader, the auto-connect flags for the Bluetooth clients, soundUris for every
    // playSound, and useSrtm3 for the first elevation request.
    prefs = getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
    DataService.this.loadConfig();

    // READ WAYPOINTS

    new BackgroundTask()
    {
      @Override
      public void doWork()
      {
        long t0 = System.currentTimeMillis();

        // listFiles returns null when the WayPoints directory is missing, which is counted as zero
        // waypoints; the filter decides which files are taken.
        File[] addWpFiles = waypointsDir.listFiles(new WptFileFilter(DataService.this));
        int wpCount = (addWpFiles == null ? 0 : addWpFiles.length);

        if (wpCount > 0)
        {
          // The array is only assigned when files were found, so waypoints stays null otherwise;
          // the tick's nearest-waypoint search checks for null. The array is filled by this
          // background task, so early ticks may still see null.
          waypoints = new Waypoint[wpCount];

          for (int i = 0; i < wpCount; i++)
          {
            Waypoint wpt = new Waypoint();
            wpt.load(addWpFiles[i]);
            waypoints[i] = wpt;
            // The waypoint named exactly "Home" becomes homeLocation, which drives the home_dist
            // extra and the fallback start location. If several carry that name, the last one
            // listed wins.
            if (wpt.getName().equals("Home"))
            {
              homeLocation = wpt.getLocation();
            }
          }
        }

        // Taking the service lock keeps these log lines together with other blocks that log under
        // the same lock.
        synchronized (DataService.this)
        {
          logDebug("");
          logWithTime("read_waypoints");
          String format = "%d  Waypoints   %d msec";
          logDebug(format2(format, wpCount, System.currentTimeMillis() - t0));
        }
      }
    }.start();

    // AUDIO MANAGER (for Acoustic Signals)

    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

    // Sounds play on the music stream. Its volume at startup is remembered, so the completion
    // listener in playSound can restore it after the last sound ends.
    soundStream = AudioManager.STREAM_MUSIC;
    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    // SRTM MATRIX

    logWithTime("SRTM3 Matrix");
    logDebug("url = " + srtmUrl);
    // The downloader reports progress through onMessage into the service log. The lock taken
    // inside is the downloader instance, not the service.
    srtmClient = new Downloader(srtmDir, null, srtmUrl)
    {
      @Override
      protected void onMessage(String msg)
      {
        synchronized (this)
        {
          logDebug(msg);
        }
      }

    };

    // A 32-slot ring of recent fixes; the tick averages the altitude of the newest ones.
    altitudeHistory = new LocationBuffer();

    trackName = "";
    trackNameShort = "";
    currentLocation = null;
    // Tints the two shared GPS state drawables red and green.
    DrawableCompat.setTint(ContextCompat.getDrawable(getBaseContext(), R.drawable.gps_off), 0xFFA00000);
    DrawableCompat.setTint(ContextCompat.getDrawable(getBaseContext(), R.drawable.gps_on), 0xFF00A000);

    // WAKE LOCK

    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // The partial wake lock keeps the CPU running with the screen off, so ticks and sensor
    // callbacks keep arriving. It is acquired without a timeout and released in onDestroy.
    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyPowerManagerTag1");
    wakeLock.acquire();

    // start notification

    logDebug("");
    logWithTime("start notification");

    notificationManager = NotificationManagerCompat.from(DataService.this);
    // Channels exist only from Android O. The status channel is low importance and has its sound
    // removed, while the popup channel is high importance for the error notification sent at the
    // end of onCreate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      NotificationChannel notificationChannel = new NotificationChannel("sTracks_Channel_ID", "sTracks Data Service", NotificationManager.IMPORTANCE_LOW);
      notificationChannel.setSound(null, null);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationManager.createNotificationChannel(notificationChannel);

      NotificationChannel popupChannel = new NotificationChannel("sTracks_Popup_Channel_ID", "sTracks Popup Data Service", NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(popupChannel);
    }

    // The builder is kept in a field and reused by showNotification. Each later status update
    // rebuilds from it with new content under the same id.
    notificationBuilder = new NotificationCompat.Builder(DataService.this, "sTracks_Channel_ID");
    notificationBuilder.setContentTitle("sTracks");        // context title
    notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
    notificationBuilder.setSmallIcon(R.drawable.notify_icon);
    notificationBuilder.setOngoing(true);
    // Content has to be set before startForeground, because the first build of the builder is
    // posted as the foreground notification.
    DataService.this.refreshStatus();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    {
      // Id 9660 is the same id that showNotification posts and onDestroy cancels, so every refresh
      // replaces this notification instead of adding one. From Q onward, the service type is taken
      // from the manifest.
      startForeground(9660, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }
    else
    {
      startForeground(9660, notificationBuilder.build());
    }

    // PRESSURE SENSOR

    logWithTime("barometer listener");

    // Without a pressure sensor no listener is registered and pressure stays 0. Every barometer
    // branch in the tick, the ascent choice and getAltitude2 is keyed on pressure being above 0.
    SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

    if (pressureSensor != null)
    {
      PressureSensorListener listener = new PressureSensorListener();
      sensorManager.registerListener(listener, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    // BLUETOOTH INIT

    btScanner = new Bluetooth(DataService.this, "any")
    {
      // The "any" client is a general scanner. A status message is toasted and ends the
      // connection; received data is written to the Bluetooth log, and the log's path is broadcast
      // as bt_log.
      @Override
      public void onStatus(String status)
      {
        mainHandler.post(new ToastRunnable(DataService.this, status));
        disconnect();
      }

      @Override
      public void onDataReceived(String name, String addr, String status, String data)
      {
        writeLine(btLogWriter, "");
        writeLine(btLogWriter, "update_device");
        writeLine(btLogWriter, "name = " + name);
        writeLine(btLogWriter, "addr = " + addr);
        writeLine(btLogWriter, "stat = " + status);
        writeLine(btLogWriter, "data = " + data);

        btScanner.disconnect();
        broadcastDeviceMessage("bt_log", btLogFile.getPath(), "", "");
      }

      @Override
      public void log(String msg)
      {
        writeLine(btLogWriter, msg);
      }

    };
    btScanner.setVerbose(false);
    btScanner.setAddress("");
    btScanner.registerReceivers();

    // The heart-rate client. In onServicesChanged, extra[0] names the value: "bat" toasts the
    // battery percentage, and "hrt" carries the rate in extra[1] and an optional RR interval in
    // extra[2]. A null array sets the rate to 0.
    hrBluetooth = new Bluetooth(DataService.this, "hrt")
    {
      @Override
      public void onStatus(String status)
      {
        mainHandler.post(new ToastRunnable(DataService.this, status));
        disconnect();
      }

      @Override
      public void onServicesChanged(String[] extra)
      {
        if (extra == null)
        {
          updateHeartRate(0);
        }
        else
        {
          String param = extra[0];
          if (param.equals("bat"))
          {
            int battery = Integer.parseInt(extra[1]);
            String msg = format2("Battery %d %%", battery);
            showToast(msg);
          }

          if (param.equals("hrt"))
          {
            int rate = Integer.parseInt(extra[1]);
            updateHeartRate(rate);

            // A missing or unparseable third field leaves rr at 0, which skips the HRV update, so
            // packets without RR data only set the rate.
            int rr = 0;
            try
            {
              rr = Integer.parseInt(extra[2]);
            }
            catch (Exception ignored)
            {
            }

            if (rr != 0) updateHrvStats(rr);
          }
        }
      }

      @Override
      public void onDataReceived(String param, String name, String status, String extra)
      {
        broadcastDeviceMessage("bt_hrate", param, status, name);

        if (status.equals("available"))
        {
          showToast("HR " + param);
          // The post-increment plays sound 0 only for the first "available" since the counter was
          // last reset, which the startup connect task does. For example, count 0 plays the sound
          // and becomes 1; later reports stay silent.
          if (hrAvailableCount++ == 0) playSoundIndex(0);
        }

        if (status.equals("unavailable"))
        {
          mainHandler.post(new ToastRunnable(DataService.this, "No HR Data"));
        }

        if (status.equals("disconnected"))
        {
          mainHandler.post(new ToastRunnable(DataService.this, "HR disconnected"));
          hrConnectedId = "";
          hrDeviceName = "";
        }

        // The id and name are kept so that trackResumeState can re-broadcast the connection to a
        // user interface that attaches later.
        if (status.equals("connected"))
        {
          hrConnectedId = param;
          hrDeviceName = name;
          if (!extra.equals("")) showToast("Reconnect " + extra);
        }

      }

      @Override
      public void log(String msg)
      {
        logDebug(msg);
      }

    };
    hrBluetooth.setVerbose(hrAutoConnect);
    hrBluetooth.setAddress("Heart Rate Measurement");
    hrBluetooth.registerReceivers();

    // The power client. A "pwr" array carries, in order: instant power, an unused value, a time
    // value used for torque, wheel count and time, and crank count and time. Power goes through
    // the five-sample average; crank data gives cadence and wheel data gives speed and distance.
    powerBluetooth = new Bluetooth(DataService.this, "pwr")
    {
      @Override
      public void onStatus(String status)
      {
        mainHandler.post(new ToastRunnable(DataService.this, status));
        disconnect();
      }

      @Override
      public void onServicesChanged(String[] extra)
      {
        if (extra == null)
        {
          updatePowerAverage(0);
        }
        else
        {
          String param = extra[0];
          if (param.equals("bat"))
          {
            int battery = Integer.parseInt(extra[1]);
            String msg = format2("Battery %d %%", battery);
            showToast(msg);
          }

          if (param.equals("pwr"))
          {
            int instantPower = Integer.parseInt(extra[1]);
            Integer.parseInt(extra[2]);
            int PrevTime = Integer.parseInt(extra[3]);
            int wheelCount = Integer.parseInt(extra[4]);
            int wheelTime = Integer.parseInt(extra[5]);
            int crankCount = Integer.parseInt(extra[6]);
            int crankTime = Integer.parseInt(extra[7]);

            updatePowerAverage(instantPower);

            // The first time value becomes the base. If a later value falls below the base, the
            // base moves down by 2048 so the difference stays positive: base 1000 and value 500
            // give base -1048 and torque 1548.
            if (torqueBaseTime == -1) torqueBaseTime = PrevTime;
            if (PrevTime < torqueBaseTime) torqueBaseTime = torqueBaseTime - 2 * 1024;
            torque = PrevTime - torqueBaseTime;

            // crank revolutions -> cadence
            if (powerBaseA == -1) powerBaseA = crankCount;

            int crankRevs = crankCount - powerBaseA;
            int dCrankCount = crankRevs - powerBaseB;
            int dCrankTime = crankTime - powerBaseTime;
            // A negative time step has 64000 added: previous 63500 and now 500 give -63000, which
            // becomes 1000 ms.
            if (dCrankTime < 0) dCrankTime = dCrankTime + 64000;

            powerBaseB = crankRevs;
            powerBaseTime = crankTime;

            // Revolutions per millisecond step are turned into rpm: 2 revolutions in 1500 ms give
            // 2*60/1.5 = 80. With no new revolutions, cadence goes to 0 only if the time also did
            // not move; otherwise the previous cadence is kept.
            if (dCrankCount == 0)
            {
              if (dCrankTime == 0) setCadence(0);
            }
            else if (dCrankTime > 0)
            {
              setCadence(dCrankCount * 60 / (dCrankTime * 0.001f));
            }

            // wheel revolutions -> distance and speed
            if (cadBaseA == -1) cadBaseA = wheelCount;

            // Wheel revolutions are counted from the first packet like the cranks, but with a
            // 32000 time offset. Distance uses a fixed 2.1 m per revolution and is taken only
            // while indoorSpeedSet is exactly 0.
            int wheelRevs = wheelCount - cadBaseA;
            int dWheelCount = wheelRevs - cadBaseB;
            int dWheelTime = wheelTime - cadBaseTime;
            if (dWheelTime < 0) dWheelTime = dWheelTime + 32000;

            cadBaseB = wheelRevs;
            cadBaseTime = wheelTime;

            float wheelSize = 2.100f;
            float wheelMeters = wheelRevs * wheelSize;
            if (indoorSpeedSet == 0) wheelDistance = wheelMeters;

            if (dWheelCount == 0)
            {
              setIndoorSpeed(0);
            }
            else if (dWheelTime > 0)
            {
              // Speed in m/s is revolutions times wheel size over seconds: 3 revolutions in 2000
              // ms give 6.3/2 = 3.15. setIndoorSpeed applies it only while indoorSpeedSet is 0.
              setIndoorSpeed(dWheelCount * wheelSize / (dWheelTime * 0.001f));
            }
          }
        }
      }

      @Override
      public void onDataReceived(String param, String name, String status, String extra)
      {
        broadcastDeviceMessage("bt_power", param, status, name);

        if (status.equals("available"))
        {
          showToast("PWR " + param);
          if (powerAvailableCount++ == 0) DataService.this.playSoundIndex(1);
        }

        if (status.equals("disconnected"))
        {
          mainHandler.post(new ToastRunnable(DataService.this, "PWR disconnected"));
          powerConnectedId = "";
          powerDeviceName = "";
        }

        if (status.equals("connected"))
        {
          powerConnectedId = param;
          powerDeviceName = name;
          if (!extra.equals("")) showToast("Reconnect " + extra);
        }

      }

      @Override
      public void log(String msg)
      {
        logDebug(msg);
      }

    };
    powerBluetooth.setVerbose(powerAutoConnect);
    powerBluetooth.setAddress("Cycling Power Measurement");
    powerBluetooth.registerReceivers();

    // The cadence client. It takes its count and time from extra[3] and extra[4] and keeps its own
    // bases. Those bases start at 0, so the first packet's step is measured from zero. The rpm
    // formula and the 64000 offset match the power client's crank branch.
    cadBluetooth = new Bluetooth(DataService.this, "cad")
    {
      @Override
      public void onStatus(String status)
      {
        mainHandler.post(new ToastRunnable(DataService.this, status));
        disconnect();
      }

      @Override
      public void onServicesChanged(String[] extra)
      {
        if (extra == null)
        {
          setCadence(0);
        }
        else
        {
          String param = extra[0];
          if (param.equals("bat"))
          {
            int battery = Integer.parseInt(extra[1]);
            String msg = format2("Battery %d %%", battery);
            showToast(msg);
          }

          if (param.equals("cad"))
          {
            int wheelCount = Integer.parseInt(extra[3]);
            int wheelTime = Integer.parseInt(extra[4]);

            int dWheelCount = wheelCount - cadSensorBase;
            int dWheelTime = wheelTime - cadSensorBaseTime;
            if (dWheelTime < 0) dWheelTime = dWheelTime + 64000;

            cadSensorBase = wheelCount;
            cadSensorBaseTime = wheelTime;

            if (dWheelCount == 0)
            {
              setCadence(0);
            }
            else if (dWheelTime > 0)
            {
              setCadence(dWheelCount * 60 / (dWheelTime * 0.001f));
            }
          }
        }
      }

      @Override
      public void onDataReceived(String param, String name, String status, String extra)
      {
        broadcastDeviceMessage("bt_cadence", param, status, name);

        if (status.equals("available"))
        {
          showToast("CAD " + param);
          if (cadAvailableCount++ == 0) DataService.this.playSoundIndex(1);
        }

        if (status.equals("disconnected"))
        {
          mainHandler.post(new ToastRunnable(DataService.this, "CAD disconnected"));
          cadConnectedId = "";
          cadDeviceName = "";
        }

        if (status.equals("connected"))
        {
          cadConnectedId = param;
          cadDeviceName = name;
          if (!extra.equals("")) showToast("Reconnect " + extra);
        }

      }

      @Override
      public void log(String msg)
      {
        logDebug(msg);
      }

    };
    cadBluetooth.setVerbose(cadAutoConnect);
    cadBluetooth.setAddress("CSC Measurement");
    cadBluetooth.registerReceivers();

    // The temperature client. The "tmp" value is in hundredths, so 2150 becomes 21.5; a null array
    // resets the temperature to 0, which drops the temp extra from broadcasts.
    tempBluetooth = new Bluetooth(DataService.this, "tmp")
    {
      @Override
      public void onStatus(String status)
      {
        mainHandler.post(new ToastRunnable(DataService.this, status));
        disconnect();
      }

      @Override
      public void onServicesChanged(String[] extra)
      {
        if (extra == null)
        {
          now();
          temperature = 0;
        }
        else
        {
          String param = extra[0];
          if (param.equals("bat"))
          {
            int battery = Integer.parseInt(extra[1]);
            String msg = format2("Battery %d %%", battery);
            showToast(msg);
          }

          if (param.equals("tmp"))
          {
            int temp = Integer.parseInt(extra[1]);
            DataService.this.now();
            temperature = temp * 0.01f;
          }
        }
      }

      @Override
      public void onDataReceived(String param, String name, String status, String extra)
      {
        broadcastDeviceMessage("bt_temperature", param, status, name);

        if (status.equals("available"))
        {
          showToast("TMP " + param);
        }

        if (status.equals("unavailable"))
        {
          mainHandler.post(new ToastRunnable(DataService.this, "No TMP Data"));
        }

        if (status.equals("disconnected"))
        {
          mainHandler.post(new ToastRunnable(DataService.this, "TMP disconnected"));
        }

        if (status.equals("connected"))
        {
          if (!extra.equals("")) showToast("Reconnect " + extra);
        }
      }

      @Override
      public void log(String msg)
      {
        logDebug(msg);
      }

    };
    tempBluetooth.setVerbose(tempAutoConnect);
    tempBluetooth.setAddress("Temperature Measurement");
    tempBluetooth.registerReceivers();

    // The fitness client only reports connection states as bt_fitness messages. It always logs
    // verbosely and ignores service data.
    fitBluetooth = new Bluetooth(DataService.this, "fit")
    {
      @Override
      public void onStatus(String status)
      {
        mainHandler.post(new ToastRunnable(DataService.this, status));
        disconnect();
      }

      @Override
      public void onServicesChanged(String[] extra)
      {
      }

      @Override
      public void onDataReceived(String param, String name, String status, String extra)
      {
        broadcastDeviceMessage("bt_fitness", param, status, name);

        if (status.equals("available"))
        {
          showToast("FIT " + param);
        }

        if (status.equals("unavailable"))
        {
          mainHandler.post(new ToastRunnable(DataService.this, "No FIT Data"));
        }

        if (status.equals("disconnected"))
        {
          mainHandler.post(new ToastRunnable(DataService.this, "FIT disconnected"));
        }

      }

      @Override
      public void log(String msg)
      {
        logDebug(msg);
      }

    };
    fitBluetooth.setVerbose(true);
    fitBluetooth.setAddress("Indoor Bike Data");
    fitBluetooth.registerReceivers();

    // LOCATION MANAGER

    logDebug("");
    logWithTime("Location Manager");

    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    // Check Service is running
    String serviceName = GpsService.class.getName();
    // Up to 1000 running services are scanned for one whose class is GpsService.
    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    boolean serviceRunning = false;
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000))
    {
      if (serviceName.equals(service.service.getClassName()))
      {
        serviceRunning = true;
        break;
      }
    }

    // When no GpsService is running, any GPS test provider left behind is removed, so the manager
    // serves real fixes. Exceptions, for instance when no such provider exists, are ignored.
    if (serviceRunning == false)
    {
      try
      {
        locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
      }
      catch (Exception ignored)
      {
      }
    }

    boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    logWithTime("PROVIDER: enabled=" + locationEnabled);

    // With GPS switched off, the user gets a toast and, two seconds later, the location settings
    // screen. NEW_TASK is required to start an activity from a service context.
    if (locationEnabled == false)
    {
      showToast(msgLocationDisabled);
      final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mainHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          startActivity(intent);
        }
      }, 2000);

    }

    boolean nmeaAdded = false;

    logWithTime("Add NMEA Listener");
    // Both listener forms hand each sentence to parseNmea. Below N, the older listener type is
    // registered through reflection and the boolean result is read back; any failure leaves
    // nmeaAdded false, which is only logged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    {
      nmeaListener = new OnNmeaMessageListener()
      {
        @Override
        public void onNmeaMessage(String message, long timestamp)
        {
          parseNmea(message);
        }
      };
      nmeaAdded = locationManager.addNmeaListener(nmeaListener);
    }
    else
    {
      legacyNmeaListener = new GpsStatus.NmeaListener()
      {
        @Override
        public void onNmeaReceived(long timestamp, String message)
        {
          parseNmea(message);
        }
      };

      try
      {
        Class<?> c = LocationManager.class;
        Method m = c.getMethod("addNmeaListener", GpsStatus.NmeaListener.class);
        nmeaAdded = (Boolean) m.invoke(locationManager, legacyNmeaListener);
      }
      catch (Exception ignored)
      {
      }
    }

    if (nmeaAdded == false) logDebug("Adding NMEA-Listener failed");

    // Starting unavailable means the first accepted fix or valid RMC sentence flips the state
    // through setGpsAvailable, which broadcasts it and plays sound 3.
    gpsAvailable = false;

    logWithTime("Location Listener");
    gpsListener = new GpsLocationListener();
    try
    {
      // Fixes are requested about every locationIntervalMs (1000 ms) with no minimum distance. A
      // failure, for example a missing location permission, is logged, and the service runs on
      // without GPS fixes.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
              locationIntervalMs, 0, gpsListener);
    }
    catch (Exception e)
    {
      logDebug("requestLocationUpdates: " + e.toString());
    }

    logDebug("");
    logDebug("Last Known Locations");

    long timeGps = 0;
    long timeNet = 0;

    Location lastGpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    if (lastGpsLoc != null)
    {
      // The GPS altitude is corrected by geoidCorrection, which at this point is still its 48 m
      // default, because no GGA sentence has been parsed yet.
      lastGpsLoc.setAltitude(lastGpsLoc.getAltitude() - geoidCorrection);
      timeGps = lastGpsLoc.getTime();

      Date date = new Date(lastGpsLoc.getTime());
      String t = DateFormat.format("yyyy-MM-dd HH:mm:ss", date).toString();

      logDebug("GPS " + t);
      logDebug(format2("%.6f / %.6f / %3.0f acc: %.0f", lastGpsLoc.getLatitude(), lastGpsLoc.getLongitude(), lastGpsLoc.getAltitude(), lastGpsLoc.getAccuracy()));
      logDebug("");
    }

    Location lastNetLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    if (lastNetLoc != null)
    {
      timeNet = lastNetLoc.getTime();

      Date date = new Date(lastNetLoc.getTime());
      String t = DateFormat.format("yyyy-MM-dd HH:mm:ss", date).toString();

      logDebug("NET " + t);
      logDebug(format2("%.6f / %.6f / %3.0f acc: %.0f", lastNetLoc.getLatitude(), lastNetLoc.getLongitude(), lastNetLoc.getAltitude(), lastNetLoc.getAccuracy()));
      logDebug("");
    }

    // Takes the newer fix. When both times are equal, including both 0 because neither provider
    // has a fix, the GPS value is chosen, and that may be null.
    Location lastLocation = (timeNet > timeGps ? lastNetLoc : lastGpsLoc);
    lastKnownLocation = lastLocation;

    // lastKnownLocation is never null afterwards: it falls back to home or to an empty GPS
    // Location. The tick compares the current fix against this object to tell an old startup fix
    // from a fresh one.
    if (lastKnownLocation == null)
    {
      if (homeLocation != null) lastKnownLocation = homeLocation;
      else lastKnownLocation = new Location(LocationManager.GPS_PROVIDER);
    }

    // The providers' last known fix, not the home or empty stand-in above, is the current
    // location; without one the tick records nothing until a fix comes.
    currentLocation = lastLocation;
    // Asks the downloader once for the starting point's elevation; the returned value is not kept
    // here.
    if (useSrtm3 == true && currentLocation != null) {
      srtmClient.getElevation(currentLocation);
    }

    //
    // BATTERY RECEIVER
    //
    batteryReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        // Battery level becomes a fraction, level over scale: 45 of 100 gives 0.45. Missing extras
        // give -1. This broadcast is sticky, so the receiver fires right after registration.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level >= 0 && scale > 0) batteryLevel = 1.00f * level / scale;
        else batteryLevel = -1;
      }

    };
    registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    //
    // NETWORK RECEIVER
    //
    networkReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(final Context context, final Intent intent)
      {

        boolean networkWifi   = false;
        boolean networkMobile = false;

        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From Q onward the transports of the active network are read; older versions compare the
        // legacy network type. No active network, or no capabilities, counts as neither Wi-Fi nor
        // mobile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
          Network active = connectivity.getActiveNetwork();

          if (active == null)
          {
            networkWifi   = false;
            networkMobile = false;
          }
          else
          {
            NetworkCapabilities nc = connectivity.getNetworkCapabilities(active);
            if (nc == null)
            {
              networkWifi   = false;
              networkMobile = false;
            }
            else
            {
              networkWifi   = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
              networkMobile = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
          }
        }
        else
        {
          NetworkInfo active = connectivity.getActiveNetworkInfo();
          if (active == null)
          {
            networkWifi   = false;
            networkMobile = false;
          }
          else
          {
            networkWifi   = (active.getType() == ConnectivityManager.TYPE_WIFI);
            networkMobile = (active.getType() == ConnectivityManager.TYPE_MOBILE);
          }
        }

        // A network message is broadcast only when a flag changes, so repeated connectivity
        // intents with the same result stay quiet.
        if (networkWifi != wifiConnected)
        {
          String status = (networkWifi ? "available" : "unavailable");
          wifiConnected = networkWifi;
          DataService.this.broadcastDeviceMessage("network", "", status, "wifi");
        }

        if (networkMobile != mobileConnected)
        {
          String status = (networkMobile == false ? "unavailable" : "available");
          mobileConnected = networkMobile;
          DataService.this.broadcastDeviceMessage("network", "", status, "mobile");
        }

        // The downloader and the tracking code only go online while this is true.
        networkAvailable = (wifiConnected || mobileConnected);
      }
    };
    registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    //
    // LOAD EXISTING TRACK
    //
    if (exists)
    {
      logWithTime("Service Restart");
      logWithTime("reload_gps: " + trackFile.getPath());

      BufferedReader reader = null;

      String line = null;

      trackNameShort = "";
      trackName = "";
      pointCount = 0;
      totalDistance = 0;
      gpsFixCount = 0;
      breakStart = 0;
      breakAccumulated = 0;
      lastTrackLocation = null;
      lastPointAltitude = 0;

      // Index 0 is GPS altitude, 1 is SRTM3 and 2 is barometer. A last altitude of -9999 means no
      // anchor yet, so the first valid altitude only sets the anchor.
      for (int i = 0; i < 3; i++)
      {
        lastAscentAlt[i] = -9999.0;
        lastAscentTime[i] = 0;
        ascentTotals[i] = 0;
        descentTotals[i] = 0;
      }

      try
      {
        // The first line of the file is the track name that begin wrote. An empty file or a read
        // error leaves line null, and the rest of the reload is skipped.
        reader = new BufferedReader(new FileReader(trackFile));
        line = reader.readLine();
      }
      catch (IOException e)
      {
        logDebug("reload_gps: " + e.toString());
        line = null;
      }

      if (line != null)
      {
        trackName = line;
        trackNameShort = line;
        logDebug("name = " + trackName);
        // The short name keeps at most 16 characters.
        if (trackNameShort.length() > 16) trackNameShort = trackNameShort.substring(0, 16);

        Date beginDate = null;
        String pattern;
        // A 16-character name fits the pattern without seconds exactly; any other length is parsed
        // with seconds. A parse failure leaves trackBeginTime unchanged.
        if (trackName.length() == 16) pattern = "yyyy-MM-dd-HH-mm";
        else pattern = "yyyy-MM-dd-HH-mm-ss";

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try
        {
          beginDate = sdf.parse(trackName);
        }
        catch (Exception e)
        {
          logDebug("reload_gps: " + e.toString());
        }

        if (beginDate != null) trackBeginTime = beginDate.getTime();
        logDebug("track_begin_time = " + sdf.format(trackBeginTime));

        // Both start at the track begin, then currentTime moves to each point's time as points are
        // read.
        currentTime = trackBeginTime;
        lapStartTime = trackBeginTime;

        String item = "";

        // points

        logDebug("read gps file: " + trackFile.getName());

        while (true)
        {
          try
          {
            line = reader.readLine();
          }
          catch (IOException e)
          {
            logDebug("reload_gps: " + e.toString());
            line = null;
          }

          if (line == null)
          {
            // end of file

            if (lapMode == 1)
            {
              // Laps missed while the service was down are caught up in whole lap lengths. With
              // 60-minute laps and 150 minutes recorded, the start moves twice to the 120-minute
              // mark and lapCount grows by 2.
              long timeApply = lapTimeMinutes * 60 * 1000;
              while (currentTime > lapStartTime + timeApply)
              {
                lapStartTime += timeApply;
                lapCount++;
              }
            }

            if (lapMode == 2)
            {
              // Distance laps work the same way in metres: 10 km laps and 23.4 km recorded give
              // two laps, with the lap start at 20 km.
              int distApply = lapDistKm * 1000;
              while (totalDistance > lapStartDistance + distApply)
              {
                lapStartDistance += distApply;
                lapCount++;
              }
            }

            // Same source order as the tick: barometer if there is pressure, otherwise SRTM3 if
            // enabled, otherwise GPS.
            double ac = ascentTotals[0];
            if (useSrtm3 == true) ac = ascentTotals[1];
            if (pressure > 0) ac = ascentTotals[2];

            // The next distance announcement is in km, moved just past the distance so far: with
            // an interval of 10 and 23400 m, the values 0, 10 and 20 are passed and 30 remains.
            distanceNotifyNext = 0;
            while (totalDistance >= distanceNotifyNext * 1000) distanceNotifyNext += distanceNotifyInterval;

            // Same stepping for ascent in metres: interval 100 and 250 m of ascent give 300.
            ascentNotifyNext = 0;
            while (ac >= ascentNotifyNext) ascentNotifyNext += ascentNotifyInterval;

            // Points at the first ascent limit not yet reached. The sentinel 100000 in the last
            // slot stops the loop: with limits 1000/1500/2000 and 1200 m, the index becomes 1.
            ascentLimitIndex = 0;
            while (ac >= ascentLimits[ascentLimitIndex]) ascentLimitIndex++;

            long totalTime = currentTime - trackBeginTime;
            logDebug("gps_count  = " + gpsFixCount);
            logDebug("num_points = " + pointCount);
            logDebug("track_begin_time: " + sdf.format(trackBeginTime));
            logDebug("current_time: " + sdf.format(currentTime));
            logDebug("total_time = " + formatDuration(totalTime));
            logDebug(format2("total_dist = %.2f km", totalDistance / 1000f));
            logDebug(format2("ascent[0] = %.2f m", ascentTotals[0]));
            logDebug(format2("ascent[1] = %.2f m", ascentTotals[1]));
            logDebug(format2("ascent[2] = %.2f m", ascentTotals[2]));

            logDebug("end of reload_gps");
            try
            {
              reader.close();
            }
            catch (IOException e)
            {
              logDebug("reload_gps: " + e.toString());
            }
            break;
          }

          // The enabled marker needs no action, because GPS is on by default.
          if (line.equals("gps:enabled")) continue;

          // A track recorded without GPS resumes in indoor mode: location updates stop and GPS is
          // marked unavailable.
          if (line.equals("gps:disabled"))
          {
            gpsEnabled = false;
            locationManager.removeUpdates(gpsListener);
            setGpsAvailable(false, "gps:disable");
            indoorMode = true;
          }
          else if (line.length() == 0 || line.charAt(0) == '#')
          {
            // ignore
          }
          else
          {
            // Every field starts at 0, so values after an early stop in parsing stay 0.
            long time = 0;
            double lon = 0;
            double lat = 0;
            double alt = 0;
            float acc = 0;
            double srtm3Altitude = 0;
            double baroAltitude = 0;
            float dst = 0;
            float spd = 0;
            float prs = 0;

            // parsing stops at the first bad field, the fields read so far are used;
            // a line without the next separator ends the reading
            try
            {
              int nextpos;
              int oldpos = 0;

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              time = Long.parseLong(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              lon = Double.parseDouble(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              lat = Double.parseDouble(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              alt = Double.parseDouble(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              acc = Float.parseFloat(item);

              // gps altitude (not used)
              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              Double.parseDouble(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              srtm3Altitude = Double.parseDouble(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              baroAltitude = Double.parseDouble(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              dst = Float.parseFloat(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              spd = Float.parseFloat(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              prs = Float.parseFloat(item);

              // heart rate, power, cadence, temperature (not used)
              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              Integer.parseInt(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              Integer.parseInt(item);

              nextpos = line.indexOf(" ", oldpos);
              if (nextpos == -1) break;
              item = line.substring(oldpos, nextpos);
              oldpos = nextpos + 1;
              Float.parseFloat(item);

              item = line.substring(oldpos);
              Float.parseFloat(item);
            }
            catch (Exception e)
            {
              logDebug("reload_gps: " + e.toString());
            }

            // Counts every data line, including those whose negative accuracy keeps them out of
            // the point list.
            gpsFixCount++;

            // A negative accuracy marks a line that is not a track point; written as a negation,
            // the check also lets NaN through.
            if (!(acc < 0.0f))
            {
              pointCount++;

              Location newLocation = new Location(LocationManager.GPS_PROVIDER);
              newLocation.setTime(time);
              newLocation.setLongitude(lon);
              newLocation.setLatitude(lat);
              newLocation.setAltitude(alt);
              newLocation.setAccuracy(acc);
              newLocation.setSpeed(spd);
              currentTime = time;

              pressure = prs;

              if (lastTrackLocation == null)
              {
                lastTrackLocation = newLocation;
              }
              else
              {
                // During the reload, lastPointAltitude holds the previous moving point's stored
                // cumulative distance, so dist is the distance between stored totals and not a
                // recomputed distance between coordinates.
                long timeDelta = (time - lastTrackLocation.getTime());

                double dist = (dst - lastPointAltitude);
                double limit = acc;
                // A step shorter than the fix accuracy, or than pointMinDist if that is larger,
                // counts as standing still: accuracy 3 with a 5 m minimum gives a 5 m limit.
                if (limit < pointMinDist) limit = pointMinDist;

                if (dist < limit)
                {
                  // While stopped, breakStart is the time since the last moving point, and it
                  // grows as later points still count as stopped.
                  breakStart = timeDelta;
                }
                else
                {
                  totalDistance = (float) (totalDistance + dist);
                  accumulateAscent(0, alt, totalDistance, acc);
                  accumulateAscent(1, srtm3Altitude, totalDistance, acc);

                  // Barometer ascent is only replayed when this device has a pressure sensor,
                  // matching the live tick.
                  if (pressureSensor != null) accumulateAscent(2, baroAltitude, totalDistance, acc);

                  // When moving starts again after a pause of at least breakLimit, that whole gap
                  // is added to the accumulated break time. Shorter pauses count as moving time.
                  if (breakStart >= breakLimit)
                  {
                    breakAccumulated += timeDelta;
                  }

                  breakStart = 0;

                  lastTrackLocation = newLocation;
                  lastPointAltitude = dst;
                }
              }

              // pointCount has already been increased, so the point goes to index pointCount-1.
              // The 1025th point doubles the arrays from 1024 to 2048 and lands at index 1024.
              if (pointCount > pointAltitudes.length) growBuffers();
              // These arrays keep every point's barometer altitude and distance, so an SRTM3
              // calibration can later recompute the barometer ascent.
              pointAltitudes[pointCount - 1] = (float) baroAltitude;
              distHistory[pointCount - 1] = totalDistance;

            } // reading new point ok
          } // point tag

        } // loop until end of file
      }

      // Reopening the writers in append mode lets new points continue the reloaded file.
      trackResumeState();

      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String msg = "service_restart " + sdf.format(Calendar.getInstance().getTime());
      // sendTrackingEvent returns early unless the network, live tracking and a tracking name are
      // all present.
      sendTrackingEvent(msg);

    }
    // existing track

    // PERIODIC TIMER
    tickTimer = new CountDownTimer(100000000L, 1000)
    {
      // The timer runs for 100000000 ms, about 27.8 hours, in 1000 ms steps, so onTick is the
      // service's once-per-second heartbeat and onFinish does nothing. Each tick updates the
      // current position and track, then refreshes the notification and checks for ANT timeouts.
      @Override
      public void onTick(long millisUntilFinished)
      {
        // Every break out of this labelled block skips straight to the notification refresh and
        // the timeout check, so they still run without a usable fix.
        UPDATE_LOCATION:
        {
          if (currentLocation == null)
          {
            DataService.this.logWithTime("update_location: loc = null");
            break UPDATE_LOCATION;
          }

          // The tick works on one local reference, so a fix arriving meanwhile from the location
          // listener does not mix into this tick's values.
          Location location = currentLocation;
          long nowTime = DataService.this.now();
          currentTime = nowTime;
          Intent broadcastIntent = new Intent("STRACKS_UPDATE_TRACKPOINT");
          broadcastIntent.setPackage(DataService.this.getPackageName());
          broadcastIntent.putExtra("time", nowTime);

          srtmClient.setNetworkAvailable(networkAvailable);

          // wait (at most 10 ticks) until the srtm3 data is available
          if (useSrtm3 == true && ++srtm3Tries <= 10)
          {
            // A -9999 elevation means the data is not ready yet, and the rest of the tick is
            // skipped. On success srtm3Tries is set to 10, so the pre-increment pushes it past 10
            // and the wait never runs again. After ten failures the tick goes on without elevation
            // data.
            if (srtmClient.getElevation(location) == -9999.0)
            {
              if (srtm3Tries == 10)
              {
                logDebug("");

                String format = "SRTM3: timeout (%d)";
                logWithTime(format2(format, srtm3Tries));
              }
              break UPDATE_LOCATION;
            }

            logDebug("");

            String format = "SRTM3: ok (%d)";
            logWithTime(format2(format, srtm3Tries));

            srtm3Tries = 10;
          }

          double lon = location.getLongitude();
          double lat = location.getLatitude();
          double alt = location.getAltitude();
          float speed = location.getSpeed();
          float acc = location.getAccuracy();

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {
            location.getVerticalAccuracyMeters();
          }

          // find nearest WayPoint
          if (location != lastKnownLocation && nearestWaypoint == null)
          {
            // The search runs only on a fresh fix, never on the startup fix, and only until a
            // waypoint is found. It allows at most 10 attempts, each needing accuracy better than
            // the 30 m default waypointRadius. An attempt counts even when the waypoints are still
            // loading.
            if (waypointSearchCount < 10 && acc < waypointRadius)
            {
              waypointSearchCount++;

              if (waypoints != null)
              {
                long t0 = System.currentTimeMillis();

                double distMin = Double.MAX_VALUE;
                Waypoint wptNearest = null;

                // A plain linear scan over all waypoints.
                for (int i = 0; i < waypoints.length; i++)
                {
                  Waypoint wpt = waypoints[i];
                  double dist = location.distanceTo(wpt.getLocation());
                  if (dist < distMin)
                  {
                    wptNearest = wpt;
                    distMin = dist;
                  }
                }

                // Only a waypoint within the radius is kept; otherwise the name is set to the text
                // "null" for the log, and a later tick may search again until the attempts run
                // out.
                if (distMin <= waypointRadius)
                {
                  nearestWaypoint = wptNearest.getLocation();
                  nearestWaypointName = wptNearest.getName();
                }
                else
                {
                  nearestWaypoint = null;
                  nearestWaypointName = "null";
                }

                synchronized (DataService.this)
                {
                  logDebug("");
                  logWithTime("find_waypoint " + waypointSearchCount);
                  logDebug(format2("%s  %.2f m  %d msec", nearestWaypointName, distMin, System.currentTimeMillis() - t0));
                }
              }
            }
          }

          // -9999 stands for unknown in the broadcast extras when there is no home or no nearby
          // waypoint.
          double homeDistance = -9999;
          if (homeLocation != null) homeDistance = homeLocation.distanceTo(location);
          double waypointDistance = -9999;
          if (nearestWaypoint != null) waypointDistance = nearestWaypoint.distanceTo(location);

          // Heading follows the bearing from the last moving point. The difference is wrapped into
          // -180..180, and only a turn of more than 15 degrees moves the heading, by half: heading
          // 350 and bearing 20 give a delta of -330, wrapped to 30, so the heading becomes 365 and
          // then 5.
          if (lastTrackLocation != null && location != lastTrackLocation)
          {
            float delta = lastTrackLocation.bearingTo(location) - heading;
            if (delta > 180) delta = delta - 360;
            if (delta < -180) delta = delta + 360;
            if (Math.abs(delta) > 15.0f) heading = delta / 2 + heading;

            if (heading < 0) heading = heading + 360;
            else if (heading > 360) heading = heading - 360;
          }

          // Indoors the speed comes from the wheel data, and accuracy is fixed at 5 m, so the
          // written line and the distance checks see a plausible accuracy.
          if (indoorMode == true)
          {
            DataService.this.speed = wheelSpeed;
            acc = 5.0f;
          }
          else
          {
            DataService.this.speed = location.getSpeed();
          }

          double srtm3Altitude;
          double srtm3Distance;
          if (useSrtm3 == true)
          {
            // Beside the elevation, the distance to the nearest grid point is kept. The barometer
            // calibration below trusts an SRTM3 height only when that distance is under
            // srtmCalDist.
            srtm3Altitude = srtmClient.getElevation(location);
            srtm3Distance = location.distanceTo(Downloader.nearestPoint(location));
            srtmLocation = Downloader.nearestPoint(location);
          }
          else
          {
            srtm3Altitude = -9999;
            srtm3Distance = -9999;
          }

          // gps altitude: mean of the last (at most 8) locations
          double gpsAltitude;
          // The startup fix is used raw. Each fresh tick appends the current fix to the 32-slot
          // ring, even when it is the same fix as on the last tick, and averages the newest eight
          // or fewer: after three ticks the mean covers three entries.
          if (location == lastKnownLocation)
          {
            gpsAltitude = alt;
          }
          else
          {
            LocationBuffer buffer = altitudeHistory;
            int index = buffer.count;
            buffer.count = index + 1;
            buffer.locations[index % 32] = location;

            int n = buffer.count;
            if (n > 8) n = 8;
            double sum = 0;
            for (int i = 0; i < n; i++)
            {
              sum += buffer.locations[(buffer.count - i - 1) % 32].getAltitude();
            }
            // The mean is stored in the buffer and read back as the GPS altitude for this tick.
            buffer.altitude = (float) (sum / n);

            int m = buffer.count;
            if (m > 4) m = 4;
            for (int i = 0; i < m; i++)
            {
              buffer.locations[(buffer.count - i - 1) % 32].getSpeed();
            }

            gpsAltitude = altitudeHistory.altitude;
          }

          // Calibration sources in order of preference. First a waypoint within the radius that
          // has not yet been used for calibration. Then an SRTM3 height, taken if none has been
          // used yet or if its grid point is closer than srtmCalDist. Last, while nothing else has
          // calibrated, the GPS mean, for at most 25 calibrations in total.
          if (pressure > 0)
          {
            // Barometer Calibration by Waypoint or SRTM3
            if (nearestWaypoint != null && calibrationLocation != nearestWaypoint && waypointDistance < waypointRadius)
            {
              calibrateBarometer(nearestWaypointName, nearestWaypoint.getAltitude(), nearestWaypoint, waypointDistance, acc);
            }
            else if (srtm3Altitude != -9999 && (calibrationLocation == null || srtm3Distance < srtmCalDist))
            {
              calibrateBarometer("srtm3", srtm3Altitude, srtmLocation, srtm3Distance, acc);
            }
            else if (calibrationLocation == null && calibrationCount < 25)
            {
              // GPS calibrations pass no location, so calibrationLocation stays null. They repeat
              // every tick until calibrationCount reaches 25 or another source succeeds.
              calibrateBarometer("gps", gpsAltitude, null, 0, acc);
            }
          }

          // Check Course
          if (course != null && course.points.length > 0)
          {
            System.currentTimeMillis();

            CourseTrack currCourse = course;

            final double range = onCourseDist;

            // Course matching starts from the last matched index. A full search is skipped while
            // the fix is within onCourseDist (20 m) of that course point.
            int p = courseIndex;
            if (p < 0) p = 0;

            if (!(location.distanceTo(currCourse.points[p].location) < range))
            {
              // search the closest course point around the last index
              double distMin = Double.MAX_VALUE;

              // The search window is 100 points on each side, clipped to the array: index 250 on a
              // 300-point course searches 150 to 299.
              int s = p - 100;
              int e = p + 100;
              if (s < 0) s = 0;
              if (e > currCourse.points.length) e = currCourse.points.length;

              int best = -1;
              for (int i = s; i < e; i++)
              {
                double dist = currCourse.points[i].location.distanceTo(location);
                if (dist < distMin)
                {
                  best = i;
                  distMin = dist;
                }
              }
              p = best;
            }

            CourseTrack nearCourse = course;
            Location startPoint = nearCourse.points[p].location;
            double startDist = location.distanceTo(startPoint);

            Location nearPoint = new Location(LocationManager.GPS_PROVIDER);
            nearPoint.setLongitude(startPoint.getLongitude());
            nearPoint.setLatitude(startPoint.getLatitude());

            // refine the closest point along the neighbouring segments in 5 m steps
            for (int i = -1; i <= 1; i++)
            {
              // Only the previous and next course points are tried. j equal to or past the
              // second-to-last index is skipped, so the final segment is never refined.
              int j = p + i;
              if (j == p || j < 0) continue;

              CoursePoint[] points = nearCourse.points;
              if (j >= points.length - 1) continue;

              Location loc2 = null;
              if (j >= 0 && j < points.length)
              {
                loc2 = points[j].location;
              }

              // A segment is cut into about 5 m steps. For a 23 m segment, steps is 4 and
              // stepCount 5, and the loop tests the points at 2/5, 3/5 and 4/5 of the way.
              int steps = (int) (startPoint.distanceTo(loc2) / 5.0);

              double stepCount = steps + 1;
              double lonInc = (loc2.getLongitude() - startPoint.getLongitude()) / stepCount;
              double latInc = (loc2.getLatitude() - startPoint.getLatitude()) / stepCount;

              double stepLon = startPoint.getLongitude() + lonInc;
              double stepLat = startPoint.getLatitude() + latInc;

              while (--steps > 0)
              {
                stepLon += lonInc;
                stepLat += latInc;

                double latRad = Math.toRadians(location.getLatitude());
                double stepLatRad = Math.toRadians(stepLat);
                double x1 = Math.sin(stepLatRad) * Math.sin(latRad);
                double x2 = Math.cos(stepLatRad) * Math.cos(latRad);

                // Great-circle distance by the spherical law of cosines with a 6371 km radius. The
                // cosine is clamped to -1..1 so rounding cannot push acos out of range.
                double angle = Math.cos(Math.toRadians(location.getLongitude()) - Math.toRadians(stepLon)) * x2 + x1;
                if (angle > 1) angle = 1;
                if (angle < -1) angle = -1;

                double dist = Math.acos(angle) * 6.371E06;
                // Stepping stops at the first point that is not closer, so only the stretch
                // nearest the course point is followed.
                if (!(dist < startDist)) break;

                nearPoint.setLongitude(stepLon);
                nearPoint.setLatitude(stepLat);
                startDist = dist;

              } // inner loop
            }

            coursePoint = nearPoint;

            // Recomputed with the platform distance, which is the value the on/off course
            // thresholds use.
            startDist = location.distanceTo(nearPoint);
            courseIndex = p;
            courseClosestDist = startDist;

            // Beyond offCourseDist (50 m) each tick counts as off course; within onCourseDist (20
            // m) the count resets. Between the two the count is left alone, so a track hovering
            // around 30 m neither loses nor finds the course.
            if (startDist >= offCourseDist)
            {
              offCourseCount++;
              // Only the first four off-course ticks of a run are logged.
              if (offCourseCount <= 4)
              {
                logWithTime(format2("Off Course %d  p = %d  d = %.1f", offCourseCount, p, startDist));
              }
            }
            if (startDist <= onCourseDist)
            {
              if (offCourseCount > 0)
              {
                logWithTime(format2("On Course %d  p = %d  d = %.1f", offCourseCount, p, startDist));
                offCourseCount = 0;
              }
            }

            // The course is lost after offCourseLimit (4) off-course ticks in a row, and found
            // again on a tick with no off-course count. Loading a course while between 20 and 50 m
            // away can therefore report it found at once.
            if (onCourse == true)
            {
              if (offCourseCount >= offCourseLimit)
              {
                logDebug("COURSE LOST");
                onCourse = false;

                // Slot 15 is the course-lost sound and slot 14 course-found. The setting "tts" is
                // replaced by a spoken text in "tts:title:text" form, which playSound splits.
                String sound = soundUris[15];
                if (sound.equals("tts"))
                {
                  if (language.equals("Deutsch"))
                  {
                    sound = format2("tts:Warnung:Abweichung vom Kurs");
                  }
                  else
                  {
                    sound = format2("tts:Warning:Course lost");
                  }
                }

                playSound(sound);
              }
            }
            else
            {
              if (offCourseCount == 0)
              {
                logDebug("COURSE FOUND");
                onCourse = true;

                String sound = soundUris[14];
                if (sound.equals("tts"))
                {
                  if (language.equals("Deutsch"))
                  {
                    sound = format2("tts:Hinweis:Kurs gefunden");
                  }
                  else
                  {
                    sound = format2("tts:Notice:Course found");
                  }
                }

                playSound(sound);
              }
            }
          }

          broadcastIntent.putExtra("lon", lon);
          broadcastIntent.putExtra("lat", lat);
          broadcastIntent.putExtra("alt", alt);
          broadcastIntent.putExtra("dst", totalDistance);
          broadcastIntent.putExtra("spd", speed);
          broadcastIntent.putExtra("acc", acc);

          // Course extras are only added once a course is loaded and has at least one point, since
          // courseIndex is -1 otherwise.
          CourseTrack currCourse = course;
          if (currCourse != null && courseIndex != -1)
          {
            int index = courseIndex;
            double distance = currCourse.points[index].distance;
            double ascent = currCourse.points[index].ascent;
            broadcastIntent.putExtra("crs_index", index);
            broadcastIntent.putExtra("crs_lon", coursePoint.getLongitude());
            broadcastIntent.putExtra("crs_lat", coursePoint.getLatitude());
            broadcastIntent.putExtra("crs_dst", distance);
            broadcastIntent.putExtra("crs_asc", ascent);
            broadcastIntent.putExtra("crs_closest_dst", courseClosestDist);
            broadcastIntent.putExtra("crs_on_track", onCourse);
          }

          broadcastIntent.putExtra("gps_alt", gpsAltitude);
          broadcastIntent.putExtra("srtm3_alt", srtm3Altitude);
          broadcastIntent.putExtra("srtm3_dist", srtm3Distance);
          broadcastIntent.putExtra("home_dist", homeDistance);

          broadcastIntent.putExtra("speed", DataService.this.speed);
          broadcastIntent.putExtra("heading", heading);

          double baroAltitude;
          if (pressure > 0)
          {
            baroAltitude = getAltitude2();
            broadcastIntent.putExtra("baro_alt", baroAltitude);
            broadcastIntent.putExtra("prs", pressure);
            broadcastIntent.putExtra("prsnn", seaLevelPressureCal);
            broadcastIntent.putExtra("cali", calibrationCount);
          }
          else
          {
            baroAltitude = -9999;
          }
          // Sensor extras are present only when positive (temperature only when non-zero). A
          // receiver must treat a missing key as no data, and the -1 HRV placeholders never reach
          // it.
          if (heartRate > 0) broadcastIntent.putExtra("hrt", heartRate);
          if (hrvValue > 0) broadcastIntent.putExtra("hrvt", hrvValue);
          if (artefactCount > 0) broadcastIntent.putExtra("artefacts", artefactCount);
          if (hrr > 0) broadcastIntent.putExtra("hrr", hrr);
          if (sdnn > 0) broadcastIntent.putExtra("sdnn", sdnn);
          if (rmssd > 0) broadcastIntent.putExtra("rmssd", rmssd);
          if (pnn50 > 0) broadcastIntent.putExtra("pnn50", pnn50);
          if (power > 0) broadcastIntent.putExtra("pwr", power);
          if (torque > 0) broadcastIntent.putExtra("trq", torque);
          if (cadence > 0) broadcastIntent.putExtra("cad", cadence);
          if (temperature != 0) broadcastIntent.putExtra("temp", temperature);
          if (wheelSpeed > 0) broadcastIntent.putExtra("wheel_spd", wheelSpeed);
          if (wheelDistance > 0) broadcastIntent.putExtra("wheel_dst", wheelDistance);

          // Lap lengths in ms and m. Because && binds tighter than ||, either the time rule or the
          // distance rule can start a lap: distance mode with 10 km laps starts one at 10001 m
          // when the lap began at 0.
          long lapTime = 60 * 1000 * lapTimeMinutes;
          int lapDist = 1000 * lapDistKm;
          if (lapMode == 1 && nowTime > lapStartTime + lapTime
                  || lapMode == 2 && totalDistance > lapStartDistance + lapDist)
          {
            lapCount++;
            lapStartTime = nowTime;
            lapStartDistance = totalDistance;
            // The lap sound and the #lap marker only happen while recording; the lap count and
            // extra are produced either way.
            if (trackWriter != null)
            {
              playSoundIndex(7);
              writeGpsLine("#lap");
            }
            broadcastIntent.putExtra("lap", lapCount);
          }

          // setPackage keeps the broadcast inside this app.
          DataService.this.sendBroadcast(broadcastIntent);

          // write and upload data
          if (trackWriter == null)
          {
            // Without a recording, live tracking still receives the position, typed "point", with
            // no distance or ascent.
            if (liveTracking) DataService.this.sendTrackPoint("point", nowTime, location, gpsAltitude, srtm3Altitude, baroAltitude, 0f, 0, 0, heartRate);
          }
          else
          {
            if (indoorMode == true)
            {
              // With a fixed indoor speed, each one-second tick adds that many metres: 5.5 m/s
              // adds 5.5 m per tick. The total distance then follows the wheel distance.
              if (indoorSpeedSet > 0) wheelDistance = wheelDistance + indoorSpeedSet;
              totalDistance = wheelDistance;

              DataService.this.writeTrackPoint(nowTime, lon, lat, alt, acc, gpsAltitude, srtm3Altitude, baroAltitude, totalDistance, speed, pressure, heartRate, power, cadence, temperature);
              pointCount++;
            }
            else
            {
              // The first fix after begin becomes the anchor for distance and fixes the pressure
              // and barometer altitude baselines that finish compares against.
              if (lastTrackLocation == null)
              {
                lastPressure = pressure;
                lastBaroAlt = getAltitude2();
                lastTrackLocation = location;
              }
              else
              {
                long timeDelta = (nowTime - lastTrackLocation.getTime());
                double dist = location.distanceTo(lastTrackLocation);

                double limit = acc;
                if (limit < pointMinDist) limit = pointMinDist;

                if (dist < limit)
                {
                  // The break sound plays once, on the tick where the pause first reaches
                  // breakLimit: with a 10000 ms limit, a step from 9000 to 10000 plays it, and
                  // 11000 does not play it again.
                  if (breakStart < breakLimit && timeDelta >= breakLimit)
                  {
                    playSoundIndex(6);
                  }
                  breakStart = timeDelta;
                }
                else
                {
                  totalDistance = (float) (totalDistance + dist);
                  accumulateAscent(0, alt, totalDistance, acc);
                  accumulateAscent(1, srtm3Altitude, totalDistance, acc);

                  if (pressureSensor != null) accumulateAscent(2, baroAltitude, totalDistance, acc);

                  // Sound 5 marks moving again after a counted break, and the whole pause joins
                  // the accumulated break time.
                  if (breakStart >= breakLimit)
                  {
                    playSoundIndex(5);
                    breakAccumulated += timeDelta;
                  }

                  breakStart = 0;
                  lastTrackLocation = location;
                }
              }

              // Here the point is stored at index pointCount before the count grows, and the
              // arrays double once that index would pass the end.
              int segLength = pointAltitudes.length;
              if (pointCount > segLength - 1) growBuffers();
              pointAltitudes[pointCount] = (float) baroAltitude;
              distHistory[pointCount] = totalDistance;

              DataService.this.writeTrackPoint(nowTime, lon, lat, alt, acc, gpsAltitude, srtm3Altitude, baroAltitude, totalDistance, speed, pressure, heartRate, power, cadence, temperature);

              pointCount++;

              // Same source order for ascent as in the reload and the notification: barometer
              // before SRTM3 before GPS.
              double ascent = ascentTotals[0];
              if (useSrtm3 == true) ascent = ascentTotals[1];
              if (pressure > 0) ascent = ascentTotals[2];

              // Livetracking
              if (liveTracking && acc > 0)
              {
                DataService.this.sendTrackPoint("trkpoint", nowTime, location, gpsAltitude, srtm3Altitude, baroAltitude, speed, totalDistance, ascent, heartRate);
              }

              // notifications
              if (acousticVolume != 0)
              {
                // The heart-rate alarm fires once and then raises its limit to 1000 so it cannot
                // repeat. It is re-armed when the rate falls to hrLowThreshold: limit 170 fires at
                // 171 and re-arms at 160.
                if (heartRate >= hrAlarmLimit)
                {
                  hrAlarmLimit = 1000;
                  playSoundIndex(8);
                }

                if (heartRate <= hrLowThreshold)
                {
                  hrAlarmLimit = hrLimit;
                }

                boolean ascentHighLimit = false;

                if (ascent >= ascentNotifyNext) ascentHighLimit = true;

                // When ascent passes the next limit, a DelayedStatusTask starts with the flag and
                // the current index; the post-increment makes the next limit the target. The
                // 100000 sentinel keeps the index in range.
                if (ascent >= ascentLimits[ascentLimitIndex])
                {
                  synchronized (DataService.this)
                  {
                    logWithTime("Total Ascent Limit");
                    logDebug("ascent = " + ascent);
                    logDebug("index = " + ascentLimitIndex);
                    logDebug("");
                  }

                  new DelayedStatusTask(DataService.this, ascentHighLimit, ascentLimitIndex++).start();
                }

                // Ascent is announced at each interval mark, spoken when the setting is "tts".
                if (ascentHighLimit)
                {
                  String sound = soundUris[10];
                  if (sound.equals("tts"))
                  {
                    if (language.equals("Deutsch"))
                    {
                      sound = format2("tts:Aufstieg:%d Meter", ascentNotifyNext);
                    }
                    else
                    {
                      sound = format2("tts:Total Ascent:%d Meters", ascentNotifyNext);
                    }
                  }
                  playSound(sound);

                  // Jumps past every mark already reached, so one large gain announces once:
                  // interval 100, next 200 and ascent 235 leave next at 300.
                  while (ascent >= ascentNotifyNext)
                  {
                    ascentNotifyNext = ascentNotifyNext + ascentNotifyInterval;
                  }
                }

                // distanceNotifyNext is in km: with interval 10, 10000 m announces "10" and moves
                // next to 20.
                if (totalDistance >= distanceNotifyNext * 1000)
                {
                  String sound = soundUris[9];
                  if (sound.equals("tts"))
                  {
                    if (language.equals("Deutsch"))
                    {
                      sound = format2("tts:Distanz:%d Kilometer", distanceNotifyNext);
                    }
                    else
                    {
                      sound = format2("tts:Total Distance:%d Kilometers", distanceNotifyNext);
                    }
                  }
                  playSound(sound);

                  while (totalDistance >= distanceNotifyNext * 1000)
                  {
                    distanceNotifyNext += distanceNotifyInterval;
                  }

                }
              }

            }
            // write point
          }
        }

        // Runs on every tick, even without a fix, keeping the notification's elapsed time current.
        refreshNotification();

        // CHECK TIMEOUT

        int timeout = antTimeoutSec;
        // antTimeoutSec stays -1 unless set, which skips the check. A last-data time of 0 means no
        // data since the last reset. With a 10 s timeout and heart-rate data 11 s old, one restart
        // is requested, and restartAnt zeroes the times so the next tick does not fire again.
        if (timeout > 0)
        {
          int count = 0;
          long timeoutMsec = timeout * 1000;
          long t = DataService.this.now();

          if (lastHrTime > 0 && t > lastHrTime + timeoutMsec)
          {
            logWithTime("ANT+ HR TIMEOUT " + timeout);
            count++;
          }

          if (lastPowerTime > 0 && t > lastPowerTime + timeoutMsec)
          {
            logWithTime("ANT+ PWR TIMEOUT " + timeout);
            count++;
          }

          if (lastCadenceTime > 0 && t > lastCadenceTime + timeoutMsec)
          {
            logWithTime("ANT+ CAD TIMEOUT " + timeout);
            count++;
          }

          if (count > 0)
          {
            DataService.this.restartAnt("TIMEOUT " + timeout + " sec");
          }
        }
        // CHECK TIMEOUT

      }

      @Override
      public void onFinish()
      {
      }
    };
    // The timer starts only after the reload, so the first tick already sees the restored totals
    // and writers. The state broadcast right after tells receivers at once whether a track is
    // open.
    tickTimer.start();
    broadcastTrackState();

    // ANT INIT
    rrBuffer = new SampleWindow(500, 2000, 5);

    // rrBuffer is created before scanning and before the delayed Bluetooth connects, because RR
    // callbacks from either source feed it.
    logDebug("");
    logWithTime("Start ANT+ Scanning.");
    startAntScan();

    // After a one-second wait, every saved Bluetooth address is connected. The available counters
    // are reset first, so the first "available" report of each device plays its sound again.
    new BackgroundTask()
    {
      @Override
      public void doWork()
      {
        try
        {
          Thread.sleep(1000);
        }
        catch (InterruptedException ignored)
        {
        }

        logWithTime("Connect BT devices.");
        if (hrAddress.equals("") == false)
        {
          hrAvailableCount = 0;
          hrBluetooth.connect(hrAddress);
        }

        if (powerAddress.equals("") == false)
        {
          powerAvailableCount = 0;
          powerBluetooth.connect(powerAddress);
        }

        if (cadAddress.equals("") == false)
        {
          cadAvailableCount = 0;
          cadBluetooth.connect(cadAddress);
        }

        if (tempAddress.equals("") == false)
        {
          tempBluetooth.connect(tempAddress);
        }

      }
    }.start();

    // A missing gps directory is reported on the high-importance popup channel under its own id,
    // 9662, which onDestroy cancels. The check only runs from Android O onward.
    if (!gpsDir.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(DataService.this, "sTracks_Popup_Channel_ID");
      notifyBuilder.setSmallIcon(R.drawable.notify_icon);
      notifyBuilder.setContentTitle("sTracks Error");
      notifyBuilder.setContentText("App-Folder not existing.");
      notifyBuilder.setColor(0xFFA00000);

      NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
      bigText.bigText("App-Folder not existing.");
      notifyBuilder.setStyle(bigText);
      notificationManager.notify(9662, notifyBuilder.build());
    }

    logWithTime("onCreate finished");
  }

  /**
   * Teardown mirrors onCreate. The tick stops first, so it cannot use what is released after it.
   * Then the NMEA and location listeners, Bluetooth clients and receivers are removed, the wake
   * lock is released and ProviderService is stopped.
   */
  @Override
  public void onDestroy()
  {
    logWithTime("onDestroy");

    tickTimer.cancel();
    notificationManager.cancel(9660);
    notificationManager.cancel(9662);

    // The listener is removed the same way it was added: directly from N onward, through
    // reflection before that.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      if (nmeaListener != null) locationManager.removeNmeaListener(nmeaListener);
    } else {
      if (legacyNmeaListener != null) {
        try {
          Class<?> c = LocationManager.class;
          Method m = c.getMethod("removeNmeaListener", GpsStatus.NmeaListener.class);
          m.invoke(locationManager, legacyNmeaListener);
        } catch (Exception e) {
        }
      }
    }

    locationManager.removeUpdates(gpsListener);

    hrBluetooth.disconnect(); hrBluetooth.unregisterReceivers();
    powerBluetooth.disconnect(); powerBluetooth.unregisterReceivers();
    cadBluetooth.disconnect(); cadBluetooth.unregisterReceivers();
    tempBluetooth.disconnect(); tempBluetooth.unregisterReceivers();
    fitBluetooth.disconnect(); fitBluetooth.unregisterReceivers();
    btScanner.disconnect(); btScanner.unregisterReceivers();

    unregisterReceiver(batteryReceiver);
    unregisterReceiver(networkReceiver);

    wakeLock.release();

    Intent intent = new Intent(DataService.this, ProviderService.class);
    DataService.this.stopService(intent);

    super.onDestroy();

    task.BackgroundTask backgroundTask = new BackgroundTask()
    {
      @Override
      public void doWork()
      {
        try
        {
          Thread.sleep(500);
        }
        catch (InterruptedException ignored)
        {
        }
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    };
    // Half a second after super.onDestroy, the daemon task kills the process, ending every thread
    // and connection still left.
    backgroundTask.setDaemon(true);
    backgroundTask.start();

  }

  @Override
  public void onLowMemory()
  {
    logWithTime("onLowMemory");
    super.onLowMemory();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // After the system restarts a sticky service, the intent can be null, so cmd stays empty, no
    // branch matches and only the notification refresh runs.
    super.onStartCommand(intent, Service.START_STICKY, startId);

    String cmd = "";
    String param1 = "";
    String param2 = "";

    if (intent != null)
    {
      if (intent.hasExtra("cmd")) cmd = intent.getStringExtra("cmd");

      if (intent.hasExtra("param1")) param1 = intent.getStringExtra("param1");
      if (intent.hasExtra("param2")) param2 = intent.getStringExtra("param2");
    }

    logDebug("");
    // Parameters are logged for every command except update_config, whose param1 holds the whole
    // settings string.
    if (cmd.equals("update_config")) logWithTime("cmd: " + cmd);
    else logWithTime("cmd: " + cmd + " " + param1 + " " + param2);

    if (cmd.equals("crash"))
    {
      // The crash command calls playSound with null. Past the ringer and volume checks, the first
      // string comparison on the uri throws a NullPointerException.
      playSound(null);
    }

    if (cmd.equals("load_current_course"))
    {
      CourseTrack currentCourse = new CourseTrack();
      course = currentCourse;

      File file = courseFile;

      // READ POINTS
      ArrayList<CoursePoint> pointList = new ArrayList<CoursePoint>();

      // The reader fills the point list and the course it is given from courseFile. The course is
      // published in the field before reading starts.
      TrackFileReader loader = new TrackFileReader(currentCourse, file, pointList);

      loader.read();

      // Sizing the array to the list length lets toArray fill it in place; an empty course file
      // has no last point to log or reverse from.
      currentCourse.points = new CoursePoint[pointList.size()];
      currentCourse.points = pointList.toArray(currentCourse.points);

      logDebug("");
      logDebug("Course  " + course.name);
      logDebug("size = " + course.points.length);
      if (course.points.length > 0)
      {
        logDebug("dist = " + course.points[course.points.length - 1].distance);
        logDebug("asc  = " + course.points[course.points.length - 1].ascent);
      }

      // Reversing mirrors distances from the end: in a 5000 m course, a point at 1200 m becomes
      // 3800 m. Ascent is rebuilt because the climbs change direction.
      if (param1.equals("reverse") && course.points.length > 0)
      {
        CourseTrack reversedCourse = course;
        CoursePoint[] points = reversedCourse.points;

        double dist = points[points.length - 1].distance;

        int points_length = points.length;
        reversedCourse.points = new CoursePoint[points_length];

        for (int i = 0; i < points_length; i++)
        {
          CoursePoint point = points[points_length - i - 1];

          double distance = dist - point.distance;
          reversedCourse.points[i] = new CoursePoint(reversedCourse, point.location, distance, 0);
        }

        double eps = 0.90f;
        CoursePoint point0 = reversedCourse.points[0];

        double ascent = 0;

        point0.ascent = 0;

        for (int i = 1; i < reversedCourse.points.length; i++)
        {
          CoursePoint point = reversedCourse.points[i];

          double distDiff = point.distance - point0.distance;
          double altDiff = point.location.getAltitude() - point0.location.getAltitude();
          // A point counts once it is further from the anchor than its accuracy, or 5 m if that is
          // larger.
          double limit = point.location.getAccuracy();
          double minLimit = 5.0f;
          if (limit < minLimit) limit = minLimit;

          if (distDiff > limit)
          {
            double slope = altDiff / distDiff;
            // Height changes under 0.9 m are ignored and keep the old anchor, so small rises add
            // up. Only rises on slopes under 50 percent count; the anchor moves on any large
            // enough change, steep or not. For example, a 4 m rise over 20 m is a slope of 0.2 and
            // adds 4.
            if (Math.abs(altDiff) >= eps)
            {
              if (Math.abs(slope) < 0.5 && altDiff > 0)
              {
                ascent += altDiff;
              }

              point0 = point;
            }

          }
          point.ascent = ascent;
        }

        mainHandler.post(new ToastRunnable(DataService.this, "Course reversed)"));

        logDebug("course reversed");
      }

      // Until the first fix finds the nearest point, the course starts at its first point; a course
      // without points has none (-1).
      courseIndex = course.points.length > 0 ? 0 : -1;
      // The course point starts at the first point's location, so the broadcast extras have
      // coordinates before the first fix matches.
      if (course.points.length > 0) coursePoint = course.points[0].location;

    }
    else if (cmd.equals("update_config"))
    {
      // param1 holds key=value pairs joined by ";". A pair without "=", or with more than one,
      // gets an empty value: "a=b=c" sets nothing for a.
      String[] pairs = param1.split(";");

      for (int i = 0; i < pairs.length; i++)
      {
        String[] parts = pairs[i].split("=");
        String key = parts[0];
        String value = (parts.length == 2 ? parts[1] : "");
        if (key.equals("user")) userName = value;
        // "user" sets both names. The else-if chain below hangs on the second test, so every other
        // key reaches it.
        if (key.equals("user")) trackingName = value;

        else if (key.equals("language")) language = value;
        else if (key.equals("live_tracking")) liveTracking = value.equals("true");
        else if (key.equals("acoustic_signals_volume"))
        {
          // The volume is capped at 100; values below 0 pass through.
          acousticVolume = Integer.parseInt(value);
          if (acousticVolume > 100) acousticVolume = 100;
        }

        else if (key.equals("server_host")) serverHost = value;
        else if (key.equals("srtm3_url"))
        {
          // The new URL goes to the downloader straight away and takes effect on its next request.
          srtmUrl = value;
          srtmClient.setUrl(value);
        }

        else if (key.equals("use_srtm3_altitude")) useSrtm3 = value.equals("true");
        else if (key.equals("use_barometer_altitude")) useBaro = value.equals("true");
        else if (key.equals("accuracy_filter")) accuracyFilter = Float.parseFloat(value);
        else if (key.equals("ascent_eps")) ascentEps = Float.parseFloat(value);
        else if (key.equals("srtm3_calibration_dist")) srtmCalDist = Float.parseFloat(value);
        else if (key.equals("point_mindist")) pointMinDist = Float.parseFloat(value);

        else if (key.equals("break_limit")) breakLimit = Long.parseLong(value);

        else if (key.startsWith("sound_uri"))
        {
          // The index follows the prefix: "sound_uri12" sets slot 12. A non-numeric suffix, or an
          // index outside the 16 slots, is reported by toast.
          int num = -1;
          try
          {
            num = Integer.parseInt(key.replace("sound_uri", ""));
          }
          catch (NumberFormatException ignored)
          {
          }

          if (num >= 0 && num < soundUris.length)
          {
            soundUris[num] = value;
          }
          else
          {
            String err = "sound: illegal index = " + num;
            showToast(err);
          }
        }

        else if (key.equals("user_hrate_limit"))
        {
          // The alarm is re-armed 10 beats below the limit, and the alarm is reset to the new
          // limit: 175 gives 165.
          hrLimit = Integer.parseInt(value);
          hrLowThreshold = hrLimit - 10;
          hrAlarmLimit = hrLimit;
        }

        else if (key.equals("ascent_limits"))
        {
          // Exactly three space-separated integers are expected. The fourth slot keeps the
          // sentinel that bounds the ascent-limit index.
          String[] limits = value.split(" ");
          ascentLimits[0] = Integer.parseInt(limits[0].trim());
          ascentLimits[1] = Integer.parseInt(limits[1].trim());
          ascentLimits[2] = Integer.parseInt(limits[2].trim());
        }

        else if (key.equals("ascent_notify_interval")) ascentNotifyInterval = Integer.parseInt(value);
        else if (key.equals("distance_notify_interval")) distanceNotifyInterval = Integer.parseInt(value);

        else if (key.equals("bt_hrate_auto_connect"))
        {
          // Each auto-connect flag is also passed to its client as the verbose setting.
          hrAutoConnect = value.equals("true");
          hrBluetooth.setVerbose(hrAutoConnect);
        }
        else if (key.equals("bt_power_auto_connect"))
        {
          powerAutoConnect = value.equals("true");
          powerBluetooth.setVerbose(powerAutoConnect);
        }
        else if (key.equals("bt_cadence_auto_connect"))
        {
          cadAutoConnect = value.equals("true");
          cadBluetooth.setVerbose(cadAutoConnect);
        }
        else if (key.equals("bt_temperature_auto_connect"))
        {
          tempAutoConnect = value.equals("true");
          tempBluetooth.setVerbose(tempAutoConnect);
        }

      } // for loop

      logDebug("");

    } // update config

    else if (cmd.equals("login"))
    {
      userName = param1;
      trackingName = param1;
    }

    else if (cmd.equals("logout"))
    {
      userName = "";
      trackingName = "";
    }

    else if (cmd.equals("gps"))
    {
      // Enabling re-requests updates and marks GPS unavailable, so the next fix announces itself.
      // Disabling zeroes the ANT distance and marks GPS unavailable, without removing the location
      // updates.
      if (param1.equals("enable"))
      {
        gpsEnabled = true;
        gpsAvailable = false;
        indoorMode = false;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationIntervalMs, 0, gpsListener);
      }

      if (param1.equals("disable"))
      {
        gpsEnabled = false;
        if (antManager != null) antManager.zeroDistance();
        setGpsAvailable(false, "cmd");
      }
    }

    else if (cmd.equals("baro_calibrate"))
    {
      // The user gives the current altitude in metres as param1. It is passed with no location and
      // zero distance and accuracy, so it always calibrates.
      calibrateBarometer("User", Float.parseFloat(param1), null, 0, 0);
    }

    else if (cmd.equals("sound"))
    {
      // A sound still playing is stopped and released, and the active count is cleared. Without
      // the clear, the restore in the released player's listener would never be reached.
      if (mediaPlayer != null && mediaPlayer.isPlaying())
      {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        activeSoundCount = 0;
      }

      if (param1.equals("")) param1 = "default";

      // param2 overrides the volume for this one sound. playSound reads acousticVolume before it
      // returns, so restoring it right afterwards is enough.
      int savedVolume = acousticVolume;
      if (param2.equals("") == false) acousticVolume = Integer.parseInt(param2);

      playSound(param1);
      acousticVolume = savedVolume;
    }

    else if (cmd.equals("speak"))
    {
      // Builds the same "tts:title:text" form the notifications use.
      String p = "tts:" + param1 + ":" + param2;
      playSound(p);
    }

    else if (cmd.equals("bt_connect"))
    {
      // param1 picks the client and param2 is the device address. The address is kept only in
      // memory, for the rest of this service run.
      if (param1.equals("all")) btScanner.connect(param2);
      if (param1.equals("hrt"))
      {
        hrBluetooth.connect(param2);
        hrAddress = param2;
      }
      if (param1.equals("pwr"))
      {
        powerBluetooth.connect(param2);
        powerAddress = param2;
      }
      if (param1.equals("cad"))
      {
        cadBluetooth.connect(param2);
        cadAddress = param2;
      }
      if (param1.equals("tmp"))
      {
        tempBluetooth.connect(param2);
        tempAddress = param2;
      }
      if (param1.equals("fit")) fitBluetooth.connect(param2);
    }

    else if (cmd.equals("bt_disconnect"))
    {
      // Disconnecting clears the remembered address and id, so the device is neither re-broadcast
      // on resume nor reconnected. "all" includes the scanner.
      if (param1.equals("scan") || param1.equals("all")) btScanner.disconnect();
      if (param1.equals("hrt") || param1.equals("all"))
      {
        hrAddress = "";
        hrDeviceName = "";
        hrConnectedId = "";
        hrBluetooth.disconnect();
      }
      if (param1.equals("pwr") || param1.equals("all"))
      {
        powerAddress = "";
        powerDeviceName = "";
        powerConnectedId = "";
        powerBluetooth.disconnect();
      }
      if (param1.equals("cad") || param1.equals("all"))
      {
        cadAddress = "";
        cadDeviceName = "";
        cadConnectedId = "";
        cadBluetooth.disconnect();
      }
      if (param1.equals("tmp") || param1.equals("all"))
      {
        tempAddress = "";
        tempBluetooth.disconnect();
      }
    }

    else if (cmd.equals("ant_update")) antManager.reportStatus();

    else if (cmd.equals("ant_reset_hrv"))
    {
      // The HRV window is in seconds and defaults to 120 when param1 is not a number. The
      // statistics go back to -1 until new RR data arrives, so they vanish from the broadcasts.
      int window = 120;
      try
      {
        window = Integer.parseInt(param1);
      }
      catch (NumberFormatException ignored)
      {
      }

      hrvWindow = window;
      heartRate = 0;
      hrvValue = -1;
      artefactCount = -1;
      hrr = -1;
      sdnn = -1;
      rmssd = -1;
      pnn50 = -1;
    }

    else if (cmd.equals("ant_start"))
    {
      // Restarting a scan clears the heart-rate readings, and zeroing a last-data time keeps the
      // timeout check from firing before that sensor sends again.
      heartRate = 0;
      hrvValue = -1;
      artefactCount = -1;
      hrr = -1;
      sdnn = -1;
      rmssd = -1;
      pnn50 = -1;

      if (param1.equals("all"))
      {
        antManager.startScan("all");
        lastHrTime = 0;
        lastPowerTime = 0;
        lastCadenceTime = 0;
      }
      else if (param1.equals("hrate"))
      {
        antManager.startScan("hrate");
        lastHrTime = 0;
      }
      else if (param1.equals("power"))
      {
        antManager.startScan("power");
        lastPowerTime = 0;
      }
      else if (param1.equals("cadence"))
      {
        antManager.startScan("cadence");
        lastCadenceTime = 0;
      }

    }

    else if (cmd.equals("ant_stop"))
    {
      if (param1.equals("all")) antManager.stopScan("all");
      else if (param1.equals("hrate")) antManager.stopHeartRateScan();
      else if (param1.equals("power")) antManager.stopPowerScan();
      else if (param1.equals("cadence")) antManager.stopCadenceScan();
    }

    else if (cmd.equals("ant_restart"))
    {
      // With "disconnect", the remembered ANT ids and connect counts are cleared, so no device
      // reconnects by id and the connect sounds play again.
      if (param1.equals("disconnect"))
      {
        antHrId = "";
        antHrCount = 0;
        antPowerId = "";
        antPowerCount = 0;
        antCadenceId = "";
        antCadCount = 0;
        antTempId = "";
        antTempCount = 0;
      }
      DataService.this.restartAnt("user reset");
    }

    else if (cmd.equals("ant_connect"))
    {
      if (param1.equals("hrate")) antManager.connectHeartRateDevice(param2);
      if (param1.equals("power")) antManager.connectPowerDevice(param2);
      if (param1.equals("cadence")) antManager.connectCadenceDevice(param2);
      if (param1.equals("temp")) antManager.connectTemperatureDevice(param2);
    }

    else if (cmd.equals("ant_disconnect"))
    {
      if (param1.equals("hrate"))
      {
        antHrId = "";
        lastHrTime = 0;
        antManager.disconnectHeartRate();
      }
      else if (param1.equals("power"))
      {
        antPowerId = "";
        lastPowerTime = 0;
        antManager.disconnectPower();
      }
      else if (param1.equals("cadence"))
      {
        antCadenceId = "";
        lastCadenceTime = 0;
        antManager.disconnectCadence();
      }
      else if (param1.equals("temp"))
      {
        antTempId = "";
        antManager.disconnectTemperature();
      }
    }

    else if (cmd.equals("ant_pwr_calibrate")) antManager.manualCalibrate();
    else if (cmd.equals("ant_pwr_auto_zero")) antManager.setAutoZero(true);

    else if (cmd.equals("exit") || cmd.equals("disconnect") && trackWriter == null)
    {
      // exit always takes this branch, disconnect only without a recording, since && binds tighter
      // than ||. A leftover track file is renamed away, so the next start is not treated as a
      // restart.
      if (trackFile.exists())
      {
        trackFile.renameTo(new File(gpsDir, "stopped_track.gps"));
        calibrationFile.renameTo(new File(gpsDir, "stopped_track.cal"));

        mainHandler.post(new ToastRunnable(DataService.this, "service: gps_file should not exist."));
      }
      broadcastTrackState();
      sendTrackingEvent("service_stop");
      DataService.this.stopSelf();
    }

    else if (cmd.equals("stop_self")) DataService.this.stopSelf();

    else if (cmd.equals("connect"))
    {
        // Two seconds later the GPS and network states are re-broadcast for the interface that
        // just connected. A running recording gets a #resuming marker.
        new BackgroundTask()
        {
          @Override
          public void doWork()
          {
            try
            {
              Thread.sleep(2000);
            }
            catch (InterruptedException ignored)
            {
            }

            DataService.this.broadcastDeviceMessage("gps", "", gpsAvailable ? "available" : "unavailable", "start");
            DataService.this.broadcastDeviceMessage("network", "", wifiConnected ? "available" : "unavailable", "wifi");
            DataService.this.broadcastDeviceMessage("network", "", mobileConnected == false ? "unavailable" : "available", "mobile");
          }
        }.start();

      if (trackWriter != null)
      {
        writeGpsLine("#resuming");
      }
    }

    else if (cmd.equals("begin") || cmd.equals("resume"))
    {
      // begin and resume both take the track name from param1, shortened to 16 characters for
      // display.
      trackName = param1;
      trackNameShort = param1;
      if (trackNameShort.length() > 16) trackNameShort = trackNameShort.substring(0, 16);
      if (cmd.equals("begin"))
      {
        logWithTime("track_begin");
        lapCount = 0;
        lapStartTime = now();
        lapStartDistance = 0;

        // begin discards the open writers and truncates the track and calibration files. The name,
        // the gps state line and the column header are written before any point.
        pointCount = 0;

        if (trackWriter != null)
        {
          try
          {
            trackWriter.close();
          }
          catch (IOException e)
          {
            logDebug("track_begin: " + e.toString());
          }
        }

        if (calibrationWriter != null)
        {
          try
          {
            calibrationWriter.close();
          }
          catch (IOException e)
          {
            logDebug("track_begin: " + e.toString());
          }
        }

        trackWriter = null;
        calibrationWriter = null;

        try
        {
          trackWriter = new FileWriter(trackFile);
          calibrationWriter = new FileWriter(calibrationFile);
        }
        catch (IOException e)
        {
          logDebug("track_begin: " + e.toString());
        }

        writeGpsLine(trackName);
        if (gpsEnabled) writeGpsLine("gps:enabled");
        else            writeGpsLine("gps:disabled");

        // The header lists the 15 columns in the order writeTrackPoint writes them and the reload
        // parser reads them back.
        String format = "# t lon lat alt acc gps_alt srtm3_alt baro_alt dst spd prs hrt pwr cad tmp";
        writeGpsLine(format);
        writeCalibrationLine("# point_num total_dist delta");

        trackBeginTime = now();
        currentTime = trackBeginTime;
        breakStart = 0;
        breakAccumulated = 0;

        totalDistance = 0;
        lastTrackLocation = null;

        // All three ascent sources restart without an anchor.
        for (int i = 0; i < 3; i++)
        {
          lastAscentAlt[i] = -9999.0;
          lastAscentTime[i] = 0;
          ascentTotals[i] = 0;
          descentTotals[i] = 0;
        }

        ascentLimitIndex = 0;
        // Announcements start one interval ahead, so none fires at 0 m or 0 km.
        ascentNotifyNext = ascentNotifyInterval;
        distanceNotifyNext = distanceNotifyInterval;

        sendTrackingEvent("trk_begin " + trackName);
      }
      else
      {
        // resume keeps the current totals and reopens the files in append mode.
        trackResumeState();
      }
    }

    else if (cmd.equals("finish"))
    {
      // finish logs a summary, then, while recording, files the track under its own name and
      // closes the writers. The constants printed beside each ascent are the multipliers
      // accumulateAscent applies to ascentEps.
      long totalTime = getTotalTrackTime();
      long breakTime = getBreakTime();

      float diffp = pressure - lastPressure;
      double diffh = getAltitude2() - lastBaroAlt;

      logDebug("");
      logWithTime(trackName);
      logDebug("");
      logDebug("GPS   Count   = " + gpsFixCount);
      logDebug("Point Number  = " + pointCount);
      logDebug("Total Time    = " + formatDuration(totalTime));
      logDebug("Break Time    = " + formatDuration(breakTime));
      logDebug("Distance      = " + format2("%.1f km", totalDistance / 1000f));
      logDebug("");
      logDebug(format2("Ascent[GPS]  = %.1f m   (%.2f)", ascentTotals[0], 11.5f));
      logDebug(format2("Ascent[SRTM3]= %.1f m   (%.2f)", ascentTotals[1], 5.0f));
      logDebug(format2("Ascent[BARO] = %.1f m   (%.2f)", ascentTotals[2], 0.90f));
      logDebug("");
      logDebug("Calibration Summary");
      logDebug(format2("count = %d", calibrationCount));
      logDebug(format2("delta = %.1f m", calibrationDelta));
      logDebug(format2("diff  = %.1f hPa / %.1f m", diffp, diffh));
      logDebug("");

      if (trackWriter != null)
      {
        if (trackFile.exists())
        {
          String name = "track_save";
          try
          {
            BufferedReader reader = new BufferedReader(new FileReader(trackFile));
            name = reader.readLine();
            reader.close();
          }
          catch (IOException e)
          {
            logDebug(e.toString());
          }
          name = name.trim();

          // The finished track and its calibration file are named after the track name read back
          // from the first line, and a copy of the service log joins them.
          File file = new File(gpsDir, name + ".gps");
          trackFile.renameTo(file);

          file = new File(gpsDir, name + ".cal");
          calibrationFile.renameTo(file);

          // copy service log
          file = new File(gpsDir, name + ".log");

          File serviceLog = serviceLogFile;
          try
          {
            FileInputStream instream = new FileInputStream(serviceLog);
            FileOutputStream outstream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = instream.read(buffer)) != -1)
            {
              outstream.write(buffer, 0, length);
            }

            instream.close();
            outstream.close();
          }
          catch (IOException e)
          {
            logDebug("copy_file: " + e.toString());
          }

          // keep at most 50 files
          File[] files = gpsDir.listFiles();
          // After sorting with FileNameComparator, the first files beyond 50 are deleted, skipping
          // current_track files: 53 files delete the first three in sorted order. The .gps, .cal
          // and .log files all count toward the 50.
          Arrays.sort(files, new FileNameComparator(DataService.this));

          int num = 50;
          int dif = files.length - num;
          for (int i = 0; i < dif; i++)
          {
            if (files[i].getName().startsWith("current_track")) continue;
            files[i].delete();
          }
        }

        // The server is told before the name is cleared. The closed writers then make the next
        // state broadcast report "stopped".
        sendTrackingEvent("trk_finish");

        trackName = "";
        trackNameShort = "";

        try
        {
          trackWriter.close();
        }
        catch (IOException e)
        {
          logDebug("track_finish: " + e.toString());
        }
        trackWriter = null;
        if (calibrationWriter != null)
        {
          try
          {
            calibrationWriter.close();
          }
          catch (IOException e)
          {
            logDebug("track_finish: " + e.toString());
          }
          calibrationWriter = null;
        }
        broadcastTrackState();
      }

    }

    else if (cmd.equals("lap"))
    {
      // A manual lap only plays the lap sound and writes a marker; the lap counter and lap start
      // stay unchanged.
      playSoundIndex(7);
      writeGpsLine("#lap");
    }

    else if (cmd.equals("start"))
    {
      if (param1.equals("indoor") == true)
      {
        indoorMode = true;
        float indoorSpeed = Float.parseFloat(param2);
        // The indoor speed is taken only while still unset (-1). "start indoor 5.5" fixes 5.5 m/s,
        // which the tick adds as 5.5 m per second. "start indoor 0" sets 0, which lets ANT and
        // Bluetooth wheel data drive the speed and distance.
        if (indoorSpeedSet < 0)
        {
          indoorSpeedSet = indoorSpeed;
          wheelSpeed = indoorSpeed;
          logDebug(format2("indoor_speed = %.2f m/s", indoorSpeed));
        }
      }

      // Marks the start with the last tick time.
      writeGpsLine("#start " + currentTime);
    }

    else if (cmd.equals("stop"))
    {
      writeGpsLine("#stop " + currentTime);
    }

    // Every command ends with a notification and state refresh, so changes show at once without
    // waiting for the tick.
    refreshNotification();

    return Service.START_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent intent)
  {
    logWithTime("onTaskRemoved");
    super.onTaskRemoved(intent);
  }

  @Override
  public void onTrimMemory(int level)
  {
    // Only level changes are logged.
    if (level != trimLevel)
    {
      logWithTime("onTrimMemory  level = " + level);
    }

    trimLevel = level;
    super.onTrimMemory(level);
  }

  /**
   * Turns platform location updates into currentLocation, which the tick reads once a second.
   * Indoors every update is ignored.
   */
  private class GpsLocationListener implements LocationListener
  {
    String lastStatus = "unknown";

    @Override
    public void onLocationChanged(Location loc)
    {
      if (indoorMode == true) return;

      // A zero longitude or latitude is treated as no position.
      if (loc.getLongitude() == 0.0 || loc.getLatitude() == 0.0)
      {
        logWithTime("LOCATION IGNORED (invalid)");
      }
      else
      {
        // GPS is marked available before the accuracy test, so a coarse fix still counts as signal
        // without being used.
        setGpsAvailable(true, "onLocationChanged");

        float acc = loc.getAccuracy();
        // With the default filter of 50 m, a fix reporting 60 m is only logged.
        if (acc > accuracyFilter)
        {
          synchronized (this)
          {
            logWithTime(DataService.this.format2("LOCATION IGNORED (acc = %.1f)", acc));
            logDebug(format2("lon = %.7f", loc.getLongitude()));
            logDebug(format2("lat = %.7f", loc.getLatitude()));
            logDebug(format2("alt = %.1f", loc.getAltitude()));
          }
        }
        else
        {
          gpsFixCount++;

          // The fix time is replaced by the device clock, so the break and lap arithmetic compare
          // it with now() on one time base.
          loc.setTime(now());
          double alt = loc.getAltitude();

          mockLocation = loc.isFromMockProvider();
          if (mockLocation == true)
          {
            // derive the pressure from the mocked altitude
            double exp = 1.0 - alt / 44330.0;
            // A mock altitude drives the pressure through the barometric formula p =
            // p0*(1-h/44330)^5.255: 500 m gives about 954.6 hPa from 1013.25. The pressure
            // listener ignores the sensor meanwhile.
            double pow = Math.pow(exp, 5.255);
            pressure = (float) (pow * seaLevelPressure);
          }
          else
          {
            // Real fixes have the geoid separation from the GGA sentences (48 m until one arrives)
            // subtracted.
            loc.setAltitude(alt - geoidCorrection);
          }

          currentLocation = loc;
        }
      }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
      DataService.this.setGpsAvailable(false, provider);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
      DataService.this.logWithTime(provider + " enabled.");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
      String status_str = null;
      // Maps provider status codes to text; lastStatus keeps repeats out of the log.
      switch (status)
      {
        case LocationProvider.OUT_OF_SERVICE:
          status_str = "Out of Service";
          break;
        case LocationProvider.TEMPORARILY_UNAVAILABLE:
          status_str = "Temporarily Unavailable";
          break;
        case LocationProvider.AVAILABLE:
          status_str = "Available";
          break;
        default:
          status_str = null;
      }

      if (status_str.equals(lastStatus) == false)
      {
        DataService.this.logWithTime("GPS Status Changed: " + status_str);
        lastStatus = status_str;
      }
    }
  }

  /**
   * Smooths the barometer over its last 20 readings and publishes the mean into pressure.
   */
  private class PressureSensorListener implements SensorEventListener
  {
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
      // While the position is mocked, pressure follows the mock altitude instead of the sensor.
      if (mockLocation == true) return;

      if (event.sensor.getType() == Sensor.TYPE_PRESSURE)
      {
        float newPressure = event.values[0];
        // A running sum over a 20-slot ring: each reading adds itself and subtracts the value it
        // overwrites, so the 21st reading replaces slot 0.
        int k = pressureIndex % pressureHistory.length;
        pressureSum = newPressure - pressureHistory[k] + pressureSum;
        pressureHistory[k] = newPressure;
        pressureIndex++;

        // use the mean only when the history is filled
        if (pressureIndex >= pressureHistory.length)
        {
          // pressure stays 0 until 20 readings exist, which keeps the barometer branches off
          // during the first readings.
          pressure = pressureSum / pressureHistory.length;
        }
      }
    }
  }

  /**
   * Posts to the main looper, so any thread, including background tasks and sensor callbacks, can
   * call it.
   */
  public void showToast(String msg)
  {
    mainHandler.post(new ToastRunnable(this, msg));
  }

  /**
   * A new engine is created on each call. Once initialised, it chooses German for "Deutsch" and
   * otherwise English at 0.6 speed. It queues the first text, then either the second or 100 ms of
   * silence, both with utterance ids so the progress listener can track them.
   */
  void speak(final String text1, final String text2, int volume)     // text to speech
  {
    logDebug("");
    logWithTime("TextToSpeech");
    logDebug("txt1 = " + text1);
    logDebug("txt2 = " + text2);
    logDebug("vol  = " + volume);

    tts = new TextToSpeech(DataService.this, new TtsHolder(DataService.this, volume)
    {
      @Override
      public void onInit(int status)
      {
        if (status != TextToSpeech.SUCCESS)
        {
          logDebug("TextToSpeech: Initialization failed.");
        }
        else
        {
          Locale locale = Locale.ENGLISH;
          if (language.equals("Deutsch")) locale = Locale.GERMAN;
          else
          {
            tts.setSpeechRate(0.6f);
          }

          int result = tts.setLanguage(locale);
          if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
          {
            logDebug("tts: Language not supported");
          }
          else
          {
            tts.setOnUtteranceProgressListener(new TtsProgressListener(this));

            if (text1 != null)
            {
              HashMap<String, String> params2 = new HashMap<String, String>();
              params2.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_text1_id");
              tts.speak(text1, TextToSpeech.QUEUE_ADD, params2);

              HashMap<String, String> params = new HashMap<String, String>();
              params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_text2_id");
              if (text2 != null)
              {
                tts.speak(text2, TextToSpeech.QUEUE_ADD, params);
              }
              else
              {
                tts.playSilence(100, TextToSpeech.QUEUE_ADD, params);
              }
            }
          }
        }
      }
    });
  }

  /**
   * Re-announces the GPS and connected device states to receivers, then reopens the track and
   * calibration files in append mode, so points continue the same files.
   */
  void trackResumeState()
  {
    logWithTime("track_resume");

    broadcastDeviceMessage("gps", "", gpsAvailable ? "available" : "unavailable", "resume");

    if (antManager != null)
    {
      antManager.reportStatus();
    }

    if (hrConnectedId.equals("") == false) broadcastDeviceMessage("bt_hrate", hrConnectedId, "connected", hrDeviceName);
    if (powerConnectedId.equals("") == false) broadcastDeviceMessage("bt_power", powerConnectedId, "connected", powerDeviceName);
    if (cadConnectedId.equals("") == false) broadcastDeviceMessage("bt_cadence", cadConnectedId, "connected", cadDeviceName);

    if (trackWriter != null)
    {
      try
      {
        trackWriter.close();
      }
      catch (IOException e)
      {
        logDebug("track_resume: " + e.toString());
      }
    }

    if (calibrationWriter != null)
    {
      try
      {
        calibrationWriter.close();
      }
      catch (IOException e)
      {
        logDebug("track_resume: " + e.toString());
      }
    }

    trackWriter = null;
    calibrationWriter = null;

    try
    {
      trackWriter = new FileWriter(trackFile, true);
      calibrationWriter = new FileWriter(calibrationFile, true);
    }
    catch (IOException e)
    {
      logDebug("track_resume: " + e.toString());
    }
  }

  /**
   * Checks which ANT support packages are installed; getPackageInfo throws for a missing package,
   * which leaves its flag false.
   */
  void startAntScan()
  {
    boolean antPlugins = false;
    boolean antService = false;
    boolean antServer  = false;
    boolean antUsb = false;

    PackageManager manager = getPackageManager();

    try
    {
      PackageInfo info = manager.getPackageInfo("com.dsi.ant.plugins.antplus", 0);
      if (info != null) antPlugins = true;
    } catch (Exception e) { }

    try
    {
      PackageInfo info = manager.getPackageInfo("com.dsi.ant.service.socket", 0);
      if (info != null) antService = true;
    } catch (Exception e) { }

    try
    {
      PackageInfo info = manager.getPackageInfo("com.dsi.ant.server", 0);
      if (info != null) antServer = true;
    } catch (Exception e) { }

    try
    {
      PackageInfo info = manager.getPackageInfo("com.dsi.ant.usbservice", 0);
      if (info != null) antUsb = true;
    } catch (Exception e) { }

    logDebug("ant_plugins = " + antPlugins);
    logDebug("ant_radio   = " + antService);
    logDebug("ant_hal     = " + antServer);
    logDebug("ant_usb     = " + antUsb);

    // check for an ANT usb stick
    boolean antUsbDevice = false;
    // A USB stick is looked for only when the plugins, radio service and USB service are installed
    // but the built-in service is not. Any device whose product name contains "ANT" counts.
    if (antPlugins && antService && !antServer && antUsb)
    {
      UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
      HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
      Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
      logDebug("USB Devices: " + deviceList.size());

      while (deviceIterator.hasNext())
      {
        UsbDevice device = deviceIterator.next();
        logDebug(device.getDeviceName());
        logDebug("Product Name:  " + device.getProductName());
        logDebug("Manufacturer:  " + device.getManufacturerName());
        logDebug("Vendor Id:     " + device.getVendorId());
        logDebug("Product Id:    " + device.getProductId());
        logDebug("");

        if (device.getProductName() != null && device.getProductName().indexOf("ANT") != -1)
        {
          antUsbDevice = true;
          break;
        }
      }
    }

    // The manager is created only when the plugins and radio service are present together with
    // either the built-in service or a stick. Otherwise one ADAPTER_NOT_DETECTED message is
    // broadcast under ant_hrate.
    if (antPlugins && antService && (antServer || antUsbDevice))
    {
      antManager = new AntSensorManager(DataService.this)
      {

        @Override
        public void reportDeviceState(String hardware, int ian, String status, String error)
        {
          // Device numbers are compared as decimal text with the ids remembered from preferences
          // or earlier connections.
          String ids = format2("%d", ian);

          // Channel failures and search timeouts restart the whole ANT scan and return before the
          // broadcast at the end.
          if (status.equals("stopped") && (error.equals("OTHER_FAILURE") || error.equals("CHANNEL_NOT_AVAILABLE")))
          {
            String format = "ANT: %-7s %s";
            logWithTime(format2(format, hardware, error));
            DataService.this.restartAnt(error);
            return;
          }

          if (status.equals("connect_failed"))
          {
            logWithTime(format2("ANT: %-7s %s", hardware, status));
            if (error.equals("SEARCH_TIMEOUT"))
            {
              DataService.this.restartAnt(error);
              return;
            }
          }

          // A found device whose id matches a remembered id is connected automatically.
          if (status.equals("device"))
          {
            if (ids.equals(antHrId)) antManager.connectHeartRateDevice(ids);
            if (ids.equals(antPowerId)) antManager.connectPowerDevice(ids);
            if (ids.equals(antCadenceId)) antManager.connectCadenceDevice(ids);
            if (ids.equals(antTempId)) antManager.connectTemperatureDevice(ids);
          }

          if (status.equals("connected"))
          {
            if (hardware.equals("ant_hrate"))
            {
              DataService.this.showToast("ANT+ HR-Sensor: " + ids);
              // The connect sound plays only for the first connection since the counts were last
              // cleared.
              if (antHrCount == 0) DataService.this.playSoundIndex(0);
              antHrId = ids;
              antHrCount++;
            }

            if (hardware.equals("ant_power"))
            {
              DataService.this.showToast("ANT+ PWR-Sensor: " + ids);
              if (antPowerCount == 0) DataService.this.playSoundIndex(1);
              antPowerId = ids;
              antPowerCount++;
            }

            if (hardware.equals("ant_cadence"))
            {
              DataService.this.showToast("ANT+ CAD-Sensor: " + ids);
              antCadenceId = ids;
              antCadCount++;
            }

            if (hardware.equals("ant_temperature"))
            {
              DataService.this.showToast("ANT+ Temp-Sensor: " + ids);
              antTempId = ids;
              antTempCount++;
            }

          }

          if (status.equals("state"))
          {
            if (hardware.equals("ant_hrate")) DataService.this.showToast(format2("ANT+ HR %s : %s", ids, error));
            if (hardware.equals("ant_power")) DataService.this.showToast(format2("ANT+ PWR %s : %s", ids, error));
            if (hardware.equals("ant_cadence")) DataService.this.showToast(format2("ANT+ CAD %s : %s", antCadenceId, error));
            if (hardware.equals("ant_temperature")) DataService.this.showToast(format2("ANT+ TEMP %s : %s", antTempId, error));
          }

          // All other reports reach receivers as device messages, with the error text as the
          // value.
          DataService.this.broadcastDeviceMessage(hardware, ids, status, error);
        }

        @Override
        public void onInstantaneousCadence(int deviceIndex, long timestamp, float cadence)
        {
          DataService.this.lastCadenceTime = DataService.this.now();
          DataService.this.cadence = cadence;
        }

        @Override
        public void onHeartRate(int deviceIndex, long timestamp, int heartRate, long beatCount)
        {
          updateHeartRate(heartRate);
        }

        @Override
        public void onCadenceData(int deviceIndex, long timestamp, float cadence)
        {
          DataService.this.lastCadenceTime = DataService.this.now();
          DataService.this.cadence = cadence;
        }

        @Override
        public void onPedalPower(int deviceIndex, long timestamp, float power)
        {
          updatePowerAverage(power);
        }

        @Override
        public void onTorque(int deviceIndex, long timestamp, float torque)
        {
          DataService.this.torque = torque;
        }

        @Override
        public void onDistance(int deviceIndex, long timestamp, float distance)
        {
          // Wheel speed and distance from ANT are taken only when the indoor speed is set to 0.
          if (indoorSpeedSet == 0) DataService.this.wheelDistance = distance;
        }

        @Override
        public void onSpeed(int deviceIndex, long timestamp, float speed)
        {
          if (indoorSpeedSet == 0) DataService.this.wheelSpeed = speed;
        }

        @Override
        public void onRrInterval(int deviceIndex, long timestamp, float rrInterval)
        {
          // Dividing by 1.024 rescales the reported interval, so 1024 becomes 1000 ms, before it
          // enters the HRV window.
          float milliseconds = rrInterval / 1.024f;
          updateHrvStats(milliseconds);
        }

        @Override
        public void onTemperature(int deviceIndex, long timestamp, float temperature)
        {
          DataService.this.now();
          DataService.this.temperature = temperature;
        }

      };
      antManager.startScan("all");
    }
    else
    {

      logDebug("ANT+ NOT AVAILABLE.");
      logDebug("");
      broadcastDeviceMessage("ant_hrate", "0", "stopped", "ADAPTER_NOT_DETECTED");
    }
  }

  // ---------------------------------------------------------------------------------

  CountDownTimer tickTimer = null;

  /**
   * Counts started sounds that have not finished; the music volume is restored when it falls back
   * to 0.
   */
  int activeSoundCount = 0;
  AudioManager audioManager;
  String[] soundUris;
  MediaPlayer mediaPlayer;
  TextToSpeech tts;

  int soundStream = 0;
  int savedVolume = 0;

  PowerManager.WakeLock wakeLock;
  NotificationManagerCompat notificationManager;
  NotificationCompat.Builder notificationBuilder;
  LocationManager locationManager;

  long locationIntervalMs = 1000L;
  LocationListener gpsListener;
  OnNmeaMessageListener nmeaListener;
  GpsStatus.NmeaListener legacyNmeaListener;
  Location lastKnownLocation;
  Location currentLocation;
  float speed = 0;
  float heading = 0;

  /**
   * Total of counted pauses in ms; only pauses of at least breakLimit are added.
   */
  long breakAccumulated = 0;
  /**
   * Time since the last moving point while standing still, and 0 while moving.
   */
  long breakStart = 0;
  long breakLimit = 10 * 1000; // millisec
  /**
   * Length of the RR history window in seconds.
   */
  int hrvWindow = 120;

  int heartRate = 0;
  /**
   * -1 means no value yet; the broadcast leaves out any value that is not positive.
   */
  int hrvValue = -1;
  int artefactCount = -1;

  float hrr = -1;
  float sdnn = -1;
  float rmssd = -1;
  float pnn50 = -1;

  /**
   * Stamps the time for the ANT timeout check and tracks the session maximum.
   */
  void updateHeartRate(int rate)
  {
    lastHrTime = DataService.this.now();
    heartRate = rate;
    if (heartRate > maxHeartRate) maxHeartRate = heartRate;
  }

  /**
   * Keeps a window of RR intervals no longer than hrvWindow seconds and derives the statistics
   * from it. Oldest samples are dropped while the sum exceeds the window or the buffer is full:
   * with 120 s and a sum of 120400 ms, samples go until it is at most 120000. hrvValue is that sum
   * in ms.
   */
  void updateHrvStats(float msec)
  {
    // RR interval value
    int msec2 = (int) msec;
    hrr = msec2;
    rrBuffer.addSample(msec2);

    while (rrBuffer.getSum() > hrvWindow * 1000 || rrBuffer.getCapacity() == rrBuffer.getCount())
    {
      rrBuffer.removeOldest();
    }

    hrvValue = (int) rrBuffer.getSum();
    artefactCount = rrBuffer.getOutlierCount();

    sdnn = rrBuffer.getStdDeviation();
    rmssd = rrBuffer.getRms();
    pnn50 = rrBuffer.getJumpPercent();
  }

  int power = 0;
  /**
   * Averages the last five power readings, or fewer at the start, and rounds half up: 200 then 220
   * give 420/2 + 0.5, stored as 210. The timestamp feeds the ANT timeout check.
   */
  void updatePowerAverage(float value)
  {
    lastPowerTime = now();

    int k = powerIndex % powerHistory.length;
    powerSum = powerSum + value - powerHistory[k];
    powerHistory[k] = value;
    powerIndex++;

    int n = (powerIndex >= powerHistory.length ? powerHistory.length : powerIndex);
    power = (int) (powerSum / n + 0.5f);
  }

  /**
   * -1 marks a base not yet captured, so the first packet sets the origin for crank and wheel
   * counts.
   */
  int powerBaseA = -1;
  int powerBaseB = 0;
  int powerBaseTime = 0;

  int cadBaseA = -1;
  int cadBaseB = 0;
  int cadBaseTime = 0;

  // the cadence sensor's own counters, apart from the power meter's
  int cadSensorBase = 0;
  int cadSensorBaseTime = 0;

  /**
   * -1 until the first power packet sets the torque time base.
   */
  int torqueBaseTime = -1;
  float torque = 0;

  /**
   * Also stamps the time the ANT timeout check watches.
   */
  void setCadence(float staticCadence)
  {
    lastCadenceTime = now();
    cadence = staticCadence;
  }

  float wheelSpeed = 0;
  float cadence = 0;

  float wheelDistance = 0;
  float temperature = 0;

  /**
   * Seconds without data before ANT is restarted; -1 disables the check.
   */
  int antTimeoutSec = -1;
  int antRestartCount = 0;

  /**
   * Counts restarts, clears the last-data times so the timeout cannot fire again at once, and
   * stops every scan. The restart task then posts a refresh to the main looper.
   */
  void restartAnt(String reason)
  {
    antRestartCount = antRestartCount + 1;
    lastHrTime = 0;
    lastPowerTime = 0;
    lastCadenceTime = 0;

    logWithTime("ANT:Restart " + antRestartCount + " " + reason);

    if (antManager != null) antManager.stopScan("all");
    new AntRestartTask(DataService.this)
    {
      @Override
      public void doWork()
      {
        mainHandler.post(new DelayedRefreshTask(this));
      }
    }.start();

  }

  /**
   * Address from preferences or bt_connect; at startup, a non-empty address is connected
   * automatically.
   */
  String hrAddress = "";
  String hrDeviceName = "";
  String hrConnectedId = "";
  boolean hrAutoConnect = true;
  /**
   * Reset before each connect, so only the first "available" plays a sound.
   */
  int hrAvailableCount = 0;

  String powerAddress = "";
  String powerDeviceName = "";
  String powerConnectedId = "";
  boolean powerAutoConnect = true;
  int powerAvailableCount = 0;

  String cadAddress = "";
  String cadDeviceName = "";
  String cadConnectedId = "";
  boolean cadAutoConnect = true;
  int cadAvailableCount = 0;

  String tempAddress = "";
  boolean tempAutoConnect = true;

  Bluetooth btScanner     = null;
  Bluetooth hrBluetooth   = null;
  Bluetooth powerBluetooth = null;
  Bluetooth cadBluetooth  = null;
  Bluetooth tempBluetooth = null;
  Bluetooth fitBluetooth  = null;

  /**
   * Remembered ANT device ids; a device reported under one of them is connected automatically.
   */
  String antHrId = "";
  String antPowerId = "";
  String antCadenceId = "";
  String antTempId = "";

  AntSensorManager antManager;

  /**
   * Battery fraction from 0 to 1, or -1 when unknown.
   */
  float batteryLevel = -1;
  BroadcastReceiver batteryReceiver;

  boolean wifiConnected = false;
  boolean mobileConnected = false;
  boolean networkAvailable = false;
  BroadcastReceiver networkReceiver;

  AssetCopier soundFileCache;

  /**
   * The track and calibration writers are non-null exactly while a track is recorded. Many
   * branches use trackWriter == null to mean not recording.
   */
  FileWriter trackWriter;
  FileWriter calibrationWriter;
  FileWriter serviceLogWriter;
  FileWriter btLogWriter;

  /**
   * Metres subtracted from GPS altitude; parseNmea replaces it with the geoid separation from GGA
   * sentences.
   */
  float geoidCorrection = 48.0f;

  float appVersion;
  boolean hasLocationPermission;
  /**
   * Fixes reporting worse accuracy than this, in metres, are dropped.
   */
  float accuracyFilter = 50f;
  /**
   * Base ascent threshold. accumulateAscent multiplies it per source: 11.5 for GPS, 5 for SRTM3,
   * 0.9 for barometer.
   */
  float ascentEps = 1.0f;
  float pointMinDist = 5.0f; // if distance between two points smaller, than it is a pause
  /**
   * Three ascent limits plus a large sentinel that stops the index from running off the end.
   */
  double[] ascentLimits = {1000.0, 1500.0, 2000.0, 100000.00};
  int ascentLimitIndex = 0;
  /**
   * Next announcement marks: ascent in metres, distance in km.
   */
  int ascentNotifyNext = 0;
  int ascentNotifyInterval = 100;
  int distanceNotifyNext = 0;
  int distanceNotifyInterval = 10;
  boolean useSrtm3 = true;
  boolean useBaro = true;
  boolean indoorMode = false;
  /**
   * -1 means not set, 0 means wheel data from sensors drives the speed and distance, and a
   * positive value is a fixed speed in m/s.
   */
  float indoorSpeedSet = -1;

  Sensor pressureSensor = null;

  /**
   * Standard sea-level pressure, used to turn mock altitudes into pressure. The calibrated value
   * below is what getAltitude2 uses.
   */
  float seaLevelPressure = 1013.25f;
  float seaLevelPressureCal = 1013.25f;
  /**
   * Smoothed barometer pressure in hPa; 0 means no barometer, or not yet 20 readings.
   */
  float pressure = 0f;
  /**
   * Pressure and barometer altitude at the first point of the track, for the finish summary.
   */
  float lastPressure = 0;
  double lastBaroAlt = 0;

  float pressureSum = 0;
  float[] pressureHistory = new float[20];
  int pressureIndex = 0;

  float powerSum = 0;
  float[] powerHistory = new float[5];
  int powerIndex = 0;

  // files

  File appDir;
  /**
   * The gps directory keeps the current, stopped and finished tracks.
   */
  File gpsDir;
  File waypointsDir;
  File logDir;
  File tmpDir;

  File srtmDir = null;
  String defaultSrtmUrl = "xserver:srtm.example";
  String srtmUrl = "xserver:srtm.example";
  /**
   * Loads SRTM3 elevation tiles into srtmDir and answers elevation queries, with -9999 while
   * unknown.
   */
  Downloader srtmClient = null;

  File trackFile = null;
  File calibrationFile = null;
  File courseFile = null;

  File serviceLogFile = null;
  File btLogFile = null;

  String trackNameShort = "";
  String trackName = "";
  /**
   * Wall-clock start of the track in ms; currentTime is the latest tick or reloaded point time.
   */
  long trackBeginTime = 0;
  long currentTime;

  /**
   * Number of points written; also the next free index in the altitude and distance arrays.
   */
  int pointCount = 0;
  /**
   * First point after the previous SRTM3 calibration, where the next barometer correction ramp
   * starts.
   */
  int lastCalibrationCount = 0;

  /**
   * Indexed by source: 0 GPS, 1 SRTM3, 2 barometer.
   */
  double[] ascentTotals = new double[3];
  double[] lastAscentAlt = new double[3];
  /**
   * Holds the cumulative distance at each source's anchor, which accumulateAscent uses as the run
   * for its slope.
   */
  double[] lastAscentTime = new double[3];
  float totalDistance;
  double[] descentTotals = new double[3];
  /**
   * During the reload it holds the previous moving point's stored distance.
   */
  float lastPointAltitude;
  /**
   * The last point that counted as moving; distances and pauses are measured from it.
   */
  Location lastTrackLocation;

  /**
   * Position and time of the last live-tracking decision, for the 30 m or 5 s throttle.
   */
  Location lastSentLocation;
  long lastSentTime;

  Waypoint[] waypoints = null;
  int gpsFixCount = 0;
  /**
   * Consecutive RMC sentences without a valid fix.
   */
  int rmcInvalidCount = 0;

  /**
   * Number of ticks spent waiting for SRTM3 data, at most 10.
   */
  int srtm3Tries = 0;
  SharedPreferences prefs;
  String userName = "";
  String trackingName = "";
  boolean liveTracking = false;
  int lapTimeMinutes = 60;
  int lapDistKm = 10;
  /**
   * 0 means no automatic laps, 1 laps by lapTimeMinutes and 2 laps by lapDistKm.
   */
  int lapMode = 0;
  int lapCount;
  long lapStartTime;
  double lapStartDistance;
  int acousticVolume = 80;
  int antHrCount = 0;
  int antPowerCount = 0;
  int antCadCount = 0;
  int antTempCount = 0;
  /**
   * Time of the last sensor value, 0 when none since the last reset; read by the ANT timeout
   * check.
   */
  long lastHrTime = 0;
  long lastPowerTime = 0;
  long lastCadenceTime = 0;

  int hrLimit = 180;
  int hrLowThreshold = 170;
  /**
   * The current alarm threshold; set to 1000 after an alarm until the rate drops below
   * hrLowThreshold.
   */
  int hrAlarmLimit = 180;
  int maxHeartRate = -1;

  boolean gpsEnabled = true;
  boolean gpsAvailable = false;
  /**
   * Set after the server acknowledges an event. Until then sendTrackPoint sends trk_begin instead
   * of points.
   */
  boolean trackingStarted = false;
  /**
   * True when the last accepted fix came from a mock provider. It switches pressure and barometer
   * altitude over to the fix's altitude.
   */
  boolean mockLocation = false;

  /**
   * Last place used for calibration; a new calibration closer than 3 m to it is skipped.
   */
  Location calibrationLocation = null;
  int calibrationCount = 0;
  float calibrationDelta = 0;
  /**
   * An SRTM3 height is trusted for calibration only when its grid point is closer than this many
   * metres.
   */
  double srtmCalDist = 1.0;
  Location srtmLocation = null;
  /**
   * Metres within which a waypoint counts as reached and may calibrate the barometer.
   */
  double waypointRadius = 30.0;
  Location homeLocation = null;
  Location nearestWaypoint = null;
  String nearestWaypointName = null;

  int waypointSearchCount = 0;
  /**
   * Bound to the main looper, so toasts and the delayed settings screen run on the main thread.
   */
  Handler mainHandler = new Handler(Looper.getMainLooper());

  // COURSE

  CourseTrack course = null;
  /**
   * The point on the course nearest to the current fix, after refinement along the neighbouring
   * segments.
   */
  Location coursePoint = null;
  boolean onCourse = false;
  double courseClosestDist = -9999;
  /**
   * Index of the matched course point, or -1 without a course.
   */
  int courseIndex = -1;
  int offCourseCount = 0;
  int offCourseLimit = 4;
  /**
   * Off course beyond 50 m, back on within 20 m; the gap between them is hysteresis.
   */
  double offCourseDist = 50;
  double onCourseDist = 20;

  String language;

  /**
   * Per-point barometer altitude and cumulative distance. They let a calibration rewrite earlier
   * altitudes and recount the barometer ascent.
   */
  float[] pointAltitudes = new float[1024];
  float[] distHistory = new float[1024];
  LocationBuffer altitudeHistory;
  SampleWindow rrBuffer;

  /**
   * Doubles both arrays and copies the old contents, keeping them the same length so one index
   * serves both.
   */
  void growBuffers()
  {
    int size = pointAltitudes.length;
    logDebug("");
    logDebug("resize vector: sz = " + (size * 2));

    float[] nalt = pointAltitudes;
    pointAltitudes = new float[size * 2];

    for (int i = 0; i < size; i++)
    {
      pointAltitudes[i] = nalt[i];
    }

    float[] ndst = distHistory;
    distHistory = new float[size * 2];

    for (int i = 0; i < size; i++)
    {
      distHistory[i] = ndst[i];
    }
  }

  /**
   * English defaults; loadConfig switches them to German.
   */
  String msgGnssAvailable = "GNSS signal available.";
  String msgWaitingGnss = "Waiting for GNSS signal.";
  String msgLocationDisabled = "Location is disabled.\nPlease activate it.";

  String serverHost = sTracksRoot.hostsAll[0];

  int serverPort = 8888;

  /**
   * Every line is flushed, so the file stays complete up to the last line if the process is
   * killed. Write errors are ignored, since reporting them would recurse into the log.
   */
  void writeLine(FileWriter writer, String msg)
  {
    if (writer == null) return;

    try
    {
      writer.write(msg, 0, msg.length());
      writer.write('\n');
      writer.flush();
    }
    catch (IOException e)
    {
    }
  }

  void writeCalibrationLine(String msg)
  {
    if (calibrationWriter == null) return;

    try
    {
      calibrationWriter.write(msg, 0, msg.length());
      calibrationWriter.write('\n');
      calibrationWriter.flush();
    }
    catch (IOException e)
    {
      logDebug("write_calibration: " + e.toString());
    }
  }

  /**
   * Formats with the US locale, so decimals use a dot, which the reload's parseDouble needs. A
   * formatting error is logged and the point is skipped.
   */
  void writeTrackPoint(long ts, double lon, double lat, double alt, float acc, double gpsAlt, double srtm3Alt, double baroAlt, float dst, float spd, float prs, int hrt, int pwr, float cad, float tmp)
  {
    try
    {
      String msg = format2("%d %.6f %.6f %.1f %.1f %.1f %.1f %.1f %.2f %.2f %.1f %d %d %.1f %.1f", ts, lon, lat, alt, acc, gpsAlt, srtm3Alt, baroAlt, dst, spd, prs, hrt, pwr, cad, tmp);
      writeGpsLine(msg);
    }
    catch (Exception e)
    {
      logDebug("write_data: " + e.toString());
    }
  }

  /**
   * Does nothing while no track is open, so markers and points outside a recording are dropped.
   */
  void writeGpsLine(String msg)
  {
    if (trackWriter == null) return;

    try
    {
      trackWriter.write(msg, 0, msg.length());
      trackWriter.write('\n');
      trackWriter.flush();
    }
    catch (IOException e)
    {
      logDebug("write_gps_line: " + e.toString());
    }

  }

  /**
   * 3725000 ms gives 3725 s and "01:02:05". Hours are not wrapped, so 90000 s shows as 25:00:00.
   */
  String formatDuration(long msec)
  {
    int sec = (int) (msec / 1000);
    int h = sec / 3600;
    sec = sec - h * 3600;
    int m = sec / 60;
    sec = sec - m * 60;

    String durationText = format2("%02d:%02d:%02d", h, m, sec);

    return durationText;
  }

  /**
   * Wall-clock ms; every fix time is rewritten to this clock.
   */
  long now() { return Calendar.getInstance().getTimeInMillis(); }

  /**
   * Moving time is elapsed time minus 1 ms, counted breaks and an ongoing pause of at least
   * breakLimit. One hour elapsed, 300000 ms of breaks and a 20000 ms pause with a 10000 ms limit
   * give 3279999. Negative results are clamped to 0.
   */
  long getTotalTrackTime()
  {
    long totalTime = currentTime - trackBeginTime - 1 - breakAccumulated;
    if (breakStart >= breakLimit) totalTime = totalTime - breakStart;
    if (totalTime < 0)
    {
      logDebug("total_time < 0  t = " + totalTime);
      totalTime = 0;
    }

    return totalTime;
  }

  /**
   * Includes the current pause once it reaches breakLimit.
   */
  long getBreakTime()
  {
    long breakTime = breakAccumulated;
    if (breakStart >= breakLimit)
    {
      breakTime = breakTime + breakStart;
    }

    return breakTime;
  }

  /**
   * The US locale keeps decimal points fixed for files, logs and server messages regardless of
   * device settings.
   */
  String format2(String v1, Object... args)
  {
    String result = String.format(Locale.US, v1, args);
    return result;
  }

  /**
   * A mocked fix reports its own altitude. Without pressure or any calibration the result is
   * -9999.
   */
  double getAltitude2()
  {
    if (currentLocation != null && mockLocation == true)
    {
      return currentLocation.getAltitude();
    }

    if (pressure == 0 || calibrationCount == 0)
    {
      return -9999;
    }
    else
    {
      // Inverse barometric formula h = 44330*(1-(p/p0)^(1/5.255)): 954.6 hPa against 1013.25 gives
      // about 500 m.
      double exp = 1.0 / 5.255;
      double alt = 44330.0 * (1.0 - Math.pow(pressure / seaLevelPressureCal, exp));
      return alt;
    }
  }

  /**
   * Sets the reference sea-level pressure so that the current pressure maps to the base altitude.
   * It refuses an unknown base or accuracy worse than 100 m.
   */
  void calibrateBarometer(String source, double base, Location location, double dist, float acc)
  {
    if (base == -9999)
    {
      logWithTime("NO CALIBRATION: alt = undefined");
      return;
    }

    if (acc > 100)
    {
      logWithTime(format2("NO CALIBRATION: acc = %.0f", acc));
      return;
    }

    double alt = getAltitude2();
    // A place within 3 m of the last calibration place is not used again. While recording, the
    // difference between the new base and the current barometer altitude is kept as the
    // calibration delta.
    if (calibrationLocation != null && location != null)
    {
      if (location.distanceTo(calibrationLocation) < 3) return;

      if (trackWriter != null)
      {
        calibrationDelta = (float) (base - alt);
      }
    }

    if (pointCount > 0)
    {
      // Once points exist, a correction is limited to 25 m and the base moved to match: a delta of
      // 40 at 480 m gives a base of 505.
      if (Math.abs(calibrationDelta) > 25.0f)
      {
        String msg = "CALIBRATION: |delta| > 25.0";
        logDebug(msg);

        if (calibrationDelta > 0) calibrationDelta = 25.0f;
        else                      calibrationDelta = -25.0f;

        base = calibrationDelta + alt;
      }
    }

    // Solving the formula for p0 makes getAltitude2 return base right away: 954.6 hPa at 500 m
    // gives about 1013.25.
    seaLevelPressureCal = (float) (pressure / Math.pow(1.0 - base / 44330.0, 5.255));
    calibrationCount++;

    if (location != null) calibrationLocation = location;

    synchronized (DataService.this)
    {
      logDebug("");
      logWithTime(format2("CALIBRATION %d  %s", calibrationCount, source));

      if (location == null) logDebug("location = null");
      else
      {
        if (location == lastKnownLocation) logDebug("location = last_known_loc");
        logDebug(format2("longitude: %.6f ", location.getLongitude()));
        logDebug(format2("latitude:  %.6f ", location.getLatitude()));
      }
      logDebug(format2("altitude:  %.1f", base));
      logDebug(format2("accuracy:  %.1f", acc));
      logDebug(format2("distance:  %.1f", dist));
      logDebug(format2("pressure:  %.1f", pressure));
      logDebug(format2("calibrate: %.1f ---> %.1f", alt, base));
      logDebug(format2("delta:     %.1f", calibrationDelta));
      logDebug("");
    }

    // Toasts only for sources other than GPS, and not for the startup fix.
    if (location != lastKnownLocation && source.equals("gps") == false)
    {
      if (source.equals("srtm3"))  showToast(format2("Altitude %.1f m  (%s)", getAltitude2(), source));
      else  showToast(format2("%s  %.1f m", source, getAltitude2()));
    }

    // SRTM3 calibrations during a recording log the correction to the calibration file and the
    // track, then rebuild the barometer ascent.
    if (pointCount > 0 && source.equals("srtm3"))
    {
      String msg = format2("%d %.0f %.1f", pointCount, totalDistance, calibrationDelta);
      writeCalibrationLine(msg);
      writeGpsLine(format2("#calibration %.1f", calibrationDelta));

      // spread the correction over the points since the last calibration
      float delta = calibrationDelta;
      int p0 = lastCalibrationCount;
      lastCalibrationCount = pointCount;

      logDebug("recompute_baro_ascent");
      logDebug("num_points = " + pointCount);
      logDebug("start_point = " + p0);
      logDebug(format2("diff = %.2f", delta));
      logDebug(format2("total_ascent (old) : %.1f", ascentTotals[2]));

      int num = pointCount - p0;
      for (int i = p0; i < pointCount; i++)
      {
        // The correction grows linearly from 0 at the last calibration point: p0 100, 200 points
        // and delta 10 give point 150 a correction of 5.
        pointAltitudes[i] = (i - p0) * delta / num + pointAltitudes[i];
      }

      // The barometer total is recounted from scratch over all stored points, with accuracy 5, so
      // each step needs at least max(5, pointMinDist) metres.
      ascentTotals[2] = 0;
      lastAscentAlt[2] = -9999.0;
      lastAscentTime[2] = 0;

      for (int i = 0; i < pointCount; i++)
      {
        accumulateAscent(2, pointAltitudes[i], distHistory[i], 5);
      }

      logDebug(format2("total_ascent (new) : %.1f", ascentTotals[2]));
      logDebug("");
    }

  }

  /**
   * Adds climbs and drops of one altitude source to its totals. A change counts only after enough
   * distance and enough height difference.
   */
  void accumulateAscent(int at, double alt, double dist, float acc)
  {
    double limit;
    // Height thresholds per source: GPS 11.5 times ascentEps (0.9 times when mocked), SRTM3 5
    // times, barometer 0.9 times, source 3 none. With ascentEps 5 the barometer needs 4.5 m.
    switch (at)
    {
      case 0: if (mockLocation) limit = ascentEps * 0.90f;
              else              limit = ascentEps * 11.5f;
              break;

      case 1: limit = ascentEps * 5.0f; break;
      case 2: limit = ascentEps * 0.9f; break;
      case 3: limit = 0.00f; break;
      default: limit = 1.0; break;
    }

    // An unknown altitude leaves the anchor unchanged.
    if (alt == -9999.0) return;

    if (lastAscentAlt[at] == -9999.0)
    {
      lastAscentAlt[at] = alt;
      lastAscentTime[at] = dist;
    }
    else
    {
      double timeDiff = dist - lastAscentTime[at];
      // The distance since the anchor must reach the fix accuracy, or pointMinDist if larger,
      // before the height is compared.
      double minLength = (acc < pointMinDist ? pointMinDist : acc);

      if (timeDiff >= minLength)
      {
        double altDiff = alt - lastAscentAlt[at];

        // Below the threshold the anchor stays put, so gentle climbs add up until they are big
        // enough. An anchor of 300 m at 1000 m distance and 306 m at 1030 m distance gives 6 m,
        // which passes 4.5 at slope 0.2.
        if (Math.abs(altDiff) >= limit)
        {
          double slope = altDiff / timeDiff;
          // Steeper changes are not counted, but the anchor still moves past them.
          if (Math.abs(slope) < 0.5)            // max 50%
          {
            if (altDiff > 0) ascentTotals[at] += altDiff;
            if (altDiff < 0) descentTotals[at] -= altDiff;
          }

          lastAscentAlt[at] = alt;
          lastAscentTime[at] = dist;
        }
      }
    }

  }

  /**
   * Sensor speed applies only when indoor speed is explicitly 0.
   */
  void setIndoorSpeed(float value)
  {
    if (indoorSpeedSet == 0) wheelSpeed = value;
  }

  /**
   * Without a recording the notification shows the status text. During one it shows start time and
   * moving time, then distance, ascent and average speed, and a state broadcast follows.
   */
  void refreshNotification()
  {
    if (trackWriter == null)
    {
      refreshStatus();
      return;
    }

    long totalTime = getTotalTrackTime();
    // m per ms times 3600 gives km/h: 10000 m in 3600000 ms is 10.
    double averageSpeed = (totalTime > 0 ? totalDistance * 3600.0f / totalTime : 0.0);

    double ascent = useSrtm3 ? ascentTotals[1] : ascentTotals[0];
    if (pressure != 0) ascent = ascentTotals[2];

    String title = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(trackBeginTime) + "   " + formatDuration(totalTime);

    String dist;
    // 850 m shows as "850 m", 4321 m as "4.32 km", 12345 m as "12.3 km".
    if (totalDistance < 1000) dist = "" + format2("%.0f m ", totalDistance);
    else if (totalDistance < 10000) dist = "" + format2("%.2f km", totalDistance / 1000f);
    else dist = "" + format2("%.1f km", totalDistance / 1000f);

    String text = dist + format2("   %4.0f\u2191m", ascent) + format2("   %4.1f km/h", averageSpeed);

    // The same id as the foreground notification replaces it in place.
    showNotification(title, text);
    broadcastTrackState();
  }

  /**
   * Sends the summary receivers use without their own track state. The state is "stopped" without
   * a writer, "break" once the pause passes breakLimit, and otherwise "moving".
   */
  void broadcastTrackState()
  {
    long totalTime = getTotalTrackTime();
    long breakTime = getBreakTime();

    // Same source choice as the notification: barometer with pressure, otherwise SRTM3 if enabled,
    // otherwise GPS.
    double ascent = (pressure != 0 ? ascentTotals[2] : useSrtm3 ? ascentTotals[1] : ascentTotals[0]);

    String name = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(trackBeginTime);

    Intent intent = new Intent("STRACKS_UPDATE_PROVIDER");
    intent.setPackage(getPackageName());
    intent.putExtra("state", trackWriter == null ? "stopped" : breakStart > breakLimit ? "break" : "moving");
    intent.putExtra("name", name);
    intent.putExtra("time", totalTime);
    intent.putExtra("break", breakTime);
    intent.putExtra("dist", totalDistance);
    intent.putExtra("alt", getAltitude2());
    intent.putExtra("asc", ascent);
    intent.putExtra("spd", speed);
    intent.putExtra("hrt", heartRate);
    intent.putExtra("hrtmax", maxHeartRate);
    intent.putExtra("pwr", power);

    CourseTrack currCourse = course;
    if (currCourse != null && courseIndex != -1)
    {
      int index = courseIndex;
      double distance = currCourse.points[index].distance;
      double courseAscent = currCourse.points[index].ascent;
      intent.putExtra("crs_index", index);
      intent.putExtra("crs_lon", coursePoint.getLongitude());
      intent.putExtra("crs_lat", coursePoint.getLatitude());
      intent.putExtra("crs_dst", distance);
      intent.putExtra("crs_asc", courseAscent);
      intent.putExtra("crs_closest_dst", courseClosestDist);
      intent.putExtra("crs_on_track", onCourse);
    }

    sendBroadcast(intent);
  }

  /**
   * Reads two sentence types from any talker prefix: RMC for fix validity and GGA for geoid
   * separation.
   */
  void parseNmea(String message)
  {
    if (message == null || message.equals("")) return;

    String[] fields = message.split(",");

    if (fields.length > 2 && fields[0].endsWith("RMC"))
    {
      // status "V": no valid fix
      if (fields[2].equals("V"))
      {
        // GPS is marked unavailable only on the fifth invalid RMC in a row; further invalid ones
        // do not repeat it. A valid one resets the count and marks GPS available.
        if (++rmcInvalidCount == 5) setGpsAvailable(false, "NMEA RMC");
      }
      else
      {
        rmcInvalidCount = 0;
        setGpsAvailable(true, "NMEA RMC");
      }
      return;
    }

    if (fields.length >= 12 && fields[0].endsWith("GGA"))
    {
      // geoid separation
      float geoid = 0;
      try
      {
        // Field 11 of GGA is the geoid separation in metres. An empty or unparseable field leaves
        // 0, which is ignored.
        geoid = Float.parseFloat(fields[11]);
      }
      catch (Exception ignored)
      {
      }

      // Only a changed, non-zero value is logged and applied to later fixes.
      if (geoid != 0 && geoid != geoidCorrection)
      {
        logWithTime("geoid correction: " + geoid);
        geoidCorrection = geoid;
      }
    }
  }

  /**
   * Logs to logcat at verbose level and into the service log file.
   */
  void logDebug(String msg)
  {
    if (msg == null) msg = "null";
    Log.v("sTrackService", msg);
    writeLine(serviceLogWriter, msg);
  }

  void logWithTime(String msg)
  {
    String time = DateFormat.format("HH:mm:ss", Calendar.getInstance().getTime()).toString();
    logDebug(time + " " + msg);
  }

  void showNotification(String title, String text)
  {
    getBaseContext();

    // In night mode the text is lighter and indented by one space.
    int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    int textColor = 0xFF111111;
    if (nightMode != Configuration.UI_MODE_NIGHT_NO)
    {
      title = " " + title;
      text = " " + text;
      textColor = 0xFFCCCCCC;
    }

    RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_status);
    views.setTextColor(R.id.notification_title, textColor);
    views.setTextColor(R.id.notification_text, textColor);

    Intent intent = new Intent(this, sTracksActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    // Tapping the notification opens the main activity. FLAG_IMMUTABLE is required for
    // PendingIntents on newer Android versions.
    views.setOnClickPendingIntent(R.id.notification_status_root, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

    views.setTextViewText(R.id.notification_title, title);

    // enlarge the ascent arrow
    SpannableString span = new SpannableString(text);
    // Only the first arrow is enlarged, to 1.3 times.
    int index = text.indexOf("\u2191");
    if (index != -1)
    {
      span.setSpan(new RelativeSizeSpan(1.3f), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    views.setTextViewText(R.id.notification_text, span);

    // The accent colour shows GPS state: green when available, red otherwise.
    if (gpsAvailable) notificationBuilder.setColor(0xFF00A000);
    else              notificationBuilder.setColor(0xFFA00000);

    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
    notificationBuilder.setContent(views);

    try
    {
      // A failed notify is toasted and written with its stack trace to the service log, so the
      // tick that called it continues.
      notificationManager.notify(9660, notificationBuilder.build());
    }
    catch (Exception e)
    {
      showToast(e.toString());
      logDebug("");
      logWithTime("EXCEPTION");
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      e.printStackTrace(printWriter);
      printWriter.close();
      writeLine(serviceLogWriter, stringWriter.toString());
      logDebug("");
    }
  }

  /**
   * Shows no-permission first. Otherwise it shows the GNSS state when no user is logged in, and
   * the server host and user name when one is.
   */
  void refreshStatus()
  {
    String title = "sTracks";
    String text;

    if (!hasLocationPermission)
    {
      text = "LOCATION: NO PERMISSION";
    }
    else if (userName.equals(""))
    {
      text = gpsAvailable ? msgGnssAvailable : msgWaitingGnss;
    }
    else
    {
      title = serverHost;
      text = userName;
    }

    showNotification(title, text);
  }

  /**
   * Slots used in the code: 0 first heart-rate connect, 1 power or cadence connect, 3 GPS
   * available, 4 GPS lost, 5 moving again, 6 break, 7 lap, 8 heart-rate alarm, 9 distance, 10
   * ascent, 14 course found, 15 course lost.
   */
  void playSoundIndex(int index)
  {
    playSound(soundUris[index]);
  }

  /**
   * Plays a named asset, the default notification sound, any URI, or speech. It sets the music
   * volume for the sound and counts the sounds so the listener can restore the volume.
   */
  void playSound(String uri)
  {
    // A silent ringer suppresses every sound and speech, with a toast saying why.
    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
    {
      mainHandler.post(new ToastRunnable(this, "RingerMode: Silent"));
      return;
    }

    int maxVolume = audioManager.getStreamMaxVolume(soundStream);
    // Volume follows the square root of the percentage: 80 percent of a 15-step maximum gives
    // 0.894*15 = 13, and 25 percent gives 7.
    int volume = (int) (Math.sqrt(acousticVolume) / 10.0 * maxVolume);

    logDebug("");
    logWithTime("play_sound");
    logDebug("uri = " + uri);
    logDebug("vol = " + volume + " / " + maxVolume + ")");

    // A zero volume, "silent" or an empty value plays nothing.
    if (volume == 0) return;
    if (uri.equals("silent")) return;
    if (uri.equals("")) return;

    // "tts:text1:text2"
    if (uri.startsWith("tts:") && uri.length() > 4)
    {
      String txt = uri.substring(4);
      // "tts:title:text" speaks both parts; without a second colon the whole rest is the first
      // part and an empty second is spoken.
      int pos = txt.indexOf(":");
      if (pos == -1)
      {
        speak(txt, "", volume);
      }
      else
      {
        speak(txt.substring(0, pos), txt.substring(pos + 1), volume);
      }
      return;
    }

    String packageName = getPackageName();

    String asset = null;
    if (uri.equals("beep"))
    {
      // Some assets are scaled down (0.6 or 0.7) to sound as loud as the others.
      volume = (int) (volume * 0.6f);
      asset = "beep1000.mp3";
    }
    else if (uri.equals("ecg"))
    {
      volume = (int) (volume * 0.7f);
      asset = "ecg3500.mp3";
    }
    else if (uri.equals("theetone"))
    {
      volume = (int) (volume * 0.7f);
      asset = "theetone.mp3";
    }
    else if (uri.equals("soft_bell"))
    {
      volume = (int) (volume * 0.7f);
      asset = "soft_bell.mp3";
    }
    else if (uri.equals("jodel")) asset = "jodel.mp3";
    else if (uri.equals("hawkcall")) asset = "hawkcall.mp3";
    else if (uri.equals("cowbell")) asset = "cowbell.mp3";
    else if (uri.equals("arcturus")) asset = "arcturus.ogg";

    Uri soundUri;
    if (asset != null)
    {
      // The asset is copied to tmpDir and offered through FileProvider with the package name as
      // authority.
      File file = new File(tmpDir, asset);
      soundFileCache.copyAsset("audio/" + asset, file);
      soundUri = FileProvider.getUriForFile(this, packageName, file);
    }
    else if (uri.equals("default"))
    {
      soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
    }
    else
    {
      soundUri = Uri.parse(uri);
    }

    // The new player replaces the field, so the sound command can stop the most recent one.
    MediaPlayer player = mediaPlayer = new MediaPlayer();
    try
    {
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setDataSource(this, soundUri);
      // prepare blocks until the source is ready. On failure nothing is counted and the volume is
      // not changed.
      mediaPlayer.prepare();
    }
    catch (Exception e)
    {
      logDebug("MediaPlayer Exception");
      logDebug(e.toString());
      showToast("Cannot play " + uri);
      return;
    }

    // The stream volume changes only after a successful prepare, so a failed sound leaves it
    // untouched.
    audioManager.setStreamVolume(soundStream, volume, 0);

    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(MediaPlayer player)
      {
        // restore the volume when the last sound has finished
        if (--activeSoundCount == 0)
        {
          audioManager.setStreamVolume(soundStream, savedVolume, 0);
        }
      }
    });

    // The count rises before start, so the completion listener's decrement always has a matching
    // increment.
    activeSoundCount++;
    mediaPlayer.start();
  }

  /**
   * Reads every setting from preferences, logs it and resets the dependent thresholds. The
   * defaults here override the field initializers, e.g. ascent_eps falls back to 5.0 though the
   * field starts at 1.0.
   */
  void loadConfig()
  {
    logWithTime("read config");
    logDebug("");

    language = prefs.getString("language", "English");
    // German switches the three status messages; any other language keeps English.
    if (language.equals("Deutsch"))
    {
      msgGnssAvailable = "GNSS Signal verf\u00fcgbar";
      msgWaitingGnss = "Warten auf GNSS Signal.";
      msgLocationDisabled = "Standortabfragen sind\ndeaktiviert - bitte einschalten.";
    }

    synchronized (this)
    {
      String host = prefs.getString("server_host", null);
      if (host != null) serverHost = host;
      logDebug("server_host = " + serverHost);

      srtmUrl = prefs.getString("srtm3_url", defaultSrtmUrl);
      logDebug("srtm3_url = " + srtmUrl);

      userName = prefs.getString("user", "");
      logDebug("user_name = " + userName);
      trackingName = userName;
      logDebug("tracking_name = " + trackingName);

      liveTracking = prefs.getBoolean("live_tracking", false);
      logDebug("live_tracking = " + liveTracking);

      useSrtm3 = prefs.getBoolean("use_srtm3_altitude", true);
      logDebug("use_srtm3_altitude = " + useSrtm3);
      useBaro = prefs.getBoolean("use_barometer_altitude", true);
      logDebug("use_barometer_altitude = " + useBaro);

      lapMode = prefs.getInt("lap_auto_mode", 0);
      logDebug("lap_auto_mode = " + lapMode);
      lapTimeMinutes = prefs.getInt("lap_auto_time", 0);
      logDebug("lap_auto_time = " + lapTimeMinutes);
      lapDistKm = prefs.getInt("lap_auto_dist", 0);
      logDebug("lap_auto_dist = " + lapDistKm);

      srtmCalDist = prefs.getFloat("srtm3_calibration_dist", 1.0f);
      logDebug("srtm3_calibration_dist = " + srtmCalDist);

      accuracyFilter = prefs.getFloat("accuracy_filter", 50.0f);
      logDebug(format2("accuracy_filter = %5.2f", accuracyFilter));

      ascentEps = prefs.getFloat("ascent_eps", 5.0f);
      logDebug(format2("ascent_eps = %5.2f", ascentEps));
      logDebug(format2("baro_eps   = %5.2f", ascentEps * 0.9f));
      logDebug(format2("srtm3_eps  = %5.2f", ascentEps * 5.0f));
      logDebug(format2("gps_eps    = %5.2f", ascentEps * 11.5f));

      pointMinDist = prefs.getFloat("point_mindist", 5.0f);
      logDebug("point_mindist  = " + pointMinDist);

      breakLimit = prefs.getLong("break_limit", 10000L);
      logDebug("break_limit = " + breakLimit);

      hrLimit = prefs.getInt("user_hrate_limit", 170);
      logDebug("user_hrate_limit  = " + hrLimit);
      hrLowThreshold = hrLimit - 10;
      hrAlarmLimit = hrLimit;

      for (int i = 0; i < 3; i++)
      {
        // Ascent limits default to 1000, 1500 and 2000; the sentinel slot is not read.
        int limit = prefs.getInt("ascent_limit" + i, i * 500 + 1000);
        ascentLimits[i] = limit;
        logDebug("ascent_limit" + i + "  = " + limit);
      }

      distanceNotifyInterval = prefs.getInt("distance_notify_interval", 100);
      logDebug("distance_notify_interval  = " + distanceNotifyInterval);
      // The next announcements start one interval ahead, as in begin.
      distanceNotifyNext = distanceNotifyInterval;

      ascentNotifyInterval = prefs.getInt("ascent_notify_interval", 100);
      logDebug("ascent_notify_interval  = " + ascentNotifyInterval);
      ascentNotifyNext = ascentNotifyInterval;

      hrAutoConnect = prefs.getBoolean("bt_hrate_auto_connect", true);
      logDebug("bt_hrate_auto_connect = " + hrAutoConnect);
      powerAutoConnect = prefs.getBoolean("bt_power_auto_connect", true);
      logDebug("bt_power_auto_connect = " + powerAutoConnect);
      cadAutoConnect = prefs.getBoolean("bt_cadence_auto_connect", true);
      logDebug("bt_cadence_auto_connect = " + cadAutoConnect);
      tempAutoConnect = prefs.getBoolean("bt_temperature_auto_connect", true);
      logDebug("bt_temperature_auto_connect = " + tempAutoConnect);

      hrAddress = prefs.getString("bt_hrate_connect_address", "");
      logDebug("bt_hrate_connect_address = " + hrAddress);
      powerAddress = prefs.getString("bt_power_connect_address", "");
      logDebug("bt_power_connect_address = " + powerAddress);
      cadAddress = prefs.getString("bt_cadence_connect_address", "");
      logDebug("bt_cadence_connect_address = " + cadAddress);
      tempAddress = prefs.getString("bt_temperature_connect_address", "");
      logDebug("bt_temperature_connect_address = " + tempAddress);

      antHrId = prefs.getString("ant_hrate_connect_name", "");
      logDebug("ant_hrate_connect_name  = " + antHrId);
      antPowerId = prefs.getString("ant_power_connect_name", "");
      logDebug("ant_power_connect_name  = " + antPowerId);
      antCadenceId = prefs.getString("ant_cadence_connect_name", "");
      logDebug("ant_cadence_connect_name  = " + antCadenceId);
      antTempId = prefs.getString("ant_temp_connect_name", "");
      logDebug("ant_temp_connect_name  = " + antTempId);

      acousticVolume = prefs.getInt("acoustic_signals_volume", 80);
      if (acousticVolume > 100) acousticVolume = 100;
      logDebug("acoustic_signals_volume = " + acousticVolume);

      // 16 slots that all default to "silent", so unset sounds play nothing.
      soundUris = new String[16];
      for (int i = 0; i < soundUris.length; i++)
      {
        soundUris[i] = prefs.getString("sound_uri" + i, "silent");
        logDebug("sound_uri" + i + " = " + soundUris[i]);
      }
    }
  }

  /**
   * Sends one event line to the tracking server in the background, only when a network, live
   * tracking and a tracking name are all present.
   */
  void sendTrackingEvent(final String event)
  {
    if (!networkAvailable) return;
    if (!liveTracking) return;
    if (trackingName.equals("")) return;

    synchronized (this)
    {
      logWithTime("tracking: " + event);
    }

    // Cleared before sending; set again only when the server answers "ok" or nothing. Points wait
    // for that.
    trackingStarted = false;

    new BackgroundTask()
    {
      @Override
      public void doWork()
      {
        net.TrackingClient client = new net.TrackingClient();
        client.setTimeout(5000);

        if (!client.connect(serverHost, serverPort)) return;

        // The line is the tracking name, the version with two decimals, and the event text.
        client.send(format2("%s %.2f %s", trackingName, appVersion, event));

        String result = client.receive();
        if (!result.equals("ok") && !result.equals(""))
        {
          logDebug("send_tracking_cmd: " + result);
          client.close();
          return;
        }

        client.close();
        trackingStarted = true;
      }
    }.start();
  }

  /**
   * Sends a live position at most every 30 m or 5 s; the first call always passes.
   */
  void sendTrackPoint(String type, long time, Location location, double gpsAlt, double srtm3Alt, double baroAlt, float spd, double dist, double ascent, int hrt)
  {
    double lon = location.getLongitude();
    double lat = location.getLatitude();
    float acc = location.getAccuracy();

    // Altitude preference: the barometer when pressure and a value exist, otherwise SRTM3 if
    // enabled and known, otherwise GPS. With none known, nothing is sent.
    double alt = srtm3Alt;
    if (!useSrtm3 || alt == -9999.0) alt = gpsAlt;
    if (pressure > 0 && baroAlt != -9999.0) alt = baroAlt;

    if (alt == -9999.0) return;

    double sentDist = 0;
    double sentTime;
    if (lastSentLocation != null)
    {
      sentDist = location.distanceTo(lastSentLocation);
      sentTime = time - lastSentTime;
    }
    else
    {
      sentTime = 0;
    }

    // send at most every 30 m or 5 sec
    if (lastSentLocation == null || sentDist >= 30.0 || sentTime >= 5000.0)
    {
      if (networkAvailable && !trackingName.equals(""))
      {
        // Until the server has acknowledged a track start, the slot is used to send trk_begin, and
        // this point is not sent.
        if (!trackingStarted)
        {
          sendTrackingEvent("trk_begin " + trackName);
        }
        else
        {
          // Battery percent is rounded: 0.456 gives 46.
          int battery = (int) (batteryLevel * 100.0f + 0.5);
          long sec = time / 1000L;
          String msg = format2("%s %s %s %d %.6f %.6f %.1f %.2f %.2f %.1f %.1f %d %d", trackingName, appVersion, type, sec, lon, lat, alt, acc, spd, dist, ascent, hrt, battery);
          new SendTrackingDataTask(this, msg).start();
        }
      }

      // The throttle advances even when nothing was sent for lack of network or name.
      lastSentLocation = location;
      lastSentTime = time;
    }
  }

  /**
   * Logs and broadcasts one device event with the device, name or id, status and value.
   * USER_CANCELLED is shortened to "user".
   */
  void broadcastDeviceMessage(String device, String name, String msg, String val)
  {
    if (val != null && val.equals("USER_CANCELLED")) val = "user";

    logWithTime("device message");
    logDebug(format2("%s %s %s %s", device, name, msg, val));
    logDebug("");

    Intent intent = new Intent("STRACKS_UPDATE_DEVICE_MESSAGE");
    intent.setPackage(getPackageName());
    intent.putExtra("device", device);
    intent.putExtra("name", name);
    intent.putExtra("msg", msg);
    intent.putExtra("val", val);
    sendBroadcast(intent);
  }

  void setGpsAvailable(boolean available, String source)
  {
    // Only real changes broadcast and play sound 3 or 4, so repeated reports from the listener and
    // NMEA are quiet.
    if (available == gpsAvailable) return;

    if (available)
    {
      broadcastDeviceMessage("gps", "", "available", source);
      playSoundIndex(3);
    }
    else
    {
      broadcastDeviceMessage("gps", "", "unavailable", source);
      playSoundIndex(4);
    }

    gpsAvailable = available;

    // While recording, the tick refreshes the notification anyway; otherwise the status text is
    // redrawn here.
    if (trackWriter == null) refreshStatus();
  }

}
