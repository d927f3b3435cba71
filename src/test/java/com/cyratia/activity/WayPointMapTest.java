/*
 * Robolectric tests for WayPointMapActivity, opened with only the waypoint folder as
 * extra_file_path, as the waypoint list's New opens it. Buttons are pressed by their labels; Save
 * writes one waypoint file into the folder, which is loaded back to check its name, position and
 * height. The first test resolves an address through the HostGeocoder shadow. The second seeds a
 * last known GPS fix and the fine location permission before the activity is built, so Here can
 * place the waypoint from that fix.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import chart.MapView;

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

    /**
     * Shared by open() and the assertions, so each saved file is read from where the activity
     * wrote it.
     */
    final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Waypoints");

    /** The waypoint map as the waypoint list's New opens it, saving into the folder. */
    WayPointMapActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WayPointMapActivity.class)
                .putExtra("extra_file_path", folder.getPath());
        // setup() runs the activity through its start-up callbacks, so its views exist before any
        // click.
        return Robolectric.buildActivity(WayPointMapActivity.class, intent).setup().get();
    }

    /** Search, an address, OK: the found place is labelled with its address, and Save names the waypoint by it. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.cyratia.host.HostGeocoder.class)
    public void addressSearchNamesTheSavedWaypoint() {
        WayPointMapActivity activity = open();
        android.view.View root = activity.getWindow().getDecorView();
        com.cyratia.stracks.MainScreenTest.click(root, "Search");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The search form is the newest dialog once the looper has been idled.
        android.app.Dialog form = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) form.findViewById(com.cyratia.stracks.R.id.address)).setText("Marienplatz");
        ((android.widget.EditText) form.findViewById(com.cyratia.stracks.R.id.city)).setText("München");
        com.cyratia.stracks.MainScreenTest.click(form.getWindow().getDecorView(), "OK");
        // OK runs the lookup, and the label then shows the address text the geocoder returned.
        assertEquals("Marienplatz 1, 80331 München", activity.addressLabel.getText().toString());
        com.cyratia.stracks.MainScreenTest.click(root, "Save");
        File[] saved = folder.listFiles();
        Waypoint wpt = new Waypoint();
        wpt.load(saved[0]);
        assertEquals("Marienplatz 1, 80331 München", wpt.getName());
        // The latitude is compared within 1e-5, which is the geocoder's returned position rounded
        // at the fifth decimal.
        assertEquals(48.13737, wpt.getLocation().getLatitude(), 1e-5);
    }

    /** Map: the chosen source is shown; Here places the waypoint at the last fix, Save writes it with its height. */
    @Test
    public void mapChoiceAppliesAndSaveWritesTheWaypoint() {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(11.6);
        fix.setAltitude(612);
        // The fix must be in place before open(), and the permission is granted so the activity
        // may read it.
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        WayPointMapActivity activity = open();
        android.view.View root = activity.getWindow().getDecorView();

        com.cyratia.stracks.MainScreenTest.click(root, "Map");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<android.view.View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window is the map choice list; clicking row 1 picks the second provider.
        TrackListTest.find(windows.get(windows.size() - 1), android.widget.ListView.class).performItemClick(null, 1, 1);
        // The map name must equal the provider name at the same index as the clicked row.
        assertEquals(MapView.mapProviderNames[1], activity.mapView.getMapName());

        com.cyratia.stracks.MainScreenTest.click(root, "Here");
        com.cyratia.stracks.MainScreenTest.click(root, "Save");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Waypoint wpt = new Waypoint();
        wpt.load(saved[0]);
        assertEquals(48.2, wpt.getLocation().getLatitude(), 1e-6);
        // The altitude 612 from the fix is stored as the waypoint's height.
        assertEquals(612, wpt.getLocation().getAltitude(), 1e-6);
        // Save also finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
