/*
 * Shared services for the main screen's activity, with the screens, dialogs and location handling
 * left to subclasses through abstract methods. Messages go to the system log and, once
 * activityLogFile is set, to that file. Every command to the background DataService goes through
 * sendServiceCommand, including the sounds from playSound and the GPS shutdown in stopLocating.
 * Durations, numbers and URLs are turned into text by small helpers. The remaining state (sensor
 * readings, sums, lap starts, folders) is held in fields here and filled by the other layers,
 * which also call the lap and statistics updates.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.widget.Toast;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.service.DataService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import app.dialog.CustomDialogFragment;
import app.dialog.ClickableListAdapter;
import app.dialog.ProgressDialog;
import map.MapOverlay;
import net.UrlFetcher;
import strava.ResultHelper;
import strava.StravaClient;
import update.UpdateChecker;
import util.AssetCopier;

/**
 * Core services of the main screen: the log, commands to the data service, folders, number
 * formats and the statistics of the track being recorded.
 */
public abstract class sTracksBasic extends sTracksRoot
{
    static final int maxSatellites = 64;
    MapOverlay mapOverlay;
    String stravaAccessToken = "";
    String stravaUserName = "";
    /**
     * Set once when the object is built; elapsedTime measures from here.
     */
    final long createdTime = System.currentTimeMillis();

    File activityLogFile;
    double[] altitudeDelta = new double[3];
    double[] altitudeValues = {-9999.0, -9999.0, -9999.0, -9999.0};
    String appPackage;
    float appVersion;
    String appVersionName;
    double ascentOffset;
    double[] ascentSum = new double[4];
    AssetCopier assets;
    int buildNumber;
    long buildTime;
    String buildTimeString;
    boolean cadAutoConnect;
    String cadDeviceInfo = "";
    String cadDeviceName = "";
    int cadSignalLevel;
    float cadenceSum;
    int calibrationCount;
    boolean canInstallPackages;
    Location checkpoint;
    String countryCode;
    double courseAscent;
    double courseDescent;
    double courseLength;
    double courseTotalAscent;
    double courseDistance;
    String courseName;
    File coursesDir;
    File coursesServerDir;
    File coursesTrashDir;
    File crashLogFile;
    float curCadence;
    int curPower;
    long currentBreakTime;
    File currentCourseFile;
    long currentTime;
    double[] descentSum = new double[4];
    boolean develUpdate;
    String deviceModel;
    int disclosureState;
    float displayHeightDp;
    int displayHeightPx;
    float displayWidthDp;
    int displayWidthPx;
    double distanceOffset;
    ProgressDialog downloadProgress;
    long endTime;
    boolean exitRequested;
    File exportDir;
    File extFilesDir;
    File extMapsDir;
    File externalFilesDir;
    long externalFree;
    File externalSdRoot;
    long externalTotal;
    File filesDir;
    String firstLabelHistory;
    long freeSpace;
    double gForceSum;
    File gpsDir;
    String gpsWaitMessage;
    String gpsWaitTitle;
    String headerInfo;
    int heartRate;
    boolean helpEnabled;
    boolean hrtAutoConnect;
    String hrtDeviceId = "";
    String hrtDeviceInfo = "";
    String hrtDeviceName = "";
    int hrtSignalLevel;
    File imageDir;
    int indoorMode;
    float indoorSpeed;
    long installTime;
    long internalFree;
    long internalTotal;
    boolean isEmulator;
    boolean isUpgrade;
    String languageCode;
    int lapKilometers;
    int lapMinutes;
    double lapStartAscent;
    float lapStartCadenceSum;
    double lapStartDistance;
    double lapStartGForceSum;
    double lapStartPowerSum;
    long lapStartTime;
    long lastInteractionTime;
    /** The ride's heart rate, power, cadence and temperature statistics, as the timer and the receiver keep them. */
    double avgHeartRate;
    double avgPower;
    float avgCadence;
    int maxHeartRate;
    int minHeartRate;
    /** The lowest and highest temperature measured; -100 until one is. */
    float maxTemperature = -100;
    float minTemperature = -100;
    float temperature;
    /** Time of the last fix the timer took, ms. */
    long lastTimestamp;
    Location lastTrackLocation;
    String loadingTitle;
    boolean locating;
    File logDir;
    File logSaveFile;
    GestureHostView mapView;
    File mapsDir;
    float maxCadence;
    float maxMemoryMb;
    float maxPower;
    double maxSpeed;
    long minBreakTime;
    PermissionHelper permissionManager;
    int pointCount;
    float pointMinDist;
    double powerSum;
    int previousBuild;
    boolean pwrAutoConnect;
    String pwrDeviceId = "";
    String pwrDeviceInfo = "";
    String pwrDeviceName = "";
    int pwrSignalLevel;
    float realHeightDp;
    int realHeightPx;
    boolean recordingPaused;
    double[] refAltitude = new double[4];
    File releaseNotesFile;
    double remainingAscent;
    double remainingDistance;
    ResultHelper resultHelper;
    File resumeFile;
    String resumeTitle;
    boolean resuming;
    boolean savedState;
    File sdRoot;
    String secondLabelHistory;
    String serverPath;
    File serviceLogFile;
    double speedSum;
    File srtm3Dir;
    int startScreen;
    long startTime;
    Location statsLocation;
    Location stopLocation;
    long stopTime;
    boolean suppressToasts;
    File targetFile;
    int targetSdk;
    boolean timerRunning;
    boolean tmpAutoConnect;
    String tmpDeviceInfo = "";
    String tmpDeviceName = "";
    File tmpDir;
    int tmpSignalLevel;
    long totalBreakTime;
    long totalTime;
    boolean trackActive;
    File trackDir;
    double trackDistance;
    String trackId;
    File tracksServerDir;
    File tracksTrashDir;
    long updateTime;
    UpdateChecker updater;
    String userAgent;
    String userName;
    int waypointCount;
    File waypointDir;

