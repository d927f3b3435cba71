/*
 * Robolectric tests that build WayPointListActivity from intent extras naming the waypoint folder,
 * the track server's host and port, the user's credentials and the language, then check that the
 * list adapter follows the .wpt files in that folder. Buttons and dialog choices are pressed by
 * their labels through MainScreenTest.click, and views are found with TrackListTest.find. After
 * each click that opens a dialog, the main looper is idled so that ShadowDialog.getLatestDialog
 * returns that dialog. Transfers run in the background, so TrackListTest.await polls until their
 * result shows up.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;


import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import track.Waypoint;

/** The waypoint list as the main menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class WayPointListTest {

    @Test
    public void listsWaypointFilesAndDeletesOne() {
        // The same folder path goes into extra_file_path, so the activity lists exactly the files
        // saved here.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Waypoints");
        folder.mkdirs();
        // Two saved files give an adapter count of 2 once the activity is set up.
        new Waypoint("Bridge", "2024-01-01", "10:00:00", 11.5, 48.1, 500).save(new File(folder, "Bridge.wpt"));
        new Waypoint("Hut", "2024-01-01", "11:00:00", 11.6, 48.2, 900).save(new File(folder, "Hut.wpt"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WayPointListActivity.class)
                .putExtra("extra_file_path", folder.getPath()).putExtra("extra_server_host", "localhost")
                .putExtra("extra_server_port", 9667).putExtra("extra_language", "English");
        WayPointListActivity activity = Robolectric.buildActivity(WayPointListActivity.class, intent).setup().get();
        assertEquals(2, activity.adapter.getCount());

        // A row opens the waypoint; Delete, without the server box ticked, removes the file and the row.
        File bridge = activity.files.get(0);
        ListView list = TrackListTest.find(activity.getWindow().getDecorView(), ListView.class);
        // Position 0 is the row of files.get(0), so the file checked below is the one whose dialog
        // gets opened.
        list.performItemClick(null, 0, 0);
        // Idle so the waypoint dialog is showing before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        com.cyratia.stracks.MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bridge.exists());
        // The row count drops from 2 to 1, so the list is rebuilt from the folder after the
        // delete.
        assertEquals(1, activity.adapter.getCount());
    }

    /** Send all to the track server stand-in, delete them here, receive them back: one file a waypoint again. */
    @Test
    public void sendAndReceiveThroughTheTrackServer() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        // Port 0 lets the server take a free port, which getPort then reads back into the intent;
        // received files are stored under the given folder.
        stubs.TrackServer server = new stubs.TrackServer(0, new File(root, "server"));
        server.start();
        try {
            File folder = new File(root, "Waypoints");
            folder.mkdirs();
            new Waypoint("Bridge", "2024-01-01", "10:00:00", 11.5, 48.1, 500).save(new File(folder, "Bridge.wpt"));
            new Waypoint("Hut", "2024-01-01", "11:00:00", 11.6, 48.2, 900).save(new File(folder, "Hut.wpt"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WayPointListActivity.class)
                    .putExtra("extra_file_path", folder.getPath()).putExtra("extra_server_host", "127.0.0.1")
                    .putExtra("extra_server_port", server.getPort()).putExtra("extra_user_name", "anna")
                    .putExtra("extra_password", "secret").putExtra("extra_language", "English");
            WayPointListActivity activity = Robolectric.buildActivity(WayPointListActivity.class, intent).setup().get();
            android.view.View screen = activity.getWindow().getDecorView();
            com.cyratia.stracks.MainScreenTest.click(screen, "Send");
            shadowOf(Looper.getMainLooper()).idle();
            // OK confirms the send, which runs in the background; hence the await below rather
            // than a direct check.
            com.cyratia.stracks.MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
            // The server files each upload under the user name and a waypoint subfolder.
            File sent = new File(root, "server/anna/waypoint");
            TrackListTest.await(() -> sent.list() != null && sent.list().length == 2);
            // A blank line after each stored waypoint is passed over on the way back.
            for (File f : sent.listFiles()) java.nio.file.Files.write(f.toPath(), "\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
            // Emptying the folder and calling updateList leaves the receive as the only source of
            // the two rows.
            for (File f : folder.listFiles()) f.delete();
            activity.updateList();
            assertEquals(0, activity.adapter.getCount());

            com.cyratia.stracks.MainScreenTest.click(screen, "Receive");
            shadowOf(Looper.getMainLooper()).idle();
            com.cyratia.stracks.MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
            // Receive also runs in the background; the count reaches 2 only once both files are
            // written and the list is refreshed.
            TrackListTest.await(() -> activity.adapter.getCount() == 2);
            assertEquals(2, activity.adapter.getCount());
            Waypoint hut = new Waypoint();
            // Loading Hut back and reading latitude 48.2 shows that the content came through, not
            // just the file name.
            hut.load(new File(folder, "Hut.wpt"));
            assertEquals(48.2, hut.getLocation().getLatitude(), 1e-6);

            // With the server gone, a receive brings back nothing, not the last receive's file.
            server.close();
            for (File f : folder.listFiles()) f.delete();
            com.cyratia.stracks.MainScreenTest.click(screen, "Receive");
            shadowOf(Looper.getMainLooper()).idle();
            com.cyratia.stracks.MainScreenTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog must be up while the failing receive runs and closed once it
            // ends.
            assertTrue(progress.isShowing());
            TrackListTest.await(() -> !progress.isShowing());
            // No files may appear, so nothing left over from the earlier receive is written.
            assertEquals(0, folder.list().length);
        } finally {
            // Closing in finally stops the server even when an assertion fails; it is closed
            // earlier on purpose as well.
            server.close();
        }
    }
}
