/*
 * onCreate fills the shared state in a set order: context, handler and paths, display sizes,
 * version and upgrade data, default tile labels and tile layout, stored settings, then layout,
 * charts, initActivity, menu and views. Lifecycle methods keep the running flag and remove in
 * onDestroy what initActivity registered; onActivityResult routes results from the track list,
 * colour picker and Strava login by request code and extras. The rest are short hooks that put
 * sTracksRoot's calls onto Android views, the timer and the GPS service.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

import util.HtmlUtil;

import app.dialog.CustomDialogFragment;

/**
 * The main screen, the app's launcher.
 */
public class sTracksActivity extends sTracksInit
{
    /** Closes a dialog when its time is up (splash screen). */
    static class CloseTask
    {
        final CustomDialogFragment dialog;

        CloseTask(CustomDialogFragment dialog)
        {
            this.dialog = dialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        permissionManager = new PermissionHelper(this);
        assets = new util.AssetCopier(this);
        // Bound to the main looper, so work posted from background threads runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        inflater = LayoutInflater.from(this);
        dataDir = getFilesDir();
        activityLogFile = new File(new File(dataDir, "log"), "logfile.txt");
        // The log directory is created before anything writes the log file.
        activityLogFile.getParentFile().mkdirs();
        // True when the system recreates the screen from a saved state.
        savedState = savedInstanceState != null;
        appPackage = getPackageName();
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayWidthPx = metrics.widthPixels;
        displayHeightPx = metrics.heightPixels;
        // Pixels divided by density give dp: 1080 px at density 2.75 is about 392.7 dp.
        displayWidthDp = metrics.widthPixels / metrics.density;
        displayHeightDp = metrics.heightPixels / metrics.density;
        // The real height starts out equal to the display height.
        realHeightPx = displayHeightPx;
        realHeightDp = displayHeightDp;
        targetSdk = getApplicationInfo().targetSdkVersion;
        try
        {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(appPackage, 0);
            appVersionName = info.versionName;
            buildNumber = HtmlUtil.getVersionCode(this);
            // The build number scaled down: build 1234 gives 1.234.
            appVersion = buildNumber * 0.001f;
            installTime = info.firstInstallTime;
            updateTime = info.lastUpdateTime;
            buildTime = new File(getApplicationInfo().sourceDir).lastModified();
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            // Only the version name is reset here; the other fields keep what they held.
            appVersionName = "";
        }
        buildTimeString = util.DateFormatter.format("yyyyMMddHHmmss", new java.util.Date(buildTime));
        // A newer build than the one started last is an upgrade: its release notes show once.
        previousBuild = prefs().getInt("build_number", 0);
        // A missing entry reads as 0, so a first install is no upgrade; stored 120 with build 125
        // is one.
        isUpgrade = previousBuild > 0 && previousBuild < buildNumber;
        showReleaseNotes = isUpgrade;
        // commit writes at once, so the next start compares against this build.
        prefs().edit().putInt("build_number", buildNumber).commit();
        // Tile types by the tile menu's groups (TrackMenuListener): time, speed, distance,
        // altitude, heart rate and HRV, power, cadence, course, temperature and GPS.
        int[] types = {2, 36, 3, 4, 1, 37, 27, 6, 7, 8, 9, 10, 11, 38, 12, 14, 13, 28, 22, 44, 25, 23,
                46, 47, 48, 49, 50, 51, 52, 53, 30, 31, 32, 33, 34, 35, 54, 55, 56, 57, 58, 59, 21, 20, 26, 18, 19};
        String[] names = {"Time", "Clock", "Break Time", "Current Break", "Speed", "Avg Speed", "Max Speed",
                "Distance", "Laps", "Points", "Altitude", "Ascent", "Descent", "GPS Altitude", "SRTM Altitude",
                "Baro Altitude", "Pressure", "Pressure NN", "Heart Rate", "Avg Heart Rate", "Min Heart Rate", "pNN50",
                "Heart Rate Reserve", "SDNN", "RMSSD", "ln RMSSD", "HRV Score", "HRV Time", "Artefacts", "Max Heart Rate",
                "Power", "Avg Power", "Max Power", "Cadence", "Avg Cadence", "Max Cadence", "Course Length",
                "Course Distance", "Remaining", "Course Ascent", "Remaining Ascent", "Off Course", "Temperature",
                "Min Temperature", "Max Temperature", "Satellites", "Heading"};
        // The tile menu lists every type; those without a value of their own are numbered.
        for (int type = 0; type < tileLabels.length; type++) tileLabels[type] = "Field " + type;
        // types and names pair by position and must stay the same length: types[0] = 2 gets
        // "Time".
        for (int i = 0; i < types.length; i++) tileLabels[types[i]] = names[i];
        // Distance, Speed, Time, Altitude, Heart Rate, Power, Cadence, Ascent, Avg Speed, Max Speed, Clock.
        int[] tiles = {6, 1, 2, 9, 22, 30, 33, 10, 37, 27, 36};
        // Each page's slots cycle through the 11 defaults: slot 11 gets tiles[0] = 6 again, slot
        // 13 gets tiles[2] = 2.
        for (int page = 0; page < buttonIds.length; page++)
            for (int i = 0; i < buttonIds[page].length; i++) buttonIds[page][i] = tiles[i % tiles.length];
        // Runs after the defaults are filled in, so whatever it loads replaces them.
        loadSettings();
        // With no stored language the screen starts in English.
        setLanguage(language == null ? "English" : language);
        contentView = inflater.inflate(R.layout.main, null);
        setContentView(contentView);
        // The panels the About page (menu 9) hides, and its own views.
        mapPanelView = findViewById(R.id.view_pager);
        buttonPanelView = findViewById(R.id.button_panel);
        dataPanelView = findViewById(R.id.titlebar);
        aboutLayout = findViewById(R.id.about_layout);
        aboutTitleView = findViewById(R.id.about_title);
        aboutTextView = findViewById(R.id.about_text);
        aboutFooterView = findViewById(R.id.about_footer);
        aboutLogoView = (android.widget.ImageView) findViewById(R.id.about_logo);
        // The recording feeds cadence into this chart, which no page lays out; it
        // exists before initLayout, which may resume a track.
        cadenceChart = new com.cyratia.share.chart.LineChartView(this, null);
        cadenceChart.addSeries("Current Cadence", 0xff2050f0, 0x80ffffff, 2.0f);
        cadenceChart.addSeries("Average Cadence", 0xffffff00, 0, 4.0f);
        initActivity();
        // The device's country gives a new install its units (initActivity); a stored choice wins.
        if (prefs().contains("imperial_units")) imperialUnits = prefs().getInt("imperial_units", 0);
        // Waypoint names go on after the numbered waypoints already stored.
        String[] held = waypointDir.list();
        // matches needs the whole name: "Waypoint 7.wpt" gives 7 and a count of at least 8,
        // "Home.wpt" is skipped; a missing directory gives null and no loop.
        for (int i = 0; held != null && i < held.length; i++)
            if (held[i].matches("Waypoint \\d+\\.wpt"))
                waypointCount = Math.max(waypointCount, Integer.parseInt(held[i].replaceAll("\\D", "")) + 1);
        initMenu();
        initViews();
        // Without location access nothing is recorded: the disclosure explains why, then asks.
        if (!permissionManager.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)) showPermissionDisclosure(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // running is true only between onResume and onPause.
        running = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        running = false;
    }

