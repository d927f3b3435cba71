package track;

import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reader, and writer of the info lines, of the app's own .trk track files.
 * <p>
 * A .trk file is plain text, one record a line (numbers with '.' as decimal point):
 * <pre>
 * T&lt;name&gt;                    the track's name, always the first line
 * H&lt;device&gt;                  where the track was made (optional)
 * P time lat lon alt speed dist ascent hr cad pwr temp
 *                            a point: time in ms since the epoch, position in degrees, altitude
 *                            in m, speed in m/s, distance and cumulative ascent in m from the
 *                            start, heart rate, cadence, power and temperature (0 when not measured)
 * B (the same fields)        the track paused at this point
 * L time                     a lap starts
 * #labels=a@b@c              the labels, '@'-joined
 * #desc=Name:Text            the display name and the description
 * #stats=key=value;...       statistics: start, end (s since the epoch), dist, ascent (m), time,
 *                            breaks (s), maxspeed (m/s), avghrate, maxhrate, avgpower, maxpower,
 *                            avgcadence, maxcadence, mintemp, maxtemp, points, laps, misc
 * </pre>
 * read() calls back for the name, each point and the end; a line it cannot read is reported
 * through onLog and skipped. Subclasses override the callbacks they need.
 */
public class TrackFile {
    final File file;
    String name;
    String labels;
    String description;
    String stats;
    int pointCount;
    int lapCount;
    double distance;
    double ascent;
    double descent;
    Location firstLocation;
    long startTime;
    long endTime;
    long breakTime;
    double maxSpeed;
    boolean scanned;

    public TrackFile(File file) {
        this.file = file;
    }

    /** The track's name from its first line; false stops the read. */
    public boolean onHeader(int track, String name) {
        return true;
    }

    /** Before the first point; totalTime is the recorded time in seconds (0 if not known). */
    public void onTrackStart(int track, long totalTime) {
    }

    /** One point with the distance, speed and cumulative ascent at it; false stops the read. */
    public boolean onTrackPoint(int index, Location location, double distance, double speed, double ascent,
                                int heartRate, int cadence, int power, int temperature) {
        return true;
    }

    /** After the last point of a track that had points. */
    public void onTrackEnd(int track) {
    }

    /** At the end of every read. */
    public void onFinish() {
    }

    /** Instead of onTrackStart/onTrackEnd when the file holds no point. */
    public void onEmpty() {
    }

    public void onLog(String source, String message) {
    }

    /** The statistics computed by updateStats or process. */
    public void onResult(String key, String value) {
    }

