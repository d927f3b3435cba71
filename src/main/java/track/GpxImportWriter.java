package track;

import android.location.Location;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * Writes a .trk file (format: see TrackFile) from imported or recorded points. With a null file
 * nothing is written, but the points are still counted.
 */
public class GpxImportWriter {
    final File file;
    BufferedWriter writer;
    int pointCount = 0;
    double lastAltitude = Double.NaN;
    double ascent = 0;

    public GpxImportWriter(File file) {
        this.file = file;
        if (file != null) {
            try {
                writer = new BufferedWriter(new FileWriter(file, false));
            } catch (IOException e) {
                writer = null;
            }
        }
    }

    public File getFile() {
        return file;
    }

    public int getPointCount() {
        return pointCount;
    }

    void line(String text) {
        if (writer == null) return;
        try {
            writer.write(text);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            writer = null;
        }
    }

    /**
     * The name line and, when given, the device line; the third value is not used.
     */
    public void writeHeader(String name, String device, String unused) {
        line("T" + name);
        if (device != null) line("H" + device);
    }

    void point(char kind, Location location, double distance, double ascent, int heartRate, int cadence,
               int power, int temperature) {
        pointCount++;
        line(String.format(Locale.US, "%c %d %.6f %.6f %.1f %.2f %.1f %.1f %d %d %d %d", kind, location.getTime(),
                location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed(),
                distance, ascent, heartRate, cadence, power, temperature));
    }

    public void writePoint(TrackPoint p) {
        point('P', p.location, p.distance, p.ascent, p.heartRate, p.cadence, p.power, p.temperature);
    }

    /**
     * Ascent is added up from the elevations given, counting rises of more than 2 m.
     */
    double climb(double elevation) {
        if (Double.isNaN(lastAltitude)) {
            lastAltitude = elevation;
        } else if (Math.abs(elevation - lastAltitude) > 2.0) {
            if (elevation > lastAltitude) ascent += elevation - lastAltitude;
            lastAltitude = elevation;
        }
        return ascent;
    }

    /**
     * A recorded point: time, position, elevation in m, speed in m/s, distance in m; the slope is
     * not stored (the reader gets the ascent instead).
     */
    public void writePoint(long time, Location location, double elevation, double speed, double distance,
                           double slope, int heartRate, float cadence, int power, int temperature) {
        Location at = stamp(time, location, elevation, speed);
        point('P', at, distance, climb(elevation), heartRate, Math.round(cadence), power, temperature);
    }

    /**
     * As writePoint, marking that the track paused here.
     */
    public void writeBreak(long time, Location location, double elevation, double speed, double distance,
                           double slope, int heartRate, float cadence, int power, int temperature) {
        Location at = stamp(time, location, elevation, speed);
        point('B', at, distance, climb(elevation), heartRate, Math.round(cadence), power, temperature);
    }

    static Location stamp(long time, Location location, double elevation, double speed) {
        Location at = new Location(location);
        at.setTime(time);
        at.setAltitude(elevation);
        at.setSpeed((float) speed);
        return at;
    }

    public void startLap() {
        line("L " + System.currentTimeMillis());
    }

    public void close() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
        }
        writer = null;
    }
}
