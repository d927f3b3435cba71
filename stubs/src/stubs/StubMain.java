/*
 * Starts the stand-ins of this folder on 127.0.0.1 for a run of the app on this machine:
 *   mvn -q test-compile exec:java -Dexec.mainClass=stubs.StubMain [-Dexec.args="DATA 9667 8888 8080"]
 * the track server (TrackServer), the live-tracking server (TrackingServer) and the web services
 * (WebServer: Strava, map tiles, SRTM3 tiles), until the process is stopped. The web server's
 * releases and bookmarks are read from DATA/releases.txt ("APP VERSION BUILD_TIME DOWNLOAD" a line)
 * and DATA/bookmarks.txt ("USER URL TITLE" a line) at the start.
 */
package stubs;

import java.io.File;
import java.nio.file.Files;

public class StubMain {
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "target/stubs");
        TrackServer tracks = new TrackServer(args.length > 1 ? Integer.parseInt(args[1]) : 9667, new File(data, "tracks"));
        TrackingServer tracking = new TrackingServer(args.length > 2 ? Integer.parseInt(args[2]) : 8888);
        WebServer web = new WebServer(args.length > 3 ? Integer.parseInt(args[3]) : 8080, "Stub", "Rider");
        for (String[] w : lines(new File(data, "releases.txt"), 4)) web.publish(w[0], Float.parseFloat(w[1]), w[2], w[3]);
        for (String[] w : lines(new File(data, "bookmarks.txt"), 3)) web.addBookmark(w[0], w[2], w[1]);
        tracks.start();
        tracking.start();
        web.start();
        System.out.println("track server on " + tracks.getPort() + ", live tracking on " + tracking.getPort()
                + ", web services on http://127.0.0.1:" + web.getPort() + " (data in " + data + ")");
        Thread.currentThread().join();
    }

    /** The lines of a data file, split into so many words (the last takes the rest); none if there is no file. */
    static java.util.List<String[]> lines(File file, int words) throws Exception {
        java.util.List<String[]> lines = new java.util.ArrayList<>();
        if (!file.exists()) return lines;
        for (String line : Files.readAllLines(file.toPath())) {
            if (!line.trim().isEmpty()) lines.add(line.trim().split("\\s+", words));
        }
        return lines;
    }
}
