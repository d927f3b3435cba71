package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import client.ServerClient;
import download.Downloader;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import strava.StateStore;
import stubs.TrackServer;
import stubs.TrackingServer;
import stubs.WebServer;
import track.GpxImportWriter;
import track.GpxWriter;
import track.TrackFile;

/** Each client of the app against its stand-in from stubs/, on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    TrackServer trackServer;
    WebServer web;

    @Before
    public void startServers() throws Exception {
        trackServer = new TrackServer(0, folder.newFolder("server"));
        trackServer.start();
        web = new WebServer(0, "Anna", "Rider");
        web.start();
    }

    @After
    public void stopServers() throws Exception {
        trackServer.close();
        web.close();
    }

    ServerClient client(String user, String password) {
        ServerClient client = new ServerClient(RuntimeEnvironment.getApplication(), null, 1.0f);
        client.setHost("127.0.0.1");
        client.setPort(trackServer.getPort());
        client.setUser(user);
        client.setPassword(password);
        client.setTimeout(3000);
        return client;
    }

    static Location fix(int i) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(1700000000000L + i * 60000L);
        l.setLatitude(48.1 + i * 0.002);
        l.setLongitude(11.5);
        l.setAltitude(500 + 10 * i);
        return l;
    }

    File track(String name) throws Exception {
        File trk = new File(folder.getRoot(), name + ".trk");
        GpxImportWriter w = new GpxImportWriter(trk);
        w.writeHeader(name, "test", null);
        for (int i = 0; i < 4; i++) w.writePoint(fix(i).getTime(), fix(i), 500 + 10 * i, 3.0, i * 222.0, 0, 0, 0, 0, 0);
        w.close();
        new TrackFile(trk).updateStats();
        return trk;
    }

    @Test
    public void trackUploadListDownloadDelete() throws Exception {
        File trk = track("2024-05-01-10-22-33");
        ServerClient client = client("anna", "secret");
        assertEquals(0, client.connect());
        assertTrue(client.uploadTracks(new File[]{trk}));

        ArrayList<String> list = client.listFiles(0, true);
        assertEquals(1, list.size());
        String label = list.get(0);
        assertTrue(label, label.startsWith("2024-05-01 10:22:33"));
        String[] tokens = label.split("\\s+");
        assertEquals(0.7, Float.parseFloat(tokens[2]), 0.05);  // km
        assertEquals(30, Float.parseFloat(tokens[6]), 0.5);    // m of ascent

        File back = new File(folder.getRoot(), "back.trk");
        final int[] progress = {0, 0};
        client.setListener(new client.ClientOptions() {
            @Override
            public void onStart(int total) {
                progress[0] = total;
            }

            @Override
            public void onProgress(int done, int total) {
                progress[1] = done;
            }
        });
        assertTrue(client.downloadTrack(back, "2024-05-01 10:22"));
        assertEquals((int) trk.length(), progress[0]);
        assertEquals(progress[0], progress[1]);
        assertEquals(Files.readString(trk.toPath()), Files.readString(back.toPath()));

        assertTrue(client.deleteTrack("2024-05-01 10:22"));
        assertEquals(0, client.listFiles(0, true).size());
        assertFalse(client.deleteTrack("2024-05-01 10:22"));
        assertTrue(client.getError().contains("not found"));
    }

    @Test
    public void waypointsSentAndReceived() throws Exception {
        File a = folder.newFile("Home.wpt"), b = folder.newFile("Top Hill.wpt");
        new track.Waypoint("Home", "2024-05-01", "10:00:00", 11.5, 48.1, 520).save(a);
        new track.Waypoint("Top Hill", "2024-05-01", "11:00:00", 11.6, 48.2, 910).save(b);
        ServerClient client = client("anna", "secret");
        assertEquals(0, client.connect());
        assertTrue(client.uploadFiles(new File[]{a, b}));
        File all = new File(folder.getRoot(), "received.txt");
        assertTrue(client.receiveWayPoints(all));
        List<String> lines = Files.readAllLines(all.toPath());
        assertEquals(2, lines.size());
        assertEquals("Top~Hill", lines.get(1).split(" ")[2]);
        assertTrue(client.deleteWayPoint("Top Hill"));
        assertTrue(client.receiveWayPoints(all));
        assertEquals(1, Files.readAllLines(all.toPath()).size());
    }

    @Test
    public void loginErrorsAndARefusedConnectionTakeTheErrorPath() throws Exception {
        assertEquals(0, client("anna", "secret").connect());
        final String[] message = {null};
        ServerClient wrong = new ServerClient(RuntimeEnvironment.getApplication(), null, 1.0f) {
            @Override
            public void onLoginMessage(String text) {
                message[0] = text;
            }
        };
        wrong.setHost("127.0.0.1");
        wrong.setPort(trackServer.getPort());
        wrong.setUser("anna");
        wrong.setPassword("guess");
        assertNotEquals(0, wrong.connect());
        assertTrue(message[0], message[0].contains("wrong password"));

        ServerClient logOnly = client("anna", "no_check");
        assertEquals(0, logOnly.connect());
        assertTrue(logOnly.listFiles(0, true).isEmpty());
        assertTrue(logOnly.getError().contains("not allowed"));

        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ServerClient refused = client("anna", "secret");
        refused.setPort(closed);
        assertNotEquals(0, refused.getStatus());
        assertTrue(refused.getError().contains("failed"));
        assertFalse(refused.downloadTrack(new File(folder.getRoot(), "x.trk"), "2024-05-01 10:22"));
    }

    @Test
    public void passwordResetGoesToTheAccountsAddress() throws Exception {
        Files.writeString(new File(folder.getRoot(), "server/accounts.txt").toPath(), "anna secret anna@example.org\n");
        ServerClient client = client("anna", "no_check");
        client.setKey("key");
        assertEquals(0, client.connect());
        assertEquals("anna@example.org", client.getReply());
        assertTrue(client.sendRequest());
        assertEquals(List.of("anna anna@example.org"), trackServer.resetMails);
    }

    @Test
    public void liveTrackingLineIsAnsweredOk() throws Exception {
        TrackingServer tracking = new TrackingServer(0);
        tracking.start();
        ClientOptions client = new ClientOptions();
        client.setTimeout(3000);
        assertTrue(client.connect("127.0.0.1", tracking.getPort()));
        client.send("anna 1.00 trk_begin ride");
        assertEquals("ok", client.receive());
        client.close();
        assertEquals(List.of("anna 1.00 trk_begin ride"), tracking.lines);
        tracking.close();
    }

    StateStore strava(final List<String> events) throws Exception {
        StateStore.baseUrl = "http://127.0.0.1:" + web.getPort();
        StateStore client = new StateStore() {
            @Override
            public void onTokenRefresh(String access, String refresh, long expiresAt, boolean newToken) {
                events.add(access + " " + refresh);
            }
        };
        java.net.HttpURLConnection.setFollowRedirects(false);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StateStore.baseUrl
                + "/oauth/authorize?client_id=1&redirect_uri=http://localhost/back&response_type=code&scope=activity:write")
                .openConnection();
        String location = c.getHeaderField("Location");
        assertTrue(client.requestToken(location.substring(location.indexOf("code=") + 5, location.indexOf("&scope"))));
        return client;
    }

    @Test
    public void stravaUploadStatusListCountDownloadDelete() throws Exception {
        List<String> events = new ArrayList<>();
        StateStore client = strava(events);
        assertEquals(1, events.size());
        String[] names = new String[3];
        client.getAthleteName(names);
        assertEquals("Anna", names[0]);

        File gpx = new File(folder.getRoot(), "ride.gpx");
        GpxWriter writer = new GpxWriter(gpx);
        writer.writeHeader();
        for (int i = 0; i < 4; i++) writer.addPoint(fix(i).getTime(), 11.5, fix(i).getLatitude(), 500 + 10 * i, 3, 120, 80);
        writer.writeFooter();
        writer.close();
        client.uploadActivity("Morning", gpx, "gpx", "ride", "by the river");
        String reply = client.getReply();
        assertTrue(reply, reply.contains("\"error\":null,"));
        String id = reply.substring(reply.indexOf("\"id\":") + 5, reply.indexOf(','));
        client.checkUploadStatus(id);
        assertTrue(client.getReply().contains("\"status\":\"Your activity is ready"));

        client.updateStats();
        assertEquals(1, client.getActivityCount());
        assertEquals(666, client.getTotalDistance(), 20);
        assertEquals(30, client.getTotalElevation(), 0.1);
        ArrayList<String> labels = client.listActivities(1, 100);
        assertEquals(1, labels.size());
        String activityId = labels.get(0).substring(labels.get(0).indexOf("id=") + 3);
        assertEquals(30, Float.parseFloat(labels.get(0).split("\\s+")[6]), 0.5);

        File trk = new File(folder.getRoot(), "strava.trk");
        client.downloadActivity(activityId, trk);
        assertEquals("", client.getError());
        TrackFile back = new TrackFile(trk);
        assertEquals(4, back.countPoints());
        assertTrue(back.getStats(), back.getStats().contains("end=" + fix(3).getTime() / 1000 + ";"));

        client.deleteActivity(activityId);
        assertTrue(client.getResult() != null);
        client.deleteActivity(activityId);
        assertTrue(client.getResult() == null);
    }

    @Test
    public void stravaRefreshesAnExpiredTokenAndReportsARefusal() throws Exception {
        List<String> events = new ArrayList<>();
        StateStore client = strava(events);
        client.setExpiresAt(0);
        assertEquals(0, client.listActivities(1, 100).size());
        assertEquals(2, events.size());
        assertEquals("", client.getError());

        client.setAccessToken("stolen");
        client.setExpiresAt(System.currentTimeMillis() / 1000 + 1000);
        client.getAthleteName(new String[3]);
        assertTrue(client.getAthlete() == null);
        assertTrue(client.getError(), client.getError().startsWith("HTTP 401"));
    }

    @Test
    public void srtmElevationComesFromTheFetchedTile() throws Exception {
        Downloader srtm = new Downloader(folder.newFolder("srtm3"), null, "xserver:127.0.0.1:" + web.getPort() + "/srtm3");
        Location at = fix(1);
        assertEquals(Downloader.NO_DATA, srtm.getElevation(at), 0);
        for (int i = 0; i < 100 && srtm.getElevation(at) == Downloader.NO_DATA; i++) Thread.sleep(50);
        Location node = Downloader.nearestPoint(at);
        assertEquals(WebServer.height(node.getLatitude(), node.getLongitude()), srtm.getElevation(at), 0);
        assertTrue(at.distanceTo(node) < 60);

        Downloader offline = new Downloader(folder.newFolder("empty"), null, "http://127.0.0.1:1/srtm3");
        offline.setNetworkAvailable(false);
        assertEquals(Downloader.NO_DATA, offline.getElevation(at), 0);
    }

    /** The update check reads the published release; an unknown app is reported through onError. */
    @Test
    public void updateCheckReadsThePublishedRelease() {
        web.publish("stracks", 1.25f, "20261201120000", "http://127.0.0.1/stracks.apk");
        final java.util.List<String> errors = new java.util.ArrayList<>();
        update.PageAdapterBase updater = new update.PageAdapterBase(RuntimeEnvironment.getApplication(), null, "stracks", "sTracks", 1.0f) {
            @Override
            public void onError(String error) {
                errors.add(error);
            }
        };
        updater.setUrl("http://127.0.0.1:" + web.getPort() + "/update");
        updater.setVersionName("1.0");
        updater.setParams("");
        updater.addParam("&msg=");
        assertEquals(1.25f, updater.getRemoteVersion(), 0.0001f);
        assertEquals("20261201120000", updater.getRemoteBuildTime());
        assertTrue(errors.isEmpty());

        updater.setAppName("other");
        updater.setParams("");
        assertEquals(-1f, updater.getRemoteVersion(), 0.0001f);
        assertEquals(1, errors.size());
    }
}
