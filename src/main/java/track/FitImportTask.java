package track;

import android.location.Location;
import android.location.LocationManager;

import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads the records of a FIT activity file through the Garmin FIT SDK and calls onLocation for
 * each, with distance, heart rate and cadence. A record without position has latitude and
 * longitude 0, one without altitude the altitude 0.
 */
public class FitImportTask {
    final String path;
    String error;
    int index = 0;

    public FitImportTask(String path) {
        this.path = path;
    }

    public String getError() {
        return error;
    }

    /** Before the first record; name is its local start time "yyyy-MM-dd HH:mm:ss". */
    public void onTrackStart(int format, String name) {
    }

    public void onLocation(int index, Location location, double distance, int heartRate, int cadence) {
    }

    public void onTrackEnd(int format) {
    }

    public void onFinished() {
    }

    static double degrees(Integer semicircles) {
        return semicircles == null ? 0.0 : semicircles * (180.0 / 2147483648.0);
    }

    public void convert() {
        try {
            InputStream in = new FileInputStream(path);
            try {
                Decode decode = new Decode();
                MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
                broadcaster.addListener(new RecordMesgListener() {
                    public void onMesg(RecordMesg record) {
                        if (record.getTimestamp() == null) return;
                        Location location = new Location(LocationManager.GPS_PROVIDER);
                        location.setTime(record.getTimestamp().getDate().getTime());
                        location.setLatitude(degrees(record.getPositionLat()));
                        location.setLongitude(degrees(record.getPositionLong()));
                        Float altitude = record.getEnhancedAltitude() != null ? record.getEnhancedAltitude() : record.getAltitude();
                        location.setAltitude(altitude == null ? 0.0 : altitude);
                        Float speed = record.getEnhancedSpeed() != null ? record.getEnhancedSpeed() : record.getSpeed();
                        if (speed != null) location.setSpeed(speed);
                        if (index == 0) {
                            onTrackStart(0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(location.getTime()));
                        }
                        Float distance = record.getDistance();
                        Short hr = record.getHeartRate();
                        Short cad = record.getCadence();
                        onLocation(index++, location, distance == null ? 0.0 : distance,
                                hr == null ? 0 : hr, cad == null ? 0 : cad);
                    }
                });
                decode.read(in, broadcaster, broadcaster);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        if (index > 0) onTrackEnd(0);
        onFinished();
    }
}
