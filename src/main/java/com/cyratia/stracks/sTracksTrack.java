/*
 * Manages the life of a recorded track on top of sTracksBasic: loading a course file onto the map
 * and altitude chart, starting and stopping timing, splitting laps, ending a track with a summary
 * line, and replaying a saved .gps record file to resume or reload a track. beginTrack resets
 * every statistic and opens a GpxImportWriter. startTimer begins a track when none is active.
 * finishTrack stops timing, closes the writer, appends an info line to the .trk file and may
 * upload logs. Most service commands are skipped while the shared resuming flag is set, so a
 * replay rebuilds state without sending begin, lap, stop or finish again. resumeTrack reads
 * calibrations and the file header on the calling thread; a TrackState background task then calls
 * loadCourse, beginTrack and startTimer and feeds each record through processLocation, posting UI
 * updates to the handler.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import download.Downloader;
import client.ServerClient;
import task.BackgroundTask;
import track.GpxImportWriter;
import track.TrackFile;
import util.DateFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class sTracksTrack extends sTracksBasic {

    /**
     * Reads a .trk course file, drawing each point on the map and adding its altitude against
     * distance in km to chart curve 3. It then copies the file's distance and ascent totals into
     * the course and remaining fields. With notify set and tab 3 enabled, it first switches the
     * pager to that tab, afterwards shows the course, and 2.5 s later refreshes the overlay.
     * resumeTrack passes false here.
     */
    public void loadCourse(final File trkFile, final boolean notify) {
        log("course_load_trk: file = " + trkFile.getPath());
        TrackFile trkFileActivity = new TrackFile(trkFile) {
            @Override
            public boolean onHeader(int trackEntry, String trackName) {
                log("Loading Course: " + trackName);
                courseName = trackName;
                return true;
            }
            @Override
            public boolean onTrackPoint(int timeStamp,
                             Location curLocation, double trackLength, double speedAverage, double speedMax,
                             int travelTime, int totalTime, int stoppedTime, int currentBreakTime)
            {
                // -9999.0 marks a point without altitude: such a point is drawn on the map but
                // left out of the chart. A point 2500 m along the course at 420 m altitude is
                // charted at x = 2.5.
                double altitude = curLocation.getAltitude();
                if(altitude != -9999.0)
                    altitudeChart.addValue(3, trackLength / 1000.0, altitude);

                mapView.addCoursePoint(curLocation);  // draw course on map

                return true;
            }
        };

        // prepare Map for new Track
        altitudeChart.clearCurve(3);    // reset Course Chart
        // Map track, tile cache and previous course are cleared before read() adds points, so
        // points from an earlier course are not mixed in.
        mapView.resetTrack();
        mapView.clearTileCache();
        mapView.clearCourse();

        mapView.setRotation(0);

        if(notify && enabledTabs[3]) {
            handler.post(new Runnable() {
                public void run() {
                    // The loop only counts upward from the current page until toTabIndex returns
                    // 3.
                    int idx = viewPager.getCurrentItem();
                    while(toTabIndex(idx) != 3)
                        idx++;
                    viewPager.setCurrentItem(idx, false);
                }
            });
        }

        // The distance and ascent totals below are read only after read() returns.
        trkFileActivity.read();

        courseDistance = trkFileActivity.getDistance();
        courseAscent = trkFileActivity.getAscent();
        courseDescent = trkFileActivity.getDescent();

        remainingDistance = courseDistance;
        remainingAscent = courseAscent;
        // The receiver counts what remains from the course's length and ascent.
        courseLength = courseDistance;
        courseTotalAscent = courseAscent;

        if(notify && enabledTabs[3]) {
            handler.post(new Runnable() {
                public void run() {
                    mapView.showCourse();
                    mapView.postInvalidate();
                }
            });
            // The 2.5 s wait runs on a background task, so the caller is not blocked; the redraw
            // itself is posted to the handler through TaskRunnable.
            new OverlayRefresher() {
                @Override
                public void doWork() {
                    try {
                        Thread.sleep(2500);
                    }
                    catch(InterruptedException ignored) {}
                    handler.post(new TaskRunnable(this));
                }
            }.start();
        }
    }

    // *********  determine lap length **********
    public void newLap(int mode)		// 0=manual, 1=time, 2=distance
    {
        // lapCount is raised before the summary. After beginTrack has zeroed it, the first lap
        // change therefore reports lap 1.
        lapCount++;
        // An automatic lap comes from the service, which has written it already.
        if(!resuming && mode == 0)
            sendServiceCommand("lap", null, null);
        // The lap just finished, before its start values are taken anew.
        if(!resuming)
            showLapSummary(lapCount);

        trackWriter.startLap();

        lapStartTime = totalTime;
        lapStartDistance = trackDistance;
        lapStartAscent = getTotalAscent();
        // updateSums runs before gForceSum, powerSum and cadenceSum are copied, so the new lap's
        // start sums are taken after that refresh.
        updateSums();
        lapStartGForceSum = gForceSum;
        lapStartPowerSum = powerSum;
        lapStartCadenceSum = cadenceSum;

        // For time and distance laps the start is snapped down to the last whole multiple of the
        // lap length, so a late trigger does not shift later laps. Example: lapMinutes 5 gives
        // len1 300000, and a totalTime of 1,234,567 ms gives 4 * 300000 = 1,200,000. In mode 1, a
        // lapMinutes of 0 makes the long division throw ArithmeticException.
        long len1 = lapMinutes * 60000;	// lap length in ms

        int inc = lapKilometers * 1000;			// km => meters

        if (mode == 1)
            lapStartTime = (int) (totalTime / len1) * len1;
        // Example: lapKilometers 2 gives inc 2000, and a trackDistance of 5300 m gives 2 * 2000 =
        // 4000.
        if (mode == 2)
            lapStartDistance = (int) (trackDistance / inc) * inc;
    }

    // *********  begin ********** create Logfile
    public boolean beginTrack(String oldTrkName, boolean startStatus)
    {
        // Returns false only when the space check fails, before any state is reset. Otherwise it
        // zeroes the statistics, names the track, opens the writer and marks the track active.
        // While resuming, the space check, the begin command and the mode change are skipped.
        log("track_begin");
        currentLap = 0;
		
		/* check available disk space */
        float freeMbytes = freeSpace / 1024f;
        // The check does not apply while resuming or when freeMbytes is 0 or below. Example:
        // freeSpace 300000 gives 292.97, which is under 512, so the dialog is shown and no track
        // starts.
        if (!resuming && freeMbytes > 0 && freeMbytes < 512) {
            String title = "Not enough Disk Space";
            String msg = format("Only %.0f KB available.", freeMbytes);
            showMessageDialog(title, msg);
            log("Not enough disk space");
            return false;
        }

        if(courseName != null) {
            altitudeChart.saveCourse();

            altitudeChart.resetScale();
            altitudeChart.clearCurve(0);
            altitudeChart.clearCurve(1);
            altitudeChart.clearCurve(2);
        }
        else
            altitudeChart.clear();

        speedChart.clear();
        altitudeChart.clear();

		/* create new Track */
        Date startDate = new GregorianCalendar().getTime();
        startTime = startDate.getTime();

        // A new track is named from its start time as yyyy-MM-dd-HH-mm-ss; a resumed or loaded one
        // keeps its stored name.
        if(oldTrkName == null) {
            /* extract track name from date */
            String dStr = DateFormatter.format("yyyy-MM-dd", startDate);
            String tStr = DateFormatter.format("HH-mm-ss", startDate);
            trackName = dStr + "-" + tStr;
        }
        else {
            log("");
            log("loading: name = " + oldTrkName);
            trackName = oldTrkName;
        }

        log("track_begin_time = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startTime));

        // trackId is the name cut to 16 characters, so a date name yyyy-MM-dd-HH-mm-ss becomes
        // yyyy-MM-dd-HH-mm and loses the seconds. The .trk file and its header use this id, and
        // resumeTrack repeats the same cut to find that file.
        trackId = trackName;
        if(trackId.length() > 16)
            trackId = trackId.substring(0, 16);

        if(!resuming)
            sendServiceCommand("begin", trackName, null);

        log("track_name = " + trackId);
        log("point_mindist = " + pointMinDist);

		/* reset statistics */
        lastLocation = null;
        lapCount = 0;		// nr. of laps
        lapStartTime = 0;
        lapStartDistance = 0;
        lapStartAscent = 0;
        lapStartGForceSum = 0;
        lapStartPowerSum = 0;
        lapStartCadenceSum = 0;

        // -9999.0 as reference altitude is the same no-altitude value that loadCourse checks for.
        for(int i = 0; i < 3; i++) {
            refAltitude[i] = -9999.0;
            altitudeDelta[i] = 0;
            ascentSum[i] = 0;
            descentSum[i] = 0;
        }
        distanceOffset = 0;
        ascentOffset = 0;
        minHeartRate = 0;
        maxHeartRate = 0;
        // -100 marks a temperature not measured yet, as the readers of the values take it.
        minTemperature = -100;
        maxTemperature = -100;

        maxPower = 0;

        trackDistance = 0;
        totalTime = 0;
        lastTimestamp = 0;
        stopTime = 0;

        totalBreakTime = 0;
        currentBreakTime = 0;
        pointCount = 0;

        maxSpeed = 0;
        speedSum = 0;
        gForceSum = 0;
        avgHeartRate = 0;
        powerSum = 0;
        avgPower = 0;
        cadenceSum = 0;
        avgCadence = 0;
        maxCadence = 0;

        trackActive = true;	// track recording

        mapView.initTrack();

        updateTrackState();

		/* create trkWriter and write Header Record */
        File trkFile = null;

        // A file is written for a new track, or when the caller asks for one; otherwise trkFile
        // stays null and is handed to GpxImportWriter as null.
        boolean createFile = (oldTrkName == null || startStatus);

        if(createFile)
            trkFile = new File(trackDir, trackId + ".trk");

        trackWriter = new GpxImportWriter(trkFile);
        trackWriter.writeHeader(trackId, headerInfo, null);	// write header

        // calibrationCount later appears in the Calibrations comment of the info line that
        // finishTrack writes.
        calibrationCount = 0;	// reset Calibration Count

        if(!resuming) {
            setTrackMode(1);
            mapView.setDisplayMode(17);
            mapView.postInvalidate();
        }
        return true;
    }


    // *********  end of Track **********
    /** Closes the app after a timeout; locating stops only when nothing is recorded. */
    public void finishTrack(String reason) {
        log("FINISH (" + reason + ")");
        // Location updates keep running while a track is still being recorded.
        if (locating && !trackActive) stopLocating();
        setResult(android.app.Activity.RESULT_OK);
        finish();
    }

    public void finishTrack(final int sendFile, String link, String key) {
        // Ends the active track. Timing stops, the writer closes and the service is told to
        // finish. If a file was written, an info line with the totals is appended, logs may be
        // uploaded and the file may be sent. Without an active track the call does nothing.
        if(!trackActive) {    // no current track ?
            return;
        }

        indoorMode = 0;	// disable Indoor

        // GPS is enabled in the service again as soon as indoorMode is cleared.
        sendServiceCommand("gps", "enable", null);

        // stopTimer runs while trackWriter is still open, and it folds a long enough pending break
        // into totalBreakTime before the totals below are read.
        stopTimer();

        trackWriter.close();

        handler.post(new Runnable() {
            @Override
            public void run() {
                mapView.endTrack();
                mapView.setRotation(0);
            }
        });
        stopLocation = null;

        if(!resuming)
            sendServiceCommand("finish", null, null);

        endTime = new GregorianCalendar().getTime().getTime();

        // The flag is cleared before updateTrackState and updateControls, so both see the track as
        // ended.
        trackActive = false;	// no track recording

        updateTrackState();
        updateControls();

		/* update TRK File */
        File trkFile = trackWriter.getFile();	// get file name
        // Without a file there is nothing to annotate, so the log upload, sendTrack and
        // setTrackMode(0) below are skipped as well.
        if (trkFile == null)
            return;

		/* open track file and append info line */
        log("addInfoLine: " + trkFile.getPath());
        TrackFile trkFileActivity = new TrackFile(trkFile);
        String comment = format("Calibrations: %d ", calibrationCount);

        // Millisecond values become whole seconds: a totalTime of 3,725,400 ms is passed as 3725.
        long t1 = startTime / 1000;
        long t2 = endTime / 1000;
        long t3 = totalTime / 1000;
        long t4 = totalBreakTime / 1000;
        // With the +0.5 cast below, negative values round toward zero: -3.7 becomes -3, and the
        // unset marker -100 becomes -99.
        double sl = getTotalAscent();

        // Times are passed in whole seconds. Averages and temperatures are rounded to the nearest
        // integer by adding 0.5 before the cast.
        trkFileActivity.addInfoLine(link, key,
                (int) t1, (int) t2,
                (int) t3, (int) t4,
                trackWriter.getPointCount(), lapCount,
                trackDistance, sl, maxSpeed,
                (int) (avgHeartRate + 0.5),
                maxHeartRate,
                (int) (avgPower + 0.5),
                maxPower,
                (int) (avgCadence + 0.5),
                (int) maxCadence,
                (int) (minTemperature + 0.5),
                (int) (maxTemperature + 0.5),
                comment);

        // The service's finish moves the resume file into the archive (gps/NAME.gps), so the
        // finished track is not resumed again.

        if(!resuming) {
            // Logs are uploaded only outside a replay and only when a user name is set. Three
            // files from logDir are sent under the description trackId.log by a LogUploadTask
            // running in the background.
            String trkDescr = trackId + ".log";

            if (!userName.equals("")) // user Name available?
            {
                File files[] = new File[]{
                        new File(logDir, "service_log.txt"),
                        new File(logDir, "logfile.txt"),
                        new File(logDir, "tracklist_log.txt")
                };

                ServerClient server = new ReportSenderImpl(this, this, null, appVersion);
                server.setHost(serverHost);
                server.setPort(9667);
                server.setPath(serverPath);

                server.setUser(userName);
                server.setPassword("no_check");

                new LogUploadTask(this, server, files, trkDescr).start();
            }
        }

        // The track file goes to sendTrack only for a positive sendFile.
        if(sendFile > 0) {
            sendTrack(sendFile, trkFile);
        }

        if(!resuming)
            setTrackMode(0);
    }


    // --------- resume Track -------------
    //
    public void resumeTrack(final File gpsFile, final File trkFile, final boolean centerTrack)
    {
        // Example: gps/NAME.gps gives gps/NAME.cal. String.replace changes every .gps in the path,
        // not only the extension.
        String calFileName = gpsFile.getPath().replace(".gps", ".cal");
        File calFile = new File(calFileName);

        log("track_load_gps");

        log("gps_file : " + gpsFile.getPath());
        log("resume = " + centerTrack);

		/* read Calibrations */
        final int[]   arrCalCount = new int[256];
        final float[] arrCalDelta = new float[256];
        int calCount = 0;

        // Each calibration line needs at least three space-separated fields: a record count first
        // and a delta third; the second field is not read. Lines starting with # and shorter lines
        // are skipped, and at most 256 entries are kept. Only IOException is caught, so a
        // non-numeric field ends resumeTrack with a NumberFormatException.
        if (calFile.exists()) {
            log("");
            log("cal_file: " + calFile.getName());
            try {
                BufferedReader reader = new BufferedReader(new FileReader(calFile));
                while (calCount < 256) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    log(line);

                    if (line.startsWith("#")) // skip comments
                        continue;

                    String[] fields = line.split(" ");
                    if (fields.length < 3)
                        continue;

                    arrCalCount[calCount] = Integer.parseInt(fields[0]);
                    arrCalDelta[calCount] = Float.parseFloat(fields[2]);

                    calCount++;
                }
                reader.close();
            }
            catch(IOException ex) {
                log("exception: " + ex.toString());
            }
        }

		/* copy arrays to actual length */
        final int[]   calCount1 = new int[calCount];
        final float[] calDelta1 = new float[calCount];

        log("");
        log("CALIBRATIONS: " + calCount);
        for(int i = 0; i < calCount; i++) {
            calCount1[i] = arrCalCount[i];
            calDelta1[i] = arrCalDelta[i];
            log(format("point: %d  altitude: %.1f",
                    arrCalCount[i],
                    arrCalDelta[i]));
        }
        log("");

        String trkName = null;
        String indoor = "";
        // Only the first two lines are read here; the replay task reopens the file and skips them.
        try {
            BufferedReader reader = new BufferedReader(new FileReader(gpsFile));
            trkName = reader.readLine();    // 1st line = trackName
            indoor  = reader.readLine();    // 2nd line = gps state
            reader.close();
        }
        catch(IOException ex) {
            log("exception: " + ex.toString());
        }

        final String trackName = trkName;

        // Indoor mode is on only when the second line is exactly gps:disabled; a missing line
        // gives null and leaves it off.
        indoorMode = "gps:disabled".equals(indoor) ? 1 : 0;

        // A file without a first line returns here, before resuming is set and before any dialog
        // is shown.
        if(trackName == null) {
            log("trk_name = null");
            return;
        }

        resuming = true;	// suppress logging

        /* create new Track */
        statsLocation = null;
        // The bar works in KB; doWork reports bytesRead / 1024 on the same scale.
        final int fileSize = (int) (gpsFile.length() / 1024);   // in KB

        // show progress dialog
        final CustomDialogFragment dialog = new CustomDialogFragment(this);
        View myView = dialog.inflateContentView(R.layout.progress_view);

        final TextView trackNameLabel = (TextView) myView.findViewById(R.id.progress_text);
        final ProgressBar progressBar = (ProgressBar) myView.findViewById(R.id.progress_bar);
        final TextView statusLabel = (TextView) myView.findViewById(R.id.status_text);

        if(centerTrack)
            dialog.setTitle(resumeTitle);
        else
            dialog.setTitle(loadingTitle);

        trackNameLabel.setText(trackName);
        progressBar.setMax(fileSize);
        progressBar.setProgress(0);
        statusLabel.setText("00:00 h          0 m");

        dialog.show();

        // The anonymous TrackState runs doWork as a background task. parseLine and the counters
        // count and dbgCalIdx are used only from that task.
        new TrackState(dialog, progressBar, statusLabel) {
            int count = 0;
            // Holds the last calibration segment that was logged, so one log line is written per
            // segment change; -1 makes the first record log.
            int dbgCalIdx = -1;

            // parse one space separated record of the gps file and feed it to the track
            void parseLine(String line) {
                // Fields in order: time, longitude, latitude, altitude, accuracy, travlen,
                // speedAverage, speedMax, heading, speed, an unused value, gForce, power, cadence,
                // measuredAltitude. Each of the first twelve must be followed by a space;
                // otherwise the method returns at once and the record is neither processed nor
                // counted. Power may end the line, but a line ending before measuredAltitude
                // raises a substring exception that the catch handles.
                long time = 0;
                double longitude = 0;
                double latitude = 0;
                double altitude = 0;
                float accuracy = 0;
                double travlen = 0;
                double speedAverage = 0;
                double speedMax = 0;
                float heading = 0;
                float speed = 0;
                int gForce = 0;
                int power = 0;
                float cadence = 0;
                float measuredAltitude = 0;

                try {
                    int idx1 = 0, idx2;
                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    time = Long.parseLong(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    longitude = Double.parseDouble(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    latitude = Double.parseDouble(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    altitude = Double.parseDouble(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    accuracy = Float.parseFloat(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    travlen = Double.parseDouble(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    speedAverage = Double.parseDouble(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    speedMax = Double.parseDouble(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                /* apply Calibrations */
                    if(calCount1.length > 0) {
                        // i becomes the first entry whose record count is above count, so count
                        // lies in [wstart, calCount1[i]) and wdur is always positive. The delta
                        // grows linearly from 0 at wstart to calDelta1[i] at that entry, is added
                        // to speedMax, and is 0 past the last entry. count is the number of
                        // records counted so far, not file lines. Example: entries (100, 2.0) and
                        // (300, 4.0) give count 50 → 50*2.0/100 = 1.0, count 200 → 100*4.0/200 =
                        // 2.0, and count 300 → 0.
                        int i = 0;
                        while((i < calCount1.length) && (count >= calCount1[i]))
                            i++;

                        double delta = 0;
                        if(i < calDelta1.length) {
                            int wstart = (i > 0)? calCount1[i - 1] : 0;
                            int wdur = calCount1[i] - wstart;
                            delta = (count - wstart) * calDelta1[i] / wdur;
                        }

                        if(i != dbgCalIdx) {
                            log(format("calibration: count = %d i = %d delta = %.6f", count, i, delta));
                            dbgCalIdx = i;
                        }
                        speedMax += delta;
                    }

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    heading = Float.parseFloat(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    speed = Float.parseFloat(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                /* value is checked but not used */
                    Float.parseFloat(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        return;
                    gForce = Integer.parseInt(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        idx2 = line.length();
                    power = Integer.parseInt(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if (idx2 == -1)    // no further entries
                        idx2 = line.length();
                    cadence = Float.parseFloat(line.substring(idx1, idx2));
                    idx2++;
                    idx1 = idx2;

                    idx2 = line.indexOf(" ", idx1);
                    if(idx2 == -1)    // no further entries
                        idx2 = line.length();
                    measuredAltitude = Float.parseFloat(line.substring(idx1, idx2));

                } catch (Exception ex) {
                    log(ex.toString());
                    measuredAltitude = -100;
                }

                // Power readings above 2000 are replaced by 0 before they reach curPower and
                // maxPower.
                if(power > 2000)
                    power = 0;

                // Records with negative accuracy skip processLocation but still advance count and
                // update the statistics below.
                if (accuracy >= 0) {
				    /* process Location */
                    Location myLocation = new Location("gps");
                    myLocation.setTime(time);
                    myLocation.setLongitude(longitude);
                    myLocation.setLatitude(latitude);
                    myLocation.setAltitude(altitude);
                    myLocation.setAccuracy(accuracy);
                    myLocation.setSpeed(speed);

                    // trackwidth is the distance in meters from this point to the point that
                    // Downloader.nearestPoint returns for it. checkpoint is read once into a
                    // local, so the null test and the distance use the same object. courseDist
                    // stays -9999 when no checkpoint is set.
                    double trackwidth = myLocation.distanceTo(Downloader.nearestPoint(myLocation));
                    Location curCheckpoint = checkpoint;
                    double courseDist = -9999;
                    if(curCheckpoint != null)
                        courseDist = myLocation.distanceTo(curCheckpoint);

                    processLocation(myLocation, travlen, speedAverage, speedMax,
                            trackwidth, courseDist,
                            heading, speed, 0);
                }

                count++;

                /* statistics */
                if(gForce > 0) {
                    // Only a positive gForce value updates heartRate and its minimum and maximum;
                    // 0 leaves them unchanged.
                    heartRate = gForce;
                    if(gForce > maxHeartRate)
                        maxHeartRate = gForce;

                    // A minHeartRate of 0 means no value has been recorded yet, so the first positive
                    // reading always becomes the minimum.
                    if(gForce < minHeartRate || minHeartRate == 0)
                        minHeartRate = gForce;
                }

                curPower = power;
                if(power > maxPower)
                    maxPower = power;

                curCadence = cadence;
                if(cadence > maxCadence)
                    maxCadence = cadence;

                // Values of -100 and below count as no reading, matching the marker set by the
                // catch above and by beginTrack. The first real reading replaces the -100 minimum.
                if(measuredAltitude > -100) {
                    temperature = measuredAltitude;
                    if(measuredAltitude > maxTemperature)
                        maxTemperature = measuredAltitude;

                    if(minTemperature == -100 || measuredAltitude < minTemperature)
                        minTemperature = measuredAltitude;
                }
                // time stays 0 only when its own parse failed, and such a record is not passed to
                // updateTime.
                if(time != 0)
                    updateTime(time);
            }

            @Override
            public void doWork() {
                if(centerTrack) {
                    handler.post(new TrackUpdateTask(this, 0));
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }

                // The course is loaded again with notify false, so there is no tab switch or
                // overlay refresh; beginTrack then starts the track under its stored name.
                if(trkFile != null && trkFile.exists())
                    loadCourse(trkFile, false);

                // With resuming set, beginTrack and startTimer skip the begin command, the space
                // check and the GPS wait dialog.
                resuming = true;	// suppress logging

                statsLocation = null;
                // startStatus = true makes beginTrack create a new .trk file under the stored
                // track name; a track loaded while its .trk exists (Load Track) keeps that file.
                beginTrack(trackName, centerTrack || !new File(trackDir, (trackName.length() > 16 ? trackName.substring(0, 16) : trackName) + ".trk").exists());
                // beginTrack has already set trackActive, so startTimer does not begin another
                // track; it still sends start to the service.
                startTimer();	// start timer
                mapView.resetTrack();

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }

                // lineCount includes the two header lines. bytesRead adds one per line for the
                // line break, so it tracks the file size for single-character line endings.
                int lineCount = 0;
                try {
                    FileReader fileReader = new FileReader(gpsFile);
                    BufferedReader reader = new BufferedReader(fileReader);
                    reader.readLine();    // skip 1st line (trackName)
                    lineCount = 1;
                    reader.readLine();    // skip 2nd line (gps state)
                    lineCount = 2;
                    int bytesRead = 0;

                    /* read valuable data */
                    String line = reader.readLine();
                    while(line != null) {
                        lineCount++;
                        bytesRead += line.length() + 1;
                        if(line.length() > 0) {
                            // Of the comment lines, only the exact line #lap has an effect: it
                            // starts a manual lap. Because resuming is set, newLap sends no lap
                            // command and shows no summary.
                            if(line.charAt(0) == '#') { // Comment
                                if(line.equals("#lap"))
                                    newLap(0);	// manual Lap
                            }
                            else    // data record
                                parseLine(line);
                        }
                        line = reader.readLine();

                        if(line == null || lineCount % 100 == 0) {

                            double dist = trackDistance;
                            double height = getTotalAscent();

                            String statusStr = formatTime(totalTime) + " h";
                            statusStr += "          ";
                            if(dist < 1000)
                                statusStr += format("%3.0f m", dist);
                            else
                                statusStr += format("%3.0f km", dist / 1000.0);

                            statusStr += format("          %4.0f m", height);

                            progress = bytesRead / 1024;

                            handler.post(new TrackUpdateTask(this, 1));
                        }
                    }

                    handler.post(new TrackUpdateTask(this, 1));
                    fileReader.close();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }

                } catch (IOException ex) {
                    log(ex.toString());
                }

                log("");
                log("End of Resume");
                log("count = " + count);
                log("line_count = " + lineCount);
                log("total_time = " + formatDuration(totalTime));
                log("break_time = " + formatDuration(totalBreakTime));
                log("current_break = " + formatDuration(currentBreakTime));
                log("");

                // A resumed track continues: the service gets resume with the track name, and the
                // timer keeps running. A loaded track is stopped instead. Locations are cleared
                // before stopTimer, so no break is written, because stopTimer needs a lastLocation
                // for that; then the statistics are recomputed.
                if(centerTrack)
                    sendServiceCommand("resume", trackName, null);
                else {
                    statsLocation = null;
                    lastLocation = null;
                    stopTimer();	// stop timer
                    updateStatistics();	// update Statistics

                }

                // For a loaded track lastLocation was just cleared, so statsLocation ends up null;
                // for a resumed one it is the last replayed point.
                statsLocation = lastLocation;

                resuming = false;	// enable logging

                handler.post(new TrackUpdateTask(this, 2));

            }
        }.start();
    }

    // ********** start of tracktiming ********** = Enable GPS
    public void startTimer()
    {
        // enableTiming is posted on every call, even when timing already runs and the method
        // returns below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                enableTiming();	// enable Tracktiming
            }
        });

        if(timerRunning)		// already Tracking ?
            return;

        // If no track exists, one is begun; when beginTrack refuses, for example for low disk
        // space, timing does not start.
        if(!trackActive)		// no track, create one
            if(!beginTrack(null, false))
                return;

		/* turn Tracktiming on */
        if(indoorMode == 0) // gps enabled
        {
            sendServiceCommand("start", null, null);
        } else {
            // Indoor speed is sent divided by 3.6, km/h to m/s, with two decimals: 18 gives 5.00.
            sendServiceCommand("start", "indoor", format("%.2f", indoorSpeed / 3.6f));
        }

        timerRunning = true;	// begin Tracktiming

        updateTrackState();
        updateControls();

        // During a replay the state and controls are updated, but the wait dialog, the sound and
        // the status text are skipped.
        if(resuming)		// in the middle of track resume
            return;

        // With GPS on and no statistics location yet, the GPS wait dialog is shown instead of the
        // start sound.
        if(indoorMode == 0 && statsLocation == null) { // gps enabled
            postDialog(gpsWaitTitle, gpsWaitMessage, -3000);
        }
        else {
            playSound(5);		// start
            showStatus(" Timer Start ");
        }
    }

    // ********** end of tracktiming ********** = Disable GPS
    public void stopTimer()
    {
        if(!timerRunning)		// tracktiming already off?
            return;

        log("track_stop");

        if(!resuming)
            sendServiceCommand("stop", null, null);

		/* calculate break time */
        log("current_break: " + formatDuration(currentBreakTime));
        // Only a break of at least minBreakTime with a known last location is written and added to
        // totalBreakTime. A shorter one stays in currentBreakTime and does not enter the total
        // here.
        if(lastLocation != null && currentBreakTime >= minBreakTime)
        {
            writeBreak(lastTimestamp);

            totalBreakTime += currentBreakTime;
            currentBreakTime = 0;
        }

        // The last point and its timestamp are kept as stopLocation and stopTime.
        stopLocation = lastLocation;
        stopTime = lastTimestamp;

        timerRunning = false;

        updateTrackState();

        playSound(6);		// stop
        showStatus(" Timer Stop ");

        updateControls();
    }

    /** Redraws the course overlay after the course was drawn. */
    abstract class OverlayRefresher extends BackgroundTask {
        final sTracksTrack outer = sTracksTrack.this;
    }

    /** Replays a track file in the background, with its progress dialog. */
    abstract class TrackState extends BackgroundTask {
        final sTracksTrack outer = sTracksTrack.this;
        /**
         * The dialog and its widgets stay with the task, so the TrackUpdateTask objects built from
         * it can reach them.
         */
        final CustomDialogFragment dialog;
        final ProgressBar progressBar;
        final TextView statusText;
        /**
         * Measured in KB, set by doWork and shown against the bar maximum taken from the file size
         * in KB.
         */
        int progress = 0;

        TrackState(CustomDialogFragment dialog, ProgressBar progressBar, TextView statusText) {
            this.dialog = dialog;
            this.progressBar = progressBar;
            this.statusText = statusText;
        }
    }
}
