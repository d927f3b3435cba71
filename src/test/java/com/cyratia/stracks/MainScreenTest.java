package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;
import com.cyratia.service.DataService;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusEnvironmentPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The main screen as the launcher starts it, with the recording service it commands. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Application app;
    ServiceController<DataService> service;

    /** Hands the commands the screen sent to the service, as Android would. */
    void deliver() {
        Intent sent;
        while ((sent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(DataService.class).create();
            service.withIntent(sent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void fix(double lat, double lon) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(500);
        fix.setAccuracy(5);
        fix.setSpeed(6);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric's CountDownTimer does not tick by itself.
        java.lang.reflect.Field timer = DataService.class.getDeclaredField("tickTimer");
        timer.setAccessible(true);
        shadowOf((android.os.CountDownTimer) timer.get(service.get())).invokeTick(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen with location allowed and GPS on, its first commands delivered. */
    sTracksActivity screen() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sTracksActivity activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        deliver();
        return activity;
    }

    @Test
    public void startRecordsFixesIntoTheDataTiles() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("track_labels1", "Mountain@Road@RoadBike").commit();
        sTracksActivity activity = screen();
        Button start = activity.findViewById(R.id.bottom_panel_button1);
        assertEquals("START", start.getText().toString());

        start.performClick();
        deliver();
        assertTrue(activity.trackActive);
        assertEquals("STOP", ((Button) activity.findViewById(R.id.bottom_panel_button3)).getText().toString());
        for (int i = 0; i < 6; i++) fix(48.1 + i * 0.001, 11.5);

        // A cadence sensor's value reaches the screen and its chart.
        java.lang.reflect.Field cadence = DataService.class.getDeclaredField("cadence");
        cadence.setAccessible(true);
        cadence.set(service.get(), 85f);
        for (int i = 6; i < 20; i++) fix(48.1 + i * 0.001, 11.5);
        assertEquals("Cadence\n85 rpm", activity.fieldViews[0][6].getText().toString());

        TextView distanceTile = activity.fieldViews[0][0];
        String text = distanceTile.getText().toString();
        assertTrue(text, text.startsWith("Distance\n"));
        double km = Double.parseDouble(text.split("\n")[1].replace(" km", ""));
        // Started before the first fix: the ride is measured from that fix, not from 0/0.
        assertTrue(text, km > 0.05 && km < 5);

        // Stop asks for the name and saves the track with its statistics.
        ((Button) activity.findViewById(R.id.bottom_panel_button3)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog save = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A long press on a label of the list removes it; the longer one it begins stays whole.
        save.findViewById(R.id.label1_choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.cyratia.activity.TrackListTest.removeLabel(1);
        assertEquals("Mountain@RoadBike", app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).getString("track_labels1", ""));
        // A label used again moves to the front of its history.
        ((android.widget.EditText) save.findViewById(R.id.label1_field)).setText("Road");
        click(save.getWindow().getDecorView(), "OK");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        deliver();
        assertEquals("Road@Mountain@RoadBike", app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).getString("track_labels1", ""));
        java.io.File[] tracks = activity.trackDir.listFiles((dir, name) -> name.endsWith(".trk"));
        assertEquals(1, tracks.length);
        assertEquals("START", start.getText().toString());
        // The raw fixes are archived under the track's name, with the service log.
        java.io.File gps = new java.io.File(app.getFilesDir(), "gps");
        assertEquals(1, gps.listFiles((dir, name) -> name.endsWith(".log")).length);
        assertTrue(java.util.Arrays.toString(gps.list()), !new java.io.File(gps, "current_track.gps").exists()
                && gps.listFiles((dir, name) -> name.endsWith(".gps")).length == 1);
        // STOP ends with a break line at the last fix: its time and position.
        String stop = null;
        for (String line : java.nio.file.Files.readAllLines(tracks[0].toPath())) if (line.startsWith("B ")) stop = line;
        String[] b = stop.split(" ");
        assertTrue(stop, Math.abs(Long.parseLong(b[1]) - System.currentTimeMillis()) < 60000);
        assertEquals(48.119, Double.parseDouble(b[2]), 0.0005);
        // With no SRTM3 data here the GPS altitude (452 m after the geoid correction) is recorded, as the service records it.
        assertEquals(activity.altitudeValues[0], Double.parseDouble(b[4]), 0.5);

        // The next ride, without the sensor, starts its maximum cadence anew.
        cadence.set(service.get(), 0f);
        start.performClick();
        deliver();
        assertEquals(0f, activity.maxCadence, 0f);
    }

    /** An ANT+ strap in reach: the ANT+ page's search offers it, the one chosen connects and its beats fill the Heart Rate tile; the ride's power, cadence and temperatures are saved. */
    @Test
    public void antHeartRateStrapChosenOnTheAntPageFillsItsTile() throws Exception {
        installAnt();
        // Power, cadence and temperature sensors stored by their numbers connect when the service finds them.
        app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit().putString("ant_power_connect_name", "4712")
                .putString("ant_cadence_connect_name", "4713").putString("ant_temp_connect_name", "4714").commit();
        AntPlusBikePowerPcc meter = AsyncScanController.addDevice(
                AsyncScanController.BIKE_POWER, new AntPlusBikePowerPcc(4712, "Power"));
        AntPlusBikeCadencePcc crank = AsyncScanController.addDevice(
                AsyncScanController.BIKE_CADENCE, new AntPlusBikeCadencePcc(4713, "Cadence"));
        AntPlusEnvironmentPcc thermometer = AsyncScanController.addDevice(
                AsyncScanController.ENVIRONMENT, new AntPlusEnvironmentPcc(4714, "Tempe"));
        sTracksActivity activity = screen();
        AntPlusHeartRatePcc strap = AsyncScanController.addDevice(
                AsyncScanController.HEART_RATE, new AntPlusHeartRatePcc(4711, "HRM"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.selectMenuItem(13);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog page = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        page.findViewById(R.id.button_hr_power).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(rows, "4711", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.widget.ListView found = (android.widget.ListView) rows.get(0).getParent();
        found.performItemClick(null, 0, 0);
        // OK closes the page, which no touch outside it does.
        click(page.getWindow().getDecorView(), "OK");
        assertTrue(!page.isShowing());
        deliver();
        // A warm reading before the ride is not the ride's (the sensor's value, less the app's 17.5).
        thermometer.sendTemperature(new java.math.BigDecimal("40"));
        fix(48.09, 11.5);
        activity.findViewById(R.id.bottom_panel_button1).performClick();
        deliver();
        for (int i = 0; i < 22; i++) {
            strap.sendHeartRate(128, new java.math.BigDecimal("480"));
            meter.sendPower(new java.math.BigDecimal("200"));
            crank.sendCadence(new java.math.BigDecimal("85"));
            thermometer.sendTemperature(java.math.BigDecimal.valueOf(20 + i % 5));
            fix(48.1 + i * 0.001, 11.5);
        }
        assertEquals("Heart Rate\n128 bpm", activity.fieldViews[0][4].getText().toString());
        assertEquals("Cadence\n85 rpm", activity.fieldViews[0][6].getText().toString());

        // The saved track's statistics carry the heart rate under its own names, beside the name, comment and label given.
        ((Button) activity.findViewById(R.id.bottom_panel_button3)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View save = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.EditText) save.findViewById(R.id.name_field)).setText("Lake");
        ((android.widget.EditText) save.findViewById(R.id.description_field)).setText("windy");
        ((android.widget.EditText) save.findViewById(R.id.label1_field)).setText("Road");
        click(save, "OK");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        deliver();
        java.io.File track = activity.trackDir.listFiles((dir, name) -> name.endsWith(".trk"))[0];
        String saved = new String(java.nio.file.Files.readAllBytes(track.toPath()));
        assertTrue(saved, saved.contains("avghrate=128;maxhrate=128;avgpower=200;maxpower=200;avgcadence=85;maxcadence=85;mintemp=3;maxtemp=7;")
                && saved.contains("#labels=Road\n#desc=Lake:windy\n"));
    }

    /** The ANT+ plug-ins installed, no sensor in reach. */
    void installAnt() {
        app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[] {"com.dsi.ant.plugins.antplus", "com.dsi.ant.service.socket", "com.dsi.ant.server"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        AsyncScanController.removeDevices();
    }

    /** A strap that comes into reach while the ANT+ page's search runs is offered by the kind's button, which the service's answers turn back on. */
    @Test
    public void antPageOffersAStrapThatComesIntoReachDuringItsSearch() throws Exception {
        installAnt();
        sTracksActivity activity = screen();
        activity.selectMenuItem(13);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View search = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_hr_power);
        // The service's search at its start found nothing: the first tap stops it, the second starts it again.
        for (int tap = 0; tap < 2; tap++) {
            assertTrue(search.isEnabled());
            search.performClick();
            deliver();
        }
        AsyncScanController.addDevice(
                AsyncScanController.HEART_RATE, new AntPlusHeartRatePcc(4711, "HRM"));
        deliver();
        assertTrue(search.isEnabled());
        search.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(rows, "4711", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
    }

    @Test
    public void backAsksAndExitClosesScreenAndService() {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<sTracksActivity> screen = Robolectric.buildActivity(sTracksActivity.class).setup();
        sTracksActivity activity = screen.get();
        deliver();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        click(confirm.getWindow().getDecorView(), "OK");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        Intent last = null;
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) last = sent;
        assertEquals("exit", last.getStringExtra("cmd"));
    }

    /** A course handed back by the track list is loaded by the screen and by the service. */
    @Test
    public void courseFromTheTrackListIsLoaded() throws Exception {
        sTracksActivity activity = screen();
        java.io.File courses = new java.io.File(app.getFilesDir(), "Courses");
        courses.mkdirs();
        java.io.File course = com.cyratia.activity.TrackListTest.track(courses, "Lake loop", 15);
        activity.onActivityResult(9002, android.app.Activity.RESULT_OK,
                new Intent().putExtra("extra_file_path", course.getPath()).putExtra("extra_course", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lake loop", activity.courseName);
        // What remains is counted from the course's length.
        assertEquals(14 * 111.0, activity.courseLength, 1);
        deliver();
        java.lang.reflect.Field loaded = DataService.class.getDeclaredField("course");
        loaded.setAccessible(true);
        java.lang.reflect.Field points = loaded.getType().getDeclaredField("points");
        points.setAccessible(true);
        assertEquals(15, java.lang.reflect.Array.getLength(points.get(loaded.get(service.get()))));
    }

    /** Playback chosen in the track list: the replay dialog's values start the GPS service's replay of that file. */
    @Test
    public void playbackFromTheTrackListStartsTheReplay() {
        sTracksActivity activity = screen();
        activity.onActivityResult(9002, android.app.Activity.RESULT_OK,
                new Intent().putExtra("extra_file_path", "/data/ride.gps").putExtra("extra_play", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.List<android.widget.EditText> fields = MainMenuTest.fields(dialog);
        fields.get(0).setText("4");
        click(dialog.getWindow().getDecorView(), "OK");
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(com.cyratia.service.GpsService.class.getName(), play.getComponent().getClassName());
        assertEquals("play", play.getStringExtra("cmd"));
        assertEquals("/data/ride.gps", play.getStringExtra("file"));
        assertEquals(4f, play.getFloatExtra("speed", 0), 0);
        assertEquals(5f, play.getFloatExtra("accuracy", 0), 0);
    }

    /** Auto lap by distance: the service counts the lap, the screen sums it up and starts the next at the whole kilometre. */
    @Test
    public void autoLapByDistance() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit().putInt("lap_auto_mode", 2)
                .putInt("lap_auto_dist", 1).putBoolean("use_srtm3_altitude", false).commit();
        sTracksActivity activity = screen();
        ((Button) activity.findViewById(R.id.bottom_panel_button1)).performClick();
        deliver();
        for (int i = 0; i < 14; i++) fix(48.1 + i * 0.001, 11.5);
        assertEquals(1, activity.lapCount);
        assertEquals(1000.0, activity.lapStartDistance, 0.01);
        // The finished lap's summary: its track time (seconds here) and distance since the start.
        java.util.List<String> shown = new java.util.ArrayList<>();
        MainMenuTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Lap 1"));
        String summary = String.join("\n", shown);
        assertTrue(summary, summary.matches("(?s).*Zeit +\\d+ sec\nDistanz +1\\.[01] km.*"));
    }

    /** Fewer than 10 points: finishing offers to discard, and OK leaves no track file. */
    @Test
    public void shortTrackIsDiscarded() throws Exception {
        sTracksActivity activity = screen();
        ((Button) activity.findViewById(R.id.bottom_panel_button1)).performClick();
        deliver();
        for (int i = 0; i < 4; i++) fix(48.1 + i * 0.001, 11.5);
        ((Button) activity.findViewById(R.id.bottom_panel_button3)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog discard = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(null, discard.findViewById(R.id.name_field));
        click(discard.getWindow().getDecorView(), "OK");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, activity.trackDir.listFiles((dir, name) -> name.endsWith(".trk")).length);
        assertTrue(!activity.trackActive);
    }

    /** A track left by a killed app is replayed at the start (laps, pauses, calibrations), continued and the service told to resume. */
    @Test
    public void leftoverTrackIsResumedAtTheStart() throws Exception {
        long t = System.currentTimeMillis() - 600000;
        StringBuilder text = new StringBuilder("2026-01-01-10-00-00\ngps:enabled\n#start " + t + "\n");
        // 12 records 10 s apart, a lap after the sixth, 40 s standing still after the ninth.
        for (int i = 0; i < 16; i++) {
            if (i == 6) text.append("#lap\n");
            int at = Math.min(i, 8) + Math.max(0, i - 12);
            text.append(record(t + i * 10000, at));
        }
        java.io.File gps = leftover(text.toString());
        // One barometer calibration of +20 m reached at record 100: record 15 gets 15/100 of it.
        java.nio.file.Files.write(new java.io.File(gps.getParentFile(), "current_track.cal").toPath(), "# cal\n100 5000 20.0\n".getBytes());
        sTracksActivity activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("2026-01-01-10-00-00", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
        Intent resume = resumeSent();
        assertEquals("2026-01-01-10-00-00", resume.getStringExtra("param1"));
        assertTrue(activity.trackActive && activity.timerRunning);
        // Distance, the lap start, the pause and the calibrated barometer height come from the
        // replayed records, and the track file is written anew.
        assertEquals(40000, activity.totalBreakTime);
        assertEquals(403.0, activity.altitudeValues[2], 0.01);
        assertEquals(11 * 111.19, activity.trackDistance, 0.1);
        assertEquals(5 * 111.19, activity.lapStartDistance, 0.1);
        assertTrue(new java.io.File(activity.trackDir, activity.trackId + ".trk").exists());
    }

    /** A leftover track file that holds only its name: the screen starts and goes on with the track. */
    @Test
    public void leftoverTrackWithOnlyItsNameIsResumed() throws Exception {
        leftover("2026-01-01-10-00-00\n");
        sTracksActivity activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        assertEquals("2026-01-01-10-00-00", resumeSent().getStringExtra("param1"));
        assertTrue(activity.trackActive);
    }

    /** The track a killed app left in gps/, with location allowed. */
    java.io.File leftover(String text) throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        java.io.File gps = new java.io.File(app.getFilesDir(), "gps/current_track.gps");
        gps.getParentFile().mkdirs();
        java.nio.file.Files.write(gps.toPath(), text.getBytes());
        return gps;
    }

    /** The "resume" command the screen sends the service, waited for up to 10 s. */
    Intent resumeSent() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
                if ("resume".equals(sent.getStringExtra("cmd"))) return sent;
            }
        }
        return null;
    }

    /** A raw .gps file picked in the track list's import is loaded: its distance shown, nothing recorded on, the service not told to resume. */
    @Test
    public void rawGpsFileFromTheTrackListIsLoaded() throws Exception {
        sTracksActivity activity = screen();
        java.io.File gps = new java.io.File(app.getFilesDir(), "import/morning.gps");
        loadsTheRecords(activity, gps, new Intent().putExtra("extra_file_path", gps.getPath()).putExtra("extra_gps_file", 1));
    }

    /** Load Track on a recorded track loads it from its raw archive in gps/, named by the full start time, and leaves its .trk as saved. */
    @Test
    public void loadTrackFromTheTrackListLoadsItsRawArchive() throws Exception {
        sTracksActivity activity = screen();
        java.io.File trk = new java.io.File(app.getFilesDir(), "Tracks/2026-12-01-09-00.trk");
        byte[] saved = "#labels=Road\n#desc=Lake:windy\n".getBytes();
        java.nio.file.Files.write(trk.toPath(), saved);
        // LoadTrackAction's result: the .trk, resume 0.
        loadsTheRecords(activity, new java.io.File(app.getFilesDir(), "gps/2026-12-01-09-00-00.gps"),
                new Intent().putExtra("extra_file_path", trk.getPath()).putExtra("extra_resume", 0));
        assertTrue(java.util.Arrays.equals(saved, java.nio.file.Files.readAllBytes(trk.toPath())));
        // The list shows it as a saved track, not as the one being recorded.
        activity.showTrackList();
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_current_track"));
    }

    /** Writes 12 records to gps, hands the track list's result to the screen, which loads them (1.22 km) without resuming. */
    void loadsTheRecords(sTracksActivity activity, java.io.File gps, Intent result) throws Exception {
        gps.getParentFile().mkdirs();
        long t = System.currentTimeMillis() - 3600000;
        StringBuilder text = new StringBuilder("2026-12-01-09-00-00\ngps:enabled\n");
        for (int i = 0; i < 12; i++) {
            text.append(record(t + i * 10000, i));
        }
        java.nio.file.Files.write(gps.toPath(), text.toString().getBytes());
        activity.onActivityResult(9002, android.app.Activity.RESULT_OK, result);
        for (int i = 0; i < 100 && (activity.timerRunning || !activity.fieldViews[0][0].getText().toString().endsWith("1.22 km")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Distance\n1.22 km", activity.fieldViews[0][0].getText().toString());
        assertTrue(!activity.timerRunning);
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) assertTrue(!"resume".equals(sent.getStringExtra("cmd")));
    }

    /** A record of the raw .gps file: at time, the point's-th step of 111.19 m north of 48.1/11.5. */
    static String record(long time, int point) {
        return String.format(java.util.Locale.US, "%d %.6f %.6f 500.0 5.0 500.0 -9999.0 400.0 %.2f 5.00 0.0 0 0 0.0 0.0\n",
                time, 11.5, 48.1 + point * 0.001, point * 111.19);
    }

    public static boolean click(android.view.View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view.performClick();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (click(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
