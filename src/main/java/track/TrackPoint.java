package track;

import android.location.Location;

/**
 * One point for GpxImportWriter: the position (time, altitude, speed in the Location), distance
 * and cumulative ascent from the start in m, and the sensor values (0 when not measured).
 */
public class TrackPoint {
    final int type;
    final Location location;
    final double distance;
    final double ascent;
    final int heartRate;
    final int cadence;
    final int power;
    final int temperature;

    public TrackPoint(int type, Location location, double distance, double ascent, int heartRate, int cadence,
                      int power, int temperature) {
        this.type = type;
        this.location = location;
        this.distance = distance;
        this.ascent = ascent;
        this.heartRate = heartRate;
        this.cadence = cadence;
        this.power = power;
        this.temperature = temperature;
    }
}
