/*
 * Writes a .trk with GpxImportWriter and reads it back through TrackFile's callbacks, checking
 * both the points and the statistics that writeInfo and updateStats store in the file. Collect
 * subclasses TrackFile to gather each callback into lists for the assertions. Further tests check
 * that a damaged line is logged and skipped, that GPX points missing time or elevation still
 * import with fixed default values, and that FitImportTask reports an error for a file it cannot
 * parse.
 */
package track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fixed start time in ms keeps the statistics predictable: start= is T0/1000, which is
     * 1700000000.
     */
    static final long T0 = 1700000000000L;

    /**
     * Each fix lies 10 s, 0.001° north, 0.0005° east and 5 m higher than the one before it, so
     * fix(3) is at T0+30000 ms, 48.103/11.5015 and 515 m.
     */
    static Location fix(int i) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(T0 + i * 10000L);
        l.setLatitude(48.1 + i * 0.001);
        l.setLongitude(11.5 + i * 0.0005);
        l.setAltitude(500 + i * 5);
        return l;
    }

    /** A .trk as the recording writes it: five points, a pause at the third, a lap. */
    File recordTrack() throws Exception {
        File trk = folder.newFile("ride.trk");
        GpxImportWriter writer = new GpxImportWriter(trk);
        writer.writeHeader("2024-01-01-10-00-00", "Pixel", null);
        for (int i = 0; i < 5; i++) {
            // Point 2 is written as a break line instead of a point, with the same values:
            // elevation 500+5i, speed 4.0, distance 120i m and heart rate 120+i.
            if (i == 2) writer.writeBreak(fix(i).getTime(), fix(i), 500 + i * 5, 4.0, i * 120.0, 0, 120 + i, 80, 200, 15);
            else writer.writePoint(fix(i).getTime(), fix(i), 500 + i * 5, 4.0, i * 120.0, 0, 120 + i, 80, 200, 15);
            // A lap begins after the fourth point, which gives laps=1 in the stats.
            if (i == 3) writer.startLap();
        }
        writer.close();
        // The break line is counted too, so there are five points in all.
        assertEquals(5, writer.getPointCount());
        return trk;
    }

    /**
     * Records the header name, every point together with its values, every log message, and
     * whether onFinish ran.
     */
    static class Collect extends TrackFile {
        final List<Location> points = new ArrayList<>();
        final List<double[]> values = new ArrayList<>();
        final List<String> log = new ArrayList<>();
        String name;
        boolean finished;

        Collect(File file) {
            super(file);
        }

        @Override
        public boolean onHeader(int track, String name) {
            this.name = name;
            return true;
        }

        @Override
        public boolean onTrackPoint(int index, Location location, double distance, double speed, double ascent,
                                    int heartRate, int cadence, int power, int temperature) {
            points.add(location);
            // The array order is what the assertions index into: 0 distance, 1 speed, 2 ascent, 3
            // heart rate.
            values.add(new double[]{distance, speed, ascent, heartRate, cadence, power, temperature});
            return true;
        }

        @Override
        public void onLog(String source, String message) {
            log.add(message);
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    @Test
    public void trackWrittenByTheWriterReadsBackWithInfoAndStats() throws Exception {
        File trk = recordTrack();
        TrackFile info = new TrackFile(trk);
        // writeInfo stores the labels and description and updateStats computes the summary; the
        // new TrackFile objects below read both back from the file.
        info.writeInfo("Bike@Tour", "Morning ride:along the river", null);
        info.updateStats();

        Collect reader = new Collect(trk);
        reader.read();
        assertEquals("2024-01-01-10-00-00", reader.name);
        assertEquals(5, reader.points.size());
        assertEquals(fix(3).getLatitude(), reader.points.get(3).getLatitude(), 1e-6);
        assertEquals(fix(3).getTime(), reader.points.get(3).getTime());
        assertEquals(515, reader.points.get(3).getAltitude(), 0.01);
        double[] v = reader.values.get(4);
        assertEquals(480, v[0], 0.01);     // distance
        assertEquals(4.0, v[1], 0.01);     // speed
        assertEquals(20, v[2], 0.01);      // ascent from the elevations
        assertEquals(124, v[3], 0);        // heart rate
        assertTrue(reader.finished);

        TrackFile stats = new TrackFile(trk);
        assertEquals("Bike@Tour", stats.getLabels());
        assertEquals("Morning ride:along the river", stats.getDescription());
        assertEquals(480, stats.getDistance(), 0.01);
        assertEquals(20, stats.getAscent(), 0.01);
        String s = stats.getStats();
        assertTrue(s, s.contains("start=" + T0 / 1000 + ";"));
        assertTrue(s, s.contains("breaks=10;"));   // paused from point 2 to point 3
        // The points span 40 s (0 to 4 × 10 s), and taking away the 10 s break leaves 30.
        assertTrue(s, s.contains("time=30;"));
        // The heart rates are 120 to 124, which average to 122.
        assertTrue(s, s.contains("avghrate=122;"));
        assertTrue(s, s.contains("points=5;laps=1"));
    }

    @Test
    public void damagedLineIsReportedAndSkipped() throws Exception {
        File trk = recordTrack();
        try (FileWriter w = new FileWriter(trk, true)) {
            // The appended point line has an unreadable number, so reading logs exactly one
            // "damaged" message and keeps the five earlier points.
            w.write("P 17000 not-a-number\n");
        }
        Collect reader = new Collect(trk);
        reader.read();
        assertEquals(5, reader.points.size());
        assertEquals(1, reader.log.size());
        assertTrue(reader.log.get(0).contains("damaged"));
    }

    @Test
    public void gpxWithoutTimeOrElevationStillImports() throws Exception {
        File gpx = folder.newFile("plain.gpx");
        // The first trkpt has neither elevation nor time, and the second has only an elevation.
        Files.writeString(gpx.toPath(), "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Plain</name><trkseg>"
                + "<trkpt lat=\"48.0\" lon=\"11.0\"></trkpt>"
                + "<trkpt lat=\"48.001\" lon=\"11.001\"><ele>510</ele></trkpt>"
                + "</trkseg></trk></gpx>");
        final List<Location> points = new ArrayList<>();
        GpxReader reader = new GpxReader(gpx) {
            @Override
            public boolean onPoint(int seq, Location l, int hr, int cad) {
                points.add(l);
                return true;
            }
        };
        reader.read();
        assertEquals("Plain", reader.getName());
        assertEquals(2, reader.getPointCount());
        // A missing elevation reads as -9999.0 and a missing time as 0.
        assertEquals(-9999.0, points.get(0).getAltitude(), 0);
        assertEquals(0, points.get(0).getTime());
        assertEquals(510, points.get(1).getAltitude(), 0);
    }

    @Test
    public void fitImportReportsAFileItCannotRead() throws Exception {
        File bad = folder.newFile("bad.fit");
        Files.writeString(bad.toPath(), "not a fit file");
        // A file that is not FIT makes convert() return normally with getError set, instead of
        // throwing.
        FitImportTask task = new FitImportTask(bad.getPath());
        task.convert();
        assertTrue(task.getError() != null);
    }
}
