/*
 * Drives GpsService's file playback in Robolectric with the intent the play dialog builds. A small
 * track is written to the app's files folder, the service is created and started with it, and the
 * main looper is idled so queued work runs before the checks. The mock-location app-op mode, set
 * on the shadow AppOpsManager before each start, decides between the refusal path and playback. A
 * missing file exercises the error path. Results are read from the latest toast, the service's
 * stop flag, its player's task, or the GPS fixes a listener collects.
 */
package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import track.GpxImportWriter;

/** GPS file playback as the play dialog starts it. */
@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {

    /**
     * Builds the play command with speed 20 and skip false; the file is passed by path, so the
     * service opens it itself.
     */
    Intent play(Application app, File file) {
        return new Intent(app, GpsService.class).putExtra("cmd", "play").putExtra("file", file.getPath())
                .putExtra("speed", 20f).putExtra("skip", false);
    }

    /**
     * Writes a four-point track, one second apart, at a fixed longitude. Its latitudes run 48.1,
     * 48.101, 48.102 and 48.103, exactly the list the last test expects, in that order.
     */
    File track(Application app) throws Exception {
        File trk = new File(app.getFilesDir(), "ride.trk");
        GpxImportWriter writer = new GpxImportWriter(trk);
        writer.writeHeader("2024-01-01-10-00-00", "Pixel", null);
        for (int i = 0; i < 4; i++) {
            Location l = new Location("gps");
            l.setTime(1704103200000L + i * 1000L);
            l.setLatitude(48.1 + i * 0.001);
            l.setLongitude(11.5);
            writer.writePoint(l.getTime(), l, 500, 4.0, i * 111.0, 0, 0, 0, 0, 0);
        }
        writer.close();
        return trk;
    }

    @Test
    public void playWithoutMockPermissionSaysSoAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for this uid and package is the setting under which the service must refuse
        // to play.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, play(app, track(app))).create();
        service.startCommand(0, 1);
        // Runs whatever the start left queued on the main looper, so the toast and the stop have
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("Mock Location not enabled", ShadowToast.getTextOfLatestToast());
    }

    /** A file that can't be read is reported, and no playback starts. */
    @Test
    public void playOfAMissingFileSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, play(app, new File(app.getFilesDir(), "gone.trk"))).create();
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
        // No playback task exists, because the file could not be opened.
        assertTrue(service.get().player.playbackTask == null);
    }

    /** With mock locations allowed, the file's points become fixes of the GPS provider, in order. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.cyratia.host.HostLocationManager.class)
    public void playFeedsTheFileAsGpsFixes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Fine location is granted, alongside the allowed app-op, before the test listens on the
        // GPS provider.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        final java.util.List<Double> fixes = new java.util.ArrayList<>();
        // Each fix delivered on the main looper appends its latitude, so the list records the
        // order of delivery.
        lm.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, location -> fixes.add(location.getLatitude()), Looper.getMainLooper());
        ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, play(app, track(app))).create();
        service.startCommand(0, 1);
        // Waits up to 100 rounds of 50 ms, about five seconds. Each round idles the looper so
        // fixes from the service's playback are delivered, and the loop stops early once four have
        // arrived.
        for (int i = 0; i < 100 && fixes.size() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.asList(48.1, 48.101, 48.102, 48.103), fixes);
    }
}
