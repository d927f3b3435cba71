/*
 * Writes a single-track GPX 1.1 document in a fixed order: set the name, call writeHeader, call
 * addPoint for each point, call writeFooter, then close. The name must be set before writeHeader,
 * because the header embeds it. After the first IOException the writer is dropped, and every later
 * write silently does nothing. Output is buffered and reaches the file when close flushes it.
 */
package track;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a GPX 1.1 file with one track: position, elevation and time per point, speed, heart rate
 * and cadence in the Garmin TrackPointExtension.
 */
public class GpxWriter {
    final File file;
    BufferedWriter writer;
    String name = "";
    /**
     * Times are written in UTC to whole seconds with a literal Z, so milliseconds are dropped.
     */
    final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    public GpxWriter(File file) {
        this.file = file;
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            writer = new BufferedWriter(new FileWriter(file, false));
        } catch (IOException e) {
            writer = null;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    void write(String text) {
        if (writer == null) return;
        try {
            writer.write(text);
        } catch (IOException e) {
            writer = null;
        }
    }

    /**
     * The ampersand is replaced first so the entities added afterwards are not escaped again; a<b
     * becomes a&lt;b.
     */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void writeHeader() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"sTracks\" xmlns=\"http://www.topografix.com/GPX/1/1\""
                + " xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v2\">\n"
                + "<trk>\n<name>" + escape(name) + "</name>\n<trkseg>\n");
    }

    public void addPoint(long time, double lon, double lat, double alt, double speed, int heartRate, int cadence) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\">", lat, lon));
        // The -9999 missing-altitude marker leaves out the ele element.
        if (alt != -9999.0) sb.append(String.format(Locale.US, "<ele>%.1f</ele>", alt));
        sb.append("<time>").append(timeFormat.format(new Date(time))).append("</time>");
        // Speed is always written, while heart rate and cadence are left out when they are 0 or
        // less.
        sb.append(String.format(Locale.US, "<extensions><gpxtpx:TrackPointExtension><gpxtpx:speed>%.2f</gpxtpx:speed>", speed));
        if (heartRate > 0) sb.append("<gpxtpx:hr>").append(heartRate).append("</gpxtpx:hr>");
        if (cadence > 0) sb.append("<gpxtpx:cad>").append(cadence).append("</gpxtpx:cad>");
        sb.append("</gpxtpx:TrackPointExtension></extensions></trkpt>\n");
        write(sb.toString());
    }

    public void writeFooter() {
        write("</trkseg>\n</trk>\n</gpx>\n");
    }

    public void close() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
        }
        // Cleared even when closing fails, so a second close does nothing.
        writer = null;
    }
}
