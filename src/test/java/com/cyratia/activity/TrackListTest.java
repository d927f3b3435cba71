package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratia.stracks.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import track.GpxImportWriter;
import track.TrackFile;

/** The track list as the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class TrackListTest {

    public static File track(File folder, String name, int points) throws Exception {
        File trk = new File(folder, name + ".trk");
        GpxImportWriter writer = new GpxImportWriter(trk);
        writer.writeHeader(name, "Pixel", null);
        for (int i = 0; i < points; i++) {
            Location l = new Location("gps");
            l.setTime(1704103200000L + i * 60000L);
            l.setLatitude(48.1 + i * 0.001);
            l.setLongitude(11.5);
            l.setAltitude(500 + i * 5);
            writer.writePoint(l.getTime(), l, 500 + i * 5, 4.0, i * 111.0, 0, 0, 0, 0, 0);
        }
        writer.close();
        new TrackFile(trk).updateStats();
        return trk;
    }

    @Test
    public void localTabListsTheRecordedTracks() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Tracks");
        folder.mkdirs();
        track(folder, "2024-01-01-10-00-00", 12);
        track(folder, "2024-01-02-10-00-00", 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class)
                .putExtra("extra_server_host", "localhost").putExtra("extra_server_port", 9667)
                .putExtra("extra_language", "English").putExtra("extra_track_folder", folder.getPath());
        TrackListActivity activity = Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Summary: count, total distance and ascent (1.2 + 2.1 km, 55 + 95 m).
        String summary = ((TextView) activity.findViewById(R.id.summary_view)).getText().toString();
        assertTrue(summary, summary.startsWith("2 Tracks") && summary.contains(" 3 km") && summary.contains("150"));
        ListView list = activity.findViewById(R.id.track_list_view);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View view = list.getAdapter().getView(1, null, list);
        String row = ((TextView) view.findViewById(R.id.element_track_item_text)).getText().toString();
        assertTrue(row, row.startsWith("2024-01-01 10:00") && row.contains("1.2 km") && row.contains("55 m"));
    }

    /** Filter on the local tab: tracks shorter than the limit go to the trash after a confirmation. */
    @Test
    public void filterMovesShortTracksToTheTrash() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Tracks");
        folder.mkdirs();
        track(folder, "2024-01-01-10-00-00", 12);
        track(folder, "2024-01-02-10-00-00", 80);
        // The main screen makes the trash folder.
        new File(folder, "Trash").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class)
                .putExtra("extra_server_host", "localhost").putExtra("extra_server_port", 9667)
                .putExtra("extra_language", "English").putExtra("extra_track_folder", folder.getPath());
        TrackListActivity activity = Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView filter = activity.findViewById(R.id.action_button_2);
        assertEquals("Filter", filter.getText().toString());
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        filter.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
        // Shorter than 5 km (the default): the 1.2 km track, not the 8.8 km one.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
        for (int i = 0; i < 30 && !new File(folder, "Trash/2024-01-01-10-00-00.trk").exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
        }
        assertTrue(new File(folder, "Trash/2024-01-01-10-00-00.trk").exists());
        assertTrue(new File(folder, "2024-01-02-10-00-00.trk").exists());
    }

    static void click(android.app.Dialog dialog, String text) {
        if (dialog != null && dialog.getWindow() != null) com.cyratia.stracks.MainScreenTest.click(dialog.getWindow().getDecorView(), text);
    }
}
