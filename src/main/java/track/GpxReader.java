/*
 * Streams a GPX file through an XmlPullParser and turns each trkpt or rtept element into a
 * Location passed to onPoint. Subclasses override onPoint, onMessage and onFinish. The name of the
 * innermost open element is kept in `inside`, so text events fill in the current point's
 * elevation, time, speed, heart rate and cadence. Any exception ends the parse and is reported
 * through onMessage. onFinish still runs afterwards, and the name falls back to the file name.
 */
package track;

import android.location.Location;
import android.location.LocationManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the points of a GPX 1.0/1.1 file (trkpt, rtept) and calls onPoint for each, with heart
 * rate and cadence from the Garmin extension (0 when absent). A point without time gets time 0,
 * one without elevation the altitude -9999.
 */
public class GpxReader {
    final File file;
    String name;
    int pointCount;

    public GpxReader(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public int getPointCount() {
        return pointCount;
    }

    /** One point; false stops the read. */
    public boolean onPoint(int sequence, Location location, int heartRate, int cadence) {
        return true;
    }

    public void onMessage(String message) {
    }

    public void onFinish() {
    }

    static long parseTime(String text) {
        // The first pattern accepts fractional seconds and the second accepts whole seconds; X
        // takes either a trailing Z or a numeric offset.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(text.trim()).getTime();
            } catch (Exception e) {
                // next pattern
            }
        }
        // Text that matches neither pattern gives time 0.
        return 0;
    }

    public void read() {
        pointCount = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                Location point = null;
                int hr = 0, cad = 0;
                boolean going = true;
                String inside = "";
                // A false result from onPoint clears going and ends the loop before the next
                // element.
                for (int event = parser.getEventType(); going && event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    String tag = parser.getName();
                    // Namespace prefixes are dropped, so gpxtpx:hr is handled like hr.
                    if (tag != null && tag.contains(":")) tag = tag.substring(tag.indexOf(':') + 1);
                    if (event == XmlPullParser.START_TAG) {
                        inside = tag;
                        if (tag.equals("trkpt") || tag.equals("rtept")) {
                            point = new Location(LocationManager.GPS_PROVIDER);
                            // A point without a lat or lon attribute makes parseDouble throw,
                            // which ends the whole read.
                            point.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                            point.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                            // Stays -9999 unless an ele element follows.
                            point.setAltitude(-9999.0);
                            hr = 0;
                            cad = 0;
                        }
                    } else if (event == XmlPullParser.TEXT) {
                        String text = parser.getText().trim();
                        // Whitespace between tags is skipped; continue still advances the parser
                        // through the loop update.
                        if (text.isEmpty()) continue;
                        if (point == null) {
                            // Only the first name met outside any point is kept, whether it
                            // belongs to the metadata or to the track.
                            if (inside.equals("name") && name == null) name = text;
                        } else if (inside.equals("ele")) {
                            point.setAltitude(Double.parseDouble(text));
                        } else if (inside.equals("time")) {
                            point.setTime(parseTime(text));
                        } else if (inside.equals("hr")) {
                            hr = Integer.parseInt(text);
                        } else if (inside.equals("cad")) {
                            cad = Integer.parseInt(text);
                        } else if (inside.equals("speed")) {
                            point.setSpeed(Float.parseFloat(text));
                        }
                    } else if (event == XmlPullParser.END_TAG) {
                        // Text after a closing tag finds `inside` empty and is ignored.
                        inside = "";
                        if ((tag.equals("trkpt") || tag.equals("rtept")) && point != null) {
                            // The post-increment numbers points from 0.
                            going = onPoint(pointCount++, point, hr, cad);
                            point = null;
                        }
                    }
                }
            } finally {
                // The stream is closed even when parsing fails.
                in.close();
            }
        } catch (Exception e) {
            onMessage("read_gpx: " + e.toString());
        }
        // For example, ride.gpx without a name element is named ride.
        if (name == null) name = file.getName().replace(".gpx", "");
        onFinish();
    }
}