    ArrayList<String> readLines() throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    static Location parsePoint(String[] f) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(Long.parseLong(f[1]));
        location.setLatitude(Double.parseDouble(f[2]));
        location.setLongitude(Double.parseDouble(f[3]));
        location.setAltitude(Double.parseDouble(f[4]));
        location.setSpeed(Float.parseFloat(f[5]));
        return location;
    }

    /**
     * Reads the whole file; with callbacks false it only gathers name, info lines and totals.
     */
    boolean scan(boolean callbacks) {
        ArrayList<String> lines;
        try {
            lines = readLines();
        } catch (IOException e) {
            onLog(file.getName(), "read_trk: " + e.toString());
            if (callbacks) onFinish();
            return false;
        }
        pointCount = 0;
        lapCount = 0;
        distance = 0;
        ascent = 0;
        descent = 0;
        firstLocation = null;
        breakTime = 0;
        maxSpeed = 0;
        long pauseStart = -1;
        for (String line : lines) {
            if (line.startsWith("#labels=")) labels = line.substring(8);
            else if (line.startsWith("#desc=")) description = line.substring(6);
            else if (line.startsWith("#stats=")) stats = line.substring(7);
        }
        long totalTime = 0;
        String time = statValue("time");
        if (time != null) {
            try {
                totalTime = Long.parseLong(time);
            } catch (NumberFormatException e) {
                totalTime = 0;
            }
        }
        boolean going = true;
        double lastAltitude = Double.NaN;
        for (int n = 0; n < lines.size() && going; n++) {
            String line = lines.get(n);
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                switch (line.charAt(0)) {
                    case 'T':
                        name = line.substring(1);
                        if (callbacks) going = onHeader(0, name);
                        break;
                    case 'H':
                        break;
                    case 'L':
                        lapCount++;
                        break;
                    case 'P':
                    case 'B':
                        String[] f = line.trim().split("\\s+");
                        Location location = parsePoint(f);
                        double dist = Double.parseDouble(f[6]);
                        double asc = Double.parseDouble(f[7]);
                        int[] values = new int[4];
                        for (int i = 0; i < 4; i++) values[i] = Integer.parseInt(f[8 + i]);
                        if (firstLocation == null) {
                            firstLocation = location;
                            startTime = location.getTime();
                            if (callbacks) onTrackStart(0, totalTime);
                        }
                        if (pauseStart >= 0) breakTime += location.getTime() - pauseStart;
                        pauseStart = line.charAt(0) == 'B' ? location.getTime() : -1;
                        endTime = location.getTime();
                        maxSpeed = Math.max(maxSpeed, location.getSpeed());
                        if (!Double.isNaN(lastAltitude) && location.getAltitude() < lastAltitude) {
                            descent += lastAltitude - location.getAltitude();
                        }
                        lastAltitude = location.getAltitude();
                        distance = dist;
                        ascent = asc;
                        if (callbacks) {
                            going = onTrackPoint(pointCount, location, dist, location.getSpeed(), asc,
                                    values[0], values[1], values[2], values[3]);
                        }
                        pointCount++;
                        break;
                    default:
                        onLog(file.getName(), "read_trk: line " + (n + 1) + " unknown: " + line);
                }
            } catch (RuntimeException e) {
                onLog(file.getName(), "read_trk: line " + (n + 1) + " damaged: " + line);
            }
        }
        scanned = true;
        if (callbacks) {
            if (firstLocation == null) onEmpty();
            else onTrackEnd(0);
            onFinish();
        }
        return true;
    }

    String statValue(String key) {
        if (stats == null) return null;
        for (String item : stats.split(";")) {
            if (item.startsWith(key + "=")) return item.substring(key.length() + 1);
        }
        return null;
    }

    void ensureScanned() {
        if (!scanned) scan(false);
    }

    public void read() {
        scan(true);
    }

    public int countPoints() {
        scan(false);
        return pointCount;
    }

    public double getDistance() {
        ensureScanned();
        return distance;
    }

    public double getAscent() {
        ensureScanned();
        return ascent;
    }

    public double getDescent() {
        ensureScanned();
        return descent;
    }

    public Location getFirstLocation() {
        ensureScanned();
        return firstLocation;
    }

    public String getLabels() {
        ensureScanned();
        return labels;
    }

    public String getDescription() {
        ensureScanned();
        return description;
    }

    public String getStats() {
        ensureScanned();
        return stats;
    }

    /**
     * Replaces the info lines; a null value leaves that line as it is.
     */
    public void writeInfo(String labels, String description, String stats) {
        ensureScanned();
        if (labels != null) this.labels = labels;
        if (description != null) this.description = description;
        if (stats != null) this.stats = stats;
        try {
            ArrayList<String> lines = readLines();
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
            for (String line : lines) {
                if (line.startsWith("#labels=") || line.startsWith("#desc=") || line.startsWith("#stats=")) continue;
                writer.write(line);
                writer.newLine();
            }
            if (this.labels != null) writer.write("#labels=" + this.labels + "\n");
            if (this.description != null) writer.write("#desc=" + this.description + "\n");
            if (this.stats != null) writer.write("#stats=" + this.stats + "\n");
            writer.close();
        } catch (IOException e) {
            onLog(file.getName(), "write_info: " + e.toString());
        }
    }

    /**
     * Computes the statistics from the points, stores them in the file and reports them.
     */
    public void updateStats() {
        // heart rate, power, cadence: sum, count, max; temperature: min, max, count
        final double[] sums = new double[12];
        TrackFile reader = new TrackFile(file) {
            @Override
            public boolean onTrackPoint(int index, Location location, double distance, double speed, double ascent,
                                        int heartRate, int cadence, int power, int temperature) {
                int[] values = {heartRate, power, cadence};
                for (int i = 0; i < 3; i++) {
                    if (values[i] <= 0) continue;
                    sums[3 * i] += values[i];
                    sums[3 * i + 1]++;
                    sums[3 * i + 2] = Math.max(sums[3 * i + 2], values[i]);
                }
                if (temperature != 0) {
                    if (sums[11] == 0 || temperature < sums[9]) sums[9] = temperature;
                    if (sums[11] == 0 || temperature > sums[10]) sums[10] = temperature;
                    sums[11]++;
                }
                return true;
            }
        };
        reader.read();
        String computed = String.format(Locale.US,
                "start=%d;end=%d;dist=%.1f;ascent=%.1f;time=%d;breaks=%d;maxspeed=%.2f;avghrate=%.0f;maxhrate=%.0f;"
                        + "avgpower=%.0f;maxpower=%.0f;avgcadence=%.0f;maxcadence=%.0f;mintemp=%.0f;maxtemp=%.0f;"
                        + "points=%d;laps=%d",
                reader.startTime / 1000, reader.endTime / 1000, reader.distance, reader.ascent,
                (reader.endTime - reader.startTime - reader.breakTime) / 1000, reader.breakTime / 1000,
                reader.maxSpeed, sums[1] > 0 ? sums[0] / sums[1] : 0, sums[2], sums[4] > 0 ? sums[3] / sums[4] : 0,
                sums[5], sums[7] > 0 ? sums[6] / sums[7] : 0, sums[8], sums[9], sums[10],
                reader.pointCount, reader.lapCount);
        writeInfo(null, null, computed);
        onResult("stats", computed);
    }

    /**
     * Sets the label when the track has none yet, then updates the statistics.
     */
    public void process(String label) {
        ensureScanned();
        if ((labels == null || labels.isEmpty()) && label != null && !label.isEmpty()) {
            writeInfo(label, null, null);
        }
        updateStats();
    }

    /**
     * Stores the labels and the description (Name:Text) given when a recording is saved (null
     * keeps them) and the statistics of the finished recording.
     * Times are in seconds, distance and ascent in m, the speed in m/s.
     */
    public void addInfoLine(String labels, String description, int start, int end, int time, int breaks, int points, int laps,
                            double distance, double ascent, double maxSpeed, double avgHeartRate, double maxHeartRate,
                            double avgPower, double maxPower, double avgCadence, double maxCadence,
                            double minTemperature, double maxTemperature, String misc) {
        String computed = String.format(Locale.US,
                "start=%d;end=%d;dist=%.1f;ascent=%.1f;time=%d;breaks=%d;maxspeed=%.2f;avghrate=%.0f;maxhrate=%.0f;"
                        + "avgpower=%.0f;maxpower=%.0f;avgcadence=%.0f;maxcadence=%.0f;mintemp=%.0f;maxtemp=%.0f;"
                        + "points=%d;laps=%d;misc=%s",
                start, end, distance, ascent, time, breaks, maxSpeed, avgHeartRate, maxHeartRate, avgPower, maxPower,
                avgCadence, maxCadence, minTemperature, maxTemperature, points, laps, misc == null ? "" : misc.trim());
        writeInfo(labels, description, computed);
    }
}