    public abstract void showMessage(String message);
    public abstract void initMenu();

    /** The service's auto-lap count of the current track. */
    int currentLap;

    public abstract void showMessageDialog(String title, String message);

    public abstract void postDialog(String title, String text, long timeout);

    public abstract void showSaveTrackDialog();

    /** A break line at the last point, with the values the timer's break lines carry. */
    abstract void writeBreak(long time);

    public abstract void showLapSummary(int lap);

    /** One line in the activity log (log/logfile.txt) and the system log. */
    public void log(String message)
    {
        // The system log always gets the line, even before the log file exists.
        android.util.Log.v("sTracks", message);
        if (activityLogFile == null) return;
        // Locking on the activity keeps lines from concurrent callers from interleaving in the
        // file.
        synchronized (this)
        {
            try
            {
                // The file is opened in append mode and closed on every call, so each line is on
                // disk when the call returns and no writer outlives the call.
                BufferedWriter writer = new BufferedWriter(new FileWriter(activityLogFile, true));
                writer.write(message);
                writer.newLine();
                writer.close();
            }
            catch (IOException e)
            {
                // A write failure is reported only to the system log, because reporting it through
                // log would try the same file again.
                android.util.Log.v("sTracks", "log: " + e);
            }
        }
    }

    @Override
    void logMessage(String message)
    {
        log(message);
    }

    void logFolder(String name, File folder)
    {
        if (folder == null)
        {
            log(name + " = null");
            return;
        }
        // Dividing by 1048576 turns bytes into whole megabytes, rounded down.
        log(format("%-16s %s  %s  %d MB free", name, folder.getPath(), folder.exists() ? "ok" : "missing",
                folder.getUsableSpace() / 1048576));
    }

    long elapsedTime()
    {
        return System.currentTimeMillis() - createdTime;
    }

    /**
     * A command to the data service (DataService.onStartCommand); extras only when not null.
     */
    public void sendServiceCommand(String cmd, String param1, String param2)
    {
        // The command name and both optional parameters travel as string extras that the service
        // reads back under these keys.
        Intent intent = new Intent(this, DataService.class);
        intent.putExtra("cmd", cmd);
        if (param1 != null) intent.putExtra("param1", param1);
        if (param2 != null) intent.putExtra("param2", param2);
        // A RuntimeException from startService is caught and logged, so a failed command never
        // takes down the screen.
        try
        {
            startService(intent);
        }
        catch (RuntimeException e)
        {
            log("send_service_command: " + e);
        }
    }

