package track;

import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * One waypoint, stored as one line in a .wpt file: "date time name lon lat alt", with '~' for each
 * space of the name.
 */
public class Waypoint {
    String name = "";
    String date = "";
    String time = "";
    double lon;
    double lat;
    double alt;

    public Waypoint() {
    }

    public Waypoint(String name, String date, String time, double lon, double lat, double alt) {
        this.name = name;
        this.date = date;
        this.time = time;
        this.lon = lon;
        this.lat = lat;
        this.alt = alt;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAltitude(alt);
        return location;
    }

    /**
     * Reads the waypoint's line; a file that cannot be read leaves it unchanged.
     */
    public void load(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            reader.close();
            String[] f = line.trim().split("\\s+");
            date = f[0];
            time = f[1];
            name = f[2].replace('~', ' ');
            lon = Double.parseDouble(f[3]);
            lat = Double.parseDouble(f[4]);
            alt = Double.parseDouble(f[5]);
        } catch (Exception e) {
            // not a waypoint file
        }
    }

    public void save(File file) {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
            writer.write(String.format(Locale.US, "%s %s %s %.6f %.6f %.1f", date, time, name.replace(' ', '~'), lon, lat, alt));
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            // the folder is missing
        }
    }
}
