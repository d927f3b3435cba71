package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        return track(folder, name, points, points);
    }

    /** As track, the points from withAltitude on without an altitude. */
    static File track(File folder, String name, int points, int withAltitude) throws Exception {
        File trk = new File(folder, name + ".trk");
        GpxImportWriter writer = new GpxImportWriter(trk);
        writer.writeHeader(name, "Pixel", null);
        for (int i = 0; i < points; i++) {
            Location l = new Location("gps");
            l.setTime(1704103200000L + i * 60000L);
            l.setLatitude(48.1 + i * 0.001);
            l.setLongitude(11.5);
            l.setAltitude(i < withAltitude ? 500 + i * 5 : 0);
            writer.writePoint(l.getTime(), l, l.getAltitude(), 4.0, i * 111.0, 0, 0, 0, 0, 0);
        }
        writer.close();
        new TrackFile(trk).updateStats();
        return trk;
    }

    @Test
    public void localTabListsTheRecordedTracks() throws Exception {
        File folder = folders();
        track(folder, "2024-01-01-10-00-00", 12);
        track(folder, "2024-01-02-10-00-00", 20);
        TrackListActivity activity = open(folder, "localhost", 9667, null);

        // Summary: count, total distance and ascent (1.2 + 2.1 km, 55 + 95 m).
        String summary = ((TextView) activity.findViewById(R.id.summary_view)).getText().toString();
        assertTrue(summary, summary.startsWith("2 Tracks") && summary.contains(" 3 km") && summary.contains("150"));
        ListView list = activity.findViewById(R.id.track_list_view);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View view = list.getAdapter().getView(1, null, list);
        String row = ((TextView) view.findViewById(R.id.element_track_item_text)).getText().toString();
        assertTrue(row, row.startsWith("2024-01-01 10:00") && row.contains("1.2 km") && row.contains("55 m"));

        // A trash folder never made: its tab lists no tracks.
        new File(folder, "Trash").delete();
        activity.findViewById(R.id.trash_tab).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Filter on the local tab: tracks shorter than the limit go to the trash after a confirmation. */
    @Test
    public void filterMovesShortTracksToTheTrash() throws Exception {
        File folder = folders();
        track(folder, "2024-01-01-10-00-00", 12);
        track(folder, "2024-01-02-10-00-00", 80);
        TrackListActivity activity = open(folder, "localhost", 9667, null);

        TextView filter = activity.findViewById(R.id.action_button_2);
        assertEquals("Filter", filter.getText().toString());
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        filter.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
        // Shorter than 5 km (the default): the 1.2 km track, not the 8.8 km one.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
        confirmUntil(new File(folder, "Trash/2024-01-01-10-00-00.trk"));
        assertTrue(new File(folder, "Trash/2024-01-01-10-00-00.trk").exists());
        assertTrue(new File(folder, "2024-01-02-10-00-00.trk").exists());

        // By age alone: the old track goes, a track without points has no age and stays.
        File empty = track(folder, "2024-01-03-10-00-00", 0);
        TrackListActivity again = open(folder, "localhost", 9667, null);
        again.findViewById(R.id.action_button_2).dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.start_check)).setChecked(false);
        ((android.widget.CheckBox) dialog.findViewById(R.id.end_check)).setChecked(true);
        click(dialog, "OK");
        confirmUntil(new File(folder, "Trash/2024-01-02-10-00-00.trk"));
        assertTrue(new File(folder, "Trash/2024-01-02-10-00-00.trk").exists());
        assertTrue(empty.exists());
    }

    /** OK on each question shown until file exists, for up to 3 s. */
    static void confirmUntil(File file) throws InterruptedException {
        for (int i = 0; i < 30 && !file.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
        }
    }

    /** The track server stand-in started on this machine, with anna signed in as the settings hold her. */
    static stubs.TrackServer signedIn() throws java.io.IOException {
        stubs.TrackServer server = new stubs.TrackServer(0, new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit()
                .putString("user", "anna").putString("password", "secret").commit();
        return server;
    }

    /** anna's folder of kind (tracks, courses) on the track server stand-in, her account written. */
    static File serverFolder(String kind) throws java.io.IOException {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        File folder = new File(root, "server/anna/" + kind);
        folder.mkdirs();
        java.nio.file.Files.write(new File(root, "server/accounts.txt").toPath(), "anna secret\n".getBytes());
        return folder;
    }

    /** The code the Strava stand-in's sign-in page hands back in its redirect. */
    public static String signInCode() throws java.io.IOException {
        java.net.HttpURLConnection.setFollowRedirects(false);
        String location = new java.net.URL(strava.StravaClient.baseUrl + "/oauth/authorize?client_id=1&redirect_uri=http://localhost/back"
                + "&response_type=code&scope=activity:write").openConnection().getHeaderField("Location");
        return location.substring(location.indexOf("code=") + 5, location.indexOf("&scope"));
    }

    /** Signed in as the Strava sign-in page would leave it: a code exchanged for tokens, stored in the prefs; returns the access token. */
    public static String storeSignIn() throws java.io.IOException {
        final String[] tokens = new String[2];
        new strava.StravaClient() {
            @Override
            public void onTokenRefresh(String access, String refresh, long expiresAt, boolean newToken) {
                tokens[0] = access;
                tokens[1] = refresh;
            }
        }.requestToken(signInCode());
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit()
                .putString("strava_access_token", tokens[0]).putString("strava_refresh_token", tokens[1])
                .putLong("strava_expires_at", System.currentTimeMillis() / 1000 + 3600).commit();
        return tokens[0];
    }

    /** The folders the main screen makes at its start; returns the track folder. */
    static File folders() {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        for (String name : new String[] {"Tracks/Trash", "Courses", "export", "tmp", "log"}) new File(root, name).mkdirs();
        return new File(root, "Tracks");
    }

    /** The list with the main screen's extras; extra_import_path when import is given. */
    static TrackListActivity open(File folder, String host, int port, String importPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class)
                .putExtra("extra_server_host", host).putExtra("extra_server_port", port)
                .putExtra("extra_language", "English").putExtra("extra_track_folder", folder.getPath());
        if (importPath != null) intent.putExtra("extra_import_path", importPath);
        TrackListActivity activity = Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks a row of the list, then the entry of the row menu that reads entry. */
    static void rowMenu(TrackListActivity activity, int row, String entry) {
        ListView list = activity.findViewById(R.id.track_list_view);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        choose(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), entry);
    }

    /** A long press on entry row of the label list shown, then OK on its question. */
    public static void removeLabel(int row) {
        ListView choices = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        choices.getOnItemLongClickListener().onItemLongClick(choices, choices.getAdapter().getView(row, null, choices), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
    }

    /** Clicks the entry of a list that reads entry. */
    static void choose(ListView menu, String entry) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    public static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * FileProvider keeps the roots it read once in a static cache, while each Robolectric test has
     * its own data folder: a test that shares a file forgets the roots of the tests before it.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Answers the import dialog, once the import shows it, with name; returns the track file. */
    static File importAs(File folder, String title) throws InterruptedException {
        File imported = new File(folder, title + ".trk");
        for (int i = 0; i < 60 && !imported.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.EditText name = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(R.id.name_field);
            if (name != null && name.isShown()) {
                name.setText(title);
                click(dialog, "Import");
            }
        }
        return imported;
    }

    /** Waits for a background task: idles the main looper until done holds or 6 s pass. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Course mode: the server's courses, each label beside its own file, also where names share their first 16 characters. */
    @Test
    public void serverTabListsTheCourses() throws Exception {
        File courses = serverFolder("courses");
        track(courses, "Alpine-Loop-North-A", 30);
        track(courses, "Alpine-Loop-North-B", 12);
        stubs.TrackServer server = signedIn();
        try {
            TrackListActivity activity = open(new File(folders().getParentFile(), "Courses"), "127.0.0.1", server.getPort(), null);
            activity.openFolder(activity.serverFolder, true);
            ListView list = activity.findViewById(R.id.track_list_view);
            await(() -> list.getAdapter().getCount() == 2);
            assertEquals("Alpine-Loop-North-A", activity.serverFiles.get(0).getName());
            assertEquals("Alpine-Loop-Nort  3.2 km  145 m", activity.serverLabels.get(0));
        } finally {
            server.close();
        }
    }

    /** Row menu Upload with the account set: the track reaches the track server stand-in. */
    @Test
    public void rowMenuUploadsATrackToTheServer() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        stubs.TrackServer server = signedIn();
        try {
            File folder = folders();
            track(folder, "2024-01-01-10-00-00", 12);
            TrackListActivity activity = open(folder, "127.0.0.1", server.getPort(), null);
            rowMenu(activity, 0, "Upload");
            android.app.Dialog upload = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            find(upload.getWindow().getDecorView(), android.widget.CheckBox.class).setChecked(true);
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
            File uploaded = new File(root, "server/anna/tracks");
            await(() -> uploaded.list() != null && uploaded.list().length > 0);
            assertEquals(1, uploaded.list().length);
        } finally {
            server.close();
        }
    }

    /** Server tab: lists the account's tracks; a row downloads into the track folder, and Delete removes it on the server. */
    @Test
    public void serverTabDownloadsAndDeletes() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        File tracks = serverFolder("tracks");
        File remote = track(tracks, "2024-01-05-10-00-00", 12);
        stubs.TrackServer server = signedIn();
        try {
            File folder = folders();
            TrackListActivity activity = open(folder, "127.0.0.1", server.getPort(), null);
            activity.openFolder(activity.serverFolder, true);
            ListView list = activity.findViewById(R.id.track_list_view);
            await(() -> list.getAdapter().getCount() == 1);
            assertEquals(1, list.getAdapter().getCount());

            rowMenu(activity, 0, "Download");
            // The server lists display names ("2024-01-05 10:00"); the download is named after it.
            File local = new File(folder, "2024-01-05-10-00.trk");
            await(() -> local.exists() && new TrackFile(local).countPoints() == 12);
            assertEquals(12, new TrackFile(local).countPoints());

            // With the server gone, Delete keeps the track and leaves the list no longer busy.
            int port = server.getPort();
            server.close();
            rowMenu(activity, 0, "Delete");
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(android.view.View.INVISIBLE, activity.progressBar.getVisibility());
            server = new stubs.TrackServer(port, new File(root, "server"));
            server.start();

            rowMenu(activity, 0, "Delete");
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
            await(() -> !remote.exists());
            assertFalse(remote.exists());
        } finally {
            server.close();
        }
    }

    /** Row menu Upload to Strava (full version, signed in): the FIT upload shows up on the Strava tab. */
    @Test
    public void rowMenuUploadsATrackToStrava() throws Exception {
        stubs.WebServer web = new stubs.WebServer(0, "Anna", "Rider");
        web.start();
        String base = strava.StravaClient.baseUrl;
        strava.StravaClient.baseUrl = "http://127.0.0.1:" + web.getPort();
        com.cyratia.stracks.sTracksRoot.gpsEnabled = true;
        try {
            storeSignIn();
            File folder = folders();
            track(folder, "2024-01-01-10-00-00", 12);
            TrackListActivity activity = open(folder, "localhost", 9667, null);
            rowMenu(activity, 0, "Upload");
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
            activity.openFolder(activity.stravaFolder, true);
            ListView list = activity.findViewById(R.id.track_list_view);
            for (int i = 0; i < 20 && list.getAdapter().getCount() == 0; i++) {
                await(() -> list.getAdapter().getCount() > 0);
                activity.reloadTracks(2, false);
            }
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            com.cyratia.stracks.sTracksRoot.gpsEnabled = false;
            strava.StravaClient.baseUrl = base;
            web.close();
        }
    }

    /** Sync on the local tab offers only the tracks the server lacks, and uploads the ticked ones. */
    @Test
    public void syncUploadsTheTracksTheServerLacks() throws Exception {
        File remote = serverFolder("tracks");
        stubs.TrackServer server = signedIn();
        try {
            File folder = folders();
            // Named as the recording names them: up to the minute.
            track(remote, "2024-01-01-10-00", 12);
            track(folder, "2024-01-01-10-00", 12);
            track(folder, "2024-01-02-10-00", 15);
            track(folder, "2024-01-03-10-00", 18);
            TrackListActivity activity = open(folder, "127.0.0.1", server.getPort(), null);
            await(() -> activity.trackStatus != null && java.util.Arrays.stream(activity.trackStatus).anyMatch(status -> status == 1));
            activity.findViewById(R.id.action_button_1).dispatchTouchEvent(
                    android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog choose = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            java.util.List<android.widget.CheckBox> boxes = new java.util.ArrayList<>();
            com.cyratia.stracks.MainMenuTest.all(choose.getWindow().getDecorView(), android.widget.CheckBox.class, boxes);
            assertEquals(2, boxes.size());
            boxes.get(1).setChecked(true);
            click(choose, "OK");
            await(() -> remote.list().length == 3);
            assertEquals(3, remote.list().length);
        } finally {
            server.close();
        }
    }

    /** The help button shows unless the caller turns it off, opens the track list help page and regains its own look. */
    @Test
    public void helpButtonOpensTheHelpPage() throws Exception {
        File folder = folders();
        TrackListActivity activity = open(folder, "localhost", 9667, null);
        TextView help = activity.findViewById(R.id.help_button);
        assertEquals(android.view.View.VISIBLE, help.getVisibility());
        help.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///android_asset/help/track_list.html", page.getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0xFFC0C0C0, help.getCurrentTextColor());

        Intent off = new Intent(activity.getIntent()).putExtra("extra_show_help", false);
        TrackListActivity without = Robolectric.buildActivity(TrackListActivity.class, off).setup().get();
        assertEquals(android.view.View.GONE, without.findViewById(R.id.help_button).getVisibility());
    }

    /** Load Course copies the track into the course folder under the proposed name and hands it back, reversed when ticked. */
    @Test
    public void loadCourseHandsBackAReversedCopy() throws Exception {
        File folder = folders();
        track(folder, "2024-01-01-10-00-00", 12);
        TrackListActivity activity = open(folder, "localhost", 9667, null);
        rowMenu(activity, 0, "Load Course");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), android.widget.CheckBox.class).setChecked(true);
        click(dialog, "OK");
        File course = new File(folder.getParentFile(), "Courses/Course-1.trk");
        assertEquals("TCourse-1", java.nio.file.Files.readAllLines(course.toPath()).get(0));
        assertEquals(12, new TrackFile(course).countPoints());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(course.getAbsolutePath(), result.getStringExtra("extra_file_path"));
        assertEquals(2, result.getIntExtra("extra_course", 0));
        assertTrue(activity.isFinishing());

        // Without a course folder the copy fails: the error shows and no course is handed back.
        course.delete();
        course.getParentFile().delete();
        TrackListActivity again = open(folder, "localhost", 9667, null);
        rowMenu(again, 0, "Load Course");
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Error"));
        assertFalse(again.isFinishing());
    }

    /** An upload given on start (the save dialog's box) goes to the track server, then the list closes. */
    @Test
    public void uploadGivenOnStartThenFinish() throws Exception {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        stubs.TrackServer server = signedIn();
        try {
            File folder = folders();
            File trk = track(folder, "2024-01-01-10-00-00", 12);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class)
                    .putExtra("extra_server_host", "127.0.0.1").putExtra("extra_server_port", server.getPort())
                    .putExtra("extra_track_folder", folder.getPath()).putExtra("extra_file_path", trk.getPath())
                    .putExtra("extra_upload_mask", 1);
            TrackListActivity activity = Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
            File uploaded = new File(root, "server/anna/tracks/" + trk.getName());
            for (int i = 0; i < 10 && !activity.isFinishing(); i++) await(activity::isFinishing);
            assertTrue(uploaded.exists() && activity.isFinishing());
        } finally {
            server.close();
        }
    }

    /** Edit: labels, name, description and distance are written into the track file. */
    @Test
    public void editWritesTheTrackInfo() throws Exception {
        File folder = folders();
        File trk = track(folder, "2024-01-01-10-00-00", 12);
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit()
                .putString("track_labels1", "Mountain@Road@RoadBike").commit();
        TrackListActivity activity = open(folder, "localhost", 9667, null);
        rowMenu(activity, 0, "Edit");
        android.app.Dialog editDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View edit = editDialog.getWindow().getDecorView();
        // A long press on a label of the list removes it; the longer one it begins stays whole.
        edit.findViewById(R.id.label1_choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        removeLabel(1);
        assertEquals("Mountain@RoadBike", activity.getSharedPreferences("sTracksPrefsFile", 0).getString("track_labels1", ""));
        ((TextView) edit.findViewById(R.id.label1_field)).setText("Bike");
        ((TextView) edit.findViewById(R.id.name_field)).setText("Lake tour");
        ((TextView) edit.findViewById(R.id.description_field)).setText("windy");
        ((TextView) edit.findViewById(R.id.distance_field)).setText("12,5");
        ((TextView) edit.findViewById(R.id.ascent_field)).setText("");
        click(editDialog, "OK");
        TrackFile info = new TrackFile(trk);
        assertEquals("Bike", info.getLabels());
        assertEquals("Lake tour:windy", info.getDescription());
        assertTrue(info.getStats(), info.getStats().contains("dist=12500.0;") && info.getStats().contains("ascent=0.0;"));
        assertEquals("Bike@Mountain@RoadBike", activity.getSharedPreferences("sTracksPrefsFile", 0).getString("track_labels1", ""));
    }

    /** Export needs the full version; then GPX stored through the document picker. */
    @Test
    public void exportStoresAGpxFileInTheFullVersion() throws Exception {
        File folder = folders();
        track(folder, "2024-01-01-10-00-00", 12);
        TrackListActivity activity = open(folder, "localhost", 9667, null);
        rowMenu(activity, 0, "Export");
        File gpx = new File(folder.getParentFile(), "export/2024-01-01-10-00-00.gpx");
        assertFalse(gpx.exists());

        com.cyratia.stracks.sTracksRoot.gpsEnabled = true;
        try {
            rowMenu(activity, 0, "Export");
            android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((android.widget.RadioButton) dialog.findViewById(8002)).setChecked(true);
            ((android.widget.RadioButton) dialog.findViewById(9002)).setChecked(true);
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
            await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        } finally {
            com.cyratia.stracks.sTracksRoot.gpsEnabled = false;
        }
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("application/gpx+xml", picker.getType());
        File target = new File(activity.getCacheDir(), "picked.gpx");
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(target)));
        String text = new String(java.nio.file.Files.readAllBytes(target.toPath()));
        assertEquals(12, text.split("<trkpt").length - 1);
    }

    /** FIT export shared through the file provider, then that FIT file imported as a new track. */
    @Test
    public void fitExportSharedAndImportedAgain() throws Exception {
        File folder = folders();
        // The last point has no altitude: the import keeps its position and gives it the one before.
        track(folder, "2024-01-01-10-00-00", 12, 11);
        TrackListActivity activity = open(folder, "localhost", 9667, null);
        forgetFileProviderRoots();
        com.cyratia.stracks.sTracksRoot.gpsEnabled = true;
        try {
            rowMenu(activity, 0, "Export");
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            com.cyratia.stracks.sTracksRoot.gpsEnabled = false;
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());

        File fit = new File(folder.getParentFile(), "export/2024-01-01-10-00-00.fit");
        open(folder, "localhost", 9667, fit.getPath());
        File imported = importAs(folder, "From FIT");
        assertEquals(12, new TrackFile(imported).countPoints());
        assertEquals(1223, new TrackFile(imported).getDistance(), 5);
    }

    /** Import: a GPX file chosen in the file picker becomes a track under the name entered; the picker opens there next time. */
    @Test
    public void importsAGpxFileChosenInThePicker() throws Exception {
        File folder = folders();
        File gpx = new File(folder.getParentFile(), "import/ride.gpx");
        gpx.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\"><trk><name>ride</name><trkseg>\n");
        for (int i = 0; i < 5; i++) {
            text.append("<trkpt lat=\"48.").append(100 + i).append("\" lon=\"11.5\"><ele>").append(500 + i)
                    .append("</ele><time>2024-01-03T10:0").append(i).append(":00Z</time></trkpt>\n");
        }
        java.nio.file.Files.write(gpx.toPath(), text.append("</trkseg></trk></gpx>\n").toString().getBytes());
        File old = new File(gpx.getParentFile(), "old.gpx");
        old.createNewFile();
        new File(gpx.getParentFile(), "notes.pdf").createNewFile();
        TrackListActivity activity = open(folder, "localhost", 9667, null);
        activity.findViewById(R.id.import_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<FilePickerActivity> controller = Robolectric.buildActivity(FilePickerActivity.class, started);
        shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
        FilePickerActivity picker = controller.setup().get();
        ListView files = find(picker.getWindow().getDecorView(), ListView.class);
        choose(files, "import/");
        // Open on a device with no app for the file's type says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(files, "notes.pdf");
        choose(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), "Open");
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));
        // The picker is not read-only: a file's Delete asks, and OK deletes it.
        choose(files, "old.gpx");
        choose(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), "Delete");
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
        assertFalse(old.exists());
        choose(files, "ride.gpx");
        choose(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), "Return");
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        File imported = importAs(folder, "Morning ride");
        assertEquals(5, new TrackFile(imported).countPoints());

        activity.findViewById(R.id.import_button).performClick();
        assertEquals(gpx.getParent(), shadowOf(activity).getNextStartedActivity().getStringExtra("dir_path"));
    }

    /** Details show the track's statistics; Delete moves it to the trash, whose row menu restores it; Empty Trash. */
    @Test
    public void detailsThenDeleteToTheTrashAndRestore() throws Exception {
        File folder = folders();
        File trk = track(folder, "2024-01-01-10-00-00", 12);
        TrackListActivity activity = open(folder, "localhost", 9667, null);
        rowMenu(activity, 0, "Details");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs().get(1);
        await(() -> text(dialog.getWindow().getDecorView()).contains("km"));
        String details = text(dialog.getWindow().getDecorView());
        assertTrue(details, details.contains("1.22 km") && details.contains("Punkte:   12"));

        click(dialog, "OK");
        rowMenu(activity, 0, "Delete");
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");

        File trashed = new File(folder, "Trash/" + trk.getName());
        assertTrue(trashed.exists() && !trk.exists());

        activity.openFolder(activity.trashFolder, true);
        shadowOf(Looper.getMainLooper()).idle();
        rowMenu(activity, 0, "Restore Track");
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
        assertTrue(trk.exists() && !trashed.exists());

        // Empty Trash (the third button on the Trash tab) deletes what lies there.
        File other = track(new File(folder, "Trash"), "2023-12-24-10-00-00", 12);
        activity.findViewById(R.id.action_button_3).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "OK");
        assertTrue(!other.exists() && trk.exists());
    }

    public static String text(android.view.View view) {
        java.util.List<String> all = new java.util.ArrayList<>();
        com.cyratia.stracks.MainMenuTest.texts(view, all);
        return String.join("\n", all);
    }

    static void click(android.app.Dialog dialog, String text) {
        if (dialog != null && dialog.getWindow() != null) com.cyratia.stracks.MainScreenTest.click(dialog.getWindow().getDecorView(), text);
    }
}