    /** The receiver and listeners initActivity registered stay until the screen is destroyed. */
    @Override
    protected void onDestroy()
    {
        if (receiver != null)
        {
            try
            {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // it is logged so the rest of the cleanup still runs.
                unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e)
            {
                log("unregister: " + e);
            }
        }
        if (lightListener != null) sensorManager.unregisterListener(lightListener);
        if (gnssStatusCallback != null) locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
        if (gpsStatusListener != null) locationManager.removeGpsStatusListener(gpsStatusListener);
        if (serviceConnection != null) unbindService(serviceConnection);
        // The service gets exit only when leaving was asked for and no track is recording.
        if (exitRequested && !trackActive) sendServiceCommand("exit", null, null);
        // The superclass call comes after the cleanup.
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The result of handleIntent is not used here.
        handleIntent(intent);
    }

    /** The back key asks whether to finish the track or leave the app. */
    @Override
    public void onBackPressed()
    {
        // Back on the About page returns to the pages.
        if (aboutLayout.getVisibility() == View.VISIBLE)
        {
            // Shows again the three panels the About page hid.
            aboutLayout.setVisibility(View.GONE);
            mapPanelView.setVisibility(View.VISIBLE);
            buttonPanelView.setVisibility(View.VISIBLE);
            dataPanelView.setVisibility(View.VISIBLE);
        }
        else if (trackActive) showFinishDialog();
        else showExitConfirm();
    }

