/*
 * Builds and updates the main screen: a pager of data pages, the data fields on them, three bottom
 * buttons and the map controls. Live values arrive through updateLocation, or processLocation for
 * a replayed record. fieldText turns them into text, and updateDisplay writes them to every field
 * of pages 0 to 2. Button, key and menu presses go through performAction and the title menu, which
 * start, pause, lap or finish a recording or move between pages. Methods that may run off the UI
 * thread check onUiThread first and repost themselves through the handler. saveState stores the
 * screen's layout beside the settings.
 */
package com.cyratia.stracks;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.os.IBinder;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.service.DataService;
import com.cyratia.share.chart.BarChartView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.dialog.ClickableListAdapter;
import app.dialog.CustomDialogFragment;
import track.Waypoint;
import util.DateFormatter;

/**
 * The screen: pages and pager, data fields, bottom buttons and their actions, the map and its
 * buttons, and the live values the timer shows.
 */
public abstract class sTracksLayout extends sTracksConfig
{
    View aboutFooterView;
    View aboutLayout;
    ImageView aboutLogoView;
    View aboutTextView;
    View aboutTitleView;
    int activeDialogs;
    double[] anchorTimes = new double[4];
    int artefacts;
    double averageSpeed;
    LinearLayout barChartPage;
    BarChartView barChartS;
    BarChartView barChartV;
    TextView barHeaderLine1;
    TextView barHeaderLine2;
    TextView barHeaderLine3;
    TextView barHeaderLine4;
    Sensor barometerSensor;
    BluetoothMenu bluetoothMenu;
    TextView bluetoothMenuText;
    Button button1;
    Button button2;
    Button button3;
    int buttonHeight;
    View buttonPanelView;
    int buttonTextSize;
    float cadence;
    SensorEventListener compassListener;
    View compassView;
    double courseAscentRemaining;
    double courseClosestDistance;
    double courseLat;
    Location courseLocation;
    double courseLon;
    double courseRemaining;
    int currentPage;
    double currentSpeed;
    View dataPanelView;
    String downloadSource = "";
    boolean editMode;
    String fetchResult = "";
    String fetchUrl = "";
    int fixCount;
    TextView goalsText;
    boolean gpsAvailable;
    View gpsSearchingView;
    ImageView handIcon;
    float heading;
    double headingCos;
    double headingSin;
    LinearLayout heartratePage;
    float heartrateReserve;
    TextView heartrateTitle;
    LinearLayout heightPage;
    int heightSeries;
    TextView heightTitle;
    ImageButton homeButton;
    float hrvScore;
    int hrvTime;
    boolean inputLocked;
    double lastElevation;
    Location lastKnownLocation;
    boolean layoutReady;
    double liveDistance;
    float lnRmssd;
    ImageButton lockButton;
    float[] magneticValues = new float[3];
    ClickableListAdapter mainMenu;
    RelativeLayout mapLayout;
    LinearLayout mapPanel;
    View mapPanelView;
    String mapStatusText = "";
    double maxAltitude;
    float maxHeartrateReserve;
    float maxRmssd;
    double minAltitude;
    float minHeartrateReserve;
    float minRmssd;
    ImageButton modeButton;
    Sensor orientationSensor;
    float pnn50;
    float power;
    LinearLayout powerPage;
    float pressure;
    float pressureNN;
    float rmssd;
    boolean running;
    /**
     * One entry per satellite, up to maxSatellites. satellitesUsed and satelliteCount feed the
     * satellites tile as used / total.
     */
    boolean[] satAlmanac = new boolean[maxSatellites];
    float[] satAzimuth = new float[maxSatellites];
    int[] satConstellation = new int[maxSatellites];
    float[] satElevation = new float[maxSatellites];
    boolean[] satEphemeris = new boolean[maxSatellites];
    float[] satSnr = new float[maxSatellites];
    int[] satSvid = new int[maxSatellites];
    boolean[] satUsedInFix = new boolean[maxSatellites];
    int satelliteCount;
    int satellitesUsed;
    ProgressBar scanProgress;
    int screenMarginTop;
    float sdnn;
    ImageButton searchButton;
    ImageButton sensorsButton;
    /**
     * Slope per altitude source, indexed like altitudeValues: 0 GPS, 1 SRTM3, 2 barometer.
     */
    double[] slopes = new double[4];
    LinearLayout speedPage;
    TextView speedTitle;
    int statusBarHeight;
    LinearLayout titleBar;
    int titleHeight;
    boolean titlePressed;
    TextView titleView;
    float torque;
    /**
     * 0 keeps the map unrotated and 2 turns it with the heading (updateCompass); modeButton's icon
     * shows whether the mode is 0.
     */
    int viewMode;
    ImageButton weatherButton;
    float wheelDistance;
    float wheelSpeed;
    ImageButton zoomFitButton;
    ImageButton zoomInButton;
    ImageButton zoomOutButton;

