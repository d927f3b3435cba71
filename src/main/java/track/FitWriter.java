/*
 * Encodes one or more tracks into a FIT activity file with the Garmin FIT SDK encoder. The
 * constructor writes the file id. For each track, startTrack resets the per-track state,
 * writeRecord adds the points and writeFooter ends the track. writeRecord keeps the start time,
 * last time, distance and ascent, and writeFooter reads them to write a timer stop event, one lap
 * and one session. close writes the activity message with the session count and closes the
 * encoder, after which the object writes nothing more.
 */
package track;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import java.io.File;
import java.util.Date;

/**
 * Writes a FIT activity file through the Garmin FIT SDK: one session and lap per track, one
 * record per point.
 */
public class FitWriter {
    /**
     * Set to null by close, which is how a second close is detected.
     */
    FileEncoder encoder;
    String name;
    long totalTimerTime;
    DateTime startTime;
    DateTime lastTime;
    float distance;
    float ascent;
    /**
     * Counts the tracks whose footer was written; each such track adds one lap and one session.
     */
    int sessions = 0;

    public FitWriter(File file) {
        encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
        FileIdMesg id = new FileIdMesg();
        id.setType(com.garmin.fit.File.ACTIVITY);
        id.setManufacturer(Manufacturer.DEVELOPMENT);
        id.setProduct(1);
        id.setSerialNumber(1L);
        id.setTimeCreated(new DateTime(new Date()));
        encoder.write(id);
    }

    public void startTrack(String name) {
        this.name = name;
        // A null startTime marks that the track has no record yet, so the next writeRecord writes
        // the timer start event.
        startTime = null;
        lastTime = null;
        distance = 0;
        ascent = 0;
    }

    /**
     * Starts the track's timer; totalTimerTime is the recorded time in seconds (0 = from the points).
     */
    public void writeHeader(long totalTimerTime) {
        this.totalTimerTime = totalTimerTime;
    }

    static Integer semicircles(double degrees) {
        // Degrees become FIT semicircles, where 180 degrees is 2^31; for example 90 degrees
        // becomes 1073741824.
        return (int) Math.round(degrees * (2147483648.0 / 180.0));
    }

    public void writeRecord(long time, double lon, double lat, float alt, float ascent, float distance, int speed,
                            int heartRate, int cadence, int power, int temperature) {
        DateTime timestamp = new DateTime(new Date(time));
        // Only the first record of a track writes the timer START event, stamped with that
        // record's time.
        if (startTime == null) {
            startTime = timestamp;
            EventMesg start = new EventMesg();
            start.setTimestamp(timestamp);
            start.setEvent(Event.TIMER);
            start.setEventType(EventType.START);
            encoder.write(start);
        }
        lastTime = timestamp;
        // Distance and ascent are cumulative, so the last record's values become the lap and
        // session totals in writeFooter.
        this.distance = distance;
        this.ascent = ascent;
        com.garmin.fit.RecordMesg record = new com.garmin.fit.RecordMesg();
        record.setTimestamp(timestamp);
        record.setPositionLat(semicircles(lat));
        record.setPositionLong(semicircles(lon));
        // -9999 marks a missing altitude, the value GpxReader gives points without elevation, so
        // no altitude field is written.
        if (alt != -9999.0f) record.setAltitude(alt);
        record.setDistance(distance);
        record.setSpeed((float) speed);
        if (heartRate > 0) record.setHeartRate((short) heartRate);
        if (cadence > 0) record.setCadence((short) cadence);
        if (power > 0) record.setPower(power);
        if (temperature != 0) record.setTemperature((byte) temperature);
        encoder.write(record);
    }

    public void writeFooter() {
        // A track without records writes no stop event, lap or session and does not count as a
        // session.
        if (startTime == null) return;
        // DateTime timestamps are in seconds, so a start of 1000 and a last record of 1600 give
        // 600 s elapsed.
        float elapsed = lastTime.getTimestamp() - startTime.getTimestamp();
        // A header time of 0 falls back to the elapsed time, so in that example the timer time is
        // also 600.
        float timer = totalTimerTime > 0 ? totalTimerTime : elapsed;
        EventMesg stop = new EventMesg();
        stop.setTimestamp(lastTime);
        stop.setEvent(Event.TIMER);
        stop.setEventType(EventType.STOP_ALL);
        encoder.write(stop);
        LapMesg lap = new LapMesg();
        lap.setTimestamp(lastTime);
        lap.setStartTime(startTime);
        lap.setTotalElapsedTime(elapsed);
        lap.setTotalTimerTime(timer);
        lap.setTotalDistance(distance);
        lap.setTotalAscent((int) ascent);
        encoder.write(lap);
        SessionMesg session = new SessionMesg();
        session.setTimestamp(lastTime);
        session.setStartTime(startTime);
        session.setTotalElapsedTime(elapsed);
        session.setTotalTimerTime(timer);
        session.setTotalDistance(distance);
        session.setTotalAscent((int) ascent);
        session.setSport(Sport.CYCLING);
        // Each session has exactly one lap, so the number of earlier sessions is this session's
        // first lap index; the third track gets index 2.
        session.setFirstLapIndex(sessions);
        session.setNumLaps(1);
        encoder.write(session);
        sessions++;
    }

    /**
     * Ends the file; a second call does nothing.
     */
    public void close() {
        if (encoder == null) return;
        ActivityMesg activity = new ActivityMesg();
        // A file with no record at all is stamped with the current time.
        activity.setTimestamp(lastTime != null ? lastTime : new DateTime(new Date()));
        activity.setNumSessions(sessions);
        encoder.write(activity);
        encoder.close();
        encoder = null;
    }
}