    /** Volume keys run their button actions (6 up, 7 down). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            performAction(6);
            // Returning true consumes the key, so the system volume stays as it is.
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            performAction(7);
            return true;
        }
        // Any other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /** Opens a .gpx/.fit/.trk file handed to the app; true when there was one. */
    boolean handleIntent(Intent intent)
    {
        // An intent without a data URI is ignored.
        if (intent == null || intent.getData() == null) return false;
        Intent list = new Intent(this, com.cyratia.activity.TrackListActivity.class);
        list.putExtra("extra_import_path", intent.getData().getPath());
        // No case in onActivityResult handles 9002, so its result goes through the default branch.
        startActivityForResult(list, 9002);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        log("activity_result: " + requestCode + " " + resultCode);
        // A result without data, such as most cancels, is ignored.
        if (data == null) return;
        switch (requestCode)
        {
            case 9001:
                int line = data.getIntExtra("param1", 0);
                int color = data.getIntExtra("color", 0);
                // Both colour entries of the tab are set to the same value; param1 picks the tab,
                // 0 when absent.
                tabColors[line][0] = tabColors[line][1] = color;
                updateLine(line);
                break;
            case 9007:
                String code = data.getStringExtra("code");
                if (code != null)
                {
                    final String c = code;
                    // The token request runs on a BackgroundTask thread, not the main thread.
                    new task.BackgroundTask()
                    {
                        public void doWork()
                        {
                            stravaClient.requestToken(c);
                        }
                    }.start();
                }
                break;
            default:
                // The login flag is handled first and the branch goes on to the file extras.
                if (data.getIntExtra("extra_login", 0) == 1) selectMenuItem(15);
                String path = data.getStringExtra("extra_file_path");
                // The checks below run in order and the first that applies ends the branch:
                // playback, then a raw .gps file, then resume, then course.
                if (path != null && data.getStringExtra("extra_play") != null)
                {
                    showPlayDialog(path);
                    break;
                }
                // A raw .gps file chosen in the track list's file picker is loaded, not resumed.
                if (path != null && data.getIntExtra("extra_gps_file", 0) == 1)
                {
                    resumeTrack(new File(path), null, false);
                    break;
                }
                // Load Track hands back the .trk; a recorded one is loaded from its raw archive in
                // gps/, whose name (the start time) begins with the .trk's name (beginTrack).
                if (path != null && data.hasExtra("extra_resume"))
                {
                    // For example "ride.trk" gives id ride, and the first file in gps/ named
                    // ride….gps is resumed.
                    String id = new File(path).getName().replace(".trk", "");
                    File[] archives = gpsDir.listFiles();
                    // Only the first match is used; listFiles order is not defined, and a null
                    // list skips the loop.
                    for (int i = 0; archives != null && i < archives.length; i++)
                    {
                        if (!archives[i].getName().startsWith(id) || !archives[i].getName().endsWith(".gps")) continue;
                        // An extra_resume of 1 passes true, any other value false.
                        resumeTrack(archives[i], null, data.getIntExtra("extra_resume", 0) == 1);
                        break;
                    }
                    break;
                }
                // 0, also when the extra is absent, means no course.
                int course = data.getIntExtra("extra_course", 0);
                if (path != null && course > 0)
                {
                    File file = new File(path);
                    // The service (and a resume) read the course from its own copy.
                    try
                    {
                        // REPLACE_EXISTING lets a new course overwrite the previous copy.
                        java.nio.file.Files.copy(file.toPath(), currentCourseFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                    catch (IOException e)
                    {
                        log("course: " + e);
                        // When the copy fails the course is neither loaded nor sent to the
                        // service.
                        return;
                    }
                    loadCourse(file, true);
                    // Course 2 sends "reverse", any other positive value an empty argument.
                    sendServiceCommand("load_current_course", course == 2 ? "reverse" : "", null);
                }
                break;
        }
    }

    /** Replays a recorded file through the GPS service: speed, accuracy, first point, pauses skipped. */
    void showPlayDialog(String path)
    {
        CustomDialogFragment dialog = new CustomDialogFragment(this, "Playback");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The three fields go to PlayFileClickListener by position: speed, accuracy, start point.
        EditText[] fields = new EditText[3];
        String[] hints = {"Speed (1.0)", "Accuracy (5.0 m)", "Start at point (0)"};
        for (int i = 0; i < 3; i++)
        {
            fields[i] = dialog.createEditText();
            fields[i].setHint(hints[i]);
            layout.addView(fields[i]);
        }
        CheckBox skip = new CheckBox(this);
        skip.setText("  Skip pauses");
        layout.addView(skip);
        dialog.setContentView(layout);
        dialog.setRightButton(okText, new PlayFileClickListener(this, fields[0], fields[1], fields[2], skip, path));
        // Cancel has no listener of its own.
        dialog.setLeftButton(cancelText, null);
        dialog.show();
    }

    /** The settings page of the list that was chosen. */
    @Override
    void showSettingsPage()
    {
        // Posts a dialog with the settings title, empty text and time 0.
        postDialog(settingsTitle, "", 0);
    }

    // The main screen's remaining hooks of sTracksRoot.

    @Override
    void initViews()
    {
        // initLayout runs first; mapLayout is used only after it.
        initLayout();
        // The map page's zoom label and attribution.
        mapLayout.findViewById(R.id.map_zoom).setOnClickListener(new ZoomClickListener(this));
        mapLayout.findViewById(R.id.map_attribution).setOnClickListener(new AttributionClickListener(this));
    }

    @Override
    void initData()
    {
        initActivity();
    }

    @Override
    void setTitleText(String text)
    {
        if (titleView != null) titleView.setText(text);
    }

    @Override
    void showPage(int page)
    {
        if (viewPager != null) viewPager.setCurrentItem(page, false);
    }

    @Override
    void stopSensors()
    {
        sensorManager.unregisterListener(compassListener);
    }

    @Override
    void startSensors()
    {
        // The compass listener is registered only when an orientation sensor exists, at the UI
        // rate.
        if (orientationSensor != null)
            sensorManager.registerListener(compassListener, orientationSensor, android.hardware.SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    void selectColor(int index, int[] colors, int color)
    {
        colors[index] = color;
        // The layout is redrawn after the colour is stored.
        updateLayout();
    }

    @Override
    void selectTab(int tab)
    {
        showPage(tab);
    }

    @Override
    void setFullscreen(boolean fullscreen)
    {
        // false clears all system UI flags by setting 0.
        if (fullscreen) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        else getWindow().getDecorView().setSystemUiVisibility(0);
    }

    @Override
    public void setDetail(String detail)
    {
        setStatusLabel(detail);
    }

    @Override
    void setVisibility(View view, int visibility)
    {
        view.setVisibility(visibility);
    }

    @Override
    void setOrientation(int orientation)
    {
        setRequestedOrientation(orientation);
    }

    @Override
    void setViewAlpha(View view, float alpha)
    {
        view.setAlpha(alpha);
    }

    @Override
    void setViewSize(View view, int size)
    {
        // Only the height changes, given in dp: size 48 at density 2.0 becomes 96 px.
        view.getLayoutParams().height = dpToPx(size);
        view.requestLayout();
    }

    @Override
    void setViewBounds(View view, int left, int top, int width, int height)
    {
        // Width and height become the right and bottom edges: left 10 with width 100 ends at 110.
        view.layout(left, top, left + width, top + height);
    }

    @Override
    void setViewColor(View view, int color)
    {
        view.setBackgroundColor(color);
    }

    @Override
    void setViewState(View view, int state)
    {
        // Any nonzero state enables the view; 0 disables it.
        view.setEnabled(state != 0);
    }

    @Override
    void setWindowColor(Window window, int color)
    {
        window.getDecorView().setBackgroundColor(color);
    }

    @Override
    void setSubtitle(String subtitle)
    {
        setStatusLabel(subtitle);
    }

    @Override
    void setHint(String hint)
    {
        showToast(hint);
    }

    @Override
    void setStatusLabel(String text)
    {
        // When onUiThread returns false the method returns at once; the lambda it was given calls
        // this method again with the same text.
        if (!onUiThread(() -> setStatusLabel(text))) return;
        if (statusLabel != null) statusLabel.setText(text);
        // The text is logged even when there is no label to show it.
        log("status: " + text);
    }

    @Override
    public void onStatus(String status)
    {
        setStatusLabel(status);
    }

    @Override
    void updateCharts()
    {
        // postInvalidate can be called from any thread; only the altitude and speed charts are
        // redrawn.
        altitudeChart.postInvalidate();
        speedChart.postInvalidate();
    }

    @Override
    void updateMap()
    {
        if (mapView != null) mapView.postInvalidate();
    }

    @Override
    void saveValue(String key, String value)
    {
        // Key and value go to the service as one string: brightness and 80 give "brightness=80".
        sendServiceCommand("update_config", key + "=" + value, null);
    }

    @Override
    void startTrack()
    {
        startTimer();
    }

    @Override
    void stopTrack()
    {
        stopTimer();
    }

    @Override
    void pauseTrack()
    {
        // Pausing also ends in stopTimer here, the same as stopping.
        stopTimer();
    }

    @Override
    void resetTrack()
    {
        resetTrackState();
    }

    @Override
    void showNotification(String title, String text, long time)
    {
        postDialog(title, text, time);
    }

    @Override
    void refreshViews()
    {
        updateDisplay();
    }

    @Override
    void showMenu()
    {
        mainMenu.showAt(1, -1, R.style.custom_dialog_theme);
    }

    @Override
    void hideMenu()
    {
        mainMenu.dismiss();
    }

    @Override
    void updateTabs()
    {
        // Nothing happens before the pager and its adapter exist.
        if (viewPager != null && viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
    }
}