    long elapsedOffset = 0;
    boolean showProgressTime = false;
    boolean showGoalAscent = false;
    View progressIndicator;
    TextView titleLabel;
    ImageView logoView;
    TextView statusLabel;
    TextView leftLabel;
    TextView rightLabel;
    /**
     * Field views by page and slot, filled by setupPage; only pages 0 to 2 are used.
     */
    TextView[][] fieldViews = new TextView[9][12];
    ServiceConnection serviceConnection;

    /** Touches on the map: a double tap zooms in there, a long tap centres on the position. */
    class LayoutTouchDetector implements View.OnTouchListener
    {
        final sTracksLayout outer = sTracksLayout.this;
        final sTracksLayout layout = sTracksLayout.this;
        /**
         * Time of the last single tap's release, or 0 after a double tap, so a third tap starts a
         * new pair.
         */
        long lastTap = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Every touch event counts as interaction, not only the releases handled below.
            registerInteraction();
            if (event.getActionMasked() != MotionEvent.ACTION_UP) return false;
            long now = event.getEventTime();
            // Two releases within 300 ms make a double tap: releases at 1000 and 1250 ms qualify,
            // 1000 and 1350 ms do not.
            if (now - lastTap < 300)
            {
                lastTap = 0;
                // The tap's position goes to DelayedPostTask, and returning true consumes the
                // second release.
                new DelayedPostTask(this, (int) event.getX(), (int) event.getY()).start();
                return true;
            }
            lastTap = now;
            // A single tap is not consumed, so the view under it still gets the event.
            return false;
        }
    }

    void registerInteraction()
    {
        lastInteractionTime = System.currentTimeMillis();
    }

    /** Runs the action set for a key: 0-2 bottom buttons, 3-5 their long presses, 6-9 volume keys, 10 double tap. */
    @Override
    void performAction(int key)
    {
        // Keys outside keyActions are ignored.
        if (key < 0 || key >= keyActions.length) return;
        int action = keyActions[key];
        log("button_action: key " + key + " = " + action);
        // Actions 13 to 16, which applySettings accepts, and any other value do nothing here.
        switch (action)
        {
            case 0:
                if (trackActive) showSaveTrackDialog();
                break;
            case 1:
                // Action 1 starts a recording when none is active, and otherwise marks a new lap.
                if (!trackActive) startTimer();
                else newLap(0);
                break;
            case 2:
                // Action 2 toggles between pause and go, and only while a track is active.
                if (trackActive && timerRunning) stopTimer();
                else if (trackActive) startTimer();
                break;
            case 3:
                if (trackActive) showFinishDialog();
                break;
            case 4:
                showNextPage(1);
                break;
            case 5:
                showNextPage(-1);
                break;
            case 6:
                mainMenu.showAt(1, -1, R.style.custom_dialog_theme);
                break;
            case 7:
                if (mapView != null) mapView.setZoom(mapView.getZoom() + 1);
                break;
            case 8:
                if (mapView != null) mapView.setZoom(mapView.getZoom() - 1);
                break;
            case 9:
                setMarker("Waypoint " + waypointCount, true);
                break;
            case 10:
                // Action 10 toggles the input lock; the map buttons are redrawn so the lock icon
                // follows.
                inputLocked = !inputLocked;
                initMapButtons();
                break;
            case 11:
                if (mapOverlay != null) mapOverlay.recenter();
                break;
            case 12:
                showNextPage(1);
                break;
            default:
                break;
        }
    }

    void showNextPage(int step)
    {
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        // Adding count before the modulo keeps a backward step non-negative: with 4 pages at
        // position 0, step -1 gives (0 - 1 + 4) % 4 = 3, the last page.
        viewPager.setCurrentItem((viewPager.getCurrentItem() + step + count) % count, true);
    }

    @Override
    void cancelPendingActions()
    {
        // null removes every callback and message on the handler, including calls reposted by
        // onUiThread.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    void setupExtraField()
    {
        updateFields();
    }

    /** Stores the screen's layout (fields, buttons, pages) with the settings. */
    @Override
    void saveState()
    {
        android.content.SharedPreferences.Editor e = prefs().edit();
        // Loops over as many pages as buttonIds has rows. Each page stores its visibility, field
        // count, two background colours and the types of its 12 slots.
        for (int page = 0; page < buttonIds.length; page++)
        {
            e.putBoolean("view_visible_" + page, enabledTabs[page]);
            e.putInt("data_fields_" + page, dataFieldCount[page]);
            e.putInt("data_bg_clr1_" + page, tabColors[page][0]);
            e.putInt("data_bg_clr2_" + page, tabColors[page][1]);
            // Keys look like field-0-5 for page 0, slot 5.
            for (int i = 0; i < 12; i++) e.putInt(format("field-%d-%d", page, i), buttonIds[page][i]);
        }
        for (int i = 0; i < keyActions.length; i++) e.putInt("button_action_" + i, keyActions[i]);
        e.commit();
        // saveSettings(false) writes the counts and button actions once more and does not notify
        // the service.
        saveSettings(false);
    }

    @Override
    void updateFields()
    {
        // Each data page is rebuilt from its count before every field is refreshed.
        for (int page = 0; page < 3; page++) setupPage(page);
        updateDisplay();
    }

    void redrawButton(int row, View view, int col)
    {
        setupPage(row);
    }

    /** Edit mode: shows and stores the changed field count or colours of a page. */
    void updateLine(int line)
    {
        setupPage(line);
        updateDisplay();
        saveState();
    }

    void setMargins(View view, int left, int top, int right, int bottom)
    {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Margins are given in dp and converted to pixels.
        lp.setMargins(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
        view.setLayoutParams(lp);
    }

    void setLeftMargin(View view, int dp)
    {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = dpToPx(dp);
    }

    void setTopMargin(View view, int dp)
    {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = dpToPx(dp);
    }

    void setViewMode(int mode)
    {
        viewMode = mode;
        // Mode 0 turns the map back to unrotated, undoing the rotation updateCompass applies in
        // mode 2.
        if (mode == 0 && mapView != null) mapView.setRotation(0);
        initMapButtons();
    }

    void showError(String message)
    {
        showMessage(message);
    }

    void openUrl(String url)
    {
        try
        {
            // An address no app can open throws ActivityNotFoundException, a RuntimeException, so
            // the address is shown as a toast instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (RuntimeException e)
        {
            showToast(url);
        }
    }

    void showLayer()
    {
        weatherButton.setEnabled(true);
        // The weather layer is one extra flag on top of mapOverlayFlags; hideLayer sets the flags
        // back without it.
        mapView.setOverlay(mapOverlayFlags | chart.MapView.OVERLAY_WEATHER);
    }

    void hideLayer()
    {
        weatherButton.setEnabled(false);
        mapView.setOverlay(mapOverlayFlags);
    }

    int mapOverlayFlags = 14;

    void hideOverlay()
    {
        if (overlayView != null) overlayView.setVisibility(View.GONE);
    }

    void hapticFeedback()
    {
        // Uses the long-press feedback pattern; nothing happens before contentView exists.
        if (contentView != null) contentView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /** Altitude of the chosen source; as in the service's records, the GPS altitude while that source has none (-9999). */
    double getAltitude()
    {
        // E.g. with the barometer chosen (2) and no barometer value yet, the GPS altitude in slot
        // 0 is returned.
        return altitudeValues[heightSource] == -9999.0 ? altitudeValues[0] : altitudeValues[heightSource];
    }

    double getElevation()
    {
        return getAltitude();
    }

    double currentAltitude()
    {
        return getAltitude();
    }

    double getSlope()
    {
        // Unlike getAltitude there is no fallback: the chosen source's slope is returned as it is.
        return slopes[heightSource];
    }

    /** Starts the recording automatically after the first movement. */
    void resetTrackState()
    {
        startTimer();
    }

    void setState(int state)
    {
        log("state = " + state);
    }

    /** The replayed record's time: one timer tick, as a live fix is followed by one. */
    void updateTime(long time)
    {
        onTimerTick(time);
    }

    void setLeftLabel(String text)
    {
        if (button1 != null) button1.setText(text);
    }

    void setRightLabel(String text)
    {
        if (button3 != null) button3.setText(text);
    }

    void notifyUser()
    {
        hapticFeedback();
    }

    /** True on the UI thread; from another (a track replay's worker) the call is posted to it. */
    boolean onUiThread(Runnable call)
    {
        // On the main looper the caller goes on at once. Elsewhere the same call is queued on the
        // handler, and false tells the caller to return; the queued call then re-enters on the UI
        // thread and does the work once.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) return true;
        handler.post(call);
        return false;
    }

    /** Texts of the bottom buttons for the recording's state. */
    @Override
    void updateControls()
    {
        // button1 is null until the buttons are built; until then nothing is shown or posted.
        if (button1 == null || !onUiThread(this::updateControls)) return;
        if (!trackActive)
        {
            button1.setText("START");
            button2.setText("");
            button3.setText("");
        }
        else if (timerRunning)
        {
            button1.setText("LAP");
            button2.setText("PAUSE");
            button3.setText("STOP");
        }
        else
        {
            button1.setText("LAP");
            button2.setText("GO");
            button3.setText("STOP");
        }
    }

    @Override
    void updateTrackState()
    {
        if (!onUiThread(this::updateTrackState)) return;
        updateTitle();
        updateControls();
    }

    void updateTitle()
    {
        if (titleView == null) return;
        // While recording the title gains ● REC, while paused ‖ PAUSE; titlePressed turns it
        // yellow.
        String state = !trackActive ? "" : timerRunning ? "  \u25cf REC" : "  \u2016 PAUSE";
        titleView.setText("sTracks" + state);
        titleView.setTextColor(titlePressed ? 0xffffff00 : 0xffffffff);
    }

    void updateCompass()
    {
        // The negative heading counter-rotates the compass: a heading of 90° rotates it by -90°.
        if (compassView != null) compassView.setRotation(-heading);
        if (viewMode == 2 && mapView != null) mapView.setRotation(-heading);
    }

    /** A fix from the service: position, the three altitudes, distances, speed and heading. */
    void updateLocation(Location location, double gpsAltitude, double srtmAltitude, double baroAltitude,
                        double srtmDistance, double homeDistance, float distance, float speed, float heading)
    {
        currentLocation = location;
        // setMarker falls back to lastKnownLocation when currentLocation is null.
        lastKnownLocation = location;
        altitudeValues[0] = gpsAltitude;
        altitudeValues[1] = srtmAltitude;
        altitudeValues[2] = baroAltitude;
        liveDistance = distance;
        currentSpeed = speed;
        this.heading = heading;
        fixCount++;
        gpsAvailable = true;
        // The overlay's second argument is true only while following is on and no track is active.
        if (mapOverlay != null) mapOverlay.updateLocation(location, following && !trackActive);
        updateCompass();
    }

    /**
     * A replayed record of the .gps file (resumeTrack): its fields come in the order updateLocation
     * takes them (the three altitudes, course distances, distance, speed), so it is fed like a live fix.
     */
    void processLocation(Location location, double gpsAltitude, double srtmAltitude, double baroAltitude,
                         double srtmDistance, double homeDistance, float distance, float speed, int heading)
    {
        // The int heading widens to float for updateLocation.
        updateLocation(location, gpsAltitude, srtmAltitude, baroAltitude, srtmDistance, homeDistance, distance, speed, heading);
    }

    /** A marker at the current position: a waypoint, or the home position. */
    void setMarker(String name, boolean waypoint)
    {
        // With neither a current nor a last known fix, nothing is saved.
        Location at = currentLocation != null ? currentLocation : lastKnownLocation;
        if (at == null)
        {
            showToast("No position");
            return;
        }
        // Home is a waypoint too: the service takes the one named Home as its home position.
        java.util.Date now = new java.util.Date();
        // The waypoint carries the local date and time of the call, then longitude, latitude and
        // altitude in that order.
        Waypoint wpt = new Waypoint(name, DateFormatter.format("yyyy-MM-dd", now), DateFormatter.format("HH:mm:ss", now),
                at.getLongitude(), at.getLatitude(), at.getAltitude());
        // mkdirs creates the folder on first use; the waypoint is written there as name.wpt.
        waypointDir.mkdirs();
        wpt.save(new File(waypointDir, name + ".wpt"));
        if (waypoint)
        {
            // Only waypoints advance the counter that names the next "Waypoint N".
            waypointCount++;
            showToast(name);
        }
        else
        {
            // A copy, so later changes to the fix do not move home.
            homeLocation = new Location(at);
            if (mapOverlay != null) mapOverlay.setHome(homeLocation);
            // Writes the home keys to the file; notify also resends the service's configuration.
            saveSettings(true);
            showToast("Home");
        }
    }

    void showHome()
    {
        if (homeLocation != null && mapView != null) mapView.moveTo(homeLocation, -1, mapView.getRotation());
    }

    void openPage(String page, boolean notify)
    {
        // Home also centres the map there. Any page name then switches the pager, without
        // animation, to a position whose tab index is 3.
        if (page.equals("Home")) showHome();
        for (int i = 0; viewPager != null && viewPager.getAdapter() != null && i < viewPager.getAdapter().getCount(); i++)
        {
            if (toTabIndex(i) == 3) viewPager.setCurrentItem(i, false);
        }
    }

    void selectMenuItem(int action)
    {
        mainMenu.onItemSelected(null, 0, action);
    }

    /** The title's menu: waypoint, home, live page, log, crash report, barometer calibration, offline map, bookmarks, layout edit. */
    void showTitleMenu()
    {
        ClickableListAdapter menu = new ClickableListAdapter(this)
        {
            @Override
            public void onItemSelected(View anchor, int position, int action)
            {
                // The menu closes before its action runs.
                dismiss();
                switch (action)
                {
                    case 20: showBaroCalibration(); break;
                    case 21: showTileDownloadDialog(); break;
                    case 22: showBookmarkDownload(); break;
                    case 23: editMode = !editMode; break;
                    // Actions 1 to 5, and any other, go to the main menu with the same anchor and
                    // position.
                    default: mainMenu.onItemSelected(anchor, position, action);
                }
            }
        };
        menu.setAnchorView(findViewById(R.id.dynamic_layout));
        menu.setWidth(dpToPx(205));
        menu.addItem("Waypoint", 0, 1);
        menu.addItem("Home", 0, 2);
        menu.addItem("Live Page", 0, 3);
        menu.addItem("Log File", 0, 4);
        menu.addItem("Crash Report", 0, 5);
        menu.addItem("Calibration", 0, 20);
        menu.addItem("Map Download", 0, 21);
        menu.addItem("Bookmarks", 0, 22);
        // The last item's text says what a tap does next: start or end layout editing.
        menu.addItem(editMode ? "End Layout Edit" : "Edit Layout", 0, 23);
        menu.showAt(1, -1, R.style.custom_dialog_theme);
    }

    /** The track list, with what it needs to reach the servers. */
    void showTrackList()
    {
        Intent intent = new Intent(this, TrackListActivity.class);
        intent.putExtra("extra_server_host", serverHost);
        intent.putExtra("extra_server_port", 9667);
        intent.putExtra("extra_language", language);
        // The track being written; a loaded one keeps its file as saved (beginTrack writes none).
        intent.putExtra("extra_current_track", trackActive && trackWriter.getFile() != null ? trackId + ".trk" : "");
        intent.putExtra("extra_track_folder", trackDir.getPath());
        intent.putExtra("extra_dialog_style", dialogStyle);
        // The result comes back through onActivityResult with request code 9002.
        startActivityForResult(intent, 9002);
    }

    void showAppFolder()
    {
        Intent intent = new Intent(this, com.cyratia.share.activity.FileExplorerActivity.class);
        intent.putExtra("dir_path", dataDir.getPath());
        startActivity(intent);
    }

    void showInfoPage(String page)
    {
        // null opens the help index.
        showHelpPage(page == null ? "index.html" : page);
    }

    /** Creates the pager over the enabled pages. */
    void initPager()
    {
        viewPager = (com.cyratia.widgets.MyViewPager) findViewById(R.id.view_pager);
        progressPanel = findViewById(R.id.progress_panel);
        viewPager.setAdapter(new PagerAdapter()
        {
            public int getCount()
            {
                // The count follows the enabled tabs; toTabIndex turns a pager position into an
                // index in views.
                return countEnabledTabs();
            }

            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position)
            {
                View page = views[toTabIndex(position)];
                // A view can have only one parent, so the page is taken out of any container still
                // holding it before it is added.
                if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            public void onPageSelected(int position)
            {
                // currentPage keeps the index in views, not the pager position.
                currentPage = toTabIndex(position);
                updateDisplay();
            }
        });
    }

    /** The data pages 0-2: a grid of data fields. */
    void initPages()
    {
        for (int page = 0; page < 3; page++)
        {
            LinearLayout layout = (LinearLayout) views[page];
            layout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /** Fills a data page with its fields. */
    void setupPage(int page)
    {
        // Only data pages 0 to 2 are built here; a page whose view does not exist yet is skipped.
        if (page > 2 || views[page] == null) return;
        LinearLayout layout = (LinearLayout) views[page];
        layout.removeAllViews();
        // Counts are clamped to 1 to 12: 0 gives one field, 15 gives twelve.
        int count = Math.max(1, Math.min(12, dataFieldCount[page]));
        for (int i = 0; i < count; i++)
        {
            TextView field = new TextView(this);
            field.setTextSize(22);
            field.setTextColor(0xffffffff);
            field.setGravity(android.view.Gravity.CENTER);
            // Even and odd slots alternate between the page's two background colours.
            field.setBackgroundColor(i % 2 == 0 ? tabColors[page][0] : tabColors[page][1]);
            // Height 0 with weight 1 shares the page's height equally among its fields.
            layout.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            fieldViews[page][i] = field;
            // Each field gets its own TrackMenuListener for its page and slot.
            buttons[page][i] = new TrackMenuListener(this, page, i, field);
        }
        updateDisplay();
    }

    /** The settings just read, with the altitude source, the map's tile server and the update check's address they choose. */
    @Override
    void applySettings()
    {
        // The base version runs first, so fields and screen are current before the source, map and
        // update address are chosen.
        super.applySettings();
        selectHeightSource();
        if (mapStyle != null) setMapSource(mapStyle);
        // uploadEnabled selects the developer update address; otherwise the normal one is used.
        updater.setUrl(sTracksRoot.uploadEnabled ? develUpdateUrl : updateUrl);
    }

    @Override
    void writeBreak(long time)
    {
        // Power and temperature are rounded by adding 0.5 and casting: 249.6 W gives 250, but -3.7
        // °C gives -3, because the cast truncates toward zero.
        trackWriter.writeBreak(time, lastLocation, getElevation(), currentSpeed,
                trackDistance, getSlope(), heartRate, cadence, (int) (power + 0.5f), (int) (temperature + 0.5f));
    }

    /** The altitude shown: the barometer's where there is one, else SRTM3's, else the GPS's, as the settings allow. */
    void selectHeightSource()
    {
        heightSource = 0;
        if (useSrtm3) heightSource = 1;
        // Later checks win, so a barometer in use overrides SRTM3. With useSrtm3 on and a
        // barometer present but useBaro off, the source is 1.
        if (barometerSensor != null && useBaro) heightSource = 2;
    }

    /** An altitude as the tiles show it: 0 while its source has none (-9999). */
    static double tileAltitude(double altitude)
    {
        return altitude == -9999 ? 0 : altitude;
    }

    /** The value of a data tile type, as text. */
    String fieldText(int type)
    {
        // In the units the charts use: miles and feet for imperial units.
        boolean imperial = imperialUnits == 1;
        // Factors per kilometre and per metre. E.g. 5 m/s is 5 × 3.6 = 18.0 km/h, or 18 ×
        // 0.621371192 ≈ 11.2 mph.
        double mile = imperial ? 0.621371192 : 1, foot = imperial ? 3.280839895 : 1;
        String km = imperial ? " mi" : " km", kmh = imperial ? " mph" : " km/h", m = imperial ? " ft" : " m";
        switch (type)
        {
            case 2: return formatDuration(totalTime);
            case 36: return DateFormatter.format("HH:mm", new java.util.Date());
            case 3: return formatDuration(totalBreakTime);
            case 4: return formatDuration(currentBreakTime);
            case 1: return format("%.1f", currentSpeed * 3.6 * mile) + kmh;
            case 37: return format("%.1f", averageSpeed * 3.6 * mile) + kmh;
            case 27: return format("%.1f", maxSpeed * 3.6 * mile) + kmh;
            // Metres to kilometres: 12345 m shows as 12.35 km.
            case 6: return format("%.2f", trackDistance / 1000 * mile) + km;
            case 7: return format("%d", lapCount);
            case 8: return format("%d", pointCount);
            // Altitudes go through tileAltitude, so a source with no value shows 0 rather than
            // -9999.
            case 9: return format("%.0f", tileAltitude(getAltitude()) * foot) + m;
            case 10: return format("%.0f", getTotalAscent() * foot) + m;
            case 11: return format("%.0f", descentSum[heightSource] * foot) + m;
            case 38: return format("%.0f", tileAltitude(altitudeValues[0]) * foot) + m;
            case 12: return format("%.0f", tileAltitude(altitudeValues[1]) * foot) + m;
            case 14: return format("%.0f", tileAltitude(altitudeValues[2]) * foot) + m;
            case 13: return format("%.1f hPa", pressure);
            case 28: return format("%.1f hPa", pressureNN);
            case 22: return format("%d bpm", heartRate);
            case 44: return format("%.0f bpm", avgHeartRate);
            case 25: return format("%d bpm", minHeartRate);
            case 23: return format("%.0f %%", pnn50);
            // Heart rate variability, as the service reports it from the heart-rate sensor.
            case 46: return format("%.0f %%", heartrateReserve);
            case 47: return format("%.0f ms", sdnn);
            case 48: return format("%.0f ms", rmssd);
            case 49: return format("%.2f", lnRmssd);
            case 50: return format("%.0f", hrvScore);
            case 51: return format("%d s", hrvTime);
            case 52: return format("%d", artefacts);
            case 53: return format("%d bpm", maxHeartRate);
            case 30: return format("%.0f W", power);
            case 31: return format("%.0f W", avgPower);
            case 32: return format("%.0f W", maxPower);
            case 33: return format("%.0f rpm", cadence);
            case 34: return format("%.0f rpm", avgCadence);
            case 35: return format("%.0f rpm", maxCadence);
            // The loaded course, and where the service places the rider on it.
            case 54: return format("%.2f", courseLength / 1000 * mile) + km;
            case 55: return format("%.2f", courseDistance / 1000 * mile) + km;
            case 56: return format("%.2f", courseRemaining / 1000 * mile) + km;
            case 57: return format("%.0f", courseTotalAscent * foot) + m;
            case 58: return format("%.0f", courseAscentRemaining * foot) + m;
            // -9999 means no closest distance and shows as ---; minimum and maximum temperature
            // use -100 the same way.
            case 59: return courseClosestDistance == -9999 ? "---" : format("%.0f", courseClosestDistance * foot) + m;
            case 21: return format("%.1f \u00b0C", temperature);
            case 20: return minTemperature == -100 ? "---" : format("%.1f \u00b0C", minTemperature);
            case 26: return maxTemperature == -100 ? "---" : format("%.1f \u00b0C", maxTemperature);
            case 18: return format("%d / %d", satellitesUsed, satelliteCount);
            case 19: return format("%.0f\u00b0", heading);
            // Types with no case here show ---.
            default: return "---";
        }
    }

    /** Shows the live values in the data fields. */
    @Override
    void updateDisplay()
    {
        for (int page = 0; page < 3; page++)
        {
            for (int i = 0; i < 12; i++)
            {
                TextView field = fieldViews[page][i];
                if (field == null) continue;
                int type = buttonIds[page][i];
                // Types outside tileLabels, or without a label, get an empty name. Each field
                // shows the name, a line break, then the value.
                String name = type >= 0 && type < tileLabels.length && tileLabels[type] != null ? tileLabels[type] : "";
                field.setText(name + "\n" + fieldText(type));
            }
        }
        // postInvalidate queues the map's redraw on the UI thread.
        if (mapView != null) mapView.postInvalidate();
    }

    /** Sizes of the title and the bottom buttons. */
    @Override
    void updateLayout()
    {
        if (button1 == null) return;
        updateControls();
    }

    void initMapButtons()
    {
        if (lockButton != null) lockButton.setImageResource(inputLocked ? R.drawable.md_note : R.drawable.md_info);
        if (modeButton != null) modeButton.setImageResource(viewMode == 0 ? R.drawable.md_home : R.drawable.md_color);
        // The weather button is enabled only while the map shows its weather overlay.
        if (weatherButton != null) weatherButton.setEnabled(mapView != null && mapView.isWeatherOverlay());
    }

    void setMapSource(String source)
    {
        mapStyle = source;
        if (mapView != null)
        {
            mapView.setMapSource(source);
            // The tile server is read from the file each time, with tileServer only as the
            // default.
            mapView.setTileServer(prefs().getString("tile_server", tileServer));
        }
    }

    /** A drawable as a bitmap of the given size, tinted grey at the alpha given. */
    Bitmap loadTintedBitmap(int id, int width, int height, int grey, float alpha)
    {
        // mutate gives this drawable its own state, so the tint does not carry over to other uses
        // of the same resource.
        Drawable drawable = getIconDrawable(id).mutate();
        // alpha from 0 to 1 becomes 0 to 255 by truncation: 0.5 gives 127.
        drawable.setTint(Color.argb((int) (alpha * 255), grey, grey, grey));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    boolean isServiceRunning()
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Running services are matched to DataService by class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (service.service.getClassName().equals(DataService.class.getName())) return true;
        }
        return false;
    }

    /** Keeps the data service running while the screen is there. */
    void bindDataService()
    {
        serviceConnection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                log("data service connected");
            }

            public void onServiceDisconnected(ComponentName name)
            {
                log("data service disconnected");
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running. The callbacks only log, and
        // the binder is not kept.
        bindService(new Intent(this, DataService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    void setScreenOn(boolean on)
    {
        // FLAG_KEEP_SCREEN_ON keeps the screen on only while this window is visible.
        if (on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
