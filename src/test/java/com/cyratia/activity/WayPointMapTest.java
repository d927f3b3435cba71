package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import chart.ChartRenderer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import track.Waypoint;

/** Placing a waypoint on the map, as the waypoint list's New opens it. */
@RunWith(RobolectricTestRunner.class)
public class WayPointMapTest {

    /** Search, an address, OK: the found place is labelled with its address, and Save names the waypoint by it. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.cyratia.host.HostGeocoder.class)
    public void addressSearchNamesTheSavedWaypoint() {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Waypoints");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WayPointMapActivity.class)
                .putExtra("extra_file_path", folder.getPath());
        WayPointMapActivity activity = Robolectric.buildActivity(WayPointMapActivity.class, intent).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        com.cyratia.stracks.MainScreenTest.click(root, "Search");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog form = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) form.findViewById(com.cyratia.stracks.R.id.address)).setText("Marienplatz");
        ((android.widget.EditText) form.findViewById(com.cyratia.stracks.R.id.city)).setText("München");
        com.cyratia.stracks.MainScreenTest.click(form.getWindow().getDecorView(), "OK");
        assertEquals("Marienplatz 1, 80331 München", activity.addressLabel.getText().toString());
        com.cyratia.stracks.MainScreenTest.click(root, "Save");
        File[] saved = folder.listFiles();
        Waypoint wpt = new Waypoint();
        wpt.load(saved[0]);
        assertEquals("Marienplatz 1, 80331 München", wpt.getName());
        assertEquals(48.13737, wpt.getLocation().getLatitude(), 1e-5);
    }

    @Test
    public void mapChoiceAppliesAndSaveWritesTheWaypoint() {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Waypoints");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WayPointMapActivity.class)
                .putExtra("extra_file_path", folder.getPath());
        WayPointMapActivity activity = Robolectric.buildActivity(WayPointMapActivity.class, intent).setup().get();

        new LocationMenu(new MapTypeMenuListener(activity), activity).onItemSelected(null, 1, 1);
        assertEquals(ChartRenderer.mapProviderNames[1], activity.mapView.getMapName());

        activity.wayPointOverlay.setPosition(48.2, 11.6, true);
        activity.wayPointOverlay.elevation = 612;
        activity.save();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Waypoint wpt = new Waypoint();
        wpt.load(saved[0]);
        assertEquals(48.2, wpt.getLocation().getLatitude(), 1e-6);
        assertEquals(612, wpt.getLocation().getAltitude(), 1e-6);
        assertTrue(activity.isFinishing());
    }
}
