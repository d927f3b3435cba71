/*
 * Runs the app's track-server client and its Strava client against local servers from the stubs
 * package, which are started before each test and closed after it. client() builds a ServerClient
 * aimed at the TrackServer's port. strava() points StravaClient's static baseUrl at the WebServer,
 * reads an authorization code from its authorize redirect and trades it for a token. In these
 * tests a connect() result of 0 means success. Failures are read back through getError, getStatus
 * or the onLoginMessage callback rather than through exceptions.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import client.ServerClient;
import java.io.File;
import java.net.ServerSocket;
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
import strava.StravaClient;
import stubs.TrackServer;
import stubs.WebServer;

/** Each client of the app against its stand-in from stubs/, on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientsTest {
    /**
     * Each test gets a fresh directory, and the track server keeps its files in a "server" folder
     * inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    TrackServer trackServer;
    WebServer web;

    @Before
    public void startServers() throws Exception {
        // Port 0 lets the server bind to any free port, and clients then ask getPort for the one
        // it actually took.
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

    /**
     * Each call builds a new client bound to the track server's current port with a 3000 ms
     * timeout.
     */
    ServerClient client(String user, String password) {
        ServerClient client = new ServerClient(RuntimeEnvironment.getApplication(), null, 1.0f);
        client.setHost("127.0.0.1");
        client.setPort(trackServer.getPort());
        client.setUser(user);
        client.setPassword(password);
        client.setTimeout(3000);
        return client;
    }

    @Test
    public void loginErrorsAndARefusedConnectionTakeTheErrorPath() throws Exception {
        assertEquals(0, client("anna", "secret").connect());
        final String[] message = {null};
        // onLoginMessage is overridden to capture the server's text, because the refused login
        // itself only gives a nonzero result.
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

        // This password gets through login but not listing, so connect returns 0 while listFiles
        // is empty and the refusal shows up in getError.
        ServerClient logOnly = client("anna", "no_check");
        assertEquals(0, logOnly.connect());
        assertTrue(logOnly.listFiles(0, true).isEmpty());
        assertTrue(logOnly.getError().contains("not allowed"));

        // Closing the ServerSocket frees a port that nothing listens on, so every call on that
        // port takes the connection-failed path without throwing.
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

    StravaClient strava(final List<String> events) throws Exception {
        // baseUrl is static and applies to every StravaClient, so each call points it at this
        // test's web server.
        StravaClient.baseUrl = "http://127.0.0.1:" + web.getPort();
        StravaClient client = new StravaClient() {
            @Override
            public void onTokenRefresh(String access, String refresh, long expiresAt, boolean newToken) {
                events.add(access + " " + refresh);
            }
        };
        // This is a static switch that affects every later HttpURLConnection in the JVM; turning
        // redirects off leaves the authorize reply's Location header readable instead of followed.
        java.net.HttpURLConnection.setFollowRedirects(false);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StravaClient.baseUrl
                + "/oauth/authorize?client_id=1&redirect_uri=http://localhost/back&response_type=code&scope=activity:write")
                .openConnection();
        String location = c.getHeaderField("Location");
        // The code is the text between "code=" and "&scope" in the redirect URL, so
        // "...?code=abc&scope=..." gives "abc".
        assertTrue(client.requestToken(location.substring(location.indexOf("code=") + 5, location.indexOf("&scope"))));
        return client;
    }

    @Test
    public void stravaRefreshesAnExpiredTokenAndReportsARefusal() throws Exception {
        List<String> events = new ArrayList<>();
        StravaClient client = strava(events);
        // An expiry of 0 lies in the past, so listActivities has to refresh the token before it
        // asks; the empty error shows the call then succeeded.
        client.setExpiresAt(0);
        assertEquals(0, client.listActivities(1, 100).size());
        assertEquals(2, events.size());
        assertEquals("", client.getError());

        // The token is unknown to the server and expires 1000 s from now, so no refresh happens;
        // the request gets HTTP 401 and no athlete is set.
        client.setAccessToken("stolen");
        client.setExpiresAt(System.currentTimeMillis() / 1000 + 1000);
        client.getAthleteName(new String[3]);
        assertTrue(client.getAthlete() == null);
        assertTrue(client.getError(), client.getError().startsWith("HTTP 401"));
    }

}