    public int dpToPx(float dp)
    {
        // The added 0.5 rounds to the nearest pixel for positive sizes, for example 10 dp at
        // density 2.625 gives 26.25 + 0.5, cast to 26.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int dpToPx(int dp)
    {
        return dpToPx((float) dp);
    }

    /** "h:mm:ss" */
    String formatDuration(long ms)
    {
        // Hours are not wrapped at 24, so 3725000 ms gives "1:02:05" and 90000000 ms gives
        // "25:00:00".
        long s = ms / 1000;
        return format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** "H:MM" */
    String formatTime(long ms)
    {
        // Seconds are dropped, so 3725000 ms gives m = 62 and "1:02".
        long m = ms / 60000;
        return format("%d:%02d", m / 60, m % 60);
    }

    String formatMinutes(long ms)
    {
        // Minutes are not wrapped at 60, so 125000 ms gives "2:05 min" and 3725000 ms gives "62:05
        // min".
        return format("%d:%02d min", ms / 60000, ms / 1000 % 60);
    }

    String formatHours(long ms)
    {
        // 5400000 ms gives "1:30 h"; the hours keep counting past 24.
        return format("%d:%02d h", ms / 3600000, ms / 60000 % 60);
    }

    double parseDouble(String text, double def)
    {
        try
        {
            // A comma is accepted as the decimal separator, so " 3,5 " parses as 3.5; null text or
            // any unparsable text falls to def through the RuntimeException catch.
            return Double.parseDouble(text.trim().replace(',', '.'));
        }
        catch (RuntimeException e)
        {
            return def;
        }
    }

    float parseFloat(CharSequence text, float def)
    {
        // Goes through parseDouble, so the comma rule and the fallback to def apply here too.
        return (float) parseDouble(text.toString(), def);
    }

    int parseInt(CharSequence text, int def)
    {
        try
        {
            // Only whole numbers parse; "12.5" or an empty field returns def.
            return Integer.parseInt(text.toString().trim());
        }
        catch (RuntimeException e)
        {
            return def;
        }
    }

    String[] fetchLines(String url)
    {
        UrlFetcher fetcher = new UrlFetcher(url);
        String[] lines = fetcher.fetchLines();
        if (lines == null) log("fetch_lines: " + fetcher.getError());
        // Callers never get null: a failed fetch logs the fetcher's error and yields an empty
        // array.
        return lines != null ? lines : new String[0];
    }

    /** Ascent of the chosen altitude source. */
    double getTotalAscent()
    {
        // heightSource selects one of the four ascent sums, so it must stay in 0..3 or the lookup
        // throws; the offset is added to whichever source is chosen.
        return ascentSum[heightSource] + ascentOffset;
    }

    void updateSums()
    {
        gForceSum = heartRateSum;
    }

    double heartRateSum;
    int heightSource;

    /** Statistics after a track was loaded without recording. */
    void updateStatistics()
    {
        // The check on totalTime avoids a division by zero for an empty track; with trackDistance
        // in metres and totalTime in ms, 1000 m over 200000 ms gives 5.0.
        if (totalTime > 0) speedAverage = trackDistance / (totalTime / 1000.0);
        updateControls();
    }

    double speedAverage;

    void updateLapTime()
    {
        // The current totals become the lap's starting point.
        lapStartTime = totalTime;
    }

    void updateLapDistance()
    {
        lapStartDistance = trackDistance;
    }

    void storeLap(int lap)
    {
        // Logs the lap number, the distance in whole metres and currentTime in h:mm:ss form.
        log(format("lap %d: %.0f m %s", lap, trackDistance, formatDuration(currentTime)));
    }


    void setTrackMode(int mode)
    {
        trackMode = mode;
        log("track_mode = " + mode);
    }

    int trackMode;

    @Override
    void setTracking(boolean tracking)
    {
        // Recording maps to track mode 1 and anything else to 0; setTrackMode also logs the
        // change.
        setTrackMode(tracking ? 1 : 0);
    }

    /** Start (5), stop (6) and the other events' sounds, played by the data service. */
    @Override
    void playSound(int event)
    {
        // Events without an entry in soundKeys, or any event while soundKeys is null, play
        // nothing; the volume is sent as text in the second parameter.
        if (soundKeys != null && event >= 0 && event < soundKeys.length)
            sendServiceCommand("sound", soundKeys[event], "" + signalVolume);
    }

    /**
     * Default signal volume, passed with every sound command.
     */
    int signalVolume = 80;

    @Override
    Drawable getIconDrawable(int id)
    {
        return androidx.core.content.ContextCompat.getDrawable(this, id);
    }

    void showStatus(String text)
    {
        setStatusLabel(text);
    }

    /** The track list screen with the file to upload (flags: 1 sTracks server, 2 Strava). */
    void sendTrack(int flags, File trk)
    {
        // trackDir must be set before this is called, since its path is read for the extras.
        Intent intent = new Intent(this, TrackListActivity.class);
        intent.putExtra("extra_file_path", trk.getPath());
        intent.putExtra("extra_upload_mask", flags);
        intent.putExtra("extra_track_folder", trackDir.getPath());
        intent.putExtra("extra_server_host", serverHost);
        // The server port is fixed here and not read from a setting.
        intent.putExtra("extra_server_port", 9667);
        intent.putExtra("extra_language", language);
        // The result comes back to onActivityResult under request code 9002.
        startActivityForResult(intent, 9002);
    }

    /** Opens a help page from the app's assets. */
    public void showHelpPage(String page)
    {
        Intent intent = new Intent(this, com.cyratia.activity.WebViewActivity.class);
        // The page name is appended to the help folder of the app's assets.
        intent.putExtra("url", "file:///android_asset/help/" + page);
        startActivity(intent);
    }

    /** Shows a text file; live = reload it while shown. */
    void showLogFile(File file, boolean live)
    {
        Intent intent = new Intent(this, com.cyratia.share.activity.FileViewerActivity.class);
        intent.putExtra("file_name", file.getPath());
        // A live view asks the viewer to reload at an interval of 2; 0 means it is loaded once.
        intent.putExtra("update_interval", live ? 2 : 0);
        startActivity(intent);
    }

    void showSplashScreen(int ms, String text)
    {
        CustomDialogFragment splash = new CustomDialogFragment(this, "sTracks");
        // Without a text the splash shows the app name and appVersionName.
        splash.setMessage(text != null ? text : format("sTracks %s", appVersionName));
        splash.show();
        // The splash closes itself through a task posted to run ms milliseconds later, so callers
        // need not dismiss it.
        handler.postDelayed(new TaskRunnable(new sTracksActivity.CloseTask(splash)), ms);
    }

    void refreshMap()
    {
        // Either part of the map may still be missing, so each is checked before it is redrawn.
        if (mapOverlay != null) mapOverlay.redraw();
        if (mapView != null) mapView.postInvalidate();
    }

    void stopFollowing()
    {
        following = false;
    }

    boolean following = true;

    /** Ends GPS use when nothing is recorded. */
    void stopLocating()
    {
        // While a track is being recorded GPS must stay on, so the call does nothing then.
        if (trackActive) return;
        locating = false;
        // Locating is cleared locally before the service is told to switch GPS off.
        sendServiceCommand("gps", "disable", null);
    }

    void prepareTileDownload()
    {
        tileDownloadActive = true;
    }

    void cancelTileDownload()
    {
        tileDownloadActive = false;
    }

    boolean tileDownloadActive = false;

    void selectItem(int index)
    {
        selectedItem = index;
    }

    int selectedItem;

    void updateView(boolean all)
    {
        updateDisplay();
        // The display values are always refreshed; a full update also redoes the layout.
        if (all) updateLayout();
    }

    void storeState()
    {
        saveState();
    }

    void enableTiming()
    {
        updateControls();
    }

    abstract void updateControls();

    abstract void showServerSettings();

    abstract void showStyleSettings();

    abstract void showExpertSettings();

    abstract void updateTime(long time);

    abstract double currentAltitude();

    abstract void notifyUser();

    abstract void setLeftLabel(String text);

    abstract void setRightLabel(String text);

    abstract boolean handleIntent(android.content.Intent intent);

    /** Ends the offline tile download: the map reloads its tiles. */
    void endTileDownload()
    {
        // Clearing the flag before the refresh lets the map reload its tiles normally.
        tileDownloadActive = false;
        if (mapView != null) mapView.refresh();
    }

    android.view.View progressPanel;

    abstract void updateTrackState();

    abstract void processLocation(Location location, double gpsAltitude, double srtmAltitude, double baroAltitude,
                                  double srtmDistance, double homeDistance, float distance, float speed, int heading);
}
