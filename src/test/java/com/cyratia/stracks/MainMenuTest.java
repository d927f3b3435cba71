package com.cyratia.stracks;

import static com.cyratia.activity.TrackListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main menu entries as the menu hands them on. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    sTracksActivity activity;

    @Before
    public void setUp() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void tracksOpensTheTrackListWithItsFolder() {
        activity.selectMenuItem(11);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.trackDir.getPath(), started.getStringExtra("extra_track_folder"));
    }

    @Test
    public void waypointsOpensTheWaypointListWithItsFolder() {
        activity.selectMenuItem(12);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WayPointListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.waypointDir.getPath(), started.getStringExtra("extra_file_path"));
        assertEquals(activity.mapStyle, started.getStringExtra("extra_map_source"));
        assertEquals(activity.prefs().getString("tile_server", activity.tileServer), started.getStringExtra("extra_tile_server"));
    }

    @Test
    public void settingsListsItsPages() {
        activity.selectMenuItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), shown);
        for (String page : new String[] {"General", "Recording", "Display", "Sounds", "Map", "ANT+", "Server"}) {
            assertTrue(page + " in " + shown, shown.contains(page));
        }
    }

    /** ANT+ status page: its heart-rate button starts the heart-rate search; once the service reports no adapter, the menu says so. */
    @Test
    public void antStatusPageUntilTheServiceReportsNoAdapter() {
        activity.selectMenuItem(13);
        shadowOf(Looper.getMainLooper()).idle();
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) { }
        page.findViewById(R.id.button_hr_power).performClick();
        Intent sent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("ant_start", sent.getStringExtra("cmd"));
        assertEquals("hrate", sent.getStringExtra("param1"));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        activity.sendBroadcast(new Intent("STRACKS_UPDATE_DEVICE_MESSAGE").setPackage(activity.getPackageName())
                .putExtra("device", "ant_hrate").putExtra("name", "0").putExtra("msg", "stopped").putExtra("val", "ADAPTER_NOT_DETECTED"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.selectMenuItem(13);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("ANT+ not available"));
    }

    void fixAt(double lat) {
        activity.sendBroadcast(new Intent("STRACKS_UPDATE_TRACKPOINT").setPackage(activity.getPackageName())
                .putExtra("time", System.currentTimeMillis()).putExtra("lat", lat).putExtra("lon", 11.5)
                .putExtra("alt", 520.0).putExtra("acc", 5f));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waypoint and Home mark the last fix, a waypoint after a new start in a file of its own; the service takes the Home waypoint as its home at its start. */
    @Test
    public void waypointAndHomeMarkTheLastFix() throws Exception {
        fixAt(48.1);
        activity.selectMenuItem(1);
        activity.selectMenuItem(2);
        activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        fixAt(48.2);
        activity.selectMenuItem(1);
        track.Waypoint mark = new track.Waypoint();
        mark.load(new java.io.File(activity.waypointDir, "Waypoint 0.wpt"));
        assertEquals(48.1, mark.getLocation().getLatitude(), 1e-6);
        mark.load(new java.io.File(activity.waypointDir, "Waypoint 1.wpt"));
        assertEquals(48.2, mark.getLocation().getLatitude(), 1e-6);
        assertEquals(48.1f, prefs().getFloat("home_lat", 0), 1e-4);

        org.robolectric.android.controller.ServiceController<com.cyratia.service.DataService> service =
                Robolectric.buildService(com.cyratia.service.DataService.class).create();
        java.lang.reflect.Field home = com.cyratia.service.DataService.class.getDeclaredField("homeLocation");
        home.setAccessible(true);
        await(() -> {
            try {
                return home.get(service.get()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(11.5, ((android.location.Location) home.get(service.get())).getLongitude(), 1e-6);
    }

    Intent started(int entry) {
        activity.selectMenuItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Entries that open another screen: live page, log file, crash report, info, app info, app folder. */
    @Test
    public void entriesOpenTheirScreens() {
        activity.userName = "anna";
        assertEquals(activity.webUrl + "/biking/anna/create_page.cgi?cmd=prof2&trk=live", started(3).getData().toString());
        Intent log = started(4);
        assertEquals(com.cyratia.share.activity.FileViewerActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(activity.activityLogFile.getPath(), log.getStringExtra("file_name"));
        assertEquals(activity.crashLogFile.getPath(), started(5).getStringExtra("file_name"));
        assertEquals("file:///android_asset/help/index.html", started(16).getStringExtra("url"));
        assertEquals("package:" + activity.getPackageName(), started(17).getData().toString());
        assertEquals(activity.dataDir.getPath(), started(18).getStringExtra("dir_path"));
    }

    /** Entries that open a dialog or panel: About (back returns), Voice, Bluetooth (free version: its info) and Accounts. */
    @Test
    public void entriesOpenTheirDialogs() {
        activity.selectMenuItem(9);
        assertEquals(View.VISIBLE, activity.aboutLayout.getVisibility());
        assertEquals(View.GONE, activity.mapPanelView.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.mapPanelView.getVisibility());
        activity.selectMenuItem(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.volume_bar) != null);
        activity.selectMenuItem(14);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Bluetooth Support"));
        activity.selectMenuItem(15);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog accounts = ShadowDialog.getLatestDialog();
        assertEquals(activity.notLoggedInText, ((TextView) accounts.findViewById(R.id.server_status)).getText().toString());
        assertTrue(!accounts.findViewById(R.id.login).isEnabled());
    }

    interface ServerBody {
        void run(stubs.TrackServer server, java.io.File data) throws Exception;
    }

    /** The full version (a test's setting) with the track server stand-in on the app's port. */
    void withTrackServer(ServerBody body) throws Exception {
        java.io.File data = new java.io.File(activity.getFilesDir(), "server");
        stubs.TrackServer server = new stubs.TrackServer(9667, data);
        server.start();
        sTracksRoot.gpsEnabled = true;
        try {
            body.run(server, data);
        } finally {
            sTracksRoot.gpsEnabled = false;
            server.close();
        }
    }

    /** The Accounts page's login dialog, in the full version, against the track server stand-in on the app's port. */
    Dialog loginDialog() {
        activity.serverHost = "127.0.0.1";
        activity.selectMenuItem(15);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Accounts (full version): Login with an empty name says so; a name and password log in at the track server. */
    @Test
    public void accountsLoginAtTheTrackServer() throws Exception {
        withTrackServer((server, data) -> {
            Dialog login = loginDialog();
            MainScreenTest.click(login.getWindow().getDecorView(), "OK");
            shadowOf(Looper.getMainLooper()).idle();
            List<String> shown = new ArrayList<>();
            texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
            assertTrue(shown.toString(), shown.contains(activity.emptyNameMessage));

            fields(login).get(0).setText("Anna");
            fields(login).get(1).setText("old");
            MainScreenTest.click(login.getWindow().getDecorView(), "OK");
            Intent[] sent = new Intent[1];
            await(() -> {
                for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
                    if ("login".equals(next.getStringExtra("cmd"))) sent[0] = next;
                }
                return sent[0] != null;
            });
            assertEquals("anna", sent[0].getStringExtra("param1"));
            assertEquals("anna", activity.userName);
        });
    }

    /** Accounts (full version), Reset: the server names the account's address; OK has the new password mailed there. */
    @Test
    public void accountsPasswordResetMailsTheAccountsAddress() throws Exception {
        withTrackServer((server, data) -> {
            java.nio.file.Files.write(new java.io.File(data, "accounts.txt").toPath(), "anna old anna@example.org\n".getBytes());
            Dialog login = loginDialog();
            fields(login).get(0).setText("Anna");
            MainScreenTest.click(login.getWindow().getDecorView(), "Reset");
            List<String> shown = new ArrayList<>();
            await(() -> {
                shown.clear();
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
                return String.join("", shown).contains("anna@example.org");
            });
            MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
            await(() -> !server.resetMails.isEmpty());
            assertEquals("[anna anna@example.org]", server.resetMails.toString());
        });
    }

    /** Developer (developer mode only): Splash shows the version, Activity Log follows the log, Crash has the service crash. */
    @Test
    public void developerMenuSplashLogAndCrash() throws Exception {
        android.widget.ListView items = developerMenu();
        items.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("sTracks " + activity.appVersionName));
        items.performItemClick(null, 6, 6);
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.activityLogFile.getPath(), log.getStringExtra("file_name"));
        assertEquals(2, log.getIntExtra("update_interval", 0));
        lastCommand();
        items.performItemClick(null, 4, 4);
        Intent[] crash = new Intent[1];
        await(() -> (crash[0] = lastCommand()) != null);
        assertEquals("crash", crash[0].getStringExtra("cmd"));
    }

    android.widget.ListView developerMenu() {
        activity.selectMenuItem(8);
        shadowOf(Looper.getMainLooper()).idle();
        return com.cyratia.activity.TrackListTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
    }

    /** The texts of the latest dialog, once one of them is the text (or after await's time). */
    static List<String> latestDialogShows(String text) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        await(() -> {
            shown.clear();
            texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
            return shown.contains(text);
        });
        return shown;
    }

    /** Developer, Update: the release published at the update address setting is offered. */
    @Test
    public void developerUpdateOffersThePublishedRelease() throws Exception {
        stubs.WebServer web = new stubs.WebServer(0, "Anna", "Rider");
        web.start();
        try {
            web.publish("stracks", 9.5f, "20261201120000", "http://127.0.0.1/stracks.apk");
            // The address set on the Server page is used at once.
            Dialog page = settingsPage("Server");
            fields(page).get(1).setText("http://127.0.0.1:" + web.getPort() + "/update");
            ok(page);
            developerMenu().performItemClick(null, 9, 9);
            List<String> shown = latestDialogShows("Version 9.500 is available.");
            assertTrue(shown.toString(), shown.contains("Version 9.500 is available."));
        } finally {
            web.close();
        }
    }

    /** Developer, Update: a check that can't reach its address says that it failed. */
    @Test
    public void developerUpdateSaysWhenTheCheckFailed() throws Exception {
        developerMenu().performItemClick(null, 9, 9);
        List<String> shown = latestDialogShows("The update check failed.");
        assertTrue(shown.toString(), shown.contains("The update check failed."));
    }

    /** After an upgrade the start shows the release notes, once. */
    @Test
    public void upgradeShowsTheReleaseNotesOnce() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 1800;
        prefs().edit().putInt("build_number", 1700).commit();
        for (int start = 0; start < 2; start++) {
            activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
            Intent[] notes = new Intent[1];
            await(() -> (notes[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(start == 0 ? activity.releaseNotesFile.getPath() : null, notes[0] == null ? null : notes[0].getStringExtra("file_name"));
        }
    }

    /** Map zoom: the buttons zoom in and out, the zoom label opens the zoom dialog at that level. */
    @Test
    public void mapZoomButtonsAndZoomDialog() {
        int zoom = activity.mapView.getZoom();
        activity.mapLayout.findViewById(R.id.Tool_ZoIn).performClick();
        assertEquals(zoom + 1, activity.mapView.getZoom());
        activity.mapLayout.findViewById(R.id.Tool_ZoOut).performClick();
        assertEquals(zoom, activity.mapView.getZoom());
        activity.mapLayout.findViewById(R.id.map_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Zoom Level  " + zoom));
    }

    /** Map view buttons: navigation view, weather overlay on and off, home centres the map there. */
    @Test
    public void mapViewWeatherAndHomeButtons() {
        activity.mapLayout.findViewById(R.id.autozoom_button).performClick();
        assertEquals(1, activity.viewMode);
        activity.mapLayout.findViewById(R.id.weather_button).performClick();
        assertTrue(activity.mapView.isWeatherOverlay());
        activity.mapLayout.findViewById(R.id.weather_button).performClick();
        assertTrue(!activity.mapView.isWeatherOverlay());
        activity.homeLocation = new android.location.Location("home");
        activity.homeLocation.setLatitude(47.3);
        activity.homeLocation.setLongitude(10.2);
        activity.mapLayout.findViewById(R.id.home_button).performClick();
        double[] lat = new double[2], lon = new double[2];
        activity.mapView.getBounds(lat, lon);
        assertEquals(47.3, (lat[0] + lat[1]) / 2, 0.01);
    }

    /** The map's attribution opens the map source's copyright page. */
    @Test
    public void mapAttributionOpensTheCopyrightPage() {
        activity.mapLayout.findViewById(R.id.map_attribution).performClick();
        assertEquals("https://www.openstreetmap.org/copyright", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The map's lock makes the title ignore clicks. */
    @Test
    public void mapLockMakesTheTitleIgnoreClicks() {
        activity.mapLayout.findViewById(R.id.lock_button).performClick();
        assertTrue(activity.inputLocked);
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.top_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** The height chart's zoom buttons: in narrows the range shown, out returns to the whole. */
    @Test
    public void chartZoomButtonsNarrowAndWidenTheRange() throws Exception {
        java.lang.reflect.Field span = com.cyratia.share.chart.LineChartView.class.getDeclaredField("xSpan");
        span.setAccessible(true);
        activity.heightPage.findViewById(R.id.Tool_ZoIn).performClick();
        assertTrue((double) span.get(activity.altitudeChart) > 0);
        activity.heightPage.findViewById(R.id.Tool_ZoOut).performClick();
        assertEquals(0.0, (double) span.get(activity.altitudeChart), 0);
    }

    /** A tile's long press offers the tile types under their groups: a group header is ignored, a type is shown and saved. */
    @Test
    public void tileLongPressChangesAndSavesItsType() {
        activity.fieldViews[0][0].performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView types = com.cyratia.activity.TrackListTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        assertEquals(".Time", types.getItemAtPosition(0));
        types.performItemClick(null, 0, 0);
        assertEquals(6, activity.buttonIds[0][0]);
        // The heart rate variability the service reports has its own type, which shows it.
        int row = 0;
        while (!"RMSSD".equals(String.valueOf(types.getItemAtPosition(row)))) row++;
        types.performItemClick(null, row, row);
        assertEquals(48, prefs().getInt("field-0-0", -1));
        activity.sendBroadcast(new Intent("STRACKS_UPDATE_TRACKPOINT").setPackage(activity.getPackageName())
                .putExtra("lat", 48.1).putExtra("lon", 11.5).putExtra("rmssd", 42f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RMSSD\n42 ms", activity.fieldViews[0][0].getText().toString());
    }

    /** A double tap on a tile runs the "Page (double)" action: the next page. */
    @Test
    public void doubleTapOnATileTurnsThePage() {
        int page = activity.viewPager.getCurrentItem();
        activity.fieldViews[0][0].performClick();
        activity.fieldViews[0][0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page + 1, activity.viewPager.getCurrentItem());
    }

    /** Accounts, Strava login: the sign-in page's code comes back under 9007 and is exchanged for tokens; Sync refreshes them; a second login click revokes them, also for the next start. */
    @Test
    public void stravaLoginFromAccountsGetsTokens() throws Exception {
        stubs.WebServer web = new stubs.WebServer(0, "Anna", "Rider");
        web.start();
        String base = strava.StravaClient.baseUrl;
        strava.StravaClient.baseUrl = "http://127.0.0.1:" + web.getPort();
        try {
            activity.selectMenuItem(15);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.strava_login).performClick();
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(com.cyratia.activity.StravaWebView.class.getName(), signIn.getComponent().getClassName());

            // What the sign-in page hands back: the code from its redirect.
            String code = com.cyratia.activity.TrackListTest.signInCode();
            shadowOf(activity).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent().putExtra("code", code));
            await(() -> !activity.stravaAccessToken.isEmpty());
            assertTrue(!activity.stravaAccessToken.isEmpty());

            // Sync refreshes the tokens, off the UI thread.
            String first = activity.stravaAccessToken;
            ShadowDialog.getLatestDialog().findViewById(R.id.button_sync).performClick();
            await(() -> !activity.stravaAccessToken.equals(first));
            assertTrue(!activity.stravaAccessToken.equals(first) && !activity.stravaAccessToken.isEmpty());

            ShadowDialog.getLatestDialog().findViewById(R.id.strava_login).performClick();
            assertEquals("", activity.stravaAccessToken);
            assertEquals("", prefs().getString("strava_access_token", null));
        } finally {
            strava.StravaClient.baseUrl = base;
            web.close();
        }
    }

    /** A later start with the tokens a sign-in stored: the start refreshes them and Accounts reads the athlete. */
    @Test
    public void storedStravaTokensServeTheNextStart() throws Exception {
        stubs.WebServer web = new stubs.WebServer(0, "Anna", "Rider");
        web.start();
        String base = strava.StravaClient.baseUrl;
        strava.StravaClient.baseUrl = "http://127.0.0.1:" + web.getPort();
        try {
            String stored = com.cyratia.activity.TrackListTest.storeSignIn();
            sTracksActivity next = Robolectric.buildActivity(sTracksActivity.class).setup().get();
            await(() -> !next.stravaAccessToken.equals(stored));
            assertTrue(!next.stravaAccessToken.equals(stored) && !next.stravaAccessToken.isEmpty());

            next.selectMenuItem(15);
            await(() -> "Anna Rider".equals(next.stravaUserView.getText().toString()));
            assertEquals("Anna Rider", next.stravaUserView.getText().toString());
            assertEquals(next.loggedInText, next.stravaStatusView.getText().toString());
        } finally {
            strava.StravaClient.baseUrl = base;
            web.close();
        }
    }

    /** Bluetooth in the full version: the sensor menu, and its heart-rate entry opens the scan for that kind. */
    @Test
    public void bluetoothMenuScansForTheChosenSensor() {
        android.bluetooth.BluetoothManager bt = (android.bluetooth.BluetoothManager) activity.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
        shadowOf(bt.getAdapter()).setEnabled(true);
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        sTracksRoot.gpsEnabled = true;
        try {
            // The main menu as the sensors button opens it; its Bluetooth row.
            activity.findViewById(R.id.sensors_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.ListView rows = activity.mainMenu.getListView();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if ("Bluetooth".equals(rows.getAdapter().getItem(i))) rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
            shadowOf(Looper.getMainLooper()).idle();
            activity.bluetoothMenu.onItemSelected(null, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> shown = new ArrayList<>();
            texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
            assertTrue(shown.toString(), shown.contains("Heartrate") && shown.contains("Scanning for sensors  ..."));
        } finally {
            sTracksRoot.gpsEnabled = false;
        }
    }

    /** A long press on the title opens the title menu; its Home entry marks home like the main menu's. */
    @Test
    public void titleMenuHomeMarksHome() {
        activity.sendBroadcast(new Intent("STRACKS_UPDATE_TRACKPOINT").setPackage(activity.getPackageName())
                .putExtra("time", System.currentTimeMillis()).putExtra("lat", 47.5).putExtra("lon", 12.1).putExtra("acc", 5f));
        shadowOf(Looper.getMainLooper()).idle();
        titleMenu(1);
        assertEquals(47.5f, prefs().getFloat("home_lat", 0), 1e-4);
    }

    /** Long-presses the title and chooses a row of the title menu. */
    void titleMenu(int row) {
        activity.findViewById(R.id.top_title).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView rows = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Title menu, Calibration: needs a fix; the altitude given goes to the service, stored with a waypoint. */
    @Test
    public void titleMenuCalibrationSendsTheAltitude() {
        titleMenu(5);
        List<String> shown = new ArrayList<>();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("No Calibration"));
        activity.sendBroadcast(new Intent("STRACKS_UPDATE_TRACKPOINT").setPackage(activity.getPackageName())
                .putExtra("time", System.currentTimeMillis()).putExtra("lat", 47.5).putExtra("lon", 12.1).putExtra("acc", 5f));
        shadowOf(Looper.getMainLooper()).idle();
        lastCommand();
        titleMenu(5);
        Dialog calibration = ShadowDialog.getLatestDialog();
        ((TextView) calibration.findViewById(R.id.BaroAltitude)).setText("612");
        ((android.widget.CheckBox) calibration.findViewById(R.id.StoreWaypoint)).setChecked(true);
        MainScreenTest.click(calibration.getWindow().getDecorView(), "OK");
        Intent sent = lastCommand();
        assertEquals("baro_calibrate", sent.getStringExtra("cmd"));
        assertEquals("612.0", sent.getStringExtra("param1"));
        assertTrue(new java.io.File(activity.waypointDir, "Waypoint 1.wpt").exists());
    }

    /** Title menu, Map Download: the missing tiles are counted per zoom level, the checked level is fetched. */
    @Test
    public void titleMenuMapDownloadFetchesTheCheckedLevel() throws Exception {
        stubs.WebServer web = new stubs.WebServer(0, "Anna", "Rider");
        web.start();
        try {
            prefs().edit().putString("tile_server", "http://127.0.0.1:" + web.getPort() + "/tiles").commit();
            activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
            titleMenu(6);
            List<android.widget.CheckBox> levels = new ArrayList<>();
            await(() -> {
                levels.clear();
                all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.CheckBox.class, levels);
                return levels.size() == 19;
            });
            assertEquals("Zoom   3: " + activity.mapView.countTiles(3, 3), levels.get(3).getText().toString().trim());
            levels.get(3).setChecked(true);
            MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
            await(() -> activity.mapView.countCachedTiles(3, 3) == activity.mapView.countTiles(3, 3));
            assertEquals(activity.mapView.countTiles(3, 3), activity.mapView.countCachedTiles(3, 3));
            assertEquals(0, activity.mapView.countCachedTiles(4, 4));
        } finally {
            web.close();
        }
    }

    /** Title menu, Bookmarks: the server's pages and the user's bookmarks open in the browser. */
    @Test
    public void titleMenuBookmarksOpenTheBrowser() throws Exception {
        stubs.WebServer web = new stubs.WebServer(0, "Anna", "Rider");
        web.start();
        try {
            String root = "http://127.0.0.1:" + web.getPort();
            web.addBookmark("anna", "Alps", root + "/biking/anna/alps.html");
            prefs().edit().putString("web_url", root).putString("user", "anna").commit();
            activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
            titleMenu(7);
            Intent[] started = new Intent[1];
            await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
            Intent browser = started[0];
            assertEquals(root + "/biking/anna", browser.getStringExtra("url"));
            assertEquals("Overview Map   url=" + root + "/biking/index.html;anna url=" + root + "/biking/anna;Alps url="
                    + root + "/biking/anna/alps.html;", browser.getStringExtra("bookmarks"));
        } finally {
            web.close();
        }
    }

    /** Title menu, Edit Layout: the right button adds a field to the page, its long press picks the page's colour. */
    @Test
    public void titleMenuEditLayoutChangesThePage() {
        int fields = activity.dataFieldCount[0];
        titleMenu(8);
        activity.findViewById(R.id.bottom_panel_button3).performClick();
        assertEquals(fields + 1, ((android.view.ViewGroup) activity.views[0]).getChildCount());
        assertEquals(fields + 1, prefs().getInt("data_fields_0", 0));
        activity.findViewById(R.id.bottom_panel_button3).performLongClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.cyratia.share.activity.ColorPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(activity.tabTitles[0], picker.getStringExtra("title"));
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra("param1", 0).putExtra("color", 0xff804020));
        assertEquals(0xff804020, ((android.graphics.drawable.ColorDrawable) ((android.view.ViewGroup) activity.views[0]).getChildAt(1).getBackground()).getColor());
        assertEquals(0xff804020, prefs().getInt("data_bg_clr1_0", 0));
    }

    /** Started without location access, the screen shows the disclosure; Continue asks for the permissions. */
    @Test
    public void permissionDisclosureBeforeTheRequest() {
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog disclosure = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        texts(disclosure.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Location Access"));
        MainScreenTest.click(disclosure.getWindow().getDecorView(), "Continue");
        List<String> asked = java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.toString(), asked.contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
    }

    Intent lastCommand() {
        Intent last = null;
        for (Intent sent; (sent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) last = sent;
        return last;
    }

    android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences("sTracksPrefsFile", 0);
    }

    /** A page of the Settings list, opened as a user does: main menu, Settings, its row. */
    Dialog settingsPage(String name) {
        activity.selectMenuItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = com.cyratia.activity.TrackListTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        int row = 0;
        while (!name.equals(String.valueOf(list.getItemAtPosition(row)))) row++;
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The page's text fields, in order. */
    static List<android.widget.EditText> fields(Dialog page) {
        List<android.widget.EditText> fields = new ArrayList<>();
        all(page.getWindow().getDecorView(), android.widget.EditText.class, fields);
        return fields;
    }

    void ok(Dialog page) {
        MainScreenTest.click(page.getWindow().getDecorView(), "OK");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** General page: imperial units turn the data tiles to miles. */
    @Test
    public void generalPageImperialUnitsShowMilesInTheTiles() {
        Dialog page = settingsPage("General");
        assertEquals("0", fields(page).get(1).getText().toString());
        fields(page).get(1).setText("1");
        ok(page);
        assertEquals(1, prefs().getInt("imperial_units", 0));
        assertEquals("Distance\n0.00 mi", activity.fieldViews[0][0].getText().toString());
        // A new start keeps them.
        activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        assertEquals("Distance\n0.00 mi", activity.fieldViews[0][0].getText().toString());
    }

    /** Display page: it shows the data lines in use, and more lines fill the page. */
    @Test
    public void displayPageShowsAndChangesTheDataLines() {
        Dialog page = settingsPage("Display");
        assertEquals(String.valueOf(activity.dataFieldCount[0]), fields(page).get(1).getText().toString());
        fields(page).get(1).setText("10");
        ok(page);
        assertEquals(10, prefs().getInt("data_fields_0", 0));
        assertEquals(10, ((ViewGroup) activity.fieldViews[0][0].getParent()).getChildCount());
    }

    /** Map page: without SRTM3 the GPS altitude is shown at once; the tile and SRTM3 addresses go to the screen and the service. */
    @Test
    public void mapPageAltitudeSourceAndAddresses() {
        Dialog page = settingsPage("Map");
        List<android.widget.CheckBox> boxes = new ArrayList<>();
        all(page.getWindow().getDecorView(), android.widget.CheckBox.class, boxes);
        assertEquals(1, activity.heightSource);
        boxes.get(1).setChecked(false);
        fields(page).get(0).setText("http://127.0.0.1:8080/tiles");
        fields(page).get(1).setText("http://127.0.0.1:8080/srtm3");
        ok(page);
        assertEquals(0, activity.heightSource);
        assertEquals("http://127.0.0.1:8080/tiles", prefs().getString("tile_server", ""));
        String config = lastCommand().getStringExtra("param1");
        assertTrue(config, config.contains("use_srtm3_altitude=false") && config.contains("srtm3_url=http://127.0.0.1:8080/srtm3"));
    }

    /** Server page: the host and the Strava address are used at once. */
    @Test
    public void serverPageHostAndStravaAddress() {
        String base = strava.StravaClient.baseUrl;
        Dialog page = settingsPage("Server");
        assertEquals(activity.serverHost, fields(page).get(0).getText().toString());
        fields(page).get(0).setText("127.0.0.1");
        fields(page).get(3).setText("http://127.0.0.1:8080");
        ok(page);
        try {
            assertEquals("127.0.0.1", activity.serverHost);
            assertEquals("http://127.0.0.1:8080", strava.StravaClient.baseUrl);
        } finally {
            strava.StravaClient.baseUrl = base;
        }
    }

    /** Advanced page: the three ascent alarms are the ones the service counts with. */
    @Test
    public void advancedPageAscentAlarms() {
        Dialog page = settingsPage("Advanced");
        assertEquals("1000", fields(page).get(2).getText().toString());
        fields(page).get(2).setText("800");
        ok(page);
        assertEquals(800, activity.thresholdValues[0]);
        assertTrue(lastCommand().getStringExtra("param1").contains("ascent_limits=800 1500 2000"));
    }

    /** Developer menu, Expert Settings: the service's finer settings show the values in use, and a changed one reaches the running service. */
    @Test
    public void expertSettingsReachTheService() {
        developerMenu().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("50.0", fields(page).get(0).getText().toString());
        fields(page).get(0).setText("20");
        ok(page);
        assertEquals(20f, prefs().getFloat("accuracy_filter", 0), 0);
        assertTrue(lastCommand().getStringExtra("param1").contains("accuracy_filter=20.0"));
    }

    /** Recording page: Cancel keeps the settings; auto laps by distance, OK saves them and tells the service. */
    @Test
    public void recordingPageSavesAutoLaps() {
        Dialog page = settingsPage("Recording");
        ((android.widget.CheckBox) page.findViewById(R.id.recording_auto_lap_distance)).setChecked(true);
        ((android.widget.SeekBar) page.findViewById(R.id.recording_auto_lap_distance_bar)).setProgress(3);
        MainScreenTest.click(page.getWindow().getDecorView(), activity.cancelText);
        assertEquals(0, prefs().getInt("lap_auto_mode", 0));

        page = settingsPage("Recording");
        ((android.widget.CheckBox) page.findViewById(R.id.recording_auto_lap_distance)).setChecked(true);
        ((android.widget.SeekBar) page.findViewById(R.id.recording_auto_lap_distance_bar)).setProgress(3);
        ok(page);
        assertEquals(2, prefs().getInt("lap_auto_mode", 0));
        assertEquals(3, prefs().getInt("lap_auto_dist", 0));
        Intent update = lastCommand();
        assertEquals("update_config", update.getStringExtra("cmd"));
        assertTrue(update.getStringExtra("param1"), update.getStringExtra("param1").contains("lap_auto_mode=2;lap_auto_time=0;lap_auto_dist=3"));
    }

    /** Sounds page: the distance announcement interval is saved. */
    @Test
    public void soundsPageSavesTheAnnouncementInterval() {
        Dialog page = settingsPage("Sounds");
        ((TextView) page.findViewById(R.id.field1_value)).setText("500");
        ok(page);
        assertEquals(500, prefs().getInt("distance_notify_interval", 0));
    }

    /** Bluetooth LE page: the four auto-connect boxes are saved to their own settings. */
    @Test
    public void bluetoothLePageSavesAutoConnect() {
        Dialog page = settingsPage("Bluetooth");
        List<android.widget.CheckBox> boxes = new ArrayList<>();
        all(page.getWindow().getDecorView(), android.widget.CheckBox.class, boxes);
        boxes.get(0).setChecked(false);
        ok(page);
        assertEquals(false, prefs().getBoolean("bt_hrate_auto_connect", true));
        assertEquals(true, prefs().getBoolean("bt_power_auto_connect", false));
    }

    /** The first text view of the tree whose text holds this text. */
    public static TextView text(View view, String text) {
        List<TextView> all = new ArrayList<>();
        all(view, TextView.class, all);
        for (TextView v : all) if (v.getText().toString().contains(text)) return v;
        return null;
    }

    /** Every view of the type in the tree, in order. */
    public static <T extends View> void all(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, out);
        }
    }
}
