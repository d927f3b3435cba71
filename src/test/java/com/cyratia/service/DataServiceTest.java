/*
 * Drives DataService through a Robolectric ServiceController, sending start-command intents with
 * cmd and param1 extras and feeding it simulated GPS fixes. The tests check gps/current_track.gps,
 * the STRACKS_UPDATE_TRACKPOINT broadcasts, service fields, toasts, notifications and speech.
 * setUp grants the location permissions, enables GPS, makes the gps folder and creates a service.
 * Most tests destroy that service, change sTracksPrefsFile preferences, and then build a new one.
 * The clock never advances by itself: the helpers idle the main looper, and fix also ticks the
 * service's timer by hand. Two tests run local stub servers and poll them from the test thread.
 */
package com.cyratia.service;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The recording service driven by start intents as the main screen sends them. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    Application app;
    LocationManager lm;
    /**
     * Replaced whenever a test rebuilds the service, so the helpers always act on the current
     * instance.
     */
    ServiceController<DataService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // gpsOffAndAppFolderMissingAreReported turns this provider off again before it creates its
        // own service.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The main screen makes the app folders before it starts the service.
        new File(app.getFilesDir(), "gps").mkdirs();
        // Only create() runs here; the service gets no start intent until command sends one.
        controller = Robolectric.buildService(DataService.class).create();
    }

    /**
     * Sends one start command as the main screen does, with the action word in cmd and the
     * argument in param1 when it is not null. startCommand(0, 1) passes flags 0 and start id 1.
     * Idling the main looper afterwards runs the work the service posted before the test's next
     * step.
     */
    void command(String cmd, String param1) {
        Intent intent = new Intent(app, DataService.class).putExtra("cmd", cmd);
        if (param1 != null) intent.putExtra("param1", param1);
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Simulates one GPS fix with 5 m accuracy and 5 m/s speed, stamped with the current wall and
     * elapsed-realtime clocks. It then advances one second of looper time and ticks tickTimer by
     * 1000 ms, so each call stands for one second of riding.
     */
    void fix(double lat, double lon, double alt) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(alt);
        fix.setAccuracy(5);
        fix.setSpeed(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Robolectric's CountDownTimer does not tick by itself.
        shadowOf(controller.get().tickTimer).invokeTick(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsFixesLapsAndFinish() throws Exception {
        List<Intent> points = new ArrayList<>();
        command("begin", "Ride");
        command("start", null);
        // Six fixes step 0.0005 degrees in both latitude and longitude, about 56 m north and 37 m
        // east, so about 67 m per step and 334 m in all. The fix after the lap adds about 167 m
        // more.
        for (int i = 0; i < 6; i++) fix(48.1 + i * 0.0005, 11.5 + i * 0.0005, 500 + i);
        command("lap", null);
        fix(48.104, 11.504, 510);
        command("stop", null);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("STRACKS_UPDATE_TRACKPOINT".equals(sent.getAction())) points.add(sent);
        }
        File track = new File(app.getFilesDir(), "gps/current_track.gps");
        String text = track.exists() ? new String(Files.readAllBytes(track.toPath())) : "";
        assertTrue("trackpoint broadcasts: " + points.size(), points.size() >= 4);
        assertTrue(text, text.startsWith("Ride\n"));
        assertTrue(text, text.contains("#start ") && text.contains("#lap\n") && text.contains("#stop "));
        // The distance column grows as the fixes move.
        String[] lines = text.split("\n");
        // The last line holds the #stop written by the final command, so the last point is the
        // second-to-last line. Field 8, counted from zero, is the distance column.
        String last = lines[lines.length - 2];
        assertTrue(last, Double.parseDouble(last.split(" ")[8]) > 200);
    }

    /** A service restarted with a track left behind reads it back: its distance goes on from there. */
    @Test
    public void restartContinuesTheLeftoverTrack() throws Exception {
        controller.destroy();
        File track = new File(app.getFilesDir(), "gps/current_track.gps");
        long t = System.currentTimeMillis() - 60000;
        // Auto lap every minute; the track began a minute ago, so no lap has passed yet.
        app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
                .putInt("lap_auto_mode", 1).putInt("lap_auto_time", 1).commit();
        // The first line of a track file is its name, formatted here from t.
        String name = new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new java.util.Date(t));
        StringBuilder text = new StringBuilder(name + "\ngps:enabled\n#start " + t + "\n");
        for (int i = 0; i < 5; i++) {
            // Each point line is 10 s apart at longitude 11.5, and latitude steps 0.001 degrees,
            // about 111 m. The distance field is i*111.19, so the fifth point sits at 444.76 m,
            // which is why totalDistance must exceed 400 after the reload.
            text.append(String.format(java.util.Locale.US, "%d %.6f %.6f 500.0 5.0 500.0 -9999.0 -9999.0 %.2f 5.00 0.0 0 0 0.0 0.0\n",
                    t + i * 10000, 11.5, 48.1 + i * 0.001, i * 111.19));
        }
        Files.write(track.toPath(), text.toString().getBytes());
        controller = Robolectric.buildService(DataService.class).create();
        assertTrue("distance " + controller.get().totalDistance, controller.get().totalDistance > 400);
        assertEquals(0, controller.get().lapCount);
    }

    /**
     * Polls the stub server up to 50 times 100 ms apart, about five seconds, until the joined
     * lines contain word. The main looper is idled each round so the service's posted work can
     * proceed. server.lines is read under its own lock because the server fills it on its own
     * thread. Whatever arrived is returned, so a timeout shows up in the caller's assertion
     * message.
     */
    String received(stubs.TrackingServer server, String word) throws InterruptedException {
        String all = "";
        for (int i = 0; i < 50 && !all.contains(word); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server.lines) {
                all = String.join("\n", server.lines);
            }
        }
        return all;
    }

    /** With live tracking on and the server setting on this machine, the ride's begin reaches the tracking server. */
    @Test
    public void liveTrackingSendsTheBegin() throws Exception {
        controller.destroy();
        // The server opens on port 0, and the port it reports is written into serverPort once the
        // service exists.
        stubs.TrackingServer server = new stubs.TrackingServer(0);
        server.start();
        try {
            app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
                    .putBoolean("live_tracking", true).putString("server_host", "127.0.0.1").putString("user", "anna")
                    .putBoolean("use_srtm3_altitude", false).commit();
            controller = Robolectric.buildService(DataService.class).create();
            controller.get().serverPort = server.getPort();
            // The network comes up as Android announces it.
            app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            command("begin", "2026-01-01-10-00-00");
            command("start", null);
            String all = received(server, "trk_begin");
            assertTrue(all, all.startsWith("anna ") && all.contains("trk_begin 2026-01-01-10-00-00"));
            // Points follow once the server has answered the begin.
            Thread.sleep(500);
            for (int i = 0; i < 3; i++) fix(48.11 + i * 0.001, 11.5, 500);
            all = received(server, "trkpoint");
            assertTrue(all, all.contains("anna 0.001 trkpoint "));
        } finally {
            server.close();
        }
    }

    /** Every kilometre (the interval set) the distance is spoken. */
    @Test
    public void distanceIsAnnounced() {
        controller.destroy();
        app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
                .putInt("distance_notify_interval", 1).putString("sound_uri9", "tts")
                .putBoolean("use_srtm3_altitude", false).commit();
        controller = Robolectric.buildService(DataService.class).create();
        command("begin", "2026-01-01-10-00-00");
        command("start", null);
        // Eight fixes 0.002 degrees of latitude apart, about 222 m each, cover about 1.56 km,
        // which passes the 1 km interval once.
        for (int i = 0; i < 8; i++) fix(48.1 + i * 0.002, 11.5, 500);
        android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.ENGLISH);
        // Robolectric's speech engine only initialises when told to. The test takes the last
        // TextToSpeech instance, makes English available and fires its init callback with SUCCESS,
        // then idles so the service can speak.
        shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(tts).getLastSpokenText(), shadowOf(tts).getLastSpokenText().contains("1 Kilometers"));
    }

    /** With SRTM3 altitude on and its source on this machine, the recorded points carry the tile's height. */
    @Test
    public void srtmAltitudeComesFromTheTileSource() throws Exception {
        stubs.WebServer web = new stubs.WebServer(0, "Anna", "Rider");
        web.start();
        try {
            controller.destroy();
            app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
                    .putString("srtm3_url", "xserver:127.0.0.1:" + web.getPort() + "/srtm3").commit();
            controller = Robolectric.buildService(DataService.class).create();
            app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            command("begin", "2026-01-01-10-00-00");
            command("start", null);
            // The real 100 ms pause after each fix gives the tile request time to finish off the
            // main thread before later fixes are recorded.
            for (int i = 0; i < 12; i++) {
                fix(48.1 + i * 0.001, 11.5, 500);
                Thread.sleep(100);
            }
            String text = new String(Files.readAllBytes(new File(app.getFilesDir(), "gps/current_track.gps").toPath()));
            String[] lines = text.split("\n");
            String[] last = lines[lines.length - 1].split(" ");
            // The last fix, i = 11, is at latitude 48.1 + 0.011 = 48.111. Field 6 of the last line
            // must lie within 30 m of the stub's height there.
            double expected = stubs.WebServer.height(48.111, 11.5);
            assertEquals(text, expected, Double.parseDouble(last[6]), 30);
        } finally {
            web.close();
        }
    }

    /** The service with a course of points loaded and a track begun and started. */
    void startOnCourse(int points) throws Exception {
        // Writes a course file with the given number of points using TrackListTest's helper, then
        // rebuilds the service with SRTM3 off. It loads the course with an empty param1 before the
        // ride is begun.
        com.cyratia.activity.TrackListTest.track(app.getFilesDir(), "current_course", points);
        create2();
        command("load_current_course", "");
        command("begin", "2026-01-01-10-00-00");
        command("start", null);
    }

    /** A loaded course: riding on it reports on-course, leaving it reports off-course. */
    @Test
    public void courseReportsOnAndOffTrack() throws Exception {
        startOnCourse(20);
        for (int i = 0; i < 4; i++) fix(48.1 + i * 0.001, 11.5, 500);
        Intent on = lastTrackpoint();
        assertTrue(on.getBooleanExtra("crs_on_track", false));
        // The off-course fixes jump to longitude 11.52, about 1.5 km east of the on-course ones at
        // 11.5.
        for (int i = 0; i < 3; i++) fix(48.104, 11.52 + i * 0.001, 500);
        Intent off = lastTrackpoint();
        assertTrue(off.hasExtra("crs_on_track") && !off.getBooleanExtra("crs_on_track", true));
    }

    /** A course file without points loads, and riding goes on without course values. */
    @Test
    public void emptyCourseLoadsAndRidingGoesOn() throws Exception {
        startOnCourse(0);
        for (int i = 0; i < 3; i++) fix(48.1 + i * 0.001, 11.5, 500);
        Intent point = lastTrackpoint();
        // The null check covers a ride that broadcast no trackpoint. A missing crs_index shows
        // that no course values were attached.
        assertTrue(point != null && !point.hasExtra("crs_index"));
    }

    /** A power meter and a cadence sensor over Bluetooth: each counts from its own last reading. */
    @Test
    public void bluetoothCadenceKeepsItsOwnCounts() {
        DataService service = controller.get();
        service.cadBluetooth.onServicesChanged(new String[] {"cad", "0", "0", "100", "1000"});
        service.powerBluetooth.onServicesChanged(new String[] {"pwr", "200", "0", "0", "0", "0", "5000", "60000"});
        // one crank turn in 1024 ms
        service.cadBluetooth.onServicesChanged(new String[] {"cad", "0", "0", "101", "2024"});
        // 60000 / 1024 = 58.59 rpm. The power packet in between carries other counter values, so
        // the result only matches if cadence is measured against the previous cadence packet.
        assertEquals(58.6, service.cadence, 0.1);
    }

    /** ANT+ apps without ANT hardware, and a USB device that gives no product name: the service runs, and an ANT reset goes on. */
    @Test
    public void antResetWithoutAntHardware() {
        controller.destroy();
        // Installing these three package names makes the ANT apps look installed while no ANT
        // hardware exists.
        for (String name : new String[] {"com.dsi.ant.plugins.antplus", "com.dsi.ant.service.socket", "com.dsi.ant.usbservice"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        android.hardware.usb.UsbManager usb = (android.hardware.usb.UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The device gets only its path name, set through reflection, so it reports no product
        // name.
        android.hardware.usb.UsbDevice device = org.robolectric.shadow.api.Shadow.newInstanceOf(android.hardware.usb.UsbDevice.class);
        org.robolectric.util.ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        controller = Robolectric.buildService(DataService.class).create();
        command("ant_restart", "reset");
        // A count of 1 shows the reset command ran once and the missing hardware did not stop it.
        assertEquals(1, controller.get().antRestartCount);
    }

    /** Start with GPS switched off and no app folder: the service says both and opens the location settings. */
    @Test
    public void gpsOffAndAppFolderMissingAreReported() {
        controller.destroy();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both conditions are reversed here because setUp had enabled GPS and made the folder.
        new File(app.getFilesDir(), "gps").delete();
        controller = Robolectric.buildService(DataService.class).create();
        // 2.5 s of looper time lets the messages the service posted with a delay on create run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        android.view.View toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        assertTrue(com.cyratia.activity.TrackListTest.text(toast).contains(controller.get().msgLocationDisabled));
        Intent settings = null;
        // Drains every started activity and keeps the last, so earlier starts do not affect the
        // check.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) settings = started;
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification popup = shadowOf(nm).getNotification(9662);
        assertEquals("App-Folder not existing.", popup.extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    /**
     * Rebuilds the service with SRTM3 altitude switched off.
     */
    void create2() {
        controller.destroy();
        app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("use_srtm3_altitude", false).commit();
        controller = Robolectric.buildService(DataService.class).create();
    }

    /**
     * Broadcasts pile up over the whole test and are never cleared, so this scans them all and
     * keeps the latest trackpoint, or returns null if there was none.
     */
    Intent lastTrackpoint() {
        Intent last = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("STRACKS_UPDATE_TRACKPOINT".equals(sent.getAction())) last = sent;
        }
        return last;
    }
}
